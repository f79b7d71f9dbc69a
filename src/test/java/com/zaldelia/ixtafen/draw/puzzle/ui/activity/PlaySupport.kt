package com.zaldelia.ixtafen.draw.puzzle.ui.activity

import android.app.Activity
import android.content.Intent
import android.graphics.BitmapFactory
import android.graphics.Color
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.zaldelia.ixtafen.draw.puzzle.R
import com.zaldelia.ixtafen.draw.puzzle.idle
import com.zaldelia.ixtafen.draw.puzzle.ui.adapter.HomeCardAdapter
import com.zaldelia.ixtafen.draw.puzzle.ui.dialog.GameSuccessDialog2
import com.zaldelia.ixtafen.draw.puzzle.waitFor
import io.flutter.view.FlutterView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog

/** Playing levels of the easy list as a player does: home list, card, board, every path, done view. */
object PlaySupport {

    val app get() = RuntimeEnvironment.getApplication()

    fun nextStarted(what: String): Intent {
        var next: Intent? = null
        waitFor(what, 30) { next = next ?: shadowOf(app).nextStartedActivity; next != null }
        return next!!
    }

    fun easyList(main: MainActivity): Pair<RecyclerView, HomeCardAdapter> {
        val rv = main.findViewById<RecyclerView>(R.id.rv_home)
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY))
        rv.layout(0, 0, 1080, 5000)
        return rv to rv.adapter as HomeCardAdapter
    }

    fun tap(view: View, x: Float, y: Float) {
        val time = SystemClock.uptimeMillis()
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0))
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 10, MotionEvent.ACTION_UP, x, y, 0))
    }

    fun home(): MainActivity {
        Robolectric.buildActivity(LauncherActivity::class.java).setup()
        val main = Robolectric.buildActivity(MainActivity::class.java, nextStarted("the home screen")).setup().get()
        waitFor("the home pager", 30) { main.findViewById<androidx.viewpager.widget.ViewPager>(R.id.tab_paper).adapter != null }
        main.onClickGoLevel(1, intArrayOf(100, 100))
        idle(800)
        return main
    }

    /** Opens card [index] of the easy list and waits for its paths; [tutorial]: it comes first and returns done. */
    fun openLevel(main: MainActivity, index: Int, tutorial: Boolean): ActivityController<DrawPuzzlePathActivity> {
        while (shadowOf(app).nextStartedActivity != null) Unit
        val (rv, adapter) = easyList(main)
        adapter.getViewHolder(rv, index)!!.itemView.performClick()
        val open = nextStarted("the board")
        assertEquals(DrawPuzzlePathActivity::class.java.name, open.component!!.className)
        val controller = Robolectric.buildActivity(DrawPuzzlePathActivity::class.java, open).setup()
        val board = controller.get()
        if (tutorial) {
            val started = shadowOf(board).nextStartedActivityForResult
            assertEquals(TutorialActivity::class.java.name, started.intent.component!!.className)
            shadowOf(board).receiveResult(started.intent, Activity.RESULT_OK, null)
        }
        waitFor("the board's paths", 30) { board.mGamePathPresenter.mRemainingStep > 0 }
        return controller
    }

    /**
     * One tap on the first cell of each run of same-coloured pixels, laid out as the board lays out
     * its grid (centred in the safe area it was given); the number of taps.
     */
    fun fillEveryPath(board: DrawPuzzlePathActivity): Int {
        val presenter = board.mGamePathPresenter
        val game = board.findViewById<ViewGroup>(R.id.fl_game)
        val flutter = (0 until game.childCount).map { game.getChildAt(it) }.filterIsInstance<FlutterView>().single()
        val bytes = java.io.File(presenter.previewImagePath).readBytes()
        val image = BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
        val cols = image.width
        val rows = image.height
        val safe = board.getGameSafeArea()
        val density = board.resources.displayMetrics.density
        val top = if (safe[0] > 0 && safe[1] > 0) safe[0].toFloat() * density else 0f
        val bottom = if (safe[0] > 0 && safe[1] > 0 && safe[1] * density > top) safe[1].toFloat() * density else flutter.height.toFloat()
        val cell = minOf(flutter.width.toFloat() / cols, (bottom - top) / rows)
        val left = (flutter.width - cell * cols) / 2
        val gridTop = top + (bottom - top - cell * rows) / 2
        var paths = 0
        for (r in 0 until rows) {
            for (c in 0 until cols) {
                val color = image.getPixel(c, r)
                if (Color.alpha(color) != 0 && (c == 0 || image.getPixel(c - 1, r) != color)) {
                    tap(flutter, left + (c + 0.5f) * cell, gridTop + (r + 0.5f) * cell)
                    paths++
                }
            }
        }
        return paths
    }

    /** The success dialog, closed, then the done view. */
    fun closeSuccessDialog(board: DrawPuzzlePathActivity) {
        idle(3000)
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog is GameSuccessDialog2 && dialog.isShowing)
        dialog.findViewById<View>(R.id.iv_close).performClick()
        idle(3000)
        assertEquals(View.VISIBLE, board.findViewById<View>(R.id.ll_done_btm).visibility)
    }

    /** Next on the done view: the board closes, back to the home list. */
    fun next(controller: ActivityController<DrawPuzzlePathActivity>) {
        Thread.sleep(200) // taps closer than 150 ms count as a double tap
        controller.get().findViewById<View>(R.id.iv_next).performClick()
        assertTrue(controller.get().isFinishing)
        controller.pause().stop().destroy()
    }

    /** Waits until card [index] of the easy list shows its number (unlocked, not played). */
    fun waitUnlocked(main: MainActivity, index: Int) = waitFor("level ${index + 1} unlocked on the home list", 30) {
        val (rv, adapter) = easyList(main)
        adapter.getViewHolder(rv, index)!!.tv_number.visibility == View.VISIBLE
    }
}
