/*
 * Lists the stored events of one alert type for one machine and, for the engine-off type, opens a
 * route from the user to the machine's last known position. onCreate picks a label formatter, an
 * alert store and a location store by the machine's runtime class, then AlertDataTask loads the
 * events off the UI thread. showAlertLogList binds them through AlertListAdapter and starts a
 * count task whose result drives handleAlertCountNotification. The map button runs permission,
 * network and provider checks, LatestLocationTask, a location handler and an accuracy check. These
 * steps share state through fields such as alertList, tractorLocation, userLocation and gpsDialog.
 */
package com.wellatec.jdlinkmobile.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.appcompat.app.AppCompatActivity;

import com.wellatec.jdlinkmobile.R;

import app.database.CombineAlertStore;
import app.database.CombineLocationDao;
import app.database.CombineSettingsDb;
import app.database.JobTimerClearRepository;
import app.database.LocationDao;
import app.database.TractorAlertStore;
import app.model.AlertRecord;
import app.model.CombineAlert;
import app.model.CombineMachine;
import app.model.DateTimeRecord;
import app.model.LocalizedStrings;
import app.model.Machine;
import app.model.TractorMachine;
import app.util.AppHelper;
import app.core.common.service.DataConnectionHelper;
import app.state.AppState;
import app.util.BadgeUtils;
import app.util.DateUtils;
import app.util.Logger;
import app.util.NotificationUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

//Shows all the events associated with an alert type.
public class AlertLogActivity extends AppCompatActivity 
{

    /**
     * Static because the static handleAlertCountNotification logs under it as well.
     */
    private final static String TAG = AlertLogActivity.class.getSimpleName();
    private LocationManager locationManager = null;
    /**
     * Machine whose alerts are listed, taken from the intent extra or else from
     * AppState.selectedMachine. Its class (TractorMachine or CombineMachine) decides which
     * formatter and stores onCreate installs, and each AlertDataTask copies it when constructed.
     */
    private Machine machine;
    /**
     * Written by AlertDataTask on a background thread and read on the UI thread by the adapter and
     * showAlertLogList. It stays null when the load throws, and null is shown as the no-alert
     * message.
     */
    private ArrayList<AlertRecord> alertList;
    private TextView headerTextView;
    private String alertType;
    /**
     * Location store read only by LatestLocationTask; onCreate sets it by machine class, so it is
     * null when there is no bundle or the machine is of another class.
     */
    private LocationDao alertHelper;
    private JobTimerClearRepository alertDataSource;
    /**
     * Supplies the header text through getAlertLabel; onCreate sets it only for the two machine
     * classes, and setHeaderText needs it non-null.
     */
    private AlertRecord alertFormatter;
    /**
     * Count returned by countByMachine, which handleAlertCountNotification subtracts from the
     * global notification count.
     */
    private int updatedAlertCount;
    /**
     * Copied from AppState.selectedMachine in initViews, before onCreate reads the intent extra,
     * so the location lookup uses this value even when the extra carries a different machine.
     */
    private Machine staticTractor;
    /**
     * Destination for showDirection, set by LatestLocationTask; null after the lookup means no
     * location is stored for the machine.
     */
    private DateTimeRecord tractorLocation;
    private ListView alertListView;
    private TextView messageTextView;
    private Button seeMapButton;
    /**
     * Origin for showDirection, taken from the handler message; its accuracy decides between
     * directions and the low-accuracy dialog.
     */
    private Location userLocation;
    /**
     * The only Message.what value the location handler acts on; the value is 0.
     */
    private static int MSG_WHAT_LOCATION_FOUND = 0;
    private ProgressDialog progressDialog;
    /**
     * Created empty in initViews so checkUserLocation can call isShowing before any low-accuracy
     * dialog exists; showGpsOffDialog replaces it with the real dialog.
     */
    private Dialog gpsDialog;
    /**
     * Status labels resolved once in initViews so getView reads fields instead of resources for
     * every row.
     */
    private String activeLabel;
    private String deactivatedLabel;
    private String activeSimCardLabel;
    private String deActiveSimCardLabel;
    private String activeSimCoverLabel;
    private String deActiveSimCoverLabel;
    private String activeBatteryLabel;
    private String deActiveBatteryLabel;
    private String serviceDueLabel;
    private String serviceDoneLabel;
    private String jobTimerClearedLabel;
    private String keyRemovedLabel;
    /**
     * Set to 999 or 555 just before a settings screen is launched and read when it returns,
     * because the launcher callback receives no request code of its own.
     */
    private int pendingRequestCode;
    /**
     * Registered as a field initializer because AndroidX requires registerForActivityResult before
     * the activity reaches STARTED and throws IllegalStateException if it is called later.
     */
    private androidx.activity.result.ActivityResultLauncher<Intent> settingsLauncher =
            registerForActivityResult(new androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult(),
                    new ActivityResultCallback<ActivityResult>() {
                        @Override
                        public void onActivityResult(ActivityResult result) {
                            // The result code is ignored; the handler re-checks the current device
                            // state, since the user may change settings whether or not the screen
                            // reports success.
                            handleSettingsResult(pendingRequestCode);
                        }
                    });

    /**
     * Both hold this activity and are assigned at the start of onCreate; initViews and every
     * dialog helper dereference them, so none of them may run before that.
     */
    private Context context;
    private Activity activity;

