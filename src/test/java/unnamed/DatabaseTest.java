/*
 * Checks DatabaseInstanceHolder: the singleton creates every table and index, onUpgrade rebuilds
 * them all empty, runTask rolls back work that throws, and notification states are saved, loaded,
 * replaced and deleted. Each test starts from a fresh holder bound to the current Robolectric
 * application, and names() reads sqlite_master to see what schema objects exist.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class DatabaseTest {
    static final List<String> TABLES = Arrays.asList("beacons", "events", "tracking", "notification_states",
            "signals_sent", "errors", "overflow_sr", "micro_interaction", "micro_interaction_RSSI", "click_events_kpi");
    DatabaseInstanceHolder holder;

    @Before
    public void openForThisApp() {
        // Drops the static singleton so this test's holder opens on this test's application
        // instead of an earlier one.
        DatabaseInstanceHolder.instance = null;
        holder = DatabaseInstanceHolder.getInstance(RuntimeEnvironment.getApplication());
    }

    static List<String> names(SQLiteDatabase db, String type) {
        List<String> names = new ArrayList<>();
        // try-with-resources closes the cursor even if reading fails.
        try (Cursor cursor = db.rawQuery("SELECT name FROM sqlite_master WHERE type = ?", new String[] {type})) {
            while (cursor.moveToNext()) {
                names.add(cursor.getString(0));
            }
        }
        return names;
    }

    @Test
    public void openingCreatesEveryTableAndIndex() {
        // A second getInstance call returns the same holder.
        assertSame(holder, DatabaseInstanceHolder.getInstance(RuntimeEnvironment.getApplication()));
        SQLiteDatabase db = holder.getWritableDatabase();

        assertTrue(names(db, "table").containsAll(TABLES));
        assertTrue(names(db, "index").containsAll(Arrays.asList(
                "micro_interaction_index", "micro_interaction_RSSI_index")));
    }

    @Test
    public void anUpgradeRebuildsTheTablesEmpty() {
        SQLiteDatabase db = holder.getWritableDatabase();
        // One row goes into each table that the upgrade must empty.
        db.execSQL("INSERT INTO signals_sent (time, value) VALUES (?, ?)", new Object[] {1L, "x"});
        db.execSQL("INSERT INTO micro_interaction_RSSI (time, value) VALUES (?, ?)", new Object[] {1L, "x"});
        db.execSQL("INSERT INTO click_events_kpi (time, type) VALUES (?, ?)", new Object[] {1L, "x"});

        // The version numbers passed do not change the outcome checked here: every table comes
        // back and these rows are gone.
        holder.onUpgrade(db, 1, 2);

        assertTrue(names(db, "table").containsAll(TABLES));
        assertTrue(names(db, "index").contains("micro_interaction_RSSI_index"));
        assertEquals(0, DatabaseUtils.queryNumEntries(db, "signals_sent"));
        assertEquals(0, DatabaseUtils.queryNumEntries(db, "micro_interaction_RSSI"));
        assertEquals(0, DatabaseUtils.queryNumEntries(db, "click_events_kpi"));
    }

    @Test
    public void workThatThrowsLeavesNothingBehind() {
        try {
            // The task throws after its insert, and the exception leaves runTask unchanged.
            holder.runTask(new DatabaseTask(null) {
                @Override
                public void executeInTransaction(SQLiteDatabase db) {
                    db.execSQL("INSERT INTO events (time) VALUES (1)");
                    throw new IllegalStateException("fails");
                }
            });
            // fail() throws AssertionError, which the catch below does not swallow, so reaching it
            // fails the test.
            fail();
        } catch (IllegalStateException expected) {
        }
        // The insert was rolled back together with the failed task.
        assertEquals(0, DatabaseUtils.queryNumEntries(holder.getReadableDatabase(), "events"));
    }

    @Test
    public void notificationStatesRoundTrip() throws Exception {
        SignalNotification basic = new SignalNotification(1, 11, "First", "one", "daily", 500L, 0);
        SignalNotification none = new SignalNotification(0, 10, "Second", "two", "daily", 600L, 1);
        // Saved in the order level 0, then level 1.
        holder.saveNotifications(Arrays.asList(none, basic));

        Map<Integer, SignalNotification> states = holder.loadStates();
        // Values come back level 1 first, although level 0 was saved first.
        SignalNotification[] loaded = states.values().toArray(new SignalNotification[0]);
        assertEquals(2, loaded.length);
        assertEquals(1, loaded[0].getLevel());
        assertEquals(11, loaded[0].getId());
        assertEquals("First", loaded[0].getTitle());
        assertEquals("one", loaded[0].getMessage());
        assertEquals("daily", loaded[0].getType());
        assertEquals(500L, loaded[0].getTimestamp());
        assertEquals(0, loaded[0].getState());
        assertEquals(1, loaded[1].getState());

        basic.setState(1);
        // Replacing with one state drops every state not in the list; the map is keyed by level,
        // hence get(1).
        holder.replaceStates(Arrays.asList(basic));
        assertEquals(1, holder.loadStates().size());
        assertEquals(1, holder.loadStates().get(1).getState());

        // Deleting the last state leaves an empty map rather than null.
        holder.deleteNotifications(Arrays.asList(basic));
        assertTrue(holder.loadStates().isEmpty());
    }
}
