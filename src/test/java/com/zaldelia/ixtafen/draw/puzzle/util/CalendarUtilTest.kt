package com.zaldelia.ixtafen.draw.puzzle.util

import com.zaldelia.utils.CalendarUtil
import org.junit.Assert.assertEquals
import org.junit.Test

// The daily claim and the rewarded-video count reset on the day that CalendarUtil tells.
class CalendarUtilTest {
    private val day = 24 * 60 * 60 * 1000L

    @Test
    fun tellsTodayFromEarlierAndLaterDays() {
        val now = System.currentTimeMillis()
        assertEquals(CalendarUtil.TYPE_TODAY, CalendarUtil.getTimeState(now))
        // Offsets of 40 and 400 days stay clear of any day boundary or time-zone shift.
        assertEquals(CalendarUtil.TYPE_BEFORE, CalendarUtil.getTimeState(now - 40 * day))
        assertEquals(CalendarUtil.TYPE_AFTER, CalendarUtil.getTimeState(now + 400 * day))
    }
}
