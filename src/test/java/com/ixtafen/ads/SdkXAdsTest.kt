/*
 * Drives the app under Robolectric to check how it uses SdkX for the privacy dialog, Umeng events,
 * remote-config parameters, interstitials, rewarded videos and banners. launch builds an activity
 * through its whole setup and then runs the main looper, and home() also accepts the privacy
 * dialog, which every test after the first two passes through before acting. setUp sets
 * AdStandIn.fill and watchToEnd to true before each test, so a test that turns one off does not
 * carry that into the next. Assertions read what the app recorded on the Adjust and MobclickAgent
 * classes, on SPConfig and on the views.
 */
package com.ixtafen.ads

import android.app.Activity
import android.app.Dialog
import android.view.View
import android.view.ViewGroup
import com.adjust.sdk.Adjust
import com.applovin.mediation.ads.AdStandIn
import com.applovin.mediation.ads.MaxAdView
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.ixtafen.sdkx.AdType
import com.ixtafen.sdkx.EventEndPoint
import com.ixtafen.sdkx.ads
import com.ixtafen.sdkx.sdkX
import com.umeng.analytics.MobclickAgent
import com.umeng.commonsdk.UMConfigure
import com.zaldelia.ixtafen.draw.puzzle.R
import com.zaldelia.ixtafen.draw.puzzle.config.AdConfig
import com.zaldelia.ixtafen.draw.puzzle.config.SPConfig
import com.zaldelia.ixtafen.draw.puzzle.idle
import com.zaldelia.ixtafen.draw.puzzle.ui.activity.MainActivity
import com.zaldelia.ixtafen.draw.puzzle.ui.activity.StoreActivity
import com.zaldelia.ixtafen.draw.puzzle.util.AdUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import com.ixtafen.policy.R as PolicyR

@RunWith(RobolectricTestRunner::class)
class SdkXAdsTest {

    /**
     * setup() takes the activity through create, start and resume; idle() then runs what those
     * steps posted, so a dialog shown from posted work exists before the caller looks for it.
     */
    private fun <T : Activity> launch(type: Class<T>): T =
        Robolectric.buildActivity(type).setup().get().also { idle() }

    /**
     * Only the newest dialog counts, and only while it is showing and holds the accept button;
     * otherwise this is null, which is how a test sees that the privacy dialog is gone.
     */
    private fun policyDialog(): Dialog? = ShadowDialog.getLatestDialog()
        ?.takeIf { it.isShowing && it.findViewById<View>(PolicyR.id.ew_policy_accept) != null }

    private fun acceptPolicy() {
        // The !! fails the test with a NullPointerException when no privacy dialog is showing.
        policyDialog()!!.findViewById<View>(PolicyR.id.ew_policy_accept).performClick()
        idle()
    }

    /** The home screen, past the privacy dialog. */
    private fun home(): MainActivity = launch(MainActivity::class.java).also { acceptPolicy() }

    @Before
    fun setUp() {
        idle()
        AdStandIn.fill = true
        AdStandIn.watchToEnd = true
    }

    @Test
    fun firstLaunchAsksForThePolicyOnce() {
        // First launch: the dialog must appear, and accepting it must close it without finishing
        // the activity.
        val first = launch(MainActivity::class.java)
        assertNotNull(policyDialog())
        acceptPolicy()
        assertNull(policyDialog())
        assertFalse(first.isFinishing)

        // The number of dialogs shown so far is taken before the second launch; if it is the same
        // afterwards, that launch showed no dialog at all.
        val shown = ShadowDialog.getShownDialogs().size
        val next = launch(MainActivity::class.java)
        assertEquals(shown, ShadowDialog.getShownDialogs().size)
        assertFalse(next.isFinishing)
    }

