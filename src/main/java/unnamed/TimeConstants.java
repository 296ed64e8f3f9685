/*
 * Holds millisecond durations and day-boundary strings, offered both as static getters and as
 * constants, with several duplicated under Alt names. getSyncInterval and getRetryDelay choose a
 * three-minute value only under three conditions: the running package is one of two named
 * packages, the SdkManager is started, and the caller did not flag the link as unreliable.
 * Otherwise getSyncInterval returns 30 minutes and getRetryDelay returns one hour. Any exception
 * while resolving the context or checking the service also yields those defaults.
 */
package unnamed;

import android.app.Application;
import android.content.Context;

public class TimeConstants {
    public static long getNoDelay() { return 0L; }
    /**
     * Each product ends with a long literal, so the int part stays small (at most 86,400 for a
     * day) before it widens, and nothing overflows.
     */
    public static long getSixHours() { return 6 * 60 * 60 * 1000L; }
    public static long getFifteenMinutes() { return 15 * 60 * 1000L; }
    public static long getThirtySeconds() { return 30 * 1000L; }
    public static long getOneHour() { return 60 * 60 * 1000L; }
    public static long getFifteenMinutesAlt() { return 15 * 60 * 1000L; }
    public static long getTwoMinutes() { return 2 * 60 * 1000L; }
    public static int getMaxRetries() { return 3; }
    public static long getOneDay() { return 24 * 60 * 60 * 1000L; }
    public static long getOneMinute() { return 60 * 1000L; }
    /**
     * 115,000 ms is one minute and 55 seconds; getTimeoutA and both TIMEOUT constants hold the
     * same value.
     */
    public static long getTimeoutB() { return 115_000L; }

    public static long getThirtySecondsAlt() { return 30 * 1000L; }
    public static long getTwoMinutesAlt() { return 2 * 60 * 1000L; }
    public static long getOneHourAlt() { return 60 * 60 * 1000L; }


    public static long getZeroDelay() { return 0L; }
    public static long getTimeoutA() { return 115_000L; }

    public static final String START_OF_DAY_TIME = "00:00:00";
    public static final String END_OF_DAY_TIME = "23:59:59";

    public static final long ZERO_MILLIS = 0L;
    public static final long NO_DELAY_MILLIS = 0L;
    public static final long THIRTY_SECONDS_MILLIS = 30_000L;
    public static final long THIRTY_SECONDS_ALT_MILLIS = 30_000L;
    public static final long ONE_MINUTE_MILLIS = 60_000L;
    public static final long FIFTEEN_MINUTES_MILLIS = 15 * ONE_MINUTE_MILLIS;
    public static final long FIFTEEN_MINUTES_ALT_MILLIS = 15 * ONE_MINUTE_MILLIS;
    public static final long THIRTY_MINUTES_MILLIS = 30 * ONE_MINUTE_MILLIS;

    public static final long ONE_HOUR_MILLIS = 60 * ONE_MINUTE_MILLIS;
    public static final long ONE_HOUR_ALT_MILLIS = 60 * ONE_MINUTE_MILLIS;
    public static final long HOURLY_INTERVAL_MILLIS = 60 * ONE_MINUTE_MILLIS;
    public static final long TWO_MINUTES_MILLIS = 2 * ONE_MINUTE_MILLIS;
    public static final long TWO_MINUTES_ALT_MILLIS = 2 * ONE_MINUTE_MILLIS;
    public static final long SIX_HOURS_MILLIS = 6 * ONE_HOUR_MILLIS;
    /**
     * 86,400,000 ms; the arithmetic runs in long because ONE_HOUR_MILLIS is long.
     */
    public static final long ONE_DAY_MILLIS = 24 * ONE_HOUR_MILLIS;

    public static final int MAX_RETRIES = 3;

    public static final long TIMEOUT_MILLIS = 115_000L;
    public static final long TIMEOUT_ALT_MILLIS = 115_000L;


    public static boolean isServiceEnabled(Context applicationContext) {
        // Casts the application context to Application. When this is reached through
        // getSyncInterval or getRetryDelay, any exception here makes them return their default.
        SdkManager instance = SdkManager.getInstance((Application) applicationContext
                .getApplicationContext());
        if (instance.isStarted()) {
            return true;
        }
        return false;
    }

    public static boolean isCompanionApp(Context context) {
        String packageName = context.getPackageName();
        // Package names are compared ignoring case, and the service check runs only when a name
        // matches, because && short-circuits.
        if (
                (
                        packageName.equalsIgnoreCase("com.example.activation_app")
                                || packageName.equalsIgnoreCase("com.example.companion_app")
                ) && isServiceEnabled(context)) {
            return true;
        } else {
            return false;
        }
    }

    public static long getSyncInterval(boolean unreliable) {
        try {
            Context context = ProximityManager.getInstance().getConfiguration().context;
            // For example, a listed package with a started service and unreliable false gives
            // 180,000 ms; unreliable true gives 1,800,000 ms.
            if (isCompanionApp(context) && !unreliable) {
                return 3 * ONE_MINUTE_MILLIS;
            }
        } catch (Exception ignored) {
        }
        return THIRTY_MINUTES_MILLIS;
    }


    public static long getRetryDelay(boolean unreliable) {
        try {
            Context context = ProximityManager.getInstance().getConfiguration().context;
            // Uses the same gate as getSyncInterval, but the fallback is one hour (3,600,000 ms)
            // instead of 30 minutes.
            if (isCompanionApp(context) && !unreliable) {
                return 3 * ONE_MINUTE_MILLIS;
            }
        } catch (Exception ignored) {
        }
        return ONE_HOUR_MILLIS;
    }

    public static String getEndOfDayTime() {
        return END_OF_DAY_TIME;
    }

    public static String getStartOfDayTime() {
        return START_OF_DAY_TIME;
    }

}
