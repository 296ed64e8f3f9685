/*
 * Wraps one GATT client connection to a BLE peripheral. connect opens a BluetoothGatt, or reuses
 * the one it holds, and events for it arrive on gattCallback. The callback updates
 * connectionState, sends action-only broadcast Intents through the stored Context and drives a
 * fixed setup chain. Once connected, services are discovered. A write callback for the time
 * characteristic then triggers a write of the current epoch seconds to the enable characteristic.
 * A write callback for the enable characteristic turns on indications for the data characteristic.
 * Incoming values go through broadcastCharacteristic to the listener given to the latest connect
 * call. The gatt field is shared by the callback and the public methods, so connect must run
 * before any read, write or setup step.
 */
package unnamed;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.util.ArrayMap;
import android.util.Log;

import java.nio.ByteBuffer;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/*
 * Manages a connection to a BLE device through the Android BLE API.
 */
public class BleConnection {
    /**
     * Receives raw values from the data characteristic and disconnection events. The callbacks use
     * only the instance passed to the latest connect call, not the ones kept by registerListener.
     */
    public interface GattListener {
        void onData(byte[] data);
        void onDisconnected(BluetoothGatt gatt);
    }

    public BluetoothManager manager;
    public BluetoothAdapter adapter;
    /**
     * Address of the device whose gatt is held. connect compares it with the requested address to
     * reuse gatt instead of opening a new one.
     */
    public String deviceAddress;
    /**
     * Current GATT client, set by connect and cleared by close. The callbacks use this field
     * rather than their gatt parameter, so it must still be set while setup steps run.
     */
    public BluetoothGatt gatt;
    /**
     * Listeners kept by id through registerListener. None of the callbacks in this class read this
     * map.
     */
    public Map<String, GattListener> listeners = new ArrayMap<>();
    /**
     * Replaced on every connect call, even one that then returns false.
     */
    public GattListener listener = null;
    /**
     * Time in milliseconds of the last connect attempt for each address, used to drop further
     * attempts for that address within 20,000 ms.
     */
    public Map<String, Long> lastConnectTimes = new ArrayMap<>();
    /**
     * Holds one of the three STATE_ values below. connect sets it to connecting, and the
     * connection-state callback moves it to connected or disconnected.
     */
    public int connectionState = STATE_DISCONNECTED;

    public static final int STATE_DISCONNECTED = 0;
    public static final int STATE_CONNECTING = 1;
    public static final int STATE_CONNECTED = 2;
    public Context context;


    /**
     * The context is stored before initialize runs, because initialize needs it to fetch the
     * Bluetooth system service. A failed initialize leaves adapter null, which later methods check
     * before acting.
     */
    public BleConnection(Context context){
        this.context = context;
        initialize();
    }

    /**
     * A second registration with the same id replaces the earlier listener.
     */
    public void registerListener(String id, GattListener listener) {
        listeners.put(id, listener);
    }

    // Various callback methods defined by the BLE API.
    public final BluetoothGattCallback gattCallback =
            new BluetoothGattCallback() {

                // Handles only CONNECTED and DISCONNECTED; other states and the status argument
                // are ignored. On connect, the connected action is broadcast before service
                // discovery starts, and discovery reports back through onServicesDiscovered.
                @Override
                public void onConnectionStateChange(BluetoothGatt gatt, int status,
                                                    int newState) {
                    AppConfig config = AppConfig.INSTANCE;
                    config.getLogTag();
                    config.logConnStateChange();
                    if (newState == BluetoothProfile.STATE_CONNECTED) {
                        String connectedState = config.getConnectedAction();
                        connectionState = STATE_CONNECTED;
                        sendBroadcast(connectedState, context);
                        config.getLogTag();
                        config.logConnected();
                        config.getLogTag();
                        config.logDiscovering();
                        // Discovery is asynchronous; getServices and the getService lookups in
                        // onCharacteristicWrite depend on it having finished.
                        BleConnection.this.gatt.discoverServices();

                    } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                        String intentAction = config.getDisconnectedAction();
                        connectionState = STATE_DISCONNECTED;
                        config.getLogTag();
                        config.logDisconnected();
                        sendBroadcast(intentAction, context);
                        // The disconnect is broadcast first and then reported to the listener from
                        // the latest connect call. gatt is not closed here, so a later connect to
                        // the same address can reuse it.
                        listener.onDisconnected(gatt);
                    }
                }

