/*
 * Host callbacks GoogleInAppPresenter relies on: the shared billing helper, plus purchase and
 * product-detail results.
 */
package com.zaldelia.google.presenter

import com.android.billingclient.api.ProductDetails
import com.zaldelia.google.bilinig2.GoogleBillingHelper2

interface OnInAppListener {
    fun getGoogleBilling(): GoogleBillingHelper2
    fun onPurchaseInAppSuccess(sku: List<String>)
    fun onQueryInAppSuccess(list: List<ProductDetails>)
}
