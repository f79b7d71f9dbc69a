/*
 * encrypt and decrypt reverse each other when given the same transformation, algorithm and key:
 * UTF-8 text goes to Base64 and back. Each call makes its own Cipher, so calls share no state.
 */
package com.zaldelia.ixtafen.draw.puzzle.net.http;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Seals and opens request bodies with the named javax.crypto cipher; sealed text travels as
 * Base64.
 */
public class EnDeUtils {

    public static String encrypt(String transformation, String algorithm, String key, String content) throws Exception {
        Cipher cipher = Cipher.getInstance(transformation);
        // The UTF-8 bytes of the key string are the key itself, and their length must suit the
        // algorithm or init throws.
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), algorithm));
        byte[] sealed = cipher.doFinal(content.getBytes(StandardCharsets.UTF_8));
        return Base64.encodeToString(sealed, Base64.NO_WRAP);
    }

    public static String decrypt(String transformation, String algorithm, String key, String content) throws Exception {
        Cipher cipher = Cipher.getInstance(transformation);
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), algorithm));
        // NO_WRAP is used on both sides, so the Base64 text has no line breaks. A wrong key or
        // damaged text makes doFinal throw, and the exception reaches the caller.
        byte[] opened = cipher.doFinal(Base64.decode(content, Base64.NO_WRAP));
        return new String(opened, StandardCharsets.UTF_8);
    }
}