                // On success only a broadcast is sent. Nothing here writes a characteristic, so
                // the setup chain in onCharacteristicWrite begins only when a time characteristic
                // write is issued elsewhere.
                @Override
                public void onServicesDiscovered(BluetoothGatt g, int status) {
                    if (status == BluetoothGatt.GATT_SUCCESS) {
                        sendBroadcast(AppConfig.INSTANCE.getServicesAction(), context);

                    } else {
                        AppConfig config = AppConfig.INSTANCE;
                        config.getLogTag();
                        config.logServicesFailed();
                    }
                }

                // Failed reads are dropped without a log. Successful ones take the same
                // broadcastCharacteristic path as changed values.
                @Override
                public void onCharacteristicRead(BluetoothGatt g,
                                                 BluetoothGattCharacteristic characteristic,
                                                 int status) {
                    if (status == BluetoothGatt.GATT_SUCCESS) {

                        AppConfig config = AppConfig.INSTANCE;
                        config.getLogTag();
                        config.logCharRead();
                        broadcastCharacteristic(AppConfig.INSTANCE.getCharacteristicAction(), characteristic);
                    }
                }


                // Runs for every write completion, whatever the status, and chains setup: a time
                // characteristic write leads to an enable characteristic write, which leads to
                // enabling indications on the data characteristic. The two uuid checks are
                // separate ifs, so a characteristic matching neither configured uuid causes
                // nothing beyond the log.
                @Override
                public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
                    super.onCharacteristicWrite(g, characteristic, status);

                    AppConfig config = AppConfig.INSTANCE;
                    config.getLogTag();
                    config.logCharWrite();
                    // UUID.toString gives lowercase hex, so equalsIgnoreCase lets the configured
                    // uuid be written in either case.
                    if (characteristic.getUuid().toString().equalsIgnoreCase(AppConfig.INSTANCE.getTimeUuid())) {


                        // getService returns null for a service that was not discovered, so
                        // discovery must be complete before this write callback arrives.
                        BluetoothGattCharacteristic enableCharacteristic = BleConnection.this.gatt.getService(UUID.fromString(AppConfig.INSTANCE.getServiceUuid())).getCharacteristic(UUID.fromString(AppConfig.INSTANCE.getEnableUuid()));
                        // Milliseconds become whole seconds by integer division before the cast to
                        // int; for example, 5,000,123 ms gives 5,000.
                        int time = (int) (SystemClock2.getCurrentTimeMillis() / 1000);
                        // ByteBuffer is big-endian by default, so 5,000 (0x1388) becomes the four
                        // bytes 00 00 13 88.
                        byte[] timeArray = ByteBuffer.allocate(Integer.BYTES).putInt(time).array();
                        StringBuilder sb = new StringBuilder();
                        for (byte byteChar : timeArray) {


                            sb.append(String.format("%02X ", byteChar));
                        }
                        config.getLogTag();
                        config.logWriteDone();
                        // The default write type asks for a response, so this write returns to
                        // onCharacteristicWrite with the enable uuid and continues the chain
                        // below.
                        enableCharacteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
                        enableCharacteristic.setValue(timeArray);
                        BleConnection.this.gatt.writeCharacteristic(enableCharacteristic);

                    }

                    String uuid = characteristic.getUuid().toString();

