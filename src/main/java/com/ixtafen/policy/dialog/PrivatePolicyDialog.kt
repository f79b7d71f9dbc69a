/*
 * show2 builds the whole dialog: the footer text gets two clickable spans that open the policy
 * texts through EwPolicySDK.showPolicyContent, and the accept and disagree buttons dismiss the
 * dialog and tell the listener. The setters return the dialog for chaining and must be called
 * before show2, which reads publishArea and registers the click handlers only once.
 */
package com.ixtafen.policy.dialog

import android.app.Activity
import android.app.Dialog
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.widget.TextView
import com.ixtafen.policy.EwPolicySDK
import com.ixtafen.policy.EwPolicySDK.PolicyAccount
import com.ixtafen.policy.R
import com.ixtafen.policy.builder.PolicyContentBuilder

/**
 * The first-run privacy dialog: the welcome text, links to the privacy policy and the terms, and
 * accept / disagree. Accepting is remembered ([EwPolicySDK.isAcceptedPrivatePolicy]).
 */
class PrivatePolicyDialog(private val activity: Activity) : Dialog(activity, R.style.PolicyDialog) {

    interface OnPrivatePolicyClickListener {
        fun acceptedPrivatePolicy(acceptAll: Boolean)
        fun declinePrivatePolicy()
    }

    /** 1: mainland China (CN texts), otherwise Google Play. */
    private var publishArea = 2
    private var listener: OnPrivatePolicyClickListener? = null

    fun setPublishArea(area: Int) = apply { publishArea = area }

    fun setOnPrivatePolicyClickListener(listener: OnPrivatePolicyClickListener) = apply { this.listener = listener }

    /** Shows the dialog; it can be left only through accept or disagree. */
    fun show2() {
        setCancelable(false)
        setCanceledOnTouchOutside(false)
        setContentView(R.layout.ew_policy_dialog_private_policy_gp)
        // publishArea 1 picks MAINLAND_CHINA, and any other value, including the default 2, picks
        // GOOGLE_PLAY.
        val account = if (publishArea == 1) PolicyAccount.MAINLAND_CHINA else PolicyAccount.GOOGLE_PLAY
        val policy = context.getString(R.string.ew_policy_private_policy_title1)
        val terms = context.getString(R.string.ew_policy_private_policy_title2)
        // The two titles are format arguments, and their positions are found by searching the
        // result, so the links follow wherever the translated footer places them.
        val footer = context.getString(R.string.ew_policy_pp_footer, policy, terms)
        val text = SpannableStringBuilder(footer)
        link(text, footer.indexOf(policy), policy.length, PolicyContentBuilder.PRIVACY_POLICY, account)
        // lastIndexOf is used for the terms: if the terms title also occurs earlier in the footer,
        // the link lands on its last occurrence.
        link(text, footer.lastIndexOf(terms), terms.length, PolicyContentBuilder.TERMS_OF_SERVICE, account)
        findViewById<TextView>(R.id.ew_desc).apply {
            setText(text)
            // Without LinkMovementMethod the ClickableSpans would not react to taps.
            movementMethod = LinkMovementMethod.getInstance()
        }
        findViewById<View>(R.id.ew_policy_accept).setOnClickListener {
            // The flag is stored before dismiss and the listener call, so the listener already
            // sees isAcceptedPrivatePolicy as true.
            EwPolicySDK.setAcceptedPrivatePolicy(context)
            dismiss()
            listener?.acceptedPrivatePolicy(true)
        }
        findViewById<View>(R.id.ew_policy_disagree).setOnClickListener {
            dismiss()
            listener?.declinePrivatePolicy()
        }
        show()
    }

    private fun link(text: SpannableStringBuilder, start: Int, length: Int, type: Int, account: PolicyAccount) {
        // A title that is not found in the footer (index -1) gets no link, instead of an
        // out-of-range span.
        if (start < 0) return
        text.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) = EwPolicySDK.showPolicyContent(activity, type, account)
        }, start, start + length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    }
}
