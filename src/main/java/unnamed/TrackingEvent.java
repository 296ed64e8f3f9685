/*
 * Pairs an event name with its time and turns both into JSON.
 */
package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One tracked event: its name and when it happened.
 */
public class TrackingEvent {
    public final String name;
    public final long timestamp;

    public TrackingEvent(String name, long timestamp) {
        this.name = name;
        this.timestamp = timestamp;
    }

    public JSONObject toJson() throws JSONException {
        // A null name leaves the key out, since Android's JSONObject.put removes on null; the name
        // open at 1000 gives {"name":"open","timestamp":1000}.
        return new JSONObject().put("name", name).put("timestamp", timestamp);
    }
}
