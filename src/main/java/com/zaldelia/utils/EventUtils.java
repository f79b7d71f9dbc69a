/*
 * Classifies a touch by its start and end points as a horizontal or vertical swipe, or a press
 * that stayed put, all against one shared threshold, and hit-tests a point against a view's window
 * rectangle.
 */
package com.zaldelia.utils;

import android.graphics.RectF;
import android.view.View;

public class EventUtils {
    /**
     * Threshold in the same units as the coordinates passed in.
     */
    private static float DISTANCE_NORMAL = 10;

    public static boolean isHorizontalBevel(float startX, float startY, float endX, float endY) {
        double s = Math.pow(startX - endX, 2) + Math.pow(startY - endY, 2);
        float distance = (float)Math.sqrt(s);
        // Bevel tests the straight-line distance, Move only the dominant axis. Example: (0,0) to
        // (8,7) is about 10.6 long and passes isHorizontalBevel, but dx 8 fails isHorizontalMove.
        // Equal dx and dy is neither direction.
        return distance > DISTANCE_NORMAL
                && Math.abs(endX - startX) > Math.abs(endY - startY);

    }

    public static boolean isVerticalBevel(float startX, float startY, float endX, float endY) {
        double s = Math.pow(startX - endX, 2) + Math.pow(startY - endY, 2);
        float distance = (float)Math.sqrt(s);

        return distance > DISTANCE_NORMAL
                && Math.abs(endY - startY) > Math.abs(endX - startX);
    }

    public static boolean isHorizontalMove(float startX, float startY, float endX, float endY) {
        return Math.abs(endX - startX) > DISTANCE_NORMAL
                && Math.abs(endX - startX) > Math.abs(endY - startY);
    }

    public static boolean isVerticalMove(float startX, float startY, float endX, float endY) {
        return Math.abs(endY - startY) > DISTANCE_NORMAL
                && Math.abs(endY - startY) > Math.abs(endX - startX);
    }

    /**
     * True when both axes move less than the threshold, so a drag along either axis does not
     * count.
     */
    public static boolean isLongPress(float startX, float startY, float endX, float endY) {
        return Math.abs(endX - startX) < DISTANCE_NORMAL
                && Math.abs(endY - startY) < DISTANCE_NORMAL;
    }

    //判断触屏点是不是在View内
    public static boolean isViewAction(View v, float x, float y) {
        int[] l = new int[2];
        RectF rect = new RectF();
        // This gives the view's top-left in window coordinates, so x and y must be window
        // coordinates too.
        v.getLocationInWindow(l);
        rect.left = l[0];
        rect.top = l[1];
        rect.right = l[0] + v.getWidth();
        rect.bottom = l[1] + v.getHeight();
        // GONE or disabled views never count as hit; an INVISIBLE view still can.
        return rect.contains(x, y)
                && v.getVisibility() != View.GONE
                && v.isEnabled();
    }
}
