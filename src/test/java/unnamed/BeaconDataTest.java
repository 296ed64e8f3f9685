package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Method;

import no.nordicsemi.android.support.v18.scanner.ScanRecord;
import no.nordicsemi.android.support.v18.scanner.ScanResult;

@RunWith(RobolectricTestRunner.class)
public class BeaconDataTest {

    /** Flags, then Apple's manufacturer data: 02 15, UUID, major 258, minor 772, txPower -59. */
    static byte[] iBeacon() {
        byte[] bytes = {0x02, 0x01, 0x06, 0x1A, (byte) 0xFF, 0x4C, 0x00, 0x02, 0x15,
                (byte) 0xE2, (byte) 0xC5, 0x6D, (byte) 0xB5, (byte) 0xDF, (byte) 0xFB, 0x48, (byte) 0xD2,
                (byte) 0xB0, 0x60, (byte) 0xD0, (byte) 0xF5, (byte) 0xA7, 0x10, (byte) 0x96, (byte) 0xE0,
                0x01, 0x02, 0x03, 0x04, (byte) 0xC5};
        return bytes;
    }

    static ScanRecord record(byte[] bytes) throws Exception {
        // The scanner builds its records itself; the test reaches the same factory.
        Method parse = ScanRecord.class.getDeclaredMethod("parseFromBytes", byte[].class);
        parse.setAccessible(true);
        return (ScanRecord) parse.invoke(null, bytes);
    }

    @Test
    public void parsesAnIBeaconFromAScanResult() throws Exception {
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55");
        ScanResult result = new ScanResult(device, record(iBeacon()), -70, 123L);

        BeaconData beacon = BeaconData.fromScanResult(result, 1000L, 2000L);

        assertEquals("E2C56DB5-DFFB-48D2-B060-D0F5A71096E0", beacon.uuid);
        assertEquals(258, beacon.getMajor());
        assertEquals(772, beacon.getMinor());
        assertEquals(-59, beacon.getTxPower());
        assertEquals(-70, beacon.getRssi());
        assertSame(device, beacon.getDevice());
        assertEquals(1000L, beacon.getTimestamp());
        assertEquals(2000L, beacon.getElapsedRealtime());
    }
}
