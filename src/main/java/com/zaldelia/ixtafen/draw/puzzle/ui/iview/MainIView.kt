/*
 * Declares the callbacks a view implements for its caller. Two methods return a mutable list of
 * GameListBean for a given type, and onClickNativeAd hands back a NativeAd. Every other method
 * returns nothing and reacts to clicks, list notifications, close animations, ads or the result of
 * presenter initialisation.
 */
package com.zaldelia.ixtafen.draw.puzzle.ui.iview

import com.ixtafen.nativead.NativeAd
import com.zaldelia.ixtafen.draw.puzzle.model.GameListBean
import com.zaldelia.ixtafen.draw.puzzle.model.ImageBean

interface MainIView {
    fun getHomeList(type: Int): MutableList<GameListBean>
    fun getHomeMoreList(type: Int): MutableList<GameListBean>
    fun onShowCloseView(imageBean: ImageBean)
    fun onShowCloseAnimation(
        imageBean: ImageBean,
        type: Int,
        index: Int,
        showNextItem: Boolean
    )

    fun onClickImageBean(levelType: Int, bean: ImageBean, position: Int)
    fun onClickGoLevel(levelType: Int, topPosition: IntArray)
    fun onClickUnLockCardTip(lockTopPosition: IntArray)
    fun onClickNativeAd(bean: NativeAd): NativeAd
    fun onNotifyList()
    fun onNotifyListWordScore(type: Int, index: Int)
    fun onNotifyListAll(type: Int, hasMore: Boolean)
    fun onNotifyNextItem(type: Int, index: Int)

    fun onShowAd()
    fun onMainPresenterInitResult()
    fun onNotifyFragment(type: Int)
    fun onNotifyListChange(type : Int, index: Int)
}
