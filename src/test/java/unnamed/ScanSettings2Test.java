/*
 * Checks that ScanSettings2 persists its four scan thresholds so that a freshly built instance
 * reads them back. It also checks that toJson writes them under the key names supplied by
 * AppConfig.INSTANCE. update also pushes the low RSSI and range level into the shared
 * ProximityManager cache. Building a ScanSettings2 with nothing stored writes the defaults into
 * the ContextUtils settings, leaves FEATURE unsupported and stamps the event tracker's sync time.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ScanSettings2Test {
    final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void updatedThresholdsAreStoredAndReadBack() throws Exception {
        ScanSettings2 settings = new ScanSettings2(context);
        // The assertions below fix the argument order as rssiLow, rangeLevel, rssiHigh,
        // sampleCount.
        settings.update(-10, 3, -20, 7, context);

        // A second instance proves the values were stored outside the first object.
        ScanSettings2 reloaded = new ScanSettings2(context);

        assertEquals(-10, reloaded.getRssiLow());
        assertEquals(3, reloaded.getRangeLevel());
        assertEquals(-20, reloaded.getRssiHigh());
        assertEquals(7, reloaded.getSampleCount());
        JSONObject json = reloaded.toJson(context);
        AppConfig config = AppConfig.INSTANCE;
        assertEquals(-10, json.getInt(config.getRssiLowKey()));
        assertEquals(3, json.getInt(config.getRangeLevelKey()));
        assertEquals(-20, json.getInt(config.getRssiHighKey()));
        assertEquals(7, json.getInt(config.getSampleCountKey()));
        // Only rssiLow and rangeLevel are checked in the cache, since those are the two values
        // update is expected to copy there.
        ProximityManager.Cache cache = ProximityManager.getInstance().getCache();
        assertEquals(-10, cache.rssiLow);
        assertEquals(3, cache.rangeLevel);
    }

    @Test
    public void defaultsAreStoredWithoutSettingTheFeature() {
        // Taken before construction on the same clock, so lastSyncTime >= before shows the
        // constructor set the sync time.
        long before = SystemClock2.getUptimeMillis();
        ScanSettings2 settings = new ScanSettings2(context);

        // With nothing stored, the defaults are -2, 2, -6 and 5.
        assertEquals(-2, settings.getRssiLow());
        assertEquals(2, settings.getRangeLevel());
        assertEquals(-6, settings.getRssiHigh());
        assertEquals(5, settings.getSampleCount());
        // The defaults are also written to the ContextUtils settings, not just held in the object.
        assertEquals(-2, ContextUtils.RSSI_LOW.getValue(context));
        assertEquals(5, ContextUtils.SAMPLE_COUNT.getValue(context));
        assertFalse(ContextUtils.FEATURE.isSupported(context));
        assertTrue(ProximityManager.getInstance().getEventTracker().lastSyncTime >= before);
    }
}
