/*
 * Turns raw BLE advertisement bytes into a beacon reading, then estimates its distance and
 * proximity bucket from txPower and rssi. fromScanResult passes a scan record's bytes to
 * fromScanBytes, which tries two byte layouts at a few offsets and fills a new instance.
 * getDistance computes and caches a distance, and getProximity maps it to a bucket. The object is
 * Parcelable, so writeToParcel and the Parcel constructor must keep the same field order.
 */
package unnamed;

import android.bluetooth.BluetoothDevice;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;
import java.util.UUID;

import no.nordicsemi.android.support.v18.scanner.ScanRecord;
import no.nordicsemi.android.support.v18.scanner.ScanResult;

/**
 * Beacon reading parsed from a scan record. Two readings are equal when their uuid, major and minor
 * match; uniqueId, signal and timestamps are ignored.
 */
public class BeaconData implements Parcelable {
    /**
     * These are the buckets toProximity returns; UNKNOWN comes from a negative distance, which
     * calculateDistance gives when rssi is 0.
     */
    public static final int PROXIMITY_NEAR = 1;
    public static final int PROXIMITY_MEDIUM = 2;
    public static final int PROXIMITY_FAR = 3;
    public static final int PROXIMITY_UNKNOWN = 0;

    public String uniqueId;

    public String uuid;
    public int major;
    public int minor;
    /**
     * distance and proximity are lazy caches filled by getDistance and getProximity; null means
     * the value has not been computed yet.
     */
    public Double distance;
    public Integer proximity;
    public Double filteredRssi = null;
    public int rssi;
    public int txPower;

    public BluetoothDevice device;
    public long timestamp;
    public long elapsedRealtime;

    // --- Parcelable ---
    public BeaconData(Parcel in) {
        // Fields are read in exactly the order writeToParcel writes them; readValue brings
        // proximity, distance and filteredRssi back as null when they were null.
        uniqueId = in.readString();
        uuid = in.readString();
        major = in.readInt();
        minor = in.readInt();
        proximity = (Integer) in.readValue(Integer.class.getClassLoader());
        distance = (Double) in.readValue(Double.class.getClassLoader());
        rssi = in.readInt();
        txPower = in.readInt();
        device = in.readParcelable(BluetoothDevice.class.getClassLoader());
        filteredRssi = (Double) in.readValue(Double.class.getClassLoader());
        timestamp = in.readLong();
        elapsedRealtime = in.readLong();
    }

    public static final Parcelable.Creator<BeaconData> CREATOR = new Parcelable.Creator<BeaconData>() {
        @Override
        public BeaconData createFromParcel(Parcel in) {
            return new BeaconData(in);
        }

        @Override
        public BeaconData[] newArray(int size) {
            return new BeaconData[size];
        }
    };

