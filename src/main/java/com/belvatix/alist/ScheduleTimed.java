package com.belvatix.alist;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Calendar;

/**
 * Base of the schedules that fall due at a time of day on chosen days. Each occurrence lasts from
 * that time to the end of its day.
 */
abstract class ScheduleTimed implements ISchedule, ISerializable
{
    protected int m_hour;
    protected int m_minute;

    protected ScheduleTimed(Calendar date)
    {
        SetTime(date.get(Calendar.HOUR_OF_DAY), date.get(Calendar.MINUTE));
    }

    /**
     * The start of the occurrence on the given day, or null when that day is not chosen.
     */
    protected abstract Calendar Start(Calendar day);

    public void SetTime(int hour, int minute)
    {
        m_hour = hour;
        m_minute = minute;
    }

    protected Calendar AtTime(Calendar day)
    {
        Calendar time = (Calendar)day.clone();
        time.set(Calendar.HOUR_OF_DAY, m_hour);
        time.set(Calendar.MINUTE, m_minute);
        time.set(Calendar.SECOND, 0);
        time.set(Calendar.MILLISECOND, 0);
        return time;
    }

    public DueData IsDue(Calendar now, Calendar lastOccurrence)
    {
        Calendar start = Start(now);
        if(start == null || start.after(now))
            return new DueData(0, now);
        // The first refresh of an occurrence unmarks all tasks, later ones keep the marks
        return new DueData(lastOccurrence.before(start) ? 3 : 2, now);
    }

    public Calendar GetRefreshDate(Calendar today, Calendar next)
    {
        Calendar change = null;
        Calendar start = Start(today);
        if(start != null && !start.after(today))
        {
            // The occurrence ends at midnight
            change = AtTime(today);
            change.set(Calendar.HOUR_OF_DAY, 0);
            change.set(Calendar.MINUTE, 0);
            change.add(Calendar.DAY_OF_MONTH, 1);
        }
        else
        {
            // A chosen day comes within two months
            Calendar day = (Calendar)today.clone();
            for(int step = 0; step < 62 && change == null; step++)
            {
                start = Start(day);
                if(start != null && start.after(today))
                    change = start;
                day.add(Calendar.DAY_OF_MONTH, 1);
            }
        }

        if(change != null && change.before(next))
            return change;
        return null;
    }

    protected String Time()
    {
        return String.format("%02d:%02d", m_hour, m_minute);
    }

    public void Save(DataOutputStream stream) throws IOException
    {
        stream.writeInt(m_hour);
        stream.writeInt(m_minute);
    }

    public void Load(DataInputStream stream, byte version) throws IOException
    {
        m_hour = stream.readInt();
        m_minute = stream.readInt();
    }
}
