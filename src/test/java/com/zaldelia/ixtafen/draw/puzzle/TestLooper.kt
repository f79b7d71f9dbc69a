@file:JvmName("TestLooper")

package com.zaldelia.ixtafen.draw.puzzle

import android.os.Looper
import org.junit.Assert.assertTrue
import org.robolectric.Shadows.shadowOf
import java.time.Duration

// Running the main looper from a test, where the program's handlers, RxJava and the downloaders
// deliver their results.

/** Runs the main looper's tasks that are due, after moving its clock on [millis] (0: not at all). */
fun idle(millis: Long = 0) {
    // idle() runs only tasks already due. idleFor advances the clock first, so delayed tasks run
    // as well.
    if (millis == 0L) shadowOf(Looper.getMainLooper()).idle()
    else shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))
}

/**
 * Runs the main looper, [stepMillis] of its clock at a time (0: only what is due), letting
 * background threads work in between, until [done] holds or [seconds] have passed.
 */
fun runUntil(seconds: Long, stepMillis: Long = 100, done: () -> Boolean) {
    // The deadline uses real wall-clock time, not the looper clock.
    val end = System.currentTimeMillis() + seconds * 1000
    while (!done() && System.currentTimeMillis() < end) {
        idle(stepMillis)
        // Real time lets background threads deliver between steps.
        Thread.sleep(20)
    }
}

/** As [runUntil], then fails with "timed out waiting for [what]" unless [done] holds. */
fun waitFor(what: String, seconds: Long, stepMillis: Long = 100, done: () -> Boolean) {
    runUntil(seconds, stepMillis, done)
    // done is checked once more after the loop, so a condition that turned true on the last step
    // still passes.
    assertTrue("timed out waiting for $what", done())
}

/** Keeps running the main looper for [millis], for work that must be seen not to happen. */
fun settle(millis: Long) {
    val end = System.currentTimeMillis() + millis
    while (System.currentTimeMillis() < end) {
        // Never advances the looper clock, so delayed work stays pending unless real time makes it
        // due.
        idle()
        Thread.sleep(20)
    }
}
