package com.zaldelia.utils.time

/**
 * Hears a [TimeDowner]: each tick with the whole count time and the time left (ms), then the end.
 */
interface TimeListener {
    /**
     * countTime is the value given to start. time is always above 0 here, because 0 leads to
     * onTimeFinish instead.
     */
    fun onTimeChange(countTime: Long, time: Long)

    fun onTimeFinish()
}
