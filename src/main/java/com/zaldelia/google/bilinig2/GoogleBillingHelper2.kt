/*
 * Wraps a Google Play Billing client for an app whose subclass supplies the in-app and
 * subscription product IDs. Most request methods first store the caller's callback in
 * ListenerManager2 under the current listener key, then either report a not-connected failure at
 * once or call the billing client. Each asynchronous billing result is posted to the main looper
 * before it reaches the manager. Purchases started by purchaseGoods finish through
 * OnPurchasesUpdatedListener, which passes the updated purchases to the optional
 * setPurchasesUpdated callback and to the stored purchase-result callbacks. connectGoogle must
 * succeed first; until then every request only reports a failure.
 */
package com.zaldelia.google.bilinig2

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ConsumeParams
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchaseHistoryRecord
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.QueryProductDetailsParams
import com.android.billingclient.api.QueryPurchaseHistoryParams
import com.android.billingclient.api.QueryPurchasesParams
import com.zaldelia.google.manager.ListenerManager2
import com.zaldelia.utils.toEach
import java.util.UUID

/**
 * 谷歌支付工具类
 * <LI> mInAppIdList : 谷歌商店的应用内购买的产品 ID 集合
 * <LI> mSubIdList : 谷歌商店的订阅类型的产品 ID 集合
 * <LI> ListenerManager2 : 对 谷歌支付操作,结果的总回调管理类
 * <LI> PurchasesUpdatedListener : 增加买家购买的时候回调
 */
@Suppress("MemberVisibilityCanBePrivate", "unused", "KDocUnresolvedReference")
abstract class GoogleBillingHelper2(val mContext: Context) {

    /**
     * 应用内购买,产品id,实现类提供
     */
    private val mInAppIdList: List<String> by lazy {
        // Lazy, so setInAppId is called only on the first in-app details query and only once per
        // instance; later changes to what it returns are never seen.
        setInAppId()
    }

    /**
     * 订阅类型,产品id,实现类提供
     */
    private val mSubIdList: List<String> by lazy {
        // Lazy like the in-app list: setSubId runs only when subscription details are first
        // queried, and its answer is then kept for the life of this instance.
        setSubId()
    }

    /**
     * 谷歌支付 的 服务连接 结果返回,状态回调,重要!!
     * 成功的时候,才能进行后续的产品交互
     * 点击某个商品,进入下一个界面调用前,先判断是否连接可用
     *
     */
    private var isServiceConnected = false

    /**
     * 谷歌支付客户端实体。必须使用此连接客户端、发送其他请求
     *
     * @property mBillingClient
     */
    private var mBillingClient: BillingClient? = null

    /**
     * 谷歌支付 -- 买家状态变更回调,可以额外的回调增加回调
     *
     */
    private var mPurchasesUpdated: ((responseCode: Int, debugMessage: String, purchaseList: List<Purchase>?) -> Unit)? =
        null

    /**
     * 默认key
     *
     */
    private val DEFAULT_KEY = UUID.randomUUID().toString()

    /**
     * 买家状态变更的回调,本类初始化后,已经注册默认的回调,gp支付的客户端创建时候
     */
    private val mPurchasesUpdatedListener: OnPurchasesUpdatedListener =
        OnPurchasesUpdatedListener()

    /**
     * 谷歌支付 各种回调 管理类,主要处理 key 和 value 之类的保存
     *
     */
    internal val mListenerManager: ListenerManager2 = ListenerManager2()

    /**
     * 线程同步用
     *
     */
    private val mHandler: Handler = Handler(Looper.getMainLooper())

    /**
     * 回调监听识别的 key
     *
     */
    private var mListenerKey: String = ""

    /**
     * Shared failure text for every early return taken when there is no client or setup has not
     * reported OK.
     */
    private fun getConnectedMsg(): String {
        return " isServiceConnected is false  or  mBillingClient is null !!"
    }

    /**
     * Used when a purchase is rejected for its state rather than for a billing response, so the
     * caller can see why, e.g. a PURCHASED purchase that is already acknowledged.
     */
    private fun getPurchaseMsg(p: Purchase): String {
        return "purchaseState : ${p.purchaseState}" +
            "  , isAcknowledged : ${p.isAcknowledged}" +
            " , isAutoRenewing : ${p.isAutoRenewing}"
    }

