/*
 * Answers every fixed text the SDK needs from one shared instance, so callers write
 * AppConfig.INSTANCE.getX() instead of literals. No getter reads or changes state, so call order
 * never matters and repeated calls return equal strings. The SQL getters are String.format
 * templates filled from the table and column getters; the index templates reuse %1$s, so
 * micro_interaction with value gives CREATE INDEX IF NOT EXISTS micro_interaction_index ON
 * micro_interaction (value).
 */
package unnamed;

/**
 * The SDK's names and texts: log tags and messages, labels, JSON keys, broadcast actions, GATT
 * UUIDs, table and column names, SQL templates and keys. Members that callers use only as
 * statements return their text and do nothing else.
 */
public final class AppConfig {
    /**
     * The single instance; the private constructor below keeps any other from being made, so every
     * caller shares this one.
     */
    public static final AppConfig INSTANCE = new AppConfig();

    private AppConfig() {
    }

    // --- Keys and server ---
    public String getBaseUrl() { return "http://localhost:8080/"; }
    public String getApiToken() { return "api-token"; }
    public String getSecretKey() { return "security-secret-key"; }
    public String getPartnerId() { return "partner"; }
    public String getAppKey() { return "app-key"; }
    public String getEmptyValue() { return ""; }

    // --- Labels for upload ---
    public String getFirstPrefix() { return "major="; }
    /**
     * Joined in order with a value after each, the three prefixes give text such as
     * major=1;minor=2;rssi=-60, because the leading semicolons of the middle and last prefixes act
     * as separators.
     */
    public String getMiddlePrefix() { return ";minor="; }
    public String getLastPrefix() { return ";rssi="; }
    public String getIdentifierKey() { return "identifier"; }
    public String pairDefaultValue() { return "pair"; }

    // --- JSON keys ---
    public String getNameKey() { return "name"; }
    public String getAltNameKey() { return "displayName"; }
    public String getExpirationKey() { return "expiration"; }
    public String getConfigKey() { return "bounds"; }
    public String getMinXKey() { return "minX"; }
    public String getMinYKey() { return "minY"; }
    public String getMaxXKey() { return "maxX"; }
    public String getMaxYKey() { return "maxY"; }
    /**
     * The four threshold keys correspond by name to the int settings ContextUtils stores as
     * RSSI_LOW, RANGE_LEVEL, RSSI_HIGH and SAMPLE_COUNT; the JSON keys are camelCase, while the
     * preference keys are the enum names.
     */
    public String getRssiLowKey() { return "rssiLow"; }
    public String getRangeLevelKey() { return "rangeLevel"; }
    public String getRssiHighKey() { return "rssiHigh"; }
    public String getSampleCountKey() { return "sampleCount"; }
    public String clearErrors() { return "Bounds errors cleared"; }
    /**
     * Names the fallback to the whole screen, which Bounds(Context) builds as 0, 0, display width,
     * display height.
     */
    public String reportFallback() { return "Bounds fall back to the screen"; }

    // --- Device status labels ---
    public String defaultStatusLabel() { return "unknown"; }
    public String defaultTokenLabel() { return "no token"; }
    /**
     * The Settings.Global key for airplane mode, whose value is 1 when on and 0 when off;
     * modeOnLabel and modeOffLabel name those two cases.
     */
    public String globalSettingName() { return "airplane_mode_on"; }
    /**
     * These labels line up with the values DeviceState.read returns: 1 for AC and 2 for USB, with
     * stateDefaultLabel for 0.
     */
    public String stateOneLabel() { return "plugged AC"; }
    public String stateTwoLabel() { return "plugged USB"; }
    public String stateDefaultLabel() { return "unplugged"; }
    public String bluetoothOnLabel() { return "bluetooth on"; }
    public String bluetoothOffLabel() { return "bluetooth off"; }
    public String registryActiveLabel() { return "registry active"; }
    public String registryInactiveLabel() { return "registry inactive"; }
    public String registryUnsupportedLabel() { return "registry unsupported"; }
    public String valueUnavailableLabel() { return "unavailable"; }
    public String locationEnabledLabel() { return "location on"; }
    public String locationDisabledLabel() { return "location off"; }
    public String modeOnLabel() { return "airplane mode on"; }
    public String modeOffLabel() { return "airplane mode off"; }

