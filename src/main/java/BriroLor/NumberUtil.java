package BriroLor;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Random;

import belvomex.RSBException;

/**
 * Number parsing and errors of the math formatters.
 */
public class NumberUtil {
    private static final Random random = new Random();

    /** Parses a double into result[0]; false when the text is no number. */
    public static boolean parseNumber(String text, double[] result) {
        try {
            result[0] = Double.parseDouble(text.trim());
            return true;
        } catch (RuntimeException e) {
            return false;
        }
    }

    /** Parses a float into result[0]; false when the text is no number. */
    public static boolean parseNumber(String text, float[] result) {
        try {
            result[0] = Float.parseFloat(text.trim());
            return true;
        } catch (RuntimeException e) {
            return false;
        }
    }

    /** Parses an integer into result[0]; false when the text is no integer. */
    public static boolean parseNumber(String text, int[] result) {
        try {
            result[0] = Integer.parseInt(text.trim());
            return true;
        } catch (RuntimeException e) {
            return false;
        }
    }

    public static void failDouble(String formatter, String value) throws RSBException {
        throw new RSBException(formatter, "The value '" + value + "' is not a valid double.");
    }

    public static void failFloat(String formatter, String value) throws RSBException {
        throw new RSBException(formatter, "The value '" + value + "' is not a valid float.");
    }

    public static void failInt(String formatter, String value) throws RSBException {
        throw new RSBException(formatter, "The value '" + value + "' is not a valid integer.");
    }

    /** A value from 0 up to, not including, 1. */
    public static double randomValue() {
        return random.nextDouble();
    }

    /** The first value of the sequence the seed starts, so one seed always gives one value. */
    public static double randomValue(int seed) {
        return new Random(seed).nextDouble();
    }

    /** A whole double as an integer, so it prints without ".0". */
    public static long toWhole(double value) {
        return (long) value;
    }

    public static long ceil(double value) {
        return toWhole(Math.ceil(value));
    }

    /** Rounds half away from zero to the given decimals; negative decimals round left of the point. */
    public static double roundTo(int decimals, double value) {
        return BigDecimal.valueOf(value).setScale(decimals, RoundingMode.HALF_UP).doubleValue();
    }

    public static double truncateTo(int decimals, double value) {
        return BigDecimal.valueOf(value).setScale(decimals, RoundingMode.DOWN).doubleValue();
    }

    public static double toRadians(double degrees) {
        return Math.toRadians(degrees);
    }
}
