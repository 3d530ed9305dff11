/*
 * Models one schedulable list of tasks and its binary persistence. Items are added through
 * AddTask, which links each item back to this list. RefreshDue asks the schedule whether the list
 * is due relative to the last stored occurrence, clears the done marks as the result requires, and
 * returns the items to show. It then stores the result code and date for the next call. Save and
 * Load write and read the same field sequence, with DoNotify read only from format version 1 on.
 */
package com.belvatix.alist;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class TaskList implements ISerializable {

    /**
     * One shared generator supplies random list IDs for every instance.
     */
    private static final SecureRandom _gen = new SecureRandom();

    private List<TaskItem> m_tasks = new ArrayList<>();

    private long m_id;

    private ISchedule m_schedule;

    private Calendar m_lastOccurrence; //nullable

    private byte m_due;

    public boolean DoNotify;

    public ISchedule getSchedule() {
        return m_schedule;
    }

    /**
     * Replacing the schedule restarts tracking from the current calendar and sets the stored due
     * code to 0. A following RefreshDue that yields code 1 therefore clears the done marks.
     */
    public void setSchedule(ISchedule value) {
        m_schedule = value;
        m_lastOccurrence = AppData.GetCalendar();
        m_due = 0;
    }

    /**
     * Draws a random 64-bit value; nothing here checks it against IDs already in use.
     */
    public void GenerateID() {
        m_id = _gen.nextLong();
    }

    public long getID() {
        return m_id;
    }

    /**
     * Builds the label from the first task's text, adding ", ..." when more tasks follow. For
     * example, tasks "Milk" and "Eggs" give "Milk, ...", and no tasks give an empty string.
     */
    public String Label() {
        String label = "";
        if (m_tasks.size() > 0)
            label = m_tasks.get(0).Text;
        if (m_tasks.size() > 1)
            label = label + ", ...";
        return label;
    }

    public List<TaskItem> Tasks() {
        return m_tasks;
    }

    /**
     * Sets the back-reference before adding, so every item held here points to this list.
     */
    public void AddTask(TaskItem task) {
        task.ParentList = this;
        m_tasks.add(task);
    }

    public TaskItem GetTask(long id) {
        for (TaskItem t : m_tasks)
            if (t.getID() == id) return t;
        return null;
    }

    /**
     * The list takes the first task's background color, or the default ColorSet's when there are
     * no tasks.
     */
    public int GetColor() {
        if (m_tasks.size() > 0)
            return m_tasks.get(0).Colors.BackColor;
        return new ColorSet().BackColor;
    }

    /**
     * Removes and returns only the first item with a matching ID, or null when none matches.
     */
    public TaskItem RemoveTask(long id) {
        for (int i = 0; i < m_tasks.size(); i++)
        {
            if (m_tasks.get(i).getID() == id)
            {
                TaskItem item = m_tasks.get(i);
                m_tasks.remove(i);
                return item;
            }
        }
        return null;
    }

    /**
     * An empty list counts as all done.
     */
    public boolean AllDone() {
        for (TaskItem t : m_tasks)
            if (!t.Done) return false;
        return true;
    }

    private void ResetTasks() {
        for (TaskItem t : m_tasks)
            t.Done = false;
    }

    /**
     * A list is empty when it has no schedule or no tasks; Validate rejects both cases before
     * consulting the schedule.
     */
    public boolean isEmpty() {
        if (m_schedule == null) return true;
        if (m_tasks.size() == 0) return true;
        return false;
    }

    public boolean Validate() {
        if (isEmpty())
            return false;
        return m_schedule.Validate();
    }

    /**
     * The result code and date are stored on every call, including codes outside 1 to 3. Each call
     * therefore compares against the state left by the previous call.
     */
    public List<TaskItem> RefreshDue(Calendar now) {
        List<TaskItem> due = new ArrayList<>();
        //calculate due date
        ISchedule.DueData res = m_schedule.IsDue(now, m_lastOccurrence);
        switch (res.Due) {
            case 1:
                //unmark only if it was not already in this state, then add all
                if (m_due != 1)
                    ResetTasks();
                // Returns every task, done or not.
                for (TaskItem t : m_tasks)
                {
                    due.add(t);
                }
                break;
            case 2:
                //add all due but not done
                for (TaskItem t : m_tasks)
                    if (!t.Done) due.add(t);
                break;
            case 3:
                //unmark and add all
                ResetTasks();
                for (TaskItem t : m_tasks)
                {
                    due.add(t);
                }
                break;
            default:
                break;
        }

        m_due = res.Due;
        m_lastOccurrence = res.Date;

        return due;
    }




    /**
     * Field order must match Load exactly: ID, task count, the tasks, schedule type byte, schedule
     * data, last occurrence millis, due code, notify flag.
     */
    @Override
    public void Save(DataOutputStream s) throws IOException {
        s.writeLong(m_id);

        s.writeInt(m_tasks.size());
        for (TaskItem t : m_tasks)
        {
            t.Save(s);
        }

        s.writeByte(Storage.GetTypeDesciptor(m_schedule));
        ((ISerializable)m_schedule).Save(s);

        s.writeLong(m_lastOccurrence.getTimeInMillis());
        s.writeByte(m_due);

        s.writeBoolean(DoNotify);
    }

    @Override
    public void Load(DataInputStream s, byte v) throws IOException {

        m_id = s.readLong();

        int count = s.readInt();
        // Starts a fresh list, and AddTask re-links each loaded item to this list.
        m_tasks = new ArrayList<>();
        for (int i=0; i < count; i++)
        {
            TaskItem t = new TaskItem();
            t.Load(s, v);
            AddTask(t);
        }

        byte type = s.readByte();
        // The type byte picks which schedule class is created before its own data is read.
        m_schedule = (ISchedule)Storage.GetTypeByDescriptor(type);
        ((ISerializable)m_schedule).Load(s, v);

        m_lastOccurrence = AppData.GetCalendar();
        m_lastOccurrence.setTimeInMillis(s.readLong());


        m_due = s.readByte();

        // Older streams carry no notify flag, so DoNotify keeps its current value for them.
        if (v >= 1)
        {
            DoNotify = s.readBoolean();
        }
    }
}
