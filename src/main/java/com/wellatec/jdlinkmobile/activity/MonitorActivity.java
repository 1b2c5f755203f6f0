/*
 * Shows the latest engine readings of one selected tractor or combine on two gauges and a set of
 * text fields, with drawer lists of both machine types for switching between them. The machine to
 * show comes from AppState.selectedMachine, from the id and type saved through AppHelper, or from
 * a tap in the drawer, and each switch replaces the layout and rebinds every view. The update
 * button sends a Q10 SMS to the machine's device number; once the platform reports the SMS as
 * sent, MonitorUpdateTask polls AppState once a second until a Q10 reply, a B1 message or a
 * two-minute timeout, then reloads the machine from its repository and redraws it or shows a
 * status message. A local monitor-update broadcast also redraws the screen when the selected
 * machine's stored data changes. selectedMachine, activeList, dataSource, noParamValues and
 * updating are shared by the UI thread, the SMS receivers and the task's background thread.
 */
package com.wellatec.jdlinkmobile.activity;

import android.app.Activity;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.SmsManager;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.wellatec.jdlinkmobile.R;
import com.wellatec.jdlinkmobile.helper.GaugeView;

import app.adapter.MachineListAdapter;
import app.database.CombineRepository;
import app.database.LocationCache;
import app.database.TractorRepository;
import app.model.CombineMachine;
import app.model.Machine;
import app.model.TractorMachine;
import app.sms.SmsSender;
import app.state.AppState;
import app.util.AppConstants;
import app.util.AppHelper;
import app.util.DateUtils;
import app.util.Logger;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * The view fields are not final: every setContentView call swaps the layout, and initTractorViews
 * or initCombineViews then rebinds them to the new view tree.
 */
public class MonitorActivity extends AppCompatActivity {
    private static String TAG = MonitorActivity.class.getSimpleName();
    private GaugeView fuelGauge;
    private GaugeView ectGauge;
    private TextView ensDataText;
    private TextView enhDataText;
    private TextView shrDataText;
    private TextView jbtDataText;
    private TextView caDataText;
    private TextView headerText;
    private TextView thrRpmText;
    private TextView thrHrsText;
    /**
     * Progress accumulated as a float so that fractional steps add up; it is cast to int for the
     * dialog on each tick and reset to zero when the dialog is shown or cancelled.
     */
    private float progressValue;
    private TextView lastUpdatedText;
    private TextView messageText;
    private Handler handler;
    private Button updateButton;
    private int blackColor;
    private Context context;
    /**
     * True until a show method finds an ECT reading; handleUpdateClick uses it to decide whether
     * to apply the recency check before sending an SMS.
     */
    private Boolean noParamValues = true;
    private String lessTimeMessage;
    private ProgressDialog progressDialog;
    /**
     * Copied from the selected machine's device number by the show methods; sendUpdateSms sends
     * the Q10 request to this number.
     */
    private String phoneNumber;
    /**
     * Kept in step with AppState.selectedMachine by the drawer listeners and initSelectedView, and
     * replaced with a freshly loaded object after each reload.
     */
    public Machine selectedMachine;
    /**
     * Set without a trailing space in onCreate; the show methods trim it and append exactly one
     * space before the date.
     */
    private String lastUpdatedLabel;

    private ListView tractorListView; // in drawer layout
    private ListView combineListView; // in drawer layout
    /**
     * Set true by the delivery receiver and false once the send succeeds, so on a timeout it tells
     * whether the SMS reached the device without a reply.
     */
    protected boolean smsDelivered = false;
    private ActionBarDrawerToggle drawerToggle;
    private DrawerLayout drawerLayout;
    private RelativeLayout drawerRelativeLayout;
    /**
     * Repository of the machine type on screen; doInBackground reloads all machines from it after
     * a Q10 reply.
     */
    private LocationCache dataSource;

    private ArrayList<Machine> tractorList;
    private ArrayList<Machine> combineList;
    /**
     * activeList is assigned directly from one of the two list fields rather than copied, so both
     * names refer to the same list until one of them is reassigned.
     */
    private ArrayList<Machine> activeList; // points to either tractorList or combineList, depending on the selected machine type
    private Resources resources;

    public static String getTag() {
        return TAG;
    }

    // Binds the views of the tractor layout
    private void initTractorViews() {

        // Must run right after setContentView, because findViewById searches only the current
        // layout; both gauges are reset to zero until a show method sets real values.
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        tractorListView = (ListView) findViewById(R.id.mDrawerListViewMonitorTractor);
        combineListView = (ListView) findViewById(R.id.mDrawerListViewMonitorCombine);

        drawerRelativeLayout = (RelativeLayout) findViewById(R.id.mDrawerRLMonitor);

        //listener to listen for the Drawer clicks
        tractorListView.setOnItemClickListener(new TractorDrawerClickListener());
        combineListView.setOnItemClickListener(new CombineDrawerClickListener());

        lastUpdatedText = (TextView) findViewById(R.id.mTvLastUpdatedTime);
        // Created on the UI thread, so the timeout that MonitorUpdateTask posts on it also runs on
        // the UI thread.
        handler = new Handler();
        fuelGauge = (GaugeView) findViewById(R.id.gauge_view_fuel);
        fuelGauge.setTargetValue(0);
        ectGauge = (GaugeView) findViewById(R.id.gauge_view_ect);
        ectGauge.setTargetValue(0);

        messageText = (TextView) findViewById(R.id.mTvMessage);
        headerText = (TextView) findViewById(R.id.mMonitorHeader);
        updateButton = (Button) findViewById(R.id.update_button);
        ensDataText = (TextView) findViewById(R.id.txt_ens_data);
        enhDataText = (TextView) findViewById(R.id.txt_enh_data);
        shrDataText = (TextView) findViewById(R.id.txt_shr_data);
        jbtDataText = (TextView) findViewById(R.id.txt_jbt_data);
        caDataText = (TextView) findViewById(R.id.txt_ca_data);
        updateButton.setOnClickListener(v -> handleUpdateClick());

        // Needs the context field, which onCreate assigns before the first call.
        blackColor = ContextCompat.getColor(context, R.color.black);

        // A new dialog instance is created for each layout bind; showProgressDialog and
        // cancelProgressDialog work on whichever instance the field holds.
        progressDialog = new ProgressDialog(new ContextThemeWrapper(context, R.style.Theme_AppCompat_Dialog));
    }

