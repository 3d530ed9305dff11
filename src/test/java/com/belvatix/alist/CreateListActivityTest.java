/*
 * Drives CreateListActivity through its period dialogs, task entry, drag and swipe, then checks
 * what was saved. Each test starts a new list from one option and answers the dialogs that follow.
 * It then pauses the activity and loads a fresh Storage to read the result back. So the checks see
 * stored data rather than the activity's own objects.
 */
package com.belvatix.alist;

import static com.belvatix.alist.Screens.*;
import static org.junit.Assert.*;

import static java.util.Calendar.*;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.appcompat.app.AlertDialog;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CreateListActivityTest
{
    private static List<TaskList> SavedLists() throws Exception
    {
        // A new Storage instead of ApplicationObject's cached one, so each call loads again.
        Storage storage = new Storage();
        storage.Load();
        return storage.Data.Lists;
    }

    private static List<TaskItem> SavedTasks() throws Exception
    {
        // Tasks of the first saved list; the tests that use this create or edit that list.
        return SavedLists().get(0).Tasks();
    }

    /** Sets the time dialog's time and presses OK. */
    private static void PickTime(Dialog dialog, int hour, int minute)
    {
        // Sets the picker directly; OK then runs DayTimePopup's handler, which reports the time to
        // the activity.
        TimePicker time = dialog.findViewById(R.id.timePicker);
        time.setHour(hour);
        time.setMinute(minute);
        ((AlertDialog)dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** Adds a task, leaves the screen and returns the list saved. */
    private static TaskList Save(ActivityController<CreateListActivity> controller) throws Exception
    {
        // Pausing the activity is how these tests get the list saved; the task gives it content.
        AddTask(controller.get(), "task");
        controller.pause();
        return SavedLists().get(0);
    }

    @Test
    public void dailyTakesItsWeekdaysTimeAndNotify() throws Exception
    {
        ActivityController<CreateListActivity> controller = NewList(R.id.optionDaily);
        Dialog dialog = LatestDialog();
        ViewGroup days = dialog.findViewById(R.id.days);
        // The boxes are found by their weekday tags; a click checks each one.
        days.findViewWithTag(MONDAY).performClick();
        days.findViewWithTag(WEDNESDAY).performClick();
        ((CheckBox)dialog.findViewById(R.id.checkNotify)).setChecked(true);
        PickTime(dialog, 7, 30);

        TaskList list = Save(controller);
        ScheduleDaily daily = (ScheduleDaily)list.getSchedule();
        // The days come back in the Sunday-first order the dialog collected them in.
        assertEquals(Arrays.asList(MONDAY, WEDNESDAY), daily.getDays());
        assertEquals(7, daily.getDate(AppData.GetCalendar()).get(HOUR_OF_DAY));
        assertEquals(30, daily.getDate(AppData.GetCalendar()).get(MINUTE));
        assertTrue(list.DoNotify);
        // The action bar title shows the period's label.
        assertEquals(daily.toString(), controller.get().getSupportActionBar().getTitle());
    }

    @Test
    public void dateTakesItsDayYearlyAndTime() throws Exception
    {
        ActivityController<CreateListActivity> controller = NewList(R.id.optionDate);
        Dialog dialog = LatestDialog();
        Calendar day = AppData.GetCalendar();
        // The 15th of next month always lies after today, whatever today's date is.
        day.add(MONTH, 1);
        ((DatePicker)dialog.findViewById(R.id.datePicker)).updateDate(day.get(YEAR), day.get(MONTH), 15);
        ((CheckBox)dialog.findViewById(R.id.checkYearly)).setChecked(true);
        ((AlertDialog)dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // OK on the date dialog opens the time dialog, which is answered next.
        PickTime(LatestDialog(), 18, 0);

        ScheduleDate date = (ScheduleDate)Save(controller).getSchedule();
        // ScheduleDate.getDate ignores its argument, so null is enough here.
        Calendar due = date.getDate(null);
        assertTrue(date.Yearly);
        assertEquals(day.get(MONTH), due.get(MONTH));
        assertEquals(15, due.get(DAY_OF_MONTH));
        assertEquals(18, due.get(HOUR_OF_DAY));
    }

    @Test
    public void monthlyTakesItsDayOfTheMonth() throws Exception
    {
        ActivityController<CreateListActivity> controller = NewList(R.id.optionMonthly);
        Dialog dialog = LatestDialog();
        ((NumberPicker)dialog.findViewById(R.id.dayPicker)).setValue(31);
        PickTime(dialog, 8, 0);

        ScheduleMonthly monthly = (ScheduleMonthly)Save(controller).getSchedule();
        Calendar january = AppData.GetCalendar();
        january.set(MONTH, JANUARY);
        // January has 31 days, so day 31 stays unclamped.
        assertEquals(31, monthly.getDate(january).get(DAY_OF_MONTH));
    }

    @Test
    public void tomorrowFallsDueTomorrowAtThePickedTime() throws Exception
    {
        ActivityController<CreateListActivity> late = NewList(R.id.optionTomorrow);
        // Picking 23:59 must still land on tomorrow's date.
        PickTime(LatestDialog(), 23, 59);
        Calendar tomorrow = AppData.GetCalendar();
        tomorrow.add(DATE, 1);
        assertEquals(tomorrow.get(DAY_OF_YEAR), ((ScheduleDate)Save(late).getSchedule()).getDate(null).get(DAY_OF_YEAR));

        ActivityController<CreateListActivity> controller = NewList(R.id.optionTomorrow);
        // Picks a minute already gone, so the due moment must be that minute tomorrow, under 24
        // hours ahead. E.g. at 10:15:30, picking 10:14 gives tomorrow at 10:14.
        Calendar passed = AppData.GetCalendar();
        passed.add(MINUTE, -1);
        PickTime(LatestDialog(), passed.get(HOUR_OF_DAY), passed.get(MINUTE));

        Save(controller);
        // The second list created in this test is read at index 1.
        long due = ((ScheduleDate)SavedLists().get(1).getSchedule()).getDate(null).getTimeInMillis();
        long now = System.currentTimeMillis();
        assertTrue(due > now && due < now + 24 * 3600 * 1000);
    }

    @Test
    public void cancelInTheTimeDialogGoesBack()
    {
        NewList(R.id.optionDaily);
        ((AlertDialog)LatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Cancel in the time dialog returns to the chooser that holds the period options.
        assertNotNull(LatestDialog().findViewById(R.id.optionDaily));

        LatestDialog().findViewById(R.id.optionDate).performClick();
        ((AlertDialog)LatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ((AlertDialog)LatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // For a dated list, Cancel in the time dialog returns to the date dialog instead.
        assertNotNull(LatestDialog().findViewById(R.id.datePicker));
    }

    @Test
    public void theFreeVersionKeepsTwoListsAndTheUpgradeFails() throws Exception
    {
        // Two saved lists reach what the free version keeps.
        for(int count = 0; count < 2; count++)
            Save(NewList(R.id.optionAlways));
        ActivityController<CreateListActivity> third = NewList(R.id.optionAlways);
        AddTask(third.get(), "third");
        AlertDialog upgrade = (AlertDialog)LatestDialog();
        assertEquals(third.get().getString(R.string.upgrade_text), ((TextView)upgrade.findViewById(android.R.id.message)).getText().toString());
        // Confirming the upgrade here ends in the error dialog, and the third list is not saved.
        upgrade.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TextView error = LatestDialog().findViewById(android.R.id.message);
        assertTrue(error.getText().toString().startsWith(third.get().getString(R.string.there_was_an_error)));
        third.pause();
        assertEquals(2, SavedLists().size());

        Intent edit = new Intent(ApplicationObject.Instance, CreateListActivity.class)
                .setAction(CreateListActivity.ITEM_EDIT_ACTION)
                .putExtra(CreateListActivity.EXTRA_ITEM_ID, SavedLists().get(0).getID());
        // Editing a saved list still works at the limit: its task count grows to two.
        ActivityController<CreateListActivity> editing = Robolectric.buildActivity(CreateListActivity.class, edit).setup();
        AddTask(editing.get(), "more");
        editing.pause();
        assertEquals(2, SavedTasks().size());
    }

    @Test
    public void draggingATaskByItsHandleReordersTheSavedList() throws Exception
    {
        ActivityController<CreateListActivity> controller = NewList(R.id.optionAlways);
        CreateListActivity activity = controller.get();
        AddTask(activity, "first");
        AddTask(activity, "second");
        AddTask(activity, "third");

        RecyclerView list = activity.findViewById(R.id.listView);
        View handle = list.getChildAt(0).findViewById(R.id.drag_icon);
        View row = list.getChildAt(0);
        // Starts at the middle of the first row's handle and moves 1.6 row heights down. That
        // passes the second row but stops short of the third.
        Gesture(list, handle.getLeft() + handle.getWidth() / 2f, row.getTop() + row.getHeight() / 2f, 0, row.getHeight() * 1.6f);
        controller.pause();

        List<TaskItem> tasks = SavedTasks();
        assertEquals("second", tasks.get(0).Text);
        assertEquals("first", tasks.get(1).Text);
        assertEquals("third", tasks.get(2).Text);
    }

    @Test
    public void swipingATaskRightRemovesItAndLeftDoesNothing() throws Exception
    {
        ActivityController<CreateListActivity> controller = NewList(R.id.optionAlways);
        CreateListActivity activity = controller.get();
        AddTask(activity, "first");
        AddTask(activity, "second");

        RecyclerView list = activity.findViewById(R.id.listView);
        // The false swipe must leave both rows; the true one removes the first, as the saved list
        // shows.
        Swipe(list, 0, false);
        assertEquals(2, list.getChildCount());
        Swipe(list, 0, true);
        controller.pause();

        List<TaskItem> tasks = SavedTasks();
        assertEquals(1, tasks.size());
        assertEquals("second", tasks.get(0).Text);
    }
}
