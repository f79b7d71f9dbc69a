/*
 * Animation that tilts a view about the horizontal axis through its center, using a Camera to give
 * the rotation perspective. The angle moves linearly with interpolated time, from the start angle
 * across a given span.
 */
package com.zaldelia.ixtafen.draw.puzzle.ui.animation;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class XRotateAnimation extends Animation {
    private Camera camera = new Camera();
    private int centerX;
    private int centerY;
    private float mFromDegree;
    private float mDegree;

    // 构造函数，起始角度和旋转角度作为参数传入
    public XRotateAnimation(float fromDegrees, float degrees) {
        // degrees is a span, not an end angle: starting from 30 with a span of 60, the view ends
        // at 90.
        mFromDegree = fromDegrees;
        mDegree = degrees;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        // 根据interpolatedTime这个值计算当前旋转动画旋转到的角度（目前旋转到的角度 = 开始角度 + interpolatedTime * 角度跨度）
        float degrees = mFromDegree + (mDegree * interpolatedTime);
        Matrix matrix = t.getMatrix();
        // save and restore stop each frame's rotation from adding onto the previous one.
        camera.save();
        // 绕X轴旋转到当前角度
        camera.rotateX(degrees);
        camera.getMatrix(matrix);
        camera.restore();
        // 根据之前拿到的中心位置位移图片
        matrix.preTranslate(-centerX, -centerY);
        // 将位移后的图片恢复至中心位置
        matrix.postTranslate(centerX, centerY);
    }

    // 初始化时根据视图尺寸计算中心点
    @Override
    public void initialize(int w, int h, int parentw, int parenth) {
        super.initialize(w, h, parentw, parenth);

        // 旋转的中心点为视图的中心坐标
        centerX = w / 2;
        centerY = h / 2;
    }
}
