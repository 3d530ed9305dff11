/*
 * Drives the home-screen task widget: builds its layout, handles item taps and a repeating refresh
 * alarm, and posts reminders. Every broadcast re-arms the alarm through StartAlarm, which asks
 * Storage for the next time. When the alarm fires, the current list is rebuilt and every widget is
 * redrawn. The stack view is told its data changed after a 100 ms delay on a shared worker thread,
 * and a notification is posted when a new item is due. Tapping an item flips its done state. When
 * it becomes done, a delayed ShowNext moves the stack forward past done items.
 */
package com.belvatix.alist;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;
import android.widget.RemoteViews;

import java.util.Calendar;
import java.util.List;
import java.util.Random;

public class StackWidgetProvider extends AppWidgetProvider
{
    public static final String ITEM_CLICKED_ACTION = "com.belvatix.alist.ITEM_CLICKED";
    public static final String UPDATE_LIST_ACTION = "com.belvatix.alist.UPDATE_LIST";
    public static final String EXTRA_ITEM_ID = "com.belvatix.alist.EXTRA_ITEM_ID";
    /**
     * Used only to make each adapter intent's data URI unique.
     */
    private static final Random _gen = new Random();
    
    /**
     * Static because the system creates a new provider object per broadcast; the worker thread is
     * started once per process and shared.
     */
    private static HandlerThread sWorkerThread;
    private static Handler sWorkerQueue;
    
    public StackWidgetProvider()
    {
    	// Start the worker thread
    	if(sWorkerThread != null)
    		return;
        sWorkerThread = new HandlerThread("AListWidgetProvider-worker");
        sWorkerThread.start();
        sWorkerQueue = new Handler(sWorkerThread.getLooper());
    }

    @Override
    public void onEnabled(Context context)
    {
        super.onEnabled(context);
        
        StartAlarm(context);
    }
    
    @Override
    public void onReceive(Context context, Intent intent)
    {
        // Both checks run on every broadcast; the actions are distinct, so at most one of the two
        // handlers runs.
        if (intent.getAction() != null && intent.getAction().equals(ITEM_CLICKED_ACTION))
            ItemClicked(context, intent);

        if (intent.getAction() != null && intent.getAction().equals(UPDATE_LIST_ACTION))
            ProcessAlarm(context, intent);
        
        // Re-arms the alarm on every broadcast, including the alarm's own, so the refresh chain
        // continues after each firing.
        StartAlarm(context);        
        super.onReceive(context, intent);
    }

    private void ItemClicked(Context context, Intent intent)
    {
    	try
    	{
	        // The widget id comes from the click template's extras; the item id comes from the
	        // row's fill-in intent.
	        int appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
	        long itemId = intent.getLongExtra(EXTRA_ITEM_ID, 0);
		
	        Storage storage = ApplicationObject.Instance.GetStorage();
	        TaskItem item = storage.FlipItem(itemId);
	    	// OldList holds the ids in the order of the last refresh, so this is the tapped item's
	    	// position in the stack. If the id is absent, the result is -1.
	    	int index = storage.OldList.indexOf(itemId);
	        List<TaskItem> currentList = storage.GetCurrentList();
	    	
	        AppWidgetManager mgr = AppWidgetManager.getInstance(context);
	        mgr.notifyAppWidgetViewDataChanged(mgr.getAppWidgetIds(new ComponentName(context, StackWidgetProvider.class)), R.id.stack_view);
	        
	        NotificationManager manager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
	        // Tapping any item clears every notification this app has posted, including the due
	        // reminder.
	        manager.cancelAll();
	         	        
	        // The list fetched above is a copy and already reflects the flip. With a single item
	        // there is nothing to advance to.
	        if(item.Done && currentList.size() > 1)
	        {
	        	ShowNext showNext = new ShowNext(index, appWidgetId, context, mgr, currentList);
		        // The delay lets the data-changed notification above reach the stack before it is
		        // advanced.
		        sWorkerQueue.postDelayed(showNext, 100);
	        }
    	}
   		catch(Exception ex)
		{
			ApplicationObject.Instance.ReportException(ex);
		}
    }

