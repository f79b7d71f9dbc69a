/*
 * Gives UI activities a shared abstract base that adds nothing to BaseCompatFragmentActivity.
 */
package com.zaldelia.lib.ad.ui

import com.zaldelia.lib.ui.activity.BaseCompatFragmentActivity

abstract class EWDefaultActivity : BaseCompatFragmentActivity() {

}
