/*
 * Encrypts a string with AES in CBC mode without cipher padding. Before encrypting, encryptAes
 * turns the string into lowercase hex with toHex and pads that hex with NUL characters to a
 * multiple of 16 using padToBlock.
 */
package com.cylalor.thirtydaylib.util;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AesUtils {
    /**
     * The key's UTF-8 bytes build both the SecretKeySpec and the IvParameterSpec, so init succeeds
     * only when that length suits both, which is 16 bytes. Any exception is printed and null is
     * returned.
     */
    public static byte[] encryptAes(String key, String origin) {
        byte[] encrypted = null;
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");

            String hex = toHex(origin.getBytes("UTF-8"));
            // Hex digits and NUL each take one byte in UTF-8, so the byte count equals the padded
            // length, a multiple of 16, as NoPadding requires.
            byte[] rawBytes = padToBlock(hex).getBytes("UTF-8");
            SecretKeySpec skeySpec = new SecretKeySpec(key.getBytes("UTF-8"), "AES");
            cipher.init(Cipher.ENCRYPT_MODE, skeySpec, new IvParameterSpec(key.getBytes("UTF-8")));
            encrypted = cipher.doFinal(rawBytes);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return encrypted;
    }

    private static String padToBlock(String origin) {
        int blockSize = 16;
        // At least one NUL is always appended: a length of 4 gets 12, and a length of 16 gets a
        // full extra 16.
        int padDiff = blockSize - origin.length() % blockSize;
        for (int i = 0; i < padDiff; i++) {
            origin += '\0';
        }
        return origin;
    }

    public static String toHex(byte[] arr) {
        char[] hex = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};
        char[] result = new char[arr.length * 2];
        for (int i = 0; i < arr.length; i++) {
            int b, hbit, lbit;
            b = arr[i];
            // Masking before the shift removes sign extension, so byte -1 (0xff) becomes "ff"
            // instead of giving a negative index.
            hbit = (b & 0xf0) >>> 4;
            lbit = b & 0x0f;
            result[i * 2] = hex[hbit];
            result[i * 2 + 1] = hex[lbit];
        }
        return new String(result);
    }
}
