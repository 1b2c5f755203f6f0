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

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.wellatec.jdlinkmobile.R;

import app.state.AppState;
import app.model.Machine;
import app.model.CombineMachine;
import app.database.CombineRepository;
import app.database.TractorRepository;
import app.sms.SmsSender;
import app.util.AppConstants;
import app.util.AppHelper;
import app.util.Logger;
import app.util.ReportExporter;

import java.util.ArrayList;
import java.util.List;

public class CombineAddActivity extends AppCompatActivity {
    /**
     * Log tag, set in the static block to the simple class name so every Logger call in this
     * screen shares one tag.
     */
    private static final String TAG;
    static
    {
        TAG = CombineAddActivity.class.getSimpleName();
    }

    /**
     * Combine table access, fetched in initUi. handleCombineAddedInDb fetches it again before its
     * direct flag update.
     */
    private CombineRepository dbManager;


    /**
     * Each command (I11, Q2) has its own sent and delivered action. The same string builds both
     * the PendingIntent in the send methods and the IntentFilter in onCreate, so a result lands in
     * the matching receiver. Changing one side without the other silences that receiver.
     */
    private static String i11SentAction = "SMS_SENT_COMBINE_ADD_I11";
    private static String i11DeliverAction = "SMS_DELIVER_COMBINE_ADD_I11";
    private static String q2SentAction = "SMS_SENT_COMBINE_ADD_Q2";
    private static String q2DeliverAction = "SMS_DELIVER_COMBINE_ADD_Q2";

    /**
     * Set true by the delivery receivers and cleared by the sent receivers. onPostExecute reads
     * them to choose between the "switched off or out of coverage" text and the "delivered but no
     * reply" text.
     */
    private boolean i11SmsSent = false;
    private boolean q2SmsSent = false;

    /**
     * Switch values as 1 or 0, updated by each switch listener. The starting values match the
     * checked states set in initUi: fence status starts off and the rest start on.
     */
    private int autoAlertValue = 1;
    private int fenceStatusValue = 0;
    private int workReportValue = 1;
    private int acreReportValue = 1;
    private int exportValue = 1;

    /**
     * Set by the name and number text watchers. onBackPressed uses it to decide whether to ask
     * about saving first. Switch changes do not set it.
     */
    private boolean settingsChanged = false;
    private EditText nameEdit;
    private EditText phoneEdit;
    private Context context;
    private Toast toast;

    private Button saveButton;
    private LinearLayout firstRowLayout;
    private LinearLayout secondRowLayout;
    private LinearLayout beaconLayout;
     private LinearLayout fourthRowLayout;
    private LinearLayout fifthRowLayout;
    private TextView intervalText, messageText;
    /**
     * Reset to false at the top of showSpinner and then set true right away, so the blank first
     * entry is added on every call.
     */
    private boolean spinnerInitialized=false;
     /**
      * False until the first successful insert. handleCombineAddedInDb then sets it, so every
      * later save runs updateCombine on the same row instead of inserting again.
      */
     private boolean isEditing=false;
    /**
     * Holds the object built by addCombineInDb. onPostExecute reuses it for the row reloaded by
     * device number to read the stored flags.
     */
    private CombineMachine newMachine;
    private Switch autoAlertSwitch;
    private Switch fenceStatusSwitch;
    private Switch workReportSwitch;
    private Switch acreReportSwitch;
    private Switch exportSwitch;

    private TextView combineTypeText;
    private Dialog combineTypeDialog;

    /**
     * Snapshot of the saved values and flags taken by captureOldSettings. handleCombineUpdatedInDb
     * compares the edited machine against them to decide which commands to resend.
     */
    private int oldSettingI;
    private int oldFlagI;
    private int oldFlagQ;
    private int oldSettingV;
    private int oldSettingP;
    private int oldSettingA;
    private String oldBeaconKey;
    private String oldCombineType;
    private String oldSerialNumber;
    /**
     * Makes the "SMS delivered" toast appear once per wait even though both delivery receivers may
     * fire. onPostExecute and cancelAfterTimeout clear it.
     */
    private boolean deliveryNotified;

    /**
     * Row loaded by name after the insert. updateCombine edits it in place, and the success
     * receivers compare the reply's machine against it.
     */
    private CombineMachine currentMachine;
    private TractorRepository settingsManager;
    /**
     * Each becomes true when its local-broadcast receiver sees a reply for currentMachine. The
     * save completes when the second one arrives, whichever order they come in.
     */
    private boolean q2Success;
    private boolean i11Success;
    /**
     * Tractors (Q2 list) and combines (I11 list) loaded once in initUi. collectOtherDeviceNumbers
     * reads them to build the lists used for duplicate checks.
     */
    private ArrayList<Machine> q2Machines;
    private ArrayList<CombineMachine> i11Machines;
    /**
     * Names and device numbers of other machines, filled by collectOtherDeviceNumbers during
     * isNumberUnique and read again by the not-added or not-updated handlers to pick the error
     * message.
     */
    private List<String> existingNames = new ArrayList<String>();
    private List<String> existingNumbers = new ArrayList<String>();

    /**
     * Set as a side effect of getCombineDetails. Q2 in handleCombineAddedInDb is sent to this
     * number, so getCombineDetails must run before that send.
     */
    private String deviceNumber;
    private Dialog saveDialog;
    private Dialog permissionDialog;
    private Activity activity;

    /**
     * Loop condition for AsyncCheckCombineAdd. It is a Boolean that stays null until onPreExecute
     * sets it true, which happens before doInBackground reads it. cancelAfterTimeout or
     * onPostExecute set it false.
     */
    private Boolean waitingForCombineAdd;
    Handler handler;
    private ProgressDialog progressDialog;
    /**
     * Progress bar value as a float, so the fractional step of about 0.83 per second can build up
     * before being cast to an int.
     */
    float progress;
    /**
     * Makes sure only one AsyncCheckCombineAdd starts per save even though both sent receivers try
     * to start it. handleCombineAddedInDb and handleCombineUpdatedInDb reset it before sending.
     */
    private boolean asyncStarted = false;

