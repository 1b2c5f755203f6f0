/*
 * Shows the harvest totals of one combine for one day, and lets the user page through days or ask
 * the combine for fresh figures by SMS. On view creation the combine is taken from the app state,
 * the views are bound, and refreshTotals reads the report for selectedDate from the local store
 * into the time and distance fields. The arrow buttons and the date picker change selectedDate,
 * redraw the title and refresh again. The update button either redisplays a recent stored report
 * or sends a query SMS. The SMS sent and delivered broadcasts, registered in onResume and removed
 * in onPause, drive a progress dialog and a two-minute countdown whose ticks poll the app state
 * for a reply and reload the totals once it arrives; a local report-added broadcast also triggers
 * refreshTotals.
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
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.wellatec.jdlinkmobile.R;

import app.database.CombineHarvestStore;
import app.model.CombineMachine;
import app.model.HarvestReport;
import app.model.Machine;
import app.sms.SmsSender;
import app.state.AppState;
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

public class HarvestReportTotalFragment extends Fragment {

    private static final String TAG = HarvestReportTotalFragment.class.getSimpleName();

    private Context context;
    public TextView headerEuTotalView;
    private TextView errorView;
    private TextView errorMessageView;
    private TextView dateTitleView;
    private TextView noDataView;
    private TextView harvestTimeView;
    private TextView harvestDistView;
    private TextView transportTimeView;
    private TextView transportDistView;
    private TextView manuTimeView;
    private TextView manuDistView;
    private TextView waitTimeView;
    private TextView vehicleHourTimeView;
    private TextView vehicleHourDistView;
    private Button updateButton;
    private Button navLeftButton;
    private Button navRightButton;

    private ProgressDialog progressDialog;

    /**
     * Static and public, so the value outlives a single fragment instance; onCreateView overwrites
     * it only when the app state holds a CombineMachine, otherwise the earlier value stays and
     * lookups and the SMS target keep using it.
     */
    public static CombineMachine selectedCombine;
    private String noDataMessage;
    private String machineId;
    private String lastUpdatedLabel;

    private HarvestReport selectedReport;
    private CombineHarvestStore dataSource;
    /**
     * True while the chosen date has no stored report; the update listener sends an SMS whenever
     * it is true, and sendMessageIfNeeded clears it once a query goes out.
     */
    private Boolean noReportFlag = true;
    /**
     * Id of the report last found by refreshTotals, used by checkLastUpdateTimeLessThanSixMin to
     * reload it; it keeps its old value when a later date has no report.
     */
    private int reportId = 0;

    private CountDownTimer timer;
    /**
     * Fractional progress accumulated by the timer ticks; each step is below one for a two-minute
     * countdown, so it is kept as a float and cast only when handed to the dialog.
     */
    private float progress;
    private String lessTimeMessage;
    /**
     * Set true by the first tick rather than at start, and false in onFinish and onDestroyView;
     * the click handlers read it to decide whether to cancel the timer.
     */
    private boolean timerRunning = false;
    /**
     * Reset when the SMS is reported sent and set by the delivery report; onFinish uses it to pick
     * between the no-reply and the out-of-coverage message.
     */
    private boolean smsDelivered = false;
    /**
     * Day being shown, in the ddMMyyyy form that updateDateDisplay parses; it is passed as is to
     * the DateUtils navigation helpers and to the store lookup.
     */
    private String selectedDate;
    /**
     * dd-MM-yyyy copy of selectedDate for display, rebuilt by updateDateDisplay and appended to
     * the no-data message.
     */
    private String selectedDateFormatted;
    private RelativeLayout middleTitleBarLayout;

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        // A context is needed before the view exists because initDialogs builds the progress
        // dialog and reads strings from it.
        context = getActivity();

        View view = layoutInflater.inflate(R.layout.harvest_report_total_tab, viewGroup, false);

        // Only a CombineMachine is accepted; any other machine leaves the static selectedCombine
        // as it was, which may be null.
        Machine machine = AppState.selectedMachine;
        if (machine instanceof CombineMachine) {
            selectedCombine = (CombineMachine) machine;
        } else {
            Logger.warn(TAG,"in onCreateView. as SELECTED_MACHINE_GLOBAL is not combine, so not assigning, now HarvestReportActivity must show drawer");
        }

        initDialogs();

        try {
            // Replaced by the inflated view's context; showProgressDialog and cancelProgressDialog
            // cast it to Activity and catch the failure if the cast does not hold.
            context = view.getContext();

            bindViews(view);

            // Without a combine the fields stay empty and no store lookup runs.
            if (selectedCombine != null) {
                refreshTotals();
            } else {
                Logger.warn(TAG,"in onCreateView. mSelectedCombine null, so getHarvestReportDataAndShowTotal not called");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return view;
    }

    /**
     * Picker callback: the chosen day, formatted by DateUtils, becomes selectedDate, then the
     * title is redrawn and the totals reloaded, the same two steps the arrow buttons end with.
     */
    private DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {

        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear,
                              int dayOfMonth) {
            selectedDate = DateUtils.getFormattedDate(year, monthOfYear, dayOfMonth);
            updateDateDisplay();
            refreshTotals();
        }
    };

    private void bindMiddleLayoutClick() {
        middleTitleBarLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDatePicker();
            }
        });
    }

    private void bindViews(View view) {
        // The store is fetched before any listener is attached, since every listener path ends in
        // refreshTotals, which reads from it.
        dataSource = CombineHarvestStore.getInstance(context);
        headerEuTotalView = view.findViewById(R.id.mTvHeaderEUTotal);
        if (selectedCombine != null) {
            headerEuTotalView.setText(selectedCombine.getName());
        }
        errorView = view.findViewById(R.id.mTvLastUpdateTotal);
        errorMessageView = view.findViewById(R.id.mTvSugarCaneSwitchOffErrTotal);
        // Each new view starts on today's date, whatever day an earlier view showed.
        selectedDate = DateUtils.getTodayDate();
        noDataMessage = context.getString(R.string.no_data_found_message);

        navLeftButton = view.findViewById(R.id.mBtnNavLeftTitleBar);
        navLeftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                errorView.setText("");
                noDataView.setVisibility(View.INVISIBLE);
                noDataView.setText("");
                errorMessageView.setText("");

                // Leaving a day stops any reply countdown so its ticks cannot refresh or report
                // errors against the newly chosen date.
                if (timerRunning) {
                    timer.cancel();
                }

                cancelProgressDialog();

                // Stepping back past the 91-day limit wraps to today, so repeated left presses
                // cycle through the window; right presses wrap the other way.
                selectedDate = DateUtils.getPreviousDay(selectedDate);
                if (DateUtils.isOlderThan91Days(selectedDate)) {
                    selectedDate = DateUtils.getTodayDate();
                }
                updateDateDisplay();
                refreshTotals();
            }
        });

        navRightButton = view.findViewById(R.id.mBtnNavRightTitleBar);
        navRightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                errorView.setText("");
                noDataView.setVisibility(View.INVISIBLE);
                noDataView.setText("");
                errorMessageView.setText("");

                if (timerRunning) {
                    timer.cancel();
                }
                cancelProgressDialog();
                showErrorMsg("");

                // moving right from today wraps around to the oldest selectable date
                if (selectedDate.equalsIgnoreCase(DateUtils.getTodayDate())) {
                    selectedDate = DateUtils.getDateNinetyDaysAgo();
                } else {
                    selectedDate = DateUtils.getNextDay(selectedDate);
                }

                updateDateDisplay();
                refreshTotals();
            }
        });

        dateTitleView = view.findViewById(R.id.mTVDateTitleBar);

        // Its visibility is switched by updateDateDisplay, which shows it only while today is
        // selected.
        updateButton = view.findViewById(R.id.mBtnUpdateTotal);
        updateButton.setOnClickListener(new UpdateClickListener());
        updateButton.setTextColor(ContextCompat.getColor(context, R.color.white));

        noDataView = view.findViewById(R.id.mTvNoDataMiddleTotal);
        harvestTimeView = view.findViewById(R.id.mTvTotalHarvestTime);
        harvestDistView = view.findViewById(R.id.mTvTotalHarvestDist);
        transportTimeView = view.findViewById(R.id.mTvTotalTransportTime);
        transportDistView = view.findViewById(R.id.mTvTotalTransportDist);
        manuTimeView = view.findViewById(R.id.mTvTotalManuTime);
        manuDistView = view.findViewById(R.id.mTvTotalManuDist);
        waitTimeView = view.findViewById(R.id.mTvTotalWaitTime);
        vehicleHourTimeView = view.findViewById(R.id.mTvTotalVehicleHourTime);
        vehicleHourDistView = view.findViewById(R.id.mTvTotalVehicleHourDist);

        // Needs dateTitleView and updateButton, bound above, and runs before refreshTotals in
        // onCreateView so selectedDateFormatted is ready for the no-data message.
        updateDateDisplay();
        middleTitleBarLayout = view.findViewById(R.id.mRLMiddleTitleBarInner);
        bindMiddleLayoutClick();
    }

    private void initDialogs() {
        // Only prepares strings and the dialog object here; the dialog's style, title and message
        // are applied each time showProgressDialog opens it.
        lastUpdatedLabel = getString(R.string.last_updated_label);
        progressDialog = new ProgressDialog(
                new ContextThemeWrapper(context, R.style.Theme_AppCompat_Dialog));

        lessTimeMessage = context.getString(R.string.last_update_less_time_monitor_msg);
    }

    /**
     * Empties the figures and the last-update line before each lookup, so a date without a report
     * shows nothing left over from the previous date.
     */
    private void clearOldValues() {
        Logger.info(TAG, "in clearOldValues");
        harvestTimeView.setText("");
        harvestDistView.setText("");
        transportTimeView.setText("");
        transportDistView.setText("");
        manuTimeView.setText("");
        manuDistView.setText("");
        waitTimeView.setText("");
        vehicleHourTimeView.setText("");
        vehicleHourDistView.setText("");
        errorView.setText("");
    }

    /**
     * Locks the update and both arrow buttons while an SMS query is pending; enableButtons undoes
     * it when the send fails, a reply arrives or the countdown ends.
     */
    private void disableButtons() {
        updateButton.setEnabled(false);
        navLeftButton.setEnabled(false);
        navRightButton.setEnabled(false);
    }

    private void enableButtons() {
        updateButton.setEnabled(true);
        navLeftButton.setEnabled(true);
        navRightButton.setEnabled(true);
    }

    /**
     * The picker opens on the current date, not on selectedDate.
     */
    private void showDatePicker() {
        DatePickerFragment date = new DatePickerFragment();
        /**
         * Set Up Current Date Into dialog
         */
        Calendar calender = Calendar.getInstance();
        Bundle args = new Bundle();
        args.putInt("year", calender.get(Calendar.YEAR));
        args.putInt("month", calender.get(Calendar.MONTH));
        args.putInt("day", calender.get(Calendar.DAY_OF_MONTH));
        date.setArguments(args);
        /**
         * Set Call back to capture selected date
         */
        date.setDateSetListener(dateSetListener);
        date.show(getParentFragmentManager(), "DatePicker");
    }

    /**
     * Reached from onCreateView, the arrow and picker handlers, the report-added broadcast and
     * each timer tick after a reply; it touches views, so every caller runs it with the views
     * bound.
     */
    public void refreshTotals() {
        clearOldValues();

        // Lookup is by combine and the ddMMyyyy date; a null result means no report for that day
        // and switches to the no-data text.
        selectedReport = dataSource.findByCombineAndDate(selectedCombine, selectedDate);
        if (selectedReport != null) {
            Logger.debug(TAG,"in onPostExecute in AsyncGetEngineUForSugarCaneTotal. in if(mSelectedHarvestReport != null)");
            reportId = selectedReport.getId();
            noReportFlag = false;
            updateReportViews();
            noDataView.setText("");
            noDataView.setVisibility(View.INVISIBLE);
        } else {
            Logger.debug(TAG, "in onPostExecute in AsyncGetEngineUForSugarCaneTotal. in else of if(mSelectedHarvestReport != null)");
            noReportFlag = true;
            // The text reads as the no-data string, a space and the dd-MM-yyyy date.
            noDataView.setText(noDataMessage + " " + selectedDateFormatted);
            noDataView.setVisibility(View.VISIBLE);
            noDataView.bringToFront();
        }

        // Re-enabled even when the date has no report, so the user can ask for one by SMS; the
        // arrow buttons are left as they are.
        updateButton.setEnabled(true);

        // Runs after every refresh, whether or not a report was found.
        persistReport();
    }

    /**
     * Stores the current combine's tele device number. A null combine throws NullPointerException, which
     * is caught, and nothing is stored.
     */
    private void persistReport() {
        try {
            AppHelper.appendUsageMsg(context, selectedCombine.getTeleDevNo(), "AcreageReportDBUtilsMachine");
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Expects selectedReport to be set; each field is filled only when its value is non-null, and
     * a null value leaves the text cleared by clearOldValues.
     */
    private void updateReportViews() {
        if (selectedReport.getHarvestTime() != null) {
            harvestTimeView.setText(formatWholeNumber(selectedReport.getHarvestTime()) + " Hr");
        }

        if (selectedReport.getHarvestTotalDistance() != null) {
            harvestDistView.setText(formatWholeNumber(selectedReport.getHarvestTotalDistance()) + " km");
        }

        if (selectedReport.getTransportTime() != null) {
            transportTimeView.setText(formatWholeNumber(selectedReport.getTransportTime()) + " Hr");
        }

        if (selectedReport.getTransportTotalDistance() != null) {
            transportDistView.setText(formatWholeNumber(selectedReport.getTransportTotalDistance()) + " km");
        }

        if (selectedReport.getManuTime() != null) {
            manuTimeView.setText(formatWholeNumber(selectedReport.getManuTime()) + " Hr");
        }

        if (selectedReport.getManeuverTotalDistance() != null) {
            manuDistView.setText(formatWholeNumber(selectedReport.getManeuverTotalDistance()) + " km");
        }

        if (selectedReport.getWaitTime() != null) {
            waitTimeView.setText(formatWholeNumber(selectedReport.getWaitTime()) + " Hr");
        }

        // Total vehicle hours is harvest plus maneuver plus transport plus wait time, e.g. 2.4 +
        // 1.3 + 0.5 + 0.6 = 4.8, which Double.toString gives as "4.8" and formatWholeNumber shows
        // as 5 Hr. If any part is null or not numeric the parse throws, the exception is caught
        // and the field stays empty.
        try {
            vehicleHourTimeView.setText(formatWholeNumber(Double.valueOf(Double.parseDouble(selectedReport.getHarvestTime()) + Double.parseDouble(selectedReport.getManuTime()) + Double.parseDouble(selectedReport.getTransportTime()) + Double.parseDouble(selectedReport.getWaitTime())).toString()) + " Hr");
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Total distance adds harvest, maneuver and transport distance, with no wait term; any
        // missing or non-numeric part leaves the field empty in the same way.
        try {
            vehicleHourDistView.setText(formatWholeNumber(Double.valueOf(Double.parseDouble(selectedReport.getHarvestTotalDistance()) + Double.parseDouble(selectedReport.getManeuverTotalDistance()) + Double.parseDouble(selectedReport.getTransportTotalDistance())).toString()) + " km");
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The last-update line is rebuilt from the same report after the figures.
        errorView.setText(getLastUpdateTimeTotal());
    }

    /**
     * Rounds a numeric string to a whole number with %.0f in the default locale, e.g. "12.6"
     * becomes "13" and "4.8" becomes "5". Input that does not parse is logged and returned
     * unchanged, so non-numeric text is shown as stored.
     */
    private String formatWholeNumber(String value) {
        try {
            Double tempDoubleValue = Double.parseDouble(value);
            return String.format(Locale.getDefault(), "%.0f", tempDoubleValue);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.error(TAG,"exception in getOneDecimalFormatted. returning as it is value: " + value);
            return value;
        }
    }

    /**
     * Reloads the totals when a report-added action arrives through LocalBroadcastManager; it is
     * registered in onResume and removed in onPause, so it fires only while the fragment is
     * resumed.
     */
    private BroadcastReceiver harvestReportAddedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                String action = intent.getAction();
                // The filter registers only this action; any other action is logged instead of
                // refreshing.
                if ("jd.harvest_report_added_action".equalsIgnoreCase(action)) {
                    Logger.debug(TAG, " in onReceive() in mHarvestReportAddReceiver. intent: " + intent);
                    refreshTotals();
                } else {
                    Logger.warn(TAG," in onReceive in mHarvestReportmHarvestReportAddReceiverAddReceiver. intent action:" + intent.getAction());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Sends the query SMS, opens the progress dialog and locks the buttons; the countdown is not
     * started here but when the sent broadcast reports success.
     */
    private void sendMessageIfNeeded() {
        Logger.debug(TAG, "in sendMsgIfNeeded");
        String message = "Q10=";
        // The message is the prefix, then whatever SmsSender.buildCommand returns for that prefix,
        // then a closing semicolon.
        String protocol = SmsSender.buildCommand(message);
        message = message + protocol + ";";

        // These PendingIntents carry the two actions that smsSentReceiver and smsDeliveredReceiver
        // are registered for, so the send and delivery results come back to this fragment.
        PendingIntent sentPendingIntent = PendingIntent.getBroadcast(context, 0, new Intent("SMS_SENT_TOTAL"), 0);
        PendingIntent deliveredPendingIntent = PendingIntent.getBroadcast(context, 0, new Intent("SMS_DELIVER_TOTAL"), 0);

        SmsSender.sendSms(context, machineId, null, message, sentPendingIntent, deliveredPendingIntent);

        showProgressDialog();

        disableButtons();

        // Cleared here; the next refreshTotals sets it again from the lookup.
        noReportFlag = false;
    }

    /**
     * Counts down for the given milliseconds, ticking each second to advance the dialog's bar and
     * poll the app state for a reply.
     */
    private void startEucdTimer(long timerTimeInMilliSeconds) {

        timer = new CountDownTimer(timerTimeInMilliSeconds, 1000) {

            public void onTick(long millisUntilFinished) {
                Logger.debug(TAG,"in startEUCDTimerTotal. in onTick");

                // Each tick adds 100000 divided by the total milliseconds; for 120000 ms that is
                // about 0.83, so about 120 one-second ticks bring the bar near 100.
                progress += 100000.0f / timerTimeInMilliSeconds;
                progressDialog.setProgress((int) progress);

                timerRunning = true;

                // Once the reply flag is set, the totals are reloaded, the dialog closed and the
                // buttons unlocked; the timer keeps running, so following ticks repeat these steps
                // while the flag stays set.
                if (AppState.getInstance().isQ10Received()) {
                    Logger.debug(TAG,"in startEUCDTimerTotal. in onTick. in if(isFLAG_Q10_QUERY_RESPONSE_RECEIVED())");
                    refreshTotals();
                    cancelProgressDialog();
                    showErrorMsg("");
                    enableButtons();
                }
            }

            // Runs when the countdown expires; without a reply it explains the failure according
            // to whether delivery was confirmed and shows the stored last-update time, and in both
            // cases it closes the dialog and unlocks the buttons.
            public void onFinish() {
                timerRunning = false;
                if (!AppState.getInstance().isQ10Received()) {
                    Logger.debug(TAG, "in if in onFinish in startEUCDTimerTotal");
                    if (smsDelivered) {
                        errorMessageView.setText(context.getString(R.string.sms_deliver_but_no_reply));
                    } else {
                        errorMessageView.setText(context.getString(R.string.combine_switched_of_or_out_of_coverage_msg));
                    }
                    errorView.setText(getLastUpdateTimeTotal());
                    noDataView.bringToFront();
                } else {
                    Logger.debug(TAG, "in else of if in onFinish in startEUCDTimerTotal");
                }

                cancelProgressDialog();
                enableButtons();
            }

        }.start();

        AppState.getInstance().setMonitorUpdated(false);
    }

    /**
     * Handles the send result: on success it starts the 120000 ms (two-minute) reply countdown; on
     * each listed failure it closes the dialog, shows the reason and unlocks the buttons. Result
     * codes not listed are ignored.
     */
    private BroadcastReceiver smsSentReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            switch (getResultCode()) {

                case Activity.RESULT_OK:
                    showProgressDialog();
                    startEucdTimer(120000L);
                    // Reset here so onFinish reports delivered-but-no-reply only when a delivery
                    // report arrives after this point.
                    smsDelivered = false;
                    if (progressDialog != null && progressDialog.isShowing()) {
                        // The step-one message is set only when the dialog is up, which the
                        // showProgressDialog call above ensures unless the activity is finishing.
                        progressDialog.setMessage(HarvestReportTotalFragment.this.context.getString(R.string.harvest_report) + " - " + HarvestReportTotalFragment.this.context.getString(R.string.sms_step1_complete));
                    }
                    break;

                case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
                    cancelProgressDialog();
                    showErrorMsg(HarvestReportTotalFragment.this.context.getString(R.string.data_not_sent_label));
                    enableButtons();
                    break;

                case SmsManager.RESULT_ERROR_NO_SERVICE:
                    cancelProgressDialog();
                    showErrorMsg(HarvestReportTotalFragment.this.context.getString(R.string.no_service_label));
                    enableButtons();
                    break;

                case SmsManager.RESULT_ERROR_NULL_PDU:
                    cancelProgressDialog();
                    showErrorMsg(HarvestReportTotalFragment.this.context.getString(R.string.data_not_sent_label));
                    enableButtons();
                    break;

                case SmsManager.RESULT_ERROR_RADIO_OFF:
                    cancelProgressDialog();
                    showErrorMsg(HarvestReportTotalFragment.this.context.getString(R.string.airplane_mode_label));
                    enableButtons();
                    break;
            }
        }
    };

    /**
     * Handles the delivery report: success shows a toast, marks smsDelivered and, when
     * AppConstants.isEnabled is set, moves the dialog message to step two; other results are only
     * logged.
     */
    private BroadcastReceiver smsDeliveredReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (getResultCode()) {
                case Activity.RESULT_OK:
                    Toast.makeText(HarvestReportTotalFragment.this.context, HarvestReportTotalFragment.this.context.getString(R.string.sms_delivered), Toast.LENGTH_SHORT).show();
                    Logger.debug(TAG, "SMS delivered for fleet track");
                    smsDelivered = true;

                    if (AppConstants.isEnabled) {
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.setMessage(HarvestReportTotalFragment.this.context.getString(R.string.harvest_report) + " - " + HarvestReportTotalFragment.this.context.getString(R.string.sms_step2_complete));
                        }
                    }
                    break;
                case Activity.RESULT_CANCELED:
                    Logger.debug(TAG, "SMS not delivered");
                    break;
                default:
                    Logger.debug(TAG, "something went wrong");
                    break;
            }
        }
    };

    /**
     * Update button handler: clears the messages and any running countdown, then either redisplays
     * a recent stored report or starts an SMS query.
     */
    private class UpdateClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            errorView.setText("");
            noDataView.setVisibility(View.INVISIBLE);
            noDataView.setText("");
            errorMessageView.setText("");

            if (timerRunning) {
                timer.cancel();
            }

            // With no combine there is no number to send to, so the click stops after clearing the
            // messages.
            if (selectedCombine == null) {
                return;
            }
            // Stored in a field because sendMessageIfNeeded reads the destination from machineId.
            machineId = selectedCombine.getTeleDevNo();

            // Reuses the stored report when it was refreshed recently, and sends no SMS. Otherwise
            // a new query goes out by SMS to the combine's tele device number.
            if (!noReportFlag && selectedReport != null && checkLastUpdateTimeLessThanSixMin()) {
                Logger.debug(TAG,"in OnUpdateClickListenerTotal. in else of if(mMinsGreaterThanSix). LAST UPDATE LESS THAN 6 MIN");
                updateReportViews();
                Toast.makeText(context, lessTimeMessage, Toast.LENGTH_SHORT).show();
            } else {
                sendMessageIfNeeded();
            }

        }
    }

    /**
     * Reloads the report by reportId so the check sees the latest stored update time rather than
     * the copy from the last refresh, and replaces selectedReport with it. Expects reportId to
     * name a stored report; the caller only reaches it when the last refresh found one.
     */
    private boolean checkLastUpdateTimeLessThanSixMin() {
        boolean isLessThanSixMin ;
        selectedReport = dataSource.getHarvestReportById(Integer.valueOf(reportId).toString());
        long time = selectedReport.getLastUpdateMillis();

        // Returns what DateUtils.isTimeLessThan2 gives for the stored update time and 180; true
        // means the stored report is redisplayed and no SMS is sent.
        isLessThanSixMin = DateUtils.isTimeLessThan2(time, 180);
        Logger.debug(TAG, "in checkLastUpdateTimeLessThanSixMinTotal. returning isLess: " + isLessThanSixMin);
        return isLessThanSixMin;
    }

    /**
     * Builds the last-update label: the label text, the report date converted from ddMMyyyy to
     * dd-MM-yyyy, two spaces, and the time in 12-hour form from DateUtils. Returns an empty string
     * when no report is selected; if the date fails to parse, the raw date is used and the time
     * part stays empty.
     */
    private String getLastUpdateTimeTotal() {
        Logger.debug(TAG, "in getLastUpdateTimeTotal");
        String lastUpdatedTimeToReturn = "";
        if (selectedReport != null) {
            String date = selectedReport.getDate();
            String updatedTime = selectedReport.getTime();

            try {
                SimpleDateFormat formatter = new SimpleDateFormat("ddMMyyyy", Locale.getDefault());
                Date formattedDate = formatter.parse(date);
                SimpleDateFormat formatter2 = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault());
                date = formatter2.format(formattedDate);
                lastUpdatedTimeToReturn = DateUtils.formatTime12h(updatedTime);
            } catch (Exception e) {
                e.printStackTrace();
                Logger.debug(TAG, "in getLastUpdateTimeTotal. exception " + e.getLocalizedMessage());
            }
            lastUpdatedTimeToReturn = lastUpdatedLabel + date + "  " + lastUpdatedTimeToReturn;
            Logger.debug(TAG, "in mSelectedHarvestReportTotal. lastUpdatedTimeToReturn: " + lastUpdatedTimeToReturn);
        }
        return lastUpdatedTimeToReturn;
    }

    private void showErrorMsg(String msg) {
        errorMessageView.setText(msg);
        Logger.debug(TAG,"in showErrorMsgTotal. msg: " + msg);
    }

    /**
     * Opens the dialog only while the activity is not finishing and the dialog is not already
     * showing; each opening resets progress to 0 and reapplies the horizontal style with the
     * number and percent labels hidden. A call while it is showing changes nothing, so the step
     * messages set by the receivers are kept.
     */
    private void showProgressDialog() {
        Logger.debug(TAG, "in showProgressDialog");
        try {
            if (!((Activity) context).isFinishing()) {
                if (progressDialog != null) {
                    if (!progressDialog.isShowing()) {
                        progress = 0;
                        progressDialog.setMessage(context.getString(R.string.progress_dialog_msg));
                        progressDialog.setCanceledOnTouchOutside(false);
                        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);

                        progressDialog.setProgress(0);
                        progressDialog.setProgressNumberFormat(null);
                        progressDialog.setProgressPercentFormat(null);

                        progressDialog.setTitle(context.getString(R.string.progress_dialog_title));
                        progressDialog.show();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Closes the dialog and zeroes progress so the next opening starts from an empty bar; it does
     * nothing while the activity is finishing or when the dialog is hidden.
     */
    private void cancelProgressDialog() {
        Logger.debug(TAG, "in cancelProgressDialog");
        try {
            if (!((Activity) context).isFinishing()) {
                if (progressDialog != null) {
                    if (progressDialog.isShowing()) {
                        progressDialog.setProgress(0);
                        progress = 0;
                        progressDialog.cancel();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Converts selectedDate from ddMMyyyy to dd-MM-yyyy for display, then shows the today label
     * with the update button, or the formatted date with the button hidden. On a parse failure
     * selectedDateFormatted keeps its previous value.
     */
    private void updateDateDisplay() {
        // A null date falls back to today, so the parse and the comparison below have a value.
        if (selectedDate == null) {
            selectedDate = DateUtils.getTodayDate();
        }

        try {
            SimpleDateFormat formatter = new SimpleDateFormat("ddMMyyyy", Locale.getDefault());
            Date formattedDate = formatter.parse(selectedDate);
            SimpleDateFormat formatter2 = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault());
            selectedDateFormatted = formatter2.format(formattedDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        if (selectedDate.equalsIgnoreCase(DateUtils.getTodayDate())) {
            dateTitleView.setText(getResources().getString(R.string.today_label));
            updateButton.setVisibility(View.VISIBLE);
        } else {
            dateTitleView.setText(selectedDateFormatted);
            updateButton.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Stops the reply timer and closes the progress dialog when the views go away.
     */
    @Override
    public void onDestroyView() {
        if (timer != null) {
            timer.cancel();
        }
        // Cleared so a click on a recreated view does not try to cancel a countdown that is no
        // longer running.
        timerRunning = false;
        cancelProgressDialog();
        super.onDestroyView();
    }

    /**
     * The receivers are removed on pause and added back in onResume, so SMS results and
     * report-added actions arriving while paused are not handled by this fragment.
     */
    @Override
    public void onPause() {
        super.onPause();
        try {
            context.unregisterReceiver(smsSentReceiver);
            context.unregisterReceiver(smsDeliveredReceiver);
            LocalBroadcastManager.getInstance(context).unregisterReceiver(harvestReportAddedReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Registers the two SMS receivers on the context under the actions used by the PendingIntents
     * in sendMessageIfNeeded, and the report-added receiver through LocalBroadcastManager.
     */
    @Override
    public void onResume() {
        super.onResume();
        try {
            context.registerReceiver(smsSentReceiver, new IntentFilter("SMS_SENT_TOTAL"));
            context.registerReceiver(smsDeliveredReceiver, new IntentFilter("SMS_DELIVER_TOTAL"));
            LocalBroadcastManager.getInstance(context).registerReceiver(harvestReportAddedReceiver, new IntentFilter("jd.harvest_report_added_action"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
