/*
 * Main feedback dialog. It applies the Settings theme and paddings, sizes its window for phone,
 * sw600dp and landscape screens, and hands its views to a DialogControllerForMain built in
 * onCreate. However the dialog is dismissed, the dismiss listener registered in the constructor
 * calls the controller's onDestroy.
 */
package com.ixtafen.feedback;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ixtafen.android.feedback.R;
import com.ixtafen.feedback.internal.DialogControllerForMain;
import com.ixtafen.feedback.internal.Helper;

@SuppressWarnings("DuplicateExpressions")
public final class FeedbackDialog extends Dialog implements DialogInterface.OnDismissListener {

  private final Feedback.Settings settings;
  private final String verName;
  private final String appId;
  private final String appSecret;
  private final FeedbackLifecycleFragment fragment;
  private final Feedback.Listener listener;

  private DialogControllerForMain controller;

  public FeedbackDialog(
      @NonNull Context context, @NonNull String verName, @NonNull String appId,
      @NonNull String appSecret, @NonNull Feedback.Settings settings,
      @NonNull FeedbackLifecycleFragment fragment, @Nullable Feedback.Listener listener) {
    super(context, settings.themeId);
    this.settings = settings;
    this.verName = verName;
    this.appId = appId;
    this.appSecret = appSecret;
    this.fragment = fragment;
    this.listener = listener;

    // Touches outside the window do not close the dialog.
    setCanceledOnTouchOutside(false);
    setOnDismissListener(this);
  }

  @Override
  public void onBackPressed() {
    super.onBackPressed();
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.feedback_dialog);
    Window window = getWindow();
    if (null == window) return;

    // Picks the padding set that matches the screen class; the same values also widen or narrow
    // the window below.
    final boolean sw600dp = Helper.isSW600dp(getContext());
    Margin paddings = !sw600dp ? settings.paddings : settings.sw600dpPaddings;
    ((ViewGroup) findViewById(R.id.feedback_root_layout)).setPadding(
        Helper.dip2px(getContext(), paddings.left),
        Helper.dip2px(getContext(), paddings.top),
        Helper.dip2px(getContext(), paddings.right),
        Helper.dip2px(getContext(), paddings.bottom)
    );

    // Portrait width in dp is min(minWidth, minWidth - 30 + left + right). For example, 320 with
    // paddings 10 and 10 gives min(320, 310) = 310. Horizontal padding that totals 30 or more
    // keeps the width at minWidth.
    int minWidth = (sw600dp ? 380 : 320);
    int realWidth = (int) (minWidth - 30f + paddings.left + paddings.right);
    int width = Math.min(minWidth, realWidth);
    int height = WindowManager.LayoutParams.WRAP_CONTENT;

    boolean landscape = getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    boolean computeLandscape = false;
    // Landscape replaces the width with min(420, 400 + left + right); for example, paddings 0 and
    // 0 give 400. When the app screen height is greater than the dip2px value of 420, the height
    // is capped at that value. On shorter screens the height stays WRAP_CONTENT and
    // computeLandscape is set to true for the controller.
    if (landscape) {
      width = (int) Math.min(420, 400f + paddings.left + paddings.right);

      int windowHeightX = Helper.getAppScreenHeight(window);
      int maxHeight = (int) Helper.dip2px(getContext(), 420);
      height = windowHeightX > maxHeight ? maxHeight : height;
      if (windowHeightX <= maxHeight) computeLandscape = true;
    }

    // The controller is built after the landscape check because it needs computeLandscape.
    controller = new DialogControllerForMain(this, verName, appId, appSecret, fragment, settings, listener, computeLandscape);

    // Only the width goes through dip2px here; the height is already either WRAP_CONTENT or the
    // converted cap.
    window.setLayout(Helper.dip2px(getContext(), width), height);
    window.setBackgroundDrawable(null);


    if (settings.debug) {
      View debugView = findViewById(R.id.feedback_debug_view);
      debugView.setBackgroundResource(R.drawable.feedabck_debug_border);
      debugView.setVisibility(View.VISIBLE);
    }
  }

  @Override
  public void onDismiss(DialogInterface dialog) {
    // Releases the controller that onCreate created.
    controller.onDestroy();
  }
}
