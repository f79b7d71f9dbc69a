/*
 * Shows the network error layout with two buttons: one closes the dialog and opens the wireless
 * settings, and the other only closes it. Builder just constructs the dialog.
 */
package com.ixtafen.policy.dialog

import android.app.Dialog
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.provider.Settings
import android.view.View
import com.ixtafen.policy.R

/** Tells that there is no network, with a way to the network settings. */
class NetworkErrorDialog(context: Context) : Dialog(context, R.style.PolicyDialog) {

    init {
        setContentView(R.layout.ew_policy_dialog_network_error)
        findViewById<View>(R.id.ew_policy_goto_setting).setOnClickListener {
            dismiss()
            // FLAG_ACTIVITY_NEW_TASK lets a non-activity context start the settings screen, and on
            // a device without that screen the exception is swallowed.
            try {
                context.startActivity(Intent(Settings.ACTION_WIRELESS_SETTINGS).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
            } catch (ignore: ActivityNotFoundException) {
            }
        }
        findViewById<View>(R.id.ew_policy_close).setOnClickListener { dismiss() }
    }

    class Builder(private val context: Context) {
        fun create() = NetworkErrorDialog(context)
    }
}
