/*
 * Easing curves that map progress in 0 to 1 onto eased progress. At both ends each curve returns 0
 * and 1. UiAnimation passes its current value through getValue.
 */
package org.valrevo.utils.ui;

public class UiAnimationType {
    public enum Type {
        Linear,
        InQuad,
        OutQuad,
        InOutQuad,
        OutInQuad,
        InCubic,
        OutCubic,
        InOutCubic,
        OutInCubic,
        InQuart,
        OutQuart,
        InOutQuart,
        OutInQuart,
        InQuint,
        OutQuint,
        InOutQuint,
        OutInQuint,
        InSine,
        OutSine,
        InOutSine,
        OutInSine,
        InExpo,
        OutExpo,
        InOutExpo,
        OutInExpo,
        InCirc,
        OutCirc,
        InOutCirc,
        OutInCirc,
        InElastic,
        OutElastic,
        InOutElastic,
        OutInElastic,
        InBack,
        OutBack,
        InOutBack,
        OutInBack,
        InBounce,
        OutBounce,
        InOutBounce,
        OutInBounce,
        InCurve,
        OutCurve,
        SineCurve,
        CosineCurve,
        BezierSpline,
        TCBSpline,
        Custom,
        NCurveTypes,
    }

    /**
     * Seven types have a curve here. Every other type, Linear included, returns k unchanged.
     */
    public static float getValue(float k, Type type) {
        switch (type) {
            case InQuad:
                return easeInQuad(k);
            case OutQuad:
                return easeOutQuad(k);
            case OutCubic:
                return easeOutCubic(k);
            case InOutQuad:
                return easeInOutQuad(k);
            case OutInQuad:
                return easeOutInQuad(k);
            case InOutQuart:
                return easeInOutQuart(k);
            case InOutCirc:
                return easeInOutCirc(k);
        }
        return k;
    }


    /**
     * First half eases out and second half eases in, each scaled into half the range. At 0.25,
     * easeOutQuad(0.5) is 0.75, halved to 0.375.
     */
    static float easeOutInQuad(float v) {
        if (v < 0.5f) {
            return easeOutQuad(v * 2f) / 2f;
        }
        return easeInQuad((2f * v) - 1f) / 2f + 0.5f;
    }

    static float easeOutInCubic(float v) {
        if (v < 0.5f) {
            return easeOutCubic(v * 2f) / 2f;
        }
        return easeInCubic((2f * v) - 1f) / 2f + 0.5f;
    }

    /**
     * Two quarter circles joined at 0.5. At 0.25 the result is -0.5·(√0.75 − 1) ≈ 0.067, and at
     * 0.75 it is 0.5·(√0.75 + 1) ≈ 0.933. For inputs below -0.5 or above 1.5 the square root is of
     * a negative number and yields NaN.
     */
    static float easeInOutCirc(float v) {
        double result;
        float k = 2f * v;
        float k2 = 0.5f;
        if (k < 1) {
            k2 = -0.5f;
            result = Math.sqrt(1 - k * k) - 1;
        } else {
            k -= 2;
            result = Math.sqrt(1 - k * k) + 1;
        }
        return k2 * (float) result;
    }

    static float easeInCubic(float v) {
        return v * v * v;
    }

    static float easeInOutCubic(float v) {
        float k = 2f * v;
        if (k < 1) {
            return 0.5f * k * k * k;
        }
        k -= 2;
        return 0.5f * (k * k * k + 2f);
    }


    /**
     * At 0.25, k is 0.5 and the result is 0.125. At 0.75, k becomes 0.5 after the decrement and
     * the result is -0.5·(0.5·(-1.5) − 1) = 0.875, mirroring the first half.
     */
    static float easeInOutQuad(float v) {
        float k = v * 2f;
        if (k < 1) return 0.5f * k * k;
        --k;
        return -0.5f * (k * (k - 2) - 1);
    }

    /**
     * At 0.75, k becomes -0.5 and the result is -0.5·(0.0625 − 2) = 0.96875.
     */
    static float easeInOutQuart(float v) {
        float k = v * 2f;
        if (k < 1) return 0.5f * k * k * k * k;
        k -= 2;
        return -0.5f * (k * k * k * k - 2f);
    }

    static float easeInQuad(float v) {
        return v * v;
    }

    static float easeInQuart(float v) {
        return v * v * v * v;
    }

    /**
     * At 0.5, v becomes -0.5 and the result is -0.125 + 1 = 0.875.
     */
    static float easeOutCubic(float v) {
        v -= 1;
        return v * v * v + 1f;
    }

    static float easeOutQuad(float v) {
        return -v * (v - 2f);
    }

    static float easeOutQuart(float v) {
        v -= 1;
        return -(v * v * v * v - 1);
    }
}
