/*
 * Decrypts Base64 AES text and logs any failure, returning "" instead of throwing.
 */
package com.common.common.utils;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AesUtil {

    /**
     * AES/CBC/PKCS5Padding of Base64 text, with the UTF-8 bytes of key and iv. "" when it cannot be
     * decrypted.
     */
    public static String decrypt(String data, String key, String iv) {
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            // AES needs a key of 16, 24 or 32 bytes and CBC a 16-byte IV. Any other length, a null
            // argument or bad padding ends up in the catch.
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"),
                    new IvParameterSpec(iv.getBytes(StandardCharsets.UTF_8)));
            return new String(cipher.doFinal(Base64.decode(data, Base64.DEFAULT)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            // The caller sees only "", which cannot be told apart from an empty plaintext.
            Logger.LogE("AesUtil", "decrypt failed: " + e.getMessage());
            return "";
        }
    }
}
