package app.util;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.wellatec.jdlinkmobile.R;

import java.text.DateFormatSymbols;
import java.util.Calendar;
import java.util.Locale;

/**
 * Lets the user pick the weekday on which the app checks for a new version. The choice is stored
 * as "Every &lt;Weekday&gt;" in English, the form DateUtils.getCurrentDayLabel() returns, so the
 * update check can compare the two.
 */
public class UpdateFrequencyDialog extends DialogFragment {

    public static final String TAG = UpdateFrequencyDialog.class.getSimpleName();

    // Calendar weekday numbers in the order shown, Monday first.
    private static final int[] WEEKDAYS = {Calendar.MONDAY, Calendar.TUESDAY, Calendar.WEDNESDAY,
            Calendar.THURSDAY, Calendar.FRIDAY, Calendar.SATURDAY, Calendar.SUNDAY};

    public UpdateFrequencyDialog() {
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Labels use the device language; stored values use English weekday names.
        String[] shownNames = new DateFormatSymbols(Locale.getDefault()).getWeekdays();
        String[] englishNames = new DateFormatSymbols(Locale.ENGLISH).getWeekdays();

        final String[] labels = new String[WEEKDAYS.length];
        final String[] values = new String[WEEKDAYS.length];
        String current = AppHelper.getAutoCheckUpdateRecurrence(requireContext());
        int checkedItem = -1;
        for (int i = 0; i < WEEKDAYS.length; i++) {
            labels[i] = shownNames[WEEKDAYS[i]];
            values[i] = "Every " + englishNames[WEEKDAYS[i]];
            if (values[i].equals(current)) {
                checkedItem = i;
            }
        }

        return new AlertDialog.Builder(requireContext())
                .setTitle(R.string.caption_check_update)
                .setSingleChoiceItems(labels, checkedItem, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Logger.debug(TAG, "in onClick. frequency: " + values[which]);
                        AppHelper.setAutoCheckUpdateRecurrence(requireContext(), values[which]);
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(R.string.caption_cancel, null)
                .create();
    }
}
