/*
 * Drives the screen of saved lists. The tests cover what it shows with and without lists, where
 * tapping a row or the new-list button leads, how swipes change what is stored, and which intents
 * the menu starts. Lists are put in storage with Screens.Save before the screen opens. Each check
 * then reads the laid-out rows, the next intent the activity shadow recorded, or a Storage loaded
 * fresh from the file.
 */
package com.belvatix.alist;

import static com.belvatix.alist.Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TaskListsActivityTest
{
    private static TaskListsActivity Open()
    {
        TaskListsActivity activity = Robolectric.buildActivity(TaskListsActivity.class).setup().get();
        // Lets any work the screen posted to the main looper finish before a test reads its views.
        Idle();
        return activity;
    }

    @Test
    public void theScreenShowsTheHintOrEachListNewestFirst() throws Exception
    {
        // With nothing saved yet, the hint is expected on screen.
        assertEquals(View.VISIBLE, Open().findViewById(R.id.widgetHint).getVisibility());

        Save(List(new ScheduleAlways(), "milk"));
        Save(List(new ScheduleAlways(), "eggs", "bread"));
        TaskListsActivity activity = Open();
        assertNotEquals(View.VISIBLE, activity.findViewById(R.id.widgetHint).getVisibility());
        // Row 0 is the list saved last, so the test expects the newest list first.
        View row = ((RecyclerView)activity.findViewById(R.id.listView)).getChildAt(0);
        // With two tasks, the name is expected to be the first task followed by ", ...".
        assertEquals("eggs, ...", ((TextView)row.findViewById(R.id.task_list_name)).getText().toString());
        assertEquals(activity.getString(R.string.always), ((TextView)row.findViewById(R.id.task_list_date)).getText().toString());
    }

    @Test
    public void tappingAListOpensItForEditingAndNewListOpensAnEmptyOne() throws Exception
    {
        TaskList list = Save(List(new ScheduleAlways(), "milk"));
        TaskListsActivity activity = Open();
        ((RecyclerView)activity.findViewById(R.id.listView)).getChildAt(0).performClick();
        // Robolectric records started intents instead of launching them. getNextStartedActivity
        // takes the oldest one not yet read, so each click is checked before the next.
        Intent edit = shadowOf(activity).getNextStartedActivity();
        assertEquals(CreateListActivity.ITEM_EDIT_ACTION, edit.getAction());
        // getLongExtra gives 0 when the extra is missing.
        assertEquals(list.getID(), edit.getLongExtra(CreateListActivity.EXTRA_ITEM_ID, 0));

        activity.findViewById(R.id.newList).performClick();
        Intent create = shadowOf(activity).getNextStartedActivity();
        assertEquals(CreateListActivity.class.getName(), create.getComponent().getClassName());
        // A new list differs from an edit by having no action at all.
        assertNull(create.getAction());
    }

    @Test
    public void swipingAListRightDeletesItAndLeftDoesNothing() throws Exception
    {
        TaskList kept = Save(List(new ScheduleAlways(), "milk"));
        Save(List(new ScheduleAlways(), "eggs"));
        RecyclerView lists = Open().findViewById(R.id.listView);

        // A false toRight starts near the right edge and moves left. Both lists are expected to
        // remain in the app's storage.
        Swipe(lists, 0, false);
        assertEquals(2, ApplicationObject.Instance.GetStorage().Data.Lists.size());
        // Row 0 is the newer list, "eggs", so "milk" is the one expected to remain after reloading
        // the file.
        Swipe(lists, 0, true);
        Storage restarted = new Storage();
        restarted.Load();
        assertEquals(1, restarted.Data.Lists.size());
        assertEquals(kept.getID(), restarted.Data.Lists.get(0).getID());
    }

    @Test
    public void theMenuOpensThePageTheStoreAndAnEmail()
    {
        TaskListsActivity activity = Open();
        // clickMenuItem runs the activity's menu handler without showing the menu.
        shadowOf(activity).clickMenuItem(R.id.menu_fb);
        assertEquals(Intent.ACTION_VIEW, shadowOf(activity).getNextStartedActivity().getAction());
        shadowOf(activity).clickMenuItem(R.id.menu_rate);
        // The rating item is expected to open a URI with the market scheme.
        assertEquals("market", shadowOf(activity).getNextStartedActivity().getData().getScheme());
        shadowOf(activity).clickMenuItem(R.id.menu_support);
        assertEquals(Intent.ACTION_SEND, shadowOf(activity).getNextStartedActivity().getAction());
    }
}