    private fun getResponseMsg(p: BillingResult): String {
        return "BillingResponseCode : ${p.responseCode}" +
            "  , debugMessage : ${p.debugMessage}"
    }

    /**
     * Only OK counts as success; every other response code, including ITEM_ALREADY_OWNED or
     * USER_CANCELED, maps to false in the callbacks.
     */
    private fun isResponseOk(p: BillingResult): Boolean {
        return p.responseCode == BillingClient.BillingResponseCode.OK
    }

    /**
     * Requires mBillingClient to be non-null; purchaseGoods checks this before calling. The
     * returned result only covers launching the purchase screen, and the purchase itself is
     * reported later through OnPurchasesUpdatedListener.
     */
    private fun realPurchase(
        activity: Activity,
        p: ProductDetails
    ): BillingResult {
        // In-app products have no subscription offers, so the token becomes empty and is not set;
        // a subscription always uses its first offer, and other offers are never chosen.
        val offerToken = p.subscriptionOfferDetails?.get(0)?.offerToken ?: ""
        val productDetailsParamsList = BillingFlowParams.ProductDetailsParams.newBuilder()
        // retrieve a value for "productDetails"
        productDetailsParamsList.run {
            setProductDetails(p)
            if (!TextUtils.isEmpty(offerToken)) {
                setOfferToken(offerToken)
            }
        }

        // Now set the list for the BillingFlowParams builder
        val billingFlowParams = BillingFlowParams.newBuilder().run {
            setProductDetailsParamsList(
                mutableListOf(
                    productDetailsParamsList.build()
                )
            )
        }

        // Launch the billing flow
        val responseCode = mBillingClient!!.launchBillingFlow(activity, billingFlowParams.build())
        return responseCode
    }

    /**
     * 确认商品，通知谷歌 是否完成交货，或者完成其他自定义的行为
     * [BillingClient.acknowledgePurchase]
     *
     * @param purchase 用户购买后返回的实体
     */
    fun acknowledgeGoods(
        purchase: Purchase,
        isConsume: ((Boolean, Int) -> Unit)?,
        result: ((purchaseToken: String, msg: String, success: Boolean) -> Unit)?
    ) {
        // Checked before the purchase state so a caller without a connection gets a failure
        // callback rather than a crash on the forced unwrap below.
        if (!isServiceConnected || mBillingClient == null) {
            result?.invoke(purchase.purchaseToken, getConnectedMsg(), false)
            return
        }
        // Only a PURCHASED, not yet acknowledged purchase is sent; for example a PENDING purchase,
        // or a PURCHASED one with isAcknowledged true, goes to the else branch with
        // isConsume(false, state) and a false result.
        if (purchase.purchaseState == Purchase.PurchaseState.PURCHASED && !purchase.isAcknowledged) {
            // Grant entitlement to the user.
            isConsume?.invoke(true, purchase.purchaseState)
            val acknowledgePurchaseParams =
                AcknowledgePurchaseParams.newBuilder()
                    .setPurchaseToken(purchase.purchaseToken)
                    .build()

            // The acknowledge result arrives on a billing thread, so it is posted to the main
            // looper before the result callback runs.
            mBillingClient!!.acknowledgePurchase(
                acknowledgePurchaseParams
            ) { p ->
                mHandler.post {
                    result?.invoke(purchase.purchaseToken, getResponseMsg(p), isResponseOk(p))
                }
            }
        } else {
            isConsume?.invoke(false, purchase.purchaseState)
            result?.invoke(purchase.purchaseToken, getPurchaseMsg(purchase), false)
        }
    }

    /**
     * 解除特定的回调 key 对应的所有回调内容
     *
     * @param key 代表是对应离开界面的回调监听
     */
    fun clearListener(key: String) {
        // The current key is reset only when it matches, so clearing another screen's key leaves
        // this helper's selected key in place.
        if (key == mListenerKey) {
            mListenerKey = ""
        }
        mListenerManager.clearListener(key)
    }

