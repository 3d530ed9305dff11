package com.belvatix.alist;

import static com.belvatix.alist.Screens.*;
import static org.junit.Assert.*;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CreateListActivityTest
{
    private static List<TaskItem> SavedTasks() throws Exception
    {
        Storage storage = new Storage();
        storage.Load();
        return storage.Data.Lists.get(0).Tasks();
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
        Swipe(list, 0, false);
        assertEquals(2, list.getChildCount());
        Swipe(list, 0, true);
        controller.pause();

        List<TaskItem> tasks = SavedTasks();
        assertEquals(1, tasks.size());
        assertEquals("second", tasks.get(0).Text);
    }
}
