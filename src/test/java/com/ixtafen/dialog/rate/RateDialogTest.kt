/*
 * Shows SdkX's rating dialog in a plain AppCompatActivity, sets the stars on its RatingBar and
 * taps Rate, then checks where each rating leads. find walks the view tree depth first and returns
 * the first view of the wanted class, so rate needs no ids beyond the Rate button. A 2-star rating
 * must close the dialog and leave a showing FeedbackDialog. A 5-star rating, with
 * com.android.vending installed, must start an ACTION_VIEW intent for this package's store page.
 */
package com.ixtafen.dialog.rate

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.RatingBar
import androidx.appcompat.app.AppCompatActivity
import com.ixtafen.feedback.FeedbackDialog
import com.ixtafen.sdkx.sdkX
import com.zaldelia.ixtafen.draw.puzzle.idle
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import standin.StandInRule

// SdkX's rating dialog: a low rating offers feedback (the in-dialog box, then the feedback
// dialog), a high one opens the store page.
@RunWith(RobolectricTestRunner::class)
class RateDialogTest {
    @get:Rule
    val standIn = StandInRule()

    private fun <T : View> find(view: View, type: Class<T>): T? = when {
        // A match on the view itself wins before its children are searched.
        type.isInstance(view) -> type.cast(view)
        // Children are tried in order, and the first match in any subtree is returned.
        view is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { find(view.getChildAt(it), type) }
        else -> null
    }

    /** Shows the rating dialog, gives [stars] and taps Rate. */
    private fun rate(activity: AppCompatActivity, stars: Int): IxtafenRateDialog {
        sdkX.showRateDialog(activity, true)
        idle()
        val dialog = ShadowDialog.getLatestDialog() as IxtafenRateDialog
        find(dialog.window!!.decorView, RatingBar::class.java)!!.rating = stars.toFloat()
        // Below 4 stars the text box must already be visible before Rate is tapped.
        if (stars < 4) assertEquals(View.VISIBLE, find(dialog.window!!.decorView, EditText::class.java)!!.visibility)
        dialog.findViewById<View>(R.id.ixtafen_rate_yes).performClick()
        idle()
        return dialog
    }

    @Test
    fun lowRatingOffersFeedbackAndHighRatingOpensTheStorePage() {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val low = rate(activity, 2)
        assertFalse(low.isShowing)
        val feedback = ShadowDialog.getLatestDialog()
        assertTrue(feedback is FeedbackDialog && feedback.isShowing)
        feedback.dismiss()

        // the store app is there: the store page opens
        shadowOf(activity.packageManager).installPackage(
            android.content.pm.PackageInfo().apply { packageName = "com.android.vending" })
        val app = shadowOf(activity.application)
        // Earlier started activities are cleared, so nextStartedActivity returns the one started
        // by this rating.
        app.clearNextStartedActivities()
        rate(activity, 5)
        val store = app.nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, store.action)
        assertEquals("http://play.google.com/store/apps/details?id=${activity.packageName}", store.dataString)
    }
}
