/*
 * Stores one value under a key in a named SharedPreferences file. Ints, longs and strings are
 * saved as text encrypted through CipherUtil, while booleans are saved as plain booleans. Readers
 * fetch the stored text, send it through decryptOrDefault and then parse it, falling back to a
 * default when nothing is stored or parsing fails. Constants and preference file names come from
 * EncodedStrings lookups by numeric key. clearAllPrefs empties nine preference files in one call.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import io.michaelrocks.paranoid.DeobfuscatorHelper;

public class PrefStore {

    /**
     * Resolved once, when the class loads.
     */
    public static final String DECODED_0 = EncodedStrings.decode(3291566858231822585L);
    public static final String DECODED_1 = DeobfuscatorHelper.getString(3291566785217378553L, EncodedStrings.strings);
    public static final String DECODED_2 = DeobfuscatorHelper.getString(3291566729382803705L, EncodedStrings.strings);
    public static final String DECODED_3 = DeobfuscatorHelper.getString(3291566669253261561L, EncodedStrings.strings);
    public static final String DECODED_4 = DeobfuscatorHelper.getString(3291566583353915641L, EncodedStrings.strings);
    public static final String DECODED_5 = DeobfuscatorHelper.getString(3291566488864635129L, EncodedStrings.strings);
    public static final String DECODED_6 = DeobfuscatorHelper.getString(3291566415850191097L, EncodedStrings.strings);
    public static final String DECODED_7 = DeobfuscatorHelper.getString(3291566321360910585L, EncodedStrings.strings);
    public static final String DECODED_8 = DeobfuscatorHelper.getString(3291566201101826297L, EncodedStrings.strings);
    public static final String DECODED_9 = DeobfuscatorHelper.getString(3291566136677316857L, EncodedStrings.strings);
    public static final String DECODED_10 = DeobfuscatorHelper.getString(3291566085137709305L, EncodedStrings.strings);
    /**
     * Returned by getSecureString when nothing usable is stored, and compared with stored text
     * ignoring case.
     */
    public static final String EMPTY_VALUE = AppConfig.INSTANCE.getEmptyValue();
    public final String key;
    public final String prefsName;

    /**
     * key names the entry and prefsName the file, so instances with different keys can share one
     * file.
     */
    public PrefStore(String key, String prefsName) {

        this.key = key;
        this.prefsName = prefsName;
    }

    /**
     * Each file is cleared with apply, which updates the in-memory copy at once and writes to disk
     * in the background.
     */
    public static void clearAllPrefs(Context context) {

        context.getSharedPreferences(EncodedStrings.decode(3291568163901880569L), Context.MODE_PRIVATE).edit().clear().apply();
        String[] strings = EncodedStrings.strings;
        context.getSharedPreferences(DeobfuscatorHelper.getString(3291568090887436537L, strings), Context.MODE_PRIVATE).edit().clear().apply();
        context.getSharedPreferences(DeobfuscatorHelper.getString(3291568035052861689L, strings), Context.MODE_PRIVATE).edit().clear().apply();
        context.getSharedPreferences(DeobfuscatorHelper.getString(3291567974923319545L, strings), Context.MODE_PRIVATE).edit().clear().apply();
        context.getSharedPreferences(DeobfuscatorHelper.getString(3291567889023973625L, strings), Context.MODE_PRIVATE).edit().clear().apply();
        context.getSharedPreferences(DeobfuscatorHelper.getString(3291567794534693113L, strings), Context.MODE_PRIVATE).edit().clear().apply();
        context.getSharedPreferences(DeobfuscatorHelper.getString(3291567721520249081L, strings), Context.MODE_PRIVATE).edit().clear().apply();
        context.getSharedPreferences(DeobfuscatorHelper.getString(3291567627030968569L, strings), Context.MODE_PRIVATE).edit().clear().apply();
        context.getSharedPreferences(DeobfuscatorHelper.getString(3291567506771884281L, strings), Context.MODE_PRIVATE).edit().clear().apply();
        DeobfuscatorHelper.getString(3291567442347374841L, strings);
        DeobfuscatorHelper.getString(3291567390807767289L, strings);
    }

    public String getPrefsName() {
        return prefsName;
    }

    /**
     * Read with getString because setInt stores encrypted text, not an int. A missing entry passes
     * null to parseIntOr, which keeps the default 0.
     */
    public int getInt(Context context) {

        SharedPreferences sharedPrefsFile = getPreferences(context);

        // Return the stored value or 0 if nothing is stored
        String storedVal = sharedPrefsFile.getString(key, null);

        return parseIntOr(0, storedVal);
    }

    public long getLong(Context context) {

        SharedPreferences sharedPrefsFile = getPreferences(context);

        // Return the stored value or 0 if nothing is stored
        String storedVal = sharedPrefsFile.getString(key, null);

        return parseLongOr(0, storedVal);
    }

    /**
     * Instances with the same prefsName reach the same file.
     */
    public final SharedPreferences getPreferences(Context ctx) {

        return ctx.getSharedPreferences(
                getPrefsName(),
                Context.MODE_PRIVATE);
    }

    /**
     * Returns EMPTY_VALUE when the key is missing or the stored text matches it. When the stored
     * text contains the marker checked in decryptOrDefault, it returns the fallback string.
     * Otherwise it returns the decrypted text, or the raw stored text if decryption throws.
     */
    public String getSecureString(Context context) {

        SharedPreferences sharedPrefsFile = getPreferences(context);
        String val = sharedPrefsFile.getString(this.getKey(), EMPTY_VALUE);
        if (!EMPTY_VALUE.equalsIgnoreCase(val)) {

            String fallback = EncodedStrings.decode(3291567343563127033L);
            val = this.decodeValue(val, fallback);
        } else {
            val = EMPTY_VALUE;
        }

        return val;
    }

    /**
     * Stored with putBoolean and no encryption, unlike the int, long and string setters.
     */
    public void setBoolean(Context context, boolean flag) {

        SharedPreferences sharedPrefsFile = getPreferences(context);

        sharedPrefsFile.edit().putBoolean(this.getKey(), flag).apply();
    }

    /**
     * A missing key counts as false.
     */
    public boolean isFlagSet(Context context) {
        return getBoolean(context, false);
    }

    /**
     * The int is written as its decimal text before encryption; for example, 42 becomes "42",
     * which parseIntOr turns back into 42.
     */
    public void setInt(Context context, int val) {

        SharedPreferences sharedPrefsFile = getPreferences(context);

        sharedPrefsFile.edit().putString(this.getKey(), encryptValue(Long.toString(val))).apply();
    }

    /**
     * Returns defaultVal only when cryptText is null or contains the marker string.
     */
    public final String decryptOrDefault(String cryptText, String defaultVal) {

        if (cryptText != null && (!cryptText.contains(EncodedStrings.decode(3291567042915416313L)))) {

            try {

                CipherUtil cipherUtil = CipherUtil.getInstance();
                cryptText = cipherUtil.decrypt(cryptText);
                String[] strings = EncodedStrings.strings;
                DeobfuscatorHelper.getString(3291567008555677945L, strings);
                DeobfuscatorHelper.getString(3291566957016070393L, strings);

            } catch (Exception e) {

                e.printStackTrace();
            }
            // Reached after success and failure alike, so a failed decryption returns the raw
            // stored text.
            defaultVal = cryptText;
        }

        return defaultVal;
    }

    public String getKey() {
        return key;
    }

    public boolean getBoolean(Context context, boolean defaultValue) {

        SharedPreferences sharedPrefsFile = getPreferences(context);

        boolean val = sharedPrefsFile.getBoolean(this.getKey(), defaultValue);

        return val;
    }

    public void setString(Context context, String value) {

        SharedPreferences sharedPrefsFile = getPreferences(context);

        sharedPrefsFile.edit().putString(this.getKey(), encryptValue(value)).apply();
    }

    public void setLong(Context context, long val) {

        SharedPreferences sharedPrefsFile = getPreferences(context);

        // Set encrypted value on shared preferences
        sharedPrefsFile.edit().putString(this.getKey(), encryptValue(Long.toString(val))).apply();
    }

    /**
     * Decrypts the stored text and then parses it. The fallback passed for decryption is a fixed
     * prefix joined to the default; for example, default 0 gives prefix + "0". If parsing throws,
     * it parses the raw stored text instead, and if that also fails the default is kept.
     */
    public final long parseLongOr(long defaultValue, String val) {

        long iPref = defaultValue;

        if (val != null) {

            try {
                String prefix = EncodedStrings.decode(3291567339268159737L);
                iPref = Long.parseLong(this.decodeValue(val, prefix + defaultValue));

            } catch (Exception e) {

                EncodedStrings.decode(3291567334973192441L);
                DeobfuscatorHelper.getString(3291567283433584889L, EncodedStrings.strings);
                // Fall back to parsing the stored value as it is
                try {

                    iPref = Long.parseLong(val);

                } catch (Exception e1) {

                    e1.printStackTrace();
                }
            }
        }

        return iPref;
    }

    /**
     * Returns null for null input or when encryption throws. The setters pass that null to
     * putString, which removes the key.
     */
    public final String encryptValue(String value) {

        String val = null;

        if (value != null) {

            try {
                CipherUtil cipherUtil = CipherUtil.getInstance();
                val = cipherUtil.encrypt(value);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return val;
    }

    /**
     * Same result as decryptOrDefault, with the arguments in the same order.
     */
    public final String decodeValue(String stored, String fallback) {
        return decryptOrDefault(stored, fallback);
    }

    /**
     * Like getInt but with a caller-chosen default; for example, a missing key with default 5
     * returns 5.
     */
    public int getIntOrDefault(Context context, int defaultValue) {

        SharedPreferences sharedPrefsFile = getPreferences(context);
        String storedVal = sharedPrefsFile.getString(key, null);

        return parseIntOr(defaultValue, storedVal);
    }

    /**
     * The default comes first and the stored text second. When decryption fails, decryptOrDefault
     * already returns the raw text, which is then parsed. Unlike parseLongOr, there is no second
     * parse when the decrypted text is not a number. For example, "3000000000" overflows parseInt,
     * and the default is kept.
     */
    public final int parseIntOr(int val, String storedVal) {
        int iPref = val;

        if (storedVal != null) {

            try {

                String prefix = EncodedStrings.decode(3291566914066397433L);
                storedVal = this.decodeValue(storedVal, prefix + val);
                iPref = Integer.parseInt(storedVal);


            } catch (Exception e) {
                // Keep the default value when the stored value can't be parsed
                EncodedStrings.decode(3291566909771430137L);
                e.getLocalizedMessage();
            }
        }

        return iPref;
    }
}
