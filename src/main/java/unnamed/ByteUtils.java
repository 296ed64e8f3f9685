/*
 * Makes a random version 4 UUID string of 36 characters with hyphens.
 */
package unnamed;

import java.util.UUID;

public class ByteUtils {
    public static String generateUuid() {
        return UUID.randomUUID().toString();
    }
}
