package app.sms;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.wellatec.jdlinkmobile.R;
import com.wellatec.jdlinkmobile.activity.AlertActivity;

import app.database.AcreageDao;
import app.database.AcreageDao2;
import app.database.CombineAcreageDao;
import app.database.CombineAlertStore;
import app.database.JobTimerClearRepository;
import app.database.TractorAlertStore;
import app.database.CombineJobTimerClearStore;
import app.database.JobTimerClearStore;
import app.database.TractorJobTimerClearStore;
import app.database.CombineRepository;
import app.database.EngineUtilizationReportDao;
import app.database.ReportDao;
import app.database.TractorDataRepository;
import app.database.CombineHarvestStore;
import app.database.JobTimerClear;
import app.database.CombineSettingsDb;
import app.database.LocationDao;
import app.database.CombineLocationDao;
import app.database.LocationCache;
import app.database.TractorRepository;
import app.database.CombineWorkReportDao;
import app.database.TractorWorkStore;
import app.model.AcreageRecord;
import app.model.AcreageRecord;
import app.model.AcreageRecord;
import app.model.CombineAlert;
import app.model.AlertRecord;
import app.model.LocalizedStrings;
import app.model.CombineMachine;
import app.model.EngineUtiReport;
import app.model.EngineUtiReport;
import app.model.EngineUtiReport;
import app.model.HarvestReport;
import app.model.DateTimeRecord;
import app.model.DateTimeRecord;
import app.model.DateTimeRecord;
import app.model.Machine;
import app.model.TractorMachine;
import app.model.WorkRecord;
import app.model.WorkRecord;
import app.state.AppState;
import app.util.AppHelper;
import app.util.BadgeUtils;
import app.util.DateUtils;
import app.util.Logger;
import app.util.NotificationUtils;

import java.util.ArrayList;

/**
 * An AsyncTask with no input, progress or result values: onPreExecute and onPostExecute run on the
 * main thread and only create and cancel the progress dialog, while doInBackground does all SMS
 * reading, parsing and database work off the main thread. One instance processes every registered
 * machine once, because the machine list is captured when it is constructed.
 */
public class SmsMessageProcessor extends AsyncTask<Void, Void, Void>
{

    /**
     * Every log call in this class appends the suffix "tester" to this tag, except a few calls in
     * readSms and processMessage3 that use the bare tag.
     */
    public static final String logTag = SmsMessageProcessor.class.getSimpleName();
    /**
     * Used for every repository singleton, string resource, broadcast, notification and for the
     * SMS content resolver; cancelProgressDialog casts it to Activity, and when that cast fails
     * the exception is caught and the dialog is left alone.
     */
    public Context context;
    /**
     * Filled once by loadMachineList in the constructor, tractors first and then combines;
     * doInBackground iterates it, so machines registered after construction are not read until a
     * new instance is created.
     */
    public ArrayList<Machine> machines;
    /**
     * Reset to false and set again for each message by getCorrectedSenderAddress through
     * initTractor; it chooses the location store, the report store and the Q10, I11, E11 and E16
     * branches in dispatchMessage.
     */
    public boolean isTractor = false;
    /**
     * Set by initCombine under the same reset; at most one of the two flags is true after a
     * matched sender, and both stay false when no registered number matches.
     */
    public boolean isCombine = false;
    /**
     * Created in onPreExecute and cancelled in onPostExecute only when some caller has shown it,
     * so this class works whether or not the dialog is ever displayed.
     */
    public ProgressDialog progressDialog;
    /**
     * Null until the first matched sender runs initTractor or initCombine; afterwards it keeps the
     * store of the most recently matched machine type, and parse methods use it to turn the
     * corrected sender number into a machine.
     */
    public LocationCache machineStore;      // TractorRepository or CombineRepository
    /**
     * Supplies the alert key map read with names such as "KEY_ALERT_KEY_REMOVED" and the labels
     * used by buildAlertText; a fresh instance is created on every matched message.
     */
    public AlertRecord alertConfig;     // LocalizedStrings or CombineAlert
    /**
     * Passed to insertAlertRecord for inserts and to lookupName for the previously stored state of
     * an alert; parseDeviceRelatedEvent reassigns it from the flags before use.
     */
    public JobTimerClearRepository alertDao;          // TractorAlertStore or CombineAlertStore
    /**
     * Only parseJobTimerEvent uses it, to store the job timer clear record that points at its
     * alert row.
     */
    public JobTimerClearStore jobTimerDao;            // TractorJobTimerClearStore or CombineJobTimerClearStore

    /**
     * Runs on the thread that creates the task, so the two repository reads in loadMachineList
     * happen there, before execute is called.
     */
    public SmsMessageProcessor(Context context) {
        this.context = context;
        this.machines = new ArrayList<Machine>();
        loadMachineList();
    }

    // processing message when key is removed from machine
    public final void parseKeyRemovedEvent(String message, String senderAddress) {

        // The payload is split on commas and each field is read by the ordinal of its
        // MessageFormat.KeyRemovedFields constant, so the enum order must mirror the field order;
        // a payload with too few fields throws ArrayIndexOutOfBoundsException, which propagates to
        // the catch in processMessage3 and drops only this message.
        String[] fields = message.split(",");

        String date = fields[MessageFormat.KeyRemovedFields.DATE.ordinal()];
        String time = fields[MessageFormat.KeyRemovedFields.TIME.ordinal()];

        // The same date and time strings are kept as text on the alert and also converted to a
        // Unix time by DateUtils.toUnixTime for the timestamp columns of both the alert and the
        // location row.
        long timestamp = DateUtils.toUnixTime(date, time);

        String stringLatitude = fields[MessageFormat.KeyRemovedFields.LATITUDE.ordinal()];
        String stringLongitude = fields[MessageFormat.KeyRemovedFields.LONGITUDE.ordinal()];

        double latitude = SmsSender.parseCoordinate(stringLatitude);
        double longitude = SmsSender.parseCoordinate(stringLongitude);

        String hourMeterString = fields[MessageFormat.KeyRemovedFields.HOUR_METER_VALUE.ordinal()];
        // The raw hour meter field is normalised by SmsSender.parseHourMeter and stored on the
        // alert as a string.
        String hourMeterValue = SmsSender.parseHourMeter(hourMeterString);

        Logger.info(logTag + "tester", "in parseE14_KeyRemovedEvent. hourMeterValue " + hourMeterValue + " latitude " + latitude + " longitude " + longitude
                + " date " + date + " Time " + time);

        // senderAddress here is the value returned by getCorrectedSenderAddress, which is already
        // the machine's registered number whenever a partial match was found, so this lookup finds
        // the same machine that was matched.
        Machine machine = machineStore.findByTeleDevNo(senderAddress);

        // constructing alert object

        AlertRecord alert = null;

        // The alert subclass follows the runtime class of the machine returned by the store, not
        // the isTractor or isCombine flags.
        if (machine instanceof TractorMachine)
            alert = new LocalizedStrings();
        else if (machine instanceof CombineMachine)
            alert = new CombineAlert();

        alert.setDate(date);
        alert.setMachineId(machine.getId());
        alert.setMachineName(machine.getName());
        alert.setStatusCode(String.valueOf(0));
        alert.setTeleDevNo(machine.getTeleDevNo());
        alert.setTime(time);
        alert.setHourMeter(hourMeterValue);
        alert.setLatitude(latitude);
        alert.setLongitude(longitude);
        alert.setTimestamp(timestamp);
        // Key-removed alerts are always stored with state 1 and status "0"; in buildAlertText the
        // key-removed branch yields the same key_removed text for any status, so the isCellEnabled
        // value of true passed below does not change the wording.
        alert.setAlertState(1);
        alert.setAlertKey((String) alertConfig.getAlertKeys().get("KEY_ALERT_KEY_REMOVED"));

        // insertAlertRecord inserts through the alertDao field, and only on a non-negative row id
        // broadcasts, increments the badge and posts the notification.
        insertAlertRecord(alertDao, machine, alert, true);

        // The location row is written whether or not the alert insert succeeded.
        insertLocation(latitude, longitude, date, time, senderAddress, timestamp, machine.getId(), machine.getName());
    }

    public final void parseFuelLevelChangeEvent(String message, String senderAddress) {

        // Same flow as parseKeyRemovedEvent but with indices from MessageFormat.FuelLevelFields,
        // so a change in either message layout needs its own enum updated.
        String[] fields = message.split(",");

        String date = fields[MessageFormat.FuelLevelFields.DATE.ordinal()];
        String time = fields[MessageFormat.FuelLevelFields.TIME.ordinal()];

        long timestamp = DateUtils.toUnixTime(date, time);

        String stringLatitude = fields[MessageFormat.FuelLevelFields.LATITUDE.ordinal()];
        String stringLongitude = fields[MessageFormat.FuelLevelFields.LONGITUDE.ordinal()];

        double latitude = SmsSender.parseCoordinate(stringLatitude);
        double longitude = SmsSender.parseCoordinate(stringLongitude);

        String hourMeterString = fields[MessageFormat.FuelLevelFields.HOUR_METER_VALUE.ordinal()];
        String hourMeterValue = SmsSender.parseHourMeter(hourMeterString);

        Logger.info(logTag + "tester", "in parseE15_FuelLevelChangeEvent. hourMeterValue " + hourMeterValue + " latitude " + latitude + " longitude " + longitude
                + " date " + date + " Time " + time);


        Machine machine = machineStore.findByTeleDevNo(senderAddress);

        // constructing alert object

        AlertRecord alert = null;

        if (machine instanceof TractorMachine)
            alert = new LocalizedStrings();
        else if (machine instanceof CombineMachine)
            alert = new CombineAlert();

        alert.setDate(date);
        alert.setMachineId(machine.getId());
        alert.setMachineName(machine.getName());
        alert.setStatusCode(String.valueOf(0));
        alert.setTeleDevNo(machine.getTeleDevNo());
        alert.setDate(date);
        alert.setTime(time);
        alert.setHourMeter(hourMeterValue);
        alert.setLatitude(latitude);
        alert.setLongitude(longitude);
        alert.setTimestamp(timestamp);
        alert.setAlertState(1);
        // Fuel-level-change keys fall through to the last branch of buildAlertText; with
        // isCellEnabled true the notification reads the label from alertConfig followed by the
        // activated label.
        alert.setAlertKey((String) alertConfig.getAlertKeys().get("KEY_ALERT_FUEL_LEVEL_CHANGE"));

        insertAlertRecord(alertDao, machine, alert, true);

        // Location is inserted after the alert regardless of its outcome, using the same
        // coordinates and timestamp.
        insertLocation(latitude, longitude, date, time, senderAddress, timestamp, machine.getId(), machine.getName());

    }

    // processing message to store engine utilization report for every night
    public final void parseEngineUtiReportNightTractor(String message, String senderAddress) {

        Logger.info(logTag + "tester", "in parseE16Night_EUReport_Tractor");
        // Fields are indexed by MessageFormat.TractorNightFields; the engine utilisation helper
        // reads the same enum, so date, position and utilisation values all come from one layout.
        String[] fields = message.split(",");

        String date = fields[MessageFormat.TractorNightFields.DATE.ordinal()];
        String time = fields[MessageFormat.TractorNightFields.TIME.ordinal()];

        long timestamp = DateUtils.toUnixTime(date, time);

        String stringLatitude = fields[MessageFormat.TractorNightFields.LATITUDE.ordinal()];
        String stringLongitude = fields[MessageFormat.TractorNightFields.LONGITUDE.ordinal()];

        double latitude = SmsSender.parseCoordinate(stringLatitude);
        double longitude = SmsSender.parseCoordinate(stringLongitude);

        // Only reachable through the E16 branch of dispatchMessage when isTractor is set, so
        // machineStore is the tractor repository here.
        Machine machine = machineStore.findByTeleDevNo(senderAddress);

        // insert row for engine utilization report
        insertOrUpdateEngUtiReportNight(date, machine, timestamp, fields);

        // insert row in location
        boolean insertedLocation = insertLocation(latitude, longitude, date, time, senderAddress, timestamp, machine.getId(), machine.getName());

        // The engine report above is written under the day before the message date (see
        // insertOrUpdateEngUtiReportNight), while this location row keeps the message's own date
        // and time.
        Logger.info(logTag + "tester", "in parseE16_EngineUtiReport_Night. Location added: " + insertedLocation);
    }

    public final void parseEngineUtiReportNightCombine(String message, String senderAddress) {
        Logger.info(logTag + "tester", "in parseE16_EngineUtiReport_NightCombine");
        // A nightly combine message feeds two daily reports, engine utilisation and harvest, both
        // filed under the previous day, and then one location row.
        String[] fields = message.split(",");

        String date = fields[MessageFormat.CombineNightFields.DATE.ordinal()];
        String time = fields[MessageFormat.CombineNightFields.TIME.ordinal()];

        long timestamp = DateUtils.toUnixTime(date, time);

        String stringLatitude = fields[MessageFormat.CombineNightFields.LATITUDE.ordinal()];
        String stringLongitude = fields[MessageFormat.CombineNightFields.LONGITUDE.ordinal()];

        double latitude = SmsSender.parseCoordinate(stringLatitude);
        double longitude = SmsSender.parseCoordinate(stringLongitude);

        // The cast holds because dispatchMessage calls this only when isCombine is set, and
        // initCombine has then made machineStore the combine repository.
        CombineMachine machine = (CombineMachine) machineStore.findByTeleDevNo(senderAddress);

        // insert row for engine utilization report
        insertOrUpdateEngUtiReportNight(date, machine, timestamp, fields);

        // insert row for harvest report night combine
        insertOrUpdateHarvestReportNightCombine(date, machine, timestamp, fields);

        // insert row in location
        boolean insertedLocation = insertLocation(latitude, longitude, date, time, senderAddress, timestamp, machine.getId(), machine.getName());

        // insertOrUpdateEngUtiReportNight indexes its utilisation values with TractorNightFields
        // ordinals whichever machine type sent the message, while the harvest helper above uses
        // CombineNightFields.
        Logger.info(logTag + "tester", "in parseE16_EngineUtiReport_Night. Location added: " + insertedLocation);

    }

    //processing packet when Idle alert comes for tractor
    public final void parseTractorIdleAlert(String message, String senderAddress) {

        // Indices come from MessageFormat.IdleAlertFields; the message produces one alert and one
        // location row, like the key-removed event.
        String[] fields = message.split(",");

        String date = fields[MessageFormat.IdleAlertFields.DATE.ordinal()];
        String time = fields[MessageFormat.IdleAlertFields.TIME.ordinal()];

        long timestamp = DateUtils.toUnixTime(date, time);

        String stringLatitude = fields[MessageFormat.IdleAlertFields.LATITUDE.ordinal()];
        String stringLongitude = fields[MessageFormat.IdleAlertFields.LONGITUDE.ordinal()];

        double latitude = SmsSender.parseCoordinate(stringLatitude);
        double longitude = SmsSender.parseCoordinate(stringLongitude);

        String hourMeterString = fields[MessageFormat.IdleAlertFields.HOUR_METER_VALUE.ordinal()];
        String hourMeterValue = SmsSender.parseHourMeter(hourMeterString);


        Logger.info(logTag + "tester", "in parseE17_TractorIdleAlert. hourMeterValue " + hourMeterValue + " latitude " + latitude + " longitude " + longitude
                + " date " + date + " Time " + time);


        // The lookup uses whichever store the last initTractor or initCombine selected, so
        // combines reaching this E17 handler are looked up in the combine repository.
        Machine machine = machineStore.findByTeleDevNo(senderAddress);

        // constructing alert object

        AlertRecord alert = null;

        if (machine instanceof TractorMachine)
            alert = new LocalizedStrings();
        else if (machine instanceof CombineMachine)
            alert = new CombineAlert();

        alert.setDate(date);
        alert.setMachineId(machine.getId());
        alert.setMachineName(machine.getName());
        alert.setStatusCode(String.valueOf(0));
        alert.setTeleDevNo(machine.getTeleDevNo());
        alert.setTime(time);
        alert.setHourMeter(hourMeterValue);
        alert.setLatitude(latitude);
        alert.setLongitude(longitude);
        alert.setTimestamp(timestamp);
        alert.setAlertState(1);
        // This key is not one of the special cases in buildAlertText, so the notification text is
        // the configured label plus the activated label, because isCellEnabled is passed as true.
        alert.setAlertKey((String) alertConfig.getAlertKeys().get("KEY_ALERT_VEHICLE_NOT_MOVING_ENGINE_ON"));

        insertAlertRecord(alertDao, machine, alert, true);

        insertLocation(latitude, longitude, date, time, senderAddress, timestamp, machine.getId(), machine.getName());
    }

    //processing packet when moving alert comes for vehicle
    public final void parseVehicleMovingEngineOff(String message, String senderAddress) {

        // E1 handler with indices from MessageFormat.MovingEngineOffFields; the alert is stored
        // with state 1 and a location row follows.
        String[] fields = message.split(",");

        String date = fields[MessageFormat.MovingEngineOffFields.DATE.ordinal()];
        String time = fields[MessageFormat.MovingEngineOffFields.TIME.ordinal()];

        long timestamp = DateUtils.toUnixTime(date, time);

        String stringLatitude = fields[MessageFormat.MovingEngineOffFields.LATITUDE.ordinal()];
        String stringLongitude = fields[MessageFormat.MovingEngineOffFields.LONGITUDE.ordinal()];

        double latitude = SmsSender.parseCoordinate(stringLatitude);
        double longitude = SmsSender.parseCoordinate(stringLongitude);

        String hourMeterString = fields[MessageFormat.MovingEngineOffFields.HOUR_METER_VALUE.ordinal()];
        String hourMeterValue = SmsSender.parseHourMeter(hourMeterString);


        Logger.info(logTag + "tester", "hourMeterValue " + hourMeterValue + " latitude " + latitude + " longitude " + longitude
                + " date " + date + " Time " + time);

        Machine machine = machineStore.findByTeleDevNo(senderAddress);

        // constructing alert object

        AlertRecord alert = null;

        if (machine instanceof TractorMachine)
            alert = new LocalizedStrings();
        else if (machine instanceof CombineMachine)
            alert = new CombineAlert();

        alert.setDate(date);
        alert.setMachineId(machine.getId());
        alert.setMachineName(machine.getName());
        alert.setStatusCode(String.valueOf(0));
        alert.setTeleDevNo(machine.getTeleDevNo());
        alert.setTime(time);
        alert.setHourMeter(hourMeterValue);
        alert.setLatitude(latitude);
        alert.setLongitude(longitude);
        alert.setTimestamp(timestamp);
        alert.setAlertState(1);
        // Like the idle alert, this key reaches the default branch of buildAlertText and is shown
        // as activated.
        alert.setAlertKey((String) alertConfig.getAlertKeys().get("KEY_ALERT_VEHICLE_MOVING_ENGINE_OFF"));

        insertAlertRecord(alertDao, machine, alert, true);

        // As in the other single-alert events, the location is recorded even if the alert insert
        // failed.
        insertLocation(latitude, longitude, date, time, senderAddress, timestamp, machine.getId(), machine.getName());

    }

