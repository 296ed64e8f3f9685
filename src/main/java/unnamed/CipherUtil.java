/*
 * encrypt and decrypt share one key that getInstance builds on first use, and encrypt's output is
 * exactly the form decrypt reads.
 */
package unnamed;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES-GCM over text: the key is the SHA-256 of AppConfig's secret key, and the result is the
 * random IV followed by the cipher text, in Base64.
 */
public class CipherUtil {
    /**
     * 12 bytes is the standard GCM nonce size, and decrypt takes exactly this many leading bytes
     * as the IV.
     */
    public static final int IV_LENGTH = 12;
    /**
     * Volatile together with the synchronized getInstance, so the key is built once and other
     * threads see it fully made.
     */
    public static volatile CipherUtil instance;
    public final SecretKeySpec key;
    public final SecureRandom random = new SecureRandom();

    public CipherUtil(String secret) throws Exception {
        // SHA-256 yields 32 bytes, so the key is always AES-256.
        byte[] digest = MessageDigest.getInstance("SHA-256").digest(secret.getBytes(StandardCharsets.UTF_8));
        key = new SecretKeySpec(digest, "AES");
    }

    public static synchronized CipherUtil getInstance() throws Exception {
        if (instance == null) {
            instance = new CipherUtil(AppConfig.INSTANCE.getSecretKey());
        }
        return instance;
    }

    public String encrypt(String plain) throws Exception {
        byte[] iv = new byte[IV_LENGTH];
        // A fresh random IV on every call means the same text encrypts differently each time; GCM
        // must never reuse an IV with one key.
        random.nextBytes(iv);
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(Cipher.ENCRYPT_MODE, key, new GCMParameterSpec(128, iv));
        // doFinal appends a 16-byte tag: 5 bytes of text seal to 21 bytes, the output becomes 33
        // bytes, and Base64 turns that into 44 characters.
        byte[] sealed = cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8));
        byte[] out = new byte[IV_LENGTH + sealed.length];
        System.arraycopy(iv, 0, out, 0, IV_LENGTH);
        System.arraycopy(sealed, 0, out, IV_LENGTH, sealed.length);
        return Base64.getEncoder().encodeToString(out);
    }

    public String decrypt(String text) throws Exception {
        byte[] in = Base64.getDecoder().decode(text);
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        // A wrong key or any changed byte fails the tag check, and doFinal then throws
        // AEADBadTagException.
        cipher.init(Cipher.DECRYPT_MODE, key, new GCMParameterSpec(128, in, 0, IV_LENGTH));
        return new String(cipher.doFinal(in, IV_LENGTH, in.length - IV_LENGTH), StandardCharsets.UTF_8);
    }
}
