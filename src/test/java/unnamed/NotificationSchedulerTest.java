/*
 * Checks NotificationScheduler against Robolectric's notification tray and the real database. It
 * covers posting and channel setup, the per-check flow that posts stored states in turn, the rules
 * that hold a post back (count cap, daily window, due time), the daily reset, and the list
 * operations with their cache. storePair saves a two-state pair and a cap, and check runs one
 * scheduling pass and waits for its background work. Setup clears the database singleton and the
 * static cache so no state passes between tests.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.andriod.lib.notification.GLNotification;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class NotificationSchedulerTest {
    /**
     * Millis in one day, used to move timestamps a day ahead or behind.
     */
    static final long DAY = TimeConstants.ONE_DAY_MILLIS;
    final Application app = RuntimeEnvironment.getApplication();
    ShadowNotificationManager tray;

    @Before
    public void freshState() {
        // Drops the database singleton so storage starts fresh for this test's application.
        DatabaseInstanceHolder.instance = null;
        // The cache is static and would otherwise keep entries from earlier tests.
        NotificationScheduler.cachedNotifications.clear();
        tray = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    /**
     * Uses the level as the id too, so a state's notification id and its loadStates key both equal
     * its level.
     */
    static SignalNotification state(int level, String title, long timestamp) {
        return new SignalNotification(level, level, title, title + " text", "daily", timestamp, 0);
    }

    /**
     * Saves a basic and a none state with the same timestamp and sets the daily maximum.
     */
    void storePair(long timestamp, int max) {
        DatabaseInstanceHolder.getInstance(app).saveNotifications(Arrays.asList(
                state(Constants.LEVEL_BASIC, "First", timestamp), state(Constants.LEVEL_NONE, "Second", timestamp)));
        PrefsUtils.MAX_NOTIFICATION_COUNT.setInt(app, max);
    }

    /**
     * The empty task waits for work that checkNotificationState handed to EXECUTOR_C, on the
     * condition that the executor runs tasks in the order they were submitted.
     */
    void check() throws Exception {
        NotificationScheduler.checkNotificationState(app);
        TaskExecutors.EXECUTOR_C.submit(() -> { }).get();
    }

    /**
     * Today's date at the given time of day.
     */
    static Calendar today(int hour, int minute, int second) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, second);
        // A 59th second gets 999 ms, so 23:59:59 is the last millisecond of the day.
        calendar.set(Calendar.MILLISECOND, second == 59 ? 999 : 0);
        return calendar;
    }

    @Test
    public void postsOnTheChannelWithTheSystemIconAndTheGlIntent() {
        NotificationScheduler.showNotification(app, "tag", 7, "Title", "Body");
        PendingIntent intent = PendingIntent.getActivity(app, 0, new Intent(), PendingIntent.FLAG_IMMUTABLE);
        NotificationScheduler.showGLNotification(new GLNotification(app, "GL title", "GL body", intent));

        Notification posted = tray.getNotification(7);
        assertEquals("Title", posted.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Body", posted.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(AppConfig.INSTANCE.channelId(), posted.getChannelId());
        assertEquals(android.R.drawable.ic_popup_reminder, posted.getSmallIcon().getResId());
        // Posting also creates the configured channel under this name.
        assertEquals("Signal detected",
                app.getSystemService(NotificationManager.class).getNotificationChannel(AppConfig.INSTANCE.channelId()).getName());
        // The GL notification uses its own fixed id and keeps the PendingIntent it was given.
        Notification gl = tray.getNotification(102212121);
        assertEquals("GL body", gl.extras.getString(Notification.EXTRA_TEXT));
        assertSame(intent, gl.contentIntent);

        // A stored resource id replaces the default small icon for later posts.
        PrefKey.NOTIFICATION_RES_ID.setInt(app, android.R.drawable.star_on);
        NotificationScheduler.showNotification(app, "tag", 8, "Title", "Body");
        assertEquals(android.R.drawable.star_on, tray.getNotification(8).getSmallIcon().getResId());
    }

    @Test
    public void postsThePairInTurn() throws Exception {
        // Timestamp 0 is long past, so both states are already due, and a cap of 5 leaves room.
        storePair(0L, 5);

        // One check posts one state: the basic one first, while the none one is not yet shown.
        check();
        assertEquals("First", tray.getNotification(1).extras.getString(Notification.EXTRA_TITLE));
        assertNull(tray.getNotification(0));
        check();
        assertEquals("Second text", tray.getNotification(0).extras.getString(Notification.EXTRA_TEXT));
        // After three checks the count is 3, the basic state is marked 1 and the none state stays
        // 0.
        check();

        SignalNotification first = DatabaseInstanceHolder.getInstance(app).loadStates().get(1);
        assertEquals(1, first.getState());
        assertEquals(0, DatabaseInstanceHolder.getInstance(app).loadStates().get(0).getState());
        assertEquals(3, PrefsUtils.getNotificationCount(app));
    }

    @Test
    public void theCapTheWindowAndTheDueTimeHoldPostsBack() throws Exception {
        // Each check below is held back by a single rule: first the cap, with count 1 of 1.
        storePair(0L, 1);
        PrefsUtils.setNotificationCount(app, 1);
        check();
        // The count is cleared so the cap does not mask the later rules.
        PrefsUtils.setNotificationCount(app, 0);
        // A window starting at the day's last millisecond is not open yet.
        PrefsUtils.setStartTime(app, 0, today(23, 59, 59));
        check();
        // A window that starts and ends at midnight is already closed.
        PrefsUtils.setStartTime(app, 0, today(0, 0, 0));
        PrefsUtils.setEndTime(app, 0, today(0, 0, 0));
        check();
        PrefsUtils.setEndTime(app, 0, today(23, 59, 59));
        // With the window open all day, states due tomorrow are not posted, and the count stays 0.
        storePair(System.currentTimeMillis() + DAY, 1);
        check();

        assertTrue(tray.getAllNotifications().isEmpty());
        assertEquals(0, PrefsUtils.getNotificationCount(app));
    }

    @Test
    public void aNewDayResetsTheCountTheWindowAndTheTimes() throws Exception {
        // Everything is dated yesterday: the states, the count and a zero-length window at
        // yesterday's midnight.
        long yesterday = System.currentTimeMillis() - DAY;
        storePair(yesterday, 1);
        PrefsUtils.setNotificationCount(app, 1);
        Calendar start = today(0, 0, 0);
        start.add(Calendar.DAY_OF_MONTH, -1);
        PrefsUtils.setStartTime(app, 0, start);
        PrefsUtils.setEndTime(app, 0, start);
        // Spacing between rescheduled states.
        PrefsUtils.NOTIFICATION_INTERVAL.setLong(app, 60_000L);
        // The first check of a new day resets the count, moves the window to today and reschedules
        // the states.
        check();

        assertEquals(0, PrefsUtils.getNotificationCount(app));
        assertEquals(today(0, 0, 0).getTimeInMillis(), PrefsUtils.getStartTime(app).getTimeInMillis());
        assertEquals(today(0, 0, 0).getTimeInMillis(), PrefsUtils.getEndTime(app).getTimeInMillis());
        SignalNotification[] states = DatabaseInstanceHolder.getInstance(app).loadStates().values()
                .toArray(new SignalNotification[0]);
        // The first state is moved past its old time by more than half a day, and the second
        // follows it by the 60 000 ms interval.
        assertTrue(states[0].getTimestamp() > yesterday + DAY / 2);
        assertEquals(states[0].getTimestamp() + 60_000L, states[1].getTimestamp());

        // A state already due posts at the day's first check, inside the window moved to today.
        Calendar end = today(23, 59, 59);
        end.add(Calendar.DAY_OF_MONTH, -1);
        PrefsUtils.setStartTime(app, 0, start);
        PrefsUtils.setEndTime(app, 0, end);
        // A due pair with yesterday's whole-day window: the window moves to today and the basic
        // state posts.
        storePair(System.currentTimeMillis(), 1);
        check();
        assertEquals("First", tray.getNotification(1).extras.getString(Notification.EXTRA_TITLE));
        // The next midnight is a whole second, in the future, and at most one day away.
        long midnight = NotificationScheduler.getNextMidnightMillis();
        long ahead = midnight - System.currentTimeMillis();
        assertTrue(midnight % 1000 == 0 && ahead > 0 && ahead <= DAY);
    }

    @Test
    public void listsArePostedSavedAndCleared() throws Exception {
        // Entries are keyed by title; "Old" is stamped an hour ago and "Fresh" now.
        NotificationScheduler.cachedNotifications.put("Old", new TimestampedRecord(state(1, "Old", 0L),
                System.currentTimeMillis() - TimeConstants.ONE_HOUR_MILLIS));
        NotificationScheduler.cachedNotifications.put("Fresh", new TimestampedRecord(state(1, "Fresh", 0L),
                System.currentTimeMillis()));
        // "Fresh" is posted under id 12123; the hour-old "Old" entry leaves the cache, and "Fresh"
        // stays.
        NotificationScheduler.scheduleDailyNotifications(app, Arrays.asList(
                state(1, "Fresh", 0L), state(1, "Old", 0L), state(1, "Later", 5L)));
        assertEquals("Fresh", tray.getNotification(12123).extras.getString(Notification.EXTRA_TITLE));
        assertFalse(NotificationScheduler.cachedNotifications.containsKey("Old"));
        assertTrue(NotificationScheduler.cachedNotifications.containsKey("Fresh"));

        // The delayed post runs on EXECUTOR_C, so the empty task waits for it before the tray is
        // read.
        NotificationScheduler.showDelayedNotification(app, state(1, "Delayed", 10L));
        TaskExecutors.EXECUTOR_C.submit(() -> { }).get();
        assertEquals("Delayed", tray.getNotification(12223).extras.getString(Notification.EXTRA_TITLE));

        // With empty lists neither call opens the database, so the singleton stays null.
        NotificationScheduler.cancelNotifications(app, Collections.emptyList());
        NotificationScheduler.saveNotifications(app, Collections.emptyList());
        assertNull(DatabaseInstanceHolder.instance);
        // Cancelling a list leaves its state stored under its level.
        NotificationScheduler.cancelNotifications(app, Arrays.asList(state(1, "Kept", 0L)));
        assertEquals("Kept", DatabaseInstanceHolder.getInstance(app).loadStates().get(1).getTitle());
        // Saving the same list removes it from storage again.
        NotificationScheduler.saveNotifications(app, Arrays.asList(state(1, "Kept", 0L)));
        assertTrue(DatabaseInstanceHolder.getInstance(app).loadStates().isEmpty());
    }
}
