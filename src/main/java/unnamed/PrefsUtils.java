/*
 * Wraps five PrefStore entries: the window start and end as epoch milliseconds, the daily cap, the
 * day's count and the interval. Start and end reads fall back to fixed times of day on today's
 * date, so callers always get a Calendar.
 */
package unnamed;

import android.content.Context;

import java.util.Calendar;

/**
 * The daily notification window, the day's count, its cap and the interval between the pair.
 */
public class PrefsUtils {
    public static final PrefStore START_TIME = new PrefStore("start_time", PrefStore.DECODED_0);
    public static final PrefStore END_TIME = new PrefStore("end_time", PrefStore.DECODED_0);
    public static final PrefStore MAX_NOTIFICATION_COUNT = new PrefStore("max_notification_count", PrefStore.DECODED_0);
    public static final PrefStore NOTIFICATION_COUNT = new PrefStore("notification_count", PrefStore.DECODED_0);
    public static final PrefStore NOTIFICATION_INTERVAL = new PrefStore("notification_interval", PrefStore.DECODED_0);

    public static Calendar getStartTime(Context context) {
        return getTime(context, START_TIME, TimeConstants.START_OF_DAY_TIME);
    }

    public static Calendar getEndTime(Context context) {
        return getTime(context, END_TIME, TimeConstants.END_OF_DAY_TIME);
    }

    public static void setStartTime(Context context, int index, Calendar time) {
        // Stores the full instant, date included, not just the time of day.
        START_TIME.setLong(context, time.getTimeInMillis());
    }

    public static void setEndTime(Context context, int index, Calendar time) {
        END_TIME.setLong(context, time.getTimeInMillis());
    }

    public static int getMaxNotificationCount(Context context) {
        return MAX_NOTIFICATION_COUNT.getInt(context);
    }

    public static int getNotificationCount(Context context) {
        return NOTIFICATION_COUNT.getInt(context);
    }

    public static void setNotificationCount(Context context, int count) {
        NOTIFICATION_COUNT.setInt(context, count);
    }

    public static long getNotificationInterval(Context context) {
        return NOTIFICATION_INTERVAL.getLong(context);
    }

    /**
     * The stored time, or the given "HH:mm:ss" on today's date when none is stored.
     */
    public static Calendar getTime(Context context, PrefStore store, String defaultTime) {
        // A new Calendar starts at now in the default time zone, so the fallback keeps today's
        // date and replaces only the time fields.
        Calendar calendar = Calendar.getInstance();
        long stored = store.getLong(context);
        // 0 means unset; a stored value comes back with the date it was saved on and is not moved
        // to today.
        if (stored != 0L) {
            calendar.setTimeInMillis(stored);
            return calendar;
        }
        // defaultTime must have three colon-separated numbers, so 08:00:00 sets 8, 0 and 0; fewer
        // parts throw ArrayIndexOutOfBoundsException, and non-digits throw NumberFormatException.
        String[] parts = defaultTime.split(":");
        calendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(parts[0]));
        calendar.set(Calendar.MINUTE, Integer.parseInt(parts[1]));
        calendar.set(Calendar.SECOND, Integer.parseInt(parts[2]));
        // Clearing milliseconds puts the fallback exactly on the second, e.g. 08:00:00.000.
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar;
    }
}
