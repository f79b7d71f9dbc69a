/*
 * Secondary dialog opened for an existing DialogControllerForMain. It builds a
 * DialogControllerForInApp from that parent and this dialog, then applies the Settings theme and
 * paddings and sizes the window. On dismissal, the listener registered in the constructor calls
 * the child controller's onDestroy.
 */
package com.ixtafen.feedback;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;

import com.ixtafen.android.feedback.R;
import com.ixtafen.feedback.internal.DialogControllerForInApp;
import com.ixtafen.feedback.internal.DialogControllerForMain;
import com.ixtafen.feedback.internal.Helper;

@SuppressWarnings("DuplicateExpressions")
public class FeedbackInAppDialog extends Dialog implements DialogInterface.OnDismissListener {

  private final DialogControllerForMain parentController;
  private final Feedback.Settings settings;
  private DialogControllerForInApp controller;

  public FeedbackInAppDialog(
      @NonNull Context context, @NonNull DialogControllerForMain parent,
      @NonNull Feedback.Settings settings) {
    super(context, settings.themeId);
    this.parentController = parent;
    this.settings = settings;

    setCanceledOnTouchOutside(false);
    setOnDismissListener(this);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.feedback_in_app_dialog);
    // The controller is built before the window check, so it exists even when getWindow returns
    // null.
    controller = new DialogControllerForInApp(this, parentController);

    Window window = getWindow();
    if (null == window) return;

    final boolean sw600dp = Helper.isSW600dp(getContext());
    Margin paddings = !sw600dp ? settings.paddings : settings.sw600dpPaddings;
    ViewGroup viewGroup = findViewById(R.id.feedback_root_layout);
    viewGroup.setPadding(
      Helper.dip2px(getContext(), paddings.left),
      Helper.dip2px(getContext(), paddings.top),
      Helper.dip2px(getContext(), paddings.right),
      Helper.dip2px(getContext(), paddings.bottom)
    );
    // Forces the root layout to wrap its content vertically, whatever the layout file sets.
    ViewGroup.LayoutParams layoutParams = viewGroup.getLayoutParams();
    layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
    viewGroup.setLayoutParams(layoutParams);

    // Uses the same width rule as the main dialog: min(minWidth, minWidth - 30 + left + right) in
    // dp. Landscape switches to min(420, 400 + left + right); for example, 400 + 10 + 10 gives
    // 420. Unlike the main dialog, the height here is always WRAP_CONTENT.
    int minWidth = (sw600dp ? 380 : 320);
    int realWidth = (int) (minWidth - 30f + paddings.left + paddings.right);
    int dialogWidth = Math.min(minWidth, realWidth);
    if (getContext().getResources().getConfiguration().orientation
        == Configuration.ORIENTATION_LANDSCAPE) {
      realWidth = (int) (400f + paddings.left + paddings.right);
      dialogWidth = Math.min(420, realWidth);
    }

    window.setLayout(Helper.dip2px(getContext(), dialogWidth), WindowManager.LayoutParams.WRAP_CONTENT);
    window.setBackgroundDrawable(null);
  }

  @Override
  public void onDismiss(DialogInterface dialog) {
    controller.onDestroy();
  }
}
