package com.ixtafen.ad.card;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;

import standin.StandInRule;

// With the config host unreachable, IxtafenAdCard shows the more-games card from its bundled
// config (assets/ixtafen_ad_card_config.json). A class of its own: the card's config is static.
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class AdCardBundledConfigTest {
    @Rule
    public final StandInRule standIn = new StandInRule();

    @Test
    public void showsTheBundledConfigWhenTheHostIsUnreachable() {
        standIn.server.stop();
        Dialog dialog = AdCardTest.show(AdCardTest.start());
        // These are the same texts the online config gives in AdCardTest. With the host down, they
        // can only come from the asset.
        assertEquals("More games", ((TextView) dialog.findViewById(R.id.nacTitle)).getText().toString());
        assertEquals("Stand-in Puzzle", ((TextView) dialog.findViewById(R.id.tvTitle)).getText().toString());
    }
}
