package com.belvatix.alist;

import java.util.Calendar;

/**
 * A list's period. toString() is its short label.
 */
public interface ISchedule
{
    /**
     * Due codes, as TaskList.RefreshDue reads them: 0 not due; 1 due, tasks unmarked when it
     * becomes due; 2 due, the open tasks of an occurrence already begun; 3 a new occurrence, all
     * tasks unmarked. Date becomes the list's last occurrence.
     */
    class DueData
    {
        public byte Due;
        public Calendar Date;

        public DueData(int due, Calendar date)
        {
            Due = (byte)due;
            Date = (Calendar)date.clone();
        }
    }

    DueData IsDue(Calendar now, Calendar lastOccurrence);

    /**
     * The next moment after today at which the due state changes, when that is before next; else
     * null.
     */
    Calendar GetRefreshDate(Calendar today, Calendar next);

    /**
     * The date and time that the dialogs start from.
     */
    Calendar getDate(Calendar now);

    boolean Validate();
}
