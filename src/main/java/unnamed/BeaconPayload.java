/*
 * Presents a BeaconData as a LabelSource. The first value joins three AppConfig prefixes with the
 * beacon's major, minor and rssi. The second is an identifier key, and the third is the beacon's
 * uniqueId, captured at construction.
 */
package unnamed;

public class BeaconPayload implements LabelSource {
    public final String uniqueId;
    public final BeaconData beacon;

    public BeaconPayload(BeaconData beacon) {
        this.uniqueId = beacon.getUniqueId();
        this.beacon = beacon;
    }

    @Override
    public String getFirst() {
        return AppConfig.INSTANCE.getFirstPrefix() +
                beacon.getMajor() +
                AppConfig.INSTANCE.getMiddlePrefix() +
                beacon.getMinor() +
                AppConfig.INSTANCE.getLastPrefix() +
                beacon.getRssi();
    }

    @Override
    public String getSecond() {
        return AppConfig.INSTANCE.getIdentifierKey();
    }

    @Override
    public String getThird() {
        return uniqueId;
    }
}