    // --- BLE session ---
    public String getLogTag() { return "BleConnection"; }
    /**
     * Log texts for the two setup failures, first a missing BluetoothManager and then a missing
     * adapter; getAdapter returns null on hardware without Bluetooth.
     */
    public String getNoManagerMessage() { return "Unable to initialize BluetoothManager"; }
    public String getNoAdapterMessage() { return "Unable to obtain a BluetoothAdapter"; }
    /**
     * Package-prefixed actions for the four GATT events; a receiver gets only the ones its
     * IntentFilter adds.
     */
    public String getConnectedAction() { return "unnamed.ACTION_GATT_CONNECTED"; }
    public String getDisconnectedAction() { return "unnamed.ACTION_GATT_DISCONNECTED"; }
    public String getServicesAction() { return "unnamed.ACTION_GATT_SERVICES_DISCOVERED"; }
    public String getCharacteristicAction() { return "unnamed.ACTION_DATA_AVAILABLE"; }
    /**
     * An intent extra key, in the same namespace as the actions above.
     */
    public String getDataExtraKey() { return "unnamed.EXTRA_DATA"; }
    /**
     * The 16-bit ids fff0 to fff3 in the Bluetooth base UUID form
     * 0000xxxx-0000-1000-8000-00805f9b34fb: the service, then its time, enable and data
     * characteristics, each parsed with UUID.fromString.
     */
    public String getServiceUuid() { return "0000fff0-0000-1000-8000-00805f9b34fb"; }
    public String getTimeUuid() { return "0000fff1-0000-1000-8000-00805f9b34fb"; }
    public String getEnableUuid() { return "0000fff2-0000-1000-8000-00805f9b34fb"; }
    public String getDataUuid() { return "0000fff3-0000-1000-8000-00805f9b34fb"; }
    /**
     * 0x2902 is the standard Client Characteristic Configuration descriptor; writing 01 00 to it
     * turns notifications on for its characteristic.
     */
    public String getDescriptorUuid() { return "00002902-0000-1000-8000-00805f9b34fb"; }
    public String logConnStateChange() { return "Connection state changed"; }
    public String logConnected() { return "Connected to GATT server"; }
    public String logDiscovering() { return "Starting service discovery"; }
    public String logDisconnected() { return "Disconnected from GATT server"; }
    public String logServicesFailed() { return "Service discovery failed"; }
    public String logCharRead() { return "Characteristic read"; }
    public String logCharWrite() { return "Characteristic written"; }
    public String logWriteDone() { return "Writing the current time"; }
    public String logDescriptorMissing() { return "Client configuration descriptor not found"; }
    public String logCharChanged() { return "Characteristic changed"; }
    public String logDescriptorRead() { return "Descriptor read"; }
    public String logSent() { return "Time characteristic reset sent"; }
    public String logNotConnected() { return "BluetoothAdapter not initialized or not connected"; }
    public String logDebounced() { return "Connection attempt ignored: too soon"; }
    public String logInvalidAddress() { return "BluetoothAdapter not initialized or unspecified address"; }
    public String logReconnecting() { return "Trying to use an existing BluetoothGatt for connection"; }
    public String logDeviceNotFound() { return "Device not found, unable to connect"; }
    public String logConnecting() { return "Trying to create a new connection"; }

