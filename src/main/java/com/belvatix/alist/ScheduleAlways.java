package com.belvatix.alist;

/**
 * Always due. Marks stay until they are undone.
 */
public class ScheduleAlways extends ScheduleFixed
{
    public ScheduleAlways()
    {
        super(1, R.string.always);
    }
}