    // processing message when threshing is off and the acre mode is on for combine
    public final void parseThreshingOffAcreOnAlert(String message, String senderAddress) {
        Logger.info(logTag + "tester", "in parseE25_ThreshingOffAcreOnAlert");
        // Indices come from MessageFormat.ThreshingOffFields; the machine is always resolved in
        // the combine repository, regardless of which store machineStore points to.
        String[] fields = message.split(",");

        String date = fields[MessageFormat.ThreshingOffFields.DATE.ordinal()];
        String time = fields[MessageFormat.ThreshingOffFields.TIME.ordinal()];

        long timestamp = DateUtils.toUnixTime(date, time);

        String stringLatitude = fields[MessageFormat.ThreshingOffFields.LATITUDE.ordinal()];
        String stringLongitude = fields[MessageFormat.ThreshingOffFields.LONGITUDE.ordinal()];

        double latitude = SmsSender.parseCoordinate(stringLatitude);
        double longitude = SmsSender.parseCoordinate(stringLongitude);

        String hourMeterString = fields[MessageFormat.ThreshingOffFields.HOUR_METER_VALUE.ordinal()];
        String hourMeterValue = SmsSender.parseHourMeter(hourMeterString);

        Logger.info(logTag + "tester", "in parseE25_ThreshingOffAcreOnAlert. hourMeterValue " + hourMeterValue + " latitude " + latitude + " longitude " + longitude
                + " date " + date + " Time " + time);

        // Unlike the other alert handlers this one does not use machineStore, so a sender
        // registered only as a tractor yields no combine here.
        CombineMachine machine = CombineRepository.getInstance(context).findByTeleDevNo(senderAddress);

        // The alert gets date, time, hour meter and timestamp but no machine name or coordinates;
        // the coordinates go only to the location row below.
        CombineAlert alert = new CombineAlert();

        alert.setDate(date);
        alert.setMachineId(machine.getId());
        alert.setStatusCode(String.valueOf(0));
        alert.setTeleDevNo(machine.getTeleDevNo());
        alert.setDate(date);
        alert.setTime(time);
        alert.setHourMeter(hourMeterValue);
        alert.setTimestamp(timestamp);
        alert.setAlertState(1);
        alert.setAlertKey((String) alertConfig.getAlertKeys().get("KEY_ALERT_THRESHING_ON_ACRE_OFF"));

        // insertCombineAlertRecord writes straight to CombineAlertStore instead of the alertDao
        // field, and then runs the same broadcast, badge and notification steps as
        // insertAlertRecord.
        insertCombineAlertRecord(alert, machine, true);

        insertLocation(latitude, longitude, date, time, senderAddress, timestamp, machine.getId(), machine.getName());
    }

