/*
 * Builds a SignalNotification from another one's seven getter values and adds a separate
 * timestamp; getRecordTimestamp returns the added one. A null timestamp argument throws
 * NullPointerException when unboxed.
 */
package unnamed;

public class TimestampedRecord extends SignalNotification {
    public final long timestamp;

    public TimestampedRecord(SignalNotification notification, Long timestamp) {
        super(
                notification.getLevel(),
                notification.getId(),
                notification.getTitle(),
                notification.getMessage(),
                notification.getType(),
                notification.getTimestamp(),
                notification.getState()
        );

        this.timestamp = timestamp;
    }

    public long getRecordTimestamp() {
        return this.timestamp;
    }
}