    /**
     * 连接谷歌支付[BillingClient]
     *
     */
    fun connectGoogle(connectResult: (result: Boolean, msg: String) -> Unit) {
        // An empty key falls back to DEFAULT_KEY, a random UUID fixed per instance, so calls made
        // without with() still share one registration slot.
        mListenerManager.addConnect(mListenerKey.run {
            ifEmpty { DEFAULT_KEY }
        }, connectResult)
        // A fresh client is built whenever setup has not succeeded, replacing any earlier client
        // object held here.
        if (!isServiceConnected || mBillingClient == null) {
            // A BillingClient instance must be ready to connect before use.
            mBillingClient = getBillingClient(mContext, mPurchasesUpdatedListener)
            // Start the setup. By calling this method, your app will attempt to
            // establish a connection to Google Play Billing.
            mBillingClient!!.startConnection(object : BillingClientStateListener {

                // Both fields are cleared so the next connectGoogle builds a new client; the
                // listeners are removed only after the false notice is delivered, so callers must
                // register again after reconnecting.
                override fun onBillingServiceDisconnected() {
                    // Try to restart the connection on the next request to.
                    // Google Play by calling the startConnection() method.
                    isServiceConnected = false
                    mBillingClient = null
                    mHandler.post {
                        mListenerManager.callConnect(false, "onBillingServiceDisconnected")
                        mListenerManager.removeAllListener()
                    }
                }

                override fun onBillingSetupFinished(billingResult: BillingResult) {
                    // Any response other than OK leaves the helper disconnected, so every request
                    // method keeps taking its early failure path.
                    isServiceConnected = isResponseOk(billingResult)
                    mHandler.post {
                        mListenerManager.callConnect(
                            isServiceConnected,
                            getResponseMsg(billingResult)
                        )
                    }
                }
            }
            )
        } else {
            // This branch runs synchronously on the caller's thread, unlike the posted callbacks
            // in the setup listener.
            mListenerManager.callConnect(true, "BillingClient is connecting!!")
        }
    }

    /**
     * 消耗商品，通知谷歌 是否完成交货，为了重复购买
     * [BillingClient.consumeAsync]
     *
     * @param purchase 用户购买后返回的实体
     */
    fun consumeAsyncGoods(
        purchase: Purchase,
        isConsume: ((Boolean, Int) -> Unit)?,
        consumeResult: ((products: MutableList<String>, debugMsg: String, consume: Boolean) -> Unit)?
    ) {
        // Same connection guard as acknowledgeGoods; the product list is still passed back so the
        // caller knows which items failed.
        if (!isServiceConnected || mBillingClient == null) {
            consumeResult?.invoke(purchase.products, getConnectedMsg(), false)
            return
        }
        // Unlike acknowledgeGoods, isAcknowledged is not checked here, so an acknowledged
        // PURCHASED purchase is still consumed.
        if (purchase.purchaseState == Purchase.PurchaseState.PURCHASED) {
            isConsume?.invoke(true, purchase.purchaseState)
            val consumeParams =
                ConsumeParams.newBuilder()
                    .setPurchaseToken(purchase.purchaseToken)
                    .build()

            mBillingClient!!.consumeAsync(consumeParams)
            { p, _ ->
                mHandler.post {
                    consumeResult?.invoke(purchase.products, getResponseMsg(p), isResponseOk(p))
                }
            }
        } else {
            isConsume?.invoke(false, purchase.purchaseState)
            consumeResult?.invoke(purchase.products, getPurchaseMsg(purchase), false)
        }
    }

    /**
     * 取消接触连接<br></br>
     * 不要在新请求之前关闭、然后重新连接
     *
     */
    fun disconnectService() {
        // Listeners are removed in both branches, so callbacks registered before this call will
        // not fire again.
        mListenerManager.removeAllListener()
        if (isServiceConnected || mBillingClient == null) {
            mBillingClient?.endConnection()
            mBillingClient = null
            isServiceConnected = false
        }
    }

    /**
     *  应用内购买,产品id,实现类提供
     *
     * @return List<String>
     */
    abstract fun setInAppId(): List<String>

    /**
     * 订阅类型,产品id,实现类提供
     *
     * @return List<String>
     */
    abstract fun setSubId(): List<String>

    /**
     * Open so a subclass can build the client differently; the listener passed in is always this
     * helper's OnPurchasesUpdatedListener, and pending purchases are enabled on the builder.
     */
    protected open fun getBillingClient(
        context: Context,
        listener: PurchasesUpdatedListener
    ): BillingClient {
        val client = BillingClient.newBuilder(context)
            .setListener(listener)
            .enablePendingPurchases()
            .build()
        return client
    }