    public final void parseDeviceRelatedEvent(String message, String senderAddress) {

        // Handles four device states in a fixed order, battery presence, SIM cover, SIM card and
        // GPS antenna, each compared with its last stored value so that only changes produce
        // alerts, then stores a location and, for SIM card or GPS changes, texts the dealer.
        String[] fields = message.split(",");

        String date = fields[MessageFormat.DeviceEventFields.DATE.ordinal()];
        String time = fields[MessageFormat.DeviceEventFields.TIME.ordinal()];

        long timestamp = DateUtils.toUnixTime(date, time);

        String stringLatitude = fields[MessageFormat.DeviceEventFields.LATITUDE.ordinal()];
        String stringLongitude = fields[MessageFormat.DeviceEventFields.LONGITUDE.ordinal()];

        double latitude = SmsSender.parseCoordinate(stringLatitude);
        double longitude = SmsSender.parseCoordinate(stringLongitude);

        String hourMeterString = fields[MessageFormat.DeviceEventFields.HOUR_METER_VALUE.ordinal()];
        String hourMeterValue = SmsSender.parseHourMeter(hourMeterString);

        Machine machine = machineStore.findByTeleDevNo(senderAddress);

        boolean sendAlertToDealer = false;

        String fieldValue;

        String fieldValueInDb;

        // Selects the same alert store that initTractor or initCombine already chose, so alertDao
        // matches the flags even if it was reassigned elsewhere.
        if (isTractor) {
            alertDao = TractorAlertStore.getInstance(context);
        } else if (isCombine) {
            alertDao = CombineAlertStore.getInstance(context);
        }

        // stored state of this alert for the device, or null if none

        fieldValueInDb = alertDao.lookupName(senderAddress, (String) alertConfig.getAlertKeys().get("KEY_ALERT_VEHICLE_BATTERY_PRESENCE"));

        // The battery presence value is compared with the stored value returned by lookupName for
        // the same device and alert key.
        fieldValue = fields[MessageFormat.DeviceEventFields.VEHICLE_BATTERY_PRESENCE.ordinal()];

        // An alert is stored when a previous state exists or the incoming value is "0", and the
        // incoming value differs from the stored one; equalsIgnoreCase(null) is false, so with
        // nothing stored only "0" passes. Examples: nothing stored and "0" gives an alert; nothing
        // stored and "1" gives none; stored "0" and incoming "0" gives none; stored "0" and
        // incoming "1" gives an alert.
        if ((fieldValueInDb != null || fieldValue.equalsIgnoreCase("0")) && (!fieldValue.equalsIgnoreCase(fieldValueInDb))) {
            // constructing alert object

            AlertRecord alert = alertDao.createCombined(machine, date, time, latitude, longitude, timestamp, hourMeterValue, fieldValue);

            // createCombined fills the common fields (machine, date, time, position, timestamp,
            // hour meter, value); the key and the field for this particular state are set
            // afterwards.
            alert.setAlertKey((String) alertConfig.getAlertKeys().get("KEY_ALERT_VEHICLE_BATTERY_PRESENCE"));
            alert.setBatteryPresence(fieldValue);
            // Only the battery alert takes its state from the field itself, so the value must be
            // numeric or Integer.parseInt throws and the rest of the message is abandoned in
            // processMessage3.
            alert.setAlertState(Integer.parseInt(fieldValue));

            // A value of "0" is passed as isCellEnabled true; for this key buildAlertText uses the
            // stored status rather than this flag to choose between the active and inactive
            // battery texts.
            insertAlertRecord(alertDao, machine, alert, fieldValue.equals("0"));
        }

        // SIM cover uses the same change rule as battery presence, but a new SIM cover alert does
        // not trigger the dealer SMS.
        fieldValueInDb = alertDao.lookupName(senderAddress, (String) alertConfig.getAlertKeys().get("KEY_ALERT_SIM_COVER_TAMPER"));

        fieldValue = fields[MessageFormat.DeviceEventFields.SIM_COVER_TAMPER.ordinal()];

        if ((fieldValueInDb != null || fieldValue.equalsIgnoreCase("0")) && (!fieldValue.equalsIgnoreCase(fieldValueInDb))) {

            // constructing alert object

            AlertRecord alert = alertDao.createCombined(machine, date, time, latitude, longitude, timestamp, hourMeterValue, fieldValue);

            alert.setAlertKey((String) alertConfig.getAlertKeys().get("KEY_ALERT_SIM_COVER_TAMPER"));
            // The state is copied into the SIM cover field of the alert so each stored row keeps
            // its own value for the next lookupName comparison.
            alert.setSimCoverTamper(fieldValue);

            insertAlertRecord(alertDao, machine, alert, fieldValue.equals("0"));
        }


        // fieldValue is reused here, and after this block it holds the SIM card value that goes
        // into the dealer SMS.
        fieldValueInDb = alertDao.lookupName(senderAddress, (String) alertConfig.getAlertKeys().get("KEY_ALERT_SIM_CARD_TAMPER"));

        fieldValue = fields[MessageFormat.DeviceEventFields.SIM_CARD_TAMPER.ordinal()];



        // Same change rule as above; only a stored SIM card alert sets sendAlertToDealer.
        if ((fieldValueInDb != null || fieldValue.equalsIgnoreCase("0")) && (!fieldValue.equalsIgnoreCase(fieldValueInDb))) {
            // constructing alert object

            AlertRecord alert = alertDao.createCombined(machine, date, time, latitude, longitude, timestamp, hourMeterValue, fieldValue);

            alert.setAlertKey((String) alertConfig.getAlertKeys().get("KEY_ALERT_SIM_CARD_TAMPER"));
            alert.setSimCardTamper(fieldValue);

            insertAlertRecord(alertDao, machine, alert, fieldValue.equals("0"));

            sendAlertToDealer = true;

        } else {
            // With no new SIM card alert the dealer SMS carries "9" in the SIM card slot instead
            // of the received value.
            fieldValue = "9";
        }

        // GPS_ANTENA

        fieldValueInDb = alertDao.lookupName(senderAddress, (String) alertConfig.getAlertKeys().get("KEY_ALERT_GPS_ANTENA_TAMPERED"));

        // Held in its own variable because fieldValue must keep the SIM card value for the dealer
        // SMS built below.
        String gps_field_value = fields[MessageFormat.DeviceEventFields.GPS_ANTENNA_TAMPERED.ordinal()];
        // Same rule: a previous state or an incoming "0", and a value different from the stored
        // one.
        if ((fieldValueInDb != null || gps_field_value.equalsIgnoreCase("0")) && (!gps_field_value.equalsIgnoreCase(fieldValueInDb))) {

            // constructing alert object

            AlertRecord alert = alertDao.createCombined(machine, date, time, latitude, longitude, timestamp, hourMeterValue, gps_field_value);

            alert.setAlertKey((String) alertConfig.getAlertKeys().get("KEY_ALERT_GPS_ANTENA_TAMPERED"));
            alert.setGpsAntennaTampered(gps_field_value);

            insertAlertRecord(alertDao, machine, alert, gps_field_value.equals("0"));

            // A GPS antenna alert sets the dealer flag just as a SIM card alert does; either one
            // is enough.
            sendAlertToDealer = true;

        } else {
            // The GPS slot of the dealer SMS gets "9" when no GPS alert was stored.
            gps_field_value = "9";
        }

        // The location is written before the dealer SMS, so a failure while sending cannot prevent
        // it.
        insertLocation(latitude, longitude, date, time, senderAddress, timestamp, machine.getId(), machine.getName());

        Logger.info(logTag + "tester", "in parseE2. SEND_ALERT_TO_DEALER: " + sendAlertToDealer);

        // The SMS goes out at most once per message, even if both the SIM card and the GPS alerts
        // were stored.
        if (sendAlertToDealer) {
            try {
                // constructing sms to be sent to dealer
                int EnumA9_DeviceRelatedEvent_length = MessageFormat.DealerMessageFields.values().length;
                Logger.info(logTag + "tester", "EnumA9_DeviceRelatedEvent_length: " + EnumA9_DeviceRelatedEvent_length);


                // The array has one slot fewer than DealerMessageFields has constants, so the last
                // constant has no slot; with N constants the loop below appends exactly N-1
                // fields.
                int length_of_sms_fields_for_dealer = EnumA9_DeviceRelatedEvent_length - 1;
                String smsFieldsToDealer[] = new String[length_of_sms_fields_for_dealer];

                // Holds either the received SIM card value when an alert was stored, or "9".
                smsFieldsToDealer[MessageFormat.DealerMessageFields.SIM_CARD_TAMPER.ordinal()] =
                        fieldValue;
                smsFieldsToDealer[MessageFormat.DealerMessageFields.GPS_ANTENNA_TAMPERED.ordinal()] =
                        gps_field_value;
                // Engine-related slots are always "9" in a device-event message;
                // parseBatteryAlerts fills them and puts "9" in the device slots instead.
                smsFieldsToDealer[MessageFormat.DealerMessageFields.ENGINE_PRESSURE_LOW.ordinal()] =
                        "9";
                smsFieldsToDealer[MessageFormat.DealerMessageFields.ENGINE_COOLANT_TEMP_HIGH.ordinal()] =
                        "9";

                smsFieldsToDealer[MessageFormat.DealerMessageFields.SERVICE_DUE.ordinal()] =
                        "9";

                // The corrected sender number is sent, so the dealer receives the registered form
                // of the device number.
                smsFieldsToDealer[MessageFormat.DealerMessageFields.TELE_DEV_NO.ordinal()] = senderAddress;
                smsFieldsToDealer[MessageFormat.DealerMessageFields.HOUR_METER_VALUE.ordinal()] = hourMeterValue;
                smsFieldsToDealer[MessageFormat.DealerMessageFields.DATE.ordinal()] = date;
                smsFieldsToDealer[MessageFormat.DealerMessageFields.TIME.ordinal()] = time;

                StringBuilder msgStrBldrToDealer = new StringBuilder();

                // Output is "D:" followed by every slot in ordinal order, each followed by a
                // comma, including after the last one; with slots a, b and c the text is
                // "D:a,b,c,". A slot left unassigned would be appended as the text "null".
                String msgTopSuffix = "D:";
                msgStrBldrToDealer.append(msgTopSuffix);


                for (int i = 0; i < length_of_sms_fields_for_dealer; i++) {
                    msgStrBldrToDealer.append(smsFieldsToDealer[i]);
                    msgStrBldrToDealer.append(",");
                }

                // The stored dealer number is read for every message, so a changed setting applies
                // at once.
                String mobile_number = AppHelper.getDealerNumber(context);

                // The test looks for "91" anywhere but removes only the exact "+91"; "+9112345"
                // becomes "12345", while "9112345" stays as it is because it has no plus sign.
                if (null != mobile_number && mobile_number.contains("91")) {
                    Logger.info(logTag + "tester", "in E10-SEND_ALERT_TO_DEALER. dealer no already contains +91 so removing");
                    mobile_number = mobile_number.replace("+91", "");
                }

                Logger.info(logTag + "tester", "in E2: sending to dealer: " + mobile_number + " msgContentStrBldrToDealer: " + msgStrBldrToDealer.toString());

                // Building or sending errors are caught just below and printed, so the parse
                // method still returns normally.
                SmsSender.sendSms(context, mobile_number, null, msgStrBldrToDealer.toString(), null, null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }


    public final void parseCombineSettingChangeResponse(String message, String senderAddress) {
        Logger.info(logTag + "tester", "in parseI11_ResponseCombineSettingChange_Combine");
        // I11 combine response: the status field is stored on the combine record, mirrored in
        // AppState and broadcast, and a location row is added.
        String[] fields = message.split(",");

        String date = fields[MessageFormat.CombineSettingFields.DATE.ordinal()];
        String time = fields[MessageFormat.CombineSettingFields.TIME.ordinal()];

        long timestamp = DateUtils.toUnixTime(date, time);

        String stringLatitude = fields[MessageFormat.CombineSettingFields.LATITUDE.ordinal()];
        String stringLongitude = fields[MessageFormat.CombineSettingFields.LONGITUDE.ordinal()];

        double latitude = SmsSender.parseCoordinate(stringLatitude);
        double longitude = SmsSender.parseCoordinate(stringLongitude);

        // The combine repository is used directly; machineStore is not consulted.
        CombineMachine machine = CombineRepository.getInstance(context).findByTeleDevNo(senderAddress);

        String machineName = machine.getName();
        int machineId = machine.getId();

        String value = fields[MessageFormat.CombineSettingFields.RESPONSE_STATUS.ordinal()];
        // The response status must be an integer string, or parseInt throws and the message is
        // abandoned in processMessage3.
        Integer responseStatusI11 = Integer.parseInt(value);

        Logger.info(logTag + "tester", "in parseI11_ResponseCombineSettingChange_Combine. responseStatusI11: " + responseStatusI11);

        // The status lives on the machine object only until the update below writes it to the
        // combine table.
        machine.setIFlag(responseStatusI11);

        long rowIDOfUpdatedMachine = CombineRepository.getInstance(context).update(machine);

        // Only a negative return counts as failure; on success AppState stores the status before
        // the broadcast, so receivers see the new flag.
        if (rowIDOfUpdatedMachine < 0) {
            Logger.error(logTag + "tester", "in parseI11_ResponseCombineSettingChange_Combine. record not updated in Combine!");
        } else {
            Logger.info(logTag + "tester", machine.getName() + "record updated in Combine at row id: " + rowIDOfUpdatedMachine);
            AppState.getInstance().setI11ResponseFlag(responseStatusI11);
            sendI11SuccessBroadcast(machine);
        }
        // Name and id were captured before the update, and the location is stored even when the
        // update failed.
        insertLocation(latitude, longitude, date, time, senderAddress, timestamp, machineId, machineName);
    }

    public final void parseTractorSettingChangeResponse(String message, String senderAddress) {
        Logger.info(logTag + "tester", "in parseI11_ResponseMachineSettingChange_Tractor");

        // Tractor counterpart of parseCombineSettingChangeResponse, using
        // MessageFormat.TractorSettingFields and machineStore.
        String[] fields = message.split(",");

        // A payload too short to reach both the DATE and TIME positions is ignored without
        // logging, and no location is stored.
        if (fields.length > MessageFormat.TractorSettingFields.DATE.ordinal() &&
                fields.length > MessageFormat.TractorSettingFields.TIME.ordinal()) {

            String date = fields[MessageFormat.TractorSettingFields.DATE.ordinal()];
            String time = fields[MessageFormat.TractorSettingFields.TIME.ordinal()];

            long timestamp = DateUtils.toUnixTime(date, time);

            String stringLatitude = fields[MessageFormat.TractorSettingFields.LATITUDE.ordinal()];
            String stringLongitude = fields[MessageFormat.TractorSettingFields.LONGITUDE.ordinal()];

            double latitude = SmsSender.parseCoordinate(stringLatitude);
            double longitude = SmsSender.parseCoordinate(stringLongitude);

            // Reached only when isTractor is set, so machineStore is the tractor repository here.
            Machine machine = machineStore.findByTeleDevNo(senderAddress);

            String machineName = machine.getName();
            int machineId = machine.getId();

            String value = fields[MessageFormat.TractorSettingFields.RESPONSE_STATUS.ordinal()];
            Integer responseStatusI11 = Integer.parseInt(value);

            Logger.info(logTag + "tester", "in parseI11_ResponseMachineSettingChange_Tractor. responseStatusI11: " + responseStatusI11);

            machine.setIFlag(responseStatusI11);

            // Same rule as the combine path: a negative result is failure, anything else updates
            // AppState and broadcasts.
            long rowIDOfUpdatedMachine = machineStore.update(machine);

            if (rowIDOfUpdatedMachine < 0) {
                Logger.error(logTag + "tester", "in parseI11_ResponseMachineSettingChange_Tractor. record not updated in Machine!");
            } else {
                Logger.info(logTag + "tester", machine.getName() + "record updated in Machine at row id: " + rowIDOfUpdatedMachine);
                AppState.getInstance().setI11ResponseFlag(responseStatusI11);
                sendI11SuccessBroadcast(machine);
            }
            insertLocation(latitude, longitude, date, time, senderAddress, timestamp, machineId, machineName);
        }
    }

    public final void dispatchMessage(String message, String machine_address) {

        // Forwarding happens before any parsing, so malformed or unknown message types are
        // forwarded too; the forwarded text is the sender number, a comma, then the whole message.
        if (AppHelper.isMsgForwardingEnabled(context)) {

            SmsSender.forwardSms(context, null, machine_address + "," + message, null, null);
        }

        String messageSeparator = ":";
        // Splits on every colon; the first part is the type and the second the payload, and
        // anything after a second colon is dropped. Example: "E14:a,b" gives type "E14" and
        // payload "a,b".
        String[] parts = message.split(messageSeparator);

        // A message without a colon carries no type, so it is dropped after forwarding.
        if (parts.length < 2)
            return;

        String messageTypeStr = parts[0];

        String correspondingMessageStr = parts[1];

        // Checked first because MessageType.valueOf throws IllegalArgumentException for names that
        // are not enum constants.
        if (!isKnownMessageType(messageTypeStr))
            return;

        MessageFormat.MessageType messageType = MessageFormat.MessageType.valueOf(messageTypeStr);

        // Q10, I11, E11 and E16 need different parsers for tractors and combines and select one
        // from the flags set by getCorrectedSenderAddress; if neither flag is set they do nothing.
        switch (messageType) {

            case Q1:
                parseRegisterStatus(correspondingMessageStr, machine_address);
                break;

            case Q2:
                parseSettingAddSms(correspondingMessageStr, machine_address);
                break;

            case Q3:
                parseTraceReceivedSms(correspondingMessageStr, machine_address);
                break;

            // Tractor monitor data updates the tractor record and a daily engine report; combine
            // monitor data updates the combine record and a daily harvest report.
            case Q10:

                if (isTractor) {
                    parseMonitorTractor(correspondingMessageStr, machine_address);
                    return;
                }

                if (isCombine) {
                    parseMonitorHarvestReportCombine(correspondingMessageStr, machine_address);
                }
                return;

            case I11:

                if (isTractor) {
                    parseTractorSettingChangeResponse(correspondingMessageStr, machine_address);
                    return;
                }

                if (isCombine) {
                    parseCombineSettingChangeResponse(correspondingMessageStr, machine_address);
                }
                return;

            // E1 and the single-alert events E14, E15 and E17 use one handler for both machine
            // types and choose the alert subclass from the machine instance.
            case E1:
                parseVehicleMovingEngineOff(correspondingMessageStr, machine_address);
                break;

            case E2:
                parseDeviceRelatedEvent(correspondingMessageStr, machine_address);
                break;

            // E10 carries engine and service states; its handler compares six fields with their
            // stored states.
            case E10:
                parseBatteryAlerts(correspondingMessageStr, machine_address);
                break;

            // E11 is a periodic work report: tractors add a work row and an engine report,
            // combines add a work row, an engine report and a harvest report.
            case E11:
                if (isTractor) {
                    parseTractorOnOffWorkReport(correspondingMessageStr, machine_address);
                    return;
                }

                if (isCombine) {
                    parseThreshingWorkReport(correspondingMessageStr, machine_address);
                    return;
                }

                return;

            case E12:
                parseAcreEvent(correspondingMessageStr, machine_address);
                break;

            case E13:
                parseJobTimerEvent(correspondingMessageStr, machine_address);
                break;

            case E14:
                parseKeyRemovedEvent(correspondingMessageStr, machine_address);
                break;

            case E15:
                parseFuelLevelChangeEvent(correspondingMessageStr, machine_address);
                break;

            // E16 is the nightly report; both parsers file it under the day before the message
            // date.
            case E16:
                if (isTractor) {
                    parseEngineUtiReportNightTractor(correspondingMessageStr, machine_address);
                    return;
                }

                if (isCombine) {
                    parseEngineUtiReportNightCombine(correspondingMessageStr, machine_address);
                }
                return;

            case E17:
                parseTractorIdleAlert(correspondingMessageStr, machine_address);
                break;

            case E25:
                parseThreshingOffAcreOnAlert(correspondingMessageStr, machine_address);
                break;

            case B1:
                parseTrackResponseMsg(correspondingMessageStr, machine_address);
                break;

            // Enum constants without a case above pass isKnownMessageType but are ignored here.
            default:
                break;
        }
    }

    public final void parseMonitorHarvestReportCombine(String message, String senderAddress) {

        // Q10 combine monitor response: the snapshot is written onto the combine record, a
        // location is stored and published through AppState, and the harvest report for the
        // message date is created or updated.
        String[] fields = message.split(",");

        String date = fields[MessageFormat.MonitorCombineFields.DATE.ordinal()];
        String time = fields[MessageFormat.MonitorCombineFields.TIME.ordinal()];

        long timestamp = DateUtils.toUnixTime(date, time);

        // The combine repository is queried directly, and a missing record stops processing before
        // any location or report is written.
        CombineMachine combine = CombineRepository.getInstance(context).findByTeleDevNo(senderAddress);

        if (combine == null) {
            Logger.error(logTag + "tester", "in parseQ10_Monitor_HR_Combine Combine is null so returning");
            return;
        }

        combine.setEngineRpm(fields[MessageFormat.MonitorCombineFields.ENGINE_RPM_VALUE.ordinal()]);
        combine.setEngineCoolantTemp(fields[MessageFormat.MonitorCombineFields.ENGINE_COOLANT_TEMP.ordinal()]);
        combine.setFuelLevel(fields[MessageFormat.MonitorCombineFields.FUEL_LEVEL.ordinal()]);

        // Engine hours, job timer, cumulative acres and threshing hours go through their SmsSender
        // converters; RPM, coolant temperature, fuel level and service timer are stored as
        // received.
        combine.setEngineHours(SmsSender.parseEngineHours(fields[MessageFormat.MonitorCombineFields.ENGINE_HOURS.ordinal()]));
        combine.setJobTimer(SmsSender.parseJobTimer(fields[MessageFormat.MonitorCombineFields.JOB_TIMER.ordinal()]));
        combine.setServiceTimer(fields[MessageFormat.MonitorCombineFields.SERVICE_TIMER.ordinal()]);

        combine.setCumulativeAcres(SmsSender.parseCumulativeAcresCombine(fields[MessageFormat.MonitorCombineFields.CUMULATIVE_ACRES.ordinal()]));

        combine.setThreshingRpm(fields[MessageFormat.MonitorCombineFields.THRESHING_RPM.ordinal()]);
        combine.setThreshingHours(SmsSender.parseThreshingHours(fields[MessageFormat.MonitorCombineFields.THRESHING_HOURS.ordinal()]));

        combine.setDate(fields[MessageFormat.MonitorCombineFields.DATE.ordinal()]);
        combine.setTime(fields[MessageFormat.MonitorCombineFields.TIME.ordinal()]);
        combine.setTimestamp(timestamp);

        String stringLatitude = fields[MessageFormat.MonitorCombineFields.LATITUDE.ordinal()];
        String stringLongitude = fields[MessageFormat.MonitorCombineFields.LONGITUDE.ordinal()];

        double latitude = SmsSender.parseCoordinate(stringLatitude);
        double longitude = SmsSender.parseCoordinate(stringLongitude);

        combine.setDate(date);
        combine.setTime(time);

        // Success here means a positive count, whereas the I11 handlers treat anything
        // non-negative as success.
        long updatedRowsCount = CombineRepository.getInstance(context).update(combine);

        if (updatedRowsCount > 0) {
            Logger.info(logTag + "tester", "in parseQ10_Monitor_HR_Combine. Combine record updated");
            sendMonitorUpdateBroadcast(combine);
            AppState.getInstance().setMonitorUpdated(true);
        } else {
            Logger.error(logTag + "tester", "in parseQ10_Monitor_HR_Combine. Combine record not updated in Combine for monitor");
        }

        // This in-memory copy feeds the AppState maps and is built separately from the row that
        // insertLocation stores.
        DateTimeRecord location = new DateTimeRecord();

        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setDate(date);
        location.setTime(time);
        location.setTeleDevNo(senderAddress);
        location.setMachineId(combine.getId());
        location.setMachineName(combine.getName());
        location.setTimestamp(timestamp);

        boolean iLocationAdded = insertLocation(latitude, longitude, date, time, senderAddress, timestamp, combine.getId(), combine.getName());

        // The location broadcast and the three AppState updates happen only when the location row
        // was stored; a null map is skipped with a warning.
        if (iLocationAdded) {

            sendQ10LocationAddedBroadcastCombine();
            Logger.info(logTag + "tester", "in parseQ10_Monitor_HR_Combine. Location added");

            if (AppState.machineLocations != null) {
                AppState.machineLocations.put(combine.getId(), location);
                Logger.info(logTag + "tester", "in parseQ10_Monitor_HR_Combine. location put in ETController.hashMap_MachineId_MachineLocation_Fleet_Track");
            } else
                Logger.warn(logTag + "tester", "in parseQ10_Monitor_HR_Combine. ETController.hashMap_MachineId_MachineLocation_Fleet_Track null");

            if (AppState.q10ResponseIds != null) {
                AppState.q10ResponseIds.add(combine.getTeleDevNo());
                Logger.info(logTag + "tester", "in parseQ10_Monitor_HR_Combine. " + combine.getTeleDevNo() + " added in ETController.teleDevListForWhoQ10QueryResponseReceived");
            } else
                Logger.warn(logTag + "tester", "in parseQ10_Monitor_HR_Combine. ETController.teleDevListForWhoQ10QueryResponseReceived null");

            if (AppState.teleDevLocations != null) {
                AppState.teleDevLocations.put(combine.getTeleDevNo(), location);
                Logger.info(logTag + "tester", "in parseQ10_Monitor_HR_Combine. location put in ETController.hashMapTeleDevNoLocationForThoseQ10QueryResponseReceived" +
                        " for " + combine.getTeleDevNo());
            } else
                Logger.warn(logTag + "tester", "in parseQ10_Monitor_HR_Combine. ETController.hashMapTeleDevNoLocationForThoseQ10QueryResponseReceived null");

        } else
            Logger.error(logTag + "tester", "in parseQ10_Monitor_HR_Combine. Location not added");

        Logger.info(logTag + "tester", "in parseQ10_Monitor_HR_Combine. calling method - insertOrUpdateHarvestReportQ10");

        // Runs whether or not the record update or the location insert succeeded, and after both
        // of them.
        insertOrUpdateHarvestReportQ10(date, time, combine, timestamp, fields);
    }

    public final void parseMonitorTractor(String message, String senderAddress) {

        // Q10 tractor monitor response: it updates the tractor record including its coordinates,
        // creates or overwrites the engine utilisation report for the message date, then stores
        // and publishes the location.
        String[] fields = message.split(",");

        String date = fields[MessageFormat.MonitorTractorFields.DATE.ordinal()];
        String time = fields[MessageFormat.MonitorTractorFields.TIME.ordinal()];

        long timestamp = DateUtils.toUnixTime(date, time);

        Machine machine = machineStore.findByTeleDevNo(senderAddress);

        // A sender with no stored machine stops here, before any report or location is written.
        if (machine == null) {
            Logger.error(logTag + "tester", "parseQ10_Monitor_Tractor machine is null or empty");
            return;
        }

        machine.setEngineRpm(fields[MessageFormat.MonitorTractorFields.ENGINE_RPM_VALUE.ordinal()]);
        machine.setEngineCoolantTemp(fields[MessageFormat.MonitorTractorFields.ENGINE_COOLANT_TEMP.ordinal()]);
        machine.setFuelLevel(fields[MessageFormat.MonitorTractorFields.FUEL_LEVEL.ordinal()]);

        machine.setEngineHours(SmsSender.parseEngineHours(fields[MessageFormat.MonitorTractorFields.ENGINE_HOURS.ordinal()]));
        machine.setJobTimer(SmsSender.parseJobTimer(fields[MessageFormat.MonitorTractorFields.JOB_TIMER.ordinal()]));

        machine.setServiceTimer(fields[MessageFormat.MonitorTractorFields.SERVICE_TIMER.ordinal()]);

        machine.setCumulativeAcres(SmsSender.parseCumulativeAcres(fields[MessageFormat.MonitorTractorFields.CUMULATIVE_ACRES.ordinal()]));
        machine.setDate(fields[MessageFormat.MonitorTractorFields.DATE.ordinal()]);
        machine.setTime(fields[MessageFormat.MonitorTractorFields.TIME.ordinal()]);
        machine.setTimestamp(timestamp);

        String stringLatitude = fields[MessageFormat.MonitorTractorFields.LATITUDE.ordinal()];
        String stringLongitude = fields[MessageFormat.MonitorTractorFields.LONGITUDE.ordinal()];

        double latitude = SmsSender.parseCoordinate(stringLatitude);
        double longitude = SmsSender.parseCoordinate(stringLongitude);

        // Unlike the combine monitor path, the tractor record also stores its latest coordinates.
        machine.setLatitude(latitude);
        machine.setLongitude(longitude);
        machine.setDate(date);
        machine.setTime(time);

        // The monitor flag and broadcast follow only when at least one row changed.
        int numberOfRowsAffected = machineStore.update(machine);

        Logger.info(logTag + "tester", "in parseQ10_Monitor_Tractor. numberOfRowsAffected: " + numberOfRowsAffected);

        if (numberOfRowsAffected > 0) {
            Logger.info(logTag + "tester", "in parseQ10_Monitor_Tractor. Machine record updated");
            AppState.getInstance().setMonitorUpdated(true);
            sendMonitorUpdateBroadcast(machine);
        } else {
            Logger.error(logTag + "tester", "in parseQ10_Monitor_Tractor. Machine record not updated in Tractor for monitor");
        }

        EngineUtiReport engineUtiReport = null;

        ReportDao dao = null;

        // Only called with isTractor set, so the tractor report repository is chosen here in
        // practice.
        if (isTractor)
            dao = TractorDataRepository.getInstance(context);
        else if (isCombine)
            dao = EngineUtilizationReportDao.getInstance(context);

        // One report row exists per machine and date; Q10 data always overwrites that day's row
        // without the older-than check used by the E11 report helpers.
        engineUtiReport = dao.findByCombineAndDate(machine, date);

        if (engineUtiReport == null) {
            if (isTractor)
                engineUtiReport = new EngineUtiReport();
            else if (isCombine)
                engineUtiReport = new EngineUtiReport();

            engineUtiReport.setDate(date);
            engineUtiReport.setTime(time);
            engineUtiReport.setTimestamp(timestamp);
            engineUtiReport.setMachineId(machine.getId());
            engineUtiReport.setMachineName(machine.getName());
            engineUtiReport.setTeleDevNo(machine.getTeleDevNo());
            // Seven daily utilisation values and seven cumulative ones are read from fixed
            // MonitorTractorFields positions and converted by SmsSender.
            engineUtiReport.setEngineUtil1(SmsSender.parseEngineUtil(fields[MessageFormat.MonitorTractorFields.ENGINE_UTILISATION_1.ordinal()]));
            engineUtiReport.setEngineUtil2(SmsSender.parseEngineUtil(fields[MessageFormat.MonitorTractorFields.ENGINE_UTILISATION_2.ordinal()]));
            engineUtiReport.setEngineUtil3(SmsSender.parseEngineUtil(fields[MessageFormat.MonitorTractorFields.ENGINE_UTILISATION_3.ordinal()]));
            engineUtiReport.setEngineUtil4(SmsSender.parseEngineUtil(fields[MessageFormat.MonitorTractorFields.ENGINE_UTILISATION_4.ordinal()]));
            engineUtiReport.setEngineUtil5(SmsSender.parseEngineUtil(fields[MessageFormat.MonitorTractorFields.ENGINE_UTILISATION_5.ordinal()]));
            engineUtiReport.setEngineUtil6(SmsSender.parseEngineUtil(fields[MessageFormat.MonitorTractorFields.ENGINE_UTILISATION_6.ordinal()]));
            engineUtiReport.setEngineUtil7(SmsSender.parseEngineUtil(fields[MessageFormat.MonitorTractorFields.ENGINE_UTILISATION_7.ordinal()]));

            engineUtiReport.setCumulativeEngineUtil1(SmsSender.parseCumulativeEngineUtil(fields[MessageFormat.MonitorTractorFields.CUMULATIVE_ENGINE_UTILISATION_1.ordinal()]));
            engineUtiReport.setCumulativeEngineUtil2(SmsSender.parseCumulativeEngineUtil(fields[MessageFormat.MonitorTractorFields.CUMULATIVE_ENGINE_UTILISATION_2.ordinal()]));
            engineUtiReport.setCumulativeEngineUtil3(SmsSender.parseCumulativeEngineUtil(fields[MessageFormat.MonitorTractorFields.CUMULATIVE_ENGINE_UTILISATION_3.ordinal()]));
            engineUtiReport.setCumulativeEngineUtil4(SmsSender.parseCumulativeEngineUtil(fields[MessageFormat.MonitorTractorFields.CUMULATIVE_ENGINE_UTILISATION_4.ordinal()]));
            engineUtiReport.setCumulativeEngineUtil5(SmsSender.parseCumulativeEngineUtil(fields[MessageFormat.MonitorTractorFields.CUMULATIVE_ENGINE_UTILISATION_5.ordinal()]));
            engineUtiReport.setCumulativeEngineUtil6(SmsSender.parseCumulativeEngineUtil(fields[MessageFormat.MonitorTractorFields.CUMULATIVE_ENGINE_UTILISATION_6.ordinal()]));
            engineUtiReport.setCumulativeEngineUtil7(SmsSender.parseCumulativeEngineUtil(fields[MessageFormat.MonitorTractorFields.CUMULATIVE_ENGINE_UTILISATION_7.ordinal()]));

            // A non-negative row id counts as success and sends the engine report broadcast.
            long rowIdEngUtiReportTractor = dao.insert(engineUtiReport);

            if (rowIdEngUtiReportTractor < 0) {
                Logger.error(logTag + "tester", "record not added in " + dao + " !");
            } else {
                Logger.info(logTag + "tester", "record added in " + dao + "!");
                sendEngUtiInsertedAlert();
            }
        } else {
            engineUtiReport.setDate(date);
            engineUtiReport.setTime(time);
            engineUtiReport.setTimestamp(timestamp);
            engineUtiReport.setMachineId(machine.getId());
            engineUtiReport.setMachineName(machine.getName());
            engineUtiReport.setTeleDevNo(machine.getTeleDevNo());
            engineUtiReport.setEngineUtil1(SmsSender.parseEngineUtil(fields[MessageFormat.MonitorTractorFields.ENGINE_UTILISATION_1.ordinal()]));
            engineUtiReport.setEngineUtil2(SmsSender.parseEngineUtil(fields[MessageFormat.MonitorTractorFields.ENGINE_UTILISATION_2.ordinal()]));
            engineUtiReport.setEngineUtil3(SmsSender.parseEngineUtil(fields[MessageFormat.MonitorTractorFields.ENGINE_UTILISATION_3.ordinal()]));
            engineUtiReport.setEngineUtil4(SmsSender.parseEngineUtil(fields[MessageFormat.MonitorTractorFields.ENGINE_UTILISATION_4.ordinal()]));
            engineUtiReport.setEngineUtil5(SmsSender.parseEngineUtil(fields[MessageFormat.MonitorTractorFields.ENGINE_UTILISATION_5.ordinal()]));
            engineUtiReport.setEngineUtil6(SmsSender.parseEngineUtil(fields[MessageFormat.MonitorTractorFields.ENGINE_UTILISATION_6.ordinal()]));
            engineUtiReport.setEngineUtil7(SmsSender.parseEngineUtil(fields[MessageFormat.MonitorTractorFields.ENGINE_UTILISATION_7.ordinal()]));

            engineUtiReport.setCumulativeEngineUtil1(SmsSender.parseCumulativeEngineUtil(fields[MessageFormat.MonitorTractorFields.CUMULATIVE_ENGINE_UTILISATION_1.ordinal()]));
            engineUtiReport.setCumulativeEngineUtil2(SmsSender.parseCumulativeEngineUtil(fields[MessageFormat.MonitorTractorFields.CUMULATIVE_ENGINE_UTILISATION_2.ordinal()]));
            engineUtiReport.setCumulativeEngineUtil3(SmsSender.parseCumulativeEngineUtil(fields[MessageFormat.MonitorTractorFields.CUMULATIVE_ENGINE_UTILISATION_3.ordinal()]));
            engineUtiReport.setCumulativeEngineUtil4(SmsSender.parseCumulativeEngineUtil(fields[MessageFormat.MonitorTractorFields.CUMULATIVE_ENGINE_UTILISATION_4.ordinal()]));
            engineUtiReport.setCumulativeEngineUtil5(SmsSender.parseCumulativeEngineUtil(fields[MessageFormat.MonitorTractorFields.CUMULATIVE_ENGINE_UTILISATION_5.ordinal()]));
            engineUtiReport.setCumulativeEngineUtil6(SmsSender.parseCumulativeEngineUtil(fields[MessageFormat.MonitorTractorFields.CUMULATIVE_ENGINE_UTILISATION_6.ordinal()]));
            engineUtiReport.setCumulativeEngineUtil7(SmsSender.parseCumulativeEngineUtil(fields[MessageFormat.MonitorTractorFields.CUMULATIVE_ENGINE_UTILISATION_7.ordinal()]));

            // On the update path a successful write also sets the monitor flag again before
            // broadcasting.
            long rowIdEngUtiReportTractor = dao.update(engineUtiReport);

            if (rowIdEngUtiReportTractor < 0) {
                Logger.error(logTag + "tester", "record not Updated in " + dao + "!");
            } else {
                Logger.info(logTag + "tester", "record Updated in " + dao + "!");
                AppState.getInstance().setMonitorUpdated(true);
                sendEngUtiInsertedAlert();
            }
        }

        DateTimeRecord location = null;

        // Both branches build the same record type; with neither flag set location stays null, and
        // this handler runs only when isTractor is set.
        if (isTractor)
            location = new DateTimeRecord();
        else if (isCombine)
            location = new DateTimeRecord();

        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setDate(date);
        location.setTime(time);
        location.setTeleDevNo(senderAddress);
        location.setMachineId(machine.getId());
        location.setMachineName(machine.getName());
        location.setTimestamp(timestamp);

        boolean iLocationAdded = insertLocation(latitude, longitude, date, time, senderAddress, timestamp, machine.getId(), machine.getName());

        // As in the combine path, broadcasts and AppState updates depend only on the location
        // insert.
        if (iLocationAdded) {
            sendQ10LocationAddedBroadcastTractor();

            Logger.info(logTag + "tester", "in parseQ10_Monitor_Tractor. Location added");

            if (AppState.machineLocations != null) {
                AppState.machineLocations.put(machine.getId(), location);
                Logger.info(logTag + "tester", "in parseQ10_Monitor_Tractor. location put in ETController.hashMap_MachineId_MachineLocation_Fleet_Track");
            } else
                Logger.error(logTag + "tester", "in parseQ10_Monitor_Tractor. ETController.hashMap_MachineId_MachineLocation_Fleet_Track null");


            if (AppState.teleDevLocations != null) {
                AppState.teleDevLocations.put(machine.getTeleDevNo(), location);
                Logger.info(logTag + "tester", "in parseQ10_Monitor_Tractor. location put in ETController.hashMapTeleDevNoLocationForThoseQ10QueryResponseReceived" +
                        " for " + machine.getTeleDevNo());
            } else
                Logger.error(logTag + "tester", "in parseQ10_Monitor_Tractor. ETController.hashMapTeleDevNoLocationForThoseQ10QueryResponseReceived null");

            if (AppState.q10ResponseIds != null) {
                AppState.q10ResponseIds.add(machine.getTeleDevNo());
                Logger.info(logTag + "tester", "in parseQ10_Monitor_Tractor. " + machine.getTeleDevNo() + " added in ETController.teleDevListForWhoQ10QueryResponseReceived");
            } else
                Logger.error(logTag + "tester", "in parseQ10_Monitor_Tractor. ETController.teleDevListForWhoQ10QueryResponseReceived null");

        } else
            Logger.error(logTag + "tester", "in parseQ10_Monitor_Tractor. Location not added");
    }

    public final void parseRegisterStatus(String message, String teleDevNo) {
        Logger.info(logTag + "tester", "in parseQ1_RegisterStatus");
        // Q1 registration status: only the de-register code produces a notification, other
        // statuses are logged, and no database row or location is written.
        String[] fields = message.split(",");

        String registrationStatus = fields[MessageFormat.RegisterFields.REGISTER_STATUS.ordinal()];
        final Machine machine = machineStore.findByTeleDevNo(teleDevNo);
        Logger.info(logTag + "tester", "registrationStatus : " + registrationStatus);
        // Comparison ignores case, so letter case in the status field does not matter.
        if (MessageFormat.DE_REGISTER_CODE.equalsIgnoreCase(registrationStatus)) {

            // The notification text combines the machine name, a localised message and the raw
            // MOB_NO field from the payload.
            String message1 = machine.getName() + " " + context.getString(R.string.de_register_noti_msg) + " " + fields[MessageFormat.RegisterFields.MOB_NO.ordinal()];
            String title1 = machine.getName() + " " + context.getString(R.string.de_register_noti_title);
            Intent dummyIntent = new Intent();

            // Posted with the fixed id 888, which differs from the 999 used for alert
            // notifications, and with an empty intent.
            NotificationUtils.showNotification(context,
                    888, title1, title1, message1, true, false, dummyIntent, null, true, true, false);

            Logger.warn(logTag + "tester", teleDevNo + " is de-registered by " + fields[MessageFormat.RegisterFields.MOB_NO.ordinal()]);
        } else {
            Logger.warn(logTag + "tester", "in else of de-registration in parseQ1_RegisterStatus");
        }

    }

    public final void parseSettingAddSms(String message, String senderAddress) {
        Logger.info(logTag + "tester", "in parseQ2_ReceiveSettingAddSMS");
        // Q2 setting response: the flag is saved on the machine, mirrored in AppState and
        // broadcast, then a location row is stored.
        String msgStrArray[] = message.split(",");

        String date = msgStrArray[MessageFormat.SettingAddFields.DATE.ordinal()];

        String time = msgStrArray[MessageFormat.SettingAddFields.TIME.ordinal()];

        long timestamp = DateUtils.toUnixTime(date, time);

        String stringLatitude = msgStrArray[MessageFormat.SettingAddFields.LATITUDE.ordinal()];
        String stringLongitude = msgStrArray[MessageFormat.SettingAddFields.LONGITUDE.ordinal()];

        double latitude = SmsSender.parseCoordinate(stringLatitude);
        double longitude = SmsSender.parseCoordinate(stringLongitude);

        Machine machine = machineStore.findByTeleDevNo(senderAddress);

        String machineName = machine.getName();

        int machineId = machine.getId();

        // The flag field must parse as an integer, or the whole message is abandoned in
        // processMessage3.
        Integer flagResponseSettingChange = Integer.parseInt(msgStrArray[MessageFormat.SettingAddFields.FLAG_RESPONSE_SETTING_CHANGE.ordinal()]);

        Logger.info(logTag + "tester", "flagResponseQ2: " + flagResponseSettingChange);

        machine.setQFlag(flagResponseSettingChange);

        Logger.info(logTag + "tester", "in parseQ2_ReceiveSettingAddSMS. tractor.setFlag_response_Q_setting_change changed to: " + flagResponseSettingChange);

        // As with I11, only a negative result counts as failure.
        long rowIDOfUpdatedRowMachine = machineStore.update(machine);

        Logger.info(logTag + "tester", "in parseQ2_ReceiveSettingAddSMS. rowIDOfUpdatedRowMachine: " + rowIDOfUpdatedRowMachine);

        if (rowIDOfUpdatedRowMachine < 0) {
            Logger.error(logTag + "tester", "record not updated in Machine!");
        } else {
            Logger.info(logTag + "tester", machine.getName() + "record updated in Machine at row id: " + rowIDOfUpdatedRowMachine);

            // Set before the broadcast so receivers of the q2 action read the new value.
            AppState.getInstance().setQ2ResponseFlag(flagResponseSettingChange);

            sendQ2SuccessBroadcast(machine);
        }
        // Stored with the name and id captured before the update, even when the update failed.
        insertLocation(latitude, longitude, date, time, senderAddress, timestamp, machineId, machineName);
    }

    public final void parseTraceReceivedSms(String message, String senderAddress) {


        Logger.info(logTag + "tester", "in parseQ3_TraceReceivedSMS");
        // Q3 trace layout as read below: p[0] is the date, then repeating latitude, longitude and
        // time triples from index 1, and p[length - 2] is read as the trace time. With 11 fields
        // the triples start at 1, 4 and 7, so the last triple's time p[9] is also the trace time.
        String[] p = message.split(",");

        // parse date
        StringBuilder date_tr = new StringBuilder(p[0]);


        // Example of the padding below: a six-character "120324" becomes "12032024", while an
        // eight-character date is left unchanged.
        if (date_tr.length() < 8) {
            // two-digit year: insert the century before the last two digits
            date_tr.insert(4, "20");
        }

        String date = date_tr.toString();

        String time = p[p.length - 2];

        // Seconds "00" are appended so the time has the six digits used elsewhere; "1530" becomes
        // "153000" for both the timestamp and the last trace time.
        String time_ss = p[p.length - 2] + "00";
        long timestamp = DateUtils.toUnixTime(date, time_ss);

        Machine machine = machineStore.findByTeleDevNo(senderAddress);

        String machineName = machine.getName();

        int machine_id = machine.getId();

        machine.setLastTraceDate(date);
        machine.setLastTraceTime(time_ss);
        machine.setLastTraceTimestamp(timestamp);

        // Here fewer than one affected row counts as failure, and then none of the trace points
        // are stored or published.
        long rowIDOfUpdatedLastTraceTimeStampInMachine = machineStore.update(machine);

        if (rowIDOfUpdatedLastTraceTimeStampInMachine < 1) {
            Logger.error(logTag + "tester", "record not added in " + "Machine" + "!");
        } else {
            try {


                // The capacity is only a size hint of about one slot per three fields.
                ArrayList<DateTimeRecord> locationList = new ArrayList<>(p.length / 3);

                LocationDao dao = null;

                for (int i = 1; i < p.length - 2; i += 3) {

                    double latitude = SmsSender.parseCoordinate(p[i]);
                    double longitude = SmsSender.parseCoordinate(p[i + 1]);

                    // Trace points are stored at ten times the parsed coordinate, unlike every
                    // other path, which stores parseCoordinate's result unchanged.
                    double latitude_10 = latitude * 10;
                    double longitude_10 = longitude * 10;

                    DateTimeRecord location = null;

                    String timeOfLocation = p[i + 2];


                    // Times shorter than five characters get seconds appended, so "1530" becomes
                    // "153000", while a six-character time passes through unchanged.
                    if (timeOfLocation.length() < 5) {
                        timeOfLocation = timeOfLocation + "00";
                    }

                    // Same pairing as insertLocationChecked, so trace points end up in the same
                    // store as other locations for that machine type.
                    if (isTractor) {
                        location = new DateTimeRecord();
                        dao = CombineLocationDao.getInstance(context);
                    } else if (isCombine) {
                        location = new DateTimeRecord();
                        dao = CombineSettingsDb.getInstance(context);
                    }

                    location.setLatitude(latitude_10);
                    location.setLongitude(longitude_10);
                    location.setDate(date);
                    location.setTime(timeOfLocation);
                    location.setTeleDevNo(senderAddress);
                    location.setMachineId(machine_id);
                    location.setMachineName(machineName);
                    location.setTimestamp(DateUtils.toUnixTime(date, timeOfLocation));
                    // Trace points are marked with type 1, whereas insertLocationChecked always
                    // writes 0.
                    location.setLocationType(1);

                    locationList.add(location);
                }


                // All points are parsed before any insert, so a bad coordinate stops the batch
                // before any point is written; a failed insert is only logged and the remaining
                // points are still tried. With no triples the list is empty and nothing is
                // inserted.
                for (DateTimeRecord tractorLocation : locationList) {

                    long rowID = dao.insert(tractorLocation);
                    if (rowID < 0) {
                        Logger.error(logTag + "tester", "record not added in Location in for");
                    }
                }

                // The same list object goes into two AppState maps, one keyed by machine id and
                // one by device number.
                if (AppState.q3LocationsByMachineIdFleetTrace != null) {
                    AppState.q3LocationsByMachineIdFleetTrace.put(machine.getId(), locationList);
                    Logger.info(logTag + "tester", "in parseQ3_TraceReceivedSMS. location put in ETController.hashMap_TractorId_Q3TractorLocationList_Fleet_Trace");
                } else
                    Logger.info(logTag + "tester", "in parseQ3_TraceReceivedSMS. ETController.hashMap_MachineId_Q3MachineLocationList_Fleet_Trace null");

                if (AppState.teleDevListForWhoQ3QueryResponseReceived != null) {
                    // senderAddress is the corrected number, which equals the machine's stored
                    // number except possibly in letter case, so this check keeps a device from
                    // being added twice.
                    if (!AppState.teleDevListForWhoQ3QueryResponseReceived.contains(senderAddress)) {
                        AppState.teleDevListForWhoQ3QueryResponseReceived.add(machine.getTeleDevNo());
                        Logger.info(logTag + "tester", "in parseQ3_TraceReceivedSMS. " + machine.getTeleDevNo() + " added in ETController.teleDevListForWhoQ3QueryResponseReceived");
                    }
                } else
                    Logger.info(logTag + "tester", "in parseQ3_TraceReceivedSMS. ETController.teleDevListForWhoQ3QueryResponseReceived null");

                if (AppState.machineTraceLocations != null) {
                    AppState.machineTraceLocations.put(machine.getTeleDevNo(), locationList);
                    Logger.info(logTag + "tester", "in parseQ3_TraceReceivedSMS. locationList put in ETController.hashMapTeleDevNoLocationForThoseQ3QueryResponseReceived" +
                            " for " + machine.getTeleDevNo());
                } else
                    Logger.info(logTag + "tester", "in parseQ3_TraceReceivedSMS. ETController.hashMapTeleDevNoLocationForThoseQ3QueryResponseReceived null");

            } catch (Exception e) {
                Logger.error(logTag + "tester", "Not able to update FLAG_Q10_QUERY_RESPONSE_RECEIVED flag in ETController regarding Q10 response message flag!");
                e.printStackTrace();
            }

        }

    }

    public final void processMessage3(Cursor cur) {

        // A null cursor is ignored; otherwise exactly one row, the current position, is handled.
        if (cur == null)
            return;

        try {

            // Reads the standard "address" and "body" columns of the SMS inbox provider.
            String msgNumber = cur.getString(cur.getColumnIndex("address"));

            Logger.info(logTag, "in processMessage(). msgSenderNo: " + msgNumber);

            String msgBody = cur.getString(cur.getColumnIndex("body"));

            // Decryption happens before any check, so the end marker and checksum are tested on
            // the plain text.
            if (MessageFormat.IS_ENCRYPTED)
                msgBody = SmsSender.decrypt(msgBody);

            Logger.debug(logTag + "tester", "msgBody: " + msgBody);
            // Only bodies that contain a comma and end with MessageFormat.MSG_END_MARKER go on to
            // the checksum test.
            if (msgBody.contains(",") && msgBody.endsWith(MessageFormat.MSG_END_MARKER)) {

                if (SmsSender.isChecksumValid(msgBody)) {
                    // Must run before dispatchMessage, because it resets and sets the machine type
                    // flags and the stores that every parse method uses.
                    String correctedSenderNumber = getCorrectedSenderAddress(msgNumber);

                    Logger.info(logTag + "tester", "in processMessage(). correctedSenderNo: " + correctedSenderNumber);

                    // An empty or null result means no registered tractor or combine matched, so
                    // the message is dropped.
                    if (!TextUtils.isEmpty(correctedSenderNumber)) {
                        dispatchMessage(msgBody, correctedSenderNumber);
                    } else
                        Logger.error(logTag + "tester", "in processMessage(). Sender address not valid!");
                } else {

                    Logger.info(logTag + "tester", "in parseMsgAndInputInDb(). checksum not valid");
                }
            } else {
                Logger.info(logTag + "tester", "in processMessage(). Msg don't contain, or ends with ;");
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.error(logTag + "tester", "in processMessage(). got exception: " + e.getMessage());
        }
    }

    public void readSms(String customerNumber, String getTimestampMillis) {

        Logger.debug(logTag + "tester", "in readSMS");
        try {

            Logger.debug(logTag + "tester", "readSMS, teleDeviceNumber :" + customerNumber);
            // The provider query compares addresses exactly, so a number without the prefix gets
            // "+91" added; "12345" becomes "+9112345".
            if (!customerNumber.startsWith("+91")) {
                customerNumber = "+91" + customerNumber;
                Logger.debug(logTag + "tester", "readSMS, teleDeviceNumber :" + customerNumber);
            }


            // Without a stored last-read date nothing is queried for this device.
            if (getTimestampMillis == null) {
                Logger.warn(logTag, "in readSMS. returning as lastSMSReadDateTime null");
                return;
            }

            String[] args = {getTimestampMillis, customerNumber};

            Logger.debug(logTag + "tester", "in readSMS, lastSMSReadDateTime, getTimestampMillis:" + getTimestampMillis);

            Uri uri = Uri.parse("content://sms/inbox");
            // Selects only messages newer than the given date and from exactly this address,
            // oldest first, so a device's messages are parsed in the order they arrived.
            Cursor cur = context.getContentResolver().query(uri, null, " date > ? AND address == ? ", args, "date ASC");
            while (cur.moveToNext()) {
                processMessage3(cur);

                Logger.debug(logTag + "tester", "matched: " + cur.getString(cur.getColumnIndex("address")) + " body: " + cur.getString(cur.getColumnIndex("body")) + " getTimestampMillis: " + cur.getString(cur.getColumnIndex("date")));

                // Only a later date is stored: another machine's newer messages may be read already.
                String date = cur.getString(cur.getColumnIndex("date"));
                // Example: with 1000 stored, a message dated 900 leaves it at 1000 and one dated
                // 1200 raises it to 1200.
                if (Long.parseLong(date) > Long.parseLong(AppHelper.getLastSMSReadDateTime(context))) {
                    AppHelper.setLastSMSReadDateTime(context, date);
                }
            }

            Logger.debug(logTag + "tester", "in readSMS, At end of while");

            // The stripped number is only logged; customerNumber itself is not changed.
            if (customerNumber.startsWith("+91")) {
                String newCustomerNumber = customerNumber.replace("+91", "");
                Logger.debug(logTag, "in readSMS, removed country code from customerNumber :" + newCustomerNumber);
            }

            cur.close();

        } catch (Exception e) {
            e.printStackTrace();

        } catch (Error e) {
            e.printStackTrace();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public final void sendAcreReportAddBroadcast(Machine machine) {

        // The intent has no extras: receivers get the machine from AppState.lastAcreMachine, which
        // is set before the broadcast.
        Intent intent = new Intent("jd.acre_report_added_action");

        AppState.lastAcreMachine = machine;

        // LocalBroadcastManager delivers only inside this process and returns true when at least
        // one receiver was registered for the action.
        boolean sent = LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        Logger.info(logTag + "tester", "in sendAcreReportAddBroadcast. broadcastSent: " + sent);
    }

    public final void sendAlertAddBroadcast(Machine machine) {

        // Same pattern: the machine goes into AppState.lastAlertMachine before the alert-added
        // action is broadcast.
        Intent intent = new Intent("jd.alert_added_action");

        AppState.lastAlertMachine = machine;

        boolean sent = LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        Logger.info(logTag + "tester", "in sendAlertAddBroadcast. broadcastSent: " + sent);
    }

    public final void sendEngUtiInsertedAlert() {
        Logger.info(logTag + "tester", "in sendEngUtiInsertedAlert");

        // Carries no machine; receivers of the engine report action must reload their data.
        Intent intent = new Intent("jd.engine_uti_report_added_action");

        boolean sent = LocalBroadcastManager.getInstance(context).sendBroadcast(intent);

        Logger.info(logTag + "tester", "in sendEngUtiInsertedAlert. broadcastSent: " + sent);
    }

    public final void sendHarvestReportInsertedAlert() {
        Logger.info(logTag + "tester", "in sendHarvestReportInsertedAlert");

        // Sent after any successful insert or update of a harvest report, without saying which
        // machine or date changed.
        Intent intent = new Intent("jd.harvest_report_added_action");

        boolean sent = LocalBroadcastManager.getInstance(context).sendBroadcast(intent);

        Logger.info(logTag + "tester", "in sendHarvestReportInsertedAlert. broadcastSent: " + sent);
    }

    public final void sendI11SuccessBroadcast(Machine machine) {

        Logger.info(logTag + "tester", "in sendI11SuccessBroadcast");
        // The machine is passed through AppState.i11ResponseMachine, and the status flag through
        // AppState before this is called.
        Intent intent = new Intent("jd.1ii_received_action");

        AppState.i11ResponseMachine = machine;

        boolean sent = LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        Logger.info(logTag + "tester", "in sendWorkReportAddBroadcast. broadcastSent: " + sent);
    }

    public final void sendMonitorUpdateBroadcast(Machine machine) {

        // AppState.lastMonitorMachine holds the updated machine so receivers can show the new
        // monitor values.
        Intent intent = new Intent("jd.monitor_update_action");

        AppState.lastMonitorMachine = machine;

        boolean sent = LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        Logger.info(logTag + "tester", "in sendMonitorUpdateBroadcast. broadcastSent: " + sent);
    }

    public final void sendQ10LocationAddedBroadcastCombine() {
        Logger.info(logTag + "tester", "in sendQ10LocationAddedBroadcastCombine");
        // The combine and tractor location actions are separate, so each screen can listen for its
        // own machine type.
        Intent intent = new Intent("com_jd_activity.ACTION_LOCATION_ADDED.Combine");
        boolean sent = LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        Logger.info(logTag + "tester", "in sendQ10LocationAddedBroadcastCombine. broadcastSent: " + sent);
    }

    public final void sendQ10LocationAddedBroadcastTractor() {
        Logger.info(logTag + "tester", "in sendQ10LocationAddedBroadcastTractor");
        // Sent only by the tractor Q10 path after its location row was stored.
        Intent intent = new Intent("com_jd_activity.ACTION_LOCATION_ADDED.Tractor");
        boolean sent = LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        Logger.info(logTag + "tester", "in sendQ10LocationAddedBroadcastTractor. broadcastSent: " + sent);
    }

    public final void cancelProgressDialog() {

        Logger.info(logTag + "tester", "in cancelProgressDialog");
        try {
            // Skipped while the activity is finishing, and only cancels a dialog that is showing;
            // progress is reset to 0 before cancelling.
            if (!((Activity) context).isFinishing()) {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.setProgress(0);
                    progressDialog.cancel();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void sendQ2SuccessBroadcast(Machine machine) {

        Logger.info(logTag + "tester", "in sendQ2SuccessBroadcast");
        // AppState.q2ResponseMachine and the Q2 flag are both set before this broadcast.
        Intent intent = new Intent("jd.q2_received_action");

        AppState.q2ResponseMachine = machine;

        boolean sent = LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        Logger.info(logTag + "tester", "in sendWorkReportAddBroadcast. broadcastSent: " + sent);
    }

    @Override
    public Void doInBackground(Void... params) {

        Logger.verbose(logTag + "tester", "in doInBackground in AsyncReadData");
        // Read once before the loop, so every machine is queried from the same starting date even
        // though readSms raises the stored value as it goes; that is why readSms only stores a
        // date later than the current one.
        String lastSMSReadDateTime = AppHelper.getLastSMSReadDateTime(context);
        for (Machine machine : machines) {
            Logger.verbose(logTag + "tester", "read AsyncReadData, number:" + machine.getTeleDevNo());

            // Each device number is queried separately, and a failure for one machine is caught
            // inside readSms.
            readSms(machine.getTeleDevNo(), lastSMSReadDateTime);

        }

        return null;
    }


    @Override
    public void onPostExecute(Void result) {
        // Runs on the main thread after all machines are processed, so the dialog is cancelled
        // only after every message has been handled.
        super.onPostExecute(result);
        Logger.debug(logTag + "tester", "in onPostExecute in AsyncReadData");

        cancelProgressDialog();
    }

    public final void sendWorkReportAddBroadcast(Machine machine) {

        Logger.info(logTag + "tester", "in sendWorkReportAddBroadcast");
        // AppState.lastWorkReportMachine is set first; both the tractor and combine work report
        // inserts call this after a successful insert.
        Intent intent = new Intent("jd.work_report_added_action");

        AppState.lastWorkReportMachine = machine;

        boolean sent = LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        Logger.info(logTag + "tester", "in sendWorkReportAddBroadcast. broadcastSent: " + sent);
    }

    public final String getCorrectedSenderAddress(String messageSender) {

        Logger.info(logTag + "tester", "in getCorrectedSenderAddress");

        String message_sender_address = messageSender;
        String correctedSenderAddress = null;

        boolean machine_number_found = false;

        // Cleared for every message so a type from a previous message cannot carry over; if
        // nothing matches, the stores keep their old values but processMessage3 does not dispatch.
        isTractor = false;
        isCombine = false;

        ArrayList<Machine> machineList = null;
        ArrayList<Machine> combineList = null;

        // Both lists are reloaded from the repositories for every message, so newly registered
        // machines are recognised at once.
        machineList = TractorRepository.getInstance(context).getAll();
        combineList = CombineRepository.getInstance(context).getAll();

        // Tractors are searched first, so a number matching both a tractor and a combine is
        // treated as a tractor.
        if (machineList != null && machineList.size() > 0) {

            for (Machine machine : machineList) {

                String tele_device_no = machine.getTeleDevNo();

                // Empty numbers must be skipped, because every string contains "" and the contains
                // checks below would otherwise match any sender.
                if(!TextUtils.isEmpty(tele_device_no)) {
                    // exact match
                    if (message_sender_address.equalsIgnoreCase(tele_device_no)) {
                        machine_number_found = true;
                        // On an exact match, ignoring case, the sender's own string is returned.
                        correctedSenderAddress = message_sender_address;
                        initTractor();
                        break;
                    }

                    // registered number may be a short form of the sender number,
                    // or the sender number a short form of the registered one
                    if (message_sender_address.contains(tele_device_no)) {
                        // Sender "+9112345" with registered "12345" returns "12345", the
                        // registered form that findByTeleDevNo can match; the first machine whose
                        // number matches wins.
                        machine_number_found = true;
                        initTractor();
                        correctedSenderAddress = tele_device_no;
                        break;
                    } else if (tele_device_no.contains(message_sender_address)) {
                        // Registered "+9112345" with sender "12345" also returns the registered
                        // form "+9112345".
                        machine_number_found = true;
                        initTractor();
                        correctedSenderAddress = tele_device_no;
                        break;
                    }
                }
            }
        } else {
            Logger.error(logTag + "tester", "in getCorrectedSenderAddress. machineList null or empty");
        }

        Logger.info(logTag + "tester", "in getCorrectedSenderAddress. not found for tractor, now chacking for combine");

        // Combines are checked only when no tractor matched, with the same exact-then-partial
        // rules.
        if(!machine_number_found) {
            if (combineList != null && combineList.size() > 0) {

                for (Machine combine : combineList) {
                    String combine_tele_device_no = combine.getTeleDevNo();
                    Logger.info(logTag + "tester", "in getCorrectedSenderAddress. combine.getTele_device_no(): " + combine_tele_device_no + "...senderNo: " + message_sender_address);


                    // Same empty-number guard as for tractors, so contains("") cannot match every
                    // sender.
                    if (TextUtils.isEmpty(combine_tele_device_no))
                        continue;

                    // exact match
                    if (message_sender_address.equalsIgnoreCase(combine_tele_device_no)) {
                        machine_number_found = true;
                        correctedSenderAddress = message_sender_address;
                        initCombine();
                        break;
                    }

                    // registered number may be a short form of the sender number,
                    // or the sender number a short form of the registered one
                    if (message_sender_address.contains(combine_tele_device_no)) {
                        // On a partial match in either direction the combine's registered number
                        // is returned and the combine stores are selected.
                        machine_number_found = true;
                        initCombine();
                        correctedSenderAddress = combine_tele_device_no;
                        break;
                    } else if (combine_tele_device_no.contains(message_sender_address)) {
                        machine_number_found = true;
                        initCombine();
                        correctedSenderAddress = combine_tele_device_no;
                        break;
                    }


                }

            } else {
                Logger.error(logTag + "tester", "in getCorrectedSenderAddress. machineList null or empty");
            }
        }

        Logger.info(logTag + "tester", "in getCorrectedSenderAddress. returning correctedSenderAddress: " + correctedSenderAddress);

        // Null when no registered number matched; processMessage3 then drops the message.
        return correctedSenderAddress;
    }

    public void loadMachineList() {
        // Appends without clearing, so calling it again after construction would list every
        // machine twice.
        Logger.info(logTag + "tester", "in setMachineList");

        // Tractor
        ArrayList<Machine> tractorList = TractorRepository.getInstance(context).getAll();

        // A null list from either repository is skipped, so a missing table leaves only the other
        // machine type in the list.
        if (tractorList != null) {
            Logger.info(logTag + "tester", "in setMachineList. tractorList: added " + tractorList.size() + " items");
            this.machines.addAll(tractorList);
        }

        //Combine
        ArrayList<Machine> combineList = CombineRepository.getInstance(context).getAll();

        if (combineList != null) {
            Logger.info(logTag + "tester", "in setMachineList. combineList: added " + combineList.size() + " items");
            this.machines.addAll(combineList);
        }

        Logger.info(logTag + "tester", "in setMachineList. mListMachines: " + machines.size());
    }

    public final String buildAlertText(AlertRecord alert, boolean isCellEnabled) {

        // Chooses the notification text from the alert key: six keys have fixed texts, and every
        // other key uses its configured label followed by the activated or deactivated label.
        String alertKey = alert.getAlertKey();

        int statusCode = alert.getStatus();

        String alertText;

        // For the SIM card, SIM cover, battery and service-due keys a status of 0 selects the
        // first text; isCellEnabled plays no part in them.
        if (((String) alertConfig.getAlertKeys().get("KEY_ALERT_SIM_CARD_TAMPER")).equalsIgnoreCase(alertKey))
            alertText = statusCode == 0 ? context.getString(R.string.active_sim_card_label) : context.getString(R.string.de_active_sim_card_label);
        else if (((String) alertConfig.getAlertKeys().get("KEY_ALERT_SIM_COVER_TAMPER")).equalsIgnoreCase(alertKey))
            alertText = statusCode == 0 ? context.getString(R.string.active_sim_cover_label) : context.getString(R.string.de_active_sim_cover_label);
        else if (((String) alertConfig.getAlertKeys().get("KEY_ALERT_VEHICLE_BATTERY_PRESENCE")).equalsIgnoreCase(alertKey))
            alertText = statusCode == 0 ? context.getString(R.string.active_battery) : context.getString(R.string.de_active_battery);
        else if (((String) alertConfig.getAlertKeys().get("KEY_ALERT_SERVICE_DUE")).equalsIgnoreCase(alertKey))
            alertText = statusCode == 0 ? context.getString(R.string.service_done) : context.getString(R.string.service_due);
        else if (((String) alertConfig.getAlertKeys().get("KEY_ALERT_JOB_TIMER_CLEARED")).equalsIgnoreCase(alertKey)) {
            // Both outcomes are the same string, so job timer and key removed alerts read the same
            // for any status.
            alertText = statusCode == 0 ? context.getString(R.string.job_timer_cleared) : context.getString(R.string.job_timer_cleared);
        } else if (((String) alertConfig.getAlertKeys().get("KEY_ALERT_KEY_REMOVED")).equalsIgnoreCase(alertKey)) {
            alertText = statusCode == 0 ? context.getString(R.string.key_removed) : context.getString(R.string.key_removed);
        } else
            alertText = isCellEnabled ? alertConfig.getAlertLabel(context, alertKey) + " " + context.getString(R.string.activated_label) : alertConfig.getAlertLabel(context, alertKey) + " " + context.getString(R.string.de_activated_label);

        return alertText;
    }

    public final void showBadge() {
        Logger.info(logTag + "tester", "in showBadge");

        try {
            // Reads, increments and stores the badge count, so each stored alert raises it by one;
            // an exception from BadgeUtils is logged and ignored.
            int count = BadgeUtils.getBadgeCount(context);

            count++;


            BadgeUtils.setBadgeCount(context, count);
            BadgeUtils.showBadge(context, count);

            Logger.info(logTag + "tester", "Badge count made " + count);
        } catch (Exception ex) {
            ex.printStackTrace();
            Logger.error(logTag + "tester", "Exception from BadgeUtils" + ex.getLocalizedMessage());
        }
    }

    public final long insertAlertRecord(JobTimerClearRepository alertDao, Machine machine, AlertRecord alertRecord, boolean isCellEnabled) {

        // Uses the alertDao argument rather than the field; the returned row id is also what
        // parseJobTimerEvent stores as its foreign key.
        long rowIdAlert = alertDao.insertRecord(alertRecord);

        if (rowIdAlert < 0) {
            Logger.error(logTag + "tester", "record not added in " + alertDao);
        } else {
            Logger.info(logTag + "tester", "record added in " + alertDao + " at row id: " + rowIdAlert);

            // Broadcast, badge and notification happen in this order only after a non-negative row
            // id; a failed insert only logs.
            sendAlertAddBroadcast(machine);

            showBadge();

            showAlertNotification(machine, alertRecord, isCellEnabled);
        }
        return rowIdAlert;
    }

    public final void showAlertNotification(Machine machine, AlertRecord record, boolean isCellEnabled) {

        // The ticker shows this alert's text, while the body shows the running count of unread
        // alerts.
        String tickerText = buildAlertText(record, isCellEnabled);
        Logger.info(logTag + "tester", "in insertAlert. tickerText: " + tickerText);
        String title = context.getString(R.string.alert_received_title);

        Intent intent = new Intent(context, AlertActivity.class);

        // FLAG_ACTIVITY_NEW_TASK lets AlertActivity start from the notification without an
        // existing activity task.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction("com_jd_activity.ACTION_ALERT_RECEIVED");
        intent.putExtra("KEY_IS_STARTED_FROM_NOTIFICATION", true);

        // Set so AlertActivity can tell which machine the latest alert belongs to.
        AppState.currentMachine = machine;

        String notification_msg;

        try {
            int notificationCount = NotificationUtils.getNotificationCount(context);

            // Example: a stored count of 2 becomes 3 and the body reads "3 " followed by the
            // notification message; every alert uses the same id 999.
            notificationCount = notificationCount + 1;

            if (notificationCount > 0) {
                notification_msg = notificationCount + " " + context.getString(R.string.notification_msg);

                NotificationUtils.showNotification(context,
                        999, tickerText, title, notification_msg, false, true, intent,
                        notificationCount, true, true, false);
            }

            // Stored even when the notification was not posted, so the next alert continues from
            // it.
            NotificationUtils.setNotificationCount(context, notificationCount);

            Logger.info(logTag + "tester", "Notification count made " + notificationCount);
        } catch (Exception ex) {
            ex.printStackTrace();
            Logger.error(logTag + "tester", "Exception from NotificationUtils" + ex.getLocalizedMessage());
        }
    }


    public final long insertCombineAlertRecord(CombineAlert alertRecord, CombineMachine machine, boolean iStateActivated) {

        // Always writes to the combine alert store; the third argument is passed on as the
        // isCellEnabled flag.
        long rowIdAlert = CombineAlertStore.getInstance(context).insertRecord(alertRecord);
        if (rowIdAlert < 0) {
            Logger.error(logTag + "tester", "record not added in Alert!");
        } else {
            Logger.info(logTag + "tester", "record added in Alert at row id: " + rowIdAlert);
            sendAlertAddBroadcast(machine);
            showBadge();

            showAlertNotification(machine, alertRecord, iStateActivated);
        }
        return rowIdAlert;
    }

    public final boolean insertLocation(double latitude, double longitude, String date, String time, String senderAddress, long timestamp, int machineId, String machineName) {

        // Wraps insertLocationChecked with mobile-location 0; the primitive doubles are boxed and
        // so never null, which means the null branch there is reachable only by calling
        // insertLocationChecked directly.
        return insertLocationChecked(latitude, longitude, date, time, senderAddress, timestamp, machineId, machineName, 0);
    }

    public final boolean insertLocationChecked(Double latitude, Double longitude, String date, String time, String senderAddress, long timestamp, int machineId, String machineName,
                                            int isMobileLocation) {

        boolean iLocationAdded;

        LocationDao dao = null;


        DateTimeRecord location;

        // A null coordinate skips the insert and returns false.
        if (latitude != null && longitude != null) {

            location = null;
            // Tractors use CombineLocationDao and combines use CombineSettingsDb, the same pairing
            // as the Q3 trace path; with neither flag set location stays null.
            if (isTractor) {
                location = new DateTimeRecord();
                dao = CombineLocationDao.getInstance(context);
            } else if (isCombine) {
                location = new DateTimeRecord();
                dao = CombineSettingsDb.getInstance(context);
            }

            location.setLatitude(latitude);
            location.setLongitude(longitude);
            location.setDate(date);
            location.setTime(time);
            location.setTeleDevNo(senderAddress);
            location.setMachineId(machineId);
            location.setMachineName(machineName);
            location.setTimestamp(timestamp);

            // Single fixes are marked type 0, trace points type 1.
            location.setLocationType(0);

            long locationRowId = dao.insert(location);

            // Only a negative row id is failure; callers use the result to decide whether to
            // publish the location.
            if (locationRowId < 0) {
                Logger.error(logTag + "tester", "in insertLocation. record not added in Location!");
                iLocationAdded = false;
            } else {
                Logger.info(logTag + "tester", "in insertLocation. record -latitude: " + latitude + "  longitude: " + longitude + "added in Location at row id: " + locationRowId);
                iLocationAdded = true;
            }
            return iLocationAdded;
        } else {
            Logger.info(logTag + "tester", "in insertLocation. location not added as lat or long is null");

            return false;
        }
    }

    public final void insertOrUpdateEngUtiReportCombine(String date, String time, CombineMachine machine, long timestamp, String[] fields) {

        // Handles the E11 combine engine report: one row per combine and date, updated only when
        // the new message is not older than the stored one.
        Logger.info(logTag + "tester", "in insertOrUpdateEngUtiReportE11");

        EngineUtiReport engineUtiReport;

        EngineUtilizationReportDao dao = null;

        dao = EngineUtilizationReportDao.getInstance(context);

        EngineUtiReport existingReport = dao.findByCombineAndDate(machine, date);

        long rowId;

        if (existingReport == null)
            engineUtiReport = new EngineUtiReport();
        else {
            // Example: stored row for the same date at 140000 and an incoming 120000; when
            // DateUtils.isFirstDateTimeBefore reports that, the older data is dropped and nothing
            // is written.
            if (DateUtils.isFirstDateTimeBefore(date, time, existingReport.getDate(), existingReport.getTime())) {
                Logger.warn(logTag + "tester", "in insertOrUpdateEngUtiReportE11. current eng uti report old than present in database, so returning");
                return;
            }
            Logger.info(logTag + "tester", "in insertOrUpdateEngUtiReportE11. current eng uti report is not old, so will upload");
            engineUtiReport = existingReport;
        }

        // The report's date, time and timestamp are moved to this message; machine name is not set
        // on this path.
        engineUtiReport.setDate(date);
        engineUtiReport.setTime(time);
        engineUtiReport.setTimestamp(timestamp);
        engineUtiReport.setMachineId(machine.getId());
        engineUtiReport.setTeleDevNo(machine.getTeleDevNo());

        // Combine reports carry four daily and four cumulative engine bands read by ReportFields
        // ordinals, while tractor reports carry seven of each.
        engineUtiReport.setEngineUtil1(SmsSender.parseEngineUtil(fields[MessageFormat.ReportFields.DAILY_ENGINE_UTILIZATION_0_900.ordinal()]));
        engineUtiReport.setEngineUtil2(SmsSender.parseEngineUtil(fields[MessageFormat.ReportFields.DAILY_ENGINE_UTILIZATION_900_1500.ordinal()]));
        engineUtiReport.setEngineUtil3(SmsSender.parseEngineUtil(fields[MessageFormat.ReportFields.DAILY_ENGINE_UTILIZATION_1500_2000.ordinal()]));
        engineUtiReport.setEngineUtil4(SmsSender.parseEngineUtil(fields[MessageFormat.ReportFields.DAILY_ENGINE_UTILIZATION_2000_3000.ordinal()]));

        engineUtiReport.setCumulativeEngineUtil1(SmsSender.parseCombineCumulativeEngineUtil(fields[MessageFormat.ReportFields.CUMULATIVE_ENGINE_UTILIZATION_0_900.ordinal()]));
        engineUtiReport.setCumulativeEngineUtil2(SmsSender.parseCombineCumulativeEngineUtil(fields[MessageFormat.ReportFields.CUMULATIVE_ENGINE_UTILIZATION_900_1500.ordinal()]));
        engineUtiReport.setCumulativeEngineUtil3(SmsSender.parseCombineCumulativeEngineUtil(fields[MessageFormat.ReportFields.CUMULATIVE_ENGINE_UTILIZATION_1500_2000.ordinal()]));
        engineUtiReport.setCumulativeEngineUtil4(SmsSender.parseCombineCumulativeEngineUtil(fields[MessageFormat.ReportFields.CUMULATIVE_ENGINE_UTILIZATION_2000_3000.ordinal()]));

        // A new row is inserted, an existing row updated; on both paths only a negative result
        // counts as failure.
        if (existingReport == null) {
            rowId = dao.insert(engineUtiReport);

            if (rowId < 0) {
                Logger.error(logTag + "tester", "record not added in EngineUtiReport!");

            } else {
                Logger.info(logTag + "tester", "record added in EngineUtiReport at row id: " + rowId);
                sendEngUtiInsertedAlert();
            }
        } else {
            rowId = dao.update(engineUtiReport);

            if (rowId < 0) {
                Logger.error(logTag + "tester", "record not updated in EngineUtiReport!");

            } else {
                Logger.info(logTag + "tester", "record updated in EngineUtiReport at row id: " + rowId);
                sendEngUtiInsertedAlert();
            }
        }
    }

    public final void insertOrUpdateEngUtiReportTractor(String date, String time, Machine machine, long timestamp, String[] fields) {

        // The tractor E11 engine report with the same older-than rule, but it also stores the
        // machine name and reads seven bands from TractorFields.
        EngineUtiReport engineUtiReport;

        TractorDataRepository dao = null;

        dao = TractorDataRepository.getInstance(context);

        EngineUtiReport existingReport = dao.findByCombineAndDate(machine, date);

        long rowId;

        if (existingReport == null)
            engineUtiReport = new EngineUtiReport();
        else {
            if (DateUtils.isFirstDateTimeBefore(date, time, existingReport.getDate(), existingReport.getTime())) {
                Logger.warn(logTag + "tester", "in insertOrUpdateEngUtiReportE11. current eng uti report old than present in database, so returning");
                return;
            }
            Logger.info(logTag + "tester", "in insertOrUpdateEngUtiReportE11. current eng uti report is not old, so will upload");
            engineUtiReport = existingReport;
        }

        engineUtiReport.setDate(date);
        engineUtiReport.setTime(time);
        engineUtiReport.setTimestamp(timestamp);
        engineUtiReport.setMachineId(machine.getId());
        engineUtiReport.setMachineName(machine.getName());
        engineUtiReport.setTeleDevNo(machine.getTeleDevNo());

        engineUtiReport.setEngineUtil1(SmsSender.parseEngineUtil(fields[MessageFormat.TractorFields.ENGINE_UTILISATION_1.ordinal()]));
        engineUtiReport.setEngineUtil2(SmsSender.parseEngineUtil(fields[MessageFormat.TractorFields.ENGINE_UTILISATION_2.ordinal()]));
        engineUtiReport.setEngineUtil3(SmsSender.parseEngineUtil(fields[MessageFormat.TractorFields.ENGINE_UTILISATION_3.ordinal()]));
        engineUtiReport.setEngineUtil4(SmsSender.parseEngineUtil(fields[MessageFormat.TractorFields.ENGINE_UTILISATION_4.ordinal()]));
        engineUtiReport.setEngineUtil5(SmsSender.parseEngineUtil(fields[MessageFormat.TractorFields.ENGINE_UTILISATION_5.ordinal()]));
        engineUtiReport.setEngineUtil6(SmsSender.parseEngineUtil(fields[MessageFormat.TractorFields.ENGINE_UTILISATION_6.ordinal()]));
        engineUtiReport.setEngineUtil7(SmsSender.parseEngineUtil(fields[MessageFormat.TractorFields.ENGINE_UTILISATION_7.ordinal()]));

        engineUtiReport.setCumulativeEngineUtil1(SmsSender.parseCumulativeEngineUtil(fields[MessageFormat.TractorFields.CUMULATIVE_ENGINE_UTILISATION_1.ordinal()]));
        engineUtiReport.setCumulativeEngineUtil2(SmsSender.parseCumulativeEngineUtil(fields[MessageFormat.TractorFields.CUMULATIVE_ENGINE_UTILISATION_2.ordinal()]));
        engineUtiReport.setCumulativeEngineUtil3(SmsSender.parseCumulativeEngineUtil(fields[MessageFormat.TractorFields.CUMULATIVE_ENGINE_UTILISATION_3.ordinal()]));
        engineUtiReport.setCumulativeEngineUtil4(SmsSender.parseCumulativeEngineUtil(fields[MessageFormat.TractorFields.CUMULATIVE_ENGINE_UTILISATION_4.ordinal()]));
        engineUtiReport.setCumulativeEngineUtil5(SmsSender.parseCumulativeEngineUtil(fields[MessageFormat.TractorFields.CUMULATIVE_ENGINE_UTILISATION_5.ordinal()]));
        engineUtiReport.setCumulativeEngineUtil6(SmsSender.parseCumulativeEngineUtil(fields[MessageFormat.TractorFields.CUMULATIVE_ENGINE_UTILISATION_6.ordinal()]));
        engineUtiReport.setCumulativeEngineUtil7(SmsSender.parseCumulativeEngineUtil(fields[MessageFormat.TractorFields.CUMULATIVE_ENGINE_UTILISATION_7.ordinal()]));

        if (existingReport == null) {
            rowId = dao.insert(engineUtiReport);

            if (rowId < 0) {
                Logger.error(logTag + "tester", "record not added in EngineUtiReportTractor!");

            } else {
                Logger.info(logTag + "tester", "record added in EngineUtiReportTractor at row id: " + rowId);
                sendEngUtiInsertedAlert();
            }
        } else {
            // On this update path a result below 1, meaning no row changed, counts as failure.
            rowId = dao.update(engineUtiReport);

            if (rowId < 1) {
                Logger.error(logTag + "tester", "record not updated in EngineUtiReportTractor!");

            } else {
                Logger.info(logTag + "tester", "record updated in EngineUtiReportTractor at row id: " + rowId);
                sendEngUtiInsertedAlert();
            }
        }
    }

    public final void insertOrUpdateEngUtiReportNight(String date, Machine machine, long timestamp, String[] fields) {

        // Files a nightly report under the previous day without any older-than check, so it always
        // overwrites that day's row.
        Logger.info(logTag + "tester", "in insertOrUpdateEngUtiReportE16_Night");

        EngineUtiReport engineUtiReport = null;

        ReportDao dao = null;

        // Chooses the tractor or combine report store from the flags, so the same code serves both
        // E16 parsers.
        if (isTractor)
            dao = TractorDataRepository.getInstance(context);
        else if (isCombine)
            dao = EngineUtilizationReportDao.getInstance(context);

        // The night message reports on the day that just ended, so a message dated D updates the
        // row for D minus one.
        String engineUtiReportDate = DateUtils.getPreviousDay(date);


        EngineUtiReport existingReport = dao.findByCombineAndDate(machine, engineUtiReportDate);

        if (existingReport == null) {
            if (isTractor)
                engineUtiReport = new EngineUtiReport();
            else if (isCombine)
                engineUtiReport = new EngineUtiReport();
        } else
            engineUtiReport = existingReport;

        engineUtiReport.setDate(engineUtiReportDate);
        // Fixed at 235959 so the row ranks as the last data of that day; a later E11 for the same
        // day, say at 180000, then counts as older, so the E11 helpers return without writing.
        engineUtiReport.setTime("235959");
        engineUtiReport.setTimestamp(timestamp);
        engineUtiReport.setMachineId(machine.getId());
        engineUtiReport.setMachineName(machine.getName());
        engineUtiReport.setTeleDevNo(machine.getTeleDevNo());

        // Utilisation is read by TractorNightFields ordinals for both machine types.
        engineUtiReport.setEngineUtil1(SmsSender.parseEngineUtil(fields[MessageFormat.TractorNightFields.ENGINE_UTILISATION_1.ordinal()]));
        engineUtiReport.setEngineUtil2(SmsSender.parseEngineUtil(fields[MessageFormat.TractorNightFields.ENGINE_UTILISATION_2.ordinal()]));
        engineUtiReport.setEngineUtil3(SmsSender.parseEngineUtil(fields[MessageFormat.TractorNightFields.ENGINE_UTILISATION_3.ordinal()]));
        engineUtiReport.setEngineUtil4(SmsSender.parseEngineUtil(fields[MessageFormat.TractorNightFields.ENGINE_UTILISATION_4.ordinal()]));
        engineUtiReport.setEngineUtil5(SmsSender.parseEngineUtil(fields[MessageFormat.TractorNightFields.ENGINE_UTILISATION_5.ordinal()]));
        engineUtiReport.setEngineUtil6(SmsSender.parseEngineUtil(fields[MessageFormat.TractorNightFields.ENGINE_UTILISATION_6.ordinal()]));
        engineUtiReport.setEngineUtil7(SmsSender.parseEngineUtil(fields[MessageFormat.TractorNightFields.ENGINE_UTILISATION_7.ordinal()]));

        engineUtiReport.setCumulativeEngineUtil1(SmsSender.parseCumulativeEngineUtil(fields[MessageFormat.TractorNightFields.CUMULATIVE_ENGINE_UTILISATION_1.ordinal()]));
        engineUtiReport.setCumulativeEngineUtil2(SmsSender.parseCumulativeEngineUtil(fields[MessageFormat.TractorNightFields.CUMULATIVE_ENGINE_UTILISATION_2.ordinal()]));
        engineUtiReport.setCumulativeEngineUtil3(SmsSender.parseCumulativeEngineUtil(fields[MessageFormat.TractorNightFields.CUMULATIVE_ENGINE_UTILISATION_3.ordinal()]));
        engineUtiReport.setCumulativeEngineUtil4(SmsSender.parseCumulativeEngineUtil(fields[MessageFormat.TractorNightFields.CUMULATIVE_ENGINE_UTILISATION_4.ordinal()]));
        engineUtiReport.setCumulativeEngineUtil5(SmsSender.parseCumulativeEngineUtil(fields[MessageFormat.TractorNightFields.CUMULATIVE_ENGINE_UTILISATION_5.ordinal()]));
        engineUtiReport.setCumulativeEngineUtil6(SmsSender.parseCumulativeEngineUtil(fields[MessageFormat.TractorNightFields.CUMULATIVE_ENGINE_UTILISATION_6.ordinal()]));
        engineUtiReport.setCumulativeEngineUtil7(SmsSender.parseCumulativeEngineUtil(fields[MessageFormat.TractorNightFields.CUMULATIVE_ENGINE_UTILISATION_7.ordinal()]));

        long rowId;

        if (existingReport == null) {
            rowId = dao.insert(engineUtiReport);

            if (rowId < 0) {
                Logger.error(logTag + "tester", "record not added in EngineUtiReportTractor!");
            } else {
                Logger.info(logTag + "tester", "record added in EngineUtiReportTractor at row id: " + rowId);

                sendEngUtiInsertedAlert();
            }
        } else {
            rowId = dao.update(engineUtiReport);

            // On update, fewer than one changed row is failure, as in the tractor E11 helper.
            if (rowId < 1) {
                Logger.error(logTag + "tester", "record not updated in EngineUtiReportTractor!");

            } else {
                Logger.info(logTag + "tester", "record updated in EngineUtiReportTractor at row id: " + rowId);
                sendEngUtiInsertedAlert();
            }
        }
    }


    public final void insertOrUpdateHarvestReportCombine(String date, String time, CombineMachine machine, long timestamp, String[] fields) {

        // E11 combine harvest report: one row per combine and date, guarded by the same older-than
        // rule as the engine report.
        HarvestReport harvestReport;

        CombineHarvestStore dao = null;

        dao = CombineHarvestStore.getInstance(context);

        HarvestReport existingReport = dao.findByCombineAndDate(machine, date);

        long rowId;

        if (existingReport == null)
            harvestReport = new HarvestReport();
        else {
            if (DateUtils.isFirstDateTimeBefore(date, time, existingReport.getDate(), existingReport.getTime())) {
                Logger.warn(logTag + "tester", "in insertOrUpdateHarvestReportE11. current harvest report old than present in database, so returning");
                return;
            }
            Logger.info(logTag + "tester", "in insertOrUpdateHarvestReportE11. current harvest report is not old, so will upload");
            harvestReport = existingReport;
        }

        harvestReport.setDate(date);
        harvestReport.setTime(time);
        harvestReport.setTimestamp(timestamp);
        harvestReport.setMachineId(machine.getId());
        harvestReport.setTeleDevNo(machine.getTeleDevNo());

        // Daily distances and times go through parseHarvestDist and parseHarvestTime, totals
        // through parseTotalDist and parseTotalTime.
        harvestReport.setDailyHarvestDist(SmsSender.parseHarvestDist(fields[MessageFormat.ReportFields.DAILY_HARVEST_DIST.ordinal()]));
        harvestReport.setDailyHarvestTime(SmsSender.parseHarvestTime(fields[MessageFormat.ReportFields.DAILY_HARVEST_TIME.ordinal()]));
        harvestReport.setDailyManeuverDist(SmsSender.parseHarvestDist(fields[MessageFormat.ReportFields.DAILY_MANEUVER_DIST.ordinal()]));
        harvestReport.setDailyManeuverTime(SmsSender.parseHarvestTime(fields[MessageFormat.ReportFields.DAILY_MANEUVER_TIME.ordinal()]));
        harvestReport.setDailyTransportDist(SmsSender.parseHarvestDist(fields[MessageFormat.ReportFields.DAILY_TRANSPORT_DIST.ordinal()]));
        harvestReport.setDailyTransportTime(SmsSender.parseHarvestTime(fields[MessageFormat.ReportFields.DAILY_TRANSPORT_TIME.ordinal()]));
        harvestReport.setDailyWaitTime(SmsSender.parseHarvestTime(fields[MessageFormat.ReportFields.DAILY_WAIT_TIME.ordinal()]));

        harvestReport.setTotalHarvestDist(SmsSender.parseTotalDist(fields[MessageFormat.ReportFields.TOTAL_HARVEST_DIST.ordinal()]));
        harvestReport.setTotalHarvestTime(SmsSender.parseTotalTime(fields[MessageFormat.ReportFields.TOTAL_HARVEST_TIME.ordinal()]));
        harvestReport.setTotalTransportDist(SmsSender.parseTotalDist(fields[MessageFormat.ReportFields.TOTAL_TRANSPORT_DIST.ordinal()]));
        harvestReport.setTotalTransportTime(SmsSender.parseTotalTime(fields[MessageFormat.ReportFields.TOTAL_TRANSPORT_TIME.ordinal()]));
        harvestReport.setTotalManeuverDist(SmsSender.parseTotalDist(fields[MessageFormat.ReportFields.TOTAL_MANEUVER_DIST.ordinal()]));
        harvestReport.setTotalManeuverTime(SmsSender.parseTotalTime(fields[MessageFormat.ReportFields.TOTAL_MANEUVER_TIME.ordinal()]));
        harvestReport.setTotalWaitTime(SmsSender.parseTotalTime(fields[MessageFormat.ReportFields.TOTAL_WAIT_TIME.ordinal()]));

        // Insert or update depends on whether a row existed; only a negative result is failure on
        // either path.
        if (existingReport == null) {

            rowId = dao.insert(harvestReport);

            if (rowId < 0) {
                Logger.error(logTag + "tester", "record not added in HarvestReport!");
            } else {
                Logger.info(logTag + "tester", "record added in HarvestReport at row id: " + rowId);

                sendHarvestReportInsertedAlert();
            }
        } else {
            rowId = dao.update(harvestReport);

            if (rowId < 0) {
                Logger.error(logTag + "tester", "record not updated in HarvestReport!");

            } else {
                Logger.info(logTag + "tester", "record updated in HarvestReport at row id: " + rowId);
                sendHarvestReportInsertedAlert();
            }
        }
    }

    public final void insertOrUpdateHarvestReportNightCombine(String date, CombineMachine machine, long timestamp, String[] fields) {
        Logger.info(logTag + "tester", "in insertOrUpdateHarvestReportE16_NightCombine");

        // Night version of the harvest report: filed under the previous day at 235959 and always
        // overwriting, with no older-than check.
        HarvestReport harvestReport;

        CombineHarvestStore dao = null;

        dao = CombineHarvestStore.getInstance(context);

        // The date rolls back one day exactly as in the engine night report, so both rows share a
        // date.
        String harvestDate = DateUtils.getPreviousDay(date);
        HarvestReport existingReport = dao.findByCombineAndDate(machine, harvestDate);

        long rowId;

        if (existingReport == null)
            harvestReport = new HarvestReport();
        else
            harvestReport = existingReport;

        harvestReport.setDate(harvestDate);
        harvestReport.setTime("235959");
        harvestReport.setTimestamp(timestamp);
        harvestReport.setMachineId(machine.getId());
        harvestReport.setTeleDevNo(machine.getTeleDevNo());

        // Indices come from CombineNightFields; the total fields are read in a different order
        // from ReportFields, but each one maps to its matching setter.
        harvestReport.setDailyHarvestDist(SmsSender.parseHarvestDist(fields[MessageFormat.CombineNightFields.DAILY_HARVEST_DIST.ordinal()]));
        harvestReport.setDailyHarvestTime(SmsSender.parseHarvestTime(fields[MessageFormat.CombineNightFields.DAILY_HARVEST_TIME.ordinal()]));
        harvestReport.setDailyManeuverDist(SmsSender.parseHarvestDist(fields[MessageFormat.CombineNightFields.DAILY_MANEUVER_DIST.ordinal()]));
        harvestReport.setDailyManeuverTime(SmsSender.parseHarvestTime(fields[MessageFormat.CombineNightFields.DAILY_MANEUVER_TIME.ordinal()]));
        harvestReport.setDailyTransportDist(SmsSender.parseHarvestDist(fields[MessageFormat.CombineNightFields.DAILY_TRANSPORT_DIST.ordinal()]));
        harvestReport.setDailyTransportTime(SmsSender.parseHarvestTime(fields[MessageFormat.CombineNightFields.DAILY_TRANSPORT_TIME.ordinal()]));
        harvestReport.setDailyWaitTime(SmsSender.parseHarvestTime(fields[MessageFormat.CombineNightFields.DAILY_WAIT_TIME.ordinal()]));

        harvestReport.setTotalHarvestDist(SmsSender.parseTotalDist(fields[MessageFormat.CombineNightFields.TOTAL_HARVEST_DIST.ordinal()]));
        harvestReport.setTotalHarvestTime(SmsSender.parseTotalTime(fields[MessageFormat.CombineNightFields.TOTAL_HARVEST_TIME.ordinal()]));
        harvestReport.setTotalManeuverDist(SmsSender.parseTotalDist(fields[MessageFormat.CombineNightFields.TOTAL_MANEUVER_DIST.ordinal()]));
        harvestReport.setTotalManeuverTime(SmsSender.parseTotalTime(fields[MessageFormat.CombineNightFields.TOTAL_MANEUVER_TIME.ordinal()]));
        harvestReport.setTotalTransportDist(SmsSender.parseTotalDist(fields[MessageFormat.CombineNightFields.TOTAL_TRANSPORT_DIST.ordinal()]));
        harvestReport.setTotalTransportTime(SmsSender.parseTotalTime(fields[MessageFormat.CombineNightFields.TOTAL_TRANSPORT_TIME.ordinal()]));
        harvestReport.setTotalWaitTime(SmsSender.parseTotalTime(fields[MessageFormat.CombineNightFields.TOTAL_WAIT_TIME.ordinal()]));

        if (existingReport == null) {

            rowId = dao.insert(harvestReport);

            if (rowId < 0) {
                Logger.error(logTag + "tester", "record not added in HarvestReport!");

            } else {
                Logger.info(logTag + "tester", "record added in HarvestReport at row id: " + rowId);
                sendHarvestReportInsertedAlert();
            }
        } else {
            rowId = dao.update(harvestReport);

            if (rowId < 0) {
                Logger.error(logTag + "tester", "record not updated in HarvestReport!");

            } else {
                Logger.info(logTag + "tester", "record updated in HarvestReport at row id: " + rowId);

                sendHarvestReportInsertedAlert();
            }
        }
    }

    public final void insertOrUpdateHarvestReportQ10(String date, String time, CombineMachine machine, long timestamp, String[] fields) {

        // Q10 combine harvest report: same older-than rule as the E11 path, with indices from
        // MonitorCombineFields.
        Logger.info(logTag + "tester", "in insertOrUpdateHarvestReportQ10");

        HarvestReport harvestReport;

        CombineHarvestStore dao = null;

        dao = CombineHarvestStore.getInstance(context);

        // Keyed by the message date, so the monitor response and the E11 report for the same day
        // update one shared row.
        HarvestReport existingReport = dao.findByCombineAndDate(machine, date);

        long rowId;

        if (existingReport == null)
            harvestReport = new HarvestReport();
        else {
            if (DateUtils.isFirstDateTimeBefore(date, time, existingReport.getDate(), existingReport.getTime())) {
                Logger.warn(logTag + "tester", "in insertOrUpdateHarvestReportQ10. current harvest report old than present in database, so returning");
                return;
            }

            Logger.info(logTag + "tester", "in insertOrUpdateHarvestReportQ10. current harvest report is not old, so will upload");
            harvestReport = existingReport;
        }

        harvestReport.setDate(date);
        harvestReport.setTime(time);
        harvestReport.setTimestamp(timestamp);
        harvestReport.setMachineId(machine.getId());
        harvestReport.setTeleDevNo(machine.getTeleDevNo());

        harvestReport.setDailyHarvestDist(SmsSender.parseHarvestDist(fields[MessageFormat.MonitorCombineFields.DAILY_HARVEST_DIST.ordinal()]));
        harvestReport.setDailyHarvestTime(SmsSender.parseHarvestTime(fields[MessageFormat.MonitorCombineFields.DAILY_HARVEST_TIME.ordinal()]));
        harvestReport.setDailyManeuverDist(SmsSender.parseHarvestDist(fields[MessageFormat.MonitorCombineFields.DAILY_MANEUVER_DIST.ordinal()]));
        harvestReport.setDailyManeuverTime(SmsSender.parseHarvestTime(fields[MessageFormat.MonitorCombineFields.DAILY_MANEUVER_TIME.ordinal()]));
        harvestReport.setDailyTransportDist(SmsSender.parseHarvestDist(fields[MessageFormat.MonitorCombineFields.DAILY_TRANSPORT_DIST.ordinal()]));
        harvestReport.setDailyTransportTime(SmsSender.parseHarvestTime(fields[MessageFormat.MonitorCombineFields.DAILY_TRANSPORT_TIME.ordinal()]));
        harvestReport.setDailyWaitTime(SmsSender.parseHarvestTime(fields[MessageFormat.MonitorCombineFields.DAILY_WAIT_TIME.ordinal()]));

        harvestReport.setTotalHarvestDist(SmsSender.parseTotalDist(fields[MessageFormat.MonitorCombineFields.TOTAL_HARVEST_DIST.ordinal()]));
        harvestReport.setTotalHarvestTime(SmsSender.parseTotalTime(fields[MessageFormat.MonitorCombineFields.TOTAL_HARVEST_TIME.ordinal()]));

        harvestReport.setTotalManeuverDist(SmsSender.parseTotalDist(fields[MessageFormat.MonitorCombineFields.TOTAL_MANEUVER_DIST.ordinal()]));
        harvestReport.setTotalManeuverTime(SmsSender.parseTotalTime(fields[MessageFormat.MonitorCombineFields.TOTAL_MANEUVER_TIME.ordinal()]));

        harvestReport.setTotalTransportDist(SmsSender.parseTotalDist(fields[MessageFormat.MonitorCombineFields.TOTAL_TRANSPORT_DIST.ordinal()]));
        harvestReport.setTotalTransportTime(SmsSender.parseTotalTime(fields[MessageFormat.MonitorCombineFields.TOTAL_TRANSPORT_TIME.ordinal()]));

        harvestReport.setTotalWaitTime(SmsSender.parseTotalTime(fields[MessageFormat.MonitorCombineFields.TOTAL_WAIT_TIME.ordinal()]));

        // Insert for a new day and update for an existing one, with a broadcast on success.
        if (existingReport == null) {

            rowId = dao.insert(harvestReport);

            if (rowId < 0) {
                Logger.error(logTag + "tester", "record not added in HarvestReport!");
            } else {
                Logger.info(logTag + "tester", "record added in HarvestReport at row id: " + rowId);
                sendHarvestReportInsertedAlert();
            }
        } else {
            rowId = dao.update(harvestReport);

            if (rowId < 0) {
                Logger.error(logTag + "tester", "record not updated in HarvestReport!");

            } else {
                Logger.info(logTag + "tester", "record updated in HarvestReport at row id: " + rowId);

                sendHarvestReportInsertedAlert();
            }
        }
    }

    public final long insertWorkReportCombine(String date, String time, CombineMachine machine, String hour_meter, String fuel_level, String
            threshing_status, String threshingHourString, int engine_status, long timestamp) {

        // Adds one combine work row unless an identical row already exists.
        long rowIdWorkReport;

        CombineWorkReportDao dao = null;
        dao = CombineWorkReportDao.getInstance(context);

        // The check covers every value including the timestamp, so a repeated SMS adds no second
        // row; -1 is returned, the same value as a failed insert.
        if (dao.isDuplicate(machine, date, time, hour_meter, fuel_level, threshing_status, threshingHourString, engine_status, timestamp)) {
            Logger.info(logTag + "tester", "in insertWorkReport. WorkReportCombine already present with same values for the combine. So duplicate entry. Not adding, returning");
            return -1;
        }

        // Unlike the tractor work report, no coordinates or machine name are stored on a combine
        // work row.
        WorkRecord combineWorkReport = new WorkRecord();

        combineWorkReport.setDate(date);
        combineWorkReport.setTime(time);
        combineWorkReport.setMachineId(machine.getId());
        combineWorkReport.setTeleDevNo(machine.getTeleDevNo());
        combineWorkReport.setHourMeter(hour_meter);

        combineWorkReport.setFuelLevel(fuel_level);
        combineWorkReport.setThreshingStatus(threshing_status);

        combineWorkReport.setThreshingHours(threshingHourString);

        combineWorkReport.setEngineStatus(engine_status);
        combineWorkReport.setTimestamp(timestamp);

        rowIdWorkReport = dao.insert(combineWorkReport);


        // Broadcast only after a non-negative row id.
        if (rowIdWorkReport < 0) {
            Logger.error(logTag + "tester", "record not added in WorkReportCombine!");
        } else {
            Logger.info(logTag + "tester", "record added in WorkReportCombine at row id: " + rowIdWorkReport);
            sendWorkReportAddBroadcast(machine);
        }
        return rowIdWorkReport;
    }

    @Override
    public void onPreExecute() {
        super.onPreExecute();


        // The theme id is passed to the ProgressDialog constructor; the dialog is created here but
        // not shown.
        int DIALOG_THEME = R.style.AppCompatAlertDialogStyle;

        progressDialog = new ProgressDialog(context, DIALOG_THEME);
    }


    public final long insertWorkReportTractor(double latitude, double longitude, String date, String time, Machine machine, String hour_meter, String fuel_level, int engine_status, long timestamp) {

        // Adds a tractor work row with position, hour meter, fuel level and engine status; there
        // is no duplicate check, so every E11 tractor message adds a row.
        Logger.info(logTag + "tester", "in insertWorkReport_Tractor");

        TractorWorkStore dao = TractorWorkStore.getInstance(context);

        WorkRecord workReportTractor = new WorkRecord();


        workReportTractor.setLatitude(latitude);
        workReportTractor.setLongitude(longitude);
        workReportTractor.setDate(date);
        workReportTractor.setTime(time);

        workReportTractor.setMachineName(machine.getName());
        workReportTractor.setMachineId(machine.getId());
        workReportTractor.setTeleDevNo(machine.getTeleDevNo());
        workReportTractor.setHourMeter(hour_meter);
        workReportTractor.setFuelLevel(fuel_level);
        workReportTractor.setEngineStatus(engine_status);
        workReportTractor.setTimestamp(timestamp);

        // A negative row id is failure; otherwise the work report action is broadcast.
        long rowIdWorkReport = dao.insert(workReportTractor);

        if (rowIdWorkReport < 0) {
            Logger.error(logTag + "tester", "record not added in WorkReportTractor!");
        } else {
            Logger.info(logTag + "tester", "record added in WorkReportTractor at row id: " + rowIdWorkReport);
            sendWorkReportAddBroadcast(machine);
        }
        return rowIdWorkReport;
    }

    public final boolean isKnownMessageType(String messageTypeStr) {


        // Exact, case-sensitive match against the enum names, so "e14" is rejected while "E14"
        // passes.
        MessageFormat.MessageType messageTypes[] = MessageFormat.MessageType.values();

        for (MessageFormat.MessageType t : messageTypes) {
            if (t.name().equals(messageTypeStr))
                return true;
        }

        return false;
    }

    public final void initCombine() {
        // Sets only isCombine; isTractor was already cleared by getCorrectedSenderAddress, so
        // exactly one flag is true afterwards.
        Logger.info(logTag + "tester", "in itsCombine");
        alertConfig = new CombineAlert();
        isCombine = true;
        // Every store field is switched together, so parse methods called afterwards all read and
        // write combine tables.
        machineStore = CombineRepository.getInstance(context);
        alertDao = CombineAlertStore.getInstance(context);
        jobTimerDao = CombineJobTimerClearStore.getInstance(context);
    }

    public final void initTractor() {
        // Tractor counterpart: sets isTractor and points all four fields at the tractor stores.
        Logger.info(logTag + "tester", "in itsTractor");
        alertConfig = new LocalizedStrings();
        isTractor = true;
        machineStore = TractorRepository.getInstance(context);
        alertDao = TractorAlertStore.getInstance(context);
        jobTimerDao = TractorJobTimerClearStore.getInstance(context);
    }

    // processing packet for tracking of tractor/combine
    public final void parseTrackResponseMsg(String message, String senderAddress) {
        // B1 track response: stores the location and, only when that insert succeeds, publishes it
        // through the same AppState maps the Q10 paths use.
        String[] msgStrArray = message.split(",");

        /* B1 message format:
        :DATE,TIME,LATITUDE,LONGITUDE;
         */
        String date = msgStrArray[MessageFormat.TrackFields.DATE.ordinal()];

        String time = msgStrArray[MessageFormat.TrackFields.TIME.ordinal()];

        long timestamp = DateUtils.toUnixTime(date, time);

        String latitudeStr = msgStrArray[MessageFormat.TrackFields.LATITUDE.ordinal()];
        String longitudeStr = msgStrArray[MessageFormat.TrackFields.LONGITUDE.ordinal()];

        double latitude = SmsSender.parseCoordinate(latitudeStr);
        double longitude = SmsSender.parseCoordinate(longitudeStr);

        // Uses whichever store the last init method selected, so it serves both tractors and
        // combines.
        Machine machine = machineStore.findByTeleDevNo(senderAddress);

        boolean iLocationAdded = insertLocation(latitude, longitude, date, time, senderAddress, timestamp, machine.getId(), machine.getName());

        if (iLocationAdded) {
            Logger.info(logTag + "tester", "in parseB1_TrackResponseMsg. location inserted");
            try {
                // Set only after a stored location, so it marks that a usable track response
                // arrived.
                AppState.b1ResponseReceived = true;

                DateTimeRecord location = null;

                if (isTractor)
                    location = new DateTimeRecord();
                else if (isCombine)
                    location = new DateTimeRecord();

                location.setLatitude(latitude);
                location.setLongitude(longitude);
                location.setDate(date);
                location.setTime(time);
                location.setTeleDevNo(senderAddress);
                location.setMachineId(machine.getId());
                location.setMachineName(machine.getName());
                location.setTimestamp(timestamp);

                if (AppState.machineLocations != null) {
                    AppState.machineLocations.put(machine.getId(), location);
                    Logger.info(logTag + "tester", "in parseB1_TrackResponseMsg. location put in ETController.hashMap_MachineId_MachineLocation_Fleet_Track");
                }
                // Recording the device in the Q10 response set lets track answers be treated like
                // monitor responses.
                if (AppState.q10ResponseIds != null) {
                    AppState.q10ResponseIds.add(machine.getTeleDevNo());
                    Logger.info(logTag + "tester", "in parseB1_TrackResponseMsg. Tele_device_no: " + machine.getTeleDevNo() + " added in ETController.teleDevListForWhoQ10QueryResponseReceived");
                }

                if (AppState.teleDevLocations != null) {
                    AppState.teleDevLocations.put(machine.getTeleDevNo(), location);
                    Logger.info(logTag + "tester", "in parseB1_TrackResponseMsg. location put in ETController.hashMapTeleDevNoLocationForThoseQ10QueryResponseReceived for telDevNo: " + machine.getTeleDevNo());
                }
            } catch (Exception e) {
                Logger.error(logTag + "tester", "Not able to update FLAG_Q10_QUERY_RESPONSE_RECEIVED flag in ETController regarding Q10(B1) response message flag!");
                e.printStackTrace();
            }
        } else {
            Logger.error(logTag + "tester", "in parseB1_TrackResponseMsg. location not inserted");
        }
    }

    // processing packet for engine related alerts
    public final void parseBatteryAlerts(String messagePacket, String senderAddress) {
        // E10 handler: six engine and service states are compared with their stored states in
        // fixed order, then a location is stored and, for oil pressure, coolant or service-due
        // alerts, the dealer is texted.
        String[] fields = messagePacket.split(",");

        String date = fields[MessageFormat.EngineAlertFields.DATE.ordinal()];

        String time = fields[MessageFormat.EngineAlertFields.TIME.ordinal()];

        long timestamp = DateUtils.toUnixTime(date, time);

        String stringLatitude = fields[MessageFormat.EngineAlertFields.LATITUDE.ordinal()];
        String stringLongitude = fields[MessageFormat.EngineAlertFields.LONGITUDE.ordinal()];

        double latitude = SmsSender.parseCoordinate(stringLatitude);
        double longitude = SmsSender.parseCoordinate(stringLongitude);

        String hourMeterString = fields[MessageFormat.EngineAlertFields.HOUR_METER_VALUE.ordinal()];
        String hourMeterValue = SmsSender.parseHourMeter(hourMeterString);

        Machine machine = machineStore.findByTeleDevNo(senderAddress);

        String fieldValue, fieldValueInDb;
        boolean sendAlertToDealer = false;


        //for Battery Change Status
        String keyBatteryChargeError = (String) alertConfig.getAlertKeys().get("KEY_ALERT_BATTERY_CHARGE_ERROR");
        // Unlike the device events in parseDeviceRelatedEvent, the value that starts an alert here
        // is "1".
        fieldValueInDb = alertDao.lookupName(senderAddress, keyBatteryChargeError);

        fieldValue = fields[MessageFormat.EngineAlertFields.BATTERY_CHANGE_ERROR.ordinal()];

        // Stored when a previous state exists or the value is "1", and the value differs from the
        // stored one; nothing stored with "1" gives an alert, stored "1" with "1" gives none,
        // stored "1" with "0" stores a cleared alert.
        if ((fieldValueInDb != null || fieldValue.equalsIgnoreCase("1")) && (!fieldValue.equalsIgnoreCase(fieldValueInDb))) {

            // constructing alert object

            AlertRecord alert = alertDao.
                    createCombined(machine, date, time, latitude, longitude, timestamp, hourMeterValue, fieldValue);

            alert.setAlertKey((String) alertConfig.getAlertKeys().get("KEY_ALERT_BATTERY_CHARGE_ERROR"));
            alert.setBatteryChargeError(fieldValue);

            // isCellEnabled is true only for "1"; for this key buildAlertText picks the label with
            // activated or deactivated from it.
            insertAlertRecord(alertDao, machine, alert, fieldValue.equals("1"));
        }

        //for Engine Oil pressure low
        String keyEngineOilPressureLow = (String) alertConfig.getAlertKeys().get("KEY_ALERT_ENGINE_OIL_PRESSURE_LOW");
        fieldValueInDb = alertDao.lookupName(senderAddress, keyEngineOilPressureLow);

        // Kept in its own variable because the dealer SMS needs it; it is replaced by "9" when no
        // new alert was stored.
        String enginePressureLowValue = fields[MessageFormat.EngineAlertFields.ENGINE_PRESSURE_LOW.ordinal()];

        if ((fieldValueInDb != null || enginePressureLowValue.equalsIgnoreCase("1")) && (!enginePressureLowValue.equalsIgnoreCase(fieldValueInDb))) {


            // constructing alert object
            AlertRecord alert = alertDao.
                    createCombined(machine, date, time, latitude, longitude, timestamp, hourMeterValue, enginePressureLowValue);

            alert.setAlertKey((String) alertConfig.getAlertKeys().get("KEY_ALERT_ENGINE_OIL_PRESSURE_LOW"));
            alert.setEnginePressureLow(enginePressureLowValue);

            insertAlertRecord(alertDao, machine, alert, enginePressureLowValue.equals("1"));

            // Oil pressure is one of the three alerts that trigger the dealer SMS.
            sendAlertToDealer = true;

        } else
            enginePressureLowValue = "9";

        //for Air Filter Restrict
        String keyEngineAirFilterRestrict = (String) alertConfig.getAlertKeys().get("KEY_ALERT_AIR_FILTER_RESTRICT");
        fieldValueInDb = alertDao.lookupName(senderAddress, keyEngineAirFilterRestrict);

        // Air filter changes produce alerts but never trigger the dealer SMS.
        fieldValue = fields[MessageFormat.EngineAlertFields.AIR_FILTER_RESTRICT.ordinal()];

        if ((fieldValueInDb != null || fieldValue.equalsIgnoreCase("1")) && (!fieldValue.equalsIgnoreCase(fieldValueInDb))) {


            // constructing alert object
            AlertRecord alert = alertDao.
                    createCombined(machine, date, time, latitude, longitude, timestamp, hourMeterValue, fieldValue);

            alert.setAlertKey((String) alertConfig.getAlertKeys().get("KEY_ALERT_AIR_FILTER_RESTRICT"));
            alert.setAirFilterRestrict(fieldValue);

            insertAlertRecord(alertDao, machine, alert, fieldValue.equals("1"));
        }

        //for Engine Coolant temp high
        String keyEngineCoolantTempHigh = (String) alertConfig.getAlertKeys().get("KEY_ALERT_ENGINE_COOLANT_TMP_HIGH");
        fieldValueInDb = alertDao.lookupName(senderAddress, keyEngineCoolantTempHigh);

        // Coolant temperature is also kept separately for the dealer SMS and replaced by "9" when
        // no alert was stored.
        String engineCoolantTempHighValue = fields[MessageFormat.EngineAlertFields.ENGINE_COOLANT_TEMP_HIGH.ordinal()];

        if ((fieldValueInDb != null || engineCoolantTempHighValue.equalsIgnoreCase("1"))
                && (!engineCoolantTempHighValue.equalsIgnoreCase(fieldValueInDb))) {


            // constructing alert object
            AlertRecord alert = alertDao.
                    createCombined(machine, date, time, latitude, longitude, timestamp, hourMeterValue, engineCoolantTempHighValue);

            alert.setAlertKey((String) alertConfig.getAlertKeys().get("KEY_ALERT_ENGINE_COOLANT_TMP_HIGH"));

            alert.setEngineCoolantTempHigh(engineCoolantTempHighValue);

            insertAlertRecord(alertDao, machine, alert, engineCoolantTempHighValue.equals("1"));

            sendAlertToDealer = true;

        } else
            engineCoolantTempHighValue = "9";

        //for Low fuel level
        String keyEngineLowFuelLevel = (String) alertConfig.getAlertKeys().get("KEY_ALERT_LOW_FUEL_LEVEL");
        fieldValueInDb = alertDao.lookupName(senderAddress, keyEngineLowFuelLevel);

        // Low fuel follows the same change rule and does not trigger the dealer SMS.
        fieldValue = fields[MessageFormat.EngineAlertFields.LOW_FUEL_LEVEL.ordinal()];

        boolean isCombine = machine instanceof CombineMachine;

        if ((fieldValueInDb != null || fieldValue.equalsIgnoreCase("1")) && (!fieldValue.equalsIgnoreCase(fieldValueInDb))) {

            // constructing alert object
            AlertRecord alert = alertDao.
                    createCombined(machine, date, time, latitude, longitude, timestamp, hourMeterValue, fieldValue);

            alert.setAlertKey((String) alertConfig.getAlertKeys().get("KEY_ALERT_LOW_FUEL_LEVEL"));

            alert.setLowFuelLevel(fieldValue);

            insertAlertRecord(alertDao, machine, alert, fieldValue.equals("1"));
        }

        // for service due

        String keyServiceDue = (String) alertConfig.getAlertKeys().get("KEY_ALERT_SERVICE_DUE");
        fieldValueInDb = alertDao.lookupName(senderAddress, keyServiceDue);

        // Service due is kept for the dealer SMS; buildAlertText shows service done for status 0
        // and service due otherwise.
        String serviceDueValue = fields[MessageFormat.EngineAlertFields.SERVICE_DUE.ordinal()];

        if ((fieldValueInDb != null || serviceDueValue.equalsIgnoreCase("1")) && (!serviceDueValue.equalsIgnoreCase(fieldValueInDb))) {


            // constructing alert object
            AlertRecord alert = alertDao.
                    createCombined(machine, date, time, latitude, longitude, timestamp, hourMeterValue, serviceDueValue);

            alert.setAlertKey((String) alertConfig.getAlertKeys().get("KEY_ALERT_SERVICE_DUE"));

            alert.setServiceDue(serviceDueValue);

            insertAlertRecord(alertDao, machine, alert, serviceDueValue.equals("1"));

            sendAlertToDealer = true;

        } else
            serviceDueValue = "9";


        // Written before any dealer SMS, so an SMS failure does not affect it.
        insertLocation(latitude, longitude, date, time, senderAddress, timestamp, machine.getId(), machine.getName());

        Logger.info(logTag + "tester", "in parseE10. SEND_ALERT_TO_DEALER: " + sendAlertToDealer);

        if (sendAlertToDealer) {
            try {
                // constructing sms to be sent to dealer
                int EnumA20_length = MessageFormat.DealerMessageFields.values().length;

                // Same layout as the device-event SMS: one slot fewer than DealerMessageFields has
                // constants, each slot followed by a comma after the "D:" prefix.
                int length_of_sms_fields_for_dealer = EnumA20_length - 1;
                String smsFieldsToDealer[] = new String[length_of_sms_fields_for_dealer];

                smsFieldsToDealer[MessageFormat.DealerMessageFields.ENGINE_PRESSURE_LOW.ordinal()] =
                        enginePressureLowValue;
                smsFieldsToDealer[MessageFormat.DealerMessageFields.ENGINE_COOLANT_TEMP_HIGH.ordinal()] =
                        engineCoolantTempHighValue;

                smsFieldsToDealer[MessageFormat.DealerMessageFields.SERVICE_DUE.ordinal()] =
                        serviceDueValue;

                // Device-tamper slots are "9" in this message, the reverse of
                // parseDeviceRelatedEvent.
                smsFieldsToDealer[MessageFormat.DealerMessageFields.SIM_CARD_TAMPER.ordinal()] =
                        "9";
                smsFieldsToDealer[MessageFormat.DealerMessageFields.GPS_ANTENNA_TAMPERED.ordinal()] =
                        "9";

                smsFieldsToDealer[MessageFormat.DealerMessageFields.TELE_DEV_NO.ordinal()] = senderAddress;
                smsFieldsToDealer[MessageFormat.DealerMessageFields.HOUR_METER_VALUE.ordinal()] = hourMeterValue;
                smsFieldsToDealer[MessageFormat.DealerMessageFields.DATE.ordinal()] = date;
                smsFieldsToDealer[MessageFormat.DealerMessageFields.TIME.ordinal()] = time;

                StringBuilder msgStrBldrToDealer = new StringBuilder();

                String msgTopSuffix = "D:";
                msgStrBldrToDealer.append(msgTopSuffix);


                for (int i = 0; i < length_of_sms_fields_for_dealer; i++) {
                    msgStrBldrToDealer.append(smsFieldsToDealer[i]);
                    msgStrBldrToDealer.append(",");
                }

                String mobile_number = AppHelper.getDealerNumber(context);
                // Same handling as in parseDeviceRelatedEvent: only the exact "+91" is removed.
                if (null != mobile_number && mobile_number.contains("91")) {
                    Logger.info(logTag + "tester", "in E10-SEND_ALERT_TO_DEALER. dealer no already contains +91 so removing");
                    mobile_number = mobile_number.replace("+91", "");
                }


                Logger.info(logTag + "tester", "in E10: sending to dealer: " + mobile_number + " msgContentStrBldrToDealer: " + msgStrBldrToDealer.toString());

                SmsSender.sendSms(context, mobile_number, null, msgStrBldrToDealer.toString(), null, null);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    // processing packet - E11 for Tractor
    public final void parseTractorOnOffWorkReport(String message, String senderAddress) {

        // E11 tractor work report: one work row, an update of that day's engine report, then a
        // location row, in that order.
        String[] fields = message.split(",");

        String date = fields[MessageFormat.TractorFields.DATE.ordinal()];

        String time = fields[MessageFormat.TractorFields.TIME.ordinal()];

        long timestamp = DateUtils.toUnixTime(date, time);

        String stringLatitude = fields[MessageFormat.TractorFields.LATITUDE.ordinal()];
        String stringLongitude = fields[MessageFormat.TractorFields.LONGITUDE.ordinal()];


        double latitude = SmsSender.parseCoordinate(stringLatitude);
        double longitude = SmsSender.parseCoordinate(stringLongitude);

        String hourMeterString = fields[MessageFormat.TractorFields.HOUR_METER_VALUE.ordinal()];
        String hourMeterValue = SmsSender.parseHourMeter(hourMeterString);

        String fuelLevel = fields[MessageFormat.TractorFields.FUEL_LEVEL.ordinal()];
        // Engine status must be an integer string, or the message is abandoned before anything is
        // written.
        int engineStatus = Integer.parseInt(fields[MessageFormat.TractorFields.ENGINE_STATUS.ordinal()]);

        // Reached only when isTractor is set, so the tractor store is used.
        Machine machine = machineStore.findByTeleDevNo(senderAddress);

        long rowIdWorkReport_Tractor = insertWorkReportTractor(latitude, longitude, date, time, machine, hourMeterValue, fuelLevel, engineStatus, timestamp);
        // Receives the full field array so it can read the seven utilisation bands by
        // TractorFields ordinals.
        insertOrUpdateEngUtiReportTractor(date, time, machine, timestamp, fields);

        boolean insertedLocation = insertLocation(latitude, longitude, date, time, senderAddress, timestamp, machine.getId(), machine.getName());

        Logger.info(logTag + "tester", "in parseE11_TractorOnOffEvent_WorkReport. Location added: " + insertedLocation);

    }

    // processing packet - E11 for combine
    public final void parseThreshingWorkReport(String message, String senderAddress) {

        // E11 combine report: the same payload feeds a work row, the daily engine report and the
        // daily harvest report, each using ReportFields ordinals, then a location row.
        String[] p = message.split(",");

        String date_t = p[MessageFormat.ReportFields.DATE.ordinal()];

        String time = p[MessageFormat.ReportFields.TIME.ordinal()];

        long timestamp = DateUtils.toUnixTime(date_t, time);

        String latitudeStr = p[MessageFormat.ReportFields.LATITUDE.ordinal()];
        String longitudeStr = p[MessageFormat.ReportFields.LONGITUDE.ordinal()];

        double latitude = SmsSender.parseCoordinate(latitudeStr);
        double longitude = SmsSender.parseCoordinate(longitudeStr);

        String hourMeterString_t = p[MessageFormat.ReportFields.HOUR_METER_VALUE.ordinal()];
        String hourMeterValue_t = SmsSender.parseHourMeter(hourMeterString_t);

        String fuelLevel = p[MessageFormat.ReportFields.FUEL_LEVEL.ordinal()];

        String threshingHoursString = p[MessageFormat.ReportFields.THRESHING_HOUR.ordinal()];

        // Threshing hours are converted once here and stored on the work row.
        threshingHoursString = SmsSender.parseThreshingHours(threshingHoursString);

        int engine_status = Integer.parseInt(p[MessageFormat.ReportFields.ENGINE_STATUS.ordinal()]);

        // Looked up in the combine repository directly rather than through machineStore.
        CombineMachine machine = CombineRepository.getInstance(context).findByTeleDevNo(senderAddress);

        // threshing status is always stored as "0"
        insertWorkReportCombine(date_t, time, machine, hourMeterValue_t, fuelLevel, "0", threshingHoursString, engine_status, timestamp);

        // Both report helpers apply their own older-than check, so an out-of-order message can
        // still add a work row while leaving the reports unchanged.
        insertOrUpdateEngUtiReportCombine(date_t, time, machine, timestamp, p);

        insertOrUpdateHarvestReportCombine(date_t, time, machine, timestamp, p);

        insertLocation(latitude, longitude, date_t, time, senderAddress, timestamp, machine.getId(), machine.getName());
    }


    // processing packet for acreage information
    public final void parseAcreEvent(String message, String senderAddress) {

        // E12 acreage report: one row in the tractor or combine acreage store, chosen by the
        // flags, then a location row.
        String[] fields = message.split(",");

        AcreageRecord acreage = null;
        AcreageDao2 dao = null;

        if (isTractor) {
            acreage = new AcreageRecord();
            dao = AcreageDao.getInstance(context);
        } else if (isCombine) {
            acreage = new AcreageRecord();
            dao = CombineAcreageDao.getInstance(context);
        }
        // The stop date and time supply the row's timestamp and the location's time; the start
        // values are stored as received.
        String date = fields[MessageFormat.AcreageFields.STOP_DATE.ordinal()];
        String time = fields[MessageFormat.AcreageFields.STOP_TIME.ordinal()];
        long timestamp = DateUtils.toUnixTime(date, time);
        double latitude = SmsSender.parseCoordinate(fields[MessageFormat.AcreageFields.LATITUDE.ordinal()]);
        double longitude = SmsSender.parseCoordinate(fields[MessageFormat.AcreageFields.LONGITUDE.ordinal()]);

        acreage.setStopDate(date);
        acreage.setStopTime(time);
        acreage.setLatitude(latitude);
        acreage.setLongitude(longitude);
        acreage.setStartDate(fields[MessageFormat.AcreageFields.START_DATE.ordinal()]);
        acreage.setStartTime(fields[MessageFormat.AcreageFields.START_TIME.ordinal()]);
        // Engine hours, trip acres and cumulative acres go through their SmsSender converters.
        acreage.setEngineHours(SmsSender.parseEngineHours(fields[MessageFormat.AcreageFields.ENGINE_HOURS.ordinal()]));
        acreage.setAcreTrip(SmsSender.parseAcreTrip(fields[MessageFormat.AcreageFields.ACRE_TRIP.ordinal()]));
        acreage.setAcreCumulative(SmsSender.parseAcreCumulative(fields[MessageFormat.AcreageFields.ACRE_CUMULATIVE.ordinal()]));

        acreage.setTimestamp(timestamp);

        Machine machine = machineStore.findByTeleDevNo(senderAddress);

        acreage.setMachineName(machine.getName());

        int machine_id = machine.getId();
        acreage.setMachineId(machine_id);
        Logger.info(logTag + "tester", "machineId: " + machine_id);

        acreage.setTeleDevNo(machine.getTeleDevNo());

        // Broadcast only after a non-negative row id; the location is written in either case.
        long acreage_row_id = dao.insert(acreage);

        if (acreage_row_id < 0) {
            Logger.error(logTag + "tester", "record not added in AcreageReportTractor!");
        } else {
            sendAcreReportAddBroadcast(machine);

            Logger.info(logTag + "tester", "record added in AcreageReportTractor at row id: " + acreage_row_id);
        }

        // Uses the stop date and time, so the location marks where the acreage run ended.
        boolean insertedLocation = insertLocation(latitude, longitude,
                date, time, senderAddress, timestamp, machine_id, machine.getName());

        Logger.info(logTag + "tester", "in parseE12_AcreEvent. Location added: " + insertedLocation);
    }

    // processing packet when job timer clear event
    public final void parseJobTimerEvent(String message, String senderAddress) {

        // E13 job timer clear: an alert is stored first, and its row id then links a job timer
        // clear record, followed by a location row.
        String[] fields = message.split(",");

        String date = fields[MessageFormat.JobTimerFields.DATE.ordinal()];
        String time = fields[MessageFormat.JobTimerFields.TIME.ordinal()];

        long timestamp = DateUtils.toUnixTime(date, time);

        String stringLatitude = fields[MessageFormat.JobTimerFields.LATITUDE.ordinal()];
        String stringLongitude = fields[MessageFormat.JobTimerFields.LONGITUDE.ordinal()];

        double latitude = SmsSender.parseCoordinate(stringLatitude);
        double longitude = SmsSender.parseCoordinate(stringLongitude);

        // The clear time is stored as received, without conversion.
        String clearTime = fields[MessageFormat.JobTimerFields.CLEAR_TIME.ordinal()];

        String hourMeterString = fields[MessageFormat.JobTimerFields.HOUR_METER_VALUE.ordinal()];
        String hourMeterValue = SmsSender.parseHourMeter(hourMeterString);

        Logger.info(logTag + "tester", "in parseE13_JobTimerEvent. clearTime: " + clearTime + "...hourMeterValue " + hourMeterValue + " latitude " + latitude + " longitude " + longitude
                + " date " + date + " Time " + time);

        Machine machine = machineStore.findByTeleDevNo(senderAddress);

        // constructing alert object

        AlertRecord alert = null;

        if (machine instanceof TractorMachine)
            alert = new LocalizedStrings();
        else if (machine instanceof CombineMachine)
            alert = new CombineAlert();

        alert.setDate(date);
        alert.setMachineId(machine.getId());
        alert.setMachineName(machine.getName());
        alert.setStatusCode(String.valueOf(0));
        alert.setTeleDevNo(machine.getTeleDevNo());
        alert.setTime(time);
        alert.setHourMeter(hourMeterValue);
        alert.setLatitude(latitude);
        alert.setLongitude(longitude);
        alert.setTimestamp(timestamp);
        alert.setAlertState(1);
        // buildAlertText gives the same job_timer_cleared text for any status of this key.
        alert.setAlertKey((String) alertConfig.getAlertKeys().get("KEY_ALERT_JOB_TIMER_CLEARED"));

        long rowIdAlert = insertAlertRecord(alertDao, machine, alert, true);
        // The clear record is written only when the alert was stored, so every clear record points
        // at an existing alert row.
        if (rowIdAlert > -1) {

            JobTimerClear jobTimerClearRecord = new JobTimerClear();
            jobTimerClearRecord.setAlertId(rowIdAlert);
            jobTimerClearRecord.setDate(date);
            jobTimerClearRecord.setTime(time);
            jobTimerClearRecord.setUnixTime(timestamp);
            jobTimerClearRecord.setClearedAtTime(clearTime);
            jobTimerClearRecord.setMachineId(machine.getId());
            jobTimerClearRecord.setMachineName(machine.getName());
            jobTimerClearRecord.setTeleDeviceNo(machine.getTeleDevNo());

            // jobTimerDao was chosen by initTractor or initCombine for the same sender; a failed
            // insert is only logged.
            long rowIdJobTimerClearRecord = jobTimerDao.insert(jobTimerClearRecord);

            if (rowIdJobTimerClearRecord > -1)
                Logger.info(logTag + "tester", "in parseE13_JobTimerEvent. record added in JobTimerClearTractor");
            else
                Logger.info(logTag + "tester", "in parseE13_JobTimerEvent. record not added in JobTimerClearTractor");
        }
        // Written whether or not either insert succeeded.
        insertLocation(latitude, longitude, date, time, senderAddress, timestamp, machine.getId(), machine.getName());
    }

}
