/*
 * Shows up to four feedback reasons as radio buttons, along with a free-text field and a submit
 * button, for the tips dialog. onFinishInflate looks up the child views and starts the loading
 * animation if FeedbackInstance has no tips yet. setState runs then and again on every
 * notifyRefresh; it fills the buttons from the shared tips list and wires them to the current
 * DialogControllerForTips, which receives check and focus changes. Until both a controller and
 * tips exist, setState leaves the page as inflated.
 */
package com.ixtafen.feedback.internal;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import androidx.annotation.IdRes;
import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatRadioButton;

import com.ixtafen.android.feedback.R;
import com.ixtafen.feedback.view.FeedbackAnimView;

import java.util.List;

public class FeedbackTipsPage extends RelativeLayout implements Page<FeedbackTipsPage> {
  public FeedbackTipsPage(Context context) {
    super(context);
  }

  public FeedbackTipsPage(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public FeedbackTipsPage(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  @LayoutRes
  static int layoutId() {
    return R.layout.feedback_page_tips;
  }

  @NonNull
  private <T extends View> T findView(@IdRes int id) {
    View view = findViewById(id);
    // A missing id fails fast here with IllegalArgumentException, instead of leaving a null field
    // for setState to trip on later.
    if (view == null) {
      throw new IllegalArgumentException("ID does not reference a View inside this View");
    }
    return (T) view;
  }

  AppCompatRadioButton[] reasonViews;
  FeedbackAnimView animView;
  EditText userInput;
  Button submit;

  private void setState() {
    FeedbackInstance inst = FeedbackInstance.getInst();
    DialogControllerForTips c = inst.currentTipsController();
    if (c == null) {
      return;
    }

    List<FeedbackReason> tips = inst.getTips();
    if (tips.isEmpty()) {
      return;
    }

    userInput.setVisibility(VISIBLE);
    submit.setVisibility(VISIBLE);

    userInput.setOnFocusChangeListener(c);

    // at most four reason buttons exist in the layout
    int i = 0;
    for (FeedbackReason tip : tips) {
      AppCompatRadioButton rb = reasonViews[i];
      rb.setVisibility(VISIBLE);
      // The text comes from the first of the controller's locale codes that the tip has a
      // description for, or is null when none matches.
      rb.setText(Helper.getText(c.locales, tip.getDescriptions()));
      rb.setOnCheckedChangeListener(c);
      // The tag carries the tip id, so a listener can read back which reason a button stands for.
      rb.setTag(tip.getId());
      // With six tips, i reaches 4 after the fourth button and the rest are not shown. With two
      // tips, buttons three and four keep whatever visibility the layout gives them, since
      // setState never hides any.
      if (++i >= 4) {
        break;
      }
    }

    animView.loadStop();
  }

  @Override
  public int getLayoutId() {
    return layoutId();
  }

  @Override
  public void notifyRefresh() {
    setState();
  }

  @Override
  protected void onFinishInflate() {
    super.onFinishInflate();

    // In the layout editor the view lookups and FeedbackInstance are skipped, so the preview
    // renders without them.
    if (isInEditMode()) {
      return;
    }
    
    reasonViews = new AppCompatRadioButton[]{
        findView(R.id.feedback_reason_1),
        findView(R.id.feedback_reason_2),
        findView(R.id.feedback_reason_3),
        findView(R.id.feedback_reason_4)
    };
    animView = findView(R.id.feedback_tips_anim);
    userInput = findView(R.id.feedback_tips_user_input);
    submit = findView(R.id.feedback_submit);

    FeedbackInstance inst = FeedbackInstance.getInst();
    if (inst.getTips().isEmpty()) {
      animView.loadLoading();
    } else {
      animView.loadStop();
    }

    setState();
    
  }

  @NonNull
  @Override
  public FeedbackTipsPage self() {
    return this;
  }
}
