/*
 * Runs the in-app feedback dialog. It first shows a hint view, and after "continue" it dismisses
 * the parent main dialog and shows a form with four screenshot slots, a description field and a
 * contact field. A picked image is named by the MD5 of its URI. It is taken from the memory cache,
 * then from disk, and otherwise copied from the URI on a background thread, then recorded as an
 * attachment in the parent's shared FeedbackContent. The slots are always redrawn from that
 * attachment list, in list order. The clean flags of this controller and the parent decide which
 * value each one's onDestroy passes to destroyForMain.
 */
package com.ixtafen.feedback.internal;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;

import com.ixtafen.android.feedback.R;
import com.ixtafen.feedback.FeedbackInAppDialog;
import com.safedk.android.utils.Logger;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;
import java.util.List;

public final class DialogControllerForInApp implements View.OnClickListener {

    private final FeedbackInAppDialog dialog;
    /**
     * Four cards whose positions 0 to 3 match the shot_card ids handled in onClick, so each card
     * also gives its slot index to loadBitmapFromIntent.
     */
    private final FeedbackMainPage.SnapshotCard[] shotCards;
    private final FeedbackMainPage.CustomSubmitLayout submitLayout;
    private final FeedbackShared shared;
    private final DialogControllerForMain parentController;

    @NonNull
    private <T extends View> T findView(@IdRes int id) {
        View res = dialog.findViewById(id);
        // A missing id fails here with IllegalArgumentException, so a layout without one of the
        // expected views breaks construction instead of leaving null listeners.
        if (res == null) {
            throw new IllegalArgumentException("ID does not reference a View inside this Dialog");
        }
        // Unchecked cast: a wrong T only shows up as a ClassCastException at the caller's
        // assignment.
        @SuppressWarnings("unchecked") T ret = (T) res;
        return ret;
    }

    public DialogControllerForInApp(@NonNull FeedbackInAppDialog dialog, @NonNull DialogControllerForMain parentController) {
        this.dialog = dialog;
        this.parentController = parentController;
        // Uses the parent's FeedbackShared, so description, contact and attachments go into the
        // same FeedbackContent and scheduler as the main dialog.
        shared = parentController.shared;

        findView(R.id.feedback_continue).setOnClickListener(this);
        findView(R.id.feedback_close).setOnClickListener(this);
        findView(R.id.feedback_submit).setOnClickListener(this);

        shotCards = new FeedbackMainPage.SnapshotCard[]{
                new FeedbackMainPage.SnapshotCard(findView(R.id.feedback_shot_card_1)),
                new FeedbackMainPage.SnapshotCard(findView(R.id.feedback_shot_card_2)),
                new FeedbackMainPage.SnapshotCard(findView(R.id.feedback_shot_card_3)),
                new FeedbackMainPage.SnapshotCard(findView(R.id.feedback_shot_card_4)),
        };
        // Its shotCards array, not this class's shotCards, is what reloadSnapshotImage and
        // showSnapshotImage draw into.
        submitLayout = new FeedbackMainPage.CustomSubmitLayout(findView(R.id.feedback_in_app), false, true);

        for (FeedbackMainPage.SnapshotCard card : shotCards) {
            card.parent.setOnClickListener(this);
        }

        TextView queryOrder = findView(R.id.feedback_query_order);
        // Paint.setFlags replaces the whole flag set with underline only, which is why
        // anti-aliasing is switched back on right after.
        queryOrder.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        queryOrder.getPaint().setAntiAlias(true);
        queryOrder.setOnClickListener(this);
        queryOrder = findView(R.id.feedback_query_order_2);
        queryOrder.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        queryOrder.getPaint().setAntiAlias(true);
        queryOrder.setOnClickListener(this);
    }

