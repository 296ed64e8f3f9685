/*
 * Gates BLE code on the running device's API level: true from Lollipop, API 21, upward.
 */
package unnamed;

import android.os.Build;

public class AndroidVersion {
    /**
     * Bluetooth LE scanning needs Lollipop or later.
     */
    public static boolean isSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }
}
