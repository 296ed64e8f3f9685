/*
 * Each constant reads its own stored value through a PrefStore keyed by its name(), so renaming a
 * constant orphans whatever was stored under the old name.
 */
package unnamed;

import android.content.Context;

/**
 * The stored scan settings: FEATURE is a flag, the others are ints, each under its own key.
 */
public enum ContextUtils {
    FEATURE, RSSI_LOW, RANGE_LEVEL, SAMPLE_COUNT, RSSI_HIGH;

    public final PrefStore preference = new PrefStore(name(), PrefStore.DECODED_0);

    public boolean isSupported(Context context) {
        return preference.isFlagSet(context);
    }

    public int getValue(Context context) {
        return preference.getInt(context);
    }
}
