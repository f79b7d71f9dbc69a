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

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;

import standin.StandInRule;

// Settings' "more games" opens IxtafenAdCard: its config comes from the service's online
// parameter, the cards show it, and a card's button opens the game's store page.
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class AdCardTest {
    @Rule
    public final StandInRule standIn = new StandInRule();

    /**
     * An activity with the card started as SdkX starts it: the library core first, then the card
     * with the app id and channel, which starts loading the config.
     */
    static AppCompatActivity start() {
        // setup() takes the activity through create, start and resume, so it can host the dialog.
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // The core must be initialised before the card, because IxtafenAdCard.init already starts
        // the config load.
        IxtafenCore.init(activity.getApplication());
        IxtafenAdCard.init(activity, "draw_puzzle", "google");
        return activity;
    }

    /** Shows the card and returns its dialog once a card is in it. */
    static Dialog show(AppCompatActivity activity) {
        IxtafenAdCard.show(activity);
        // Polls for up to 10 s, moving the looper clock 50 ms per step. The dialog is shown
        // asynchronously.
        waitFor("the ad card dialog", 10, 50, () -> ShadowDialog.getLatestDialog() instanceof NativeAdCardDialog);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The dialog can be showing before any card is bound in it. tvGo exists only once a card
        // is.
        waitFor("the ad card", 10, 50, () -> dialog.findViewById(R.id.tvGo) != null);
        return dialog;
    }

    @Test
    public void opensWithTheStandInConfig() {
        AppCompatActivity activity = start();
        // Wait until the card reports the config loaded before checking which requests it made.
        waitFor("the ad card config", 10, 50, () -> IxtafenAdCard.isConfigSuccess);
        // Both fetches must have happened: the service's rules for the online parameter, and the
        // card config file.
        assertTrue(standIn.server.requests().stream().anyMatch(r -> r.path.equals("/service-config.example/v1/apps/draw_puzzle/rules.json")));
        assertTrue(standIn.server.requests().stream().anyMatch(r -> r.path.equals("/cdn.ad-card.example/configs/ad_card_config.json")));

        Dialog dialog = show(activity);
        assertEquals("More games", ((TextView) dialog.findViewById(R.id.nacTitle)).getText().toString());
        assertEquals("Stand-in Puzzle", ((TextView) dialog.findViewById(R.id.tvTitle)).getText().toString());
        assertEquals("Play", ((TextView) dialog.findViewById(R.id.tvGo)).getText().toString());

        // The button starts an intent rather than showing a view, so it is read from the
        // started-activity queue.
        dialog.findViewById(R.id.tvGo).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        // The link uses the market: scheme with the game's package, not a web URL.
        assertEquals("market://details?id=com.example.standin.puzzle", intent.getDataString());

        // The close button must dismiss the dialog.
        dialog.findViewById(R.id.nacClose).performClick();
        assertFalse(dialog.isShowing());
    }
}
