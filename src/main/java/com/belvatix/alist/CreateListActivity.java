/*
 * Activity for creating or editing a task list. It loads or creates a TaskList, walks the user
 * through a chain of period, date and time popups to set the list's schedule, and lets the user
 * add, edit, recolor, reorder, tick off and swipe away tasks. Methods share three pieces of state:
 * m_list, m_editId (the task being edited) and isFull, which gates adding and saving. isFull is
 * set from local storage at creation; if that check fails, an in-app billing inventory query or a
 * purchase started from the upgrade dialog can set it later. The list is written to storage in
 * onPause, and two hints are shown, each gated by its own bit in ShowCaseState.
 */
package com.belvatix.alist;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.NavUtils;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ernestoyaquello.dragdropswiperecyclerview.DragDropSwipeAdapter;
import com.ernestoyaquello.dragdropswiperecyclerview.DragDropSwipeRecyclerView;
import com.ernestoyaquello.dragdropswiperecyclerview.listener.OnItemDragListener;
import com.ernestoyaquello.dragdropswiperecyclerview.listener.OnItemSwipeListener;
import com.github.amlcurran.showcaseview.ShowcaseView;
import com.github.amlcurran.showcaseview.targets.ViewTarget;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * One object serves as the listener for the three schedule popups, the billing helper, the drag
 * and swipe list, and long clicks on the add button, so every callback works on the same m_list.
 */
