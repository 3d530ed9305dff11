/*
 * Checks that lists reach data.str and read back through a fresh Storage, both when made on the
 * list screen and when the file is in an older format. WriteOldFile writes those files field by
 * field with DataOutputStream. Its write order must match the order the loader reads, and each
 * field that a later version adds sits behind a version check.
 */
package com.belvatix.alist;

import static com.belvatix.alist.Screens.*;
import static org.junit.Assert.*;

import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.DataOutputStream;
import java.io.File;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class StorageTest
{
    @Test
    public void aListSavedOnItsScreenIsInDataStrAfterARestart() throws Exception
    {
        ActivityController<CreateListActivity> controller = NewList(R.id.optionAlways);
        AddTask(controller.get(), "milk");
        // The test expects pausing the screen to be what saves the list.
        controller.pause();

        assertTrue(new File(ApplicationObject.Instance.getFilesDir(), "data.str").exists());
        // A new Storage reads the file instead of reusing the app's copy in memory, so the test
        // sees what a restart would.
        Storage restarted = new Storage();
        restarted.Load();
        TaskList list = restarted.Data.Lists.get(0);
        assertEquals("milk", list.Tasks().get(0).Text);
        assertTrue(list.getSchedule() instanceof ScheduleAlways);
    }

    /** Versions 0 to 2, as Storage, TaskList and TaskItem read them: a list with one done task. */
    private static void WriteOldFile(int version) throws Exception
    {
        DataOutputStream out = new DataOutputStream(ApplicationObject.Instance.openFileOutput("data.str", 0));
        out.writeByte(version);
        out.writeInt(1);
        out.writeLong(7);
        out.writeInt(1);
        out.writeLong(8);
        out.writeBoolean(true);
        out.writeUTF("old task");
        // Only version 2 and later carry the two colours. For older files the test expects the
        // defaults of a new ColorSet.
        if(version >= 2)
        {
            out.writeInt(Color.RED);
            out.writeInt(Color.WHITE);
        }
        // The type byte comes from Storage itself, so the test follows whatever code Storage gives
        // ScheduleAlways.
        out.writeByte(Storage.GetTypeDesciptor(new ScheduleAlways()));
        out.writeLong(0);
        out.writeByte(1);
        // The notify flag exists from version 1 on. Version 0 is expected to load with DoNotify
        // false.
        if(version >= 1)
            out.writeBoolean(true);
        out.writeInt(5);
        out.writeInt(0);
        out.writeByte(1);
        // This version-gated long is what the test expects in OldList for versions 1 and 2.
        // Version 0 gives an empty OldList.
        if(version >= 1)
            out.writeLong(8);
        out.close();
    }

    @Test
    public void filesOfOlderVersionsStillLoad() throws Exception
    {
        // Each pass overwrites the same data.str, so the versions are checked one after another.
        for(int version = 0; version <= 2; version++)
        {
            WriteOldFile(version);
            Storage storage = new Storage();
            storage.Load();

            TaskList list = storage.Data.Lists.get(0);
            TaskItem item = list.Tasks().get(0);
            assertEquals("old task", item.Text);
            assertTrue(item.Done);
            assertEquals(version >= 2 ? Color.RED : new ColorSet().BackColor, item.Colors.BackColor);
            assertEquals(version >= 1, list.DoNotify);
            assertEquals(6, storage.Data.LaunchCount);
            assertEquals(version >= 1 ? Collections.singletonList(8L) : Collections.emptyList(), storage.OldList);
        }
    }
}
