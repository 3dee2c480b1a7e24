package application.helpers;

public class MathHelper {

    /**
     * Modulo whose result has the sign of the divisor, so a negative position still maps into
     * [0, y). Math.floorMod needs API 24.
     */
    public static long floorMod(long x, long y) {
        long mod = x % y;
        if ((mod != 0) && ((mod ^ y) < 0))
            mod += y;
        return mod;
    }
}
