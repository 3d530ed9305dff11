package com.belvatix.alist;

/**
 * Never due, and no alarm for it.
 */
public class ScheduleNever extends ScheduleFixed
{
    public ScheduleNever()
    {
        super(0, R.string.never);
    }
}
