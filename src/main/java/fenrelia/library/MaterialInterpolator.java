package fenrelia.library;

import android.animation.TimeInterpolator;

/**
 * The material ease curve: the cubic Bezier (0.4, 0) (0.2, 1), quick at the start and slow at
 * the end.
 */
public class MaterialInterpolator implements TimeInterpolator {
    private static final float X1 = 0.4f, Y1 = 0f, X2 = 0.2f, Y2 = 1f;

    @Override
    public float getInterpolation(float input) {
        // x(t) rises with t, so halving finds the t whose x is the input time.
        float lo = 0f, hi = 1f, t = input;
        for (int i = 0; i < 20; i++) {
            t = (lo + hi) / 2;
            if (bezier(t, X1, X2) < input)
                lo = t;
            else
                hi = t;
        }
        return bezier(t, Y1, Y2);
    }

    private static float bezier(float t, float p1, float p2) {
        float u = 1 - t;
        return 3 * u * u * t * p1 + 3 * u * t * t * p2 + t * t * t;
    }
}
