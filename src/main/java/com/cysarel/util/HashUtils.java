/*
 * Holds static hashing helpers; md5Hex turns a string into the lowercase hex MD5 of its UTF-8
 * bytes.
 */
package com.cysarel.util;

import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class HashUtils {

    private static final char[] BASE64_CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/".toCharArray();
    private static byte[] KEY_BYTES = {1, 2, 3, 4, 5, 6, 7, 8};

    /**
     * Returns "" for null or empty input and null if MD5 or UTF-8 is unavailable; otherwise the
     * result always has 32 hex characters.
     */
    public static String md5Hex(String str) {
        if (TextUtils.isEmpty(str))
            return "";

        MessageDigest messageDigest;
        try {
            messageDigest = MessageDigest.getInstance("MD5");
            messageDigest.reset();
            messageDigest.update(str.getBytes("utf-8"));
        } catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
            return null;
        }

        byte[] resultByte = messageDigest.digest();
        StringBuilder sign = new StringBuilder();
        for (byte aResultByte : resultByte) {
            // Pads single-digit bytes with a leading zero, e.g. 0x0a gives "0a" instead of "a",
            // which keeps two characters per byte.
            if (Integer.toHexString(0xFF & aResultByte).length() == 1)
                sign.append("0").append(Integer.toHexString(0xFF & aResultByte));
            else
                sign.append(Integer.toHexString(0xFF & aResultByte));
        }
        return sign.toString();
    }
}
