/*
 * Tips version of the feedback dialog, which Feedback.showTips opens without the recovery step.
 * Like FeedbackDialog, it applies the Settings theme and paddings and sizes its window for phone,
 * sw600dp and landscape screens. It builds a DialogControllerForTips in onCreate and calls that
 * controller's onDestroy when the dialog is dismissed.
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
import com.ixtafen.feedback.internal.DialogControllerForTips;
import com.ixtafen.feedback.internal.Helper;

@SuppressWarnings("DuplicateExpressions")
public class FeedbackTipsDialog extends Dialog implements DialogInterface.OnDismissListener {

  private final Feedback.Settings settings;
  private final String verName;
  private final String appId;
  private final String appSecret;
  private final FeedbackLifecycleFragment fragment;
  private final Feedback.Listener listener;

  private DialogControllerForTips controller;

  public FeedbackTipsDialog(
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

    setCanceledOnTouchOutside(false);
    setOnDismissListener(this);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.feedback_tips_dialog);
    Window window = getWindow();
    if (null == window) {
      return;
    }

    final boolean sw600dp = Helper.isSW600dp(getContext());
    Margin paddings = !sw600dp ? settings.paddings : settings.sw600dpPaddings;
    ((ViewGroup) findViewById(R.id.feedback_root_layout)).setPadding(
        Helper.dip2px(getContext(), paddings.left),
        Helper.dip2px(getContext(), paddings.top),
        Helper.dip2px(getContext(), paddings.right),
        Helper.dip2px(getContext(), paddings.bottom)
    );

    // Portrait width in dp is min(minWidth, minWidth - 30 + left + right); for example, 320 with
    // paddings 5 and 5 gives 300.
    int minWidth = sw600dp ? 380 : 320;
    int realWidth = (int) (minWidth - 30f + paddings.left + paddings.right);
    int width = Math.min(minWidth, realWidth);
    int height = WindowManager.LayoutParams.WRAP_CONTENT;
    // In landscape the width becomes min(420, 400 + left + right). The height is capped at the
    // converted 420 dp value only when the app screen height is greater than it; otherwise it
    // stays WRAP_CONTENT. No landscape flag is passed to this controller.
    if (getContext().getResources().getConfiguration().orientation
        == Configuration.ORIENTATION_LANDSCAPE) {
      width = (int) Math.min(420, 400f + paddings.left + paddings.right);

      int windowHeightX = Helper.getAppScreenHeight(window);
      int maxHeight = (int) Helper.dip2px(getContext(), 420);
      height = windowHeightX > maxHeight ? maxHeight : height;
    }

    // The controller receives the same version string, ids, Settings, lifecycle fragment and
    // listener that showTips supplied.
    controller = new DialogControllerForTips(this, verName, appId, appSecret, fragment, settings, listener);

    window.setLayout(Helper.dip2px(getContext(), width), height);
    window.setBackgroundDrawable(null);

    // Debug mode shows a bordered overlay view.
    if (settings.debug) {
      View debugView = findViewById(R.id.feedback_debug_view);
      debugView.setBackgroundResource(R.drawable.feedabck_debug_border);
      debugView.setVisibility(View.VISIBLE);
    }
  }

  /**
   * Tears down the controller however the dialog was dismissed.
   */
  @Override
  public void onDismiss(DialogInterface dialog) {
    controller.onDestroy();
  }
}
