/*
 * Persists the daily notification pair in one SQLite table, with id, title, message and state
 * packed as JSON text. Writes run as DatabaseTask subclasses through runTask, each in a single
 * transaction, while loadStates queries the readable database directly. Save and replace share
 * insertStates, whose replace-on-conflict insert overwrites a level that already has a row.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps the notification states in table D: the level is the row id, the timestamp the time
 * column, the type the type column, and the other fields a JSON object in the data column.
 */
public class BluetoothRegistry extends DatabaseHelper {
    public static final Object lock = new Object();

    public BluetoothRegistry(Context context) {
        super(context, null);
    }

    public void saveNotifications(final List<SignalNotification> notifications) {
        // The task is built with no database, and DatabaseTask.run dereferences it, so runTask has
        // to supply one before running.
        runTask(new DatabaseTask(null) {
            @Override
            public void executeInTransaction(SQLiteDatabase db) {
                insertStates(db, notifications);
            }
        });
    }

    public void deleteNotifications(final List<SignalNotification> notifications) {
        runTask(new DatabaseTask(null) {
            @Override
            public void executeInTransaction(SQLiteDatabase db) {
                AppConfig config = AppConfig.INSTANCE;
                // Deletes by level; a level with no row deletes nothing, and all the deletes
                // commit or roll back together.
                for (SignalNotification notification : notifications) {
                    db.delete(config.getTableNameD(), config.getIdColumn() + " = ?",
                            new String[] {String.valueOf(notification.getLevel())});
                }
            }
        });
    }

    /**
     * Every stored state keyed by level, highest level first.
     */
    public Map<Integer, SignalNotification> loadStates() throws JSONException {
        AppConfig config = AppConfig.INSTANCE;
        Map<Integer, SignalNotification> states = new LinkedHashMap<>();
        // Columns come back in the order listed: index 0 is the level, 1 the time, 2 the type and
        // 3 the JSON data.
        try (Cursor cursor = getReadableDatabase().query(config.getTableNameD(),
                new String[] {config.getIdColumn(), config.getTimeColumn(), config.getTypeColumn(), config.getDataColumn()},
                null, null, null, null, config.getIdColumn() + " DESC")) {
            while (cursor.moveToNext()) {
                // JSON that lacks id or state makes getInt throw JSONException, which ends the
                // whole load; a missing title or message comes back as null through optString's
                // fallback.
                JSONObject data = new JSONObject(cursor.getString(3));
                int level = cursor.getInt(0);
                // LinkedHashMap keeps the descending cursor order, so iteration starts at the
                // highest level.
                states.put(level, new SignalNotification(level, data.getInt("id"), data.optString("title", null),
                        data.optString("message", null), cursor.getString(2), cursor.getLong(1), data.getInt("state")));
            }
        }
        return states;
    }

    public void replaceStates(final List<SignalNotification> notifications) {
        runTask(new DatabaseTask(null) {
            @Override
            public void executeInTransaction(SQLiteDatabase db) {
                // Clearing and refilling in one transaction means a failed insert also rolls back
                // the delete, leaving the old rows in place.
                db.delete(AppConfig.INSTANCE.getTableNameD(), null, null);
                insertStates(db, notifications);
            }
        });
    }

    public static void insertStates(SQLiteDatabase db, List<SignalNotification> notifications) {
        AppConfig config = AppConfig.INSTANCE;
        for (SignalNotification notification : notifications) {
            ContentValues values = new ContentValues();
            values.put(config.getIdColumn(), notification.getLevel());
            values.put(config.getTimeColumn(), notification.getTimestamp());
            values.put(config.getTypeColumn(), notification.getType());
            try {
                // Android's JSONObject.put drops a key whose value is null, so a null title is
                // stored as absent and read back as null. Example:
                // {"id":7,"title":"Hi","message":"Go","state":0}.
                values.put(config.getDataColumn(), new JSONObject()
                        .put("id", notification.getId())
                        .put("title", notification.getTitle())
                        .put("message", notification.getMessage())
                        .put("state", notification.getState()).toString());
            } catch (JSONException e) {
                // executeInTransaction can't declare the checked exception, so it is rethrown
                // unchecked and DatabaseTask.run rolls the batch back.
                throw new IllegalArgumentException(e);
            }
            db.insertWithOnConflict(config.getTableNameD(), null, values, SQLiteDatabase.CONFLICT_REPLACE);
        }
    }
}
