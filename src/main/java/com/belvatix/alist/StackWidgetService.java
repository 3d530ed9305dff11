package com.belvatix.alist;

import android.content.Intent;
import android.widget.RemoteViewsService;

/**
 * Supplies the widget's stack with its rows.
 */
public class StackWidgetService extends RemoteViewsService
{
    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent)
    {
        return new StackRemoteViewsFactory(getApplicationContext(), intent);
    }
}
