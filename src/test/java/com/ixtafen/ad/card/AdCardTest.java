/*
 * Robolectric tests for the ad card flow, run with the main looper paused so queued work runs only
 * as the test drives it. StandInRule supplies a server whose request log the tests inspect and
 * whose files live under StandInServer.FILES. start brings up an activity, initialises IxtafenCore
 * and then IxtafenAdCard, which begins loading config; show opens the card and waits for its
 * dialog and card view. One test follows config, dialog, store intent and close; the other checks
 * download progress values.
 */
package com.ixtafen.ad.card;

import static com.zaldelia.ixtafen.draw.puzzle.TestLooper.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.ixtafen.ad.card.dialog.NativeAdCardDialog;
import com.ixtafen.lib.core.IxtafenCore;
import com.ixtafen.service.core.FileDownloader;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import standin.StandInRule;
import standin.StandInServer;

// Settings' "more games" opens IxtafenAdCard: its config comes from the service's online
// parameter, the cards show it, and a card's button opens the game's store page.
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class AdCardTest {
    /**
     * Its server field is read by the first test to check which paths were requested.
     */
    @Rule
    public final StandInRule standIn = new StandInRule();

    /**
     * An activity with the card started as SdkX starts it: the library core first, then the card
     * with the app id and channel, which starts loading the config.
     */
    static AppCompatActivity start() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // Core is initialised before the card, the order the method's doc comment describes.
        IxtafenCore.init(activity.getApplication());
        IxtafenAdCard.init(activity, "draw_puzzle", "google");
        return activity;
    }

    /** Shows the card and returns its dialog once a card is in it. */
    static Dialog show(AppCompatActivity activity) {
        IxtafenAdCard.show(activity);
        // Checking the type rather than non-null keeps some other latest dialog from satisfying
        // the wait.
        waitFor("the ad card dialog", 10, 50, () -> ShadowDialog.getLatestDialog() instanceof NativeAdCardDialog);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The dialog is captured once, then the wait continues until tvGo is present, meaning a
        // card has been filled in.
        waitFor("the ad card", 10, 50, () -> dialog.findViewById(R.id.tvGo) != null);
        return dialog;
    }

    @Test
    public void opensWithTheStandInConfig() {
        AppCompatActivity activity = start();
        // The request log is checked only after the config flag is set, so both fetches below have
        // been made.
        waitFor("the ad card config", 10, 50, () -> IxtafenAdCard.isConfigSuccess);
        assertTrue(standIn.server.requests().stream().anyMatch(r -> r.path.equals("/service-config.example/v1/apps/draw_puzzle/rules.json")));
        assertTrue(standIn.server.requests().stream().anyMatch(r -> r.path.equals("/cdn.ad-card.example/configs/ad_card_config.json")));

        Dialog dialog = show(activity);
        assertEquals("More games", ((TextView) dialog.findViewById(R.id.nacTitle)).getText().toString());
        assertEquals("Stand-in Puzzle", ((TextView) dialog.findViewById(R.id.tvTitle)).getText().toString());
        assertEquals("Play", ((TextView) dialog.findViewById(R.id.tvGo)).getText().toString());

        dialog.findViewById(R.id.tvGo).performClick();
        // The shadow records the intent, so it can be read without a real activity starting.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("market://details?id=com.example.standin.puzzle", intent.getDataString());

        // Closing dismisses the dialog, which isShowing then reports as false.
        dialog.findViewById(R.id.nacClose).performClick();
        assertFalse(dialog.isShowing());
    }

    /** A card file too large for one read reports its progress as the share of it already read. */
    @Test
    public void downloadProgressIsTheShareRead() throws Exception {
        start();
        Path file = StandInServer.FILES.resolve("cdn.ad-card.example/images/large.png");
        // 1024 * 1024 = 1,048,576 zero bytes, written where the server serves them.
        Files.write(file, new byte[1024 * 1024]);
        try {
            // The callback may run on another thread, so a CopyOnWriteArrayList and a latch
            // collect its results.
            List<Float> progress = new CopyOnWriteArrayList<>();
            CountDownLatch done = new CountDownLatch(1);
            new FileDownloader().download("https://cdn.ad-card.example/images/large.png", new FileDownloader.OnDownloadCallback() {
                @Override
                public void onDownload(FileDownloader.FileInfo fileInfo, FileDownloader.Result result) {
                    // Any state other than DOWNLOADING counts as finished and releases the latch.
                    if (result.state == FileDownloader.State.DOWNLOADING) progress.add(result.progress);
                    else done.countDown();
                }
            });
            // await returns false after 10 seconds, failing the test instead of hanging.
            assertTrue(done.await(10, TimeUnit.SECONDS));
            assertFalse(progress.isEmpty());
            // Each share must be strictly between 0 and 1, so a DOWNLOADING report of 0 or 1
            // fails.
            for (float share : progress) assertTrue("progress " + share, share > 0 && share < 1);
        } finally {
            // finally removes the file even when an assertion fails.
            Files.delete(file);
        }
    }
}
