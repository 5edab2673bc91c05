package BriroLor;

import java.util.Random;

/**
 * Number helpers of the math functions. floor and ceil forgive the last bits of a double, so
 * 0.3/0.1 floors to 3 and not to 2.
 */
class Randoms {
    static final Random random = new Random();

    private Randoms() {
    }

    public static double floor(double value) {
        double r = Math.rint(value);
        // A value within a relative 1e-12 of a whole number is taken as that number:
        // 2.9999999999999996 floors to 3.
        return Math.abs(value - r) < 1e-12 * Math.max(1, Math.abs(value)) ? r : Math.floor(value);
    }

    public static double ceil(double value) {
        double r = Math.rint(value);
        return Math.abs(value - r) < 1e-12 * Math.max(1, Math.abs(value)) ? r : Math.ceil(value);
    }

    public static double powerOfTen(int exponent) {
        return Math.pow(10, exponent);
    }

    /**
     * Works on absolute values: gcd(-12, 18) is 6 and gcd(0, 0) is 0.
     */
    public static int gcd(int a, int b) {
        a = Math.abs(a);
        b = Math.abs(b);
        while (b != 0) {
            int t = a % b;
            a = b;
            b = t;
        }
        return a;
    }
}
