/*
 * Evaluates points on a Bézier curve of any degree from an array of control points, and builds
 * evenly spaced t values for sampling that curve. parsBezierPoints weights each control point by a
 * Bernstein coefficient from the recursive numLine, and parsFloats supplies the t values for
 * repeated calls.
 */
package com.talrito.zhiweibao.utils.MyUtils;

import android.graphics.PointF;

/**
 * 贝塞尔曲线的帮助类
 */
public class BezierUtils {
    private static BezierUtils bezierUtils = null;

    public static BezierUtils getInstance() {
        if (bezierUtils == null) bezierUtils = new BezierUtils();
        return bezierUtils;
    }

    /**
     * 解析贝塞尔曲线 输入贝塞尔控制点 float[1为数量][2为i-point,j-point为该点的坐标]  t为贝塞尔曲线系数（取值0-1）
     *
     * @param points float[1为数量][2为i-point,j-point为该点的坐标]
     * @param t      贝塞尔曲线系数（取值0-1）
     * @return 曲线上的点
     */
    public PointF parsBezierPoints(float[][] points, float t) {
        PointF pointF = new PointF();
        // The degree is one less than the point count, so 3 points make a quadratic; at t = 0.5
        // the weights are 0.25, 0.5 and 0.25.
        float n = points.length - 1;
        for (int i = 0; i < points.length; i++) {
            pointF.x += numLine(n, i, t) * points[i][0];
            pointF.y += numLine(n, i, t) * points[i][1];
        }
        return pointF;
    }

    /**
     * 获取解析贝塞尔曲线的系数
     *
     * @param num 数量
     * @return float[num]
     */
    public float[] parsFloats(int num) {
        float[] floats = new float[num];
        floats[0] = 0;
        for (int i = 0; i < floats.length - 1; i++) {
            // Entry i+1 is (i+1)/(num-1), so num = 5 yields 0, 0.25, 0.5, 0.75, 1.
            floats[i + 1] = 1.0F / (num - 1) * i + 1.0F / (num - 1);
        }
        // Pins the end to exactly 1 against float rounding; with num = 1 this overwrites the
        // single 0.
        floats[floats.length - 1] = 1;
        return floats;
    }

    /**
     * 贝塞尔曲线系数
     *
     * @param m 最高次幂
     * @param i 项序号
     * @param t 百分比
     * @return 第i项的系数
     */
    private float numLine(float m, float i, float t) {
        if (i > m) {
            return 0;
        } else if (i == 0) {
            return (float) Math.pow(1 - t, m);
        } else if (i == 1) {
            return (float) (m * t * Math.pow(1 - t, m - 1));
        } else {
            // Recurrence B(m,i) = (1-t)·B(m-1,i) + t·B(m-1,i-1), equal to C(m,i)·t^i·(1-t)^(m-i);
            // terms with i > m drop to 0.
            return numLine(m - 1, i, t) * (1 - t) + numLine(m - 1, i - 1, t) * t;
        }
    }
}
