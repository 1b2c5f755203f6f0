package app.state;

import android.content.Context;
import android.content.res.Resources;
import android.util.SparseArray;

import com.wellatec.jdlinkmobile.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import app.model.DateTimeRecord;
import app.model.Machine;

/**
 * State shared between the screens and the SMS parsers: the selected machines, the machines and
 * locations of the last replies, and the configuration maps (beacon intervals, combine codes,
 * languages) read from the array resources. The reply flags are volatile instance fields of the
 * singleton, because background threads poll them.
 */
public class AppState {

    private static AppState instance;

    /** Global selection, also the machine the update screens edit. */
    public static Machine selectedMachine;
    /** Last machine picked in the alert screen. */
    public static Machine lastSelectedMachine;
    /** Machine of the alert notification. */
    public static Machine currentMachine;
    /** Machine of the monitor-update broadcast. */
    public static Machine lastMonitorMachine;
    /** Machine of the alert-added broadcast. */
    public static Machine lastAlertMachine;
    /** Machine of the work-report broadcast. */
    public static Machine lastWorkReportMachine;
    /** Machine of the acre-report broadcast. */
    public static Machine lastAcreMachine;
    /** Machine of the last Q2 reply. */
    public static Machine q2ResponseMachine;
    /** Machine of the last I11 reply. */
    public static Machine i11ResponseMachine;

    /** Set when a B1 reply arrives; polled by the monitor. */
    public static volatile boolean b1ResponseReceived;

    /** Numbers that answered Q10/B1. */
    public static ArrayList<String> q10ResponseIds;
    /** Q10/B1 location by number. */
    public static HashMap<String, DateTimeRecord> teleDevLocations;
    /** Q10/B1 location by machine id. */
    public static HashMap<Integer, DateTimeRecord> machineLocations;
    /** Fleet track: saved location by machine id. */
    public static HashMap<Integer, DateTimeRecord> fleetSavedLocations;
    /** Fleet track: number of query SMS sent. */
    public static int fleetSmsCount;

    /** Numbers that answered Q3. */
    public static ArrayList<String> teleDevListForWhoQ3QueryResponseReceived;
    /** Q3 points by number. */
    public static HashMap<String, ArrayList<DateTimeRecord>> machineTraceLocations;
    /** Q3 points by machine id (fleet trace). */
    public static HashMap<Integer, ArrayList<DateTimeRecord>> q3LocationsByMachineIdFleetTrace;
    /** Fleet trace: stored points by machine id. */
    public static SparseArray<ArrayList<DateTimeRecord>> fleetTraceLocations;

    /** Button-enabled flags (monitor update, track, trace). */
    public static boolean updateButtonEnabled;
    public static boolean trakeBtnEnabled;
    public static boolean traceBtnEnable;

    /** Languages: set when the language changes; caches rebuilt when null. */
    public static boolean languageChanged;
    public static List<String> cachedLanguages;
    public static Map<String, String> cachedLanguageMap;

    /** Application context remembered by the Context-taking getters, for getHeaderWidths. */
    private static Context appContext;

    /** Q2 reply status: -1 = waiting, else the status. */
    private volatile int q2ResponseFlag = 0;
    /** I11 reply status: -1 = waiting, else the status. */
    private volatile int i11ResponseFlag = 0;
    /** Q5 reply status. */
    private volatile int q5Status;
    /** Set by the Q10 parser, cleared before a Q10 is sent. */
    private volatile boolean q10Received;

    public static synchronized AppState getInstance() {
        if (instance == null) {
            instance = new AppState();
        }
        return instance;
    }

    public int getQ2ResponseFlag() {
        return q2ResponseFlag;
    }

    public void setQ2ResponseFlag(int q2ResponseFlag) {
        this.q2ResponseFlag = q2ResponseFlag;
    }

    public int getI11ResponseFlag() {
        return i11ResponseFlag;
    }

    public void setI11ResponseFlag(int i11ResponseFlag) {
        this.i11ResponseFlag = i11ResponseFlag;
    }

    public void setQ5Status(int q5Status) {
        this.q5Status = q5Status;
    }

    public boolean isQ10Received() {
        return q10Received;
    }

    public void setMonitorUpdated(boolean q10Received) {
        this.q10Received = q10Received;
    }

    /**
     * @return beacon label by beacon key
     */
    public static Map<String, String> getBeaconsHashMap(Context context) {
        Resources res = resources(context);
        return zip(res.getStringArray(R.array.beacon_interval_keys), res.getStringArray(R.array.beacon_interval_labels));
    }

    /**
     * @return beacon key by beacon label, in spinner order
     */
    public static Map<String, String> getBeaconIntervals(Context context) {
        Resources res = resources(context);
        return zip(res.getStringArray(R.array.beacon_interval_labels), res.getStringArray(R.array.beacon_interval_keys));
    }

    /**
     * @return Q2 code by beacon key
     */
    public static Map<String, String> getBeaconHexMap(Context context) {
        Resources res = resources(context);
        return zip(res.getStringArray(R.array.beacon_interval_keys), res.getStringArray(R.array.beacon_interval_q2_codes));
    }

    /**
     * @return label of the default beacon interval
     */
    public static String getDefaultBeaconInterval(Context context) {
        return getBeaconsHashMap(context).get(resources(context).getString(R.string.default_beacon_interval_key));
    }

    /**
     * @return combine code by combine type ("112R"/"314R"); empty until a Context-taking getter
     * has been called
     */
    public static Map<String, String> getHeaderWidths() {
        if (appContext == null) {
            return new HashMap<>();
        }
        Resources res = appContext.getResources();
        return zip(res.getStringArray(R.array.combine_types), res.getStringArray(R.array.combine_type_codes));
    }

    /**
     * @return the language names offered in Settings
     */
    public static List<String> getLanguages(Context context) {
        if (cachedLanguages == null) {
            cachedLanguages = new ArrayList<>(Arrays.asList(resources(context).getStringArray(R.array.language_names)));
        }
        return cachedLanguages;
    }

    /**
     * @return locale code by language name
     */
    public static Map<String, String> getLanguageCodeMap(Context context) {
        if (cachedLanguageMap == null) {
            Resources res = resources(context);
            cachedLanguageMap = zip(res.getStringArray(R.array.language_names), res.getStringArray(R.array.language_codes));
        }
        return cachedLanguageMap;
    }

    private static Resources resources(Context context) {
        appContext = context.getApplicationContext();
        return context.getResources();
    }

    private static Map<String, String> zip(String[] keys, String[] values) {
        Map<String, String> map = new LinkedHashMap<>();
        for (int i = 0; i < keys.length; i++) {
            map.put(keys[i], values[i]);
        }
        return map;
    }
}
