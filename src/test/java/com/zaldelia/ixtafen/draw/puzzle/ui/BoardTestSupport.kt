package com.zaldelia.ixtafen.draw.puzzle.ui

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.ViewPager
import com.zaldelia.ixtafen.draw.puzzle.R
import com.zaldelia.ixtafen.draw.puzzle.config.SPConfig
import com.zaldelia.ixtafen.draw.puzzle.idle
import com.zaldelia.ixtafen.draw.puzzle.model.ImageBean
import com.zaldelia.ixtafen.draw.puzzle.runUntil
import com.zaldelia.ixtafen.draw.puzzle.ui.activity.DrawPuzzlePathActivity
import com.zaldelia.ixtafen.draw.puzzle.ui.activity.LauncherActivity
import com.zaldelia.ixtafen.draw.puzzle.ui.activity.MainActivity
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** The way a player reaches the board: the start screen, the home screen, a level card. */
object BoardTestSupport {

    val app get() = RuntimeEnvironment.getApplication()

    /** Start screen, home screen, first easy card: the intent that opens its board. */
    fun boardIntent(): Intent {
        Robolectric.buildActivity(LauncherActivity::class.java).setup()
        var next: Intent? = null
        runUntil(30) { next = shadowOf(app).nextStartedActivity; next != null }
        val main = Robolectric.buildActivity(MainActivity::class.java, next).setup().get()
        runUntil(10) { main.findViewById<ViewPager>(R.id.tab_paper).adapter != null }
        val bean = main.getHomeList(1).map { it.bean }.filterIsInstance<ImageBean>().first()
        main.onClickImageBean(1, bean, 0)
        var board: Intent? = null
        runUntil(10) {
            board = shadowOf(app).nextStartedActivity?.takeIf { it.component?.className == DrawPuzzlePathActivity::class.java.name }
            board != null
        }
        return board!!
    }

    /** The board of the first card, with its game started (the tutorial already seen). */
    fun startedBoard(): DrawPuzzlePathActivity {
        SPConfig.COURSE_SHOW_BASE.value = 0
        val intent = boardIntent()
        val board = Robolectric.buildActivity(DrawPuzzlePathActivity::class.java, intent).setup().visible().get()
        runUntil(10) { playing(board) }
        return board
    }

    /** Whether the board's game is running (its private flag). */
    fun playing(board: DrawPuzzlePathActivity): Boolean {
        val field = DrawPuzzlePathActivity::class.java.getDeclaredField("isStartTimeDown")
        field.isAccessible = true
        return field.getBoolean(board)
    }

    fun latestDialog(): Dialog? = ShadowDialog.getLatestDialog()

    /** A click as a player makes it: the screens drop a click within 150 ms of the last one. */
    fun click(view: View) {
        Thread.sleep(160)
        view.performClick()
    }

    /** The board's game view (the Flutter stand-in). */
    fun gameView(board: DrawPuzzlePathActivity): View =
        board.findViewById<ViewGroup>(R.id.fl_game).getChildAt(0)

    /** Taps a game view across a grid of points, a few passes, until [done] holds; false if it never did. */
    fun tapUntil(view: View, done: () -> Boolean): Boolean {
        for (pass in 0 until 4) for (y in 1 until 20) for (x in 1 until 20) {
            val px = view.width * x / 20f
            val py = view.height * y / 20f
            val time = SystemClock.uptimeMillis()
            view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, px, py, 0))
            view.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, px, py, 0))
            idle(50)
            if (done()) return true
        }
        return false
    }
}
