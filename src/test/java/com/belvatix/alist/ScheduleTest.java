/*
 * Checks the periods' due codes, refresh dates and storage through TaskList, with moments built
 * relative to today. The asserts read RefreshDue as returning the due tasks. Each test checks that
 * count and also whether a mark set on the first task survives. A kept mark means the occurrence
 * continues; a cleared one means a new occurrence began.
 */
package com.belvatix.alist;

import static com.belvatix.alist.Screens.*;
import static java.util.Calendar.*;
import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * The periods' rules, as TaskList.RefreshDue and Storage see them.
 */
@RunWith(RobolectricTestRunner.class)
public class ScheduleTest
{
    /** Today plus days, at hour:minute. */
    private static Calendar At(int days, int hour, int minute)
    {
        Calendar date = AppData.GetCalendar();
        date.add(DAY_OF_MONTH, days);
        date.set(HOUR_OF_DAY, hour);
        date.set(MINUTE, minute);
        date.set(SECOND, 0);
        date.set(MILLISECOND, 0);
        return date;
    }

    /**
     * Daily at 7:30, on the weekday of the given day only.
     */
    private static ScheduleDaily Daily(Calendar day)
    {
        ScheduleDaily daily = new ScheduleDaily(day);
        daily.SetTime(7, 30);
        daily.SetDays(Arrays.asList(day.get(DAY_OF_WEEK)));
        return daily;
    }

    @Test
    public void dateIsDueFromItsTimeOnUnmarkedAtFirst()
    {
        ScheduleDate date = new ScheduleDate(At(1, 0, 0));
        // The base date is tomorrow, so SetTime does not move it; the list falls due tomorrow at
        // 18:00.
        date.SetTime(18, 0);
        TaskList list = List(date, "a", "b");
        list.Tasks().get(0).Done = true;

        assertTrue(list.RefreshDue(At(1, 17, 59)).isEmpty());
        assertEquals(2, list.RefreshDue(At(1, 18, 0)).size());
        assertFalse(list.Tasks().get(0).Done);
        list.Tasks().get(0).Done = true;
        // Nineteen days later the list is still due, and the mark set after it became due is kept.
        assertEquals(2, list.RefreshDue(At(20, 9, 0)).size());
        assertTrue(list.Tasks().get(0).Done);
    }

    @Test
    public void yearlyDateComesBackUnmarkedAtEachAnniversary()
    {
        ScheduleDate date = new ScheduleDate(At(1, 18, 0));
        date.Yearly = true;
        TaskList list = List(date, "a", "b");

        assertEquals(2, list.RefreshDue(At(1, 18, 0)).size());
        list.Tasks().get(0).Done = true;
        // A hundred days later it is still the same occurrence, so the mark stays.
        list.RefreshDue(At(100, 0, 0));
        assertTrue(list.Tasks().get(0).Done);
        Calendar anniversary = At(1, 18, 0);
        anniversary.add(YEAR, 1);
        // At the next anniversary the last refresh lies before the new start. That gives code 3
        // and clears the mark.
        assertEquals(2, list.RefreshDue(anniversary).size());
        assertFalse(list.Tasks().get(0).Done);
    }

    @Test
    public void dailyComesBackUnmarkedOnItsWeekdaysAndKeepsMarksWithinTheDay()
    {
        TaskList list = List(Daily(At(1, 0, 0)), "a", "b");
        list.Tasks().get(0).Done = true;

        assertTrue(list.RefreshDue(At(1, 7, 29)).isEmpty());
        assertEquals(2, list.RefreshDue(At(1, 7, 30)).size());
        assertFalse(list.Tasks().get(0).Done);
        list.Tasks().get(0).Done = true;
        list.RefreshDue(At(1, 12, 0));
        assertTrue(list.Tasks().get(0).Done);
        // The day after is another weekday, so nothing is due. A week after tomorrow the weekday
        // returns with a new occurrence at 7:45.
        assertTrue(list.RefreshDue(At(2, 12, 0)).isEmpty());
        assertEquals(2, list.RefreshDue(At(8, 7, 45)).size());
        assertFalse(list.Tasks().get(0).Done);

        assertFalse(new ScheduleDaily(At(0, 0, 0)).Validate());
    }

