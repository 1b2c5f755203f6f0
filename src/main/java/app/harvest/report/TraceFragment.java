/*
 * Shows one day of recorded positions for one machine, or for every machine in the fleet list, as
 * colored labeled markers on a Google map, and can ask machines for fresh positions by SMS.
 * Drawing starts from onCreateView or from onMapReady, whichever of the two runs second, because
 * both the views and the map must exist. Date navigation and the date picker change selectedDate
 * (ddMMyyyy) and redraw from the local stores. The update button exists only for today and sends a
 * Q3 SMS when the stored latest fix is stale. Broadcast receivers registered in onResume react to
 * the SMS sent and delivered results and start one of two AsyncTasks, which poll shared AppState
 * collections once a second until a reply or a 120 s timeout, then draw the result.
 */
package app.harvest.report;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.SmsManager;
import android.util.SparseArray;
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

import com.wellatec.jdlinkmobile.R;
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

import app.state.AppState;
import app.model.DateTimeRecord;
import app.model.Machine;
import app.model.TractorMachine;
import app.database.CombineLocationDao;
import app.database.CombineRepository;
import app.database.CombineSettingsDb;
import app.database.LocationCache;
import app.database.LocationDao;
import app.database.TractorRepository;
import app.sms.SmsSender;
import app.util.AppHelper;
import app.util.AppConstants;
import app.util.DatePickerFragment;
import app.util.DateUtils;
import app.util.Logger;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

/**
 * Implements OnMapReadyCallback so that initMapFragment can hand itself to getMapAsync; the
 * GoogleMap only becomes available later, in onMapReady, and every drawing method tolerates a null
 * map by logging or catching.
 */
public class TraceFragment extends Fragment implements OnMapReadyCallback {
    public static final String TAG = TraceFragment.class.getSimpleName();

    /**
     * These statics are shared by every instance: initUi replaces sResources and progressDialog
     * each time a view is created, and updateDate rewrites formattedDate, which the no-data error
     * messages append.
     */
    public static Resources sResources;
    public static ProgressDialog progressDialog;
    public static String formattedDate;
    /**
     * satTypeLabel is shown on the toggle while the map is normal and mapTypeLabel while it is
     * hybrid, so the label always names the type the next tap switches to.
     */
    public static String satTypeLabel;
    public static String mapTypeLabel;

    public Context context;
    public GoogleMap map;
    /**
     * Starts at 0, which is not MAP_TYPE_HYBRID, so the first tap on the toggle switches the map
     * to hybrid.
     */
    public int mapType;
    /**
     * Red marks positions that were fresh in the store or just received by SMS; yellow marks the
     * first single-machine view after creation or machine selection.
     */
    public int redColor;
    public int yellowColor;

    /**
     * Padding in pixels that newLatLngBounds leaves between the marker bounds and the map edge.
     */
    public int cameraPadding = 100;
    /**
     * Loop condition of MachineTraceTask.doInBackground: set true in its onPreExecute and cleared
     * by cancelMachineTraceAfterTimeout, so the poll ends at the latest on timeout.
     */
    public boolean waitingForReply = true;
    /**
     * Reassigned before every query: TractorMachine uses CombineLocationDao, any other machine
     * uses CombineSettingsDb, so it always matches the machine last looked at.
     */
    public LocationDao dataSource;
    public boolean fleetSelected = false;
    /**
     * Set true by deliverReceiver and false again when the next send succeeds; after a timeout it
     * selects between the "delivered but no reply" and the "switched off or out of coverage"
     * message.
     */
    public boolean smsSent = false;
    /**
     * Grows by 0.8333 on each one-second tick, so 120 ticks bring the bar to 100, matching the 120
     * s timeouts.
     */
    public float progressValue;
    public Machine selectedMachine;
    /**
     * Camera target used before any markers exist; onMapReady zooms to it at level 17 and initUi
     * replaces it with another point.
     */
    public LatLng defaultLocation = new LatLng(18.577844270649187, 73.92905216664076);

    public LocationCache traceSession;
    /**
     * Passed unchanged as the color int for markers drawn when the user moves between days in
     * single-machine mode.
     */
    public int defaultMarkerColor = -99999;
    /**
     * Date string in ddMMyyyy form, compared as text with DateUtils.getTodayDate() and used as the
     * store query key.
     */
    public String selectedDate;

    public int markerColorCount;
    /**
     * Fleet palette from resources; machine number i gets markerColors[i % markerColorCount], so
     * the array must not be empty.
     */
    public int[] markerColors;
    /**
     * Number of Q3 SMS sent in the last fleet update; FleetTraceTask waits until
     * AppState.q3LocationsByMachineIdFleetTrace holds that many entries.
     */
    public int pendingResponses;
    public ArrayList<Machine> machineList;
    /**
     * Set by checkQ3QueryRequired; FleetTraceTask.onPreExecute uses it to choose between starting
     * a 120 s timeout and ending its wait at once.
     */
    public boolean needsQ3Query = false;

    /**
     * Both handlers are created on the main thread in initUi. uiHandler carries the task timeouts
     * and the progress ticks, so removeCallbacksAndMessages(null) on it drops all of them
     * together.
     */
    public Handler uiHandler;
    public Handler errorHandler;
    /**
     * Set true for each queried machine in sendQ3FleetTrace; the first sent result clears it and
     * starts the one FleetTraceTask, so results for the other machines start no further tasks.
     */
    public boolean fleetSentPending = true;
    public TextView errorText;
    public TextView dateText;
    public TextView mapViewToggle;
    /**
     * Loop condition of FleetTraceTask.doInBackground; cancelAfterTimeoutFleetTrace clears it to
     * end the wait.
     */
    public boolean fleetWaiting = true;
    public TextView headerText;
    public Button updateButton;
    /**
     * Lets only the first fleet delivery report show the toast and step-2 message.
     */
    public boolean fleetDeliverPending = true;
    public RelativeLayout titleBarMiddle;
    /**
     * Kept so the timeout runnable can cancel the running task.
     */
    public MachineTraceTask machineTraceTask;
    /**
     * Set false when the first fleet SMS is sent and true when the first one is delivered.
     */
    public boolean pendingFleetError = false;
    /**
     * Handshake between onCreateView and onMapReady: set when the view is ready before the map,
     * consumed when the map arrives.
     */
    public boolean pendingActivityCreated = false;

    /**
     * Uses only the record's time, so fleet and machine marker labels carry no date; the date is
     * implied by selectedDate.
     */
    public static String formatLocationDateTime(DateTimeRecord location) {
        return DateUtils.formatTime12h(location.getTime());
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // Called once the asynchronous map load finishes; centers on the default point, then
        // performs any first draw that onCreateView had to postpone.
        Logger.debug(TAG, "in onMapReady for Trace. map: " + googleMap);
        this.map = googleMap;
        moveCameraTo(defaultLocation, 17);

        if(pendingActivityCreated){
            pendingActivityCreated = false;
            Logger.debug(TAG, "in onMapReady. activityCreatedTrace() method call not happened from onActivityCreated" +
                    " because mGoogleMap was not ready, so calling it now");
            activityCreatedTrace2();
        }
    }

    /**
     * Plain text comparison of two ddMMyyyy strings; selectedDate must already be set, which
     * initUi guarantees.
     */
    public final boolean isTodayDate() {
        return selectedDate.equalsIgnoreCase(DateUtils.getTodayDate());
    }

    /**
     * Always opens on the current date rather than on selectedDate; the chosen date reaches
     * dateSetListener.
     */
    public final void showDatePicker() {
        DatePickerFragment datePicker = new DatePickerFragment();
        Calendar cal = Calendar.getInstance();
        Bundle args = new Bundle();
        args.putInt("year", cal.get(Calendar.YEAR));
        args.putInt("month", cal.get(Calendar.MONTH));
        args.putInt("day", cal.get(Calendar.DAY_OF_MONTH));
        datePicker.setArguments(args);
        datePicker.setDateSetListener(dateSetListener);
        datePicker.show(getParentFragmentManager(), "DatePicker");
    }

