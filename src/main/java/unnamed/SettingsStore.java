/*
 * Declares the device and session values the SDK reads, the setters that change them, and
 * setListener, through which the host app hands in its SettingsEditor. SettingsEditor receives
 * each value through its own put method.
 */
package unnamed;

import android.content.Context;

/**
 * Device status values, each pushed as a label to the host app's SettingsEditor when one is set.
 */
public interface SettingsStore {
    String getLabel(int type);

    String getRegion(Context context);

    String getVersion();

    SettingsEditor getEditor();

    String getToken(Context context);

    int getRetryCount(Context context);

    String getLocale(Context context);

    boolean isActive(Context context);

    void setListener(SettingsEditor settingsEditor);

    void resetSettings(Context context);

    String getAppId(Context context);

    String getServerUrl(Context context);

    String getDeviceName();

    String getSessionId();

    int getMode();

    void setInterval(Context context, int newMode);

    void clearCache(Context context);

    void setMode(int mode);

    void setServerUrl(String networkName);

    void setEnabled(Context context, boolean active);

    void setSessionId(String networkName);

    /**
     * The host app's listener, handed in through setListener.
     */
    interface SettingsEditor {
        /**
         * Every put takes a single String, so numbers and flags reach the host app as text.
         */
        void putStatus(String value);

        void putSource(String value);

        void putPayload(String value);

        void putOwner(String value);

        void putLabel(String value);

        void putTag(String value);

        void putNote(String value);
    }
}
