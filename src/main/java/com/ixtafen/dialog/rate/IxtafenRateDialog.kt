/*
 * Builds its whole layout in code when constructed. The rating bar's change listener shows the
 * feedback box for 1 to 3 stars. userInput records that Rate or Not now closed the dialog. Every
 * close path ends in the dismiss listener, which reports userInput with the final rating and text.
 * OnRateDialogListener hears only ratings sent with Rate.
 */
package com.ixtafen.dialog.rate

import android.app.Dialog
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.view.Gravity
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RatingBar
import android.widget.TextView
import androidx.fragment.app.FragmentActivity

/**
 * The rating dialog: five stars, Rate and Not now. A rating of 4 or 5 with [Builder.enableJump]
 * opens the app's store page; a lower one opens a box for the user's feedback, which goes to the
 * [Listener] with the rating.
 */
class IxtafenRateDialog private constructor(
    private val activity: FragmentActivity,
    val appId: String?,
    val appSecret: String?,
    val isPublicRelease: Boolean,
    progress: Int,
    private val jump: Boolean
) : Dialog(activity) {

    /**
     * A button press gives onClickYes or onClickNo and then onDismiss with userInput true; closing
     * any other way gives only onDismiss with false.
     */
    interface Listener {
        fun onClickYes(rate: Int, content: String?)
        fun onClickNo(rate: Int, content: String?)
        fun onDismiss(userInput: Boolean, rate: Int, content: String?)
    }

    interface OnRateDialogListener {
        fun onRate(star: Int)
    }

    /**
     * Each build copies progress and jump, so one builder can make several dialogs.
     */
    class Builder {
        private var progress = 0
        private var jump = false

        /** The stars already lit when the dialog opens. */
        fun setCustomProgress(progress: Int) = apply { this.progress = progress }

        /** Whether a high rating opens the store page. */
        fun enableJump(jump: Boolean) = apply { this.jump = jump }

        fun build(activity: FragmentActivity, appId: String?, isPublicRelease: Boolean) =
            build(activity, appId, null, isPublicRelease)

        fun build(activity: FragmentActivity, appId: String?, appSecret: String?, isPublicRelease: Boolean) =
            IxtafenRateDialog(activity, appId, appSecret, isPublicRelease, progress, jump)
    }

    private var listener: Listener? = null
    private var onRateListener: OnRateDialogListener? = null
    private var userInput = false

    private val ratingBar = RatingBar(activity).apply {
        numStars = 5
        // Whole stars only, so rate()'s toInt loses nothing.
        stepSize = 1f
        rating = progress.toFloat()
    }
    private val feedback = EditText(activity).apply {
        setHint(R.string.ixtafen_rate_feedback_hint)
        minLines = 2
        visibility = View.GONE
    }

    init {
        val padding = (20 * activity.resources.displayMetrics.density).toInt()
        setContentView(LinearLayout(activity).apply {
            orientation = LinearLayout.VERTICAL
            gravity = Gravity.CENTER_HORIZONTAL
            setBackgroundColor(0xFFFFFFFF.toInt())
            setPadding(padding, padding, padding, padding)
            addView(TextView(activity).apply {
                setText(R.string.ixtafen_rate_title)
                textSize = 18f
                setTextColor(0xFF3D3D3D.toInt())
            })
            addView(ratingBar, LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT))
            addView(feedback, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT))
            addView(Button(activity).apply {
                id = R.id.ixtafen_rate_yes
                setText(R.string.ixtafen_rate_yes)
                setOnClickListener { clickYes() }
            })
            addView(Button(activity).apply {
                id = R.id.ixtafen_rate_no
                setText(R.string.ixtafen_rate_no)
                setOnClickListener { clickNo() }
            })
        })
        // 0, 4 and 5 stars hide the box again. This listener is attached after the preset rating,
        // so a preset of 2 leaves the box hidden.
        ratingBar.setOnRatingBarChangeListener { _, rating, _ ->
            feedback.visibility = if (rating in 1f..3f) View.VISIBLE else View.GONE
        }
        // Rating and text are read at dismiss time.
        setOnDismissListener { listener?.onDismiss(userInput, rate(), content()) }
    }

    fun setListener(listener: Listener) = apply { this.listener = listener }

    /**
     * Both listener kinds can be set at once; each setter returns the dialog for chaining.
     */
    fun setListener(listener: OnRateDialogListener) = apply { onRateListener = listener }

    private fun rate() = ratingBar.rating.toInt()

    /**
     * Blank or empty text gives null.
     */
    private fun content(): String? = feedback.text?.toString()?.takeIf { it.isNotBlank() }

    private fun clickYes() {
        val rate = rate()
        // Rate does nothing until a star is lit.
        if (rate == 0) return
        // A low rating first opens the feedback box; the next tap sends it.
        if (rate < 4 && feedback.visibility != View.VISIBLE) {
            feedback.visibility = View.VISIBLE
            return
        }
        userInput = true
        listener?.onClickYes(rate, content())
        onRateListener?.onRate(rate)
        // Store opening runs after both listeners and only for 4 or 5 stars.
        if (jump && rate >= 4) openStore()
        dismiss()
    }

    private fun clickNo() {
        // Not now also counts as user input and reports the rating as it stands, which may be 0.
        userInput = true
        listener?.onClickNo(rate(), content())
        dismiss()
    }

    private fun openStore() {
        val pkg = activity.packageName
        try {
            // The market link comes first, then the Play website. If neither opens, nothing
            // happens, and clickYes still dismisses.
            activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$pkg")))
        } catch (e: ActivityNotFoundException) {
            try {
                activity.startActivity(Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=$pkg")))
            } catch (ignore: ActivityNotFoundException) {
            }
        }
    }
}
