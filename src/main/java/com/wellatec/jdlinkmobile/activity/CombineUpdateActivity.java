/*
 * Lets the user view and edit a saved combine's profile, stores the edits through
 * CombineRepository, then sends the changed settings by SMS to the combine's device number and
 * closes when the machine confirms them or when nothing had to be resent. A save runs
 * hasInvalidValues and isNumUnique2, then updateCombineInDb. After that, handleCombineUpdatedInDb
 * compares the result with the snapshot from snapshotOldSettings to decide whether a "Q2="
 * message, an "I11:" message, both or neither go out. The system's sent and delivered broadcasts
 * update the progress text and start one AsyncCheckCombineUpdate, which polls the AppState
 * response flags once a second for up to 120 seconds. On timeout, local receivers are registered
 * so a late reply can still close the screen; onStop removes them. The delivered, response, step
 * and async flags are shared by the receivers, the task and the click handlers, each of which
 * resets or reads them at a fixed point in that sequence.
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
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.wellatec.jdlinkmobile.R;

import app.database.CombineRepository;
import app.database.TractorRepository;
import app.model.CombineMachine;
import app.model.Machine;
import app.sms.SmsSender;
import app.state.AppState;
import app.util.AppHelper;
import app.util.AppConstants;
import app.util.Logger;
import app.util.ReportExporter;

import java.util.ArrayList;
import java.util.List;

public class CombineUpdateActivity extends AppCompatActivity
{

    public static final String TAG = CombineUpdateActivity.class.getSimpleName();
    public CombineRepository dbManager;
    public Machine selectedCombine;
    /**
     * Values read from selectedCombine by snapshotOldSettings at the end of initUi, before any
     * edit; handleCombineUpdatedInDb compares the saved combine against them to decide which SMS
     * must be resent.
     */
    public int oldAutoAlert;
    public int oldFence;
    public int oldQFlag;
    public int oldIFlag;
    public int oldWorkReport;
    public int oldAcreReport;
    /**
     * Edited switch values, seeded from the combine in initUi and changed only by the switch
     * listeners; updateCombineInDb copies them into selectedCombine, so a switch the user never
     * touched keeps the stored value.
     */
    public int newAutoAlert;
    public int newFence;
    public int newWorkReport;
    public int newAcreReport;
    public int newExport;
    /**
     * When true, back opens the save-or-discard popup instead of leaving; it is set once editing
     * is turned on, either in onCreate or by the edit icon.
     */
    public boolean backPressedShowsPopup = false;
    /**
     * Cleared and set again inside showSpinner itself, so the blank first entry is added on every
     * call.
     */
    public boolean spinnerFlag = false;
    public String oldBeacon;
    public String oldName;
    public String oldCombineType;
    /**
     * Loop condition for AsyncCheckCombineUpdate.doInBackground; set true in onPreExecute and
     * cleared by cancelAfterTimeout or onPostExecute.
     */
    public boolean waitingForCombineAdd;
    public Handler handler;
    /**
     * Loaded once in initUi from CombineRepository and TractorRepository; collectOtherNumbers
     * reads only these lists, so machines stored after the screen opened are not part of the
     * duplicate check.
     */
    public List<CombineMachine> machines;
    public List<Machine> savedCombines;
    /**
     * Names and device numbers of the other machines, filled by collectOtherNumbers; each save
     * appends to them again, but only contains() is used on them, so repeated entries don't change
     * any result.
     */
    public List<String> serialNumbers = new ArrayList<>();
    public List<String> teleNumbers = new ArrayList<>();
    public Context context;
    public ProgressDialog progressDialog;
    /**
     * Progress in percent units; each one-second poll adds 1/1.2, so 120 polls reach 100, the same
     * moment the 120-second timeout fires.
     */
    public float progressValue;
    public TextView beaconText;
    public EditText nameEdit;
    public EditText telDevNoEdit;
    public LinearLayout row1Layout;
    public LinearLayout row2Layout;
    public LinearLayout row3Layout;
    public LinearLayout row4Layout;
    public LinearLayout row5Layout;
    public Dialog settingSaveDialog;
    public Dialog combineTypeDialog;
    public TextView msgBelowText;
    public Button saveButton;
    public Button cancelButton;
    public Switch autoAlertSwitch;
    public Switch fenceSwitch;
    public Switch workReportSwitch;
    public Switch acreReportSwitch;
    public Switch exportSwitch;
    public TextView combineTypeText;
    /**
     * Actions of the PendingIntents handed to SmsSender with the Q2 message; the receivers
     * registered in onCreate filter on exactly these strings.
     */
    public static String sentActionQ2 = "SMS_SENT_COMBINE_UPDATE_Q2";
    public static String deliverActionQ2 = "SMS_DELIVER_COMBINE_UPDATE_Q2";
    /**
     * Actions for the I11 message's sent and delivered reports; they differ from the Q2 actions so
     * each report reaches its own receiver.
     */
    public String sentActionI11 = "SMS_SENT_COMBINE_UPDATE_I11";
    public String deliverActionI11 = "SMS_DELIVER_COMBINE_UPDATE_I11";
    /**
     * Set by the delivery receivers and cleared when the matching SMS reports sent; onPostExecute
     * reads both to choose between the out-of-coverage text and the delivered-but-no-reply text.
     */
    public boolean q2Delivered = false;
    public boolean i11Delivered = false;
    /**
     * Becomes true at the first delivery report of a save round, so the delivered toast shows once
     * and the step-1 text no longer replaces the step-2 text; cleared when the wait ends.
     */
    public boolean step2Complete = false;
    /**
     * Lets only the first successful sent report start the polling task, so a Q2 and an I11 sent
     * in the same save share one task; handleCombineUpdatedInDb clears it before anything is sent.
     */
    public boolean asyncStarted = false;
    /**
     * Set by the local reply receivers when a reply for this combine arrives after the timeout;
     * each receiver checks the other's flag before finishing.
     */
    public boolean q2ResponseReceived = false;
    public boolean i11ResponseReceived = false;
    public Toast toast;
    public ImageView editImage;


    //-- for broadcast receiver
    public BroadcastReceiver mQ2SuccessReceiver = new BroadcastReceiver()
    {

        @Override
        public void onReceive(Context context, Intent intent)
        {
            try
            {
                // The action compared here must match the filter that cancelAfterTimeout registers
                // this receiver with.
                if ("jd.q2_received_action".equalsIgnoreCase(intent.getAction()))
                {
                    Logger.info(TAG, "in onReceive() in mQ2SuccessReceiver. intent: " + intent);
                    Machine machineQ2 = AppState.q2ResponseMachine;
                    // Acts only when the machine AppState recorded for the Q2 reply equals this
                    // screen's combine, so a reply for another machine is logged and ignored.
                    if ((machineQ2 != null) && (selectedCombine.equals(machineQ2)))
                    {
                        q2ResponseReceived = true;
                        if (i11ResponseReceived || selectedCombine.getIFlag() == 1)
                        {
                            //all responses received!
                            Logger.info(TAG, "in onReceive() in mI11SuccessReceiver. both success");
                            handleCombineSettingsSaved();
                        }
                    } else
                    {
                        Logger.warn(TAG, "in onReceive in mQ2SuccessReceiver. broadcastForMachine different");
                    }
                } else
                {
                    Logger.warn(TAG, "in onReceive in mQ2SuccessReceiver. intent action:" + intent.getAction());
                }
            } catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    };

    public BroadcastReceiver mI11SuccessReceiver = new BroadcastReceiver()
    {

        @Override
        public void onReceive(Context context, Intent intent)
        {
            try
            {
                // The action compared here must match the filter cancelAfterTimeout uses for this
                // receiver.
                if ("jd.1ii_received_action".equalsIgnoreCase(intent.getAction()))
                {
                    Logger.info(TAG, "in onReceive() in mI11SuccessReceiver. intent: " + intent);
                    Machine machineI11 = AppState.i11ResponseMachine;
                    if ((machineI11 != null) && (selectedCombine.equals(machineI11)))
                    {
                        i11ResponseReceived = true;
                        // Mirror of the Q2 check: the I11 reply finishes the screen once the Q2
                        // reply has also arrived or the Q flag is already 1.
                        if (q2ResponseReceived || selectedCombine.getQFlag() == 1)
                        {
                            //all responses received!
                            Logger.info(TAG, "in onReceive() in mI11SuccessReceiver. both success");
                            handleCombineSettingsSaved();
                        }
                    } else
                    {
                        Logger.warn(TAG, "in onReceive in mQ2SuccessReceiver. broadcastForMachine different");
                    }
                } else
                {
                    Logger.warn(TAG, "in onReceive in mI11SuccessReceiver. intent action:" + intent.getAction());
                }
            } catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    };

    //Q2 SMS BROADCAST RECEIVER
    public BroadcastReceiver mSmsSentReceiverCombineUpdateQ2 = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context receiverContext, Intent intent)
        {
            // The result code is the outcome the SMS stack set on piSentQ2 when the message left
            // the phone.
            switch (getResultCode())
            {
                case Activity.RESULT_OK:
                    // A new send round starts here, so delivery and reply state left from an
                    // earlier round is cleared.
                    q2Delivered = false;
                    Logger.info(TAG, "in smsSentCombineUpdateQ2. Q2 SMS sent for Combine Update. STEP_2_COMPLETE_SMS_DELIVERED: " + step2Complete);
                    q2ResponseReceived = false;
                    //Sms has been sent, so updating message to user after step 1 complete
                    if (AppConstants.isEnabled && progressDialog != null &&
                            progressDialog.isShowing() && !step2Complete)
                    {
                        // Step-1 text shows only until a delivery report arrives, so a late sent
                        // report cannot overwrite the step-2 text.
                        progressDialog.setMessage(context.getString(R.string.combine_update) + " - " + context.getString(R.string.sms_step1_complete));
                    }
                    if (!asyncStarted)
                    {
                        // Starts the single wait task for this save; the I11 sent receiver checks
                        // the same flag, so whichever sent report comes first starts it.
                        new AsyncCheckCombineUpdate().execute();
                        Logger.info(TAG, "in smsDeliverCombineAddQ2. FLAG_ASYNC_STARTED_CU made true after AsyncExecute");
                        asyncStarted = true;

                    }
                    break;
                // Each failure code passes a reason text to handleMsgNotSent, which closes the
                // progress dialog and reopens editing so the user can retry; no-service and
                // radio-off get their own texts, generic and null-PDU failures share one.
                case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
                    handleMsgNotSent(context.getString(R.string.data_not_sent_label));
                    break;
                case SmsManager.RESULT_ERROR_NO_SERVICE:
                    handleMsgNotSent(context.getString(R.string.no_service_label));
                    break;
                case SmsManager.RESULT_ERROR_NULL_PDU:
                    handleMsgNotSent(context.getString(R.string.data_not_sent_label));
                    break;
                case SmsManager.RESULT_ERROR_RADIO_OFF:
                    handleMsgNotSent(context.getString(R.string.airplane_mode_label));
                    break;
                // Any other code is ignored, leaving a task already started to end by reply or
                // timeout.
                default:
                    break;
            }
        }
    };

    public BroadcastReceiver mSmsDeliverReceiverCombineUpdateQ2 = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context receiverContext, Intent intent)
        {
            switch (getResultCode())
            {
                case Activity.RESULT_OK:
                    Logger.info(TAG, "in smsDeliverCombineUpdateQ2. Q2 SMS delivered for Combine Update. STEP_2_COMPLETE_SMS_DELIVERED: " + step2Complete);
                    // q2Delivered is read by onPostExecute; the toast fires only for the first
                    // delivery of the round because step2Complete is set right after it.
                    q2Delivered = true;
                    if (!step2Complete)
                    {
                        Toast.makeText(context, context.getString(R.string.sms_delivered), Toast.LENGTH_SHORT).show();
                        step2Complete = true;
                    }
                    if (AppConstants.isEnabled && progressDialog != null &&
                            progressDialog.isShowing())
                    {
                        progressDialog.setMessage(context.getString(R.string.combine_update) + " - " + context.getString(R.string.sms_step2_complete));
                    }
                    break;
                // A failed delivery is only logged; the wait goes on, and onPostExecute shows the
                // out-of-coverage text if neither message was delivered.
                case Activity.RESULT_CANCELED:
                    Logger.info(TAG, "SMS not delivered");
                    break;
                default:
                    Logger.info(TAG, "something went wrong");
                    break;
            }
        }
    };

    //I11 BROADCAST RECEIVER
    public BroadcastReceiver mSmsSentReceiverCombineUpdateI11 = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context receiverContext, Intent intent)
        {
            switch (getResultCode())
            {
                case Activity.RESULT_OK:
                    Logger.info(TAG, "in mSmsSentReceiverCombineUpdateI11. I11 SMS sent for combine update. STEP_2_COMPLETE_SMS_DELIVERED: " + step2Complete);
                    // Same handling as the Q2 sent receiver, for the I11 message: reply and
                    // delivery state cleared, step-1 text shown, wait task started if none is
                    // running.
                    i11ResponseReceived = false;
                    i11Delivered = false;
                    //Sms has been sent, so updating message to user after step 1 complete
                    if (AppConstants.isEnabled && progressDialog != null
                            && progressDialog.isShowing() && !step2Complete)
                    {
                        progressDialog.setMessage(context.getString(R.string.combine_update) + " - " + context.getString(R.string.sms_step1_complete));
                    }
                    if (!asyncStarted)
                    {
                        new AsyncCheckCombineUpdate().execute();
                        Logger.info(TAG, "in mSmsSentReceiverCombineUpdateI11. FLAG_ASYNC_STARTED_CU made true after AsyncExecute");
                        asyncStarted = true;

                    }
                    break;
                // Failure codes map to the same reason texts as for Q2.
                case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
                    handleMsgNotSent(context.getString(R.string.data_not_sent_label));
                    break;
                case SmsManager.RESULT_ERROR_NO_SERVICE:
                    handleMsgNotSent(context.getString(R.string.no_service_label));
                    break;
                case SmsManager.RESULT_ERROR_NULL_PDU:
                    handleMsgNotSent(context.getString(R.string.data_not_sent_label));
                    break;
                case SmsManager.RESULT_ERROR_RADIO_OFF:
                    handleMsgNotSent(context.getString(R.string.airplane_mode_label));
                    break;
                default:
                    break;
            }
        }
    };

    public BroadcastReceiver mSmsDeliverReceiverCombineUpdateI11 = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context receiverContext, Intent intent)
        {
            switch (getResultCode())
            {
                case Activity.RESULT_OK:
                    Logger.info(TAG, "in mSmsDeliverReceiverCombineUpdateI11. I11 SMS delivered for combine update. STEP_2_COMPLETE_SMS_DELIVERED: " + step2Complete);
                    // Mirror of the Q2 delivery handling; whichever message is delivered first
                    // shows the toast for both.
                    i11Delivered = true;
                    if (!step2Complete)
                    {
                        Toast.makeText(context, context.getString(R.string.sms_delivered), Toast.LENGTH_SHORT).show();
                        step2Complete = true;
                    }

                    if (AppConstants.isEnabled && progressDialog != null &&
                            progressDialog.isShowing())
                    {
                        progressDialog.setMessage(context.getString(R.string.combine_update) + " - " + context.getString(R.string.sms_step2_complete));
                    }
                    break;
                // Only logged; the outcome is decided when the wait ends.
                case Activity.RESULT_CANCELED:
                    Logger.info(TAG, "SMS not delivered");
                    break;
                default:
                    Logger.info(TAG, "something went wrong");
                    break;
            }
        }
    };


    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.combine_update_layout);
        setTitle(getResources().getString(R.string.combine_profile));
        this.context = this;
        dbManager = CombineRepository.getInstance(this);
        // The combine to edit comes from AppState.selectedMachine, which must be set before this
        // screen opens; initUi dereferences it at once.
        selectedCombine = AppState.selectedMachine;
        initUi();
        // The handler is used only by AsyncCheckCombineUpdate for its timeout post, which cannot
        // happen before a save, so creating it after initUi is enough.
        handler = new Handler();
        // The four SMS status receivers stay registered for the activity's whole life and are
        // removed in onDestroy.
        try
        {
            //Q2 receivers
            registerReceiver(mSmsSentReceiverCombineUpdateQ2, new IntentFilter(sentActionQ2));
            registerReceiver(mSmsDeliverReceiverCombineUpdateQ2, new IntentFilter(deliverActionQ2));
            //I11 receivers
            registerReceiver(mSmsSentReceiverCombineUpdateI11, new IntentFilter(sentActionI11));
            registerReceiver(mSmsDeliverReceiverCombineUpdateI11, new IntentFilter(deliverActionI11));

        } catch (Exception e)
        {
            e.printStackTrace();
        }
        if (selectedCombine.getQFlag() == 0 || selectedCombine.getIFlag() == 0)
        {
            enableLayoutAndTextView();
            enableUiEdit();
            backPressedShowsPopup = true;
        }
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        if (handler != null)
        {
            // Removing all callbacks drops a pending 120-second timeout so cancelAfterTimeout does
            // not run against a destroyed screen.
            handler.removeCallbacksAndMessages(null);
        }
        try
        {
            //Q2 receivers
            unregisterReceiver(mSmsSentReceiverCombineUpdateQ2);
            unregisterReceiver(mSmsDeliverReceiverCombineUpdateQ2);
            //I11 receivers
            unregisterReceiver(mSmsSentReceiverCombineUpdateI11);
            unregisterReceiver(mSmsDeliverReceiverCombineUpdateI11);

        } catch (Exception e)
        {
            e.printStackTrace();
        }
        try
        {
            // Open dialogs are dismissed so none outlives the activity's window.
            if (settingSaveDialog != null && settingSaveDialog.isShowing())
            {
                settingSaveDialog.dismiss();
            }
            if (combineTypeDialog != null && combineTypeDialog.isShowing())
            {
                combineTypeDialog.dismiss();
            }
            if (progressDialog != null && progressDialog.isShowing())
            {
                progressDialog.dismiss();
            }

        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed()
    {
        Logger.info(TAG, "in onBackPressed");
        // Once editing was turned on, back asks whether to save instead of closing at once.
        if (backPressedShowsPopup)
        {
            showPopUp();
            Logger.info(TAG, "in onBackPressed. in if");
        } else
        {
            super.onBackPressed();
        }
    }

    @Override
    public void onStop()
    {
        super.onStop();
        Logger.info(TAG, "in onStop. un-registering receivers mQ2SuccessReceiver & mI11SuccessReceiver");
        try
        {
            // The local reply receivers registered by cancelAfterTimeout are removed whenever the
            // screen stops, so a late reply can close the screen only while it is visible.
            LocalBroadcastManager.getInstance(context).unregisterReceiver(mQ2SuccessReceiver);
            LocalBroadcastManager.getInstance(context).unregisterReceiver(mI11SuccessReceiver);
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public final void initUi()
    {
        try
        {
            // Created once here and reused by showProgressDialog and cancelProgressDialog in every
            // save round.
            progressDialog = new ProgressDialog(new ContextThemeWrapper(context,
                    R.style.Theme_AppCompat_Dialog));
            // Snapshot lists for collectOtherNumbers; the second list comes from
            // TractorRepository.
            machines = dbManager.getAll();
            savedCombines = TractorRepository.getInstance(context).getAll();
            TextView headerText = (TextView) findViewById(R.id.mTvHeaderCU);
            headerText.setText(selectedCombine.getName());
            msgBelowText = (TextView) findViewById(R.id.mTvMsgBelow);
            beaconText = (TextView) findViewById(R.id.mTvBeaconU);
            // The stored interval is shown through getBeaconsHashMap; updateCombineInDb later
            // converts the shown text back with getBeaconIntervals, so the label must stay a key
            // of that map.
            beaconText.setText(AppState.getBeaconsHashMap(context).get(selectedCombine.getBeaconInterval()));
            nameEdit = (EditText) findViewById(R.id.mEtCombineNameU);
            nameEdit.setText(selectedCombine.getName());
            nameEdit.addTextChangedListener(new TextWatcher()
            {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2)
                {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2)
                {

                }

                @Override
                public void afterTextChanged(Editable editable)
                {

                    // Clears any error set by hasInvalidValues or isNumUnique2 as soon as the name
                    // changes.
                    nameEdit.setError(null);
                }
            });


            telDevNoEdit = (EditText) findViewById(R.id.mEtTelDevNo);
            telDevNoEdit.setText(selectedCombine.getTeleDevNo());
            telDevNoEdit.addTextChangedListener(new TextWatcher()
            {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2)
                {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2)
                {

                }

                @Override
                public void afterTextChanged(Editable editable)
                {
                    // Same for the device number field.
                    telDevNoEdit.setError(null);
                }
            });


            row1Layout = (LinearLayout) findViewById(R.id.ll_1st_row_parent);
            row1Layout.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {

                    // Tapping the first row moves focus to the name field.
                    nameEdit.requestFocus();
                    AppHelper.toggleSoftInput(context, false);

                }
            });

            row2Layout = (LinearLayout) findViewById(R.id.ll_2nd_row_parent);
            row2Layout.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    telDevNoEdit.requestFocus();
                    InputMethodManager imm =
                            (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    // Row 2 shows the keyboard directly through InputMethodManager for the device
                    // number field.
                    imm.showSoftInput(telDevNoEdit, 0);
                }
            });

            row3Layout = (LinearLayout) findViewById(R.id.ll_3rd_row_parent);
            row3Layout.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    // Row 3 opens the interval spinner; the id check keeps this to clicks on that
                    // row.
                    if (view.getId() == R.id.ll_3rd_row_parent)
                    {
                        AppHelper.toggleSoftInput(context, true);
                        showSpinner();
                    }
                }
            });

            row4Layout = (LinearLayout) findViewById(R.id.ll_4th_row_parent);
            row5Layout = (LinearLayout) findViewById(R.id.ll_5th_row_parent);

            editImage = (ImageView) findViewById(R.id.mImgEdit);
            editImage.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    // The edit icon turns on editing, and from then on back asks whether to save.
                    enableUiEdit();
                    backPressedShowsPopup = true;
                }
            });
            saveButton = (Button)
                    findViewById(R.id.btn_Save);
            saveButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {

                    // A device number that differs from the stored one must be confirmed in a
                    // popup before saving; an unchanged number saves at once.
                    if (!selectedCombine.getTeleDevNo().equals(telDevNoEdit.getText().toString()))
                    {
                        showPopUpAfterTeleDeviceNumChanged();
                    } else
                    {
                        saveClicked();
                    }
                }
            });
            cancelButton = (Button)
                    findViewById(R.id.btn_Cancel);
            cancelButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    // Cancel leaves without saving and without setting a result.
                    finish();
                }
            });
            autoAlertSwitch = (Switch)
                    findViewById(R.id.mTogSwitchAutoAlertU);
            // The switch is set before its listener is attached, so this does not write to
            // newAutoAlert; the new* fields are seeded further down.
            if (selectedCombine.getAutoAlert() == 1)
            {
                autoAlertSwitch.setChecked(true);
            } else
                autoAlertSwitch.setChecked(false);
            autoAlertSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
            {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b)
                {
                    Logger.info(TAG, "in mTogSwitchAutoAlert onClick");
                    // 1 for on and 0 for off, the same integer form the combine stores.
                    if (b)
                    {
                        newAutoAlert = 1;
                    } else
                    {
                        newAutoAlert = 0;
                    }
                }
            });


            fenceSwitch = (Switch)
                    findViewById(R.id.mTogSwitchFenceStatusU);
            // Fence uses the opposite test: any non-zero stored status shows as on.
            if (selectedCombine.getFenceStatus() == 0)
            {
                fenceSwitch.setChecked(false);
            } else
                fenceSwitch.setChecked(true);
            fenceSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
            {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b)
                {
                    Logger.info(TAG, "in mTogSwitchFenceStatus onClick");
                    if (b)
                    {
                        newFence = 1;
                    } else
                    {
                        newFence = 0;
                    }
                }
            });
            exportSwitch = (Switch) findViewById(R.id.mTogSwitchExport);
            // Export is saved by updateCombineInDb but is not part of either SMS or the change
            // checks.
            if (selectedCombine.getExport() == 1)
            {
                exportSwitch.setChecked(true);
            } else
            {
                exportSwitch.setChecked(false);
            }
            exportSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
            {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b)
                {
                    Logger.info(TAG, "in mTogSwitchExport onClick");
                    if (b)
                    {
                        newExport = 1;
                    } else
                    {
                        newExport = 0;
                    }
                }
            });
            workReportSwitch = (Switch)
                    findViewById(R.id.mTogSwitchWorkReport);
            if (selectedCombine.getWorkReport() == 1)
            {
                workReportSwitch.setChecked(true);
            } else
                workReportSwitch.setChecked(false);
            workReportSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
            {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b)
                {
                    Logger.info(TAG, "in mTogSwitchWorkReport onClick");
                    if (b)
                    {
                        newWorkReport = 1;
                    } else
                    {
                        newWorkReport = 0;
                    }
                }
            });

            acreReportSwitch = (Switch)
                    findViewById(R.id.mTogSwitchAcreReport);
            if (selectedCombine.getAcreReport() == 1)
            {
                acreReportSwitch.setChecked(true);
            } else
                acreReportSwitch.setChecked(false);
            acreReportSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
            {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b)
                {
                    Logger.info(TAG, "in mTogSwitchAcreReport onClick");
                    if (b)
                    {
                        newAcreReport = 1;
                    } else
                    {
                        newAcreReport = 0;
                    }
                }
            });

            //Start the new settings from the current ones; the switches change them
            newAutoAlert = selectedCombine.getAutoAlert();
            newFence = selectedCombine.getFenceStatus();
            newWorkReport = selectedCombine.getWorkReport();
            newAcreReport = selectedCombine.getAcreReport();
            newExport = selectedCombine.getExport();
            combineTypeText = (TextView)
                    findViewById(R.id.mTvCombineType);
            // Shows the stored type; tapping it opens showCombineTypes.
            combineTypeText.setText(selectedCombine.getCombineType());
            combineTypeText.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    showCombineTypes();
                }
            });

            // The screen starts read-only; onCreate re-enables it when a confirmation flag is 0.
            disableLayoutAndTextView();

            // The snapshot is taken from the combine as loaded, before any edit, so
            // handleCombineUpdatedInDb can tell which settings changed.
            snapshotOldSettings();

        } catch (Exception e)
        {
            // Any failure while building the screen closes the activity rather than leaving a
            // half-built form.
            Logger.error(TAG, "Exception in inItUi: " + e.getMessage());
            e.printStackTrace();
            Logger.error(TAG, "Now closing the activity");
            try
            {
                finish();
            } catch (Exception ex)
            {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Disables the rows, text fields, switches and type label; save, cancel and the edit icon are
     * enabled or disabled separately by the callers.
     */
    public final void disableLayoutAndTextView()
    {
        Logger.info(TAG, "in disableLayoutAndTextView");
        row1Layout.setEnabled(false);
        row2Layout.setEnabled(false);
        row3Layout.setEnabled(false);
        row4Layout.setEnabled(false);
        row5Layout.setEnabled(false);
        nameEdit.setEnabled(false);
        telDevNoEdit.setEnabled(false);
        beaconText.setEnabled(false);
        autoAlertSwitch.setEnabled(false);
        fenceSwitch.setEnabled(false);
        workReportSwitch.setEnabled(false);
        acreReportSwitch.setEnabled(false);
        exportSwitch.setEnabled(false);
        combineTypeText.setEnabled(false);
    }

    /**
     * Confirms a changed device number: yes dismisses and runs saveClicked, no shows the not-saved
     * toast and finishes with result code 21.
     */
    public final void showPopUpAfterTeleDeviceNumChanged()
    {
        Logger.debug(TAG, "in showPopUpAfterTeleDeviceNumChanged");
        try
        {
            // Dialogs are built only while the activity is not finishing, so none is shown on a
            // closing window.
            if (!((Activity) context).isFinishing())
            {
                settingSaveDialog = new Dialog(context);
                settingSaveDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                settingSaveDialog.setContentView(R.layout.setting_save_dialog_tele_device_num_update);
                settingSaveDialog.show();

                Button yesButton = (Button) settingSaveDialog.findViewById(R.id.btn_yes_setting_yes);
                Button noButton = (Button) settingSaveDialog.findViewById(R.id.btn_no_setting_save);
                yesButton.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        settingSaveDialog.dismiss();
                        saveClicked();
                    }
                });

                noButton.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        settingSaveDialog.dismiss();
                        Toast.makeText(context, context.getString(R.string.toast_settings_not_saved), Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent();
                        setResult(RESULT_CANCELED, intent);
                        // This second setResult replaces the first, so the caller receives 21, not
                        // RESULT_CANCELED.
                        setResult(21, intent);
                        finish();
                    }
                });
            }

        } catch (Exception e)
        {
            e.printStackTrace();
        }

    }


    /**
     * Fills the spinner with the keys of getBeaconIntervals plus a blank first entry, opens it at
     * once, and writes the user's pick into beaconText.
     */
    public final void showSpinner()
    {
        Logger.info(TAG, "in showSpinner");
        spinnerFlag = false;
        final ArrayList<String> beaconNames = new ArrayList<>(AppState.getBeaconIntervals(context).keySet());

        if (!spinnerFlag)
        {
            //adding empty item to the top
            beaconNames.add(0, "");
            // The blank entry at position 0 is what the spinner selects first, so picking any real
            // interval counts as a change.
            spinnerFlag = true;

        }

        Spinner intervalSpinner =
                (Spinner) findViewById(R.id.spinner_beacon_select);
        ArrayAdapter<String> dataAdapter1 = new ArrayAdapter<String>(context,
                android.R.layout.simple_spinner_item, beaconNames);
        dataAdapter1
                .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        intervalSpinner.setAdapter(dataAdapter1);

        intervalSpinner.setPrompt(context.getResources().getString(R.string.choose_interval));
        // performClick opens the drop-down right away, so tapping row 3 shows the choices without
        // a second tap.
        intervalSpinner.performClick();


        intervalSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            // Kept per listener, so each showSpinner call starts counting from 0 again.
            public int count = 0;

            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l)
            {
                Logger.info(TAG, "before count: " + position + " " + count);
                // A Spinner reports its initial selection once after the adapter is set; count
                // skips that first callback. Example: the first call at count 0 is ignored, then
                // the user picks position 2 at count 1 and beaconText becomes beaconNames.get(2).
                if (count >= 1)
                {
                    Logger.info(TAG, "in onItemSelected in setOnItemSelectedListener. position: " + position);
                    beaconText.setText(beaconNames.get(position));
                    spinnerFlag = false;
                } else
                {
                    Logger.info(TAG, "count: " + count);
                }
                count++;
                Logger.info(TAG, "after count: " + count);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView)
            {
                Logger.info(TAG, "in onNothingSelected in setOnItemSelectedListener");
            }
        });


    }

    /**
     * This returns three strings: the beacon's Q2 code looked up with getBeaconHexMap, auto alert,
     * and fence status.
     */
    public final ArrayList<String> getCombineValueList()
    {
        // Called after updateCombineInDb, so the values are the edited ones, in the order the Q2
        // text uses them.
        ArrayList<String> combineValues = new ArrayList<>();

        String beacon = selectedCombine.getBeaconInterval();
        String beaconLabel = AppState.getBeaconHexMap(context).get(beacon);
        combineValues.add(beaconLabel);

        int autoAltStatus = selectedCombine.getAutoAlert();
        int fenceStatus = selectedCombine.getFenceStatus();

        combineValues.add(String.valueOf(autoAltStatus));
        combineValues.add(String.valueOf(fenceStatus));

        return combineValues;
    }

    /**
     * A dialog whose two buttons write their type string into combineTypeText; updateCombineInDb
     * applies only these two exact strings.
     */
    public final void showCombineTypes()
    {
        Logger.info(TAG, "in showCombineTypes");
        try
        {
            if (!((Activity) context).isFinishing())
            {
                combineTypeDialog = new Dialog(context);
                combineTypeDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                combineTypeDialog.setContentView(R.layout.combine_type_select_dialog_layout);

                Button btnOC = (Button) combineTypeDialog.findViewById(R.id.btn112R);

                Button btnAER = (Button) combineTypeDialog.findViewById(R.id.btn314R);

                btnOC.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        // The exact text set here is what updateCombineInDb matches to pick the
                        // header width.
                        combineTypeText.setText("112R");
                        combineTypeDialog.dismiss();
                    }
                });

                btnAER.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        combineTypeText.setText("314R");
                        combineTypeDialog.dismiss();
                    }
                });

                combineTypeDialog.show();
            }
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Marks the editable fields as active, enables them and shows save and cancel;
     * handleMsgNotSent also calls it so a failed send reopens editing.
     */
    public final void enableUiEdit()
    {
        Logger.info(TAG, "in enableUIEdit");
        nameEdit.setBackgroundResource(R.drawable.active_underline);
        telDevNoEdit.setBackgroundResource(R.drawable.active_underline);
        beaconText.setBackgroundResource(R.drawable.active_underline);
        autoAlertSwitch.setBackgroundColor(ContextCompat.getColor(context, R.color.jd_white));
        fenceSwitch.setBackgroundColor(ContextCompat.getColor(context, R.color.jd_white));
        workReportSwitch.setBackgroundColor(ContextCompat.getColor(context, R.color.jd_white));
        acreReportSwitch.setBackgroundColor(ContextCompat.getColor(context, R.color.jd_white));
        exportSwitch.setBackgroundColor(ContextCompat.getColor(context, R.color.jd_white));
        enableLayoutAndTextView();
        saveButton.setVisibility(View.VISIBLE);
        cancelButton.setVisibility(View.VISIBLE);
    }

    public final void enableLayoutAndTextView()
    {
        Logger.info(TAG, "in enableLayoutAndTextView");
        row1Layout.setEnabled(true);
        row2Layout.setEnabled(true);
        row3Layout.setEnabled(true);
        row4Layout.setEnabled(true);
        row5Layout.setEnabled(true);
        nameEdit.setEnabled(true);
        telDevNoEdit.setEnabled(true);
        beaconText.setEnabled(true);
        autoAlertSwitch.setEnabled(true);
        fenceSwitch.setEnabled(true);
        workReportSwitch.setEnabled(true);
        acreReportSwitch.setEnabled(true);
        exportSwitch.setEnabled(true);
        combineTypeText.setEnabled(true);
    }

    public final void showProgressDialog()
    {
        Logger.info(TAG, "in showProgressDialog");
        try
        {
            if (!((Activity) context).isFinishing())
            {
                // A dialog already showing is left as it is, so when one save sends both Q2 and
                // I11 the second call does not reset the progress.
                if (progressDialog != null && !progressDialog.isShowing())
                {
                    progressDialog.setMessage(context.getString(R.string.progress_dialog_msg));
                    progressDialog.setCancelable(false);
                    progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                    progressDialog.setProgress(0);
                    progressValue = 0;
                    // Number and percent text are hidden; only the bar and the message are shown.
                    progressDialog.setProgressNumberFormat(null);
                    progressDialog.setProgressPercentFormat(null);
                    progressDialog.setCanceledOnTouchOutside(false);
                    progressDialog.setTitle(context.getString(R.string.progress_dialog_title));
                    progressDialog.show();

                }
            }
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Validation runs first, then the uniqueness check, then the database update; each check
     * returns early after marking the offending field.
     */
    public final void saveClicked()
    {
        Logger.info(TAG, "in saveBtnClicked");
        //-- show error for empty or duplicate values within the edittexts
        msgBelowText.setText("");
        // Clearing the text below the form first removes a message left from an earlier failed
        // send.
        if (hasInvalidValues())
        {
            Logger.info(TAG, "in saveClicked. in if areValuesWrong. returning");
            return;
        }

        if (!isNumUnique2())
        {
            Logger.info(TAG, "in saveClicked. in if !isNumUnique(). returning");
            return;
        }

        //update db and dependent data wih new combine info
        long rowUpdatedId = updateCombineInDb();
        // A row count below 1 means the update did not apply; handleCombineNotUpdatedInDb then
        // explains it using the duplicate lists.
        if (rowUpdatedId < 1)
        {
            handleCombineNotUpdatedInDb();
        } else
        {
            handleCombineUpdatedInDb();
        }
    }

    //return true if any of the fields is empty or invalid, or combine type is not selected
    public final boolean hasInvalidValues()
    {
        // Checks run in a fixed order and stop at the first failure, so only one field is flagged
        // at a time.
        Logger.info(TAG, "in areValuesWrong");
        String nameOfCombine = nameEdit.getText().toString();
        String telDeviceNum = telDevNoEdit.getText().toString();
        if (TextUtils.isEmpty(nameOfCombine))
        {
            nameEdit.setError(context.getString(R.string.field_cannot_be_empty_label));
            nameEdit.requestFocus();
            return true;
        } else
        {
            nameEdit.setError(null);
        }
        if (TextUtils.isEmpty(telDeviceNum))
        {
            telDevNoEdit.setError(context.getString(R.string.field_cannot_be_empty_label));
            telDevNoEdit.requestFocus();
            return true;
        } else
        {
            telDevNoEdit.setError(null);
        }

        // The device number must be exactly 10 characters; a 9-character entry fails here, and no
        // check on the characters themselves is made.
        if (telDevNoEdit.getText().length() != 10)
        {
            telDevNoEdit.setError(context.getString(R.string.phone_no_length_not_valid_label));
            telDevNoEdit.requestFocus();
            return true;
        }

        // An empty type label blocks the save, so updateCombineInDb always sees some type text.
        if (TextUtils.isEmpty(combineTypeText.getText()))
        {
            combineTypeText.setError(context.getString(R.string.select_comb_type));
            combineTypeText.requestFocus();
            return true;
        }

        return false;

    }

    public final boolean isNumUnique2()
    {
        try
        {
            Logger.info(TAG, "in isNumUnique");

            String devTeleophone = telDevNoEdit.getText().toString().trim();
            String devName = nameEdit.getText().toString().trim();
            //CHECK FFOR SIMILARITY FOR TELEPHONE AND SERIAL NUM
            if (devTeleophone.equals(devName))
            {
                // A name equal to the device number is rejected with the same error shown on both
                // fields.
                telDevNoEdit.setError(context.getString(R.string.numbers_equal_error));
                nameEdit.setError(context.getString(R.string.numbers_equal_error));
                return false;
            }

            // The dealer number from shared preferences cannot be reused as a combine's device
            // number.
            String dealerNum = AppHelper.getDealerNoInSharedPrefs(context);
            if (devTeleophone.equals(dealerNum))
            {
                telDevNoEdit.setError(context.getString(R.string.toast_number_already_use_of_dealer));
                telDevNoEdit.requestFocus();
                return false;
            }

            //collect other number from db exclusing the num being added

            collectOtherNumbers();

            // The case where both match is tested first, so one message covers both; values here
            // are trimmed, while hasInvalidValues and updateCombineInDb use the untrimmed text.
            if (serialNumbers.contains(devName) &&
                    teleNumbers.contains(devTeleophone))
            {
                telDevNoEdit.setError(context.getString(R.string.toast_serial_tele_device_number_duplicate));
                telDevNoEdit.requestFocus();
                return false;
            } else if (serialNumbers.contains(devName))
            {
                nameEdit.setError(context.getString(R.string.toast_serial_number_duplicate));
                nameEdit.requestFocus();
                return false;
            } else if (teleNumbers.contains(devTeleophone))
            {
                telDevNoEdit.setError(context.getString(R.string.toast_tele_device_number_duplicate));
                telDevNoEdit.requestFocus();
                return false;
            }

            Logger.info(TAG, "in isNumUnique. at last, nothing matched, returning true");
            return true;
        } catch (Exception e)
        {
            e.printStackTrace();
            Logger.error(TAG, "in isNumUnique. Exception: " + e.getMessage());
            // Any exception counts as not unique, so the save stops.
            return false;
        }
    }

    /**
     * Adds names and numbers from the combine list, skipping the entry with selectedCombine's id,
     * and from the TractorRepository list with no id check.
     */
    public final void collectOtherNumbers()
    {
        Logger.info(TAG, "in getListSerialDeviceNumberListExcludingSelf");
        try
        {
            if (machines != null)
            {
                for (int i = 0; i < machines.size(); i++)
                {
                    CombineMachine combineFromDB = machines.get(i);
                    // Skipping the entry with the same id lets the combine keep its own name and
                    // number on re-save.
                    if (selectedCombine != null && combineFromDB.getId() == selectedCombine.getId())
                    {
                        //go to next. it's the same combine
                        Logger.info(TAG, "in getListSerialDeviceNumberListExcludingSelf. same machine");
                        continue;
                    }
                    // Empty lists simply add nothing, so every later contains() check returns
                    // false.
                    Logger.info(TAG, machines.size() + " " + combineFromDB.getTeleDevNo());

                    //collect the name and number to compare our combine with
                    serialNumbers.add(combineFromDB.getName());
                    teleNumbers.add(combineFromDB.getTeleDevNo());
                }
            } else
            {
                Logger.info(TAG, "Database is empty");
            }
            if (savedCombines != null)
            {
                for (int i = 0; i < savedCombines.size(); i++)
                {
                    Machine combineFromDB = savedCombines.get(i);
                    Logger.info(TAG, savedCombines.size() + " " + combineFromDB.getTeleDevNo());

                    //collect the name and number to compare our combine with
                    serialNumbers.add(combineFromDB.getName());
                    teleNumbers.add(combineFromDB.getTeleDevNo());
                }
            } else
            {
                Logger.info(TAG, "Database is empty");
            }
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Writes the edited fields into selectedCombine itself, so the object holds the new values
     * even when the update reports fewer than one row.
     */
    public final long updateCombineInDb()
    {
        Logger.info(TAG, "in updateCombineInDb");
        //Save old name to change file name if found new.
        selectedCombine.setMachineId(selectedCombine.getId());
        // Captured before the name is overwritten; handleCombineUpdatedInDb compares against it to
        // detect a rename.
        oldName = selectedCombine.getName();
        selectedCombine.setName(nameEdit.getText().toString());
        selectedCombine.setTele_device_number(telDevNoEdit.getText().toString());
        // The shown label is turned back into the stored interval through getBeaconIntervals.
        selectedCombine.setBeacon_interval(AppState.getBeaconIntervals(context).get(beaconText.getText().toString()));
        selectedCombine.setAutoAlert(newAutoAlert);
        selectedCombine.setFenceStatus(newFence);
        selectedCombine.setWorkReport(newWorkReport);
        selectedCombine.setAcreReport(newAcreReport);
        selectedCombine.setExport(newExport);

        //update combine type
        String combineType = combineTypeText.getText().toString();
        Logger.info(TAG, "in updateCombineInDb.combineType: " + combineType);
        // Only the two known type strings update the type and header width; any other text leaves
        // both as they were. The header width from AppState.getHeaderWidths is later sent in the
        // I11 text.
        if ("112R".equals(combineType))
        {
            selectedCombine.setCombineType(combineType);
            selectedCombine.setHeaderWidth((String) AppState.getHeaderWidths().get(combineType));
        } else if ("314R".equals(combineType))
        {
            selectedCombine.setCombineType(combineType);
            selectedCombine.setHeaderWidth((String) AppState.getHeaderWidths().get(combineType));
        }

        // The combine's id decides which row changes; the returned row count goes back to
        // saveClicked.
        final long numberOfRowsAffected = dbManager.update(selectedCombine);
        Logger.info(TAG, "in updateCombineInDb. numberOfRowsAffected: " + numberOfRowsAffected);
        return numberOfRowsAffected;
    }

    /**
     * Records the two confirmation flags and the settings each SMS carries; name, device number
     * and export are not recorded, so changing only those sends nothing when both flags were 1.
     */
    public final void snapshotOldSettings()
    {
        oldBeacon = selectedCombine.getBeaconInterval();
        oldAutoAlert = selectedCombine.getAutoAlert();
        oldFence = selectedCombine.getFenceStatus();
        oldQFlag = selectedCombine.getQFlag();
        oldIFlag = selectedCombine.getIFlag();
        oldWorkReport = selectedCombine.getWorkReport();
        oldAcreReport = selectedCombine.getAcreReport();
        oldCombineType = selectedCombine.getCombineType();
    }

    //Called when the database was not updated; shows an error toast
    public final void handleCombineNotUpdatedInDb()
    {
        Logger.warn(TAG, "in handleCombineNotUpdatedInDb");
        // Uses the lists that collectOtherNumbers filled during isNumUnique2 to explain the
        // failure; if neither value matches, a generic not-saved toast is shown.
        if (serialNumbers.contains(nameEdit.getText().toString()))
        {
            if (teleNumbers.contains(telDevNoEdit.getText().toString()))
            {
                toast = Toast.makeText(context, context.getString(R.string.toast_duplicate_combine_name_number), Toast.LENGTH_LONG);
                nameEdit.setError(context.getString(R.string.duplicate_field_label));
                nameEdit.requestFocus();
                telDevNoEdit.setError(context.getString(R.string.duplicate_field_label));
                telDevNoEdit.requestFocus();

            } else
            {
                toast = Toast.makeText(context, context.getString(R.string.toast_duplicate_combine_name), Toast.LENGTH_LONG);
                nameEdit.setError(context.getString(R.string.duplicate_field_label));
                nameEdit.requestFocus();
            }

        } else if (teleNumbers.contains(telDevNoEdit.getText().toString()))
        {
            toast = Toast.makeText(context, context.getString(R.string.toast_duplicate_combine_number), Toast.LENGTH_LONG);
            telDevNoEdit.setError(context.getString(R.string.duplicate_field_label));
            telDevNoEdit.requestFocus();

        } else
        {
            Logger.warn(TAG, "Add Combine Failed!");
            toast = Toast.makeText(context, context.getString(R.string.toast_settings_not_saved), Toast.LENGTH_LONG);
        }
        // Every branch above assigns toast, so it is never left unset here.
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    public final void handleCombineUpdatedInDb()
    {

        try
        {
            Logger.info(TAG, "in handleCombineUpdatedInDb");
            // Cleared so the first sent report of this save starts a fresh wait task.
            asyncStarted = false;
            Logger.info(TAG, "in handleCombineUpdatedInDb. FLAG_ASYNC_STARTED_CU made false");
            boolean q = false;

            // A rename moves the export files to the new name on a background thread.
            if (!TextUtils.isEmpty(oldName))
            {
                if (!selectedCombine.getName().equals(oldName))
                {
                    notifyExport();
                }
            }

            //if the QFlag, i.e. quantity 2 flag is marked that data was recorded previously then
            //check for only the three settings Beacon Name, Auto Alert and Fence Status
            if (1 == oldQFlag)
            {
                // Q2 is resent when beacon, auto alert or fence changed; q records that it was
                // skipped. If oldQFlag was 0, Q2 is resent regardless of changes.
                if (!(selectedCombine.getBeaconInterval().equals(oldBeacon)
                        && (selectedCombine.getAutoAlert() == oldAutoAlert) &&
                        (selectedCombine.getFenceStatus() == oldFence)))
                {
                    Logger.info(TAG, "for mOldSetting_Q_FlagStatus. in first else." +
                            " made setFlag_response_Q_setting_change to DATA_NOT_RECORDED i.e. 0");
                    handleQFlag0OrValuesChanged();
                } else
                {
                    q = true;
                }
            } else
            {
                Logger.info(TAG, "for mOldSetting_Q_FlagStatus. in second else." +
                        " made setFlag_response_Q_setting_change to DATA_NOT_RECORDED i.e. 0");
                handleQFlag0OrValuesChanged();
            }

            // The I11 check covers auto alert, work report, combine type and acre report. Example:
            // both flags 1 and only work report changed, so q is true, only I11 is sent and the
            // screen waits; with nothing changed, sendOkIntentAndFinish closes at once.
            if (1 == oldIFlag)
            {
                if ((selectedCombine.getAutoAlert() == oldAutoAlert) &&
                        (selectedCombine.getWorkReport() == oldWorkReport) &&
                        (selectedCombine.getCombineType().equals(oldCombineType)) &&
                        (selectedCombine.getAcreReport() == oldAcreReport)
                        )
                {
                    // If Q2 was sent and I11 was not, nothing finishes here; the wait task
                    // decides.
                    if (q)
                    {
                        sendOkIntentAndFinish();
                    }
                } else
                {
                    Logger.info(TAG, "for mOldSetting_I_FlagStatus. in first else." +
                            " made setFlag_response_I_setting_change to DATA_NOT_RECORDED i.e. 0 - in first else");
                    handleIFlag0OrValuesChanged();
                }
            } else
            {
                Logger.info(TAG, "for mOldSetting_I_FlagStatus. in second else." +
                        " made setFlag_response_setting_change to DATA_NOT_RECORDED i.e. 0 - in second else");
                handleIFlag0OrValuesChanged();
            }
        } catch (Exception e)
        {
            e.printStackTrace();
            Logger.error(TAG, "in handleCombineUpdatedInDb. Exception: " + e.getMessage());
        }

    }

    /**
     * Runs the file rename on its own thread, without waiting for the SMS results.
     */
    public final void notifyExport()
    {
        // rename the export files to match the new combine name
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                ReportExporter.renameExportFiles(oldName, selectedCombine.getName());
            }
        }).start();
    }


    /**
     * Marks the Q settings unconfirmed in the database, then sends the Q2 SMS and locks the screen
     * while waiting.
     */
    public final void handleQFlag0OrValuesChanged()
    {
        Logger.info(TAG, "in handleQFlag0_Or_ValuesChanged");

        //update QFlag status to DATA_NOT_RECORDED i.e. 0
        selectedCombine.setQFlag(0);
        long numberOfRowsAffected = dbManager.update(selectedCombine);
        // Only a negative count stops the send here, while saveClicked treats any count below 1 as
        // failure.
        if (numberOfRowsAffected < 0)
        {
            Logger.error(TAG, "in handleQFlag0_Or_ValuesChanged. db update Failed");
        } else
        {
            //send sms and start progress dialog, show data not recorded on RS if SMS fails
            // and enabled ui, user might make changes again and try to send sms
            PendingIntent piSentQ2 = PendingIntent.getBroadcast(context, 0, new Intent(sentActionQ2), 0);
            // Both Q2 intents use request code 0, like the I11 ones, but their actions differ, so
            // each becomes its own PendingIntent and reaches its own receiver.
            PendingIntent piDeliveredQ2 = PendingIntent.getBroadcast(context, 0, new Intent(deliverActionQ2), 0);

            // Example: if the interval looks up to H, auto alert is 1 and fence is 0, the text
            // sent is "Q2=H,1,0".
            ArrayList<String> qValueList = getCombineValueList();
            //QUANTITY-2-Q2:`{Beacon-Name}`,`{Autoaltitude}`,`{FenceStatus}`
            String quantity2Q2Msg = "Q2=" + qValueList.get(0) + "," + qValueList.get(1) + "," + qValueList.get(2);
            Logger.info(TAG, quantity2Q2Msg);

            //reset the flag Q before sending message
            AppState.getInstance().setQ2ResponseFlag(-1);
            // The Q2 response flag was set to -1 just above, which the wait loop treats as
            // pending; it is reset before sending so a fast reply is not overwritten.
            q2ResponseReceived = false;
            SmsSender.sendSms(context, selectedCombine.getTeleDevNo(), null,
                    quantity2Q2Msg, piSentQ2, piDeliveredQ2);
            //show progress dialog and starting listening, till valid Q2 response comes back
            showProgressDialog();
            // Editing and the buttons stay locked until onPostExecute or cancelAfterTimeout
            // re-enables them; a send failure re-enables editing, save and cancel through
            // handleMsgNotSent.
            disableLayoutAndTextView();
            editImage.setEnabled(false);
            saveButton.setEnabled(false);
            cancelButton.setEnabled(false);

        }

    }

    public final void handleIFlag0OrValuesChanged()
    {
        Logger.info(TAG, "in handleIFlag0_Or_ValuesChanged");
        //update IFlag status to DATA_NOT_RECORDED i.e. 0
        selectedCombine.setIFlag(0);
        long numberOfRowsAffected = dbManager.update(selectedCombine);
        if (numberOfRowsAffected < 0)
        {
            Logger.error(TAG, "in handleIFlag0_Or_ValuesChanged. db update Failed");
        } else
        {
            //send sms and start progress dialog; show data not recorded on RS if SMS fails
            // and enable ui, user might make changes again and try to send sms

            PendingIntent piSentI11 = PendingIntent.getBroadcast(context, 0, new Intent(sentActionI11), 0);
            PendingIntent piDeliveredI11 = PendingIntent.getBroadcast(context, 0, new Intent(deliverActionI11), 0);
            // Eleven comma-separated values, all 0 unless auto alert is on.
            String switches = "0,0,0,0,0,0,0,0,0,0,0"; //string of zeros

            //if auto alert is ON, all switches are 1
            if (1 == selectedCombine.getAutoAlert())
            {
                switches = "1,1,1,1,1,1,1,1,1,1,1";
            }
            // Example: header width W, work report 1, acre report 0 and auto alert 1 give
            // "I11:W,1,0,1,1,1,1,1,1,1,1,1,1,1,1", that is three settings and then the eleven
            // switch values.
            String I11Msg = "I11:" + selectedCombine.getHeaderWidth() + ","
                    + selectedCombine.getWorkReport() + ","
                    + selectedCombine.getAcreReport() + ","
                    + selectedCombine.getAutoAlert() + "," +
                    switches;
            Logger.info(TAG, I11Msg);

            //reset the I flag response before sending message
            AppState.getInstance().setI11ResponseFlag(-1);
            // The I11 response flag is reset to -1 before sending so the wait loop treats this
            // reply as pending.
            i11ResponseReceived = false;
            SmsSender.sendSms(context, selectedCombine.getTeleDevNo(), null,
                    I11Msg, piSentI11, piDeliveredI11);

            //show progress dialog and starting listening, till
            // valid I response comes back
            showProgressDialog();
            disableLayoutAndTextView();
            editImage.setEnabled(false);
            saveButton.setEnabled(false);
            cancelButton.setEnabled(false);
        }

    }

    /**
     * Used when nothing needed resending: closes with RESULT_OK straight after the database
     * update.
     */
    public final void sendOkIntentAndFinish()
    {
        Intent intent = new Intent();
        setResult(RESULT_OK, intent);
        finish();
        Logger.info(TAG, "in sendOkIntentAndFinish. called finish()");
    }


    /**
     * Back-press version of the confirm dialog: yes runs saveClicked, no finishes with result code
     * 21 because the second setResult replaces the first.
     */
    public final void showPopUp()
    {
        Logger.debug(TAG, "in showPopUp");
        try
        {
            if (!((Activity) context).isFinishing())
            {
                settingSaveDialog = new Dialog(context);
                settingSaveDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                settingSaveDialog.setContentView(R.layout.setting_save_dialog_back_press_add_update);
                settingSaveDialog.show();
                Button yesButton = (Button) settingSaveDialog.findViewById(R.id.btn_yes_setting_save);
                Button noButton = (Button) settingSaveDialog.findViewById(R.id.btn_no_setting_save);
                yesButton.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        settingSaveDialog.dismiss();
                        saveClicked();
                    }
                });

                noButton.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        settingSaveDialog.dismiss();
                        Toast.makeText(context, context.getString(R.string.toast_settings_not_saved), Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent();
                        setResult(RESULT_CANCELED, intent);
                        setResult(21, intent);
                        finish();
                    }
                });
            }

        } catch (Exception e)
        {
            e.printStackTrace();
        }

    }

    /**
     * Waits off the UI thread for the machine's replies; the first successful sent report of a
     * save starts one instance.
     */
    public class AsyncCheckCombineUpdate extends AsyncTask<Void, Void, Void>
    {
        public final String logTag = AsyncCheckCombineUpdate.class.getSimpleName();

        @Override
        public void onPreExecute()
        {
            super.onPreExecute();
            Logger.info(logTag, "in onPreExecute in AsyncCheckCombineUpdate");
            waitingForCombineAdd = true;
            // After 120 seconds this clears all handler callbacks and runs cancelAfterTimeout,
            // which clears waitingForCombineAdd and so ends the loop.
            handler.postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    if (handler != null)
                        handler.removeCallbacksAndMessages(null);
                    cancelAfterTimeout();
                }
            }, 120000);
            Logger.info(logTag, "in onPreExecute. ETController.getInstance().isFLAG_Q2_RESPONSE_RECEIVED(): " + AppState.getInstance().getQ2ResponseFlag());
            Logger.info(logTag, "in onPreExecute. ETController.getInstance().getFLAG_I_RESPONSE_RECEIVED(): " + AppState.getInstance().getI11ResponseFlag());
            Logger.info(logTag, "in onPreExecute. FLAG_WAIT_COMBINE_ADD: " + waitingForCombineAdd);
        }

        @Override
        public Void doInBackground(Void... voids)
        {
            //Wait while either response has not arrived, advancing the progress every second

            while (waitingForCombineAdd && (AppState.getInstance().getQ2ResponseFlag() == -1 ||
                    AppState.getInstance().getI11ResponseFlag() == -1))
            {
                try
                {
                    // The loop runs while waiting and either AppState flag is -1; only the message
                    // actually sent has its flag reset to -1, so the other flag's earlier value
                    // decides whether it is awaited as well.
                    Thread.sleep(1000);
                } catch (Exception e)
                {
                    e.printStackTrace();
                }
                runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // Each tick adds about 0.833, and the int cast truncates: 0 after one
                        // tick, 1 after two, 50 after 60 ticks, 100 after 120.
                        progressValue += 1 / 1.2f;
                        progressDialog.setProgress((int) progressValue);
                    }
                });
            }

            selectedCombine = dbManager.getCombineById(selectedCombine.getId());

            Logger.info(logTag, "in doInBack. after while. ETController.getInstance().getFLAG_Q2_RESPONSE_RECEIVED(): " + AppState.getInstance().getQ2ResponseFlag());
            Logger.info(logTag, "in doInBack. after while. ETController.getInstance().getFLAG_I_RESPONSE_RECEIVED(): " + AppState.getInstance().getI11ResponseFlag());
            Logger.info(logTag, "in doInBack. after while. FLAG_WAIT_COMBINE_ADD: " + waitingForCombineAdd);

            return null;
        }


        @Override
        public void onPostExecute(Void aVoid)
        {
            super.onPostExecute(aVoid);
            handler.removeCallbacksAndMessages(null);
            try
            {
                Logger.info(logTag, "in onPostExecute in AsyncCheckCombineUpdate. mSelectedCombineFromSettings.getFlag_response_Q_setting_change(): " + selectedCombine.getQFlag());
                Logger.info(logTag, "in onPostExecute in AsyncCheckCombineUpdate. mSelectedCombineFromSettings.getFlagResponse_I_SettingChange(): " + selectedCombine.getIFlag());
                // Both flags at 1 means success and the screen finishes; otherwise the text below
                // tells the user whether any SMS was delivered. Example: Q2 delivered but no reply
                // sets the delivered-but-no-reply text.
                if (selectedCombine.getQFlag() == 1 && selectedCombine.getIFlag() == 1)
                {
                    Logger.info(logTag, "in if( == Constants.DATA_RECORDED) for 2");
                    cancelProgressDialog();
                    handleCombineSettingsSaved();
                    Logger.info(logTag, "in onPostExecute. called finish()");
                } else
                {
                    Logger.info(logTag, "in else of if( == Constants.DATA_RECORDED) for 2");
                    if (!i11Delivered && !q2Delivered)
                    {
                        msgBelowText.setText(context.getString(R.string.combine_switched_of_or_out_of_coverage_msg));
                    } else
                    {
                        msgBelowText.setText(context.getString(R.string.sms_deliver_but_no_reply_combine));
                    }
                    enableLayoutAndTextView();
                }

                // Also reached on success, where the dialog is already closed, so the isShowing
                // check makes this call do nothing.
                cancelProgressDialog();
                waitingForCombineAdd = false;
                editImage.setEnabled(true);
                saveButton.setEnabled(true);
                cancelButton.setEnabled(true);
            } catch (Exception e)
            {
                e.printStackTrace();
            }
            // Cleared so the next save round shows its delivered toast and step-1 text again.
            step2Complete = false;
            Logger.info(logTag, "in onPostExecute. STEP_2_COMPLETE_SMS_DELIVERED made false");
        }
    }


    /**
     * Called by the sent receivers on a failure code. It does not clear waitingForCombineAdd, so a
     * task already started keeps polling until a reply or the timeout.
     */
    public final void handleMsgNotSent(String message)
    {
        Logger.info(TAG, "in handleMsgNotSent");
        msgBelowText.setText(message);
        saveButton.setEnabled(true);
        cancelButton.setEnabled(true);
        cancelProgressDialog();
        enableLayoutAndTextView();
        enableUiEdit();
    }

    /**
     * Ends the wait: doInBackground exits at its next check, within about a second, and
     * onPostExecute then runs with the flags as loaded.
     */
    public final void cancelAfterTimeout()
    {
        Logger.info(TAG, "in cancelAfterTimeout_CombineUpdate");

        try
        {
            waitingForCombineAdd = false;
            cancelProgressDialog();
            enableLayoutAndTextView();
            try
            {
                // After a timeout, a late reply for this combine can still finish the screen
                // through these receivers; onStop removes them.
                LocalBroadcastManager.getInstance(context).registerReceiver(mQ2SuccessReceiver, new IntentFilter("jd.q2_received_action"));
                LocalBroadcastManager.getInstance(context).registerReceiver(mI11SuccessReceiver, new IntentFilter("jd.1ii_received_action"));
                Logger.info(TAG, "in cancelAfterTimeout_CombineUpdate. mQ2SuccessReceiver & mI11SuccessReceiver receivers registered");
            } catch (Exception e)
            {
                e.printStackTrace();
            }
            editImage.setEnabled(true);
            saveButton.setEnabled(true);
            cancelButton.setEnabled(true);
        } catch (Exception e)
        {
            e.printStackTrace();
        }

        step2Complete = false;
        Logger.info(TAG, "in cancelAfterTimeout_CombineUpdate. STEP_2_COMPLETE_SMS_DELIVERED made false");
    }

    /**
     * Resets the bar and progressValue so the next round starts from 0.
     */
    public final void cancelProgressDialog()
    {
        Logger.info(TAG, "in cancelProgressDialog");
        try
        {
            if (!((Activity) context).isFinishing())
            {
                if (progressDialog != null && progressDialog.isShowing())
                {
                    progressDialog.setProgress(0);
                    progressDialog.dismiss();
                    progressValue = 0;
                }
            }
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Success path shared by onPostExecute and both late-reply receivers: shows the saved toast,
     * sets RESULT_OK and finishes.
     */
    public final void handleCombineSettingsSaved()
    {
        Logger.info(TAG, "in handleCombineSettingsSaved");
        Toast.makeText(context, context.getString(R.string.toast_settings_saved), Toast.LENGTH_LONG).show();
        enableLayoutAndTextView();
        Intent intent = new Intent();
        setResult(RESULT_OK, intent);
        Logger.info(TAG, "in handleCombineSettingsSaved. calling finish()");
        finish();
    }


}
