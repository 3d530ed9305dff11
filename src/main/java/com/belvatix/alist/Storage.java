/*
 * Keeps all task lists in memory and persists them to a private binary file. It also builds the
 * sorted list of currently due items that the widget shows. Load reads a versioned layout, and
 * Save always writes the newest version in the same field order. RefreshCurrentList collects due
 * items from every list and picks one new item to announce. It then sorts them and records their
 * ids in OldList, which the next refresh compares against and the widget uses for stack positions.
 * The mutating methods save after each change.
 */
package com.belvatix.alist;

import android.content.Context;
import android.util.Log;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class Storage
{
	// Object for intrinsic lock
    private static final Object m_storelock = new Object();

    public AppData Data;
    /**
     * Ids of the items in the last built current list, in display order.
     */
    public List<Long> OldList = new ArrayList<Long>();
    private ArrayList<TaskItem> m_currentList;
    
    public TaskItem getItem(long id)
    {
        // Each list is searched in order and the first match is returned; null when no list holds
        // the id.
        for(TaskList list : Data.Lists)
        {
            TaskItem item = list.GetTask(id);
            if(item != null)
                return item;
        }
        return null;
    }
    
    public TaskList getList(long id)
    {
        for(TaskList list : Data.Lists)
        {
            if(list.getID() == id)
            	return list;
        }
        return null;
    }

    public void SaveList(TaskList list, long id) throws Exception
    {
    	// An existing list with this id is not replaced; it is saved as it stands in memory.
    	if(getList(id) == null)
    		Data.Lists.add(list);
    	
        Save();
    }

    public TaskItem FlipItem(long id) throws Exception
    {
        TaskItem item = getItem(id);
        if(item == null)
            return null;
        
        item.FlipDone();

        Save();
        
        return item;
    }
    
    public void RemoveLists(List<Long> lists) throws Exception
    {
    	// Unknown ids are skipped; the file is saved once after all removals.
    	for(long id : lists)
    	{
    		TaskList list = getList(id);
    		if(list != null)
    			Data.Lists.remove(list);
    	}

        Save();
    }

    public void Load() throws Exception
    {
    	synchronized (m_storelock)
    	{
	        // Data is replaced before the file is opened, so a missing file leaves a fresh empty
	        // AppData.
	        Data = new AppData();
	        try (InputStream in = ApplicationObject.Instance.openFileInput("data.str");
	             DataInputStream stream = new DataInputStream(in))
	        {
	            // Format versions: 1 adds the OldList ids, 2 adds item colours, 3 adds
	            // ShowCaseState, 4 writes the OldList count as an int. The count is read at every
	            // version.
	            byte version = stream.readByte();
	            int count = stream.readInt();
	            for(int i = 0; i < count; i++)
	            {
	                TaskList list = new TaskList();
	                list.Load(stream, version);
	                Data.Lists.add(list);
	            }
	
	            // Each load counts as one launch, so the stored count rises by one every time the
	            // data is read.
	            Data.LaunchCount = stream.readInt() + 1;
	            Data.LicenseState = stream.readInt();
	        	// Before version 4 the count is one signed byte. Ids are appended to the existing
	        	// OldList.
	        	int oldCount = version >= 4 ? stream.readInt() : stream.readByte();
	        	if(version >= 1)
		        	for(int idx = 0; idx < oldCount; idx++)
	                    OldList.add(stream.readLong());
	        	if(version >= 3)
	        		Data.ShowCaseState = stream.readInt();
	        }    
	        catch (FileNotFoundException ex)
	        {
	            // No saved data yet, start empty
	        }
    	}
    }

    private void Save() throws Exception
    {
    	synchronized (m_storelock)
    	{
    		// Skips writing before Load has run, so an empty file never overwrites saved data.
    		if(Data == null)
    			return;
    		
	        try (OutputStream out = ApplicationObject.Instance.openFileOutput("data.str", Context.MODE_PRIVATE);
	             DataOutputStream stream = new DataOutputStream(out))
	        {
	            // Always writes version 4. The field order must mirror Load exactly.
	            stream.writeByte(4);
	        
	            stream.writeInt(Data.Lists.size());
	            for(TaskList list : Data.Lists)
	                list.Save(stream);
	            stream.writeInt(Data.LaunchCount);
	            stream.writeInt(Data.LicenseState);
	            stream.writeInt(OldList.size());
	            for(long id : OldList)
	                stream.writeLong(id);
	            stream.writeInt(Data.ShowCaseState);
	        }
    	}
    }

    /**
     * Maps each schedule type to a one-byte code; GetTypeByDescriptor below builds an empty
     * instance from the same code. Unknown types or codes throw IOException.
     */
    public static byte GetTypeDesciptor(Object obj) throws IOException
    {
        if(obj instanceof ScheduleDate)
            return 1;
        if(obj instanceof ScheduleDaily)
            return 2;
        if(obj instanceof ScheduleAlways)
            return 3;
        if(obj instanceof ScheduleNever)
            return 4;
        if(obj instanceof ScheduleMonthly)
            return 5;
        throw new IOException("Serialize error: " + obj.getClass().getName());
    }
    
    public static Object GetTypeByDescriptor(byte id) throws IOException
    {
        switch(id)
        {
        case 1:
            return new ScheduleDate();
        case 2:
            return new ScheduleDaily();
        case 3:
            return new ScheduleAlways();
        case 4:
            return new ScheduleNever();
        case 5:
            return new ScheduleMonthly();
        }

        throw new IOException("Deserialize error: " + id);
    }

    public String RefreshCurrentList()
    {
    	String toNotify = null;
    	
    	try
    	{
	        ArrayList<TaskItem> refreshed = new ArrayList<TaskItem>();
	        // One timestamp is shared by every list, so all due checks use the same moment.
	        Calendar date = AppData.GetCalendar();
	        
	        for(TaskList list : Data.Lists)
	            for(TaskItem item : list.RefreshDue(date))
	            {
	                refreshed.add(item);
	            	// Only the first item that was absent from the previous refresh and belongs to
	            	// a list with DoNotify set is announced. Example: OldList {5, 7} and due items
	            	// 5 then 9, with 9 in a notifying list, announce item 9.
	            	if(toNotify == null && !OldList.contains(item.getID()) && list.DoNotify)
	            		toNotify = item.Text;
	            }

	        m_currentList = SortList(refreshed.toArray(new TaskItem[refreshed.size()]));
	        Log.d("AList", "Current list " + m_currentList.size());
	        
	        // The ids are recorded only after sorting, so their order matches the widget stack.
	        SaveOldList();
	        Save();
    	}
    	catch(Exception ex)
    	{
    		ApplicationObject.Instance.ReportException(ex);
    	}
    	
    	return toNotify;
    }

    // Open daily items first, then other open items, then done items
    private ArrayList<TaskItem> SortList(TaskItem[] list)
    {
        ArrayList<TaskItem> output = new ArrayList<TaskItem>(list.length);

        // Each pass nulls what it takes, so every item is output once, and order within each group
        // is kept. Example: [A done, B open daily, C open] gives B, C, A.
        for(int i = 0; i < list.length; i++)
            if(list[i] != null && !list[i].Done && list[i].ParentList.getSchedule() instanceof ScheduleDaily)
            {
                output.add(list[i]);
                list[i] = null;
            }

        for(int i = 0; i < list.length; i++)
            if(list[i] != null && !list[i].Done)
            {
                output.add(list[i]);
                list[i] = null;
            }

        for(int i = 0; i < list.length; i++)
            if(list[i] != null)
                output.add(list[i]);
        
        return output;
    }

    private void SaveOldList()
    {
        OldList = new ArrayList<Long>();
		for(TaskItem item : m_currentList)
			OldList.add(item.getID());
    }

    public synchronized List<TaskItem> GetCurrentList()
    {
    	if(m_currentList == null)
    		RefreshCurrentList();
    	
        // Returns a shallow copy, so callers can't reorder the stored list but share its TaskItem
        // objects.
        return (List<TaskItem>)m_currentList.clone();
    }

    public Calendar GetNextAlarm()
    {
        // The default candidate is 00:00 tomorrow; seconds and milliseconds are left as they were
        // now.
        Calendar today = AppData.GetCalendar();
        
        Calendar next = (Calendar)today.clone();
        next.add(Calendar.DAY_OF_MONTH, 1);
        next.set(Calendar.HOUR_OF_DAY, 0);
        next.set(Calendar.MINUTE, 0);
        
        for(TaskList item : Data.Lists)
        {
            // Each schedule receives the current candidate, and any non-null result becomes the
            // new candidate for the next list.
            Calendar schedule = item.getSchedule().GetRefreshDate(today, next);
            if(schedule != null)
                next = schedule;
        }

        return next;
    }

    public void Upgrade() throws Exception
    {
    	// Setting LicenseState to the launch count makes it positive once the app has launched, so
    	// IsFull then reports 1.
    	Data.LicenseState = Data.LaunchCount;
    	Save();
    }
    
    public byte IsFull()
    {
        // Returns 1 when licensed or under two lists, 0 at exactly two, and -1 above two; for
        // example, an unlicensed user with three lists gets -1.
        if(Data.LicenseState > 0)
            return 1;
        if(Data.Lists.size() < 2)
            return 1;
        if(Data.Lists.size() == 2)
            return 0;
        return -1;
    }

    public ColorSet GetLastColor()
    {
        // Colours of the last item in the last list, or a default set when there are no lists or
        // the last list is empty.
        if(Data.Lists.size() > 0)
        {
            TaskList last = Data.Lists.get(Data.Lists.size() - 1);
            if(last.Tasks().size() > 0)
                return last.Tasks().get(last.Tasks().size() - 1).Colors;
        }

        return new ColorSet();
    }
}