                    if (uuid.equalsIgnoreCase(AppConfig.INSTANCE.getEnableUuid())) {

                        BluetoothGattCharacteristic dataCharacteristic = BleConnection.this.gatt.getService(UUID.fromString(AppConfig.INSTANCE.getServiceUuid())).getCharacteristic(UUID.fromString(AppConfig.INSTANCE.getDataUuid()));

                        // Turns on local delivery of changes to onCharacteristicChanged; the
                        // peripheral is told separately through the descriptor write below.
                        BleConnection.this.gatt.setCharacteristicNotification(dataCharacteristic, true);
                        BluetoothGattDescriptor clientConfig = dataCharacteristic.getDescriptor(UUID.fromString(AppConfig.INSTANCE.getDescriptorUuid()));

                        if(clientConfig == null){
                            config.getLogTag();
                            config.logDescriptorMissing();
                        } else {
                            // Requests indications rather than notifications, so each value the
                            // peripheral sends is acknowledged by the stack.
                            clientConfig.setValue(BluetoothGattDescriptor.ENABLE_INDICATION_VALUE);
                            BleConnection.this.gatt.writeDescriptor(clientConfig);
                        }
                        dataCharacteristic.setValue(BluetoothGattDescriptor.ENABLE_INDICATION_VALUE);
                        dataCharacteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);

                        BleConnection.this.gatt.writeCharacteristic(dataCharacteristic);

                    }

                }

                // Each changed value goes to broadcastCharacteristic, which hands data
                // characteristic values to the listener and answers time characteristic values
                // with a write.
                @Override
                public void onCharacteristicChanged(BluetoothGatt gatt,
                                                    BluetoothGattCharacteristic characteristic) {


                    AppConfig config = AppConfig.INSTANCE;
                    config.getLogTag();
                    config.logCharChanged();
                    broadcastCharacteristic(AppConfig.INSTANCE.getCharacteristicAction(), characteristic);
                }

                // Only logs; the descriptor value is not used.
                @Override
                public void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
                    super.onDescriptorRead(gatt, descriptor, status);
                    AppConfig config = AppConfig.INSTANCE;
                    config.getLogTag();
                    config.logDescriptorRead();
                }
            };

    /**
     * Static helpers that take the instance explicitly; setConnectionState returns the state it
     * assigned.
     */
    public static int setConnectionState(BleConnection connection, int state){ return connection.connectionState = state;}
    public static BluetoothGatt getGatt(BleConnection connection){return connection.gatt;}
    public static GattListener getListener(BleConnection connection){return connection.listener;}
    public Map<String, GattListener> getListeners() {
        return listeners;
    }
    public static Context getContext(BleConnection connection){return connection.context;}
    /**
     * The Intent carries only the action and no extras. It is sent through the context argument,
     * not the stored field.
     */
    public final void sendBroadcast(String action, Context context) {
        final Intent intent = new Intent(action);
        context.sendBroadcast(intent);
    }
    public static void relayBroadcast(BleConnection connection, String action, Context context){
        connection.sendBroadcast(action, context);
    }
/**
 * Initializes a reference to the local Bluetooth adapter.
 *
 * @return Return true if the initialization is successful.
 */
    public boolean initialize() {
        // The manager is fetched once and kept, but the adapter is fetched again on every call. On
        // a false return the adapter may be null, and connect, disconnect, readCharacteristic and
        // setNotification then refuse to act.
        if (manager == null) {
            manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
            if (manager == null) {
                String tag = AppConfig.INSTANCE.getLogTag();
                String msg = AppConfig.INSTANCE.getNoManagerMessage();
                Log.e(tag,msg);
                return false;
            }
        }

        adapter = manager.getAdapter();
        if (adapter == null) {
            String tag = AppConfig.INSTANCE.getLogTag();
            String msg = AppConfig.INSTANCE.getNoAdapterMessage();
            Log.e(tag,msg);
            return false;
        }

        return true;
    }



