package com.belvatix.alist;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/**
 * What the tests do with the app, as a person would, and the lists that they start from.
 */
class Screens
{
    static TaskList List(ISchedule schedule, String... texts)
    {
        TaskList list = new TaskList();
        list.GenerateID();
        list.setSchedule(schedule);
        for(String text : texts)
        {
            TaskItem item = new TaskItem();
            item.GenerateID();
            item.Text = text;
            list.AddTask(item);
        }
        return list;
    }

    static TaskList Save(TaskList list) throws Exception
    {
        ApplicationObject.Instance.GetStorage().SaveList(list, list.getID());
        return list;
    }

    static void Idle()
    {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    static Dialog LatestDialog()
    {
        Idle();
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Opens the list screen and picks a period that needs no more dialogs.
     */
    static ActivityController<CreateListActivity> NewList(int option)
    {
        ActivityController<CreateListActivity> controller = Robolectric.buildActivity(CreateListActivity.class).setup();
        LatestDialog().findViewById(option).performClick();
        return controller;
    }

    static void AddTask(CreateListActivity activity, String text)
    {
        ((TextView)activity.findViewById(R.id.editName)).setText(text);
        activity.findViewById(R.id.buttonAddTask).performClick();
        Idle();
    }

    /**
     * Presses on the list at (x, y), moves by (dx, dy) in steps, quicker than a long press, and
     * lets go.
     */
    static void Gesture(RecyclerView list, float x, float y, float dx, float dy)
    {
        long down = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        for(int step = 1; step <= 10; step++)
        {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x + dx * step / 10, y + dy * step / 10, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x + dx, y + dy, 0));
        Idle();
    }

    /**
     * Swipes a row sideways by most of the list's width, clear of its drag handle.
     */
    static void Swipe(RecyclerView list, int row, boolean toRight)
    {
        View item = list.getChildAt(row);
        float width = list.getWidth() * 0.7f;
        Gesture(list, toRight ? 10 : width + 10, item.getTop() + item.getHeight() / 2f, toRight ? width : -width, 0);
    }
}