    /**
     * Builds a client without starting a connection and without setting isServiceConnected, so the
     * request methods still report not connected after this call.
     */
    fun getClient(): BillingClient {
        if (mBillingClient == null) {
            mBillingClient = getBillingClient(mContext, mPurchasesUpdatedListener)
        }
        return mBillingClient!!
    }

    /**
     * 谷歌支付服务是否可用
     *
     */
    fun isConnecting(): Boolean {
        // Both conditions are needed, because a client can exist from getClient while setup has
        // not yet reported OK.
        return isServiceConnected && mBillingClient != null
    }

    /**
     * 原先的 支付功能 增加,isFeatureSupported([BillingClient.FeatureType.SUBSCRIPTIONS]) 判断是否支持
     * 返回是否支持及响应信息
     *
     * @param callback 是否支持, debugMsg
     */
    fun isFeatureSupported(
        type: String,
        callback: (Boolean, debugMsg: String) -> Unit
    ) {
        if (!isServiceConnected || mBillingClient == null) {
            callback(false, getConnectedMsg())
            return
        }
        // Runs synchronously and needs no posting; the forced unwrap holds because the guard above
        // has already checked for null.
        val feature = mBillingClient?.isFeatureSupported(type)!!
        callback(isResponseOk(feature), getResponseMsg(feature))
    }

    /**
     * 购买商品
     */
    fun purchaseGoods(
        activity: Activity,
        skuType: String,
        skuId: String,
        purchaseResult: (isOk: Boolean, msg: String, p: List<Purchase>) -> Unit
    ) {
        // The callback is stored before the connection check, so even the not-connected failure
        // reaches it through the manager.
        mListenerManager.addPurchaseResult(mListenerKey.run {
            ifEmpty { DEFAULT_KEY }
        }, purchaseResult)

        if (!isServiceConnected || mBillingClient == null) {
            mListenerManager.callPurchaseResult(false, getConnectedMsg(), mutableListOf())
            return
        }
        // Details are fetched for the whole configured list of this type, and the wanted product
        // is then picked out of the result.
        queryGoodsDetails(
            skuType
        ) { isOk, debugMsg, skuList ->

            if (isOk && skuList.isNotEmpty()) {
                var isExist = false
                skuList.toEach {
                    // A skuId missing from setInAppId or setSubId never appears in the returned
                    // details, so it ends in the "no exist sku id" failure below.
                    if (it.productId == skuId) {
                        isExist = true
                        val result = realPurchase(activity, it)
                        // Only a failed launch is reported here; after a successful launch, the
                        // purchase-result callback fires later from OnPurchasesUpdatedListener.
                        if (!isResponseOk(result)) {
                            mListenerManager.callPurchaseResult(
                                false, getResponseMsg(result), mutableListOf()
                            )
                        }
                        return@toEach true
                    }
                    return@toEach false
                }
                if (!isExist) {
                    mListenerManager.callPurchaseResult(
                        false, "no exist sku id !!!!",
                        mutableListOf()
                    )
                }
            } else {
                mListenerManager.callPurchaseResult(false, debugMsg, mutableListOf())
            }
        }
    }

    /**
     * 购买应用内 商品
     */
    fun purchaseInAppGoods(
        activity: Activity,
        skuId: String,
        purchaseResult: (isOk: Boolean, msg: String, p: List<Purchase>) -> Unit
    ) {
        purchaseGoods(activity, BillingClient.ProductType.INAPP, skuId, purchaseResult)
    }

    /**
     * 购买订阅商品
     */
    fun purchaseSubGoods(
        activity: Activity,
        skuId: String,
        purchaseResult: (isOk: Boolean, msg: String, p: List<Purchase>) -> Unit
    ) {
        purchaseGoods(activity, BillingClient.ProductType.SUBS, skuId, purchaseResult)
    }

