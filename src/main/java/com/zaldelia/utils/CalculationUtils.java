/*
 * Stateless geometry and color helpers for drawing code: point averages, polygon centroids,
 * rectangle, segment and path hit tests, distance, scale clamping and ARGB channel edits. Each
 * method works only on its arguments, and the RectF tests assume left ≤ right and top ≤ bottom.
 */
package com.zaldelia.utils;

import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Region;

import java.util.Iterator;
import java.util.List;

public class CalculationUtils {

    public static PointF getCenterOfPoint(List<PointF> points) {
        Iterator<PointF> it = points.iterator();
        float x = 0f, y = 0f;
        // An empty list divides 0 by 0 and gives NaN.
        if (!points.isEmpty()) {
            // every point contributes both its x and its y
            while (it.hasNext()) {
                PointF p = it.next();
                x += p.x;
                y += p.y;
            }
        }
        x /= (float)points.size();
        y /= (float)points.size();
        // Mean of all points. Example: (0,0),(4,6) gives x=4/2, y=6/2, returned as (2, 3).
        return new PointF(x, y);
    }


    // 求图形的重心坐标
    public static PointF getCenterOfGravityPoint(List<PointF> points) {
        double area = 0.0;
        double px = 0.0, py = 0.0;
        PointF iPoint, jPoint;
        double a = 0.0;
        // Shoelace sum over each edge from point i-1 to point i, where i % l closes the polygon
        // back to the first point; a is the signed area of that edge's triangle with the origin.
        for (int i = 1, l = points.size(); i <= l; i++) {
            iPoint = points.get(i % l);
            jPoint = points.get(i - 1);
            a = ((double) iPoint.x * jPoint.y - (double) jPoint.x * iPoint.y) / 2.0;
            area += a;
            px += a * ((double) iPoint.x + jPoint.x) / 3.0;
            py += a * ((double) iPoint.y + jPoint.y) / 3.0;
        }
        // Dividing by the signed area cancels the winding sign. Example: (0,0),(4,0),(0,4) gives
        // area -8 and px = py = -32/3, so the centroid is (4/3, 4/3). An empty list or zero area
        // yields NaN or infinity.
        return new PointF((float)(px / area), (float)(py / area));
    }

    public static boolean inScreen(RectF rectF, RectF screen) {
        // Strict comparisons, so rectangles that only share an edge do not overlap.
        return rectF.left < screen.right &&
                screen.left < rectF.right &&
                rectF.top < screen.bottom &&
                screen.top < rectF.bottom;
    }

    public static boolean lineInScreen(RectF rectF, float[] pts) {
        if (rectF.contains(pts[0], pts[1]) || rectF.contains(pts[2], pts[3])) {
            return true;
        }
        // pts is one segment as x0, y0, x1, y1. This rejects only when both endpoints lie beyond
        // the same edge, so it tests the segment's bounding box against rectF, not the segment
        // itself.
        if ((rectF.left > pts[0] && rectF.left > pts[2]) ||
                (rectF.right < pts[0] && rectF.right < pts[2]) ||
                (rectF.top > pts[1] && rectF.top > pts[3]) ||
                (rectF.bottom < pts[1] && rectF.bottom < pts[3])) {
            return false;
        }
        return true;
    }

    public static boolean pointInPath(Path path, float x, float y) {
        RectF bounds = new RectF();
        path.computeBounds(bounds, true);
        Region region = new Region();
        // The clip is the exact bounds cut to ints, and x, y are truncated toward zero, so hits
        // are judged on whole pixels.
        region.setPath(path,
                new Region((int)bounds.left, (int)bounds.top, (int)bounds.right, (int)bounds.bottom));
        return region.contains((int)x, (int)y);
    }

    public static float distance(PointF start, PointF end) {
        double x = start.x - end.x;
        double y = start.y - end.y;
        double s = Math.pow(x, 2) + Math.pow(y, 2);
        return (float)Math.sqrt(s);
    }

    public static boolean roughPointInPath(Path path, float x, float y, float deviationScale) {
        RectF bounds = new RectF();
        // false asks for the quicker control-point bounds, which can be larger than the drawn
        // curve.
        path.computeBounds(bounds, false);
        // Each side moves out by size*(scale-1). Example: width 100, scale 1.1 gives dw 10, so the
        // box becomes 120 wide; a scale below 1 shrinks it.
        float dw = bounds.width() * (deviationScale - 1);
        float dh = bounds.height() * (deviationScale - 1);
        bounds.set(bounds.left - dw, bounds.top - dh, bounds.right + dw, bounds.bottom + dh);
        return bounds.contains(x, y);
    }

    public static float[] getRectFPoints(RectF rectF) {
        // Corners as x, y pairs: top-left, top-right, bottom-left, bottom-right.
        return new float[] {
                rectF.left, rectF.top, rectF.right, rectF.top,
                rectF.left, rectF.bottom, rectF.right, rectF.bottom
        };
    }

    public static float postScale(float defScale, float value, float minValue, float maxValue) {
        // Clamps value into [minValue, maxValue], then divides by defScale. Example: defScale 2,
        // value 5, range 1..4 gives 4/2 = 2.
        if (value < minValue) {
            return minValue / defScale;
        } else if (value > maxValue) {
            return maxValue / defScale;
        } else {
            return value / defScale;
        }
    }

    public static float postScale(float curScale, float defScale, float value, float minValue, float maxValue) {
        // Same clamp, applied after multiplying by curScale. Example: curScale 2, value 3, range
        // 1..4, defScale 2: 6 clamps to 4, returns 2.
        value *= curScale;
        if (value < minValue) {
            return minValue / defScale;
        } else if (value > maxValue) {
            return maxValue / defScale;
        } else {
            return value / defScale;
        }
    }

    public static int setColorAlpha(int color, int alpha) {
        // 最大值:255
        int MAX_ALPHA = 255;
        // alpha is clamped into one byte, and color's own alpha byte is discarded.
        if (alpha < 0) {
            alpha = 0;
        }
        if (alpha > MAX_ALPHA) {
            alpha = MAX_ALPHA;
        }
        int r = (color >> 16) & 0xFF;
        int g = (color >> 8) & 0xFF;
        int b = color & 0xFF;
        return alpha << 24 | (r << 16) | (g << 8) | b;
    }

    public static int calculationFrameColor(int color, int offsetA, int offsetR, int offsetG, int offsetB) {
        int a = (color >> 24) & 255;
        int r = (color >> 16) & 255;
        int g = (color >> 8) & 255;
        int b = color & 255;
        // Each channel drops by its offset and floors at 0. Example: alpha 255 with offsetA 55
        // gives 200; r 30 with offsetR 50 gives 0.
        a = a > offsetA ? a - offsetA : 0;
        r = r > offsetR ? r - offsetR : 0;
        g = g > offsetG ? g - offsetG : 0;
        b = b > offsetB ? b - offsetB : 0;
        color = (a << 24) | (r << 16) | (g << 8) | b;
        return color;
    }

}
