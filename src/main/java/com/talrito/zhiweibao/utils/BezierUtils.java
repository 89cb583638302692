/*
 * Evaluates points on a Bézier curve of any degree with Bernstein weights, and builds evenly
 * spaced t values for sampling it.
 */
package com.talrito.zhiweibao.utils;

import android.graphics.PointF;

public class BezierUtils {

    private static BezierUtils bezierUtils;

    public static BezierUtils getInstance() {
        return bezierUtils == null ? bezierUtils = new BezierUtils() : bezierUtils;
    }

    /**
     * Degree is pts.length - 1 and each row holds x then y; three points at t = 0.5 get weights
     * 0.25, 0.5, 0.25.
     */
    public PointF parsBezierPoints(float[][] pts, float t) {
        PointF bzPoint = new PointF();
        for (int i = 0; i < pts.length; i++) {
            bzPoint.x += numLine(pts.length - 1, i, t) * pts[i][0];
            bzPoint.y += numLine(pts.length - 1, i, t) * pts[i][1];
        }
        return bzPoint;
    }

    /**
     * Length 5 gives 0, 0.25, 0.5, 0.75, 1; length 1 gives just 1, and 0 throws.
     */
    public float[] parsFloats(int length) {
        float[] ts = new float[length];
        ts[0] = 0;
        int i = 0;
        while (i < ts.length - 1) {
            ts[i + 1] = (i++) * (1f / (length - 1)) + 1f / (length - 1);
        }
        ts[ts.length - 1] = 1;
        return ts;
    }

    // 伯恩斯坦基函数，递归求系数
    private float numLine(float n, float k, float t) {
        if (k > n) return 0;
        if (k == 0)
            return (float) Math.pow(1 - t, n);
        if (k == 1)
            return (float) (n * t * Math.pow(1 - t, n - 1));
        // Applies B(n,k) = (1 - t)·B(n-1,k) + t·B(n-1,k-1) until reaching the k = 0, k = 1 or k >
        // n cases.
        return numLine(n - 1, k, t) * (1 - t) + numLine(n - 1, k - 1, t) * t;
    }
}
