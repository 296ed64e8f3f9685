/*
 * Holds shared constants: state and level codes, message-type codes kept both as hex strings and
 * as matching one-byte arrays, content types, delays, intervals and brand ids. The string fields
 * taken from AppConfig are read once, when the class is first initialized.
 */
package unnamed;

import androidx.collection.ArrayMap;

public final class Constants {
    public static final int STATE_IDLE = 0;
    public static final int STATE_ACTIVE = 1;
    public static final int STATE_PENDING = 2;
    public static final String TRACKING_TRAIL = "TRILHA_TRACKING";
    public static final String VENDOR_MI = "MI";
    public static final String CONTENT_TYPE_JSON = "application/json";
    public static final String CONTENT_TYPE_FORM = "application/x-www-form-urlencoded";
    public static final String CONTENT_TYPE_GZIP = "application/x-gzip";
    public static final String WHITE_LABEL = "white_label";
    public static final int MANUFACTURER_ID = 61658;
    public static final int LEVEL_NONE = 0;
    public static final int LEVEL_BASIC = 1;
    public static final String MSG_TYPE_1E = "1e";
    public static final String MSG_TYPE_1F = "1f";
    public static final String MSG_TYPE_4F = "4f";
    public static final String MSG_TYPE_01 = "01";
    public static final String MSG_TYPE_02 = "02";
    public static final String MSG_TYPE_03 = "03";
    public static final String MSG_TYPE_2F = "2f";
    public static final String MSG_TYPE_3F = "3f";
    public static final String PROTOCOL_NAME = "new protocol";
    /**
     * By their values, the DELAY fields are nanoseconds (13_000_000_000 is 13 s), while the
     * INTERVAL fields below are milliseconds (10 * 60_000 is 10 minutes).
     */
    public static final long DELAY_13S = 13_000_000_000L;
    public static final long DELAY_30S = 30_000_000_000L;
    public static final long INTERVAL_ONE_MINUTE = 1 * 60_000L;
    public static final long INTERVAL_TEN_MINUTES = 10 * 60_000L;
    /**
     * Each array holds the byte value of the MSG_TYPE string with the same suffix read as hex, for
     * example "4f" is 79 and "2f" is 47; keep each pair in step when editing.
     */
    public static final byte[] BYTES_1E = {30};
    public static final byte[] BYTES_1F = {31};
    public static final byte[] BYTES_4F = {79};
    public static final byte[] BYTES_01 = {1};
    public static final byte[] BYTES_02 = {2};
    public static final byte[] BYTES_03 = {3};
    public static final byte[] BYTES_2F = {47};
    public static final byte[] BYTES_3F = {63};
    /**
     * These are evaluated during class initialization, so AppConfig must hold its values before
     * Constants is first touched; later AppConfig changes are not seen here.
     */
    public static final String BASE_URL = AppConfig.INSTANCE.getBaseUrl();
    public static final String API_TOKEN = AppConfig.INSTANCE.getApiToken();
    public static final String SECRET_KEY = AppConfig.INSTANCE.getSecretKey();
    public static final String ACCESS_KEY = AppConfig.INSTANCE.getSecretKey();
    public static final String PARTNER_ID = AppConfig.INSTANCE.getPartnerId();
    /**
     * The brand name to id pairs are filled by the instance block of an anonymous ArrayMap
     * subclass; get returns null for a name that is not listed.
     */
    public static final ArrayMap<String, Long> BRAND_IDS = new ArrayMap<String, Long>() {
        {
            put("picpay", 5L);
            put("neoenergia", 8L);
            put("hands", 9L);
            put("trizy", 10L);
            put("vibra", 11L);
            put("zletric", 12L);
            put("generic", 13L);
            put("digitalreef", 14L);
            put("pushapp", 15L);
        }
    };

    public static int getLevelNone() {
        return LEVEL_NONE;
    }

    public static int getLevelBasic() {
        return LEVEL_BASIC;
    }
}
