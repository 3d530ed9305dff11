/*
 * Shows a dialog of radio options for how often a list repeats, and reports the choice to the host
 * activity. The host activity must implement IPeriodDialogListener. It supplies the current
 * schedule, which decides the preselected option. Each option click sends a schedule back and
 * closes the dialog at once; there are no OK or Cancel buttons. Backing out or tapping outside
 * instead reports a negative result through onCancel.
 */
package com.belvatix.alist;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioButton;

import androidx.appcompat.app.AlertDialog;

import java.util.Calendar;

public class SelectPeriodPopup extends DialogFragment
{
	/**
	 * Contract the host activity must implement; onCreateDialog and onCancel cast getActivity() to
	 * it, so any other activity throws ClassCastException.
	 */
	public interface IPeriodDialogListener
	{
		ISchedule InitialPeriod();
		void onPeriodPickerPositiveClick(ISchedule period, boolean immediate);
		void onPeriodPickerNegativeClick();
	}

    // Keeps the current schedule when the same kind of period is picked again
    protected ISchedule GetNewSched(ISchedule sched, ISchedule newPeriod)
    {
        // Compares the exact runtime classes, so a subclass counts as a different kind; newPeriod
        // is never null at the call sites below.
        if (sched != null && sched.getClass().equals(newPeriod.getClass()))
            return sched;
        return newPeriod;
    }    
    
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
    	// Read once here only to pick the preselected option; the click handlers ask the listener
    	// again at click time.
    	final IPeriodDialogListener listener = (IPeriodDialogListener) getActivity();
    	ISchedule sched = listener.InitialPeriod();

        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.control_period_popup, null);
        
        final RadioButton optionTomorrow = view.findViewById(R.id.optionTomorrow); 
        final RadioButton optionAlways = view.findViewById(R.id.optionAlways); 
        final RadioButton optionDaily = view.findViewById(R.id.optionDaily); 
        final RadioButton optionMonthly = view.findViewById(R.id.optionMonthly); 
        final RadioButton optionDate = view.findViewById(R.id.optionDate); 
        final RadioButton optionNever = view.findViewById(R.id.optionNever); 
        
        // Set the layout for the dialog
        builder.setView(view)
               .setMessage(R.string.create_list);

        // A null schedule preselects Tomorrow. Any type not matched by the checks below falls
        // through to Never.
        if(sched == null)
        	optionTomorrow.setChecked(true);
        else if(sched instanceof ScheduleDate)
        	optionDate.setChecked(true);
        else if(sched instanceof ScheduleDaily)
        	optionDaily.setChecked(true);
        else if(sched instanceof ScheduleMonthly)
        	optionMonthly.setChecked(true);
        else if(sched instanceof ScheduleAlways)
        	optionAlways.setChecked(true);
        else
        	optionNever.setChecked(true);
        
        // Tomorrow always builds a fresh date one day ahead and is the only option sent with
        // immediate set to true.
        optionTomorrow.setOnClickListener(new View.OnClickListener() 
        {
            public void onClick(View view)
            {
            	Calendar cal = AppData.GetCalendar();
            	cal.add(Calendar.DATE,  1);
            	listener.onPeriodPickerPositiveClick(new ScheduleDate(cal), true);
            	dismiss();
            }
        });                

        // Also starts one day ahead, but GetNewSched keeps an existing ScheduleDate, so the stored
        // date survives a re-pick.
        optionDate.setOnClickListener(new View.OnClickListener() 
        {
            public void onClick(View view)
            {
            	Calendar cal = AppData.GetCalendar();
            	cal.add(Calendar.DATE,  1);
            	listener.onPeriodPickerPositiveClick(GetNewSched(listener.InitialPeriod(), new ScheduleDate(cal)), false);
            	dismiss();
            }
        });                

        optionDaily.setOnClickListener(new View.OnClickListener() 
        {
            public void onClick(View view)
            {
            	listener.onPeriodPickerPositiveClick(GetNewSched(listener.InitialPeriod(), new ScheduleDaily(AppData.GetCalendar())), false);
            	dismiss();
            }
        });                

        optionMonthly.setOnClickListener(new View.OnClickListener() 
        {
            public void onClick(View view)
            {
            	listener.onPeriodPickerPositiveClick(GetNewSched(listener.InitialPeriod(), new ScheduleMonthly(AppData.GetCalendar())), false);
            	dismiss();
            }
        });                

        // Always and Never carry no settings, so a new instance is sent even when the same kind
        // was already chosen.
        optionAlways.setOnClickListener(new View.OnClickListener() 
        {
            public void onClick(View view)
            {
            	listener.onPeriodPickerPositiveClick(new ScheduleAlways(), false);
            	dismiss();
            }
        });        
        
        optionNever.setOnClickListener(new View.OnClickListener() 
        {
            public void onClick(View view)
            {
            	listener.onPeriodPickerPositiveClick(new ScheduleNever(), false);
            	dismiss();
            }
        });        
 
        // Create the AlertDialog object and return it
        return builder.create();
    }

    @Override
    public void onCancel(DialogInterface dialog)
    {
    	// Only a cancel (back or outside tap) arrives here; the option handlers call dismiss(),
    	// which does not route through onCancel.
    	super.onCancel(dialog);
    	IPeriodDialogListener listener = (IPeriodDialogListener) getActivity();
		listener.onPeriodPickerNegativeClick();
    }
}
