package app.harvest.report;

import android.app.DatePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.wellatec.jdlinkmobile.R;

import app.database.EngineUtilizationReportDao;
import app.database.ReportDao;
import app.database.TractorDataRepository;
import app.model.CombineMachine;
import app.model.EngineUtiReport;
import app.model.Machine;
import app.model.TractorMachine;
import app.sms.SmsSender;
import app.state.AppState;
import app.util.DatePickerFragment;
import app.util.DateUtils;
import app.util.Logger;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

/**
 * Daily engine utilization tab: the engine-off hours and the hours in each RPM band of one day's
 * report of the selected machine. EngineUtilizationActivity sets reportModel and selectedMachine
 * when a machine is picked in its drawer and then calls loadReport.
 */
public class DailyTabFragment extends Fragment {

    /**
     * Band labels of the tractor table (bands 1 to 7), as TractorDataRepository writes them.
     */
    private static final String[] TRACTOR_BANDS = {"0-750 RPM", "750-1000 RPM", "1000-1250 RPM",
            "1250-1500 RPM", "1500-1750 RPM", "1750-2000 RPM", "2000-3000 RPM"};
    /**
     * Band labels of the combine table (bands 1 to 4), as EngineUtilizationReportDao writes them.
     */
    private static final String[] COMBINE_BANDS = {"0-900 RPM", "900-1500 RPM", "1500-2000 RPM",
            "2000-3000 RPM"};

    // TractorDataRepository for a tractor, EngineUtilizationReportDao for a combine
    public ReportDao reportModel;
    public Machine selectedMachine;
    public TextView machineNameText;
    public Button updateButton;

    private Context context;
    private ListView reportListView;
    private TextView noDataView;
    private TextView dateTitleView;
    // ddMMyyyy
    private String selectedDate;
    // dd-MM-yyyy, for display
    private String formattedDate;

