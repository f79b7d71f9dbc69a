/*
 * Shown before the main feedback dialog when FeedbackInstance already holds content, with two
 * buttons: feedback_recreate clears that content and feedback_import keeps it. Either click
 * dismisses this dialog and then calls the listener it was given, which is where Feedback.show
 * opens the feedback dialog. Padding and width follow the Settings rules shared with the other
 * dialogs.
 */
package com.ixtafen.feedback;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;

import com.ixtafen.android.feedback.R;
import com.ixtafen.feedback.internal.FeedbackInstance;
import com.ixtafen.feedback.internal.Helper;

@SuppressWarnings("DuplicateExpressions")
public final class FeedbackRecoveryDialog extends Dialog implements View.OnClickListener {

  private final Feedback.Settings settings;
  private final View.OnClickListener listener;

  public FeedbackRecoveryDialog(
      @NonNull Context context, @NonNull Feedback.Settings settings,
      @NonNull View.OnClickListener listener) {
    super(context, settings.themeId);
    this.settings = settings;
    this.listener = listener;

    setCanceledOnTouchOutside(false);
  }

  @Override
  public void dismiss() {
    super.dismiss();
  }

  @Override
  public void onClick(View v) {
    // Clears the content before dismissing and calling the listener, so whatever the listener
    // opens finds it already gone; the import button skips this step.
    if (v.getId() == R.id.feedback_recreate) {
      FeedbackInstance.getInst().cleanContent();
    }
    dismiss();
    listener.onClick(v);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.feedback_recovery_dialog);

    final boolean sw600dp = Helper.isSW600dp(getContext());
    Margin paddings = !sw600dp ? settings.paddings : settings.sw600dpPaddings;
    ((ViewGroup) findViewById(R.id.feedback_root_layout)).setPadding(
        Helper.dip2px(getContext(), paddings.left),
        Helper.dip2px(getContext(), paddings.top),
        Helper.dip2px(getContext(), paddings.right),
        Helper.dip2px(getContext(), paddings.bottom)
    );
    // Buttons are bound before the window check, so their clicks work even if getWindow returns
    // null.
    findViewById(R.id.feedback_recreate).setOnClickListener(this);
    findViewById(R.id.feedback_import).setOnClickListener(this);

    Window window = getWindow();
    if (null == window) return;

    // Width is min(minWidth, minWidth - 30 + left + right) in dp; for example, on sw600dp 380 - 30
    // + 12 + 12 = 374. There is no landscape adjustment.
    int minWidth = (sw600dp ? 380 : 320);
    int realWidth = (int) (minWidth - 30f + paddings.left + paddings.right);
    int width = Math.min(minWidth, realWidth);

    window.setLayout(
         Helper.dip2px(getContext(), width), WindowManager.LayoutParams.WRAP_CONTENT
    );
    window.setBackgroundDrawable(null);

    if (settings.debug) {
      View debugView = findViewById(R.id.feedback_debug_view);
      debugView.setBackgroundResource(R.drawable.feedabck_debug_border);
      debugView.setVisibility(View.VISIBLE);
    }
  }
}
