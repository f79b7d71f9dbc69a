/*
 * Supplies a fragment base whose first onCreateView inflates the layout from getLayoutId through
 * setContentView, caches the view in mView, and runs the hooks onFindView, onInitView, onInitData,
 * onLazyData and onInitListener. The flags isInit, isFragmentVisible and isLazyEnd together make
 * onLazyData run once, at the first moment the fragment is both initialized and marked visible
 * through setUserVisibleHint, whichever of the two calls comes last. Registered clicks go through
 * the ClickEventUtils filter to onUnDoubleClickView.
 */
package com.zaldelia.lib.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.zaldelia.utils.ClickEventUtils;

public abstract class BaseV4Fragment extends Fragment implements View.OnClickListener {

    public Context mContext;
    public View mView;
    public ViewGroup mViewGroup;
    private boolean isInit = false;
    private boolean isFragmentVisible = false;
    private boolean isLazyEnd = false;
    protected final String TAG = getClass().getName();

    protected int getLayoutId() {
        return 0;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Later calls skip setup and return the cached mView, so the hooks run once per fragment
        // instance, not once per view creation.
        if (!isInit) {
            mContext = getContext();
            mViewGroup = container;
            isInit = true;
            mView = setContentView(inflater, container, savedInstanceState);
            onFindView();
            onInitView();
            onInitData();
            // If setUserVisibleHint(true) came before the view existed, isFragmentVisible is
            // already true and onLazyData runs here.
            lazyData();
            onInitListener();
        }
        return mView;
    }

    protected View setContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(getLayoutId(), container, false);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        isFragmentVisible = isVisibleToUser;
        lazyData();
        // Visibility callbacks are held back until the first onCreateView has run. Hints before
        // that only record isFragmentVisible.
        if (isInit) {
            if (isVisibleToUser) {
                onFragmentVisible();
            } else {
                onFragmentHint();
            }
        }
    }

    public View findViewById(int id) {
        // mView is null until onCreateView has run.
        return mView.findViewById(id);
    }

    protected void onFindView() {

    }

    protected void onInitView() {

    }

    protected void onInitData() {

    }

    private void lazyData() {
        if (isLazyEnd || !isInit || !isFragmentVisible) {
            return;
        }
        isLazyEnd = true;
        onLazyData();
    }

    protected void onLazyData() {

    }

    public void onFragmentVisible() {

    }

    public void onFragmentHint() {

    }

    protected void onInitListener() {

    }

    protected void onUnDoubleClickView(View v) {

    }

    protected void addClickListener(int id) {
        addClickListener(findViewById(id));
    }

    protected void addClickListener(View... views) {
        for (View view : views) {
            addClickListener(view);
        }
    }

    protected void addClickListener(int... ids) {
        for (int id : ids) {
            addClickListener(id);
        }
    }

    public void addClickListener(View view) {
        view.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (ClickEventUtils.doubleEventView(v.getId())) {
            return;
        }
        onUnDoubleClickView(v);
    }
}
