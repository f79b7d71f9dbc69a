/*
 * Tests whether a point lies inside a polygon given as ordered vertices, using the crossing-number
 * rule: each edge that straddles the point's height and lies to its right flips the result.
 */
package com.zaldelia.utils;

import android.graphics.PointF;

import androidx.annotation.NonNull;

/**
 * 判断点是否在多边形内   PointInPolygon
 *
 * PNPOLY - Point Inclusion in Polygon Test
 */
public final class PointInPolygon {

    /**
     * 射线法：从测试点向右发出水平射线，统计与多边形各边的交点数，奇数次则在多边形内
     */
    public static boolean pnpoly(@NonNull float[] psX, @NonNull float[] psY, float x, float y) {
        if (psX.length != psY.length) {
            throw new IllegalArgumentException("psX length must eq psY length");
        }

        boolean inside = false;
        // j trails i by one and starts at the last vertex, so the loop also visits the closing
        // edge from the last vertex back to the first.
        for (int i = 0, j = psX.length - 1; i < psX.length; j = i++) {
            // The half-open y test counts a shared vertex once and rejects horizontal edges before
            // the division, so it never divides by zero. Example: square (0,0),(2,0),(2,2),(0,2)
            // and point (1,1): only the edges at x=2 and x=0 straddle y=1; 1<2 flips to true, 1<0
            // does not, so the point is inside.
            if (((psY[i] <= y && y < psY[j])
                    || (psY[j] <= y && y < psY[i]))  //  水平的直线不相交
                    && (x < (psX[j] - psX[i]) * (y - psY[i]) / (psY[j] - psY[i]) + psX[i])) //如果 x 小于交点 x轴坐标 ，则射线从图形的左侧穿过。
                inside = !inside;
        }

        return inside;
    }

    public static boolean pnpoly(@NonNull PointF[] pointFS, float x, float y) {
        boolean inside = false;
        // Same test over PointF vertices; unlike the array overload, it has no length check.
        for (int i = 0, j = pointFS.length - 1; i < pointFS.length; j = i++) {

            if (((pointFS[i].y <= y && y < pointFS[j].y)
                    || (pointFS[j].y <= y && y < pointFS[i].y))
                    && (x < (pointFS[j].x - pointFS[i].x) * (y - pointFS[i].y) / (pointFS[j].y - pointFS[i].y) + pointFS[i].x))
                inside = !inside;
        }

        return inside;
    }

}