    private void ProcessAlarm(final Context context, final Intent intent)
    {
    	try
    	{
    		Log.d("AList", "UPDATE_LIST received");
	    	
    		Storage storage = ApplicationObject.Instance.GetStorage();
	        // Returns the text of one newly due item to announce, or null; the list is rebuilt and
	        // saved either way.
	        String notify = storage.RefreshCurrentList();
	        
	        final AppWidgetManager mgr = AppWidgetManager.getInstance(context);
	        final int[] ids = mgr.getAppWidgetIds(new ComponentName(context, StackWidgetProvider.class));
	        
	        for(int idx = 0; idx < ids.length; idx++)
	        {
	        	final int widgetId = ids[idx];
	        	try
	        	{
	        		// Each widget is first set to a plain item layout and then to the full layout;
	        		// the finally block applies the full layout even if clearing throws.
	        		RemoteViews clear = new RemoteViews(context.getPackageName(), R.layout.task_item);
	        		mgr.updateAppWidget(widgetId, clear);
	        	}
	        	finally
	        	{
		        	RemoteViews views = GetRemoteView(context, widgetId);
		        	mgr.updateAppWidget(widgetId, views);
	        	}
	        }
        	
	        // Deferred to the worker thread so the layouts just set are in place before the
	        // adapters reload.
	        sWorkerQueue.postDelayed(new Runnable()
	        {
				@Override public void run()
				{
			        try
			        {
			        	mgr.notifyAppWidgetViewDataChanged(ids, R.id.stack_view);
			        }
			        catch(Exception ex)
					{
						ApplicationObject.Instance.ReportException(ex);
					}
				}}, 100);
        
        	if(notify != null)
        		DoNotify(context, notify);
    	}
   		catch(Exception ex)
		{
			ApplicationObject.Instance.ReportException(ex);
		}
    }
    
    private RemoteViews GetRemoteView(Context context, int widgetId)
    {
	    // Specify the service to provide data for the collection widget.
	    // Note that we need to
	    // embed the appWidgetId via the data otherwise it will be ignored.
	    final Intent intent = new Intent(context, StackWidgetService.class);
	    intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
	    // A fresh random extra is encoded into the data URI below, so each call yields an intent
	    // that differs by data and gets its own adapter binding.
	    intent.putExtra("com.belvatix.alist.EXTRA_FORCE", _gen.nextInt());
	    intent.setData(Uri.parse(intent.toUri(Intent.URI_INTENT_SCHEME)));
    	RemoteViews rv = new RemoteViews(context.getPackageName(), R.layout.widget_layout);
    	rv.setRemoteAdapter(R.id.stack_view, intent);
	
		rv.setEmptyView(R.id.stack_view, R.id.empty_view);
		
	    Intent createList = new Intent(context, CreateListActivity.class);
	    // The widget id as request code gives each widget its own PendingIntent instead of one
	    // shared and overwritten.
	    PendingIntent pendingCreate = PendingIntent.getActivity(context, widgetId, createList, PendingIntent.FLAG_UPDATE_CURRENT);
	    rv.setOnClickPendingIntent(R.id.buttonCreateList, pendingCreate);
	    
	    // Here we setup the a pending intent template. Individuals items of a
	    // collection cannot setup their own pending intents, instead, the collection
	    // as a whole can setup a pending intent template, and the individual items
	    // can set a fillInIntent
	    // to create unique behavior on an item to item basis.
	    Intent clickIntent = new Intent(context, StackWidgetProvider.class);
	    clickIntent.setAction(StackWidgetProvider.ITEM_CLICKED_ACTION);
	    clickIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
	    // The data URI includes the widget id, so templates for different widgets do not collapse
	    // into one PendingIntent despite request code 0.
	    clickIntent.setData(Uri.parse(clickIntent.toUri(Intent.URI_INTENT_SCHEME)));
	    PendingIntent clickPendingIntent = PendingIntent.getBroadcast(context, 0, clickIntent, PendingIntent.FLAG_UPDATE_CURRENT);
	    rv.setPendingIntentTemplate(R.id.stack_view, clickPendingIntent);
	    
	    return rv;
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds)
    {
    	Log.d("AList", "Update");        
        // Builds the full layout for each widget id the system asks to update; data loading is
        // left to the adapter.
        for(int idx = 0; idx < appWidgetIds.length; idx++)
        {
            int widgetId = appWidgetIds[idx];
        	RemoteViews views = GetRemoteView(context, widgetId);
        	appWidgetManager.updateAppWidget(widgetId,  views);
        }
        
        super.onUpdate(context, appWidgetManager, appWidgetIds);        
    }

