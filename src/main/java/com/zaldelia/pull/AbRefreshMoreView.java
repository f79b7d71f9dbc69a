package com.zaldelia.pull;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Base of a load-more footer: the subclass builds the content view, which is added at once, and
 * answers the pull states.
 */
public abstract class AbRefreshMoreView extends FrameLayout {
    protected Context mContext;
    private final View mContentView;

    public AbRefreshMoreView(Context context) {
        super(context);
        mContext = context;
        // onCreateView and initView run inside this constructor, before a subclass's own fields
        // are initialised, so they must not rely on them.
        mContentView = onCreateView(context);
        addView(mContentView);
        initView();
    }

    protected View findViewFromId(int id) {
        // This searches only the content view.
        return mContentView.findViewById(id);
    }

    protected abstract View onCreateView(Context context);

    protected abstract void initView();

    protected abstract void onPullingUp();

    /** Height the footer must be pulled past before a release loads more. */
    protected abstract int onCreateRefreshLimitHeight();

    protected abstract void onReleaseState();

    protected abstract void onResultSuccess();

    protected abstract void onResultFail();

    protected abstract void onLoadingMore();
}
