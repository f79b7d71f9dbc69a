package com.ixtafen.feedback.internal;

import android.view.View;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;

/**
 * A page of a feedback dialog: the view inflated from its layout, refreshed when the online
 * reasons or tips arrive.
 */
interface Page<T extends View> {
    @LayoutRes
    int getLayoutId();

    /**
     * Called once the online reasons or tips arrive, so the page can show them.
     */
    void notifyRefresh();

    /**
     * The page's own view, typed so callers need no cast.
     */
    @NonNull
    T self();
}
