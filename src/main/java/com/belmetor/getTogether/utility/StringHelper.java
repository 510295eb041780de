package com.belmetor.getTogether.utility;

import java.util.regex.Pattern;

/**
 * class for string check and convert
 *
 */
public class StringHelper {
    public static boolean isNullOrEmpty(String s) {
        return s == null || s.length() == 0;
    }

    /**
     * Upper-case hex of each byte, e.g. {0x0a, 0xff} gives "0A FF" with spaces and "0AFF" without.
     * A null array gives "".
     */
    public static String hexRepresentationWithSpaces(boolean spaces, byte[] data) {
        StringBuilder sb = new StringBuilder();
        if (data != null) {
            for (int i = 0; i < data.length; i++) {
                if (spaces && i > 0) {
                    sb.append(' ');
                }
                sb.append(String.format("%02X", data[i] & 0xff));
            }
        }
        return sb.toString();
    }

    /**
     * Splits on the separator taken literally, e.g. "50,100,200" with "," gives {50, 100, 200}.
     * Parts are trimmed; a part that is not a number throws NumberFormatException.
     */
    public static Integer[] string2IntArray(String s, String separator) {
        String[] parts = s.split(Pattern.quote(separator));
        Integer[] values = new Integer[parts.length];
        for (int i = 0; i < parts.length; i++) {
            values[i] = Integer.valueOf(parts[i].trim());
        }
        return values;
    }
}
