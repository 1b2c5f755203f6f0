package com.wellatec.jdlinkmobile.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.wellatec.jdlinkmobile.R;

import app.database.CombineAlertStore;
import app.database.CombineJobTimerClearStore;
import app.database.JobTimerClear;
import app.database.JobTimerClearRepository;
import app.database.JobTimerClearStore;
import app.database.TractorAlertStore;
import app.database.TractorJobTimerClearStore;
import app.model.CombineMachine;
import app.model.Machine;
import app.model.TractorMachine;
import app.state.AppState;
import app.util.DateUtils;
import app.util.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Log of the job timer clears of the selected machine, opened from the alert screen for the
 * job_timer_cleared row: date and time of each clear and the cleared-at time it reported. Once
 * they are listed, the row's alerts are marked seen and the notification and badge counts lowered
 * as on the alert log.
 */
public class AlertLogJTCActivity extends AppCompatActivity {

    public static final String TAG = AlertLogJTCActivity.class.getSimpleName();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.alert_log_jtc_layout);
        setTitle(getString(R.string.active_log_label));

        TextView headerView = (TextView) findViewById(R.id.tv_header_jtc);
        TextView noDataView = (TextView) findViewById(R.id.tv_jtc_no_data);
        ListView listView = (ListView) findViewById(R.id.list_view_jtc);

        // The alert screen keeps the machine it shows in AppState.selectedMachine.
        Machine machine = AppState.selectedMachine;
        JobTimerClearStore store = null;
        JobTimerClearRepository alertStore = null;
        if (machine instanceof TractorMachine) {
            store = TractorJobTimerClearStore.getInstance(this);
            alertStore = TractorAlertStore.getInstance(this);
        } else if (machine instanceof CombineMachine) {
            store = CombineJobTimerClearStore.getInstance(this);
            alertStore = CombineAlertStore.getInstance(this);
        }

        ArrayList<JobTimerClear> clears = null;
        if (store != null) {
            headerView.setText(getString(R.string.job_timer_cleared) + " - " + machine.getName());
            clears = store.queryByMachine(machine);
        } else {
            Logger.error(TAG, "in onCreate. no machine selected");
        }

        if (clears == null) {
            noDataView.setVisibility(View.VISIBLE);
            return;
        }

        String clearedAtLabel = getString(R.string.jtc_cleared_at_label);
        List<Map<String, String>> rows = new ArrayList<>();
        for (JobTimerClear clear : clears) {
            Map<String, String> row = new HashMap<>();
            // An unparsable time is shown as stored.
            String time = DateUtils.formatTime12h(clear.getTime());
            row.put("when", DateUtils.formatDateMonthName(clear.getDate()) + "  " + (time == null ? clear.getTime() : time));
            row.put("clearedAt", clearedAtLabel + ": " + clear.getClearedAtTime());
            rows.add(row);
        }
        listView.setAdapter(new SimpleAdapter(this, rows, android.R.layout.simple_list_item_2,
                new String[]{"when", "clearedAt"}, new int[]{android.R.id.text1, android.R.id.text2}));
        AlertLogActivity.handleAlertCountNotification(this, machine, alertStore.countByMachine(machine,
                getIntent().getStringExtra("KEY_SELECTED_ALERT_ON_ALERT_SCREEN")));
    }
}
