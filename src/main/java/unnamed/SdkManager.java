/*
 * Shares one instance returned whatever Application is passed; isStarted reads ProximityManager's
 * singleton on each call, so it turns true as soon as getOrCreate has run.
 */
package unnamed;

import android.app.Application;

/**
 * Tells whether the host app has started the SDK through ProximityManager.getOrCreate.
 */
public class SdkManager {
    public static final SdkManager instance = new SdkManager();

    public static SdkManager getInstance(Application application) {
        return instance;
    }

    public boolean isStarted() {
        return ProximityManager.getInstance() != null;
    }
}
