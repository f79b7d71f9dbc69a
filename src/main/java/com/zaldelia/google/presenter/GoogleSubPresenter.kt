/*
 * Runs subscription purchases, subscription product-detail queries and a restore check for one
 * Activity, reporting through OnSubListener. Every request checks isConnecting() first. Otherwise
 * it connects and re-enters itself when the connection succeeds and the activity is not destroyed.
 * A per-instance random key goes through with(mKey) on each helper access and is released by
 * clearListener in destory.
 */
package com.zaldelia.google.presenter

import android.app.Activity
import com.android.billingclient.api.Purchase
import com.zaldelia.google.bilinig2.GoogleBillingHelper2
import com.zaldelia.google.util.BillingUtil
import java.util.UUID

class GoogleSubPresenter(private val mActivity: Activity, private val mListener: OnSubListener) {

    /**
     * Acknowledges every PURCHASED entry but reports only the first one's products. If nothing is
     * PURCHASED, onPurchaseSubSuccess is still called, with an empty list.
     */
    private fun purchaseSuccess(subPurchaseList: List<Purchase>) {
        val purchasedList = subPurchaseList.filter { it.purchaseState == Purchase.PurchaseState.PURCHASED }
        for (purchase in purchasedList) {
            this.getGoogleBilling().acknowledgeGoods(purchase, null, null)
        }

        val subList = mutableListOf<String>()
        if (purchasedList.isNotEmpty()) {
            val purchase = purchasedList[0]
            subList.addAll(purchase.products)
        }
        mListener.onPurchaseSubSuccess(subList)
    }


    /**
     * Generated once per presenter, keeping its registrations apart from other users of the same
     * helper.
     */
    private val mKey = UUID.randomUUID().toString()
    fun getGoogleBilling(): GoogleBillingHelper2 = mListener.getGoogleBilling().with(mKey)

    fun destory() {
        this.getGoogleBilling().clearListener(mKey)
    }

    fun purchaseSub(skuId: String) {
        if (this.getGoogleBilling().isConnecting()) {
            this.getGoogleBilling().purchaseSubGoods(mActivity, skuId) { billResult, msg, subPurchaseList ->
                if (billResult) {
                    purchaseSuccess(subPurchaseList)
                }
            }
        } else this.getGoogleBilling().connectGoogle { result, msg->
                if (result && !BillingUtil.activityDestroy(mActivity)) {
                    purchaseSub(skuId)
                }
            }
    }

    fun querySubGoodsDetails() {
        if (this.getGoogleBilling().isConnecting()) {
            this.getGoogleBilling().querySubGoodsDetails { result, msg, skuDetails->
                if (result && skuDetails.isNotEmpty() && !BillingUtil.activityDestroy(mActivity)) {
                    mListener.onQuerySubSuccess(skuDetails)
                }
            }
        } else this.getGoogleBilling().connectGoogle { result, msg->
                if (result && !BillingUtil.activityDestroy(mActivity)) {
                    querySubGoodsDetails()
                }
            }
    }

    /**
     * Turns the valid-subscription query into a state code: 1 means at least one valid purchase, 0
     * means the query succeeded but found none, and -1 means the query failed. For example, one
     * active subscription gives onResetSubState(1, listOf(thatPurchase)).
     */
    fun resetSub() {
        if (this.getGoogleBilling().isConnecting()) {
            this.getGoogleBilling().queryValidPurchasesSub { result, msg, validPurchaseList->
                if (result) {
                    if (validPurchaseList.isNotEmpty()) {
                        mListener.onResetSubState(1, validPurchaseList)
                    } else {
                        mListener.onResetSubState(0, validPurchaseList)
                    }
                } else {
                    mListener.onResetSubState(-1, validPurchaseList)
                }
            }
        } else this.getGoogleBilling().connectGoogle { result, msg->
                if (result && !BillingUtil.activityDestroy(mActivity)) {
                    resetSub()
                }
            }
    }
}
