/*
 * Posts local notifications and rotates a two-entry SignalNotification state kept in
 * DatabaseInstanceHolder. checkNotificationState runs on executor C and loads both entries. When
 * the server date changes, it moves the daily window and count to the new day. It then enforces
 * the per-day cap and the start/end window from PrefsUtils. When the current entry is due, it
 * marks that entry done, schedules the other one an interval later, saves both, bumps the count
 * and shows a notification. showNotification and showGLNotification build high-priority
 * notifications on the channel id from AppConfig, and both call createNotificationChannel before
 * each notify. cachedNotifications is static state shared by every caller.
 */
package unnamed;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.media.AudioAttributes;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.util.ArrayMap;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.andriod.R;
import com.andriod.lib.notification.GLNotification;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

public class NotificationScheduler {

    /**
     * Keyed by notification title. In this class only isExpiredNotification reads it and removes
     * entries; no method here adds entries.
     */
    public static Map<String, TimestampedRecord> cachedNotifications = new ArrayMap<>();

    /**
     * Delegates to isDateMismatch, so it is true when the input's date differs from the start's or
     * the end's date.
     */
    public static boolean isDifferentDay(Calendar start, Calendar end, Calendar input) {
        return isDateMismatch(start, end, input);
    }

    /**
     * Only entries with timestamp 0 whose title is not an expired cache entry are shown. Every
     * post uses id 12123, so three qualifying entries leave one visible notification: the last one
     * posted.
     */
    public static void scheduleDailyNotifications(Context context, List<SignalNotification> notifications) {
        AppConfig.INSTANCE.logTag();
        AppConfig.INSTANCE.dailyScheduleMessage();
        notifications.size();

        for (SignalNotification notification : notifications) {
            if (notification.getTimestamp() == 0L && !NotificationScheduler.isExpiredNotification(notification)) {
                showNotification(context, AppConfig.INSTANCE.logTag(), 12123, notification.getTitle(), notification.getMessage());
            }
        }
    }

    /**
     * An empty list returns before the database is touched; otherwise the whole list is handed to
     * the holder's saveNotifications.
     */
    public static void cancelNotifications(Context context, List<SignalNotification> notifications) {
        if (notifications.isEmpty()) {
            return;
        }

        AppConfig.INSTANCE.logTag();
        AppConfig.INSTANCE.cancelMessage();

        DatabaseInstanceHolder.getInstance(context).saveNotifications(notifications);
    }

    /**
     * Keeps the stored start and end times of day but moves both to the server's date in the
     * default time zone. For example, a 09:00–21:00 window stored for an older date becomes
     * 09:00–21:00 on the server's current day.
     */
    public static void resetAlarmTimes(Context context) throws Exception {
        long serverTime = SystemClock2.getServerTime(context);
        Calendar serverCal = Calendar.getInstance();
        serverCal.setTimeInMillis(serverTime);

        int day = serverCal.get(Calendar.DAY_OF_MONTH);
        int month = serverCal.get(Calendar.MONTH);
        int year = serverCal.get(Calendar.YEAR);

        Calendar startTime = PrefsUtils.getStartTime(context);
        startTime.set(Calendar.DAY_OF_MONTH, day);
        startTime.set(Calendar.MONTH, month);
        startTime.set(Calendar.YEAR, year);

        Calendar endTime = PrefsUtils.getEndTime(context);
        endTime.set(Calendar.DAY_OF_MONTH, day);
        endTime.set(Calendar.MONTH, month);
        endTime.set(Calendar.YEAR, year);

        PrefsUtils.setStartTime(context, 0, startTime);
        PrefsUtils.setEndTime(context, 0, endTime);
    }

    /**
     * Only calls resetAlarmTimes.
     */
    public static void rescheduleAlarms(Context context) throws Exception {
        resetAlarmTimes(context);
    }

    /**
     * Returns true when updateNotificationTimes re-timed the pair, which happens when the server's
     * day of month differs from either entry's day. It returns false when all three match.
     */
    public static boolean isSameDayAsPending(SignalNotification current, SignalNotification next, Context context) throws Exception {
        return updateNotificationTimes(current, next, context);
    }

    /**
     * An empty list returns early; otherwise the list is handed to the holder's
     * deleteNotifications.
     */
    public static void saveNotifications(Context context, List<SignalNotification> notifications) {
        if (notifications.isEmpty()) {
            return;
        }

        DatabaseInstanceHolder.getInstance(context).deleteNotifications(notifications);
    }

