/*
 * Public entry point that opens the feedback dialogs on a FragmentActivity. Callers can build a
 * Settings with chained setters, then call show or showTips. The shorter overloads read the app id
 * and secret from string resources and pass null settings and listener. show first asks
 * FeedbackInstance whether content is already stored; if so, it puts a FeedbackRecoveryDialog in
 * front of the main FeedbackDialog. showTips opens FeedbackTipsDialog directly. Every dialog
 * receives the same headless FeedbackLifecycleFragment from requireFragment, which looks it up in,
 * or adds it to, the activity's support fragment manager.
 */
package com.ixtafen.feedback;

import android.app.Dialog;

import androidx.annotation.IntDef;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StyleRes;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.ixtafen.android.feedback.R;
import com.ixtafen.feedback.internal.FeedbackInstance;

import java.util.Map;
import java.util.Objects;

public final class Feedback {

  public static final String IN_APP_MODE_ID = "xd45kd8jfn661jqa";
  public static final String IN_APP_SCENE_ID = "i75prmjxx42t7mya";

  /**
   * Values handed to Listener.feedback; the State annotation limits int arguments to these two.
   */
  public static final int STATE_SUBMITTED = 0;
  public static final int STATE_NOT_SUBMITTED = 1;

  @IntDef({STATE_SUBMITTED, STATE_NOT_SUBMITTED})
  public @interface State {}

  /**
   * Mutable options that the dialogs in this package read through the package-private fields.
   * Every setter returns this so calls can be chained. Each padding setter writes two values: one
   * used on screens the dialogs treat as sw600dp, and one used otherwise.
   */
  public final static class Settings {

    final Margin paddings = new Margin();
    final Margin sw600dpPaddings = new Margin();
    /**
     * Stays null unless setParams is called; getParams returns the same map reference that was
     * set.
     */
    Map<String,Object> params = null;
    /**
     * Style passed to each dialog's Dialog constructor as its theme.
     */
    int themeId = R.style.FeedbackDefaultStyle;
    /**
     * When true, the main, tips and recovery dialogs show their feedback_debug_view with a border
     * drawable.
     */
    boolean debug = false;

    @Nullable
    public Map<String, Object> getParams() {
      return params;
    }

    @NonNull
    public Settings setDebug(boolean debug) {
      this.debug = debug;
      return this;
    }

    @NonNull
    public Settings setPaddingBottom(float paddingBottomDp, float sw600dpPaddingBottomDp) {
      this.paddings.bottom = paddingBottomDp;
      this.sw600dpPaddings.bottom = sw600dpPaddingBottomDp;
      return this;
    }

    @NonNull
    public Settings setPaddingLeft(float paddingLeftDp, float sw600dpPaddingLeftDp) {
      this.paddings.left = paddingLeftDp;
      this.sw600dpPaddings.left = sw600dpPaddingLeftDp;
      return this;
    }

    @NonNull
    public Settings setPaddingRight(float paddingRightDp, float sw600dpPaddingRightDp) {
      this.paddings.right = paddingRightDp;
      this.sw600dpPaddings.right = sw600dpPaddingRightDp;
      return this;
    }

    @NonNull
    public Settings setPaddingTop(float paddingTopDp, float sw600dpPaddingTopDp) {
      this.paddings.top = paddingTopDp;
      this.sw600dpPaddings.top = sw600dpPaddingTopDp;
      return this;
    }

    @NonNull
    public Settings setPaddings(
        float paddingLeftDp, float paddingTopDp, float paddingRightDp, float paddingBottomDp,
        float sw600dpPaddingLeftDp, float sw600dpPaddingTopDp,
        float sw600dpPaddingRightDp, float sw600dpPaddingBottomDp
    ) {
      paddings.setAll(paddingLeftDp, paddingTopDp, paddingRightDp, paddingBottomDp);
      sw600dpPaddings.setAll(
          sw600dpPaddingLeftDp, sw600dpPaddingTopDp,
          sw600dpPaddingRightDp, sw600dpPaddingBottomDp
      );
      return this;
    }

    @NonNull
    public Settings setParams(@Nullable Map<String,Object> params) {
      this.params = params;
      return this;
    }

    @NonNull
    public Settings setTheme(@StyleRes int themeId) {
      this.themeId = themeId;
      return this;
    }
  }

  /**
   * Callback passed through to the dialogs, taking STATE_SUBMITTED or STATE_NOT_SUBMITTED.
   */
  public interface Listener {
    void feedback(@State int state);
  }

  private Feedback() {}