/**
 * Returns the list of Bluetooth {@code BluetoothGattService}s offered by
 * the device.
 *
 * @return A {@code List} of supported services.
 */
public List<BluetoothGattService> getServices() {
        // Returns null before connect or after close; otherwise whatever the gatt holds from its
        // last service discovery.
        if (gatt == null) return null;
        return gatt.getServices();
}


/* Disconnects the current connection.
 *
 * If the disconnect event is triggered either locally or remotely,
 * BluetoothGattCallback#onConnectionStateChange} callback is invoked.
 */
public void disconnect() {
        // gatt is kept after disconnecting, so connect can reuse it with gatt.connect for the same
        // address. Only close releases it.
        if (adapter == null || gatt == null) {
            AppConfig.INSTANCE.getLogTag();
            AppConfig.INSTANCE.logNotConnected();
            return;
        }
        gatt.disconnect();
        }


public static void relayCharacteristic(BleConnection connection, String name, BluetoothGattCharacteristic characteristic){
        connection.broadcastCharacteristic(name, characteristic);
}

/**
 * Acts only on the time and data characteristics; values from any other uuid are ignored. A time
 * value is broadcast, even when null or empty, and then overwritten on the device with a fixed
 * four-byte value. A data value gets the same string extra and its raw bytes are passed to the
 * listener.
 */
public final void broadcastCharacteristic(String actionName, final BluetoothGattCharacteristic characteristic) {

        final Intent intent = new Intent(actionName);

        if (characteristic.getUuid().toString().equalsIgnoreCase(AppConfig.INSTANCE.getTimeUuid())) {
            byte[] data = characteristic.getValue();
            if (data != null && data.length > 0) {
                // The extra is the bytes decoded with the platform default charset, a newline,
                // then each byte as two hex digits and a space. For example, bytes 0x41 0x0A give
                // "A\n" + "\n" + "41 0A ".
                final StringBuilder stringBuilder = new StringBuilder(data.length);
                for (byte byteChar : data) {
                    stringBuilder.append(String.format("%02X ", byteChar));

                }
                String charString = new String(data);
                intent.putExtra(AppConfig.INSTANCE.getDataExtraKey(), charString + "\n" + stringBuilder);
            }
            // Sent even when the value is null or empty; in that case the Intent has no data
            // extra.
            context.sendBroadcast(intent);
            // Reset the characteristic after broadcasting its value
            byte[] nullArray = {0x00,0x00,(byte)0xFF,(byte)0xFF};
            // This default-type write completes in onCharacteristicWrite with the time uuid, which
            // again writes the current seconds to the enable characteristic.
            characteristic.setValue(nullArray);
            characteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
            gatt.writeCharacteristic(characteristic);
            AppConfig.INSTANCE.getLogTag();
            AppConfig.INSTANCE.logSent();



        }
        if (characteristic.getUuid().toString().equalsIgnoreCase(AppConfig.INSTANCE.getDataUuid())) {

            byte[] data = characteristic.getValue();

            if (data != null && data.length > 0) {

                final StringBuilder stringBuilder = new StringBuilder(data.length);
                for (byte byteChar : data)
                    stringBuilder.append(String.format("%02X ", byteChar));

                // Place value as extra on intent
                String charString = new String(data);
                intent.putExtra(
                        AppConfig.INSTANCE.getDataExtraKey(),
                        charString + "\n" + stringBuilder);

                listener.onData(data);
            }
        }
}
/**
 * Connects to the GATT server hosted on the Bluetooth LE device.
 *
 * @param address The device address of the destination device.
 *
 * @return Return true if the connection is initiated successfully. The connection result
 *         is reported asynchronously through the
 *         {@code BluetoothGattCallback#onConnectionStateChange(android.bluetooth.BluetoothGatt, int, int)}
 *         callback.
 */

