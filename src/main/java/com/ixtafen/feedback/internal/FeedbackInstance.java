/*
 * Process-wide singleton, created lazily through a holder class on the first getInst call. It
 * stores the reason and tip lists, the current FeedbackContent, the custom contact text and weak
 * references to the active main and tips dialog controllers. Because the controllers are held
 * weakly, this object does not keep a dismissed dialog alive, and the controller getters return
 * null once one has been cleared or collected. cleanUp deletes the local feedback image folder at
 * most once per process.
 */
package com.ixtafen.feedback.internal;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 反馈间共享数据
 */
public final class FeedbackInstance {

    private final List<FeedbackReason> reasons = new ArrayList<>();
    private final List<FeedbackReason> tips = new ArrayList<>();

    private FeedbackContent mainContent;
    private WeakReference<DialogControllerForMain> currentMainController;
    private WeakReference<DialogControllerForTips> currentTipsController;
    private boolean cleanData;

    /**
     * Recursive depth-first delete: children go first so that each directory is empty by the time
     * its own delete runs. Delete results are ignored. If listFiles returns null, the loop is
     * skipped and only the directory delete is attempted.
     */
    private static void cleanDirectoryQuietly(File dir) {
        if (!dir.exists()) {
            return;
        }
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isDirectory()) {
                    cleanDirectoryQuietly(file);
                } else {
                    file.delete();
                }
            }
        }
        dir.delete();
    }

    void setCurrentContent(@Nullable FeedbackContent feedbackContent) {
        this.mainContent = feedbackContent;
    }

    @Nullable
    FeedbackContent currentContent() {
        return mainContent;
    }

    void setCurrentController(@Nullable DialogControllerForMain controller) {
        // Passing null clears the reference instead of wrapping null in a WeakReference.
        currentMainController = null != controller ? new WeakReference<>(controller) : null;
    }

    @Nullable
    DialogControllerForMain currentController() {
        return currentMainController != null ? currentMainController.get() : null;
    }

    void setCurrentTipsController(@Nullable DialogControllerForTips controller) {
        currentTipsController = null != controller ? new WeakReference<>(controller) : null;
    }

    @Nullable
    DialogControllerForTips currentTipsController() {
        return currentTipsController != null ? currentTipsController.get() : null;
    }

    @NonNull
    public List<FeedbackReason> getTips() {
        return tips;
    }

    @NonNull
    public List<FeedbackReason> getReasons() {
        return reasons;
    }

    /**
     * Contact text the user typed. The main page's contact watcher writes it, and
     * CustomSubmitLayout.check tests it for emptiness.
     */
    String customFeedbackContact;

    public void cleanContent() {
        setCurrentContent(null);
    }


    void cleanUp(@NonNull Context context) {
        // The flag is never reset, so every call after the first in the same process skips the
        // deletion.
        if (cleanData) {
            return;
        }
        cleanData = true;
        // 删除本地反馈图片文件
        cleanDirectoryQuietly(Helper.feedbackImageFolder(context));
    }

    public boolean existContent() {
        // True only when at least one reason is loaded and content is set. An empty reason list
        // makes this false even if content exists.
        return !this.reasons.isEmpty() && mainContent != null;
    }


    @NonNull
    public static FeedbackInstance getInst() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Holder idiom: the JVM initializes INSTANCE on first access to this class, which makes
     * creation thread-safe without locking.
     */
    private static abstract class InstanceHolder {
        static final FeedbackInstance INSTANCE = new FeedbackInstance();
    }

    private FeedbackInstance() {

    }
}
