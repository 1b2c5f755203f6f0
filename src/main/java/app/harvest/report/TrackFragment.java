/*
 * Shows machine positions on a Google map and asks machines for fresh positions by SMS. For one
 * machine, a recent stored fix is drawn at once; otherwise a query SMS is sent, its sent report
 * starts MachineLocationTask, which polls AppState once a second until that device's id appears or
 * a 120 s timeout clears the wait, and then draws the reply. In fleet mode each machine without a
 * recent stored fix gets one SMS, and FleetLocationTask waits until AppState.machineLocations
 * holds as many entries as SMS were sent, then draws replies or saved fixes. Day navigation reads
 * stored fixes from a location store chosen by machine type. The SMS receivers are registered only
 * between onResume and onPause.
 */
package app.harvest.report;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.SmsManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.view.ContextThemeWrapper;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import app.database.CombineLocationDao;
import app.database.CombineSettingsDb;
import app.database.LocationCache;
import app.database.LocationDao;
import app.model.DateTimeRecord;
import app.model.Machine;
import app.model.TractorMachine;
import app.sms.SmsSender;
import app.state.AppState;
import app.util.AppConstants;
import app.util.AppHelper;
import app.util.DateUtils;
import app.util.Logger;

import com.wellatec.jdlinkmobile.R;
import com.wellatec.jdlinkmobile.activity.TrackActivity;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

/**
 * The fragment is also the map-ready callback: initMap passes it to getMapAsync, and onMapReady
 * stores the map that every drawing and camera method checks for null. State is spread over
 * instance fields, static fields and AppState, and is shared between the UI thread, the two
 * AsyncTasks and the SMS receivers.
 */
@SuppressWarnings("deprecation")
public class TrackFragment extends Fragment implements OnMapReadyCallback {
    public static final String logTag = TrackFragment.class.getSimpleName();
    /**
     * Set from getResources in initViews; being static, it holds the resources of the most
     * recently created instance.
     */
    public static Resources resources;
    /**
     * Button texts that toggleMapType swaps in; both are read once in initViews.
     */
    public static String mapTypeLabel;
    public static String satTypeLabel;
    /**
     * Last dd-MM-yyyy text built by updateDateLabel; keeps its previous value when parsing fails.
     */
    public static String formattedDate;
    /**
     * Starts at 0, which is not MAP_TYPE_HYBRID, so the first toggle switches the map to hybrid.
     */
    int mapType;
    int redColor;
    int yellowColor;
    /**
     * initViews assigns a new value before any camera move, and that value is the default centre
     * used by onMapReady and onMachineSelected.
     */
    LatLng defaultLatLng = new LatLng(18.577844270649187, 73.92905216664076);
    /**
     * Zoom for a single fix; the default centre uses 17 in onMapReady and 12 in onMachineSelected.
     */
    float zoom = 18.0f;
    /**
     * Last started single-machine wait; cancelMachineQuery cancels it when the timeout fires.
     */
    private MachineLocationTask machineTask;
    /**
     * Passed to getLocationByDay. It starts at 1, advanceDay raises it without limit, and
     * retreatDay never lowers it below 1.
     */
    private int dayOffset = 1;

    /**
     * Chooses fleet mode in every display path; fleetSelectedTrack sets it, and nothing in this
     * class sets it back to false.
     */
    public boolean fleetSelected = false;
    /**
     * Both are set by the deliver receivers and reset by the sent receivers. When nothing arrives,
     * they choose between the 'delivered but no reply' text and the other message.
     */
    boolean fleetSmsDelivered = false;
    boolean smsDelivered = false;
    /**
     * Set when onCreateView runs before the map is ready; onMapReady then runs
     * loadSelectedLocation once and clears it.
     */
    boolean pendingCreate = false;

    /**
     * Loop conditions of the two wait tasks; the timeouts clear them, which ends the one-second
     * polling.
     */
    boolean waitingForReply = true;
    boolean waitingForFleet = true;
    /**
     * Result of isQ10SendRequiredForFleet; FleetLocationTask posts its 120 s timeout only when
     * this is true.
     */
    boolean q10SendRequired = false;
    // Only the first sent/delivered broadcast of a fleet update is acted on
    boolean fleetSentFlag = true;
    boolean fleetDeliveredFlag = true;

    /**
     * Copied from AppState.selectedMachine in onCreateView.
     */
    public Machine selectedMachine;
    /**
     * Tractor machines followed by combine machines from TrackActivity. It is built only when a
     * machine was selected; otherwise it stays null.
     */
    public ArrayList<Machine> machineList;

    GoogleMap googleMap;
    /**
     * Day in ddMMyyyy form, as updateDateLabel parses it; initViews and onMachineSelected reset it
     * to today.
     */
    public String selectedDate;

    TextView headerView;
    TextView dateView;
    TextView errorView;
    TextView navTimeView;
    TextView mapTypeView;

    Context context;

    /**
     * Palette that showLatestLocations cycles through; colorCount caches its length and must not
     * be zero there.
     */
    private int[] markerColors;
    private int colorCount;

    /**
     * Static, and replaced by each initViews call; getProgressDialog lets the tasks and receivers
     * reach it.
     */
    static ProgressDialog progressDialog;
    /**
     * Accumulated bar value. Each one-second tick adds 0.8333333, so the 120 ticks that fit in the
     * 120 s timeout come to about 100.
     */
    float progress;
    /**
     * All three are created in onCreateView on the main thread, so their runnables run there.
     * updateHandler carries the 120 s timeouts and the progress ticks, errorHandler the error-hide
     * timers, and delayHandler the delayed recentering.
     */
    Handler updateHandler;
    Handler errorHandler;
    Handler delayHandler;

    /**
     * Reassigned before each read: CombineLocationDao for a TractorMachine, CombineSettingsDb for
     * any other machine.
     */
    public LocationDao locationStore;
    public LocationCache fallbackStore;

    /**
     * Static accessor through which the receivers and inner tasks reach the shared dialog.
     */
    public static ProgressDialog getProgressDialog() {
        return progressDialog;
    }

    public static String getLogTag() {
        return logTag;
    }

    /**
     * Marker labels built here show only the record's time, in 12-hour form.
     */
    static String formatLocationName(DateTimeRecord location) {
        return DateUtils.formatTime12h(location.getTime());
    }

