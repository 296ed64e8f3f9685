/*
 * Keeps a snapshot of device conditions and turns each into a text label from AppConfig. The
 * conditions are a stored token, a global-settings mode value, a level read from DeviceState, and
 * the Bluetooth, location and registry states. Each setter stores its value and, when a
 * SettingsEditor listener is attached, pushes the matching label to it through its own put method.
 * The constructor seeds the fields with default labels and then reads the token and the global
 * setting. No listener exists at that point, so those two setters only store values. setSessionId
 * posts its listener call to the main looper, while the other setters call the listener on the
 * caller's thread.
 */
package unnamed;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

public class ConnectionStateTracker implements SettingsStore {

    /**
     * Written only by setEnabled; isActive(Context) does not read it but checks the location
     * setting on every call.
     */
    public boolean active;
    /**
     * Written both by getRetryCount, from DeviceState.read, and by setInterval, so it holds
     * whichever of the two ran last.
     */
    public int batteryLevel;
    /**
     * Holds the token stored by setServerUrl and returned by getSessionId; getDeviceName does not
     * read it and builds a mode label instead.
     */
    public String deviceName;
    /**
     * Null until setListener is called; every push checks for null, so labels computed before a
     * listener is attached are not replayed to it later.
     */
    public SettingsStore.SettingsEditor listener;
    /**
     * Returned by getVersion and replaced by setSessionId.
     */
    public String networkName;
    public String networkState;
    /**
     * Raw mode value from setMode, read back by getMode; 0 maps to the off label in getDeviceName.
     */
    public int signalLevel;