    /**
     * 查询 商品详细信息[BillingClient.queryProductDetailsAsync]
     *
     * @param skuType 需要查询的商品类型,内购或者订阅
     */
    fun queryGoodsDetails(
        skuType: String,
        queryResult: (result: Boolean, msg: String, skuList: List<ProductDetails>) -> Unit
    ) {
        // Stored by product type as well as key, so the matching call below can report on the
        // in-app or subscription query separately.
        mListenerManager.addQueryGoodsDetailsPurchase(
            skuType, mListenerKey.run {
                ifEmpty { DEFAULT_KEY }
            }, queryResult
        )
        if (!isServiceConnected || mBillingClient == null) {
            mListenerManager.callQueryGoodsDetailsPurchase(
                skuType, false, getConnectedMsg(),
                mutableListOf()
            )
            return
        }
        val productDetailsParamsList =
            mutableListOf<QueryProductDetailsParams.Product>().apply {
                // Any type other than INAPP or SUBS leaves this product list empty.
                if (skuType == BillingClient.ProductType.INAPP) {
                    mInAppIdList.forEach {
                        val item = QueryProductDetailsParams.Product.newBuilder()
                            .setProductType(skuType).setProductId(it)
                            .build()
                        add(item)
                    }
                } else if (skuType == BillingClient.ProductType.SUBS) {
                    mSubIdList.forEach {
                        val item = QueryProductDetailsParams.Product.newBuilder()
                            .setProductType(skuType).setProductId(it)
                            .build()
                        add(item)
                    }
                }
            }

        val queryProductDetailsParams =
            QueryProductDetailsParams.newBuilder()
                .setProductList(
                    productDetailsParamsList
                )
                .build()

        mBillingClient!!.queryProductDetailsAsync(
            queryProductDetailsParams
        ) { result, productDetailsList ->
            mHandler.post {
                // The copy gives callers their own mutable list instead of the library's list.
                val productDetailsListCopy = mutableListOf<ProductDetails>()
                productDetailsListCopy.addAll(productDetailsList)
                mListenerManager.callQueryGoodsDetailsPurchase(
                    skuType, isResponseOk(result),
                    getResponseMsg(result),
                    productDetailsListCopy
                )
            }
        }
    }

    /**
     * 查询历史购买记录应用内的产品
     */
    fun queryHistoryInAppPurchases(
        queryResult: (result: Boolean, msg: String, productList: List<PurchaseHistoryRecord>) -> Unit
    ) {
        queryHistoryPurchases(BillingClient.ProductType.INAPP, queryResult)
    }

    /**
     * 查询历史购买记录
     */
    fun queryHistoryPurchases(
        @BillingClient.ProductType skuType: String,
        queryResult: (result: Boolean, msg: String, productList: List<PurchaseHistoryRecord>) -> Unit
    ) {
        mListenerManager.addQueryHistoryPurchase(
            mListenerKey.run { ifEmpty { DEFAULT_KEY } },
            skuType, queryResult
        )
        if (!isServiceConnected || mBillingClient == null) {
            mListenerManager.callQueryHistoryPurchase(
                skuType,
                false,
                getConnectedMsg(),
                mutableListOf()
            )
            return
        }
        // Each history request covers one product type; queryHistoryInAppPurchases and
        // queryHistorySubPurchases only fix that argument.
        val queryPurchaseHistoryParams = QueryPurchaseHistoryParams.newBuilder()
            .setProductType(skuType)
        mBillingClient!!.queryPurchaseHistoryAsync(
            queryPurchaseHistoryParams.build()
        ) { result: BillingResult, purchasesList: MutableList<PurchaseHistoryRecord>? ->
            mHandler.post {
                // A null history list is treated as empty, so callbacks always receive a non-null
                // list.
                val purchaseCopy = mutableListOf<PurchaseHistoryRecord>().apply {
                    purchasesList?.let {
                        addAll(it)
                    }
                }
                mListenerManager.callQueryHistoryPurchase(
                    skuType, isResponseOk(result), getResponseMsg(result),
                    purchaseCopy
                )
            }
        }
    }

    /**
     * 查询历史购买记录的订阅产品
     */
    fun queryHistorySubPurchases(
        queryResult: (result: Boolean, msg: String, productList: List<PurchaseHistoryRecord>) -> Unit
    ) {
        queryHistoryPurchases(BillingClient.ProductType.SUBS, queryResult)
    }

    /**
     * 查询应用内的产品列表
     */
    fun queryInAppGoodsDetails(
        queryResult: (result: Boolean, msg: String, skuList: List<ProductDetails>) -> Unit
    ) {
        queryGoodsDetails(BillingClient.ProductType.INAPP, queryResult)
    }

