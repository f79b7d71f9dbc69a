package com.ixtafen.ad.card;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.ixtafen.ad.card.dialog.NativeAdCardDialog;
import com.ixtafen.lib.core.IxtafenCore;
import com.zaldelia.utils.HostOverride;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import standin.StandInServer;

// Settings' "more games" opens IxtafenAdCard: its config comes from the service's online
// parameter, the cards show it, and a card's button opens the game's store page.
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class AdCardTest {
    private final StandInServer server = new StandInServer();

    @Before
    public void setUp() throws Exception {
        System.setProperty(HostOverride.PROPERTY, server.start(0));
    }

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty(HostOverride.PROPERTY);
    }

    @Test
    public void opensWithTheStandInConfig() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // as SdkX starts it: the library core first, then the card with the app id and channel
        IxtafenCore.init(activity.getApplication());
        IxtafenAdCard.init(activity, "draw_puzzle", "google");
        // the first call has no config yet and starts loading it
        IxtafenAdCard.show(activity);
        waitUntil(() -> IxtafenAdCard.isConfigSuccess);
        assertTrue(server.requests().stream().anyMatch(r -> r.path.equals("/service-config.example/v1/apps/draw_puzzle/rules.json")));
        assertTrue(server.requests().stream().anyMatch(r -> r.path.equals("/cdn.ad-card.example/configs/ad_card_config.json")));

        IxtafenAdCard.show(activity);
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof NativeAdCardDialog);
        Dialog dialog = ShadowDialog.getLatestDialog();
        waitUntil(() -> dialog.findViewById(R.id.tvGo) != null);
        assertEquals("More games", ((TextView) dialog.findViewById(R.id.nacTitle)).getText().toString());
        assertEquals("Stand-in Puzzle", ((TextView) dialog.findViewById(R.id.tvTitle)).getText().toString());
        assertEquals("Play", ((TextView) dialog.findViewById(R.id.tvGo)).getText().toString());

        dialog.findViewById(R.id.tvGo).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("market://details?id=com.example.standin.puzzle", intent.getDataString());

        dialog.findViewById(R.id.nacClose).performClick();
        assertFalse(dialog.isShowing());
    }

    private static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