    // Binds the views of the combine layout
    private void initCombineViews() {
        // Binds the same view ids as initTractorViews plus the two threshing fields; if the
        // combine layout lacked any of these ids, findViewById would return null and the listener
        // and gauge calls below would throw a NullPointerException.
        thrRpmText = (TextView) findViewById(R.id.mTxtThrRPM);
        thrHrsText = (TextView) findViewById(R.id.mTxtThrHrs);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        tractorListView = (ListView) findViewById(R.id.mDrawerListViewMonitorTractor);
        combineListView = (ListView) findViewById(R.id.mDrawerListViewMonitorCombine);

        drawerRelativeLayout = (RelativeLayout) findViewById(R.id.mDrawerRLMonitor);

        //listener to listen for the Drawer clicks
        tractorListView.setOnItemClickListener(new TractorDrawerClickListener());
        combineListView.setOnItemClickListener(new CombineDrawerClickListener());

        lastUpdatedText = (TextView) findViewById(R.id.mTvLastUpdatedTime);
        handler = new Handler();
        fuelGauge = (GaugeView) findViewById(R.id.gauge_view_fuel);
        fuelGauge.setTargetValue(0);
        ectGauge = (GaugeView) findViewById(R.id.gauge_view_ect);
        ectGauge.setTargetValue(0);

        messageText = (TextView) findViewById(R.id.mTvMessage);
        headerText = (TextView) findViewById(R.id.mMonitorHeader);
        updateButton = (Button) findViewById(R.id.update_button);
        ensDataText = (TextView) findViewById(R.id.txt_ens_data);
        enhDataText = (TextView) findViewById(R.id.txt_enh_data);
        shrDataText = (TextView) findViewById(R.id.txt_shr_data);
        jbtDataText = (TextView) findViewById(R.id.txt_jbt_data);
        caDataText = (TextView) findViewById(R.id.txt_ca_data);
        updateButton.setOnClickListener(v -> handleUpdateClick());

        blackColor = ContextCompat.getColor(context, R.color.black);

        progressDialog = new ProgressDialog(new ContextThemeWrapper(context, R.style.Theme_AppCompat_Dialog));
    }