    /**
     * Inflates the layout, wires the views and starts map loading through initViews. It then draws
     * the selected machine's fix if the map is ready; otherwise pendingCreate defers the drawing
     * to onMapReady. With no selected machine, nothing is drawn.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.track_tab_layout, container, false);
        context = view.getContext();
        selectedMachine = AppState.selectedMachine;
        // Must exist before loadSelectedLocation runs, because that method posts the delayed
        // recentering on it.
        delayHandler = new Handler();
        initViews(view);
        if (selectedMachine != null) {
            if (googleMap != null) {
                loadSelectedLocation();
            } else {
                Logger.warn(logTag, "in onActivityCreated. mGoogleMap null, so activityCreatedTrack not called. It should get called later from onMapReady()");
                pendingCreate = true;
            }
        } else {
            Logger.warn(logTag, "in onActivityCreated. mSelectedMachine null. And mGoogleMap: " + googleMap);
        }
        return view;
    }

    /**
     * In fleet mode, shows every machine's fix for the current day offset. Otherwise it reads the
     * selected machine's stored fix for selectedDate and dayOffset, draws it as a yellow marker,
     * shows its time and centres on it. When the store returns null, the no-data message is shown
     * instead.
     */
    private void loadSelectedLocation() {
        Logger.debug(logTag, "in activityCreatedTrack");
        if (fleetSelected) {
            Logger.debug(logTag, "in activityCreatedTrack Track. in if(FLEET_SELECTED)");
            showLatestLocations();
        } else {
            Logger.debug(logTag, "in activityCreatedTrack Track. in else of if(FLEET_SELECTED)");
            if (selectedMachine instanceof TractorMachine) {
                locationStore = CombineLocationDao.getInstance(context);
            } else {
                locationStore = CombineSettingsDb.getInstance(context);
            }
            DateTimeRecord latLong = locationStore.getLocationByDay(selectedMachine, selectedDate,
                    dayOffset);
            if (latLong != null) {
                LatLng navigateLocation = new LatLng(latLong.getLatitude(), latLong.getLongitude());
                Logger.debug(logTag, "in activityCreatedTrack in ordered-location not null. Latitude: " + latLong.getLatitude() + " long: " + latLong.getLongitude() + "latLngNavigatedOrdered: " + navigateLocation);
                String name = DateUtils.formatRecordDateTime(latLong);
                addCustomMarker(navigateLocation, name, false, yellowColor, latLong);
                setNavTimeHeader(latLong.getTime());
                moveCameraTo(navigateLocation, zoom);
                // Centres again after 4000 ms, so the view ends on the fix even if another camera
                // move lands within that window.
                delayHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Logger.debug(logTag, "in activityCreatedTrack for Track. in run");
                        moveCameraTo(navigateLocation, zoom);
                    }
                }, 4000);
            } else {
                Logger.debug(logTag, "in activityCreatedTrack. in else, no ordered location");
                showErrorText(context.getString(R.string.data_not_available));
            }
        }
    }

    /**
     * Fleet timeout path. It does not cancel FleetLocationTask; clearing waitingForFleet only ends
     * that task's loop, so its onPostExecute still draws the replies received so far and the saved
     * fixes.
     */
    private void cancelFleetQuery() {
        try {
            Logger.debug(logTag, "in cancelAfterTimeout_AsyncGetLatestLocationOfMachine_Fleet_Track");
            AppState.trakeBtnEnabled = true;
            Logger.debug(logTag, "in cancelAfterTimeout_AsyncGetLatestLocationOfMachine_Fleet_Track. ETController.TRAKE_BTN_ENABLE made true");
            dismissProgressDialog();
            waitingForFleet = false;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Single-machine timeout path. The flag is passed to cancel as mayInterruptIfRunning. A
     * cancelled AsyncTask runs onCancelled instead of onPostExecute, so no reply marker is drawn.
     * The polling loop catches the interrupt from its sleep, so it is clearing waitingForReply
     * that actually ends the loop.
     */
    private void cancelMachineQuery(boolean savedFileAsFirstTry, Machine machine) {
        try {
            Logger.debug(logTag, "in cancelAsyncGetLocationByQueryAfterTimeout_MACHINE_TRACK");
            AppState.trakeBtnEnabled = true;
            Logger.debug(logTag, "in cancelAsyncGetLocationByQueryAfterTimeout_MACHINE_TRACK. ETController.TRACK_BTN_ENABLE made true");
            dismissProgressDialog();
            machineTask.cancel(savedFileAsFirstTry);
            waitingForReply = false;
            // If the device's id is already listed, no error text is shown; otherwise the text
            // depends on whether a delivery report came.
            if (!AppState.q10ResponseIds.contains(machine.getTeleDevNo())) {
                if (smsDelivered) {
                    showErrorText(context.getString(R.string.sms_deliver_but_no_reply));
                } else {
                    showErrorText(context.getString(R.string.tractor_switched_of_or_combine_switched_of_or_out_of_coverage_msg_msg));
                }
            } else {
                Logger.debug(logTag, "in cancelAsyncGetLocationByQueryAfterTimeout_MACHINE_TRACK in else");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Waits off the UI thread until the device shows up in AppState.q10ResponseIds, then draws its
     * location from AppState.teleDevLocations. machineSentReceiver starts it once the query SMS is
     * reported sent.
     */
    public class MachineLocationTask extends AsyncTask<Void, Void, Boolean> {

        private final String logTag = MachineLocationTask.class.getSimpleName();
        Machine machine;

        public MachineLocationTask(Machine machine) {
            this.machine = machine;
        }

        /**
         * Removes the device's id before waiting, so the loop waits for a new reply instead of
         * ending at once on an id left from an earlier query. The timeout is posted here on the UI
         * thread, so cancelMachineQuery also runs there.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Logger.debug(logTag, "in onPreExecute in AsyncGetLocationByQuery_MACHINE_TRACK");
            waitingForReply = true;
            if (AppState.q10ResponseIds == null) {
                AppState.q10ResponseIds = new ArrayList<>();
            } else {
                AppState.q10ResponseIds.remove(machine.getTeleDevNo());
            }
            Logger.debug(logTag, "in onPreExecute. ETController.teleDevListForWhoQ10QueryResponseReceived.size: " + AppState.q10ResponseIds.size());
            showProgressDialog();

            Logger.debug(logTag, "in AsyncGetLocationByQuery_MACHINE_TRACK constructor");
            // The timeout first drops every pending updateHandler runnable, including queued
            // progress ticks, and then cancels the wait.
            updateHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (updateHandler != null) {
                        updateHandler.removeCallbacksAndMessages(null);
                    }
                    cancelMachineQuery(true, machine);
                }
            }, 120000L);

            startProgressWatchdog();
        }

        /**
         * Polls once a second until the device id appears or waitingForReply is cleared. It
         * returns true when the loop ends and false only if an exception escapes the loop.
         */
        @Override
        protected Boolean doInBackground(Void... voids) {
            try {
                Logger.debug(logTag, "in doInBack in AsyncGetLocationByQuery_MACHINE_TRACK");
                // The id is checked on each pass, so a reply that arrives during a sleep ends the
                // wait within about one second.
                while (!AppState.q10ResponseIds.contains(machine.getTeleDevNo()) && waitingForReply) {
                    try {
                        Thread.sleep(1000);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // The dialog is updated through a post to the main thread, because views are
                    // touched only there. As a result, the timeout's removeCallbacksAndMessages
                    // also drops ticks still queued.
                    updateHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            progress += 0.8333333F;
                            getProgressDialog().setProgress((int) progress);
                        }
                    });
                }
                Logger.debug(logTag, "in doInBack in AsyncGetLocationByQuery_MACHINE_TRACK. after while.");
                Logger.debug(logTag, "in doInBack. ETController.teleDevListForWhoQ10QueryResponseReceived.size: " + AppState.q10ResponseIds.size());
                Logger.debug(logTag, "in doInBack. FLAG_WAIT_FOR_Q10_RESPONSE_MACHINE_TRACK: " + waitingForReply);
                return true;
            } catch (Exception e) {
                Logger.debug(logTag, "in Exception in AsyncGetLocationByQuery_MACHINE_TRACK");
                e.printStackTrace();
            }
            return false;
        }

        /**
         * Runs only when the task was not cancelled. It re-enables the track button, but the
         * dialog is dismissed only on the branch that finds a location; with no entry the dialog
         * stays up.
         */
        @Override
        protected void onPostExecute(final Boolean result) {
            super.onPostExecute(result);
            // The reply ends the wait: its 120 s timeout must not cancel a later query.
            updateHandler.removeCallbacksAndMessages(null);
            try {
                AppState.trakeBtnEnabled = true;
                Logger.debug(logTag, "in onPostExecute in AsyncGetLocationByQuery_MACHINE_TRACK. result: " + result);
                // teleDevLocations is keyed by phone number. A null entry draws nothing.
                DateTimeRecord latLong = AppState.teleDevLocations.get(machine.getTeleDevNo());
                if (latLong != null) {
                    LatLng latLngNavigated = new LatLng(latLong.getLatitude(), latLong.getLongitude());
                    // Replies are drawn red; stored fixes reached by day navigation are drawn
                    // yellow.
                    addCustomMarker(latLngNavigated, formatLocationName(latLong), false, redColor, latLong);
                    setNavTimeHeader(latLong.getTime());
                    dismissProgressDialog();
                    moveCameraTo(latLngNavigated, zoom);
                } else {
                    Logger.debug(logTag, "in onPostExecute in AsyncGetLocationByQuery_MACHINE_TRACK. location empty");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Fleet counterpart of MachineLocationTask. It waits until AppState.machineLocations holds
     * smsSentNo entries or the timeout clears waitingForFleet. It then draws one marker per listed
     * machine, from its reply or from the fix saved by sendQ10ForFleet, and fits the camera to
     * them.
     */
    public class FleetLocationTask extends AsyncTask<Void, Void, Void> {

        private final String logTag = FleetLocationTask.class.getSimpleName();
        int smsSentNo;
        ArrayList<Machine> teleDevSentQ10List;

        /**
         * smsSentNo is the number of query SMS sent; for example, it is 3 when 2 of 5 machines
         * already had fixes that passed the recency check.
         */
        public FleetLocationTask(ArrayList<Machine> teleDevSentQ10List, int smsSentNo) {
            this.teleDevSentQ10List = teleDevSentQ10List;
            this.smsSentNo = smsSentNo;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Logger.debug(logTag, "in onPreExecute in AsyncGetLatestLocationOfMachines_Fleet_Track");
            // Entries left from an earlier round are cleared, so they do not count toward
            // smsSentNo.
            waitingForFleet = true;
            if (AppState.machineLocations == null) {
                AppState.machineLocations = new HashMap<>(teleDevSentQ10List.size());
            } else {
                AppState.machineLocations.clear();
            }
            // The timeout is posted only when isQ10SendRequiredForFleet set q10SendRequired.
            // Without it, only reaching the count ends the loop.
            if (q10SendRequired) {
                showProgressDialog();
                updateHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (updateHandler != null) {
                            updateHandler.removeCallbacksAndMessages(null);
                        }

                        cancelFleetQuery();
                    }
                }, 120000L);
            } else {
                Logger.debug(logTag, "in onPreExecute AsyncGetLatestLocationOfMachines_Fleet_Track. in else FLAG_FLEET_TRACE_Q10_MSG_SEND_REQUIRED");
            }

            startProgressWatchdog();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // Example: with smsSentNo 3 and entries for two machines, the loop keeps going; a
            // third entry or the timeout ends it. With smsSentNo 0 the loop does not run.
            while (AppState.machineLocations.size() < smsSentNo && waitingForFleet) {
                try {
                    Thread.sleep(1000);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                updateHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        progress += 0.8333333F;
                        getProgressDialog().setProgress((int) progress);
                    }
                });
            }
            Logger.debug(logTag, "in doInBackground in AsyncGetLatestLocationOfMachines_Fleet_Track. hashMap_MachineId_MachineLocation_Fleet_Track.size():" +
                    AppState.machineLocations.size() + "\t   FLAG_WAIT_FEET_TRACK: " + waitingForFleet);

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Cancels the pending timeout and any queued progress ticks, so they cannot act on a
            // later round.
            updateHandler.removeCallbacksAndMessages(null);
            try {
                AppState.trakeBtnEnabled = true;
                Logger.debug(logTag, "in onPostExecute in AsyncGetLatestLocationOfMachines_Fleet_Track");
                ArrayList<Marker> shownMarkersList = new ArrayList<>(teleDevSentQ10List.size());
                // Each machine's getId is looked up in machineLocations first. Machines that
                // sendQ10ForFleet skipped have no reply and fall back to fleetSavedLocations.
                for (Machine machine : teleDevSentQ10List) {

                    Integer machineId = machine.getId();
                    if (AppState.machineLocations.containsKey(machineId)) {
                        Logger.debug(logTag, "in onPostExecute. in hashMap_MachineId_MachineLocation_Fleet_Track for machineId: " + machineId);
                        DateTimeRecord latlong = AppState.machineLocations.get(machineId);
                        LatLng latLng = new LatLng(latlong.getLatitude(), latlong.getLongitude());
                        // Fleet labels put the machine name above the time.
                        Marker marker = addCustomMarker(latLng, machine.getName() + "\n" + formatLocationName(latlong), false, redColor, latlong);
                        shownMarkersList.add(marker);
                    } else {
                        Logger.debug(logTag, "in onPostExecute. in else of hashMap_MachineId_MachineLocation_Fleet_Track for machineId: " + machineId);
                        if (AppState.fleetSavedLocations != null) {
                            DateTimeRecord latlong = AppState.fleetSavedLocations.get(machineId);
                            if (latlong != null) {
                                Logger.debug(logTag, "in onPostExecute in AsyncGetLatestLocationOfMachines_Fleet_Track. in if saved location not null");
                                int markerColor;

                                // A saved fix that passes the isTimeLessThan2 check with 120 is
                                // drawn red, like a reply; a fix that fails it is drawn yellow.
                                if (DateUtils.isTimeLessThan2(latlong.getTimestamp(), 120)) {
                                    Logger.debug(logTag, "in onPostExecute in AsyncGetLatestLocationOfMachines_Fleet_Track. in if DateTimeUtils.isTimeLes. made RED");
                                    markerColor = redColor;
                                } else {
                                    markerColor = yellowColor;
                                }

                                Logger.debug(logTag, "in onPostExecute in AsyncGetLatestLocationOfMachines_Fleet_Track. in else saved location not null");
                                LatLng latLng = new LatLng(latlong.getLatitude(), latlong.getLongitude());
                                Marker marker = addCustomMarker(latLng, machine.getName() + "\n" + formatLocationName(latlong), false, markerColor, latlong);
                                shownMarkersList.add(marker);
                            } else {
                                Logger.debug(logTag, "in onPostExecute in AsyncGetLatestLocationOfMachines_Fleet_Track. location empty");
                            }
                        } else {
                            Logger.warn(logTag, "in onPostExecute. ETController.hashMap_Id_LatestLocation_FLEET_TRACK null. This should not happen. Logic needs to change");
                        }
                    }
                }
                // The dialog is dismissed before the camera fit or the error text, whether or not
                // any markers were drawn.
                dismissProgressDialog();
                // With no markers, the message separates a delivered query that got no reply from
                // a case with no location data at all.
                if (shownMarkersList.size() > 0) {
                    moveCameraToMarkers(shownMarkersList);
                } else {
                    Logger.debug(logTag, "in onPostExecute in AsyncGetLatestLocationOfMachines_Fleet_Track. shownMarkersList empty");
                    if (fleetSmsDelivered) {
                        showErrorText(context.getString(R.string.sms_deliver_but_no_reply));
                    } else {
                        showErrorText(context.getString(R.string.no_location_info_available));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Shows the dialog, which does nothing if it is already showing, and starts a thread that only
     * sleeps 120 s and then logs; the thread changes no field.
     */
    private void startProgressWatchdog() {
        Logger.debug(logTag, "in handlePd");
        showProgressDialog();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(120000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                Logger.debug(logTag, "in handlePd. ETController.TRACK_UPDATE_FINISHED made true after sleep");
            }
        }).start();
    }

    /**
     * Resets both the bar and the progress counter, so the next showing starts from zero. It is
     * skipped while the activity is finishing or when the dialog is not showing. The cast of
     * context to Activity sits inside the try, so a failure only prints a stack trace.
     */
    private void dismissProgressDialog() {
        Logger.debug(logTag, "in cancelProgressDialog");
        try {
            Activity activity = (Activity) context;
            if (!activity.isFinishing()) {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.setProgress(0);
                    progressDialog.cancel();
                    progress = 0f;
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Called when a machine is picked. It resets the day offset to 1 and the date to today, and
     * moves to the default centre at zoom 12. It sets the header, prefixed with the fleet label in
     * fleet mode, clears the map and messages, and draws the stored fix. selectedMachine must be
     * non-null here.
     */
    public void onMachineSelected() {
        Logger.debug(logTag, "in machineSelectedFromDrawerTrack");
        dayOffset = 1;
        selectedDate = DateUtils.getTodayDate();
        updateDateLabel();
        moveCameraTo(defaultLatLng, 12);
        if (fleetSelected) {
            setHeaderWithLabel(context.getString(R.string.fleet_label), selectedMachine.getName());
        } else {
            setHeader(selectedMachine.getName());
        }
        resetDisplay();
        loadSelectedLocation();
    }

    /**
     * Configures and shows the horizontal, non-cancellable dialog only when it exists and is not
     * already showing. Repeated calls within one query round therefore neither reset the bar nor
     * stack dialogs.
     */
    void showProgressDialog() {
        Logger.debug(logTag, "in showProgressDialog");
        try {
            Activity activity = (Activity) context;
            if (!activity.isFinishing()) {
                if (progressDialog != null && !progressDialog.isShowing()) {
                    progressDialog.setMessage(context.getString(R.string.progress_dialog_msg));
                    progressDialog.setCancelable(false);
                    progress = 0f;
                    progressDialog.setCanceledOnTouchOutside(false);
                    progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                    progressDialog.setProgressNumberFormat(null);
                    progressDialog.setProgressPercentFormat(null);
                    progressDialog.setProgress(0);
                    progressDialog.setTitle(context.getString(R.string.progress_dialog_title));
                    progressDialog.show();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Enters fleet mode, shows the fleet label alone in the header, and draws each machine's fix
     * for the current offset.
     */
    public void fleetSelectedTrack() {
        Logger.debug(logTag, "in fleetSelectedTrackCombine");
        fleetSelected = true;
        setHeader(context.getString(R.string.fleet_label));
        loadSelectedLocation();
    }

    /**
     * Builds the dialog, handlers, colours and click listeners, then collects the machine list. It
     * runs during onCreateView, before onResume registers any receiver.
     */
    private void initViews(View view) {
        Logger.debug(logTag, "in initFragUITrack");

        initMap();

        // Wraps the context with the AppCompat dialog theme; the new dialog replaces any dialog an
        // earlier instance left in the static field.
        progressDialog = new ProgressDialog(new ContextThemeWrapper(context, R.style.Theme_AppCompat_Dialog));
        errorHandler = new Handler();
        updateHandler = new Handler();
        resources = getResources();
        errorView = (TextView) view.findViewById(R.id.tv_track_err_msg);
        dateView = (TextView) view.findViewById(R.id.mTVDateTitleBar);
        mapTypeView = (TextView) view.findViewById(R.id.tv_map_view_track);
        headerView = (TextView) view.findViewById(R.id.tv_header_track);
        Button updateBtn = (Button) view.findViewById(R.id.mBtnUpdateTrack);
        redColor = ContextCompat.getColor(context, R.color.red);
        yellowColor = ContextCompat.getColor(context, R.color.yellow);
        markerColors = resources.getIntArray(R.array.color_array_map_marker);
        navTimeView = (TextView) view.findViewById(R.id.tv_track_nav_header_time_start);
        // leftBtn is bound to mBtnNavRightTitleBarTrack and rightBtn to mBtnNavLeftTitleBarTrack;
        // rightBtn runs advanceDay and leftBtn runs retreatDay.
        Button leftBtn = (Button) view.findViewById(R.id.mBtnNavRightTitleBarTrack);
        Button rightBtn = (Button) view.findViewById(R.id.mBtnNavLeftTitleBarTrack);
        dayOffset = 1;

        // Cached for the modulo in showLatestLocations.
        colorCount = markerColors.length;

        defaultLatLng = new LatLng(18.515252, 73.929052);
        mapTypeLabel = resources.getString(R.string.map_type);
        satTypeLabel = resources.getString(R.string.sat_type);

        // Today's date in the ddMMyyyy form that updateDateLabel and the location stores receive.
        selectedDate = DateUtils.getTodayDate();
        updateDateLabel();

        updateBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateTrack();
            }
        });

        mapTypeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleMapType();
            }
        });

        rightBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                advanceDay();
            }
        });

        leftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                retreatDay();
            }
        });

        // Sets the header for a machine restored from AppState; the fleet form appears only if
        // fleetSelected was already set when the view was created.
        if (selectedMachine != null) {
            if (fleetSelected) {
                setHeaderWithLabel(context.getString(R.string.fleet_label), selectedMachine.getName());
            } else {
                setHeader(selectedMachine.getName());
            }
        }

        // Without a selected machine, machineList stays null and showLatestLocations only logs a
        // warning.
        if (selectedMachine != null) {
            machineList = new ArrayList<>();
            machineList.clear();

            // requireActivity is cast to TrackActivity, so the fragment must be hosted there; a
            // null list from it is skipped.
            if (((TrackActivity) requireActivity()).tractorMachines != null) {
                machineList.addAll(((TrackActivity) requireActivity()).tractorMachines);
            }

            if (((TrackActivity) requireActivity()).combineMachines != null) {
                machineList.addAll(((TrackActivity) requireActivity()).combineMachines);
            }

            Logger.debug(logTag, "mMachineList 2 size: " + machineList.size());
        } else {
            Logger.info(logTag, "in initFragUITrack. mSelectedMachine null, so mMachineList and mLocationDBUtilsMachine might be null");
        }
    }

    /**
     * Hands this fragment to the SupportMapFragment as its OnMapReadyCallback, and onMapReady
     * later stores the map. Any exception here, including a missing child fragment, leads to the
     * map-unavailable message.
     */
    private void initMap() {
        try {
            MapsInitializer.initialize(context);
            SupportMapFragment mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map_fragment_track);
            mapFragment.getMapAsync(this);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.debug(logTag, "Exception e: " + e.getMessage());
            showErrorText(context.getString(R.string.google_map_will_not_work));
        }
    }

    /**
     * Registers the four receivers for the custom actions used by the PendingIntents in
     * updateTrack and sendQ10ForFleet. Reports that arrive while the fragment is paused are not
     * handled.
     */
    @Override
    public void onResume() {
        try {
            super.onResume();
            context.registerReceiver(machineSentReceiver, new IntentFilter("SMS_SENT_MACHINE_TRACK"));
            context.registerReceiver(machineDeliverReceiver, new IntentFilter("SMS_DELIVER_MACHINE_TRACK"));
            context.registerReceiver(fleetSentReceiver, new IntentFilter("SMS_SENT_FLEET_TRACK"));
            context.registerReceiver(fleetDeliverReceiver, new IntentFilter("SMS_DELIVER_FLEET_TRACK"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Unregisters the same four receivers. An exception, such as the one thrown for a receiver
     * that is not registered, is caught, and any receivers after it in the list are then skipped.
     */
    @Override
    public void onPause() {
        super.onPause();
        try {
            context.unregisterReceiver(machineSentReceiver);
            context.unregisterReceiver(machineDeliverReceiver);
            context.unregisterReceiver(fleetSentReceiver);
            context.unregisterReceiver(fleetDeliverReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sent report for the single-machine query. On success it starts the reply wait. On each of
     * the four listed failures it shows a message, re-enables the track button and hides the
     * dialog, and no wait starts.
     */
    private BroadcastReceiver machineSentReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (getResultCode()) {
                case Activity.RESULT_OK:
                    Logger.debug(getLogTag(), "in mMachineTrackSmsSentReceiver. case RESULT_OK");
                    // Cleared so that a delivery report from an earlier query cannot make this
                    // query's timeout show the 'delivered' text.
                    smsDelivered = false;
                    if (AppConstants.isEnabled && getProgressDialog() != null
                            && getProgressDialog().isShowing()) {
                        String message = TrackFragment.this.context.getString(R.string.track_update) + " - " +
                                TrackFragment.this.context.getString(R.string.sms_step1_complete);
                        getProgressDialog().setMessage(message);
                    }
                    // The wait uses the current selectedMachine, so the awaited device is
                    // whichever machine is selected when the report arrives.
                    machineTask = new MachineLocationTask(selectedMachine);
                    machineTask.execute();
                    break;
                case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
                    Logger.warn(getLogTag(), "in mMachineTrackSmsSentReceiver. case RESULT_ERROR_GENERIC_FAILURE");
                    String msgTMP1 = TrackFragment.this.context.getString(R.string.data_not_sent_label);
                    showErrorText(msgTMP1);
                    AppState.trakeBtnEnabled = true;
                    dismissProgressDialog();
                    break;
                case SmsManager.RESULT_ERROR_NO_SERVICE:
                    Logger.warn(getLogTag(), "in mMachineTrackSmsSentReceiver. case RESULT_ERROR_NO_SERVICE");
                    String msgTMP2 = TrackFragment.this.context.getString(R.string.no_service_label);
                    showErrorText(msgTMP2);
                    AppState.trakeBtnEnabled = true;
                    dismissProgressDialog();
                    break;
                case SmsManager.RESULT_ERROR_NULL_PDU:
                    Logger.warn(getLogTag(), "in mMachineTrackSmsSentReceiver. case RESULT_ERROR_NULL_PDU");
                    String msgTMP3 = TrackFragment.this.context.getString(R.string.data_not_sent_label);
                    showErrorText(msgTMP3);
                    AppState.trakeBtnEnabled = true;
                    dismissProgressDialog();
                    break;
                case SmsManager.RESULT_ERROR_RADIO_OFF:
                    Logger.warn(getLogTag(), "in mMachineTrackSmsSentReceiver. case RESULT_ERROR_RADIO_OFF");
                    String msgTMP4 = TrackFragment.this.context.getString(R.string.airplane_mode_label);
                    showErrorText(msgTMP4);
                    AppState.trakeBtnEnabled = true;
                    dismissProgressDialog();
                    break;
                default:
                    Logger.warn(getLogTag(), "in smsSentReceiver. case default");
                    break;
            }
        }
    };

    /**
     * Delivery report for the single-machine query. It sets smsDelivered, so a later timeout shows
     * the 'delivered but no reply' text instead of the coverage message. Other results only log.
     */
    private BroadcastReceiver machineDeliverReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (getResultCode()) {
                case Activity.RESULT_OK:
                    Toast.makeText(TrackFragment.this.context, TrackFragment.this.context.getString(R.string.sms_delivered), Toast.LENGTH_SHORT).show();
                    Logger.debug(getLogTag(), "SMS delivered for machine track");
                    smsDelivered = true;
                    if (AppConstants.isEnabled && getProgressDialog() != null
                            && getProgressDialog().isShowing()) {
                        String message = TrackFragment.this.context.getString(R.string.track_update) + " " +
                                TrackFragment.this.context.getString(R.string.sms_step2_complete);
                        getProgressDialog().setMessage(message);
                    }
                    break;
                case Activity.RESULT_CANCELED:
                    Logger.debug(getLogTag(), "SMS not delivered");
                    break;
                default:
                    Logger.debug(getLogTag(), "something went wrong");
                    break;
            }
        }
    };

    /**
     * Sent report for fleet queries. Every fleet SMS reports through the same action, so one
     * broadcast arrives per SMS. Only the first success, or for a list of more than one machine
     * the first generic, no-service or null-PDU failure, starts FleetLocationTask.
     */
    private BroadcastReceiver fleetSentReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (getResultCode()) {
                case Activity.RESULT_OK:
                    if (fleetSentFlag) {
                        Logger.debug(getLogTag(), "in mFleetTrackSmsDeliverReceiver. in if(FLAG_FLEET_TRACK_SMS_SENT_FOR_NONE) - first FleetSMS sent");
                        fleetSentFlag = false;
                        fleetSmsDelivered = false;
                        // AppState.fleetSmsCount is final by this point: sendQ10ForFleet counts
                        // every send in one UI-thread pass, and this receiver runs on the UI
                        // thread afterwards. The whole machineList is passed, so machines that
                        // were not queried are drawn from their saved fixes.
                        new FleetLocationTask(machineList, AppState.fleetSmsCount).execute();
                        if (AppConstants.isEnabled && getProgressDialog() != null
                                && getProgressDialog().isShowing()) {
                            String message = TrackFragment.this.context.getString(R.string.fleet_track_update) + " - " +
                                    TrackFragment.this.context.getString(R.string.sms_step1_complete);

                            getProgressDialog().setMessage(message);
                        }
                    } else {
                        Logger.debug(getLogTag(), "in mFleetTrackSmsDeliverReceiver. No action taken as FLAG_FLEET_TRACK_SMS_SENT_FOR_NONE is false");
                    }
                    break;
                case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
                    Logger.warn(getLogTag(), "in mCombineTrackSmsSentReceiver. case RESULT_ERROR_GENERIC_FAILURE");
                    String msgTMP1 = TrackFragment.this.context.getString(R.string.data_not_sent_label);
                    showErrorText(msgTMP1);
                    AppState.trakeBtnEnabled = true;
                    // For these failures the dialog is dismissed only when the list holds a single
                    // machine, because with several machines other SMS in the batch may still
                    // succeed; the first failure then starts the fleet wait, as a first success
                    // does. RADIO_OFF below dismisses the dialog whatever the list size.
                    if (machineList.size() == 1) {
                        dismissProgressDialog();
                    } else if (fleetSentFlag) {
                        fleetSentFlag = false;
                        new FleetLocationTask(machineList, AppState.fleetSmsCount).execute();
                    }
                    break;
                case SmsManager.RESULT_ERROR_NO_SERVICE:
                    Logger.warn(getLogTag(), "in mCombineTrackSmsSentReceiver. case RESULT_ERROR_NO_SERVICE");
                    String msgTMP2 = TrackFragment.this.context.getString(R.string.no_service_label);
                    showErrorText(msgTMP2);
                    AppState.trakeBtnEnabled = true;
                    if (machineList.size() == 1) {
                        dismissProgressDialog();
                    } else if (fleetSentFlag) {
                        fleetSentFlag = false;
                        new FleetLocationTask(machineList, AppState.fleetSmsCount).execute();
                    }
                    break;
                case SmsManager.RESULT_ERROR_NULL_PDU:
                    Logger.warn(getLogTag(), "in mCombineTrackSmsSentReceiver. case RESULT_ERROR_NULL_PDU");
                    String msgTMP3 = TrackFragment.this.context.getString(R.string.data_not_sent_label);
                    showErrorText(msgTMP3);
                    AppState.trakeBtnEnabled = true;
                    if (machineList.size() == 1) {
                        dismissProgressDialog();
                    } else if (fleetSentFlag) {
                        fleetSentFlag = false;
                        new FleetLocationTask(machineList, AppState.fleetSmsCount).execute();
                    }
                    break;
                case SmsManager.RESULT_ERROR_RADIO_OFF:
                    Logger.warn(getLogTag(), "in mCombineTrackSmsSentReceiver. case RESULT_ERROR_RADIO_OFF");
                    String msgTMP4 = TrackFragment.this.context.getString(R.string.airplane_mode_label);
                    showErrorText(msgTMP4);
                    AppState.trakeBtnEnabled = true;
                    dismissProgressDialog();
                    break;
                default:
                    Logger.warn(getLogTag(), "in smsSentReceiver. case default");
                    break;
            }
        }
    };

    /**
     * Delivery report for fleet queries. Only the first success shows the toast, sets
     * fleetSmsDelivered and updates the dialog text; later ones are ignored.
     */
    private BroadcastReceiver fleetDeliverReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (getResultCode()) {
                case Activity.RESULT_OK:
                    if (fleetDeliveredFlag) {
                        Logger.debug(getLogTag(), "in mFleetTrackSmsDeliverReceiver. in if(FLAG_FLEET_TRACK_SMS_DELIVER_FOR_NONE) - first FleetSMS delivered");
                        fleetDeliveredFlag = false;
                        Toast.makeText(TrackFragment.this.context, TrackFragment.this.context.getString(R.string.sms_delivered), Toast.LENGTH_SHORT).show();
                        Logger.debug(getLogTag(), "in mFleetTrackSmsDeliverReceiver. SMS delivered for fleet track");
                        fleetSmsDelivered = true;
                        if (AppConstants.isEnabled && getProgressDialog() != null
                                && getProgressDialog().isShowing()) {
                            String message = TrackFragment.this.context.getString(R.string.fleet_track_update) + " - " +
                                    TrackFragment.this.context.getString(R.string.sms_step2_complete);
                            getProgressDialog().setMessage(message);
                        }
                    } else {
                        Logger.debug(getLogTag(), "in mFleetTrackSmsDeliverReceiver. No action taken as FLAG_FLEET_TRACK_SMS_DELIVER_FOR_NONE is false");
                    }
                    break;
                case Activity.RESULT_CANCELED:
                    Logger.debug(getLogTag(), "SMS not delivered");
                    break;
                default:
                    Logger.debug(getLogTag(), "something went wrong");
                    break;
            }
        }
    };

    /**
     * Stores the map, moves to the default centre at zoom 17, and runs any drawing that
     * onCreateView deferred.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        Logger.debug(logTag, "in onMapReady for Track. map: " + googleMap);
        this.googleMap = googleMap;
        moveCameraTo(defaultLatLng, 17);
        if (pendingCreate) {
            pendingCreate = false;
            Logger.debug(logTag, "in onMapReady. activityCreatedTrack() method call not happened from onActivityCreated because mGoogleMap was not ready, so calling it now");
            loadSelectedLocation();
        }
    }

    /**
     * Appends a usage entry tagged "T", using the fleet label or the device number. A null
     * selectedMachine ends in the caught NullPointerException.
     */
    private void trackUsage() {
        try {
            if (fleetSelected) {
                AppHelper.appendUsageMsg(context, "FleetTrack", "T");
            } else {
                AppHelper.appendUsageMsg(context, selectedMachine.getTeleDevNo(), "T");
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Redraws after a day change. Fleet mode shows every machine's fix for the offset. Otherwise
     * it draws the selected machine's stored fix in yellow, as loadSelectedLocation does, but
     * without the delayed recentering.
     */
    private void navigateDay() {
        Logger.debug(logTag, "in navigateLeftRightTrack");
        if (fleetSelected) {
            Logger.debug(logTag, "in navigateLeftRightTrack. in if(FLEET_SELECTED)");
            showLatestLocations();
        } else {
            Logger.debug(logTag, "in navigateLeftRightTrack. in else of if(FLEET_SELECTED)");
            if (selectedMachine instanceof TractorMachine) {
                locationStore = CombineLocationDao.getInstance(context);
            } else {
                locationStore = CombineSettingsDb.getInstance(context);
            }
            DateTimeRecord latLong = locationStore.getLocationByDay(selectedMachine, selectedDate,
                    dayOffset);
            if (latLong != null) {
                LatLng navigateLocation = new LatLng(latLong.getLatitude(), latLong.getLongitude());
                Logger.debug(logTag, "in navigateLeftRightTrack in else. Latitude: " + latLong.getLatitude() + " longi: " + latLong.getLongitude() + "latLngNavigatedOrdered: " + navigateLocation);
                String name = DateUtils.formatRecordDateTime(latLong);
                addCustomMarker(navigateLocation, name, false, yellowColor, latLong);
                setNavTimeHeader(latLong.getTime());
                moveCameraTo(navigateLocation, zoom);
            } else {
                Logger.debug(logTag, "in onPostExecute of AsyncGetTodayLatestLocation_Navigated. locationByDay empty");
                showErrorText(context.getString(R.string.data_not_available));
            }
        }
    }

    /**
     * Saves each machine's latest stored fix for selectedDate into AppState.fleetSavedLocations,
     * as the fallback for FleetLocationTask. It sends one query SMS to each machine whose fix is
     * missing or fails the isTimeLessThan2 check with 120. fleetSmsCount ends as the number sent,
     * which is what FleetLocationTask waits for.
     */
    @SuppressLint("UseSparseArrays")
    private void sendQ10ForFleet() {
        Logger.debug(logTag, "in sendQ10Queries_Fleet_Track");
        showProgressDialog();

        // New map and a zeroed count each round, so fixes and counts from an earlier round are not
        // carried over.
        AppState.fleetSavedLocations = new HashMap<>(machineList.size());
        AppState.fleetSmsCount = 0;

        for (Machine machine : machineList) {
            int machineId = machine.getId();
            if (machine instanceof TractorMachine) {
                locationStore = CombineLocationDao.getInstance(context);
            } else {
                locationStore = CombineSettingsDb.getInstance(context);
            }
            DateTimeRecord latestLocation = locationStore.getLatestLocation(machine, selectedDate);

            if (latestLocation != null) {
                AppState.fleetSavedLocations.put(machineId, latestLocation);
            }
            // Example: a fix that passes the check is saved and skipped. A fix that fails it is
            // saved and still queried, so the older fix remains as the yellow fallback.
            if (latestLocation != null && DateUtils.isTimeLessThan2(latestLocation.getTimestamp(), 120)) {
                continue;
            }
            Logger.debug(logTag, "in sendQ10Queries_Fleet_Track. in last else, sending Q10");
            Intent finalIntent = new Intent("SMS_SENT_FLEET_TRACK");
            // With request code 2 and flags 0, every machine in the loop gets the same
            // PendingIntent. Each report therefore carries the same action and no extras, and the
            // receivers cannot tell which SMS it belongs to.
            PendingIntent sentPendingIntent = PendingIntent.getBroadcast(context, 2, finalIntent, 0);
            Intent deliverIntent = new Intent("SMS_DELIVER_FLEET_TRACK");
            PendingIntent deliverPendingIntent = PendingIntent.getBroadcast(context, 2, deliverIntent, 0);
            // Set again before each send, so the first report of this round is acted on even after
            // an earlier round cleared the flags.
            fleetSentFlag = true;
            fleetDeliveredFlag = true;
            SmsSender.sendSms(context, machine.getTeleDevNo(), "Q10=" + SmsSender.buildCommand("Q10=") + ";", sentPendingIntent, deliverPendingIntent);
            AppState.fleetSmsCount++;
        }
    }

    /**
     * Returns true at the first machine whose stored fix is missing or fails the isTimeLessThan2
     * check with 120. It returns false when every fix passes or the list is empty. q10SendRequired
     * is left holding the same answer, and FleetLocationTask.onPreExecute reads it.
     */
    private boolean isQ10SendRequiredForFleet() {
        boolean result;

        q10SendRequired = false;
        Logger.debug(logTag, "in isQ10SMSSendRequired_Fleet_Track. first value of FLAG_FLEET_TRACE_Q10_MSG_SEND_REQUIRED is false");

        for (Machine machine : machineList) {
            if (machine instanceof TractorMachine) {
                locationStore = CombineLocationDao.getInstance(context);
            } else {
                locationStore = CombineSettingsDb.getInstance(context);
            }
            DateTimeRecord latestLocation = locationStore.getLatestLocation(machine, selectedDate);
            if (latestLocation != null) {
                if (DateUtils.isTimeLessThan2(latestLocation.getTimestamp(), 120)) {
                    continue;
                }
                q10SendRequired = true;
                Logger.debug(logTag, " FLAG_FLEET_TRACE_Q10_MSG_SEND_REQUIRED made true");
            } else {
                q10SendRequired = true;
                Logger.debug(logTag, "in in isQ10SMSSendRequired_Fleet_Track. FLAG_FLEET_TRACE_Q10_MSG_SEND_REQUIRED made true");
            }
            result = true;
            return result;
        }

        result = false;

        return result;
    }

    /**
     * Clears the map and messages, raises the offset by one and redraws.
     */
    private void advanceDay() {
        Logger.debug(logTag, "in navigateLeft");
        resetDisplay();
        ++dayOffset;
        navigateDay();
    }

    /**
     * Lowers the offset only while it is above 1; at 1 it redraws the same offset.
     */
    private void retreatDay() {
        Logger.debug(logTag, "in navigateLeft");
        resetDisplay();
        if (dayOffset > 1) {
            --dayOffset;
        }

        navigateDay();
    }

    /**
     * Clears the error text, the time header and every map marker; called before each redraw.
     */
    public void resetDisplay() {
        errorView.setText("");
        errorView.setVisibility(View.INVISIBLE);
        navTimeView.setText("");
        clearMap();
    }

    /**
     * Centres at once with moveCamera, then animates to the zoom. Without a map, only a warning is
     * logged.
     */
    private void moveCameraTo(LatLng latLng, float zoom) {
        try {
            CameraUpdate center = CameraUpdateFactory.newLatLng(latLng);
            Logger.debug(logTag, "latLng: " + latLng + "\tcenter: " + center);
            CameraUpdate zoomCam = CameraUpdateFactory.zoomTo(zoom);
            if (googleMap != null) {
                googleMap.moveCamera(center);
                googleMap.animateCamera(zoomCam);
            } else {
                Logger.warn(logTag, "in moveCameraTo. mGoogleMap null");
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.warn(logTag, "in moveCameraTo. Hiding toggle btn" + e.getMessage());
        }
    }

    /**
     * Fits all markers into one bounds with 100 px padding. A null marker from addCustomMarker, or
     * a map not yet laid out, throws inside the try and leaves the camera where it was.
     */
    private void moveCameraToMarkers(ArrayList<Marker> shownMarkersList) {
        try {
            if (shownMarkersList != null && shownMarkersList.size() > 0) {
                LatLngBounds.Builder builder = new LatLngBounds.Builder();
                for (Marker marker : shownMarkersList) {
                    builder.include(marker.getPosition());
                }
                LatLngBounds bounds = builder.build();
                int padding = 100;
                CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngBounds(bounds, padding);
                if (googleMap != null) {
                    googleMap.animateCamera(cameraUpdate);
                    googleMap.moveCamera(cameraUpdate);
                } else {
                    Logger.warn(logTag, "in moveCameraForMarkerListTrack. mGoogleMap null");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Alternates between the hybrid and normal map types and restyles the label to offer the other
     * type: when the map shows normal it reads satTypeLabel, and when it shows hybrid it reads
     * mapTypeLabel.
     */
    private void toggleMapType() {
        try {
            if (googleMap != null) {
                if (mapType == GoogleMap.MAP_TYPE_HYBRID) {
                    googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                    mapType = GoogleMap.MAP_TYPE_NORMAL;
                    mapTypeView.setText(satTypeLabel);
                    mapTypeView.setBackgroundResource(R.drawable.sat_view);
                    mapTypeView.setTextColor(ContextCompat.getColor(context, R.color.white));
                    mapTypeView.setTextSize(13);
                } else {
                    googleMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
                    mapType = GoogleMap.MAP_TYPE_HYBRID;
                    mapTypeView.setText(mapTypeLabel);
                    mapTypeView.setBackgroundResource(R.drawable.map_view);
                    mapTypeView.setTextColor(ContextCompat.getColor(context, R.color.black));
                    mapTypeView.setTextSize(14);
                }
            } else {
                Logger.warn(logTag, "in toggleMapTypeTrack. mGoogleMap null");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Update button handler. In fleet mode it sends queries only if some machine needs one;
     * otherwise it just shows stored fixes. In single mode it draws a recent stored fix, or sends
     * the query SMS and leaves the rest of the flow to machineSentReceiver.
     */
    private void updateTrack() {
        resetDisplay();
        trackUsage();
        if (fleetSelected) {
            setHeaderWithLabel(context.getString(R.string.fleet_label), context.getString(R.string.track_label));
            if (isQ10SendRequiredForFleet()) {
                Logger.debug(logTag, "in updateClickedTrack. FLEET+TRACK. in if isQ10SMSSendRequired_Fleet_Track");
                sendQ10ForFleet();
            } else {
                Logger.debug(logTag, "in updateClickedTrack. FLEET+TRACK. in else isQ10SMSSendRequired_Fleet_Track");
                showLatestLocations();
            }
        } else {
            if (selectedMachine != null) {
                setHeaderWithLabel(selectedMachine.getName(), context.getString(R.string.track_label));
                if (selectedMachine instanceof TractorMachine) {
                    locationStore = CombineLocationDao.getInstance(context);
                } else {
                    locationStore = CombineSettingsDb.getInstance(context);
                }
                DateTimeRecord latLong = locationStore.getLatestLocation(selectedMachine, selectedDate);
                // A stored fix that passes the check is shown at once in red, the reply colour,
                // and no SMS is sent.
                if (latLong != null && DateUtils.isTimeLessThan2(latLong.getTimestamp(), 120)) {
                    Logger.debug(logTag, "in updateClickedTrack. MACHINE+TRACK. in if");
                    LatLng latLngNavigated = new LatLng(latLong.getLatitude(), latLong.getLongitude());
                    addCustomMarker(latLngNavigated, DateUtils.formatRecordDateTime(latLong), false, redColor, latLong);
                    setNavTimeHeader(latLong.getTime());
                    moveCameraTo(latLngNavigated, zoom);
                } else {
                    Logger.debug(logTag, "in updateClickedTrack. MACHINE+TRACK. in else");
                    // Created here so MachineLocationTask.onPostExecute can read teleDevLocations
                    // without hitting null.
                    if (AppState.teleDevLocations == null) {
                        AppState.teleDevLocations = new HashMap<>();
                    }

                    // Request code 0 with the MACHINE_TRACK actions routes the reports to
                    // machineSentReceiver and machineDeliverReceiver.
                    Intent sentIntent = new Intent("SMS_SENT_MACHINE_TRACK");
                    PendingIntent sentPendingIntent = PendingIntent.getBroadcast(context, 0, sentIntent, 0);
                    SmsSender.sendSms(context, selectedMachine.getTeleDevNo(), "Q10=" + SmsSender.buildCommand("Q10=") + ";", sentPendingIntent, PendingIntent.getBroadcast(context, 0, new Intent("SMS_DELIVER_MACHINE_TRACK"), 0));
                    // Shown right after sending; MachineLocationTask.onPreExecute calls
                    // showProgressDialog again later, which then does nothing.
                    showProgressDialog();
                }
            } else {
                Logger.warn(logTag, "in updateClickedTrack, in else. mSelectedMachine is null");
            }
        }
    }

    private void clearMap() {
        if (googleMap != null)
            googleMap.clear();
        else {
            Logger.warn(logTag, "in clearMap. mGoogleMap null");
        }
    }

    /**
     * Parses selectedDate as ddMMyyyy and shows the today label when it equals today's date,
     * otherwise the dd-MM-yyyy form. On a parse failure, the previous formattedDate is shown for a
     * date that is not today.
     */
    private void updateDateLabel() {
        if (selectedDate == null) {
            selectedDate = DateUtils.getTodayDate();
        }

        try {
            @SuppressLint("SimpleDateFormat") DateFormat dateFormat1 = new SimpleDateFormat("ddMMyyyy", Locale.getDefault());
            Date date = dateFormat1.parse(selectedDate);
            @SuppressLint("SimpleDateFormat") DateFormat dateFormat2 = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault());
            formattedDate = dateFormat2.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Day navigation changes dayOffset, not selectedDate, so this label keeps reading today
        // while earlier days are viewed.
        if (selectedDate.equalsIgnoreCase(DateUtils.getTodayDate())) {
            dateView.setText(resources.getString(R.string.today_label));
        } else {
            dateView.setText(formattedDate);
        }
    }

    /**
     * For each machine in the list, draws its stored fix for selectedDate and dayOffset, labelled
     * with the location name and time and coloured in turn from markerColors. It then fits the
     * camera, or shows the no-location message when nothing was drawn.
     */
    private void showLatestLocations() {
        Logger.debug(logTag, "in showLatestLocationOfMachines");
        ArrayList<Marker> shownMarkersList = new ArrayList<>();

        Logger.debug(logTag, "in showLatestLocationOfMachines");
        if (machineList != null) {
            int index = 0;
            for (Machine machine : machineList) {
                if (machine instanceof TractorMachine) {
                    locationStore = CombineLocationDao.getInstance(context);
                } else {
                    locationStore = CombineSettingsDb.getInstance(context);
                }
                DateTimeRecord latLong = locationStore.getLocationByDay(machine, selectedDate, dayOffset);
                if (latLong != null) {
                    LatLng navigateLocation = new LatLng(latLong.getLatitude(), latLong.getLongitude());
                    // index counts only drawn markers, so colours cycle over those: with 3
                    // colours, the 4th marker drawn reuses the first colour. A zero colorCount
                    // makes this modulo throw.
                    Marker marker = addCustomMarker(navigateLocation, latLong.getLocationName() + "\n" + formatLocationName(latLong), false,
                            markerColors[index % colorCount], latLong);
                    shownMarkersList.add(marker);
                    ++index;
                }
            }
            if (shownMarkersList.size() > 0) {
                moveCameraToMarkers(shownMarkersList);
            } else {
                showErrorText(context.getString(R.string.no_location_info_available));
            }
        } else {
            Logger.warn(logTag, "in showLatestLocationOfMachines. mMachineList null");
        }
    }

    /**
     * Header text in the form label:id, such as the fleet label followed by a machine name.
     */
    private void setHeaderWithLabel(String label, String id) {
        headerView.setText(label + ":" + id);
    }

    private void setHeader(String string) {
        headerView.setText(string);
    }

    /**
     * Shows the 12-hour form of the time, or the raw value when formatting returns an empty
     * string.
     */
    private void setNavTimeHeader(String timeStamp) {
        try {
            String dateTime = DateUtils.formatTime12h(timeStamp);
            if (TextUtils.isEmpty(dateTime)) {
                navTimeView.setText(timeStamp);
            } else {
                navTimeView.setText(dateTime);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Draws the label text on a background filled and stroked with the given colour, captures that
     * view as the bitmap icon, and adds a marker anchored at its bottom centre with 0.75 alpha. It
     * returns null when there is no map or any step throws, and callers add that result to their
     * marker lists unchecked.
     */
    @SuppressLint("NewApi")
    private Marker addCustomMarker(LatLng latLng, String locationName, boolean isDraggable, int color, DateTimeRecord latLong) {
        Marker marker = null;
        try {
            // Inflated fresh on each call with no parent, so each marker gets its own bitmap.
            View markerLayout = View.inflate(context, R.layout.custom_marker_layout, null);
            TextView markerTxtView = (TextView) markerLayout.findViewById(R.id.tv_in_cutom_marker_layout);
            markerTxtView.setText(locationName);
            GradientDrawable shapeDrawable = new GradientDrawable();
            shapeDrawable.setColor(color);
            shapeDrawable.setStroke(1, color);
            // setBackground exists only from API 16, so older versions use setBackgroundDrawable.
            if (Build.VERSION.SDK_INT < 16) {
                markerTxtView.setBackgroundDrawable(shapeDrawable);
            } else {
                markerTxtView.setBackground(shapeDrawable);
            }

            MarkerOptions markerOptions = new MarkerOptions();
            markerOptions.position(latLng);
            markerOptions.draggable(isDraggable);
            markerOptions.alpha(0.75f);
            markerOptions.anchor(0.5f, 1);
            markerOptions.title(locationName);
            // %2f sets a minimum width of 2 and keeps the default six decimals, so a latitude of
            // 18.5 becomes 18.500000; the default locale chooses the decimal separator.
            markerOptions.snippet(String.format(Locale.getDefault(), "%2f", latLong.getLatitude()) + "," + String.format(Locale.getDefault(), "%2f", latLong.getLongitude()));
            Bitmap bitmap = AppHelper.captureViewBitmap(context, markerLayout);
            markerOptions.icon(BitmapDescriptorFactory.fromBitmap(bitmap));
            if (googleMap != null) {
                marker = googleMap.addMarker(markerOptions);
            } else {
                Logger.warn(logTag, "in showCustomMarkerCreatedFromLayoutTrack. mGoogleMap null");
            }
            return marker;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Shows the message and hides it after 20 s. The hide runnable first drops every pending
     * errorHandler runnable, so when a second message is shown before the first timer fires, that
     * first timer clears the second message too and cancels the second timer.
     */
    private void showErrorText(String msg) {
        try {
            Logger.debug(logTag, "in showErrTextMessage. msg: " + msg);
            errorView.setText(msg);
            errorView.setVisibility(View.VISIBLE);
            errorHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (errorHandler != null) {
                        errorHandler.removeCallbacksAndMessages(null);
                    }

                    errorView.setText("");
                    errorView.setVisibility(View.INVISIBLE);
                }
            }, 20000);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
