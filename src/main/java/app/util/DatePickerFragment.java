package app.util;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.widget.DatePicker;

import androidx.fragment.app.DialogFragment;

import com.wellatec.jdlinkmobile.R;

/**
 * Date dialog limited to the range from 90 days ago up to now. Year, month and day come from the
 * arguments bundle.
 */
public class DatePickerFragment extends DialogFragment {
    public int day;
    public int month;
    public int year;
    public DatePickerDialog.OnDateSetListener dateSetListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Rebuilt by the system (after a rotation, say), the picker no longer has the listener its
        // screen set, so it closes instead of dropping the date picked.
        if (dateSetListener == null) {
            setShowsDialog(false);
            dismissAllowingStateLoss();
        }
    }

    // Creates the date picker dialog
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The listener is read here, so call setDateSetListener before the dialog is created.
        // month is zero-based, as DatePickerDialog expects.
        DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(), R.style.DatePickerDialogTheme,
                    dateSetListener, year, month, day);

        // Get the max date and min date for calendar

        DatePicker datePicker = datePickerDialog.getDatePicker();
        datePicker.setMaxDate(System.currentTimeMillis()); // current system date

        long nintyDaysAgoInMills = DateUtils.getNDaysOldUnixTime(90);
        // getNDaysOldUnixTime returns seconds, so multiply by 1000 to get the milliseconds
        // setMinDate expects.
        datePicker.setMinDate(nintyDaysAgoInMills * 1000);

        return datePickerDialog;
    }

    public void setDateSetListener(DatePickerDialog.OnDateSetListener dateSetListener) {
        this.dateSetListener = dateSetListener;
    }

    @Override
    public void setArguments(Bundle args) {
        super.setArguments(args);
        // Keys missing from the bundle read as 0.
        year = args.getInt("year");
        month = args.getInt("month");
        day = args.getInt("day");
    }
}
