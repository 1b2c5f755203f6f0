/*
 * Lets the user view and edit one tractor's profile, which is held in AppState.selectedMachine.
 * Saving writes the edits to the TractorRepository and sends changed settings to the machine by
 * SMS. On save the form is validated and checked for duplicate names and numbers, and the row is
 * updated. The saved values are then compared with a snapshot taken at load to decide whether a Q2
 * message, an I11 message, both or neither goes out. Sent and delivered broadcasts start
 * AsyncCheckTractorUpdate, which polls AppState reply flags under a progress dialog until replies
 * arrive or a 120-second timeout fires.
 */
package com.wellatec.jdlinkmobile.activity;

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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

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
import app.sms.SmsSender;
import app.util.AppHelper;
import app.util.AppConstants;
import app.util.Logger;
import app.util.ReportExporter;

import java.util.ArrayList;
import java.util.List;

/**
 * Work runs on the UI thread except doInBackground and the rename thread. The public fields are
 * the state shared between listeners, dialogs, SMS receivers and the wait task, so a change to one
 * field's meaning affects all of them.
 */
public class TractorUpdateActivity extends AppCompatActivity {

    public static final String TAG = TractorUpdateActivity.class.getSimpleName();

    public Context context;
    public Activity activity;
    public EditText tractorNameEdit;
    public TextView messageText, beaconText;
    public EditText telDeviceNoEdit;

    public LinearLayout row1Layout;
    public LinearLayout row2Layout;
    public LinearLayout row3Layout;
    public LinearLayout row4Layout;
    public LinearLayout row5Layout;

    public ImageView editImage;

    public Button saveButton;
    public Button cancelButton;

    public Dialog autoAlertOffDialog;

    public Switch autoAlertSwitch;
    public Switch fenceStatusSwitch;
    public Switch workReportSwitch;
    public Switch acreReportSwitch;
    public Switch exportSwitch;

    public Dialog workReportDialog;
    public Dialog acreReportDialog;
    public Dialog fenceStatusDialog;

    public TractorRepository database;

    public Machine selectedTractor;

    public ArrayList<String> beaconList;

    /**
     * Working values of the five switches, 0 or 1. The listeners and confirmation dialogs change
     * them, and updateTractorInDb copies them into selectedTractor on save.
     */
    public int autoAlertFlag, fenceFlag, exportFlag, workReportFlag, acreReportFlag;
    /**
     * Stored values captured by loadTractorSnapshot before any edit. handleTractorUpdatedInDb
     * compares the saved tractor against them to decide which SMS to send.
     */
    public int originalQFlag, originalIFlag, originalAutoAlert, originalFenceFlag;
    public int originalWorkReportFlag, originalAcreReportFlag;

    public List<CombineMachine> tractorsFromDb;
    public List<Machine> tractorsList;
    /**
     * Filled by collectExistingNumbers with the names and tele numbers of other machines.
     * isNumberUnique and handleTractorNotAddedToDb both read these lists.
     */
    public List<String> existingNames = new ArrayList<>();
    public List<String> existingNumbers = new ArrayList<>();
    public Toast toast;

    /**
     * True once edit mode is entered, through the edit icon or through onCreate. While it is true,
     * Back opens the save prompt instead of leaving.
     */
    public Boolean showSavePrompt = false;
    public Dialog popUpDialog;
    public Dialog permissionDialog;
    public Dialog beaconIntervalDialog;

    /**
     * originalTractorName is set in updateTractorInDb just before the name is overwritten, so
     * renameExportFiles still knows the old name. originalBeaconKey is set by the snapshot.
     */
    public String originalTractorName, originalBeaconKey;

    public Handler handler;

    /**
     * Actions for the PendingIntents built in handleQFlagChanged and handleIFlagChanged. onCreate
     * registers one receiver per action, so sent and delivery results for each message type reach
     * separate receivers.
     */
    public static String smsSentI11Action = "SMS_SENT_I11_MACHINE_UPDATE";
    public static String smsDeliverI11Action = "SMS_DELIVER_I11_MACHINE_UPDATE";
    public static String smsSentQ2Action = "SMS_SENT_Q2_MACHINE_UPDATE";
    public static String smsDeliverQ2Action = "SMS_DELIVER_Q2_MACHINE_UPDATE";

    /**
     * Guards the sent receivers so that only one AsyncCheckTractorUpdate runs per save, even when
     * both Q2 and I11 go out. handleTractorUpdatedInDb resets it to false before sending.
     */
    public boolean asyncStarted = false;

    public ProgressDialog progressDialog;
    /**
     * Float accumulator for the progress bar. The background loop adds fractional steps and casts
     * the total to int for display, so small steps are not lost to rounding.
     */
    public float progress;
    /**
     * Set true by the delivery receivers and false by the sent receivers. onPostExecute uses them
     * to choose between the out-of-coverage message and the delivered-but-no-reply message.
     */
    public boolean q2SmsSent = false, i11SmsSent = false;
    /**
     * Null until the first AsyncCheckTractorUpdate starts. It is true while the background loop
     * should keep polling, and is set false by the timeout and by onPostExecute.
     */
    public Boolean waitMachineUpdate;

    /**
     * Set by the local success receivers when a matching machine reply arrives after a timeout.
     * Each receiver checks the other's flag before treating the save as complete.
     */
    public boolean q2ReceivedFlag = false, i11ReceivedFlag = false;
    /**
     * Shared by both delivery receivers so the delivered toast appears once per save. It also
     * stops a late sent callback from replacing the step-two progress text. onPostExecute and
     * cancelAfterTimeout reset it.
     */
    public boolean q2SmsDelivered = false;

    @Override
    public void onBackPressed() {
        // The prompt appears only in edit mode. Otherwise Back leaves the screen at once with the
        // default result.
        if (showSavePrompt) {
            showSavePopUp();
        } else
            super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tractor_update_layout);
        setTitle(getResources().getString(R.string.tractor_profile));
        context = this;
        activity = this;
        database = TractorRepository.getInstance(this);
        // The tractor comes from shared AppState, not from the intent. initViews and every later
        // step read and modify this same object.
        selectedTractor = AppState.selectedMachine;
        // initViews must run first because it binds every view, disables the form and takes the
        // snapshot. The flag check below may then switch the form back to edit mode.
        initViews();
        handler = new Handler();
        // The four SMS receivers stay registered for the whole life of the activity, so results
        // that arrive while it is stopped are still handled. onDestroy unregisters them.
        try {
            // Register the Broadcast receiver
            registerReceiver(smsSentQ2Receiver, new IntentFilter(smsSentQ2Action));
            registerReceiver(smsDeliverQ2Receiver, new IntentFilter(smsDeliverQ2Action));
            registerReceiver(smsSentI11Receiver, new IntentFilter(smsSentI11Action));
            registerReceiver(smsDeliverI11Receiver, new IntentFilter(smsDeliverI11Action));
        } catch (Exception e) {
            e.printStackTrace();
        }