public boolean connect(final String address, GattListener listener) {
        // Ignore repeated attempts for the same address within 20 seconds
        if (lastConnectTimes.get(address) != null
                && lastConnectTimes.get(address) + 20_000 > SystemClock2.getCurrentTimeMillis()
        ) {
            // Reached when the last attempt for this address is under 20,000 ms old. For example,
            // an attempt at 10,000 blocks the address until 30,000, and an attempt at exactly
            // 30,000 passes because 10,000 + 20,000 is not greater than 30,000.
            AppConfig config = AppConfig.INSTANCE;
            config.getLogTag();
            config.logDebounced();
            return false;
        }
        // The time is recorded before the adapter and address checks, so even a call rejected
        // below starts a new 20-second window.
        lastConnectTimes.put(address, SystemClock2.getCurrentTimeMillis());
        this.listener = listener;
        if (adapter == null || address == null) {
            AppConfig config = AppConfig.INSTANCE;
            config.getLogTag();
            config.logInvalidAddress();
            return false;
        }

        // Previously connected device.  Try to reconnect.
        final BluetoothDevice device = adapter.getRemoteDevice(address);
        // This is the reuse path: same address with a gatt still held. It returns false without
        // trying when the adapter is disabled.
        if (deviceAddress != null && address.equals(deviceAddress)
                                             && gatt != null) {
            AppConfig config = AppConfig.INSTANCE;
            config.getLogTag();
            config.logReconnecting();
            if (adapter.isEnabled()) {
                if (gatt.connect()) {
                    // Only marks the attempt; the connected state is set later by
                    // onConnectionStateChange.
                    connectionState = STATE_CONNECTING;
                    return true;
                } else {
                    return false;
                }
            }
            return false;
        }
        if (device == null) {
            AppConfig config = AppConfig.INSTANCE;
            config.getLogTag();
            config.logDeviceNotFound();
            return false;
        }

        // Connect directly (autoConnect is false), releasing any gatt held for another address.
        close();
        gatt = device.connectGatt(context, false, gattCallback);
        AppConfig config = AppConfig.INSTANCE;
        config.getLogTag();
        config.logConnecting();
        // Recording the address sends the next connect for it down the reuse path while gatt is
        // held.
        deviceAddress = address;
        connectionState = STATE_CONNECTING;
        return true;
}

/**
 * After using a given BLE device, the app must call this method to ensure resources are
 * released properly.
 */
public void close() {
        // Does nothing when no gatt is held. Afterwards, connect opens a new gatt even for the
        // same address, because the reuse path needs gatt to be non-null.
        if (gatt == null) {
        return;
        }
        gatt.close();
        gatt = null;
        }

/**
 * Request a read on a given {@code BluetoothGattCharacteristic}. The read result is reported
 * asynchronously through the {@code BluetoothGattCallback#onCharacteristicRead(android.bluetooth.BluetoothGatt, android.bluetooth.BluetoothGattCharacteristic, int)}
 * callback.
 *
 * @param characteristic The characteristic to read from.
 */
public void readCharacteristic(BluetoothGattCharacteristic characteristic) {
        // When not connected it only logs; otherwise the result arrives asynchronously in
        // onCharacteristicRead.
        if (adapter == null || gatt == null) {
            AppConfig config = AppConfig.INSTANCE;
            config.getLogTag();
            config.logNotConnected();
            return;
        }
        gatt.readCharacteristic(characteristic);
        }

/**
 * Enables or disables notification on a give characteristic.
 *
 * @param characteristic Characteristic to act on.
 * @param enabled If true, enable notification.  False otherwise.
 */
public void setNotification(BluetoothGattCharacteristic characteristic,
                     boolean enabled) {
        if (adapter == null || gatt == null) {

            AppConfig config = AppConfig.INSTANCE;
            config.getLogTag();
            config.logNotConnected();
            return;
        }
        // Changes local delivery only. Unlike the setup chain in onCharacteristicWrite, it writes
        // no descriptor to the peripheral.
        gatt.setCharacteristicNotification(characteristic, enabled);
        }
}
