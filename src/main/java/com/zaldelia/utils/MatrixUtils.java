/*
 * Helpers for android.graphics.Matrix: reading one of its nine values, and building a matrix that
 * centers content of a given size in a view and scales it to fit.
 */
package com.zaldelia.utils;

import android.graphics.Matrix;

public class MatrixUtils {

    /**
     * 获取 Matrix 中的 value
     *
     * @param m     matrix
     * @param which 取值
     * @return float value
     */
    public static float getMatrixValue(Matrix m, int which) {
        // which indexes the nine values in Matrix order (0 to 8); any other index throws
        // ArrayIndexOutOfBoundsException.
        float[] f = new float[9];
        m.getValues(f);
        return f[which];
    }

    public static float getMinScale(float vWidth, float vHeight, float bWidth, float bHeight) {
        return Math.min(vWidth / bWidth, vHeight / bHeight);
    }

    /**
     * 适应View的Matrix
     */
    public static void setAdapterMatrix(Matrix matrix, float[] bound, float width, float height) {
        // bound holds the content width, then height. Example: a 1000x500 view and 200x100 content
        // translate by (400, 200), which centers the content, then scale by min(5, 5) = 5 about
        // the view center.
        float left = (width - bound[0]) / 2;
        float top = (height - bound[1]) / 2;
        matrix.setTranslate(left, top);
        float scale = getMinScale(width, height, bound[0], bound[1]);
        matrix.postScale(scale, scale, width / 2f, height / 2f);
    }

    public static void setAdapterMatrix(Matrix matrix, float scaleFactor, float[] bound, float width, float height) {
        float left = (width - bound[0]) / 2;
        float top = (height - bound[1]) / 2;
        matrix.setTranslate(left, top);
        float scale = getMinScale(width, height, bound[0], bound[1]);
        // scaleFactor multiplies the fit scale, so 1 gives the same matrix as the other overload.
        matrix.postScale(scaleFactor * scale, scaleFactor * scale, width / 2f, height / 2f);
    }
}
