/*
 * Checks MainPresenter.loadOnlineRes, reached by reflection, against the StandInRule's server,
 * which serves a version file at versionPath and level args at argsPath. Each test first stores
 * level_2_03 as easy and sets the stored args version, so the outcome shows whether the online
 * args were applied. With version 1, below the 2 the server answers, the args are fetched and
 * their difficulties overwrite the stored ones; with version 2 only the version file is fetched.
 * The unreachable case calls GameResUtils.checkResVersion directly and waits for its onError.
 */
package com.zaldelia.ixtafen.draw.puzzle.net

import android.content.Context
import com.zaldelia.ixtafen.draw.puzzle.MainApplication
import com.zaldelia.ixtafen.draw.puzzle.config.SPConfig
import com.zaldelia.ixtafen.draw.puzzle.constant.PathConstant
import com.zaldelia.ixtafen.draw.puzzle.database.LevelConfigSQLHelper
import com.zaldelia.ixtafen.draw.puzzle.listener.OnResultListener
import com.zaldelia.ixtafen.draw.puzzle.model.ConfigBean
import com.zaldelia.ixtafen.draw.puzzle.settle
import com.zaldelia.ixtafen.draw.puzzle.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Assume.assumeTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import standin.StandInRule
import java.lang.reflect.Proxy

// The home screen's online check (MainPresenter.loadOnlineRes): a newer level-args version on the
// level file host is stored like the asset levels and raises the stored version; an equal one
// changes nothing; an unreachable host leaves the local levels as they are.
@RunWith(RobolectricTestRunner::class)
class OnlineLevelsTest {
    @get:Rule
    val standIn = StandInRule()
    private val versionPath = "/firebasestorage.googleapis.com/v0/b/sample-bucket.appspot.com/o/drawpuzzle/drawpuzzl_res_version.config"
    private val argsPath = "/firebasestorage.googleapis.com/v0/b/sample-bucket.appspot.com/o/drawpuzzle/drawpuzzle_game_arg_v2.config"

    // MainPresenter's private loadOnlineRes, reached by reflection: the presenter is compiled only
    // once the billing classes it uses are in the build.
    private fun loadOnlineRes() {
        val presenterClass = try {
            Class.forName("com.zaldelia.ixtafen.draw.puzzle.presenter.MainPresenter")
        } catch (e: ClassNotFoundException) {
            null
        }
        // assumeTrue skips the test instead of failing it when the presenter class is missing.
        assumeTrue("MainPresenter is not in the build yet", presenterClass != null)
        val viewClass = Class.forName("com.zaldelia.ixtafen.draw.puzzle.ui.iview.MainIView")
        // Every call on the view returns null, so the presenter can run without a screen; a view
        // method returning a primitive could not be answered this way.
        val view = Proxy.newProxyInstance(viewClass.classLoader, arrayOf(viewClass)) { _, _, _ -> null }
        val presenter = presenterClass!!.getConstructor(Context::class.java, viewClass)
            .newInstance(MainApplication.CONTEXT, view)
        // setAccessible is needed because loadOnlineRes is private.
        presenterClass.getDeclaredMethod("loadOnlineRes").apply { isAccessible = true }.invoke(presenter)
    }

    // The level as the assets stored it: easy (difficulty type 0).
    private fun storeLocalLevel() {
        val local = ConfigBean().apply { svgKey = "level_2_03"; name = "level_2_03"; difficultyType = 0 }
        LevelConfigSQLHelper.getInstance().insertOrUpSvgInfos(listOf(local))
    }

    /**
     * The !! fails the test when the key was never stored.
     */
    private fun difficulty(key: String) = LevelConfigSQLHelper.getInstance().getSvgInfo(key)!!.difficultyType

    private fun fetched(path: String) = standIn.server.requests().any { it.method == "GET" && it.path == path }

    @Test
    fun newerVersionStoresItsLevelArgs() {
        storeLocalLevel()
        SPConfig.GET_GAME_ARG_VERSION.value = 1
        loadOnlineRes()
        // The version rising from 1 to 2 marks the end of the update; then the args file must have
        // been fetched and the three levels hold difficulties 1, 2 and 3, with level_2_03 raised
        // from its stored 0.
        waitFor("version 2", 15, 0) { SPConfig.GET_GAME_ARG_VERSION.value == 2 }
        assertTrue(fetched(argsPath))
        assertEquals(1, difficulty("level_1_06"))
        assertEquals(2, difficulty("level_2_03"))
        assertEquals(3, difficulty("level_4_03"))
    }

    @Test
    fun equalVersionChangesNothing() {
        storeLocalLevel()
        SPConfig.GET_GAME_ARG_VERSION.value = 2
        loadOnlineRes()
        // Once the version file has been fetched, settle keeps the looper running 500 ms more, so
        // an args fetch would have time to show up; none may appear, and the stored version and
        // difficulty stay unchanged.
        waitFor("version file", 15, 0) { fetched(versionPath) }
        settle(500L)
        assertFalse(fetched(argsPath))
        assertEquals(2, SPConfig.GET_GAME_ARG_VERSION.value)
        assertEquals(0, difficulty("level_2_03"))
    }

    @Test
    fun unreachableHostKeepsTheLocalLevels() {
        storeLocalLevel()
        SPConfig.GET_GAME_ARG_VERSION.value = 1
        // The server is stopped before the check, so the download fails and onError is called.
        standIn.server.stop()
        var error: Throwable? = null
        GameResUtils.checkResVersion(PathConstant.getLocalVersionPath(MainApplication.CONTEXT),
            object : OnResultListener<String> {
                override fun onSuccess(t: String) {}
                override fun onError(e: Throwable) { error = e }
            })
        waitFor("download error", 15, 0) { error != null }
        // After the error the stored version stays at 1 and the level keeps its asset difficulty
        // 0.
        assertEquals(1, SPConfig.GET_GAME_ARG_VERSION.value)
        assertEquals(0, difficulty("level_2_03"))
    }
}
