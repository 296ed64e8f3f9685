/*
 * Reads the battery's charging source once, without keeping any receiver.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

public class DeviceState {
    /**
     * The battery's plugged state from the sticky battery broadcast: 1 AC, 2 USB, 0 when unplugged
     * or unknown.
     */
    public static int read(Context context) {
        // A null receiver returns the last sticky battery broadcast without registering anything,
        // so nothing needs unregistering; the result is null if none has been sent yet.
        Intent battery = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        return battery == null ? 0 : battery.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0);
    }
}
