/*
 * Checks that ConnectionStateTracker reads device state (power, Bluetooth, location, last
 * location, the global mode setting, registry support by SDK level) and maps it to AppConfig
 * labels, and that each setter pushes one value to its SettingsEditor. Setup sets the token pref
 * and the global setting before the tracker is created, so the constructor reads them. The
 * listener prefixes each pushed value with the method that received it, so the order of pushes can
 * be checked with one list.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.BatteryManager;
import android.os.Build;
import android.provider.Settings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ConnectionStateTrackerTest {
    final Application app = RuntimeEnvironment.getApplication();
    final AppConfig config = AppConfig.INSTANCE;
    final List<String> pushed = new ArrayList<>();
    ConnectionStateTracker tracker;

    @Before
    public void connectAListener() {
        // Clears the shared ProximityManager so state from an earlier test cannot reach this
        // tracker.
        ProximityManager.instance = null;
        // Becomes the session id that getSessionId reports.
        PrefKey.FIREBASE_TOKEN.setString(app, "token-1");
        // A value of 1 starts the tracker in mode on, as getDeviceName shows in the next test.
        Settings.Global.putInt(app.getContentResolver(), config.globalSettingName(), 1);
        tracker = new ConnectionStateTracker(app);
        tracker.setListener(new SettingsStore.SettingsEditor() {
            public void putStatus(String value) { pushed.add("status " + value); }
            public void putSource(String value) { pushed.add("source " + value); }
            public void putPayload(String value) { pushed.add("payload " + value); }
            public void putOwner(String value) { pushed.add("owner " + value); }
            public void putLabel(String value) { pushed.add("label " + value); }
            public void putTag(String value) { pushed.add("tag " + value); }
            public void putNote(String value) { pushed.add("note " + value); }
        });
    }

    @Test
    public void pushesEachStatusToTheListener() {
        // The session id read at construction is the stored token.
        assertEquals("token-1", tracker.getSessionId());
        assertEquals(config.modeOnLabel(), tracker.getDeviceName());
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setState(BluetoothAdapter.STATE_ON);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLocationEnabled(true);

        // Each call below maps to one editor method: resetSettings to status, setInterval to
        // source, clearCache to payload, setMode to owner, setServerUrl to label, setEnabled to
        // tag and setSessionId to note.
        tracker.resetSettings(app);
        tracker.setInterval(app, 1);
        tracker.clearCache(app);
        tracker.setMode(0);
        tracker.setServerUrl("token-2");
        tracker.setEnabled(app, true);
        tracker.setSessionId("wifi");
        // Runs whatever the tracker posted to the main looper, so all seven pushes land before the
        // check.
        ShadowLooper.idleMainLooper();

        assertEquals(List.of("status " + config.registryInactiveLabel(), "source " + config.stateOneLabel(),
                "payload " + config.bluetoothOnLabel(), "owner " + config.modeOffLabel(), "label token-2",
                "tag " + config.locationEnabledLabel(), "note wifi"), pushed);
    }

    @Test
    public void eachLabelFollowsItsState() {
        assertEquals(config.stateTwoLabel(), tracker.getLabel(2));
        assertEquals(config.stateDefaultLabel(), tracker.getLabel(0));
        // With no sticky battery broadcast, getRegion falls back to the default label; a sticky
        // intent with EXTRA_PLUGGED 2 gives the state-two label, the same one getLabel(2) returns.
        assertEquals(config.stateDefaultLabel(), tracker.getRegion(app));
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_PLUGGED, 2));
        assertEquals(config.stateTwoLabel(), tracker.getRegion(app));

        shadowOf(BluetoothAdapter.getDefaultAdapter()).setState(BluetoothAdapter.STATE_OFF);
        // Adapter off gives the Bluetooth-off label.
        assertEquals(config.bluetoothOffLabel(), tracker.getToken(app));
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setLocationEnabled(false);
        assertEquals(config.locationDisabledLabel(), tracker.getServerUrl(app));

        // Without a last known GPS location the unavailable label is returned; once one exists,
        // its String.valueOf text is returned.
        assertEquals(config.valueUnavailableLabel(), tracker.getAppId(app));
        Location location = new Location(LocationManager.GPS_PROVIDER);
        shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
        assertEquals(String.valueOf(location), tracker.getAppId(app));

        // Stored scan settings make the registry count as active.
        new ScanSettings2(app).update(-1, 1, -1, 1, app);
        assertEquals(config.registryActiveLabel(), tracker.getLocale(app));
        // At KITKAT the same check reports unsupported, so the answer depends on the running SDK
        // level.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.KITKAT);
        try {
            assertEquals(config.registryUnsupportedLabel(), tracker.getLocale(app));
        } finally {
            // Restores the SDK level even if the assertion fails, since the field is static and
            // would otherwise affect later code.
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 35);
        }
    }

    @Test
    public void withoutAGlobalSettingTheModeStaysOff() {
        // Storing null leaves the setting without a value, and a tracker created afterwards starts
        // in mode 0.
        Settings.Global.putString(app.getContentResolver(), config.globalSettingName(), null);
        ConnectionStateTracker fresh = new ConnectionStateTracker(app);
        assertEquals(0, fresh.getMode());
        assertEquals(config.modeOffLabel(), fresh.getDeviceName());
    }
}
