/*
 * Shows the launcher screen while two tasks run side by side. The first is a background job that
 * creates a per-install ID and copies bundled puzzle assets and level settings into storage and
 * the databases. The second is the logo animation. Each task calls startIndexActivity when it
 * ends, and the shared countdown opens MainActivity and finishes this screen only on the second
 * call. The copy job skips puzzles already in the database and level settings whose version is not
 * newer, so later launches mostly copy nothing.
 */
package com.zaldelia.ixtafen.draw.puzzle.ui.activity

import android.animation.Animator
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View

import com.airbnb.lottie.LottieAnimationView
import com.airbnb.lottie.LottieComposition
import com.zaldelia.ixtafen.draw.puzzle.R
import com.zaldelia.ixtafen.draw.puzzle.config.SPConfig
import com.zaldelia.ixtafen.draw.puzzle.database.LevelConfigSQLHelper
import com.zaldelia.ixtafen.draw.puzzle.database.SvgSQLHelper
import com.zaldelia.ixtafen.draw.puzzle.model.ImageBean
import com.zaldelia.ixtafen.draw.puzzle.model.ServerConfig
import com.zaldelia.ixtafen.draw.puzzle.model.config.ImageConfigBean
import com.zaldelia.ixtafen.draw.puzzle.model.config.SvgConfigBean
import com.zaldelia.ixtafen.draw.puzzle.ui.activity.base.BaseDefaultActivity
import com.zaldelia.ixtafen.draw.puzzle.util.AppAdapterUtil
import com.zaldelia.ixtafen.draw.puzzle.util.EWPathUtil
import com.zaldelia.ixtafen.draw.puzzle.util.MusicUtil
import com.zaldelia.utils.AssertUtil
import com.zaldelia.utils.CacheStrategy
import com.zaldelia.utils.FileUtils
import com.zaldelia.utils.LogUtils
import com.zaldelia.utils.LottieAnimationUtil
import com.zaldelia.utils.OnParserSubscriber
import com.zaldelia.utils.WindowUtil
import com.zaldelia.utils.imp.AnimatorImp
import com.zaldelia.utils.rxjava.RxJavaCreate
import com.google.gson.Gson

import io.reactivex.ObservableEmitter

import java.util.UUID
import java.util.concurrent.atomic.AtomicInteger

class LauncherActivity : BaseDefaultActivity() {

    // Main screen opens once both the resource copy and the logo animation have finished
    private val LOCK = AtomicInteger(2)

    private val lo_logo by lazy { findViewById<LottieAnimationView>(R.id.lo_logo) }

    /**
     * Writes bundled level settings to the level database only when the bundled version is newer
     * than the stored one: stored 3 with bundled 4 writes, while stored 4 skips. The stored
     * version advances only when the insert reports success, so a failed write is retried on the
     * next launch.
     */
    private fun copyGameArg(context: Context) {
        val configStr = FileUtils.readAssetFile(context, "data/local_game_arg.config", "UTF-8")
        if (TextUtils.isEmpty(configStr)) {
            return
        }

        val config = Gson().fromJson<ServerConfig>(configStr, ServerConfigType().type)
        val gameArgVersion = SPConfig.GET_GAME_ARG_VERSION.value
        // An empty list also skips the write, even with a newer version, and the stored version
        // stays as it was.
        if (config.version > gameArgVersion!! && config.list.isNotEmpty()) {
            val result = LevelConfigSQLHelper.getInstance().insertOrUpSvgInfos(config.list)
            if (result) {
                SPConfig.GET_GAME_ARG_VERSION.value = config.version
            }
        }
    }

    /**
     * Copies each bundled puzzle whose key is not yet in the puzzle database: its SVG and image
     * files go from assets to the game resource paths, and a matching row is queued. All queued
     * rows are inserted in one batch after the loop.
     */
    private fun copyGameRes(context: Context) {
        val configStr = FileUtils.readAssetFile(context, "data/local_res.config", "UTF-8")
        if (TextUtils.isEmpty(configStr)) {
            return
        }

        val config = Gson().fromJson<SvgConfigBean>(configStr, SvgConfigType().type)
        val sqlSvgList = SvgSQLHelper.getInstance().allSvgInfos
        val sqlSvgMap = hashMapOf<String, ImageBean>()
        sqlSvgList.forEach { bean->
            sqlSvgMap[bean.key] = bean
        }
        val needSy = arrayListOf<ImageBean>()
        config.extras.forEach { bean->
            val svgKey = bean.svgName.replace(".png", "", true)
            if (!sqlSvgMap.containsKey(svgKey)) {
                val assSvgPath = EWPathUtil.getAssetGameSvgPath(bean.svgName)
                val resSvgPath = EWPathUtil.getGameResSvgPath(mContext, bean.svgName)
                FileUtils.copyFile(mContext, assSvgPath, resSvgPath, false, true)

                val assImgPath = EWPathUtil.getAssetGameImgPath(bean.imgName)
                val resImgPath = EWPathUtil.getGameResImagePath(mContext, bean.imgName)
                FileUtils.copyFile(mContext, assImgPath, resImgPath, false, true)

                needSy.add(resBeanToSvgInfoBean(bean, svgKey, resSvgPath, resImgPath))
            }
        }

        // Counts for levels 1, 2 and 4 are recomputed from the database only when rows were
        // inserted; otherwise the stored counts are left as they are.
        if (needSy.isNotEmpty()) {
            SvgSQLHelper.getInstance().insertOrUpSvgInfos(needSy)

            SPConfig.setGameLevelCount(1, SvgSQLHelper.getInstance().getSvgInfos(1).size)
            SPConfig.setGameLevelCount(2, SvgSQLHelper.getInstance().getSvgInfos(2).size)
            SPConfig.setGameLevelCount(4, SvgSQLHelper.getInstance().getSvgInfos(4).size)
        }
    }

