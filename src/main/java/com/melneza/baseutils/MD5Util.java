package com.melneza.baseutils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * MD5 digest utility.
 */
public class MD5Util {

    /** MD5 of the UTF-8 bytes, as 32 lowercase hex digits. */
    public static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // b & 0xff turns the signed byte into 0..255, so -1 prints as "ff"; %02x pads, so
                // 10 prints as "0a".
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            // Any failure, a null text included, gives the empty string.
            return "";
        }
    }
}