    /**
     * Runs on executor C. It loads the two stored states, resets the daily count and window on a
     * new day, and enforces the cap and window. When the current entry is due, it swaps the roles
     * and posts. Any exception inside is caught and its stack trace printed.
     */
    public static void checkNotificationState(final Context context) {
        AppConfig.INSTANCE.logTag();
        AppConfig.INSTANCE.stateCheckMessage();

        TaskExecutors.runOnExecutorC(new Runnable() {
            @Override
            public void run() {
                try {
                    // toArray into a length-2 array null-fills the unused slots. With no stored
                    // states, notifications[0] is null, and the getCount call below throws into
                    // the outer catch.
                    SignalNotification[] notifications = DatabaseInstanceHolder.getInstance(context).loadStates().values().toArray(new SignalNotification[2]);

                    // With a single stored state, current and next become the same object.
                    if (notifications[1] == null) {
                        notifications[1] = notifications[0];
                    }

                    SignalNotification current;
                    SignalNotification next;
                    // Entry 0 is current when its count equals entry 1's level; otherwise entry 1
                    // is current. For example, entry 0 with count 3 and entry 1 with level 3 makes
                    // entry 0 current.
                    if (notifications[0].getCount() == notifications[1].getLevel()) {
                        current = notifications[0];
                        next = notifications[1];
                    } else {
                        current = notifications[1];
                        next = notifications[0];
                    }

                    AppConfig.INSTANCE.stateTag();
                    AppConfig.INSTANCE.stateLoadedMessage();
                    current.getTimestamp();
                    AppConfig.INSTANCE.timeLabel();
                    SystemClock2.getServerTime(context);
                    current.getTimestamp();
                    SystemClock2.getServerTime(context);

                    Calendar startCal = PrefsUtils.getStartTime(context);
                    Calendar endCal = PrefsUtils.getEndTime(context);
                    // timeMillis is read once here and is not refreshed after a day reset; the due
                    // check later uses serverTime, read separately below.
                    long timeMillis = SystemClock2.getServerTime(context);
                    long startTime = startCal.getTimeInMillis();
                    long endTime = endCal.getTimeInMillis();

                    Calendar today = Calendar.getInstance();
                    int maxCount = PrefsUtils.getMaxNotificationCount(context);
                    long serverTime = SystemClock2.getServerTime(context);
                    today.setTimeInMillis(serverTime);

                    // On a new server day: zero the count, move the window to today and check
                    // against it, and rewrite the states only if updateNotificationTimes re-timed
                    // them.
                    if (NotificationScheduler.isDifferentDay(startCal, endCal, today)) {
                        PrefsUtils.setNotificationCount(context, 0);
                        NotificationScheduler.resetAlarmTimes(context);
                        startTime = PrefsUtils.getStartTime(context).getTimeInMillis();
                        endTime = PrefsUtils.getEndTime(context).getTimeInMillis();
                        if (updateNotificationTimes(current, next, context)) {
                            List<SignalNotification> updated = new ArrayList<>();
                            updated.add(current);
                            updated.add(next);
                            DatabaseInstanceHolder.getInstance(context).replaceStates(updated);
                        }
                    }

                    // This read comes after any reset, so on a new day it is 0. With a cap of 3, a
                    // count of 3 returns here; with a cap of 0 or less, nothing is ever shown.
                    int readCount = PrefsUtils.getNotificationCount(context);
                    if (readCount >= maxCount) {
                        AppConfig.INSTANCE.stateTag();
                        AppConfig.INSTANCE.limitReachedMessage();
                        AppConfig.INSTANCE.limitDetailMessage();
                        return;
                    }

                    // Both ends are inclusive: a time exactly equal to the start or the end
                    // passes.
                    boolean isBeforeStart = timeMillis < startTime;
                    boolean isAfterEnd = timeMillis > endTime;

                    AppConfig.INSTANCE.stateTag();
                    AppConfig.INSTANCE.windowStartMessage();
                    AppConfig.INSTANCE.stateTag();
                    AppConfig.INSTANCE.windowEndMessage();

                    if (isBeforeStart) {
                        AppConfig.INSTANCE.stateTag();
                        AppConfig.INSTANCE.beforeWindowMessage();
                        return;
                    }

                    if (isAfterEnd) {
                        AppConfig.INSTANCE.stateTag();
                        AppConfig.INSTANCE.afterWindowMessage();
                        return;
                    }

                    // Due-ness is tested against serverTime, not timeMillis.
                    if (!NotificationScheduler.isDueNotification(current, serverTime)) {
                        AppConfig.INSTANCE.stateTag();
                        AppConfig.INSTANCE.notDueMessage();
                        current.getTimestamp();
                        AppConfig.INSTANCE.timeLabel();
                        SystemClock2.getServerTime(context);
                        current.getTimestamp();
                        SystemClock2.getServerTime(context);
                        AppConfig.INSTANCE.intervalLabel();
                        PrefsUtils.getNotificationInterval(context);
                        return;
                    }

                    AppConfig.INSTANCE.stateTag();
                    AppConfig.INSTANCE.dueMessage();
                    current.getTimestamp();
                    AppConfig.INSTANCE.timeLabel();
                    SystemClock2.getServerTime(context);
                    current.getTimestamp();
                    SystemClock2.getServerTime(context);
                    AppConfig.INSTANCE.intervalLabel();
                    PrefsUtils.getNotificationInterval(context);

                    // Setting state 1 stops the current entry from being due, since
                    // isDueNotification needs state 0. Next gets state 0 and becomes due one
                    // interval from now; for example, server time T with a 3,600,000 ms interval
                    // gives T + 3,600,000. When both roles share one object, the later writes win:
                    // state 0, due after one interval.
                    current.setState(1);
                    current.setTime(0L);
                    next.setTime(SystemClock2.getServerTime(context) + PrefsUtils.getNotificationInterval(context));
                    next.setState(0);

                    PrefsUtils.getEndTime(context).getTimeInMillis();

                    List<SignalNotification> updated = new ArrayList<>();
                    updated.add(current);
                    updated.add(next);

                    // States are saved before the count is bumped and the notification is shown;
                    // if this call throws, the catch skips both.
                    DatabaseInstanceHolder.getInstance(context).replaceStates(updated);

                    AppConfig.INSTANCE.stateTag();
                    AppConfig.INSTANCE.notifyMessage();
                    current.getTimestamp();
                    AppConfig.INSTANCE.timeLabel();
                    SystemClock2.getServerTime(context);
                    current.getTimestamp();
                    SystemClock2.getServerTime(context);
                    AppConfig.INSTANCE.intervalLabel();
                    PrefsUtils.getNotificationInterval(context);

                    PrefsUtils.setNotificationCount(context, readCount + 1);

                    // The notification id is the entry's level, so entries with the same level
                    // replace each other's notification.
                    showNotification(context, AppConfig.INSTANCE.logTag(), current.getLevel(), current.getTitle(), current.getMessage());
                } catch (Exception e) {
                    AppConfig.INSTANCE.logTag();
                    e.printStackTrace();
                }
            }
        });
    }