  /**
   * Returns the activity's FeedbackLifecycleFragment, adding one if none is attached. The loop
   * keeps the last match, so if there are several, the one listed last wins. The add goes through
   * commitAllowingStateLoss, which runs asynchronously and tolerates saved state. Until the new
   * fragment's onCreate runs, its launch methods return false.
   */
  @NonNull
  public static FeedbackLifecycleFragment requireFragment(@NonNull FragmentActivity activity) {
    FragmentManager manager = activity.getSupportFragmentManager();
    FeedbackLifecycleFragment lifecycleFragment = null;
    for (Fragment fragment : manager.getFragments()) {
      if (fragment instanceof FeedbackLifecycleFragment) {
        lifecycleFragment = (FeedbackLifecycleFragment) fragment;
      }
    }
    if (lifecycleFragment == null) {
      lifecycleFragment = FeedbackLifecycleFragment.newInstance();
      manager.beginTransaction()
          .add(lifecycleFragment, FeedbackLifecycleFragment.TAG)
          .commitAllowingStateLoss();
    }
    return lifecycleFragment;
  }

  /**
   * Reads both the app id and the secret from string resources, then defers to the four-argument
   * show.
   */
  public static Dialog show(@NonNull FragmentActivity activity, @NonNull String subUriQueryParams) {
    return show(
        activity, subUriQueryParams,
        activity.getString(R.string.sdkX_ixtafen_app_id),
        activity.getString(R.string.sdkX_ixtafen_app_secret)
    );
  }

  public static Dialog showTips(@NonNull FragmentActivity activity, @NonNull String subUriQueryParams) {
    return showTips(activity, subUriQueryParams,
        activity.getString(R.string.sdkX_ixtafen_app_id),
        activity.getString(R.string.sdkX_ixtafen_app_secret)
    );
  }

  /**
   * Uses the given id but still reads the secret from resources.
   */
  public static Dialog show(@NonNull FragmentActivity activity, @NonNull String subUriQueryParams, @NonNull String id) {
    return show(activity, subUriQueryParams, id, activity.getString(R.string.sdkX_ixtafen_app_secret));
  }

  public static Dialog showTips(@NonNull FragmentActivity activity, @NonNull String subUriQueryParams, @NonNull String id) {
    return showTips(activity, subUriQueryParams, id, activity.getString(R.string.sdkX_ixtafen_app_secret), null, null);
  }

  public static Dialog show(
      @NonNull FragmentActivity activity, @NonNull String subUriQueryParams, @NonNull String id,
      @NonNull String secret) {
    return show(activity, subUriQueryParams, id, secret, null, null);
  }

  public static Dialog showTips(
      @NonNull FragmentActivity activity, @NonNull String subUriQueryParams, @NonNull String id,
      @NonNull String secret) {
    return showTips(activity, subUriQueryParams, id, secret, null, null);
  }

  /**
   * A null settings falls back to a fresh Settings, so its defaults apply. If FeedbackInstance
   * reports existing content, the recovery dialog is shown and returned instead of the feedback
   * dialog. In that case the feedback dialog is only created later, from the recovery dialog's
   * click callback.
   */
  public static Dialog show(
      @NonNull FragmentActivity activity, @NonNull String subUriQueryParams, @NonNull String id,
      @NonNull String secret, @Nullable Settings settings, @Nullable Listener listener) {
    Objects.requireNonNull(activity, "Activity must be non-null.");
    if (null == settings) settings = new Settings();
    Objects.requireNonNull(subUriQueryParams);
    Objects.requireNonNull(id);

    if (FeedbackInstance.getInst().existContent()) {
      // Copies settings into a variable that is never reassigned so the lambda can capture it;
      // settings itself may have been reassigned above.
      Settings finalSettings = settings;
      FeedbackRecoveryDialog recoveryDialog = new FeedbackRecoveryDialog(activity, settings, v -> {
        // The activity may have gone away while the recovery dialog was showing
        if (!activity.isFinishing() && !activity.isDestroyed()) {
          new FeedbackDialog(
              activity, subUriQueryParams, id, secret, finalSettings,
              requireFragment(activity), listener
          ).show();
        }
      });
      recoveryDialog.show();
      return recoveryDialog;
    }

    // subUriQueryParams goes into the dialog's verName constructor parameter.
    Dialog dialog = new FeedbackDialog(
        activity, subUriQueryParams, id, secret, settings,
        requireFragment(activity), listener
    );
    dialog.show();
    return dialog;
  }

  /**
   * Uses the same argument checks and defaults as show, but skips the recovery step, so the tips
   * dialog opens at once.
   */
  public static Dialog showTips(
      @NonNull FragmentActivity activity, @NonNull String subUriQueryParams, @NonNull String id,
      @NonNull String secret, @Nullable Settings settings, @Nullable Listener listener) {
    Objects.requireNonNull(activity, "Activity must be non-null.");
    if (null == settings) settings = new Settings();
    Objects.requireNonNull(subUriQueryParams);
    Objects.requireNonNull(id);

    Dialog dialog = new FeedbackTipsDialog(
        activity, subUriQueryParams, id, secret, settings,
        requireFragment(activity), listener
    );
    dialog.show();
    return dialog;
  }
}
