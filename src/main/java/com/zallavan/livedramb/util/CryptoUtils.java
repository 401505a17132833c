/*
 * Encrypts and decrypts strings with AES in CBC mode under a class-wide 16-character key. encrypt
 * outputs Base64 ciphertext, a colon, then Base64 of the IV, and decrypt splits on that colon to
 * rebuild both. Any exception is printed and turned into a null return.
 */
package com.zallavan.livedramb.util;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class CryptoUtils {
    private static String key = "0123456789abcdef";

    public static String encrypt(String value){
        try {
            // Pad or trim the key to 16 characters.
            if (key.length() < 16) {
                // The result is written back to the static field, so later calls find the key
                // already at 16 characters. For example, 10 characters get six "0"s, and 20 are
                // cut to the first 16.
                int padding = 16 - key.length();
                for (int i = 0; i < padding; i++)
                    key += "0";
            } else if (key.length() > 16)
                key = key.substring(0, 16);

            IvParameterSpec iv = new IvParameterSpec("fedcba9876543210".getBytes("ISO-8859-1"));
            // ISO-8859-1 maps each character to one byte, so 16 characters give a 16-byte, 128-bit
            // AES key.
            SecretKeySpec skeySpec = new SecretKeySpec(key.getBytes("ISO-8859-1"), "AES");

            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5PADDING");
            cipher.init(Cipher.ENCRYPT_MODE, skeySpec, iv);

            // The plaintext uses the platform default charset, as does new String in decrypt, so
            // both sides must share it.
            byte[] encrypted = cipher.doFinal(value.getBytes());

            return android.util.Base64.encodeToString(encrypted, Base64.DEFAULT) + ":" +
                    android.util.Base64.encodeToString("fedcba9876543210".getBytes("ISO-8859-1"), Base64.DEFAULT);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static String decrypt(String encrypted) {
        try {
            if (key.length() < 16) {
                int padding = 16 - key.length();
                for (int i = 0; i < padding; i++)
                    key += "0";
            } else if (key.length() > 16)
                key = key.substring(0, 16);

            // Input without a colon fails at parts[1] and, like null input, returns null through
            // the catch.
            String[] parts = encrypted.split(":");
            IvParameterSpec iv = new IvParameterSpec(Base64.decode(parts[1], Base64.DEFAULT));
            SecretKeySpec skeySpec = new SecretKeySpec(key.getBytes("ISO-8859-1"), "AES");

            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5PADDING");
            cipher.init(Cipher.DECRYPT_MODE, skeySpec, iv);

            byte[] original = cipher.doFinal(Base64.decode(parts[0], Base64.DEFAULT));

            return new String(original);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
