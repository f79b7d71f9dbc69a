package com.zaldelia.ixtafen.draw.puzzle.ui

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.graphics.BitmapFactory
import android.graphics.Color
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.zaldelia.ixtafen.draw.puzzle.R
import com.zaldelia.ixtafen.draw.puzzle.config.SPConfig
import com.zaldelia.ixtafen.draw.puzzle.idle
import com.zaldelia.ixtafen.draw.puzzle.model.ImageBean
import com.zaldelia.ixtafen.draw.puzzle.runUntil
import com.zaldelia.ixtafen.draw.puzzle.ui.activity.DrawPuzzlePathActivity
import com.zaldelia.ixtafen.draw.puzzle.ui.activity.LauncherActivity
import com.zaldelia.ixtafen.draw.puzzle.ui.activity.MainActivity
import com.zaldelia.ixtafen.draw.puzzle.ui.activity.TutorialActivity
import com.zaldelia.ixtafen.draw.puzzle.ui.adapter.HomeCardAdapter
import com.zaldelia.ixtafen.draw.puzzle.ui.dialog.GameSuccessDialog2
import com.zaldelia.ixtafen.draw.puzzle.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import java.io.File

/** The way a player reaches the board: the start screen, the home screen, a level card. */
object BoardTestSupport {

    val app get() = RuntimeEnvironment.getApplication()

    /** Start screen, home screen, first easy card: the intent that opens its board. */
    fun boardIntent(): Intent {
        val main = home()
        // Only image cards are taken from the easy list; the first of them is the card opened.
        val bean = main.getHomeList(1).map { it.bean }.filterIsInstance<ImageBean>().first()
        main.onClickImageBean(1, bean, 0)
        var board: Intent? = null
        runUntil(10) {
            // Other activities started on the way are dropped, since each read takes one intent
            // off the queue.
            board = shadowOf(app).nextStartedActivity?.takeIf { it.component?.className == DrawPuzzlePathActivity::class.java.name }
            board != null
        }
        return board!!
    }

    /** The board of the first card, with its game started (the tutorial already seen). */
    fun startedBoard(): DrawPuzzlePathActivity {
        // Marks the tutorial as seen: at 1 the board first starts the tutorial (see
        // TutorialActivityTest).
        SPConfig.COURSE_SHOW_BASE.value = 0
        val intent = boardIntent()
        val board = Robolectric.buildActivity(DrawPuzzlePathActivity::class.java, intent).setup().visible().get()
        runUntil(10) { playing(board) }
        return board
    }

    /** Whether the board's game is running (its private flag). */
    fun playing(board: DrawPuzzlePathActivity): Boolean {
        // Read by reflection, so renaming the field breaks this helper.
        val field = DrawPuzzlePathActivity::class.java.getDeclaredField("isStartTimeDown")
        field.isAccessible = true
        return field.getBoolean(board)
    }

    fun latestDialog(): Dialog? = ShadowDialog.getLatestDialog()

    /** A click as a player makes it: the screens drop a click within 150 ms of the last one. */
    fun click(view: View) {
        // 160 ms is just over the 150 ms in which a click is dropped.
        Thread.sleep(160)
        view.performClick()
    }

    /** The board's game view (the Flutter stand-in). */
    fun gameView(board: DrawPuzzlePathActivity): View =
        board.findViewById<ViewGroup>(R.id.fl_game).getChildAt(0)

    /**
     * Fills every path of the board once: a tap on the first cell of each run of same-coloured
     * pixels of the level's picture, laid out as the board lays out its grid (centred in the safe
     * area it was given). Returns the number of taps.
     */
    fun fillEveryPath(board: DrawPuzzlePathActivity): Int {
        val view = gameView(board)
        val bytes = File(board.mGamePathPresenter.previewImagePath).readBytes()
        val image = BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
        val cols = image.width
        val rows = image.height
        val safe = board.getGameSafeArea()
        val density = board.resources.displayMetrics.density
        // The safe area is in dp and is scaled by density. If either edge is 0, the grid starts at
        // the top of the view.
        val top = if (safe[0] > 0 && safe[1] > 0) safe[0].toFloat() * density else 0f
        // The view's height is used when the safe bottom is missing or not below the top.
        val bottom = if (safe[0] > 0 && safe[1] > 0 && safe[1] * density > top) safe[1].toFloat() * density else view.height.toFloat()
        // The cell is the smaller fit. For example, a 1080 px wide view with 8 columns and a 1000
        // px area with 10 rows gives min(135, 100) = 100.
        val cell = minOf(view.width.toFloat() / cols, (bottom - top) / rows)
        // Centred: with the numbers above, (1080 - 8 * 100) / 2 = 140 px on each side.
        val left = (view.width - cell * cols) / 2
        val gridTop = top + (bottom - top - cell * rows) / 2
        var paths = 0
        for (r in 0 until rows) for (c in 0 until cols) {
            val color = image.getPixel(c, r)
            // Transparent pixels are skipped. A run starts where the colour differs from its left
            // neighbour, so each run in a row gets one tap.
            if (Color.alpha(color) != 0 && (c == 0 || image.getPixel(c - 1, r) != color)) {
                // The +0.5 puts the tap at the centre of the cell.
                tap(view, left + (c + 0.5f) * cell, gridTop + (r + 0.5f) * cell)
                paths++
            }
        }
        return paths
    }

