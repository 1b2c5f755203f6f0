/*
 * Shows the unseen alerts of one selected tractor or combine machine, next to a side drawer that
 * lists every machine with its unseen-alert badge. onCreate loads both machine lists, fills
 * machineAlertMap from the two alert stores, sets each machine's badge count and builds both
 * drawer adapters. It then picks a machine, either from notification extras
 * (checkIfStartedFromNotification or onNewIntent) or from the remembered selection
 * (checkShowDrawer). Picking a machine sets alertFormatter and alertRepository for that machine
 * kind and then starts AlertQueryTask. The task runs in two stages, first grouping unseen alerts
 * by type and then finding the latest record per type, and it ends in populateAlertList, which
 * binds the sorted rows. Tapping a row opens a log screen through resultLauncher, whose callback
 * re-reads the unseen alerts, and a local broadcast receiver that is registered only between
 * onResume and onPause refreshes the data when a new alert is added.
 */
package com.wellatec.jdlinkmobile.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;

import androidx.activity.result.ActivityResultCallback;

import com.wellatec.jdlinkmobile.R;

import app.database.CombineAlertStore;
import app.database.CombineRepository;
import app.database.JobTimerClearRepository;
import app.database.LocationCache;
import app.database.TractorAlertStore;
import app.database.TractorRepository;
import app.model.AlertRecord;
import app.model.AlertRow;
import app.model.CombineAlert;
import app.model.CombineMachine;
import app.model.LocalizedStrings;
import app.model.Machine;
import app.model.TractorMachine;
import app.sms.SmsMessageProcessor;
import app.state.AppState;
import app.util.AppHelper;
import app.util.AppConstants.MachineType;
import app.util.DateUtils;
import app.util.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class AlertActivity extends androidx.appcompat.app.AppCompatActivity {

    /**
     * Log tag passed to every Logger call in this class and its inner classes.
     */
    public static String TAG = AlertActivity.class.getSimpleName();
    /**
     * Set to this activity in onCreate and again in initViews; the adapters, stores and helpers
     * all receive it.
     */
    public Context context;
    public ListView alertListView;
    public DrawerLayout drawerLayout;
    public ListView tractorDrawerListView;
    public ListView combineDrawerListView;
    public RelativeLayout drawerContainer;
    public ArrayList<Machine> tractorMachines;
    public ArrayList<Machine> combineMachines;
    /**
     * Unseen alert list per machine, with both kinds in one map. The drawer badges (through
     * setUnseenAlertCounts), the back-press rule and notification routing all read it, and lookups
     * depend on Machine's equals and hashCode.
     */
    public HashMap<Machine, ArrayList<AlertRecord>> machineAlertMap = new HashMap<>();
    /**
     * Unseen alerts of the selected machine grouped by alert type. The first AlertQueryTask stage
     * replaces it, and populateAlertList reads it for row counts.
     */
    public HashMap<String, ArrayList<AlertRecord>> alertTypeMap = new HashMap<>();
    public androidx.appcompat.app.ActionBarDrawerToggle drawerToggle;
    /**
     * Set from the notification extra. onCreate runs checkShowDrawer only while this stays false.
     */
    public boolean fromNotification = false;
    /**
     * Latest record per alert type for the selected machine, written by the second task stage. Its
     * keys decide which rows exist, so a type present only in alertTypeMap gets no row.
     */
    public HashMap<String, AlertRecord> latestAlertMap;
    /**
     * Per-type unseen counts, rebuilt on each populateAlertList call and sent whole to the log
     * screen as an extra.
     */
    public HashMap<String, Integer> alertCountMap;
    /**
     * Localized prefix that most paths put in front of the machine name in the header.
     */
    public String headerLabel;
    public TextView headerTextView;
    /**
     * Machine whose alerts are shown. Its kind picks the tractor or combine branch in
     * shouldShowAsActive, in row rendering and in the row click handler.
     */
    public Machine selectedMachine;
    /**
     * Rows currently bound to the alert list. The click listener reads it by position, so it must
     * match the adapter's list.
     */
    public ArrayList<AlertRow> alertRows;
    /**
     * Assigned only by the two drawer click listeners.
     */
    public LocationCache locationCache;
    /**
     * Alert store for the selected machine's kind. It must be assigned before any AlertQueryTask
     * runs, because both task stages call it from doInBackground.
     */
    public JobTimerClearRepository alertRepository;
    /**
     * Source of the row labels through getAlertLabel, switched together with alertRepository
     * whenever the machine kind changes.
     */
    public AlertRecord alertFormatter;

    /**
     * Registered as a field initializer because registerForActivityResult has to be called before
     * the activity starts. The callback runs whenever the log screen opened from a row returns,
     * whatever its result.
     */
    public androidx.activity.result.ActivityResultLauncher<Intent> resultLauncher = registerForActivityResult(new androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<androidx.activity.result.ActivityResult>() {
                @Override
                public void onActivityResult(androidx.activity.result.ActivityResult result) {
                    // Re-reads the selected machine's unseen alerts, so the map entry and the
                    // badge count reflect any change made while the log screen was open.
                    ArrayList<AlertRecord> unseenAlertList = alertRepository
                            .findAll(selectedMachine);

                    if (unseenAlertList != null) {
                        machineAlertMap.put(selectedMachine, unseenAlertList);
                        selectedMachine.setUnseenAlertCount(unseenAlertList.size());
                    } else {
                        Logger.error(
                                TAG,
                                "in onActivityResult, case REQUEST_CODE_SHOW_LOG. unseenAlertList for selected machine null");
                    }

                    // Only the drawer list of the selected machine's kind is rebuilt, and it picks
                    // up the new count set just above.
                    if (selectedMachine instanceof TractorMachine) {
                        initializeDrawerAdapterTractor(tractorMachines);
                    } else if (selectedMachine instanceof CombineMachine) {
                        initializeDrawerAdapterCombine(combineMachines);
                    }

                    // reload the alert list of the selected machine
                    new AlertQueryTask(selectedMachine,
                            AlertQuery.GET_UNSEEN_ALERT_OF_ALL_TYPE_FOR_MACHINE)
                            .execute();

                }
            });

    /**
     * Handles extras from the launch intent. With a bundle, it starts from
     * AppState.currentMachine, opens the drawer when that is null, and when the notification flag
     * is set, routes by how many machines have unseen alerts: none falls back to checkShowDrawer,
     * one is selected directly, and several leave the drawer open for the user to choose. Any
     * exception also falls back to checkShowDrawer.
     */
    public final void checkIfStartedFromNotification() {
        try {
            Bundle bundle = getIntent().getExtras();
            Logger.info(TAG, "bundle: " + bundle);

            if (bundle != null) {
                // Bundle.getBoolean returns false when the key is absent, so a bundle without this
                // extra counts as a normal launch.
                fromNotification = bundle.getBoolean("KEY_IS_STARTED_FROM_NOTIFICATION");

                selectedMachine = AppState.currentMachine;

                if (selectedMachine == null) {
                    Logger.warning(TAG, "in checkIfActivityStartFrmNotification. mSelectedMachine null in getIntent()");

                    openDrawerContainer();

                } else { // selected machine not null
                    Logger.info(TAG, "in checkIfActivityStartFrmNotification. flagIsFromNotification: " + fromNotification);

                    if (fromNotification) {
                        try {
                            Logger.debug(TAG, "in checkIfActivityStartFrmNotification. calling AsyncReadDataUser");
                            // Exceptions from starting the processor are printed and do not stop
                            // the routing below.
                            new SmsMessageProcessor(context).execute();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // Built from machineAlertMap, which onCreate has already filled before
                        // calling this method.
                        ArrayList<Machine> machineListHavingUnseenAlert = getMachineListHavingUnseenAlert();

                        Logger.info(TAG, "in checkIfActivityStartFrmNotification. machineListHavingUnseenAlert.size: " + machineListHavingUnseenAlert.size());

                        // No machine has unseen alerts, so the remembered selection is used
                        // instead.
                        if (machineListHavingUnseenAlert.size() == 0) {
                            Logger.warning(TAG, "in checkIfActivityStartFrmNotification. this shouldn't have happened");

                            checkShowDrawer();

                        } else if (machineListHavingUnseenAlert.size() == 1) {
                            Machine machine = machineListHavingUnseenAlert.get(0);

                            Logger.info(TAG, "in checkIfActivityStartFrmNotification. mSelectedMachine.name: " + machine.getName());

                            // The single machine with unseen alerts replaces the one read from
                            // AppState.currentMachine.
                            selectedMachine = machine;
                            AppState.selectedMachine = machine;


                            closeDrawerContainer();

                            // The store and formatter must match the machine kind before the query
                            // task below runs, because the task reads alertRepository in the
                            // background.
                            if (machine instanceof TractorMachine) {
                                alertFormatter = new LocalizedStrings();
                                TractorRepository.getInstance(context);
                                alertRepository = TractorAlertStore.getInstance(context);
                            } else if (machine instanceof CombineMachine) {
                                CombineRepository.getInstance(context);
                                alertFormatter = new CombineAlert();
                                alertRepository = CombineAlertStore.getInstance(context);
                            }

                            headerTextView.setText(machine.getName());

                            new AlertQueryTask(machine, AlertQuery.GET_UNSEEN_ALERT_OF_ALL_TYPE_FOR_MACHINE).execute();
                            recordUsageMessage(machine);

                        } else {
                            // Two or more machines have unseen alerts, so the drawer is opened and
                            // the user picks one.
                            openDrawerContainer();
                        }

                    } else {
                        Logger.info(TAG, "in checkIfActivityStartFrmNotification. isFromNoti false");
                    }

                }
            } else {
                Logger.info(TAG, "in checkIfActivityStartFrmNotification. bundle null");
            }
        } catch (Exception e) {
            e.printStackTrace();

            // Any failure during routing still ends with a machine chosen or the drawer shown.
            checkShowDrawer();
        }
    }

    /**
     * Chooses a machine for a launch that did not come from a notification. An in-memory
     * AppState.lastSelectedMachine wins. Otherwise the id and kind saved by the drawer clicks are
     * looked up in the loaded lists, and when nothing matches the drawer is opened and locked so a
     * machine must be picked.
     */
    public void checkShowDrawer() {
        Logger.info(TAG, "in checkShowDrawer");

        if (AppState.lastSelectedMachine != null) {
            Logger.info(TAG, "in checkShowDrawer. in first if");

            // Reusing the in-memory selection skips the saved-preference lookup.
            selectedMachine = AppState.lastSelectedMachine;
            if (selectedMachine instanceof TractorMachine) {
                alertFormatter = new LocalizedStrings();
                TractorRepository.getInstance(context);
                alertRepository = TractorAlertStore.getInstance(context);
            } else if (selectedMachine instanceof CombineMachine) {
                alertFormatter = new CombineAlert();
                CombineRepository.getInstance(context);
                alertRepository = CombineAlertStore.getInstance(context);
            }

            Logger.info(TAG, "in checkShowDrawer. mSelectedMachine: " + selectedMachine.getName());

            // Publishes the choice to AppState for use elsewhere in the app.
            AppState.selectedMachine = selectedMachine;


            // Starts the two-stage load, which ends in populateAlertList.
            new AlertQueryTask(selectedMachine, AlertQuery.GET_UNSEEN_ALERT_OF_ALL_TYPE_FOR_MACHINE).execute();

            recordUsageMessage(selectedMachine);

            enableActionBarIconForDrawerClose();

            headerTextView.setText(headerLabel + " " + selectedMachine.getName());

        } else { // no machine was selected before

            Logger.info(TAG, "in checkShowDrawer. in first else");

            // Id stored by setGlobalSelectedMachineId when a drawer row was tapped.
            int machineId = AppHelper.getGlobalSelectedMachineId(context);

            Machine machine = null;

            // for which machine list this id belongs to
            MachineType machineType = AppHelper.getGlobalSelectedMachineType(context);

            // The saved kind decides which list is searched and which store and formatter are
            // used. For example, kind Tractor with id 7 is searched only in tractorMachines.
            if (machineType == MachineType.Tractor) {
                machine = AppHelper.findMachineById(tractorMachines, machineId);

                alertFormatter = new LocalizedStrings();
                TractorRepository.getInstance(context);
                alertRepository = TractorAlertStore.getInstance(context);
            } else if (machineType == MachineType.Combine) {
                machine = AppHelper.findMachineById(combineMachines, machineId);

                alertFormatter = new CombineAlert();
                CombineRepository.getInstance(context);
                alertRepository = CombineAlertStore.getInstance(context);
            }

            // no machine found for the saved id
            if (machine == null) {
                Logger.info(TAG, "in checkShowDrawer. in inner if");

                // No saved machine matches a loaded one, so the user has to choose.
                openDrawerContainer();

                // Locked open so it cannot be swiped or dismissed. Both drawer click listeners set
                // lock mode 0 (unlocked) when a machine is chosen.
                drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_OPEN);

            } else { // a machine was found for the saved id
                Logger.info(TAG, "in checkShowDrawer. in inner else. mSelectedMachine: " + machine.getName());

                // Cached so that later calls take the quicker first branch.
                AppState.lastSelectedMachine = machine;
                selectedMachine = machine;
                AppState.selectedMachine = selectedMachine;


                new AlertQueryTask(selectedMachine,
                        AlertQuery.GET_UNSEEN_ALERT_OF_ALL_TYPE_FOR_MACHINE).execute();

                // The drawer may have been opened earlier, and a found machine means it is not
                // needed.
                closeDrawerContainer();

                recordUsageMessage(selectedMachine);

                enableActionBarIconForDrawerClose();

                headerTextView.setText(headerLabel + " " + selectedMachine.getName());

            }

        }
    }

    /**
     * Builds one row per type key of latestAlertMap, with the unseen count taken from alertTypeMap
     * and an active flag from shouldShowAsActive. Active rows come first, then inactive ones, each
     * group sorted by its comparator. For example, active A with 3 unseen, active B with 5 and
     * inactive C with 0 come out as B, A, C.
     */
    public final void populateAlertList() {
        ArrayList<AlertRow> activeAlerts = new ArrayList<>();
        ArrayList<AlertRow> inactiveAlerts = new ArrayList<>();
        AlertRow alertRow;
        ArrayList<AlertRecord> alertList;
        boolean active;

        if (selectedMachine instanceof TractorMachine) {
            // Sets the map's initial capacity from the type list of the machine kind. The keys
            // come from latestAlertMap, not from that list.
            alertCountMap = new HashMap<>(LocalizedStrings.ALERT_TYPES.length);
        } else if (selectedMachine instanceof CombineMachine) {
            alertCountMap = new HashMap<>(CombineAlert.ALERT_TYPES.length);
        }

        // Iterating latestAlertMap means a type with unseen alerts but no latest record is not
        // shown.
        Iterator<Map.Entry<String, AlertRecord>> iterator = latestAlertMap.entrySet().iterator();

        while (iterator.hasNext()) {
            Map.Entry<String, AlertRecord> pairs = iterator.next();

            String type = pairs.getKey();
            AlertRecord latest = pairs.getValue();

            alertList = alertTypeMap.get(type);

            // for putting unseen alert count for a given alert type
            if (alertList == null) {
                alertCountMap.put(type, 0);
            } else {
                // For example, a type with 4 unseen records stores 4, and a type missing from
                // alertTypeMap stores 0 from the branch above.
                alertCountMap.put(type, alertList.size());
            }

            // The decision depends on the type: some types look at the latest record's status,
            // others at whether any unseen record exists.
            active = shouldShowAsActive(type, latest, alertList);

            if (active) {
                // The row keeps the unseen list itself, not only its size. The comparators and the
                // badge in getView read its size later.
                alertRow = new AlertRow(type, alertList, latest, true);
                activeAlerts.add(alertRow);
            } else {
                alertRow = new AlertRow(type, alertList, latest, false);
                inactiveAlerts.add(alertRow);
            }

        }

        // Orders by unseen count, highest first, then by the latest record's date and time.
        Collections.sort(activeAlerts, new ActiveAlertComparator());

        Collections.sort(inactiveAlerts, new InactiveAlertComparator());

        // create rows from active + inactive rows
        alertRows = new ArrayList<>(activeAlerts.size() + inactiveAlerts.size());

        alertRows.addAll(activeAlerts);
        alertRows.addAll(inactiveAlerts);

        // A new adapter is built on every call rather than updating the previous one.
        AlertRowAdapter adapter = new AlertRowAdapter(context, alertRows);

        alertListView.setAdapter(adapter);

        // The listener is set again on each rebuild and reads alertRows when the click happens, so
        // it follows the newest rows.
        alertListView
                .setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(
                            AdapterView<?> listView, View view,
                            int index, long id) {

                        Intent intent = null;

                        AlertRow alertRow = alertRows.get(index);

                        // Both machine kinds route the same way: job_timer_cleared opens
                        // AlertLogJTCActivity and every other type opens AlertLogActivity.
                        if (selectedMachine instanceof TractorMachine) {

                            if (alertRow.type.equalsIgnoreCase("job_timer_cleared")) {
                                intent = new Intent(context,
                                        AlertLogJTCActivity.class);

                            } else {
                                intent = new Intent(context,
                                        AlertLogActivity.class);
                            }

                        } else if (selectedMachine instanceof CombineMachine) {
                            if (alertRow.type.equalsIgnoreCase("job_timer_cleared")) {
                                intent = new Intent(context,
                                        AlertLogJTCActivity.class);

                            } else {
                                intent = new Intent(context,
                                        AlertLogActivity.class);
                            }
                        }

                        // The log screen receives all per-type counts plus the type that was
                        // tapped.
                        intent.putExtra("KEY_HASH_MAP", alertCountMap);
                        intent.putExtra("KEY_SELECTED_ALERT_ON_ALERT_SCREEN",
                                alertRow.type);

                        // Launching through resultLauncher makes its callback refresh the unseen
                        // data when the log screen closes.
                        resultLauncher.launch(intent);

                    }
                });

    }

    // sorts the active alert rows
    public class ActiveAlertComparator implements Comparator<AlertRow> {

        @Override
        public int compare(AlertRow alertRow1, AlertRow alertRow2) {
            ArrayList<AlertRecord> alert1 = alertRow1.alerts;
            ArrayList<AlertRecord> alert2 = alertRow2.alerts;

            Integer alertCountList1 = 0, alertCountList2 = 0;
            AlertRecord latestAlert1 = alertRow1.latest;
            AlertRecord latestAlert2 = alertRow2.latest;

            if (alert1 != null) {
                alertCountList1 = alert1.size();
            }
            if (alert2 != null) {
                alertCountList2 = alert2.size();
            }
            if (!alertCountList1.equals(alertCountList2)) {

                // The operands are swapped on purpose, which turns the natural ascending order
                // into descending order.
                return alertCountList2.compareTo(alertCountList1);
            }

            else {
                // The second row's date and time are passed first, which reverses the order that
                // compareDateTimes gives for the two rows.
                return DateUtils.compareDateTimes(latestAlert2.getDate(),
                        latestAlert2.getTime(), latestAlert1.getDate(),
                        latestAlert1.getTime());

            }
        }

    }

    // sorts the inactive alert rows
    public class InactiveAlertComparator implements Comparator<AlertRow> {

        @Override
        public int compare(AlertRow alertRow1, AlertRow alertRow2) {
            ArrayList<AlertRecord> alert1 = alertRow1.alerts;
            ArrayList<AlertRecord> alert2 = alertRow2.alerts;

            Integer alertCountList1 = 0, alertCountList2 = 0;
            AlertRecord latestAlert1 = alertRow1.latest;
            AlertRecord latestAlert2 = alertRow2.latest;

            if (alert1 != null) {
                alertCountList1 = alert1.size();
            }
            if (alert2 != null) {
                alertCountList2 = alert2.size();
            }

            if (!alertCountList1.equals(alertCountList2)) {

                return alertCountList2.compareTo(alertCountList1);

            }

            else {

                // Stays 0 only when both rows lack a latest record. The branches below set it in
                // every other case.
                int compareResult = 0;

                if (latestAlert1 != null && latestAlert2 != null) {

                    // Arguments are reversed in the same way as in the active comparator.
                    compareResult = DateUtils.compareDateTimes(
                            latestAlert2.getDate(), latestAlert2.getTime(),
                            latestAlert1.getDate(), latestAlert1.getTime());

                } else if (latestAlert1 == null && latestAlert2 == null) {
                    compareResult = 0;
                } else {
                    // When the counts are equal and only one row has a latest record, the row without
                    // one sorts after it. Two rows without latest records compare equal.
                    compareResult = latestAlert1 == null ? 1 : -1;
                }

                return compareResult;
            }
        }

    }

    /**
     * Shows the home/up button on the support action bar, so the drawer toggle's icon appears and
     * taps reach onOptionsItemSelected.
     */
    public final void enableActionBarIconForDrawerClose() {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
        } else {
            Logger.warning(TAG, "in enableActionBarIconForDrawerClose. getSupportActionBar() is null");
        }
    }

    /**
     * Collects every machine whose unseen list is non-empty. The order follows HashMap iteration,
     * not the tractor and combine list order. The notification routing uses only its size and,
     * when there is one, its single element.
     */
    public final ArrayList<Machine> getMachineListHavingUnseenAlert() {
        Logger.info(TAG, "in getMachineListHavingUnseenAlert");

        ArrayList<Machine> machines = new ArrayList<>();

        for (Machine machine : machineAlertMap.keySet()) {
            ArrayList<AlertRecord> alerts = machineAlertMap.get(machine);

            // A missing list and an empty list are treated the same, and the machine is left out.
            if (alerts != null && alerts.size() > 0) {
                Logger.info(TAG, "in getMachineListHavingUnseenAlert. machine: " + machine.getName()
                        + "..... alertMachineList: " + alerts);
                machines.add(machine);
                Logger.info(TAG, "in getMachineListHavingUnseenAlert. added machine: " + machine.getName());
            } else {
                Logger.info(TAG, "in getMachineListHavingUnseenAlert. machine: " + machine.getName()
                        + "..... alertMachineList null ");
            }
        }

        return machines;
    }

    @Override
    public void onBackPressed() {

        Logger.info(TAG, "in onBackPressed");

        if (drawerLayout.isDrawerOpen(drawerContainer)
                || !hasOtherMachinesWithAlerts()) {
            super.onBackPressed();
        } else {

            // open the drawer
            openDrawerContainer();
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be set before initViews looks up its views.
        setContentView(R.layout.alert_layout);

        Logger.verbose(TAG, "in onCreate");

        context = this;

        // Views come first because initActionBarDrawer attaches its toggle to drawerLayout.
        initViews();

        initActionBarDrawer();

        // Both machine lists and machineAlertMap are loaded before the notification check, which
        // reads them.
        tractorMachines = TractorRepository.getInstance(context).getAll();

        if (tractorMachines != null) {
            // Adds each tractor's unseen list to the shared map, next to any combine entries added
            // later.
            machineAlertMap.putAll(TractorAlertStore.getInstance(context).mapByMachine(tractorMachines));

            // Counts have to be set on the machines before the adapter is built, because the
            // drawer badge reads each machine's stored count.
            setUnseenAlertCounts(tractorMachines);

            initializeDrawerAdapterTractor(tractorMachines);

        } else {
            // A null list leaves this kind out of machineAlertMap and its drawer list empty.
            Logger.error(TAG, "tractor list empty");
        }

        combineMachines = CombineRepository.getInstance(context).getAll();
        if (combineMachines != null) {
            machineAlertMap.putAll(CombineAlertStore.getInstance(context).mapByMachine(combineMachines));

            setUnseenAlertCounts(combineMachines);

            initializeDrawerAdapterCombine(combineMachines);

        } else {
            Logger.error(TAG, "combine list empty");
        }

        // This may choose a machine itself. When it does not set fromNotification, the remembered
        // selection is used below.
        checkIfStartedFromNotification();

        if (!fromNotification) {
            Logger.info(TAG,
                    "in onCreate. flagIsFromNotification is false. so calling checkShowDrawer()");
            checkShowDrawer();
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Without this, getIntent below would still return the intent that first started the
        // activity.
        setIntent(intent);
        Logger.info(TAG, "in onNewIntent");

        boolean isFromNoti = false;

        try {
            Bundle bundle = getIntent().getExtras();
            Logger.info(TAG, "bundle: " + bundle);

            if (bundle != null) {

                // A missing key reads as false, so the final check runs checkShowDrawer.
                isFromNoti = bundle.getBoolean("KEY_IS_STARTED_FROM_NOTIFICATION");

                selectedMachine = AppState.currentMachine;

                // With the flag set but no current machine, nothing is chosen here, and because
                // isFromNoti is true the final fallback does not run either.
                if (selectedMachine == null) {
                    Logger.warning(TAG, "in onCreate. mSelectedMachine null in getIntent()");

                } else { // selected machine not null
                    Logger.info(TAG, "isFromNoti: " + isFromNoti);

                    if (isFromNoti) {

                        ArrayList<Machine> machineListHavingUnseenAlert = getMachineListHavingUnseenAlert();

                        Logger.info(TAG, "machineListHavingUnseenAlert.size: " + machineListHavingUnseenAlert.size());

                        // No machine has unseen alerts, so the remembered selection is used.
                        if (machineListHavingUnseenAlert.size() == 0) {
                            Logger.warning(TAG, "this shouldn't have happened");

                            checkShowDrawer();

                        } else if (machineListHavingUnseenAlert.size() == 1) {
                            Machine machine = machineListHavingUnseenAlert.get(0);

                            Logger.info(TAG, "mSelectedMachine.name: " + machine.getName());

                            selectedMachine = machine;
                            AppState.selectedMachine = machine;


                            closeDrawerContainer();

                            // Replaced near the end of this branch by the label-prefixed header.
                            headerTextView.setText(machine.getName());

                            // alertFormatter and alertRepository are chosen by machine kind here.
                            if (machine instanceof TractorMachine) {
                                alertFormatter = new LocalizedStrings();
                                TractorRepository.getInstance(context);
                                alertRepository = TractorAlertStore.getInstance(context);
                            } else if (machine instanceof CombineMachine) {
                                alertFormatter = new CombineAlert();
                                CombineRepository.getInstance(context);
                                alertRepository = CombineAlertStore.getInstance(context);
                            }
                            // Reads synchronously on the main thread, after the store was chosen
                            // just above for this machine's kind.
                            ArrayList<AlertRecord> unseenAlertList = alertRepository.findAll(selectedMachine);

                            if (unseenAlertList != null) {
                                machineAlertMap.put(selectedMachine, unseenAlertList);
                                selectedMachine.setUnseenAlertCount(unseenAlertList.size());
                            } else {
                                Logger.error(TAG, "in onActivityResult, case REQUEST_CODE_SHOW_LOG. unseenAlertList for selected machine null");
                            }

                            // Recounts every machine of the selected kind, not only the selected
                            // one, before the drawer is rebuilt.
                            if (selectedMachine instanceof TractorMachine) {
                                setUnseenAlertCounts(tractorMachines);
                                initializeDrawerAdapterTractor(tractorMachines);
                            } else if (selectedMachine instanceof CombineMachine) {
                                setUnseenAlertCounts(combineMachines);
                                initializeDrawerAdapterCombine(combineMachines);
                            }

                            // Starts the two-stage load for the chosen machine.
                            new AlertQueryTask(machine, AlertQuery.GET_UNSEEN_ALERT_OF_ALL_TYPE_FOR_MACHINE).execute();
                            recordUsageMessage(machine);

                            headerTextView.setText(headerLabel + " " + selectedMachine.getName());

                        } else {
                            // Several machines have unseen alerts, so the user picks one from the
                            // drawer.
                            openDrawerContainer();
                        }

                    } else {
                        Logger.info(TAG, "in onCreate. isFromNoti false");
                    }

                }
            } else {
                Logger.info(TAG, "in onCreate. bundle null");
            }
        } catch (Exception e) {
            e.printStackTrace();

            checkShowDrawer();
        }

        // Covers both a bundle without the flag and a missing bundle.
        if (!isFromNoti) {
            Logger.info(TAG,
                    "in onNewIntent. isFromNoti is false. so calling checkShowDrawer()");
            checkShowDrawer();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The drawer toggle consumes the home-button tap to open or close the drawer, and any
        // other item goes to the default handling.
        return drawerToggle.onOptionsItemSelected(item)
                || super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        // Pairs with the registration in onResume, so broadcasts are received only while this
        // screen is in the foreground.
        super.onPause();

        try {
            // Any exception from unregistering is printed and ignored.
            androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(this).unregisterReceiver(mAlertAddReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        // syncState runs after the activity's state is restored, so the toggle's indicator matches
        // whether the drawer is open.
        super.onPostCreate(savedInstanceState);
        drawerToggle.syncState();
    }

    @Override
    public void onResume() {
        // Listens for the local add-alert action while in the foreground. Alerts added while
        // paused are not seen through this receiver.
        super.onResume();

        try {
            // The filter's action has to match the string the receiver compares against.
            androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(this).registerReceiver(mAlertAddReceiver,
                    new IntentFilter("jd.alert_added_action"));
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Sets up the drawer toggle and the action bar home button.
     */
    public final void initActionBarDrawer() {

        // Needs drawerLayout from initViews, so onCreate calls initViews first.
        Logger.info(TAG, "in initActionBarDrawer()");

        // The same app_name string serves as both the open and the close accessibility
        // description.
        drawerToggle = new androidx.appcompat.app.ActionBarDrawerToggle(this, drawerLayout,
                R.string.app_name, R.string.app_name) {

            @Override
            public void onDrawerOpened(View drawerView) {

                Logger.verbose(TAG, "in onDrawerOpened(). mSelectedMachine: "
                        + selectedMachine);

                super.onDrawerOpened(drawerView);
                // Asks for the options menu to be rebuilt after the drawer opens. onDrawerClosed
                // does the same after it closes.
                invalidateOptionsMenu();

            }

            @Override
            public void onDrawerClosed(View drawerView) {

                Logger.verbose(TAG, "in onDrawerClosed(). mSelectedMachine: "
                        + selectedMachine);

                super.onDrawerClosed(drawerView);
                invalidateOptionsMenu();
            }

        };
        // Registering the toggle as a listener is what makes its callbacks above run on drawer
        // events.
        drawerLayout.addDrawerListener(drawerToggle);

        // Checks the framework action bar, not the support bar. A null return is only logged, and
        // enableActionBarIconForDrawerClose configures the support bar separately.
        if (getActionBar() != null) {
            getActionBar().setDisplayHomeAsUpEnabled(true);
            getActionBar().setHomeButtonEnabled(true);
        } else {
            Logger.warning(TAG,
                    "in inItActionBarDrawer. getActionBar() null");
        }

    }

    public final void initViews() {

        context = this;

        Handler handler = new Handler();

        // Loaded once here. Later header updates put it in front of the machine name.
        headerLabel = context.getString(R.string.alert_label);

        this.setTitle(this.getResources().getString(R.string.alert_status));

        headerTextView = (TextView) findViewById(R.id.tv_alert_header);

        tractorDrawerListView = (ListView) findViewById(R.id.mDrawerListViewAlertTractor);

        combineDrawerListView = (ListView) findViewById(R.id.mDrawerListViewAlertCombine);

        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_parent_layout_alert);

        drawerContainer = (RelativeLayout) findViewById(R.id.drawer_ll_alert);

        // The listeners index into tractorMachines and combineMachines, so each list view must
        // show the matching list.
        tractorDrawerListView
                .setOnItemClickListener(new TractorDrawerClickListener());
        combineDrawerListView
                .setOnItemClickListener(new CombineDrawerClickListener());

        alertListView = (ListView) findViewById(R.id.list_view_need_Aten);

        this.setTitle(this.getResources().getString(R.string.alert_status));

    }

    /**
     * Rebuilds the combine drawer list from the given machines. Badges come from each machine's
     * stored unseen count, not from machineAlertMap, so callers set the counts first.
     * machineAlertMap starts non-null, so the else branch runs only if the field has been set to
     * null.
     */
    public void initializeDrawerAdapterCombine(ArrayList<Machine> combineArrayListOfObjectOfMachine) {
        Logger.verbose(TAG, "in initializeDrawerAdapterCombine");
        BaseAdapter adapter;

        if (machineAlertMap != null) {

            adapter = new MachineDrawerAdapter(context,
                    combineArrayListOfObjectOfMachine);

            combineDrawerListView.setAdapter(adapter);
            // Called on a brand-new adapter, which has no list drawn yet.
            adapter.notifyDataSetChanged();
        } else {
            Logger.warning(TAG,
                    "in initializeDrawerAdapterCombine. mHashMap_Machine_UnseenAlertList is null");
        }

    }

    /**
     * Tractor counterpart of initializeDrawerAdapterCombine, with the same requirement that counts
     * be set before it is called.
     */
    public void initializeDrawerAdapterTractor(ArrayList<Machine> tractorArrayListOfObjectOfMachine) {
        Logger.verbose(TAG, "in initializeDrawerAdapterTractor");
        BaseAdapter adapter;

        if (machineAlertMap != null) {

            adapter = new MachineDrawerAdapter(context,
                    tractorArrayListOfObjectOfMachine);

            // now setting above adapter into list view by invoking setAdapter
            // method on ListView object
            tractorDrawerListView.setAdapter(adapter);
            adapter.notifyDataSetChanged();
        } else {
            Logger.warning(TAG,
                    "in initializeDrawerAdapterTractor. mHashMap_Machine_UnseenAlertList is null");
        }

    }

    /**
     * Decides whether a type's row is active, matching the type ignoring case. Status types count
     * as active when the latest record's status is 1 (for example low_fuel_level) or 0 (for
     * example sim_card_tamper). Event types count as active when any unseen record exists. For
     * example, low_fuel_level with 4 unseen alerts but latest status 0 is inactive. An unlisted
     * type, or a selected machine of neither kind, returns false.
     */
    public final boolean shouldShowAsActive(String type, AlertRecord latestAlert,
                                       ArrayList<AlertRecord> alerts) {

    /*
     * if the latest is active then it will be put into active alert list
     * otherwise inactive
     */

        if (selectedMachine instanceof TractorMachine) {

            // The first five types here, and service_due, are active when the latest record's
            // status is 1. A null latest record means inactive.
            if ("battery_charge_error".equalsIgnoreCase(type)) {
                return (latestAlert != null && latestAlert.getStatus() == 1);
            }
            // now check for other alert types
            if ("engine_oil_pressure_low".equalsIgnoreCase(type)) {
                return (latestAlert != null && latestAlert.getStatus() == 1);
            }
            if ("air_filter_restrict".equalsIgnoreCase(type)) {
                return (latestAlert != null && latestAlert.getStatus() == 1);
            }
            if ("engine_coolant_temperature_high".equalsIgnoreCase(type)) {
                return (latestAlert != null && latestAlert.getStatus() == 1);
            }
            if ("low_fuel_level".equalsIgnoreCase(type)) {
                return (latestAlert != null && latestAlert.getStatus() == 1);
            }
            // This type and the battery and SIM tamper types below work the other way round:
            // status 0 means active.
            if ("gps_antena_tampered".equalsIgnoreCase(type)) {
                return (latestAlert != null && latestAlert.getStatus() == 0);
            }
            if ("service_due".equalsIgnoreCase(type)) {
                return (latestAlert != null && latestAlert.getStatus() == 1);
            }
            // Event types: the row is active while any unseen record exists, whatever the latest
            // record's status.
            if ("fuel_level_change".equalsIgnoreCase(type)) {
                return (alerts != null && alerts.size() > 0);
            }
            if ("vehicle_moving_engine_off"
                    .equalsIgnoreCase(type)) {
                return (alerts != null && alerts.size() > 0);
            }
            if ("vehicle_not_moving_engine_on"
                    .equalsIgnoreCase(type)) {
                return (alerts != null && alerts.size() > 0);
            }
            if ("vehicle_battery_presence".equalsIgnoreCase(type)) {
                return (latestAlert != null && latestAlert.getStatus() == 0);
            }
            if ("sim_card_tamper".equalsIgnoreCase(type)) {
                return (latestAlert != null && latestAlert.getStatus() == 0);
            }
            if ("sim_cover_tamper".equalsIgnoreCase(type)) {
                return (latestAlert != null && latestAlert.getStatus() == 0);
            }
            if ("job_timer_cleared".equalsIgnoreCase(type)) {
                return (alerts != null && alerts.size() > 0);
            }

            if ("key_removed".equalsIgnoreCase(type)) {
                return (alerts != null && alerts.size() > 0);
            }

        } else if (selectedMachine instanceof CombineMachine) {

            // Same rules as the tractor branch, plus the combine-only threshing type at the end.
            if ("battery_charge_error".equalsIgnoreCase(type)) {
                return (latestAlert != null && latestAlert.getStatus() == 1);
            }
            // now check for other alert types
            if ("engine_oil_pressure_low".equalsIgnoreCase(type)) {
                return (latestAlert != null && latestAlert.getStatus() == 1);
            }
            if ("air_filter_restrict".equalsIgnoreCase(type)) {
                return (latestAlert != null && latestAlert.getStatus() == 1);
            }
            if ("engine_coolant_temperature_high".equalsIgnoreCase(type)) {
                return (latestAlert != null && latestAlert.getStatus() == 1);
            }
            if ("low_fuel_level".equalsIgnoreCase(type)) {
                return (latestAlert != null && latestAlert.getStatus() == 1);
            }
            if ("gps_antena_tampered".equalsIgnoreCase(type)) {
                return (latestAlert != null && latestAlert.getStatus() == 0);
            }
            if ("service_due".equalsIgnoreCase(type)) {
                return (latestAlert != null && latestAlert.getStatus() == 1);
            }
            if ("fuel_level_change".equalsIgnoreCase(type)) {
                return (alerts != null && alerts.size() > 0);
            }
            if ("vehicle_moving_engine_off"
                    .equalsIgnoreCase(type)) {
                return (alerts != null && alerts.size() > 0);
            }
            if ("vehicle_not_moving_engine_on"
                    .equalsIgnoreCase(type)) {
                return (alerts != null && alerts.size() > 0);
            }
            if ("vehicle_battery_presence".equalsIgnoreCase(type)) {
                return (latestAlert != null && latestAlert.getStatus() == 0);
            }
            if ("sim_card_tamper".equalsIgnoreCase(type)) {
                return (latestAlert != null && latestAlert.getStatus() == 0);
            }
            if ("sim_cover_tamper".equalsIgnoreCase(type)) {
                return (latestAlert != null && latestAlert.getStatus() == 0);
            }
            if ("job_timer_cleared".equalsIgnoreCase(type)) {
                return (alerts != null && alerts.size() > 0);
            }

            if ("key_removed".equalsIgnoreCase(type)) {
                return (alerts != null && alerts.size() > 0);
            }
            // Only combines list this event type, so it is inactive for a tractor.
            if ("threshing_on_acre_off".equalsIgnoreCase(type)) {
                return (alerts != null && alerts.size() > 0);
            }

        }

        // Reached for any type not listed above.
        return false;

    }

    /**
     * Returns true as soon as any machine other than the selected one has a non-empty unseen list.
     * If selectedMachine is null, equals never matches it, so every machine is checked. Any
     * exception is printed and the method returns false.
     */
    public final boolean hasOtherMachinesWithAlerts() {
        boolean result = false;

        try {
            if (machineAlertMap != null) {
                Iterator<Map.Entry<Machine, ArrayList<AlertRecord>>> iterator = machineAlertMap
                        .entrySet().iterator();

                while (iterator.hasNext()) {
                    Map.Entry<Machine, ArrayList<AlertRecord>> pairs = iterator
                            .next();

                    Machine key = pairs.getKey();
                    ArrayList<AlertRecord> value = pairs.getValue();

                    // The selected machine is skipped, since only other machines make the drawer
                    // worth showing on back.
                    if (key.equals(selectedMachine)) {

                    } else {
                        if (value != null && value.size() > 0) {
                            return true;
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    // inner adapter class
    public class AlertRowAdapter extends BaseAdapter {

        /**
         * Same list object as alertRows, because populateAlertList passes that list in.
         */
        public ArrayList<AlertRow> rows;
        public LayoutInflater inflater;
        public Context context;

        public AlertRowAdapter(Context context, ArrayList<AlertRow> rows) {
            this.context = context;
            this.rows = rows;
            inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return this.rows.size();
        }

        @Override
        public AlertRow getItem(int index) {
            return this.rows.get(index);
        }

        @Override
        public long getItemId(int rowId) {
            return rowId;
        }

        @Override
        public View getView(int index, View rowView, ViewGroup parent) {

            // A new view is inflated for every row, and the recycled rowView passed in is not
            // reused.
            rowView = inflater.inflate(R.layout.alert_list_row, parent, false);

            ImageView rowIcon = (ImageView) rowView
                    .findViewById(R.id.img_alert_list_row);

            TextView rowLabel = (TextView) rowView
                    .findViewById(R.id.tv_alert_list_row_type);

            TextView rowCount = (TextView) rowView
                    .findViewById(R.id.tv_alert_list_row_unseen_count);

            AlertRow alertRow = rows.get(index);

            String type = alertRow.type;

            // The label and icon depend on the selected machine's kind. A type that matches no
            // branch keeps the layout's default icon.
            if (selectedMachine instanceof TractorMachine) {
                rowLabel.setText(alertFormatter.getAlertLabel(context, type));

                // The active flag from shouldShowAsActive picks the red set here. Event types are
                // handled after the badge code.
                if (alertRow.active) {
                    if (type.equalsIgnoreCase("vehicle_battery_presence")) {
                        rowIcon.setImageResource(R.drawable.vehicle_battery_removed_red);
                    } else if (type.equalsIgnoreCase("sim_cover_tamper")) {
                        rowIcon.setImageResource(R.drawable.nosimred);
                    } else if (type.equalsIgnoreCase("sim_card_tamper")) {
                        rowIcon.setImageResource(R.drawable.nosimred);
                    } else if (type.equalsIgnoreCase("battery_charge_error")) {
                        rowIcon.setImageResource(R.drawable.vehicle_battery_removed_red);
                    } else if (type.equalsIgnoreCase("engine_oil_pressure_low")) {
                        rowIcon.setImageResource(R.drawable.engine_oil_pressure_red);
                    } else if (type.equalsIgnoreCase("air_filter_restrict")) {
                        rowIcon.setImageResource(R.drawable.air_filter_red);
                    } else if (type
                            .equalsIgnoreCase("engine_coolant_temperature_high")) {
                        rowIcon.setImageResource(R.drawable.coolant_temp_red);
                    } else if (type.equalsIgnoreCase("low_fuel_level")) {
                        rowIcon.setImageResource(R.drawable.fuel_level_red);
                    } else if (type.equalsIgnoreCase("service_due")) {
                        rowIcon.setImageResource(R.drawable.service_due_red);
                    } else if (type.equalsIgnoreCase("fuel_level_change")) {

                        // For fuel_level_change this early pick is replaced by the count-based
                        // choice further down.
                        rowIcon.setImageResource(R.drawable.fuel_level_r);
                    } else if (type.equalsIgnoreCase("gps_antena_tampered")) {

                        rowIcon.setImageResource(R.drawable.gps_antena_tamp_red);
                    }
                } else {
                    if (type.equalsIgnoreCase("vehicle_battery_presence")) {
                        rowIcon.setImageResource(R.drawable.vehicle_battery_removed_green);
                    } else if (type.equalsIgnoreCase("sim_cover_tamper")) {
                        rowIcon.setImageResource(R.drawable.sim_green);
                    } else if (type.equalsIgnoreCase("sim_card_tamper")) {
                        rowIcon.setImageResource(R.drawable.sim_green);
                    } else if (type.equalsIgnoreCase("battery_charge_error")) {
                        rowIcon.setImageResource(R.drawable.batterychargegreen);
                    } else if (type.equalsIgnoreCase("engine_oil_pressure_low")) {
                        rowIcon.setImageResource(R.drawable.engine_oil_pressure_green);
                    } else if (type.equalsIgnoreCase("air_filter_restrict")) {
                        rowIcon.setImageResource(R.drawable.air_filter_green);
                    } else if (type.equalsIgnoreCase("engine_coolant_temperature_high")) {
                        rowIcon.setImageResource(R.drawable.coolant_temp_green);
                    } else if (type.equalsIgnoreCase("low_fuel_level")) {
                        rowIcon.setImageResource(R.drawable.fuel_level_green);
                    } else if (type.equalsIgnoreCase("service_due")) {
                        rowIcon.setImageResource(R.drawable.service_due_green);
                    } else if (type.equalsIgnoreCase("fuel_level_change")) {
                        rowIcon.setImageResource(R.drawable.fuel_level_green);
                    } else if (type.equalsIgnoreCase("gps_antena_tampered")) {
                        rowIcon.setImageResource(R.drawable.gps_antena_tamp_green);
                    }
                }

            } else if (selectedMachine instanceof CombineMachine) {
                rowLabel.setText(alertFormatter.getAlertLabel(context, type));

                // Combine icons are the same as the tractor ones, except for the extra threshing
                // type.
                if (alertRow.active) {
                    if (type.equalsIgnoreCase("vehicle_battery_presence")) {
                        rowIcon.setImageResource(R.drawable.vehicle_battery_removed_red);
                    } else if (type.equalsIgnoreCase("sim_cover_tamper")) {
                        rowIcon.setImageResource(R.drawable.nosimred);
                    } else if (type.equalsIgnoreCase("sim_card_tamper")) {
                        rowIcon.setImageResource(R.drawable.nosimred);
                    } else if (type.equalsIgnoreCase("battery_charge_error")) {
                        rowIcon.setImageResource(R.drawable.vehicle_battery_removed_red);
                    } else if (type.equalsIgnoreCase("engine_oil_pressure_low")) {
                        rowIcon.setImageResource(R.drawable.engine_oil_pressure_red);
                    } else if (type.equalsIgnoreCase("air_filter_restrict")) {
                        rowIcon.setImageResource(R.drawable.air_filter_red);
                    } else if (type
                            .equalsIgnoreCase("engine_coolant_temperature_high")) {
                        rowIcon.setImageResource(R.drawable.coolant_temp_red);
                    } else if (type.equalsIgnoreCase("low_fuel_level")) {
                        rowIcon.setImageResource(R.drawable.fuel_level_red);
                    } else if (type.equalsIgnoreCase("service_due")) {
                        rowIcon.setImageResource(R.drawable.service_due_red);
                    } else if (type.equalsIgnoreCase("fuel_level_change")) {

                        rowIcon.setImageResource(R.drawable.fuel_level_r);
                    } else if (type.equalsIgnoreCase("gps_antena_tampered")) {

                        rowIcon.setImageResource(R.drawable.gps_antena_tamp_red);
                    }

                    else if (type
                            .equalsIgnoreCase("threshing_on_acre_off")) {

                        rowIcon.setImageResource(R.drawable.threshing_on_acre_off_red);
                    }
                } else {
                    if (type.equalsIgnoreCase("vehicle_battery_presence")) {
                        rowIcon.setImageResource(R.drawable.vehicle_battery_removed_green);
                    } else if (type.equalsIgnoreCase("sim_cover_tamper")) {
                        rowIcon.setImageResource(R.drawable.sim_green);
                    } else if (type.equalsIgnoreCase("sim_card_tamper")) {
                        rowIcon.setImageResource(R.drawable.sim_green);
                    } else if (type.equalsIgnoreCase("battery_charge_error")) {
                        rowIcon.setImageResource(R.drawable.batterychargegreen);
                    } else if (type.equalsIgnoreCase("engine_oil_pressure_low")) {
                        rowIcon.setImageResource(R.drawable.engine_oil_pressure_green);
                    } else if (type.equalsIgnoreCase("air_filter_restrict")) {
                        rowIcon.setImageResource(R.drawable.air_filter_green);
                    } else if (type.equalsIgnoreCase("engine_coolant_temperature_high")) {
                        rowIcon.setImageResource(R.drawable.coolant_temp_green);
                    } else if (type.equalsIgnoreCase("low_fuel_level")) {
                        rowIcon.setImageResource(R.drawable.fuel_level_green);
                    } else if (type.equalsIgnoreCase("service_due")) {
                        rowIcon.setImageResource(R.drawable.service_due_green);
                    } else if (type.equalsIgnoreCase("fuel_level_change")) {

                        rowIcon.setImageResource(R.drawable.fuel_level_green);
                    } else if (type.equalsIgnoreCase("gps_antena_tampered")) {

                        rowIcon.setImageResource(R.drawable.gps_antena_tamp_green);
                    }

                    else if (type
                            .equalsIgnoreCase("threshing_on_acre_off")) {

                        rowIcon.setImageResource(R.drawable.threshing_on_acre_off_green);
                    }

                }
            }

            // Stays 0 when the row's list is null, so the event icons below fall back to green. In
            // that case the badge keeps its layout default visibility.
            Integer count = 0;
            ArrayList<AlertRecord> alerts = alertRow.alerts;

            if (alerts != null) {
                count = alerts.size();

                // INVISIBLE keeps the badge's space in the row. Counts above 99 are capped in the
                // text, for example 150 shows "99+" and 7 shows "7".
                if (count > 0) {
                    rowCount.setVisibility(View.VISIBLE);
                    if (count > 99) {
                        rowCount.setText("99+");
                    } else {
                        rowCount.setText(String.valueOf(count));
                    }
                } else {
                    rowCount.setVisibility(View.INVISIBLE);
                }
            }

            // Event types take their icon from the unseen count, not the active flag. Any count
            // above zero gives red.
            if (selectedMachine instanceof TractorMachine) {
                if (type.equalsIgnoreCase("vehicle_moving_engine_off")) {

                    if (count > 0) {
                        rowIcon.setImageResource(R.drawable.vehicle_moving_engine_off_red);
                    } else {
                        rowIcon.setImageResource(R.drawable.vehicle_moving_engine_off_green);

                    }

                } else if (type.equalsIgnoreCase("job_timer_cleared")) {
                    if (count > 0) {
                        rowIcon.setImageResource(R.drawable.job_timer_red);
                    } else {
                        rowIcon.setImageResource(R.drawable.job_timer_green);

                    }

                } else if (type.equalsIgnoreCase("key_removed")) {
                    if (count > 0) {
                        rowIcon.setImageResource(R.drawable.key_r_r);
                    } else {
                        rowIcon.setImageResource(R.drawable.key_r_g);

                    }

                } else if (type.equalsIgnoreCase("fuel_level_change")) {
                    if (count > 0) {
                        rowIcon.setImageResource(R.drawable.fuel_level_r);
                    } else {
                        rowIcon.setImageResource(R.drawable.fuel_level_g);

                    }

                } else if (type.equalsIgnoreCase("vehicle_not_moving_engine_on")) {
                    if (count > 0) {
                        rowIcon.setImageResource(R.drawable.vehicle_not_moving_engine_on_red);
                    } else {
                        rowIcon.setImageResource(R.drawable.vehicle_not_moving_engine_on_green);

                    }

                }
            } else if (selectedMachine instanceof CombineMachine) {
                // Combines use their own moving and not-moving icons, but the same job timer, key
                // and fuel icons.
                if (type.equalsIgnoreCase("vehicle_moving_engine_off")) {

                    if (count > 0) {
                        rowIcon.setImageResource(R.drawable.combine_moving_engine_off_red);
                    } else {
                        rowIcon.setImageResource(R.drawable.combine_moving_engine_off_green);

                    }

                } else if (type.equalsIgnoreCase("job_timer_cleared")) {
                    if (count > 0) {
                        rowIcon.setImageResource(R.drawable.job_timer_red);
                    } else {
                        rowIcon.setImageResource(R.drawable.job_timer_green);

                    }

                }

                else if (type.equalsIgnoreCase("key_removed")) {
                    if (count > 0) {
                        rowIcon.setImageResource(R.drawable.key_r_r);
                    } else {
                        rowIcon.setImageResource(R.drawable.key_r_g);

                    }

                } else if (type.equalsIgnoreCase("vehicle_not_moving_engine_on")) {
                    if (count > 0) {
                        rowIcon.setImageResource(R.drawable.combine_not_moving_engine_on_red);
                    } else {
                        rowIcon.setImageResource(R.drawable.combine_not_moving_engine_on_green);

                    }

                } else if (type.equalsIgnoreCase("fuel_level_change")) {
                    if (count > 0) {
                        rowIcon.setImageResource(R.drawable.fuel_level_r);
                    } else {
                        rowIcon.setImageResource(R.drawable.fuel_level_g);

                    }

                } else if (type.equalsIgnoreCase("threshing_on_acre_off")) {
                    if (count > 0) {
                        rowIcon.setImageResource(R.drawable.threshing_on_acre_off_red);
                    } else {
                        rowIcon.setImageResource(R.drawable.threshing_on_acre_off_green);

                    }

                }
            }

            return rowView;
        }
    }

    /**
     * Appends a usage message for the given machine.
     */
    public final void recordUsageMessage(Machine mySelectedMachine) {

        try {

            // A null machine makes getTeleDevNo throw NullPointerException, which is caught and
            // printed.
            AppHelper.appendUsageMsg(context,
                    mySelectedMachine.getTeleDevNo(),
                    "AcreageReportDBUtilsMachine");

        } catch (NullPointerException e) {

            e.printStackTrace();
        }

    }

    /**
     * Drawer adapter for one machine list, showing a kind icon, the name and the stored unseen
     * count. Row views are recycled through a ViewHolder kept in the view's tag.
     */
    public class MachineDrawerAdapter extends BaseAdapter {
        public LayoutInflater inflater;
        public Context context;
        public ArrayList<Machine> machines;

        public MachineDrawerAdapter(Context context, ArrayList<Machine> machines) {

            this.context = context;

            this.inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            this.machines = machines;
        }

        @Override
        public int getCount() {
            return this.machines.size();
        }

        @Override
        public Machine getItem(int index) {
            return this.machines.get(index);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int index, View convertView, ViewGroup parent) {

            ViewHolder viewHolder = null;

            // A holder is created only for a newly inflated view. A recycled view already carries
            // one.
            if (convertView == null) {

                convertView = this.inflater.inflate(
                        R.layout.drawer_item_alert_layout, parent, false);

                viewHolder = new ViewHolder();

                viewHolder.iconView = (ImageView) convertView
                        .findViewById(R.id.iv_drawer_layout);

                viewHolder.nameView = (TextView) convertView
                        .findViewById(R.id.tv_drawer_layout_machine_name);

                viewHolder.countView = (TextView) convertView
                        .findViewById(R.id.tv_drawer_layout_alert_count);

                convertView.setTag(viewHolder);

            }
            Integer count;

            Machine machine = this.machines.get(index);

            // Read back in both cases, so the new and the recycled paths share the code below.
            viewHolder = (ViewHolder) convertView.getTag();

            if (machine instanceof TractorMachine) {
                viewHolder.iconView.setImageResource(R.drawable.tractor);
            } else if (machine instanceof CombineMachine) {
                viewHolder.iconView.setImageResource(R.drawable.combine11);
            }
            viewHolder.nameView.setText(machine.getName());

            Logger.info(TAG,
                    "in getView of AlertDrawerHashMapAdapter."
                            + " machineName: " + machine.getName() + "  AlertCount(): " + machine.getUnseenAlertCount());

            // The stored count is set by setUnseenAlertCounts or by the refresh paths.
            // machineAlertMap is not read here.
            count = machine.getUnseenAlertCount();

            // Same badge rules as the alert rows: hidden at zero, capped at "99+". For example,
            // 100 shows "99+".
            if (count > 0) {
                if (count > 99) {
                    viewHolder.countView.setText("99+");
                } else {
                    viewHolder.countView.setText(String.valueOf(count));
                }
                viewHolder.countView.setVisibility(View.VISIBLE);
            } else {
                viewHolder.countView.setVisibility(View.INVISIBLE);
            }

            return convertView;
        }

        /**
         * Holds the three views of a drawer row so findViewById runs only when the row is
         * inflated.
         */
        public class ViewHolder {
            public TextView nameView;
            public TextView countView;
            public ImageView iconView;
        }
    }

    /**
     * Copies each machine's unseen list size from machineAlertMap onto the machine, using 0 when
     * it has no entry. For example, a list of 3 records sets 3. Exceptions, including one from a
     * null list argument, are printed and logged, and the counts set so far remain.
     */
    public final void setUnseenAlertCounts(ArrayList<Machine> machines) {
        Logger.verbose(TAG, "in setUnseenAlertCount_InMachineClass_ForAllMachines");

        try {
            ArrayList<AlertRecord> machineAlertList;

            for (Machine machine : machines) {

                machineAlertList = machineAlertMap.get(machine);

                if (machineAlertList != null) {

                    machine.setUnseenAlertCount(machineAlertList.size());
                } else {
                    machine.setUnseenAlertCount(0);
                }

            }

        } catch (Exception e) {
            e.printStackTrace();

            Logger.warning(TAG, "in setUnseenAlertCount_InMachineClass_ForAllMachines. Exception: " + e.getMessage());
        }
    }

    public final void openDrawerContainer() {
        // Opening does not change the lock mode. Only checkShowDrawer locks the drawer.
        drawerLayout.openDrawer(drawerContainer);
    }

    public final void closeDrawerContainer() {
        drawerLayout.closeDrawer(drawerContainer);
    }

    public class TractorDrawerClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> listView, View view, int index,
                                long id) {
            try {

                // 0 is DrawerLayout.LOCK_MODE_UNLOCKED, which releases the lock that
                // checkShowDrawer may have set.
                drawerLayout.setDrawerLockMode(0);

                selectedMachine = tractorMachines.get(index);

                AppState.lastSelectedMachine = selectedMachine;
                AppState.selectedMachine = selectedMachine;

                alertFormatter = new LocalizedStrings();
                locationCache = TractorRepository.getInstance(context);
                alertRepository = TractorAlertStore.getInstance(context);


                // Saving the id and kind lets checkShowDrawer find this machine on a later launch.
                AppHelper.setGlobalSelectedMachineId(context,
                        selectedMachine.getId());
                AppHelper.setGlobalSelectedMachineType(context, MachineType.Tractor);

                headerTextView.setText(headerLabel + " "
                        + selectedMachine.getName());

                closeDrawerContainer();

                // Runs after alertRepository is switched above, so the query reads the tractor
                // store.
                new AlertQueryTask(selectedMachine,
                        AlertQuery.GET_UNSEEN_ALERT_OF_ALL_TYPE_FOR_MACHINE)
                        .execute();

                recordUsageMessage(selectedMachine);
                enableActionBarIconForDrawerClose();

            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    public class CombineDrawerClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> listView, View view, int index,
                                long id) {

            try {

                drawerLayout.setDrawerLockMode(0);

                selectedMachine = combineMachines.get(index);

                AppState.lastSelectedMachine = selectedMachine;
                AppState.selectedMachine = selectedMachine;

                alertFormatter = new CombineAlert();
                locationCache = CombineRepository.getInstance(context);
                // Switched before the query below so the background stage uses the combine store.
                alertRepository = CombineAlertStore.getInstance(context);

                AppHelper.setGlobalSelectedMachineId(context,
                        selectedMachine.getId());
                AppHelper.setGlobalSelectedMachineType(context, MachineType.Combine);

                headerTextView.setText(headerLabel + " "
                        + selectedMachine.getName());

                closeDrawerContainer();

                new AlertQueryTask(selectedMachine,
                        AlertQuery.GET_UNSEEN_ALERT_OF_ALL_TYPE_FOR_MACHINE)
                        .execute();

                recordUsageMessage(selectedMachine);

                enableActionBarIconForDrawerClose();

            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    public BroadcastReceiver mAlertAddReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.verbose(TAG,
                    "in onReceive() in BroadcastReceiver. intent: " + intent);

            // The action is matched ignoring case. The machine comes from
            // AppState.lastAlertMachine; the intent carries none.
            if ("jd.alert_added_action"
                    .equalsIgnoreCase(intent.getAction())) {

                // Machine set elsewhere in the app when the alert was stored. A null value means
                // nothing is refreshed.
                Machine broadcastForMachine = AppState.lastAlertMachine;

                if (broadcastForMachine != null) {

                    Logger.verbose(
                            TAG,
                            "in onReceive() in mAlertAddReceiver BroadcastReceiver. broadcastForMachine: "
                                    + broadcastForMachine.getName());

                    if (broadcastForMachine instanceof TractorMachine) {
                        Logger.verbose(TAG,
                                "in  mAlertAddReceiver. broadcastForMachine is tractor");

                        // Every machine of that kind is reloaded, not only the one that got the
                        // alert, and then its counts and drawer are updated.
                        machineAlertMap.putAll(TractorAlertStore.getInstance(AlertActivity.this.context).mapByMachine(tractorMachines));

                        setUnseenAlertCounts(tractorMachines);

                        initializeDrawerAdapterTractor(tractorMachines);

                    } else if (broadcastForMachine instanceof CombineMachine) {
                        Logger.verbose(TAG,
                                "in  mAlertAddReceiver. broadcastForMachine is combine");

                        machineAlertMap.putAll(CombineAlertStore.getInstance(AlertActivity.this.context).mapByMachine(combineMachines));

                        setUnseenAlertCounts(combineMachines);

                        initializeDrawerAdapterCombine(combineMachines);

                    }

                    if (selectedMachine != null) {

                        // The visible list is reloaded only when the new alert belongs to the
                        // machine on screen.
                        if (selectedMachine.equals(broadcastForMachine)) {
                            Logger.verbose(
                                    TAG,
                                    "in  mAlertAddReceiver. broadcastForMachine is same as selected machine");

                            new AlertQueryTask(
                                    selectedMachine,
                                    AlertQuery.GET_UNSEEN_ALERT_OF_ALL_TYPE_FOR_MACHINE)
                                    .execute();
                        }
                    } else {
                        Logger.error(TAG,
                                "in  mAlertAddReceiver. mSelectedMachine is null");
                    }
                } else {
                    Logger.warning(TAG,
                            "in onReceive() in mAlertAddReceiver BroadcastReceiver. broadcastForMachine is null");
                }
            } else {
                Logger.warning(TAG,
                        "in onReceive in mAlertAddReceiver BroadcastReceiver. intent action:"
                                + intent.getAction());
            }
        }

    };

    /**
     * The two task stages, run in declaration order: unseen alerts grouped by type, then the
     * latest record per type.
     */
    public enum AlertQuery {
        GET_UNSEEN_ALERT_OF_ALL_TYPE_FOR_MACHINE, GET_LATEST_ALERT_OF_ALL_TYPE_FOR_SELECTED_MACHINE
    }

    /**
     * Runs one stage, taken from the field set in the constructor, against alertRepository off the
     * main thread. The first stage's onPostExecute starts the second stage for the same machine,
     * and the second one calls populateAlertList.
     */
    public class AlertQueryTask extends AsyncTask<AlertQuery, Void, Object> {
        public AlertQuery query;
        public Machine machine;

        public AlertQueryTask(Machine machine, AlertQuery query) {
            this.query = query;
            this.machine = machine;
        }

        @Override
        public Object doInBackground(AlertQuery... queries) {

            Object result = null;

            try {

                // The query comes from the field, so the varargs passed to execute are not used.
                switch (this.query) {

                    case GET_UNSEEN_ALERT_OF_ALL_TYPE_FOR_MACHINE:
                        // Written into the activity field from the background thread.
                        // onPostExecute then reads that field, not the returned result.
                        alertTypeMap = alertRepository.groupByKey(machine);
                        result = alertTypeMap;

                        break;
                    case GET_LATEST_ALERT_OF_ALL_TYPE_FOR_SELECTED_MACHINE:
                        latestAlertMap = alertRepository
                                .mapByKey(machine);

                        result = latestAlertMap;
                        break;
                    default:
                        break;
                }
            } catch (Exception e) {
                Logger.verbose(TAG,
                        "doInBackground in doInBackground in AsyncGetData: "
                                + e.getMessage());
                e.printStackTrace();

            }

            return result;
        }

        @Override
        public void onPostExecute(Object result) {

            super.onPostExecute(result);

            switch (this.query) {

                case GET_UNSEEN_ALERT_OF_ALL_TYPE_FOR_MACHINE:

                    // Checks the activity field, so the second stage starts unless groupByKey
                    // stored null.
                    if (AlertActivity.this.alertTypeMap != null) {
                        new AlertQueryTask(
                                this.machine,
                                AlertQuery.GET_LATEST_ALERT_OF_ALL_TYPE_FOR_SELECTED_MACHINE)
                                .execute();
                    } else {
                        Logger.warning(
                                TAG,
                                "in onPostExecute. mHashMap_AlertType_UnseenAlertList empty");
                    }

                    break;

                case GET_LATEST_ALERT_OF_ALL_TYPE_FOR_SELECTED_MACHINE:

                    // Rows are built only once both maps are available. A null latest map leaves
                    // the previous list on screen.
                    if (AlertActivity.this.latestAlertMap != null) {
                        populateAlertList();
                    } else {
                        Logger.warning(TAG,
                                "in onPostExecute. mHashMap_AlertType_LatestAlert empty");
                    }

                    break;

                default:
                    break;
            }

        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }

    }
}
