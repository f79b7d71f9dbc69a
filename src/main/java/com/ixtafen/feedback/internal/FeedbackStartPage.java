/*
 * Holds the first page: up to four reason buttons filled from FeedbackInstance's reason list, plus
 * an animation that shows loading while no reasons are loaded and stops once some exist. Each
 * button routes through the current main controller according to its reason's flags. In-app
 * reasons hide the dialog and open a FeedbackInAppDialog, terminal reasons record the type and
 * jump to the finish page, and all other reasons open the main page. notifyRefresh repeats the
 * same fill, so reasons loaded later appear without re-inflation.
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
import androidx.annotation.Nullable;

import com.ixtafen.android.feedback.R;
import com.ixtafen.feedback.FeedbackInAppDialog;
import com.ixtafen.feedback.view.FeedbackAnimView;

public final class FeedbackStartPage extends RelativeLayout implements Page<FeedbackStartPage> {

    private Button[] reasonViews;
    private FeedbackAnimView animView;

    public FeedbackStartPage(Context context) {
        super(context);
    }

    public FeedbackStartPage(Context context, @Nullable AttributeSet set) {
        super(context, set);
    }

    public FeedbackStartPage(Context context, @Nullable AttributeSet set, int defStyleAttr) {
        super(context, set, defStyleAttr);
    }

    /**
     * Unchecked cast to T. A missing id throws IllegalArgumentException, whereas the other two
     * pages throw NullPointerException.
     */
    @NonNull
    private <T extends View> T requireView(@IdRes int id) {
        View view = findViewById(id);
        if (view != null) {
            return (T) view;
        } else {
            throw new IllegalArgumentException("ID does not reference a View inside this View");
        }
    }

    @LayoutRes
    static int layoutId() {
        return R.layout.feedback_page_start;
    }

    private void setState() {
        FeedbackInstance instance = FeedbackInstance.getInst();
        final DialogControllerForMain controller = instance.currentController();
        // With no current controller there is nothing to route clicks to, so the buttons stay as
        // inflated.
        if (controller == null) {
            return;
        }
        int i = 0;
        // Reasons past the fourth are ignored because i is checked after each increment. Example:
        // with 6 reasons, buttons 0 to 3 are filled, i reaches 4 and the loop breaks.
        for (FeedbackReason tip : instance.getReasons()) {
            Button reasonView = reasonViews[i];
            reasonView.setVisibility(View.VISIBLE);
            reasonView.setText(Helper.getText(controller.locales, tip.getDescriptions()));
            // The listener uses the controller captured in this call, not whichever controller is
            // current at click time.
            reasonView.setOnClickListener(v -> {
                if (tip.isInAppReason()) {
                    controller.hide();
                    controller.shared.feedbackContent.setFeedbackType(tip.getId(), tip.isRequired());
                    new FeedbackInAppDialog(v.getContext(), controller, controller.shared.settings).show();
                } else if (tip.isTerminal()) {
                    controller.shared.feedbackContent.setFeedbackType(tip.getId(), tip.isRequired());
                    controller.switchToFinishedPage();
                } else {
                    controller.switchToMainPage(tip, tip.isRequired(), tip.isRequired());
                }
            });
            i++;
            if (i >= 4) {
                break;
            }
        }
        // Stops the loading animation once reasons exist; with an empty list it keeps running.
        if (!instance.getReasons().isEmpty()) {
            animView.loadStop();
        }
    }

    @Override
    public int getLayoutId() {
        return FeedbackStartPage.layoutId();
    }

    @Override
    public void notifyRefresh() {
        setState();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // In the layout editor, the lookups and all access to FeedbackInstance are skipped.
        if (isInEditMode()) {
            return;
        }
        reasonViews = new Button[4];
        reasonViews[0] = requireView(R.id.feedback_reason_1);
        reasonViews[1] = requireView(R.id.feedback_reason_2);
        reasonViews[2] = requireView(R.id.feedback_reason_3);
        reasonViews[3] = requireView(R.id.feedback_reason_4);
        animView = requireView(R.id.feedback_start_anim);
        if (FeedbackInstance.getInst().getReasons().isEmpty()) {
            animView.loadLoading();
        } else {
            animView.loadStop();
        }
        // Fills the buttons right away if reasons and a controller are already available;
        // otherwise notifyRefresh fills them later.
        setState();
    }

    @NonNull
    @Override
    public FeedbackStartPage self() {
        return this;
    }
}
