package com.wellatec.jdlinkmobile.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.SmsManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.wellatec.jdlinkmobile.R;

import app.state.AppState;
import app.database.CombineRepository;
import app.database.TractorRepository;
import app.model.CombineMachine;
import app.model.Machine;
import app.model.TractorMachine;
import app.sms.SmsSender;
import app.util.AppConstants;
import app.util.AppHelper;
import app.util.Logger;
import app.util.ReportExporter;

import java.util.ArrayList;
import java.util.List;

public class TractorAddActivity extends AppCompatActivity {
    /**
     * Action strings for the PendingIntents attached to each outgoing SMS. onCreate registers
     * receivers on these same four strings, so the sent and delivered reports come back to this
     * activity.
     */
    public static String sentI11Action = "SMS_SENT_I11_MACHINE_ADD";
    public static String deliverI11Action = "SMS_DELIVER_I11_MACHINE_ADD";
    public static String sentQ2Action = "SMS_SENT_Q2_MACHINE_ADD";
    public static String deliverQ2Action = "SMS_DELIVER_Q2_MACHINE_ADD";
    public static final String logTag = TractorAddActivity.class.getSimpleName();
    public Context context;
    public EditText tractorNameEdit, phoneNumberEdit;
    public LinearLayout row1Layout, row2Layout, beaconLayout, row4Layout, row5Layout;
    public Switch autoAlertSwitch, fenceStatusSwitch, exportSwitch;
    public Switch workReportSwitch = null;
    public Switch acreReportSwitch = null;
    public TextView statusText, beaconIntervalView;
    public Button saveButton;
    public String statusMessage;
    public TractorMachine newTractor;
    /**
     * Switch states kept as 0/1 ints. They start at the values initViews gives the switches (alert
     * on, fence off), and addMachineInDb and updateMachine copy them into the machine.
     */
    public int autoAlertFlag = 1;
    public int fenceFlag = 0;
    public int savedDataFlag, savedVersionFlag, savedIFlag, savedQFlag, savedIValue, savedAValue;
    public String savedMachineId;

    /**
     * Number the Q2 SMS goes to in handleMachineAddedInDb. buildQ2Payload sets it from the
     * selected tractor, and it is also written into log lines.
     */
    public String deviceNumber;
    /**
     * Row being configured. It is null while a new tractor is being added, then
     * handleMachineAddedInDb loads it by name. The receivers, the payload builders and
     * CheckMachineAddTask all read this machine.
     */
    public TractorMachine selectedTractor;
    /**
     * Tractor and combine rows loaded once in initViews; collectExistingNumbers turns them into
     * the duplicate lists.
     */
    public List<Machine> existingTractors;
    public List<CombineMachine> storedMachines;
    /**
     * Name before the latest update, set by updateMachine. If the new name differs,
     * handleMachineUpdatedInDb calls renameExportFiles.
     */
    public String previousName;
    public Activity activity;
    /**
     * Work report, acre report and export switch states. Each defaults to 1 to match its checked
     * switch.
     */
    public int workReportFlag = 1;
    public int acreReportFlag = 1;
    public int exportFlag = 1;

    public TractorRepository deviceDatabase;

    public Handler handler;
    public Toast toast;

    public ProgressDialog progressDialog;
    public Dialog popupDialog;
    /**
     * Progress kept as a float so CheckMachineAddTask can add fractional steps; only the integer
     * part reaches the dialog.
     */
    public float progressValue;
    /**
     * waitingForMachineAdd has no initializer, so it stays null until
     * CheckMachineAddTask.onPreExecute sets it true; onRestart checks for that null. dirty becomes
     * true on any edit of the two text fields and makes Back ask before leaving.
     */
    public Boolean waitingForMachineAdd, dirty = false;
    public boolean emptyItemAdded = false;
    /**
     * editingExisting switches Save from insert to update once a first add has succeeded. The two
     * Delivered flags record a delivery report for either SMS and choose the failure text in
     * onPostExecute.
     */
    public boolean editingExisting = false, q2Delivered = false, i11Delivered = false;
    /**
     * deliveryToastShown limits the two delivery reports to a single toast and stops the sent
     * receivers from overwriting the step-two message. asyncStarted makes sure only one
     * CheckMachineAddTask runs per save.
     */
    public boolean deliveryToastShown = false, asyncStarted = false;
    /**
     * Set by the local-broadcast receivers when a reply for selectedTractor arrives; the screen
     * finishes only once both are true.
     */
    public boolean q2Received = false, i11Received = false;

    /**
     * Names and numbers of other machines. collectExistingNumbers fills them; isNumberUnique and
     * the failure handlers read them.
     */
    public List<String> existingNames = new ArrayList<>();
    public List<String> existingNumbers = new ArrayList<>();

