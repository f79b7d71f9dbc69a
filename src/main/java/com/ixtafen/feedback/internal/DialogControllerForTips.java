/*
 * Runs the tips dialog, which has one tips page with reason radio buttons, a text field and a
 * submit button, and submits a new FeedbackContent tagged "tips". As in the main dialog, the tips
 * list is fetched on the scheduler when the singleton has none, then copied in on the main thread
 * and the page refreshed. Typing updates the description and the submit button's enabled state. A
 * checked reason sets the feedback type and unchecks the others, and focus changes recolor an
 * EditText. Submit is enabled once a reason has been chosen or the text is non-empty.
 */
package com.ixtafen.feedback.internal;

import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;

import androidx.annotation.IdRes;
import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatRadioButton;

import com.ixtafen.android.feedback.R;
import com.ixtafen.feedback.Feedback;
import com.ixtafen.feedback.FeedbackLifecycleFragment;
import com.ixtafen.feedback.FeedbackTipsDialog;

import java.io.IOException;
import java.util.List;
import java.util.Objects;

public class DialogControllerForTips implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener, TextWatcher, View.OnFocusChangeListener {

    final FeedbackShared shared;
    final FeedbackLifecycleFragment fragment;

    final FeedbackTipsDialog dialog;
    private final FrameLayout pageLayout;
    final List<String> locales;

    private Page<?> currentPage = null;
    /**
     * Both colors fall back to white when the theme attribute does not resolve.
     */
    private final int textPrimaryColor, textSecondaryColor;
    /**
     * Becomes true on the first reason pick and is never reset, so submit stays enabled after that
     * even with empty text.
     */
    private boolean checked = false;
    private volatile boolean destroyed;

    @NonNull
    private <T extends View> T findView(@IdRes int id) {
        return Objects.requireNonNull(dialog.findViewById(id), "View is null");
    }

    public DialogControllerForTips(
            @NonNull FeedbackTipsDialog dialog,
            @NonNull String country, @NonNull String appId, @NonNull String appName,
            @NonNull FeedbackLifecycleFragment fragment,
            @NonNull Feedback.Settings set,
            @Nullable Feedback.Listener lis) {
        this.dialog = dialog;
        this.fragment = fragment;
        locales = Helper.getLocales(dialog.getContext());
        pageLayout = findView(R.id.feedback_page_parent);
        textPrimaryColor = Helper.resolveAttributeColor(dialog.getContext(),
                R.attr.feedbackTextPrimaryColor, Color.WHITE);
        textSecondaryColor = Helper.resolveAttributeColor(dialog.getContext(),
                R.attr.feedbackTextSecondaryColor, Color.WHITE);

        FeedbackInstance inst = FeedbackInstance.getInst();
        inst.setCurrentTipsController(this);
        // Unlike the main dialog, a new content object is created every time instead of reusing
        // the singleton's.
        FeedbackContent feedbackContent = new FeedbackContent(dialog.getContext(), appId, appName, country, "tips");
        shared = new FeedbackShared(lis, set, appId, feedbackContent);

        findView(R.id.feedback_close).setOnClickListener(this);

        if (inst.getTips().isEmpty()) {
            shared.destroyRequestSubmit();
            shared.requestSubmit = shared.scheduler.submit(this::requestOnlineConfigures);
        }

        // Must run before the cast below, because currentPage is still null until this inflates
        // the tips page.
        switchToTipsPage();

        FeedbackTipsPage page = (FeedbackTipsPage) currentPage;
        page.userInput.addTextChangedListener(this);
        page.submit.setOnClickListener(this);
    }

    private void requestOnlineConfigures() {
        try {
            if (destroyed) {
                return;
            }
            // Raw List: the element type is not checked here, and the items are copied into the
            // singleton's tips list as they are.
            List list = FeedbackLoader.fetchTips(shared.client, shared.appId);
            shared.requestSubmit = null;
            if (destroyed) {
                return;
            }
            shared.scheduler.runOnMainThread(() -> {
                List tips = FeedbackInstance.getInst().getTips();
                tips.clear();
                tips.addAll(list);
                if (destroyed) {
                    return;
                }
                if (currentPage == null) return;
                currentPage.notifyRefresh();
            });
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.feedback_close) {
            dismiss();
        } else if (id == R.id.feedback_submit) {
            @SuppressWarnings("UnnecessaryLocalVariable") FeedbackTipsPage page = (FeedbackTipsPage) currentPage;
            // Submitting without a chosen reason records the type "others".
            if (shared.feedbackContent.getFeedbackTypeId() == null) {
                shared.feedbackContent.setFeedbackType("others", true);
            }
            String desc = page.userInput.getText().toString();
            // Empty text is stored as null and sets the last submit argument to false; any text
            // sets it to true.
            shared.feedbackContent.setDescription(desc.isEmpty() ? null : desc);
            shared.submit(page.submit, page.animView, dialog::dismiss, !desc.isEmpty());
        }
    }

    public void onDestroy() {
        destroyed = true;
        // Always passes true, unlike the main controller's clean flag.
        shared.destroyForTips(true);
    }

    void dismiss() {
        dialog.dismiss();
    }

    private <T extends Page<? extends View>> void switchPage(
            @LayoutRes int layoutId) {
        // Re-switching to the page already shown is a no-op.
        if (currentPage != null && currentPage.getLayoutId() == layoutId) {
            return;
        }
        Page<?> prevPage = currentPage;
        currentPage = Helper.inflatePage(
                dialog.getLayoutInflater(),
                pageLayout,
                layoutId,
                true
        );
        Helper.switchAnim(prevPage, currentPage, pageLayout);
    }

    private void switchToTipsPage() {
        switchPage(FeedbackTipsPage.layoutId());
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        String desc = s.toString();
        applyButton();
        // Stores the raw text, so an emptied field leaves an empty string here; submit turns that
        // into null.
        shared.feedbackContent.setDescription(desc);
    }

    void applyButton() {
        @SuppressWarnings("UnnecessaryLocalVariable") FeedbackTipsPage page = (FeedbackTipsPage) currentPage;
        //noinspection UnnecessaryLocalVariable
        boolean isEnable = checked || page.userInput.getText().length() > 0;
        page.submit.setEnabled(isEnable);
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean isChecked) {
        // Uncheck events are ignored, including those caused by the loop below, so clearing other
        // buttons never changes the type.
        if (!isChecked) return;
        @SuppressWarnings("UnnecessaryLocalVariable") FeedbackTipsPage page = (FeedbackTipsPage) currentPage;
        // Hides the keyboard when a reason is picked while typing.
        if (page.userInput.isFocused()) {
            page.userInput.clearFocus();
            Helper.hideKeyboard(page.userInput);
        }
        // The button's tag must be the String type id; any other tag type fails the cast.
        shared.feedbackContent.setFeedbackType((String) button.getTag(), true);
        checked = true;
        applyButton();
        for (AppCompatRadioButton btn : page.reasonViews) {
            // Unchecks every other reason button so only one stays checked.
            if (btn != button) {
                btn.setChecked(false);
            }
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (!(v instanceof EditText)) return;
        EditText editText = (EditText) v;
        // The focused field uses the primary text color and an unfocused one the secondary.
        editText.setTextColor(hasFocus ? textPrimaryColor : textSecondaryColor);
    }
}
