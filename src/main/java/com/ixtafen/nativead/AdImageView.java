/*
 * Image view that records an ad's show and click for the Configs.App set through setPromptApp. On
 * attach it tracks a show through NativeAdManager and the callback once, provided a callback is
 * set; on detach both the show and click flags are re-armed. If the callback is still null at
 * attach time, the show flag is not consumed, so the next attach can still report it. setCallback
 * and setPromptApp must therefore run before attachment for a show to be recorded.
 */
package com.ixtafen.nativead;

import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class AdImageView extends AppCompatImageView {

  interface AdEventCallback {
    void onShow(Configs.App app);
    void onClick(Configs.App app);
  }

  private static final long SHOW_INTERVAL_THRESHOLD = 1000L;

  private AdEventCallback callback;
  private Configs.App promptApp;
  private boolean shouldFireShowEvent = true;
  private long lastShowTime;
  private boolean notifyClick = true;

  public AdImageView(Context context) {
    super(context);
  }

  public AdImageView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  /**
   * Fires at most once per attachment; with no callback set the flag is left untouched and nothing
   * is tracked.
   */
  public void notifyClick() {
    if (notifyClick && callback != null) {
      notifyClick = false;
      NativeAdManager.trackAdClick(promptApp);
      callback.onClick(promptApp);
    }
  }

  @Override
  protected void onAttachedToWindow() {
    super.onAttachedToWindow();
    if (!shouldFireShowEvent || callback == null) {
      return;
    }
    final long l = SystemClock.elapsedRealtime();
    // A show within 1000 ms of the previous one is ignored, e.g. a detach and reattach 400 ms
    // later does not count again.
    if (l - lastShowTime > SHOW_INTERVAL_THRESHOLD) {
      shouldFireShowEvent = false;
      lastShowTime = SystemClock.elapsedRealtime();
      NativeAdManager.trackAdShow(promptApp);
      callback.onShow(promptApp);
    }
  }

  @Override
  protected void onDetachedFromWindow() {
    super.onDetachedFromWindow();
    notifyClick = true;
    shouldFireShowEvent = true;
  }

  public void setCallback(AdEventCallback callback) {
    this.callback = callback;
  }

  public void setPromptApp(Configs.App promptApp) {
    this.promptApp = promptApp;
  }
}
