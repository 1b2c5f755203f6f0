/*
 * Shows one selected combine's harvest report for a chosen day and lets the user request a fresh
 * report by SMS. Day changes from the arrow buttons, the date picker or a local broadcast all go
 * through refreshHarvestData, which reloads the row from CombineHarvestStore and fills or clears
 * the table views. The update button sends a "Q10=" SMS. When the sent broadcast arrives, a
 * progress dialog and a 120-second CountDownTimer start, and each tick polls the AppState Q10 flag
 * until the reply lands or time runs out. The receivers must be registered in onResume and removed
 * in onPause, and onCreateView must run first so that context and the views exist.
 */
package app.harvest.report;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.telephony.SmsManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.view.ContextThemeWrapper;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.wellatec.jdlinkmobile.R;

import app.state.AppState;
import app.database.CombineHarvestStore;
import app.model.CombineMachine;
import app.model.HarvestReport;
import app.sms.SmsSender;
import app.util.AppConstants;
import app.util.AppHelper;
import app.util.DatePickerFragment;
import app.util.DateUtils;
import app.util.Logger;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Fragment for one day's harvest report tab. Its state lives in instance fields shared by the view
 * callbacks, the SMS receivers and the timer, all of which run on the main thread.
 */
public class HarvestTodayFragment extends Fragment  {

    private static final String TAG = HarvestTodayFragment.class.getSimpleName();
    /**
     * Static, so the value is shared by every instance of this fragment class and survives view
     * recreation. onCreateView overwrites it only when the global selection is a CombineMachine;
     * otherwise it keeps whatever an earlier instance stored, which may be null.
     */
    public static CombineMachine selectedCombine;
    private Context context;

    private RelativeLayout middleTitleBarLayout;
    private TextView dateTitleView;
    /**
     * Database id of the report last found by refreshHarvestData.
     * checkLastUpdateLessThanSixMinToday uses it to reload that same row.
     */
    private int reportId;

    private CountDownTimer countDownTimer;
    private ProgressDialog progressDialog;
    /**
     * Progress dialog percentage, kept as a float so that fractional increments per tick can add
     * up. It is reset to 0 whenever the dialog is shown fresh or cancelled.
     */
    private float progress;
    /**
     * Set true on the first timer tick and false in onFinish or onDestroyView. The click handlers
     * read it to decide whether countDownTimer needs cancelling.
     */
    private boolean timerRunning = false;
    /**
     * Cleared when the SMS is sent and set by the delivered receiver. onFinish reads it to choose
     * between the "delivered but no reply" message and the "switched off or out of coverage"
     * message.
     */
    private boolean smsDelivered = false;

    public TextView headerEuView; private TextView lastUpdateView;
    private TextView harvestTimeView, harvestDistView, transportTimeView, transportDistView;
    private TextView manuTimeView, manuDistView, waitTimeView, engOffView;
    private TextView vehicleHourTimeView, vehicleHourDistView;
    private Button nextDayButton, prevDayButton;

    /**
     * selectedDate holds the day in the ddMMyyyy form parsed by updateDateTitle, and formattedDate
     * holds the same day as dd-MM-yyyy for display.
     */
    private String selectedDate, formattedDate;
    private String noDataMessage;

