/*
 * Checks the three labels that each LabelSource implementation exposes, and that LabelTriple's
 * two-argument form gets a random first label.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;

public class LabelSourceTest {

    static String[] labels(LabelSource source) {
        return new String[] {source.getFirst(), source.getSecond(), source.getThird()};
    }

    @Test
    public void eachPayloadGivesItsThreeLabels() {
        AppConfig config = AppConfig.INSTANCE;
        BeaconData beacon = new BeaconData("E2C56DB5-DFFB-48D2-B060-D0F5A71096E0", 1, 2, -59, -70, 0L, 0L);

        // BeaconPayload builds its first label from the prefixes around major, minor and rssi,
        // here 1, 2 and -70, then the identifier key and the beacon's uniqueId.
        assertArrayEquals(new String[] {config.getFirstPrefix() + "1" + config.getMiddlePrefix() + "2"
                        + config.getLastPrefix() + "-70", config.getIdentifierKey(), beacon.getUniqueId()},
                labels(new BeaconPayload(beacon)));
        // AuthPayload returns its arguments in reverse: the token first, the device last, with the
        // app key between them.
        assertArrayEquals(new String[] {"token", config.getAppKey(), "device"},
                labels(new AuthPayload("device", "token")));
        // PairInfo also reverses its pair and puts a fixed default in the middle.
        assertArrayEquals(new String[] {"b", config.pairDefaultValue(), "a"}, labels(new PairInfo("a", "b")));
        assertArrayEquals(new String[] {"x", "y", "z"}, labels(new LabelTriple("x", "y", "z")));
    }

    @Test
    public void eachLabelTripleGetsANewUuid() {
        // Both triples have the same second and third labels; only the generated first label
        // differs.
        LabelTriple one = new LabelTriple("second", "third");
        LabelTriple two = new LabelTriple("second", "third");
        // Thirty-six characters is the length of a UUID in text form with hyphens.
        assertEquals(36, one.getFirst().length());
        assertNotEquals(one.getFirst(), two.getFirst());
        assertEquals("second", one.getSecond());
        assertEquals("third", one.getThird());
    }
}
