/*
 * Holds four scan tuning values that come from stored preferences when the feature is supported,
 * or from built-in defaults otherwise. Construction and every update write the values back through
 * persist. persist also pushes rssiLow and rangeLevel into ProximityManager's cache and resets its
 * event tracker's last sync time, so creating or updating an instance has these side effects.
 */
package unnamed;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

public class ScanSettings2 {

    public static final long DEFAULT_TIMEOUT_MS = 5000L;
    public static final int DEFAULT_FLAGS = 191;
    public int rssiLow;
    public int rangeLevel;
    public int rssiHigh;
    public int sampleCount;

    public ScanSettings2(Context context) {
        if (ContextUtils.FEATURE.isSupported(context)) {
            rssiLow = ContextUtils.RSSI_LOW.getValue(context);
            rangeLevel = ContextUtils.RANGE_LEVEL.getValue(context);
            sampleCount = ContextUtils.SAMPLE_COUNT.getValue(context);
            rssiHigh = ContextUtils.RSSI_HIGH.getValue(context);
        } else {
            // These defaults apply when FEATURE.isSupported is false, and the persist call below
            // then overwrites any stored values with them.
            rssiLow = -2;
            rangeLevel = 2;
            rssiHigh = -6;
            sampleCount = 5;
        }
        persist(context);
    }

    public int getRangeLevel() {
        return rangeLevel;
    }

    public int getSampleCount() {
        return sampleCount;
    }

    public int getRssiLow() {
        return rssiLow;
    }

    public int getRssiHigh() {
        return rssiHigh;
    }

    public void update(int rssiLow, int rangeLevel, int rssiHigh, int sampleCount,
                       Context context) {
        this.rssiLow = rssiLow;
        this.rangeLevel = rangeLevel;
        this.rssiHigh = rssiHigh;
        this.sampleCount = sampleCount;
        // Sets the feature preference to true before the new values are saved.
        ContextUtils.FEATURE.preference.setBoolean(context, true);
        persist(context);
    }

    public JSONObject toJson(Context context) {
        JSONObject obj = new JSONObject();
        try {
            // Keys come from AppConfig; if a put throws, the error is printed and the partly
            // filled object is returned.
            obj.put(AppConfig.INSTANCE.getRssiLowKey(), getRssiLow());
            obj.put(AppConfig.INSTANCE.getRangeLevelKey(), getRangeLevel());
            obj.put(AppConfig.INSTANCE.getRssiHighKey(), getRssiHigh());
            obj.put(AppConfig.INSTANCE.getSampleCountKey(), getSampleCount());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return obj;
    }

    /**
     * The constructor calls this method, and because it is final, a subclass cannot override it
     * while the object is still being built.
     */
    public final void persist(Context context) {
        ContextUtils.RSSI_LOW.preference.setInt(context, rssiLow);
        ContextUtils.RANGE_LEVEL.preference.setInt(context, rangeLevel);
        ContextUtils.RSSI_HIGH.preference.setInt(context, rssiHigh);
        ContextUtils.SAMPLE_COUNT.preference.setInt(context, sampleCount);
        ProximityManager.getOrCreate(context).getCache().setRssiLow(context, rssiLow);
        ProximityManager.getOrCreate(context).getCache().setRangeLevel(context, rangeLevel);
        // The last sync time is reset to the current uptime on every persist, so any construction
        // or update restarts it.
        ProximityManager.getOrCreate(context).getEventTracker().setLastSyncTime(SystemClock2.getUptimeMillis());
    }
}