    /**
     * Fills selectedDate with today when missing, then converts its ddMMyyyy text into dd-MM-yyyy
     * for display. If parsing fails, formattedDate keeps whatever value the static held before.
     */
    public final void updateDate() {
        Logger.debug(TAG, "in setDate");
        if (selectedDate == null) {
            selectedDate = DateUtils.getTodayDate();
        }
        try {
            // Eight digits become the same day, month and year separated by dashes, for example
            // "ddMMyyyy" text 01022033 would print as 01-02-2033.
            Date date1 = new SimpleDateFormat("ddMMyyyy", Locale.getDefault()).parse(selectedDate);
            formattedDate = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault()).format(
                    date1);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        if (selectedDate.equalsIgnoreCase(DateUtils.getTodayDate())) {
            // The title shows the "today" label for the current date and the dashed form for any
            // other day.
            dateText.setText(sResources.getString(R.string.today_label));
        } else {
            dateText.setText(formattedDate);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates the layout, binds views through initUi, then performs the first draw only if
        // both a machine is selected and the map already exists.
        View view = inflater.inflate(R.layout.trace_tab_layout, container, false);
        this.context = view.getContext();
        // The machine is read from AppState only here; later changes must go through
        // onMachineSelectedFromDrawer, which reads the field.
        this.selectedMachine = AppState.selectedMachine;
        this.initUi(view);

        if (selectedMachine != null) {
            // On first creation the map is normally still null here because getMapAsync delivers
            // it later, so drawing is deferred to onMapReady via pendingActivityCreated.
            if (map != null) {
                activityCreatedTrace2();
            } else {
                Logger.error(TAG, "in onActivityCreated. mGoogleMap null, so activityCreatedTrace not called." +
                        " It should get called later from onMapReady()");
                pendingActivityCreated = true;
            }
        } else {
            Logger.error(TAG, "in onActivityCreated. mSelectedMachine null. And mGoogleMap: " + map);
        }
        return view;
    }

    /**
     * Binds views and loads colors before anything can draw; the order matters because drawing
     * reads redColor, yellowColor and markerColors. Any exception stops the remaining steps and is
     * only printed.
     */
    public final void initUi(View view) {
        Logger.debug(TAG, "in initFragUITrace");
        try {
            initMapFragment(view);
            // The dialog is themed through a ContextThemeWrapper so it gets the AppCompat dialog
            // style whatever the activity theme.
            progressDialog = new ProgressDialog(new ContextThemeWrapper(context, R.style.Theme_AppCompat_Dialog));
            errorHandler = new Handler();
            uiHandler = new Handler();

            this.sResources = this.getResources();
            Button navLeftButton = (Button) view.findViewById(R.id.mBtnNavLeftTitleBar);
            errorText = (TextView) view.findViewById(R.id.tv_trace_err_msg);
            dateText = (TextView) view.findViewById(R.id.mTVDateTitleBar);
            mapViewToggle = (TextView) view.findViewById(R.id.tv_map_view);
            headerText = (TextView) view.findViewById(R.id.tv_header_trace);
            updateButton = (Button) view.findViewById(R.id.mBtnUpdateTrace);
            Button navRightButton = (Button) view.findViewById(R.id.mBtnNavRightTitleBar);
            titleBarMiddle = (RelativeLayout) view.findViewById(R.id.mRLMiddleTitleBarInner);

            redColor = ContextCompat.getColor(context, R.color.red);
            yellowColor = ContextCompat.getColor(context, R.color.yellow);
            markerColors = sResources.getIntArray(R.array.color_array_map_marker);
            markerColorCount = markerColors.length;
            defaultLocation = new LatLng(18.515252, 73.929052);
            mapTypeLabel = sResources.getString(R.string.map_type);
            satTypeLabel = sResources.getString(R.string.sat_type);
            // Every new view starts on today, whatever day was shown before.
            selectedDate = DateUtils.getTodayDate();
            selectedDate = DateUtils.getTodayDate();
            // Also sets formattedDate and the title text.
            updateDate();

            setMiddleLayoutClickListener();
            // The list is refilled in place, tractors first and combines after, so fleet colors
            // are handed out in that order.
            if (machineList != null) {
                machineList.clear();
                machineList.addAll(TractorRepository.getInstance(context).getAll());
                machineList.addAll(CombineRepository.getInstance(context).getAll());
                Logger.debug(TAG, "mMachineList 2 size: " + machineList.size());
            }
            updateButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    updateClickedTrace();
                }
            });
            mapViewToggle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    toggleMapType();
                }
            });

            navLeftButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    navigateLeftTrace();
                }
            });
            navRightButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    navigateRightTrace();
                }
            });

            // Fleet mode shows "fleet label:machine name"; single mode shows just the machine
            // name.
            if (selectedMachine != null) {
                if (fleetSelected) {
                    setCombinedHeader(context.getString(R.string.fleet_label),
                            selectedMachine.getName());
                } else {
                    setHeaderTitle(selectedMachine.getName());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The update button exists only for today, because a Q3 query can only return current
     * positions.
     */
    public final void updateToggleButton() {
        if (isTodayDate()) {
            updateButton.setVisibility(View.VISIBLE);
            updateButton.setEnabled(true);
        } else {
            updateButton.setVisibility(View.INVISIBLE);
            updateButton.setEnabled(false);
        }
    }

    /**
     * Alternates between hybrid and normal; nothing happens until the map is ready.
     */
    public final void toggleMapType() {
        try {
            if (map != null) {
                if (mapType == GoogleMap.MAP_TYPE_HYBRID) {
                    map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                    mapType = GoogleMap.MAP_TYPE_NORMAL;
                    // In normal mode the button offers satellite view, so it shows satTypeLabel on
                    // the sat_view background with white 13 sp text.
                    mapViewToggle.setText(satTypeLabel);
                    mapViewToggle.setBackgroundResource(R.drawable.sat_view);
                    mapViewToggle.setTextColor(ContextCompat.getColor(context, R.color.white));
                    mapViewToggle.setTextSize(13.0f);
                } else {
                    map.setMapType(GoogleMap.MAP_TYPE_HYBRID);
                    mapType = GoogleMap.MAP_TYPE_HYBRID;
                    // In hybrid mode it offers the plain map, with mapTypeLabel on the map_view
                    // background in black 14 sp.
                    mapViewToggle.setText(mapTypeLabel);
                    mapViewToggle.setBackgroundResource(R.drawable.map_view);
                    mapViewToggle.setTextColor(ContextCompat.getColor(context, R.color.black));
                    mapViewToggle.setTextSize(14.0f);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Tapping the middle of the title bar opens the date picker.
     */
    public final void setMiddleLayoutClickListener() {
        titleBarMiddle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDatePicker();
            }
        });
    }

    /**
     * Steps back one day; once DateUtils.isOlderThan91Days reports the new date too old, the date
     * wraps to today, so repeated taps cycle through the allowed range.
     */
    public final void navigateLeftTrace() {
        Logger.debug(TAG, "in navigateLeftTrace");
        clearOldDataTrace();
        selectedDate = DateUtils.getPreviousDay(selectedDate);
        if (DateUtils.isOlderThan91Days(selectedDate)) {
            selectedDate = DateUtils.getTodayDate();
        }
        updateDate();
        navigateToSelected();
    }

    /**
     * Steps forward one day; from today it wraps to the date ninety days back, the other end of
     * the cycle navigateLeftTrace uses.
     */
    public final void navigateRightTrace() {
        Logger.debug(TAG, "in navigateRightTrace");
        clearOldDataTrace();
        if (isTodayDate()) {
            selectedDate = DateUtils.getDateNinetyDaysAgo();
        } else {
            selectedDate = DateUtils.getNextDay(selectedDate);
        }
        updateDate();
        navigateToSelected();
    }

    /**
     * Redraws only from the local stores, never by SMS, and shows the update button only when
     * today is selected.
     */
    public final void navigateToSelected(){
        Logger.debug(TAG, "in navigate");
        updateToggleButton();

        if (fleetSelected) {
            Logger.debug(TAG, "in navigate. Fleet Trace");
            showAllMachinesLocations();
        } else {
            Logger.debug(TAG, "in navigate. machine Trace");
            // Single-machine markers drawn after navigation use defaultMarkerColor rather than red
            // or yellow.
            showAllLocationsOfSelectedMachine2();
        }
    }

    public final void hideToggleButton() {
        mapViewToggle.setVisibility(View.GONE);
        Logger.error(TAG, "in hideToggleBtn. Hided toggle btn");
    }

    /**
     * The caller must have set selectedMachine first; the view then resets to today, zooms the
     * default point to level 12, clears the map and redraws.
     */
    public void onMachineSelectedFromDrawer() {
        Logger.debug(TAG, "in machineSelectedFromDrawerTrace");
        if (fleetSelected) {
            Logger.debug(TAG, "in machineSelectedFromDrawerTrace, FLEET_SELECTED");
            setCombinedHeader(context.getString(R.string.fleet_label), selectedMachine.getName());
        } else {
            Logger.debug(TAG, "in machineSelectedFromDrawerTrace, in else");
            setHeaderTitle(selectedMachine.getName());
        }

        selectedDate = DateUtils.getTodayDate();
        updateDate();
        moveCameraTo(defaultLocation, 12);
        clearOldDataTrace();
        activityCreatedTrace2();
    }

    /**
     * Only the header changes here; fleetSelected must already be true for activityCreatedTrace2
     * to draw the whole fleet.
     */
    public void fleetSelectedTrace() {
        Logger.debug(TAG, "in fleetSelectedTraceCombine");
        setHeaderTitle(context.getString(R.string.fleet_label));
        activityCreatedTrace2();
    }

    /**
     * Removes every marker and hides the error text before new data is drawn.
     */
    public void clearOldDataTrace() {
        Logger.debug(TAG, "in clearOldDataTrace");
        errorText.setText("");
        errorText.setVisibility(View.INVISIBLE);
        clearMap();
    }

    public final void clearMap() {
        if (map != null) {
            map.clear();
        }
    }

    public final void setHeaderTitle(String title) {
        headerText.setText(title);
    }

    /**
     * Joins the two parts with a colon, for example "A" and "B" give "A:B".
     */
    public final void setCombinedHeader(String type, String title) {
        headerText.setText(type + ":" + title);
    }

    /**
     * Handles the update button: records usage, then either draws fresh stored positions or asks
     * stale machines by SMS.
     */
    public final void updateClickedTrace() {
        clearOldDataTrace();
        recordTraceAccess();

        if (fleetSelected) {
            Logger.debug(TAG, "in updateClickedTrace. in FLEET_SELECTED");
            setCombinedHeader(context.getString(R.string.fleet_label),
                    context.getString(R.string.trace_label));

            // SMS goes out only if at least one machine's latest stored fix is missing or stale;
            // otherwise the stores are drawn with no dialog.
            if (checkQ3QueryRequired()) {
                sendQ3FleetTrace();
            } else {
                showAllMachinesLocations();
            }
        } else {
            String tag = TAG;
            Logger.debug(tag, "in updateClickedTrace. in else.  MACHINE+TRACE. TODAY");
            if (selectedMachine != null) {
                setCombinedHeader(selectedMachine.getName(), context.getString(R.string.trace_label));

                if (selectedMachine instanceof TractorMachine) {
                    this.dataSource = CombineLocationDao.getInstance(context);
                } else {
                    this.dataSource = CombineSettingsDb.getInstance(context);
                }
                DateTimeRecord l = dataSource.getLatestLocation(selectedMachine);
                Logger.debug(tag, "in updateClickedTrace for tractor trace. latest location: " + l);
                // A fix that DateUtils.isTimeLessThan2 accepts with limit 180 is drawn in red
                // straight from the store; a missing or older fix triggers a Q3 SMS.
                if (l != null && DateUtils.isTimeLessThan2(l.getTimestamp(), 180)) {
                    Logger.debug(tag, "in updateClickedTrace for tractor trace. in if isTimeLessThan");
                    showSelectedMachineLocations(redColor);

                } else {
                    Logger.debug(tag, "in traceClicked in else. MACHINE+TRACE TODAY. in else");
                    sendQ3SmsMachineTrace();
                    // sendQ3SmsMachineTrace already shows the dialog, so this call finds it
                    // showing and changes nothing.
                    showProgressDialog();
                }
            } else {
                Logger.error(tag, "in updateClickedTrace, in else. mSelectedMachine is null");
            }
        }
    }

    /**
     * First draw after creation, map readiness or machine change: the whole fleet in fleet mode,
     * otherwise the selected machine in yellow.
     */
    public final void activityCreatedTrace2() {
        String tag = TAG;
        Logger.debug(tag, "in activityCreatedTrace");
        if (fleetSelected) {
            Logger.debug(tag, "in activityCreatedTrace Trace. in if(FLEET_SELECTED)");
            showAllMachinesLocations();
        } else {
            Logger.debug(tag, "in activityCreatedTrace Trace. in else of if(FLEET_SELECTED)");
            if (selectedMachine != null) {
                showSelectedMachineLocations(yellowColor);
            }
        }
    }

    /**
     * Appends a usage entry tagged "FleetTrace" in fleet mode or the machine's telematics number
     * otherwise; a missing machine raises a NullPointerException that is caught and printed.
     */
    public final void recordTraceAccess() {
        try {
            if (fleetSelected) {
                AppHelper.appendUsageMsg(context, "FleetTrace", "R");
            } else {
                AppHelper.appendUsageMsg(context, selectedMachine.getTeleDevNo(), "R");
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    public final void showAllLocationsOfSelectedMachine2() {
        Logger.debug(TAG, "in showAllLocationsOfSelectedMachine. calling same with DEFAULT_INVALID_COLOR_CODE");
        showSelectedMachineLocations(defaultMarkerColor);
    }

    /**
     * The parameter shadows the field of the same name, so markers take the color passed in. An
     * empty or missing list shows a no-data message with the date instead.
     */
    public final void showSelectedMachineLocations(int defaultMarkerColor) {
        String tag = TAG;
        Logger.debug(tag, "in showAllLocationsOfSelectedMachine(int)");

        if (selectedMachine instanceof TractorMachine) {
            this.dataSource = CombineLocationDao.getInstance(context);
        } else {
            this.dataSource = CombineSettingsDb.getInstance(context);
        }

        ArrayList<DateTimeRecord> locationList = dataSource.getLocationsForDate(selectedMachine, selectedDate);
        if (locationList != null && locationList.size() > 0) {
            showAllLocations(selectedMachine, locationList, defaultMarkerColor);
        } else {
            Logger.debug(tag, "in traceClicked in else TODAY. locationList null or empty .showing error msg");
            // The message is the two texts on separate lines, followed by a space and the dashed
            // date.
            showErrorMessage(context.getString(R.string.no_location_info_available) + "\n" +
                    context.getString(R.string.no_record_part_2) + " " + formattedDate);
        }
    }

    public final void showMachineLocations(Machine machine, ArrayList<DateTimeRecord> locationList) {
        showAllLocations(machine, locationList, defaultMarkerColor);
    }

    /**
     * Draws every machine's positions for selectedDate from the stores. The color counter advances
     * only for machines whose list is not null: with machines A (list), B (null) and C (list), A
     * gets markerColors[0] and C gets markerColors[1].
     */
    public final void showAllMachinesLocations() {
        Logger.debug(TAG, "in getAllMachinesLocationsAndShow");

        ArrayList<Marker> shownMarkerList = new ArrayList<Marker>();
        if (machineList != null) {
            int counter = 0;
            for (Machine machine : machineList) {
                if (machine instanceof TractorMachine) {
                    this.dataSource = CombineLocationDao.getInstance(context);
                } else {
                    this.dataSource = CombineSettingsDb.getInstance(context);
                }

                ArrayList<DateTimeRecord> locationList = dataSource.getLocationsForDate(machine,
                        selectedDate);

                if (locationList != null) {
                    Logger.debug(TAG, "in getAllMachinesLocationsAndShow. locationList.size: " +
                            locationList.size() + " for tractor: " + machine.getName());

                    int colorHex = this.markerColors[counter++ % markerColorCount];
                    for (DateTimeRecord location : locationList) {
                        if (location != null) {
                            Marker m = addMarkerFromLayout(new LatLng(location.getLatitude(), location.getLongitude()),
                                    machine.getName() + "\n" + formatLocationDateTime(location), false,
                                    colorHex, location);

                            shownMarkerList.add(m);
                        }
                    }
                } else {
                    Logger.debug(TAG, "in getAllMachinesLocationsAndShow. locationList null for tractor: " + machine.getName());
                }
            }
        }
        if (shownMarkerList.size() > 0) {
            // The camera is fitted only when at least one marker was added; otherwise a no-data
            // message appears.
            moveCameraForMarkers(shownMarkerList);
        } else {
            Logger.debug(TAG, "in getMachinesLocationsAndShow. shownMarkersList empty");
            // Here the two texts and the date are joined with no newline or space between them.
            showErrorMessage(context.getString(R.string.no_location_info_available) + context.getString(R.string
                    .no_record_part_2) + formattedDate);
        }
        // Closes a dialog left by an earlier step; it does nothing if no dialog is showing.
        cancelProgressDialog();
    }

    /**
     * Adds one marker per record and fits the camera to them. In fleet mode the title holds only
     * the time; otherwise it is "name\ntime". Null markers are skipped.
     */
    public final void showAllLocations(Machine machine,
                                  ArrayList<DateTimeRecord> locationList, int defaultMarkerColor) {
        Logger.debug(TAG, "in showAllLocations");

        ArrayList<Marker> shownMarkerList = new ArrayList<Marker>(locationList.size());
        for (DateTimeRecord location : locationList) {
            LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
            Marker m;
            if (fleetSelected) {
                m = addMarkerFromLayout(latLng, formatLocationDateTime(location), false,
                        defaultMarkerColor, location);
            } else {
                m = addMarkerFromLayout(latLng, machine.getName()
                                + "\n" + formatLocationDateTime(location), false, defaultMarkerColor,
                        location);
            }

            if (m != null) {
                shownMarkerList.add(m);
            }
        }

        moveCameraForMarkers(shownMarkerList);
    }

    /**
     * Shows the dialog if it is not already showing and starts a thread that sleeps 120 s and then
     * only logs; the real timeouts are the runnables the tasks post on uiHandler.
     */
    public final void handleProgressTimeout() {
        Logger.debug(TAG, "in handlePd");
        showProgressDialog();

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(120000L);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                Logger.debug(TAG, "in handlePd. ETController.TRACE_UPDATE_FINISHED made true after sleep");
            }
        }).start();

    }

    @Override
    public void onResume() {
        try {
            super.onResume();
            // The four actions match the PendingIntents built in sendQ3FleetTrace and
            // sendQ3SmsMachineTrace; any registration error is printed and ignored.
            context.registerReceiver(sentReceiver, new IntentFilter("SMS_SENT_MACHINE_TRACE"));
            context.registerReceiver(deliverReceiver, new IntentFilter("SMS_DELIVER_MACHINE_TRACE"));

            context.registerReceiver(fleetSentReceiver, new IntentFilter("SMS_SENT_FLEET_TRACE"));
            context.registerReceiver(fleetDeliverReceiver, new IntentFilter("SMS_DELIVER_FLEET_TRACE"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        try {
            // SMS results that arrive while the fragment is paused are not received, so the
            // matching task is never started.
            context.unregisterReceiver(sentReceiver);
            context.unregisterReceiver(deliverReceiver);
            context.unregisterReceiver(fleetSentReceiver);
            context.unregisterReceiver(fleetDeliverReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Visits every machine, with no early exit, and returns true if any machine has no stored fix
     * or a fix that isTimeLessThan2 rejects; an empty list returns false. It also leaves
     * needsQ3Query set and dataSource pointing at the last machine's store.
     */
    public final boolean checkQ3QueryRequired() {
        String tag = TAG;
        Logger.debug(tag, "in ifQ3QuerySendRequired_toShowCustDialog");

        boolean atLeastOneQueryRequired = false;

        needsQ3Query = false;
        for (Machine machine : machineList) {
            if (machine instanceof TractorMachine) {
                this.dataSource = CombineLocationDao.getInstance(context);
            } else {
                this.dataSource = CombineSettingsDb.getInstance(context);
            }

            DateTimeRecord l = dataSource.getLatestLocation(machine);
            boolean queryRequired = false;
            if (l != null) {
                if (!DateUtils.isTimeLessThan2(l.getTimestamp(), 180)) {
                    queryRequired = true;
                }
            } else {
                queryRequired = true;
            }

            if (queryRequired) {
                needsQ3Query = true;
                atLeastOneQueryRequired = true;
            }
        }
        Logger.debug(tag, "in ifQ3QuerySendRequired_toShowCustDialog. returning: " + atLeastOneQueryRequired);
        return atLeastOneQueryRequired;
    }

    /**
     * Snapshots each machine's stored positions for selectedDate into
     * AppState.fleetTraceLocations, keyed by machine id, then sends Q3 only to stale machines. For
     * example, three machines with two stale send two SMS and leave pendingResponses at 2.
     */
    public final void sendQ3FleetTrace() {
        Logger.debug(TAG, "in sendQ3_Fleet_Trace");
        showProgressDialog();

        pendingResponses = 0;
        // A fresh SparseArray each run keeps an earlier run's positions out of the snapshot.
        AppState.fleetTraceLocations = new SparseArray<ArrayList<DateTimeRecord>>();
        fleetWaiting = true;

        for (Machine machine : this.machineList) {
            int id = machine.getId();
            if (machine instanceof TractorMachine) {
                this.dataSource = CombineLocationDao.getInstance(context);
            } else {
                this.dataSource = CombineSettingsDb.getInstance(context);
            }

            ArrayList<DateTimeRecord> l = dataSource.getLocationsForDate(machine, selectedDate);
            AppState.fleetTraceLocations.put(id, l);

            DateTimeRecord latestLocat = dataSource.getLatestLocation(machine);
            boolean queryRequired = false;
            if (latestLocat != null) {
                if (!DateUtils.isTimeLessThan2(latestLocat.getTimestamp(), 180)) {
                    queryRequired = true;
                }
            } else {
                queryRequired = true;
            }
            if (queryRequired) {
                // getBroadcast returns the same PendingIntent for an equal Intent and request
                // code, so every machine's result arrives as the same action; the receivers cannot
                // tell machines apart and rely on the pending flags.
                PendingIntent QUERY_SENT_TO_MACHINE_FLEET_SMS = PendingIntent.getBroadcast(
                        context, 3,
                        new Intent("SMS_SENT_FLEET_TRACE"), 0);
                PendingIntent QUERY_DELIVER_TO_MACHINE_FLEET_SMS = PendingIntent.getBroadcast(
                        context, 3, new Intent(
                                "SMS_DELIVER_FLEET_TRACE"), 0);
                // Re-arming both flags before each send lets the first sent and the first
                // delivered result for this update act.
                this.fleetSentPending = true;
                this.fleetDeliverPending = true;
                SmsSender.sendSms(context, machine.getTeleDevNo(), "Q3=" + SmsSender.buildCommand("Q3=") + ";", QUERY_SENT_TO_MACHINE_FLEET_SMS,
                        QUERY_DELIVER_TO_MACHINE_FLEET_SMS);
                pendingResponses++;
            }
        }
        Logger.debug(TAG, "in sendQ3_Fleet_Trace. COUNT_OF_MACHINE_FLEET_TRACE_RESPONSE_WAITING: " +
                pendingResponses);
    }

    /**
     * Clears AppState.machineTraceLocations for the new reply and sends Q3 to the selected
     * machine; MachineTraceTask starts only when sentReceiver gets a successful sent result.
     */
    public final void sendQ3SmsMachineTrace() {
        Logger.debug(TAG, "### in sendQ3_SMS_MACHINE_TARCE");
        showProgressDialog();

        AppState.machineTraceLocations = new HashMap<String, ArrayList<DateTimeRecord>>();
        PendingIntent QUERY_SENT_TO_MACHINE_SMS = PendingIntent.getBroadcast(context,
                0, new Intent(
                        "SMS_SENT_MACHINE_TRACE"), 0);
        PendingIntent QUERY_DELIVER_TO_MACHINE_SMS = PendingIntent.getBroadcast(context,
                0,
                new Intent("SMS_DELIVER_MACHINE_TRACE"), 0);

        SmsSender.sendSms(context, this.selectedMachine.getTeleDevNo(), "Q3=" + SmsSender.buildCommand("Q3=") + ";", QUERY_SENT_TO_MACHINE_SMS,
                QUERY_DELIVER_TO_MACHINE_SMS);
    }

    /**
     * Looks up the child SupportMapFragment and requests the map asynchronously; a missing
     * fragment or failed cast is caught and logged, leaving map null.
     */
    public final void initMapFragment(View view) {
        try {
            MapsInitializer.initialize(context);
            Fragment mapFragObj = getChildFragmentManager().findFragmentById(R.id.map_fragment_trace);
            ((SupportMapFragment) mapFragObj).getMapAsync(this);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.error(TAG, "Exception e: " + e.getMessage());
        }
    }

    /**
     * Builds bounds that contain every marker, for example two markers give the smallest box
     * holding both, and fits them with cameraPadding; an empty or null list leaves the camera
     * unchanged.
     */
    public final void moveCameraForMarkers(ArrayList<Marker> markersList) {
        try {
            Logger.debug(TAG, "in moveCameraForMarkerListTrace");
            if (markersList != null && markersList.size() > 0) {
                int listSize = markersList.size();
                Logger.debug(TAG, "in moveCameraForMarkerListTrace. markerList.size: " + listSize);
                LatLngBounds.Builder builder = new LatLngBounds.Builder();
                for (Marker marker : markersList) {
                    builder.include(marker.getPosition());
                }

                // animateCamera is followed by moveCamera, so the view ends on the bounds
                // immediately.
                CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(builder.build(), cameraPadding);
                if (map != null) {
                    map.animateCamera(cu);
                    map.moveCamera(cu);
                } else {
                    Logger.error(TAG, "in moveCameraForMarkerListTrack. mGoogleMap null");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Centers first and then zooms; while the map is null the call throws, and the catch hides the
     * map-type toggle.
     */
    public final void moveCameraTo(LatLng latLng, float zoomVal) {
        try {
            CameraUpdate center = CameraUpdateFactory.newLatLng(latLng);
            Logger.debug(TAG, "latLng: " + latLng + "\tcenter: " + center);
            CameraUpdate zoomLevel = CameraUpdateFactory.zoomTo(zoomVal);
            map.moveCamera(center);
            map.animateCamera(zoomLevel);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.error(TAG, "in moveCameraTo. Hiding toggle btn" + e.getMessage());
            hideToggleButton();
        }
    }

    /**
     * Renders the custom marker layout to a bitmap so each marker shows its title text on a
     * colored box. Returns null when the map is not ready or any step throws.
     */
    @SuppressLint("NewApi")
    public final Marker addMarkerFromLayout(LatLng latLng, String markerTitle, boolean isDraggable,
                                       int color, DateTimeRecord location) {
        Marker m = null;
        try {
            View markerView = View.inflate(context, R.layout.custom_marker_layout, null);
            TextView textInMarker = (TextView) markerView.findViewById(R.id.tv_in_cutom_marker_layout);
            textInMarker.setText(markerTitle);

            GradientDrawable markerDrawable = new GradientDrawable();
            // The stroke uses the same color as the fill, so the 1 px border does not show as a
            // separate edge.
            markerDrawable.setColor(color);
            markerDrawable.setStroke(1, color);
            // setBackgroundDrawable is used below API 16 because setBackground only exists from
            // that level.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                textInMarker.setBackgroundDrawable(markerDrawable);
            } else {
                textInMarker.setBackground(markerDrawable);
            }

            MarkerOptions markerOptions = new MarkerOptions();
            markerOptions.position(latLng);
            markerOptions.draggable(isDraggable);
            markerOptions.alpha(0.75f);
            // Anchored at the bottom center, so the box sits above the point rather than centered
            // on it.
            markerOptions.anchor(0.5f, 1.0f);
            markerOptions.title(markerTitle);
            // "%2f" sets a minimum width of 2 and keeps the default six decimals, so a latitude of
            // 18.5 prints as 18.500000.
            markerOptions.snippet(String.format(Locale.getDefault(), "%2f", location.getLatitude()) + "," +
                    String.format(Locale.getDefault(), "%2f", location.getLongitude()));
            // The inflated view is turned into a bitmap through AppHelper.captureViewBitmap and
            // used as the marker icon.
            markerOptions.icon(BitmapDescriptorFactory.fromBitmap(AppHelper.captureViewBitmap(
                    context, markerView)));

            if (map != null) {
                m = map.addMarker(markerOptions);
            } else {
                Logger.error(TAG, "in showCustomMarkerCreatedFromLayoutTrace. mGoogleMap null");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return m;
    }

    /**
     * Shows the shared dialog only when the activity is not finishing and the dialog is not
     * already up, resetting the bar to 0; a second call while it shows changes nothing.
     */
    public final void showProgressDialog() {
        Logger.debug(TAG, "in showProgressDialog");
        try {
            if (!((Activity) context).isFinishing()) {
                if (progressDialog != null && !progressDialog.isShowing()) {
                    progressDialog.setMessage(context.getString(R.string.progress_dialog_msg));
                    progressDialog.setCancelable(false);
                    progressValue = 0F;
                    progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                    progressDialog.setProgress(0);
                    // Null formats hide the "n/max" and percent texts, leaving only the bar.
                    progressDialog.setProgressNumberFormat(null);
                    progressDialog.setProgressPercentFormat(null);
                    progressDialog.setCanceledOnTouchOutside(false);
                    progressDialog.setTitle(context.getString(R.string.progress_dialog_title));
                    progressDialog.show();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Resets the bar and cancels the dialog only when it is showing, so repeated calls are
     * harmless.
     */
    public final void cancelProgressDialog() {
        Logger.debug(TAG, "in cancelProgressDialog");
        try {
            if (!((Activity) context).isFinishing()) {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressValue = 0F;
                    progressDialog.setProgress(0);
                    progressDialog.cancel();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Ends the fleet wait: the button may be enabled again, the dialog closes, and clearing
     * fleetWaiting makes doInBackground leave its loop within about a second, after which
     * onPostExecute draws what has arrived.
     */
    public final void cancelAfterTimeoutFleetTrace() {
        try {
            String tag = TAG;
            Logger.debug(tag, "in cancelAfterTimeout_AsyncGetLatestAllQ3LocationsOfMachine_Fleet_Trace");
            AppState.traceBtnEnable = true;
            Logger.debug(tag, "in cancelAfterTimeout_AsyncGetLatestAllQ3LocationsOfMachine_Fleet_Trace. " +
                    "ETController.TRACE_BTN_ENABLE made true");
            cancelProgressDialog();
            fleetWaiting = false;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs 120 s after MachineTraceTask starts when no reply has ended the wait. It reports why,
     * based on whether a reply arrived and whether the SMS was delivered, then draws the stored
     * positions for selectedDate.
     */
    public final void cancelMachineTraceAfterTimeout(boolean mayInterruptIfRunning, Machine
            selectedMachine) {
        try {
            String tag = TAG;
            Logger.debug(tag, "in cancelAsyncGetLocationsByQueryAfterTimeout_MACHINE_TRACE");
            AppState.traceBtnEnable = true;
            Logger.debug(tag, "in cancelAsyncGetLocationsByQueryAfterTimeout_MACHINE_TRACE. ETController.TRACE_BTN_ENABLE made true");
            cancelProgressDialog();
            // A cancelled AsyncTask calls onCancelled instead of onPostExecute, so this method
            // must draw the stored data itself.
            machineTraceTask.cancel(mayInterruptIfRunning);

            waitingForReply = false;
            // The message appears only when no reply arrived: smsSent distinguishes "delivered but
            // no reply" from "never delivered".
            if (!AppState.teleDevListForWhoQ3QueryResponseReceived.contains(selectedMachine.getTeleDevNo())) {
                if (smsSent) {
                    showErrorMessage(context.getString(R.string.sms_deliver_but_no_reply));
                } else {
                    showErrorMessage(context.getString(R.string
                            .tractor_switched_of_or_combine_switched_of_or_out_of_coverage_msg_msg));
                }
            } else {
                Logger.debug(tag, "in cancelAsyncGetLocationsByQueryAfterTimeout_MACHINE_TRACE in else");
            }

            Logger.debug(tag, "in cancelAsyncGetLocationsByQueryAfterTimeout_MACHINE_TRACE showing last locations from db");
            // Store selection follows the field selectedMachine, while the query uses the
            // parameter of the same name.
            if (this.selectedMachine instanceof TractorMachine) {
                this.dataSource = CombineLocationDao.getInstance(context);
            } else {
                this.dataSource = CombineSettingsDb.getInstance(context);
            }

            ArrayList<DateTimeRecord> locationList = dataSource.getLocationsForDate(selectedMachine,
                    selectedDate);
            if (locationList != null && locationList.size() > 0) {
                showMachineLocations(selectedMachine, locationList);
            } else {
                Logger.debug(tag, "in cancelAsyncGetLocationsByQueryAfterTimeout_MACHINE_TRACE. locationList null or empty");
                showErrorMessage(context.getString(R.string.no_location_info_available) +
                        context.getString(R.string.no_record_part_2) + formattedDate);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the text and schedules it to be cleared after 20 s; the clearing runnable also drops
     * every other pending callback on errorHandler.
     */
    public final void showErrorMessage(final String errMsg) {
        try {
            Logger.debug(TAG, "in showErrTextMessage. msg: " + errMsg);

            errorText.setText(errMsg);
            errorText.setVisibility(View.VISIBLE);

            errorHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (errorHandler != null) {
                        errorHandler.removeCallbacksAndMessages(null);
                    }
                    errorText.setText("");
                    errorText.setVisibility(View.INVISIBLE);
                }
            }, 20000L);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The DatePicker month is zero-based and is passed unchanged to DateUtils.getFormattedDate;
     * the map is cleared first and then redrawn from the stores for the new day.
     */
    public DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener(){

        @Override
        public void onDateSet(DatePicker datePicker, int year, int month, int day) {
            clearOldDataTrace();
            selectedDate = DateUtils.getFormattedDate(
                    year, month, day);
            updateDate();
            navigateToSelected();
        }
    };

    /**
     * Handles the sent result of the single-machine Q3 SMS. Success starts the wait task; each
     * listed failure shows a reason, enables the button and closes the dialog without starting any
     * task or timeout.
     */
    public BroadcastReceiver sentReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context arg0, Intent arg1) {
            String tag = TraceFragment.TAG;
            switch (getResultCode()) {
                case Activity.RESULT_OK:
                    Logger.debug(tag, "in mMachineTraceSmsSentReceiver. case RESULT_OK");

                    // Reset so that only a delivery report for this send can mark it as delivered.
                    smsSent = false;
                    // The only place MachineTraceTask is started; the field keeps it so the
                    // timeout can cancel it.
                    machineTraceTask = (MachineTraceTask) new MachineTraceTask().execute();

                    // Step messages in the dialog appear only when AppConstants.isEnabled is set.
                    if (AppConstants.isEnabled && progressDialog != null && progressDialog.isShowing()) {
                        Logger.debug(tag, "in mMachineSmsDeliverReceiver. case RESULT_OK. in if showing step1 toast");
                        progressDialog.setMessage(context.getString(R.string.trace_update) +
                                " - " + context.getString(R.string.sms_step1_complete));
                    }
                    break;

                case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
                    Logger.error(tag, "in mMachineTraceSmsSentReceiver. case RESULT_ERROR_GENERIC_FAILURE");
                    showErrorMessage(context.getString(R.string.data_not_sent_label));
                    AppState.traceBtnEnable = true;
                    cancelProgressDialog();
                    break;
                case SmsManager.RESULT_ERROR_NO_SERVICE:
                    Logger.error(tag, "in mMachineTraceSmsSentReceiver. case RESULT_ERROR_NO_SERVICE");
                    showErrorMessage(context.getString(R.string.no_service_label));
                    AppState.traceBtnEnable = true;
                    cancelProgressDialog();
                    break;
                case SmsManager.RESULT_ERROR_RADIO_OFF:
                    Logger.error(tag, "in mMachineTraceSmsSentReceiver. case RESULT_ERROR_RADIO_OFF");
                    showErrorMessage(context.getString(R.string.airplane_mode_label));
                    AppState.traceBtnEnable = true;
                    cancelProgressDialog();
                    break;
                case SmsManager.RESULT_ERROR_NULL_PDU:
                    Logger.error(tag, "in mMachineTraceSmsSentReceiver. case RESULT_ERROR_NULL_PDU");
                    showErrorMessage(context.getString(R.string.data_not_sent_label));
                    AppState.traceBtnEnable = true;
                    cancelProgressDialog();
                    break;
                default:
                    Logger.error(tag, "in smsSentReceiver. case default");
                    break;
            }
        }
    };

    /**
     * Handles sent results of the fleet Q3 SMS; only the first success while fleetSentPending is
     * set starts FleetTraceTask, with the snapshot taken before sending.
     */
    public BroadcastReceiver fleetSentReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context arg0, Intent arg1) {
            String tag = TraceFragment.TAG;
            switch (getResultCode()) {
                case Activity.RESULT_OK:
                    if (fleetSentPending) {
                        Logger.debug(tag, "in mFleetTrackSmsDeliverReceiver." +
                                " in if(FLAG_FLEET_TRACE_SMS_SENT_FOR_NONE) - first FleetSMS sent");
                        fleetSentPending = false;
                        Logger.debug(tag, "in mMachineFleetSmsSentReceiver. SMS delivered for fleet track");
                        // Cleared so that a later successful delivery can set it again.
                        pendingFleetError = false;

                        FleetTraceTask fleetTrace = new FleetTraceTask(AppState.fleetTraceLocations);
                        fleetTrace.execute();

                        if (progressDialog != null && progressDialog.isShowing()) {
                            Logger.debug(tag, "in mMachineFleetSmsSentReceiver. case RESULT_OK. in if showing step1 toast");
                            progressDialog.setMessage(context.getString(R.string.fleet_trace_update) +
                                    " - " + context.getString(R.string.sms_step1_complete));
                        }
                    } else {
                        Logger.debug(tag, "in mMachineFleetSmsSentReceiver." +
                                " No action taken as FLAG_FLEET_TRACE_SMS_SENT_FOR_NONE is false");
                    }
                    break;

                case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
                    Logger.error(tag, "in mMachineTraceSmsSentReceiver. case RESULT_ERROR_GENERIC_FAILURE");
                    showErrorMessage(context.getString(R.string.data_not_sent_label));
                    AppState.traceBtnEnable = true;

                    // A failed send in a multi-machine fleet leaves the dialog open, since other
                    // machines may still reply, and starts the wait task if no send has succeeded
                    // yet. Only with a single machine is the dialog closed here.
                    if (machineList.size() == 1) {
                        cancelProgressDialog();
                    } else if (fleetSentPending) {
                        fleetSentPending = false;
                        new FleetTraceTask(AppState.fleetTraceLocations).execute();
                    }
                    break;
                case SmsManager.RESULT_ERROR_NO_SERVICE:
                    Logger.error(tag, "in mMachineTraceSmsSentReceiver. case RESULT_ERROR_NO_SERVICE");
                    showErrorMessage(context.getString(R.string.no_service_label));
                    AppState.traceBtnEnable = true;

                    if (machineList.size() == 1) {
                        cancelProgressDialog();
                    } else if (fleetSentPending) {
                        fleetSentPending = false;
                        new FleetTraceTask(AppState.fleetTraceLocations).execute();
                    }
                    break;
                // Unlike the other failures, airplane mode closes the dialog even for a
                // multi-machine fleet and starts no wait task.
                case SmsManager.RESULT_ERROR_RADIO_OFF:
                    Logger.error(tag, "in mMachineTraceSmsSentReceiver. case RESULT_ERROR_RADIO_OFF");
                    showErrorMessage(context.getString(R.string.airplane_mode_label));
                    AppState.traceBtnEnable = true;
                    cancelProgressDialog();
                    break;
                case SmsManager.RESULT_ERROR_NULL_PDU:
                    Logger.error(tag, "in mMachineTraceSmsSentReceiver. case RESULT_ERROR_NULL_PDU");
                    showErrorMessage(context.getString(R.string.data_not_sent_label));
                    AppState.traceBtnEnable = true;

                    if (machineList.size() == 1) {
                        cancelProgressDialog();
                    } else if (fleetSentPending) {
                        fleetSentPending = false;
                        new FleetTraceTask(AppState.fleetTraceLocations).execute();
                    }
                    break;
                default:
                    Logger.error(tag, "in smsSentReceiver. case default");
                    break;
            }
        }
    };

    /**
     * Only the first successful fleet delivery report acts: a toast, the step-2 dialog text and
     * pendingFleetError set to true.
     */
    public BroadcastReceiver fleetDeliverReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context arg0, Intent arg1) {
            String tag = TraceFragment.TAG;
            switch (getResultCode()) {
                case Activity.RESULT_OK:
                    if (fleetDeliverPending) {
                        Logger.debug(tag, "in mFleetTrackSmsDeliverReceiver." +
                                " in if(FLAG_FLEET_TRACE_SMS_DELIVER_FOR_NONE) - first FleetSMS delivered");
                        fleetDeliverPending = false;
                        Toast.makeText(context, context.getString(R.string.sms_delivered),
                                Toast.LENGTH_SHORT).show();
                        Logger.debug(tag, "in mMachineFleetSmsDeliverReceiver. SMS delivered for tractor fleet trace");

                        pendingFleetError = true;
                        if (AppConstants.isEnabled && progressDialog != null && progressDialog.isShowing()) {
                            Logger.debug(tag, "in mFleetTrackSmsDeliverReceiver. case RESULT_OK. in if showing step2 toast");
                            progressDialog.setMessage(context.getString(R.string.fleet_trace_update) +
                                    " - " + context.getString(R.string.sms_step2_complete));
                        }
                    } else {
                        Logger.debug(tag, "in mFleetTrackSmsDeliverReceiver." +
                                " No action taken as FLAG_FLEET_TRACE_SMS_DELIVER_FOR_NONE is false");
                    }
                    break;
                // Undelivered or unknown results are only logged; the fleet wait continues until
                // replies or the timeout.
                case Activity.RESULT_CANCELED:
                    Logger.warn(tag, "SMS not delivered");
                    break;
                default:
                    Logger.warn(tag, "something went wrong");
                    break;
            }
        }
    };

    /**
     * Every successful delivery of the single-machine SMS shows a toast and sets smsSent, which
     * the timeout uses to choose its message.
     */
    public BroadcastReceiver deliverReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context arg0, Intent arg1) {
            String tag = TraceFragment.TAG;
            switch (getResultCode()) {
                case Activity.RESULT_OK:
                    Toast.makeText(context, context.getString(R.string.sms_delivered), Toast.LENGTH_SHORT).show();
                    Logger.debug(tag, "SMS delivered for tractor trace");
                    smsSent = true;

                    if (AppConstants.isEnabled && progressDialog != null && progressDialog.isShowing()) {
                        Logger.debug(tag, "in mMachineSmsDeliverReceiver. case RESULT_OK. in if showing step2 toast");
                        progressDialog.setMessage(context.getString(R.string.trace_update) + " - " +
                                context.getString(R.string.sms_step2_complete));
                    }
                    break;

                case Activity.RESULT_CANCELED:
                    Logger.debug(tag, "SMS not delivered");
                    break;

                default:
                    Logger.debug(tag, "something went wrong");
                    break;
            }
        }
    };

    /**
     * Waits off the main thread for the selected machine's Q3 reply, which appears when its
     * telematics number is added to AppState.teleDevListForWhoQ3QueryResponseReceived, then draws
     * the reply from AppState.machineTraceLocations in red.
     */
    public class MachineTraceTask extends AsyncTask<Void, Void, Boolean> {
        public final String tag = MachineTraceTask.class.getSimpleName();

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            Logger.debug(tag, "in onPreExecute in AsyncGetLocationsByQuery_Machine_Trace");
            waitingForReply = true;

            // Removing the machine's number first keeps a reply from an earlier query from ending
            // this wait at once.
            if (AppState.teleDevListForWhoQ3QueryResponseReceived == null) {
                Logger.debug(tag, "if onPreExecute ETController. teleDevListForWhoQ3QueryResponseReceived" +
                        AppState.teleDevListForWhoQ3QueryResponseReceived);
                AppState.teleDevListForWhoQ3QueryResponseReceived = new ArrayList<String>();
            } else {
                Logger.debug(tag, "else onPreExecute  ETController.teleDevListForWhoQ3QueryResponseReceived" +
                        AppState.teleDevListForWhoQ3QueryResponseReceived);
                AppState.teleDevListForWhoQ3QueryResponseReceived.remove(selectedMachine.getTeleDevNo());
                Logger.debug(tag, "else onPreExecute  ETController.teleDevListForWhoQ3QueryResponseReceived" +
                        AppState.teleDevListForWhoQ3QueryResponseReceived);
            }

            showProgressDialog();
            // Schedules the 120 s timeout; it clears uiHandler and hands over to
            // cancelMachineTraceAfterTimeout.
            uiHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (uiHandler != null) {
                        uiHandler.removeCallbacksAndMessages(null);
                    }
                    cancelMachineTraceAfterTimeout(true, selectedMachine);
                }
            }, 120000L);
        }

        @Override
        public Boolean doInBackground(Void... arg0) {
            try {
                Logger.debug(tag, "in doInBack in AsyncGetLocationsByQuery_Machine_Trace");
                try {
                    // handleProgressTimeout touches the dialog, so it is posted to the main thread
                    // instead of being called from the background thread.
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            handleProgressTimeout();
                        }
                    });

                } catch (Exception e1) {
                    e1.printStackTrace();
                }

                // Polls once a second until the reply list contains the machine or the timeout
                // clears waitingForReply.
                while (!AppState.teleDevListForWhoQ3QueryResponseReceived.contains(selectedMachine.getTeleDevNo()) &&
                        waitingForReply) {
                    try {
                        Thread.sleep(1000);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                    // After 60 ticks progressValue is about 50.0 and the bar shows 50.
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // 100/120 = 0.8333;
                            progressValue = progressValue + 0.8333333F;
                            progressDialog.setProgress((int) progressValue);
                        }
                    });
                }
                Logger.debug(tag, "in doInBack in AsyncGetLocationsByQuery_Machine_Trace. after while");
            } catch (Exception e) {
                Logger.debug(tag, "in Exception in AsyncGetLocationsByQuery_Machine_Trace");
                e.printStackTrace();
                return false;
            }
            return true;
        }

        @Override
        public void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // The reply ends the wait: its 120 s timeout must not redraw over the reply or cancel a later query.
            uiHandler.removeCallbacksAndMessages(null);

            try {
                Logger.debug(tag, "in onPostExecute in AsyncGetLocationsByQuery_Machine_Trace. result: "
                        + result);
                // The trace button may be used again once the reply has been handled.
                AppState.traceBtnEnable = true;
                // The reply is looked up by telematics number; a missing entry draws nothing and
                // only logs before the dialog closes.
                ArrayList<DateTimeRecord> locationListTrace =
                        AppState.machineTraceLocations.get(selectedMachine.getTeleDevNo());
                if (locationListTrace != null) {
                    Logger.debug(tag, "in onPostExecute in AsyncGetLocationsByQuery_Machine_Trace."
                            + " locationListTrace.size(): " + locationListTrace.size());

                    ArrayList<Marker> newList = new ArrayList<Marker>(locationListTrace.
                            size());
                    for (DateTimeRecord location : locationListTrace) {
                        Marker m = addMarkerFromLayout(new LatLng(location.getLatitude(), location.getLongitude()),
                                formatLocationDateTime(location), false, redColor, location);

                        if (m != null) {
                            newList.add(m);
                        }
                    }
                    moveCameraForMarkers(newList);
                } else {
                    Logger.debug(tag, "in onPostExecute in AsyncGetLocationsByQuery_Machine_Trace." +
                            " locationList empty");
                }
                cancelProgressDialog();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Waits off the main thread until pendingResponses Q3 replies for the fleet appear in
     * AppState.q3LocationsByMachineIdFleetTrace, or the timeout ends the wait, then draws every
     * machine, preferring a fresh reply over its stored snapshot.
     */
    public class FleetTraceTask extends AsyncTask<Void, Void, SparseArray<ArrayList<DateTimeRecord>>> {
        public final String tag = FleetTraceTask.class.getSimpleName();
        /**
         * Snapshot of stored positions per machine id, taken in sendQ3FleetTrace before the SMS
         * went out.
         */
        public SparseArray<ArrayList<DateTimeRecord>> locations;

        public FleetTraceTask(SparseArray<ArrayList<DateTimeRecord>> w) {
            locations = w;
        }

        @Override
        @SuppressLint("UseSparseArrays")
        public void onPreExecute() {
            super.onPreExecute();
            // Re-armed here because cancelAfterTimeoutFleetTrace may have cleared it in an earlier
            // run.
            fleetWaiting = true;
            Logger.debug(tag, "in onPreExecute in AsyncGetLatestQ3LocationsOfMachines_Fleet_Trace");
            // The reply map is emptied or created before waiting, so only replies for this update
            // count toward pendingResponses.
            if (AppState.q3LocationsByMachineIdFleetTrace == null) {
                AppState.q3LocationsByMachineIdFleetTrace = new HashMap<Integer, ArrayList<DateTimeRecord>>(machineList.size());
            } else {
                AppState.q3LocationsByMachineIdFleetTrace.clear();
            }
            // With no query needed, the wait is ended at once, so doInBackground returns
            // immediately and only the snapshot is drawn.
            if (needsQ3Query) {
                showProgressDialog();
                uiHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (uiHandler != null) {
                            uiHandler.removeCallbacksAndMessages(null);
                        }
                        cancelAfterTimeoutFleetTrace();
                    }
                }, 120000L);
            } else {
                cancelAfterTimeoutFleetTrace();
            }
            // Shows the dialog if it is not already up, so the no-query path also gets a dialog
            // that onPostExecute then closes.
            handleProgressTimeout();
        }

        @Override
        public SparseArray<ArrayList<DateTimeRecord>> doInBackground(Void... arg0) {
            // For example, with pendingResponses at 2 the loop exits once two machines have
            // replied; with 0 it exits without sleeping.
            while (AppState.q3LocationsByMachineIdFleetTrace.size() < pendingResponses && fleetWaiting) {
                try {
                    Thread.sleep(1000);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        progressValue = progressValue + 0.8333333F;
                        progressDialog.setProgress((int) progressValue);
                    }
                });
            }

            Logger.debug(tag, "in doInBackground in AsyncGetLatestQ3LocationsOfMachines_Fleet_Trace. after while" +
                    ". hashMap_MachineId_Q3MachineLocationList_Fleet_Trace.size():" +
                    AppState.q3LocationsByMachineIdFleetTrace.size() + "\t\tFLAG_WAIT_FEET_TRACE: " + fleetWaiting);
            Logger.debug(tag, "in doInBackground in AsyncGetLatestQ3LocationsOfMachines_Fleet_Trace. " +
                    "after while. COUNT_OF_MACHINE_FLEET_TRACE_RESPONSE_WAITING: " +
                    pendingResponses);
            // Returns the snapshot passed to the constructor; replies are read from AppState in
            // onPostExecute.
            return locations;
        }

        @Override
        public void onPostExecute(SparseArray<ArrayList<DateTimeRecord>> locations) {
            super.onPostExecute(locations);
            // Drops the pending timeout and any progress ticks still queued, so a late timeout
            // cannot close a dialog after drawing.
            uiHandler.removeCallbacksAndMessages(null);
            try {
                Logger.debug(tag, "in onPostExecute in AsyncGetLatestQ3LocationsOfMachines_Fleet_Trace");
                AppState.traceBtnEnable = true;
                ArrayList<Marker> shownMarkerList = new ArrayList<Marker>();

                int counter = 0;
                // Here the color counter advances for every machine, so a machine keeps the same
                // color whether or not it has data.
                for (Machine machine : machineList) {
                    int color = markerColors[counter++ % markerColorCount];

                    Integer key = machine.getId();
                    // A machine that replied is drawn from its fresh Q3 list; every other machine
                    // falls back to its stored snapshot, skipping null records.
                    if (AppState.q3LocationsByMachineIdFleetTrace.containsKey(key)) {
                        ArrayList<DateTimeRecord> list = AppState.q3LocationsByMachineIdFleetTrace.get(key);
                        for (DateTimeRecord location : list) {
                            Marker m = addMarkerFromLayout(new LatLng(location.getLatitude(), location.getLongitude()),
                                    machine.getName() + "\n" + formatLocationDateTime(location), false, color, location);

                            shownMarkerList.add(m);
                        }
                    } else {
                        ArrayList<DateTimeRecord> locList = this.locations.get(key);
                        if (locList != null) {
                            for (DateTimeRecord location : locList) {
                                if (location != null) {
                                    Marker m = addMarkerFromLayout(new LatLng(location.getLatitude(), location.getLongitude()),
                                            machine.getName() + "\n" + formatLocationDateTime(location), false, color, location);

                                    shownMarkerList.add(m);
                                } else {
                                    Logger.warn(tag, "in onPostExecute in " +
                                            "AsyncGetLatestQ3LocationsOfMachines_Fleet_Trace. location null");
                                }
                            }
                        } else {
                            Logger.debug(tag, "in onPostExecute in AsyncGetLatestQ3LocationsOfMachines_Fleet_Trace. " +
                                    "location list null in hashMap_MachineId_AllLocationToday for this tractor");
                        }
                    }
                }

                // The camera is fitted only when at least one marker exists; otherwise the no-data
                // message is shown.
                if (shownMarkerList.size() > 0) {
                    moveCameraForMarkers(shownMarkerList);
                } else {
                    Logger.debug(tag, "in onPostExecute in AsyncGetLatestLocationOfMachines_Fleet_Trace." +
                            " shownMarkersList empty");
                    if (pendingFleetError) {
                        showErrorMessage(context.getString(R.string.no_location_info_available));
                    } else {
                        showErrorMessage(context.getString(R.string.no_location_info_available));
                    }
                }
                // The dialog is closed on the normal path and again in the catch, so an exception
                // during drawing does not leave it open.
                cancelProgressDialog();
            } catch (Exception e) {
                e.printStackTrace();
                cancelProgressDialog();
            }
        }
    }
}
