/*
 * Immutable holder that pairs a label with start and end BeaconData values.
 */
package unnamed;

public class NamedPair {
    public final String label;
    public final BeaconData start;
    public final BeaconData end;
    
    public NamedPair(String label, BeaconData start, BeaconData end) {
        this.label = label;
        this.start = start;
        this.end = end;
    }
}
