package com.zaldelia.ixtafen.draw.puzzle.ui

import android.os.Looper
import androidx.appcompat.app.AppCompatActivity
import com.zaldelia.ixtafen.draw.puzzle.R
import com.zaldelia.ixtafen.draw.puzzle.ui.dialog.GamePauseDialog
import com.zaldelia.ixtafen.draw.puzzle.ui.dialog.OnGamePauseDialogListener
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

// Pausing opens GamePauseDialog; "home" closes it at once and hands the board the home call.
@RunWith(RobolectricTestRunner::class)
class GamePauseDialogTest {

    @Test
    fun pauseThenHome() {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val calls = mutableListOf<String>()
        val dialog = GamePauseDialog(activity)
        dialog.show(object : OnGamePauseDialogListener {
            override fun onPauseDialogContinue() { calls += "continue" }
            override fun onPauseDialogRestart() { calls += "restart" }
            override fun onPauseDialogHome() { calls += "home" }
        })
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(dialog.isShowing)

        dialog.findViewById<android.view.View>(R.id.ll_home).performClick()
        assertEquals(listOf("home"), calls)
        assertFalse(dialog.isShowing)
    }
}
