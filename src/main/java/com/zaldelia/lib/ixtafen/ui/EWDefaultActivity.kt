/*
 * Abstract activity base that adds nothing to BaseCompatFragmentActivity beyond a new name.
 */
package com.zaldelia.lib.ixtafen.ui

import com.zaldelia.lib.ui.activity.BaseCompatFragmentActivity

abstract class EWDefaultActivity : BaseCompatFragmentActivity()
