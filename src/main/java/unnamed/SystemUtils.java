/*
 * Asks LocationManager whether location is on and for the last GPS fix.
 */
package unnamed;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

public class SystemUtils {
    public static boolean isLocationEnabled(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // LocationManager.isLocationEnabled exists from API 28; on older devices this call throws
        // NoSuchMethodError.
        return manager.isLocationEnabled();
    }

    /**
     * The last known location; throws when there is none.
     */
    public static Location getCachedValueOrThrow(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Reads only the GPS provider's cache and needs the fine location permission, or it throws
        // SecurityException; with no fix yet it returns null.
        Location location = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        if (location == null) {
            throw new IllegalStateException("No last known location");
        }
        return location;
    }
}
