/*
 * Base for periods whose due state never changes. IsDue always returns the code given to the
 * constructor, there is no refresh date, and Save and Load write and read nothing.
 */
package com.belvatix.alist;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Calendar;

/**
 * Base of the periods that carry no settings: their due state never changes.
 */
abstract class ScheduleFixed implements ISchedule, ISerializable
{
    /**
     * The DueData code, 1 for ScheduleAlways and 0 for ScheduleNever. m_label is the string
     * resource shown as the label.
     */
    private final int m_due;
    private final int m_label;

    protected ScheduleFixed(int due, int label)
    {
        m_due = due;
        m_label = label;
    }

    public DueData IsDue(Calendar now, Calendar lastOccurrence)
    {
        return new DueData(m_due, now);
    }

    public Calendar GetRefreshDate(Calendar today, Calendar next)
    {
        return null;
    }

    public Calendar getDate(Calendar now)
    {
        return (Calendar)now.clone();
    }

    public boolean Validate()
    {
        return true;
    }

    public void Save(DataOutputStream stream)
    {
    }

    public void Load(DataInputStream stream, byte version)
    {
    }

    @Override
    public String toString()
    {
        return ApplicationObject.Instance.getString(m_label);
    }
}
