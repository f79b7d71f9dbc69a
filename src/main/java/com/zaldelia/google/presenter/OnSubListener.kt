/*
 * Callback contract for subscription billing: the listener gets queried product details, the sku
 * strings of a successful purchase, and optionally a reset state with purchase records; it must
 * also supply the billing helper.
 */
package com.zaldelia.google.presenter

import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.zaldelia.google.bilinig2.GoogleBillingHelper2

/**
 * 订阅相关的接口
 */
interface OnSubListener {
    /**
     * 查询订阅结果
     *
     * @param list 查询的结果
     */
    fun onQuerySubSuccess(list: List<ProductDetails>)

    /**
     * 订阅购买成功 真正的订阅状态仍需要判断[Purchase.isAcknowledged]
     */
    fun onPurchaseSubSuccess(sku: List<String>)

    /**
     * 重置订阅状态
     * @param list：订阅的购买记录，还未确认的订阅和已确认的订阅都会返回，如果未订阅过，那么该集合为空，可通过[Purchase.isAcknowledged]去判断当前订阅是否已确认
     */
    fun onResetSubState(state: Int, list: List<Purchase> = emptyList()) {}

    fun getGoogleBilling(): GoogleBillingHelper2
}
