/*
 * Static helpers that clamp numbers, parse strings with fallbacks, and produce lowercase hex
 * digests and HMACs, rejecting the MD5 and SHA-1 algorithm names.
 */
package app.util;

import android.text.TextUtils;

import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class ValueUtil {

    /**
     * When min exceeds max, min wins: clampInt(5, 10, 3) gives min(5,3)=3, then max(3,10)=10.
     */
    public static int clampInt(int value, int min, int max) {
        return Math.max(Math.min(value, max), min);
    }

    public static float clampFloat(float value, float min, float max) {
        return Math.max(Math.min(value, max), min);
    }

    /**
     * Null or empty input returns "" before the algorithm is checked, so a rejected algorithm
     * throws only for non-empty input.
     */
    public static String digestHex(String input, String algorithm) {
        if (TextUtils.isEmpty(input)) {
            return "";
        }
        return toHex(digest(input.getBytes(), algorithm));
    }

    /**
     * Only the exact names "MD5" and "SHA-1" are rejected. An unknown algorithm is logged and
     * yields an empty array, which digestHex turns into "".
     */
    private static byte[] digest(byte[] input, String algorithm) {
        if ("MD5".equals(algorithm)) {
            throw new IllegalArgumentException("MD5 is not allowed");
        } else if ("SHA-1".equals(algorithm)) {
            throw new IllegalArgumentException("SHA-1 is not allowed");
        }

        byte[] digest = new byte[0];
        if (input.length >= 1) {
            try {
                MessageDigest messageDigest = MessageDigest.getInstance(algorithm);
                messageDigest.reset();
                messageDigest.update(input);
                digest = messageDigest.digest();
            } catch (NoSuchAlgorithmException e) {
                AppLog.errorWithThrowable("MathUtil", algorithm, e);
            }
        }

        return digest;
    }

    /**
     * Each byte becomes two hex digits, high nibble first: 0xAF gives v=175, 175>>4=10 'a',
     * 175&0xF=15 'f', so "af". Masking with 0xFF keeps negative bytes in the 0–255 range for
     * indexing.
     */
    private static String toHex(byte[] buf) {
        byte[] HEX_CHARS = "0123456789abcdef".getBytes();
        byte[] result = new byte[2 * buf.length];
        int index = 0;

        for (byte b : buf) {
            int v = b & 0xFF;
            result[index++] = HEX_CHARS[v >> 4];
            result[index++] = HEX_CHARS[v & 0xF];
        }

        return new String(result);
    }

    /**
     * Null or unparsable input returns defVal, which may itself be null.
     */
    public static Double parseDoubleOr(String val, Double defVal) {
        try {
            if (val != null) {
                defVal = Double.parseDouble(val);
            }
        } catch (NumberFormatException ignored) {

        }

        return defVal;
    }

    public static Integer parseIntegerOr(String val, Integer defVal) {
        try {
            if (val != null) {
                defVal = Integer.parseInt(val);
            }
        } catch (NumberFormatException ignored) {

        }

        return defVal;
    }

    /**
     * Values outside the int range throw NumberFormatException and fall back to defVal.
     */
    public static int parseIntOr(String s, int defVal) {
        try {
            if (s != null) {
                defVal = Integer.parseInt(s);
            }
        } catch (NumberFormatException ignored) {

        }

        return defVal;
    }

    public static Long parseLongOr(String s, Long defVal) {
        try {
            if (s != null) {
                defVal = Long.parseLong(s);
            }
        } catch (NumberFormatException ignored) {

        }

        return defVal;
    }

    /**
     * Unlike digest, an unknown algorithm or an unusable key throws to the caller. The result is
     * lowercase hex, twice the MAC length in characters.
     */
    public static String hmac(String key, String data, String algorithm) throws NoSuchAlgorithmException, InvalidKeyException {
        if ("HmacMD5".equals(algorithm)) {
            throw new IllegalArgumentException("HmacMD5 is not allowed");
        } else if ("HmacSHA1".equals(algorithm)) {
            throw new IllegalArgumentException("HmacSHA1 is not allowed");
        }

        Mac mac;
        mac = Mac.getInstance(algorithm);
        mac.init(new SecretKeySpec(key.getBytes(), mac.getAlgorithm()));
        byte[] rawHmac = mac.doFinal(data.getBytes());
        return toHex(rawHmac);
    }

    /**
     * Gives 64 hex characters for non-empty input and "" for null or empty input.
     */
    public static String sha256(String clientVal) {
        return digestHex(clientVal, "SHA-256");
    }
}