    public ConnectionStateTracker(Context context) {
        AppConfig config = AppConfig.INSTANCE;
        networkName = config.defaultStatusLabel();
        networkState = config.defaultStatusLabel();
        active = false;
        batteryLevel = 0;
        signalLevel = 0;
        deviceName = config.defaultTokenLabel();

        // A failure reading the token is printed and leaves deviceName at its default label.
        try {
            setServerUrl(PrefKey.getFirebaseToken(context));
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Settings.Global.getInt without a default throws SettingNotFoundException when the
        // setting is absent; the catch then leaves signalLevel at 0, so getDeviceName reports the
        // off label.
        try {
            setMode(Settings.Global.getInt(context.getContentResolver(), AppConfig.INSTANCE.globalSettingName()));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Gives the same result as tracker.getEditor().
     */
    public static SettingsStore.SettingsEditor getListener(ConnectionStateTracker tracker) {
        return tracker.listener;
    }

    @Override
    public String getLabel(int type) {
        // 2 maps to the state-two label and 1 to the state-one label; every other value, including
        // 0, negatives and 3 or more, maps to the default label.
        return type == 2 ? AppConfig.INSTANCE.stateTwoLabel() : (type == 1 ? AppConfig.INSTANCE.stateOneLabel() : AppConfig.INSTANCE.stateDefaultLabel());
    }

    @Override
    public String getRegion(Context context) {
        // Reads a fresh level through getRetryCount, which also overwrites batteryLevel, then maps
        // it through getLabel; for example, a read of 1 gives the state-one label.
        return this.getLabel(this.getRetryCount(context));
    }

    @Override
    public String getVersion() {
        return this.networkName;
    }

    @Override
    public SettingsEditor getEditor() {
        return this.listener;
    }

    @Override
    public String getToken(Context context) {
        // STATE_OFF maps to the off label, and every other state to the on label. A device without
        // Bluetooth has no default adapter and counts as off.
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        return adapter == null || adapter.getState() == BluetoothAdapter.STATE_OFF ? AppConfig.INSTANCE.bluetoothOffLabel() : AppConfig.INSTANCE.bluetoothOnLabel();
    }

    @Override
    public int getRetryCount(Context context) {
        batteryLevel = DeviceState.read(context);
        return batteryLevel;
    }

    @Override
    public String getLocale(Context context) {
        // On unsupported versions this returns the unsupported label without touching
        // ProximityManager; otherwise getOrCreate may create the manager as a side effect.
        if (AndroidVersion.isSupported()) {
            ProximityManager proximityManager = ProximityManager.getOrCreate(context);
            final DeviceRegistry deviceRegistry = proximityManager.getDeviceRegistry();
            return deviceRegistry.isActive() ? AppConfig.INSTANCE.registryActiveLabel() : AppConfig.INSTANCE.registryInactiveLabel();
        }
        return AppConfig.INSTANCE.registryUnsupportedLabel();
    }

    @Override
    public boolean isActive(Context context) {
        boolean isActive;
        try {
            // Any exception from the location check is printed and counted as inactive.
            isActive = SystemUtils.isLocationEnabled(context);
        } catch (Exception e) {
            e.printStackTrace();
            isActive = false;
        }
        return isActive;
    }

    @Override
    public void setListener(SettingsStore.SettingsEditor settingsEditor) {
        this.listener = settingsEditor;
    }

    @Override
    public void resetSettings(Context context) {
        if (this.listener != null) {
            // Pushes the current registry label through putStatus; no field in this object
            // changes.
            this.listener.putStatus(this.getLocale(context));
        }
    }

    @Override
    public String getAppId(Context context) {
        String result;
        try {
            // A successful read is turned into text with String.valueOf; any exception yields the
            // unavailable label instead.
            result = String.valueOf(SystemUtils.getCachedValueOrThrow(context));
        } catch (Exception e) {
            result = AppConfig.INSTANCE.valueUnavailableLabel();
        }

        return result;
    }

    @Override
    public String getServerUrl(Context context) {
        // The choice comes from a fresh location check through isActive, not from the active
        // field.
        return this.isActive(context) ? AppConfig.INSTANCE.locationEnabledLabel() : AppConfig.INSTANCE.locationDisabledLabel();
    }

    @Override
    public String getDeviceName() {
        // Mode 0 gives the off label; any other value, including a negative one, gives the on
        // label.
        return this.getMode() == 0 ? AppConfig.INSTANCE.modeOffLabel() : AppConfig.INSTANCE.modeOnLabel();
    }

    @Override
    public String getSessionId() {
        return this.deviceName;
    }

    @Override
    public int getMode() {
        return this.signalLevel;
    }

    @Override
    public void setInterval(Context context, int newMode) {
        // The value goes into batteryLevel and is then pushed as getLabel(newMode) through
        // putSource; the context is not used.
        this.batteryLevel = newMode;
        if (this.listener != null) {
            this.listener.putSource(this.getLabel(newMode));
        }
    }

    @Override
    public void clearCache(Context context) {
        // The Bluetooth adapter is queried before the listener check, so it is read even when no
        // listener is attached.
        String bluetoothLabel = this.getToken(context);
        if (this.listener != null) {
            this.listener.putPayload(bluetoothLabel);
        }
    }

    @Override
    public void setMode(final int mode) {
        this.signalLevel = mode;
        if (this.listener != null) {
            // Pushes the derived on/off label, not the raw number.
            this.listener.putOwner(this.getDeviceName());
        }
    }

    @Override
    public void setServerUrl(final String token) {
        this.deviceName = token;
        if (this.listener != null) {
            this.listener.putLabel(token);
        }
    }

    @Override
    public void setEnabled(Context context, boolean active) {
        // The flag is stored, but the pushed label comes from a fresh location check. For example,
        // setEnabled(ctx, true) with location off pushes the disabled label.
        this.active = active;
        if (this.listener != null) {
            this.listener.putTag(this.getServerUrl(context));
        }

    }

    @Override
    public void setSessionId(final String networkName) {
        this.networkName = networkName;
        if (this.listener != null) {
            (new Handler(Looper.getMainLooper())).post(new Runnable() {
                @Override
                public void run() {
                    ConnectionStateTracker.this.listener.putNote(networkName);
                }
            });
        }
    }
}
