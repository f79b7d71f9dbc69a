/*
 * Keeps three level lists (types 1, 2 and 4) in memory, fills them from SvgSQLHelper in groups of
 * 18 items, and places native ad entries at random positions inside each group. initData registers
 * a local broadcast receiver and runs the first fill for all types. That fill's result then starts
 * an ad scan, a word-score upload and a remote version check, and the version check can update
 * difficulty values in the lists already shown. Callers of the companion's send functions report
 * score changes and UI requests; the receiver applies them to the lists and passes the adapter
 * indexes to MainIView. checkSubState separately syncs billing purchases into the stored
 * subscription and no-ads flags.
 */
package com.zaldelia.ixtafen.draw.puzzle.presenter

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.text.TextUtils
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.ixtafen.nativead.NativeAd
import com.ixtafen.sdkx.EventEndPoint
import com.ixtafen.sdkx.sdkX
import com.zaldelia.ixtafen.draw.puzzle.config.AdConfig
import com.zaldelia.ixtafen.draw.puzzle.config.Config
import com.zaldelia.ixtafen.draw.puzzle.config.SPConfig
import com.zaldelia.ixtafen.draw.puzzle.config.getValue
import com.zaldelia.ixtafen.draw.puzzle.config.setValue
import com.zaldelia.ixtafen.draw.puzzle.config.value
import com.zaldelia.ixtafen.draw.puzzle.constant.PathConstant
import com.zaldelia.ixtafen.draw.puzzle.database.LevelConfigSQLHelper
import com.zaldelia.ixtafen.draw.puzzle.database.SvgSQLHelper
import com.zaldelia.ixtafen.draw.puzzle.google.GoogleBillingUtil
import com.zaldelia.ixtafen.draw.puzzle.listener.OnResultListener
import com.zaldelia.ixtafen.draw.puzzle.model.ConfigBean
import com.zaldelia.ixtafen.draw.puzzle.model.ConfigVersion
import com.zaldelia.ixtafen.draw.puzzle.model.GameAD
import com.zaldelia.ixtafen.draw.puzzle.model.GameDefault
import com.zaldelia.ixtafen.draw.puzzle.model.GameListBean
import com.zaldelia.ixtafen.draw.puzzle.model.ImageBean
import com.zaldelia.ixtafen.draw.puzzle.model.Score
import com.zaldelia.ixtafen.draw.puzzle.model.ServerConfig
import com.zaldelia.ixtafen.draw.puzzle.nativead.NativeAdPresenter
import com.zaldelia.ixtafen.draw.puzzle.net.GameResUtils
import com.zaldelia.ixtafen.draw.puzzle.ui.iview.MainIView
import com.zaldelia.ixtafen.draw.puzzle.util.AdUtils
import com.zaldelia.ixtafen.draw.puzzle.util.DataUtil
import com.zaldelia.ixtafen.draw.puzzle.util.MusicUtil
import com.zaldelia.google.bilinig2.GoogleBillingHelper2
import com.zaldelia.utils.AssertUtil
import com.zaldelia.utils.FileUtils
import com.zaldelia.utils.LogUtils
import com.zaldelia.utils.ScreenUtils
import com.zaldelia.utils.rxjava.RxJavaCreate
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import io.reactivex.ObservableEmitter
import java.util.UUID

