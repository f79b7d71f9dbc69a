/*
 * Same lifecycle template as the AppCompat base, built on FragmentActivity. onCreate applies the
 * open transition, checks isInterceptStart, then calls the content, find, view, data and listener
 * hooks in that order. Clicks pass through the ClickEventUtils id filter before
 * onUnDoubleClickView is called, and finish applies the close transition from getFinishAnimId.
 */
package com.zaldelia.lib.ui.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.zaldelia.utils.ClickEventUtils;

public abstract class BaseFragmentActivity extends FragmentActivity implements View.OnClickListener {

    protected final String TAG = getClass().getName();

    /**
     * Protected here, so only subclasses can read it; it is assigned just after super.onCreate.
     */
    protected Context mContext;

    protected void onInitData(@Nullable Bundle savedInstanceState) {
    }

    protected void onInitView() {
    }

    protected int getLayoutId() {
        // Zero means no layout is set in onCreate; the subclass supplies content through
        // onCreateContentView instead.
        return 0;
    }

    protected void onUnDoubleClickView(View view) {
    }

    protected void onInitListener() {
    }

    protected boolean isInterceptStart() {
        return false;
    }

    protected void onCreateContentView(@Nullable Bundle savedInstanceState) {
    }

    protected void onFindView() {
    }

    /**
     * 获取打开Activity设置的动画,
     * 返回值为长度为2的数组 -- {in, out}
     */
    protected int[] getOpenAnimId() {
        // Both entries at -1 means onCreate skips overridePendingTransition.
        return new int[]{-1, -1};
    }

    /**
     * 获取关闭Activity时设置的动画
     * 返回值为长度为2的数组 -- {in, out}
     */
    protected int[] getFinishAnimId() {
        return new int[]{-1, -1};
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        int[] animIds = getOpenAnimId();
        // Either id differing from -1 is enough to apply the pair before super.onCreate runs.
        if (animIds[0] != -1 || animIds[1] != -1) {
            overridePendingTransition(animIds[0], animIds[1]);
        }
        super.onCreate(savedInstanceState);
        mContext = this;
        // When true, no hooks run and finish() applies the close transition at once.
        if (isInterceptStart()) {
            finish();
            return;
        }
        onCreateContentView(savedInstanceState);
        // Called twice, so an override must be stable between the two calls.
        if (getLayoutId() != 0) {
            setContentView(getLayoutId());
        }
        // Hook order matters: views are found before onInitView uses them, and listeners are added
        // after data is loaded.
        onFindView();
        onInitView();
        onInitData(savedInstanceState);
        onInitListener();
    }

    protected void addClickListener(int... ids) {
        for (int id : ids) {
            addClickListener(id);
        }
    }

    /**
     * The view must exist in the layout; otherwise findViewById returns null and the next call
     * throws.
     */
    protected void addClickListener(int id) {
        View v = findViewById(id);
        addClickListener(v);
    }

    protected void addClickListener(View... views) {
        for (View view : views) {
            addClickListener(view);
        }
    }

    protected void addClickListener(View view) {
        view.setOnClickListener(this);
    }

    /**
     * Called when a view has been clicked.
     * <p>
     * 把View的点击事件统一放到此处处理，防重复点击。
     * 需要添加点击事件的View手动调用 addClickListener()方法添加点击事件，
     * 请在onInitListener()中调用
     *
     * @param v The view that was clicked.
     */
    @Override
    public void onClick(View v) {
        // Only clicks that ClickEventUtils.doubleEventView lets through for this id reach
        // onUnDoubleClickView.
        if (!ClickEventUtils.doubleEventView(v.getId())) {
            onUnDoubleClickView(v);
        }
    }

    @Override
    public void finish() {
        // Transition applied after super.finish(), using the ids from getFinishAnimId.
        super.finish();
        int[] animIds = getFinishAnimId();
        if (animIds[0] != -1 || animIds[1] != -1) {
            overridePendingTransition(animIds[0], animIds[1]);
        }
    }
}
