/*
 * Decides when a weekly pattern of weekdays is due. ScheduleTimed asks Start for the occurrence on
 * a given day, and this class answers with that day at the set time when its weekday is chosen.
 * The chosen weekdays are saved after the base class's hour and minute, and they also make up the
 * label.
 */
package com.belvatix.alist;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Due on the chosen weekdays (Calendar.DAY_OF_WEEK values) from the chosen time.
 */
public class ScheduleDaily extends ScheduleTimed
{
    private List<Integer> m_days = new ArrayList<Integer>();

    public ScheduleDaily()
    {
        this(AppData.GetCalendar());
    }

    public ScheduleDaily(Calendar date)
    {
        super(date);
    }

    public List<Integer> getDays()
    {
        return m_days;
    }

    /**
     * Copies the given list, so later changes to the caller's list do not reach the schedule.
     */
    public void SetDays(List<Integer> days)
    {
        m_days = new ArrayList<Integer>(days);
    }

    @Override
    protected Calendar Start(Calendar day)
    {
        if(m_days.contains(day.get(Calendar.DAY_OF_WEEK)))
            return AtTime(day);
        return null;
    }

    public Calendar getDate(Calendar now)
    {
        return AtTime(now);
    }

    public boolean Validate()
    {
        // With no weekdays Start always returns null, so the list could never fall due.
        return m_days.size() > 0;
    }

    @Override
    public void Save(DataOutputStream stream) throws IOException
    {
        super.Save(stream);
        stream.writeInt(m_days.size());
        for(int day : m_days)
            stream.writeInt(day);
    }

    @Override
    public void Load(DataInputStream stream, byte version) throws IOException
    {
        super.Load(stream, version);
        // Replaces the list instead of appending, so loading into a used object drops its old
        // days.
        m_days = new ArrayList<Integer>();
        int count = stream.readInt();
        for(int idx = 0; idx < count; idx++)
            m_days.add(stream.readInt());
    }

    @Override
    public String toString()
    {
        String[] names = DateFormatSymbols.getInstance().getShortWeekdays();
        // Weekdays are listed Sunday first whatever order m_days holds, e.g. Monday and Wednesday
        // at 7:30 give the daily label, then " Mon Wed 07:30" in an English locale.
        StringBuilder label = new StringBuilder(ApplicationObject.Instance.getString(R.string.daily));
        for(int day = Calendar.SUNDAY; day <= Calendar.SATURDAY; day++)
            if(m_days.contains(day))
                label.append(' ').append(names[day]);
        return label.append(' ').append(Time()).toString();
    }
}