    //Receiver to check if Q2 is a success
    private BroadcastReceiver q2SuccessReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                // Runs only for the Q2 reply action. It is registered with LocalBroadcastManager
                // in cancelAfterTimeout and removed in onStop, so it handles replies that arrive
                // after the polling wait has given up.
                if ("jd.q2_received_action".equalsIgnoreCase(intent.getAction()))
                {
                    Logger.d(TAG,"in onReceive() in mQ2SuccessReceiver. intent: "+intent);
                    Machine broadcastForMachine = AppState.q2ResponseMachine;
                    Logger.d(TAG,"in onReceive() in mQ2SuccessReceiver. broadcastForMachine: "+broadcastForMachine);
                    // AppState.q2ResponseMachine names the machine the reply belongs to. A reply
                    // for any other machine, or one that arrives before currentMachine is set, is
                    // logged and ignored.
                    if(broadcastForMachine != null && (getCurrentMachine() != null) && getCurrentMachine().equals(broadcastForMachine))
                    {
                        setQ2Success(true);
                        // The save completes only when the I11 reply has also been seen. If I11
                        // arrives second, its own receiver calls handleSettingsSaved instead.
                        if(getI11Success())
                        {
                            Logger.d(TAG,"in onReceive() in mQ2SuccessReceiver. both success");
                            handleSettingsSaved();
                        }
                    }
                    else
                    {
                        Logger.w(TAG,"in onReceive in mQ2SuccessReceiver. broadcastForMachine different");
                    }
                }
                else
                {
                    Logger.w(TAG,"in onReceive in mQ2SuccessReceiver. intent action:"+intent.getAction());
                }

            } catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    };

    //Receiver to check if 1ii is a success
    private BroadcastReceiver i11SuccessReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                // Same pattern as the Q2 receiver, but for the I11 reply action and
                // AppState.i11ResponseMachine.
                if ("jd.1ii_received_action".equalsIgnoreCase(intent.getAction()))
                {
                    Logger.d(TAG,"in onReceive() in mI11SuccessReceiver. intent: "+intent);
                    Machine broadcastForMachine = AppState.i11ResponseMachine;
                    // The reply must belong to the machine being saved. Otherwise the success flag
                    // is left as it was.
                    if(broadcastForMachine != null && (getCurrentMachine() != null) && getCurrentMachine().equals(broadcastForMachine))
                    {
                        setI11Success(true);
                        if(getQ2Success())
                        {
                            Logger.d(TAG,"in onReceive() in mI11SuccessReceiver. both success");
                            handleSettingsSaved();
                        }
                    }
                    else
                    {
                        Logger.w(TAG,"in onReceive in mI11SuccessReceiver. broadcastForMachine different");
                    }
                }
                else
                {
                    Logger.w(TAG,"in onReceive in mI11SuccessReceiver. intent action:"+intent.getAction());
                }

            } catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    };

    /**
     * Handles the radio's sent result for Q2. Success starts the reply wait; each error shows a
     * message, re-enables Save and closes the progress dialog through showResultMessage.
     */
    private BroadcastReceiver q2SentReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context arg0, Intent arg1) {
            switch (getResultCode()) {
                case Activity.RESULT_OK:
                    Logger.d(TAG,"in smsSentReceiverQ2. Q2 SMS sent for combine add");
                    // Clears any earlier success or delivery state for this send, so only replies
                    // and delivery reports that arrive afterwards count.
                    setQ2Success(false);
                    setQ2SmsSent(false);
                    // The progress text changes to step 1 only while no delivery has been
                    // announced yet, so a late sent report does not overwrite the step 2 text.
                    if(AppConstants.isEnabled && (progressDialog != null && progressDialog.isShowing()) && !getDeliveryNotified())
                    {
                        progressDialog.setMessage(getContext().getString(R.string.combine_add)+" - "+getContext().getString(R.string.sms_step1_complete));
                    }
                    // The I11 sent receiver runs the same check, so whichever command's sent
                    // report arrives first starts the single polling task.
                    if(!getAsyncStarted())
                    {
                        new AsyncCheckCombineAdd().execute();
                        Logger.d(TAG,"in smsSentReceiverQ2. FLAG_ASYNC_STARTED_CA made true after AsyncExecute");
                        setAsyncStarted(true);
                    }
                    break;

                // Generic failure and null PDU both show the "data not sent" message. No service
                // and radio off have their own texts. Other codes fall through with no action.
                case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
                    showResultMessage(getContext().getString(R.string.data_not_sent_label));
                    break;

                case SmsManager.RESULT_ERROR_NO_SERVICE:
                    showResultMessage(getContext().getString(R.string.no_service_label));
                    break;

                case SmsManager.RESULT_ERROR_NULL_PDU:
                    showResultMessage(getContext().getString(R.string.data_not_sent_label));
                    break;

                case SmsManager.RESULT_ERROR_RADIO_OFF:
                    showResultMessage(getContext().getString(R.string.airplane_mode_label));
                    break;

            }
        }
    };

    /**
     * Handles the Q2 delivery report. A delivered result marks q2SmsSent, moves the progress text
     * to step 2 and shows the delivered toast if it has not been shown yet. Other results are only
     * logged.
     */
    private BroadcastReceiver q2DeliverReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context arg0, Intent arg1) {
            switch (getResultCode()) {
                case Activity.RESULT_OK:
                    Logger.d(TAG,"in smsDeliverReceiverQ2. Q2 SMS delivered for combine add");
                    setQ2SmsSent(true);
                    if(AppConstants.isEnabled && (progressDialog != null && progressDialog.isShowing()))
                    {
                        progressDialog.setMessage(getContext().getString(R.string.combine_add) + " - " + getContext().getString(R.string.sms_step2_complete));
                    }
                    // deliveryNotified is shared with the I11 delivery receiver, so when both
                    // messages are delivered the toast appears once.
                    if(!getDeliveryNotified())
                    {
                        Toast.makeText(getContext(), getContext().getString(R.string.sms_delivered),Toast.LENGTH_SHORT).show();
                        setDeliveryNotified(true);
                    }
                    break;

                case Activity.RESULT_CANCELED:
                    Logger.d(TAG,"SMS not delivered");
                    break;

                default:
                    Logger.d(TAG,"something went wrong");
                    break;
            }
        }
    };

    /**
     * Mirror of the Q2 sent receiver for I11. The radio-off case is last, so having no break does
     * not matter.
     */
    private BroadcastReceiver i11SentReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context arg0, Intent arg1) {
            switch (getResultCode()) {
                case Activity.RESULT_OK:
                    Logger.d(TAG,"in smsSentReceiverI11. I11 SMS sent for combine add");
                    setI11Success(false);
                    setI11SmsSent(false);
                    if(AppConstants.isEnabled && (progressDialog != null && progressDialog.isShowing()) && !getDeliveryNotified())
                    {
                        progressDialog.setMessage(getContext().getString(R.string.combine_add)+" - "+getContext().getString(R.string.sms_step1_complete));
                    }
                    if(!getAsyncStarted())
                    {
                        new AsyncCheckCombineAdd().execute();
                        Logger.d(TAG,"in smsSentReceiverI11. FLAG_ASYNC_STARTED_CA made true after AsyncExecute");
                        setAsyncStarted(true);
                    }
                    break;

                case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
                    showResultMessage(getContext().getString(R.string.data_not_sent_label));
                    break;

                case SmsManager.RESULT_ERROR_NO_SERVICE:
                    showResultMessage(getContext().getString(R.string.no_service_label));
                    break;

                case SmsManager.RESULT_ERROR_NULL_PDU:
                    showResultMessage(getContext().getString(R.string.data_not_sent_label));
                    break;

                case SmsManager.RESULT_ERROR_RADIO_OFF:
                    showResultMessage(getContext().getString(R.string.airplane_mode_label));
            }
        }
    };

    /**
     * Mirror of the Q2 delivery receiver for I11. Here the toast is shown before the progress text
     * changes, which makes no visible difference.
     */
    private BroadcastReceiver i11DeliverReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context arg0, Intent arg1) {
            switch (getResultCode()) {
                case Activity.RESULT_OK:
                    Logger.d(TAG,"in smsDeliverReceiverI11. I11 SMS delivered for combine add");
                    setI11SmsSent(true);
                    if(!getDeliveryNotified())
                    {
                        Toast.makeText(getContext(), getContext().getString(R.string.sms_delivered),Toast.LENGTH_SHORT).show();
                        setDeliveryNotified(true);
                    }
                    if(AppConstants.isEnabled && (progressDialog != null && progressDialog.isShowing()))
                    {
                        progressDialog.setMessage(getContext().getString(R.string.combine_add) + " - " + getContext().getString(R.string.sms_step2_complete));
                    }
                    break;

                case Activity.RESULT_CANCELED:
                    Logger.d(TAG,"SMS not delivered");
                    break;

                default:
                    Logger.d(TAG,"something went wrong");
                    break;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.combine_add_layout);
        setTitle(getResources().getString(R.string.settings_label));

        // Both fields point at this activity. context is used for resources and dialogs, and
        // activity is used for the permission calls.
        context = this;
        activity = this;
        handler = new Handler();
        try {
            // Registered here and unregistered in onDestroy, so SMS results that arrive while the
            // screen is paused are still handled.
            registerReceiver(q2SentReceiver, new IntentFilter(q2SentAction));
            registerReceiver(q2DeliverReceiver, new IntentFilter(q2DeliverAction));
            registerReceiver(i11SentReceiver, new IntentFilter(i11SentAction));
            registerReceiver(i11DeliverReceiver, new IntentFilter(i11DeliverAction));
        } catch (Exception e) {
            e.printStackTrace();
        }

        // initUi must run first. It creates the views and repositories that later dialogs and
        // handlers use.
        initUi();
        // Checks SEND_SMS on entry. If the user denies it, the screen closes through
        // onRequestPermissionsResult or the permission dialog.
        checkSmsPermission();
    }

    //Check if SEND_SMS is available
    private void checkSmsPermission() {
        // If permission is already granted, onPermissionReady runs. Otherwise either an
        // explanation dialog is shown or the system prompt is raised directly.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.SEND_SMS) == PackageManager.PERMISSION_GRANTED) {
            onPermissionReady();
        }
        else
        {
            // Returns true when the user has denied the permission before without choosing not to
            // be asked again. In that case the explanation dialog is shown first.
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.SEND_SMS))
            {
                // Show an explanation to the user
                Logger.d(TAG,"in check SEND_SMS Permission. in shouldShowRequestPermissionRationale");
                showRequirePermissionDialog();
            }
            else
            {
                Logger.d(TAG,"in check SEND_SMS Permission. else shouldShowRequestPermissionRationale");
                // No explanation needed, we can request the permission.
                requestSmsPermission();
            }
        }
    }


    //Show permission dialog
    private void showRequirePermissionDialog() {
        Logger.d(TAG,"in showRequirePermissionPopUp. showing dialog");
            try
            {
                // The dialog is built only while the activity is not finishing, since showing a
                // dialog on a finishing activity can throw. The catch covers other failures.
                if (!((Activity) context).isFinishing())
                {
                    permissionDialog = new Dialog(
                            context);
                    permissionDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    permissionDialog.setContentView(R.layout.require_permission_dialog);

                    TextView message = (TextView) permissionDialog
                            .findViewById(R.id.tv_dialog_message);
                    message.setText(context
                            .getString(R.string.require_sms_permission_text));

                    permissionDialog.show();
                    Button btnNo = (Button) permissionDialog
                            .findViewById(R.id.btn_no_require_permission);
                    Button btnYes = (Button) permissionDialog
                            .findViewById(R.id.btn_yes_require_permission);
                    // The btn_no button dismisses the dialog and then raises the system permission
                    // prompt.
                    btnNo.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            Logger.d(TAG,"in showRequirePermissionPopUp. Dialog YES clicked");
                            permissionDialog.dismiss();
                            requestSmsPermission();
                        }
                    });

                    // The btn_yes button dismisses the dialog and closes the screen without asking
                    // for the permission.
                    btnYes.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            Logger.d(TAG,"in showRequirePermissionPopUp. Dialog NO clicked");
                            permissionDialog.dismiss();
                            finish();
                        }
                    });
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        // 98 is the request code passed in requestSmsPermission. Results for any other code are
        // ignored.
        if (requestCode == 98) {
            // Check if the only required permission has been granted
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Logger.d(TAG,"WRITE_EXTERNAL_STORAGE permission was granted");
                onPermissionReady();
            } else {
                Logger.w(TAG,"WRITE_EXTERNAL_STORAGE permission denied." +
                        " in else in onRequestPermissionsResult. Finishing activity");
                finish();
            }
        }

    }

    @Override
    public void onStop() {
        // Removes the local success receivers. They are registered only after a timeout, so from
        // that point a late reply is handled only while the screen is in the foreground.
        super.onStop();
        Logger.d(TAG,"in onStop. un-registering receivers mQ2SuccessReceiver & mI11SuccessReceiver");
        try {
            LocalBroadcastManager.getInstance(context).unregisterReceiver(q2SuccessReceiver);
            LocalBroadcastManager.getInstance(context).unregisterReceiver(i11SuccessReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // Unregisters the four SMS receivers registered in onCreate. The try keeps a failure
            // here from stopping the dialog cleanup below.
            unregisterReceiver(q2SentReceiver);
            unregisterReceiver(q2DeliverReceiver);
            unregisterReceiver(i11SentReceiver);
            unregisterReceiver(i11DeliverReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // Dismisses any dialog still on screen so it is not left attached to a destroyed
            // window.
            if (saveDialog != null && saveDialog.isShowing()) {
                saveDialog.dismiss();
            }
            if (permissionDialog != null && permissionDialog.isShowing()) {
                permissionDialog.dismiss();
            }
            if (combineTypeDialog != null && combineTypeDialog.isShowing()) {
                combineTypeDialog.dismiss();
            }
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initUi() {

        Logger.d(TAG,"in inItUi");

        // A single ProgressDialog is created and reused. showProgressDialog configures it each
        // time, and cancelProgressDialog dismisses it without discarding it.
        progressDialog = new ProgressDialog(new ContextThemeWrapper(context,R.style.Theme_AppCompat_Dialog));

        //Setting DBManager
        dbManager = CombineRepository.getInstance(context);

        //Setting SettingsManager
        settingsManager = TractorRepository.getInstance(context);

        //Getting name EditText
        nameEdit = (EditText)findViewById(R.id.mEtCombineName);
        // Editing the name clears any duplicate or empty error on it and marks the form as changed
        // for the back-press prompt.
        nameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                nameEdit.setError(null);
                settingsChanged = true;
            }
        });

        //Getting tel dev no EditText
        phoneEdit = (EditText)findViewById(R.id.mEtTelDevNo);
        // Same as the name watcher, for the device number field.
        phoneEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                phoneEdit.setError(null);
                settingsChanged = true;
            }
        });

        //Getting beacon interval TextView
        intervalText = (TextView)findViewById(R.id.mTvBeaconInterval);
        // The interval field starts with the default interval name. addCombineInDb turns the
        // displayed name into the stored value through getBeaconIntervals.
        intervalText.setText(AppState.getDefaultBeaconInterval(context));

        //Getting message TextView
        messageText = (TextView)findViewById(R.id.mTvMsgAC);

        //Getting save Button
        saveButton = (Button)findViewById(R.id.mBtnSave);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saveClicked();
            }
        });
        // set on click listener for first row layout
        firstRowLayout = (LinearLayout) findViewById(R.id.ll_1st_row_parent);
        // Tapping the row focuses the name field and passes false to AppHelper.toggleSoftInput.
        // The phone row instead opens the keyboard directly with InputMethodManager.
        firstRowLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                nameEdit.requestFocus();
                AppHelper.toggleSoftInput(getContext(), false);
            }
        });

        // set on click listener for second row layout
        secondRowLayout = (LinearLayout) findViewById(R.id.ll_2nd_row_parent);
        secondRowLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                phoneEdit.requestFocus();
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.showSoftInput(phoneEdit, 0);
            }
        });

        // set on click listener for beacon row layout
        beaconLayout = (LinearLayout) findViewById(R.id.mBeaconLayoutMA);
        // Passes true to toggleSoftInput and then opens the interval spinner.
        beaconLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppHelper.toggleSoftInput(getContext(), true);
                showSpinner();
            }
        });

        fourthRowLayout = (LinearLayout) findViewById(R.id.ll_4th_row_parent);
        fifthRowLayout = (LinearLayout) findViewById(R.id.ll_5th_row_parent);

        //Getting AutoAlert ToggleButton
        autoAlertSwitch = (Switch)findViewById(R.id.mTogSwitchAutoAlert);
        // Each switch's starting checked state must match its field's starting value, because the
        // fields change only when a listener fires.
        autoAlertSwitch.setChecked(true);
        autoAlertSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked)
                    autoAlertValue = 1;
                else {
                    autoAlertValue = 0;
                }
            }
        });

        //Getting Fence status ToggleButton
        fenceStatusSwitch = (Switch)findViewById(R.id.mTogSwitchFenceStatus);
        fenceStatusSwitch.setChecked(false);
        fenceStatusSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked)
                    fenceStatusValue = 1;
                else {
                    fenceStatusValue = 0;
                }
            }
        });

        //Getting Combine export ToggleButton
        exportSwitch = (Switch)findViewById(R.id.mTogSwitchExport);
        exportSwitch.setChecked(true);
        exportSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                    if (isChecked)
                        exportValue = 1;
                    else {
                        exportValue = 0;
                    }
                }
            });

        //Getting Work report ToggleButton
        workReportSwitch = (Switch)findViewById(R.id.mTogSwitchWorkReport);
        workReportSwitch.setChecked(true);
        workReportSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked)
                    workReportValue = 1;
                else {
                    workReportValue = 0;
                }
            }
        });

        //Getting Acre report ToggleButton
        acreReportSwitch = (Switch)findViewById(R.id.mTogSwitchAcreReport);
        acreReportSwitch.setChecked(true);
        acreReportSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked)
                    acreReportValue = 1;
                else {
                    acreReportValue = 0;
                }
            }
        });

        // The combine type is picked from a dialog instead of typed. areValuesWrong2 rejects a
        // save while this text is empty.
        combineTypeText = (TextView)findViewById(R.id.mTvCombineType);
        combineTypeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCombineTypes();
            }
        });

        //Getting list of tractors
        q2Machines = settingsManager.getAll();
        //Getting list of combines
        i11Machines = dbManager.getAll();

    }

    /**
     * If the name or number was edited, the user is asked whether to save. Otherwise any progress
     * dialog is closed and the screen goes back normally.
     */
    @Override
    public void onBackPressed() {
        Logger.d(TAG,"in onBackPressed");
        if(settingsChanged){
            Logger.d(TAG,"in onBackPressed. in if");
            showSavePopup();
        }
        else{
            cancelProgressDialog();
            super.onBackPressed();
        }
    }

    //Show popup if some values are changed
    private void showSavePopup() {
        String TAG_POPUP = "showPopUp";
        Logger.d(TAG,"in "+TAG_POPUP);

        try
        {
            // Skipped while finishing so the dialog is not attached to a window that is going
            // away.
            if (!((Activity) context).isFinishing())
            {
                Logger.d(TAG,"in "+TAG_POPUP);
                saveDialog = new Dialog(context);
                saveDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                saveDialog.setContentView(R.layout.setting_save_dialog_back_press_add_update);
                saveDialog.show();

                Button yes = (Button) saveDialog.findViewById(R.id.btn_yes_setting_save);
                Button no = (Button) saveDialog.findViewById(R.id.btn_no_setting_save);

                yes.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Yes closes the popup and runs the normal save path. A failed validation
                        // keeps the screen open with the field errors shown.
                        saveDialog.dismiss();
                        saveClicked();

                    }
                });
                no.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        saveDialog.dismiss();
                        Toast.makeText(getContext(), getContext().getString(R.string.toast_settings_not_saved),Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent();
                        // Result code 2 tells the caller the user left without saving, unlike the
                        // RESULT_OK set on a successful save.
                        setResult(2, intent);
                        finish();
                    }
                });

            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }


    }

    /**
     * Used by the sent receivers on SMS errors. It shows the reason, makes Save clickable again
     * and closes the progress dialog. Inputs disabled by disableInputs stay disabled.
     */
    private void showResultMessage(String message)
    {
        messageText.setText(message);
        saveButton.setEnabled(true);
        cancelProgressDialog();
    }

    //Save current settings
    private void saveClicked()
    {
        // Steps run in order: clear the message, check for empty or badly sized fields, check for
        // duplicates, then insert or update. Any failing check returns before the database is
        // touched.
        Logger.d(TAG,"in saveClicked");

        messageText.setText("");

        if(areValuesWrong2()) {
            Logger.d(TAG,"in saveClicked. in if areValuesWrong(). returning");
            return;
        }

        if(!isNumberUnique()){
            Logger.d(TAG,"in saveClicked. in if !isNumUnique(). returning");
            return;
        }

        if(isEditing)
        {
            long updateFlag = updateCombine();
            // update returns the number of rows affected, so 0 means no row matched and counts as
            // a failure, like a negative result.
            if(updateFlag < 1)
            {
                handleCombineNotUpdatedInDb();
            }
            else
            {
                handleCombineUpdatedInDb();
            }
        }
        else{
            long addFlag = addCombineInDb();
            // insertCombine returns the new row ID, and a negative value means the insert failed.
            if(addFlag < 0)
            {
                handleCombineNotAddedInDb();
            }
            else
            {
                handleCombineAddedInDb();
            }
        }
    }

    /**
     * Runs after the row is updated. It renames export files if the name changed, then resends Q2
     * and/or I11 when their values changed or their last flag was not 1. It finishes with
     * RESULT_OK right away only when neither command needs resending.
     */
    private void handleCombineUpdatedInDb() {
        Logger.d(TAG,"in handleCombineUpdatedInDb");
        // Lets the sent receivers start a new polling task for the commands sent below.
        asyncStarted = false;
        Logger.d(TAG,"in handleCombineUpdatedInDb. FLAG_ASYNC_STARTED_CA made false");

        // oldSerialNumber was taken from the row in updateCombine before the new name was set. For
        // example, a rename from A1 to A2 moves the export files from A1 to A2.
        if(!TextUtils.isEmpty(oldSerialNumber))
        {
            if(!currentMachine.getName().equals(oldSerialNumber))
            {
                renameExportFiles();
            }
        }
        // Q2 is resent when the last Q2 was not confirmed (flag not 1), or when the beacon key,
        // auto alert or fence status changed. qPrefChanged stays true in both of those cases.
        boolean qPrefChanged = true;
        // A flag of 1 means the last Q2 was confirmed. For example, flag 1 with the same interval
        // key, alert 1 and fence status 0 leaves qPrefChanged false and sends nothing.
        if(1 == oldFlagQ)
        {
            if(currentMachine.getBeaconInterval().equals(oldBeaconKey) && currentMachine.getAutoAlert() == oldSettingI && currentMachine.getFenceStatus() == oldSettingV)
            {
                qPrefChanged = false;
            }
            else
            {
                Logger.d(TAG,"1 made mOldSetting_Q_FlagStatus to DATA_NOT_RECORDED i.e. 0");
                handleQ2ValuesChanged();
            }
        }
        else
        {
            Logger.d(TAG,"2 made mOldSetting_Q_FlagStatus to DATA_NOT_RECORDED i.e. 0");
            handleQ2ValuesChanged();
        }

        // I11 is compared on auto alert, work report, combine type and acre report. Header width
        // is not compared directly, but it follows from the combine type.
        if(1 == oldFlagI)
        {
            if((currentMachine.getAutoAlert() == oldSettingI)
                    && (currentMachine.getWorkReport() == oldSettingP)
                    && (currentMachine.getCombineType().equals(oldCombineType))
                    && (currentMachine.getAcreReport() == oldSettingA))
            {
                // Both commands are unchanged and confirmed, so the screen can close without
                // sending anything. If Q2 was resent above, the screen stays open to wait for its
                // reply.
                if(!qPrefChanged)
                {
                    sendOkIntentAndFinish();
                }
            }
            else
            {
                Logger.d(TAG,"made mOldSetting_I_FlagStatus to DATA_NOT_RECORDED i.e. 0 - in first else");
                handleI11ValuesChanged();
            }

        }
        else
        {
            Logger.d(TAG,"made mOldSetting_I_FlagStatus to DATA_NOT_RECORDED i.e. 0 - in second else");
            handleI11ValuesChanged();
        }
    }

    /**
     * Builds a message for a failed update by checking which of the entered values appear in
     * existingNames and existingNumbers. Every branch assigns toast, so the show call at the end
     * has a toast to show.
     */
    private void handleCombineNotUpdatedInDb() {
        Logger.w(TAG,"in handleCombineNotUpdatedInDb");
            // The name is trimmed before the lookup but the number is not, the same as in
            // handleCombineNotAddedInDb.
            if(existingNames.contains(nameEdit.getText().toString().trim()))
            {
                if(existingNumbers.contains(phoneEdit.getText().toString()))
                {
                    toast = Toast.makeText(context,context.getString(R.string.toast_duplicate_combine_name_number), Toast.LENGTH_LONG);
                    nameEdit.setError(context.getString(R.string.duplicate_field_label));
                    nameEdit.requestFocus();
                    phoneEdit.setError(context.getString(R.string.duplicate_field_label));
                    phoneEdit.requestFocus();
                }
                else {
                    toast = Toast.makeText(context,context.getString(R.string.toast_duplicate_combine_name), Toast.LENGTH_LONG);
                    nameEdit.setError(context.getString(R.string.duplicate_field_label));
                    nameEdit.requestFocus();
                }
            }
            else if(existingNumbers.contains(phoneEdit.getText().toString())){
                toast = Toast.makeText(context, context.getString(R.string.toast_duplicate_combine_number), Toast.LENGTH_LONG);
                phoneEdit.setError(context.getString(R.string.duplicate_field_label));
                phoneEdit.requestFocus();
            }
            else {
                Logger.w(TAG,"Add Combine Failed!");
                toast = Toast.makeText(context, context.getString(R.string.toast_settings_not_saved), Toast.LENGTH_LONG);
            }
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
    }

    /**
     * Runs after a successful insert. It reloads the row by name and sends I11 and/or Q2 based on
     * areValuesDefault and the switch values. When nothing needs sending, it marks both flags as
     * received. In every case it finishes by capturing the old settings for later edits.
     */
    private void handleCombineAddedInDb()
    {
        Logger.d(TAG,"in handleCombineAddedInDb");
        asyncStarted = false;
        Logger.d(TAG,"in handleCombineAddedInDb. FLAG_ASYNC_STARTED_CA made false");
        // From now on Save updates this row instead of inserting it again.
        isEditing = true;

        // The name must be unique for this lookup to return the new row, and isNumberUnique checks
        // that before the insert.
        currentMachine = dbManager.findCombineByName(nameEdit.getText().toString().trim());
        boolean isValuesDefault = areValuesDefault();
        //First check for I11 command
        if(!isValuesDefault || autoAlertValue == 0 || workReportValue == 0 || acreReportValue == 0)
        {
            // I11 is sent when the values are not the defaults or any of auto alert, work report
            // or acre report is off.
            Logger.d(TAG,"in handleCombineAddedInDb. in if 1. sending I11");

            Intent intentSent = new Intent(i11SentAction);
            PendingIntent sentPI = PendingIntent.getBroadcast(context, 0,
                    intentSent, 0);

            Intent intentDeliver = new Intent(i11DeliverAction);
            PendingIntent deliverPI = PendingIntent.getBroadcast(context, 0,
                    intentDeliver, 0);

            // The eleven trailing fields copy the auto alert value.
            String valueStringI = "";
            if(autoAlertValue==1)
            {
                valueStringI = "1,1,1,1,1,1,1,1,1,1,1";
            }
            else
            {
                valueStringI = "0,0,0,0,0,0,0,0,0,0,0";
            }

            // Fields are header width, work report, acre report, auto alert, then the eleven
            // copies. For example, header width W with all switches on gives
            // "I11:W,1,1,1,1,1,1,1,1,1,1,1,1,1,1".
            String messageI = "I11:" + currentMachine.getHeaderWidth() + "," + currentMachine.getWorkReport() + "," + currentMachine.getAcreReport() + "," + autoAlertValue+","+ valueStringI;

            Logger.d(TAG,"msg: "+messageI+" device no:"+deviceNumber);
            // Setting the response flag to -1 makes the polling loop wait for a new I11 reply
            // instead of exiting on an old result.
            AppState.getInstance().setI11ResponseFlag(-1);
            i11Success = false;
            // I11 is sent to the number stored on the reloaded row. Q2 below uses deviceNumber,
            // which getCombineDetails sets from the same row.
            SmsSender.sendSms(context, currentMachine.getTeleDevNo(), null, messageI, sentPI, deliverPI);
            showProgressDialog();
            disableInputs();
            saveButton.setEnabled(false);
        }
        // Q2 depends only on whether the values are the defaults, not on the report switches.
        if(!isValuesDefault)
        {
            Intent intentSent = new Intent(q2SentAction);
            PendingIntent sentPI = PendingIntent.getBroadcast(context, 0,
                    intentSent, 0);

            Intent intentDeliver = new Intent(q2DeliverAction);
            PendingIntent deliverPI = PendingIntent.getBroadcast(context, 0,
                    intentDeliver, 0);

            Logger.d(TAG,"in handleCombineAddedInDb. in if 2. sending Q2");
            // reset the Q2 response received flag to -1 before sending Q2
            AppState.getInstance().setQ2ResponseFlag(-1);
            // This call also sets deviceNumber, which the send below reads.
            ArrayList<String> detailList = getCombineDetails();
            // Fields are the interval's Q2 code, auto alert and fence status, in that order. For
            // example, an interval code N with alert 1 and fence status 0 gives "Q2=N,1,0".
            String messageQ = "Q2=" + detailList.get(0) + "," + detailList.get(1) + "," + detailList.get(2);
            Logger.d(TAG,"msg: "+messageQ+" no:"+deviceNumber);
            q2Success = false;
            // After sending, the progress dialog is shown and the inputs are locked until a reply,
            // error or timeout.
            SmsSender.sendSms(context, deviceNumber, null, messageQ, sentPI, deliverPI);
            showProgressDialog();
            disableInputs();
            saveButton.setEnabled(false);
        }

        // This is the exact opposite of the I11 condition, so it runs only when no I11 was sent.
        // Q2 is then skipped as well, since isValuesDefault is true.
        if(isValuesDefault && (autoAlertValue == 1) && (workReportValue == 1) && (acreReportValue == 1))
        {
            Logger.d(TAG,"in handleCombineAddedInDb. in last if 3");

            // Default values: mark both Q and I flags as received directly in DB
            int qFlag = 1;
            int iFlag = 1;

            // Both flags are written as 1 directly because no command has to be confirmed. The
            // next edit then compares against confirmed flags.
            currentMachine.setQFlag(qFlag);
            currentMachine.setIFlag(iFlag);
            Logger.d(TAG,"in saveClicked. setFlag_response_setting_change changed to : "+qFlag);
            dbManager = CombineRepository.getInstance(context);
            if(dbManager.update(currentMachine) < 0)
            {
                Logger.w(TAG,"update Failed");
            }
            else
            {
                Logger.d(TAG,currentMachine.getName()+" "+currentMachine.getQFlag());
                Logger.d(TAG,currentMachine.getName()+" "+currentMachine.getIFlag());
                // The screen closes only if the database update worked. If it fails, the failure
                // is logged and the screen stays open.
                setResult(Activity.RESULT_OK,new Intent());
                finish();
            }

        }

        // Runs on every path, including the one that has just called finish. It takes the snapshot
        // that handleCombineUpdatedInDb compares against.
        captureOldSettings();
    }

    /**
     * Builds a message for a failed insert in the same way as handleCombineNotUpdatedInDb. The
     * branch with no duplicate sets no toast, so the show at the end is guarded by a null check.
     */
    private void handleCombineNotAddedInDb() {
        Logger.d(TAG,"in handleCombineNotAddedInDb");
        if(existingNames.contains(nameEdit.getText().toString().trim()))
        {
            Logger.d(TAG,"in handleCombineNotAddedInDb. in if 1");
            if(existingNumbers.contains(phoneEdit.getText().toString()))
            {
                Logger.d(TAG,"in handleCombineNotAddedInDb. in if 2");
                toast = Toast.makeText(context,context.getString(R.string.toast_duplicate_combine_name_number), Toast.LENGTH_LONG);
                nameEdit.setError(context.getString(R.string.duplicate_field_label));
                nameEdit.requestFocus();
                phoneEdit.setError(context.getString(R.string.duplicate_field_label));
                phoneEdit.requestFocus();
            }
            else {
                Logger.d(TAG,"in handleCombineNotAddedInDb. in else 2");
                toast = Toast.makeText(context,context.getString(R.string.toast_duplicate_combine_name), Toast.LENGTH_LONG);
                nameEdit.setError(context.getString(R.string.duplicate_field_label));
                nameEdit.requestFocus();
            }
        }
        else{
            Logger.d(TAG,"in handleCombineNotAddedInDb. in else 1");
            if(existingNumbers.contains(phoneEdit.getText().toString()))
            {
                Logger.d(TAG,"in handleCombineNotAddedInDb. in else 1, if 1");
                toast = Toast.makeText(context, context.getString(R.string.toast_duplicate_combine_number), Toast.LENGTH_LONG);
                phoneEdit.setError(context.getString(R.string.duplicate_field_label));
                phoneEdit.requestFocus();
            }
            else{
                Logger.w(TAG,"Add Combine Failed!");
            }
        }

        if(toast != null)
        {
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }
    }

    //Combine details used for the Q2 message
    private ArrayList<String> getCombineDetails() {
        // Returns the three Q2 fields in send order: interval code, auto alert and fence status.
        // It also stores the row's device number in deviceNumber.
        Logger.d(TAG,"in getCombineDetails");
        ArrayList<String> details = new ArrayList<String>();

        // handleCombineAddedInDb sends Q2 to deviceNumber, so this assignment must happen before
        // that send.
        deviceNumber = currentMachine.getTeleDevNo();

        // Converts the stored beacon key to its Q2 code for the message.
        details.add(AppState.getBeaconHexMap(context).get(currentMachine.getBeaconInterval()));

        details.add(String.valueOf(currentMachine.getAutoAlert()));
        details.add(String.valueOf(currentMachine.getFenceStatus()));
        return details;
    }


    //Default value check; the result is only logged, the method always returns false
    private boolean areValuesDefault()
    {
        // Builds its check in steps: first the interval, then auto alert 1 is added, then fence
        // status 0 is added. Each step depends on the one before it.
        Logger.d(TAG,"in areValuesDefault_Q");
        // The default interval name is compared with the result of looking up the stored beacon
        // value in getBeaconIntervals.
        boolean isIntervalDefault = AppState.getDefaultBeaconInterval(context).equals(AppState.getBeaconIntervals(context).get(currentMachine.getBeaconInterval()));
        boolean isAutoAlertDefault = isIntervalDefault && 1==currentMachine.getAutoAlert();
        boolean areValuesDefault = isAutoAlertDefault && 0==currentMachine.getFenceStatus();
        Logger.d(TAG,"in areValuesDefault. returning areValuesDefault: "+areValuesDefault);
        return false;
    }

    /**
     * Returns true and marks the first bad field. The fields are checked in order: name, device
     * number, number length, combine type. Only the first error is shown.
     */
    private boolean areValuesWrong2()
    {
        Logger.d(TAG,"in areValuesWrong");
        // The name is trimmed first, so a name of only spaces counts as empty.
        if(TextUtils.isEmpty(nameEdit.getText().toString().trim()))
        {
            nameEdit.setError(context.getString(R.string.field_cannot_be_empty_label));
            nameEdit.requestFocus();
            return true;
        }
        else{
            nameEdit.setError(null);
        }

        if(TextUtils.isEmpty(phoneEdit.getText().toString().trim()))
        {
            phoneEdit.setError(context.getString(R.string.field_cannot_be_empty_label));
            phoneEdit.requestFocus();
            return true;
        }
        else{
            phoneEdit.setError(null);
        }
        // The length is taken from the untrimmed text and must be exactly 10 characters. For
        // example, "0123456789" passes, while the same digits with a trailing space have 11
        // characters and fail.
        if(phoneEdit.getText().length()!=10)
        {
            phoneEdit.setError(context.getString(R.string.phone_no_length_not_valid_label));
            phoneEdit.requestFocus();
            return true;
        }

        // The type text is empty until a choice is made in showCombineTypes.
        if(TextUtils.isEmpty(combineTypeText.getText()))
        {
            combineTypeText.setError(context.getString(R.string.select_comb_type));
            combineTypeText.requestFocus();
            return true;
        }
        return false;
    }


    /**
     * Returns true only when the number differs from the name and from the dealer number in shared
     * preferences, and neither value belongs to another machine. Any exception returns false,
     * which blocks the save.
     */
    private boolean isNumberUnique() {
        try
        {
            Logger.d(TAG,"in isNumUnique");

            // Both values are trimmed, so " 123" and "123" count as the same number here.
            String phone = phoneEdit.getText().toString().trim();
            String name = nameEdit.getText().toString().trim();

            // verify that the tele device no. cant be same as serial no.
            if ((phone.equals(name))) {
                phoneEdit.setError(context.getString(R.string.numbers_equal_error));
                nameEdit.setError(context.getString(R.string.numbers_equal_error));
                return false;
            } else if ((phone.equals(AppHelper.getDealerNoInSharedPrefs(context)))) {
                phoneEdit.setError(context.getString(R.string.toast_number_already_use_of_dealer));
                phoneEdit.requestFocus();
                return false;
            }

            // Fills existingNames and existingNumbers from both machine lists before the duplicate
            // checks below.
            collectOtherDeviceNumbers();

            // When both values are duplicates, the error is placed on the number field. When only
            // one is a duplicate, the error goes on that field.
            if(existingNames.contains(name) && existingNumbers.contains(phone))
            {
                phoneEdit.setError(context.getString(R.string.toast_serial_tele_device_number_duplicate));
                phoneEdit.requestFocus();
                return false;
            }
            else if(existingNames.contains(name))
            {
                nameEdit.setError(context.getString(R.string.toast_serial_number_duplicate));
                nameEdit.requestFocus();
                return false;
            }
            else if((existingNumbers.contains(phone))) {
                phoneEdit.setError(context.getString(R.string.toast_tele_device_number_duplicate));
                phoneEdit.requestFocus();
                return false;
            }
            Logger.d(TAG,"in isNumUnique. at last, nothing matched, returning true");
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            Logger.e(TAG,"in isNumUnique. Exception: "+e.getMessage());
        }
        return false;
    }

    /**
     * Adds the name and device number of every tractor and every combine except the one whose ID
     * matches currentMachine. A null list is skipped.
     */
    private void collectOtherDeviceNumbers() {
        Logger.d(TAG,"in getListSerialDeviceNumberListExcludingSelf");
        try
        {
            if (i11Machines != null) {

                for (int i = 0; i < i11Machines.size(); i++) {
                    CombineMachine machine = i11Machines.get(i);
                    // Leaving out the row itself lets an update keep its own name and number.
                    // Before the first insert currentMachine is null, so every combine is
                    // included.
                    if (currentMachine != null && (machine.getId() == currentMachine.getId())) {
                        Logger.d(TAG,"in getListSerialDeviceNumberListExcludingSelf. same machine");
                        continue;
                    }
                    Logger.d(TAG,i11Machines.size()+" "+machine.getTeleDevNo());
                    existingNames.add(machine.getName());
                    existingNumbers.add(machine.getTeleDevNo());
                }
            } else {
                Logger.d(TAG,"Database is empty");
            }
            // Tractors are checked against too, so a combine cannot reuse a name or number already
            // given to a tractor.
            if (q2Machines != null) {

                for (int j = 0; j < q2Machines.size(); j++) {
                    Machine machine = q2Machines.get(j);
                    Logger.d(TAG,q2Machines.size()+" "+machine.getTeleDevNo());
                    existingNames.add(machine.getName());
                    existingNumbers.add(machine.getTeleDevNo());

                }
            } else {
                Logger.d(TAG,"Database is empty");
            }
        }
        catch(Exception e)
        {
           e.printStackTrace();
        }
    }

    /**
     * Builds a spinner from the interval names, puts a blank entry first and opens it with
     * performClick. The selected name is copied into the interval text.
     */
    private void showSpinner() {
        Logger.d(TAG,"in showSpinner");
        spinnerInitialized = false;
        final ArrayList<String> beaconNames = new ArrayList<String>(AppState.getBeaconIntervals(context).keySet());
        if(!spinnerInitialized)
        {
            // The blank entry shifts every interval name down by one position, which
            // beaconNames.get(position) takes into account because it reads from the same list.
            beaconNames.add(0, "");
            spinnerInitialized = true;
        }
        Spinner beaconNameSpinner = (Spinner) findViewById(R.id.spinner_beacon_select);
        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, beaconNames);
        arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        beaconNameSpinner.setAdapter(arrayAdapter);
        beaconNameSpinner.setPrompt(context.getResources().getString(R.string.choose_interval));
        beaconNameSpinner.performClick();

        beaconNameSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            // Counts callbacks for this listener. Spinner reports the starting selection once, and
            // the count check skips that first call so only a user choice changes the text.
            int count=0;
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                Logger.d(TAG,"before count: "+position+" "+count);
                if(count>=1)
                {
                    Logger.d(TAG,"in onItemSelected in setOnItemSelectedListener. position: "+position);
                    intervalText.setText(beaconNames.get(position));
                    spinnerInitialized = false;
                }
                else{
                    Logger.d(TAG,"count: "+count);
                }
                count++;
                Logger.d(TAG,"after count: "+count);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                Logger.d(TAG,"in onNothingSelected in setOnItemSelectedListener");
            }
        });
    }

    /**
     * Opens a dialog with two buttons that write "112R" or "314R" into the type text.
     * addCombineInDb and updateCombine use these exact strings to set the type and header width.
     */
    private void showCombineTypes() {
        Logger.d(TAG,"in showCombineTypes");
        try
        {
            if (!((Activity) context).isFinishing())
            {

                combineTypeDialog = new Dialog(context);
                combineTypeDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                combineTypeDialog.setContentView(R.layout.combine_type_select_dialog_layout);
                Button btn112R = (Button) combineTypeDialog.findViewById(R.id.btn112R);
                Button btn314R=(Button) combineTypeDialog.findViewById(R.id.btn314R);
                btn112R.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        combineTypeText.setText("112R");
                        combineTypeDialog.dismiss();
                    }
                });
                btn314R.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        combineTypeText.setText("314R");
                        combineTypeDialog.dismiss();
                    }
                });
                combineTypeDialog.show();

            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }


    /**
     * Resets and shows the shared dialog only when it is not already showing. Calling it again
     * while a command is being sent keeps the current progress.
     */
    private void showProgressDialog() {
        Logger.d(TAG,"in showProgressDialog");
        try
        {

            if (!((Activity) context).isFinishing())
            {
                if(progressDialog != null && !progressDialog.isShowing())
                {
                    progress = 0;
                    progressDialog.setProgress(0);
                    progressDialog.setMessage(context.getString(R.string.progress_dialog_msg));
                    // A non-cancelable dialog keeps the user from dismissing it, so the wait ends
                    // only through a reply, an error, the timeout or onDestroy.
                    progressDialog.setCancelable(false);
                    progressDialog.setCanceledOnTouchOutside(false);
                    progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                    // Passing null for both formats hides the number and percent labels, leaving
                    // only the bar.
                    progressDialog.setProgressNumberFormat(null);
                    progressDialog.setProgressPercentFormat(null);
                    progressDialog.setIndeterminate(false);
                    progressDialog.setProgress((int)progress);
                    progressDialog.setTitle(context.getString(R.string.progress_dialog_title));
                    progressDialog.show();
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Resets the progress to zero before dismissing, so the next showProgressDialog starts from an
     * empty bar.
     */
    private void cancelProgressDialog() {
        Logger.d(TAG,"in cancelProgressDialog");
        try {
            if (!((Activity) context).isFinishing()) {
                Logger.d(TAG,"if cancelProgressDialog"+(!((Activity) context).isFinishing()));
                if ((progressDialog != null && progressDialog.isShowing())) {

                    progressDialog.setProgress(0);
                    progress = 0;
                    progressDialog.dismiss();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Returns the value it stores. Setting it false from the UI thread ends the background loop at
     * its next check.
     */
    private Boolean setWaitingForCombineAdd(Boolean flag)
    {
        waitingForCombineAdd = flag;
        return waitingForCombineAdd;

    }

    private Boolean getWaitingForCombineAdd()
    {
        return waitingForCombineAdd;
    }

    /**
     * Background wait for the device replies. onPreExecute shows the dialog, starts the wait and
     * schedules the timeout. doInBackground polls the AppState flags. onPostExecute reads the
     * stored flags to report success or the reason for failure.
     */
    private class AsyncCheckCombineAdd extends AsyncTask<Void,Void,Void> {


        @Override
        public Void doInBackground(Void... args) {
            Logger.d(TAG,"in doInBackground. AsyncCheckCombineAdd");
            // The loop continues while waiting is on and either response flag is still -1. It ends
            // when both replies have set their flags, or when cancelAfterTimeout or onPostExecute
            // clears waitingForCombineAdd.
            while(getWaitingForCombineAdd() && ((AppState.getInstance().getQ2ResponseFlag() == -1 || (AppState.getInstance().getI11ResponseFlag() == -1)))) {
                try
                {
                    Thread.sleep(1000  /* run every second */);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }

                runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // The step matches the 120-second timeout. For example, after 60 ticks the
                        // bar shows 49, and after 120 ticks it is close to the default maximum of
                        // 100.
                        progress += 0.8333333F;
                        progressDialog.setProgress((int)progress);
                    }
                });
            }
            Logger.d(TAG,"in doInBack. after while. ETController.getInstance().getFLAG_Q2_RESPONSE_RECEIVED(): "+AppState.getInstance().getQ2ResponseFlag());
            Logger.d(TAG,"in doInBack. after while. ETController.getInstance().getFLAG_I_RESPONSE_RECEIVED(): "+AppState.getInstance().getI11ResponseFlag());
            Logger.d(TAG,"in doInBack. after while. FLAG_WAIT_COMBINE_ADD: "+getWaitingForCombineAdd());

            return null;
        }
        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Cancels the pending 120-second timeout so it cannot fire after the result has been
            // handled.
            handler.removeCallbacksAndMessages(null);
            // Success is judged from the row in the database, found by device number, not from the
            // response flags the loop waited on.
            newMachine = dbManager.findByTeleDevNo(currentMachine.getTeleDevNo());
            //Both Q and I flags received successfully in DB
            if(newMachine.getQFlag() == 1 && newMachine.getIFlag() == 1)
            {

                Logger.d(TAG,"in onPostExecute in AsyncCheckCombineAdd in if");
                cancelProgressDialog();
                handleSettingsSaved();
            }
            else {
                Logger.d(TAG,"in onPostExecute in AsyncCheckCombineAdd in else");
                // Neither delivery report arrived, so the device is treated as unreachable. If at
                // least one was delivered, the message says the SMS reached the device but got no
                // reply.
                if(!getI11SmsSent() && !getQ2SmsSent())
                {
                    getMessageText().setText(getContext().getString(R.string.combine_switched_of_or_out_of_coverage_msg));
                }
                else{
                    getMessageText().setText(getContext().getString(R.string.sms_deliver_but_no_reply_combine));
                }


            }
            // Runs on both paths, so Save is enabled again and the wait and delivery state are
            // cleared for the next attempt.
            cancelProgressDialog();
            setWaitingForCombineAdd(false);
            getSaveButton().setEnabled(true);
            setDeliveryNotified(false);
        }

        /**
         * Runs on the UI thread before doInBackground. It sets waitingForCombineAdd to true so the
         * loop's first check does not read a null Boolean.
         */
        @Override
        public void onPreExecute() {
           super.onPreExecute();
            Logger.d(TAG,"in onPreExecute in AsyncCheckCombineAdd");
            showProgressDialog();
            setWaitingForCombineAdd(true);
            // After 120000 ms (120 s) the timeout clears any other pending callbacks and calls
            // cancelAfterTimeout, which ends the loop and switches to waiting for local
            // broadcasts.
            getHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if(getHandler() != null)
                    {
                        getHandler().removeCallbacksAndMessages(null);
                    }
                    cancelAfterTimeout();
                }
            }, 120000);
        }


    }

    /**
     * Final step of a confirmed save. It is reached from onPostExecute or from the second of the
     * two success receivers, and it closes the screen with RESULT_OK.
     */
    private void handleSettingsSaved() {
        Logger.d(TAG,"in handleCombineSettingsSaved");

        Toast.makeText(context, context.getString(R.string.toast_settings_saved),Toast.LENGTH_SHORT).show();
        enableInputs();
        setResult(Activity.RESULT_OK,new Intent());
        Logger.d(TAG,"in handleCombineSettingsSaved. calling finish()");
        finish();
    }

    private boolean getI11Success()
    {
        return i11Success;
    }

    private boolean getQ2Success()
    {
        return q2Success;
    }

    /**
     * Returns the value it stores, the same pattern as the other setters in this class.
     */
    private boolean setI11Success(boolean value)
    {
        i11Success = value;
        return i11Success;
    }

    private boolean setQ2Success(boolean value)
    {
        q2Success = value;
        return q2Success;
    }

    /**
     * Builds a CombineMachine from the form and switch values and inserts it. It returns the row
     * ID, or a negative value on failure.
     */
    private long addCombineInDb()
    {
        Logger.d(TAG,"in addCombineInDb");

        newMachine = new CombineMachine();
        newMachine.setName(nameEdit.getText().toString().trim());
        newMachine.setTele_device_number(phoneEdit.getText().toString().trim());
        // Turns the displayed interval name into the value stored on the machine. A name missing
        // from the map gives whatever the map returns for an unknown key.
        newMachine.setBeacon_interval(AppState.getBeaconIntervals(context).get(intervalText.getText().toString()));
        newMachine.setAutoAlert(autoAlertValue);
        newMachine.setFenceStatus(fenceStatusValue);
        newMachine.setWorkReport(workReportValue);
        newMachine.setAcreReport(acreReportValue);
        newMachine.setExport(exportValue);

        String combineType = combineTypeText.getText().toString();
        // The type and header width are set only for the two recognised types. Any other text
        // leaves both unset on the new object.
        if("112R".equals(combineType))
        {
            newMachine.setCombineType(combineType);
            newMachine.setHeaderWidth(AppState.getHeaderWidths().get(combineType));
        }
        else if("314R".equals(combineType))
        {
            newMachine.setCombineType(combineType);
            newMachine.setHeaderWidth(AppState.getHeaderWidths().get(combineType));
        }

        Logger.d(TAG,"in addCombineInDb. Header_width: "+newMachine.getHeaderWidth());

        long insertedRowID = dbManager.insertCombine(newMachine);
        Logger.d(TAG,"in addCombineInDb. insertedRowID: "+insertedRowID);
        return insertedRowID;
    }

    /**
     * Closes the screen when an edit needs no commands sent. The log line runs after finish,
     * because finish does not stop the method.
     */
    private void sendOkIntentAndFinish()
    {
        setResult(Activity.RESULT_OK, new Intent());
        finish();
        Logger.d(TAG,"in sendOkIntentAndFinish. called finish()");
    }

    /**
     * Sets the Q flag to 0 and saves it, then resends Q2 built from the current values. If the
     * database update fails, nothing is sent.
     */
    private void handleQ2ValuesChanged()
    {
        // The flag is set to 0 so that a stored 1 can only come back from a new reply.
        // onPostExecute reads this flag.
        currentMachine.setQFlag(0);
        if(dbManager.update(currentMachine) < 0)
        {
            Logger.d(TAG,"in handleQFlag0_Or_ValuesChanged. db update Failed");
        }
        else
        {
            Intent intentSent = new Intent(q2SentAction);
            PendingIntent sentPI = PendingIntent.getBroadcast(context, 0,
                    intentSent, 0);

            Intent intentDeliver = new Intent(q2DeliverAction);
            PendingIntent deliverPI = PendingIntent.getBroadcast(context, 0,
                    intentDeliver, 0);

            // This also refreshes deviceNumber, but this send uses the row's number directly.
            ArrayList<String> detailList = getCombineDetails();
            String messageQ = "Q2=" + detailList.get(0)+ "," + detailList.get(1) + "," + detailList.get(2);
            Logger.d(TAG,messageQ);

            //Reset the Q2 response flag before resending Q2
            AppState.getInstance().setQ2ResponseFlag(-1);
            q2Success = false;
            // Sending brings the sent receiver back, which starts the polling task if none has
            // started since asyncStarted was reset.
            SmsSender.sendSms(context, currentMachine.getTeleDevNo(), null, messageQ, sentPI, deliverPI);
            showProgressDialog();
            disableInputs();
            saveButton.setEnabled(false);
        }
    }

    private void handleI11ValuesChanged()
    {
        Logger.d(TAG,"in handleIFlag0_Or_ValuesChanged");
        currentMachine.setIFlag(0);
        if(dbManager.update(currentMachine) < 0)
        {
            Logger.e(TAG,"in handleIFlag0_Or_ValuesChanged. db update Failed");
        }
        else{

            Intent intentSent = new Intent(i11SentAction);
            PendingIntent sentPI = PendingIntent.getBroadcast(context, 0,
                    intentSent, 0);

            Intent intentDeliver = new Intent(i11DeliverAction);
            PendingIntent deliverPI = PendingIntent.getBroadcast(context, 0,
                    intentDeliver, 0);

            String valueStringI = "";
            // The eleven trailing fields copy the saved auto alert value. Unlike the send after an
            // insert, this reads the machine rather than the switch field.
            if(currentMachine.getAutoAlert()==1)
            {
                valueStringI = "1,1,1,1,1,1,1,1,1,1,1";
            }
            else
            {
                valueStringI = "0,0,0,0,0,0,0,0,0,0,0";
            }

            String messageI = "I11:"  + currentMachine.getHeaderWidth() + ","
                    + currentMachine.getWorkReport() + ","
                    + currentMachine.getAcreReport() + ","
                    + currentMachine.getAutoAlert()
                    +","+ valueStringI;
            Logger.d(TAG,messageI);

            //Reset the I response flag before resending I11
            AppState.getInstance().setI11ResponseFlag(-1);
            i11Success = false;
            SmsSender.sendSms(context, currentMachine.getTeleDevNo(), null, messageI, sentPI, deliverPI);
            showProgressDialog();
            disableInputs();
            saveButton.setEnabled(false);
        }
    }

    /**
     * Locks every input while a command is waiting so the values cannot change before the reply.
     * enableInputs reverses each call.
     */
    private void disableInputs()
    {
        firstRowLayout.setEnabled(false);
        secondRowLayout.setEnabled(false);
        beaconLayout.setEnabled(false);
        fourthRowLayout.setEnabled(false);
        fifthRowLayout.setEnabled(false);
        nameEdit.setEnabled(false);
        phoneEdit.setEnabled(false);
        intervalText.setEnabled(false);
        autoAlertSwitch.setEnabled(false);
        fenceStatusSwitch.setEnabled(false);
        workReportSwitch.setEnabled(false);
        acreReportSwitch.setEnabled(false);
        exportSwitch.setEnabled(false);
        combineTypeText.setEnabled(false);

    }

    /**
     * Called by handleSettingsSaved just before finish.
     */
    private void enableInputs()
    {
        firstRowLayout.setEnabled(true);
        secondRowLayout.setEnabled(true);
        beaconLayout.setEnabled(true);
        fourthRowLayout.setEnabled(true);
        fifthRowLayout.setEnabled(true);
        nameEdit.setEnabled(true);
        phoneEdit.setEnabled(true);
        intervalText.setEnabled(true);
        autoAlertSwitch.setEnabled(true);
        fenceStatusSwitch.setEnabled(true);
        workReportSwitch.setEnabled(true);
        acreReportSwitch.setEnabled(true);
        exportSwitch.setEnabled(true);
        combineTypeText.setEnabled(true);

    }

    /**
     * Renames the export files on a separate thread so file work does not block the UI thread.
     * getCurrentMachine is read when the thread runs, after updateCombine has set the new name.
     */
    private void renameExportFiles()
    {
        new Thread(new Runnable() {
            public void run() {
                ReportExporter.renameExportFiles(oldSerialNumber, getCurrentMachine().getName());
            }
        }).start();
    }

    /**
     * Runs when the 120-second timer fires. It ends the polling loop, then registers the local
     * success receivers so a later reply can still finish the save, and shows the unreachable
     * message.
     */
    private void cancelAfterTimeout() {
        Logger.d(TAG,"in cancelAfterTimeout_MonitorUpdate");
        // Clearing the flag makes the loop exit at its next check, so onPostExecute still runs
        // afterwards and reports from the stored flags.
        setWaitingForCombineAdd(false);
        //Register the success receivers
        try {
            // The action strings must match the ones the receivers check in onReceive, or every
            // broadcast is logged as a different action and ignored.
            LocalBroadcastManager.getInstance(context).registerReceiver(q2SuccessReceiver, new IntentFilter("jd.q2_received_action"));
            LocalBroadcastManager.getInstance(context).registerReceiver(i11SuccessReceiver, new IntentFilter("jd.1ii_received_action"));
            Logger.d(TAG,"in cancelAfterTimeout_CombineAdd. mQ2SuccessReceiver & mI11SuccessReceiver receivers registered");
        } catch (Exception e) {
            e.printStackTrace();
        }

        cancelProgressDialog();
        messageText.setText(context.getString(R.string.combine_switched_of_or_out_of_coverage_msg));
        setDeliveryNotified(false);
    }

    /**
     * Boolean wrapper over a boolean field. Unboxing a Boolean passed in happens in the setter.
     */
    private Boolean getDeliveryNotified()
    {
        return deliveryNotified;
    }
    private Boolean setDeliveryNotified(Boolean value)
    {
        deliveryNotified = value;
        return value;
    }

    private Handler getHandler()
    {
        return handler;
    }

    private Button getSaveButton()
    {
        return saveButton;
    }

    private TextView getMessageText()
    {
        return messageText;
    }

    private Context getContext()
    {
        return context;
    }

    private boolean getI11SmsSent()
    {
        return i11SmsSent;
    }

    private boolean getQ2SmsSent()
    {
        return q2SmsSent;
    }

    private boolean setI11SmsSent(boolean value)
    {
        i11SmsSent = value;
        return i11SmsSent;
    }

    private boolean setQ2SmsSent(boolean value)
    {
        q2SmsSent = value;
        return q2SmsSent;
    }

    private boolean getAsyncStarted()
    {
        return asyncStarted;
    }

    private boolean setAsyncStarted(boolean value)
    {
        asyncStarted = value;
        return asyncStarted;
    }

    private void onPermissionReady()
    {
    }

    private CombineMachine getCurrentMachine()
    {
        return currentMachine;
    }

    /**
     * Raises the system prompt. The answer comes back in onRequestPermissionsResult with the same
     * code 98.
     */
    private void requestSmsPermission()
    {
        ActivityCompat.requestPermissions(activity,
                new String[]{Manifest.permission.SEND_SMS},
                98);
    }

    /**
     * Copies the saved values and flags into the old fields. It runs at the end of
     * handleCombineAddedInDb, and the catch stops a missing currentMachine from crashing the
     * screen.
     */
    private void captureOldSettings()
    {
        try
        {
            oldBeaconKey = currentMachine.getBeaconInterval();
            oldSettingI = currentMachine.getAutoAlert();
            oldSettingV = currentMachine.getFenceStatus();
            oldFlagQ = currentMachine.getQFlag();
            oldFlagI = currentMachine.getIFlag();
            oldSettingP = currentMachine.getWorkReport();
            oldSettingA = currentMachine.getAcreReport();
            oldCombineType = currentMachine.getCombineType();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

    }

    /**
     * Copies the form into currentMachine in place and writes it. It returns the number of rows
     * changed, and saveClicked treats anything below 1 as a failure.
     */
    private long updateCombine()
    {
        Logger.d(TAG,"in updateCombine");
        // The previous name must be read before setName replaces it, because renameExportFiles
        // needs both the old name and the new one.
        oldSerialNumber = currentMachine.getName();
        currentMachine.setName(nameEdit.getText().toString().trim());
        currentMachine.setTele_device_number(phoneEdit.getText().toString().trim());
        // Same translation from interval name to stored value as in addCombineInDb.
        currentMachine.setBeacon_interval(AppState.getBeaconIntervals(context).get(intervalText.getText().toString()));
        currentMachine.setAutoAlert(autoAlertValue);
        currentMachine.setFenceStatus(fenceStatusValue);
        currentMachine.setWorkReport(workReportValue);
        currentMachine.setAcreReport(acreReportValue);
        currentMachine.setExport(exportValue);

        String combineType = combineTypeText.getText().toString();
        Logger.d(TAG,"in updateCombine. combineType: "+combineType);

        // As in addCombineInDb, only "112R" and "314R" change the type and header width. Other
        // text keeps the values the row already had.
        if("112R".equals(combineType))
        {
            currentMachine.setCombineType(combineType);
            currentMachine.setHeaderWidth(AppState.getHeaderWidths().get(combineType));
        }
        else if("314R".equals(combineType))
        {
            currentMachine.setCombineType(combineType);
            currentMachine.setHeaderWidth(AppState.getHeaderWidths().get(combineType));
        }

        long numberOfRowsAffected = dbManager.update(currentMachine);
        Logger.d(TAG,"in updateCombineInDb. numberOfRowsAffected: "+numberOfRowsAffected);
        return numberOfRowsAffected;

    }
}
