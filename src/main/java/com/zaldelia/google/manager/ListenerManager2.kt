/*
 * Keeps pending billing callbacks under a caller-supplied string key. There is one map per kind of
 * request, and the purchase-query, history and product-detail maps are split into "subs" and
 * "inapp". A caller registers with an add method before it starts a request, and the matching call
 * method later fires every callback in that map exactly once. Each call method copies the values
 * into a temporary list, clears the map, and only then invokes them, so every registration is
 * one-shot. clearListener drops one key from all nine maps, while removeAllListener empties them
 * all without invoking anything.
 */
package com.zaldelia.google.manager

import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchaseHistoryRecord

class ListenerManager2 {

    /**
     * After any addPurchaseResult this map holds at most one entry, because that method clears it
     * before inserting.
     */
    private val mPurchaseResultMap = HashMap<String, ((Boolean, String, List<Purchase>)->Unit)>()
    private val mQuerySubValidPurchaseMap =
        HashMap<String, ((Boolean, String, List<Purchase>)->Unit)>()
    private val mQueryInappValidPurchaseMap =
        HashMap<String, ((Boolean, String, List<Purchase>)->Unit)>()
    private val mQuerySubHistoryPurchaseMap =
        HashMap<String, ((Boolean, String, List<PurchaseHistoryRecord>)->Unit)>()
    private val mQueryInappHistoryPurchaseMap =
        HashMap<String, ((Boolean, String, List<PurchaseHistoryRecord>)->Unit)>()
    private val mQuerySubGoodsDetailsMap = HashMap<String, ((Boolean, String, List<ProductDetails>)->Unit)>()
    private val mQueryInAppGoodsDetailsMap =
        HashMap<String, ((Boolean, String, List<ProductDetails>)->Unit)>()
    private val mConnectMap =
        HashMap<String, ((Boolean, String) -> Unit)>()
    /**
     * Callbacks here receive (purchaseToken, msg, resultState), in the order callConsumeAsyncGoods
     * passes them.
     */
    private val mConsumeAsyncGoodsMap =
        HashMap<String, ((String, String, Boolean) -> Unit)>()


    /**
     * Registering again under the same key overwrites the earlier callback, while different keys
     * pile up and all fire on the next callConnect.
     */
    fun addConnect(key: String, callback: ((Boolean, String) -> Unit)) {
        this.mConnectMap[key] = callback
    }

    fun addConsumeAsyncGoods(key: String, callback: ((String, String, Boolean) -> Unit)) {
        this.mConsumeAsyncGoodsMap[key] = callback
    }

    /**
     * Unlike the other add methods, a second registration under any key, not only the same one,
     * discards the earlier pending callback, which is then never invoked.
     */
    fun addPurchaseResult(key: String, callback: ((Boolean, String, List<Purchase>)->Unit)) {
        // only one purchase-result callback is kept at a time
        this.mPurchaseResultMap.clear()
        this.mPurchaseResultMap[key] = callback
    }

    /**
     * skuType must be exactly "inapp" or "subs"; any other value stores nothing, so the callback
     * never fires. Here skuType comes before key, the reverse of the other two typed add methods.
     */
    fun addQueryGoodsDetailsPurchase(skuType: String, key: String, callback: ((Boolean, String, List<ProductDetails>)->Unit)) {
        if (skuType == "inapp") {
            this.mQueryInAppGoodsDetailsMap[key] = callback
        } else if (skuType == "subs") {
            this.mQuerySubGoodsDetailsMap[key] = callback
        }
    }

    /**
     * Same "subs"/"inapp" rule as addQueryGoodsDetailsPurchase; an unknown type drops the callback
     * silently.
     */
    fun addQueryHistoryPurchase(key: String, skuType: String, callback: ((Boolean, String, List<PurchaseHistoryRecord>)->Unit)) {
        if (skuType == "subs") {
            this.mQuerySubHistoryPurchaseMap[key] = callback
        } else if (skuType == "inapp") {
            this.mQueryInappHistoryPurchaseMap[key] = callback
        }
    }

    fun addQueryValidPurchase(key: String, skuType: String, callback: ((Boolean, String, List<Purchase>)->Unit)) {
        if (skuType == "subs") {
            this.mQuerySubValidPurchaseMap[key] = callback
        } else if (skuType == "inapp") {
            this.mQueryInappValidPurchaseMap[key] = callback
        }
    }

    /**
     * Snapshotting before clearing means a listener that registers again from inside its own
     * invocation, such as a retry, is kept for the next call instead of being run now or wiped. It
     * also avoids changing the HashMap while its values are being iterated, which would throw
     * ConcurrentModificationException.
     */
    fun callConnect(state: Boolean, msg: String) {
        val tempList = mutableListOf<((Boolean, String) -> Unit)>()
        tempList.addAll(this.mConnectMap.values)
        this.mConnectMap.clear()
        for (listener in tempList) {
            listener.invoke(state, msg)
        }
    }

