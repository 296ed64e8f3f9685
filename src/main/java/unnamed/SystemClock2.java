/*
 * Wraps the device clocks the SDK reads.
 */
package unnamed;

import android.content.Context;
import android.os.SystemClock;

/**
 * The clocks the SDK reads. This source keeps no offset from a server, so the server time is the
 * device's wall clock.
 */
public class SystemClock2 {
    /**
     * Counts from boot, including deep sleep, and never jumps, so it suits measuring intervals.
     */
    public static long elapsedRealtime() {
        return SystemClock.elapsedRealtime();
    }

    /**
     * Stops while the device is in deep sleep.
     */
    public static long getUptimeMillis() {
        return SystemClock.uptimeMillis();
    }

    /**
     * The wall clock, which jumps when the user or network changes the time.
     */
    public static long getCurrentTimeMillis() {
        return System.currentTimeMillis();
    }

    public static long getServerTime(Context context) {
        return getCurrentTimeMillis();
    }
}