    public static void onNotificationEmpty(SignalNotification signalNotification) {
    }

    /**
     * True only when the title is cached and now minus the record's timestamp is at least
     * 3,600,000 ms. A null record counts as timestamp 0. An expired entry is removed, so the next
     * call for that title returns false.
     */
    public static boolean isExpiredNotification(SignalNotification signalNotification) {
        boolean containsKey = cachedNotifications.containsKey(signalNotification.getTitle());
        boolean expired = false;
        if (containsKey) {
            try {
                long currentTime = SystemClock2.getCurrentTimeMillis();
                TimestampedRecord record = cachedNotifications.get(signalNotification.getTitle());
                long timestamp = 0;
                if (record != null) {
                    timestamp = record.getRecordTimestamp();
                }

                // Uses SystemClock2.getCurrentTimeMillis, not server time. For example, a record
                // stamped at 1,000,000 and a current time of 4,600,000 differ by exactly one hour,
                // so the entry counts as expired.
                expired = currentTime - timestamp >= TimeConstants.ONE_HOUR_MILLIS;
                if (expired) {
                    cachedNotifications.remove(signalNotification.getTitle());
                }
            } catch (Exception e) {
                // An exception leaves expired false, so the entry stays cached.
                AppConfig.INSTANCE.logTag();
            }
        }
        return expired;
    }

