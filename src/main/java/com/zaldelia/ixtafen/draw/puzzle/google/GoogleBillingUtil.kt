/*
 * Sets up one shared billing helper for the app, created lazily through googleBilling() from
 * MainApplication.CONTEXT, so that context must be set before the first call. The nested subclass
 * registers four in-app product ids and two subscription ids. It sends every purchase update to a
 * verifier whose maximum verify time is 10. purchaseInAppGoodsConsumeAsync reports the purchase
 * result to the caller and then, on success, consumes each returned purchase.
 */
package com.zaldelia.ixtafen.draw.puzzle.google

import android.app.Activity
import android.content.Context
import com.android.billingclient.api.Purchase
import com.zaldelia.ixtafen.draw.puzzle.MainApplication
import com.zaldelia.google.bilinig2.GoogleBillingHelper2
import com.ralvodex.sdk.purchase.GooglePurchase
import com.ralvodex.sdk.purchase.VerifyPurchaseUtil

class GoogleBillingUtil {
    class GoogleBilling(context: Context) : GoogleBillingHelper2(context) {
        init {
            val verifyPurchaseUtil = VerifyPurchaseUtil.getInstance()
                .setMaxVerifyTime(10)
                .setOnVerifyPurchaseListener(object : VerifyPurchaseUtil.OnVerifyPurchaseListener {
                    override fun onVerifyError(errorCode: Int, purchase: GooglePurchase?) {

                    }

                    override fun onVerifyFinish(purchase: GooglePurchase?) {

                    }
                })
                .build(context)
            // Each purchases-updated callback passes the billing result and the purchase list to
            // the verifier. The middle argument is ignored.
            setPurchasesUpdated { billingResult, _, purchases ->
                verifyPurchaseUtil.verifyPurchase(billingResult, purchases)
            }
        }

        override fun setInAppId(): MutableList<String> {
            return mutableListOf(INAPP_TIP_FIRST, INAPP_TIP_SECOND, INAPP_TIP_THREE, INAPP_NO_ADS)
        }

        override fun setSubId(): MutableList<String> {
            return mutableListOf(SUBS_WEEKLY_ID, SUBS_MONTHLY_ID)
        }

        /**
         * The caller's callback runs before consumption starts, so it gets the purchase list
         * before consumption begins. Responses from consumeAsyncGoods are not reported back.
         */
        fun purchaseInAppGoodsConsumeAsync(activity: Activity, skuId: String, purchaseResult: (Boolean, List<Purchase>) -> Unit) {
            purchaseInAppGoods(activity, skuId) { goodsPurchased, msg, purchases ->
                purchaseResult.invoke(goodsPurchased, purchases)
                if (goodsPurchased) {
                    purchases.forEach { p ->
                        consumeAsyncGoods(
                            p,
                            { responseCode, purchaseToken -> },
                            { sku, msg, purchaseToken -> })
                    }
                }
            }
        }
    }

    companion object {
        const val SUBS_WEEKLY_ID = "weekly"
        const val SUBS_MONTHLY_ID = "monthly"
        const val SUBS_YEARLY_ID = "yearly"
        const val INAPP_TIP_FIRST = "coins_level1"
        const val INAPP_TIP_SECOND = "coins_level2"
        const val INAPP_TIP_THREE = "coins_level3"
        const val INAPP_NO_ADS = "noads"
        /**
         * Kotlin's default lazy is synchronized, so concurrent first calls still build one
         * instance.
         */
        private val mGoogleBilling: GoogleBilling by lazy {
            GoogleBilling(MainApplication.CONTEXT)
        }

        fun googleBilling(): GoogleBilling {
            return mGoogleBilling
        }
    }
}
