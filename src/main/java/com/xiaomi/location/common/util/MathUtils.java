/*
 * normalize maps range[1] to 0 and range[0] to 1 linearly and clamps anything outside that span,
 * so -20 over {-30, -100} gives 1.
 */
package com.xiaomi.location.common.util;

public class MathUtils {
    /**
     * Scales value into 0..1 over range {upper, lower}; values outside the range are clamped.
     * For example -65 over {-30, -100} gives 0.5.
     */
    public static float normalize(float value, float[] range) {
        // Over {-30, -100}, -100 gives 0 and -30 gives 1, while -120 scales to about -0.29 and is
        // clamped to 0.
        float scaled = (value - range[1]) / (range[0] - range[1]);
        return Math.max(0f, Math.min(1f, scaled));
    }
}
