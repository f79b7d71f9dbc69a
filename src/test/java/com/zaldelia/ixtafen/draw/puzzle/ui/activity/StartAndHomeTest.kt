/*
 * Both tests go through start(), which builds LauncherActivity and polls the shadow application
 * until the launcher has started another activity. The Intent it captured is then used to build
 * MainActivity, so the home screen gets the same component and extras the launcher sent. The first
 * test checks that the databases the launch filled match the asset config. The second test calls
 * MainActivity.onClickGoLevel for a locked difficulty and then for an open one, and inspects the
 * toast view and the RecyclerView. The databases are reached through getInstance, so the checks
 * read the data the launcher wrote.
 */
package com.zaldelia.ixtafen.draw.puzzle.ui.activity

import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import org.robolectric.RuntimeEnvironment
import com.google.gson.Gson
import com.zaldelia.ixtafen.draw.puzzle.R
import com.zaldelia.ixtafen.draw.puzzle.database.LevelConfigSQLHelper
import com.zaldelia.ixtafen.draw.puzzle.database.SvgSQLHelper
import com.zaldelia.ixtafen.draw.puzzle.idle
import com.zaldelia.ixtafen.draw.puzzle.model.config.SvgConfigBean
import com.zaldelia.ixtafen.draw.puzzle.runUntil
import com.zaldelia.ixtafen.draw.puzzle.ui.adapter.HomeCardAdapter
import com.zaldelia.utils.FileUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

// The start (launcher copies the asset levels, then opens the home screen) and the home screen's
// difficulty cards, run through the program's own activities under Robolectric.
@RunWith(RobolectricTestRunner::class)
class StartAndHomeTest {

    /**
     * This is a getter, so each use reads RuntimeEnvironment.getApplication() again instead of
     * keeping one instance from construction.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    /** Launches the start screen and waits until it has opened the home screen. */
    private fun start(): Intent {
        Robolectric.buildActivity(LauncherActivity::class.java).setup()
        var next: Intent? = null
        // Robolectric's nextStartedActivity removes the intent it returns, so each start() sees
        // the launcher's intent once; if the polling ends without one, next!! throws.
        runUntil(30) { next = shadowOf(app).nextStartedActivity; next != null }
        return next!!
    }

    @Test
    fun startCopiesTheAssetLevelsAndOpensTheHomeScreen() {
        val next = start()
        assertEquals(MainActivity::class.java.name, next.component!!.className)

        // The config is parsed with Gson from the asset file, read as UTF-8.
        val config = Gson().fromJson(FileUtils.readAssetFile(app, "data/local_res.config", "UTF-8"), SvgConfigBean::class.java)
        val keys = SvgSQLHelper.getInstance().allSvgInfos.map { it.key }.toSet()
        assertTrue(config.extras.isNotEmpty())
        // Each extra must appear as a key once a ".png" ending is removed, ignoring case, so
        // "cat.PNG" must be stored as "cat"; the failure message is the file name.
        config.extras.forEach { assertTrue(it.svgName, keys.contains(it.svgName.replace(".png", "", true))) }
        assertTrue(LevelConfigSQLHelper.getInstance().allSvgInfos.isNotEmpty())

        val main = Robolectric.buildActivity(MainActivity::class.java, next).setup().get()
        assertFalse(main.isFinishing)
        assertNotNull(main.findViewById<View>(R.id.tab_paper))
    }

    @Test
    fun easyListsItsCardsWithTheFirstPlayableAndALockedDifficultyOnlyToasts() {
        val main = Robolectric.buildActivity(MainActivity::class.java, start()).setup().get()
        // The test waits for the pager's adapter before clicking, so the home screen has finished
        // its setup.
        runUntil(10) { main.findViewById<androidx.viewpager.widget.ViewPager>(R.id.tab_paper).adapter != null }

        // a locked difficulty: its tip in the toast, no list
        main.onClickGoLevel(2, intArrayOf(100, 100))
        idle(500)
        val tip = main.getString(R.string.draw_un_lock_general_tip)
        val root = main.findViewById<android.view.ViewGroup>(R.id.rl_root)
        // The toast is looked for as a TextView that is a direct child of rl_root, matched by its
        // text, so it is a view in the layout and not a system Toast.
        val toast = (0 until root.childCount).map { root.getChildAt(it) }
            .filterIsInstance<TextView>().firstOrNull { it.text.toString() == tip }
        assertNotNull(toast)
        assertEquals(View.VISIBLE, toast!!.visibility)
        val rv = main.findViewById<RecyclerView>(R.id.rv_home)
        // A null adapter shows that the locked click built no list.
        assertNull(rv.adapter)

        // difficulty 1: its cards, the first one playable, the second locked
        main.onClickGoLevel(1, intArrayOf(100, 100))
        idle(800)
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.rl_list).visibility)
        val adapter = rv.adapter as HomeCardAdapter
        // These levels are used only to decide below whether there is a second card to check.
        val levels = SvgSQLHelper.getInstance().getSvgInfos(1)
        assertTrue(adapter.itemCount > 1)
        // The RecyclerView is measured and laid out by hand at 1080 by 5000 pixels, so its first
        // rows are bound before their holders are read.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY))
        rv.layout(0, 0, 1080, 5000)
        val first = adapter.getViewHolder(rv, 0)!!
        assertEquals(View.VISIBLE, first.tv_number.visibility)
        // The first card shows its number padded to two digits.
        assertEquals("01", first.tv_number.text.toString())
        // The second card is checked only when difficulty 1 has more than one level, and a locked
        // card hides its number (GONE).
        if (levels.size > 1) {
            assertEquals(View.GONE, adapter.getViewHolder(rv, 1)!!.tv_number.visibility)
        }
    }
}