    private TextView noDataView;
    private TextView combineOffErrView;
    private Button updateButton;
    private CombineHarvestStore harvestStore;
    private HarvestReport todayReport;
    private String lastUpdatedLabel;
    /**
     * True until a report row is found or an update SMS has been sent. The update button only
     * offers the cached-data shortcut when this is false.
     */
    private Boolean isReportMissing = true;
    private String lessThanSixMinMessage;
    private String errorMessage;
    /**
     * Receives the "SMS_SENT_TODAY" broadcast fired by the sent PendingIntent. The result code
     * tells whether the radio accepted the message, so only RESULT_OK starts waiting for a reply.
     * Every listed failure ends in restoreErrorState with a matching message.
     */
    private BroadcastReceiver smsSentReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context arg0, Intent arg1) {
            switch (getResultCode()) {
                case Activity.RESULT_OK:
                    //sms has been sent, add timer
                    showProgressDialog();
                    // Starts the 120000 ms window, which gives 120 one-second ticks, for the
                    // combine's reply to appear in the database.
                    startEucdTimer(120000);
                    // Cleared here because a delivery report for this message may arrive later and
                    // set it again.
                    smsDelivered = false;
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.setMessage(context.getString(R.string.harvest_report) +" - "+
                                context.getString(R.string.sms_step1_complete));
                    }
                    break;
                // Failure codes: errorMessage must be set before restoreErrorState, because that
                // method reads the field to show the text. A code not listed in this switch does
                // nothing, so the buttons stay disabled.
                case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
                    errorMessage = context.getString(R.string.data_not_sent_label);
                    restoreErrorState();
                    break;
                case SmsManager.RESULT_ERROR_NO_SERVICE:
                    errorMessage = context.getString(R.string.no_service_label);
                    restoreErrorState();
                    break;
                case SmsManager.RESULT_ERROR_RADIO_OFF:
                    errorMessage = context.getString(R.string.airplane_mode_label);
                    restoreErrorState();
                    break;
                case SmsManager.RESULT_ERROR_NULL_PDU:
                    errorMessage = context.getString(R.string.data_not_sent_label);
                    restoreErrorState();
                break;
            }
        }

    };
    /**
     * Receives the "SMS_DELIVER_TODAY" broadcast from the delivery PendingIntent. It only records
     * delivery and updates the dialog text; the timer started on send keeps running either way.
     */
    private BroadcastReceiver smsDeliveredReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context arg0, Intent arg1) {
            switch (getResultCode()) {
                case Activity.RESULT_OK:
                    Toast.makeText(context, context.getString(R.string.sms_delivered), Toast.LENGTH_SHORT).show();
                    Logger.d(TAG, "SMS delivered for fleet track");
                    smsDelivered = true;
                    // The second-step message is shown only when AppConstants.isEnabled is set and
                    // the dialog is still open, so a delivery report arriving after the reply or
                    // timeout changes nothing on screen.
                    if (AppConstants.isEnabled && progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.setMessage(context.getString(R.string.harvest_report) +" - "+
                                context.getString(R.string.sms_step2_complete));
                    }
                    break;
                case Activity.RESULT_CANCELED:
                    Logger.d(TAG, "SMS not delivered");
                    break;
                default:
                    Logger.d(TAG, "something went wrong");
                    break;
            }
        }
    };
    /**
     * On Date select from the date picker dialog this listener is called,
     * And then in updateDateTitle method the date title will be updated.
     */
    private DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            // The picker's year, month and day go to DateUtils.getFormattedDate to build
            // selectedDate. The title must be updated before the refresh, because the refresh's
            // no-data text uses formattedDate, which updateDateTitle sets.
            selectedDate = DateUtils.getFormattedDate(year, monthOfYear, dayOfMonth);
            updateDateTitle();
            refreshHarvestData();
        }
    };

    /**
     * Broadcast receiver for receiving Harvest report add action.
     */
    private BroadcastReceiver harvestReportAddReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                // Registered with LocalBroadcastManager in onResume, so only in-process broadcasts
                // reach it. Any other action is only logged, and exceptions are printed rather
                // than thrown so that a bad refresh cannot crash the receiver.
                if ("jd.harvest_report_added_action".equalsIgnoreCase(intent.getAction())) {
                    Logger.d(TAG, " in onReceive() in mHarvestReportAddReceiver. intent: " + intent);
                    refreshHarvestData();
                } else {
                    Logger.w(TAG, " in onReceive in mHarvestReportAddReceiver. intent action:" + intent.getAction());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    public HarvestTodayFragment() {
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // getActivity() supplies the context that initResources needs for its strings and the
        // dialog theme. It is replaced with the view's own context just before the views are set
        // up.
        context = getActivity();
        View rootView = inflater.inflate(R.layout.harvest_report_today_tab, container, false);
        // Only a CombineMachine has harvest data. For any other machine type, selectedCombine is
        // left unchanged and no refresh is done below.
        if(AppState.selectedMachine instanceof  CombineMachine){
            selectedCombine = (CombineMachine) AppState.selectedMachine;
        } else {
            Logger.w(TAG, "in onCreateView. as SELECTED_MACHINE_GLOBAL is not combine, so not assigning, now HarvestReportActivity must show drawer");
        }

        // Must run before initViews and any refresh, since lastUpdatedLabel and progressDialog are
        // used by getLastUpdateTime and showProgressDialog.
        initResources();
        try {
            context = rootView.getContext();
            initViews(rootView);
            if(selectedCombine != null) {
                refreshHarvestData();
            }else {
                Logger.w(TAG, "in onCreateView. mSelectedCombine null, so getHarvestReportDataAndShowToday not called");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rootView;
    }


    /**
     * Unregisters the SMS and harvest report receivers.
     */
    @Override
    public void onPause(){
        super.onPause();
        try{
            // Unregistering a receiver that is not registered throws an IllegalArgumentException.
            // The catch keeps onPause going, but a failure on the first call skips the calls after
            // it.
            context.unregisterReceiver(smsSentReceiver);
            context.unregisterReceiver(smsDeliveredReceiver);
            LocalBroadcastManager.getInstance(context).unregisterReceiver(harvestReportAddReceiver);
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Registers the SMS and harvest report receivers.
     */
    @Override
    public void onResume(){
        super.onResume();
        try{
            // The two SMS action strings must match the Intents built in UpdateClickListener, or
            // the send and delivery results are never seen.
            context.registerReceiver(smsSentReceiver, new IntentFilter("SMS_SENT_TODAY"));
            context.registerReceiver(smsDeliveredReceiver, new IntentFilter("SMS_DELIVER_TODAY"));
            LocalBroadcastManager.getInstance(context).registerReceiver(harvestReportAddReceiver, new IntentFilter("jd.harvest_report_added_action"));
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Stops the reply timer and closes the progress dialog when the views go away.
     */
    @Override
    public void onDestroyView(){
        // Cancelling here stops onTick and onFinish from touching views and the dialog after the
        // view hierarchy is gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        timerRunning = false;
        cancelProgress();
        super.onDestroyView();
    }

    /**
     * Deletes any previous values on views, then loads the report of the selected date
     * from the db and shows it on views
     */
    public void refreshHarvestData(){
        // Clearing first means any field the report leaves null shows blank instead of a value
        // left over from the previously viewed day.
        clearOldValues();
        // Looks up the row for the current combine and selectedDate. A null result is the no-data
        // case, which shows "no data" text plus the dd-MM-yyyy date.
        todayReport = harvestStore.findByCombineAndDate(selectedCombine, selectedDate);
        if( todayReport != null){
            Logger.d(TAG, "in getHarvestReportDataAndShowToday. in if. mSelectedHarvestReportToday not null");
            isReportMissing = false;
            reportId = todayReport.getId();
            showDataToday();
            noDataView.setText("");
            noDataView.setVisibility(View.INVISIBLE);
        } else {
            Logger.d(TAG, "in getHarvestReportDataAndShowToday. in else. mSelectedHarvestReportToday null");
            isReportMissing = true;
            noDataView.setText(noDataMessage+" "+formattedDate);
            noDataView.setVisibility(View.VISIBLE);
            noDataView.bringToFront();
        }
        // Runs whether or not data was found, so every refresh records one usage message.
        logReportStatus();
    }

    /**
     * Deletes all values from the views
     */
    private void clearOldValues() {
        Logger.d(TAG, "in clearOldValues");
        harvestTimeView.setText("");
        harvestDistView.setText("");
        transportTimeView.setText("");
        transportDistView.setText("");

        manuTimeView.setText("");
        manuDistView.setText("");
        waitTimeView.setText("");
        engOffView.setText("");

        vehicleHourTimeView.setText("");
        vehicleHourDistView.setText("");
        lastUpdateView.setText("");
    }

    /**
     * Shows the table values on screen
     */
    private void showDataToday() {
        Logger.d(TAG, " in showDataToday");
        // Each figure is shown only when present, formatted to one decimal with its unit: for
        // example "3.46" becomes "3.5 Hr".
        if(todayReport.getHarvestHours() != null) {
            String harvestTimeToShow = formatOneDecimal(todayReport.getHarvestHours()) + " Hr";
            harvestTimeView.setText(harvestTimeToShow);
        }
        if(todayReport.getHarvestDistance() != null) {
            String harvestDistToShow = formatOneDecimal(todayReport.getHarvestDistance()) + " km";
            harvestDistView.setText(harvestDistToShow);
        }
        if(todayReport.getTransportHours() != null) {
            String transportTimeToShow = formatOneDecimal(todayReport.getTransportHours()) + " Hr";
            transportTimeView.setText(transportTimeToShow);
        }
        if(todayReport.getTransportDistance() != null) {
            String transportDistToShow = formatOneDecimal(todayReport.getTransportDistance()) + " km";
            transportDistView.setText(transportDistToShow);
        }

        if(todayReport.getManuHours() != null) {
            String manuTimeToShow = formatOneDecimal(todayReport.getManuHours()) + " Hr";
            manuTimeView.setText(manuTimeToShow);
        }
        if(todayReport.getManuDistance() != null) {
            String manuDistToShow = formatOneDecimal(todayReport.getManuDistance()) + " km";
            manuDistView.setText(manuDistToShow);
        }
        if(todayReport.getWaitHours() != null) {
            String waitTimeToShow = formatOneDecimal(todayReport.getWaitHours()) + " Hr";
            waitTimeView.setText(waitTimeToShow);
        }
        // HarvestReport.getEngOffHours derives the engine-off value from the whole report, so it
        // is shown without a null check.
        String engOffToShow = formatOneDecimal(HarvestReport.getEngOffHours(todayReport)) + " Hr";
        engOffView.setText(engOffToShow);

        // Vehicle hours are the sum of the harvest, manu, transport and wait hours: for example
        // 2.34 + 1.0 + 0.5 + 0.25 = 4.09, shown as "4.1 Hr". If any part is null or not numeric,
        // parseDouble throws, and the view keeps the blank text set by clearOldValues.
        try{
            String vehicleHrToShow =formatOneDecimal(("" +
                    (Double.parseDouble(todayReport.getHarvestHours()) +
                    Double.parseDouble(todayReport.getManuHours()) +
                    Double.parseDouble(todayReport.getTransportHours()) +
                    Double.parseDouble(todayReport.getWaitHours())))) + " Hr";
            vehicleHourTimeView.setText(vehicleHrToShow);
        } catch(Exception e){
            e.printStackTrace();
        }
        // Distance total adds harvest, manu and transport distances only; wait time has no
        // distance. A bad or missing part leaves the view blank in the same way as the hours
        // total.
        try {
            String vehicleHourDistanceDisplay = formatOneDecimal(("" +
                    (Double.parseDouble(todayReport.getHarvestDistance()) +
                    Double.parseDouble(todayReport.getManuDistance()) +
                    Double.parseDouble(todayReport.getTransportDistance())))) + " km";
            vehicleHourDistView.setText(vehicleHourDistanceDisplay);
        } catch(Exception e){
            e.printStackTrace();
        }
        lastUpdateView.setText(getLastUpdateTime());

    }

    /**
     * Returns the last update date and time of the report, prefixed with a label, to be displayed on screen
     */
    private String getLastUpdateTime() {
        Logger.d(TAG, "in getLastUpdateTimeToday");
        String lastUpdatedTimeToReturn = "";
        // Returns an empty string when there is no report, so the label shows nothing instead of a
        // bare prefix.
        if (todayReport != null) {
            String lastUpDate = todayReport.getDate();
            String rawTime = todayReport.getTime();
            String lastUpTime = "";

            SimpleDateFormat in;
            try {
                in = new SimpleDateFormat("ddMMyyyy", Locale.getDefault());
                // Stored dates are ddMMyyyy and are shown as dd-MM-yyyy. If parsing fails, the raw
                // date string is kept and the time stays empty, because the time line is skipped.
                Date date = in.parse(lastUpDate);
                SimpleDateFormat out = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault());
                lastUpDate = out.format(date);

                lastUpTime = DateUtils.formatTime12h(rawTime);
            } catch (Exception e) {
                e.printStackTrace();
                Logger.d(TAG, "in getLastUpdateTime. exception "+e.getLocalizedMessage());
            }
            // The label, then the date, then two spaces, then the 12-hour time from
            // DateUtils.formatTime12h.
            lastUpdatedTimeToReturn = lastUpdatedLabel + lastUpDate + "  " + lastUpTime;
            Logger.d(TAG, "in getLastUpdateTime. returning lastUpdatedTimeToReturn: "+ lastUpdatedTimeToReturn);
        }
        return lastUpdatedTimeToReturn;
    }

    /**
     * Parses the text as a number and rounds it to one decimal place. Anything unparsable,
     * including null, is returned unchanged.
     */
    private String formatOneDecimal(String value) {

        try{
            Double num = Double.parseDouble(value);
            // Uses the device locale, so the decimal separator may be a comma: 2.25 can show as
            // "2,3" in some locales.
            return String.format(Locale.getDefault(), "%.1f", num);
        } catch(Exception e){
            e.printStackTrace();
            Logger.e(TAG, "exception in getOneDecimalFormatted. returning as it is value: " + value);
            return value;
        }
    }

    /**
     * Restores error state on screen.
     */
    private void restoreErrorState() {
        // Closes the dialog, shows errorMessage in the error line and re-enables the buttons that
        // the update click disabled.
        cancelProgress();
        showErrorMsg(errorMessage);
        enableButtons();
    }

    /**
     * Finds the views, sets the click listeners and shows the initial date title
     */

    private void initViews(View rootView) {
        // The store is fetched here rather than in initResources because it uses the view's
        // context set just before this call.
        harvestStore = CombineHarvestStore.getInstance(context);

        lastUpdateView = (TextView) rootView.findViewById(R.id.mTvLastUpdateToday);
        headerEuView = (TextView) rootView.findViewById(R.id.mTvHeaderEUToday);

        if(selectedCombine != null){
            headerEuView.setText(selectedCombine.getName());
        }

        // Each view creation starts at today's date, whatever date was shown before.
        selectedDate = DateUtils.getTodayDate();
        noDataMessage  = context.getString(R.string.no_data_found_message);

        prevDayButton = (Button) rootView.findViewById(R.id.mBtnNavLeftTitleBar);
        prevDayButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                lastUpdateView.setText("");
                noDataView.setVisibility(View.INVISIBLE);
                noDataView.setText("");
                combineOffErrView.setText("");
                // A pending reply timer and dialog belong to the day being left, so they are
                // stopped before the day changes.
                if(timerRunning){
                    countDownTimer.cancel();
                }
                cancelProgress();

                // Going back past the allowed range wraps around: once the previous day is older
                // than 91 days by DateUtils.isOlderThan91Days, the selection jumps to today.
                selectedDate = DateUtils.getPreviousDay(selectedDate);
                if(DateUtils.isOlderThan91Days(selectedDate)){
                    selectedDate = DateUtils.getTodayDate();
                }
                updateDateTitle();
                refreshHarvestData();
            }
        });

        nextDayButton = (Button) rootView.findViewById(R.id.mBtnNavRightTitleBar);
        nextDayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                lastUpdateView.setText("");
                noDataView.setVisibility(View.INVISIBLE);
                noDataView.setText("");
                combineOffErrView.setText("");
                if(timerRunning){
                    countDownTimer.cancel();
                }
                cancelProgress();
                showErrorMsg("");
                // Going forward from today wraps to the date ninety days back, so the two arrows
                // cycle through the same range in opposite directions.
                if((selectedDate.equalsIgnoreCase(DateUtils.getTodayDate()))){
                    selectedDate = DateUtils.getDateNinetyDaysAgo();
                } else {
                    selectedDate = DateUtils.getNextDay(selectedDate);
                }
                updateDateTitle();
                refreshHarvestData();
            }

        });

        dateTitleView = (TextView) rootView.findViewById(R.id.mTVDateTitleBar);
        updateButton = (Button) rootView.findViewById(R.id.mBtnUpdateToday);
        updateButton.setOnClickListener(new UpdateClickListener());
        updateButton.setTextColor(ContextCompat.getColor( context, R.color.white));
        noDataView = (TextView) rootView.findViewById(R.id.mTvNoDataMiddleToday);
        combineOffErrView  = (TextView) rootView.findViewById(R.id.mTvCombineSwitchOffErrToday);
        dateTitleView.setText(context.getString(R.string.today_label));


        harvestTimeView = (TextView) rootView.findViewById(R.id.mTvTodayHarvestTime);
        harvestDistView = (TextView) rootView.findViewById(R.id.mTvTodayHarvestDist);
        transportTimeView = (TextView) rootView.findViewById(R.id.mTvTodayTransportTime);
        transportDistView = (TextView) rootView.findViewById(R.id.mTvTodayTransportDist);

        manuTimeView = (TextView) rootView.findViewById(R.id.mTvTodayManuTime);
        manuDistView = (TextView) rootView.findViewById(R.id.mTvTodayManuDist);
        waitTimeView = (TextView) rootView.findViewById(R.id.mTvTodayWaitTime);
        engOffView = (TextView) rootView.findViewById(R.id.mTvTodayEngOff);

        vehicleHourTimeView = (TextView) rootView.findViewById(R.id.mTvTodayVehicleHourTime);
        vehicleHourDistView = (TextView) rootView.findViewById(R.id.mTvTodayVehicleHourDist);
        // Called after dateTitleView and updateButton are found, since updateDateTitle writes to
        // both; it replaces the today label set a few lines above.
        updateDateTitle();
        middleTitleBarLayout = (RelativeLayout) rootView.findViewById(R.id.mRLMiddleTitleBarInner);

        setupDateTitleClick();
    }

    private void setupDateTitleClick() {
        middleTitleBarLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDatePicker();
            }
        });
    }

    /**
     * shows the AlertDialog for selecting date from calendar.
     */
    private void showDatePicker() {
        DialogFragment newFragment = new DatePickerFragment();
        Calendar c = Calendar.getInstance();
        Bundle args = new Bundle();
        // The picker always opens on the current day, not on selectedDate. Calendar.MONTH is
        // zero-based, as DatePicker expects.
        args.putInt("year", c.get(Calendar.YEAR));
        args.putInt("month", c.get(Calendar.MONTH));
        args.putInt("day", c.get(Calendar.DAY_OF_MONTH));
        newFragment.setArguments(args);
        ((DatePickerFragment) newFragment).setDateSetListener(dateSetListener);
        newFragment.show(getParentFragmentManager(), "DatePicker");
    }

    /**
     * Disables all buttons
     */
    private void disableButtons() {
        // Called while an update SMS is in flight, so that neither a second send nor a day change
        // can start before restoreErrorState, a tick that sees the reply, or onFinish re-enables
        // them.
        updateButton.setEnabled(false);
        prevDayButton.setEnabled(false);
        nextDayButton.setEnabled(false);
    }

    /**
     * Enables all buttons
     */
    private void enableButtons() {
        updateButton.setEnabled(true);
        prevDayButton.setEnabled(true);
        nextDayButton.setEnabled(true);
    }

    /**
     * Starts the timer for complete duration of the timeout,
     * also sets the progress interval on the progressDialog.
     * This method is called from smsSentReceiver(when SMS sent success).
     * Note: The completion of the timer is handled the timer itself (on the timer finish method)
     */
    private void startEucdTimer(long timeOut) {
        // Builds a timer that ticks every second for timeOut milliseconds. Each tick advances the
        // progress bar and checks whether the reply has arrived.
        final long totalTimeLimit = timeOut;
        countDownTimer = new CountDownTimer(totalTimeLimit, 1000) {

            public void onTick(long millisUntilFinished) {
                // Each tick adds 100000/timeOut percent: with 120000 ms that is about 0.833 per
                // tick, so 120 ticks reach about 100.
                progress = progress + ((float)100000)/totalTimeLimit;
                progressDialog.setProgress((int)progress);
                timerRunning = true;
                // The Q10 flag in AppState is the only signal that a reply has arrived. When it is
                // set, the new row is read from the database and the dialog is closed, while the
                // timer itself keeps ticking until onFinish.
                if (AppState.getInstance().isQ10Received()) {
                    Logger.d(TAG, "in startEUCDTimerToday. in onTick. in if(isFLAG_Q10_QUERY_RESPONSE_RECEIVED())");

                   refreshHarvestData();

                    cancelProgress();
                    showErrorMsg("");
                    enableButtons();
                }
            }

            public void onFinish() {
                timerRunning = false;
                // On timeout without a reply, the error line explains why, using whether a
                // delivery report came back, and the older last-update time is shown again.
                if(!AppState.getInstance().isQ10Received()) {
                    Logger.d(TAG, "in if in onFinish in startEUCDTimerToday");
                    if(smsDelivered) {
                        //sms delivered but q10 response not received
                        combineOffErrView.setText(context.getString(R.string.sms_deliver_but_no_reply));
                    } else {
                        //sms could not be delivered
                        combineOffErrView.setText(context.getString(R.string.combine_switched_of_or_out_of_coverage_msg));
                    }
                    lastUpdateView.setText(getLastUpdateTime());
                    lastUpdateView.bringToFront();
                } else {
                    Logger.d(TAG, "in else of if in onFinish in startEUCDTimerToday");
                }
                cancelProgress();
                enableButtons();
            }

        };
        countDownTimer.start(); //timer start
        // Clears the AppState monitor-updated flag just as the wait begins.
        AppState.getInstance().setMonitorUpdated(false);
    }

    /**
     * Shows progressDialog, if not displayed already.
     */
    private void showProgressDialog() {
        Logger.d(TAG, "in cancelProgressDialog");
        try {
            // The context is cast to Activity so that a finishing Activity never gets a dialog
            // shown on it. A context that is not an Activity throws, the exception is caught and
            // printed, and no dialog appears.
            if (!((Activity)context).isFinishing())
            {
               // Setup and the progress reset happen only when the dialog is not already open, so
               // a second call while it is showing leaves the progress untouched.
               if (progressDialog != null && ! progressDialog.isShowing()) {
                    progressDialog.setMessage(context.getString(R.string.progress_dialog_msg));
                    progressDialog.setCanceledOnTouchOutside(false);
                    progress = 0;
                    progressDialog.setProgressNumberFormat(null);
                    progressDialog.setProgressPercentFormat(null);
                    progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                    progressDialog.setProgress(0);
                    progressDialog.setTitle((context.getString(R.string.progress_dialog_title)));

                    progressDialog.show();
                }
            }
        }catch (Exception e) {
           e.printStackTrace();
        }
    }


    /**
     * Cancels the progressDialog if shown and reset its property
     */
    private void cancelProgress() {
        Logger.d(TAG, "in cancelProgressDialog");
        try{
            // The progress value is reset together with the dialog, so the next showProgressDialog
            // starts the bar from 0.
            if (!((Activity)context).isFinishing())
            {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.setProgress(0);
                    progress = 0;
                    progressDialog.cancel();
                }
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Records a usage message for the selected combine
     */
    void logReportStatus() {
        try{
            // Only a NullPointerException is caught, which covers a null selectedCombine; any
            // other exception is thrown on to the caller.
            AppHelper.appendUsageMsg(context, selectedCombine.getTeleDevNo(), "E");
        }catch(NullPointerException e){
            e.printStackTrace();
        }
    }

    private void updateDateTitle() {
        // A null selectedDate falls back to today, so the parse below always has input.
        if (selectedDate == null) {
            selectedDate = DateUtils.getTodayDate();
        }

        SimpleDateFormat in;
        try {
            in = new SimpleDateFormat("ddMMyyyy", Locale.getDefault());
            // If parsing fails, formattedDate keeps its previous value, and both the title and the
            // no-data text use that value.
            Date date = in.parse(selectedDate);

            SimpleDateFormat out = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault());
            formattedDate = out.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // The update button is visible only for today, because the SMS request returns current
        // data rather than data for a past day.
        if (selectedDate.equalsIgnoreCase(DateUtils.getTodayDate())) {
            dateTitleView.setText(getResources().getString(R.string.today_label));
            updateButton.setVisibility(View.VISIBLE);
        } else {
            dateTitleView.setText(formattedDate);
            updateButton.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Click listener for update button on today and all other days
     */
    private class UpdateClickListener implements View.OnClickListener {


        @Override
        public void onClick(View arg0) {
            // Clears the last-update, error and no-data text and stops any running timer before
            // choosing between cached data and a new request.
            lastUpdateView.setText("");
            combineOffErrView.setText("");
            noDataView.setVisibility(View.INVISIBLE);
            noDataView.setText("");
            if(timerRunning){
                countDownTimer.cancel();
            }
            // Both PendingIntents use request code 0 with different actions. Their broadcasts
            // reach smsSentReceiver and smsDeliveredReceiver only while the fragment is resumed.
            PendingIntent sentPI = PendingIntent.getBroadcast(context, 0, new Intent("SMS_SENT_TODAY"), 0);
            PendingIntent deliveredPI = PendingIntent.getBroadcast(context, 0, new Intent("SMS_DELIVER_TODAY"), 0);

            // When a report exists and its stored update time passes DateUtils.isTimeLessThan2
            // with 180, the database row is shown again and a toast explains why, instead of
            // sending an SMS.
            if(!isReportMissing && todayReport != null  && checkLastUpdateLessThanSixMinToday()) {
                Logger.d(TAG, "in OnUpdateClickListenerToday. in if. LAST UPDATE LESS THAN 6 MIN");
                showDataToday();
                Toast.makeText(context, lessThanSixMinMessage, Toast.LENGTH_SHORT).show();
            }else {
                Logger.d(TAG, "in OnUpdateClickListenerToday. in else. LAST UPDATE 'not' LESS THAN 6 MIN");
                showProgressDialog();
                disableButtons();
                // The message is "Q10=", then SmsSender.buildCommand applied to that prefix, then
                // a closing ";", sent to the combine's telematics device number.
                String sms = "Q10=";

                sms += SmsSender.buildCommand(sms);
                sms += ";";
                SmsSender.sendSms(context, selectedCombine.getTeleDevNo(), null, sms, sentPI, deliveredPI);
                // Set right after sending, so the next click can take the recent-update shortcut
                // once a row for this id exists.
                isReportMissing = false;
            }
        }
    }

    /**
     * Reloads the report from the db and returns whether its last update is recent
     */
    private boolean checkLastUpdateLessThanSixMinToday() {
        // Reloads the row by reportId to get its current last-update millis. This replaces
        // todayReport, so showDataToday then shows the latest stored values.
        todayReport = harvestStore.getHarvestReportById(Integer.valueOf(reportId).toString());
        boolean isLessThanSix = DateUtils.isTimeLessThan2(todayReport.getLastUpdateMillis(),180);
        Logger.d(TAG, "in checkLastUpdateTimeLessThanSixMinToday. returning isLess: " + isLessThanSix);
        return isLessThanSix;
    }

    private void showErrorMsg(String errorMsg) {
        // An empty string clears the error line; callers use this after a successful reply or a
        // day change.
        combineOffErrView.setText(errorMsg);
        Logger.d(TAG, "in showErrorMsgToday. msg: " + errorMsg);
    }

    private void initResources() {
        lastUpdatedLabel = getString(R.string.last_updated_label);
        // The dialog is themed with the AppCompat dialog style and created once per onCreateView,
        // then reused for every update request on this view.
        progressDialog = new ProgressDialog(new ContextThemeWrapper(context, R.style.Theme_AppCompat_Dialog));
        lessThanSixMinMessage = context.getString(R.string.last_update_less_time_monitor_msg);
    }
}
