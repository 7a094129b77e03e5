/*
 * Multiplies by scale, then divides by div, then adds offset. Example: (7, 3, 2, 1) gives 21 / 2 +
 * 1 = 11.
 */
package app.math;

public final class MathUtils {

    public static int scaleAndOffset(int value, int scale, int div, int offset) {
        return value * scale / div + offset;
    }
}
