/*
 * Supplies the widget's stack rows from the storage's current task list. The list is fetched once
 * on creation and again whenever the widget reports a data change. Each row shows the task text,
 * uses done or per-item colours, and carries a fill-in intent holding the item id. That intent is
 * merged into the click template set by StackWidgetProvider. Creating the factory also re-arms the
 * provider's refresh alarm.
 */
package com.belvatix.alist;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import java.util.ArrayList;
import java.util.List;

class StackRemoteViewsFactory implements RemoteViewsService.RemoteViewsFactory
{
    private final Context m_context;
    /**
     * Starts empty so counts and lookups work even if the first refresh throws; the previous list
     * is kept when a later refresh fails.
     */
    private List<TaskItem> m_currentList = new ArrayList<TaskItem>();

    /**
     * The intent is not read; every widget instance gets the same shared current list.
     */
    public StackRemoteViewsFactory(Context context, Intent intent)
    {
        m_context = context;
    }

    public void onCreate()
    {
    	Log.d("AList", "Adapter create");
    	StackWidgetProvider.StartAlarm(m_context);

    	RefreshCurrentList();
    }

    private void RefreshCurrentList()
    {
    	try
    	{
    		// GetCurrentList returns a copy, so later storage refreshes do not change this list
    		// until onDataSetChanged runs.
    		m_currentList = ApplicationObject.Instance.GetStorage().GetCurrentList();
    	}
   		catch(Exception ex)
		{
			ApplicationObject.Instance.ReportException(ex);
		}
    }

    public void onDestroy()
    {
    	Log.d("AList", "Adapter destroy");
    }

    public int getCount()
    {
    	int cnt = m_currentList.size();
    	Log.d("AList", "Adapter count " + cnt);
        return cnt;
    }

    public RemoteViews getViewAt(int position)
    {
        RemoteViews rv = new RemoteViews(m_context.getPackageName(), R.layout.widget_item);
    	// The list can be replaced between getCount and this call, so out-of-range positions get
    	// an empty row instead of throwing.
    	if(position >= m_currentList.size())
    		return rv;
    	
    	try
    	{
    		TaskItem item = m_currentList.get(position);
            rv.setTextViewText(R.id.widget_item, item.Text);
            
            if(item.Done)
            {
                rv.setTextColor(R.id.widget_item, Color.WHITE);
                rv.setInt(R.id.widget_item, "setBackgroundColor", m_context.getResources().getColor(R.color.done));
            }
            else
            {
                rv.setTextColor(R.id.widget_item, item.Colors.TextColor);
                rv.setInt(R.id.widget_item, "setBackgroundColor", item.Colors.BackColor);
            }
    	
            Bundle extras = new Bundle();
            // ItemClicked in StackWidgetProvider reads this extra to find which item to flip.
            extras.putLong(StackWidgetProvider.EXTRA_ITEM_ID, item.getID());
            Intent fillInIntent = new Intent();
            fillInIntent.putExtras(extras);
            rv.setOnClickFillInIntent(R.id.widget_item, fillInIntent);
    	}
    	catch(Exception ex)
		{
			ApplicationObject.Instance.ReportException(ex);
		}

    	return rv;
    }

    public RemoteViews getLoadingView()
    {
        // Null lets the system use its default loading view.
        return null;
    }

    public int getViewTypeCount()
    {
        return 1;
    }

    public long getItemId(int position)
    {
    	// Returns 0 for positions past the end, matching the empty row getViewAt gives there.
    	if(position >= m_currentList.size())
    		return 0;
    	
    	return m_currentList.get(position).getID();
    }

    public boolean hasStableIds()
    {
        // Item ids come from TaskItem.getID, so the same task keeps its id across refreshes.
        return true;
    }

    /**
     * Runs after notifyAppWidgetViewDataChanged is called for the stack view, which
     * StackWidgetProvider does after clicks and alarms.
     */
    public void onDataSetChanged()
    {
    	Log.d("AList", "Adapter refresh");
    	RefreshCurrentList();
    }
}
