package common;

/** Integer arithmetic helpers. */
public final class MathUtils {

    private MathUtils() {
    }

    /** {@code numerator / denominator} rounded up, for positive values: 5 / 2 gives 3. */
    public static int ceilDivide(int numerator, int denominator) {
        return (numerator + denominator - 1) / denominator;
    }
}
