/*
 * Lists the acreage reports of one machine for one day. onCreate builds the machine list from both
 * repositories, picks a starting machine, wires the date arrows and the machine spinner, and calls
 * loadReport. Each later change of date or machine, and each matching broadcast while the screen
 * is resumed, goes through loadReport again. selectedDate and selectedMachine are the state that
 * all these paths read. loadReport picks the combine or tractor acreage store by the machine's
 * class and turns each report row into a two-line list item.
 */
package com.wellatec.jdlinkmobile.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.wellatec.jdlinkmobile.R;

import app.adapter.MachineListAdapter;
import app.database.AcreageDao;
import app.database.AcreageDao2;
import app.database.CombineAcreageDao;
import app.database.CombineRepository;
import app.database.TractorRepository;
import app.model.CombineMachine;
import app.model.Machine;
import app.state.AppState;
import app.util.AppConstants.MachineType;
import app.util.AppHelper;
import app.util.DateUtils;
import app.util.Logger;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Acreage reports of one machine for one day, one row per report: start and stop time, clock
 * hours, engine hours and acres. The machine is picked from a spinner that lists the tractors and
 * then the combines; the day is stepped within the last 91 days.
 */
public class AcreageReportActivity extends AppCompatActivity {

    public static final String TAG = AcreageReportActivity.class.getSimpleName();

    /**
     * The activity itself, kept so the anonymous listeners and the receiver can reach it.
     */
    private Context context;
    /**
     * Tractors first, then combines; spinner positions index straight into this list, so it must
     * stay in the same order as the adapter built from it.
     */
    private ArrayList<Machine> machines;
    /**
     * Stays null when there are no machines, which is why the receiver checks for null before
     * comparing.
     */
    private Machine selectedMachine;
    // ddMMyyyy
    private String selectedDate;
    // dd-MM-yyyy, for display
    private String formattedDate;

    private TextView dateTitleView;
    private TextView noDataView;
    private ListView reportListView;

    /**
     * Reloads the list when an acreage report of the machine shown is added.
     */
    private BroadcastReceiver acreReportReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // AppState.lastAcreMachine is read as the machine the new report belongs to; a report
            // for any other machine leaves the list as it is.
            if (selectedMachine != null && selectedMachine.equals(AppState.lastAcreMachine)) {
                loadReport();
            } else {
                Logger.debug(TAG, "in onReceive. report added for another machine");
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.acreage_report_layout);
        context = this;
        setTitle(getString(R.string.caption_acreage_report));