    /**
     * Handles the local broadcast that a Q2 reply has been parsed. It matches
     * AppState.q2ResponseMachine against selectedTractor with equals, so a reply for a different
     * machine is only logged. Whichever of this receiver and mI11SuccessReceiver fires second sees
     * the other flag true and calls handleSettingsSaved. It is registered in cancelAfterTimeout
     * and removed in onStop, so it covers replies that arrive after the polling wait has given up.
     */
    public BroadcastReceiver mQ2SuccessReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Machine broadcastForMachine;
            try {
                if ("jd.q2_received_action".equalsIgnoreCase(intent.getAction())) {
                    Logger.debug(TractorAddActivity.getTag(), "in onReceive() in mQ2SuccessReceiver. intent: " + intent);
                    broadcastForMachine = AppState.q2ResponseMachine;
                    // A null selectedTractor, as when nothing has been added yet, also takes the
                    // else branch.
                    if (broadcastForMachine != null && selectedTractor != null
                            && selectedTractor.equals(broadcastForMachine)) {

                        q2Received = true;
                        if (i11Received) {
                            Logger.debug(TractorAddActivity.getTag(), "in onReceive() in mQ2SuccessReceiver. both success");
                            TractorAddActivity.this.handleSettingsSaved();
                        }
                    } else {
                        Logger.warn(TractorAddActivity.getTag(), "in onReceive in mQ2SuccessReceiver. broadcastForMachine different");
                    }
                } else {
                    Logger.warn(TractorAddActivity.getTag(), "in onReceive in mQ2SuccessReceiver. intent action:" + intent.getAction());
                }
            } catch (Exception ex) {
                // Exceptions are printed and swallowed so a malformed broadcast cannot crash the
                // receiver.
                ex.printStackTrace();
            }
        }
    };
    /**
     * Mirror of mQ2SuccessReceiver for the I11 reply, using AppState.i11ResponseMachine and the
     * i11Received flag.
     */
    public BroadcastReceiver mI11SuccessReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Machine broadcastForMachine;
            try {
                if ("jd.1ii_received_action".equalsIgnoreCase(intent.getAction())) {
                    Logger.debug(TractorAddActivity.getTag(), "in onReceive() in mI11SuccessReceiver. intent: " + intent);
                    broadcastForMachine = AppState.i11ResponseMachine;
                    if (broadcastForMachine != null && selectedTractor != null
                            && selectedTractor.equals(broadcastForMachine)) {

                        i11Received = true;
                        if (q2Received) {
                            Logger.debug(TractorAddActivity.getTag(), "in onReceive() in mI11SuccessReceiver. both success");
                            TractorAddActivity.this.handleSettingsSaved();
                        }
                    } else {
                        Logger.warn(TractorAddActivity.getTag(), "in onReceive in mI11SuccessReceiver. broadcastForMachine different");
                    }
                } else {
                    Logger.warn(TractorAddActivity.getTag(), "in onReceive in mI11SuccessReceiver. intent action:" + intent.getAction());
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    };

    public static String getTag() {
        return TractorAddActivity.logTag;
    }

    /**
     * Receives the radio's sent result for an outgoing SMS. On success it clears the reply and
     * delivery flags, shows step one in the dialog unless a delivery has already been reported,
     * and starts the polling task if none is running. Each error code writes a status text,
     * re-enables Save and closes the dialog, which leaves the user to try again.
     */
    public BroadcastReceiver smsQ2SentReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context receiverContext, Intent intent) {
            switch (getResultCode()) {
                case Activity.RESULT_OK:
                    Logger.info(TractorAddActivity.getTag(), "in smsQ2SentReceiver. Q2 SMS sent for tractor add");
                    q2Received = false;
                    q2Delivered = false;
                    if (progressDialog != null && progressDialog.isShowing() && !deliveryToastShown)
                        progressDialog.setMessage(context.getString(R.string.tractor_add)
                                + " - " + context.getString(R.string.sms_step1_complete));
                    // Up to two texts go out per save, and each has its own sent report.
                    // asyncStarted keeps the second report from starting a second poller.
                    // handleMachineAddedInDb and handleMachineUpdatedInDb reset it on the next
                    // save.
                    if (!asyncStarted) {
                        new CheckMachineAddTask().execute();
                        Logger.info(TractorAddActivity.getTag(), "in smsQ2SentReceiver. FLAG_ASYNC_STARTED_TA made true after AsyncExecute");
                        asyncStarted = true;
                    }
                    break;

                // These cases are SmsManager send failures. A result code not listed in the switch
                // falls through with no action.
                case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
                    statusMessage = context.getString(R.string.data_not_sent_label);
                    statusText.setText(statusMessage);
                    saveButton.setEnabled(true);
                    cancelProgressDialog();
                    break;
                case SmsManager.RESULT_ERROR_NO_SERVICE:
                    statusText.setText(context.getString(R.string.no_service_label));
                    saveButton.setEnabled(true);
                    cancelProgressDialog();
                    break;
                case SmsManager.RESULT_ERROR_NULL_PDU:
                    statusText.setText(context.getString(R.string.data_not_sent_label));
                    saveButton.setEnabled(true);
                    cancelProgressDialog();
                    break;
                case SmsManager.RESULT_ERROR_RADIO_OFF:
                    statusText.setText(context.getString(R.string.airplane_mode_label));
                    saveButton.setEnabled(true);
                    cancelProgressDialog();
                    break;
            }

        }
    };

    /**
     * Receives the delivery report. On success it marks the delivery, moves the dialog to step two
     * when AppConstants.isEnabled is set, and shows the delivered toast once per wait.
     * RESULT_CANCELED and other codes are only logged; the wait goes on until the replies arrive
     * or the timeout fires.
     */
    public BroadcastReceiver smsQ2DeliverReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context receiverContext, Intent intent) {
            switch (getResultCode()) {
                case Activity.RESULT_OK:
                    Logger.info(TractorAddActivity.getTag(), "in smsQ2DeliverReceiver. Q2 SMS delivered for tractor add");
                    q2Delivered = true;
                    if (AppConstants.isEnabled) {
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.setMessage(context.getString(R.string.tractor_add) + " - " + context.getString(R.string.sms_step2_complete));
                        }
                    }
                    if (!deliveryToastShown) {
                        Toast.makeText(context, context.getString(R.string.sms_delivered), Toast.LENGTH_SHORT).show();
                        deliveryToastShown = true;
                    }
                    break;
                case Activity.RESULT_CANCELED:
                    // failed to deliver
                    Logger.info(TractorAddActivity.getTag(), "SMS not delivered");
                    break;
                default:
                    Logger.info(TractorAddActivity.getTag(), "something went wrong");
                    break;
            }
        }
    };

    /**
     * Same handling as smsQ2SentReceiver, except that the dialog message update is also gated by
     * AppConstants.isEnabled.
     */
    public BroadcastReceiver smsI11SentReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context receiverContext, Intent intent) {
            switch (getResultCode()) {
                case Activity.RESULT_OK:
                    Logger.info(TractorAddActivity.getTag(), "in smsI11SentReceiver. I11 SMS sent for tractor add");
                    i11Received = false;
                    i11Delivered = false;
                    if (AppConstants.isEnabled) {
                        if (progressDialog != null && progressDialog.isShowing()) {
                            if (!deliveryToastShown)
                                progressDialog.setMessage(context.getString(R.string.tractor_add) + " - " + context.getString(R.string.sms_step1_complete));
                        }
                    }
                    if (!asyncStarted) {
                        new CheckMachineAddTask().execute();
                        Logger.info(TractorAddActivity.getTag(), "in smsSentReceiverI11. FLAG_ASYNC_STARTED_TA made true after AsyncExecute");
                        asyncStarted = true;
                    }
                    break;

                case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
                    statusMessage = context.getString(R.string.data_not_sent_label);
                    statusText.setText(statusMessage);
                    saveButton.setEnabled(true);
                    cancelProgressDialog();
                    break;
                case SmsManager.RESULT_ERROR_NO_SERVICE:
                    statusText.setText(context.getString(R.string.no_service_label));
                    saveButton.setEnabled(true);
                    cancelProgressDialog();
                    break;
                case SmsManager.RESULT_ERROR_NULL_PDU:
                    statusText.setText(context.getString(R.string.data_not_sent_label));
                    saveButton.setEnabled(true);
                    cancelProgressDialog();
                    break;
                case SmsManager.RESULT_ERROR_RADIO_OFF:
                    statusText.setText(context.getString(R.string.airplane_mode_label));
                    saveButton.setEnabled(true);
                    cancelProgressDialog();
                    break;
            }
        }
    };

    /**
     * Same handling as smsQ2DeliverReceiver, but the toast check runs before the dialog update.
     */
    public BroadcastReceiver smsI11DeliverReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context receiverContext, Intent intent) {
            switch (getResultCode()) {
                case Activity.RESULT_OK:
                    Logger.info(TractorAddActivity.getTag(), "in smsI11DeliverReceiver. I11 SMS delivered for tractor add");
                    i11Delivered = true;
                    if (!deliveryToastShown) {
                        Toast.makeText(context, context.getString(R.string.sms_delivered), Toast.LENGTH_SHORT).show();
                        deliveryToastShown = true;
                    }
                    if (AppConstants.isEnabled) {
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.setMessage(context.getString(R.string.tractor_add) + " - " + context.getString(R.string.sms_step2_complete));
                        }
                    }
                    break;
                case Activity.RESULT_CANCELED:
                    // failed to deliver
                    Logger.info(TractorAddActivity.getTag(), "SMS not delivered");
                    break;
                default:
                    Logger.info(TractorAddActivity.getTag(), "something went wrong");
                    break;
            }
        }
    };

    /**
     * Closes the progress dialog and sets its progress back to 0 so the next showProgressDialog
     * starts empty. The isFinishing check skips dismissal while the activity is closing; onDestroy
     * dismisses any dialog still showing.
     */
    public final void cancelProgressDialog() {
        Logger.info(TractorAddActivity.getTag(), "in cancelProgressDialog");
        try {
            // Any exception, such as a failed cast of context, is printed and swallowed so the
            // receivers and callbacks that call this keep running.
            boolean isActivity = !((Activity) context).isFinishing();

            if (isActivity && progressDialog != null && progressDialog.isShowing()) {
                progressDialog.setProgress(0);
                progressValue = 0;
                progressDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs from the handler 120 seconds after the poller starts. Setting waitingForMachineAdd to
     * false makes doInBackground leave its loop at its next check; onPostExecute then writes its
     * own status and removes the handler callbacks. The local receivers are registered here so
     * that a reply arriving later can still call handleSettingsSaved.
     */
    public final void cancelAfterTimeout() {
        Logger.info(TractorAddActivity.getTag(), "in cancelAfterTimeout_MachineAdd");
        waitingForMachineAdd = false;
        try {
            LocalBroadcastManager.getInstance(context).registerReceiver(mQ2SuccessReceiver, new IntentFilter("jd.q2_received_action"));
            LocalBroadcastManager.getInstance(context).registerReceiver(mI11SuccessReceiver, new IntentFilter("jd.1ii_received_action"));
            Logger.debug(TractorAddActivity.getTag(), "in cancelAfterTimeout_MachineAdd. mQ2SuccessReceiver & mI11SuccessReceiver receivers registered");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        cancelProgressDialog();
        statusText.setText(context.getString(R.string.tractor_switched_of_or_out_of_coverage_msg));
        // Lets the next wait show the delivered toast again.
        deliveryToastShown = false;
    }

    /**
     * Asks for SEND_SMS only when it has not been granted. If the system says a rationale should
     * be shown, an explanation dialog comes first; otherwise the system request opens directly.
     * Nothing here blocks Save; a denial is handled by onRequestPermissionsResult closing the
     * screen.
     */
    public final void checkSendSmsPermission() {
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.SEND_SMS) != PackageManager.PERMISSION_GRANTED) {
            boolean should = ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.SEND_SMS);
            if (should) {
                Logger.info(TractorAddActivity.getTag(), "in check SEND_SMS Permission. in shouldShowRequestPermissionRationale");

                showRequirePermissionDialog();
            } else {
                Logger.info(TractorAddActivity.getTag(), "in check SEND_SMS Permission. else shouldShowRequestPermissionRationale");
                requestSmsPermission();
            }
        }
    }

    /**
     * Locks every row and control while SMS replies are awaited. enableInputs undoes this, and
     * both methods touch the same thirteen views, so they must stay in step.
     */
    public final void disableInputs() {
        row1Layout.setEnabled(false);
        row2Layout.setEnabled(false);
        beaconLayout.setEnabled(false);
        row4Layout.setEnabled(false);
        row5Layout.setEnabled(false);
        tractorNameEdit.setEnabled(false);
        phoneNumberEdit.setEnabled(false);
        beaconIntervalView.setEnabled(false);
        autoAlertSwitch.setEnabled(false);
        fenceStatusSwitch.setEnabled(false);
        workReportSwitch.setEnabled(false);
        acreReportSwitch.setEnabled(false);
        exportSwitch.setEnabled(false);
    }

    /**
     * Called from handleSettingsSaved just before the activity finishes.
     */
    public final void enableInputs() {
        row1Layout.setEnabled(true);
        row2Layout.setEnabled(true);
        beaconLayout.setEnabled(true);
        row4Layout.setEnabled(true);
        row5Layout.setEnabled(true);
        tractorNameEdit.setEnabled(true);
        phoneNumberEdit.setEnabled(true);
        beaconIntervalView.setEnabled(true);
        autoAlertSwitch.setEnabled(true);
        fenceStatusSwitch.setEnabled(true);
        workReportSwitch.setEnabled(true);
        acreReportSwitch.setEnabled(true);
        exportSwitch.setEnabled(true);
    }

    /**
     * Builds the three Q2 fields in order: the hex code mapped from the tractor's stored beacon
     * interval, the auto alert flag and the fence flag. Callers join them as Q2=a,b,c, so alert 1
     * and fence 0 give Q2=<hex>,1,0. It also stores the tractor's number in deviceNumber, which
     * handleMachineAddedInDb uses as the Q2 destination.
     */
    public final ArrayList<String> buildQ2Payload() {
        ArrayList<String> q2PayloadList = new ArrayList<>();
        String stringFromTractor;

        deviceNumber = selectedTractor.getTeleDevNo();
        stringFromTractor = selectedTractor.getName();
        stringFromTractor = AppState.getBeaconHexMap(context).get(selectedTractor.getBeaconInterval());
        q2PayloadList.add(stringFromTractor);

        stringFromTractor = String.valueOf(selectedTractor.getAutoAlert());
        q2PayloadList.add(stringFromTractor);

        stringFromTractor = String.valueOf(selectedTractor.getFenceStatus());
        q2PayloadList.add(stringFromTractor);

        return q2PayloadList;
    }

    /**
     * Used when an edit changed the alert or report settings, or when the last snapshot did not
     * have IFlag 1. It first stores IFlag 0, so onPostExecute sees the row as unconfirmed; if that
     * update fails, nothing is sent. The I11 body uses the tractor's values, which updateMachine
     * has already overwritten. Example: work 1, acre 0 and alert 1 give I11:1,0,1 followed by ten
     * more 1s, for 13 fields in all.
     */
    public final void handleI11FlagReset() {
        Logger.warn(TractorAddActivity.getTag(), "in handleIFlag0_Or_ValuesChanged");
        selectedTractor.setIFlag(0);
        if (this.deviceDatabase.update(selectedTractor) < 0L) {
            Logger.error(TractorAddActivity.getTag(), "in handleIFlag0_Or_ValuesChanged. db update Failed");
        } else {
            PendingIntent i11SentPendingIntent;
            PendingIntent i11DeliveredPendingIntent;
            i11SentPendingIntent = PendingIntent.getBroadcast(context, 0, new Intent(sentI11Action), 0);
            i11DeliveredPendingIntent = PendingIntent.getBroadcast(context, 0, new Intent(deliverI11Action), 0);

            String str1;
            // The ten trailing fields all repeat the auto alert state, so they are either all 1 or
            // all 0.
            if (selectedTractor.getAutoAlert() == 1)
                str1 = "1,1,1,1,1,1,1,1,1,1";
            else
                str1 = "0,0,0,0,0,0,0,0,0,0";
            String msgToSendI11 = "I11:"
                    + selectedTractor.getWorkReport() + ","
                    + selectedTractor.getAcreReport() + ","
                    + selectedTractor.getAutoAlert()
                    + "," + str1;

            Logger.info(TractorAddActivity.getTag(), msgToSendI11);
            // -1 marks the reply as pending; CheckMachineAddTask keeps polling while either
            // response flag is -1.
            AppState.getInstance().setI11ResponseFlag(-1);
            i11Received = false;
            SmsSender.sendSms(context, selectedTractor.getTeleDevNo(), null, msgToSendI11, i11SentPendingIntent, i11DeliveredPendingIntent);
            // showProgressDialog does nothing if the dialog is already showing, so calling it for
            // both texts keeps a single dialog.
            showProgressDialog();
            disableInputs();
        }
    }

    /**
     * Runs after a successful insert. It reloads the new row so that selectedTractor carries its
     * database id, then marks later saves as edits. Because areValuesDefault returns false, both
     * the I11 block and the Q2 block below run on each add; each one disables the inputs and Save
     * and shares one progress dialog. Finally it snapshots the stored values so the next save can
     * tell which settings changed.
     */
    public final void handleMachineAddedInDb() {
        asyncStarted = false;
        Logger.debug(TractorAddActivity.getTag(), "in handleMachineAddedInDb. FLAG_ASYNC_STARTED_TA made false");

        // The typed name is the lookup key. isNumberUnique has already rejected names listed for
        // other machines before the insert.
        selectedTractor = this.deviceDatabase.getMachineByName(this.tractorNameEdit.getText().toString());

        editingExisting = true;
        boolean isDefaultSetting = areValuesDefault();

        // I11 goes out when the settings differ from the defaults or when any of alert, work
        // report or acre report is off. It uses the switch state autoAlertFlag rather than the
        // reloaded row.
        if (!isDefaultSetting ||
                autoAlertFlag == 0 ||
                workReportFlag == 0 ||
                acreReportFlag == 0) {
            PendingIntent i11SentPendingIntent;
            PendingIntent i11DeliveredPendingIntent;
            i11SentPendingIntent = PendingIntent.getBroadcast
                    (context, 0, new Intent(sentI11Action), 0);

            i11DeliveredPendingIntent = PendingIntent.getBroadcast
                    (context, 0, new Intent(deliverI11Action), 0);

            String str1;
            if (autoAlertFlag == 1 )
                str1 = "1,1,1,1,1,1,1,1,1,1";
            else
                str1 = "0,0,0,0,0,0,0,0,0,0";

            String msgToSendI11 = "I11:"
                    + selectedTractor.getWorkReport() + ","
                    + selectedTractor.getAcreReport() + ","
                    + autoAlertFlag
                    + "," + str1;

            Logger.info(TractorAddActivity.getTag(), "msg: " + msgToSendI11 + " no:" + this.deviceNumber);
            AppState.getInstance().setI11ResponseFlag(-1);
            i11Received = false;

            SmsSender.sendSms(context, selectedTractor.getTeleDevNo(), null, msgToSendI11, i11SentPendingIntent, i11DeliveredPendingIntent);

            showProgressDialog();
            disableInputs();
            saveButton.setEnabled(false);
        }

        // Q2 carries the beacon interval, alert and fence, so it is sent only for non-default
        // settings.
        if (!isDefaultSetting) {
            PendingIntent q2SentPendingIntent;
            PendingIntent q2DeliveredPendingIntent;
            q2SentPendingIntent = PendingIntent.getBroadcast
                    (context, 0, new Intent(sentQ2Action), 0);

            q2DeliveredPendingIntent = PendingIntent.getBroadcast
                    (context, 0, new Intent(deliverQ2Action), 0);
            // The Q2 flag is set to -1 before the payload is built and the SMS is queued, so the
            // poller started from the sent report sees the reply as pending.
            AppState.getInstance().setQ2ResponseFlag(-1);
            ArrayList<String> msgArrayList = buildQ2Payload();
            String msgToSendQ2 = "Q2"
                    + "=" + msgArrayList.get(0)
                    + "," + msgArrayList.get(1)
                    + "," + msgArrayList.get(2);

            Logger.info(TractorAddActivity.getTag(), "msg: " + msgToSendQ2 + " no:" + this.deviceNumber);
            q2Received = false;

            SmsSender.sendSms(context, deviceNumber, null, msgToSendQ2, q2SentPendingIntent, q2DeliveredPendingIntent);
            showProgressDialog();
            disableInputs();
            saveButton.setEnabled(false);
        }

        // Only when the settings are default and every switch is on does the screen skip the SMS,
        // mark both flags as confirmed and return RESULT_OK straight away.
        if (isDefaultSetting
                && autoAlertFlag == 1
                && workReportFlag == 1
                && acreReportFlag == 1) {

            selectedTractor.setQFlag(1);
            selectedTractor.setIFlag(1);
            Logger.info(TractorAddActivity.getTag(), "in saveClicked. setFlag_response_setting_change changed to : 1");

            deviceDatabase = TractorRepository.getInstance(context);
            if (this.deviceDatabase.update(selectedTractor) < 0L) {
                Logger.warn(TractorAddActivity.getTag(), "update Failed");
            } else {

                Logger.info(TractorAddActivity.getTag(), selectedTractor.getName() + " " + selectedTractor.getQFlag());
                Logger.info(TractorAddActivity.getTag(), selectedTractor.getName() + " " + selectedTractor.getIFlag());

                Intent intent = new Intent();
                setResult(RESULT_OK, intent);
                finish();
            }
        }
        // Runs in every branch, including after finish() above.
        snapshotSavedValues();
    }

    /**
     * Handles a failed insert. It uses the duplicate lists filled by the preceding isNumberUnique
     * call to tell whether the name, the number or both collide, and marks each colliding field
     * with an error. With no match it only logs. The toast field is shown centred if it is set.
     */
    public final void handleMachineNotAddedInDb() {
        Logger.warn(TractorAddActivity.getTag(), "in handleMachineNotAddedInDb");
        if (existingNames.contains(tractorNameEdit.getText().toString())
                && existingNumbers.contains(phoneNumberEdit.getText().toString())) {
            toast = Toast.makeText(context, context.getString(R.string.toast_duplicate_tractor_name_number), Toast.LENGTH_LONG);
            tractorNameEdit.setError(context.getString(R.string.duplicate_field_label));
            tractorNameEdit.requestFocus();
            phoneNumberEdit.setError(context.getString(R.string.duplicate_field_label));
            phoneNumberEdit.requestFocus();
        } else if (existingNames.contains(tractorNameEdit.getText().toString())) {
            toast = Toast.makeText(context, context.getString(R.string.toast_duplicate_tractor_name), Toast.LENGTH_LONG);
            tractorNameEdit.setError(context.getString(R.string.duplicate_field_label));
            tractorNameEdit.requestFocus();
        } else if (existingNumbers.contains(phoneNumberEdit.getText().toString())) {
            toast = Toast.makeText(context, context.getString(R.string.toast_duplicate_tractor_number), Toast.LENGTH_LONG);
            phoneNumberEdit.setError(context.getString(R.string.duplicate_field_label));
            phoneNumberEdit.requestFocus();
        } else
            Logger.warn(TractorAddActivity.getTag(), "Add Tractor Failed!");
        if (toast != null) {
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }
    }

    /**
     * Same diagnosis as handleMachineNotAddedInDb, for a failed update.
     */
    public final void handleMachineNotUpdatedInDb() {
        Logger.warn(TractorAddActivity.getTag(), "in handleMachineNotUpdatedInDb");
        if (existingNames.contains(tractorNameEdit.getText().toString())
                && existingNumbers.contains(phoneNumberEdit.getText().toString())) {
            toast = Toast.makeText(context, context.getString(R.string.toast_duplicate_tractor_name_number), Toast.LENGTH_LONG);
            tractorNameEdit.setError(context.getString(R.string.duplicate_field_label));
            tractorNameEdit.requestFocus();
            phoneNumberEdit.setError(context.getString(R.string.duplicate_field_label));
            phoneNumberEdit.requestFocus();
        } else if (existingNames.contains(tractorNameEdit.getText().toString())) {
            toast = Toast.makeText(context, context.getString(R.string.toast_duplicate_tractor_name), Toast.LENGTH_LONG);
            tractorNameEdit.setError(context.getString(R.string.duplicate_field_label));
            tractorNameEdit.requestFocus();
        } else if (existingNumbers.contains(phoneNumberEdit.getText().toString())) {
            toast = Toast.makeText(context, context.getString(R.string.toast_duplicate_tractor_number), Toast.LENGTH_LONG);
            phoneNumberEdit.setError(context.getString(R.string.duplicate_field_label));
            phoneNumberEdit.requestFocus();
        } else
            Logger.warn(TractorAddActivity.getTag(), "Add Tractor Failed!");
        if (toast != null) {
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }
    }

    /**
     * Runs after a successful update and decides which SMS to resend by comparing the edited row
     * with the snapshot. Q2 is skipped only if savedQFlag is 1 and the beacon interval, alert and
     * fence are unchanged. I11 is skipped only if savedIFlag is 1 and the alert, work report and
     * acre report are unchanged. When both are skipped, the screen finishes at once. Example: with
     * both saved flags at 1 and only the fence switch flipped, Q2 is resent, I11 is skipped, and
     * the screen waits for the replies.
     */
    public final void handleMachineUpdatedInDb() {
        Logger.info(TractorAddActivity.getTag(), "in handleMachineUpdatedInDb");
        boolean shouldSendOkIntent = false;

        asyncStarted = false;
        Logger.debug(TractorAddActivity.getTag(), "in handleMachineUpdatedInDb. FLAG_ASYNC_STARTED_TA made false");
        // Export files follow the tractor name, so a rename moves them. updateMachine captured
        // previousName before it set the new name.
        if (!TextUtils.isEmpty(previousName) && !selectedTractor.getName().equals(previousName))
            renameExportFiles();


        // savedQFlag holds the row's Q flag as it was when the snapshot was taken.
        if (1 == savedQFlag) {
            if (
                    (selectedTractor.getBeaconInterval().equals(savedMachineId))
                            && (selectedTractor.getAutoAlert() == savedDataFlag)
                            && (selectedTractor.getFenceStatus() == savedVersionFlag)) {
                shouldSendOkIntent = true;

            } else {
                Logger.info(TractorAddActivity.getTag(), "made setFlag_response_Q_setting_change to FLAG_Q_DATA_RECORDED i.e. 0");
                handleQ2FlagReset();
            }

        } else {
            Logger.info(TractorAddActivity.getTag(), "made setFlag_response_Q_setting_change to FLAG_Q_DATA_RECORDED i.e. 0");
            handleQ2FlagReset();
        }

        if (1 == savedIFlag) {
            // I have to check if the values in UI are changed from what is saved
            if ((selectedTractor.getAutoAlert() == savedDataFlag)
                    && selectedTractor.getWorkReport() == savedIValue
                    && selectedTractor.getAcreReport() == savedAValue) {
                // shouldSendOkIntent carries the Q2 result; the screen closes here only when both
                // checks pass.
                if (shouldSendOkIntent)
                    sendOkIntentAndFinish();
            } else {
                Logger.info(TractorAddActivity.getTag(), "made setFlag_response_I_setting_change to DATA_NOT_RECORDED i.e. 0 - in first else");
                handleI11FlagReset();
            }
        } else {
            Logger.info(TractorAddActivity.getTag(), "made setFlag_response_setting_change to DATA_NOT_RECORDED i.e. 0 - in second else");
            handleI11FlagReset();
        }

    }

    /**
     * Counterpart of handleI11FlagReset for Q2. It stores QFlag 0, sends the Q2 text built by
     * buildQ2Payload to the tractor's number and shows the wait dialog. A failed row update stops
     * here without sending.
     */
    public final void handleQ2FlagReset() {
        Logger.error(TractorAddActivity.getTag(), "in handleQFlag0_Or_ValuesChanged");
        selectedTractor.setQFlag(0);
        if (this.deviceDatabase.update(selectedTractor) < 0L) {
            Logger.error(TractorAddActivity.getTag(), "in handleQFlag0_Or_ValuesChanged. db update Failed");
        } else {
            PendingIntent q2SentPendingIntent;
            PendingIntent q2DeliveredPendingIntent;
            q2SentPendingIntent = PendingIntent.getBroadcast
                    (context, 0, new Intent(sentQ2Action), 0);

            q2DeliveredPendingIntent = PendingIntent.getBroadcast
                    (context, 0, new Intent(deliverQ2Action), 0);

            ArrayList<String> msgArrayList = buildQ2Payload();
            String msgToSendQ2 = "Q2"
                    + "=" + msgArrayList.get(0)
                    + "," + msgArrayList.get(1)
                    + "," + msgArrayList.get(2);

            Logger.info(TractorAddActivity.getTag(), msgToSendQ2);
            // Unlike handleMachineAddedInDb, this sets the pending marker after the payload is
            // built; in both orders it happens before the SMS is queued.
            AppState.getInstance().setQ2ResponseFlag(-1);
            q2Received = false;

            SmsSender.sendSms(context, selectedTractor.getTeleDevNo(), null, msgToSendQ2, q2SentPendingIntent, q2DeliveredPendingIntent);
            showProgressDialog();
            disableInputs();
        }
    }

    /**
     * Final success step, shared by the poller and the local reply receivers. It re-enables the
     * inputs, confirms with a toast and returns RESULT_OK to the caller before finishing.
     */
    public final void handleSettingsSaved() {
        Logger.debug(TractorAddActivity.getTag(), "in handleTractorSettingsSaved");
        enableInputs();
        Toast.makeText(context, context.getString(R.string.toast_settings_saved), Toast.LENGTH_LONG).show();
        Intent intent = new Intent();
        setResult(AppCompatActivity.RESULT_OK, intent);
        finish();
    }

    /**
     * Binds every view and its listeners. The progress dialog is created once here, themed as an
     * AppCompat dialog, and reused for every wait. The switch defaults set here (alert, export,
     * work and acre on; fence off) match the initial flag fields. At the end it loads all tractors
     * and combines, which needs deviceDatabase, so onCreate must assign deviceDatabase before
     * calling this.
     */
    public final void initViews() {
        progressDialog = new ProgressDialog(new ContextThemeWrapper(context, R.style.Theme_AppCompat_Dialog));

        tractorNameEdit = (EditText) this.findViewById(R.id.mEtTractorName);
        tractorNameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Editing clears the field's error marker and marks the form dirty for the
                // back-press prompt.
                tractorNameEdit.setError(null);
                dirty = true;
            }
        });

        phoneNumberEdit = (EditText) this.findViewById(R.id.mEtTelDevNo);
        phoneNumberEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                phoneNumberEdit.setError(null);
                dirty = true;
            }
        });

        beaconIntervalView = (TextView) this.findViewById(R.id.mTvBeaconInterval);
        // The view holds a display key of the beacon interval map. addMachineInDb and
        // updateMachine look this text up to get the value stored in the row.
        beaconIntervalView.setText(AppState.getDefaultBeaconInterval(context));

        statusText = (TextView) findViewById(R.id.mTvMsgTA);

        saveButton = (Button) this.findViewById(R.id.mBtnSave);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saveSettings();
            }
        });

        row1Layout = (LinearLayout) findViewById(R.id.ll_1st_row_parent);
        // Tapping anywhere on the row focuses its field. AppHelper.toggleSoftInput is called with
        // false here and with true for the beacon row.
        row1Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tractorNameEdit.requestFocus();
                AppHelper.toggleSoftInput(context, false);
            }
        });

        row2Layout = (LinearLayout) findViewById(R.id.ll_2nd_row_parent);
        row2Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                phoneNumberEdit.requestFocus();
                // The second row asks the input method manager directly to show the keyboard for
                // the number field.
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(phoneNumberEdit, 0);
            }
        });

        beaconLayout = (LinearLayout) findViewById(R.id.mBeaconLayoutMA);
        beaconLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppHelper.toggleSoftInput(context, true);
                showBeaconSpinner();
            }
        });

        row4Layout = (LinearLayout) findViewById(R.id.ll_4th_row_parent);
        row5Layout = (LinearLayout) findViewById(R.id.ll_5th_row_parent);

        autoAlertSwitch = (Switch) findViewById(R.id.mTogSwitchAutoAlert);
        autoAlertSwitch.setChecked(true);
        // The switch listeners only update the int flags. The row picks them up at the next save,
        // and they do not set dirty.
        autoAlertSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton b, boolean isChecked) {
                if (isChecked)
                    autoAlertFlag = 1;
                else
                    autoAlertFlag = 0;
            }
        });

        fenceStatusSwitch = (Switch) findViewById(R.id.mTogSwitchFenceStatus);
        fenceStatusSwitch.setChecked(false);
        fenceStatusSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton b, boolean isChecked) {
                if (isChecked)
                    fenceFlag = 1;
                else
                    fenceFlag = 0;
            }
        });

        exportSwitch = (Switch) findViewById(R.id.mTogSwitchExport);
        exportSwitch.setChecked(true);
        exportSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton b, boolean isChecked) {
                if (isChecked)
                    exportFlag = 1;
                else
                    exportFlag = 0;
            }
        });

        workReportSwitch = (Switch) findViewById(R.id.mTogSwitchWorkReport);
        workReportSwitch.setChecked(true);
        workReportSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked){
                    workReportFlag = 1;}
                else {
                    workReportFlag = 0;}
            }
        });

        acreReportSwitch = (Switch) findViewById(R.id.mTogSwitchAcreReport);
        acreReportSwitch.setChecked(true);
        acreReportSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if(isChecked){
                    acreReportFlag = 1;}
                else {
                    acreReportFlag = 0;}
            }
        });

        // Loaded once per screen, so machines added elsewhere while it is open are not in these
        // lists.
        existingTractors = this.deviceDatabase.getAll();
        storedMachines = CombineRepository.getInstance(this.context).getAll();
    }

    /**
     * Second validation step in saveSettings; it returns true only when no rule matches. It
     * rejects a number equal to the name, the dealer number from shared preferences, and any name
     * or number held by another tractor or by any combine, putting the error on the matching
     * field. Trimmed text is compared here, while the insert and the update store the untrimmed
     * text. Any exception is logged and treated as not unique, so Save does nothing.
     */
    public final boolean isNumberUnique() {
        try {
            Logger.debug(TractorAddActivity.getTag(), "in isNumUnique");
            String currentNumber = this.phoneNumberEdit.getText().toString().trim();
            String currentName = this.tractorNameEdit.getText().toString().trim();
            if (currentNumber.equals(currentName)) {

                this.phoneNumberEdit.setError(context.getString(R.string.numbers_equal_error));
                this.tractorNameEdit.setError(context.getString(R.string.numbers_equal_error));
                return false;
            }
            if (currentNumber.equals(AppHelper.getDealerNoInSharedPrefs(context))) {

                this.phoneNumberEdit.setError(context.getString(R.string.toast_number_already_use_of_dealer));
                this.phoneNumberEdit.requestFocus();
                return false;
            }
            // Fills the duplicate lists from the machines loaded in initViews before checking.
            collectExistingNumbers();
            if (this.existingNames.contains(currentName) && this.existingNumbers.contains(currentNumber)) {
                this.phoneNumberEdit.setError(context.getString(R.string.toast_serial_tele_device_number_duplicate));
                this.phoneNumberEdit.requestFocus();
                return false;
            } else if (this.existingNames.contains(currentName)) {
                this.tractorNameEdit.setError(context.getString(R.string.toast_serial_number_duplicate));
                this.tractorNameEdit.requestFocus();
                return false;
            } else if (this.existingNumbers.contains(currentNumber)) {
                this.phoneNumberEdit.setError(context.getString(R.string.toast_tele_device_number_duplicate));
                this.phoneNumberEdit.requestFocus();
                return false;
            }
            Logger.debug(TractorAddActivity.getTag(), "in isNumUnique. at last, nothing matched, returning true");
            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
            Logger.error(TractorAddActivity.getTag(), "in isNumUnique. Exception: " + ex.getMessage());
            return false;
        }
    }


    /**
     * Fills existingNames and existingNumbers from every stored combine and from every tractor
     * except selectedTractor, matched by id, so editing a tractor does not collide with its own
     * row. When a tractor is being added, selectedTractor is null and all tractors count. The
     * lists are only appended to, so repeated saves add the same entries again; the contains
     * checks still give the same answers.
     */
    public final void collectExistingNumbers() {
        Logger.debug(TractorAddActivity.getTag(), "in getListSerialDeviceNumberListExcludingSelf");

        try {
            if (this.storedMachines != null) {

                for (int i = 0; i < this.storedMachines.size(); i++) {
                    CombineMachine coredlinkMachine = this.storedMachines.get(i);
                    this.existingNames.add(coredlinkMachine.getName());
                    this.existingNumbers.add(coredlinkMachine.getTeleDevNo());
                }
            } else {
                Logger.debug(TractorAddActivity.getTag(), "Database is empty");
            }


            if (this.existingTractors != null) {
                Logger.debug(TractorAddActivity.getTag(), "in getListSerialDeviceNumberListExcludingSelf. in if(mTractorList!=null)");
                for (int i = 0; i < this.existingTractors.size(); i++) {
                    Machine multiplexedDevice = this.existingTractors.get(i);
                    if (this.selectedTractor != null
                            && multiplexedDevice.getId() == this.selectedTractor.getId()) {
                        Logger.debug(TractorAddActivity.getTag(), "in getListSerialDeviceNumberListExcludingSelf. same machine");
                        Logger.debug(TractorAddActivity.getTag(), "in getListSerialDeviceNumberListExcludingSelf. same machine .mSelectedTractor.getMachine_id()" + this.selectedTractor.getId());
                        Logger.debug(TractorAddActivity.getTag(), "in getListSerialDeviceNumberListExcludingSelf. same machine .mSelectedTractor.getMachine_name()" + this.selectedTractor.getName());
                    } else {
                        Logger.debug(TractorAddActivity.getTag(), this.existingTractors.size() + " " + multiplexedDevice.getTeleDevNo());
                        this.existingNames.add(multiplexedDevice.getName());
                        this.existingNumbers.add(multiplexedDevice.getTeleDevNo());
                    }
                }
            } else {
                Logger.debug(TractorAddActivity.getTag(), "Database is empty");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    /**
     * Renaming runs on a plain background thread so the UI is not blocked. The new name is read
     * from selectedTractor when the thread runs.
     */
    public final void renameExportFiles() {
        Logger.info(TractorAddActivity.getTag(), "in renameExportFiles");

        new Thread(new Runnable() {
            @Override
            public void run() {
                ReportExporter.renameExportFiles(previousName, selectedTractor.getName());
            }
        }).start();
    }

    /**
     * Request code 98 must match the case in onRequestPermissionsResult.
     */
    public final void requestSmsPermission() {
        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.SEND_SMS}, 98);
    }

    /**
     * Entry point for the Save button and the back-press dialog. Validation runs first and returns
     * early, leaving the errors on the fields. After the first successful add editingExisting is
     * true, so later saves update the same row instead of inserting a new one. Insert and update
     * results below 1 count as failure.
     */
    public final void saveSettings() {
        // Clears any earlier timeout or send-error message.
        this.statusText.setText("");
        if (areValuesWrong()) {
            Logger.debug(TractorAddActivity.getTag(), "in saveClicked. in if areValuesWrong. returning");
            return;
        }
        if (!isNumberUnique()) {
            Logger.debug(TractorAddActivity.getTag(), "in saveClicked. in if !isNumUnique(). returning");
            return;
        }

        Logger.verbose(TractorAddActivity.getTag(), "in saveSettings. after areValuesWrong");
        if (this.editingExisting) {
            if (updateMachine() < 1L) {
                handleMachineNotUpdatedInDb();
                return;
            }
            handleMachineUpdatedInDb();
            return;
        }
        if (addMachineInDb() < 1L) {
            handleMachineNotAddedInDb();
            return;
        }
        handleMachineAddedInDb();
    }

    /**
     * Used when an update needs no SMS. It returns RESULT_OK without a toast, unlike
     * handleSettingsSaved.
     */
    public final void sendOkIntentAndFinish() {
        Intent intent = new Intent();
        setResult(AppCompatActivity.RESULT_OK, intent);
        this.finish();
        Logger.info(TractorAddActivity.getTag(), "in sendOkIntentAndFinish. called finish()");
    }

    /**
     * Shown on Back when a text field has changed. Yes closes the dialog and runs saveSettings,
     * which may still fail validation and leave the screen open. No returns result code 2 to the
     * caller, distinct from RESULT_OK, and finishes.
     */
    public final void showBackPressDialog() {

        try {
            if (!((Activity) context).isFinishing()) {
                Logger.verbose(TractorAddActivity.getTag(), "in showPopUp");

                popupDialog = new Dialog(context);
                popupDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                popupDialog.setContentView(R.layout.setting_save_dialog_back_press_add_update);
                popupDialog.show();

                Button saveSettingsButton = (Button) popupDialog.findViewById(R.id.btn_yes_setting_save);
                Button closeActivityButton = (Button) popupDialog.findViewById(R.id.btn_no_setting_save);

                saveSettingsButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        popupDialog.dismiss();

                        saveSettings();
                        Logger.verbose(TractorAddActivity.getTag(), "in showPopUp, end of save clicked");
                    }
                });

                closeActivityButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        popupDialog.dismiss();
                        Toast.makeText(context, context.getString(R.string.toast_settings_not_saved), Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent();
                        setResult(2, intent);
                        finish();
                        Logger.verbose(TractorAddActivity.getTag(), "in showPopUp, end of no clicked");
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills the layout's spinner with the beacon interval keys plus a blank entry at position 0,
     * and opens it at once with performClick. The chosen key is copied into beaconIntervalView,
     * which addMachineInDb and updateMachine later map to a stored value. Each time the spinner
     * opens, a new listener with a fresh count is attached.
     */
    public final void showBeaconSpinner() {
        Logger.info(TractorAddActivity.getTag(), "in showSpinner");

        emptyItemAdded = false;

        final ArrayList<String> items = new ArrayList<>(AppState.getBeaconIntervals(context).keySet());
        if (!emptyItemAdded) {
            items.add(0, "");
            emptyItemAdded = true;
        }

        Spinner spinner = (Spinner) findViewById(R.id.spinner_beacon_select);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(context, android.R.layout.simple_spinner_item, items);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);

        spinner.setPrompt(context.getResources().getString(R.string.choose_interval));
        spinner.performClick();

        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            // The first selection is fired by setAdapter itself and is ignored
            public int count = 0;

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Logger.info(TractorAddActivity.getTag(), "before count: " + position + " " + count);

                // Example: the first callback arrives with count 0 and is dropped; a user's pick
                // then arrives with count 1 and is applied.
                if (count >= 1) {
                    Logger.info(TractorAddActivity.getTag(), "in onItemSelected in setOnItemSelectedListener. position: " + position);
                    beaconIntervalView.setText(items.get(position));

                    emptyItemAdded = false;

                } else {
                    Logger.info(TractorAddActivity.getTag(), "count: " + count);
                }

                count++;
                Logger.info(TractorAddActivity.getTag(), "after count: " + count);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                Logger.info(TractorAddActivity.getTag(), "in onNothingSelected in setOnItemSelectedListener");
            }
        });
    }

    /**
     * Configures and shows the shared dialog only when it is not already visible. The two SMS
     * paths and the poller can therefore all call it without restarting the progress. The dialog
     * is horizontal, determinate and not cancelable, with its number and percent labels hidden;
     * CheckMachineAddTask drives its value.
     */
    public final void showProgressDialog() {
        try {
            if (!((Activity) context).isFinishing()) {
                if (progressDialog != null && !progressDialog.isShowing()) {
                    progressValue = 0;
                    progressDialog.setProgress(0);
                    progressDialog.setMessage(context.getString(R.string.progress_dialog_msg));
                    progressDialog.setCancelable(false);
                    progressDialog.setCanceledOnTouchOutside(false);
                    progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                    progressDialog.setProgressNumberFormat(null);
                    progressDialog.setProgressPercentFormat(null);
                    progressDialog.setIndeterminate(false);
                    progressDialog.setProgress((int) progressValue);
                    progressDialog.setTitle(context.getString(R.string.progress_dialog_title));
                    progressDialog.show();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Explains why SMS permission is needed before asking again. One button re-requests the
     * permission and the other finishes the activity.
     */
    public final void showRequirePermissionDialog() {
        try {
            if (!((Activity) context).isFinishing()) {
                Logger.info(TractorAddActivity.getTag(), "in showRequirePermissionPopUp. showing dialog");

                final Dialog dialog = new Dialog(context);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.require_permission_dialog);

                TextView text = (TextView) dialog.findViewById(R.id.tv_dialog_message);
                text.setText(context.getString(R.string.require_sms_permission_text));
                dialog.show();

                Button declineButton = (Button) dialog.findViewById(R.id.btn_no_require_permission);
                Button allowButton = (Button) dialog.findViewById(R.id.btn_yes_require_permission);

                declineButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Logger.info(TractorAddActivity.getTag(), "in showRequirePermissionPopUp. Dialog YES clicked");

                        dialog.dismiss();
                        requestSmsPermission();
                    }
                });
                allowButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Logger.info(TractorAddActivity.getTag(), "in showRequirePermissionPopUp. Dialog NO clicked");

                        dialog.dismiss();
                        finish();
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Records the row's stored beacon interval, alert, fence, report flags and both confirmation
     * flags, so handleMachineUpdatedInDb can compare against them after the next edit.
     */
    public final void snapshotSavedValues() {
        savedMachineId = selectedTractor.getBeaconInterval();
        savedDataFlag = selectedTractor.getAutoAlert();
        savedVersionFlag = selectedTractor.getFenceStatus();
        savedQFlag = selectedTractor.getQFlag();
        savedIFlag = selectedTractor.getIFlag();
        savedIValue = selectedTractor.getWorkReport();
        savedAValue = selectedTractor.getAcreReport();
    }

    /**
     * Copies the form into selectedTractor and writes it, returning the repository's affected-row
     * count; saveSettings treats a count below 1 as failure. The old name goes to previousName
     * first so that a rename can be detected. Because selectedTractor is changed in place,
     * handleMachineUpdatedInDb compares these new values against the snapshot.
     */
    public final long updateMachine() {
        Logger.info(TractorAddActivity.getTag(), "in updateMachine");
        this.previousName = this.selectedTractor.getName();
        this.selectedTractor.setName(this.tractorNameEdit.getText().toString());
        this.selectedTractor.setTele_device_number(this.phoneNumberEdit.getText().toString());
        // The displayed key is mapped through getBeaconIntervals to the value kept in the row.
        this.selectedTractor.setBeacon_interval((String) AppState.getBeaconIntervals(this.context).get(this.beaconIntervalView.getText().toString()));
        this.selectedTractor.setAutoAlert(this.autoAlertFlag);
        this.selectedTractor.setFenceStatus(this.fenceFlag);
        this.selectedTractor.setWorkReport(this.workReportFlag);
        this.selectedTractor.setAcreReport(this.acreReportFlag);
        this.selectedTractor.setExport(this.exportFlag);
        long rowsUpdated = this.deviceDatabase.update(this.selectedTractor);
        Logger.info(TractorAddActivity.getTag(), "in updateMachine. numberOfRowsAffected: " + rowsUpdated);
        return rowsUpdated;
    }

    // The computed value is only logged; the method always reports non-default values
    public final boolean areValuesDefault() {
        // The settings count as default when the map lookup of the stored interval equals the
        // default interval, alert is on and fence is off.
        boolean z = AppState.getDefaultBeaconInterval(context).equals(AppState.getBeaconIntervals(context).get(this.selectedTractor.getBeaconInterval())) && 1 == this.selectedTractor.getAutoAlert() && this.selectedTractor.getFenceStatus() == 0;
        Logger.info(TractorAddActivity.logTag, "in areValuesDefault. areValuesDefault: " + z);
        return false;
    }

    /**
     * First validation step; true means the form must not be saved. The checks run in order (name
     * empty, number empty, number length not 10) and stop at the first failure, leaving the error
     * and focus on that field. Example: a 9-digit number passes the empty check and fails the
     * length check.
     */
    public final boolean areValuesWrong() {
        String mName;
        String mPhone;
        Logger.info(TractorAddActivity.logTag, "in areValuesWrong");
        mName = this.tractorNameEdit.getText().toString();
        mPhone = this.phoneNumberEdit.getText().toString();
        if (TextUtils.isEmpty(mName)) {
            this.tractorNameEdit.setError(context.getString(R.string.field_cannot_be_empty_label));
            this.tractorNameEdit.requestFocus();
            return true;
        }
        // Each passed check clears the field's old error.
        this.tractorNameEdit.setError(null);
        if (TextUtils.isEmpty(mPhone)) {
            this.phoneNumberEdit.setError(context.getString(R.string.field_cannot_be_empty_label));
            this.phoneNumberEdit.requestFocus();
            return true;
        }
        this.phoneNumberEdit.setError(null);
        if (this.phoneNumberEdit.getText().length() != 10) {
            this.phoneNumberEdit.setError(context.getString(R.string.phone_no_length_not_valid_label));
            this.phoneNumberEdit.requestFocus();
            return true;
        }
        return false;

    }

    /**
     * Builds a new TractorMachine from the form and inserts it, returning the repository's row id;
     * saveSettings treats a value below 1 as failure. The confirmation flags are not set here;
     * handleMachineAddedInDb decides them after the insert.
     */
    public final long addMachineInDb() {
        Logger.info(TractorAddActivity.getTag(), "in addMachineInDb");
        this.newTractor = new TractorMachine();
        this.newTractor.setName(this.tractorNameEdit.getText().toString());
        this.newTractor.setTele_device_number(this.phoneNumberEdit.getText().toString());
        this.newTractor.setBeacon_interval((String) AppState.getBeaconIntervals(this.context).get(this.beaconIntervalView.getText().toString()));
        this.newTractor.setAutoAlert(this.autoAlertFlag);
        this.newTractor.setFenceStatus(this.fenceFlag);
        this.newTractor.setWorkReport(this.workReportFlag);
        this.newTractor.setAcreReport(this.acreReportFlag);
        this.newTractor.setExport(this.exportFlag);
        long rowId = this.deviceDatabase.insertMachine(this.newTractor);
        Logger.debug(TractorAddActivity.getTag(), "in addMachineInDb. insertedRowID: " + rowId);
        return rowId;
    }

    /**
     * With unsaved text edits, the user is asked first. Otherwise the wait dialog is closed before
     * the normal back action so it is not left attached.
     */
    @Override
    public void onBackPressed() {
        if (this.dirty)
            showBackPressDialog();
        else {
            cancelProgressDialog();
            super.onBackPressed();
        }

    }

    /**
     * Sets context and activity to this before anything uses them, then registers the four SMS
     * report receivers. It gets the repository before initViews because initViews reads all
     * machines from it. The permission check comes last.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView((int) R.layout.tractor_add_layout);
        setTitle(getResources().getString(R.string.settings_label));
        this.context = this;
        this.activity = this;
        this.handler = new Handler();
        try {
            // Registration failures are printed and ignored. onDestroy unregisters the same four
            // receivers inside its own catch.
            registerReceiver(smsI11SentReceiver, new IntentFilter(sentQ2Action));
            registerReceiver(smsI11DeliverReceiver, new IntentFilter(deliverQ2Action));
            registerReceiver(smsQ2SentReceiver, new IntentFilter(sentI11Action));
            registerReceiver(smsQ2DeliverReceiver, new IntentFilter(deliverI11Action));
        } catch (Exception e) {
            e.printStackTrace();
        }
        this.deviceDatabase = TractorRepository.getInstance(this.context);
        initViews();
        checkSendSmsPermission();
    }

    /**
     * Unregisters the SMS report receivers and dismisses any dialog still showing, so no dialog
     * window outlives the activity.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            unregisterReceiver(smsI11SentReceiver);
            unregisterReceiver(smsI11DeliverReceiver);
            unregisterReceiver(smsQ2SentReceiver);
            unregisterReceiver(smsQ2DeliverReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            if (popupDialog != null && popupDialog.isShowing()) {
                popupDialog.dismiss();
            }
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only code 98, from requestSmsPermission, is handled. An empty or denied result closes the
     * screen, since the settings cannot be sent without SMS.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case 98: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Logger.info(TractorAddActivity.logTag, "WRITE_EXTERNAL_STORAGE permission was granted");
                } else {
                    Logger.warn(TractorAddActivity.logTag, "WRITE_EXTERNAL_STORAGE permission denied. in else in onRequestPermissionsResult. Finishing activity");
                    finish();
                }
            }
        }
    }

    /**
     * On returning to the screen, the dialog is closed if the wait has ended. null means no poller
     * has started yet, and a true value leaves the dialog to the running poller.
     */
    @Override
    public void onRestart() {
        super.onRestart();
        Logger.info(TractorAddActivity.getTag(), "in onRestart");

        if (this.waitingForMachineAdd == null) {
            Logger.error(TractorAddActivity.getTag(), "in onRestart. FLAG_WAIT_MACHINE_ADD null !");
        } else if (!this.waitingForMachineAdd) {
            cancelProgressDialog();
            Logger.info(TractorAddActivity.getTag(), "in onRestart. As (FLAG_WAIT_MACHINE_ADD == false). cancelProgressDialog called");
        } else {
            Logger.info(TractorAddActivity.getTag(), "in onRestart. Still FLAG_WAIT_MACHINE_ADD not false");
        }

    }

    /**
     * Removes the local reply receivers that cancelAfterTimeout registered; any exception is
     * caught.
     */
    @Override
    public void onStop() {
        super.onStop();
        Logger.debug(TractorAddActivity.getTag(), "in onStop. un-registering receivers mQ2SuccessReceiver & mI11SuccessReceiver");

        try {
            LocalBroadcastManager.getInstance(context).unregisterReceiver(mQ2SuccessReceiver);
            LocalBroadcastManager.getInstance(context).unregisterReceiver(mI11SuccessReceiver);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Waits for both SMS replies off the UI thread. onPreExecute shows the dialog, sets
     * waitingForMachineAdd and arms the 120-second timeout; doInBackground polls; onPostExecute
     * reads the stored flags and reports the outcome. The sent receivers start it, guarded by
     * asyncStarted.
     */
    public class CheckMachineAddTask extends AsyncTask<Void, Void, Void> {

        public CheckMachineAddTask() {
        }

        @Override
        public Void doInBackground(Void... voids) {
            // The loop runs while the wait is active and either reply flag is still -1. It ends
            // when both replies are in or when cancelAfterTimeout clears waitingForMachineAdd.
            // That field is unboxed here, and it is non-null because onPreExecute set it before
            // this runs.
            while (TractorAddActivity.this.waitingForMachineAdd && (AppState.getInstance().getQ2ResponseFlag() == -1 || AppState.getInstance().getI11ResponseFlag() == -1)) {
                try {
                    Thread.sleep(1000);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Progress updates go through runOnUiThread because views may only be changed on
                // the main thread.
                TractorAddActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Each tick adds 0.8333333, so the 120 ticks of the timeout bring the
                        // value to about 100, a full bar on the dialog's default maximum; after 60
                        // ticks it is near 50.
                        TractorAddActivity.this.progressValue = TractorAddActivity.this.progressValue + 0.8333333f;
                        TractorAddActivity.this.progressDialog.setProgress((int) TractorAddActivity.this.progressValue);
                    }
                });
            }

            Logger.info(TractorAddActivity.getTag(), "in doInBack. after while. ETController.getInstance().getFLAG_Q2_RESPONSE_RECEIVED(): " + AppState.getInstance().getQ2ResponseFlag());
            Logger.info(TractorAddActivity.getTag(), "in doInBack. after while. ETController.getInstance().getFLAG_I_RESPONSE_RECEIVED(): " + AppState.getInstance().getI11ResponseFlag());
            Logger.info(TractorAddActivity.getTag(), "in doInBack. after while. FLAG_WAIT_MACHINE_ADD: " + TractorAddActivity.this.waitingForMachineAdd);
            return null;
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            Logger.info(TractorAddActivity.getTag(), "in onPreExecute in AsyncCheckMachineAdd");
            showProgressDialog();
            TractorAddActivity.this.waitingForMachineAdd = true;

            TractorAddActivity.this.handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (TractorAddActivity.this.handler != null) {
                        TractorAddActivity.this.handler.removeCallbacksAndMessages(null);
                    }
                    TractorAddActivity.this.cancelAfterTimeout();
                }
            }, 120000);
        }

        @Override
        public void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            TractorAddActivity.this.handler.removeCallbacksAndMessages(null);
            TractorAddActivity.this.newTractor = TractorAddActivity.this.deviceDatabase.findByTeleDevNo(TractorAddActivity.this.selectedTractor.getTeleDevNo());
            if (TractorAddActivity.this.newTractor.getQFlag() == 1 && TractorAddActivity.this.newTractor.getIFlag() == 1) {
                Logger.info(TractorAddActivity.getTag(), "in onPostExecute in AsyncCheckMachineAdd in if");
                TractorAddActivity.this.handleSettingsSaved();
                TractorAddActivity.this.cancelProgressDialog();
            } else {
                Logger.info(TractorAddActivity.getTag(), "in onPostExecute in AsyncCheckMachineAdd in else");
                if ( TractorAddActivity.this.q2Delivered || TractorAddActivity.this.i11Delivered) {
                    TractorAddActivity.this.statusText.setText(TractorAddActivity.this.context.getString(R.string.sms_deliver_but_no_reply));
                } else {
                    TractorAddActivity.this.statusText.setText(TractorAddActivity.this.context.getString(R.string.tractor_switched_of_or_out_of_coverage_msg));
                }
            }
            // With the flag false, onRestart closes the dialog when the user comes back to the
            // screen.
            TractorAddActivity.this.waitingForMachineAdd = Boolean.valueOf(false);
            TractorAddActivity.this.saveButton.setEnabled(true);
            TractorAddActivity.this.cancelProgressDialog();
            TractorAddActivity.this.deliveryToastShown = false;
        }
    }
}
