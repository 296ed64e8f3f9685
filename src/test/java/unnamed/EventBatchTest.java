/*
 * Checks that EventBatch serialises its events together with two clocks, a wall-clock "time" taken
 * at construction and an "elapsedRT", and how null values change the JSON.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EventBatchTest {

    @Test
    public void batchesEventsWithBothClocks() throws Exception {
        long before = System.currentTimeMillis();
        EventBatch batch = new EventBatch(new TrackingEvent[] {new TrackingEvent("open", 1L),
                new TrackingEvent("close", 2L)}, RuntimeEnvironment.getApplication());

        // Each event becomes an object with name and timestamp under "events".
        JSONObject json = batch.toJson();

        JSONArray events = json.getJSONArray("events");
        assertEquals(2, events.length());
        assertEquals("open", events.getJSONObject(0).getString("name"));
        assertEquals(2L, events.getJSONObject(1).getLong("timestamp"));
        assertEquals(batch.getElapsedRealtime().longValue(), json.getLong("elapsedRT"));
        // The time is read during construction, so it cannot be earlier than before.
        assertTrue(json.getLong("time") >= before);
    }

    @Test
    public void aNullTimeDropsItsKeyAndNullEventsLeaveItEmpty() {
        EventBatch batch = new EventBatch(new TrackingEvent[0], RuntimeEnvironment.getApplication());
        // A null time removes the key instead of writing null, while elapsedRT stays.
        batch.setTime(null);
        JSONObject json = batch.toJson();
        assertFalse(json.has("time"));
        assertTrue(json.has("elapsedRT"));

        // With null events toJson returns an empty object, dropping elapsedRT as well.
        batch.setEvents(null);
        assertEquals(0, batch.toJson().length());
    }
}