        dateTitleView = (TextView) findViewById(R.id.mTVDateTitleBar);
        noDataView = (TextView) findViewById(R.id.tv_acreage_no_data);
        reportListView = (ListView) findViewById(R.id.list_view_acreage);
        findViewById(R.id.mBtnNavLeftTitleBar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Dates are ddMMyyyy strings, so the checks against today below compare text, not
                // dates.
                selectedDate = DateUtils.getPreviousDay(selectedDate);
                // Stepping back past the 91-day window wraps around to today.
                if (DateUtils.isOlderThan91Days(selectedDate)) {
                    selectedDate = DateUtils.getTodayDate();
                }
                loadReport();
            }
        });
        findViewById(R.id.mBtnNavRightTitleBar).setOnClickListener(new View.OnClickListener() {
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
        // Today is the starting day; the arrows step from here.
        selectedDate = DateUtils.getTodayDate();

        // Either repository may return null; a null list is skipped, not added.
        ArrayList<Machine> tractors = TractorRepository.getInstance(context).getAll();
        ArrayList<Machine> combines = CombineRepository.getInstance(context).getAll();
        machines = new ArrayList<>();
        if (tractors != null) {
            machines.addAll(tractors);
        }
        if (combines != null) {
            machines.addAll(combines);
        }
        // With no machines the activity stops here: no spinner adapter, no selected machine and no
        // first loadReport.
        if (machines.isEmpty()) {
            noDataView.setText(getString(R.string.no_machine_message));
            noDataView.setVisibility(View.VISIBLE);
            return;
        }

        // Start with the globally selected machine: the one in AppState, else the stored id and
        // type, else the first machine.
        Machine machine = AppState.selectedMachine;
        if (machine == null) {
            int machineId = AppHelper.getGlobalSelectedMachineId(context);
            MachineType machineType = AppHelper.getGlobalSelectedMachineType(context);
            // A stored type other than Tractor or Combine leaves machine null.
            if (machineType == MachineType.Tractor) {
                machine = AppHelper.findMachineById(tractors, machineId);
            } else if (machineType == MachineType.Combine) {
                machine = AppHelper.findMachineById(combines, machineId);
            }
        }
        // indexOf compares with equals; if the machine found is not in the list, or none was
        // found, it gives -1 and the first machine, the first tractor when any exist, is used.
        int position = machines.indexOf(machine);
        if (position < 0) {
            position = 0;
        }
        selectedMachine = machines.get(position);

        Spinner machineSpinner = (Spinner) findViewById(R.id.spinner_acreage_machine);
        machineSpinner.setAdapter(new MachineListAdapter(context, machines));
        // Puts the spinner on the same position selectedMachine came from, so the two agree before
        // any callback.
        machineSpinner.setSelection(position);
        machineSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Machine picked = machines.get(position);
                // The spinner also reports the initial selection, which is already shown.
                if (picked.equals(selectedMachine)) {
                    return;
                }
                // A new pick updates both AppState and the stored id and type, so other screens
                // and later launches start on it; anything that is not a CombineMachine is stored
                // as a tractor.
                selectedMachine = picked;
                AppState.selectedMachine = picked;
                AppHelper.setGlobalSelectedMachineId(context, picked.getId());
                AppHelper.setGlobalSelectedMachineType(context,
                        picked instanceof CombineMachine ? MachineType.Combine : MachineType.Tractor);
                loadReport();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // First load: today and the chosen machine.
        loadReport();
    }

    /**
     * Shows the reports of the selected machine for the selected date.
     */
    private void loadReport() {
        try {
            // Reformats ddMMyyyy as dd-MM-yyyy, for example 16122026 becomes 16-12-2026; on a
            // parse failure formattedDate keeps its previous value, which is null on the first
            // call.
            formattedDate = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault())
                    .format(new SimpleDateFormat("ddMMyyyy", Locale.getDefault()).parse(selectedDate));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Today is shown as a label instead of a date.
        if (selectedDate.equalsIgnoreCase(DateUtils.getTodayDate())) {
            dateTitleView.setText(getString(R.string.today_label));
        } else {
            dateTitleView.setText(formattedDate);
        }
        // The old rows and the no-data text are cleared first, so a day without data never shows
        // the previous day's list.
        reportListView.setAdapter(null);
        noDataView.setVisibility(View.GONE);

        AcreageDao2 acreageDao;
        // Anything other than a CombineMachine uses the tractor acreage store; both are reached
        // through the AcreageDao2 type.
        if (selectedMachine instanceof CombineMachine) {
            acreageDao = CombineAcreageDao.getInstance(context);
        } else {
            acreageDao = AcreageDao.getInstance(context);
        }
        // Rows: [sr no, start time, stop time, clock hours, engine hours, acres]
        String[][] reports = acreageDao.getAcreageForMachine(selectedMachine, new String[]{selectedDate}).get(selectedDate);
        // Only a missing entry counts as no data; an empty array would instead show an empty list.
        if (reports == null) {
            noDataView.setText(getString(R.string.no_data_found_message) + " " + formattedDate);
            noDataView.setVisibility(View.VISIBLE);
            return;
        }

        String clockHoursLabel = getString(R.string.clock_hours);
        String engineHoursLabel = getString(R.string.engine_hr_label);
        String areaLabel = getString(R.string.area_label);
        List<Map<String, String>> rows = new ArrayList<>();
        for (String[] report : reports) {
            Map<String, String> row = new HashMap<>();
            // Each report becomes two lines, for example [1, 09:00, 11:30, 2.5, 2.4, 3.1] shows
            // "1.  09:00 - 11:30   <clock hours label>: 2.5" above "<engine hours label>: 2.4
            // <area label>: 3.1".
            row.put("time", report[0] + ".  " + report[1] + " - " + report[2] + "   " + clockHoursLabel + ": " + report[3]);
            row.put("values", engineHoursLabel + ": " + report[4] + "   " + areaLabel + ": " + report[5]);
            rows.add(row);
        }
        // The keys time and values feed text1 and text2 of the platform's two-line item.
        reportListView.setAdapter(new SimpleAdapter(context, rows, android.R.layout.simple_list_item_2,
                new String[]{"time", "values"}, new int[]{android.R.id.text1, android.R.id.text2}));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered only while the screen is resumed, so broadcasts that arrive in the background
        // do not reload the list.
        LocalBroadcastManager.getInstance(context).registerReceiver(acreReportReceiver,
                new IntentFilter("jd.acre_report_added_action"));
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with the registration in onResume; unregistering a receiver that was never
        // registered would throw.
        LocalBroadcastManager.getInstance(context).unregisterReceiver(acreReportReceiver);
    }
}
