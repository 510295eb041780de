/*
 * Parses a string to an int or a double and returns the caller's default when parsing throws,
 * including for null input; for example ToInt("12x", 5) returns 5.
 */
package com.belmetor.getTogether.utility;

/**
 * class for number convert
 *
 */
public class NumberHelper {
    public static int ToInt(String s, int default_value) {
        try {
            default_value = Integer.parseInt(s);
        } catch (Exception ex) {
        }
        return default_value;
    }

    public static double ToDouble(String s, double default_value) {
        try {
            default_value = Double.parseDouble(s);
        } catch (Exception ex) {
        }
        return default_value;
    }
}
