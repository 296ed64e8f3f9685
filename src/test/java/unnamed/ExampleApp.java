/*
 * Runs the SDK as a host app would under Robolectric and prints each result instead of asserting.
 * It starts the managers, parses a sample beacon and labels it, stores and reloads scan settings,
 * and lists the database tables. It then wires a ConnectionStateTracker listener and triggers
 * several pushes, and posts a notification.
 */
package unnamed;

import android.app.Application;
import android.app.NotificationManager;
import android.database.DatabaseUtils;
import android.os.SystemClock;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A host app's part, run under Robolectric: mvn -B -q test -Dtest=ExampleApp
 * The default test run leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleApp {

    @Test
    public void useTheSdk() {
        Application app = RuntimeEnvironment.getApplication();
        // Creates the shared ProximityManager first; the following line reports whether the SDK
        // counts as started.
        ProximityManager.getOrCreate(app);
        System.out.println("SDK started: " + SdkManager.getInstance(app).isStarted());

        // A full 30-byte record, flags followed by the marker layout, with its own major and
        // minor.
        byte[] record = {0x02, 0x01, 0x06, 0x1A, (byte) 0xFF, 0x4C, 0x00, 0x02, 0x15,
                (byte) 0xE2, (byte) 0xC5, 0x6D, (byte) 0xB5, (byte) 0xDF, (byte) 0xFB, 0x48, (byte) 0xD2,
                (byte) 0xB0, 0x60, (byte) 0xD0, (byte) 0xF5, (byte) 0xA7, 0x10, (byte) 0x96, (byte) 0xE0,
                0x00, 0x01, 0x00, 0x02, (byte) 0xC5};
        // No device is needed; the wall and elapsed clocks are stamped onto the beacon.
        BeaconData beacon = BeaconData.fromScanBytes(record, -65, null, System.currentTimeMillis(),
                SystemClock.elapsedRealtime());
        System.out.println("Beacon: " + beacon.getUuid() + " major " + beacon.getMajor() + " minor "
                + beacon.getMinor() + ", " + String.format("%.2f", beacon.getDistance()) + " m, proximity "
                + beacon.getProximity() + ", label " + new BeaconPayload(beacon).getFirst());

        // The values are stored, and the new instance on the next line reads them back.
        new ScanSettings2(app).update(-10, 3, -20, 7, app);
        System.out.println("Scan settings reloaded: " + new ScanSettings2(app).toJson(app));

        // group_concat puts every table name into one comma-separated string.
        System.out.println("Database tables: " + DatabaseUtils.stringForQuery(
                DatabaseInstanceHolder.getInstance(app).getReadableDatabase(),
                "SELECT group_concat(name, ', ') FROM sqlite_master WHERE type = ?", new String[] {"table"}));

        // Robolectric's device has no airplane mode setting; a phone has one.
        Settings.Global.putInt(app.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0);
        // Created after the airplane setting is written, so it can read that setting.
        ConnectionStateTracker tracker = new ConnectionStateTracker(app);
        tracker.setListener(new SettingsStore.SettingsEditor() {
            public void putStatus(String value) { System.out.println("  status: " + value); }
            public void putSource(String value) { System.out.println("  power: " + value); }
            public void putPayload(String value) { System.out.println("  bluetooth: " + value); }
            public void putOwner(String value) { System.out.println("  mode: " + value); }
            public void putLabel(String value) { System.out.println("  token: " + value); }
            public void putTag(String value) { System.out.println("  location: " + value); }
            public void putNote(String value) { System.out.println("  network: " + value); }
        });
        System.out.println("Device status pushed to the listener:");
        tracker.resetSettings(app);
        // The tracker's own retry count is fed back as the interval, and the result is pushed to
        // the power line.
        tracker.setInterval(app, tracker.getRetryCount(app));
        tracker.clearCache(app);
        tracker.setEnabled(app, true);

        // Posted with id 1 and tag "example", so a count of one active notification is expected.
        NotificationScheduler.showNotification(app, "example", 1, "Signal detected", "A beacon is near");
        System.out.println("Notifications posted: "
                + app.getSystemService(NotificationManager.class).getActiveNotifications().length);
    }
}