    @Test
    public void monthlyDayBeyondAShortMonthFallsOnItsLastDay()
    {
        ScheduleMonthly monthly = new ScheduleMonthly(new GregorianCalendar(2027, JANUARY, 31, 7, 30));
        Calendar before = new GregorianCalendar(2026, DECEMBER, 1);

        // 2027 is not a leap year, so day 31 maps to 28 February: the 27th is not due and the 28th
        // is.
        assertEquals(0, monthly.IsDue(new GregorianCalendar(2027, FEBRUARY, 27, 9, 0), before).Due);
        assertNotEquals(0, monthly.IsDue(new GregorianCalendar(2027, FEBRUARY, 28, 9, 0), before).Due);
        // From 1 February the scan finds no occurrence until the 28th at 7:30, which is before the
        // 1 June limit.
        assertEquals(new GregorianCalendar(2027, FEBRUARY, 28, 7, 30).getTime(),
                monthly.GetRefreshDate(new GregorianCalendar(2027, FEBRUARY, 1), new GregorianCalendar(2027, JUNE, 1)).getTime());
    }

    @Test
    public void alwaysIsDueAndNeverIsNot()
    {
        assertEquals(1, List(new ScheduleAlways(), "a").RefreshDue(At(0, 0, 0)).size());
        assertTrue(List(new ScheduleNever(), "a").RefreshDue(At(0, 0, 0)).isEmpty());
        assertNull(new ScheduleNever().GetRefreshDate(At(0, 0, 0), At(9, 0, 0)));
    }

    @Test
    public void theRefreshDateIsTheNextChangeBeforeTheGivenOne()
    {
        Calendar far = At(100, 0, 0);
        ScheduleDaily daily = Daily(At(1, 0, 0));
        // Before 7:30 the change is the start. After it, the change is the midnight ending that
        // day. On the following day it is the same weekday a week on.
        assertEquals(At(1, 7, 30).getTime(), daily.GetRefreshDate(At(1, 6, 0), far).getTime());
        assertEquals(At(2, 0, 0).getTime(), daily.GetRefreshDate(At(1, 9, 0), far).getTime());
        assertEquals(At(8, 7, 30).getTime(), daily.GetRefreshDate(At(2, 9, 0), far).getTime());
        // The next change, 7:30, is not before the 7:00 limit, so the result is null.
        assertNull(daily.GetRefreshDate(At(1, 6, 0), At(1, 7, 0)));

        ScheduleDate date = new ScheduleDate(At(3, 18, 0));
        assertEquals(At(3, 18, 0).getTime(), date.GetRefreshDate(At(0, 0, 0), far).getTime());
        // A one-off date already passed has no further change.
        assertNull(date.GetRefreshDate(At(4, 0, 0), far));
        date.Yearly = true;
        Calendar next = At(3, 18, 0);
        next.add(YEAR, 1);
        // Yearly, a passed date moves to its next anniversary, which lies within the 800-day
        // limit.
        assertEquals(next.getTime(), date.GetRefreshDate(At(4, 0, 0), At(800, 0, 0)).getTime());
    }

    @Test
    public void eachPeriodSurvivesASaveAndReload() throws Exception
    {
        ScheduleDate date = new ScheduleDate(At(3, 18, 0));
        date.Yearly = true;
        ScheduleDaily daily = Daily(At(0, 0, 0));
        ScheduleMonthly monthly = new ScheduleMonthly(At(0, 8, 15));
        monthly.SetDay(31);
        for(ISchedule schedule : new ISchedule[] { date, daily, monthly, new ScheduleAlways(), new ScheduleNever() })
        {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            List(schedule, "a").Save(new DataOutputStream(bytes));
            TaskList loaded = new TaskList();
            // Reloads a new TaskList from the bytes just written.
            loaded.Load(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())), (byte)3);

            assertSame(schedule.getClass(), loaded.getSchedule().getClass());
            assertEquals(schedule.toString(), loaded.getSchedule().toString());
            // Calendars are equal when their time and settings match. For ScheduleAlways and
            // ScheduleNever both sides are null.
            assertEquals(schedule.GetRefreshDate(At(0, 0, 0), At(400, 0, 0)), loaded.getSchedule().GetRefreshDate(At(0, 0, 0), At(400, 0, 0)));
        }
    }
}