    /**
     * Builds a new adapter over combineList for the combine drawer list; a null list only logs a
     * warning and leaves the list view without an adapter.
     */
    private void initCombineAdapter() {
        //putting combine into drawer in its own adapter
        try {
            if (combineList != null) {

                MachineListAdapter combineAdapter = new MachineListAdapter(MonitorActivity.this.context, combineList);
                combineListView.setAdapter(combineAdapter);
            } else {
                Logger.logWarning(TAG, "in initializeDrawerAdapterCombine. mCombineList shouldn't have been null");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same as initCombineAdapter, but for tractorList and the tractor drawer list view.
     */
    private void initTractorAdapter() {
        try {
            if (tractorList != null) {
                MachineListAdapter monitorParamsAdapter = new MachineListAdapter(MonitorActivity.this.context, tractorList);
                tractorListView.setAdapter(monitorParamsAdapter);
            } else {
                Logger.logWarning(TAG, "in initializeDrawerAdapterTractor. mTractorList shouldn't have been null");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles a tap in the tractor drawer list. It switches the data source and the selection,
     * saves the choice, swaps in the tractor layout, rebinds everything and shows the tapped
     * tractor.
     */
    private class TractorDrawerClickListener implements ListView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            try {
                Logger.logInfo(TAG, "in DrawerItemClickListenerTractor");

                // Switched first so that a later MonitorUpdateTask reloads tractors, not combines.
                MonitorActivity.this.dataSource = TractorRepository.getInstance(MonitorActivity.this.context);
                MonitorActivity.this.activeList = tractorList;
                // The position indexes tractorList directly, because the tractor adapter was built
                // over that same list.
                MonitorActivity.this.selectedMachine = activeList.get(position);
                AppState.selectedMachine = selectedMachine;

                // Saved so that initSelectedView can restore this tractor from the stored id and
                // type when AppState.selectedMachine is null.
                AppHelper.setGlobalSelectedMachineId(MonitorActivity.this.context, MonitorActivity.this.selectedMachine.getId());
                AppHelper.setGlobalSelectedMachineType(MonitorActivity.this.context, AppConstants.MachineType.Tractor);

                // Replacing the layout detaches every previously bound view, so the views, the
                // drawer toggle and both adapters must all be set up again before any data is
                // shown.
                MonitorActivity.this.setContentView(R.layout.monitor_layout_tractor);
                MonitorActivity.this.initTractorViews();
                try {
                    // The toggle must be rebuilt against the new drawer layout; a failure here is
                    // only printed, so the adapters and readings are still shown.
                    MonitorActivity.this.initActionBarDrawer2();
                    MonitorActivity.this.drawerToggle.syncState();

                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Both adapters are reattached because the new layout contains both drawer lists.
                MonitorActivity.this.initTractorAdapter();
                MonitorActivity.this.initCombineAdapter();
                MonitorActivity.this.showTractorParams();
                MonitorActivity.this.callMachine();
                MonitorActivity.this.headerText.setText(selectedMachine.getName());

                // Unlocks the drawer, which initSelectedView locks open when no saved machine
                // could be found.
                drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
                MonitorActivity.this.enableActionBarHomeIcon();

            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Mirrors TractorDrawerClickListener for combines: the combine repository, combineList, the
     * combine layout and showCombineParams.
     */
    private class CombineDrawerClickListener implements ListView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            try {
                Logger.logInfo(TAG, "in DrawerItemClickListenerCombine");

                MonitorActivity.this.dataSource = CombineRepository.getInstance(MonitorActivity.this.context);
                MonitorActivity.this.activeList = combineList;
                MonitorActivity.this.selectedMachine = activeList.get(position);
                AppState.selectedMachine = selectedMachine;

                AppHelper.setGlobalSelectedMachineId(MonitorActivity.this.context, MonitorActivity.this.selectedMachine.getId());
                AppHelper.setGlobalSelectedMachineType(MonitorActivity.this.context, AppConstants.MachineType.Combine);

                MonitorActivity.this.setContentView(R.layout.monitor_layout_combine);
                MonitorActivity.this.initCombineViews();

                try {
                    MonitorActivity.this.initActionBarDrawer2();
                    MonitorActivity.this.drawerToggle.syncState();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                MonitorActivity.this.initTractorAdapter();
                MonitorActivity.this.initCombineAdapter();
                MonitorActivity.this.showCombineParams();
                MonitorActivity.this.callMachine();
                MonitorActivity.this.headerText.setText(selectedMachine.getName());

                drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
                MonitorActivity.this.enableActionBarHomeIcon();
            } catch (Exception ex) {
                ex.printStackTrace();
            }

        }


    }

    // Returns true when the last update of the selected machine is too recent to request another one
    private boolean isRecentlyUpdated() {
        // Any exception, for example from a null selection, makes the method return true, so
        // handleUpdateClick refuses to send an SMS when the last update time cannot be read.
        boolean isTimeLess = false;
        try {

            // Passes the selected machine's last update time in milliseconds and 360 to
            // DateUtils.isTimeLessThan2, whose result becomes the return value.
            isTimeLess = DateUtils.isTimeLessThan2(selectedMachine.getLastUpdatedMillis(), 360);
            Logger.logInfo(TAG, "in isLastUpdatedTimeGreaterThanSixMnute. using isTimeLessThan(). isTimeLess: " + isTimeLess);

        } catch (Exception e) {
            e.printStackTrace();
            isTimeLess = true;
        }
        return isTimeLess;
    }


    // Records a monitor usage entry for the selected machine
    private void callMachine() {
        // Appends a usage entry tagged "M" with the machine's device number; a
        // NullPointerException, such as from a null selection, is printed and otherwise ignored.
        try {
            AppHelper.appendUsageMsg(context, selectedMachine.getTeleDevNo(), "M");

        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }


    /**
     * Fills the combine layout from selectedMachine: gauges and text fields when an ECT reading
     * exists, dashes otherwise, then the last-updated line. It requires initCombineViews to have
     * run, since it uses the threshing fields.
     */
    public void showCombineParams() {
        Logger.logDebug(TAG, "in showParamValuesOfSelectedCombine");

        // Takes the device number even when there are no readings, so the update button can still
        // send the first request.
        phoneNumber = selectedMachine.getTeleDevNo();

        // The ECT value alone decides whether the machine counts as having readings; the other
        // fields are not checked one by one.
        if (selectedMachine.getEct() != null) {
            Logger.logDebug(TAG, "in showParamValuesOfSelectedCombine. in if");
            // ect gauge value = (saved_ect_val - 50) * 1.48
            double speed = Integer.parseInt(selectedMachine.getEct()) - 50;
            speed *= 1.48;
            //Set target value for gauge view
            ectGauge.setTargetValue((float) speed);

            //set fuel gauge
            float fuelValue = Integer.parseInt(selectedMachine.getFuelLevel());
            fuelGauge.setTargetValue(fuelValue);

            //set the rest of the values
            ensDataText.setText(selectedMachine.getEnsData());
            enhDataText.setText(selectedMachine.getEnhData());
            shrDataText.setText(selectedMachine.getShrData());
            jbtDataText.setText(selectedMachine.getJbtData());

            caDataText.setText(selectedMachine.getCaData());
            Logger.logInfo(TAG, "in showParamValuesOfSelectedCombine. in else of (FLAG_SHOWING_OLD_VALUE == true)");
            ensDataText.setTextColor(blackColor);
            enhDataText.setTextColor(blackColor);
            shrDataText.setTextColor(blackColor);
            jbtDataText.setTextColor(blackColor);
            thrRpmText.setTextColor(blackColor);
            thrHrsText.setTextColor(blackColor);

            caDataText.setTextColor(blackColor);
            // JBT value is shown as hundredths with the decimal point replaced by a colon
            Float clearedAtFlt = Float.parseFloat(selectedMachine.getJbtData()) / 100.0F;
            Logger.logWarning(TAG, "in showParamValuesOfSelectedCombine. clearedAtFlt: " + clearedAtFlt);
            // Locale.US keeps the decimal separator a dot, which the replaceFirst pattern below
            // relies on.
            String formattedValue = String.format(Locale.US, "%.2f", clearedAtFlt);
            Logger.logWarning(TAG, "in showParamValuesOfSelectedCombine. formattedValue: " + formattedValue);
            String colonAddedStr = formattedValue.replaceFirst("\\.", ":");
            Logger.logWarning(TAG, "in showParamValuesOfSelectedCombine. colonAddedStr: " + colonAddedStr);
            jbtDataText.setText(colonAddedStr);

            thrRpmText.setText(selectedMachine.getThrRpm());
            thrHrsText.setText(selectedMachine.getThrHrs());
            // Marks readings as present, so the next update click goes through the recency check.
            noParamValues = false;


            /*if parameters values are not received then showing dash (-)*/
        } else {
            Logger.logDebug(TAG, "in showParamValuesOfSelectedCombine. in else");
            // Without an ECT reading every field, including the two threshing fields, shows a dash
            // and both gauges drop to zero.
            noParamValues = true;

            ectGauge.setTargetValue(0);

            try {
                fuelGauge.setTargetValue(0);
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            ensDataText.setText("-");
            enhDataText.setText("-");
            shrDataText.setText("-");
            jbtDataText.setText("-");
            thrRpmText.setText("-");
            thrHrsText.setText("-");
            caDataText.setText("-");
        }

        if (selectedMachine.getDate() != null) {
            Logger.logDebug(TAG, "in showParamValuesOfSelectedCombine. in if date");
            // Ensures exactly one space between the label and the date: onCreate stores the label
            // without a trailing space, and each call trims it and adds one.
            if (TextUtils.isEmpty(lastUpdatedLabel)) {
                lastUpdatedLabel = getString(R.string.last_updated_label) + " ";
            } else
                lastUpdatedLabel = lastUpdatedLabel.trim() + " ";
            // The time part is produced by DateUtils.formatTime12h from the machine's stored time.
            String hourMinute = DateUtils.formatTime12h(selectedMachine.getTime());
            String monitorDateToFormat = selectedMachine.getDate();
            try {
                // Converts the stored ddMMyyyy date into dd-MM-yyyy for display; if parsing fails,
                // the raw stored string is shown unchanged.
                Date monitorDateTemp = new SimpleDateFormat("ddMMyyyy", Locale.getDefault()).parse(monitorDateToFormat);
                String modifiedMonitorDate = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault()).format(monitorDateTemp);
                monitorDateToFormat = modifiedMonitorDate;
            } catch (Exception e) {

                e.printStackTrace();
            }
            // Two spaces separate the date from the time.
            lastUpdatedText.setText(lastUpdatedLabel + monitorDateToFormat + "  " + hourMinute);
        } else {
            // Cleared so that a timestamp from a previously shown machine does not remain on
            // screen.
            lastUpdatedText.setText("");
            Logger.logInfo(TAG, "in showParamValuesOfSelectedCombine. mSelectedMachine.getDate() null");
        }
    }


    /**
     * Same flow as showCombineParams for the tractor layout, without the threshing fields, so it
     * must run only after initTractorViews.
     */
    public void showTractorParams() {
        Logger.logDebug(TAG, "in showParamValuesOfSelectedTractor");

        phoneNumber = selectedMachine.getTeleDevNo();

        if (selectedMachine.getEct() != null) {
            Logger.logDebug(TAG, "in showParamValuesOfSelectedTractor. in if");
            // ect gauge value = (saved_ect_val - 50) * 1.48
            double speed = Integer.parseInt(selectedMachine.getEct()) - 50;
            speed *= 1.48;
            //Set target value for gauge view
            ectGauge.setTargetValue((float) speed);

            //set fuel gauge
            float fuelValue = Integer.parseInt(selectedMachine.getFuelLevel());
            fuelGauge.setTargetValue(fuelValue);

            //set the rest of the values
            ensDataText.setText(selectedMachine.getEnsData());
            enhDataText.setText(selectedMachine.getEnhData());
            shrDataText.setText(selectedMachine.getShrData());
            // JBT is shown as in showCombineParams: hundredths, with the decimal point as a colon
            jbtDataText.setText(String.format(Locale.US, "%.2f", Float.parseFloat(selectedMachine.getJbtData()) / 100.0F).replaceFirst("\\.", ":"));
            caDataText.setText(selectedMachine.getCaData());

            Logger.logInfo(TAG, "in showParamValuesOfSelectedTractor. in else of (FLAG_SHOWING_OLD_VALUE == true)");
            ensDataText.setTextColor(blackColor);
            enhDataText.setTextColor(blackColor);
            shrDataText.setTextColor(blackColor);
            jbtDataText.setTextColor(blackColor);

            caDataText.setTextColor(blackColor);

            // Enables the recency check on the next update click, as in showCombineParams.
            noParamValues = false;

        } else {
            Logger.logDebug(TAG, "in showParamValuesOfSelectedTractor. in else");
            noParamValues = true;

            ectGauge.setTargetValue(0);

            try {
                fuelGauge.setTargetValue(0);
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            // With no readings, only the five fields of the tractor layout are reset to dashes.
            ensDataText.setText("-");
            enhDataText.setText("-");
            shrDataText.setText("-");
            jbtDataText.setText("-");
            caDataText.setText("-");
        }


        // The last-updated line is built exactly as in showCombineParams: a normalised label, a
        // dd-MM-yyyy date where parsing succeeds, and a 12-hour time.
        if (selectedMachine.getDate() != null) {
            Logger.logDebug(TAG, "in showParamValuesOfSelectedTractor. in if date");
            if (TextUtils.isEmpty(lastUpdatedLabel)) {
                lastUpdatedLabel = getString(R.string.last_updated_label) + " ";
            } else
                lastUpdatedLabel = lastUpdatedLabel.trim() + " ";
            String hourMinute = DateUtils.formatTime12h(selectedMachine.getTime());
            String monitorDateToFormat = selectedMachine.getDate();

            try {
                Date monitorDateTemp = new SimpleDateFormat("ddMMyyyy", Locale.getDefault()).parse(monitorDateToFormat);
                String modifiedMonitorDate = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault()).format(monitorDateTemp);
                monitorDateToFormat = modifiedMonitorDate;
            } catch (Exception e) {

                e.printStackTrace();
            }
            lastUpdatedText.setText(lastUpdatedLabel + monitorDateToFormat + "  " + hourMinute);
        } else {
            lastUpdatedText.setText("");
            Logger.logInfo(TAG, "in showParamValuesOfSelectedTractor. mSelectedMachine.getDate() null");
        }

    }

    /**
     * Shows a horizontal bar with no number or percent text and with no way for the user to cancel
     * it, so it closes only through cancelProgressDialog or onDestroy. Nothing happens if the
     * activity is finishing or the dialog is already showing.
     */
    private void showProgressDialog() {
        Logger.logInfo(TAG, "in showProgressDialog");
        try {
            if (!((Activity) context).isFinishing()) {
                if (progressDialog != null && !progressDialog.isShowing()) {
                    progressDialog.setProgress(0);
                    progressDialog.setMessage(context.getString(R.string.progress_dialog_msg));
                    progressDialog.setCancelable(false);

                    // Reset so that the task's per-second ticks start again from zero.
                    progressValue = 0.0f;

                    progressDialog.setCanceledOnTouchOutside(false);
                    progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                    progressDialog.setProgressNumberFormat(null);
                    progressDialog.setProgressPercentFormat(null);
                    progressDialog.setTitle(context.getString(R.string.progress_dialog_title));

                    progressDialog.show();
                    Logger.logInfo(TAG, "in showProgressDialog. mProgressDialog shown");
                    // Progress is set to zero again after show, so the bar starts empty when it
                    // appears.
                    progressDialog.setProgress(0);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Resets progress and cancels the dialog; it does nothing if the dialog is not showing or the
     * activity is finishing.
     */
    private void cancelProgressDialog() {
        Logger.logInfo(TAG, "in cancelProgressDialog");
        try {
            if (!((Activity) context).isFinishing()) {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressValue = 0.0f;
                    progressDialog.setProgress(0);
                    progressDialog.cancel();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Handles an update click. With readings and a known date, it sends only when the last update
     * is not too recent, and otherwise shows a toast. Without them, it sends if a device number is
     * known, and otherwise only logs.
     */
    private void handleUpdateClick() {
        messageText.setText("");
        Logger.logInfo(TAG, "in showErrorMsg called updateBtnClicked");
        //if values are shown and the date is known, send the SMS only if the last update is not too recent
        if (!noParamValues && selectedMachine.getDate() != null) {
            if (!(isRecentlyUpdated())) {
                sendUpdateSms();
            } else {
                Toast.makeText(context, lessTimeMessage, Toast.LENGTH_SHORT).show();
                Logger.logInfo(TAG, "Update btn click, but Last Updated time less than 6 min");
            }
        } else if (!TextUtils.isEmpty(phoneNumber))
        {
            sendUpdateSms();
            // Cleared after a send, so a later click goes through the recency check once the
            // machine has a date.
            noParamValues = false;
        } else {
            Logger.logError(TAG, "in updateSendSMS. mDeviceNumber null");
        }
    }

    //async task for getting update from al machines
    private boolean updating = true;

    /**
     * Started only from the SMS-sent receiver. It waits on a background thread for a Q10 reply, a
     * B1 message or the timeout, then updates the screen on the UI thread.
     */
    private class MonitorUpdateTask extends AsyncTask<Void, Void, Void> {

        private final String logTag = MonitorUpdateTask.class.getSimpleName();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Logger.logInfo(logTag, "in onPreExecute in AsyncGetMonitorUpdate");
            // Clears any earlier B1 flag before waiting, so a stale B1 message does not end the
            // new wait at once.
            AppState.b1ResponseReceived = false;
            updating = true;
            // After 120000 ms, two minutes, this clears updating so the polling loop ends, removes
            // all pending callbacks on the handler and closes the dialog.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (handler != null) {
                        handler.removeCallbacksAndMessages(null);
                    }
                    updating = false;
                    cancelProgressDialog();
                }
            }, 120000L);


        }

        // This gets executed on UI thread so it can safely modify Views
        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // A Q10 reply means doInBackground has already reloaded selectedMachine, so the
            // matching show method redraws from the fresh object.
            if (AppState.getInstance().isQ10Received()) {
                Logger.logInfo(logTag, "in onPostExecute in AsyncGetMonitorUpdate. in if");
                updateButton.setEnabled(true);

                if (selectedMachine instanceof TractorMachine) {
                    showTractorParams();
                } else {
                    showCombineParams();
                }
                messageText.setText("");
                Logger.logInfo(logTag, "in showErrorMsg called if postE");

            } else {
                Logger.logInfo(logTag, "in onPostExecute in AsyncGetMonitorUpdate. in else");

                // Without a reply, the message is chosen by whether the SMS was delivered and then
                // by machine type; a received B1 message replaces either with the switched-off
                // text.
                if (smsDelivered) {
                    messageText.setText(context.getString(R.string.sms_deliver_but_no_reply));
                } else if (selectedMachine instanceof TractorMachine)
                    messageText.setText(context.getString(R.string.tractor_switched_of_or_out_of_coverage_msg));
                else
                    messageText.setText(context.getString(R.string.combine_switched_of_or_out_of_coverage_msg));

                Logger.logInfo(logTag, "in showErrorMsg called else PostE");

                // a B1 message while waiting means the machine has been switched off
                if (AppState.b1ResponseReceived) {
                    Logger.logInfo(logTag, "in onPostExecute in AsyncGetMonitorUpdate. in else in if(FLAG_B1_RESPONSE_RECEIVED). showing tractor_switched_off msg as B1 received");
                    messageText.setText(context.getString(R.string.tractor_switched_off));
                }
            }

            // Runs on both paths: it ends the wait, marks the update button enabled in AppState
            // and closes the dialog.
            updating = false;
            AppState.updateButtonEnabled = true;
            cancelProgressDialog();
        }

        // This is executed on background thread and mustn't modify any View objects
        @Override
        protected Void doInBackground(Void... params) {
            Logger.logInfo(logTag, "in doInBackground in AsyncGetMonitorUpdate");

            // Checks once a second. It stops on a Q10 reply, on a B1 message, or when the timeout
            // clears updating.
            while (!AppState.getInstance().isQ10Received() && !AppState.b1ResponseReceived && updating) {
                try {
                    Thread.sleep(1000L);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                //now update the UI thread with the new value
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressValue += 0.8333333f;
                        progressDialog.setProgress((int) progressValue);
                    }
                });
            }

            if (AppState.getInstance().isQ10Received()) {
                Logger.logInfo(logTag, "in doInBackground in AsyncGetMonitorUpdate. in if after while, means got monitor Q10 msg within time");
                // reload the machines and pick the selected one again
                int selectedMachineId = selectedMachine.getId();
                activeList = dataSource.getAll();
                selectedMachine = AppHelper.findMachineById(activeList, selectedMachineId);
            } else {
                Logger.logInfo(logTag, "in doInBackground in AsyncGetMonitorUpdate. in else after while. Here came means wait timeout");
            }
            return null;
        }
    }


    @Override
    public void onBackPressed() {
        Logger.logInfo(TAG, "in onBackPressed");

        super.onBackPressed();


    }

    /**
     * Starts with the tractor layout so the views exist before a machine is chosen;
     * initSelectedView may then swap in the combine layout.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        Logger.logInfo(TAG, "in onCreate().");

        super.onCreate(savedInstanceState);
        setContentView(R.layout.monitor_layout_tractor);

        // Must be assigned before initTractorViews, which uses it to resolve the black colour and
        // to build the dialog.
        context = MonitorActivity.this;

        resources = getResources();

        initTractorViews();

        lastUpdatedLabel = getString(R.string.last_updated_label);


        // Loaded once here and shown as a toast when an update is requested too soon.
        lessTimeMessage = context.getString(R.string.last_update_less_time_monitor_msg);

        // Both lists must be loaded before the adapters are built and before initSelectedView
        // looks up the saved machine in them.
        tractorList = TractorRepository.getInstance(context).getAll();
        combineList = CombineRepository.getInstance(context).getAll();

        initTractorAdapter();

        //****putting combine into drawer in its own adapter****
        initCombineAdapter();

        //check any previous selected value
        initSelectedView();

        // Called last, so that the toggle is bound to the drawer of whichever layout
        // initSelectedView left in place; onPostCreate then calls syncState on it.
        initActionBarDrawer2();

    }

    /**
     * Chooses the machine to show from AppState.selectedMachine or, if that is null, from the
     * saved id and type, and sets up the matching layout. If no saved machine is found, the drawer
     * is locked open for a choice.
     */
    private void initSelectedView() {
        Logger.logDebug(TAG, "in checkShowDrawer");

        if (AppState.selectedMachine != null) {
            Logger.logDebug(TAG, "in checkShowDrawer. in if");
            selectedMachine = AppState.selectedMachine;

            if (selectedMachine instanceof TractorMachine) {
                Logger.logDebug(TAG, "in checkShowDrawer. in if, tractor");
                dataSource = TractorRepository.getInstance(MonitorActivity.this.context);
                activeList = tractorList;
                setContentView(R.layout.monitor_layout_tractor);

                initTractorViews();

                initTractorAdapter();

                //****putting combine into drawer in its own adapter****
                initCombineAdapter();

                //****refreshing machine ****
                selectedMachine = AppHelper.findMachineById(tractorList, selectedMachine.getId());
                showTractorParams();

            } else if (selectedMachine instanceof CombineMachine) {
                Logger.logDebug(TAG, "in checkShowDrawer. in if, combine");
                dataSource = CombineRepository.getInstance(MonitorActivity.this.context);
                activeList = combineList;
                setContentView(R.layout.monitor_layout_combine);

                initCombineViews();

                initTractorAdapter();

                //****putting combine into drawer in its own adapter****
                initCombineAdapter();

                //****refreshing machine ****
                selectedMachine = AppHelper.findMachineById(combineList, selectedMachine.getId());
                showCombineParams();

            }
            headerText.setText(selectedMachine.getName());

            callMachine();

            enableActionBarHomeIcon();

        } else {
            Logger.logDebug(TAG, "in checkShowDrawer. in else");
            // Reads the id and type that the drawer listeners saved through AppHelper.
            int selectedMachineId = AppHelper.getGlobalSelectedMachineId(MonitorActivity.this.context);
            AppConstants.MachineType selectedMachineType = AppHelper.getGlobalSelectedMachineType(MonitorActivity.this.context);
            Machine machine = null;
            if (selectedMachineType == AppConstants.MachineType.Tractor) {
                Logger.logDebug(TAG, "in checkShowDrawer. in else, in tractor");
                dataSource = TractorRepository.getInstance(MonitorActivity.this.context);
                machine = AppHelper.findMachineById(tractorList, selectedMachineId);
                activeList = tractorList;
                setContentView(R.layout.monitor_layout_tractor);

                initTractorViews();

                initTractorAdapter();

                //****putting combine into drawer in its own adapter****
                initCombineAdapter();

            } else if (selectedMachineType == AppConstants.MachineType.Combine) {
                Logger.logDebug(TAG, "in checkShowDrawer. in else, in combine");
                machine = AppHelper.findMachineById(combineList, selectedMachineId);
                dataSource = CombineRepository.getInstance(MonitorActivity.this.context);
                activeList = combineList;
                setContentView(R.layout.monitor_layout_combine);

                initCombineViews();

                initTractorAdapter();

                //****putting combine into drawer in its own adapter****
                initCombineAdapter();

            }

            // This is reached when the saved id is not in the list, or when the saved type is
            // neither tractor nor combine; the user must then pick from the drawer, whose
            // listeners unlock it.
            if (machine == null) {
                Logger.logDebug(TAG, "in checkShowDrawer. in else. if - null==machine. mDrawerLayoutMonitor: " + drawerLayout + "....mDrawerRLMonitor: " + drawerRelativeLayout);
                //keep drawer open
                drawerLayout.openDrawer(drawerRelativeLayout);
                drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_OPEN);
            } else {
                Logger.logDebug(TAG, "in checkShowDrawer. in else. else - null==machine");
                // fill in the views with selected machine data
                AppState.selectedMachine = machine;
                selectedMachine = machine;
                headerText.setText(machine.getName());

                callMachine();

                if (selectedMachine instanceof TractorMachine) {
                    showTractorParams();
                } else {
                    showCombineParams();
                }

                enableActionBarHomeIcon();
            }
        }
    }

    /**
     * Dismisses a showing progress dialog so that its window is not left attached to a destroyed
     * activity.
     */
    @Override
    protected void onDestroy() {

        super.onDestroy();
        try {
            // dismiss the dialog so that the window doesn't leak
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            Logger.logError(TAG, "in onDestroy. Exception: " + ex.getMessage());
        } catch (Error err) {
            // errors while dismissing are ignored
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Logger.logDebug(TAG, "in onOptionsItemSelected()");

        // The drawer toggle gets the home icon tap first; other items go to the default handling.
        return drawerToggle.onOptionsItemSelected(item) || super.onOptionsItemSelected(item);
    }

    /**
     * The SMS result receivers are registered only between onResume and onPause, so send or
     * delivery results arriving while paused are not handled here.
     */
    @Override
    protected void onPause() {
        super.onPause();
        try {
            unregisterReceiver(smsSentReceiver);
            unregisterReceiver(smsDeliveredReceiver);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Brings the toggle's icon in line with the drawer's restored open or closed state.
     */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        Logger.logDebug(TAG, "in onPostCreate()");
        super.onPostCreate(savedInstanceState);
        drawerToggle.syncState();

    }


    @Override
    protected void onResume() {
        super.onResume();
        try {
            // The action strings must match the intents that sendUpdateSms wraps in its
            // PendingIntents.
            registerReceiver(smsSentReceiver, new IntentFilter("SMS_SENT"));
            registerReceiver(smsDeliveredReceiver, new IntentFilter("SMS_DELIVER"));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Refreshes the screen when another part of the app broadcasts a monitor update. The list of
     * the updated machine's type is reloaded, and the screen is redrawn only if that machine
     * equals the current selection.
     */
    private BroadcastReceiver monitorUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("jd.monitor_update_action".equalsIgnoreCase(intent.getAction())) {
                Machine updatedMachine = AppState.lastMonitorMachine;
                // AppState.lastMonitorMachine must be set before this broadcast is sent, because
                // getName is called on it here.
                Logger.logInfo(TAG, "in onReceive() in mMonitorUpdateReceiver. intent: " + intent + "....updated machine:" + updatedMachine.getName());
                if (updatedMachine instanceof TractorMachine) {
                    // The list field is replaced even when a different machine was updated; the
                    // drawer adapter keeps the list it was built with.
                    tractorList = app.database.TractorRepository.getInstance(MonitorActivity.this.context).getAll();
                    if (updatedMachine.equals(selectedMachine)) {
                        selectedMachine = AppHelper.findMachineById(tractorList, selectedMachine.getId());
                        showTractorParams();
                    }
                } else {
                    combineList = app.database.CombineRepository.getInstance(MonitorActivity.this.context).getAll();
                    if (updatedMachine.equals(selectedMachine)) {
                        selectedMachine = AppHelper.findMachineById(combineList, selectedMachine.getId());
                        showCombineParams();
                    }
                }
            } else {
                Logger.logWarning(TAG, "in onReceive in mMonitorUpdateReceiver. intent action:" + intent.getAction());
            }
        }
    };

    @Override
    protected void onStart() {
        super.onStart();

        // Registered only while the activity is started, and removed in onStop.
        LocalBroadcastManager.getInstance(this).registerReceiver(monitorUpdateReceiver, new IntentFilter("jd.monitor_update_action"));

    }

    @Override
    protected void onStop() {
        super.onStop();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(monitorUpdateReceiver);
    }

    /**
     * Receives the send result of the Q10 SMS. Success starts MonitorUpdateTask; each error code
     * shows a matching message, closes the dialog and re-enables the update button.
     */
    private BroadcastReceiver smsSentReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (getResultCode()) {
                case Activity.RESULT_OK:
                    messageText.setText("");
                    smsDelivered = false;
                    // The step text is shown only when AppConstants.isEnabled is true and the
                    // dialog is on screen.
                    if (AppConstants.isEnabled && progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.setMessage(MonitorActivity.this.context.getString(R.string.monitor_update) + " - " + MonitorActivity.this.context.getString(R.string.sms_step1_complete));
                    }
                    // The wait begins only after the platform confirms the send, so the two-minute
                    // window counts from then.
                    new MonitorUpdateTask().execute();
                    Logger.logInfo(TAG, "in mSmsSentReceiver called RESULT OK");
                    break;
                case SmsManager.RESULT_ERROR_NO_SERVICE:
                    messageText.setText(MonitorActivity.this.context.getString(R.string.no_service_label));
                    Logger.logInfo(TAG, "in mSmsSentReceiver called handleSMSNotSent");
                    cancelProgressDialog();
                    updateButton.setEnabled(true);
                    AppState.updateButtonEnabled = true;
                    break;
                case SmsManager.RESULT_ERROR_RADIO_OFF:
                    messageText.setText(MonitorActivity.this.context.getString(R.string.airplane_mode_label));
                    Logger.logInfo(TAG, "in mSmsSentReceiver called handleSMSNotSent");
                    cancelProgressDialog();
                    updateButton.setEnabled(true);
                    AppState.updateButtonEnabled = true;
                    break;
                case SmsManager.RESULT_ERROR_NULL_PDU:
                    messageText.setText(MonitorActivity.this.context.getString(R.string.data_not_sent_label));
                    Logger.logInfo(TAG, "in mSmsSentReceiver called handleSMSNotSent");
                    cancelProgressDialog();
                    updateButton.setEnabled(true);
                    AppState.updateButtonEnabled = true;

                    break;
                case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
                    messageText.setText(MonitorActivity.this.context.getString(R.string.data_not_sent_label));
                    Logger.logInfo(TAG, "in mSmsSentReceiver called handleSMSNotSent");
                    cancelProgressDialog();
                    updateButton.setEnabled(true);
                    AppState.updateButtonEnabled = true;


            }
        }
    };

    /**
     * A delivery report sets smsDelivered, so a later timeout shows the delivered-but-no-reply
     * message; a cancelled or unknown result is only logged.
     */
    private BroadcastReceiver smsDeliveredReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (getResultCode()) {
                case Activity.RESULT_OK:
                    Toast.makeText(MonitorActivity.this.context, MonitorActivity.this.context.getString(R.string.sms_delivered), Toast.LENGTH_SHORT).show();
                    Logger.logInfo(TAG, "SMS delivered for combine trace");
                    smsDelivered = true;
                    if (AppConstants.isEnabled && progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.setMessage(MonitorActivity.this.context.getString(R.string.monitor_update) + " - " + MonitorActivity.this.context.getString(R.string.sms_step2_complete));
                    }
                    break;
                case Activity.RESULT_CANCELED:
                    Logger.logInfo(TAG, "SMS not delivered");
                    break;
                default:
                    Logger.logInfo(TAG, "something went wrong");
            }
        }
    };

    // shows the progress dialog and keeps the update button disabled for two minutes
    void startUpdateTimers() {
        showProgressDialog();

        updateButton.setEnabled(false);
        AppState.updateButtonEnabled = false; //also make global field as false
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                updateButton.setEnabled(true);
                Logger.logInfo(TAG, "in handlePd. Update btn made enabled true in Handler post delayed");
            }
        }, 120000L);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(120000L);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                AppState.updateButtonEnabled = true;
                Logger.logInfo(TAG, "in handlePd. ETController.MONITOR_UPDATE_BTN_ENABLE made true after sleep");
            }
        }).start();
    }

    /**
     * Enables the home-as-up icon on the framework action bar and on the support action bar, each
     * only if present; a missing bar is logged.
     */
    private void enableActionBarHomeIcon() {
        Logger.logDebug(TAG, "in enableActionBarIconForDrawerClose");
        if (null != getActionBar()) {
            getActionBar().setDisplayHomeAsUpEnabled(true);
            getActionBar().setHomeButtonEnabled(true);
        } else {
            Logger.logError(TAG, "in enableActionBarIconForDrawerClose. getActionBar() is null");
        }

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
        } else {
            Logger.logError(TAG, "in enableActionBarIconForDrawerClose. getSupportActionBar() is null");
        }
    }

    /**
     * Creates a new toggle for the current drawerLayout and adds it as a drawer listener, so it
     * must run after each layout bind. Both open and close events refresh the options menu.
     */
    private void initActionBarDrawer2() {
        Logger.logDebug(TAG, "in initActionBarDrawer()");

        drawerToggle = new ActionBarDrawerToggle(
                this, /* host Activity */
                drawerLayout, /* DrawerLayout object */
                R.string.app_name, /* "open drawer" description */
                R.string.app_name /* "close drawer" description */
        ) {

            /** Called when a drawer has settled in a completely open state. */
            @Override
            public void onDrawerOpened(View view) {
                Logger.logDebug(TAG, "in initActionBarDrawer(). onDrawerOpened");
                super.onDrawerOpened(view);

                invalidateOptionsMenu();
            }

            /** Called when a drawer has settled in a completely closed state. */
            @Override
            public void onDrawerClosed(View arg0) {
                Logger.logDebug(TAG, "in initActionBarDrawer(). onDrawerClosed mSelectedMachine: " + selectedMachine);
                super.onDrawerClosed(arg0);

                invalidateOptionsMenu();
            }

        };

        // Set the drawer toggle as the DrawerListener
        drawerLayout.addDrawerListener(drawerToggle);
        // Sets the screen title to the monitor label.
        setTitle(resources.getString(R.string.monitor_label));
    }

    //****Update btn: Send SMS based on selected machine*****
    private void sendUpdateSms() {
        AppState.getInstance().setMonitorUpdated(false);
        PendingIntent sentPI = PendingIntent.getBroadcast(context, 0, new Intent("SMS_SENT"), 0);
        PendingIntent deliverPI = PendingIntent.getBroadcast(context, 0, new Intent("SMS_DELIVER"), 0);

        // The text is "Q10=", then SmsSender.buildCommand("Q10="), then a closing semicolon.
        String message = "Q10=" + SmsSender.buildCommand("Q10=") + ";";
        SmsSender.sendSms(context, phoneNumber, null, message, sentPI, deliverPI);

        startUpdateTimers();
    }

}
