package com.ixtafen.dialog.rate

import com.ixtafen.lib.core.tools.SharedPreferencesHelper
import com.ixtafen.lib.event.IxtafenEvent

/**
 * Listens to the dialog that [IxtafenRateUtil] shows: keeps the rating given, which decides when
 * (and whether) the dialog comes again, and reports the choice.
 */
class ShowDialogListener : IxtafenRateDialog.Listener {

    override fun onClickYes(rate: Int, content: String?) {
        // Only a "yes" stores the rating; a "no" or a dismiss leaves the rating stored before in
        // place.
        SharedPreferencesHelper.setValue("ixtafen_rate_last_rate_num", rate)
        IxtafenEvent.event("click", mapOf("popup_id" to "rate", "selection" to "yes", "rate" to rate))
    }

    override fun onClickNo(rate: Int, content: String?) {
        IxtafenEvent.event("click", mapOf("popup_id" to "rate", "selection" to "no"))
    }

    override fun onDismiss(userInput: Boolean, rate: Int, content: String?) {
        // A dismiss with userInput set sends no event of its own here.
        if (!userInput) IxtafenEvent.event("click", mapOf("popup_id" to "rate", "selection" to "close"))
    }
}
