package com.zaldelia.ixtafen.draw.puzzle.nativead

import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.fineboost.sdk.dataacqu.YFDataAgent
import com.ixtafen.nativead.NativeAd
import com.zaldelia.ixtafen.draw.puzzle.R
import com.zaldelia.ixtafen.draw.puzzle.idle
import com.zaldelia.ixtafen.draw.puzzle.model.GameAD
import com.zaldelia.ixtafen.draw.puzzle.ui.activity.LauncherActivity
import com.zaldelia.ixtafen.draw.puzzle.ui.activity.MainActivity
import com.zaldelia.ixtafen.draw.puzzle.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import standin.StandInRule

// The home screen's level list with native ads: the ad config served by the stand-in, the ads
// placed by MainPresenter into difficulty 1's list, drawn as ad cards, and a click on one.
@RunWith(RobolectricTestRunner::class)
class NativeAdListTest {
    @get:Rule
    val standIn = StandInRule()
    private val app get() = RuntimeEnvironment.getApplication()

    @Test
    fun configuredAdIsPlacedInTheEasyListAndAClickOpensItsStorePage() {
        // The asset ads provider, which a device creates at start.
        val image = Uri.parse("content://${app.packageName}.nativead.content.provider/ads/ad_1.png")
        // Resolving the authority makes Robolectric create the provider that serves the ad image.
        app.contentResolver.getType(image)
        Robolectric.buildActivity(LauncherActivity::class.java).setup()
        var next: Intent? = null
        // Keeps the intent once found, since reading the next started activity removes it from the
        // queue.
        waitFor("home screen", 30) { next = next ?: shadowOf(app).nextStartedActivity; next != null }
        // Built with the launcher's intent, so MainActivity gets its extras.
        val main = Robolectric.buildActivity(MainActivity::class.java, next).setup().get()

        // The presenter places the scanned ads: the heaviest first, at a position of the first
        // group's first column slice.
        waitFor("ads in the list", 30) { main.getHomeList(1).any { it is GameAD } }
        val list = main.getHomeList(1)
        val index = list.indexOfFirst { it is GameAD }
        // Allows the placement to vary within the first group, at positions 2 to 8.
        assertTrue("ad at $index", index in 2..8)
        val ad = list[index].bean as NativeAd
        assertEquals("com.example.standin.game1", ad.pkg)
        // its image is the bundled one (assets/ads), served by the provider
        assertEquals(image.toString(), ad.imageUrl)

        // Opens the difficulty 1 list on screen, so the RecyclerView holds its items.
        main.onClickGoLevel(1, intArrayOf(100, 100))
        idle(800)
        val rv = main.findViewById<RecyclerView>(R.id.rv_home)
        // A fixed 1080×5000 layout makes the RecyclerView bind its holders. Unlaid, it has none,
        // and position 8 or less falls inside.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY))
        rv.layout(0, 0, 1080, 5000)
        val card = rv.findViewHolderForAdapterPosition(index)!!.itemView
        assertEquals("Stand-in Game One", card.findViewById<TextView>(R.id.tv_card_name).text.toString())

        // Drops earlier intents, so the next one comes from the card click.
        shadowOf(app).clearNextStartedActivities()
        card.performClick()
        val store = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, store.action)
        assertEquals("market://details?id=com.example.standin.game1", store.dataString)
        // The latest ad_click event must carry this ad's id.
        val click = YFDataAgent.getEvents().last { it.name == "ad_click" }
        assertEquals("ad_1", click.params["ad_id"])
    }
}