    /**
     * Selects which store call AlertDataTask makes in the background and how its onPostExecute
     * reacts.
     */
    enum AlertRequestType
    {
        /**
         * Loads the event list into alertList, then shows it through showAlertLogList.
         */
        GET_ALERT_LIST_FOR_MACHINE,
        /**
         * Runs countByMachine for the machine and type and hands the count to
         * handleAlertCountNotification.
         */
        UPDATE_ALERT_AS_SEEN_IN_DB,
        /**
         * Passes the current alertList to dedupe; onPostExecute then decides by the alertList
         * field, not by the returned value.
         */
        CLEAR_ALERTS_FOR_MACHINE_OF_TYPE
    }

    //Handle result of settings page (data connection or location)
    private void handleSettingsResult(int requestCode) {
        // Code 999 follows the general settings screen: data connection is checked first, then the
        // location provider. For example, if the user turns on data but location is still off, the
        // location dialog opens and its own round trip returns with 555.
        switch (requestCode) {
            case 999: {
                // Check if Data Connection is enabled or not.
                if (AppHelper.isNetworkConnected(context)) {
                    // Check if Location is On or OFf
                    if (!isLocationProviderEnabled()) {
                        showLocationOnDialog(context);
                    } else {
                        fetchLatestLocation();
                    }
                } else {
                    showDataConnectionDialog(context);
                }

                break;
            }
            // Code 555 follows the location settings screen; the network is not checked again
            // here.
            case 555: {
                if (!isLocationProviderEnabled()) {
                    showLocationOnDialog(context);
                } else {
                    fetchLatestLocation();
                }
                break;
            }
            // Any other code is ignored; pendingRequestCode starts at 0, so a callback before any
            // dialog has set it lands here.
            default: {

                break;
            }
        }
    }

    // Check if ACCESS_FINE_LOCATION permission is already granted. If not, then ask for permission.
    private void checkLocationPermission() {
        // Check if ACCESS_FINE_LOCATION permission is granted
        if (androidx.core.content.ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            // With the permission already granted, the flow goes straight to the network and
            // location checks. Otherwise the rationale dialog or the direct request runs, and both
            // continue in onRequestPermissionsResult.
            checkNetworkAndLocationSettings();
        } else {
            // Provide an additional rationale to the users. This would happen if
            // the users denied the request previously but didn't check the
            // "Never ask again" checkbox.
            if (androidx.core.app.ActivityCompat.shouldShowRequestPermissionRationale(activity,
                    Manifest.permission.ACCESS_FINE_LOCATION)) {
                Logger.info(TAG,
                        "in check ACCESS_FINE_LOCATION Permission. in shouldShowRequestPermissionRationale");
                showPermissionRationaleDialog();
            } else {
                Logger.info(TAG,
                        "in check ACCESS_FINE_LOCATION Permission. else shouldShowRequestPermissionRationale");
                requestLocationPermission();
            }
        }
    }

    // Get the Latest Location of the machine.
    private class LatestLocationTask extends AsyncTask<Void, Void, Void> {

        /**
         * Tag for this task's log lines, separate from the activity's TAG.
         */
        private final String tag = LatestLocationTask.class.getSimpleName();

        /**
         * Reads the latest stored location of staticTractor from alertHelper. Any exception,
         * including one from a null staticTractor or alertHelper, is caught, and tractorLocation
         * keeps its earlier value, which is null on the first press.
         */
        @Override
        protected Void doInBackground(Void... params) {
            try {
                Logger.info(tag, "in doInBackground in AsyncGetLatestLocation" + staticTractor.getName());
                tractorLocation = alertHelper.getLatestLocation(staticTractor);
            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        /**
         * Runs on the UI thread. With a machine location it keeps the progress dialog open and
         * waits for the user's location; without one it closes the dialog and shows the
         * not-available message with the machine's name.
         */
        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            Logger.info(tag, "in onPostExecute");

            if (tractorLocation != null) {
                Logger.info(tag,
                        "in onPostExecute got mLatestLocationOfMachine Tractor Location. calling getUserLocation(): " +
                                tractorLocation.getLatitude() + " ---- " + tractorLocation.getLongitude());
                requestUserLocation();
            } else {
                Logger.info(tag,
                        "in onPostExecute null mLatestLocationOfMachine. Tractor Location not found");
                cancelProgressDialog();
                showMessage(context.getString(R.string.location_info_not_available_for)
                        + " " + staticTractor.getName());
            }
        }
    }

    // Request the user's Current Location.
    private void requestUserLocation() {
        // The no-argument Handler binds to the calling thread's Looper; this method is called from
        // onPostExecute, so messages are handled on the UI thread, where views and dialogs may be
        // touched.
        Handler locationHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                Logger.debug(TAG,
                        "Into handleMessage()");
                // Only a message whose what is 0 and whose obj is a non-null Location moves on;
                // anything else is only logged and the progress dialog stays open. The cast throws
                // if obj holds another type.
                if (msg != null && msg.what == MSG_WHAT_LOCATION_FOUND) {
                    userLocation = (Location) msg.obj;
                    if (userLocation != null) {
                        Logger.info(TAG,
                                "in getUserLocation. got lat: "
                                        + userLocation.getLatitude()
                                        + " long: " + userLocation.getLongitude());
                        // Accuracy is checked before the progress dialog is cancelled, so the
                        // low-accuracy dialog may open while the progress dialog is still closing.
                        checkUserLocation();
                        cancelProgressDialog();
                    } else {
                        Logger.info(TAG,
                                "in getUserLocation. userLocation null");
                    }
                } else {
                    Logger.debug(TAG,
                            "in getUserLocation. in else of - msg != null && msg.what == MSG_WHAT_HANDLER_LOCATION_FOUND");
                }
            }
        };

