/*
 * Holds the finish page, a RelativeLayout that implements Page. onFinishInflate looks up the
 * finish button and the animation view once, and the getters then hand them out. A getter called
 * before inflation completes throws a NullPointerException carrying its message. notifyRefresh
 * does nothing, and self returns this so that code typed against Page gets the concrete class
 * back.
 */
package com.ixtafen.feedback.internal;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import androidx.annotation.IdRes;
import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;

import com.ixtafen.android.feedback.R;
import com.ixtafen.feedback.view.FeedbackAnimView;

import java.util.Objects;

public class FeedbackFinishPage extends RelativeLayout implements Page<FeedbackFinishPage> {

    private Button finishButton;
    private FeedbackAnimView animView;

    public FeedbackFinishPage(Context context) {
        super(context);
    }

    public FeedbackFinishPage(Context context, AttributeSet set) {
        super(context, set);
    }

    public FeedbackFinishPage(Context context, AttributeSet set, int defStyleAttr) {
        super(context, set, defStyleAttr);
    }

    /**
     * Generic lookup whose T is inferred from the assignment target. A missing id throws here
     * rather than failing later. A view of the wrong type shows up as a ClassCastException at the
     * caller's assignment.
     */
    @NonNull
    private <T extends View> T requireView(@IdRes int id) {
        T view = findViewById(id);
        if (view == null) {
            throw new NullPointerException("View is null");
        }
        return view;
    }

    /**
     * Static, so the layout id can be read without an instance; getLayoutId delegates here.
     */
    @LayoutRes
    static int layoutId() {
        return R.layout.feedback_page_finish;
    }

    @NonNull
    public FeedbackAnimView getAnimView() {
        Objects.requireNonNull(animView, "Call must be after onFinishInflate.");
        return animView;
    }

    @NonNull
    public Button getFinishButton() {
        Objects.requireNonNull(finishButton, "Call must be after onFinishInflate.");
        return finishButton;
    }

    @Override
    public int getLayoutId() {
        return FeedbackFinishPage.layoutId();
    }

    @Override
    public void notifyRefresh() {

    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Both lookups must succeed or inflation fails. Until this runs, both fields stay null and
        // the getters throw.
        finishButton = requireView(R.id.feedback_finish_button);
        animView = requireView(R.id.feedback_finish_anim);
    }

    @NonNull
    @Override
    public FeedbackFinishPage self() {
        return this;
    }

}
