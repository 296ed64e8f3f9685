/*
 * Reads two values the host app sets: the Firebase token, through PrefStore's secure-string read,
 * and the notification icon id as an int.
 */
package unnamed;

import android.content.Context;

/**
 * Values that the host app stores for the SDK.
 */
public class PrefKey {
    /**
     * The string is the storage key; changing it loses any value saved under the old key.
     */
    public static final PrefStore FIREBASE_TOKEN = new PrefStore("firebase_token", PrefStore.DECODED_0);
    /** The drawable id of the notification icon; 0 means none. */
    public static final PrefStore NOTIFICATION_RES_ID = new PrefStore("notification_res_id", PrefStore.DECODED_0);

    public static String getFirebaseToken(Context context) {
        return FIREBASE_TOKEN.getSecureString(context);
    }

    public static int getNotificationResId(Context context) {
        return NOTIFICATION_RES_ID.getInt(context);
    }
}
