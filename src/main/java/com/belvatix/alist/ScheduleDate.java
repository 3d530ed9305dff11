package com.belvatix.alist;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.text.DateFormat;
import java.util.Calendar;

/**
 * Due from a date and time on, or for a yearly list, again from each anniversary.
 */
public class ScheduleDate implements ISchedule, ISerializable
{
    private Calendar m_date;
    public boolean Yearly;

    public ScheduleDate()
    {
        this(AppData.GetCalendar());
    }

    public ScheduleDate(Calendar date)
    {
        m_date = (Calendar)date.clone();
    }

    /**
     * Takes the day of the given date and keeps the time.
     */
    public void setDate(Calendar date)
    {
        m_date.set(date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH));
    }

    /**
     * A time that has already passed today means tomorrow.
     */
    public void SetTime(int hour, int minute)
    {
        m_date.set(Calendar.HOUR_OF_DAY, hour);
        m_date.set(Calendar.MINUTE, minute);
        m_date.set(Calendar.SECOND, 0);
        m_date.set(Calendar.MILLISECOND, 0);

        Calendar now = AppData.GetCalendar();
        if(m_date.before(now) && m_date.get(Calendar.YEAR) == now.get(Calendar.YEAR) && m_date.get(Calendar.DAY_OF_YEAR) == now.get(Calendar.DAY_OF_YEAR))
            m_date.add(Calendar.DAY_OF_MONTH, 1);
    }

    /**
     * The date in the given year. The 29th of February falls on the 28th in other years.
     */
    private Calendar Anniversary(int year)
    {
        Calendar date = (Calendar)m_date.clone();
        date.add(Calendar.YEAR, year - date.get(Calendar.YEAR));
        return date;
    }

    public DueData IsDue(Calendar now, Calendar lastOccurrence)
    {
        if(now.before(m_date))
            return new DueData(0, now);
        if(!Yearly)
            return new DueData(1, now);

        // A yearly list begins a new occurrence at each anniversary
        Calendar start = Anniversary(now.get(Calendar.YEAR));
        if(start.after(now))
            start = Anniversary(now.get(Calendar.YEAR) - 1);
        return new DueData(lastOccurrence.before(start) ? 3 : 2, now);
    }

    public Calendar GetRefreshDate(Calendar today, Calendar next)
    {
        Calendar change = m_date;
        if(Yearly && !change.after(today))
        {
            change = Anniversary(today.get(Calendar.YEAR));
            if(!change.after(today))
                change = Anniversary(today.get(Calendar.YEAR) + 1);
        }

        if(change.after(today) && change.before(next))
            return (Calendar)change.clone();
        return null;
    }

    public Calendar getDate(Calendar now)
    {
        return (Calendar)m_date.clone();
    }

    public boolean Validate()
    {
        return true;
    }

    public void Save(DataOutputStream stream) throws IOException
    {
        stream.writeLong(m_date.getTimeInMillis());
        stream.writeBoolean(Yearly);
    }

    public void Load(DataInputStream stream, byte version) throws IOException
    {
        m_date.setTimeInMillis(stream.readLong());
        Yearly = stream.readBoolean();
    }

    @Override
    public String toString()
    {
        String label = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT).format(m_date.getTime());
        if(Yearly)
            label = ApplicationObject.Instance.getString(R.string.yearly) + " " + label;
        return label;
    }
}
