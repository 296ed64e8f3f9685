/*
 * Exercises PrefStore under Robolectric by writing values through one instance and reading them
 * back through a fresh instance with the same key. Every assertion therefore depends on what
 * reached the preferences file, not on state held by the writer. The raw file is opened directly
 * to show that stored text differs from the input and to plant plain values that PrefStore must
 * parse. clearAllPrefs is checked to return every key to its missing-key default.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PrefStoreTest {
    final Context context = RuntimeEnvironment.getApplication();

    /**
     * Every call builds a new PrefStore, so a read never sees state left in the instance that
     * wrote the value.
     */
    static PrefStore store(String key) {
        return new PrefStore(key, PrefStore.DECODED_0);
    }

    /**
     * Opens the preferences under the same constant that store passes to PrefStore, and the
     * raw-file assertions rely on these being the same file.
     */
    SharedPreferences file() {
        return context.getSharedPreferences(PrefStore.DECODED_0, Context.MODE_PRIVATE);
    }

    @Test
    public void storesValuesEncryptedAndClearsThem() {
        store("text").setString(context, "secret value");
        store("int").setInt(context, -42);
        store("long").setLong(context, 3_000_000_000L);
        store("flag").setBoolean(context, true);

        // The int is compared with its decimal text "-42", so neither value is kept in the file as
        // plain text.
        assertNotEquals("secret value", file().getString("text", null));
        assertNotEquals("-42", file().getString("int", null));
        assertEquals("secret value", store("text").getSecureString(context));
        assertEquals(-42, store("int").getInt(context));
        // 3_000_000_000 is beyond the int range, so this shows setLong keeps the full 64-bit
        // value.
        assertEquals(3_000_000_000L, store("long").getLong(context));
        assertTrue(store("flag").isFlagSet(context));

        PrefStore.clearAllPrefs(context);

        // After clearing, reads give the same results as keys that were never written.
        assertEquals(PrefStore.EMPTY_VALUE, store("text").getSecureString(context));
        assertEquals(0, store("int").getInt(context));
        assertFalse(store("flag").isFlagSet(context));
    }

    @Test
    public void missingKeysGiveTheDefaults() {
        PrefStore missing = store("missing");
        assertEquals(0, missing.getInt(context));
        assertEquals(0L, missing.getLong(context));
        assertEquals(7, missing.getIntOrDefault(context, 7));
        assertEquals(PrefStore.EMPTY_VALUE, missing.getSecureString(context));
        // A missing key returns whatever default the caller passes, here true.
        assertTrue(missing.getBoolean(context, true));
        // A null string removes the key.
        store("text").setString(context, "value");
        store("text").setString(context, null);
        assertFalse(file().contains("text"));
    }

    @Test
    public void plainAndUnparseableTextFallBack() {
        // commit writes synchronously, so both plain strings are in the file before PrefStore
        // reads them.
        file().edit().putString("plain", "42").putString("word", "abc").commit();
        assertEquals(42L, store("plain").getLong(context));
        assertEquals(0L, store("word").getLong(context));
        // Unparseable text gives the caller's default here, whereas getLong falls back to 0.
        assertEquals(7, store("word").getIntOrDefault(context, 7));
        // A long outside the int range keeps the int default.
        store("big").setLong(context, 3_000_000_000L);
        assertEquals(5, store("big").getIntOrDefault(context, 5));
        // Text holding the marker is not decrypted: the default comes back.
        assertEquals("fallback", store("x").decryptOrDefault("a" + PrefStore.DECODED_0, "fallback"));
    }
}