    @Test
    fun decliningThePolicyFinishesMainActivity() {
        val activity = launch(MainActivity::class.java)
        policyDialog()!!.findViewById<View>(PolicyR.id.ew_policy_disagree).performClick()
        idle()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun umengEventTrackedBeforeUmengIsReadyIsSentOnceItIs() {
        // Umeng may have been started by an earlier test in this JVM: start from "not ready".
        for (field in listOf("isUmengInited", "isDeferInited")) {
            // setBoolean(null, ...) works only because these flags are static fields of SdkX.
            SdkX::class.java.getDeclaredField(field).apply { isAccessible = true }.setBoolean(null, false)
        }
        // isUmengStarted is a top-level property of SdkXUtils.kt, so it is a static field of the
        // SdkXUtilsKt class.
        Class.forName("com.ixtafen.ads.SdkXUtilsKt").getDeclaredField("isUmengStarted")
            .apply { isAccessible = true }.setBoolean(null, false)
        UMConfigure.init(null, "", "", UMConfigure.DEVICE_TYPE_PHONE, null)
        MobclickAgent.sentEvents.clear()

        // The event is held while Umeng is not ready, so nothing is sent yet; home() readies it,
        // and the held event then goes out exactly once.
        sdkX.trackEvent(EventEndPoint.UMENG, "level_start", mapOf("level" to 1))
        assertTrue(MobclickAgent.sentEvents.isEmpty())
        home()
        assertEquals(listOf("level_start"), MobclickAgent.sentEvents)
    }

    @Test
    fun onlineParameterComesFromRemoteConfig() {
        home()
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(mapOf("interstitial_ad" to 45))
        // The value is read right after the default is set, with no looper run in between.
        assertEquals(45, AdUtils.getIntParameter("interstitial_ad"))
    }

    @Test
    fun interstitialAfterALevelThenNoneWithinTheCooldown() {
        val home = home()
        // The cooldown (online parameter interstitial_ad, in seconds) started when the launch
        // splash closed.
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(mapOf("interstitial_ad" to 1))
        // Waits 1.1 s of real time, past the 1-second cooldown that began in home(), so the first
        // onShowAd may show an interstitial.
        Thread.sleep(1100)
        Adjust.sentEvents.clear()
        home.onShowAd()
        idle()
        // This second call falls inside the new cooldown, so exactly one event is expected.
        home.onShowAd()
        idle()
        // MainActivity tracks "creute" for each interstitial seen to its end
        assertEquals(listOf("creute"), Adjust.sentEvents)
    }

    @Test
    fun rewardedVideoInTheStoreAdds50Gold() {
        home()
        val store = launch(StoreActivity::class.java)
        // Gold before the rewarded video, read from SPConfig.
        val gold = SPConfig.GET_GOLD_PROP.value
        store.findViewById<View>(R.id.ll_buy_4).performClick()
        idle()
        // The video played to its end, so 50 gold was added.
        assertEquals(gold + 50, SPConfig.GET_GOLD_PROP.value)

        // closed before its end: no reward
        AdStandIn.watchToEnd = false
        // With the ad closed early the gold must stay at gold + 50.
        store.findViewById<View>(R.id.ll_buy_4).performClick()
        idle()
        assertEquals(gold + 50, SPConfig.GET_GOLD_PROP.value)
    }

    /** What the board does when a game starts (DrawPuzzlePathActivity.changeBannerAdState(true)). */
    private fun boardStartsAGame() {
        if (AdUtils.isShowBanner()) ads.showAd(AdType.BANNER)
        idle()
    }

    /**
     * Only direct children of the content view are checked, so a MaxAdView nested deeper is not
     * counted.
     */
    private fun bannerShown(activity: Activity) =
        activity.findViewById<ViewGroup>(android.R.id.content).let { content ->
            (0 until content.childCount).any { content.getChildAt(it) is MaxAdView }
        }

    @Test
    fun noBannerAfterANoAdsPurchase() {
        val home = home()
        // banner_ad 1 allows banners, so with no purchase the board shows one; hideBanner then
        // removes it so the second check starts with none.
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(mapOf("banner_ad" to 1))
        AdConfig.GAME_BUG_IN_APP_REMOVE_BANNER_AD.value = false
        boardStartsAGame()
        assertTrue(bannerShown(home))
        ads.hideBanner()

        // After the purchase flag is set, the same game start must add no banner.
        AdConfig.GAME_BUG_IN_APP_REMOVE_BANNER_AD.value = true
        boardStartsAGame()
        assertFalse(bannerShown(home))
    }
}
