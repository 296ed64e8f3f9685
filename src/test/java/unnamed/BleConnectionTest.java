/*
 * Drives BleConnection against Robolectric's shadow BluetoothGatt. The tests cover connecting,
 * service discovery, a read that sets off a chain of writes ending in an indication subscription,
 * incoming data, and disconnection. The listener records callbacks in events, and broadcasts()
 * lists every intent the app has sent, in order. They also cover the per-address limit of one
 * connect per 20 seconds, reuse of a live gatt, release of a replaced gatt, and calls made before
 * any connection.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Robolectric's Bluetooth shadows play the remote device: each accepted write comes back at once
 * through the connection's callback.
 */
@RunWith(RobolectricTestRunner.class)
public class BleConnectionTest {
    /**
     * Reused for every connect, so lastConnectTimes entries under this key carry over between
     * attempts within one test.
     */
    static final String ADDRESS = "00:11:22:33:44:55";
    final Application app = RuntimeEnvironment.getApplication();
    final AppConfig config = AppConfig.INSTANCE;
    final List<String> events = new ArrayList<>();
    /**
     * Turns each callback into a string in events, so one assertion can check both the order and
     * the content of callbacks.
     */
    final BleConnection.GattListener listener = new BleConnection.GattListener() {
        @Override
        public void onData(byte[] data) {
            events.add("data " + new String(data));
        }

        @Override
        public void onDisconnected(BluetoothGatt gatt) {
            events.add("disconnected");
        }
    };

    /**
     * Gives each characteristic read, write and indicate rights, so the connection's reads, writes
     * and descriptor setup all reach the shadow.
     */
    BluetoothGattCharacteristic characteristic(BluetoothGattService service, String uuid) {
        BluetoothGattCharacteristic characteristic = new BluetoothGattCharacteristic(UUID.fromString(uuid),
                BluetoothGattCharacteristic.PROPERTY_READ | BluetoothGattCharacteristic.PROPERTY_WRITE
                        | BluetoothGattCharacteristic.PROPERTY_INDICATE,
                BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE);
        service.addCharacteristic(characteristic);
        return characteristic;
    }

