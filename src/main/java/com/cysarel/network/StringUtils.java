/*
 * Provides a blank check that also treats the literal text "null" as empty, and a shortened
 * uppercase MD5 hex digest.
 */
package com.cysarel.network;

import android.text.TextUtils;
import android.util.Log;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class StringUtils {

    public static boolean isEmptyOrNull(String value) {
        // For example, null, "", " NULL " and "null" all return true. "  " does not, because it is
        // not empty and does not trim to "null".
        return TextUtils.isEmpty(value) || value.trim().toLowerCase().equals("null");
    }

    public static String md5(String text) {
        String md5Result = null;

        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            // getBytes uses the platform's default charset, so non-ASCII input hashes according to
            // that encoding.
            md5.update(text.getBytes());
            byte[] b = md5.digest();
            String res = "";
            for (int i = 0; i < b.length; ++i) {
                // Adding 256 turns a negative signed byte into 0–255, for example -1 becomes 255
                // and prints "ff". Values below 16 get a leading "0", so 5 prints "05", and every
                // byte gives exactly two hex digits.
                int a = b[i];
                if (a < 0) {
                    a += 256;
                }
                if (a < 16) {
                    res += "0";
                }
                res += Integer.toHexString(a);
            }
            // Keeps hex characters 8 to 23 of the 32-character digest: the middle 16 characters,
            // uppercased.
            md5Result = res.substring(8, 24).toUpperCase();

        } catch (NoSuchAlgorithmException e) {
            Log.d("StringUtils", e.getMessage());
        }

        return md5Result;
    }

}