    /**
     * On date select from the date picker dialog the report of that date is shown.
     */
    private DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            selectedDate = DateUtils.getFormattedDate(year, monthOfYear, dayOfMonth);
            loadReport();
        }
    };

    public DailyTabFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = getActivity();
        View rootView = inflater.inflate(R.layout.eu_report_tab, container, false);

        // The activity has already restored the selection into AppState when the tabs are built.
        selectedMachine = AppState.selectedMachine;
        if (selectedMachine instanceof TractorMachine) {
            reportModel = TractorDataRepository.getInstance(context);
        } else if (selectedMachine instanceof CombineMachine) {
            reportModel = EngineUtilizationReportDao.getInstance(context);
        }

        machineNameText = (TextView) rootView.findViewById(R.id.eu_tv_machine_name);
        updateButton = (Button) rootView.findViewById(R.id.eu_btn_update);
        noDataView = (TextView) rootView.findViewById(R.id.eu_tv_no_data);
        dateTitleView = (TextView) rootView.findViewById(R.id.mTVDateTitleBar);

        rootView.findViewById(R.id.mBtnNavLeftTitleBar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectedDate = DateUtils.getPreviousDay(selectedDate);
                // Stepping back past the 91-day window wraps around to today.
                if (DateUtils.isOlderThan91Days(selectedDate)) {
                    selectedDate = DateUtils.getTodayDate();
                }
                loadReport();
            }
        });
        rootView.findViewById(R.id.mBtnNavRightTitleBar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stepping forward from today wraps around to the oldest day in the window.
                if (selectedDate.equalsIgnoreCase(DateUtils.getTodayDate())) {
                    selectedDate = DateUtils.getDateNinetyDaysAgo();
                } else {
                    selectedDate = DateUtils.getNextDay(selectedDate);
                }
                loadReport();
            }
        });
        rootView.findViewById(R.id.mRLMiddleTitleBarInner).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDatePicker();
            }
        });
        updateButton.setOnClickListener(new UpdateClickListener());

        selectedDate = DateUtils.getTodayDate();
        // Assigned last: loadReport does nothing until the views are bound.
        reportListView = (ListView) rootView.findViewById(R.id.eu_list_view);
        loadReport();
        return rootView;
    }

    /**
     * Shows the report of the selected machine for the selected date. Does nothing before the view
     * is created; shows nothing while no machine is selected.
     */
    public void loadReport() {
        if (reportListView == null) {
            Logger.warn(getClass().getSimpleName(), "in loadReport. view not created yet");
            return;
        }
        reportListView.setAdapter(null);
        noDataView.setVisibility(View.GONE);
        updateDateTitle();
        if (selectedMachine == null || reportModel == null) {
            Logger.warn(getClass().getSimpleName(), "in loadReport. no machine selected");
            return;
        }
        machineNameText.setText(selectedMachine.getName());

        EngineUtiReport report = reportModel.findByCombineAndDate(selectedMachine, selectedDate);
        if (report == null) {
            noDataView.setText(context.getString(R.string.no_data_found_message) + " " + formattedDate);
            noDataView.setVisibility(View.VISIBLE);
            return;
        }

        ArrayList<String> rows = new ArrayList<>();
        addEngineOffRow(rows, report);

        String[] bands = selectedMachine instanceof TractorMachine ? TRACTOR_BANDS : COMBINE_BANDS;
        for (int i = 0; i < bands.length; i++) {
            String value = getBandValue(report, i + 1);
            rows.add(bands[i] + ": " + (value == null ? "" : value + " Hr"));
        }
        reportListView.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, rows));
    }

    /**
     * The first row: the day's engine-off hours (empty when they cannot be worked out).
     */
    protected void addEngineOffRow(ArrayList<String> rows, EngineUtiReport report) {
        String engineOff = "";
        try {
            engineOff = String.format(Locale.getDefault(), "%.1f", report.getEngOffHoursDaily(report)) + " Hr";
        } catch (Exception e) {
            e.printStackTrace();
        }
        rows.add(context.getString(R.string.eng_off) + ": " + engineOff);
    }

    /**
     * The day's hours in the band (1 to 7).
     */
    protected String getBandValue(EngineUtiReport report, int band) {
        switch (band) {
            case 1:
                return report.getBandHours1();
            case 2:
                return report.getBandHours2();
            case 3:
                return report.getBandHours3();
            case 4:
                return report.getBandHours4();
            case 5:
                return report.getBandHours5();
            case 6:
                return report.getBandHours6();
            default:
                return report.getBandHours7();
        }
    }

    /**
     * Shows "Today" or the date, and offers the update button for today's report of a tractor.
     */
    private void updateDateTitle() {
        try {
            formattedDate = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault())
                    .format(new SimpleDateFormat("ddMMyyyy", Locale.getDefault()).parse(selectedDate));
        } catch (Exception e) {
            e.printStackTrace();
        }
        boolean isToday = selectedDate.equalsIgnoreCase(DateUtils.getTodayDate());
        dateTitleView.setText(isToday ? context.getString(R.string.today_label) : formattedDate);
        updateButton.setVisibility(isToday && selectedMachine instanceof TractorMachine ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * shows the AlertDialog for selecting date from calendar.
     */
    private void showDatePicker() {
        DatePickerFragment datePicker = new DatePickerFragment();
        Calendar c = Calendar.getInstance();
        Bundle args = new Bundle();
        args.putInt("year", c.get(Calendar.YEAR));
        args.putInt("month", c.get(Calendar.MONTH));
        args.putInt("day", c.get(Calendar.DAY_OF_MONTH));
        datePicker.setArguments(args);
        datePicker.setDateSetListener(dateSetListener);
        datePicker.show(getParentFragmentManager(), "DatePicker");
    }

    /**
     * Sends the Q10 query to the selected tractor. The reply adds an engine utilization report,
     * whose broadcast makes EngineUtilizationActivity reload this tab.
     */
    private class UpdateClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            if (selectedMachine == null) {
                return;
            }
            String sms = "Q10=";
            sms += SmsSender.buildCommand(sms);
            sms += ";";
            SmsSender.sendSms(context, selectedMachine.getTeleDevNo(), null, sms, null, null);
            Toast.makeText(context, context.getString(R.string.progress_dialog_msg), Toast.LENGTH_SHORT).show();
        }
    }
}
