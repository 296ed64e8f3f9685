/*
 * Builds RemoteConfig from JSON text and a Context, then checks how the name, expiration and
 * bounds are read. Fallbacks cover missing keys, wrong types and partial objects, and text that is
 * not JSON makes the constructor throw.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.json.JSONException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RemoteConfigTest {
    final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void readsNameExpirationAndBounds() throws Exception {
        RemoteConfig config = new RemoteConfig("{\"name\":\"first\",\"displayName\":\"second\","
                + "\"expiration\":1700000000,\"bounds\":{\"minX\":1,\"minY\":2,\"maxX\":3,\"maxY\":4}}", context);

        // Both name keys are present and displayName is the one returned.
        assertEquals("second", config.getName());
        assertEquals(1700000000L, config.getExpiration());
        Bounds bounds = config.getConfig();
        // minX, minY, maxX and maxY map to x1, y1, x2 and y2 in that order.
        assertEquals(1, bounds.x1);
        assertEquals(2, bounds.y1);
        assertEquals(3, bounds.x2);
        assertEquals(4, bounds.y2);
    }

    @Test
    public void missingOrBrokenPartsFallBack() throws Exception {
        // The screen size in pixels is the expected fallback for x2 and y2 when no usable bounds
        // are given.
        int width = context.getResources().getDisplayMetrics().widthPixels;
        int height = context.getResources().getDisplayMetrics().heightPixels;

        RemoteConfig bare = new RemoteConfig("{\"name\":\"only\"}", context);
        assertEquals("only", bare.getName());
        assertEquals(0L, bare.getExpiration());
        assertEquals(width, bare.getConfig().x2);
        assertEquals(height, bare.getConfig().y2);

        // A string expiration reads as 0, a missing name reads as "", and a bounds object holding
        // only minX is dropped as a whole, so x1 stays 0 rather than 1.
        RemoteConfig broken = new RemoteConfig("{\"expiration\":\"soon\",\"bounds\":{\"minX\":1}}", context);
        assertEquals("", broken.getName());
        assertEquals(0L, broken.getExpiration());
        assertEquals(0, broken.getConfig().x1);
        assertEquals(width, broken.getConfig().x2);
    }

    /**
     * Text that fails to parse as JSON throws JSONException from the constructor instead of
     * falling back.
     */
    @Test(expected = JSONException.class)
    public void textThatIsNotJsonThrows() throws Exception {
        new RemoteConfig("not json", context);
    }
}
