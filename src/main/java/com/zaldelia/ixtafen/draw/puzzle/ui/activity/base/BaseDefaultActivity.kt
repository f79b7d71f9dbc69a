/*
 * Base activity that pauses background music when it leaves the foreground, and on resume
 * reapplies window settings, cancels the pending stop and plays music.
 */
package com.zaldelia.ixtafen.draw.puzzle.ui.activity.base

import com.zaldelia.ixtafen.draw.puzzle.util.MusicUtil
import com.zaldelia.lib.ui.activity.BaseActivity
import com.zaldelia.utils.WindowUtil

abstract class BaseDefaultActivity: BaseActivity() {

    override fun onPause() {
        super.onPause()
        MusicUtil.postStopBgm()
    }

    override fun onResume() {
        super.onResume()
        WindowUtil.fixWindow(window, 0, true, false, true)
        MusicUtil.removeStopBgm()
        MusicUtil.playBgm()
    }
}