public class CreateListActivity
        extends AppCompatActivity
        implements SelectPeriodPopup.IPeriodDialogListener, DatePopup.IDateDialogListener, DayTimePopup.IDayTimeDialogListener, IabHelper.QueryInventoryFinishedListener, IabHelper.OnIabPurchaseFinishedListener, OnItemSwipeListener<TaskItem>, OnItemDragListener<TaskItem>, View.OnLongClickListener {
    private static final String SKU_PREMIUM = "com.belvatix.alist.full";

    /**
     * onCreate reads this extra as a long, but only when the intent action equals
     * ITEM_EDIT_ACTION; otherwise a new list is created.
     */
    public static final String EXTRA_ITEM_ID = "com.belvatix.alist.EXTRA_ITEM_ID";
    public static final String ITEM_EDIT_ACTION = "com.belvatix.alist.ITEM_EDIT";

    private TaskList m_list;
    /**
     * -1 means no task is being edited. Any other value is the id of the task whose text is in the
     * edit box, and that row is drawn highlighted.
     */
    private long m_editId = -1;
    /**
     * Palette shown by the color picker, filled once in SetupUi; a row's adapter position is its
     * index here.
     */
    private final ArrayList<ColorSet> m_colors = new ArrayList<ColorSet>();

    /**
     * Gates AddTask and SaveList. It is volatile because it can be set from billing callbacks as
     * well as the UI thread.
     */
    private volatile boolean isFull;
    /**
     * Created lazily, either by CheckLicense on a background thread or by the upgrade dialog.
     * onDestroy sets it back to null, which the setup callbacks test before using it.
     */
    private volatile IabHelper mHelper; // In-app billing helper

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_create_list);

        Intent intent = getIntent();
        // If the stored list cannot be loaded, the exception is reported and m_list stays null, so
        // the fallback below starts a fresh list instead.
        if (intent.getAction() != null) {
            if (intent.getAction().equals(ITEM_EDIT_ACTION)) {
                long id = intent.getLongExtra(EXTRA_ITEM_ID, 0);
                try {
                    m_list = ApplicationObject.Instance.GetStorage().getList(id);

                } catch (Exception e) {
                    ApplicationObject.Instance.ReportException(e);
                }
            }
        }

        if (m_list == null) {
            m_list = new TaskList();
            // A new list gets its id here, so SaveList can later store it under m_list.getID().
            m_list.GenerateID();
        }

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        SetupUi();

        // An existing list with a schedule counts toward the local full check; a brand new list
        // has no schedule yet and so passes false.
        CheckIsFull(m_list.getSchedule() != null);
    }

    private void SetupUi()
    {
        Button addTask = findViewById(R.id.buttonAddTask);
        addTask.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // false: clicking the button with an empty edit box does nothing, unlike the
                // keyboard action below.
                AddTask(false);
            }
        });
        // A long press on the add button opens the color picker (see onLongClick); choosing a
        // color hides it again.
        addTask.setOnLongClickListener(this);

        ColorSet defaultColor = new ColorSet();
        try
        {
            // The add button starts with the last color stored; if storage throws, the default
            // ColorSet built above is kept.
            defaultColor = ApplicationObject.Instance.GetStorage().GetLastColor();
        }
        catch (Exception e ) {}

        SetButtonColors(addTask, defaultColor);

        EditText editText = findViewById(R.id.editName);
        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // true: pressing the keyboard action on an empty box closes the activity rather
                // than adding an empty task.
                AddTask(true);
                return true;
            }
        });

        DragDropSwipeRecyclerView recyclerView = findViewById(R.id.listView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // With the LEFT flag removed, left swipes are disabled; onItemSwiped deletes a task only
        // on a left-to-right swipe.
        recyclerView.getOrientation().removeSwipeDirectionFlag(DragDropSwipeRecyclerView.ListOrientation.DirectionFlag.LEFT);
        recyclerView.setHasFixedSize(true);
        // The adapter receives the list's own task collection; its counts and items are read from
        // m_list.Tasks() directly.
        recyclerView.setAdapter(new TaskListAdapter(m_list.Tasks()));
        recyclerView.setDragListener(this);
        recyclerView.setSwipeListener(this);

        ColorSet s = new ColorSet();
        s.BackColor = 0xFFF44336;//Red 500
        s.TextColor = Color.WHITE;
        m_colors.add(s);

        s = new ColorSet();
        s.BackColor = 0xFF7B1FA2;
        s.TextColor = Color.WHITE;
        m_colors.add(s);

        s = new ColorSet();
        s.BackColor = 0xFF4CAF50;//Green 500
        s.TextColor = Color.WHITE;
        m_colors.add(s);

        s = new ColorSet();
        s.BackColor = 0xFFFFEB3B;//Yellow 500
        s.TextColor = Color.BLACK;
        m_colors.add(s);

        RecyclerView colorPicker = findViewById(R.id.colorPicker);
        colorPicker.setLayoutManager(new LinearLayoutManager(this));
        colorPicker.setHasFixedSize(true);
        colorPicker.setAdapter(new ColorAdapter(this, R.layout.color_item));
    }

    private void AddTask(boolean closeEmpty)
    {
        try
        {
            // Without the full version, the upgrade dialog is shown and nothing is added, even
            // when the edit box holds text.
            if (!isFull)
            {
                Upgrade();
                return;
            }

            // AddTaskFromEdit returns false only when the box is empty. In that case the view is
            // left alone, and the activity closes only when closeEmpty is set.
            if (AddTaskFromEdit()) {
                UpdateList();
                ShowcaseActions();
            }
            else if (closeEmpty)
                Close();
        }
        catch (Exception e) {
            ApplicationObject.Instance.ReportException(e);
        }
    }

    /**
     * Hands the current task list to the adapter and then leaves edit mode, so an edited row loses
     * its highlight on the next bind.
     */
    private void UpdateList()
    {
        DragDropSwipeRecyclerView recyclerView = findViewById(R.id.listView);
        ((TaskListAdapter) recyclerView.getAdapter()).setDataSet(m_list.Tasks());

        ClearEdit();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // A list that does not validate (for example, one whose schedule is not yet set) sends the
        // user back into the period picker each time the activity resumes.
        if (!m_list.Validate())
            ShowPeriodPicker();
        else
        {
            FinishSetSchedule();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Saving on pause also commits any unsubmitted text in the edit box as a task, because
        // SaveList calls AddTaskFromEdit first.
        SaveList();

        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(findViewById(R.id.editName).getWindowToken(), 0);
    }

    private void SaveList()
    {
        // Without the full version nothing is written, including pending edit text.
        if (!isFull)
            return;

        // Pending text is folded into the list before validation, so it is saved along with the
        // rest.
        AddTaskFromEdit();
        if (!m_list.Validate())
            return;

        try {
            Storage  storage = ApplicationObject.Instance.GetStorage();
            storage.SaveList(m_list, m_list.getID());
            // The widget is refreshed only after a successful save, so it reflects the stored
            // data.
            ApplicationObject.Instance.UpdateWidget();

            //Account usage
            ApplicationObject.Instance.ReportEvent("data", String.valueOf(storage.Data.Lists.size()), "total");
            ApplicationObject.Instance.ReportEvent("data", String.valueOf(m_list.Tasks().size()), "list");
            ApplicationObject.Instance.ReportEvent("data", String.valueOf(Storage.GetTypeDesciptor(m_list.getSchedule())), "sched");
            ApplicationObject.Instance.ReportEvent("data", String.valueOf(m_list.DoNotify), "notif");
        }
        catch (Exception e) {
            ApplicationObject.Instance.ReportException(e);
        }
    }

    /**
     * Creates a new task or updates the one being edited from the edit box text, using the color
     * stored in the add button's tag. It returns false only when the text is empty. If m_editId no
     * longer matches a task, a new task with a fresh id is appended instead.
     */
    private boolean AddTaskFromEdit()
    {
        try
        {
            EditText editText = findViewById(R.id.editName);

            String text = editText.getText().toString();
            if (TextUtils.isEmpty(text))
                return false;

            TaskItem task = null;
            if (m_editId != -1)
                task = m_list.GetTask(m_editId);

            if (task == null) {
                task = new TaskItem();
                task.GenerateID();
                m_list.AddTask(task);
            }

            task.Text = text;
            // The tag is the ColorSet last applied by SetButtonColors, either the default, a
            // picker choice, or the edited task's colors.
            task.Colors = (ColorSet) findViewById(R.id.buttonAddTask).getTag();

            // The box is cleared so a second call, such as the one SaveList makes after AddTask,
            // does not add the same text twice.
            editText.setText("");
        }
        catch (Exception e)
        {
            ApplicationObject.Instance.ReportException(e);
        }
        return true;
    }

    private void ClearEdit()
    {
        // Only the edit state, button label and picker visibility are reset. The button keeps its
        // current colors, which become the color for the next new task.
        m_editId = -1;
        ((Button) findViewById(R.id.buttonAddTask)).setText(R.string.add);

        findViewById(R.id.colorPicker).setVisibility(View.GONE);
    }

    /**
     * Enters edit mode: the task's text goes into the box and its colors onto the button. The next
     * AddTaskFromEdit therefore updates this task instead of appending one.
     */
    private void StartEdit(TaskItem item)
    {
        m_editId = item.getID();
        ((EditText) findViewById(R.id.editName)).setText(item.Text);

        Button button = findViewById(R.id.buttonAddTask);
        button.setText(R.string.edit);

        SetButtonColors(button, item.Colors);
    }

    private void SetButtonColors(Button button, ColorSet colorSet)
    {
        button.setTextColor(colorSet.TextColor);
        // SRC mode replaces the background's pixels with the chosen color. The tag set below is
        // the single source for the color of the next saved task.
        button.getBackground().setColorFilter(colorSet.BackColor, PorterDuff.Mode.SRC);
        button.setTag(colorSet);
    }

    @Override
    public boolean onLongClick(View v) {
        findViewById(R.id.colorPicker).setVisibility(View.VISIBLE);
        return true;
    }

    @Override
    public void onItemDropped(int initialPosition, int finalPosition, TaskItem taskItem) {
        try{
            // The model is reordered to match the drop: removing at the old index and inserting at
            // the new one. For example, moving index 0 to 2 in [A,B,C] yields [B,C,A].
            m_list.Tasks().remove(initialPosition);
            m_list.Tasks().add(finalPosition, taskItem);
        } catch (Exception e)
        {
            ApplicationObject.Instance.ReportException(e);
        }
    }

    @Override
    public void onItemDragged(int previousPosition, int newPosition, TaskItem taskItem) {

    }

    @Override
    public boolean onItemSwiped(int position, @NotNull OnItemSwipeListener.SwipeDirection swipeDirection, TaskItem taskItem)
    {
        try {
            // Only left-to-right swipes remove the task from the model, and that case returns
            // false. Any other direction, or an exception, returns true.
            if (swipeDirection == OnItemSwipeListener.SwipeDirection.LEFT_TO_RIGHT) {
                m_list.Tasks().remove(position);
                return false;
            }
        }
        catch(Exception e) {
            ApplicationObject.Instance.ReportException(e);
        }

        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.create_list, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            Close();
            return true;
        }

        // The edit_period menu item reopens the schedule chain at its first step.
        if (id == R.id.edit_period)
        {
            ShowPeriodPicker();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private void Close()
    {
        NavUtils.navigateUpFromSameTask(this);
    }

    private void ShowPeriodPicker()
    {
        new SelectPeriodPopup().show(getFragmentManager(), "periodpicker");
    }

    private void ShowDatePicker()
    {
        new DatePopup().show(getFragmentManager(), "datepicker");
    }

    private void ShowTimePicker()
    {
        new DayTimePopup().show(getFragmentManager(), "timepicker");
    }

    /**
     * First step of the schedule chain. A date schedule whose time is not yet set goes to the date
     * picker. Every other schedule except Never and Always goes to the time picker. Never and
     * Always need no more input, so the chain ends here.
     */
    @Override
    public void onPeriodPickerPositiveClick(ISchedule sch, boolean timeSet) {
        m_list.setSchedule(sch);

        if (!timeSet && sch instanceof ScheduleDate)
        {
            ShowDatePicker();
            // The keyboard is hidden with a 200 ms delay so it does not cover the date popup.
            hideSoftKeyboard();
        }
        else if (!(sch instanceof ScheduleNever) && !(sch instanceof ScheduleAlways))
        {
            ShowTimePicker();
        }
        else {//Closing
            FinishSetSchedule();

            // For a list with no tasks yet, focus moves to the edit box with the keyboard open,
            // ready for the first task.
            if (m_list.Tasks().size() == 0)
                showSoftKeyboard();
        }
    }

    @Override
    public void onPeriodPickerNegativeClick()
    {
        // Cancelling the period picker leaves the activity only when the list has nothing in it.
        // Otherwise the current schedule is kept.
        if (m_list.isEmpty())
            Close();
    }


    /**
     * Builds the date picker's starting values from the current schedule. The Yearly flag is
     * copied only for a date schedule. This needs a non-null schedule, which
     * onPeriodPickerPositiveClick sets before the date picker is shown.
     */
    public DatePopup.DateData InitialDate()
    {
        DatePopup.DateData ret = new DatePopup.DateData();

        ISchedule s = m_list.getSchedule();
        ret.Date = s.getDate(AppData.GetCalendar());
        if (s instanceof ScheduleDate)
            ret.Yearly = ((ScheduleDate) s).Yearly;

        return ret;
    }

    public ISchedule InitialPeriod()
    {
        return m_list.getSchedule();
    }

    @Override
    public void onDatePickerPositiveClick(Calendar date, boolean yearly)
    {
        // The cast holds because the date picker is only opened when the schedule is a
        // ScheduleDate.
        ScheduleDate sch = (ScheduleDate) m_list.getSchedule();
        sch.setDate(date);
        sch.Yearly = yearly;
        // After the date is chosen the chain continues to the time picker.
        ShowTimePicker();
    }

    @Override
    public void onDatePickerNegativeClick() {
        ShowPeriodPicker();
    }

    public boolean ShowDays()
    {
        return m_list.getSchedule() instanceof ScheduleDaily;
    }

    /**
     * Returns the daily schedule's selected days, or an empty list for any other schedule type.
     */
    public List<Integer> InitialDays()
    {
        if (ShowDays())
            return ((ScheduleDaily)m_list.getSchedule()).getDays();

        return new ArrayList<Integer>();
    }

    public boolean getNotify()
    {
        return m_list.DoNotify;
    }

    public boolean ShowDay()
    {
        return m_list.getSchedule() instanceof ScheduleMonthly;
    }

    /**
     * Returns the monthly schedule's day of month, or 1 for any other schedule type.
     */
    public int InitialDay()
    {
        if (ShowDay())
            return ((ScheduleMonthly) m_list.getSchedule()).getDate(AppData.GetCalendar()).get(Calendar.DAY_OF_MONTH);

        return 1;
    }

    /**
     * Last step of the chain: applies time, and for monthly and daily schedules the chosen days,
     * to the current schedule type. For a monthly schedule only days.get(0) is used, so the list
     * must hold at least one entry. Never and Always schedules receive only the notify flag.
     */
    public void onTimePickerPositiveClick(int hour, int minute, List<Integer> days, boolean doNotify)
    {
        if (m_list.getSchedule() instanceof ScheduleDate)
            ((ScheduleDate)m_list.getSchedule()).SetTime(hour, minute);
        else if (m_list.getSchedule() instanceof ScheduleMonthly) {
            ((ScheduleMonthly) m_list.getSchedule()).SetTime(hour, minute);
            ((ScheduleMonthly) m_list.getSchedule()).SetDay(days.get(0));
        }
        else if (m_list.getSchedule() instanceof ScheduleDaily) {
            ((ScheduleDaily) m_list.getSchedule()).SetTime(hour, minute);
            ((ScheduleDaily) m_list.getSchedule()).SetDays(days);
        }

        m_list.DoNotify = doNotify;

        // The title and list view are refreshed only after every field of the schedule is set.
        FinishSetSchedule();

        if (m_list.Tasks().size() == 0)
            showSoftKeyboard();
    }

    private void FinishSetSchedule()
    {
        // The action bar title shows the schedule's text, so the schedule must not be null here.
        getSupportActionBar().setTitle(m_list.getSchedule().toString());

        // Tasks are shown only once the list validates; before that the adapter keeps whatever it
        // was given in SetupUi.
        if (m_list.Validate())
            UpdateList();

        ShowcaseColors();
    }

    private void ShowcaseColors()
    {
        try
        {
            // Bit 0x01 records that this hint has been shown. It is set before display, so the
            // hint appears once for as long as the stored state keeps the bit. For example, a
            // state of 0 becomes 1 here.
            if ((ApplicationObject.Instance.GetStorage().Data.ShowCaseState & 0x01) == 0) {
                ApplicationObject.Instance.GetStorage().Data.ShowCaseState |= 0x01;
                ShowcaseView.Builder showcase = new ShowcaseView.Builder(this).withMaterialShowcase().setTarget(new ViewTarget(findViewById(R.id.buttonAddTask)));
                showcase.setStyle(R.style.CustomShowcaseTheme2)
                        .setContentText(R.string.show_add)
                        .hideOnTouchOutside()
                        .build()
                        .show();
            }
        }
        catch (Exception e)
        {
            ApplicationObject.Instance.ReportException(e);
        }
    }

    private void ShowcaseActions()
    {
        try
        {
            // Bit 0x02 tracks this hint separately from bit 0x01. For example, after both hints a
            // state of 0 becomes 3.
            if ((ApplicationObject.Instance.GetStorage().Data.ShowCaseState & 0x02) == 0) {
                ApplicationObject.Instance.GetStorage().Data.ShowCaseState |= 0x02;
                ShowcaseView.Builder showcase = new ShowcaseView.Builder(this).withMaterialShowcase().setTarget(new ViewTarget(findViewById(R.id.listView)));
                showcase.setStyle(R.style.CustomShowcaseTheme2)
                        .setContentText(R.string.show_edit)
                        .hideOnTouchOutside()
                        .build()
                        .show();
            }
        }
        catch (Exception e)
        {
            ApplicationObject.Instance.ReportException(e);
        }
    }

    @Override
    public void onTimePickerNegativeClick()
    {
        // Cancelling the time picker steps back one stage: to the date picker for date schedules,
        // otherwise to the period picker.
        if (m_list.getSchedule() instanceof  ScheduleDate)
            ShowDatePicker();
        else
            ShowPeriodPicker();
    }

    private void showSoftKeyboard() {
        final View view = findViewById(R.id.editName);
        // Focus is requested at once, but the keyboard is shown 200 ms later, after the popup that
        // triggered this call has had time to close.
        view.requestFocus();
        view.postDelayed(new Runnable(){
            @Override
            public void run() {
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
            }
        }, 200);
    }

    private void hideSoftKeyboard()
    {
        final View view = findViewById(R.id.editName);
        view.postDelayed(new Runnable() {
            public void run() {
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        }, 200);
    }

    /**
     * Sets isFull from storage. Storage's count counts if positive; a count of 0 counts only when
     * the list already has a schedule. For example: a count of 1 gives true; a count of 0 for a
     * new list gives false; a count of 0 for a scheduled list gives true; a negative count gives
     * false. If storage throws, the count stays 0.
     */
    private void CheckIsFull(boolean hasSchedule)
    {
        byte cnt = 0;
        try {
            cnt = ApplicationObject.Instance.GetStorage().IsFull();
        } catch (Exception e)
        {
            ApplicationObject.Instance.ReportException(e);
        }

        // When the local check fails, the store license is checked in the background, and
        // UpgradeSuccess may set isFull later.
        isFull = (cnt > 0 || (cnt == 0 && hasSchedule));

        if (isFull)
            return;

        //Local checks failed, check the store license
        new CheckLicense().execute();
    }

    // Listener that's called when we finish querying the items and subscriptions we own
    public void onQueryInventoryFinished(IabHelper.IabResult result, IabHelper.Inventory inventory)
    {
        // A failed query is only reported; isFull keeps its value.
        if (result.isFailure()) {
            ApplicationObject.Instance.ReportEvent("error", result.toString(), "IAB");
            return;
        }

        // Do we have the premium upgrade?
        if (inventory.getPurchase(SKU_PREMIUM) != null)
            UpgradeSuccess();
    }

    private class CheckLicense extends AsyncTask<Void, Void, Void>
    {
        @Override
        protected Void doInBackground(Void... params) {
            // Runs off the UI thread. Setup finishes in a callback, and only a successful setup
            // moves on to the inventory query, whose result arrives in onQueryInventoryFinished.
            mHelper = new IabHelper(CreateListActivity.this, "YOUR_BASE64_ENCODED_PUBLIC_KEY");

            try {
                mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
                    public void onIabSetupFinished(IabHelper.IabResult result)
                    {
                        if (!result.isSuccess()) {
                            ApplicationObject.Instance.ReportEvent("error", result.toString(), "IAB");
                            return;
                        }

                        // mHelper is cleared by onDestroy, so the query is skipped if the activity
                        // was destroyed while setup was pending.
                        if (mHelper == null)
                            return;

                        mHelper.queryInventoryAsync(CreateListActivity.this);
                    }
                });
            }
            catch (Exception e)
            {
                ApplicationObject.Instance.ReportException(e);
            }

            return null;
        }
    }

    /**
     * Shows the upgrade prompt. Pressing OK starts the purchase flow, first setting up the billing
     * helper if none exists. A failed setup goes to UpgradeFail; the purchase result arrives in
     * onIabPurchaseFinished.
     */
    private void Upgrade()
    {
        AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.setTitle(getString(R.string.upgrade));
        alertDialog.setMessage(getString(R.string.upgrade_text));
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                dialog.dismiss();

                if (mHelper == null) {
                    mHelper = new IabHelper(CreateListActivity.this, "YOUR_BASE64_ENCODED_PUBLIC_KEY");

                    try {
                        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
                            public void onIabSetupFinished(IabHelper.IabResult result)
                            {
                                // Skips the purchase if onDestroy cleared the helper while setup
                                // was pending.
                                if (mHelper == null)
                                    return;

                                if (!result.isSuccess()) {
                                    UpgradeFail(result.getMessage());
                                    return;
                                }
                                // IAB is fully set up. Now we can launch purchase flow.

                                mHelper.launchPurchaseFlow(CreateListActivity.this, SKU_PREMIUM, 101, CreateListActivity.this, "");
                            }
                        });
                    }
                    catch (Exception e)
                    {
                        ApplicationObject.Instance.ReportException(e);
                    }
                }
                else
                    mHelper.launchPurchaseFlow(CreateListActivity.this, SKU_PREMIUM, 101, CreateListActivity.this, "");
            };
        });

        alertDialog.show();
    }

    /**
     * A failed result, or a purchase for a different SKU, is reported through UpgradeFail. Only
     * the premium SKU calls UpgradeSuccess.
     */
    public void onIabPurchaseFinished(IabHelper.IabResult result, IabHelper.Purchase purchase)
    {
        if (result.isFailure())
        {
            UpgradeFail(result.getMessage());
            return;
        }

        // Did we just purchase the premium upgrade?
        if (purchase.getSku().equals(SKU_PREMIUM))
            UpgradeSuccess();
        else
            UpgradeFail("Purchase not found");
    }

    private void UpgradeSuccess()
    {
        // The flag is set before storage is updated, so the current screen unlocks even if storage
        // throws.
        isFull = true;

        try {
            ApplicationObject.Instance.GetStorage().Upgrade();
        }
        catch (Exception e)
        {
            ApplicationObject.Instance.ReportException(e);
        }
    }

    private void UpgradeFail(String err)
    {
        ApplicationObject.Instance.ReportEvent("error", err, "IAB");

        AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.setTitle("Upgrade error");
        // The error text is appended directly to the localized message prefix.
        alertDialog.setMessage(getString(R.string.there_was_an_error) + err);
        alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, getString(R.string.try_again_later), new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                dialog.dismiss();
            };
        });
        alertDialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Pass on the activity result to the helper for handling
        if (mHelper == null) return;

        // The result is offered to the billing helper first; the base class sees it only when the
        // helper did not handle it.
        if (!mHelper.handleActivityResult(requestCode, resultCode, data))
            // not handled by the billing helper
            super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();

        try {
            // Disposing and then nulling the helper makes the pending setup callbacks return early
            // through their null checks.
            if (mHelper != null) {
                mHelper.dispose();
                mHelper = null;
            }
        } catch (Exception e) {}
    }

    /**
     * Adapter for the task rows. Counts, items and ids are read from m_list.Tasks(). Row color
     * depends on edit and done state, and rows are dragged by their drag icon.
     */
    private class TaskListAdapter extends DragDropSwipeAdapter<TaskItem, TaskListAdapter.ViewHolder>
    {
        public TaskListAdapter(List<TaskItem> itemDataList)
        {
            super(itemDataList);
        }

        /**
         * Counts m_list's tasks directly rather than the list passed to the constructor;
         * getItemCount relies on this.
         */
        public int getCount()
        {
            return m_list.Tasks().size();
        }

        public Object getItem(int position)
        {
            return m_list.Tasks().get(position);
        }

        public long getItemId(int position)
        {
            return m_list.Tasks().get(position).getID();
        }

        @Override
        public int getItemCount() {
            return getCount();
        }

        @NotNull
        @Override
        protected TaskListAdapter.ViewHolder getViewHolder(@NotNull View itemView)
        {
            return new TaskListAdapter.ViewHolder(itemView);
        }

        @Nullable
        @Override
        protected View getViewToTouchToStartDraggingItem(TaskItem taskItem, @NotNull TaskListAdapter.ViewHolder viewHolder, int position)
        {
            // Dragging starts only from the row's drag icon, so taps and long presses on the text
            // stay free for toggling done and editing.
            return viewHolder.drag;
        }

        @Override
        protected void onBindViewHolder(TaskItem taskItem, @NotNull TaskListAdapter.ViewHolder viewHolder, int position) {
            viewHolder.item.setText(taskItem.Text);
            // Priority order: the row being edited gets the accent background, then done tasks get
            // the done color, and every other row uses its own ColorSet.
            if (taskItem.getID() == m_editId) {
                viewHolder.item.setTextColor(Color.WHITE);
                viewHolder.backgr.setBackgroundResource(R.color.materialAccent);
            }
            else if (taskItem.Done) {
                viewHolder.item.setTextColor(Color.WHITE);
                viewHolder.backgr.setBackgroundResource(R.color.done);
            }
            else {
                viewHolder.item.setTextColor(taskItem.Colors.TextColor);
                viewHolder.backgr.setBackgroundColor(taskItem.Colors.BackColor);
            }
        }

        public class ViewHolder extends DragDropSwipeAdapter.ViewHolder implements View.OnClickListener, View.OnLongClickListener
        {
            public TextView item;
            public View backgr;
            public View drag;

            public ViewHolder(View v)
            {
                super(v);
                // The whole row view is recolored in onBindViewHolder, while only the text view
                // takes clicks.
                backgr = v;
                item = v.findViewById(R.id.task_item);
                drag = v.findViewById(R.id.drag_icon);

                item.setOnClickListener(this);
                item.setOnLongClickListener(this);
            }

            @Override
            public void onClick(View v)
            {
                try {
                    // A tap toggles the task's done state, and only this row is redrawn.
                    m_list.Tasks().get(getAdapterPosition()).FlipDone();
                    notifyItemChanged(getAdapterPosition());
                }
                catch (Exception e) {
                    ApplicationObject.Instance.ReportException(e);
                }
            }

            @Override
            public boolean onLongClick(View v)
            {
                try
                {
                    // If another task was already in edit mode, every row is rebound so the old
                    // highlight clears. Otherwise only this row changes.
                    boolean oldEdit = m_editId != -1;
                    StartEdit(m_list.Tasks().get(getAdapterPosition()));

                    if (oldEdit)
                        notifyDataSetChanged();
                    else
                        notifyItemChanged(getAdapterPosition());
                }
                catch (Exception e) {
                    ApplicationObject.Instance.ReportException(e);
                }
                return true;
            }
        }
    };

    /**
     * Adapter for the color picker. Each row shows one m_colors entry's background color, and
     * clicking a row applies that ColorSet to the add button.
     */
    private class ColorAdapter extends RecyclerView.Adapter<ColorAdapter.ViewHolder> {

        private LayoutInflater m_inflater;
        private int m_view;

        public ColorAdapter(Context context, int view)
        {
            m_inflater = LayoutInflater.from(context);
            m_view = view;
        }

        public int getCount()
        {
            return m_colors.size();
        }

        public Object getItem(int position)
        {
            return m_colors.get(position);
        }

        public long getItemId(int position)
        {
            // Palette entries have no id of their own, so the position serves as the id.
            return position;
        }

        public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener
        {
            public View v;

            public ViewHolder(View itemView) {
                super(itemView);
                v = itemView;
                itemView.setOnClickListener(this);
            }

            @Override
            public void onClick(View v) {
                try {
                    Button button = findViewById(R.id.buttonAddTask);
                    // The chosen color is stored as the button's tag, so the next saved or edited
                    // task takes it. The picker is then hidden.
                    SetButtonColors(button, m_colors.get(getAdapterPosition()));
                    findViewById(R.id.colorPicker).setVisibility(View.GONE);
                }
                catch (Exception e)
                {
                    ApplicationObject.Instance.ReportException(e);
                }
            }
        }

        @Override
        public ColorAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            View view = m_inflater.inflate(m_view, viewGroup, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ColorAdapter.ViewHolder viewHolder, int position) {
            ((GradientDrawable)viewHolder.v.getBackground().mutate()).setColor(m_colors.get(position).BackColor);
        }

        @Override
        public int getItemCount()
        {
            return getCount();
        }
    }
}
