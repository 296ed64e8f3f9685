/*
 * Checks how TimeConstants picks the sync interval and retry delay. The short three-minute values
 * apply only when the host package is a companion app, the SDK has been started through
 * ProximityManager.getOrCreate, and false is passed. Because ProximityManager.instance is static,
 * it is cleared before each test so every case starts with no SDK running.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class TimeConstantsTest {

    /** A host app under one of the two companion package names. */
    public static class CompanionApp extends Application {
        @Override
        public String getPackageName() {
            return "com.example.Companion_App";
        }
    }

    @Before
    public void sdkNotStarted() {
        // Without this reset, a manager created by an earlier test would make the SDK count as
        // already started.
        ProximityManager.instance = null;
    }

    @Test
    @Config(application = CompanionApp.class)
    public void aStartedCompanionAppSyncsEveryThreeMinutes() {
        Application app = RuntimeEnvironment.getApplication();
        // Before the SDK starts, even the companion package gets the long intervals and is not
        // reported as a companion app.
        assertEquals(TimeConstants.THIRTY_MINUTES_MILLIS, TimeConstants.getSyncInterval(false));
        assertEquals(TimeConstants.ONE_HOUR_MILLIS, TimeConstants.getRetryDelay(false));
        assertFalse(TimeConstants.isCompanionApp(app));

        // getOrCreate starts the SdkManager, which the next assertion confirms.
        ProximityManager.getOrCreate(app);

        assertTrue(SdkManager.getInstance(app).isStarted());
        assertTrue(TimeConstants.isCompanionApp(app));
        // Passing false now gives three minutes for both, while passing true still keeps thirty
        // minutes and one hour.
        assertEquals(3 * TimeConstants.ONE_MINUTE_MILLIS, TimeConstants.getSyncInterval(false));
        assertEquals(3 * TimeConstants.ONE_MINUTE_MILLIS, TimeConstants.getRetryDelay(false));
        assertEquals(TimeConstants.THIRTY_MINUTES_MILLIS, TimeConstants.getSyncInterval(true));
        assertEquals(TimeConstants.ONE_HOUR_MILLIS, TimeConstants.getRetryDelay(true));
    }

    @Test
    public void anyOtherAppKeepsTheLongIntervals() {
        Application app = RuntimeEnvironment.getApplication();
        // The default test application's package is not a companion name, so starting the SDK
        // changes nothing here.
        ProximityManager.getOrCreate(app);

        assertFalse(TimeConstants.isCompanionApp(app));
        assertEquals(TimeConstants.THIRTY_MINUTES_MILLIS, TimeConstants.getSyncInterval(false));
        assertEquals(TimeConstants.ONE_HOUR_MILLIS, TimeConstants.getRetryDelay(false));
    }
}