    fun callConsumeAsyncGoods(purchaseToken: String, msg: String, resultState: Boolean) {
        val tempList = mutableListOf<((String, String, Boolean) -> Unit)>()
        tempList.addAll(this.mConsumeAsyncGoodsMap.values)
        this.mConsumeAsyncGoodsMap.clear()
        for (listener in tempList) {
            listener.invoke(purchaseToken, msg, resultState)
        }
    }

    fun callPurchaseResult(state: Boolean, msg: String, purchases: List<Purchase>) {
        val tempList = mutableListOf<((Boolean, String, List<Purchase>)->Unit)>()
        tempList.addAll(this.mPurchaseResultMap.values)
        this.mPurchaseResultMap.clear()
        for (listener in tempList) {
            listener.invoke(state, msg, purchases)
        }
    }

    /**
     * Only the map for the given type is drained. For example, ("subs", true, msg, list) fires and
     * clears the subscription callbacks and leaves pending inapp ones waiting. An unknown type
     * fires nothing and clears nothing.
     */
    fun callQueryGoodsDetailsPurchase(skuType: String, state: Boolean, msg: String, list: List<ProductDetails>) {
        val tempList = mutableListOf<((Boolean, String, List<ProductDetails>)->Unit)>()
        if (skuType == "inapp") {
            tempList.addAll(this.mQueryInAppGoodsDetailsMap.values)
            this.mQueryInAppGoodsDetailsMap.clear()
        } else if (skuType == "subs") {
            tempList.addAll(this.mQuerySubGoodsDetailsMap.values)
            this.mQuerySubGoodsDetailsMap.clear()
        }
        for (listener in tempList) {
            listener.invoke(state, msg, list)
        }
    }

    /**
     * Drains only the history map matching skuType, the same way callQueryGoodsDetailsPurchase
     * does.
     */
    fun callQueryHistoryPurchase(skuType: String, queryState: Boolean, msg: String, purchases: List<PurchaseHistoryRecord>) {
        val tempList = mutableListOf<((Boolean, String, List<PurchaseHistoryRecord>)->Unit)>()
        if (skuType == "subs") {
            tempList.addAll(this.mQuerySubHistoryPurchaseMap.values)
            this.mQuerySubHistoryPurchaseMap.clear()
        } else if (skuType == "inapp") {
            tempList.addAll(this.mQueryInappHistoryPurchaseMap.values)
            this.mQueryInappHistoryPurchaseMap.clear()
        }
        for (listener in tempList) {
            listener.invoke(queryState, msg, purchases)
        }
    }

    /**
     * Drains only the valid-purchase map matching skuType; an unmatched type leaves both maps
     * untouched.
     */
    fun callQueryValidPurchase(skuType: String, queryState: Boolean, msg: String, purchases: List<Purchase>) {
        val tempList = mutableListOf<((Boolean, String, List<Purchase>)->Unit)>()
        if (skuType == "subs") {
            tempList.addAll(this.mQuerySubValidPurchaseMap.values)
            this.mQuerySubValidPurchaseMap.clear()
        } else if (skuType == "inapp") {
            tempList.addAll(this.mQueryInappValidPurchaseMap.values)
            this.mQueryInappValidPurchaseMap.clear()
        }
        for (listener in tempList) {
            listener.invoke(queryState, msg, purchases)
        }
    }

    /**
     * Removes only entries under this key, so other callers' pending callbacks survive.
     */
    fun clearListener(key: String) {
        this.removeKey(this.mPurchaseResultMap, key)
        this.removeKey(this.mQuerySubValidPurchaseMap, key)
        this.removeKey(this.mQueryInappValidPurchaseMap, key)
        this.removeKey(this.mQuerySubHistoryPurchaseMap, key)
        this.removeKey(this.mQueryInappHistoryPurchaseMap, key)
        this.removeKey(this.mQuerySubGoodsDetailsMap, key)
        this.removeKey(this.mQueryInAppGoodsDetailsMap, key)
        this.removeKey(this.mConnectMap, key)
        this.removeKey(this.mConsumeAsyncGoodsMap, key)
    }

    /**
     * Removes every entry whose key equals flag. Since HashMap keys are unique, at most one entry
     * matches.
     */
    private fun removeKey(map: HashMap<String, *>, flag: String) {
        val iterator = map.iterator()
        while (iterator.hasNext()) {
            val next = iterator.next()
            if (next.key == flag) {
                iterator.remove()
            }
        }
    }

    /**
     * Pending callbacks are discarded without being invoked, so their callers never get a result.
     */
    fun removeAllListener() {
        this.mPurchaseResultMap.clear()
        this.mQuerySubValidPurchaseMap.clear()
        this.mQueryInappValidPurchaseMap.clear()
        this.mQuerySubHistoryPurchaseMap.clear()
        this.mQueryInappHistoryPurchaseMap.clear()
        this.mQueryInAppGoodsDetailsMap.clear()
        this.mQuerySubGoodsDetailsMap.clear()
        this.mConnectMap.clear()
        this.mConsumeAsyncGoodsMap.clear()
    }

}