class MainPresenter(
    private val mContext: Context,
    internal val mMainIView: MainIView
) {

    /**
     * Registered in initData and unregistered in destroy, so the two calls must be paired on the
     * same LocalBroadcastManager.
     */
    private val mMainReceiver = MainReceiver()

    /**
     * Created lazily and given onScanResult as its callback, so a finished ad scan inserts ads
     * into all lists and notifies the view.
     */
    private val mNativeAdPresenter: NativeAdPresenter by lazy {
        NativeAdPresenter { onScanResult() }
    }

    /**
     * Live adapter lists per level type, holding game entries and GameAD entries. getHomeList
     * hands out these same instances, so changes made here reach the view without copying.
     */
    private val mImageMap: HashMap<Int, MutableList<GameListBean>> by lazy { HashMap() }

    /**
     * Per type, a short preview taken from the group after the loaded ones. It is replaced, not
     * appended, on each load.
     */
    private val mImageMoreMap: HashMap<Int, MutableList<GameListBean>> by lazy { HashMap() }

    /**
     * Pending ad positions per type, counted in game items only (ads not included). A position is
     * removed once the list has grown past it.
     */
    private val mAdPositionMap: HashMap<Int, MutableList<Int>> by lazy { HashMap() }

    /**
     * Number of game items (not ads) loaded per type. It is the database offset for the next load,
     * and list size minus this value gives the ads already inserted.
     */
    private val mGameListCountMap: HashMap<Int, Int> by lazy { HashMap() }

    /**
     * Whether the database returned the extra look-ahead group on the last load of each type.
     * While false, isNeedAddTypeData blocks further loads for that type.
     */
    private val mListHasMoreMap: HashMap<Int, Boolean> by lazy { HashMap() }

    /**
     * Only keys 1, 2 and 4 are created. Every !! lookup in this class relies on them, so any other
     * level type passed in throws a NullPointerException.
     */
    init {
        mImageMap.clear()
        mImageMap[1] = ArrayList()
        mImageMap[2] = ArrayList()
        mImageMap[4] = ArrayList()

        mImageMoreMap.clear()
        mImageMoreMap[1] = ArrayList()
        mImageMoreMap[2] = ArrayList()
        mImageMoreMap[4] = ArrayList()

        mAdPositionMap.clear()
        mAdPositionMap[1] = ArrayList()
        mAdPositionMap[2] = ArrayList()
        mAdPositionMap[4] = ArrayList()

        mGameListCountMap.clear()
        mGameListCountMap[1] = 0
        mGameListCountMap[2] = 0
        mGameListCountMap[4] = 0

        mListHasMoreMap.clear()
        mListHasMoreMap[1] = true
        mListHasMoreMap[2] = true
        mListHasMoreMap[4] = true
    }

    /**
     * If the billing helper reports it is not connecting, this connects first and calls itself
     * again only on success; a failed connection ends the check silently. Otherwise it queries
     * active subscriptions, and the three in-app and history checks start right after the query is
     * issued, without waiting for its callback.
     */
    fun checkSubState() {
        if (!getGoogleBilling().isConnecting()) {
            getGoogleBilling().connectGoogle { isSuccess, _ ->
                if (isSuccess) {
                    checkSubState()
                }
            }
            return
        }
        getGoogleBilling().queryValidPurchasesSub { isSuccess, _, purchases ->
            if (isSuccess) {
                // Read before the loop so a change can be detected. Only a change in either
                // direction broadcasts ACTION_SUB_SUCCESS, with the animation flag off.
                val oldSubscribe: Boolean = AdConfig.IS_SUBSCRIBE.getValue()
                var isSubscribe = false
                // Every product of every record is checked. If several matching subscriptions are
                // active, the last one seen is stored as the current sku id.
                for (record in purchases) {
                    record.products.forEach {
                        when (it) {
                            "weekly", "monthly", "yearly" -> {
                                AdConfig.GET_CURRENT_SUB_SKU_ID.setValue(it)
                                AdConfig.IS_USE_SUB.value(true)
                                AdConfig.IS_SUBSCRIBE.value(true)
                                isSubscribe = true
                            }
                        }
                    }
                    // Unacknowledged purchases are acknowledged here, whether or not their product
                    // matched one of the three ids.
                    if (!record.isAcknowledged) {
                        getGoogleBilling().acknowledgeGoods(record, null, null)
                    }
                }
                // The subscribe flag is cleared only after all records are checked, so having no
                // active subscription resets it to false.
                if (!isSubscribe) {
                    AdConfig.IS_SUBSCRIBE.value(false)
                }
                if (oldSubscribe != isSubscribe) {
                    // 订阅状态改变
                    sendSubSuccess(mContext, false)
                }
            }
        }
        checkInappValid()
        checkSubHistory()
        checkInappHistory()
    }

    /**
     * Only the first product id of each active in-app purchase is checked. Each matched purchase
     * grants its reward and is then consumed: coins_level1, 2 and 3 add 1000, 2750 and 6000 gold.
     * The no-ads flag is stored in AdConfig, so it stays set after the purchase is consumed.
     */
    private fun checkInappValid() {
        getGoogleBilling().queryValidPurchasesInApp { isSuccess, _, purchases ->
            if (isSuccess) {
                for (record in purchases) {
                    when (record.products[0]) {
                        "noads" -> {
                            AdConfig.GAME_BUG_IN_APP_REMOVE_BANNER_AD.value(true)
                            getGoogleBilling().consumeAsyncGoods(record, null, null)
                        }
                        "coins_level1" -> {
                            sdkX.trackEvent(EventEndPoint.ADJUST, "795tf4", null)
                            PropPresenter.addGoldProp(1000)
                            getGoogleBilling().consumeAsyncGoods(record, null, null)
                        }
                        "coins_level2" -> {
                            sdkX.trackEvent(EventEndPoint.ADJUST, "yl6rbq", null)
                            PropPresenter.addGoldProp(2750)
                            getGoogleBilling().consumeAsyncGoods(record, null, null)
                        }
                        "coins_level3" -> {
                            sdkX.trackEvent(EventEndPoint.ADJUST, "txt07n", null)
                            PropPresenter.addGoldProp(6000)
                            getGoogleBilling().consumeAsyncGoods(record, null, null)
                        }
                    }
                }
            }
        }
    }

    /**
     * Runs only while IS_USE_SUB is false. It sets the flag when the subscription history holds a
     * monthly or weekly purchase; yearly is not matched here.
     */
    private fun checkSubHistory() {
        val isUseSub = AdConfig.IS_USE_SUB.value() as Boolean
        if (!isUseSub) {
            getGoogleBilling().queryHistorySubPurchases { isSuccess, _, purchases ->
                if (isSuccess) {
                    for (record in purchases) {
                        when (record.products[0]) {
                            "monthly", "weekly" -> {
                                AdConfig.IS_USE_SUB.value(true)
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Restores the no-ads flag from in-app purchase history when it is not already set locally. It
     * only ever sets the flag to true and never clears it.
     */
    private fun checkInappHistory() {
        val isBugVip: Boolean = AdConfig.GAME_BUG_IN_APP_REMOVE_BANNER_AD.getValue()
        if (!isBugVip) {
            getGoogleBilling().queryHistoryInAppPurchases { isSuccess, _, purchases ->
                if (isSuccess) {
                    for (record in purchases) {
                        when (record.products[0]) {
                            "noads" -> {
                                AdConfig.GAME_BUG_IN_APP_REMOVE_BANNER_AD.value(true)
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Must run before the list getters are read, because the lists stay empty until the first
     * load's onNext.
     */
    fun initData(context: Context) {
        val intentFilter = IntentFilter()
        intentFilter.addAction(ACTION_SUB_SUCCESS)
        intentFilter.addAction(ACTION_REFRESH_ADAPTER)
        intentFilter.addAction(ACTION_REFRESH_WORD_ADAPTER)
        intentFilter.addAction(ACTION_SHOW_AD)
        intentFilter.addAction(ACTION_CHANGE_MUSIC)
        intentFilter.addAction(ACTION_UP_NEXT_ITEM)
        intentFilter.addAction(ACTION_SHOW_CLOSE_ANIMATION)
        intentFilter.addAction(ACTION_SHOW_CLOSE_VIEW)
        LocalBroadcastManager.getInstance(context).registerReceiver(mMainReceiver, intentFilter)
        initGameData()
    }

    /**
     * Returns the live list, including GameAD entries. Indexes sent to MainIView refer to
     * positions in this list.
     */
    fun getHomeList(type: Int): MutableList<GameListBean> {
        return mImageMap[type]!!
    }

    fun getHomeMoreList(type: Int): MutableList<GameListBean> {
        return mImageMoreMap[type]!!
    }

    /**
     * Matches the first entry whose ImageBean key equals svgKey. The database update is queued
     * even when no entry in the list matches.
     */
    fun upImageVideoState(type: Int, svgKey: String) {
        upImageVideoState(type, svgKey, getHomeList(type))
    }

    fun clickNativeAd(context: Context, nativeAd: NativeAd): NativeAd {
        return mNativeAdPresenter.clickAd(context, nativeAd)
    }

    /**
     * Unregisters the receiver only; the lists and the companion's listeners are left unchanged.
     */
    fun destroy(context: Context) {
        LocalBroadcastManager.getInstance(context).unregisterReceiver(mMainReceiver)
    }

    /**
     * Does nothing when AdUtils.isShowListAD() is false. In that case the pending positions in
     * mAdPositionMap stay stored and can be used by a later call.
     */
    private fun insertAd(isScan: Boolean) {
        if (!AdUtils.isShowListAD()) {
            return
        }
        upAdList(isScan, 1)
        upAdList(isScan, 2)
        upAdList(isScan, 4)
    }

    /**
     * Applies a config only when its version is strictly greater than the stored one (for example,
     * stored 3 and received 3 returns at once). The stored version must not be null, or the !!
     * throws. A download error is ignored, so the stored version stays the same and the next check
     * can retry.
     */
    internal fun loadGameArgConfig(versionBean: ConfigVersion) {
        val curVersion: Int? = SPConfig.GET_GAME_ARG_VERSION.getValue()
        val nextVersion = versionBean.gameArgVersion
        if (nextVersion <= curVersion!!) return
        val jsonPath = PathConstant.getGameArgPath(mContext, versionBean.fileName)
        GameResUtils.downGameArgConfig(
            versionBean.fileName,
            jsonPath,
            object : OnResultListener<String> {
                override fun onSuccess(t: String) {
                    upGameArgConfig(versionBean.gameArgVersion, t)
                }

                override fun onError(throwable: Throwable) {}
            })
    }

    /**
     * Produces SPAN_COUNT positions per group, each offset by group index times 18 plus
     * startPosition. On a phone itemGroupSize is 9, so group i gets values with bounds (2, 9) and
     * (11, 18). On a pad it is 6, giving bounds (2, 6), (8, 12) and (14, 18).
     */
    private fun getAdPositionList(startPosition: Int, countGroup: Int): List<Int> {
        val positionList = ArrayList<Int>()
        val itemGroupSize = GROUP_SIZE / SPAN_COUNT
        for (i in 0 until countGroup) {
            for (j in 0 until SPAN_COUNT) {
                positionList.add(
                    i * GROUP_SIZE
                            + startPosition
                            + mNativeAdPresenter.randomPosition(
                        2 + j * itemGroupSize,
                        (j + 1) * itemGroupSize
                    )
                )
            }
        }
        return positionList
    }

    /**
     * A load for one type stops when isNeedAddTypeData says that type has nothing more to add. The
     * checks for the other types always pass, and ADD_LIST_TYPE_ALL matches none of them, so the
     * first load always proceeds.
     */
    private fun addListData(addType: Int) {
        if (!isNeedAddTypeData(addType, 1)) return
        if (!isNeedAddTypeData(addType, 2)) return
        if (!isNeedAddTypeData(addType, 4)) return
        // subscribe does the database reads and collects the results into paramMap under keys
        // built with the type number; onNext then merges them into the member maps.
        object : RxJavaCreate<Any>() {
            override fun subscribe(emitter: ObservableEmitter<Any>) {
                super.subscribe(emitter)
                val paramMap = HashMap<String, Any>()
                val configMap = getGameConfig()
                addList(paramMap, addType, 1, configMap)
                addList(paramMap, addType, 2, configMap)
                addList(paramMap, addType, 4, configMap)
                emitter.onNext(paramMap)
                emitter.onComplete()
            }

            override fun onNext(any: Any) {
                super.onNext(any)
                any as HashMap<String, Any>
                paramMapData(any, addType, 1)
                paramMapData(any, addType, 2)
                paramMapData(any, addType, 4)
                // Ads are inserted during the load only when an ad is already available. Otherwise
                // the positions wait until onScanResult.
                if (mNativeAdPresenter.isExistAd) {
                    insertAd(false)
                }
                // Only the first load triggers the scan, word upload and version check. Later
                // single-type loads only refresh that type's list.
                when (addType) {
                    ADD_LIST_TYPE_ALL -> {
                        mMainIView.onMainPresenterInitResult()
                        mNativeAdPresenter.scanNativeAd(mContext)
                        refreshWordScore()
                        loadOnlineRes()
                    }
                    else -> {
                        mMainIView.onNotifyListAll(addType, mListHasMoreMap[addType]!!)
                    }
                }
            }

            override fun onError(e: Throwable?) {
                super.onError(e)
                LogUtils.err("onError", e?.message)
            }
        }
    }

    /**
     * The appended games and ad positions are kept only when the load returned games. The preview
     * list and the has-more flag are overwritten on every call for the type, even when nothing new
     * was found.
     */
    private fun paramMapData(paramMap: HashMap<String, Any>, addType: Int, needType: Int) {
        if (addType == ADD_LIST_TYPE_ALL || addType == needType) {
            val gameTempList = paramMap["game_$needType"] as MutableList<GameListBean>
            if (gameTempList.size > 0) {
                val positionList = paramMap["game_ad_$needType"] as MutableList<Int>
                val oldGameAdList = mAdPositionMap[needType]!!
                oldGameAdList.addAll(positionList)

                val oldGameList = mImageMap[needType]!!
                oldGameList.addAll(gameTempList)
                // Counts game items only, so the next addList query starts at the right database
                // offset.
                mGameListCountMap[needType] = mGameListCountMap[needType]!! + gameTempList.size

            }

            val gameMoreTempList =
                paramMap["game_more_list_$needType"] as List<GameListBean>
            val oldGameMoreList = mImageMoreMap[needType]!!
            oldGameMoreList.clear()
            if (gameMoreTempList.isNotEmpty()) {
                oldGameMoreList.addAll(gameMoreTempList)
            }

            mListHasMoreMap[needType] = paramMap["game_more_$needType"] as Boolean
        }
    }

    /**
     * Worked example with last level 20 and nothing loaded yet: 20 / 18 + 1 = 2 groups are allowed
     * and 0 are loaded, so 2 are needed. The query asks for 3 * 18 = 54 rows starting at offset 0.
     */
    private fun addList(
        paramMap: HashMap<String, Any>,
        addType: Int,
        needType: Int,
        configMap: Map<String, ConfigBean>
    ) {
        if (addType == ADD_LIST_TYPE_ALL || addType == needType) {
            val score = SPConfig.getGameLastLevel(needType)
            val oldCount = mGameListCountMap[needType]!!
            val canAddMaxGroupCount = score / GROUP_SIZE + 1
            val hasAddGroupCount = oldCount / GROUP_SIZE
            val needAddGroupCount = canAddMaxGroupCount - hasAddGroupCount
            // In admin mode the whole type is read with no paging and has-more is false. Ad
            // positions are made for gameList.size / 18 full groups, starting from the current
            // count.
            if (Config.APP_ADMIN) {
                val gameList = SvgSQLHelper.getInstance().getSvgInfos(needType)
                paramMap["game_more_$needType"] = false
                paramMap["game_$needType"] =
                    getGameList(gameList, configMap)
                paramMap["game_ad_$needType"] =
                    getAdPositionList(oldCount, gameList.size / GROUP_SIZE)
                paramMap["game_more_list_$needType"] = emptyList<GameListBean>()
            } else {
                // one extra group is loaded to know whether more items exist
                val needLoadCount = (needAddGroupCount + 1) * GROUP_SIZE
                val gameList = SvgSQLHelper.getInstance()
                    .getSvgInfos(needType, oldCount, needLoadCount)

                // With the 54-row example, getting exactly 54 rows sets has-more and keeps the
                // first 36 as games. The preview takes rows 36 to 41, which are the first six of
                // the extra group. With 40 rows, all 40 become games and the preview is empty.
                paramMap["game_more_$needType"] =
                    gameList.size == needLoadCount
                paramMap["game_$needType"] =
                    getGameList(gameList.subList(0, if (gameList.size == needLoadCount) needLoadCount - GROUP_SIZE else gameList.size), configMap)
                // Positions are made for the needed groups even when the database returned fewer
                // rows. Positions past the end stay pending in mAdPositionMap.
                paramMap["game_ad_$needType"] =
                    getAdPositionList(oldCount, needAddGroupCount)
                paramMap["game_more_list_$needType"] =
                    if (gameList.size == needLoadCount) getGameList(gameList.subList(needLoadCount - GROUP_SIZE, needLoadCount - 12), configMap) else emptyList<GameListBean>()
            }
        }
    }

    /**
     * Each stored position is shifted by the ads placed before it (oldAdCount plus those added in
     * this pass). Example: oldAdCount 0 with positions [5, 12] inserts at 5, then at 12 + 1 = 13.
     * A position is removed once it falls inside the list, even if the ad is skipped because the
     * entry there has type 2. Positions past the end are kept for later loads.
     */
    private fun insertAd(addList: MutableList<GameListBean>, adPosition: MutableList<Int>, oldAdCount: Int) {
        val adPositionIterator = adPosition.iterator()
        var adCount = oldAdCount
        while (adPositionIterator.hasNext()) {
            val nextPosition = adPositionIterator.next() + adCount
            if (nextPosition < addList.size) {
                if (addList[nextPosition].type != 2) {
                    addList.add(nextPosition, GameAD(mNativeAdPresenter.headNativeAd))
                    adCount++
                }
                adPositionIterator.remove()
            }
        }
    }

    /**
     * gameList.size minus the game count gives the number of ads already in the list, so new ads
     * line up with earlier ones. The view is notified only when this is called from a scan result,
     * because the load path sends its own notification afterwards.
     */
    private fun upAdList(isScan: Boolean, type: Int) {
        val oldGameAdList = mAdPositionMap[type]!!
        if (oldGameAdList.isNotEmpty()) {
            val oldCount = mGameListCountMap[type]!!
            val gameList = mImageMap[type]!!
            insertAd(gameList, oldGameAdList, gameList.size - oldCount)
            if (isScan) {
                mMainIView.onNotifyListAll(type, mListHasMoreMap[type]!!)
            }
        }
    }

    private fun refreshWordScore() {
        DataUtil.upLoadMyWord {}
    }

    /**
     * When the local version file is ready, its path goes to checkConfigVersion, which may lead to
     * loadGameArgConfig. Errors are ignored.
     */
    private fun loadOnlineRes() {
        val jsonPath = PathConstant.getLocalVersionPath(mContext)
        GameResUtils.checkResVersion(jsonPath, object : OnResultListener<String> {
            override fun onSuccess(t: String) {
                checkConfigVersion(t)
            }

            override fun onError(throwable: Throwable) { }
        })
    }

    /**
     * Difficulty and a default word score are set only for keys present in the config; other items
     * are wrapped unchanged. A zero word score becomes col * row * 100, so a 4 by 5 image gets
     * 2000.
     */
    private fun getGameList(list: List<ImageBean>, configMap: Map<String, ConfigBean>): List<GameListBean> {
        val dataList = mutableListOf<GameListBean>()
        for (item in list) {
            if (configMap.containsKey(item.key)) {
                item.diffType = configMap.getValue(item.key).difficultyType
                if (item.wordScore == 0) {
                    item.wordScore = item.col * item.row * 100
                }
            }
            dataList.add(GameDefault(item))
        }
        return dataList
    }

    /**
     * Keyed by svgKey; if the table has duplicate keys, the later row replaces the earlier one.
     */
    private fun getGameConfig(): Map<String, ConfigBean> {
        val configMap = mutableMapOf<String, ConfigBean>()
        for (item in LevelConfigSQLHelper.getInstance().allSvgInfos) {
            configMap[item.svgKey] = item
        }
        return configMap
    }

    /**
     * Only the type that matches addType is checked. It is blocked when the last load found no
     * extra group, or when every allowed group is loaded. For example, last level 20 allows 2
     * groups, so it is blocked once 36 items are loaded.
     */
    private fun isNeedAddTypeData(addType: Int, levelType: Int): Boolean {
        val score = SPConfig.getGameLastLevel(levelType)
        val oldCount = mGameListCountMap[levelType]!!
        val maxGroupCount = score / GROUP_SIZE + 1
        if (addType == levelType) {
            if (!mListHasMoreMap[levelType]!!) {
                return false
            } else if (maxGroupCount * GROUP_SIZE == oldCount) {
                return false
            }
        }
        return true
    }

    private fun initGameData() {
        addListData(ADD_LIST_TYPE_ALL)
    }

    /**
     * An empty file or a parse error emits nothing and only completes, so loadGameArgConfig is not
     * called for that check.
     */
    private fun checkConfigVersion(path: String) {
        object : RxJavaCreate<ConfigVersion>() {
            override fun subscribe(emitter: ObservableEmitter<ConfigVersion>) {
                val json = FileUtils.readFile(path, "UTF-8")
                if (!TextUtils.isEmpty(json)) {
                    try {
                        val result = Gson().fromJson<ConfigVersion>(
                            json,
                            object : TypeToken<ConfigVersion>() {}.type
                        )
                        if (result != null) {
                            emitter.onNext(result)
                        }
                    } catch (e: Exception) {
                        LogUtils.err("checkConfigVersion fromJson", e.message)
                    }
                }
                emitter.onComplete()
            }

            override fun onNext(t: ConfigVersion) {
                super.onNext(t)
                loadGameArgConfig(t)
            }
        }
    }

    /**
     * curVersion is saved only when the database insert reports success. The parsed map is still
     * emitted so the visible lists get the new difficulties even if the save failed. An empty
     * config list emits nothing, and Gson errors reach onError, where they are logged.
     */
    private fun upGameArgConfig(curVersion: Int, jsonPath: String) {
        object : RxJavaCreate<Any>() {
            override fun subscribe(emitter: ObservableEmitter<Any>) {
                super.subscribe(emitter)
                val json = FileUtils.readFile(jsonPath, "UTF-8")
                if (!TextUtils.isEmpty(json)) {
                    val localServerConfig =
                        Gson().fromJson<ServerConfig>(
                            json,
                            object : TypeToken<ServerConfig>() {}.type
                        )
                    if (localServerConfig.list.isNotEmpty()) {
                        if (LevelConfigSQLHelper.getInstance()
                                .insertOrUpSvgInfos(localServerConfig.list)
                        ) {
                            SPConfig.GET_GAME_ARG_VERSION.setValue(curVersion)
                        }
                        val configMap = mutableMapOf<String, ConfigBean>()
                        for (item in localServerConfig.list) {
                            configMap[item.svgKey] = item
                        }
                        emitter.onNext(configMap)
                    }
                }
                emitter.onComplete()
            }

            override fun onNext(t: Any) {
                super.onNext(t as Map<String, ConfigBean>)
                upListDiffType(t, 1)
                upListDiffType(t, 2)
                upListDiffType(t, 4)
                mMainIView.onNotifyList()
            }

            override fun onError(e: Throwable?) {
                super.onError(e)
                LogUtils.err("upGameArgConfig onError ", e?.message)
            }
        }
    }

    /**
     * Changes ImageBean fields in place without changing the list's order or size. The caller then
     * asks MainIView to redraw the whole list.
     */
    private fun upListDiffType(localMap: Map<String, ConfigBean>, needType: Int) {
        val oldGameList = mImageMap[needType]!!
        for (item in oldGameList) {
            if (item.bean is ImageBean) {
                val imageBean = item.bean as ImageBean
                if (localMap.containsKey(imageBean.key)) {
                    imageBean.diffType = localMap.getValue(imageBean.key).difficultyType
                }
            }
        }
    }

    /**
     * Sets wordScore from the map for matching keys only; entries that are not ImageBean, such as
     * ads, are skipped.
     */
    private fun upListWordScore(localMap: Map<String, Score>, needType: Int) {
        val oldGameList = mImageMap[needType]!!
        for (item in oldGameList) {
            if (item.bean is ImageBean) {
                val imageBean = item.bean as ImageBean
                if (localMap.containsKey(imageBean.key)) {
                    imageBean.wordScore = localMap.getValue(imageBean.key).score
                }
            }
        }
    }

    private fun listWordScoreChange(type: Int, key: String, score: Int) {
        upImageBeanWordScoreData(type, key, score, getHomeList(type))
    }

    private fun listStateChange(type: Int, key: String, score: Int) {
        upImageBeanData(type, key, score, getHomeList(type))
    }

    /**
     * The index counts every entry, ads included, so it matches the adapter position. Only the
     * first entry with a matching key is reported.
     */
    private fun showCloseAnimation(type: Int, key: String, list: List<GameListBean>, showNextItem: Boolean) {
        var index = 0
        for (item in list) {
            if (item.bean is ImageBean && (item.bean as ImageBean).key == key) {
                mMainIView.onShowCloseAnimation(item.bean as ImageBean, type, index, showNextItem)
                break
            }
            index++
        }
    }

    private fun showCloseView(type: Int, key: String, list: List<GameListBean>) {
        for (item in list) {
            if (item.bean is ImageBean && (item.bean as ImageBean).key == key) {
                mMainIView.onShowCloseView(item.bean as ImageBean)
                break
            }
        }
    }

    /**
     * Reports the adapter index of the matching entry, counting ads. If no key matches, nothing is
     * sent.
     */
    private fun upNextItem(type: Int, key: String, list: List<GameListBean>) {
        var index = 0
        for (item in list) {
            if (item.bean is ImageBean && (item.bean as ImageBean).key == key) {
                mMainIView.onNotifyNextItem(type, index)
                break
            }
            index++
        }
    }

    private fun upImageVideoState(type: Int, svgKey: String, list: List<GameListBean>) {
        var index = 0
        for (item in list) {
            if (item.bean is ImageBean && (item.bean as ImageBean).key == svgKey) {
                (item.bean as ImageBean).isVideo = false
                mMainIView.onNotifyListChange(type, index)
                break
            }
            index++
        }
        object : RxJavaCreate<Any>() {
            override fun subscribe(emitter: ObservableEmitter<Any>) {
                super.subscribe(emitter)
                SvgSQLHelper.getInstance().upVideoState(svgKey, true)
                emitter.onComplete()
            }
        }
    }

    /**
     * After marking the entry as played and refreshing it, this tries to load the next group of
     * the same type, because a higher last level can allow another group.
     */
    private fun upImageBeanData(type: Int, key: String, score: Int, list: List<GameListBean>) {
        var index = 0
        for (item in list) {
            if (item.bean is ImageBean && (item.bean as ImageBean).key == key) {
                (item.bean as ImageBean).isPlay = true
                (item.bean as ImageBean).score = score
                mMainIView.onNotifyListChange(type, index)
                addListData(type)
                break
            }
            index++
        }
    }

    private fun upImageBeanWordScoreData(type: Int, key: String, score: Int, list: List<GameListBean>) {
        var index = 0
        for (item in list) {
            if (item.bean is ImageBean && (item.bean as ImageBean).key == key) {
                (item.bean as ImageBean).wordScore = score
                mMainIView.onNotifyListWordScore(type, index)
                break
            }
            index++
        }
    }

    /**
     * Listeners are called newest first. The animation flag is passed as true only until one
     * listener returns true, and every listener is still called. Example: with A, B and C added in
     * that order, C is called first; if C returns false and B returns true, then A gets false.
     */
    private fun callSubSuccess(showAnimation: Boolean) {
        var hasCall = false
        for (listener in mSubSuccessListeners.asReversed()) {
            if (listener.onSubSuccess(!hasCall && showAnimation)) {
                hasCall = true
            }
        }
    }

    private inner class MainReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent?) {
            // Broadcasts that arrive after the host activity is destroyed are ignored. A missing
            // level type defaults to 1, and a missing svg key makes the !! below throw.
            if (intent == null || AssertUtil.activityDestroy(mContext)) return
            if (ACTION_SUB_SUCCESS == intent.action) {
                val showAnimation = intent.getBooleanExtra(ACTION_SUB_SHOW_ANIMATION, false)
                callSubSuccess(showAnimation)
            } else if (ACTION_REFRESH_ADAPTER == intent.action) {
                val svgKey = intent.getStringExtra(KEY_ONLY_CODE)
                val type = intent.getIntExtra(KEY_LEVEL_TYPE, 1)
                val score = intent.getIntExtra(KEY_GAME_SCORE, 0) //新的分数
                listStateChange(type, svgKey!!, score)
                // Each unlock happens once: when the last level of type 1 equals its level count,
                // the middle level is unlocked and fragment 2 is notified. Type 2 unlocks the high
                // level and notifies fragment 4 in the same way.
                if (type == 1
                    && !SPConfig.IS_UNLOCK_MIDDLE_LEVEL.getValue<Boolean>()) {
                    if (SPConfig.getGameLastLevel(1)
                        == SPConfig.getGameLevelCount(1)
                    ) {
                        SPConfig.IS_UNLOCK_MIDDLE_LEVEL.setValue(true)
                        mMainIView.onNotifyFragment(2)
                    }
                } else if (type == 2
                    && !SPConfig.IS_UNLOCK_HIGH_LEVEL.getValue<Boolean>()) {
                    if (SPConfig.getGameLastLevel(2)
                        == SPConfig.getGameLevelCount(2)
                    ) {
                        SPConfig.IS_UNLOCK_HIGH_LEVEL.setValue(true)
                        mMainIView.onNotifyFragment(4)
                    }
                }
            } else if (ACTION_REFRESH_WORD_ADAPTER == intent.action) {
                val svgKey = intent.getStringExtra(KEY_ONLY_CODE)
                val type = intent.getIntExtra(KEY_LEVEL_TYPE, 1)
                val wordScore = intent.getIntExtra(KEY_GAME_WORD_SCORE, 0)
                listWordScoreChange(type, svgKey!!, wordScore)
            } else if (ACTION_SHOW_AD == intent.action) {
                mMainIView.onShowAd()
            } else if (ACTION_CHANGE_MUSIC == intent.action) {
                val type = intent.getIntExtra(KEY_LEVEL_TYPE, 1)
                MusicUtil.changeTypeMusic(type, false)
            } else if (ACTION_UP_NEXT_ITEM == intent.action) {
                val svgKey = intent.getStringExtra(KEY_ONLY_CODE)
                val type = intent.getIntExtra(KEY_LEVEL_TYPE, 1)
                upNextItem(type, svgKey!!, getHomeList(type))
            } else if (ACTION_SHOW_CLOSE_ANIMATION == intent.action) {
                val svgKey = intent.getStringExtra(KEY_ONLY_CODE)
                val type = intent.getIntExtra(KEY_LEVEL_TYPE, 1)
                val showNextItem = intent.getBooleanExtra(KEY_SHOW_NEXT_ITEM, false)
                showCloseAnimation(type, svgKey!!, getHomeList(type), showNextItem)
            } else if (ACTION_SHOW_CLOSE_VIEW == intent.action) {
                val svgKey = intent.getStringExtra(KEY_ONLY_CODE)
                val type = intent.getIntExtra(KEY_LEVEL_TYPE, 1)
                showCloseView(type, svgKey!!, getHomeList(type))
            }
        }
    }

    /**
     * Every call passes the same SUB_KEY to with().
     */
    private fun getGoogleBilling(): GoogleBillingHelper2 = GoogleBillingUtil.googleBilling().with(SUB_KEY)

    internal fun  onScanResult() {
        insertAd(true)
    }

    companion object {
        /**
         * Generated once when the class loads, so every instance in the process uses the same key.
         */
        private val SUB_KEY = UUID.randomUUID().toString()

        private const val ACTION_SUB_SUCCESS = "action_sub_success"
        private const val ACTION_SUB_SHOW_ANIMATION = "action_sub_show_animation"

        private const val ACTION_REFRESH_ADAPTER = "action_refresh_adapter"
        private const val ACTION_REFRESH_WORD_ADAPTER = "action_refresh_word_adapter"
        private const val ACTION_SHOW_AD = "action_show_ad"
        private const val ACTION_CHANGE_MUSIC = "action_change_music"

        private const val ACTION_UP_NEXT_ITEM = "action_up_next_item"

        private const val ACTION_SHOW_CLOSE_ANIMATION = "action_show_close_animation"

        private const val ACTION_SHOW_CLOSE_VIEW = "action_show_close_view"

        private const val KEY_ONLY_CODE = "key_only_code" //图片的唯一标识码

        private const val KEY_LEVEL_TYPE = "key_level_type" //处于哪个级别

        private const val KEY_GAME_SCORE = "key_game_score"

        private const val KEY_GAME_WORD_SCORE = "key_game_word_score"

        private const val KEY_SHOW_NEXT_ITEM = "key_show_next_item"


        /**
         * Tells addList and paramMapData to handle types 1, 2 and 4 together, and tells
         * addListData's onNext to run the first-load steps.
         */
        private const val ADD_LIST_TYPE_ALL = -1//初始化时添加数据

        /**
         * Number of game items in one group. Paging, unlock checks and ad placement all use this
         * size.
         */
        private const val GROUP_SIZE = 18

        private const val LOCK_GROUP_MIN = GROUP_SIZE

        /**
         * Computed once when the class loads. It sets how many ad positions go into each group and
         * how wide each position's range is.
         */
        val SPAN_COUNT = if (ScreenUtils.isPad()) 3 else 2

        /**
         * All send functions use LocalBroadcastManager, so only receivers registered in this
         * process, such as the one from initData, get the broadcasts.
         */
        fun sendSubSuccess(context: Context, showAnimation: Boolean) {
            val intent = Intent(ACTION_SUB_SUCCESS)
            intent.putExtra(ACTION_SUB_SHOW_ANIMATION, showAnimation)
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent)
        }

        /**
         * The score is written to the matching entry before the next group can be loaded.
         * levelType must be 1, 2 or 4, or the list lookup throws.
         */
        fun sendUpListBroadcast(context: Context, svgKey: String, levelType: Int, score: Int) {
            val intent = Intent(ACTION_REFRESH_ADAPTER)
            intent.putExtra(KEY_ONLY_CODE, svgKey)
            intent.putExtra(KEY_LEVEL_TYPE, levelType)
            intent.putExtra(KEY_GAME_SCORE, score)
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent)
        }

        fun sendUpListWordBroadcast(context: Context, svgKey: String, levelType: Int, wordScore: Int) {
            val intent = Intent(ACTION_REFRESH_WORD_ADAPTER)
            intent.putExtra(KEY_ONLY_CODE, svgKey)
            intent.putExtra(KEY_LEVEL_TYPE, levelType)
            intent.putExtra(KEY_GAME_WORD_SCORE, wordScore)
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent)
        }

        fun sendShowAd(context: Context) {
            LocalBroadcastManager.getInstance(context).sendBroadcast(Intent(ACTION_SHOW_AD))
        }

        fun sendChangeMusic(context: Context, levelType: Int) {
            val intent = Intent(ACTION_CHANGE_MUSIC)
            intent.putExtra(KEY_LEVEL_TYPE, levelType)
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent)
        }

        fun sendUpNextItemBroadcast(context: Context, svgKey: String, levelType: Int) {
            val intent = Intent(ACTION_UP_NEXT_ITEM)
            intent.putExtra(KEY_ONLY_CODE, svgKey)
            intent.putExtra(KEY_LEVEL_TYPE, levelType)
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent)
        }

        fun sendShowCloseAnimationBroadcast(context: Context, svgKey: String, levelType: Int, showNextItem: Boolean) {
            val intent = Intent(ACTION_SHOW_CLOSE_ANIMATION)
            intent.putExtra(KEY_ONLY_CODE, svgKey)
            intent.putExtra(KEY_LEVEL_TYPE, levelType)
            intent.putExtra(KEY_SHOW_NEXT_ITEM, showNextItem)
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent)
        }

        fun sendShowCloseView(context: Context, svgKey: String, levelType: Int) {
            val intent = Intent(ACTION_SHOW_CLOSE_VIEW)
            intent.putExtra(KEY_ONLY_CODE, svgKey)
            intent.putExtra(KEY_LEVEL_TYPE, levelType)
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent)
        }

        /**
         * Held in the companion, so listeners are shared by every instance and stay registered
         * until removeSubSuccessListener is called.
         */
        private val mSubSuccessListeners = mutableListOf<OnSubSuccessListener>()

        /**
         * Adding the same listener twice has no effect, so it is called only once per broadcast.
         */
        fun addSubSuccessListener(listener: OnSubSuccessListener) {
            if (!mSubSuccessListeners.contains(listener)) {
                mSubSuccessListeners.add(listener)
            }
        }

        fun removeSubSuccessListener(listener: OnSubSuccessListener) {
            mSubSuccessListeners.remove(listener)
        }
    }

}
