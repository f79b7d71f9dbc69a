package com.ixtafen.feedback.view;

import android.view.View;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;

/**
 * A fixed part of a feedback layout: its root view and the views looked up inside it.
 */
public class FinalLayout<T extends View> {
    @NonNull
    public final T root;

    public FinalLayout(@NonNull T root) {
        this.root = root;
    }

    /**
     * Looks only inside root; findViewById gives null when the id is not there.
     */
    protected final View $(@IdRes int id) {
        return root.findViewById(id);
    }
}