    public static void createNotificationChannel(Context context) {
        // Below API 26 there are no channels and nothing is created. Android keeps the
        // user-visible settings of an existing channel id, so these calls only take full effect
        // the first time.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_HIGH;
            final NotificationChannel channel = new NotificationChannel(
                    AppConfig.INSTANCE.channelId(),
                    context.getString(R.string.signal_detected),
                    importance
            );

            channel.enableVibration(true);
            AudioAttributes attributes = new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                    .build();

            Uri uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            channel.enableLights(true);
            channel.setShowBadge(true);
            channel.setLockscreenVisibility(NotificationCompat.VISIBILITY_PUBLIC);
            NotificationManagerCompat.from(context).createNotificationChannel(channel);
        }
    }

    /**
     * The entry's timestamp is used as a delay in milliseconds, and the sleep holds an executor C
     * thread for that whole time. Every delayed post uses id 12223, so each one replaces the
     * previous one.
     */
    public static void showDelayedNotification(final Context context, final SignalNotification signalNotification) {
        AppConfig.INSTANCE.logTag();
        AppConfig.INSTANCE.delayedMessage();
        TaskExecutors.runOnExecutorC(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(signalNotification.getTimestamp());
                    showNotification(context, AppConfig.INSTANCE.logTag(), 12223, signalNotification.getTitle(), signalNotification.getMessage());
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public static void showNotification(Context context, String tag, int id, String title, String text) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, AppConfig.INSTANCE.channelId());
        builder.setDefaults(NotificationCompat.DEFAULT_SOUND | NotificationCompat.DEFAULT_VIBRATE | NotificationCompat.DEFAULT_LIGHTS);
        int iconResId = PrefKey.getNotificationResId(context);
        // A resource id of 0 means no icon is configured, so the system reminder icon is used; a
        // notification needs a valid small icon to be posted.
        if (iconResId == 0) {
            iconResId = android.R.drawable.ic_popup_reminder;
        }
        builder.setSmallIcon(iconResId)
                .setBadgeIconType(NotificationCompat.BADGE_ICON_SMALL)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .setContentTitle(title)
                .setContentText(text);

        // For Android Oreo and above, create a notification channel
        createNotificationChannel(context);

        // Posting again with the same id replaces the existing notification instead of adding a
        // new one.
        NotificationManagerCompat.from(context).notify(id, builder.build());
        AppConfig.INSTANCE.shownMessage();
    }

    public static boolean isDateMismatch(Calendar start, Calendar end, Calendar current) {
        int day = current.get(Calendar.DAY_OF_MONTH);
        int month = current.get(Calendar.MONTH);
        int year = current.get(Calendar.YEAR);
        // True when the current date differs from either the start or the end in day, month or
        // year. For example, start and end on the 5th with current on the 6th gives true. If start
        // and end fall on different days, the result is true for every input.
        return (day != start.get(Calendar.DAY_OF_MONTH)) || (day != end.get(Calendar.DAY_OF_MONTH)) || (month != start.get(Calendar.MONTH)) || (month != end.get(Calendar.MONTH)) || (year != start.get(Calendar.YEAR)) || (year != end.get(Calendar.YEAR));
    }

    /**
     * Compares day of month only. For example, both entries on 5 March with the server on 5 April
     * returns false and re-times nothing. On a mismatch, current moves to now and next to now plus
     * the interval. Only the passed objects change, so the caller must persist them.
     */
    public static boolean updateNotificationTimes(SignalNotification current, SignalNotification next, Context context) throws Exception {
        Calendar cal1 = Calendar.getInstance();
        cal1.setTimeInMillis(current.getTimestamp());
        Calendar cal2 = Calendar.getInstance();
        cal2.setTimeInMillis(next.getTimestamp());

        int day = cal1.get(Calendar.DAY_OF_MONTH);
        cal2.setTimeInMillis(next.getTimestamp());
        int day2 = cal2.get(Calendar.DAY_OF_MONTH);

        long serverTime = SystemClock2.getServerTime(context);

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(serverTime);
        int serverDay = calendar.get(Calendar.DAY_OF_MONTH);
        if (serverDay == day && serverDay == day2) {
            return false;
        }

        long interval = PrefsUtils.getNotificationInterval(context);
        current.setTime(SystemClock2.getServerTime(context));
        next.setTime(SystemClock2.getServerTime(context) + interval);

        return true;
    }

    /**
     * Unlike showNotification, this attaches the entry's PendingIntent. It always uses id
     * 102212121, so each GL notification replaces the previous one.
     */
    public static void showGLNotification(GLNotification glNotification) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(glNotification.getContext(), AppConfig.INSTANCE.channelId());
        builder.setDefaults(NotificationCompat.DEFAULT_SOUND | NotificationCompat.DEFAULT_VIBRATE | NotificationCompat.DEFAULT_LIGHTS);
        int iconResId = PrefKey.getNotificationResId(glNotification.getContext());
        if (iconResId == 0) {
            iconResId = android.R.drawable.ic_popup_reminder;
        }
        builder.setSmallIcon(iconResId)
                .setBadgeIconType(NotificationCompat.BADGE_ICON_SMALL)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .setContentTitle(glNotification.getTitle())
                .setContentText(glNotification.getBody())
                .setContentIntent(glNotification.getPendingIntent());

        // For Android Oreo and above, create a notification channel
        createNotificationChannel(glNotification.getContext());

        NotificationManagerCompat.from(glNotification.getContext()).notify(102212121, builder.build());
        AppConfig.INSTANCE.logTag();
        AppConfig.INSTANCE.glShownMessage();
    }

    public static boolean isDueNotification(SignalNotification notification, long now) {
        // Due when the state is 0 and the timestamp is at or before now. For example, timestamp
        // 1000 with now 1000 is due; an entry in state 1 is never due.
        return notification.getState() == 0 && notification.getTimestamp() - now <= 0;
    }

    /**
     * Next local midnight in the default time zone.
     */
    public static long getNextMidnightMillis() {
        Calendar calendar = Calendar.getInstance();
        // Adding the day before zeroing the time handles month and year rollover; for example, 31
        // Dec 15:00 becomes 1 Jan 00:00.
        calendar.add(Calendar.DAY_OF_MONTH, 1); // Move to the next day
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

}
