/*
 * Runs the main feedback dialog by swapping start, main and finished pages inside one FrameLayout.
 * The constructor registers with the FeedbackInstance singleton, reuses the singleton's
 * FeedbackContent or creates one, and builds the FeedbackShared that the in-app controller
 * borrows. When the singleton holds no reasons, they are fetched on the scheduler, copied into the
 * singleton on the main thread, and the current page is told to refresh. Pages get their arguments
 * through getData, which switchToMainPage fills before switching. The volatile destroyed flag
 * keeps a late fetch from touching pages after onDestroy.
 */
package com.ixtafen.feedback.internal;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.IdRes;
import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.collection.ArrayMap;
import androidx.core.util.Consumer;

import com.ixtafen.android.feedback.R;
import com.ixtafen.feedback.Feedback;
import com.ixtafen.feedback.FeedbackDialog;
import com.ixtafen.feedback.FeedbackLifecycleFragment;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public final class DialogControllerForMain implements View.OnClickListener {

    /**
     * Package-private because the in-app controller reads shared and fragment directly.
     */
    final FeedbackShared shared;
    final FeedbackLifecycleFragment fragment;

    private final FeedbackDialog dialog;
    /**
     * When true, the finished page takes the full parent height instead of copying the height of
     * the page it replaces.
     */
    private final boolean fillViewport;
    private final FrameLayout pageLayout;
    /**
     * Page arguments keyed by layout id; only the main page's entry is written here.
     */
    private final Map<Integer, Object> data = new ArrayMap<>();
    final List<String> locales;

    private Page<?> currentPage = null;
    /**
     * Defaults to true; the in-app controller sets it false when it takes over.
     */
    boolean clean = true;
    /**
     * Volatile because it is written by onDestroy and read on the scheduler thread during the
     * fetch.
     */
    private volatile boolean destroyed;

    @NonNull
    private <T extends View> T findView(@IdRes int id) {
        // A missing view fails with a NullPointerException carrying "View is null".
        return Objects.requireNonNull(dialog.findViewById(id), "View is null");
    }

    public DialogControllerForMain(
            @NonNull FeedbackDialog dialog,
            @NonNull String country, @NonNull String appId, @NonNull String appName,
            @NonNull FeedbackLifecycleFragment fragment,
            @NonNull Feedback.Settings settings,
            @Nullable Feedback.Listener listener, boolean fillViewport) {
        this.dialog = dialog;
        this.fragment = fragment;
        this.fillViewport = fillViewport;
        locales = Helper.getLocales(dialog.getContext());
        pageLayout = findView(R.id.feedback_page_parent);

        FeedbackInstance inst = FeedbackInstance.getInst();
        // cleanUp runs before this controller is registered and before currentContent is read.
        inst.cleanUp(dialog.getContext());
        inst.setCurrentController(this);
        @Nullable
        FeedbackContent currentContent = inst.currentContent();
        FeedbackContent feedbackContent = currentContent;
        if (feedbackContent == null) {
            feedbackContent = new FeedbackContent(dialog.getContext(), appId, appName, country, null);
        }
        inst.setCurrentContent(feedbackContent);
        shared = new FeedbackShared(listener, settings, appId, feedbackContent);

        findView(R.id.feedback_close).setOnClickListener(this);

        // Fetches only when no reasons are cached; any earlier request is destroyed first so only
        // one is held in requestSubmit.
        if (inst.getReasons().isEmpty()) {
            shared.destroyRequestSubmit();
            shared.requestSubmit = shared.scheduler.submit(this::requestOnlineConfigures);
        }

        // Restoring a previous selection reopens the main page with the matched reason; its
        // required flag is passed as inApp, as the start page does.
        if (currentContent != null) {
            String id = currentContent.getFeedbackTypeId();
            if (id != null) {
                List<FeedbackReason> reasons = inst.getReasons();
                for (FeedbackReason reason : reasons) {
                    if (id.equals(reason.getId())) {
                        switchToMainPage(reason, true,
                                reason.isRequired());
                        return;
                    }
                }
            }
        }
        // Reached when there is no earlier content, it has no type id, or no cached reason has
        // that id, e.g. when reasons have not been fetched yet.
        switchToStartPage();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.feedback_close) {
            dismiss();
        } else if (id == R.id.feedback_finish_button) {
            submit();
        }
    }

    private void submit() {
        // The finish button only acts while the finish page is showing.
        if (!(currentPage instanceof FeedbackFinishPage)) {
            return;
        }
        FeedbackFinishPage page = (FeedbackFinishPage) this.currentPage;
        shared.submit(page.getFinishButton(), page.getAnimView(), this::dismiss, false);
    }

    private void requestOnlineConfigures() {
        try {
            // destroyed is checked before and after the network call and again on the main thread,
            // because onDestroy can come at any of those points.
            if (destroyed) {
                return;
            }
            List<FeedbackReason> list = FeedbackLoader.fetchFeedback(shared.client, shared.appId);
            // Cleared only after a successful fetch; on an IOException the field keeps the
            // request.
            shared.requestSubmit = null;
            if (destroyed) {
                return;
            }
            shared.scheduler.runOnMainThread(() -> {
                List<FeedbackReason> reasons = FeedbackInstance.getInst().getReasons();
                // The singleton's list is replaced before the destroyed check, so fetched reasons
                // are kept for the next dialog even if this one is already gone.
                reasons.clear();
                reasons.addAll(list);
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

    public void onDestroy() {
        destroyed = true;
        shared.destroyForMain(clean);
    }

    void dismiss() {
        dialog.dismiss();
    }

    void hide() {
        dialog.hide();
    }

    void show() {
        dialog.show();
    }

    /**
     * Returns null when nothing is stored for that layout; T is only as correct as the caller's
     * choice.
     */
    @Nullable
    <T> T getData(@LayoutRes int type) {
        @SuppressWarnings("unchecked") T ret = (T) data.get(type);
        return ret;
    }

    private <T extends Page<? extends View>> void switchPage(
            @LayoutRes int layoutId, @Nullable Consumer<T> init) {
        // Switching to the page already shown does nothing, although switchToMainPage has already
        // overwritten that page's data.
        if (currentPage != null && currentPage.getLayoutId() == layoutId) {
            return;
        }
        Page<?> prevPage = currentPage;
        // Only the start page is inflated with the divider hidden.
        boolean hideDivider = layoutId == R.layout.feedback_page_start;
        Page<?> page = Helper.inflatePage(
                dialog.getLayoutInflater(),
                pageLayout,
                layoutId,
                hideDivider
        );
        // The initializer still sees the previous page as current
        if (init != null) {
            //noinspection unchecked
            init.accept((T) page);
        }
        // Set only after init runs, so the initializer can still inspect the outgoing page.
        currentPage = page;
        Helper.switchAnim(prevPage, currentPage, pageLayout);
    }

    void switchToFinishedPage() {
        switchPage(FeedbackFinishPage.layoutId(), (FeedbackFinishPage page) -> {
            page.getFinishButton().setOnClickListener(this);
            // Height rule: full parent with fillViewport, otherwise the main page's height, or
            // 1.35 times the start page's height (400 px gives 540). Any other previous page keeps
            // the inflated height.
            if (fillViewport) {
                ViewGroup.LayoutParams lp = page.getLayoutParams();
                lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
                page.setLayoutParams(lp);
            } else if (currentPage instanceof FeedbackMainPage) {
                FeedbackMainPage mainPage = (FeedbackMainPage) this.currentPage;

                ViewGroup.LayoutParams lp = page.getLayoutParams();
                lp.height = mainPage.getHeight();
                page.setLayoutParams(lp);
            } else if (currentPage instanceof FeedbackStartPage) {
                FeedbackStartPage startPage = (FeedbackStartPage) this.currentPage;

                ViewGroup.LayoutParams lp = page.getLayoutParams();
                lp.height = (int) (startPage.getHeight() * 1.35F);
                page.setLayoutParams(lp);
            }
        });
    }

    void switchToMainPage(@NonNull FeedbackReason reason, boolean clearFocus, boolean inApp) {
        int id = FeedbackMainPage.layoutId();
        // Stored in the order reason, clearFocus, inApp; the main page must read the array in that
        // order.
        data.put(id, new Object[]{reason, clearFocus, inApp});
        switchPage(id, null);
    }

    void switchToStartPage() {
        switchPage(FeedbackStartPage.layoutId(), null);
    }
}