    public static void StartAlarm(Context context)
    {
    	try
    	{
	        // GetNextAlarm gives the earliest refresh any list needs, defaulting to midnight
	        // tomorrow.
	        Storage storage = ApplicationObject.Instance.GetStorage();
	        Calendar cal = storage.GetNextAlarm();      
	        
	    	Intent alarmIntent = new Intent(context, StackWidgetProvider.class);
		    alarmIntent.setAction(StackWidgetProvider.UPDATE_LIST_ACTION);
		    alarmIntent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
		    // A fixed request code with FLAG_UPDATE_CURRENT yields the same PendingIntent every
		    // time, so each call replaces the previously set alarm rather than adding one.
		    PendingIntent alarmPendingIntent = PendingIntent.getBroadcast(context, 11, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		
		    AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
		    // RTC does not wake the device; a due alarm fires when the device next wakes.
		    alarmManager.set(AlarmManager.RTC, cal.getTimeInMillis(), alarmPendingIntent);
		    
		    Log.d("AList", "Next update " + cal.getTimeInMillis());
    	}
    	catch(Exception ex)
		{
			ApplicationObject.Instance.ReportException(ex);
		}
    }
    
    private void DoNotify(Context context, String notify)
    {
    	try
    	{
	    	NotificationManager manager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
	    	
	    	// The channel must be registered before posting on Android O and later; posting to an
	    	// unregistered channel shows nothing there.
	    	final String NotificationChannelID = "com.belvatix.doer.notifications";
	
	    	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
	    	{
					NotificationChannel notificationChannel = new NotificationChannel(NotificationChannelID, context.getString(R.string.notif_title), NotificationManager.IMPORTANCE_DEFAULT);
	        notificationChannel.setDescription(context.getString(R.string.notification));
	        manager.createNotificationChannel(notificationChannel);
	    	}
	    	
	    	Notification.Builder builder;
	    	
	    	// The channel-id constructor exists only from Android O; older versions use the
	    	// single-argument builder.
	    	if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
					builder = new Notification.Builder(context, NotificationChannelID);
	    	else
					builder = new Notification.Builder(context);
	        
	        builder.setDefaults(Notification.DEFAULT_ALL);
	        builder.setAutoCancel(true);
	        builder.setContentIntent(PendingIntent.getActivity(context.getApplicationContext(), 0, new Intent(), 0));
	        builder.setContentTitle(context.getString(R.string.notif_title));
	        builder.setContentText(notify);
	        builder.setSmallIcon(R.drawable.ic_calendar_clock);
	        // A fixed notification id of 1 means each new reminder replaces the previous one.
	        manager.notify(1, builder.build());
    	}
    	catch(Exception ex)
		{
			ApplicationObject.Instance.ReportException(ex);
		}
    }
	
	// Advances the stack past done items after one was checked off
	private class ShowNext implements Runnable
	{
	    /**
	     * Position in the stack being checked; it advances and wraps to 0 after the last item.
	     */
	    private int pos;
	    private int widgetId;
	    private Context context;
	    private AppWidgetManager mgr;
	    private List<TaskItem> list;
	    
	    public ShowNext(int pos, int widgetId, Context context, AppWidgetManager mgr, List<TaskItem> list)
	    {
	    	this.pos = pos;
	    	this.context = context;
	    	this.mgr = mgr;
	    	this.list = list;
	    	this.widgetId = widgetId;
	    }
	    
		@Override
		public void run()
		{
    		try
    		{
    	        // Bounds the walk to one pass over the list. Example with three items, pos 1,
    	        // items 1 and 2 done and item 0 open: show next at pos 1 and move to pos 2, then
    	        // show next and wrap to pos 0, which is open, so the walk stops.
    	        for(int idx = 0; idx < list.size(); idx++)
    	        {
    	        	if(!list.get(pos).Done)
    	        		return;

    	        	Log.d("AList", "Show next");
    	    		RemoteViews rv = new RemoteViews(context.getPackageName(), R.layout.widget_layout);
    		        rv.showNext(R.id.stack_view);
    		        // A partial update changes only the stack's position and leaves the rest of
    		        // the widget as is.
    		        mgr.partiallyUpdateAppWidget(widgetId, rv);
    		        
    		        pos++;
    		        if(pos >= list.size())
    		        	pos = 0;
    	        }
    		}
    		catch(Exception ex)
    		{
    			ApplicationObject.Instance.ReportException(ex);
    		}
		}
	}
}
