/*
 * Decides activity from the stored FEATURE flag alone, reading it afresh with the held context on
 * each isActive call.
 */
package unnamed;

import android.content.Context;

/**
 * Active once scan settings have been stored for this app (ScanSettings2.update sets FEATURE).
 */
public class DeviceRegistry {
    public final Context context;

    public DeviceRegistry(Context context) {
        this.context = context;
    }

    public boolean isActive() {
        return ContextUtils.FEATURE.isSupported(context);
    }
}
