/*
 * Runs a one-time-product purchase or a product-details query on behalf of one Activity and
 * reports success through OnInAppListener. Each request first checks isConnecting(). If that is
 * false, it calls connectGoogle and re-enters the same method only when the connection succeeded
 * and BillingUtil says the activity is still alive. A random key made at construction is passed
 * through with(mKey) on every helper access and handed to clearListener in destory.
 */
package com.zaldelia.google.presenter

import android.app.Activity
import com.android.billingclient.api.Purchase
import com.zaldelia.google.bilinig2.GoogleBillingHelper2
import com.zaldelia.google.util.BillingUtil
import java.util.UUID

class GoogleInAppPresenter(private val mActivity: Activity, private val mListener: OnInAppListener) {

    /**
     * 购买成功
     */
    private fun purchaseSuccess(list: List<Purchase>, consumeState: Boolean) {
        // Non-PURCHASED entries, such as pending ones, are dropped. Only the first purchased entry
        // is reported, and when consumeState is true only that one is consumed, with null
        // callbacks.
        val purchasedList = list.filter { it.purchaseState == Purchase.PurchaseState.PURCHASED }
        if (purchasedList.isNotEmpty()) {
            val purchase = purchasedList[0]
            mListener.onPurchaseInAppSuccess(purchase.products)

            if (consumeState) {
                this.getGoogleBilling().consumeAsyncGoods(purchase, null, null)
            }
        }
    }


    /**
     * Created once per presenter, so two presenters sharing one helper use distinct keys.
     */
    private val mKey = UUID.randomUUID().toString()
    fun getGoogleBilling(): GoogleBillingHelper2 = mListener.getGoogleBilling().with(mKey)

    //销毁
    fun destory() {
        this.getGoogleBilling().clearListener(mKey)
    }

    /**
     * 购买产品
     */
    fun purchaseInApp(inAppSkuId: String, isConsume: Boolean) {
        if (this.getGoogleBilling().isConnecting()){
            this.getGoogleBilling().purchaseInAppGoods(mActivity, inAppSkuId) { result, msg, purchaseList ->
                if (result && !BillingUtil.activityDestroy(mActivity)) {
                    purchaseSuccess(purchaseList, isConsume)
                }
            }
        } else this.getGoogleBilling().connectGoogle { result, msg->
                if (result && !BillingUtil.activityDestroy(mActivity)) {
                    purchaseInApp(inAppSkuId, isConsume)
                }
            }
    }

    /**
     * 查询inapp商品信息
     */
    fun queryInAppGoodsDetails() {
        if (this.getGoogleBilling().isConnecting()) {
            this.getGoogleBilling().queryInAppGoodsDetails { result, msg, productDetails->
                if (result && productDetails.isNotEmpty() && !BillingUtil.activityDestroy(mActivity)) {
                    mListener.onQueryInAppSuccess(productDetails)
                }
            }
        } else this.getGoogleBilling().connectGoogle { result, msg->
                if (result && !BillingUtil.activityDestroy(mActivity)) {
                    queryInAppGoodsDetails()
                }
            }
    }
}