    /**
     * 查询订阅产品列表
     */
    fun querySubGoodsDetails(
        queryResult: (result: Boolean, msg: String, skuList: List<ProductDetails>) -> Unit
    ) {
        queryGoodsDetails(BillingClient.ProductType.SUBS, queryResult)
    }

    /**
     * 查询已购买状态的商品
     */
    fun queryValidPurchases(
        skuType: String,
        queryResult: (result: Boolean, msg: String, productList: List<Purchase>) -> Unit
    ) {
        mListenerManager.addQueryValidPurchase(
            mListenerKey.run { ifEmpty { DEFAULT_KEY } },
            skuType, queryResult
        )
        if (!isServiceConnected || mBillingClient == null) {
            mListenerManager.callQueryValidPurchase(
                skuType,
                false,
                getConnectedMsg(),
                mutableListOf()
            )
            return
        }

        val queryPurchases = QueryPurchasesParams.newBuilder()
            .setProductType(skuType)

        mBillingClient!!.queryPurchasesAsync(queryPurchases.build())
        { result, purchasesList ->
            mHandler.post {
                val purchaseCopy = mutableListOf<Purchase>()
                // Only PURCHASED entries are kept; for example [PURCHASED, PENDING] is reported as
                // a single purchase, while the success flag still comes from the response code.
                purchasesList.forEach {
                    if (it.purchaseState == Purchase.PurchaseState.PURCHASED) {
                        purchaseCopy.add(it)
                    }
                }
                mListenerManager.callQueryValidPurchase(
                    skuType, isResponseOk(result), getResponseMsg(result),
                    purchaseCopy
                )
            }
        }
    }

    /**
     * 查询 应用内 的商品
     */
    fun queryValidPurchasesInApp(
        queryResult: (result: Boolean, msg: String, productList: List<Purchase>) -> Unit
    ) {
        queryValidPurchases(BillingClient.ProductType.INAPP, queryResult)
    }

    /**
     * 查询订阅的商品
     */
    fun queryValidPurchasesSub(
        queryResult: (result: Boolean, msg: String, productList: List<Purchase>) -> Unit
    ) {
        queryValidPurchases(BillingClient.ProductType.SUBS, queryResult)
    }

    /**
     * 谷歌支付 -- 增加买家状态变更回调
     *
     * @param listener 买家状态变更
     */
    fun setPurchasesUpdated(
        listener: ((responseCode: Int, debugMessage: String, purchaseList: List<Purchase>?) -> Unit)
    ) {
        // Only one such callback is held; each call replaces the previous one, and it runs in
        // addition to the purchase-result callbacks stored in the manager.
        this.mPurchasesUpdated = listener
    }

    /**
     * 选择  使用多个 谷歌支付工具类时候,使用 with 做标记的选择,两者之间的便捷
     *
     * @param key 标记的 key
     * @return GoogleBillingHelper2 当前实例
     */
    fun with(key: String): GoogleBillingHelper2 {
        // The key stays selected for every later call until another with() or clearListener(key),
        // so helper.with("pay").purchaseInAppGoods(...) registers its callbacks under "pay".
        this.mListenerKey = key
        return this
    }

    /**
     * Passed to the client when it is built and invoked by the library when purchases change,
     * including those started by realPurchase.
     */
    inner class OnPurchasesUpdatedListener : PurchasesUpdatedListener {
        override fun onPurchasesUpdated(
            billingResult: BillingResult,
            purchases: MutableList<Purchase>?
        ) {
            // Only the first purchase's state is checked: [PURCHASED] is delivered, [PENDING,
            // PURCHASED] is not, and a null or empty list delivers nothing to either receiver.
            if (null !=
                purchases &&
                purchases.size != 0 &&
                // 待处理状态的购买不回调
                purchases[0].purchaseState != Purchase.PurchaseState.PENDING
            ) {
                // The same copied list goes to both receivers, with the result code and message
                // taken from this billingResult.
                mHandler.post {
                    val purchaseCopy = mutableListOf<Purchase>().apply {
                        addAll(purchases)
                    }
                    mPurchasesUpdated?.invoke(
                        billingResult.responseCode, getResponseMsg(billingResult),
                        purchaseCopy
                    )
                    mListenerManager.callPurchaseResult(
                        isResponseOk(billingResult), getResponseMsg(billingResult),
                        purchaseCopy
                    )
                }
            }
        }
    }
}
