/*
 * Places a monthly occurrence on one day of each month, at the time ScheduleTimed keeps. Start
 * answers the base class's due and refresh checks through getDate.
 */
package com.belvatix.alist;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Calendar;

/**
 * Due on the chosen day of each month from the chosen time. A day beyond a month's end falls on
 * its last day.
 */
public class ScheduleMonthly extends ScheduleTimed
{
    private int m_day;

    public ScheduleMonthly()
    {
        this(AppData.GetCalendar());
    }

    public ScheduleMonthly(Calendar date)
    {
        super(date);
        m_day = date.get(Calendar.DAY_OF_MONTH);
    }

    /**
     * There is no range check here. The dialog's picker limits the day to 1 to 31.
     */
    public void SetDay(int day)
    {
        m_day = day;
    }

    /**
     * This month's occurrence.
     */
    public Calendar getDate(Calendar now)
    {
        Calendar date = AtTime(now);
        // Clamps to the month's length: day 31 becomes the 28th in February 2027 and stays 31 in
        // January.
        date.set(Calendar.DAY_OF_MONTH, Math.min(m_day, now.getActualMaximum(Calendar.DAY_OF_MONTH)));
        return date;
    }

    @Override
    protected Calendar Start(Calendar day)
    {
        Calendar date = getDate(day);
        // Due only on the day the clamped date lands on. For day 31, 27 February 2027 clamps to
        // the 28th, the days differ, and Start returns null.
        if(date.get(Calendar.DAY_OF_MONTH) == day.get(Calendar.DAY_OF_MONTH))
            return date;
        return null;
    }

    public boolean Validate()
    {
        return true;
    }

    @Override
    public void Save(DataOutputStream stream) throws IOException
    {
        super.Save(stream);
        stream.writeInt(m_day);
    }

    @Override
    public void Load(DataInputStream stream, byte version) throws IOException
    {
        super.Load(stream, version);
        m_day = stream.readInt();
    }

    @Override
    public String toString()
    {
        return ApplicationObject.Instance.getString(R.string.monthly) + " " + m_day + " " + Time();
    }
}
