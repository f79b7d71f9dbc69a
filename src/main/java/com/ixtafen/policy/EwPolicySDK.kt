/*
 * Keeps whether the first-run privacy dialog was accepted in the private "ew_policy" preferences,
 * and hands out the dialog and the content builder. The dialog writes the flag through
 * setAcceptedPrivatePolicy, and isAcceptedPrivatePolicy reads it back as false until then.
 * showPolicyContent builds the HTML with PolicyContentBuilder, loads it into a web view inside a
 * full-screen dialog, and destroys the view when that dialog is dismissed.
 */
package com.ixtafen.policy

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import com.ixtafen.policy.builder.PolicyContentBuilder
import com.ixtafen.policy.dialog.PrivatePolicyDialog
import com.ixtafen.policy.util.PolicySafeSharedPreferences

/**
 * Entry of the policy library: the first-run privacy dialog, whether it was accepted, and the
 * privacy policy and terms pages.
 */
object EwPolicySDK {

    private const val PREFS_NAME = "ew_policy"
    private const val KEY_ACCEPTED = "accepted_private_policy"

    /** The account that the policy texts name as the publisher; [MAINLAND_CHINA] gives the CN texts. */
    enum class PolicyAccount(val No_: Int, val accountName: String) {
        /**
         * Both accounts carry the same accountName, so only No_ (1 or 2) and the enum constant
         * tell them apart.
         */
        MAINLAND_CHINA(1, "Ixtafen"),
        GOOGLE_PLAY(2, "Ixtafen")
    }

    /**
     * A new wrapper is made on every call, so the state lives only in the preferences file and
     * nothing is cached here.
     */
    private fun prefs(context: Context) =
        PolicySafeSharedPreferences(context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE))

    fun isAcceptedPrivatePolicy(context: Context): Boolean = prefs(context).getBoolean(KEY_ACCEPTED, false)

    /**
     * In the shown code the flag is only ever written as true, and nothing here clears it.
     */
    internal fun setAcceptedPrivatePolicy(context: Context) {
        prefs(context).edit().putBoolean(KEY_ACCEPTED, true).apply()
    }

    fun createPrivatePolicyDialog(activity: Activity) = PrivatePolicyDialog(activity)

    fun createPolicyContent(context: Context) = PolicyContentBuilder(context)

    /** Opens the privacy policy or the terms of service ([PolicyContentBuilder.ContentType]) full screen. */
    fun showPolicyContent(activity: Activity, @PolicyContentBuilder.ContentType type: Int,
                          account: PolicyAccount = PolicyAccount.GOOGLE_PLAY) {
        val dialog = Dialog(activity, R.style.EwPolicyFullScreenDialog)
        dialog.setContentView(R.layout.ew_policy_content)
        // PRIVACY_POLICY gets title1, and any other type gets title2.
        dialog.findViewById<TextView>(R.id.ew_title).setText(
            if (type == PolicyContentBuilder.PRIVACY_POLICY) R.string.ew_policy_private_policy_title1
            else R.string.ew_policy_private_policy_title2
        )
        val webView = EwPolicyWebView(activity)
        // With no base URL and no history URL, the generated HTML is loaded as plain data, with
        // its MIME type and encoding given explicitly.
        webView.loadDataWithBaseURL(null, createPolicyContent(activity).setPolicyAccount(account)
            .setContentType(type).create(), "text/html", "UTF-8", null)
        dialog.findViewById<FrameLayout>(R.id.ew_policy_content).addView(webView,
            ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        dialog.findViewById<TextView>(R.id.ew_policy_back).setOnClickListener { dialog.dismiss() }
        // The web view is destroyed on every dismissal, whether by the back button or otherwise.
        dialog.setOnDismissListener { webView.destroy() }
        dialog.show()
    }
}
