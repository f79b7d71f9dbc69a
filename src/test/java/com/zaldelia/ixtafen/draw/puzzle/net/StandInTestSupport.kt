package com.zaldelia.ixtafen.draw.puzzle.net

import android.os.Looper
import org.junit.Assert.assertTrue
import org.robolectric.Shadows.shadowOf

// Runs the main looper (where RxJavaCreate and the downloader deliver) until the condition holds.
fun waitFor(what: String, condition: () -> Boolean) {
    val end = System.currentTimeMillis() + 15000L
    while (!condition() && System.currentTimeMillis() < end) {
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(20)
    }
    assertTrue("timed out waiting for $what", condition())
}

// Keeps running the main looper for a while, for work that must be seen not to happen.
fun settle(millis: Long) {
    val end = System.currentTimeMillis() + millis
    while (System.currentTimeMillis() < end) {
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(20)
    }
}
