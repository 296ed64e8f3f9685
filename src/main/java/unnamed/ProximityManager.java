/*
 * Keeps one process-wide instance holding the configuration, device registry, threshold cache and
 * event tracker, all built in the constructor and never replaced. getOrCreate builds it on the
 * first call and returns the same instance after that; getInstance only reads it.
 */
package unnamed;

import android.content.Context;

/**
 * The SDK's central object, made once from the application context. getOrCreate is the start
 * that a host app calls.
 */
public class ProximityManager {
    /**
     * Volatile, so getInstance, which isn't synchronized, sees a fully built object once
     * getOrCreate has set it.
     */
    public static volatile ProximityManager instance;
    public final Configuration configuration;
    public final DeviceRegistry deviceRegistry;
    public final Cache cache = new Cache();
    public final EventTracker eventTracker = new EventTracker();

    public ProximityManager(Context context) {
        configuration = new Configuration(context);
        deviceRegistry = new DeviceRegistry(context);
    }

    public static synchronized ProximityManager getOrCreate(Context context) {
        if (instance == null) {
            // The application context outlives any activity, so holding it can't leak one; the
            // contexts passed on later calls are ignored.
            instance = new ProximityManager(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Null until the host app has called getOrCreate.
     */
    public static ProximityManager getInstance() {
        return instance;
    }

    public Configuration getConfiguration() {
        return configuration;
    }

    public DeviceRegistry getDeviceRegistry() {
        return deviceRegistry;
    }

    public Cache getCache() {
        return cache;
    }

    public EventTracker getEventTracker() {
        return eventTracker;
    }

    public static class Configuration {
        public final Context context;

        public Configuration(Context context) {
            this.context = context;
        }
    }

    /**
     * The latest scan thresholds handed in.
     */
    public static class Cache {
        /**
         * Volatile, so a value set on one thread is seen by readers on others, though two values
         * set in separate calls aren't updated together.
         */
        public volatile int rssiLow;
        public volatile int rangeLevel;

        public void setRssiLow(Context context, int rssiLow) {
            this.rssiLow = rssiLow;
        }

        public void setRangeLevel(Context context, int rangeLevel) {
            this.rangeLevel = rangeLevel;
        }
    }

    public static class EventTracker {
        public volatile long lastSyncTime;

        public void setLastSyncTime(long lastSyncTime) {
            this.lastSyncTime = lastSyncTime;
        }
    }
}