        // A 0 in either flag means the machine has not confirmed the stored Q2 or I11 settings. In
        // that case the form opens editable and Back asks to save.
        if (selectedTractor.getQFlag() == 0 || selectedTractor.getIFlag() == 0) {
            enableFormFields();
            showEditControls();

            showSavePrompt = true;
        }
        // Runs last so any rationale dialog or system request appears over the fully built form. A
        // denial then finishes the activity through onRequestPermissionsResult.
        checkSendSmsPermission();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // un-register the Broadcast receiver
            unregisterReceiver(smsSentQ2Receiver);
            unregisterReceiver(smsDeliverQ2Receiver);
            unregisterReceiver(smsSentI11Receiver);
            unregisterReceiver(smsDeliverI11Receiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // Dismisses any dialog still showing so none stays attached to the destroyed window.
            if (popUpDialog != null && popUpDialog.isShowing())
                popUpDialog.dismiss();
            if (permissionDialog != null && permissionDialog.isShowing())
                permissionDialog.dismiss();
            if (progressDialog != null && progressDialog.isShowing())
                progressDialog.dismiss();
            // Removing all callbacks cancels the 120-second timeout posted in onPreExecute if it
            // has not fired yet, so cancelAfterTimeout cannot run after destruction.
            if (handler != null)
                handler.removeCallbacksAndMessages(null);
            LocalBroadcastManager.getInstance(context).unregisterReceiver(q2SuccessReceiver);
            LocalBroadcastManager.getInstance(context).unregisterReceiver(i11SuccessReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Handles the SEND_SMS request made in requestSmsPermission with code 98, and also code 95
        // in the same way. A denial closes the screen, because a save cannot send its settings
        // without SMS.
        switch (requestCode) {
            case 98:
            case 95:
                // An empty grantResults array, which the platform delivers when the request is
                // interrupted, counts as a denial here.
                if (grantResults.length > 0 &&
                        grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Logger.debug(TAG, "WRITE_EXTERNAL_STORAGE permission was granted");
                } else {
                    Logger.warn(TAG, "WRITE_EXTERNAL_STORAGE permission denied. in else in onRequestPermissionsResult. Finishing activity");
                    finish();
                }
                break;
        }
    }

    @Override
    public void onRestart() {
        super.onRestart();
        Logger.debug(TAG, "in onRestart");
        // If the background wait finished or timed out while the screen was away, the progress
        // dialog is closed on return. While the wait is still running, the dialog stays up.
        if (waitMachineUpdate != null) {
            if (!waitMachineUpdate) {
                cancelProgressDialog();
                Logger.debug(TAG, "in onRestart. As (FLAG_WAIT_MACHINE_UPDATE == false). cancelProgressDialog called");
            } else
                Logger.debug(TAG, "in onRestart. Still FLAG_WAIT_MACHINE_UPDATE not false");
        } else
            Logger.error(TAG, "in onRestart. FLAG_WAIT_MACHINE_UPDATE null !");
    }

    @Override
    public void onStop() {
        super.onStop();
        Logger.debug(TAG, "in onStop. un-registering receivers mQ2SuccessReceiver & mI11SuccessReceiver");
        // The success receivers are registered only by cancelAfterTimeout. Removing them here
        // means late machine replies stop being observed once the screen is no longer visible.
        try {
            // stop listening to Q message
            LocalBroadcastManager.getInstance(context).unregisterReceiver(q2SuccessReceiver);
            // stop listening to I message
            LocalBroadcastManager.getInstance(context).unregisterReceiver(i11SuccessReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Initialize all views of this class
     */
    public final void initViews() {
        // Any exception while binding views or reading the repositories finishes the activity.
        // Every later method depends on these fields being set.
        try {
            // Created once and reused by showProgressDialog and cancelProgressDialog. The themed
            // wrapper gives the dialog the AppCompat dialog style.
            progressDialog = new ProgressDialog(new ContextThemeWrapper(context,
                    R.style.Theme_AppCompat_Dialog));
            // Both lists are loaded once, here, and read later by collectExistingNumbers. The
            // tractor list includes the tractor being edited, which is skipped later by id.
            tractorsFromDb = CombineRepository.getInstance(context).getAll();
            tractorsList = database.getAll();
            // ui elements
            TextView headerView = (TextView) findViewById(R.id.mTvHeaderTU);

            tractorNameEdit = (EditText) findViewById(R.id.mEtTractorNameU);
            messageText = (TextView) findViewById(R.id.mTvMsgBelow);
            beaconText = (TextView) findViewById(R.id.mTvBeaconU);
            telDeviceNoEdit = (EditText) findViewById(R.id.mEtTelDevNo);

            row1Layout = (LinearLayout) findViewById(R.id.ll_1st_row_parent);
            row2Layout = (LinearLayout) findViewById(R.id.ll_2nd_row_parent);
            row3Layout = (LinearLayout) findViewById(R.id.ll_3rd_row_parent);
            row4Layout = (LinearLayout) findViewById(R.id.ll_4th_row_parent);
            row5Layout = (LinearLayout) findViewById(R.id.ll_5th_row_parent);

            editImage = (ImageView) findViewById(R.id.mEditImg);
            saveButton = (Button) findViewById(R.id.btn_Save);
            cancelButton = (Button) findViewById(R.id.btn_Cancel);

            autoAlertSwitch = (Switch) findViewById(R.id.mTogSwitchAutoAlertU);
            fenceStatusSwitch = (Switch) findViewById(R.id.mTogSwitchFenceStatusU);
            exportSwitch = (Switch) findViewById(R.id.mTogSwitchExport);
            workReportSwitch = (Switch) findViewById(R.id.mTogSwitchWorkReport);
            acreReportSwitch = (Switch) findViewById(R.id.mTogSwitchAcreReport);

            headerView.setText(selectedTractor.getName());

            // beaconText holds a display label. getBeaconsHashMap maps the stored interval key to
            // its label, and updateTractorInDb maps the label back to a key with
            // getBeaconIntervals.
            beaconText.setText(AppState.getBeaconsHashMap(context).get(selectedTractor.getBeaconInterval()));

            // The spinner entries are the labels, which are the keys of getBeaconIntervals, with
            // an empty entry inserted at index 0. Real labels therefore start at position 1.
            beaconList = new ArrayList<>(AppState.getBeaconIntervals(context).keySet());
            beaconList.add(0, "");      // for showing blank row "" in spinner
            // The working flags start from the stored values, so saving without touching a switch
            // writes the same values back.
            autoAlertFlag = selectedTractor.getAutoAlert();
            fenceFlag = selectedTractor.getFenceStatus();
            workReportFlag = selectedTractor.getWorkReport();
            acreReportFlag = selectedTractor.getAcreReport();
            exportFlag = selectedTractor.getExport();


            tractorNameEdit.setText(selectedTractor.getName());
            telDeviceNoEdit.setText(selectedTractor.getTeleDevNo());

            // The switches are set before their listeners are attached further down, so loading
            // stored values never opens an off-confirmation dialog.
            if (selectedTractor.getAutoAlert() == 1)
                autoAlertSwitch.setChecked(true);
            else
                autoAlertSwitch.setChecked(false);

            // Any non-zero fence status shows the switch as on. The other switches show as on only
            // for exactly 1.
            if (selectedTractor.getFenceStatus() == 0)
                fenceStatusSwitch.setChecked(false);

            else
                fenceStatusSwitch.setChecked(true);

            if (selectedTractor.getExport() == 1)
                exportSwitch.setChecked(true);
            else
                exportSwitch.setChecked(false);

            if (selectedTractor.getWorkReport() == 1)
                workReportSwitch.setChecked(true);
            else
                workReportSwitch.setChecked(false);

            if (selectedTractor.getAcreReport() == 1)
                acreReportSwitch.setChecked(true);
            else
                acreReportSwitch.setChecked(false);

            // Add TextWatcher for TractorName
            tractorNameEdit.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Clears a validation or duplicate error as soon as the user types, so an old
                    // error does not stay on a corrected field.
                    tractorNameEdit.setError(null);
                }
            });

            // Add TextWatcher for TeleDevice No.
            telDeviceNoEdit.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    telDeviceNoEdit.setError(null);
                }
            });