    // --- Database ---
    public String getDatabaseName() { return "signals.db"; }
    public int getDatabaseVersion() { return 1; }
    public String getTableNameA() { return "beacons"; }
    public String getTableNameB() { return "events"; }
    public String getTableNameC() { return "tracking"; }
    /**
     * BluetoothRegistry reads and writes the notification states in this table, one row per level.
     */
    public String getTableNameD() { return "notification_states"; }
    public String getSignalsTable() { return "signals_sent"; }
    public String getErrorsTable() { return "errors"; }
    public String getOverflowTable() { return "overflow_sr"; }
    public String getMicroTable() { return "micro_interaction"; }
    public String getRssiTable() { return "micro_interaction_RSSI"; }
    public String getSessionsTable() { return "click_events_kpi"; }
    /**
     * _id is the row-id column name Android's CursorAdapter expects; BluetoothRegistry stores each
     * level in it.
     */
    public String getIdColumn() { return "_id"; }
    public String getTimeColumn() { return "time"; }
    public String getValueColumn() { return "value"; }
    public String getTypeColumn() { return "type"; }
    public String getDataColumn() { return "data"; }
    public String getCreatedColumn() { return "created"; }
    public String getFlagColumn() { return "flag"; }
    public String getIntervalColumn() { return "interval"; }
    public String getLastIdColumn() { return "last_id"; }
    /** Table, id, time, value, type, data. */
    public String getCreateTableSql() { return "CREATE TABLE IF NOT EXISTS %s (%s INTEGER PRIMARY KEY AUTOINCREMENT, %s INTEGER, %s TEXT, %s TEXT, %s TEXT)"; }
    /**
     * Returns the same six-placeholder template as getCreateTableSql. Formatted with signals_sent
     * and the id, time, value, type and data getters, it gives CREATE TABLE IF NOT EXISTS
     * signals_sent (_id INTEGER PRIMARY KEY AUTOINCREMENT, time INTEGER, value TEXT, type TEXT,
     * data TEXT).
     */
    public String getSignalsSql() { return getCreateTableSql(); }
    /** Table, id, time, value, type, data, last id. */
    public String getOverflowSql() { return "CREATE TABLE IF NOT EXISTS %s (%s INTEGER PRIMARY KEY AUTOINCREMENT, %s INTEGER, %s TEXT, %s TEXT, %s TEXT, %s INTEGER)"; }
    /** Table, id, time, value, type, interval, data. */
    public String getMicroSql() { return "CREATE TABLE IF NOT EXISTS %s (%s INTEGER PRIMARY KEY AUTOINCREMENT, %s INTEGER, %s TEXT, %s TEXT, %s INTEGER, %s TEXT)"; }
    /** Table, value. */
    public String getMicroIndexSql() { return "CREATE INDEX IF NOT EXISTS %1$s_index ON %1$s (%2$s)"; }
    /** Table, id, time, value, type, created, flag, data. */
    public String getSignalTablesSql() { return "CREATE TABLE IF NOT EXISTS %s (%s INTEGER PRIMARY KEY AUTOINCREMENT, %s INTEGER, %s TEXT, %s TEXT, %s INTEGER, %s INTEGER, %s TEXT)"; }
    /** Table, value, created. */
    public String getSignalIndexSql() { return "CREATE INDEX IF NOT EXISTS %1$s_index ON %1$s (%2$s, %3$s)"; }
    /** Table, id, time, type. */
    public String getCreateSmallTableSql() { return "CREATE TABLE IF NOT EXISTS %s (%s INTEGER PRIMARY KEY AUTOINCREMENT, %s INTEGER, %s TEXT)"; }
    /**
     * IF EXISTS makes dropping an absent table a no-op. As with every template here, String.format
     * throws MissingFormatArgumentException when given too few arguments, for example fewer than
     * seven for the overflow template or fewer than eight for the signal tables template.
     */
    public String getDropTableSql() { return "DROP TABLE IF EXISTS %s"; }
    public String logStatement() { return "Executing a table statement"; }

    // --- Notifications ---
    public String channelId() { return "signal_channel"; }
    /**
     * There are separate tags for the scheduler and the state checks, so logcat can filter each
     * one on its own.
     */
    public String logTag() { return "NotificationScheduler"; }
    public String stateTag() { return "NotificationState"; }
    public String dailyScheduleMessage() { return "Scheduling daily notifications"; }
    public String cancelMessage() { return "Cancelling notifications"; }
    public String stateCheckMessage() { return "Checking the notification state"; }
    public String stateLoadedMessage() { return "Notification states loaded"; }
    /**
     * Both labels end in a colon and a space, so a number appended straight after reads as time:
     * 42.
     */
    public String timeLabel() { return "time: "; }
    public String intervalLabel() { return "interval: "; }
    public String limitReachedMessage() { return "Daily notification limit reached"; }
    public String limitDetailMessage() { return "Nothing is shown until the day changes"; }
    public String windowStartMessage() { return "Window start"; }
    public String windowEndMessage() { return "Window end"; }
    public String beforeWindowMessage() { return "Before the daily window"; }
    public String afterWindowMessage() { return "After the daily window"; }
    public String notDueMessage() { return "Notification not due yet"; }
    public String dueMessage() { return "Notification due"; }
    public String notifyMessage() { return "Posting the notification"; }
    public String delayedMessage() { return "Showing a delayed notification"; }
    public String shownMessage() { return "Notification shown"; }
    public String glShownMessage() { return "GL notification shown"; }
}