        // Each call registers a new handler with the shared DataConnectionHelper instance, which
        // is what delivers the location message to handleMessage.
        DataConnectionHelper dataConHelper = DataConnectionHelper.getInstance(context);
        dataConHelper.registerHandler(locationHandler);
    }

    //Show directions if the user's location is accurate enough, else ask the user
    private void checkUserLocation() {
        // Location.getAccuracy gives a radius in meters, and 0 means no accuracy is known.
        // Example: 30 opens directions at once, while 50 or 80 asks the user first. A fix with
        // accuracy 0 counts as accurate.
        float ACCURACY = userLocation.getAccuracy();

        Logger.info(TAG, "in checkUserLocation. accuracy: " + ACCURACY);

        if (ACCURACY < 50) {
            showDirection();
        } else {
            Logger.info(TAG,
                    "in checkUserLocation in else");
            // Keeps a second dialog from stacking when another low-accuracy fix arrives while the
            // first dialog is still open.
            if (!gpsDialog.isShowing()) {
                Logger.info(TAG,
                        "in checkUserLocation in else. showing diaog");
                showGpsOffDialog(context);
            }
        }
    }

    // Get the Latest Location of the machine.
    private void fetchLatestLocation() {
        // The task queries the machine's location in the background; the dialog is shown
        // cancelable so the user can back out while both locations are awaited.
        LatestLocationTask locationTask = new LatestLocationTask();
        locationTask.execute();
        showProgressDialog(true);
    }

    // Handle Alert Count Notification
    static void handleAlertCountNotification(Context context, Machine machine, int updatedAlertCount) {
        // Lowers the stored global count by the alerts just viewed and rebuilds the notification
        // and badge. Example: stored 5, updated 3 gives remaining 2, so the count is saved as 2,
        // notification 999 says "2" plus the message, and the badge shows 2. With stored 3 and
        // updated 3 the result is 0: the count is reset, the notification cancelled and the badge
        // removed. With stored 2 and updated 3 the result is -1, which is handled like zero and
        // also logged as an error.
        int globalNotiCount = NotificationUtils.getNotificationCount(context);

        Logger.info(TAG,
                "in handleAlertCount_NOTI_BADGE. updatedAlertCount:" + updatedAlertCount + "\t\tglobalNotiCount:" + globalNotiCount);

        // subtract all the current displayed alert count from the global alert count
        int remainingNotiCount = globalNotiCount - updatedAlertCount;

        Logger.info(TAG,
                "in handleAlertCount_NOTI_BADGE. remainingNotiCount" + remainingNotiCount);

        if (remainingNotiCount > 0) {
            NotificationUtils.setNotificationCount(context, remainingNotiCount);

            String title = context.getString(R.string.alert_received_title);
            String message = remainingNotiCount + " " + context.getString(R.string.notification_msg);

            // FLAG_ACTIVITY_NEW_TASK lets the intent start from any Context, as this static method
            // may receive one; the extra marks that AlertActivity was opened from the
            // notification.
            Intent intent = new Intent(context, AlertActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setAction("com_jd_activity.ACTION_ALERT_RECEIVED");
            intent.putExtra("KEY_IS_STARTED_FROM_NOTIFICATION", true);

            // Overwrites the shared selected machine, which this activity's initViews and onCreate
            // fallback also read.
            AppState.selectedMachine = machine;

            // Uses the same id 999 that the other branches cancel, so one summary notification is
            // replaced rather than added to.
            NotificationUtils.showNotification(context, 999,
                    null, title, message, false, true, intent, remainingNotiCount,
                    false, false, false);

            // Set the updated alert count
            BadgeUtils.setBadgeCount(context, remainingNotiCount);

            // Since only Alert count is only there, set the same in badge count
            BadgeUtils.setBadgeCount(context, remainingNotiCount);
        }
        else if (remainingNotiCount == 0) {
            // Nothing remains unviewed, so the count, notification and badge are all cleared.
            NotificationUtils.setNotificationCount(context, 0);
            NotificationUtils.cancelNotification(context, 999);

            // Clear the Alert count
            BadgeUtils.setBadgeCount(context, 0);

            // Nothing is there, so clear the whole Badge count
            BadgeUtils.removeBadge(context);
        } else {
            // A negative remainder is clamped to zero and handled like the zero branch.
            Logger.error(TAG,
                    "in else. remainingNotiCount in minus. less than 0");
            NotificationUtils.setNotificationCount(context, 0);
            NotificationUtils.cancelNotification(context, 999);

            Logger.error(TAG,
                    "in handleAlertCount_NOTI_BADGE. Remaining notification count is < 0 - " + remainingNotiCount + "  Setting 0 in prefs");

            // Clear the Alert count and, correspondingly, the badge count
            BadgeUtils.setBadgeCount(context, 0);
            BadgeUtils.removeBadge(context);
        }
    }

    // Initialize activity views and data
    private void initViews() {
        // Runs after setContentView and after context is assigned; it resolves the labels, binds
        // the views and creates the dialogs that later code calls isShowing on.
        activeLabel = context.getString(R.string.active_label);
        deactivatedLabel = context.getString(R.string.deactivated_label);
        activeSimCardLabel = context.getString(R.string.active_sim_card_label);
        deActiveSimCardLabel = context.getString(R.string.de_active_sim_card_label);
        activeSimCoverLabel = context.getString(R.string.active_sim_cover_label);
        deActiveSimCoverLabel = context.getString(R.string.de_active_sim_cover_label);
        activeBatteryLabel = context.getString(R.string.active_battery);
        deActiveBatteryLabel = context.getString(R.string.de_active_battery);
        serviceDueLabel = context.getString(R.string.service_due);
        serviceDoneLabel = context.getString(R.string.service_done);
        jobTimerClearedLabel = context.getString(R.string.job_timer_cleared);
        keyRemovedLabel = context.getString(R.string.key_removed);

        headerTextView = (TextView) findViewById(R.id.tv_header_alert_detail);
        alertListView = (ListView) findViewById(R.id.list_view_alert_detail);
        messageTextView = (TextView) findViewById(R.id.tv_show_msg_alert_log);
        seeMapButton = (Button) findViewById(R.id.btn_btm_alert_log_see_map);
        // Read here, before onCreate has looked at the intent extra; see the staticTractor field.
        staticTractor = AppState.selectedMachine;

        progressDialog = new ProgressDialog(context);

        // The LocationManager is obtained through the application context rather than the
        // activity.
        locationManager = (LocationManager) this.context
                .getApplicationContext().getSystemService(
                        Context.LOCATION_SERVICE);

        gpsDialog = new Dialog(context);
    }

    // Set text in header
    private void setHeaderText(String alertType) {
        // Maps the alert type to its localized header text; alertFormatter must already be set.
        headerTextView.setText(alertFormatter.getAlertLabel(context, alertType));
    }

    // Show a message and hide the map button
    private void showMessage(String message) {
        // INVISIBLE rather than GONE keeps the map button's space in the layout.
        messageTextView.setText(message);
        messageTextView.setVisibility(View.VISIBLE);
        seeMapButton.setVisibility(View.INVISIBLE);
    }

    // Alert log adapter class.
    class AlertListAdapter extends BaseAdapter {

        /**
         * Inflater obtained once from the activity context and reused for every row.
         */
        LayoutInflater inflater;
        /**
         * Reassigned on every getView call, so these hold only the most recently bound row's
         * views.
         */
        TextView srNoView, dateView, timeView, hourMeterView, statusView;

        /**
         * Stored dates are eight digits in day, month, year order; they are reparsed and shown
         * with dashes between the parts.
         */
        SimpleDateFormat inputDateFormat = new SimpleDateFormat(
                "ddMMyyyy", Locale.getDefault());
        SimpleDateFormat displayDateFormat = new SimpleDateFormat(
                "dd-MM-yyyy", Locale.getDefault());

        AlertListAdapter() {
            inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        }

        @Override
        public int getCount() {
            // showAlertLogList builds this adapter only for a non-empty list, so alertList is
            // non-null while the adapter is in use.
            return alertList.size();
        }

        @Override
        public AlertRecord getItem(int position) {
            return alertList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id; the list offers no stable ids.
            return position;
        }

        // Check if event's status should be displayed as Active (instead of "Deactivate").
        private boolean isStatusActive(AlertRecord alert) {
            // True selects activeLabel. engine-off is always active; battery presence and GPS
            // antenna are active at status 0; the listed warning types are active at status 1; any
            // other type is false. getView labels sim_card_tamper, sim_cover_tamper,
            // vehicle_battery_presence, service_due, job_timer_cleared and key_removed itself, so
            // this result is used only for the other types.
            if ("vehicle_moving_engine_off".equalsIgnoreCase(alertType)) {
                return true;
            } else if ("vehicle_battery_presence".equalsIgnoreCase(alertType)) {
                return (alert.getStatus() == 0);
            } else if ("gps_antena_tampered".equalsIgnoreCase(alertType)) {
                return (alert.getStatus() == 0);
            }
            else if ("battery_charge_error".equalsIgnoreCase(alertType)) {
                return (1 == alert.getStatus());
            } else if ("engine_oil_pressure_low".equalsIgnoreCase(alertType)) {
                return (1 == alert.getStatus());
            } else if ("air_filter_restrict".equalsIgnoreCase(alertType)) {
                return (1 == alert.getStatus());
            } else if ("engine_coolant_temperature_high".equalsIgnoreCase(alertType)) {
                return (1 == alert.getStatus());
            } else if ("low_fuel_level".equalsIgnoreCase(alertType)) {
                return (1 == alert.getStatus());
            } else if ("job_timer_cleared".equalsIgnoreCase(alertType)) {
                return (1 == alert.getStatus());
            } else if ("service_due".equalsIgnoreCase(alertType)) {
                return (1 == alert.getStatus());
            } else if ("fuel_level_change".equalsIgnoreCase(alertType)) {
                return (1 == alert.getStatus());
            }
            else if ("vehicle_not_moving_engine_on".equalsIgnoreCase(alertType)) {
                return (1 == alert.getStatus());
            } else if ("job_timer_cleared".equalsIgnoreCase(alertType)) {
                return true;
            } else if ("key_removed".equalsIgnoreCase(alertType)) {
                return true;
            } else
                return false;
        }

        /**
         * A fresh row is inflated on every call and arg1 is not reused, so each row's layout can
         * follow that alert's seen status.
         */
        @Override
        public View getView(int position, View arg1, ViewGroup arg2) {
            View view = null;

            AlertRecord alert = alertList
                    .get(position);

            // The seen status is compared as the string "0": "0" gives the silver row, and any
            // other value, null included, gives the plain row.
            if (String.valueOf(0).equalsIgnoreCase(alert.getSeenStatus())) {
                Logger.info(TAG, "in if unseen event");
                view = inflater.inflate(R.layout.alert_log_list_row_silver,
                        alertListView, false);
            } else {
                Logger.info(TAG, "in else unseen event");
                view = inflater.inflate(R.layout.alert_log_list_row,
                        alertListView, false);
            }

            srNoView = (TextView) view
                    .findViewById(R.id.tv_sr_no);
            dateView = (TextView) view
                    .findViewById(R.id.tv_date);
            timeView = (TextView) view
                    .findViewById(R.id.tv_time);
            hourMeterView = (TextView) view.findViewById(R.id.tv_hour_meter);
            statusView = (TextView) view
                    .findViewById(R.id.tv_alert_status);

            String formattedDate = null;
            String formattedTime = null;

            // A null date or one in another format makes parse throw, leaving formattedDate null,
            // so the stored string is shown unchanged.
            try {
                Date date = inputDateFormat.parse(alert.getDate());
                formattedDate = displayDateFormat.format(date);
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (TextUtils.isEmpty(formattedDate))
                dateView.setText(alert.getDate());
            else
                dateView.setText(formattedDate);

            // If formatting throws, formattedTime stays null and the time cell shows empty text.
            try {
                formattedTime = DateUtils
                        .formatTime12h(alert.getTime());
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Serial numbers are 1-based: position 0 shows "1".
            srNoView.setText(String.valueOf(position + 1));
            timeView.setText(formattedTime);

            // The stored hour meter string is parsed and shown with one decimal, so "1234.56"
            // becomes "1234.6" under a dot-decimal locale. The parse is not inside a try, so the
            // value must be a parsable number.
            Logger.info(TAG, "in getView(). HourMeterValue: " + alert.getHourMeter());

            //A locale influenced by the user's system settings is used to format the numbers.
            //Consider taking the user's locale or English locale directly.
            hourMeterView.setText(String.format(Locale.getDefault(), "%.1f", Float.parseFloat(alert.getHourMeter())));


            // set status string text
            if ("sim_card_tamper".equalsIgnoreCase(alertType)) {
                // Tamper and battery types show their own active label at status 0 and the
                // de-active label otherwise.
                if (alert.getStatus() == 0) {
                    statusView.setText(activeSimCardLabel);
                } else {
                    statusView.setText(deActiveSimCardLabel);
                }
            } else if ("sim_cover_tamper".equalsIgnoreCase(alertType)) {
                if (alert.getStatus() == 0) {
                    statusView.setText(activeSimCoverLabel);
                } else {
                    statusView.setText(deActiveSimCoverLabel);
                }
            } else if ("vehicle_battery_presence".equalsIgnoreCase(alertType)) {
                if (alert.getStatus() == 0) {
                    statusView.setText(activeBatteryLabel);
                } else {
                    statusView.setText(deActiveBatteryLabel);
                }
            } else if ("service_due".equalsIgnoreCase(alertType)) {
                // For service_due, status 0 shows the done label and any other status shows the
                // due label.
                if (alert.getStatus() == 0) {
                    statusView.setText(serviceDoneLabel);
                } else {
                    statusView.setText(serviceDueLabel);
                }
            } else if ("job_timer_cleared".equalsIgnoreCase(alertType)) {
                // Job-timer and key-removed rows show the same label whatever the status.
                if (alert.getStatus() == 0) {
                    statusView.setText(jobTimerClearedLabel);
                } else {
                    statusView.setText(jobTimerClearedLabel);
                }
            }else if ("key_removed".equalsIgnoreCase(alertType)) {
                if (alert.getStatus() == 0) {
                    statusView.setText(keyRemovedLabel);
                } else {
                    statusView.setText(keyRemovedLabel);
                }
            }else {
                // Every remaining type falls back to the generic active or deactivated label
                // chosen by isStatusActive.
                if (isStatusActive(alert)) {
                    statusView.setText(activeLabel);
                } else {
                    statusView.setText(deactivatedLabel);
                }

            }
            return view;
        }
    }

    // Check if GPS/Location is ON
    private boolean isLocationProviderEnabled() {
        // Returns true when either GPS or the network provider is on; network alone passes, and
        // the accuracy check decides later whether the fix is good enough.
        return (locationManager
                .isProviderEnabled(LocationManager.GPS_PROVIDER) || locationManager
                .isProviderEnabled(LocationManager.NETWORK_PROVIDER));
    }

    // Show Alert log in a list.
    private void showAlertLogList() {
        // A non-empty list gets an adapter and then the count task; a null or empty list shows the
        // no-alert message and hides the column header.
        if (alertList != null && alertList.size() > 0) {
            Logger.info(TAG, "in showAlertLogList. in if");

            // Inflate the list
            AlertListAdapter adapter = new AlertListAdapter();

            // Setup the adapter
            alertListView.setAdapter(adapter);

            // Once Alert data is loaded, mark it as seen in database
            AlertDataTask alertDataTask = new AlertDataTask(
                    AlertRequestType.UPDATE_ALERT_AS_SEEN_IN_DB, alertType);
            // Started only after the adapter is set, so the count is taken once the events are on
            // screen, and its onPostExecute updates the notification and badge.
            alertDataTask.execute();
        } else {
            Logger.info(TAG, "No alerts! in showAlertLogList. in else");
            showMessage(context.getString(R.string.no_alert_msg));
            // The column header row is hidden when there are no rows to label.
            findViewById(R.id.heder_layout_included).setVisibility(
                    View.INVISIBLE);
        }
    }

    // Ask whether to show directions even though the GPS accuracy is low
    public void showGpsOffDialog(Context context) {

        // The parameter must be an Activity for the cast, and the finishing check keeps a dialog
        // from opening on a closing window. The new dialog replaces the gpsDialog field that
        // checkUserLocation tests, and any exception, including a failed cast, is swallowed.
        try {
            if (!((Activity) context).isFinishing()) {
                gpsDialog = new Dialog(AlertLogActivity.this.context);
                gpsDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                gpsDialog.setCanceledOnTouchOutside(false);

                gpsDialog.setContentView(R.layout.low_gps_still_want_track_dialog);
                // set the custom dialog components - text, image and button
                Button noButton = (Button) gpsDialog.findViewById(R.id.btn_no);
                Button yesButton = (Button) gpsDialog.findViewById(R.id.btn_yes);

                gpsDialog.show();

                noButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        gpsDialog.dismiss();
                    }
                });

                // Accepting proceeds with the low-accuracy fix: directions open, and then the
                // helper's data connection is started.
                yesButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        gpsDialog.dismiss();
                        try {
                            Logger.error(TAG,
                                    "GPS is turned off.");
                            showDirection();
                            DataConnectionHelper.getInstance(AlertLogActivity.this.context)
                                    .startDataConnection();
                        } catch (Exception e) {
                            Logger.error(TAG,
                                    "Not able to start data connection");
                            e.printStackTrace();
                        }
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Show Data connection Off dialog.
    private void showDataConnectionDialog(Context context) {
        // The finishing check casts the field context, while the dialog itself is built from the
        // parameter.
        try {
            if (!((Activity) this.context).isFinishing()) {
                final Dialog dialog = new Dialog(context);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.data_conn_on_dialog);
                dialog.show();
                Button noButton = (Button) dialog.findViewById(R.id.btn_no);
                final Button yesButton = (Button) dialog
                        .findViewById(R.id.btn_yes);

                noButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });

                yesButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        try {
                            Intent intent = new Intent(
                                    Settings.ACTION_SETTINGS);

                            // Stored before launch so that handleSettingsResult takes the 999
                            // branch when the settings screen returns.
                            pendingRequestCode = 999;
                            // If no activity handles the settings intent, launch throws
                            // ActivityNotFoundException, which is caught and logged.
                            settingsLauncher.launch(intent);

                        } catch (Exception e) {
                            Logger.error(TAG,
                                    "Not able to start data connection");
                            e.printStackTrace();
                        }
                    }
                });

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // if Location(GPS) is OFF, show this dialog to turn ON.
    private void showLocationOnDialog(Context context) {
        // The dialog offers the location settings screen; its round trip comes back to
        // handleSettingsResult as 555.
        try {

            if (!((Activity) this.context).isFinishing()) {
                final Dialog dialog = new Dialog(context);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.location_on_dialog);
                dialog.show();
                Button noButton = (Button) dialog.findViewById(R.id.btn_no);
                final Button yesButton = (Button) dialog
                        .findViewById(R.id.btn_yes);

                noButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });

                yesButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();

                        try {
                            Logger.error(TAG,
                                    "GPS is turned off.");

                            Intent intent = new Intent(
                                    Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                            // Stored before launch so that the return takes the 555 branch, which
                            // re-checks only the location provider.
                            pendingRequestCode = 555;
                            settingsLauncher.launch(intent);

                        } catch (Exception e) {
                            Logger.error(TAG,
                                    "Not able to start data connection");
                            e.printStackTrace();
                        }
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Show the user the directions to the Tractor location.
    private void showDirection() {

        // userLocation must be non-null; when it is, tractorLocation is too, because
        // requestUserLocation runs only after the machine's location was found. The maps URI
        // carries saddr as user latitude,longitude and daddr as machine latitude,longitude, for
        // example saddr=1.5,2.5&daddr=1.6,2.6.
        Logger.info(TAG, "in showDirection");

        if (userLocation != null) {
            Logger.info(TAG,
                    "in showDirection. navigating to map apptractor Latitude " +
                            tractorLocation
                                    .getLatitude() + "  tractor Longitude" + tractorLocation.getLongitude());

            try {
                Intent navtoAppIntent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("http://maps.google.com/maps?saddr="
                                + userLocation.getLatitude() + ","
                                + userLocation.getLongitude() + "&daddr="
                                + tractorLocation.getLatitude() + ","
                                + tractorLocation.getLongitude()));


                // ACTION_VIEW goes to whatever app handles the URI; on ActivityNotFoundException
                // the same URI is tried once more, and if that also fails a no-app toast is shown.
                startActivity(navtoAppIntent);
            } catch (ActivityNotFoundException activityEx) {
                try {
                    Intent ensueNavtoAppIntent = new Intent(Intent.ACTION_VIEW,
                            Uri.parse("http://maps.google.com/maps?saddr="
                                    + userLocation.getLatitude() + ","
                                    + userLocation.getLongitude() + "&daddr="
                                    + tractorLocation.getLatitude() + ","
                                    + tractorLocation.getLongitude()));
                    startActivity(ensueNavtoAppIntent);
                } catch (ActivityNotFoundException execptionEx) {
                    execptionEx.printStackTrace();
                    Toast.makeText(
                            context,
                            context.getString(R.string.no_app_msg),
                            Toast.LENGTH_LONG).show();
                }
                activityEx.printStackTrace();
            }
        } else {
            Logger.info(TAG, "in showDirection. null");
            showMessage(context.getString(R.string.no_location_info_available));
        }
    }

    /**
     * Runs one store operation chosen by requestType in doInBackground and updates the UI in
     * onPostExecute; any exception in the background step makes the result null.
     */
    class AlertDataTask extends AsyncTask<Void, Void, Object> {
        AlertRequestType requestType;
        Machine machine;
        String alertType;

        public AlertDataTask(AlertRequestType requestType, String alertType) {

            this.requestType = requestType;
            // Copied at construction, so a later change to the activity's machine field does not
            // affect a task already created.
            this.machine = AlertLogActivity.this.machine;
            this.alertType = alertType;
        }

        @Override
        protected Object doInBackground(Void... params) {
            Object objectToReturn = null;

            try {
                // For the list request the result is also written straight into alertList, which
                // onPostExecute and the adapter read.
                switch (requestType) {
                    case GET_ALERT_LIST_FOR_MACHINE:
                        alertList = alertDataSource.findByMachine(
                                machine, alertType);

                        objectToReturn = alertList;
                        break;
                    case UPDATE_ALERT_AS_SEEN_IN_DB:
                        // Uses the activity's alertType field rather than the task's own; the
                        // calls shown pass the same value for both.
                        updatedAlertCount = alertDataSource.countByMachine(
                                machine, AlertLogActivity.this.alertType);
                        Logger.info(TAG,
                                "in doInback UPDATE_ALERT_AS_SEEN_IN_DB. mUpdatedAlertCount: "
                                        + updatedAlertCount);
                        objectToReturn = updatedAlertCount;

                        break;
                    case CLEAR_ALERTS_FOR_MACHINE_OF_TYPE:
                        Logger.info(TAG,
                                "in doInback CLEAR_ALERTS_FOR_MACHINE_OF_TYPE");

                        // Only the return value carries dedupe's output; alertList itself is not
                        // reassigned here.
                        objectToReturn = alertDataSource.dedupe(alertList);

                        break;

                    default:
                        break;
                }
            } catch (Exception e) {
                Logger.debug(TAG,
                        "in Exception in AsyncGetData");
                e.printStackTrace();
            }

            return objectToReturn;
        }

        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);

            // Runs on the UI thread once doInBackground finishes, so views may be updated here.
            switch (requestType) {
                case GET_ALERT_LIST_FOR_MACHINE:
                    // The result is ignored; showAlertLogList reads the alertList field set in the
                    // background.
                    showAlertLogList();
                    break;
                case UPDATE_ALERT_AS_SEEN_IN_DB:
                    // Null means the count query threw; the notification is then left untouched,
                    // and the check also avoids unboxing null into the int.
                    if (result == null) {
                        break;
                    }
                    updatedAlertCount = (Integer) result;
                    Logger.info(TAG, "in onPostExecute UPDATE_ALERT_AS_SEEN_IN_DB");
                    handleAlertCountNotification(context, machine, updatedAlertCount);
                    break;
                case CLEAR_ALERTS_FOR_MACHINE_OF_TYPE:
                    Logger.info(TAG, "in onPostExecute CLEAR_ALERTS_FOR_MACHINE_OF_TYPE");
                    // The decision uses alertList as it stands, not the deduplicated value passed
                    // in as the result.
                    if (alertList != null && alertList.size() > 0) {
                        Logger.error(TAG,
                                "in onPostExecute CLEAR_ALERTS_FOR_MACHINE_OF_TYPE. in mAlertMachineListForTractorByType.size() > 0");
                        // Show the list
                        showAlertLogList();
                    } else {
                        showMessage(context.getString(R.string.alerts_cleared));
                    }

                    break;

                default:
                    break;
            }
        }
    }

    // Show the progress dialog
    private void showProgressDialog(boolean cancelable) {

        // Does nothing while the dialog is already showing, so repeated map presses do not reopen
        // it; the message and title are set again each time it is shown.
        try {
            Logger.info(TAG, "in showProgressDialog");
            if (progressDialog != null && !progressDialog.isShowing()) {
                // set message of the dialog
                progressDialog
                        .setMessage(context
                                .getString(R.string.progress_dialog_msg));

                progressDialog.setCancelable(cancelable);
                progressDialog.setTitle(context
                        .getString(R.string.progress_dialog_title));
                // show it
                progressDialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // cancel the progress dialog
    private void cancelProgressDialog() {
        Logger.info(TAG, "in cancelProgressDialog");
        try {
            // Skipped while the activity is finishing, since the dialog's window is then being
            // torn down.
            if (!((Activity) this.context).isFinishing()) {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.cancel();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /*
     * ======================== Location Permission Methods
     * ================================
     */

    // Show the Permission Rationale dialog with appropriate message for location.
    private void showPermissionRationaleDialog() {

        // Offers the permission again or leaves: one path calls requestLocationPermission, the
        // other closes the activity.
        try {

            if (!((Activity) this.context).isFinishing()) {
                Logger.info(TAG,
                        "in showRequirePermissionPopUp. showing dialog");

                final Dialog dialog = new Dialog(context);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.require_permission_dialog);

                TextView dialogMsgView = (TextView) dialog
                        .findViewById(R.id.tv_dialog_message);
                dialogMsgView.setText(context
                        .getString(R.string.require_location_permission_text));

                dialog.show();

                // The view with id btn_no_require_permission requests the permission. The view
                // with id btn_yes_require_permission finishes the activity.
                Button yesButton = (Button) dialog
                        .findViewById(R.id.btn_no_require_permission);
                Button noButton = (Button) dialog
                        .findViewById(R.id.btn_yes_require_permission);

                yesButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        Logger.info(TAG,
                                "in showRequirePermissionPopUp. Dialog YES clicked");
                        dialog.dismiss();
                        // Send request to grant Location Permission
                        requestLocationPermission();
                    }
                });

                noButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Logger.info(TAG,
                                "in showRequirePermissionPopUp. Dialog NO clicked");
                        dialog.dismiss();

                        finish();
                    }
                });
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    // Send request to grant Location Permission
    private void requestLocationPermission() {
        // No explanation needed; request the permission.
        // The callback method gets the result of the request.

        androidx.core.app.ActivityCompat.requestPermissions(
                activity,
                new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                94);
    }


    // Callback with the request from calling requestPermissions(...)
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        // Code 94 is the one passed by requestLocationPermission. An empty grantResults array
        // counts as a denial, and a denial is only logged: the activity stays open with its list.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Make sure it's our original ACCESS_FINE_LOCATION request
        switch (requestCode) {
            case 94: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Logger.info(TAG,
                            "ACCESS_FINE_LOCATION permission was granted");

                    // permission was granted. Check if network and location enabled.
                    checkNetworkAndLocationSettings();

                } else {
                    Logger.warning(TAG,
                            "ACCESS_FINE_LOCATION permission denied. in else in onRequestPermissionsResult. Finishing activity");

                }
                break;
            }
        }
    }

    /*
     * ======================== END Location Permission Methods
     * ================================
     */

    // Check if network is connected and also user's GPS is turned ON.
    private void checkNetworkAndLocationSettings() {
        // After the permission is granted, the network is checked first and then the location
        // providers; each failure opens the matching settings dialog, and only when both pass does
        // the location lookup start.
        Logger.info(TAG,
                "in checkREAD_CONTACTSPermission");
        try {
            if (AppHelper.isNetworkConnected(context)) {
                // Check if Location is On or OFf
                if (!isLocationProviderEnabled()) {
                    showLocationOnDialog(context);
                } else {
                    fetchLatestLocation();
                }
            } else {
                showDataConnectionDialog(context);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Life cycle method called when activity is called from an intent.
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The layout must be set before initViews, which looks up its views.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.alert_log_layout);

        // Assigned before initViews and every helper that dereferences context or activity.
        context = this;
        activity = this;

        // Initialize views and other data
        initViews();

        // Set the Title on the ActionBar
        setTitle(context.getString(R.string.active_log_label));

        // Without extras, machine, the stores and alertType stay unset; the load task then throws
        // in the background, alertList stays null, and the no-alert message is shown.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            //If a tractor instance is passed, it's used.
            //In case no tractor instance is passed,
            //static tractor is set to use the tractor instance.
            machine = bundle.getParcelable("KEY_SELECTED_MACHINE_ALERT");
            if (machine == null) {
                Logger.error(TAG,
                        "Tractor null from Parcel so getting statically");

                machine = AppState.selectedMachine;
            }

                // The machine's class chooses the formatter, alert store and location store
                // together; any other class leaves all three null.
                if (machine instanceof TractorMachine) {
                    alertFormatter = new LocalizedStrings();

                    alertDataSource = TractorAlertStore
                            .getInstance(context);
                    alertHelper = CombineLocationDao.getInstance(context);
                } else if (machine instanceof CombineMachine) {
                    alertFormatter = new CombineAlert();

                    alertDataSource = CombineAlertStore
                            .getInstance(context);
                    alertHelper = CombineSettingsDb.getInstance(context);
                }

            // Get the Alert type (event) whose logs has to be shown.
            alertType = bundle.getString("KEY_SELECTED_ALERT_ON_ALERT_SCREEN");

            // Finish activity if Alert type is null.
            if (TextUtils.isEmpty(alertType)) {
                // finish() does not return from onCreate: the header and the load task below still
                // run with the empty type.
                Logger.error(TAG, "finishing as alert type null");
                finish();
            }

            // set alert name in the Header.
            setHeaderText(alertType);
        }

        // Show "Show Tractor location" button if the event being shown is "engine off".
        if ("vehicle_moving_engine_off".equalsIgnoreCase(alertType)) {
            // The map button is shown and wired only for the engine-off type; for other types it
            // keeps its layout visibility.
            seeMapButton.setVisibility(View.VISIBLE);
            seeMapButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    checkLocationPermission();
                }
            });
        }

        // Query database to fetch the list of events.
        AlertDataTask alertDataTask = new AlertDataTask(
                AlertRequestType.GET_ALERT_LIST_FOR_MACHINE, alertType);
        // The load starts last, after the stores and alertType are set; its onPostExecute shows
        // the list or the no-alert message.
        alertDataTask.execute();
    }
}
