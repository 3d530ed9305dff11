package com.belvatix.alist;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Calendar;

public class ScheduleNever implements ISchedule, ISerializable
{
    public DueData IsDue(Calendar now, Calendar lastOccurrence)
    {
        return new DueData(0, now);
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
        return ApplicationObject.Instance.getString(R.string.never);
    }
}
