/*
 * JUnit checks of how LessonDateHelper turns days into yyyy-MM-dd refs and back into day names,
 * and of how Util.getTimeAgo words a past instant.
 */
package com.calrelio.sslessonstudy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.calrelio.sslessonstudy.util.LessonDateHelper;
import com.calrelio.sslessonstudy.util.Util;

import org.junit.Test;

import java.util.Calendar;

public class RulesTest {

    @Test
    public void lessonRefsAreDayKeysShownAsTheirDay() {
        Calendar day = Calendar.getInstance();
        day.set(2026, Calendar.DECEMBER, 20);
        assertEquals("2026-12-20", LessonDateHelper.GET_REF(day));
        assertEquals("Sunday, December 20", LessonDateHelper.GET_DATE("2026-12-20"));
        // A ref that is not a date comes back unchanged instead of failing.
        assertEquals("not-a-day", LessonDateHelper.GET_DATE("not-a-day"));
    }

    @Test
    public void timeAgoTakesSecondsOrMillisAndRefusesTheFuture() {
        long now = System.currentTimeMillis();
        long minute = 60 * 1000L;
        long hour = 60 * minute;
        assertEquals("just now", Util.getTimeAgo(now - 1000));
        // Divided by 1000, so the helper must also read seconds; 90 seconds, two lines below,
        // still reads as a single minute.
        assertEquals("2 minutes ago", Util.getTimeAgo((now - 2 * minute - 5000) / 1000));
        assertEquals("a minute ago", Util.getTimeAgo(now - 90 * 1000));
        assertEquals("an hour ago", Util.getTimeAgo(now - 60 * minute));
        assertEquals("3 hours ago", Util.getTimeAgo(now - 3 * hour - minute));
        assertEquals("yesterday", Util.getTimeAgo(now - 30 * hour));
        assertEquals("5 days ago", Util.getTimeAgo(now - 5 * 24 * hour - minute));
        // A time in the future, and zero, both give null rather than text.
        assertNull(Util.getTimeAgo(now + hour));
        assertNull(Util.getTimeAgo(0));
    }
}
