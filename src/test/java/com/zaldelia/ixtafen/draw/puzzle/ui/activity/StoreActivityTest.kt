/*
 * Each test builds a new StoreActivity after setTestPurchase(null) has emptied the billing
 * client's static purchase maps, so a purchase set or owned in one test is not carried into the
 * next. tearDown clears the global adsComponent for the same reason. Buttons are pressed through
 * click(), and values are read back through PropPresenter and SPConfig. The subscription test
 * calls GoogleSubPresenter directly and then claims through the activity's adapter callback.
 */
package com.zaldelia.ixtafen.draw.puzzle.ui.activity

import android.view.View
import android.widget.TextView
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.Purchase
import com.ixtafen.sdkx.AdResult
import com.ixtafen.sdkx.AdType
import com.ixtafen.sdkx.AdsComponent
import com.ixtafen.sdkx.adsComponent
import com.zaldelia.google.presenter.GoogleSubPresenter
import com.zaldelia.ixtafen.draw.puzzle.R
import com.zaldelia.ixtafen.draw.puzzle.config.SPConfig
import com.zaldelia.ixtafen.draw.puzzle.constant.PropConstant
import com.zaldelia.ixtafen.draw.puzzle.idle
import com.zaldelia.ixtafen.draw.puzzle.presenter.PropPresenter
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

// The store: gold into props, coin packs through billing (unpaid unless the test pays), the
// subscriber's daily claim and the rewarded-video gold.
@RunWith(RobolectricTestRunner::class)
class StoreActivityTest {
    private lateinit var store: StoreActivity

    @Before
    fun setUp() {
        BillingClient.setTestPurchase(null)
        store = Robolectric.buildActivity(StoreActivity::class.java).setup().get()
    }

    @After
    fun tearDown() {
        adsComponent = null
    }

    private fun click(id: Int) {
        Thread.sleep(200) // BaseActivity's click filter drops clicks within 150 ms (wall clock)
        store.findViewById<View>(id).performClick()
        // idle() lets the work a click posts finish, so the caller can assert straight after click
        // returns.
        idle()
    }

    @Test
    fun goldBuysAWandPackAndIsRefusedWhenShort() {
        // With 900 gold, one wand pack leaves 100, so the pack costs 800. At 100 gold the second
        // click must change neither the gold nor the ten wands.
        SPConfig.GET_GOLD_PROP.value = 900
        assertEquals("Magic wand x10", store.findViewById<TextView>(R.id.tv_magic_wand_1).text.toString())
        click(R.id.ll_magic_wand_buy_1)
        assertEquals(100, PropPresenter.getGoldCount())
        assertEquals(10, PropPresenter.getWandPropCount())
        click(R.id.ll_magic_wand_buy_1)
        assertEquals(100, PropPresenter.getGoldCount())
        assertEquals(10, PropPresenter.getWandPropCount())
    }

    @Test
    fun coinPackPaysOnlyWhenPaid() {
        // With no test purchase set, the flow answers USER_CANCELED, so the gold stays at 0.
        click(R.id.tv_gold_buy_3)
        assertEquals(0, PropPresenter.getGoldCount())
        // The billing client matches a test purchase by product id, so "coins_level1" has to be
        // the product this button launches; the paid flow then gives 1000 gold.
        BillingClient.setTestPurchase(Purchase("coins_level1", "token-1", false))
        click(R.id.tv_gold_buy_3)
        assertEquals(1000, PropPresenter.getGoldCount())
    }

    @Test
    fun subscriberClaimsTheDailyGoldOnce() {
        BillingClient.setTestPurchase(Purchase("weekly", "token-2", true))
        // The store is passed as both arguments. The paid subscription (autoRenewing true) itself
        // gives 2500 gold before any claim.
        GoogleSubPresenter(store, store).purchaseSub("weekly")
        idle()
        assertEquals(2500, PropPresenter.getGoldCount())
        val weekly = PropConstant.getSubGetProp()[0]
        store.onAdapterClickItem(weekly, 0)
        // The second claim on the same day must add nothing, so the gold is 2500 plus onceGold a
        // single time.
        store.onAdapterClickItem(weekly, 0)
        assertEquals(2500 + weekly.onceGold, PropPresenter.getGoldCount())
    }

    @Test
    fun rewardedVideoAddsFiftyGoldFiveTimesADay() {
        adsComponent = object : AdsComponent {
            override fun hasAd(type: AdType) = true
            // Every request has an ad and is answered at once, inside showAd, with REWARD.
            override fun showAd(type: AdType, callback: (AdResult) -> Unit) = callback(AdResult.REWARD)
        }
        // Six taps pay only five times: 5 × 50 = 250 gold, and the stored count stops at 5.
        repeat(6) { click(R.id.ll_buy_4) }
        assertEquals(250, PropPresenter.getGoldCount())
        assertEquals(5, SPConfig.GET_VIDEO_GOLD_PROP_COUNT.value)
    }
}
