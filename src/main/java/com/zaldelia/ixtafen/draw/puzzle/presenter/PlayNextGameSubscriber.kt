/*
 * Looks up the level after curLevel, loads its game fields into the presenter and tells the caller
 * whether that level exists. subscribe puts a "result" flag into one map, adds the "svg" bean when
 * a level is found, and emits the map once. onNext unpacks that same map, fills the presenter,
 * then calls end with the flag.
 */
package com.zaldelia.ixtafen.draw.puzzle.presenter

import com.zaldelia.ixtafen.draw.puzzle.database.LevelConfigSQLHelper
import com.zaldelia.ixtafen.draw.puzzle.database.SvgSQLHelper
import com.zaldelia.ixtafen.draw.puzzle.model.ImageBean
import com.zaldelia.utils.LogUtils
import com.zaldelia.utils.rxjava.RxJavaCreate

import io.reactivex.ObservableEmitter

/**
 * An object expression, not a class: RxJavaCreate starts subscribe on the io thread from its own
 * constructor, before a subclass's properties are set, while captured values are set first.
 */
fun PlayNextGameSubscriber(
    levelType: Int, curLevel: Int, presenter: GamePathPresenter, end: (Boolean) -> Unit
): RxJavaCreate<Any> = object : RxJavaCreate<Any>() {

    override fun onError(e: Throwable?) {
        super.onError(e)
        LogUtils.err("onError", e?.message)

    }

    override fun onNext(o: Any) {
        super.onNext(o)

        // Unchecked cast; it holds only because subscribe emits this map shape.
        val map = o as HashMap<String?, Any?>

        val flag = map["result"] as Boolean
        if (flag) {
            // 需要赋值的数据
            val bean = map["svg"] as ImageBean
            presenter.mPreviewImagePath = bean.previewPath
            presenter.mImagePath = bean.svgPath
            presenter.mGameKey = bean.key
            presenter.mDiffType = bean.diffType
            presenter.mLevelType = bean.levelType
            presenter.mGameLevel = bean.level
            presenter.mCardName = bean.svgName
            presenter.mRol = bean.col
            presenter.mMaxScore = bean.score

            // A zero wordScore is replaced by row × col × 100, so 4 rows and 5 cols give 2000.
            bean.wordScore.also { presenter.mWordScore = if (it == 0) bean.row * bean.col * 100 else it }
        }

        // Runs in both cases; when a level was found, the presenter fields are already set.
        end.invoke(flag)
    }

    override fun subscribe(emitter: ObservableEmitter<Any>) {
        super.subscribe(emitter)

        val map = hashMapOf<String, Any?>()
        // Queries level curLevel + 1, so curLevel 3 looks up level 4.
        val levelSvgInfoBean = SvgSQLHelper.getInstance().getLevelSvgInfoBean(levelType, curLevel + 1)
        if (levelSvgInfoBean != null) {
            val configBean = LevelConfigSQLHelper.getInstance().getSvgInfo(levelSvgInfoBean.key)
            // With no config row, the difficulty falls back to 0.
            levelSvgInfoBean.diffType = configBean?.difficultyType ?: 0
            // 赋值
            map["svg"] = levelSvgInfoBean
        }

        // 标记数据
        map["result"] = levelSvgInfoBean != null
        emitter.onNext(map)
        emitter.onComplete()
    }
}
