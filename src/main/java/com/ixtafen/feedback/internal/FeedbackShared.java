/*
 * Holds per-dialog state used by the main and tips paths: settings, an optional listener, the app
 * id, the FeedbackContent being built, a bitmap cache, a Scheduler2 for background and main-thread
 * work, and the pending submit Future. state starts at 1 and changes to 0 only after a successful
 * submit. The destroy methods report state to the listener when the dialog is removed. submit
 * hides the button, shows a loading animation, runs the network call in the background, then shows
 * success or failure on the main thread.
 */
package com.ixtafen.feedback.internal;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ixtafen.android.feedback.R;
import com.ixtafen.android.telemetry.DeviceIdentifier;
import com.ixtafen.feedback.Feedback;
import com.ixtafen.feedback.view.FeedbackAnimView;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.Future;

public class FeedbackShared {

    @Feedback.State
    public int state;
    @NonNull
    public final Feedback.Settings settings;
    @Nullable
    final Feedback.Listener listener;
    @NonNull
    final String appId;
    @NonNull
    final FeedbackContent feedbackContent;
    final Scheduler2 scheduler = new Scheduler2();
    Future<?> requestSubmit;
    @NonNull
    final HttpClient client;
    final Map<String, Bitmap> cache = Helper.newBitmapCache(4);

    public FeedbackShared(@Nullable Feedback.Listener listener, @NonNull Feedback.Settings settings,
                          @NonNull String appId, @NonNull FeedbackContent feedbackContent) {
        // Stays 1 until a successful submit sets it to 0; this is the value the listener receives
        // on removal.
        state = 1;
        client = new HttpClient();
        this.listener = listener;
        this.settings = settings;
        this.appId = appId;
        this.feedbackContent = feedbackContent;
        // The settings params are set on the content as extras once, at construction.
        this.feedbackContent.setExtras(settings.getParams());
    }

    /**
     * Always cancels any pending submit. Only when remove is true does it also shut the scheduler
     * down and notify the listener, so a call with false leaves the scheduler usable.
     */
    public void destroyForTips(boolean remove) {
        destroyRequestSubmit();
        if (!remove) {
            return;
        }
        scheduler.shutdownExecutor();
        if (listener != null) {
            listener.feedback(state);
        }
    }

    public void destroyForMain(boolean remove) {
        destroyRequestSubmit();
        if (!remove) {
            return;
        }
        scheduler.shutdownExecutor();
        // 失去反馈选项之后, 清空反馈内容
        final String typeId = feedbackContent.getFeedbackTypeId();
        // Content is dropped unless it has a type id, is detailed, and has a description or at
        // least one file. Otherwise it stays set in FeedbackInstance.
        if (typeId == null || !feedbackContent.isDetailed() || (feedbackContent.getDescription() == null && feedbackContent.getFiles().isEmpty())) {
            FeedbackInstance.getInst().setCurrentContent(null);
        }
        if (listener != null) {
            listener.feedback(state);
        }
    }

    /**
     * The field is cleared before cancelling, so a repeat call sees null and does nothing.
     * cancel(true) may interrupt a request that is already running.
     */
    void destroyRequestSubmit() {
        if (requestSubmit != null) {
            Future<?> task = requestSubmit;
            requestSubmit = null;
            task.cancel(true);
        }
    }

    void submit(Button submitButton, FeedbackAnimView animView, Runnable onFinishCallback, boolean sendHardwareInfo) {
        submitButton.setVisibility(View.INVISIBLE);
        animView.setVisibility(View.VISIBLE);
        animView.loadLoading();
        final Context appContext = animView.getContext().getApplicationContext();
        // Read before the background task starts: content with no type counts as a simple submit.
        final boolean simpleSubmit = feedbackContent.getType() == null;
        scheduler.runInBackground(() -> {
            try {
                DeviceIdentifier identifier = DeviceIdentifier.getIdentifier(appContext);
                boolean success = FeedbackLoader.submitFeedback(client, feedbackContent, sendHardwareInfo, identifier.id);
                if (success) {
                    // Set before the UI is updated, so a later destroy reports 0 to the listener.
                    state = 0;
                    FeedbackInstance.getInst().cleanContent();
                    scheduler.runOnMainThread(() -> {
                        animView.loadSuccess();
                        // onFinishCallback runs 1300 ms after the success animation starts.
                        scheduler.runDelayed(1300, onFinishCallback);
                    });
                } else {
                    scheduler.runOnMainThread(() -> {
                        animView.loadFailure();
                        Toast.makeText(appContext, R.string.feedback_submit_failed, Toast.LENGTH_SHORT).show();
                    });
                    // After 1200 ms the submit button returns and the animation hides, so the user
                    // can retry.
                    scheduler.runDelayed(1200, () -> {
                        submitButton.setVisibility(View.VISIBLE);
                        animView.setVisibility(View.INVISIBLE);
                    });
                }
            } catch (IOException e) {
                // An I/O failure follows the same path as a submit that returned false.
                e.printStackTrace();
                scheduler.runOnMainThread(() -> {
                    animView.loadFailure();
                    Toast.makeText(appContext, R.string.feedback_submit_failed, Toast.LENGTH_SHORT).show();
                });
                scheduler.runDelayed(1200, () -> {
                    submitButton.setVisibility(View.VISIBLE);
                    animView.setVisibility(View.INVISIBLE);
                });
                return;
            }
        });

        // 此处进行必要的数据清理工作
        if (simpleSubmit) {
            // Runs as soon as the task is queued. The task reads this object's final
            // feedbackContent field, so clearing FeedbackInstance does not change what gets sent.
            FeedbackInstance.getInst().setCurrentContent(null);
        }
    }
}
