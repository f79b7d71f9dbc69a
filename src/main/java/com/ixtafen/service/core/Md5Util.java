/*
 * Hashes a string to lowercase hex MD5. The UTF-8 bytes are digested and each byte becomes two hex
 * digits; toHexByte formats a single byte the same way.
 */
package com.ixtafen.service.core;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

abstract class Md5Util {

    public static String toHexByte(int b) {
        String str = Integer.toHexString(b & 0xFF);
        if(str.length() < 2){
            str = "0" + str;
        }
        return str;
    }

    public static String md5(String key) {
        // Null or empty input returns null, and so does a missing MD5 provider.
        if(key == null || key.isEmpty()) return null;
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            md5.update(key.getBytes(StandardCharsets.UTF_8));
            byte[] b = md5.digest();

            StringBuilder strBuilder = new StringBuilder();
            for(byte byteHash: b) {
                // Signed bytes map into 0..255, e.g. -1 becomes 255, written "ff"; values under 16
                // get a leading zero, so 10 becomes "0a".
                int value = byteHash < 0 ? byteHash + 256 : byteHash;
                strBuilder.append(value < 16 ? "0" : "");
                strBuilder.append(Integer.toHexString(value));
            }
            return strBuilder.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return null;
    }
}