            // Tapping a row forwards focus to its field. A row stays disabled, and does not react
            // to taps, until enableFormFields enables it.
            row1Layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    tractorNameEdit.requestFocus();
                    AppHelper.toggleSoftInput(context, false);
                }
            });

            row2Layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Focus is requested before the keyboard is asked for, since showSoftInput
                    // targets the focused field.
                    telDeviceNoEdit.requestFocus();

                    // force the soft-keyboard to appear
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(telDeviceNoEdit, 0);
                }
            });

            row3Layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Row 3 has no text field. Each tap rebuilds the beacon spinner and opens its
                    // drop-down.
                    fillBeaconSpinner();
                }
            });

            editImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Entering edit mode also turns on the Back prompt, so unsaved edits are not
                    // dropped silently.
                    showEditControls();
                    showSavePrompt = true;
                }
            });

            saveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A different tele device number means settings go to a different phone, so
                    // the user confirms first. The stored number is compared with the raw field
                    // text, so added spaces also count as a change.
                    String selectedTeleDeviceNoInFormString = selectedTractor.getTeleDevNo();
                    if (!selectedTeleDeviceNoInFormString.equals(telDeviceNoEdit.getText().toString()))
                        showTeleDeviceChangedDialog();
                    else
                        saveTractor();
                }
            });

            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Cancel finishes without setting a result, so the caller receives the
                    // platform default, RESULT_CANCELED.
                    finish();
                }
            });

            autoAlertSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Switching the alert on takes effect at once. Switching it off takes effect
                    // only if the user confirms in showAutoAlertOffDialog.
                    if (isChecked) {
                        autoAlertFlag = 1;
                    } else
                        showAutoAlertOffDialog();
                }
            });

            // The fence listener is a field rather than an inline class. That lets the fence
            // dialogs detach and reattach it while they revert the switch.
            fenceStatusSwitch.setOnCheckedChangeListener(fenceStatusListener);

            exportSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Export changes with no confirmation, and it is not part of either SMS
                    // message. Only the database row carries it, so an export-only change needs no
                    // machine reply.
                    if (isChecked) {
                        exportFlag = 1;
                    } else {
                        exportFlag = 0;
                    }
                }
            });

            workReportSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Same pattern as the alert switch: on applies at once, and off waits for
                    // confirmation in showWorkReportOffDialog.
                    if (isChecked) {
                        workReportFlag = 1;
                    } else
                        showWorkReportOffDialog();
                }
            });

            acreReportSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Same pattern again: off waits for confirmation in showAcreReportOffDialog.
                    if (isChecked) {
                        acreReportFlag = 1;
                    } else
                        showAcreReportOffDialog();
                }
            });
            // The screen opens read-only, and onCreate or the edit icon enables it. The snapshot
            // is taken at the end of setup, so it records the stored tractor before any edit.
            disableFormFields();
            loadTractorSnapshot();
        } catch (Exception e) {
            Logger.error(TAG, "Exception in inItUi: " + e.getMessage());
            e.printStackTrace();
            Logger.error(TAG, "Now closing the activity");

            try {
                finish();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Records the stored settings that later decide whether a Q2 or I11 message is needed. Export
     * is not recorded because neither message carries it.
     */
    public final void loadTractorSnapshot() {
        originalBeaconKey = selectedTractor.getBeaconInterval();
        originalAutoAlert = selectedTractor.getAutoAlert();
        originalFenceFlag = selectedTractor.getFenceStatus();
        originalQFlag = selectedTractor.getQFlag();
        originalIFlag = selectedTractor.getIFlag();

        originalWorkReportFlag = selectedTractor.getWorkReport();
        originalAcreReportFlag = selectedTractor.getAcreReport();
    }

    /**
     * Changes enabled state only. The underline and white backgrounds that showEditControls set
     * stay as they are.
     */
    public final void disableFormFields() {
        row1Layout.setEnabled(false);
        row2Layout.setEnabled(false);
        row3Layout.setEnabled(false);
        row4Layout.setEnabled(false);
        row5Layout.setEnabled(false);

        tractorNameEdit.setEnabled(false);
        telDeviceNoEdit.setEnabled(false);
        beaconText.setEnabled(false);

        autoAlertSwitch.setEnabled(false);
        fenceStatusSwitch.setEnabled(false);
        workReportSwitch.setEnabled(false);
        acreReportSwitch.setEnabled(false);
        exportSwitch.setEnabled(false);
    }

    public final void enableFormFields() {
        row1Layout.setEnabled(true);
        row2Layout.setEnabled(true);
        row3Layout.setEnabled(true);
        row4Layout.setEnabled(true);
        row5Layout.setEnabled(true);

        tractorNameEdit.setEnabled(true);
        telDeviceNoEdit.setEnabled(true);
        beaconText.setEnabled(true);

        autoAlertSwitch.setEnabled(true);
        fenceStatusSwitch.setEnabled(true);
        workReportSwitch.setEnabled(true);
        acreReportSwitch.setEnabled(true);
        exportSwitch.setEnabled(true);
    }

    /**
     * Puts the screen in edit mode: underlined fields, white switch backgrounds, enabled input,
     * and visible Save and Cancel. It does not set showSavePrompt, so each caller sets that
     * itself.
     */
    public final void showEditControls() {
        tractorNameEdit.setBackgroundResource(R.drawable.active_underline);
        telDeviceNoEdit.setBackgroundResource(R.drawable.active_underline);
        beaconText.setBackgroundResource(R.drawable.active_underline);

        autoAlertSwitch.setBackgroundColor(ContextCompat.getColor(context, R.color.jd_white));
        fenceStatusSwitch.setBackgroundColor(ContextCompat.getColor(context, R.color.jd_white));
        workReportSwitch.setBackgroundColor(ContextCompat.getColor(context, R.color.jd_white));
        acreReportSwitch.setBackgroundColor(ContextCompat.getColor(context, R.color.jd_white));
        exportSwitch.setBackgroundColor(ContextCompat.getColor(context, R.color.jd_white));

        enableFormFields();
        saveButton.setVisibility(View.VISIBLE);
        cancelButton.setVisibility(View.VISIBLE);
    }

    /**
     * Save the currently entered information to the database
     */
    public final void saveTractor() {
        Logger.debug(TAG, "in saveBtnClicked");
        messageText.setText("");
        // validateFields returns true on an error. Checks run in order: empty fields and length,
        // then uniqueness, then the database update. Each failure leaves its own error on a field
        // and returns with the form still open.
        if (validateFields()) {
            Logger.debug(TAG, "in saveClicked. in if areValuesWrong. returning");
            return;
        } else if (!isNumberUnique()) {
            Logger.debug(TAG, "in saveClicked. in if !isNumUnique(). returning");
            return;
        } else if (updateTractorInDb() < 1) {
            handleTractorNotAddedToDb();
        } else {
            handleTractorUpdatedInDb();
        }
    }

    public final void showTeleDeviceChangedDialog() {
        try {
            Logger.info(TAG, "in showPopUpAfterTeleDeviceNumChanged");
            // When the activity is finishing, no dialog is built, so none is attached to a window
            // that is going away.
            if (((Activity) context).isFinishing()) {
                return;
            } else {
                popUpDialog = new Dialog(context);
                popUpDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                popUpDialog.setContentView(R.layout.setting_save_dialog_tele_device_num_update);
                popUpDialog.show();

                Button yes = (Button) popUpDialog.findViewById(R.id.btn_yes_setting_yes);
                Button no = (Button) popUpDialog.findViewById(R.id.btn_no_setting_save);

                yes.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        popUpDialog.dismiss();
                        // Confirming runs the same save path as the Save button, without asking
                        // again.
                        saveTractor();
                    }
                });

                no.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        popUpDialog.dismiss();
                        Toast.makeText(context,
                                context.getString(R.string.toast_settings_not_saved),
                                Toast.LENGTH_SHORT).show();

                        Intent resultIntent = new Intent();

                        // The second setResult replaces the first, so the caller receives result
                        // code 21 with an empty intent.
                        setResult(Activity.RESULT_CANCELED, resultIntent);
                        setResult(21, resultIntent);
                        finish();
                    }
                });

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Back-press prompt shown while editing. Yes saves through saveTractor. No discards the edits
     * and finishes with result code 21, as the tele number dialog does.
     */
    public final void showSavePopUp() {
        try {
            Logger.info(TAG, "in showPopUp");
            if (((Activity) context).isFinishing()) {
                return;
            } else {
                popUpDialog = new Dialog(context);
                popUpDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                popUpDialog.setContentView(R.layout.setting_save_dialog_back_press_add_update);
                popUpDialog.show();

                Button yes = (Button) popUpDialog.findViewById(R.id.btn_yes_setting_save);
                Button no = (Button) popUpDialog.findViewById(R.id.btn_no_setting_save);

                yes.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        popUpDialog.dismiss();
                        saveTractor();
                    }
                });

                no.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        popUpDialog.dismiss();
                        Toast.makeText(context,
                                context.getString(R.string.toast_settings_not_saved),
                                Toast.LENGTH_SHORT).show();

                        Intent resultIntent = new Intent();

                        setResult(Activity.RESULT_CANCELED, resultIntent);
                        setResult(21, resultIntent);
                        finish();
                    }
                });

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Configures and shows the dialog only when it is not already visible. A second call from
     * handleIFlagChanged or onPreExecute therefore keeps the current bar and progress value. Null
     * number and percent formats hide the text under the bar. Because the dialog cannot be
     * cancelled by Back or outside taps, the wait ends only through onPostExecute, the timeout or
     * a send failure.
     */
    public final void showProgressDialog() {
        try {
            if (((Activity) context).isFinishing()) {
                return;
            } else if (progressDialog != null && !progressDialog.isShowing()) {
                progressDialog.setMessage(context.getString(R.string.progress_dialog_msg));
                progressDialog.setCancelable(false);

                progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                progressDialog.setProgress(0);
                progress = 0f;

                progressDialog.setProgressNumberFormat(null);
                progressDialog.setProgressPercentFormat(null);

                progressDialog.setCanceledOnTouchOutside(false);

                progressDialog.setTitle(context.getString(R.string.progress_dialog_title));
                progressDialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Copies the form into the shared selectedTractor itself, then writes it. The beacon label is
     * mapped back to its interval key through getBeaconIntervals. Returns the row count from
     * database.update.
     */
    public final long updateTractorInDb() {
        // update the fields of tractor in database
        originalTractorName = selectedTractor.getName();
        selectedTractor.setName(tractorNameEdit.getText().toString());
        selectedTractor.setTele_device_number(telDeviceNoEdit.getText().toString());
        selectedTractor.setBeacon_interval(AppState.getBeaconIntervals(context).get(beaconText.getText().toString()));
        selectedTractor.setAutoAlert(autoAlertFlag);
        selectedTractor.setFenceStatus(fenceFlag);
        selectedTractor.setWorkReport(workReportFlag);
        selectedTractor.setAcreReport(acreReportFlag);
        selectedTractor.setExport(exportFlag);

        // update in the database also
        long numberOfRowsAffected = database.update(selectedTractor);
        Logger.debug(TAG, "in updateTractorInDb. numberOfRowsAffected: " + numberOfRowsAffected);
        return numberOfRowsAffected;
    }

    /**
     * Returns true when a field is invalid and false when all checks pass. Checking stops at the
     * first failure, which gets the error message and the focus. Example: name T1 with number
     * 98765 passes both empty checks but fails the length check, since 5 is not 10.
     */
    public final boolean validateFields() {
        Logger.debug(TAG, "in areValuesWrong");
        String name = this.tractorNameEdit.getText().toString();
        String number = this.telDeviceNoEdit.getText().toString();

        if (TextUtils.isEmpty(name)) {
            this.tractorNameEdit.setError(context.getString(R.string.field_cannot_be_empty_label));  // set the error message
            this.tractorNameEdit.requestFocus();
            return true;
        } else
            this.tractorNameEdit.setError(null);

        if (TextUtils.isEmpty(number)) {
            this.telDeviceNoEdit.setError(context.getString(R.string.field_cannot_be_empty_label));
            this.telDeviceNoEdit.requestFocus();
            return true;
        } else
            this.telDeviceNoEdit.setError(null);

        // Exactly ten characters are required. The length counts every character of the raw text,
        // spaces included, whereas isNumberUnique trims its values.
        if (this.telDeviceNoEdit.getText().length() != 10) {
            this.telDeviceNoEdit.setError(context.getString(R.string.phone_no_length_not_valid_label));
            this.telDeviceNoEdit.requestFocus();
            return true;
        }
        return false;
    }

    /**
     * Returns true only when the trimmed number differs from the trimmed name, from the dealer
     * number, and from every other machine's name and number. Any exception also returns false,
     * which stops the save.
     */
    public final boolean isNumberUnique() {
        try {
            Logger.debug(TAG, "in isNumUnique");
            String streamNo = telDeviceNoEdit.getText().toString().trim();
            String tractorName = tractorNameEdit.getText().toString().trim();
            if (streamNo.equals(tractorName)) {
                tractorNameEdit.setError(context.getString(R.string.numbers_equal_error));
                return false;
            }
            // if dealer number provided, don't allow the user to add its own number
            if (streamNo.equals(AppHelper.getDealerNumber(context))) {
                tractorNameEdit.setError(context.getString(R.string.toast_number_already_use_of_dealer));
                tractorNameEdit.requestFocus();
                return false;
            }
            collectExistingNumbers(); // collect existing tractor names and streams from db except for current one
            // The case where both fields clash is tested first so it gets its own message. Names
            // and numbers are checked in separate lists, so a name matching one machine and a
            // number matching another still counts as both duplicated.
            if (existingNames.contains(tractorName) && existingNumbers.contains(streamNo)) {
                tractorNameEdit.setError(context.getString(R.string.toast_serial_tele_device_number_duplicate));
                tractorNameEdit.requestFocus();
                return false;
            } else if (existingNames.contains(tractorName)) {
                tractorNameEdit.setError(context.getString(R.string.toast_serial_number_duplicate));
                tractorNameEdit.requestFocus();
                return false;
            } else if (existingNumbers.contains(streamNo)) {
                telDeviceNoEdit.setError(context.getString(R.string.toast_tele_device_number_duplicate));
                telDeviceNoEdit.requestFocus();
                return false;
            } else {
                Logger.debug(TAG, "in isNumUnique. at last, nothing matched, returning true");
                return true;
            }

        } catch (Exception e) {
            e.printStackTrace();
            Logger.error(TAG, "in isNumUnique. Exception: " + e.getMessage());
        }
        return false;
    }

    /**
     * Adds the name and tele number of every combine, and of every tractor except the one being
     * edited, to existingNames and existingNumbers. The source lists come from initViews, so they
     * reflect the repositories as they were when the screen opened. A null list is logged and
     * skipped.
     */
    public final void collectExistingNumbers() {
        Logger.debug(TAG, "in getListSerialDeviceNumberListExcludingSelf");
        try {
            if (tractorsFromDb != null) {
                for (int i = 0; i < tractorsFromDb.size(); i++) {
                    CombineMachine tractor = tractorsFromDb.get(i);
                    existingNames.add(tractor.getName());
                    existingNumbers.add(tractor.getTeleDevNo());
                }
            } else
                Logger.debug(TAG, "Database is empty");

            if (tractorsList != null) {
                for (int i = 0; i < tractorsList.size(); i++) {
                    Machine tractor = tractorsList.get(i);
                    // The edited tractor is matched by id, so its own current name and number
                    // never count as duplicates.
                    if (selectedTractor != null && tractor.getId() == selectedTractor.getId()) {
                        Logger.debug(TAG, "in getListSerialDeviceNumberListExcludingSelf. same machine");
                        continue;
                    }
                    Logger.debug(TAG, tractorsList.size() + " " + tractor.getTeleDevNo());
                    existingNames.add(tractor.getName());
                    existingNumbers.add(tractor.getTeleDevNo());
                }
            } else
                Logger.debug(TAG, "Database is empty");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Used when the saved tractor needs no SMS. Finishes at once with RESULT_OK and an empty
     * intent.
     */
    public final void sendOkIntentAndFinish() {
        Intent resultIntent = new Intent();

        setResult(Activity.RESULT_OK, resultIntent);
        finish();
        Logger.debug(TAG, "in sendOkIntentAndFinish. called finish()");
    }

    /**
     * Does nothing when SEND_SMS is already granted. Otherwise, if the platform says a rationale
     * should be shown, which it does after an earlier denial, showRequirePermissionDialog explains
     * first. In all other cases the permission is requested directly.
     */
    public final void checkSendSmsPermission() {
        if (ContextCompat.checkSelfPermission(context, android.Manifest.permission.SEND_SMS)
                != PackageManager.PERMISSION_GRANTED) {

            if (ActivityCompat.shouldShowRequestPermissionRationale(activity,
                    android.Manifest.permission.SEND_SMS)) {
                // explain to the user why the permission is needed
                Logger.debug(TAG, "in check SEND_SMS Permission. in shouldShowRequestPermissionRationale");
                showRequirePermissionDialog();
            } else {
                // No explanation needed, we can request the permission.
                Logger.debug(TAG, "in check SEND_SMS Permission. else shouldShowRequestPermissionRationale");
                requestSmsPermission();
            }
        }
    }

    /**
     * Pop-up asking the user to grant the SMS permission
     */
    public final void showRequirePermissionDialog() {
        try {
            if (((Activity) context).isFinishing()) {
                return;
            } else {
                // The listener on the button with id btn_no_require_permission requests the
                // permission. The listener on btn_yes_require_permission finishes the activity.
                Logger.debug(TAG, "in showRequirePermissionPopUp. showing dialog");
                permissionDialog = new Dialog(context);
                permissionDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                permissionDialog.setContentView(R.layout.require_permission_dialog);

                ((TextView) permissionDialog.findViewById(R.id.tv_dialog_message))
                        .setText(context.getString(R.string.require_sms_permission_text));
                permissionDialog.show();

                Button yes = (Button) permissionDialog.findViewById(R.id.btn_no_require_permission);
                Button no = (Button) permissionDialog.findViewById(R.id.btn_yes_require_permission);

                yes.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Logger.debug(TAG, "in showRequirePermissionPopUp. Dialog YES clicked");
                        permissionDialog.dismiss();
                        requestSmsPermission();
                    }
                });

                no.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Logger.debug(TAG, "in showRequirePermissionPopUp. Dialog NO clicked");
                        permissionDialog.dismiss();
                        finish();
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Request SMS permission from the user.
     */
    public final void requestSmsPermission() {
        // Code 98 is handled in onRequestPermissionsResult. The answer arrives there
        // asynchronously, after this method returns.
        ActivityCompat.requestPermissions(activity,
                new String[]{android.Manifest.permission.SEND_SMS},
                98);
    }

    /**
     * Confirms a beacon choice made in the spinner. Only Yes writes the chosen label into
     * beaconText, and updateTractorInDb later maps that label to a key. No keeps the previous
     * label.
     */
    public final void showBeaconIntervalChangeDialog(final String beaconInterval) {
        Logger.debug(TAG, "in showBeaconIntervalChangeDialog");
        try {
            if (((Activity) context).isFinishing()) {
                return;
            } else {
                beaconIntervalDialog = new Dialog(context);
                beaconIntervalDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                beaconIntervalDialog.setContentView(R.layout.beacon_interval_change_setting_pop_up);
                beaconIntervalDialog.show();

                Button no = (Button) beaconIntervalDialog.findViewById(R.id.btn_no);
                Button yes = (Button) beaconIntervalDialog.findViewById(R.id.btn_yes);

                no.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        beaconIntervalDialog.dismiss();
                    }
                });
                yes.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        beaconIntervalDialog.dismiss();
                        beaconText.setText(beaconInterval);
                    }
                });

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shown after the fence switch is turned off. Yes commits fenceFlag 0. No turns the switch
     * back on with its listener detached, so the revert does not reach fenceStatusListener and
     * fenceFlag keeps its old value.
     */
    public final void showFenceStatusChangeDialog() {
        Logger.debug(TAG, "in showFenceStatusChangeDialog");
        try {
            if (((Activity) context).isFinishing()) {
                return;
            } else {
                fenceStatusDialog = new Dialog(context);
                fenceStatusDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                fenceStatusDialog.setContentView(R.layout.fence_status_change_setting_pop_up);
                fenceStatusDialog.show();

                Button no = (Button) fenceStatusDialog.findViewById(R.id.btn_no);
                Button yes = (Button) fenceStatusDialog.findViewById(R.id.btn_yes);

                no.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        fenceStatusDialog.dismiss();

                        fenceStatusSwitch.setOnCheckedChangeListener(null);
                        fenceStatusSwitch.setChecked(true);
                        fenceStatusSwitch.setOnCheckedChangeListener(fenceStatusListener);
                    }
                });
                yes.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        fenceStatusDialog.dismiss();
                        fenceFlag = 0;
                    }
                });

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shown when the fence is switched on while beaconText shows the no-beacon label. Yes commits
     * fenceFlag 1 anyway. No switches it back off with the listener detached, so the revert opens
     * no second dialog.
     */
    public final void showFenceStatusOnWithNoBeaconDialog() {
        Logger.debug(TAG, "in showFenceStatusOnWithNoBeaconDialog");
        try {
            if (((Activity) context).isFinishing()) {
                return;
            } else {
                fenceStatusDialog = new Dialog(context);
                fenceStatusDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                fenceStatusDialog.setContentView(R.layout.fence_status_off_setting_pop_up_sms_cost);
                fenceStatusDialog.show();

                Button no = (Button) fenceStatusDialog.findViewById(R.id.btn_no);
                Button yes = (Button) fenceStatusDialog.findViewById(R.id.btn_yes);

                no.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        fenceStatusDialog.dismiss();

                        fenceStatusSwitch.setOnCheckedChangeListener(null);
                        fenceStatusSwitch.setChecked(false);
                        fenceStatusSwitch.setOnCheckedChangeListener(fenceStatusListener);
                    }
                });
                yes.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        fenceStatusDialog.dismiss();
                        fenceFlag = 1;
                    }
                });

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Switching on compares the trimmed beacon label with the label stored under the
     * BEACON_INTERVAL_NO_BEACON key. On a match the user must confirm; otherwise fenceFlag becomes
     * 1 at once. Switching off opens a confirmation.
     */
    public CompoundButton.OnCheckedChangeListener fenceStatusListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (isChecked) {
                Logger.debug(TAG, "in mTogSwitchFenceStatus-clickListener. in if(isChecked)");
                if ((AppState.getBeaconsHashMap(context).get("BEACON_INTERVAL_NO_BEACON"))
                        .equals(beaconText.getText().toString().trim()))
                    showFenceStatusOnWithNoBeaconDialog();
                else {
                    Logger.debug(TAG, "in mTogSwitchFenceStatus-clickListener. in if(isChecked) - in else");
                    fenceFlag = 1;
                }
            } else {
                Logger.debug(TAG, "in mTogSwitchFenceStatus-clickListener. in else of");
                showFenceStatusChangeDialog();
            }
        }
    };

    /**
     * Yes commits autoAlertFlag 0. No re-checks the switch without detaching its listener, so the
     * listener runs again and sets autoAlertFlag to 1, the value it already held while the switch
     * was on.
     */
    public final void showAutoAlertOffDialog() {
        Logger.debug(TAG, "in showAutoAlertOffDialog");
        try {
            if (((Activity) context).isFinishing()) {
                return;
            } else {
                autoAlertOffDialog = new Dialog(context);
                autoAlertOffDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                autoAlertOffDialog.setContentView(R.layout.auto_alert_off_setting_pop_up);
                autoAlertOffDialog.show();

                Button no = (Button) autoAlertOffDialog.findViewById(R.id.btn_no);
                Button yes = (Button) autoAlertOffDialog.findViewById(R.id.btn_yes);

                no.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        autoAlertOffDialog.dismiss();
                        autoAlertSwitch.setChecked(true);
                    }
                });
                yes.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        autoAlertOffDialog.dismiss();
                        autoAlertFlag = 0;
                    }
                });

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a new adapter over beaconList on each tap of row 3 and opens the drop-down with
     * performClick. A fresh listener with its own count is attached after the adapter is set.
     */
    public final void fillBeaconSpinner() {
        Logger.debug(TAG, "in showSpinner");
        // create an array adapter
        Spinner spinner = (Spinner) findViewById(R.id.spinner_beacon_select);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(context,
                android.R.layout.simple_spinner_item, beaconList);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        spinner.setPrompt(context.getResources().getString(R.string.choose_interval));

        spinner.performClick();

        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            // the first call comes from setting the adapter, not from the user
            public int count = 0;

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Logger.debug(TAG, "before count: " + position + " " + count);
                // Example: with labels A and B, beaconList is ["", A, B], so position 2 looks up
                // the key for B. Choosing the no-beacon key while the fence switch is on shows a
                // toast and leaves beaconText unchanged.
                if (count >= 1) {
                    Logger.debug(TAG, "in onItemSelected in setOnItemSelectedListener. position: " + position);
                    Logger.debug(TAG, "beaconList.get(position):" + beaconList.get(position));
                    String interval = AppState.getBeaconIntervals(context).get(beaconList.get(position));
                    Logger.debug(TAG, "ETController.getBeaconsHashMapReverse(mContext).get(beaconList.get(position)):" + interval);

                    if ("BEACON_INTERVAL_NO_BEACON".equals(interval) && fenceStatusSwitch.isChecked()) {
                        Logger.debug(TAG, "in onItemSelected. in if");
                        Toast.makeText(
                                context,
                                context.getString(R.string.beacon_interval_can_not_off_if_fence_status_on_toast),
                                Toast.LENGTH_LONG).show();
                    } else {
                        Logger.debug(TAG, "in onItemSelected. in else");
                        showBeaconIntervalChangeDialog(beaconList.get(position));
                    }
                } else
                    Logger.debug(TAG, "count: " + count);
                // The counter increases on every call, including the skipped first one, so every
                // later selection passes the check.
                count++;
                Logger.debug(TAG, "after count: " + count);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                Logger.debug(TAG, "in onNothingSelected in setOnItemSelectedListener");
            }
        });
    }

    /**
     * Same pattern as the alert dialog. Yes commits workReportFlag 0. No re-checks the switch, and
     * its listener sets the flag back to 1.
     */
    public final void showWorkReportOffDialog() {
        Logger.debug(TAG, "in showWorkReportOffDialog");
        try {
            if (((Activity) context).isFinishing()) {
                return;
            } else {
                workReportDialog = new Dialog(context);
                workReportDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                workReportDialog.setContentView(R.layout.work_report_setting_off_pop_up_layout);
                workReportDialog.show();

                Button no = (Button) workReportDialog.findViewById(R.id.btn_no);
                Button yes = (Button) workReportDialog.findViewById(R.id.btn_yes);

                no.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        workReportDialog.dismiss();
                        workReportSwitch.setChecked(true);
                    }
                });

                yes.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        workReportDialog.dismiss();
                        workReportFlag = 0;
                    }
                });

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same pattern for the acre report. Yes commits acreReportFlag 0. No re-checks the switch, and
     * its listener restores 1.
     */
    public final void showAcreReportOffDialog() {
        Logger.debug(TAG, "in showAcreReportOffDialog");
        try {
            if (((Activity) context).isFinishing()) {
                return;
            } else {
                acreReportDialog = new Dialog(context);
                acreReportDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                acreReportDialog.setContentView(R.layout.acre_report_settiing_off_pop_up);
                acreReportDialog.show();

                Button no = (Button) acreReportDialog.findViewById(R.id.btn_no);
                Button yes = (Button) acreReportDialog.findViewById(R.id.btn_yes);

                no.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        acreReportDialog.dismiss();
                        acreReportSwitch.setChecked(true);
                    }
                });
                yes.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        acreReportDialog.dismiss();
                        acreReportFlag = 0;
                    }
                });

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Final step once the machine has recorded the settings. It is called from onPostExecute, or
     * from a success receiver after a timeout. Shows the saved toast, sets RESULT_OK and finishes.
     */
    public final void handleTractorSettingsSaved() {
        Logger.debug(TAG, "in handleTractorSettingsSaved");
        Toast.makeText(context, context.getString(R.string.toast_settings_saved), Toast.LENGTH_LONG).show();
        enableFormFields();

        // back to previous activity
        setResult(Activity.RESULT_OK, new Intent());
        Logger.debug(TAG, "in handleTractorSettingsSaved. calling finish()");
        finish();

    }

    public final void handleTractorUpdatedInDb() {
        try {
            Logger.debug(TAG, "in handleTractorUpdatedInDb");
            boolean settings_not_changed = false;
            // Reset before any message is sent, so the first successful sent callback of this save
            // starts a new wait task.
            asyncStarted = false;
            Logger.debug(TAG, "in handleTractorUpdatedInDb. FLAG_ASYNC_STARTED_TU made false");
            // rename the files of the export folder based on new Serial number
            if (!TextUtils.isEmpty(originalTractorName) && !selectedTractor.getName().equals(originalTractorName))
                renameExportFiles();


            if (1 == originalQFlag) {
                if (selectedTractor.getBeaconInterval().equals(originalBeaconKey)
                        && selectedTractor.getAutoAlert() == originalAutoAlert
                        && selectedTractor.getFenceStatus() == originalFenceFlag) {
                    settings_not_changed = true;
                } else {
                    Logger.debug(TAG, "made setFlag_response_Q_setting_change to FLAG_Q_DATA_RECORDED i.e. 0");
                    handleQFlagChanged();
                }
            } else {
                Logger.debug(TAG, "made setFlag_response_Q_setting_change to FLAG_Q_DATA_RECORDED i.e. 0");
                handleQFlagChanged();
            }

            if (1 == originalIFlag) {
                if (!(selectedTractor.getAutoAlert() == originalAutoAlert
                        && selectedTractor.getWorkReport() == originalWorkReportFlag
                        && selectedTractor.getAcreReport() == originalAcreReportFlag
                        )) {
                    Logger.debug(TAG, "made setFlag_response_I_setting_change to DATA_NOT_RECORDED i.e. 0 - in first else");
                    handleIFlagChanged();
                } else if (settings_not_changed) {
                    sendOkIntentAndFinish();
                }
            } else {
                Logger.debug(TAG, "made setFlag_response_setting_change to DATA_NOT_RECORDED i.e. 0 - in second else");
                handleIFlagChanged();
            }

        } catch (Exception e) {
            e.printStackTrace();
            Logger.debug(TAG, "in handleTractorUpdatedInDb. Exception: " + e.getMessage());
        }
    }

    /**
     * Resets the Q flag and sends the Q2 settings SMS to the machine.
     */
    public final void handleQFlagChanged() {
        Logger.debug(TAG, "in handleQFlag0_Or_ValuesChanged");
        // The Q flag is cleared and written before sending, so the stored row marks the Q2
        // settings unconfirmed. onPostExecute later requires it to read 1 from the database.
        selectedTractor.setQFlag(0);

        long numberOfRowsAffected = database.update(selectedTractor);  // update in the database
        // Only a negative count skips the send here. A count of zero still sends.
        if (numberOfRowsAffected < 0) {
            Logger.error(TAG, "in handleQFlag0_Or_ValuesChanged. db update Failed");
        } else {

            // Intents to be used when sending SMS
            PendingIntent deliverIntent;     // delivery confirmation
            PendingIntent sentIntent;        // sent confirmation

            // Each PendingIntent carries only its action, which matches one of the receivers
            // registered in onCreate. The sent and delivered intents differ by action.
            sentIntent = PendingIntent.getBroadcast(context, 0,
                    new Intent(smsSentQ2Action), 0);
            deliverIntent = PendingIntent.getBroadcast(context, 0,
                    new Intent(smsDeliverQ2Action), 0);

            ArrayList<String> list = buildSettingsList();

            // Uses the three entries in the order buildSettingsList adds them. Example: beacon hex
            // H, alert 1 and fence 0 give Q2=H,1,0.
            String message = "Q2=" + list.get(0) + "," + list.get(1) + "," + list.get(2);
            Logger.debug(TAG, message);

            // Setting the reply flag to -1 keeps AsyncCheckTractorUpdate waiting for this reply.
            // Clearing q2ReceivedFlag stops an earlier success broadcast from completing this
            // save.
            AppState.getInstance().setQ2ResponseFlag(-1);

            q2ReceivedFlag = false;
            SmsSender.sendSms(context, selectedTractor.getTeleDevNo(), null, message,
                    sentIntent, deliverIntent);

            // The fields, edit icon and buttons stay disabled until onPostExecute or
            // cancelAfterTimeout re-enables them. A send failure restores the fields, Save and
            // Cancel through handleMsgNotSent.
            showProgressDialog();

            disableFormFields();
            editImage.setEnabled(false);
            saveButton.setEnabled(false);
            cancelButton.setEnabled(false);

        }
    }

    public final void handleIFlagChanged() {
        selectedTractor.setIFlag(0);

        long numberOfRowsAffected = database.update(selectedTractor);  // update in the database
        if (numberOfRowsAffected < 0)
            Logger.error(TAG, "in handleIFlag0_Or_ValuesChanged. db update Failed");
        else {

            PendingIntent sentIntent = PendingIntent.getBroadcast(context, 0,
                    new Intent(smsSentI11Action), 0);
            PendingIntent deliverIntent = PendingIntent.getBroadcast(context, 0,
                    new Intent(smsDeliverI11Action), 0);

            String message;
            // Lists the work report, acre report and alert values, then ten 1s when the alert is 1
            // and ten 0s otherwise. Example: work 1, acre 0, alert 1 give
            // I11:1,0,1,1,1,1,1,1,1,1,1,1,1. The plus sign before each getter is unary plus on an
            // int and does not change the text.
            if (selectedTractor.getAutoAlert() == 1)
                message = "I11:" + selectedTractor.getWorkReport() + "," +
                        +selectedTractor.getAcreReport() + "," + +selectedTractor.getAutoAlert()
                        + "," + "1,1,1,1,1,1,1,1,1,1";
            else
                message = "I11:" + selectedTractor.getWorkReport() + "," +
                        +selectedTractor.getAcreReport() + "," + +selectedTractor.getAutoAlert()
                        + "," + "0,0,0,0,0,0,0,0,0,0";
            Logger.debug(TAG, message);

            // As with Q2, the -1 flag keeps the wait loop going, and clearing i11ReceivedFlag
            // stops an old reply from counting for this save.
            AppState.getInstance().setI11ResponseFlag(-1);
            i11ReceivedFlag = false;
            SmsSender.sendSms(context, selectedTractor.getTeleDevNo(), null, message,
                    sentIntent, deliverIntent);

            showProgressDialog();
            disableFormFields();
            editImage.setEnabled(false);
            saveButton.setEnabled(false);
            cancelButton.setEnabled(false);
        }
    }

    /**
     * Returns three strings in the order handleQFlagChanged reads them: the beacon hex value
     * looked up in getBeaconHexMap by the stored interval key, then the alert flag, then the fence
     * flag. It reads the saved tractor, not the form. The locals shadow the fields of the same
     * names.
     */
    public final ArrayList<String> buildSettingsList() {
        ArrayList<String> settingList = new ArrayList<>();

        String beaconKey = selectedTractor.getBeaconInterval();
        String beaconHexValue = AppState.getBeaconHexMap(context).get(beaconKey);
        settingList.add(beaconHexValue);
        int autoAlertFlag = selectedTractor.getAutoAlert();
        int fenceFlag = selectedTractor.getFenceStatus();

        settingList.add(String.valueOf(autoAlertFlag));
        settingList.add(String.valueOf(fenceFlag));

        return settingList;
    }

    /**
     * Renames on a plain background thread so file work stays off the UI thread. The thread reads
     * originalTractorName and the tractor's name when it runs, not when it is created.
     */
    public final void renameExportFiles() {
        Logger.debug(TAG, "in renameExportFiles");
        Thread renameExportThread = new Thread(new Runnable() {
            @Override
            public void run() {
                ReportExporter.renameExportFiles(originalTractorName,
                        selectedTractor.getName());
            }
        });
        renameExportThread.start();
    }

    /**
     * Handles the sent result for Q2. On success it sets step-one progress text, unless delivery
     * was already reported, and starts the single wait task. On a radio, service or PDU error it
     * restores the form through handleMsgNotSent and shows the reason below the form. Other result
     * codes are ignored.
     */
    public BroadcastReceiver smsSentQ2Receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context receiverContext, Intent intent) {
            switch (getResultCode()) {
                case Activity.RESULT_OK:
                    Logger.debug(TAG, "in smsQ2SentReceiver. Q2 SMS sent for Tractor Update. STEP_2_COMPLETE_SMS_DELIVERED: " + q2SmsDelivered);
                    // A sent success clears q2SmsSent, and only a delivery report sets it. This
                    // lets onPostExecute tell a message that left the phone from one that reached
                    // the machine.
                    q2SmsSent = false;
                    q2ReceivedFlag = false;

                    if (AppConstants.isEnabled && progressDialog != null && progressDialog.isShowing() && !q2SmsDelivered)
                        progressDialog.setMessage(context.getString(R.string.tractor_update)
                                + " - " + context.getString(R.string.sms_step1_complete));

                    // if the async thread is not running, it's not been started yet, start it one time only
                    if (!asyncStarted) {
                        // The task starts from whichever sent callback arrives first. When both
                        // messages go out, the second callback finds asyncStarted true and only
                        // updates the text.
                        new AsyncCheckTractorUpdate().execute();
                        Logger.debug(TAG, "in smsQ2SentReceiver. FLAG_ASYNC_STARTED made true after AsyncExecute");
                        asyncStarted = true;
                    }
                    break;
                case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
                    handleMsgNotSent();
                    messageText.setText(context.getString(R.string.data_not_sent_label));
                    break;
                case SmsManager.RESULT_ERROR_NO_SERVICE:
                    handleMsgNotSent();
                    messageText.setText(context.getString(R.string.no_service_label));
                    break;
                case SmsManager.RESULT_ERROR_NULL_PDU:
                    handleMsgNotSent();
                    messageText.setText(context.getString(R.string.data_not_sent_label));
                    break;
                case SmsManager.RESULT_ERROR_RADIO_OFF:
                    handleMsgNotSent();
                    messageText.setText(context.getString(R.string.airplane_mode_label));
                    break;
            }
        }
    };

    /**
     * A delivery success sets q2SmsSent, shows one delivered toast per save, and moves the
     * progress text to step two. Cancelled and other results are only logged.
     */
    public BroadcastReceiver smsDeliverQ2Receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context receiverContext, Intent intent) {
            switch (getResultCode()) {
                case Activity.RESULT_OK:
                    Logger.debug(TAG, "in smsQ2DeliverReceiver. Q2 SMS delivered for Tractor Update. STEP_2_COMPLETE_SMS_DELIVERED: " + q2SmsDelivered);
                    q2SmsSent = true;
                    if (!q2SmsDelivered) {
                        Toast.makeText(context,
                                context.getString(R.string.sms_delivered),
                                Toast.LENGTH_SHORT).show();
                        q2SmsDelivered = true;
                    }
                    // The progress text changes only when AppConstants.isEnabled is set and the
                    // dialog is showing.
                    if (AppConstants.isEnabled && progressDialog != null && progressDialog.isShowing())
                        progressDialog.setMessage(context.getString(R.string.tractor_update)
                                + " - " + context.getString(R.string.sms_step2_complete));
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
     * Handles the I11 sent result the same way as the Q2 sent receiver. It shares asyncStarted so
     * one wait task covers both messages, and reads q2SmsDelivered, which both delivery receivers
     * set.
     */
    public BroadcastReceiver smsSentI11Receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context receiverContext, Intent intent) {
            switch (getResultCode()) {
                case Activity.RESULT_OK:

                    Logger.debug(TAG, "in smsI11SentReceiver. I11 SMS sent for tractor update. STEP_2_COMPLETE_SMS_DELIVERED: " + q2SmsDelivered);
                    i11ReceivedFlag = false;

                    i11SmsSent = false;
                    if (AppConstants.isEnabled && progressDialog != null && progressDialog.isShowing() && !q2SmsDelivered)
                        progressDialog.setMessage(context.getString(R.string.tractor_update)
                                + " - " + context.getString(R.string.sms_step1_complete));

                    // if the async thread is not running, it's not been started yet, start it one time only
                    if (!asyncStarted) {
                        new AsyncCheckTractorUpdate().execute();
                        Logger.debug(TAG, "in smsI11SentReceiver. FLAG_ASYNC_STARTED made true after AsyncExecute");
                        asyncStarted = true;
                    }
                    break;
                case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
                    handleMsgNotSent();
                    messageText.setText(context.getString(R.string.data_not_sent_label));
                    break;
                case SmsManager.RESULT_ERROR_NO_SERVICE:
                    handleMsgNotSent();
                    messageText.setText(context.getString(R.string.no_service_label));

                    break;
                case SmsManager.RESULT_ERROR_NULL_PDU:
                    handleMsgNotSent();
                    messageText.setText(context.getString(R.string.data_not_sent_label));

                    break;
                case SmsManager.RESULT_ERROR_RADIO_OFF:
                    handleMsgNotSent();
                    messageText.setText(context.getString(R.string.airplane_mode_label));

                    break;
            }
        }
    };

    /**
     * Sets i11SmsSent and shares q2SmsDelivered with the Q2 delivery receiver. When both messages
     * are delivered, only the first delivery shows the toast.
     */
    public BroadcastReceiver smsDeliverI11Receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context receiverContext, Intent intent) {
            switch (getResultCode()) {
                case Activity.RESULT_OK:
                    Logger.debug(TAG, "in smsI11DeliverReceiver. I11 SMS delivered for tractor update. STEP_2_COMPLETE_SMS_DELIVERED: " + q2SmsDelivered);
                    i11SmsSent = true;
                    if (!q2SmsDelivered) {

                        Toast.makeText(context,
                                context.getString(R.string.sms_delivered),
                                Toast.LENGTH_SHORT).show();
                        q2SmsDelivered = true;
                    }
                    if (AppConstants.isEnabled && progressDialog != null && progressDialog.isShowing())
                        progressDialog.setMessage(context.getString(R.string.tractor_update)
                                + " - " + context.getString(R.string.sms_step2_complete));
                    break;
                case Activity.RESULT_CANCELED:
                    Logger.error(TAG, "SMS not delivered");
                    break;
                default:
                    Logger.error(TAG, "something went wrong");
                    break;
            }
        }
    };


    /**
     * Waits in the background for machine replies to the messages just sent, advancing the bar
     * each second. It then decides on the UI thread whether the save completed. onPreExecute arms
     * the timeout that ends the wait through cancelAfterTimeout.
     */
    public class AsyncCheckTractorUpdate extends AsyncTask<Void, Void, Void> {
        public final String logTag = AsyncCheckTractorUpdate.class.getSimpleName();

        @Override
        public Void doInBackground(Void... params) {

            // The loop ends when waitMachineUpdate turns false, or when neither AppState reply
            // flag is -1. Each pass sleeps one second and adds 10/12 to progress, so 120 passes
            // reach 100, the same span as the 120000 ms timeout.
            while (waitMachineUpdate && (AppState.getInstance().getQ2ResponseFlag() == -1
                    || AppState.getInstance().getI11ResponseFlag() == -1)) {
                try {
                    Thread.sleep(1000);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The dialog may only be touched on the UI thread, so each step is posted there.
                // progress is read and written only on that thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progress += (10.0f / 12.0f);
                        progressDialog.setProgress((int) progress);
                    }
                });
            }

            // reload the tractor, it may have been updated meanwhile
            selectedTractor = database.getTractorById(selectedTractor.getId());
            Logger.debug(logTag, "in doInBack. after while. ETController.getInstance().getFLAG_Q2_RESPONSE_RECEIVED(): "
                    + AppState.getInstance().getQ2ResponseFlag());
            Logger.debug(logTag, "in doInBack. after while. ETController.getInstance().getFLAG_I_RESPONSE_RECEIVED(): "
                    + AppState.getInstance().getI11ResponseFlag());
            Logger.debug(logTag, "in doInBack. after while. FLAG_WAIT_MACHINE_ADD: "
                    + waitMachineUpdate);

            // The reloaded tractor replaces the shared field, so onPostExecute and the success
            // receivers check the flags as stored in the database.
            return null;
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            Logger.debug(logTag, "in onPreExecute in AsyncCheckTractorUpdate");
            // showProgressDialog does nothing here if the send path already showed it.
            // waitMachineUpdate must be true before doInBackground starts, because the loop reads
            // it first.
            showProgressDialog();
            waitMachineUpdate = true;
            // give up waiting for the machine's reply after two minutes
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Clearing the handler also removes this runnable's own entry before ending
                    // the wait, so nothing queued stays behind.
                    if (handler != null)
                        handler.removeCallbacksAndMessages(null); // removes all messages, delayed or not
                    cancelAfterTimeout();
                }
            }, 120000L);
            Logger.debug(logTag, "in onPreExecute. ETController.getInstance().isFLAG_Q2_RESPONSE_RECEIVED(): "
                    + AppState.getInstance().getQ2ResponseFlag());
            Logger.debug(logTag, "in onPreExecute. ETController.getInstance().getFLAG_I_RESPONSE_RECEIVED(): "
                    + AppState.getInstance().getI11ResponseFlag());
            Logger.debug(logTag, "in onPreExecute. FLAG_WAIT_MACHINE_ADD: "
                    + waitMachineUpdate);
        }

        @Override
        public void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Drops the pending timeout so it cannot fire after this result has been handled.
            handler.removeCallbacksAndMessages(null);
            Logger.debug(logTag, "in onPostExecute in AsyncCheckTractorUpdate. mSelectedTractorFromSettings.getFlag_response_Q_setting_change(): "
                    + selectedTractor.getQFlag());
            Logger.debug(logTag, "in onPostExecute in AsyncCheckTractorUpdate. mSelectedTractorFromSettings.getFlagResponse_I_SettingChange(): "
                    + selectedTractor.getIFlag());

            // both settings recorded by the machine
            if (selectedTractor.getQFlag() == 1
                    && selectedTractor.getIFlag() == 1
                    ) {
                Logger.debug(logTag, "in if( == Constants.DATA_RECORDED) for 2");
                handleTractorSettingsSaved();
            } else {
                // Example: Q2 was delivered but the reloaded Q flag is still 0. q2SmsSent is true,
                // so the delivered-but-no-reply text is shown and the form is re-enabled for
                // another attempt.
                Logger.debug(logTag, "in else of if( == Constants.DATA_RECORDED) for 2");
                // neither SMS was delivered
                if (!q2SmsSent && !i11SmsSent) {
                    messageText.setText(context
                            .getString(R.string.tractor_switched_of_or_out_of_coverage_msg));

                } else {
                    messageText.setText(context
                            .getString(R.string.sms_deliver_but_no_reply));
                }
                enableFormFields();
            }

            // Cleared here as well as by the timeout, so onRestart knows the wait is over.
            // Resetting q2SmsDelivered lets the next save show its delivered toast again.
            waitMachineUpdate = false;

            cancelProgressDialog();

            editImage.setEnabled(true);
            saveButton.setEnabled(true);
            cancelButton.setEnabled(true);

            q2SmsDelivered = false;
            Logger.debug(logTag, "in onPostExecute. STEP_2_COMPLETE_SMS_DELIVERED made false");
        }
    }

    /**
     * Resets both the bar and the progress accumulator, so the next showProgressDialog starts from
     * 0. Does nothing while the activity is finishing or when the dialog is not showing.
     */
    public final void cancelProgressDialog() {
        Logger.debug(TAG, "in cancelProgressDialog");
        try {
            if (((Activity) context).isFinishing()) {
                return;
            } else {
                if (progressDialog != null && progressDialog.isShowing()) {
                    Logger.debug(TAG, "in cancelProgressDialog. cancelling progress dialog");
                    progressDialog.setProgress(0);
                    progressDialog.dismiss();
                    progress = 0f;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Explains a failed update using the duplicate lists from the preceding isNumberUnique call,
     * compared against the untrimmed field text. A toast is built only when a name or number clash
     * is found. With no clash it only logs and returns before the toast is shown.
     */
    public final void handleTractorNotAddedToDb() {
        Logger.warn(TAG, "in handleTractorNotUpdatedInDb");
        // if tractor not added then show toast
        if (existingNames.contains(tractorNameEdit.getText().toString())) {
            if (existingNumbers.contains(telDeviceNoEdit.getText().toString())) {
                toast = Toast.makeText(context,
                        context.getString(R.string.toast_duplicate_tractor_name_number),
                        Toast.LENGTH_LONG);
                tractorNameEdit.setError(context.getString(R.string.duplicate_field_label));
                tractorNameEdit.requestFocus();
                telDeviceNoEdit.setError(context.getString(R.string.duplicate_field_label));
                telDeviceNoEdit.requestFocus();
            } else {
                toast = Toast.makeText(context,
                        context.getString(R.string.toast_duplicate_tractor_name),
                        Toast.LENGTH_LONG);
                tractorNameEdit.setError(context.getString(R.string.duplicate_field_label));
                tractorNameEdit.requestFocus();
            }
        } else if (existingNumbers.contains(telDeviceNoEdit.getText().toString())) {
            toast = Toast.makeText(context,
                    context.getString(R.string.toast_duplicate_tractor_number),
                    Toast.LENGTH_LONG);
            telDeviceNoEdit.setError(context.getString(R.string.duplicate_field_label));
            telDeviceNoEdit.requestFocus();

        } else {
            Logger.warn(TAG, "Add Tractor Failed!");
            return;
        }
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    /**
     * Undoes the wait state after a failed send. Re-enables Save and Cancel, closes the progress
     * dialog and returns to edit mode. The edit icon is not re-enabled here.
     */
    public final void handleMsgNotSent() {
        Logger.debug(TAG, "in handleMsgNotSent");
        saveButton.setEnabled(true);
        cancelButton.setEnabled(true);
        cancelProgressDialog();
        enableFormFields();
        showEditControls();
    }


    public BroadcastReceiver q2SuccessReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                // The action must match the filter registered in cancelAfterTimeout. The
                // comparison ignores case.
                if ("jd.q2_received_action".equalsIgnoreCase(intent.getAction())) {
                    Logger.debug(TAG, "in onReceive() in mQ2SuccessReceiver. intent: " + intent);
                    Machine tractorForCheck = AppState.q2ResponseMachine;
                    if (tractorForCheck != null && selectedTractor.equals(tractorForCheck)) {
                        q2ReceivedFlag = true;
                        if (i11ReceivedFlag || selectedTractor.getIFlag() == 1) {
                            Logger.debug(TAG, "in onReceive() in mQ2SuccessReceiver. both success");
                            handleTractorSettingsSaved();
                        }
                    } else
                        Logger.warn(TAG, "in onReceive in mQ2SuccessReceiver. broadcastForMachine different");
                } else
                    Logger.warn(TAG, "in onReceive in mQ2SuccessReceiver. intent action:" + intent.getAction());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Same steps as the Q2 success receiver, for I11. Marks the I11 reply and finishes when Q2 was
     * also seen or the Q flag is already 1.
     */
    public BroadcastReceiver i11SuccessReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                if ("jd.1ii_received_action".equalsIgnoreCase(intent.getAction())) {
                    Logger.debug(TAG, "in onReceive() in mI11SuccessReceiver. intent: " + intent);
                    Machine tractorForCheck = AppState.i11ResponseMachine;
                    if (tractorForCheck != null && selectedTractor.equals(tractorForCheck)) {
                        i11ReceivedFlag = true;
                        if (q2ReceivedFlag || selectedTractor.getQFlag() == 1) {
                            Logger.debug(TAG, "in onReceive() in mI11SuccessReceiver. both success");
                            handleTractorSettingsSaved();
                        }
                    } else
                        Logger.warn(TAG, "in onReceive in mI11SuccessReceiver. broadcastForMachine different");
                } else
                    Logger.warn(TAG, "in onReceive in mI11SuccessReceiver. intent action:" + intent.getAction());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Runs on the UI thread 120 seconds after the wait began. Setting waitMachineUpdate false ends
     * the background loop, so onPostExecute follows with its own checks. The success receivers are
     * registered here so later replies can still complete the save while the screen is visible;
     * onStop and onDestroy unregister them.
     */
    public final void cancelAfterTimeout() {
        Logger.debug(TAG, "in cancelAfterTimeout_TractorUpdate");
        waitMachineUpdate = false;
        try {
            // listen for the machine's Q2 and I11 replies
            LocalBroadcastManager.getInstance(context).registerReceiver(q2SuccessReceiver,
                    new IntentFilter("jd.q2_received_action"));
            LocalBroadcastManager.getInstance(context).registerReceiver(i11SuccessReceiver,
                    new IntentFilter("jd.1ii_received_action"));
            Logger.debug(TAG, "in cancelAfterTimeout_TractorUpdate. mQ2SuccessReceiver & mI11SuccessReceiver receivers registered");
        } catch (Exception e) {
            e.printStackTrace();
        }

        cancelProgressDialog();
        enableFormFields();
        editImage.setEnabled(true);
        saveButton.setEnabled(true);
        cancelButton.setEnabled(true);

        q2SmsDelivered = false;
        Logger.debug(TAG, "in cancelAfterTimeout_TractorUpdate. STEP_2_COMPLETE_SMS_DELIVERED made false");
    }
}