    List<String> broadcasts() {
        List<String> actions = new ArrayList<>();
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            actions.add(intent.getAction());
        }
        return actions;
    }

    @Test
    public void runsASessionWithTheDevice() {
        BleConnection connection = new BleConnection(app);
        assertTrue(connection.connect(ADDRESS, listener));
        // Every UUID comes from AppConfig, so the connection finds these objects by the same
        // values it looks up.
        BluetoothGattService service = new BluetoothGattService(UUID.fromString(config.getServiceUuid()), 0);
        BluetoothGattCharacteristic time = characteristic(service, config.getTimeUuid());
        BluetoothGattCharacteristic enable = characteristic(service, config.getEnableUuid());
        BluetoothGattCharacteristic data = characteristic(service, config.getDataUuid());
        BluetoothGattDescriptor clientConfig = new BluetoothGattDescriptor(UUID.fromString(config.getDescriptorUuid()),
                BluetoothGattDescriptor.PERMISSION_WRITE);
        data.addDescriptor(clientConfig);
        // The service is registered before the connection is announced so that discovery, which
        // follows the connection, finds it.
        shadowOf(connection.gatt).addDiscoverableService(service);

        shadowOf(connection.gatt).notifyConnection(ADDRESS);
        // Broadcasts go through the main looper and only land once it is idled.
        ShadowLooper.idleMainLooper();
        assertEquals(List.of(config.getConnectedAction(), config.getServicesAction()), broadcasts());
        assertEquals(1, connection.getServices().size());

        // The device answers a read of the time characteristic; the write chain follows.
        long before = System.currentTimeMillis() / 1000;
        time.setValue("hi".getBytes());
        // The read callback is invoked directly, standing in for the device's answer.
        connection.gattCallback.onCharacteristicRead(connection.gatt, time, BluetoothGatt.GATT_SUCCESS);

        Intent read = shadowOf(app).getBroadcastIntents().get(2);
        assertEquals(config.getCharacteristicAction(), read.getAction());
        // The extra holds the value as text, a newline, then each byte in hex followed by a space:
        // 'h' is 68 and 'i' is 69.
        assertEquals("hi\n68 69 ", read.getStringExtra(config.getDataExtraKey()));
        assertArrayEquals(new byte[] {0, 0, (byte) 0xFF, (byte) 0xFF}, time.getValue());
        // ByteBuffer reads big-endian, so the enable value is a 4-byte count of seconds since the
        // epoch taken during the call; before and after bound it.
        long sent = ByteBuffer.wrap(enable.getValue()).getInt();
        assertTrue(sent >= before && sent <= System.currentTimeMillis() / 1000);
        assertArrayEquals(BluetoothGattDescriptor.ENABLE_INDICATION_VALUE, clientConfig.getValue());
        // The descriptor write is the last write in the chain, coming after both characteristic
        // writes.
        assertArrayEquals(BluetoothGattDescriptor.ENABLE_INDICATION_VALUE, shadowOf(connection.gatt).getLatestWrittenBytes());

        data.setValue("42".getBytes());
        connection.gattCallback.onCharacteristicChanged(connection.gatt, data);
        shadowOf(connection.gatt).notifyDisconnection(ADDRESS);
        ShadowLooper.idleMainLooper();

        // Data arrives before the disconnect callback, in the order the events happened.
        assertEquals(List.of("data 42", "disconnected"), events);
        // Index 3 follows the connected, services and characteristic broadcasts.
        assertEquals(config.getDisconnectedAction(), broadcasts().get(3));
    }

    @Test
    public void connectsOnceIn20SecondsAndReconnectsThroughALiveGatt() {
        BleConnection connection = new BleConnection(app);
        assertTrue(connection.connect(ADDRESS, listener));
        BluetoothGatt first = connection.gatt;
        // A second connect to the same address within 20 seconds is refused.
        assertFalse(connection.connect(ADDRESS, listener));

        // Twenty seconds later the live gatt reconnects, once the adapter is on.
        connection.lastConnectTimes.put(ADDRESS, System.currentTimeMillis() - 20_000);
        // Even with the time gap met, the connect fails while the adapter is off.
        assertFalse(connection.connect(ADDRESS, listener));
        // The time is set back again so the next attempt meets the 20-second gap whatever the
        // failed attempt recorded.
        connection.lastConnectTimes.put(ADDRESS, System.currentTimeMillis() - 20_000);
        shadowOf(connection.adapter).setEnabled(true);
        assertTrue(connection.connect(ADDRESS, listener));
        // Reconnecting goes through the existing gatt object rather than opening a new one.
        assertSame(first, connection.gatt);

        connection.close();
        // close() drops the gatt, yet the next connect is still throttled by the earlier connect
        // time.
        assertNull(connection.gatt);
        assertFalse(connection.connect(ADDRESS, listener));
        connection.lastConnectTimes.put(ADDRESS, System.currentTimeMillis() - 20_000);
        // With no live gatt, a permitted connect opens a new one.
        assertTrue(connection.connect(ADDRESS, listener));
        assertNotSame(first, connection.gatt);
        // A connect to another address releases the gatt it replaces.
        BluetoothGatt second = connection.gatt;
        assertTrue(connection.connect("66:55:44:33:22:11", listener));
        // A new address is not throttled, and the gatt for the old address is closed.
        assertTrue(shadowOf(second).isClosed());
        // A null address fails at once on a fresh connection.
        assertFalse(new BleConnection(app).connect(null, listener));
    }

    @Test
    public void callsBeforeAConnectionDoNothing() {
        BleConnection connection = new BleConnection(app);
        BluetoothGattCharacteristic characteristic = new BluetoothGattCharacteristic(
                UUID.fromString(config.getDataUuid()), 0, 0);

        connection.disconnect();
        connection.readCharacteristic(characteristic);
        connection.setNotification(characteristic, true);
        connection.close();

        // With no gatt, every call above returns quietly: no services and no broadcasts.
        assertNull(connection.getServices());
        assertTrue(broadcasts().isEmpty());
    }
}
