/*
 * A mutable record of one notification that BluetoothRegistry stores with its level as the row id,
 * time and type in columns, and the rest as JSON.
 */
package unnamed;

/**
 * One notification of the daily pair. State 0 is pending and 1 is done; the timestamp is when a
 * pending one is due.
 */
public class SignalNotification {
    /**
     * The storage key: BluetoothRegistry writes and deletes by level, so two notifications with
     * the same level share one row.
     */
    public int level;
    public int id;
    public String title;
    public String message;
    public String type;
    public long timestamp;
    public int state;

    public SignalNotification(int level, int id, String title, String message, String type, long timestamp, int state) {
        this.level = level;
        this.id = id;
        this.title = title;
        this.message = message;
        this.type = type;
        this.timestamp = timestamp;
        this.state = state;
    }

    public int getLevel() {
        return level;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }

    public String getType() {
        return type;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public int getState() {
        return state;
    }

    /**
     * How many times this one has been shown since it was last pending: 1 once done, 0 while
     * pending. Stored in level order, the pair is LEVEL_BASIC then LEVEL_NONE, so the first is
     * current exactly while it is pending.
     */
    public int getCount() {
        return state;
    }

    /**
     * Setters change only this object; a change persists once the object is written back through
     * saveNotifications or replaceStates.
     */
    public void setState(int state) {
        this.state = state;
    }

    public void setTime(long timestamp) {
        this.timestamp = timestamp;
    }
}
