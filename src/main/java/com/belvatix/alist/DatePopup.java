/*
 * Shows a date picker and a yearly check box, both filled from the hosting activity, and reports
 * the result back to it. The host is fetched through getActivity() when needed and not stored. OK
 * hands it the picked date. Cancel, back or a touch outside each lead to the negative callback.
 */
package com.belvatix.alist;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.DatePicker;

import androidx.appcompat.app.AlertDialog;

import java.util.Calendar;

/**
 * Dialog for picking a list's date and whether it repeats yearly. The hosting activity must
 * implement IDateDialogListener.
 */
public class DatePopup extends DialogFragment
{
    public interface IDateDialogListener
    {
        /**
         * Supplies the starting date and yearly state. Only the day part of Date is shown.
         */
        DateData InitialDate();
        void onDatePickerPositiveClick(Calendar date, boolean yearly);
        void onDatePickerNegativeClick();
    }

    public static class DateData
    {
        public Calendar Date;
        public boolean Yearly;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        // Throws ClassCastException if the host does not implement the listener.
        final IDateDialogListener listener = (IDateDialogListener) getActivity();
        DateData initial = listener.InitialDate();

        View view = getActivity().getLayoutInflater().inflate(R.layout.control_date_popup, null);
        final DatePicker datePicker = view.findViewById(R.id.datePicker);
        final CheckBox checkYearly = view.findViewById(R.id.checkYearly);
        // Calendar and DatePicker both number months from zero, so MONTH passes straight through.
        datePicker.updateDate(initial.Date.get(Calendar.YEAR), initial.Date.get(Calendar.MONTH), initial.Date.get(Calendar.DAY_OF_MONTH));
        checkYearly.setChecked(initial.Yearly);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(view)
               .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
               {
                   public void onClick(DialogInterface dialog, int which)
                   {
                       // Starts from now and replaces only year, month and day, so the result
                       // carries the current time of day.
                       Calendar date = AppData.GetCalendar();
                       date.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
                       listener.onDatePickerPositiveClick(date, checkYearly.isChecked());
                   }
               })
               .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener()
               {
                   public void onClick(DialogInterface dialog, int which)
                   {
                       listener.onDatePickerNegativeClick();
                   }
               });
        return builder.create();
    }

    @Override
    public void onCancel(DialogInterface dialog)
    {
        // Back or a touch outside ends here instead of at a button, and is reported the same way
        // as Cancel.
        super.onCancel(dialog);
        ((IDateDialogListener) getActivity()).onDatePickerNegativeClick();
    }
}