    /**
     * Runs the startup setup through RxJavaCreate. Both onComplete and onError call
     * startIndexActivity, so a failure still counts down and lets the launcher move on.
     */
    private fun copyLocalRes() {
        object : RxJavaCreate<Boolean>() {
            override fun subscribe(emitter: ObservableEmitter<Boolean>?) {
                super.subscribe(emitter)

                val userOnly = SPConfig.GET_USER_ONLY_UUID
                // The install ID is made only once, as a random UUID joined by "-" to the current
                // seconds since the epoch.
                if (TextUtils.isEmpty(userOnly.value)) {
                    userOnly.value = "${UUID.randomUUID()}-${System.currentTimeMillis()/1000L}"
                }

                copyGameRes(mContext.applicationContext)
                copyGameArg(mContext.applicationContext)

                emitter!!.onComplete()
            }

            override fun onError(e: Throwable?) {
                super.onError(e)
                startIndexActivity()
                LogUtils.err("startIndexActivity onError", e?.message)
            }

            override fun onComplete() {
                super.onComplete()
                startIndexActivity()
            }
        }
    }

    /**
     * Parses a Lottie JSON asset with a weak cache and passes loadEnd the composition stored under
     * jsonPath, or null when parsing fails. On success the callback is skipped if the activity is
     * already destroyed, and getValue throws if the map lacks jsonPath.
     */
    private fun initJsonComposition(jsonPath: String, loadEnd: (LottieComposition?)->Unit) {
        LottieAnimationUtil.parserJsonAnim(mContext, CacheStrategy.Weak, object : OnParserSubscriber<Map<String, LottieComposition>>(){
            override fun onParserFail(e: Throwable?) {
                loadEnd.invoke(null)
            }

            override fun onParserSuccess(t: Map<String, LottieComposition>) {
                if (!AssertUtil.activityDestroy(mContext)) {
                    loadEnd.invoke(t.getValue(jsonPath))
                }
            }
        }, jsonPath)
    }

    /**
     * Builds the database row for a copied puzzle. The key and both file paths come from the copy
     * step. Level, video flag, rows and columns come from the config entry, and the other
     * constructor arguments are fixed values.
     */
    private fun resBeanToSvgInfoBean(resBean: ImageConfigBean, svgName: String, svgPath: String, imgPath: String): ImageBean {
        return ImageBean(svgName, imgPath, svgPath,
                "", resBean.level, resBean.isVideo,
                resBean.row, resBean.col, 0, false)
                .also {
                    it.levelType = resBean.levelType
                    it.jsonLau = resBean.jsonLan
                }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_launcher
    }

    override fun onInitData(savedInstanceState: Bundle?) {
        copyLocalRes()
    }

    override fun onInitView() {
        AppAdapterUtil.apply {
            adapterWidth(lo_logo, 0.6777778f,1f, 1f)
        }

        // Music switches whether or not the animation loaded. With a composition, the logo plays
        // and counts down when it ends. Without one, a static logo is shown and the countdown step
        // follows after 1800 ms, so the launcher still advances.
        initJsonComposition("anim/logo.json") {
            MusicUtil.changeMusic("adorn/music/music_easy.mp3", true)
            if (it != null) {
                lo_logo.setComposition(it)
                lo_logo.addAnimatorListener(object : AnimatorImp(){
                    override fun onAnimationEnd(animation: Animator) {
                        super.onAnimationEnd(animation)
                        startIndexActivity()
                    }
                })
                lo_logo.playAnimation()
            } else {
                lo_logo.setImageResource(R.drawable.ic_logo)
                lo_logo.postDelayed({startIndexActivity()}, 1800L)
            }
        }
    }

    /**
     * Once the window has focus and a laid-out height, this records the top of R.id.view as the
     * system menu height if it lies within the top tenth. With a height of 2000, a y of 72 is
     * stored and a y of 300 is ignored.
     */
    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        if (hasFocus && window.decorView.height > 0) {
            val view = findViewById<View>(R.id.view)
            val location = IntArray(2)
            view.getLocationInWindow(location)
            val y = location[1]
            if (y < window.decorView.height/10f) {
                WindowUtil.setSystemMenuHeight(y)
            }
        }
    }

    override fun onBackPressed() {
        // 不能执行返回操作
    }

    /**
     * Only the call that takes the counter from 1 to 0 starts MainActivity and finishes the
     * launcher; earlier and later calls do nothing.
     */
    internal fun startIndexActivity() {
        if (LOCK.decrementAndGet() == 0) {
            val intent = Intent(this, MainActivity::class.java)
            startActivity(intent)
            finish()
        }
    }
}
