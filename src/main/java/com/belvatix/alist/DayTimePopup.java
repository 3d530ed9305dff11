/*
 * Shows a time picker, weekday check boxes or a day-of-month picker as the host asks, and a notify
 * box, then reports the picks to the hosting activity. Every initial value comes from the
 * IDayTimeDialogListener host when the dialog is created. On OK the dialog packs the hour, the
 * minute, one list of day numbers and the notify flag into a single callback. Cancel, back or a
 * touch outside lead to onTimePickerNegativeClick.
 */
package com.belvatix.alist;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.NumberPicker;
import android.widget.TimePicker;

import androidx.appcompat.app.AlertDialog;

import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Dialog for picking a list's time, with its weekdays for a daily list or its day of the month for
 * a monthly one, and whether to notify. The hosting activity must implement
 * IDayTimeDialogListener.
 */
public class DayTimePopup extends DialogFragment
{
    public interface IDayTimeDialogListener
    {
        DatePopup.DateData InitialDate();
        boolean ShowDays();
        /**
         * Weekdays to pre-check, as Calendar.DAY_OF_WEEK values from Sunday 1 to Saturday 7.
         */
        List<Integer> InitialDays();
        boolean ShowDay();
        int InitialDay();
        boolean getNotify();
        /**
         * days holds the day of the month first when ShowDay is true, then the checked weekdays
         * from Sunday on.
         */
        void onTimePickerPositiveClick(int hour, int minute, List<Integer> days, boolean doNotify);
        void onTimePickerNegativeClick();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        final IDayTimeDialogListener listener = (IDayTimeDialogListener) getActivity();
        // Only the hour and minute of this date are used.
        Calendar time = listener.InitialDate().Date;

        View view = getActivity().getLayoutInflater().inflate(R.layout.control_daytime_popup, null);
        final TimePicker timePicker = view.findViewById(R.id.timePicker);
        final ViewGroup days = view.findViewById(R.id.days);
        final NumberPicker dayPicker = view.findViewById(R.id.dayPicker);
        final CheckBox checkNotify = view.findViewById(R.id.checkNotify);

        timePicker.setHour(time.get(Calendar.HOUR_OF_DAY));
        timePicker.setMinute(time.get(Calendar.MINUTE));

        // One check box a weekday, tagged with its Calendar.DAY_OF_WEEK value
        String[] names = DateFormatSymbols.getInstance().getWeekdays();
        // getWeekdays() is indexed by the Calendar day constants and leaves entry 0 unused, so
        // names[day] is that day's full name.
        List<Integer> initialDays = listener.InitialDays();
        for(int day = Calendar.SUNDAY; day <= Calendar.SATURDAY; day++)
        {
            CheckBox check = new CheckBox(getActivity());
            check.setText(names[day]);
            // The tag is boxed to Integer, and the OK handler casts it back to read the day.
            check.setTag(day);
            check.setChecked(initialDays.contains(day));
            days.addView(check);
        }
        // The boxes are always built; ShowDays only decides whether they can be seen.
        days.setVisibility(listener.ShowDays() ? View.VISIBLE : View.GONE);

        dayPicker.setMinValue(1);
        dayPicker.setMaxValue(31);
        // The picker takes 1 to 31 whatever the month. ScheduleMonthly later moves a day past the
        // month's end to that month's last day.
        dayPicker.setValue(listener.InitialDay());
        dayPicker.setVisibility(listener.ShowDay() ? View.VISIBLE : View.GONE);

        checkNotify.setChecked(listener.getNotify());

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(view)
               .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
               {
                   public void onClick(DialogInterface dialog, int which)
                   {
                       // A monthly list reads its day of the month as the first entry
                       List<Integer> picked = new ArrayList<Integer>();
                       if(listener.ShowDay())
                           picked.add(dayPicker.getValue());
                       // Children are read in the order they were added, so the weekdays come out
                       // Sunday first, e.g. Monday and Wednesday checked give [2, 4] after any day
                       // of the month.
                       for(int idx = 0; idx < days.getChildCount(); idx++)
                       {
                           CheckBox check = (CheckBox)days.getChildAt(idx);
                           if(check.isChecked())
                               picked.add((Integer)check.getTag());
                       }
                       listener.onTimePickerPositiveClick(timePicker.getHour(), timePicker.getMinute(), picked, checkNotify.isChecked());
                   }
               })
               .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener()
               {
                   public void onClick(DialogInterface dialog, int which)
                   {
                       listener.onTimePickerNegativeClick();
                   }
               });
        return builder.create();
    }

    @Override
    public void onCancel(DialogInterface dialog)
    {
        super.onCancel(dialog);
        ((IDayTimeDialogListener) getActivity()).onTimePickerNegativeClick();
    }
}
