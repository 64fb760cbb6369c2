package net.cyrinia.belezuca.ui.dialogs;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.widget.DatePicker;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * An extension of {@link android.support.v4.app.DialogFragment} and
 * {@link android.app.DatePickerDialog.OnDateSetListener} for creating a date picker dialog fragment.
 */
public class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

    /**
     * An interface that provides a contract for implementing a onDateSelected listener.
     */
    public interface DatePickerFragmentListener {
        /**
         * Handles the selected date from the date picker fragment.
         *
         * @param date The date selected from the date picker.
         */
        public void onDateSelected(Date date);
    }

    /**
     * Stays null until onDateSet runs; onDismiss reports nothing while it is null.
     */
    private Date selectedDate;

    /**
     * Set in onCancel, which runs before onDismiss, so a cancel does not report a date.
     */
    private boolean cancelled = false;

    /**
     * Shows a new instance of the date picker fragment.
     *
     * @param initialDateTime The initial date and time of the date picker.
     * @param title           The title of the date picker.
     * @param manager         The fragment manager that will be used to set the data picker.
     */
    public static void show(long initialDateTime, String title, FragmentManager manager) {
        DatePickerFragment datePickerFragment = new DatePickerFragment();
        Bundle args = new Bundle();
        args.putLong("initialDateTime", initialDateTime);
        args.putString("title", title);
        datePickerFragment.setArguments(args);
        datePickerFragment.show(manager, "datePickerFragment");
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        long initialDateTime = getArguments().getLong("initialDateTime");
        final Calendar c = Calendar.getInstance();
        // Reads the day fields in UTC; 0 means no initial value and leaves the current time.
        c.setTimeZone(TimeZone.getTimeZone("UTC"));
        if (initialDateTime != 0) {
            c.setTimeInMillis(initialDateTime);
        }
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);
        final String title = getArguments().getString("title");
        FragmentActivity activity = getActivity();
        DatePickerDialog dialog = new DatePickerDialog(activity, this, year, month, day) {
            @Override
            public void onDateChanged(DatePicker view, int year, int month, int day) {
                super.onDateChanged(view, year, month, day);

                // Keep the custom title instead of the one the dialog
                // sets for the changed date.
                setTitle(title);
            }
        };
        dialog.setTitle(title);
        return dialog;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        cancelled = true;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (!cancelled && selectedDate != null && getActivity() != null) {
            // The hosting activity must implement DatePickerFragmentListener, or this cast throws
            // ClassCastException.
            DatePickerFragmentListener listener = (DatePickerFragmentListener) getActivity();
            listener.onDateSelected(selectedDate);
        }
    }

    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        // Midnight UTC of the picked day, the zone onCreateDialog reads and the caller formats in.
        final Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        c.clear();
        c.set(year, monthOfYear, dayOfMonth);
        selectedDate = c.getTime();
    }
}
