/*
 * Starts the app inside Robolectric and prints what a user would see, without asserting anything.
 * The list screen, its rows and the widget's rows are printed. Data carries between runs: data.str
 * is copied from target/device into the app's files directory at the start and copied back at the
 * end, so the copy-back must stay the last step. The optional task step runs the create screen
 * through pause, stop and destroy before the launcher activity starts. The widget part creates a
 * widget through the AppWidgetManager shadow, then reads its rows from the factory that
 * StackWidgetService returns.
 */
package com.belvatix.alist;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.RemoteViewsService;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * Starts the app in its host here, Robolectric, as Android does: the launcher activity that the
 * manifest names, then the widget on a home screen. The app's files live in target/device between
 * runs. With -Dtask="text" it first makes a list of that task, period Always, through the app's
 * own screens.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp
{
    @Test
    public void start() throws Exception
    {
        Context context = RuntimeEnvironment.getApplication();
        // The path is relative to the directory the tests run from, so the saved copy lands
        // wherever the build is started.
        File device = new File("target/device/data.str");
        File data = new File(context.getFilesDir(), "data.str");
        // Without a saved copy, no data.str is carried into this run.
        if(device.exists())
            Files.copy(device.toPath(), data.toPath(), StandardCopyOption.REPLACE_EXISTING);

        // This is a JVM system property, so it must reach the JVM that runs the tests.
        String task = System.getProperty("task");
        if(task != null)
        {
            ActivityController<CreateListActivity> controller = Robolectric.buildActivity(CreateListActivity.class).setup();
            Activity create = controller.get();
            // Drains the main looper so the dialog that setup led to is showing before
            // getLatestDialog is asked for it.
            shadowOf(Looper.getMainLooper()).idle();
            ((RadioButton)ShadowDialog.getLatestDialog().findViewById(R.id.optionAlways)).performClick();
            ((TextView)create.findViewById(R.id.editName)).setText(task);
            create.findViewById(R.id.buttonAddTask).performClick();
            // The screen goes through pause, stop and destroy, so any saving tied to those steps
            // runs before the launcher screen below reads the data.
            controller.pause().stop().destroy();
            shadowOf(Looper.getMainLooper()).idle();
        }

        // The launcher activity is looked up from the manifest rather than named, so the test
        // follows the manifest.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // setup() runs create, start, resume and visible. The launch intent is passed in so the
        // activity gets what a launcher would give it.
        Activity main = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("== " + main.getTitle() + " ==");
        if(main.findViewById(R.id.widgetHint).getVisibility() == View.VISIBLE)
            System.out.println(((TextView)main.findViewById(R.id.widgetHint)).getText());
        RecyclerView lists = main.findViewById(R.id.listView);
        // Only rows the RecyclerView has laid out are children, so a long list prints just the
        // rows that fit.
        for(int idx = 0; idx < lists.getChildCount(); idx++)
        {
            View row = lists.getChildAt(idx);
            System.out.println("* " + ((TextView)row.findViewById(R.id.task_list_name)).getText() + "  [" + ((TextView)row.findViewById(R.id.task_list_date)).getText() + "]");
        }
        System.out.println("[" + ((TextView)main.findViewById(R.id.newList)).getText() + "]");

        // The widget on a home screen: the provider's views, and the rows that its service gives
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        // createWidget calls the provider's update for a new id and keeps the views it sets, which
        // getViewFor reads back below.
        int widgetId = shadowOf(manager).createWidget(StackWidgetProvider.class, R.layout.widget_layout);
        System.out.println("== Widget " + widgetId + " ==");
        Intent bind = new Intent(context, StackWidgetService.class).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        // The service is built directly and asked for its factory with an intent carrying the
        // widget id, in place of a host binding to it.
        RemoteViewsService.RemoteViewsFactory factory = Robolectric.setupService(StackWidgetService.class).onGetViewFactory(bind);
        // Called first, as a widget host does for a new factory, before getCount and getViewAt.
        factory.onCreate();
        if(factory.getCount() == 0)
            System.out.println(((TextView)shadowOf(manager).getViewFor(widgetId).findViewById(R.id.empty_view)).getText());
        ViewGroup parent = new FrameLayout(context);
        for(int idx = 0; idx < factory.getCount(); idx++)
            System.out.println("- " + ((TextView)factory.getViewAt(idx).apply(context, parent)).getText());
        System.out.println("[" + ((TextView)shadowOf(manager).getViewFor(widgetId).findViewById(R.id.buttonCreateList)).getText() + "]");

        // Creates target/device on the first run, so the copy below has a folder to go to.
        device.getParentFile().mkdirs();
        if(data.exists())
            Files.copy(data.toPath(), device.toPath(), StandardCopyOption.REPLACE_EXISTING);
    }
}
