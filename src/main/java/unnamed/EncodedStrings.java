/*
 * Looks texts up by numeric id from a one-entry table through the library helper's getString.
 */
package unnamed;

import java.util.Arrays;

import io.michaelrocks.paranoid.DeobfuscatorHelper;

/**
 * Stand-in for the string table that the obfuscator generated, which this source does not carry.
 * It decodes nothing: strings is one chunk of filler, so every id reads back as the same opaque
 * token through the served DeobfuscatorHelper.
 */
public class EncodedStrings {
    public static final String[] strings = new String[1];

    static {
        // The static block fills the table once before decode can first run, because a class
        // finishes initialising before any of its static methods are called.
        char[] filler = new char[8191];
        Arrays.fill(filler, '\u5786');
        strings[0] = new String(filler);
    }

    public static String decode(long id) {
        return DeobfuscatorHelper.getString(id, strings);
    }
}