    /** A tap at ([x], [y]) of [view], then the main looper's next 50 ms. */
    fun tap(view: View, x: Float, y: Float) {
        val time = SystemClock.uptimeMillis()
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0))
        // Both events share the down time; UP comes 50 ms after DOWN.
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, x, y, 0))
        idle(50)
    }

    /** Taps a view across a grid of points, a few passes, until [done] holds; false if it never did. */
    fun tapUntil(view: View, done: () -> Boolean): Boolean {
        // At most 4 × 19 × 19 = 1444 taps, on points from 1/20 to 19/20 of the view, never on its
        // edges.
        for (pass in 0 until 4) for (y in 1 until 20) for (x in 1 until 20) {
            tap(view, view.width * x / 20f, view.height * y / 20f)
            if (done()) return true
        }
        return false
    }

    // Playing levels of the easy list: home list, card, board, every path, done view.

    /** The next activity started, [what] it is for the failure message. */
    fun nextStarted(what: String): Intent {
        var next: Intent? = null
        // The first intent found is kept, because the next read would take another one off the
        // queue.
        waitFor(what, 30) { next = next ?: shadowOf(app).nextStartedActivity; next != null }
        return next!!
    }

    /** The easy list, laid out tall enough for every card to have its view. */
    fun easyList(main: MainActivity): Pair<RecyclerView, HomeCardAdapter> {
        val rv = main.findViewById<RecyclerView>(R.id.rv_home)
        // 5000 px tall so that every card gets a bound holder; getViewHolder's null would fail the
        // !! in callers.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY))
        rv.layout(0, 0, 1080, 5000)
        return rv to rv.adapter as HomeCardAdapter
    }

    /** The start screen, then the home screen with the easy list open. */
    fun home(): MainActivity {
        Robolectric.buildActivity(LauncherActivity::class.java).setup()
        // The start screen's started intent opens the home screen.
        val main = Robolectric.buildActivity(MainActivity::class.java, nextStarted("the home screen")).setup().get()
        waitFor("the home pager", 30) { main.findViewById<ViewPager>(R.id.tab_paper).adapter != null }
        main.onClickGoLevel(1, intArrayOf(100, 100))
        idle(800)
        return main
    }

    /** Opens card [index] of the easy list and waits for its paths; [tutorial]: it comes first and returns done. */
    fun openLevel(main: MainActivity, index: Int, tutorial: Boolean): ActivityController<DrawPuzzlePathActivity> {
        // Drains earlier started activities so that nextStarted sees only the board.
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
            // The board gets the tutorial's result only when it is handed back here.
            shadowOf(board).receiveResult(started.intent, Activity.RESULT_OK, null)
        }
        // Steps above 0 mean the board has loaded its paths.
        waitFor("the board's paths", 30) { board.mGamePathPresenter.mRemainingStep > 0 }
        return controller
    }

    /** The success dialog, closed, then the done view. */
    fun closeSuccessDialog(board: DrawPuzzlePathActivity) {
        waitFor("the success dialog", 30) { latestDialog().let { it is GameSuccessDialog2 && it.isShowing } }
        latestDialog()!!.findViewById<View>(R.id.iv_close).performClick()
        // Gives the done view time to come up before its visibility is checked.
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
        // A visible number means the card is unlocked and not yet played.
        adapter.getViewHolder(rv, index)!!.tv_number.visibility == View.VISIBLE
    }
}
