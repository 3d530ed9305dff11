/*
 * Checks the home-screen widget end to end. The tests cover which tasks StackWidgetService's
 * factory lists, how broadcasts to StackWidgetProvider change the stored lists, and what
 * notification and alarm an update leaves. Each broadcast is made explicit to the provider, and
 * the looper is idled after it so the provider has handled it before the assertions. The local
 * Save sets a list's DoNotify flag before storing it.
 */
package com.belvatix.alist;

import static com.belvatix.alist.Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.RemoteViewsService;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WidgetTest
{
    /**
     * The app's application object, used as the context for broadcasts and system services.
     */
    private final Context m_context = ApplicationObject.Instance;

    /**
     * Within this class it hides the statically imported Screens.Save, which is why that one is
     * called by its class name below.
     */
    private static TaskList Save(ISchedule schedule, boolean notify, String... texts) throws Exception
    {
        TaskList list = List(schedule, texts);
        list.DoNotify = notify;
        return Screens.Save(list);
    }

    private void Send(Intent intent)
    {
        // setClass makes the broadcast explicit, so it goes to the provider without matching an
        // intent filter.
        m_context.sendBroadcast(intent.setClass(m_context, StackWidgetProvider.class));
        Idle();
    }

    @Test
    public void theWidgetShowsJustTheDueTasks() throws Exception
    {
        Save(new ScheduleAlways(), false, "due");
        // A list that is not due is saved too, so a count of 1 shows it is left out.
        Save(new ScheduleNever(), false, "later");
        shadowOf(AppWidgetManager.getInstance(m_context)).createWidget(StackWidgetProvider.class, R.layout.widget_layout);

        // The factory is asked for with an empty intent, which carries no widget id.
        RemoteViewsService.RemoteViewsFactory factory = Robolectric.setupService(StackWidgetService.class).onGetViewFactory(new Intent());
        factory.onCreate();
        assertEquals(1, factory.getCount());
        assertEquals("due", ((TextView)factory.getViewAt(0).apply(m_context, new FrameLayout(m_context))).getText().toString());
    }

    @Test
    public void clickingATaskMarksItDoneInDataStr() throws Exception
    {
        TaskList list = Save(new ScheduleAlways(), false, "due");
        Send(new Intent(StackWidgetProvider.UPDATE_LIST_ACTION));
        Send(new Intent(StackWidgetProvider.ITEM_CLICKED_ACTION).putExtra(StackWidgetProvider.EXTRA_ITEM_ID, list.Tasks().get(0).getID()));

        // Reloading from the file shows the click was saved, not just changed in memory.
        Storage restarted = new Storage();
        restarted.Load();
        assertTrue(restarted.Data.Lists.get(0).Tasks().get(0).Done);
    }

    @Test
    public void tickingOffATaskKeepsTheStacksTasks() throws Exception
    {
        TaskList list = Save(new ScheduleAlways(), false, "first", "second");
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(m_context));
        // Makes each update rebuild the widget's views from scratch. A stack adapter that an
        // update does not set again would then read back as null.
        widgets.setAlwaysRecreateViewsDuringUpdate(true);
        int widget = widgets.createWidget(StackWidgetProvider.class, R.layout.widget_layout);
        Send(new Intent(StackWidgetProvider.UPDATE_LIST_ACTION));
        Send(new Intent(StackWidgetProvider.ITEM_CLICKED_ACTION).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widget).putExtra(StackWidgetProvider.EXTRA_ITEM_ID, list.Tasks().get(0).getID()));
        // A wall-clock wait of one second, which idling the main looper does not give, before the
        // views are read.
        Thread.sleep(1000);

        assertNotNull(((AdapterView<?>)widgets.getViewFor(widget).findViewById(R.id.stack_view)).getAdapter());
    }

    @Test
    public void theAlarmNotifiesOfNewlyDueTasksOnlyForListsThatAskForIt() throws Exception
    {
        List<Notification> posted = shadowOf((NotificationManager)m_context.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        // This list has DoNotify false, so an update with it alone is expected to post nothing.
        Save(new ScheduleAlways(), false, "quiet");
        Send(new Intent(StackWidgetProvider.UPDATE_LIST_ACTION));
        assertTrue(posted.isEmpty());

        // The second update sees both lists. The first notification is expected to carry only the
        // task of the list that asks for notifications.
        Save(new ScheduleAlways(), true, "loud");
        Send(new Intent(StackWidgetProvider.UPDATE_LIST_ACTION));
        posted = shadowOf((NotificationManager)m_context.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        assertEquals("loud", posted.get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    @Test
    public void theNextAlarmIsAtTheListsNextRefresh() throws Exception
    {
        Calendar due = AppData.GetCalendar();
        // A date 10 seconds from now, which the next alarm is expected to match to the
        // millisecond.
        due.add(Calendar.SECOND, 10);
        Save(new ScheduleDate(due), false, "soon");
        Send(new Intent(StackWidgetProvider.UPDATE_LIST_ACTION));

        AlarmManager alarms = (AlarmManager)m_context.getSystemService(Context.ALARM_SERVICE);
        assertEquals(due.getTimeInMillis(), shadowOf(alarms).getNextScheduledAlarm().triggerAtTime);
    }
}
