package com.belvatix.alist;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * The data that Storage saves: the lists and the app's counters.
 */
public class AppData
{
    public ArrayList<TaskList> Lists = new ArrayList<TaskList>();
    public int LaunchCount;
    public int LicenseState;
    public int ShowCaseState;

    public static Calendar GetCalendar()
    {
        return Calendar.getInstance();
    }
}
