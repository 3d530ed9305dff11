package com.belvatix.alist;

import android.app.Application;
import android.content.Intent;
import android.util.Log;

/**
 * The app's Application. Holds the one Storage and reports errors and events to the log.
 */
public class ApplicationObject extends Application
{
    public static ApplicationObject Instance;

    private Storage m_storage;

    @Override
    public void onCreate()
    {
        super.onCreate();
        Instance = this;
    }

    /**
     * Creates and loads the Storage on first use. A failed load throws, and the next call tries
     * again.
     */
    public synchronized Storage GetStorage() throws Exception
    {
        if(m_storage == null)
        {
            Storage storage = new Storage();
            storage.Load();
            m_storage = storage;
        }
        return m_storage;
    }

    public void ReportException(Exception ex)
    {
        Log.e("AList", "Error", ex);
    }

    public void ReportEvent(String category, String action, String label)
    {
        Log.i("AList", category + ": " + action + " (" + label + ")");
    }

    /**
     * Asks the widget to refresh the due lists and redraw, as its alarm does.
     */
    public void UpdateWidget()
    {
        Intent intent = new Intent(this, StackWidgetProvider.class);
        intent.setAction(StackWidgetProvider.UPDATE_LIST_ACTION);
        sendBroadcast(intent);
    }
}
