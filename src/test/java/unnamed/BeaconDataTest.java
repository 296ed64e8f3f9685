/*
 * Checks how BeaconData is built from advertisement bytes, whether raw or wrapped in a scanner
 * ScanResult, into uuid, major, minor, txPower and rssi. It also covers turning rssi into a
 * distance and a proximity bucket, identity by uuid, major and minor, and a round trip through an
 * Android Parcel. iBeacon() returns a fresh array on every call, so a test may edit its copy
 * freely. record() and device() build the ScanRecord and BluetoothDevice a real scan would supply,
 * and Robolectric provides the adapter and the Parcel.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Method;
import java.util.Arrays;

import no.nordicsemi.android.support.v18.scanner.ScanRecord;
import no.nordicsemi.android.support.v18.scanner.ScanResult;

@RunWith(RobolectricTestRunner.class)
public class BeaconDataTest {

    /**
     * The lower-case text form that the parser is expected to produce for the UUID carried by
     * iBeacon().
     */
    static final String UUID_TEXT = "e2c56db5-dffb-48d2-b060-d0f5a71096e0";

    /** Flags, then Apple's manufacturer data: 02 15, UUID, major 258, minor 772, txPower -59. */
    static byte[] iBeacon() {
        return new byte[] {0x02, 0x01, 0x06, 0x1A, (byte) 0xFF, 0x4C, 0x00, 0x02, 0x15,
                (byte) 0xE2, (byte) 0xC5, 0x6D, (byte) 0xB5, (byte) 0xDF, (byte) 0xFB, 0x48, (byte) 0xD2,
                (byte) 0xB0, 0x60, (byte) 0xD0, (byte) 0xF5, (byte) 0xA7, 0x10, (byte) 0x96, (byte) 0xE0,
                0x01, 0x02, 0x03, 0x04, (byte) 0xC5};
    }

    /**
     * ScanRecord offers no public way to build a record from raw bytes, so the static
     * parseFromBytes factory is looked up by reflection. invoke gets a null receiver because the
     * method is static, and any reflective failure surfaces through the declared Exception.
     */
    static ScanRecord record(byte[] bytes) throws Exception {
        // The scanner builds its records itself; the test reaches the same factory.
        Method parse = ScanRecord.class.getDeclaredMethod("parseFromBytes", byte[].class);
        // The factory is not accessible from this package, and without this call invoke throws
        // IllegalAccessException.
        parse.setAccessible(true);
        return (ScanRecord) parse.invoke(null, bytes);
    }

    static BluetoothDevice device() {
        // Robolectric's default adapter returns a device for any well-formed address; later
        // assertions compare either this object or its address.
        return BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55");
    }

    @Test
    public void parsesAnIBeaconFromAScanResult() throws Exception {
        BluetoothDevice device = device();
        // The 123L inside the ScanResult is not what BeaconData keeps: the assertions below expect
        // the two clock values passed to fromScanResult.
        ScanResult result = new ScanResult(device, record(iBeacon()), -70, 123L);

        BeaconData beacon = BeaconData.fromScanResult(result, 1000L, 2000L);

        assertEquals(UUID_TEXT, beacon.uuid);
        assertEquals(258, beacon.getMajor());
        assertEquals(772, beacon.getMinor());
        assertEquals(-59, beacon.getTxPower());
        assertEquals(-70, beacon.getRssi());
        // The scanned device object itself is kept, and is compared by identity.
        assertSame(device, beacon.getDevice());
        assertEquals(1000L, beacon.getTimestamp());
        assertEquals(2000L, beacon.getElapsedRealtime());
    }

    @Test
    public void parsesTheServiceUuidLayoutWithItsUuidReversed() {
        // Builds a second layout by hand; every byte the test does not set stays zero.
        byte[] bytes = new byte[32];
        bytes[3] = 0x11;
        bytes[4] = 0x07;
        for (int k = 0; k < 16; k++) {
            // The sixteen UUID bytes go in descending order, 0x0F down to 0x00, yet the expected
            // text reads 00 up to 0f, so this layout stores its UUID reversed.
            bytes[5 + k] = (byte) (15 - k);
        }
        bytes[22] = (byte) 0xFF;
        bytes[23] = (byte) 0xFF;
        bytes[24] = 0x02;
        // Major and minor are read big-endian: 0x01 0x02 gives 1 * 256 + 2 = 258, and 0x03 0x04
        // gives 3 * 256 + 4 = 772.
        bytes[26] = 0x01;
        bytes[27] = 0x02;
        bytes[28] = 0x03;
        bytes[29] = 0x04;

        // A null device is accepted; only the parsed fields and the passed rssi are checked.
        BeaconData beacon = BeaconData.fromScanBytes(bytes, -60, null, 1L, 2L);

        assertEquals("00010203-0405-0607-0809-0a0b0c0d0e0f", beacon.uuid);
        assertEquals(258, beacon.major);
        assertEquals(772, beacon.minor);
        assertEquals(-55, beacon.txPower);
        assertEquals(-60, beacon.rssi);
    }

    @Test
    public void findsEachOffsetAndRejectsWhatMatchesNoLayout() throws Exception {
        // The iBeacon marker at offset 2, with no flags before it, needs more than 26 bytes.
        byte[] atTwo = Arrays.copyOfRange(iBeacon(), 3, 30);
        // The 27-byte copy has lost the three flag bytes and is still recognised.
        assertEquals(UUID_TEXT, BeaconData.fromScanBytes(atTwo, -70, null, 0L, 0L).uuid);
        // One byte shorter, the same data is rejected with null rather than an exception.
        assertNull(BeaconData.fromScanBytes(Arrays.copyOf(atTwo, 26), -70, null, 0L, 0L));
        // At offset 5 the record must hold more than 29 bytes.
        assertNull(BeaconData.fromScanBytes(Arrays.copyOf(iBeacon(), 29), -70, null, 0L, 0L));
        byte[] wrongMarker = iBeacon();
        // Overwriting one byte of the 02 15 marker leaves a record that matches no layout.
        wrongMarker[8] = 0x16;
        assertNull(BeaconData.fromScanBytes(wrongMarker, -70, null, 0L, 0L));
        // Missing input, whether null bytes or a ScanResult with no record, yields null instead of
        // throwing.
        assertNull(BeaconData.fromScanBytes(null, -70, null, 0L, 0L));
        assertNull(BeaconData.fromScanResult(new ScanResult(device(), null, -70, 0L), 0L, 0L));
    }

    @Test
    public void distanceAndProximityFollowTheRule() {
        // An rssi of 0 counts as no reading and gives -1.
        assertEquals(-1.0, BeaconData.calculateDistance(-59, 0), 0.0);
        // When rssi / txPower is below 1 the distance is that ratio to the tenth power: -50 / -59
        // is about 0.847, and to the tenth about 0.19.
        assertEquals(Math.pow(50.0 / 59, 10), BeaconData.calculateDistance(-59, -50), 1e-9);
        // At a ratio of exactly 1 the expected 1.01076 differs from 1 to the tenth, so that branch
        // serves ratios below 1 alone.
        assertEquals(0.89976 + 0.111, BeaconData.calculateDistance(-59, -59), 1e-9);

        // Bucket edges: any negative distance is unknown, 0 is near, 0.5 and 4.0 both fall in
        // medium, and anything past 4.0 is far.
        assertEquals(BeaconData.PROXIMITY_UNKNOWN, BeaconData.toProximity(-0.1));
        assertEquals(BeaconData.PROXIMITY_NEAR, BeaconData.toProximity(0.0));
        assertEquals(BeaconData.PROXIMITY_MEDIUM, BeaconData.toProximity(0.5));
        assertEquals(BeaconData.PROXIMITY_MEDIUM, BeaconData.toProximity(4.0));
        assertEquals(BeaconData.PROXIMITY_FAR, BeaconData.toProximity(4.01));

        // The filtered rssi, when there is one, wins over the raw one.
        BeaconData beacon = new BeaconData(UUID_TEXT, 1, 2, -59, -90, 0L, 0L);
        // -50 against txPower -59 gives about 0.19 m, which is near, so a near result shows the
        // filtered value was used instead of the raw -90.
        beacon.filteredRssi = -50.0;
        assertEquals(BeaconData.PROXIMITY_NEAR, beacon.getProximity());
        // A beacon built without txPower or rssi has no usable distance and reports unknown.
        assertEquals(BeaconData.PROXIMITY_UNKNOWN, new BeaconData(UUID_TEXT, 1, 2, 0L, 0L).getProximity());
    }

    @Test
    public void equalityTakesUuidMajorAndMinorFromBothSides() {
        BeaconData a = new BeaconData(UUID_TEXT, 1, 2, -59, -70, 10L, 20L);
        BeaconData b = new BeaconData(UUID_TEXT, 1, 2, -40, -90, 30L, 40L);
        assertTrue(a.equals(b) && b.equals(a));
        assertEquals(a.hashCode(), b.hashCode());
        assertNotEquals(a, new BeaconData(UUID_TEXT, 1, 3, 0L, 0L));
        assertNotEquals(a, new BeaconData("00000000-0000-0000-0000-000000000000", 1, 2, 0L, 0L));
        // Pairs whose hashes collide stay apart, and a scanned beacon equals one built for it.
        assertNotEquals(new BeaconData(UUID_TEXT, 0, 31, 0L, 0L), new BeaconData(UUID_TEXT, 1, 0, 0L, 0L));
        assertEquals(new BeaconData(UUID_TEXT, 258, 772, 0L, 0L), BeaconData.fromScanBytes(iBeacon(), -70, null, 0L, 0L));

        // The no-argument constructor leaves uuid null. Two such beacons with the same major and
        // minor still compare equal, but neither equals a beacon that has a uuid, in either
        // direction.
        BeaconData noUuid = new BeaconData();
        noUuid.major = 1;
        noUuid.minor = 2;
        assertFalse(a.equals(noUuid) || noUuid.equals(a));
        BeaconData otherNoUuid = new BeaconData();
        otherNoUuid.major = 1;
        otherNoUuid.minor = 2;
        assertEquals(noUuid, otherNoUuid);
        // Comparing with an object of another type returns false rather than throwing.
        assertFalse(a.equals("beacon"));
    }

    @Test
    public void travelsThroughAParcel() {
        BeaconData beacon = new BeaconData(UUID_TEXT, 1, 2, -59, -70, 10L, 20L);
        beacon.device = device();
        beacon.filteredRssi = -65.5;
        // Called for its side effect: it fills distance and proximity, which
        // keepsNullsThroughAParcel shows stay null when this call is skipped.
        beacon.getProximity();

        BeaconData copy = parcelled(beacon);

        assertEquals(beacon.uniqueId, copy.uniqueId);
        assertEquals(beacon.uuid, copy.uuid);
        assertEquals(1, copy.major);
        assertEquals(2, copy.minor);
        assertEquals(beacon.distance, copy.distance);
        assertEquals(beacon.proximity, copy.proximity);
        assertEquals(-70, copy.rssi);
        assertEquals(-59, copy.txPower);
        // After the round trip the device is compared by address alone.
        assertEquals("00:11:22:33:44:55", copy.device.getAddress());
        assertEquals(Double.valueOf(-65.5), copy.filteredRssi);
        assertEquals(10L, copy.timestamp);
        assertEquals(20L, copy.elapsedRealtime);
    }

    @Test
    public void keepsNullsThroughAParcel() {
        BeaconData copy = parcelled(new BeaconData(UUID_TEXT, 1, 2, -59, -70, 10L, 20L));

        // Absent values must come back null, not zero, so the parcel format has to mark which
        // fields are missing.
        assertNull(copy.distance);
        assertNull(copy.proximity);
        assertNull(copy.filteredRssi);
        assertNull(copy.device);
        assertEquals(10L, copy.timestamp);
        assertEquals(20L, copy.elapsedRealtime);
    }

    static BeaconData parcelled(BeaconData beacon) {
        Parcel parcel = Parcel.obtain();
        beacon.writeToParcel(parcel, 0);
        // Rewinds the parcel; without this, CREATOR would begin reading at the end of the data
        // just written.
        parcel.setDataPosition(0);
        return BeaconData.CREATOR.createFromParcel(parcel);
    }
}