    public void onDestroy() {
        // clean stays false until "continue" is pressed, so before that this passes false.
        shared.destroyForMain(clean);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.feedback_continue) {
            // Swaps the cleanup flags: from now on the parent's onDestroy passes false and this
            // controller's passes true.
            parentController.clean = false;
            clean = true;
            parentController.dismiss();

            // Hint and form share one dialog; only visibility changes, nothing is re-inflated.
            findView(R.id.feedback_in_app_hint).setVisibility(View.GONE);
            findView(R.id.feedback_in_app).setVisibility(View.VISIBLE);
            ((TextView) findView(R.id.feedback_title)).setText(R.string.feedback_in_app);
            // Shows attachments that already exist, e.g. with two files slots 0 and 1 show images,
            // slot 2 shows "add" and slot 3 is hidden.
            reloadSnapshotImage();
        } else if (id == R.id.feedback_close) {
            // Close goes back to the main dialog instead of ending the flow.
            dialog.dismiss();
            parentController.show();
        } else if (id == R.id.feedback_submit) {
            String description = submitLayout.userInput.getText().toString();
            // check() is called before the empty test, so it runs on every submit press even when
            // the description is empty.
            boolean checked = submitLayout.check();
            if (description.isEmpty()) {
                Toast.makeText(submitLayout.root.getContext(), R.string.feedback_description_empty, Toast.LENGTH_SHORT).show();
            } else if (checked) {
                String contact = submitLayout.contactInput.getText().toString();
                shared.feedbackContent.setContact(contact);
                shared.feedbackContent.setDescription(description);
                // The dismiss reference is the completion action, and the final argument is true
                // here, while the main dialog's finish page passes false.
                shared.submit(
                        submitLayout.root.findViewById(R.id.feedback_submit),
                        submitLayout.root.findViewById(R.id.feedback_finish_anim),
                        dialog::dismiss,
                        true
                );
            }
        } else if (id == R.id.feedback_shot_card_1) {
            // Each card passes its own object and its fixed slot index.
            loadBitmapFromIntent(shotCards[0], 0);
        } else if (id == R.id.feedback_shot_card_2) {
            loadBitmapFromIntent(shotCards[1], 1);
        } else if (id == R.id.feedback_shot_card_3) {
            loadBitmapFromIntent(shotCards[2], 2);
        } else if (id == R.id.feedback_shot_card_4) {
            loadBitmapFromIntent(shotCards[3], 3);
        } else if (id == R.id.feedback_query_order || id == R.id.feedback_query_order_2) {
            // Opens a fixed help page in whatever activity handles ACTION_VIEW for that URI.
            Uri uri = Uri.parse("https://support.google.com/googleplay/answer/2850369");
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivityChecked(v.getContext(), intent);
        }
    }

    /**
     * Writes a fixed log line, does nothing for a null intent, and otherwise starts the activity
     * from the given context.
     */
    public static void startActivityChecked(Context context, Intent intent)
    {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) return;
        context.startActivity(intent);
    }

    /**
     * Read only by onDestroy and set true only by the continue branch.
     */
    private boolean clean = false;

    private void loadBitmapFromIntent(FeedbackMainPage.SnapshotCard shot, int index) {
        Context context = submitLayout.root.getContext();
        // The picker runs through the parent's lifecycle fragment; the second callback shows the
        // permission-denied toast.
        parentController.fragment.launchForImage(uri -> {
            // A null URI adds nothing and changes no slot.
            if (uri == null) return;
            // The same URI always maps to the same name, so the name works as both cache key and
            // duplicate check.
            String fileName = Helper.md5(uri.toString().getBytes(StandardCharsets.UTF_8)) + ".png";
            // Picking an image that is already attached returns quietly with no change.
            for (FeedbackContent.Attachment file : shared.feedbackContent.getFiles()) {
                if (file.fileName.equals(fileName)) {
                    return;
                }
            }

            // Everything below runs off the main thread; showSnapshotImage posts its own view
            // changes to the main thread.
            shared.scheduler.runInBackground(() -> {
                // Lookup order is memory cache, then an earlier copy on disk, and only when both
                // miss is the URI copied again.
                Bitmap bitmap = shared.cache.get(fileName);
                try {
                    if (bitmap == null) {
                        bitmap = Helper.loadFeedbackSnapshotImage(context, fileName);
                    }
                    if (bitmap != null) {
                        showSnapshotImage(shot, bitmap, fileName, index, null);
                        return;
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                try {
                    File file = Helper.feedbackSnapshotImageFile(context, fileName, true);
                    Bitmap res = Helper.copyBitmapToCache(context, uri, file);
                    if (res != null) {
                        // Passing the new file marks it for deletion on exit; the cache-hit path
                        // above passes null.
                        showSnapshotImage(shot, res, fileName, index, file);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            });
        }, () -> Toast.makeText(context, R.string.feedback_permission_denied, Toast.LENGTH_SHORT).show());
    }

    /**
     * Lays the attachment list over the slots in order: slot i shows attachment i, the first slot
     * past the end shows "add", and later slots are hidden. With four attachments all four show
     * images and none shows "add".
     */
    private void reloadSnapshotImage() {
        List<FeedbackContent.Attachment> files = shared.feedbackContent.getFiles();
        // Starts at -1 because it is increased before use, so the first slot compares as 0.
        int index = -1;
        for (FeedbackMainPage.SnapshotCard shot : submitLayout.shotCards) {
            index += 1;
            int size = files.size();
            if (size > index) {
                FeedbackContent.Attachment attachment = files.get(index);
                String fileName = attachment.fileName;
                Bitmap bitmap = shared.cache.get(fileName);
                if (bitmap == null) {
                    try {
                        bitmap = Helper.loadFeedbackSnapshotImage(submitLayout.root.getContext(), fileName);
                        if (bitmap != null) {
                            // The bitmap is cached only when the disk load returns one.
                            shared.cache.put(fileName, bitmap);
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                final Bitmap finalBitmap = bitmap;
                // The close handler captures the file name, not the index, so it still finds the
                // right attachment after earlier ones are removed and the list shifts.
                shot.showImage(finalBitmap, v -> snapshotCloseClick(fileName));
            } else if (size == index) {
                shot.showAddImage();
            } else {
                shot.hide();
            }
        }
    }

    /**
     * Runs on the background thread. The cached bitmap is replaced, the slot and the next slot are
     * updated on the main thread, and the attachment is appended.
     */
    private void showSnapshotImage(FeedbackMainPage.SnapshotCard shot, Bitmap bitmap, String fileName, int index, File file) {
        shared.cache.remove(fileName);
        shared.cache.put(fileName, bitmap);
        // Only slot 3 has no next slot, so "add" appears after each image except the last one.
        FeedbackMainPage.SnapshotCard nextShot = index < 3
                ? submitLayout.shotCards[index + 1]
                : null;
        shared.scheduler.runOnMainThread(() -> {
            shot.showImage(bitmap, v -> snapshotCloseClick(fileName));
            if (nextShot != null) {
                nextShot.showAddImage();
            }
        });
        // file is non-null only after a fresh copy; otherwise the File for the already stored
        // snapshot is rebuilt from its name.
        if (file != null) {
            file.deleteOnExit();
        } else {
            file = Helper.feedbackSnapshotImageFile(shot.image.getContext(), fileName, false);
        }
        FeedbackContent.Attachment attachment = new FeedbackContent.Attachment(fileName, file);
        // The list is appended in pick order, and that order is the slot order the next
        // reloadSnapshotImage uses.
        shared.feedbackContent.getFiles().add(attachment);
    }

    /**
     * Removes only the first attachment with that name, then redraws, so later images move left:
     * removing the first of three puts the other two in slots 0 and 1 and "add" in slot 2.
     */
    private void snapshotCloseClick(String fileName) {
        Iterator<FeedbackContent.Attachment> it;
        for (it = shared.feedbackContent.getFiles().iterator(); it.hasNext(); ) {
            FeedbackContent.Attachment f = it.next();
            if (f.fileName.equals(fileName)) {
                it.remove();
                break;
            }
        }
        reloadSnapshotImage();
    }
}
