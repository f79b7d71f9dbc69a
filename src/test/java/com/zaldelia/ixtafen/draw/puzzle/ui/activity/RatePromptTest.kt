/*
 * A Robolectric test that plays two levels in a row with the shared BoardTestSupport helpers and
 * reads each dialog through ShadowDialog.getLatestDialog, which returns the dialog shown most
 * recently. After the first level it gives five stars through the rating dialog's own views and
 * reads the result back from SPConfig. After the second level it checks which dialog is newest.
 * Both levels run in one MainActivity and one application, so the second level relies on the first
 * having been finished and then left through next.
 */
package com.zaldelia.ixtafen.draw.puzzle.ui.activity

import android.view.View
import android.view.ViewGroup
import android.widget.RatingBar
import com.ixtafen.dialog.rate.IxtafenRateDialog
import com.zaldelia.ixtafen.draw.puzzle.config.SPConfig
import com.zaldelia.ixtafen.draw.puzzle.idle
import com.zaldelia.ixtafen.draw.puzzle.ui.BoardTestSupport.closeSuccessDialog
import com.zaldelia.ixtafen.draw.puzzle.ui.BoardTestSupport.fillEveryPath
import com.zaldelia.ixtafen.draw.puzzle.ui.BoardTestSupport.home
import com.zaldelia.ixtafen.draw.puzzle.ui.BoardTestSupport.next
import com.zaldelia.ixtafen.draw.puzzle.ui.BoardTestSupport.openLevel
import com.zaldelia.ixtafen.draw.puzzle.ui.BoardTestSupport.waitUnlocked
import com.zaldelia.ixtafen.draw.puzzle.ui.dialog.GameSuccessDialog2
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog

// The job: the rating prompt after the done animation of the first finished level, the stars
// given stored, and no prompt after the next level.
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class RatePromptTest {

    @Test
    fun theRatePromptFollowsTheFirstFinishedLevelOnly() {
        val main = home()
        val first = openLevel(main, 0, tutorial = true)
        fillEveryPath(first.get())
        closeSuccessDialog(first.get())

        // after the done animation: the rating dialog; five stars, Rate
        val rate = ShadowDialog.getLatestDialog()
        assertTrue(rate is IxtafenRateDialog && rate.isShowing)
        // The button id comes from the rating dialog library's R class, not the app's R.
        val yes = rate.findViewById<View>(com.ixtafen.dialog.rate.R.id.ixtafen_rate_yes)
        val box = yes.parent as ViewGroup
        (0 until box.childCount).map { box.getChildAt(it) }.filterIsInstance<RatingBar>().single().rating = 5f
        yes.performClick()
        idle()
        assertFalse(rate.isShowing)
        // The expected 5 is the five stars set on the bar above, read back as an Int.
        assertEquals(5, SPConfig.IS_DONE_RATE_STAR_SUM.value)
        next(first)

        // level 2 to its end: no prompt
        waitUnlocked(main, 1)
        // Index 1 opens only after waitUnlocked has seen it unlocked, and it is opened without the
        // tutorial flag the first level used.
        val second = openLevel(main, 1, tutorial = false)
        fillEveryPath(second.get())
        closeSuccessDialog(second.get())
        // No prompt is shown by the newest dialog still being GameSuccessDialog2 rather than
        // IxtafenRateDialog.
        assertTrue(ShadowDialog.getLatestDialog() is GameSuccessDialog2)
    }
}