    /**
     * A fresh uniqueId is generated here; the copy and Parcel constructors carry an existing one
     * over instead.
     */
    public BeaconData() {
        this.uniqueId = ByteUtils.generateUuid();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    // --- Construtor principal ---
    public BeaconData(String uuid, int major, int minor, long timestamp, long elapsedRealtime) {
        // Delegates with txPower -59 and rssi 0, so unless rssi or filteredRssi is set before the
        // first getDistance call, the cached distance is -1 and the proximity is
        // PROXIMITY_UNKNOWN.
        this(uuid.toLowerCase(), major, minor, -59, 0, timestamp, elapsedRealtime);
    }

    public BeaconData(String uuid, int major, int minor, int txPower, int rssi, long timestamp, long elapsedRealtime) {
        this.uniqueId = ByteUtils.generateUuid();
        this.uuid = uuid.toLowerCase();
        this.major = major;
        this.minor = minor;
        this.rssi = rssi;
        this.txPower = txPower;
        this.timestamp = timestamp;
        this.elapsedRealtime = elapsedRealtime;
    }

    // --- Cópia do objeto ---
    public BeaconData(BeaconData source) {
        // The copy keeps the same uniqueId and cached distance and proximity, and refers to the
        // same BluetoothDevice object.
        this.uniqueId = source.uniqueId;
        this.major = source.major;
        this.minor = source.minor;
        this.distance = source.distance;
        this.proximity = source.proximity;
        this.filteredRssi = source.filteredRssi;
        this.rssi = source.rssi;
        this.uuid = source.uuid;
        this.txPower = source.txPower;
        this.device = source.device;
        this.timestamp = source.timestamp;
        this.elapsedRealtime = source.elapsedRealtime;
    }

    public static final char[] HEX_CHARS = "0123456789ABCDEF".toCharArray();

    // --- Criação a partir de scan ---
    public static BeaconData fromScanBytes(byte[] bytes, int rssi, BluetoothDevice device, long timestamp, long elapsedRealtime) {
        // Returns null when bytes are null or when no layout matches at any offset i from 2 to 5;
        // the first match in offset order wins, and at each i the standard layout is tried first.
        if (bytes == null) {
            return null;
        }
        for (int i = 2; i <= 5; i++) {
            // In this layout, byte i+2 is 2 and byte i+3 is 21. The 16-byte uuid starts at i+4,
            // major is big-endian at i+20..21, minor is at i+22..23, and txPower is the byte at
            // i+24. For example, major bytes 0x01 0x2C give 1*256+44 = 300.
            if (bytes.length > i + 24 && (bytes[i + 2] & 0xff) == 2 && (bytes[i + 3] & 0xff) == 21) {
                // Caso iBeacon padrão
                BeaconData data = new BeaconData();
                data.major = (bytes[i + 20] & 0xff) * 0x100 + (bytes[i + 21] & 0xff);
                data.minor = (bytes[i + 22] & 0xff) * 0x100 + (bytes[i + 23] & 0xff);
                // The byte is not masked, so it stays signed: 0xC5 gives -59.
                data.txPower = (bytes[i + 24]);
                data.rssi = rssi;
                data.device = device;
                data.timestamp = timestamp;
                data.elapsedRealtime = elapsedRealtime;

                byte[] uuidBytes = new byte[16];
                System.arraycopy(bytes, i + 4, uuidBytes, 0, 16);
                data.uuid = formatUuid(uuidBytes).toLowerCase();
                return data;
            } else if (bytes.length > i + 27 && bytes[i + 1] == 0x11 && (bytes[i + 2] & 0xff) == 7) {
                // Variação com prefixo 0xff
                if ((bytes[i + 20] & 0xff) == 255 && (bytes[i + 21] & 0xff) == 255 && (bytes[i + 22] & 0xff) == 2) {
                    // Here byte i+1 is 0x11, byte i+2 is 7, and bytes i+20..22 are 255, 255, 2.
                    // The uuid is the 16 bytes from i+3 in reverse order, major is at i+24..25 and
                    // minor at i+26..27. If the three marker bytes differ, the loop moves on to
                    // the next offset.
                    BeaconData data = new BeaconData();
                    data.major = (bytes[i + 24] & 0xff) * 0x100 + (bytes[i + 25] & 0xff);
                    data.minor = (bytes[i + 26] & 0xff) * 0x100 + (bytes[i + 27] & 0xff);
                    data.rssi = rssi;

                    byte[] uuidBytes = new byte[16];
                    System.arraycopy(bytes, i + 3, uuidBytes, 0, 16);
                    // reverseBytes works in place on the copied uuidBytes, so the scan buffer
                    // itself is left unchanged.
                    data.uuid = formatUuid(reverseBytes(uuidBytes)).toLowerCase();
                    data.txPower = -55;
                    data.device = device;
                    data.timestamp = timestamp;
                    data.elapsedRealtime = elapsedRealtime;
                    return data;
                }
            }
        }
        return null;
    }

    /**
     * Reverses the array in place and returns the same array; with an odd length the middle byte
     * stays put, so {1,2,3} becomes {3,2,1}.
     */
    public static byte[] reverseBytes(byte[] array) {
        for (int i = 0; i < array.length / 2; i++) {
            byte tmp = array[i];
            array[i] = array[array.length - i - 1];
            array[array.length - i - 1] = tmp;
        }
        return array;
    }

    /**
     * Needs at least 16 bytes (32 hex chars), or substring throws; any bytes after the 16th are
     * dropped. The output is uppercase and grouped 8-4-4-4-12.
     */
    public static String formatUuid(byte[] data) {
        String hex = bytesToHex(data);
        return hex.substring(0, 8) + "-" +
                hex.substring(8, 12) + "-" +
                hex.substring(12, 16) + "-" +
                hex.substring(16, 20) + "-" +
                hex.substring(20, 32);
    }

    // --- Utilitário: dump da ScanRecord ---
    public static void dumpScanRecord(ScanRecord record) {
        byte[] bytes = record.getBytes();
        for (byte b : bytes) {
            String.format("%02X ", b);
        }
    }

    // --- Conversão ScanResult → BeaconData ---
    public static BeaconData fromScanResult(ScanResult result, long timestamp, long elapsedRealtime) {
        // A result without a scan record passes null bytes, which makes fromScanBytes return null.
        ScanRecord record = result.getScanRecord();
        byte[] data = (record != null) ? record.getBytes() : null;
        return fromScanBytes(data, result.getRssi(), result.getDevice(), timestamp, elapsedRealtime);
    }

    /**
     * Each byte is masked to 0..255 and split into two nibbles: -1 becomes 255, giving "FF"; 0x3C
     * becomes 3 and 12, giving "3C".
     */
    public static String bytesToHex(byte[] data) {
        char[] hex = new char[data.length * 2];
        for (int i = 0; i < data.length; ++i) {
            int value = data[i] & 0xFF;
            hex[i * 2] = HEX_CHARS[value >>> 4];
            hex[i * 2 + 1] = HEX_CHARS[value & 0x0F];
        }
        return new String(hex);
    }

    // --- Getters ---
    public String getUniqueId() {
        return uniqueId;
    }

    public UUID getUuid() {
        return UUID.fromString(uuid);
    }

    public int getMajor() {
        return major;
    }

    public int getMinor() {
        return minor;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public long getElapsedRealtime() {
        return elapsedRealtime;
    }

    public BluetoothDevice getDevice() {
        return device;
    }

    public int getRssi() {
        return rssi;
    }

    public int getTxPower() {
        return txPower;
    }

    // --- Distância e proximidade ---
    public double getDistance() {
        // The distance is computed once. Later changes to rssi, filteredRssi or txPower have no
        // effect unless distance is reset to null.
        if (distance == null) {
            double rssiValue = rssi;
            if (filteredRssi != null) {
                rssiValue = filteredRssi;
            }
            distance = calculateDistance(txPower, rssiValue);
        }
        return distance;
    }

    public int getProximity() {
        if (proximity == null) {
            proximity = toProximity(getDistance());
        }
        return proximity;
    }

    public static double calculateDistance(int txPower, double rssi) {
        // An rssi of 0 yields -1. With txPower -59, rssi -50 gives a ratio of 0.847, and 0.847^10
        // ≈ 0.19. rssi -70 gives a ratio of 1.186, and 0.89976*1.186^7.7095+0.111 ≈ 3.47.
        if (rssi == 0) return -1.0;
        double ratio = rssi * 1.0 / txPower;
        if (ratio < 1.0) {
            return Math.pow(ratio, 10);
        }
        return 0.89976 * Math.pow(ratio, 7.7095) + 0.111;
    }

    public static int toProximity(double distance) {
        // Worked cases: -1 gives UNKNOWN, 0.19 gives NEAR, 3.47 and exactly 4.0 give MEDIUM, and
        // 4.01 gives FAR.
        if (distance < 0.0) return PROXIMITY_UNKNOWN;
        if (distance < 0.5) return PROXIMITY_NEAR;
        return (distance <= 4.0) ? PROXIMITY_MEDIUM : PROXIMITY_FAR;
    }

    // --- Comparação e hash ---
    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof BeaconData)) return false;
        BeaconData other = (BeaconData) obj;

        // Together the two checks make the uuid test symmetric: both null passes, only one null
        // fails, and otherwise the strings must be equal.
        if (uuid != null && !uuid.equals(other.uuid)) return false;
        if (other.uuid != null && !other.uuid.equals(uuid)) return false;

        return major == other.major && minor == other.minor;
    }

    @Override
    public int hashCode() {
        // Uses only major and minor. equals also compares them, so equal objects always hash
        // alike.
        return Arrays.hashCode(new int[]{major, minor});
    }

    // --- Serialização ---
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the Parcel constructor; writeValue is used for the boxed
        // fields so that a null value survives the round trip.
        dest.writeString(uniqueId);
        dest.writeString(uuid);
        dest.writeInt(major);
        dest.writeInt(minor);
        dest.writeValue(proximity);
        dest.writeValue(distance);
        dest.writeInt(rssi);
        dest.writeInt(txPower);
        dest.writeParcelable(device, flags);
        dest.writeValue(filteredRssi);
        dest.writeLong(timestamp);
        dest.writeLong(elapsedRealtime);
    }
}
