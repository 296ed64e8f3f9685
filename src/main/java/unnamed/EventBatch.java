/*
 * Groups tracking events with elapsed-realtime and server-time readings taken when the batch is
 * built. The batch turns into a JSON object with the keys events, elapsedRT and time.
 */
package unnamed;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONObject;

public class EventBatch {
    public TrackingEvent[] events;
    public Long elapsedRealtime;
    public Long time;

    public EventBatch(TrackingEvent[] events, Context context) {
        this.events = events;
        elapsedRealtime = SystemClock2.elapsedRealtime();
        time = SystemClock2.getServerTime(context);
    }

    public Long getElapsedRealtime() {
        return elapsedRealtime;
    }

    public TrackingEvent[] getEvents() {
        return events;
    }

    public Long getTime() {
        return time;
    }

    public JSONObject toJson() {
        JSONObject obj = new JSONObject();
        try {
            JSONArray arr = new JSONArray();
            // Each event adds its own toJson output as one array element. If events is null or any
            // put throws, the exception is printed and the partly filled object is still returned.
            for (TrackingEvent event : events) {
                arr.put(event.toJson());
            }
            obj.put("events", arr);
            obj.put("elapsedRT", elapsedRealtime);
            obj.put("time", time);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return obj;
    }

    public void setEvents(TrackingEvent[] events) {
        this.events = events;
    }

    public void setTime(Long time) {
        this.time = time;
    }

    public void setElapsedRealtime(Long elapsedRealtime) {
        this.elapsedRealtime = elapsedRealtime;
    }
}
