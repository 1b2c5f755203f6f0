/*
 * Takes incoming SMS broadcasts on a background worker thread, rebuilds each message from its
 * parts, checks its form and checksum, and writes its contents to the local databases. Control
 * runs from onHandleIntent through processRequest and processMessage to getCorrectedSenderAddress.
 * That method decides whether the sender is a known tractor or combine and points the shared store
 * fields at the matching tables. dispatchMessage then routes on the text before the first colon to
 * one parse method per message type. The parse methods split the payload on commas, read fields by
 * enum ordinal, and write alerts, reports, machine state and locations. They announce changes
 * through local broadcasts, notifications, the app badge and static fields on AppState, and most
 * of them depend on sender resolution having run first.
 */
package com.wellatec.jdlinkmobile.sms;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.PhoneNumberUtils;
import android.telephony.SmsMessage;
import android.text.TextUtils;
import android.widget.Toast;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import com.wellatec.jdlinkmobile.R;
import com.wellatec.jdlinkmobile.activity.AlertActivity;

import app.database.AcreageDao2;
import app.database.JobTimerClearRepository;
import app.database.CombineAcreageDao;
import app.database.CombineAlertStore;
import app.database.CombineHarvestStore;
import app.database.CombineJobTimerClearStore;
import app.database.CombineSettingsDb;
import app.database.CombineRepository;
import app.database.CombineWorkReportDao;
import app.database.EngineUtilizationReportDao;
import app.database.JobTimerClear;
import app.database.JobTimerClearStore;
import app.database.LocationDao;
import app.database.LocationCache;
import app.database.ReportDao;
import app.database.AcreageDao;
import app.database.TractorAlertStore;
import app.database.TractorDataRepository;
import app.database.TractorJobTimerClearStore;
import app.database.CombineLocationDao;
import app.database.TractorRepository;
import app.database.TractorWorkStore;
import app.model.AcreageRecord;
import app.model.AlertRecord;
import app.model.AcreageRecord;
import app.model.CombineAlert;
import app.model.EngineUtiReport;
import app.model.DateTimeRecord;
import app.model.CombineMachine;
import app.model.WorkRecord;
import app.model.EngineUtiReport;
import app.model.HarvestReport;
import app.model.DateTimeRecord;
import app.model.Machine;
import app.model.AcreageRecord;
import app.model.LocalizedStrings;
import app.model.EngineUtiReport;
import app.model.DateTimeRecord;
import app.model.TractorMachine;
import app.model.WorkRecord;
import app.sms.MessageFormat;
import app.sms.SmsSender;
import app.state.AppState;
import app.util.AppHelper;
import app.util.BadgeUtils;
import app.util.DateUtils;
import app.util.Logger;
import app.util.NotificationUtils;

import java.util.ArrayList;

/**
 * An IntentService handles one intent at a time on its own worker thread, so a single message's
 * processing reads and writes the instance fields below at any one time. The fields can still
 * persist between messages handled by the same instance. For that reason sender resolution resets
 * the two type flags on every call before it sets them again.
 */
public class SMSIntentService  extends IntentService
{
    /**
     * Serves as the worker thread's name, through the constructor, and as the log tag for every
     * log line this class writes.
     */
    public static final String TAG = SMSIntentService.class.getSimpleName();

    /**
     * Application context, captured at the start of each onHandleIntent call. Database singletons,
     * string resources, notifications and most broadcasts go through it, so no handler can run
     * correctly before onHandleIntent has set it.
     */
    public Context context;

    /**
     * Machine table for the sender's type, assigned by itsTractor or itsCombine. Most parse
     * methods look the sender's machine up here by device number, so it always reflects the last
     * successful sender match.
     */
    public LocationCache machineStore;
    /**
     * Supplies the alert-key map and the alert labels. Sender resolution replaces it with a fresh
     * type-specific instance, and every alert-building parse method and getTickerText read it.
     */
    public AlertRecord alertConfig;
    /**
     * Alert table for the sender's type. It is used both to insert alerts and to look up the last
     * stored value of a device flag, and that stored value decides whether a new flag alert is
     * written at all.
     */
    public JobTimerClearRepository alertStore;
    /**
     * Store for job-timer-clear records. Only parseE13JobTimerEvent writes to it, and only after
     * the matching alert row has been inserted.
     */
    public JobTimerClearStore jobTimerClearStore;
    /**
     * At most one of these two flags is true after getCorrectedSenderAddress runs, and both are
     * false when no machine matched. Methods that choose between tractor and combine tables,
     * records or parse variants branch on them in that order: tractor first, then combine.
     */
    public boolean isTractor = false;
    public boolean isCombine = false;

    /**
     * Passes TAG to IntentService, which uses the name for its worker thread.
     */
    public SMSIntentService()
    {
        super(TAG);
    }

    /**
     * Static accessor that the anonymous Runnable in parseQ5TimeZoneStatus uses to reach the
     * enclosing service's context field. It returns whatever context the most recent
     * onHandleIntent call stored.
     */
    public static Context getContext(SMSIntentService service)
    {
        return service.context;
    }

    /**
     * Entry point on the worker thread. The received intent is only a wrapper, and the SMS intent
     * itself travels in its EXTRA_INTENT extra; a wrapper without that extra is ignored.
     * Exceptions from parsing or storage are caught and printed here, so one bad message does not
     * stop the service from handling the next intent.
     */
    @Override
    public final void onHandleIntent(Intent intent)
    {
        // Refreshed on every intent, not in the constructor, because a service only gets its
        // application context once it is attached.
        context = getApplicationContext();
        try
        {
            Intent actualIntent = intent.getParcelableExtra(Intent.EXTRA_INTENT);
            if (actualIntent != null)
            {
                processRequest(actualIntent);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds the text of one incoming SMS from the raw PDUs in the intent extras and hands it to
     * processMessage. A message sent in several parts arrives as several PDUs. Their bodies are
     * concatenated in order, while the sender address and the logged timestamp come from the first
     * part only. An intent without extras, or with a missing or empty PDU array, is logged and
     * dropped.
     */
    public final void processRequest(Intent intent)
    {
        if (intent == null)
        {
            return;
        }

        SmsMessage[] messages = null;
        Bundle bundle = intent.getExtras();
        if (bundle != null)
        {
            // The pdus extra holds one byte array per message part, so a three-part message yields
            // three arrays and three SmsMessage objects.
            Object[] pdusObj = (Object[]) bundle.get("pdus");
            if ((pdusObj != null) && (pdusObj.length > 0))
            {
                messages = new SmsMessage[pdusObj.length];
                for (int i=0; i < pdusObj.length; i++ )
                {
                    messages[i] = SmsMessage.createFromPdu((byte[]) pdusObj[i]);
                }

                // The parts must be joined before validation, because the end marker is only
                // present at the end of the whole text and the checksum covers the full body.
                StringBuilder fullBody = new StringBuilder();
                for (SmsMessage currentMsg : messages)
                {
                    fullBody.append(currentMsg.getMessageBody());
                }
                processMessage(messages[0], fullBody.toString());

                // Recorded after processMessage returns, whether or not the message was valid or
                // dispatched. The last-read time therefore advances for every decoded batch of
                // PDUs; processMessage records it once more, and only after a successful dispatch.
                AppHelper.setLastSMSReadDateTime(context, "" + System.currentTimeMillis());
                Logger.trace(TAG, "in processRequest, lastSMSReadDateTime set to sys timestamp:"+ System.currentTimeMillis()+" currentMsg timstamp:"+messages[0].getTimestampMillis());
            }
            else
            {
                Logger.warn(TAG, "pdusObj is null or 0 length!");
            }
        }
        else
        {
            Logger.warn(TAG, "bundle is null!");
        }
    }

    /**
     * Validates one reassembled message and dispatches it. The body is first decrypted when
     * MessageFormat.IS_ENCRYPTED is set. It must then contain a comma and end with the end marker,
     * pass the checksum, and come from a sender that resolves to a known machine. Each failing
     * step only logs. Exceptions, including those thrown by the parse methods, are caught and
     * logged here, and any writes a parse method made before throwing are kept.
     */
    public final void processMessage(SmsMessage smsMessage, String msgBody)
    {
        if (smsMessage == null)
        {
            return;
        }
        try
        {
            String senderNo = smsMessage.getDisplayOriginatingAddress();

            // Decryption has to come before every check below, because the comma, the end marker
            // and the checksum are all tested on the plain text.
            if (MessageFormat.IS_ENCRYPTED)
            {
                msgBody = SmsSender.decrypt(msgBody);
            }

            Logger.debug(TAG, "msgBody: "+msgBody);

            if ((msgBody.contains(",")) && (msgBody.endsWith(MessageFormat.MSG_END_MARKER)))
            {

                boolean isChecksumValid = SmsSender.isChecksumValid(msgBody);
                if (isChecksumValid)
                {
                    // This call has a side effect that dispatch depends on. On a match it sets
                    // isTractor or isCombine and points machineStore, alertStore,
                    // jobTimerClearStore and alertConfig at the matching type, so it must run
                    // before dispatchMessage.
                    String correctedSenderNo = getCorrectedSenderAddress(senderNo);
                    Logger.debug(TAG, "in processMessage(). correctedSenderNo: "+correctedSenderNo);
                    if (!TextUtils.isEmpty(correctedSenderNo))
                    {
                        // The corrected address is passed on, not the raw one, because the parse
                        // methods look machines up by device number. When the match was loose, the
                        // corrected address is the stored form, which is what the machine tables
                        // hold.
                        dispatchMessage(msgBody, correctedSenderNo);
                        AppHelper.setLastSMSReadDateTime(context, "" + System.currentTimeMillis());
                    }
                    else
                    {
                        Logger.error(TAG, "in processMessage(). Sender address not valid!");
                    }
                }
                else
                {
                    Logger.debug(TAG, "in parseMsgAndInputInDb(). checksum not valid");
                }
            }
            else
            {
                Logger.debug(TAG, "in processMessage(). Msg don't contain, or ends with ;");
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            Logger.error(TAG, "in processMessage(). got exception: "+e.getMessage());
        }
    }

    /**
     * Handles the nightly summary sent by a combine. The engine utilisation report and the harvest
     * report for the day before the message date are inserted or overwritten, and the message's
     * position is stored as a location. The cast needs machineStore to hold combines. That holds
     * on the path through the isCombine branch of dispatchMessage, which is the only shown caller,
     * because itsCombine assigns CombineRepository.
     */
    public final void parseE16NightCombine(String msgBody, String senderNo)
    {
        String logTag = TAG;
        Logger.debug(logTag, "in parseE16_EngineUtiReport_NightCombine");

        String msgBodyArr[] = msgBody.split(",");
        // Fields are located by enum ordinal, so the constant order of CombineNightFields must
        // match the field order of the message. Inserting a constant in the middle of the enum
        // would shift every later field this class reads with it.
        int INDEX_DATE = MessageFormat.CombineNightFields.DATE.ordinal();
        String date = msgBodyArr[INDEX_DATE];

        int INDEX_TIME = MessageFormat.CombineNightFields.TIME.ordinal();
        String time = msgBodyArr[INDEX_TIME];

        int INDEX_LATITUDE = MessageFormat.CombineNightFields.LATITUDE.ordinal();
        String strLatitudeOrig  = msgBodyArr[INDEX_LATITUDE];

        int INDEX_LONGITUDE = MessageFormat.CombineNightFields.LONGITUDE.ordinal();
        String strLongitudeOrig  = msgBodyArr[INDEX_LONGITUDE];

        // DateUtils.toUnixTime combines the raw date and time strings into the numeric timestamp.
        // The raw strings are stored as well, so records carry both forms.
        long timestamp = DateUtils.toUnixTime(date, time);

        double latitude = SmsSender.parseCoordinate(strLatitudeOrig);
        double longitude = SmsSender.parseCoordinate(strLongitudeOrig);

        CombineMachine machine = (CombineMachine) machineStore.findByTeleDevNo(senderNo);

        // Both report methods derive the previous day from date themselves. The timestamp passed
        // in is the message's own time and is stored on the reports unchanged.
        insertOrUpdateEngUtiReportE16Night(date, machine, timestamp, msgBodyArr);
        insertOrUpdateHarvestReportE16NightCombine(date, machine, timestamp, msgBodyArr);

        // The insert result is only logged, so a failed location insert leaves the two reports
        // written above in place.
        boolean added = insertLocation(latitude, longitude, date, time, senderNo, timestamp, machine.getId(), machine.getName());
        Logger.debug(logTag, "in parseE16_EngineUtiReport_Night. Location added: "+ added);
    }
    /**
     * Turns an idle alert message into a stored alert. The alert class is chosen from the runtime
     * type of the machine found for the sender, and every alert field is filled from the message
     * and the machine. The alert is stored as activated, with state 1, under the key that
     * alertConfig maps from KEY_ALERT_VEHICLE_NOT_MOVING_ENGINE_ON. The sender's position is then
     * stored as an ordinary location.
     */
    public final void parseE17TractorIdleAlert(String msgBody, String senderNo)
    {
        String msgBodyArr[] = msgBody.split(",");
        int INDEX_DATE = MessageFormat.IdleAlertFields.DATE.ordinal();
        String date = msgBodyArr[INDEX_DATE];

        int INDEX_TIME = MessageFormat.IdleAlertFields.TIME.ordinal();
        String time = msgBodyArr[INDEX_TIME];

        long timestamp = DateUtils.toUnixTime(date, time);

        int INDEX_LATITUDE = MessageFormat.IdleAlertFields.LATITUDE.ordinal();
        String strLatitudeOrig  = msgBodyArr[INDEX_LATITUDE];
        double latitude = SmsSender.parseCoordinate(strLatitudeOrig);

        int INDEX_LONGITUDE = MessageFormat.IdleAlertFields.LONGITUDE.ordinal();
        String strLongitudeOrig  = msgBodyArr[INDEX_LONGITUDE];
        double longitude = SmsSender.parseCoordinate(strLongitudeOrig);

        int INDEX_HOUR_METER_VALUE = MessageFormat.IdleAlertFields.HOUR_METER_VALUE.ordinal();
        String hourMeterValueStr = msgBodyArr[INDEX_HOUR_METER_VALUE];
        String hourMeterValue = SmsSender.parseHourMeter(hourMeterValueStr);
        Logger.debug(TAG, "in parseE17_TractorIdleAlert. hourMeterValue "+hourMeterValue+" latitude "+latitude+" longitude "+longitude+" date "+date+" Time "+time);

        Machine machine = machineStore.findByTeleDevNo(senderNo);

        // A TractorMachine gets a LocalizedStrings alert and a CombineMachine a CombineAlert. This
        // mirrors the classes that itsTractor and itsCombine assign to alertConfig for the same
        // two types.
        AlertRecord alert = null;
        if (machine instanceof TractorMachine)
        {
            alert = new LocalizedStrings();
        }
        else if (machine instanceof CombineMachine)
        {
            alert = new CombineAlert();
        }
        alert.setDate(date);
        alert.setMachineId(machine.getId());
        alert.setMachineName(machine.getName());
        // Status code "0" and alert state 1 are fixed for this event-style alert. The
        // battery-presence alert in parseE2DeviceAlerts differs: its state is parsed from the
        // message value.
        alert.setStatusCode(String.valueOf(0));
        alert.setTeleDevNo(machine.getTeleDevNo());
        alert.setTime(time);
        alert.setHourMeter(hourMeterValue);

        alert.setLatitude(latitude);
        alert.setLongitude(longitude);
        alert.setTimestamp(timestamp);
        alert.setAlertState(1);
        // The key map's values come back as Object and are cast to String. The same lookup with a
        // different key name is what tells the alert types apart in the alert table.
        alert.setAlertKey((String) alertConfig.getAlertKeys().get("KEY_ALERT_VEHICLE_NOT_MOVING_ENGINE_ON"));

        // The last argument marks the alert as activated. getTickerText uses that flag to choose
        // the activated label for keys it does not handle explicitly.
        insertDeviceAlert(alertStore, machine, alert, true);

        insertLocation(latitude, longitude, date, time, senderNo, timestamp, machine.getId(), machine.getName());
    }
    /**
     * Same flow as parseE17TractorIdleAlert, but it reads MovingEngineOffFields positions and
     * stores the alert under the key mapped from KEY_ALERT_VEHICLE_MOVING_ENGINE_OFF. The alert is
     * stored as activated and the position goes into the location table afterwards.
     */
    public final void parseE1EngineOffAlert(String msgBody, String senderNo)
    {
        String msgBodyArr[] = msgBody.split(",");
        int INDEX_DATE = MessageFormat.MovingEngineOffFields.DATE.ordinal();
        String date = msgBodyArr[INDEX_DATE];

        int INDEX_TIME = MessageFormat.MovingEngineOffFields.TIME.ordinal();
        String time = msgBodyArr[INDEX_TIME];

        long timestamp = DateUtils.toUnixTime(date, time);

        int INDEX_LATITUDE = MessageFormat.MovingEngineOffFields.LATITUDE.ordinal();
        String strLatitudeOrig  = msgBodyArr[INDEX_LATITUDE];
        double latitude = SmsSender.parseCoordinate(strLatitudeOrig);

        int INDEX_LONGITUDE = MessageFormat.MovingEngineOffFields.LONGITUDE.ordinal();
        String strLongitudeOrig  = msgBodyArr[INDEX_LONGITUDE];
        double longitude = SmsSender.parseCoordinate(strLongitudeOrig);

        int INDEX_HOUR_METER_VALUE = MessageFormat.MovingEngineOffFields.HOUR_METER_VALUE.ordinal();
        String hourMeterValueStr = msgBodyArr[INDEX_HOUR_METER_VALUE];
        String hourMeterValue = SmsSender.parseHourMeter(hourMeterValueStr);
        Logger.debug(TAG, "hourMeterValue "+hourMeterValue+" latitude "+latitude+" longitude "+longitude+" date "+date+" Time "+time);

        Machine machine = machineStore.findByTeleDevNo(senderNo);

        AlertRecord alert = null;
        if (machine instanceof TractorMachine)
        {
            alert = new LocalizedStrings();
        }
        else if (machine instanceof CombineMachine)
        {
            alert = new CombineAlert();
        }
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
        // Only the key lookup and the field enum distinguish this handler from the other
        // single-event alert parsers. A change to the shared alert fields has to be made in each
        // of them.
        alert.setAlertKey((String) alertConfig.getAlertKeys().get("KEY_ALERT_VEHICLE_MOVING_ENGINE_OFF"));

        insertDeviceAlert(alertStore, machine, alert, true);

        insertLocation(latitude, longitude, date, time, senderNo, timestamp, machine.getId(), machine.getName());
    }
    /**
     * Stores a combine-only alert for the threshing message. Unlike the type-neutral alert
     * parsers, it looks the machine up in CombineRepository directly and writes through
     * insertCombineAlert, so the alert always lands in the combine alert table, whatever store
     * sender resolution chose. The alert gets no coordinates and no machine name; the position is
     * written only to the location table.
     */
    public final void parseE25ThreshingOffAcreOnAlert(String msgBody, String senderNo)
    {
        String logTag = TAG;
        Logger.debug(logTag, "in parseE25_ThreshingOffAcreOnAlert");

        String msgBodyArr[] = msgBody.split(",");
        int INDEX_DATE = MessageFormat.ThreshingOffFields.DATE.ordinal();
        String date = msgBodyArr[INDEX_DATE];

        int INDEX_TIME = MessageFormat.ThreshingOffFields.TIME.ordinal();
        String time = msgBodyArr[INDEX_TIME];

        long timestamp = DateUtils.toUnixTime(date, time);

        int INDEX_LATITUDE = MessageFormat.ThreshingOffFields.LATITUDE.ordinal();
        String strLatitudeOrig  = msgBodyArr[INDEX_LATITUDE];
        double latitude = SmsSender.parseCoordinate(strLatitudeOrig);

        int INDEX_LONGITUDE = MessageFormat.ThreshingOffFields.LONGITUDE.ordinal();
        String strLongitudeOrig  = msgBodyArr[INDEX_LONGITUDE];
        double longitude = SmsSender.parseCoordinate(strLongitudeOrig);

        int INDEX_HOUR_METER_VALUE = MessageFormat.ThreshingOffFields.HOUR_METER_VALUE.ordinal();
        String hourMeterValueStr = msgBodyArr[INDEX_HOUR_METER_VALUE];
        String hourMeterValue = SmsSender.parseHourMeter(hourMeterValueStr);
        Logger.debug(logTag, "in parseE25_ThreshingOffAcreOnAlert. hourMeterValue "+hourMeterValue+" latitude "+latitude+" longitude "+longitude+" date "+date+" Time "+time);

        CombineMachine machine = CombineRepository.getInstance(context).findByTeleDevNo(senderNo);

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

        // Passed true, so the notification text uses the activated label from alertConfig unless
        // getTickerText has a dedicated string for this key.
        insertCombineAlert(alert, machine, true);

        insertLocation(latitude, longitude, date, time, senderNo, timestamp, machine.getId(), machine.getName());
    }
    /**
     * Processes a device event message carrying four flags: battery presence, SIM cover tamper,
     * SIM card tamper and GPS antenna tamper. Each flag is compared with the last value stored for
     * the same sender and key, and an alert is written only when the value changed, so repeated
     * reports of one state add nothing. When the SIM card or GPS antenna alert is written, a
     * summary is also sent by SMS to the configured dealer number. In that summary an unchanged
     * flag reads "9".
     */
    public final void parseE2DeviceAlerts(String msgBody, String senderNo)
    {
        String msgBodyArr[] = msgBody.split(",");
        int INDEX_DATE = MessageFormat.DeviceEventFields.DATE.ordinal();
        String date = msgBodyArr[INDEX_DATE];

        int INDEX_TIME = MessageFormat.DeviceEventFields.TIME.ordinal();
        String time = msgBodyArr[INDEX_TIME];

        long timestamp = DateUtils.toUnixTime(date, time);

        int INDEX_LATITUDE = MessageFormat.DeviceEventFields.LATITUDE.ordinal();
        String strLatitudeOrig  = msgBodyArr[INDEX_LATITUDE];
        double latitude = SmsSender.parseCoordinate(strLatitudeOrig);

        int INDEX_LONGITUDE = MessageFormat.DeviceEventFields.LONGITUDE.ordinal();
        String strLongitudeOrig  = msgBodyArr[INDEX_LONGITUDE];
        double longitude = SmsSender.parseCoordinate(strLongitudeOrig);

        int INDEX_HOUR_METER_VALUE = MessageFormat.DeviceEventFields.HOUR_METER_VALUE.ordinal();
        String hourMeterValueStr = msgBodyArr[INDEX_HOUR_METER_VALUE];
        String hourMeterValue = SmsSender.parseHourMeter(hourMeterValueStr);

        Machine machine = machineStore.findByTeleDevNo(senderNo);

        // Re-selects alertStore from the type flags, so the last-value lookups below read the
        // alert table for this sender's type.
        if (isTractor)
        {
            alertStore = TractorAlertStore.getInstance(context);
        }
        else if (isCombine)
        {
            alertStore = CombineAlertStore.getInstance(context);
        }

        // an alert is stored only when the state differs from the last stored one
        String batteryPresenceDB = alertStore.lookupName(senderNo, (String) alertConfig.getAlertKeys().get("KEY_ALERT_VEHICLE_BATTERY_PRESENCE"));
        String batteryPresence = msgBodyArr[MessageFormat.DeviceEventFields.VEHICLE_BATTERY_PRESENCE.ordinal()];

        // With nothing stored yet, only "0" creates the first record: stored null with "0" writes
        // an alert, while stored null with "1" writes none. Once a value is stored, any different
        // value writes a record: stored "0" with "1" writes one, stored "1" with "1" writes none.
        // The comparison ignores case.
        if (((batteryPresenceDB != null) || (batteryPresence).equalsIgnoreCase("0")) && !batteryPresence.equalsIgnoreCase(batteryPresenceDB))
        {
            // The alert comes from the store's createCombined with the message's common values.
            // Its key and the flag-specific field are set afterwards, so the same factory serves
            // every flag below.
            AlertRecord alert = alertStore.createCombined(machine, date, time, latitude, longitude, timestamp, hourMeterValue, batteryPresence);
            alert.setAlertKey((String) alertConfig.getAlertKeys().get("KEY_ALERT_VEHICLE_BATTERY_PRESENCE"));
            alert.setBatteryPresence(batteryPresence);
            // Only this flag also sets the alert state, parsed from the value itself. A
            // non-numeric value throws here, which ends processing of the message after the
            // location of nothing and before any later flag.
            alert.setAlertState(Integer.parseInt(batteryPresence));
            // A value of "0" is notified as activated and any other value as deactivated.
            insertDeviceAlert(alertStore, machine, alert, (batteryPresence.equals("0")));
        }

        String simCoverTamperDB = alertStore.lookupName(senderNo, (String) alertConfig.getAlertKeys().get("KEY_ALERT_SIM_COVER_TAMPER"));
        String simCoverTamper = msgBodyArr[MessageFormat.DeviceEventFields.SIM_COVER_TAMPER.ordinal()];

        if (((simCoverTamperDB != null) || (simCoverTamper).equalsIgnoreCase("0")) && !simCoverTamper.equalsIgnoreCase(simCoverTamperDB))
        {
            AlertRecord alert = alertStore.createCombined(machine, date, time, latitude, longitude, timestamp, hourMeterValue, simCoverTamper);
            alert.setAlertKey((String) alertConfig.getAlertKeys().get("KEY_ALERT_SIM_COVER_TAMPER"));
            alert.setSimCoverTamper(simCoverTamper);
            insertDeviceAlert(alertStore, machine, alert, simCoverTamper.equals("0"));
        }

        // Declared without a value. The SIM card branch below assigns it on both paths, and only
        // the GPS antenna branch can later raise it to true.
        boolean sendToDealer;
        String simCardTamperDB = alertStore.lookupName(senderNo, (String) alertConfig.getAlertKeys().get("KEY_ALERT_SIM_CARD_TAMPER"));
        String simCardTamper = msgBodyArr[MessageFormat.DeviceEventFields.SIM_CARD_TAMPER.ordinal()];

        AlertRecord alert;
        // This skip test is the negation of the store test used for the two flags above, so the
        // same change rule applies: stored "1" with "1" skips, and stored null with "0" stores.
        // The skip path replaces the value with "9", so the dealer summary carries "9" for this
        // unchanged flag.
        if (((simCardTamperDB == null) && !(simCardTamper).equalsIgnoreCase("0")) || simCardTamper.equalsIgnoreCase(simCardTamperDB))
        {
            simCardTamper = "9";
            sendToDealer = false;
        }
        else
        {
            alert = alertStore.createCombined(machine, date, time, latitude, longitude, timestamp, hourMeterValue, simCardTamper);
            alert.setAlertKey((String) alertConfig.getAlertKeys().get("KEY_ALERT_SIM_CARD_TAMPER"));
            alert.setSimCardTamper(simCardTamper);
            insertDeviceAlert(alertStore, machine, alert, simCardTamper.equals("0"));
            sendToDealer = true;
        }

        String gpsAntennaTamperDB = alertStore.lookupName(senderNo, (String) alertConfig.getAlertKeys().get("KEY_ALERT_GPS_ANTENA_TAMPERED"));
        String gpsAntennaTamper = msgBodyArr[MessageFormat.DeviceEventFields.GPS_ANTENNA_TAMPERED.ordinal()];

        // Same change rule as the SIM card flag. The skip path leaves sendToDealer as the SIM card
        // branch set it, so the summary goes out when either of these two flags changed.
        if (((gpsAntennaTamperDB == null) && !(gpsAntennaTamper).equalsIgnoreCase("0")) || gpsAntennaTamper.equalsIgnoreCase(gpsAntennaTamperDB))
        {
            gpsAntennaTamper = "9";
        }
        else
        {
            alert = alertStore.createCombined(machine, date, time, latitude, longitude, timestamp, hourMeterValue, gpsAntennaTamper);
            alert.setAlertKey((String) alertConfig.getAlertKeys().get("KEY_ALERT_GPS_ANTENA_TAMPERED"));
            alert.setGpsAntennaTampered(gpsAntennaTamper);
            insertDeviceAlert(alertStore, machine, alert, gpsAntennaTamper.equals("0"));
            sendToDealer = true;
        }

        // The location is stored whether or not any alert was written, and before the dealer SMS.
        // An exception while building or sending the summary therefore cannot lose it.
        insertLocation(latitude, longitude, date, time, senderNo, timestamp, machine.getId(), machine.getName());
        String logTag = TAG;
        Logger.debug(logTag, "in parseE2. SEND_ALERT_TO_DEALER: "+ sendToDealer);
        try
        {
            if (sendToDealer)
            {
                int EnumA9_DeviceRelatedEvent_length = MessageFormat.DealerMessageFields.values().length;
                Logger.debug(logTag, "EnumA9_DeviceRelatedEvent_length: "+ EnumA9_DeviceRelatedEvent_length);

                // One slot fewer than DealerMessageFields has constants, so the last constant's
                // ordinal has no slot. For example, ten constants give nine slots indexed 0 to 8.
                String[] alertData = new String[EnumA9_DeviceRelatedEvent_length-1];

                int INDEX_SIM_CARD_TAMPER = MessageFormat.DealerMessageFields.SIM_CARD_TAMPER.ordinal();
                alertData[INDEX_SIM_CARD_TAMPER] = simCardTamper;

                int INDEX_GPS_ANTENNA_TAMPERED = MessageFormat.DealerMessageFields.GPS_ANTENNA_TAMPERED.ordinal();
                alertData[INDEX_GPS_ANTENNA_TAMPERED] = gpsAntennaTamper;

                int INDEX_ENGINE_PRESSURE_LOW = MessageFormat.DealerMessageFields.ENGINE_PRESSURE_LOW.ordinal();
                // The three engine fields are not part of this message. They are always filled
                // with "9", the same value used above for an unchanged flag.
                alertData[INDEX_ENGINE_PRESSURE_LOW] = "9";

                int INDEX_ENGINE_COOLANT_TEMP_HIGH = MessageFormat.DealerMessageFields.ENGINE_COOLANT_TEMP_HIGH.ordinal();
                alertData[INDEX_ENGINE_COOLANT_TEMP_HIGH] = "9";

                int INDEX_SERVICE_DUE = MessageFormat.DealerMessageFields.SERVICE_DUE.ordinal();
                alertData[INDEX_SERVICE_DUE] = "9";

                int INDEX_TELE_DEV_NO = MessageFormat.DealerMessageFields.TELE_DEV_NO.ordinal();
                alertData[INDEX_TELE_DEV_NO] = senderNo;

                int INDEX_HOUR_METER_VALUE_TELE = MessageFormat.DealerMessageFields.HOUR_METER_VALUE.ordinal();
                alertData[INDEX_HOUR_METER_VALUE_TELE] = hourMeterValue;

                int INDEX_DATE_TELE = MessageFormat.DealerMessageFields.DATE.ordinal();
                alertData[INDEX_DATE_TELE] = date;

                int INDEX_TIME_TELE = MessageFormat.DealerMessageFields.TIME.ordinal();
                alertData[INDEX_TIME_TELE] = time;

                // The text is "D:" followed by every slot in ordinal order, each followed by a
                // comma, so it ends with a trailing comma; nine slots give nine commas. A slot
                // left unassigned is appended as the text null.
                StringBuilder msgContentStrBldrToDealer = new StringBuilder();
                msgContentStrBldrToDealer.append("D:");
                for (int i=0; i<alertData.length; i++)
                {
                    msgContentStrBldrToDealer.append(alertData[i]);
                    msgContentStrBldrToDealer.append(",");
                }

                // When the stored number contains the digits 91 anywhere, every occurrence of
                // "+91" is removed. A number containing 91 but no "+91" passes through unchanged,
                // and a null number is handed to sendSms as it is.
                String dealerMobNum = AppHelper.getDealerNumber(context);
                if (dealerMobNum != null)
                {
                    if (dealerMobNum.contains("91"))
                    {
                        Logger.debug(TAG, "in E10-SEND_ALERT_TO_DEALER. dealer no already contains +91 so removing");
                        dealerMobNum = dealerMobNum.replace("+91", "");
                    }
                }
                Logger.debug(TAG, "in E2: sending to dealer: " + dealerMobNum + " msgContentStrBldrToDealer: " + msgContentStrBldrToDealer.toString());
                // The send sits inside the try, so a send failure is only printed. The alerts and
                // the location have already been stored by this point.
                SmsSender.sendSms(context, dealerMobNum, null, msgContentStrBldrToDealer.toString(), null, null);

            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
    /**
     * Records a combine's answer to a settings change request. The response status from the
     * message is stored through setIFlag. If the machine update succeeds, the status is published
     * to AppState and a local broadcast tells listeners which machine answered. The sender's
     * position is stored either way, even when the machine update fails.
     */
    public final void parseI11CombineSettingResponse(String msgBody, String senderNo)
    {
        String logTag = TAG;
        Logger.debug(logTag, "in parseI11_ResponseCombineSettingChange_Combine");

        String msgBodyArr[] = msgBody.split(",");

        int INDEX_DATE = MessageFormat.CombineSettingFields.DATE.ordinal();
        String date = msgBodyArr[INDEX_DATE];

        int INDEX_TIME = MessageFormat.CombineSettingFields.TIME.ordinal();
        String time = msgBodyArr[INDEX_TIME];

        long timestamp = DateUtils.toUnixTime(date, time);

        int INDEX_LATITUDE = MessageFormat.CombineSettingFields.LATITUDE.ordinal();
        String strLatitudeOrig  = msgBodyArr[INDEX_LATITUDE];
        double latitude = SmsSender.parseCoordinate(strLatitudeOrig);

        int INDEX_LONGITUDE = MessageFormat.CombineSettingFields.LONGITUDE.ordinal();
        String strLongitudeOrig  = msgBodyArr[INDEX_LONGITUDE];
        double longitude = SmsSender.parseCoordinate(strLongitudeOrig);


        // The combine is looked up in CombineRepository directly, not through machineStore, though
        // on this path both refer to the combine table.
        CombineMachine machine = CombineRepository.getInstance(context).findByTeleDevNo(senderNo);
        String machineName = machine.getName();
        int machineId = machine.getId();

        int INDEX_RESPONSE_STATUS = MessageFormat.CombineSettingFields.RESPONSE_STATUS.ordinal();
        // parseInt throws on a non-numeric status. That ends the handler before the machine update
        // and the location insert.
        Integer responseStatusI11 = Integer.parseInt(msgBodyArr[INDEX_RESPONSE_STATUS]);
        Logger.debug(logTag, "in parseI11_ResponseCombineSettingChange_Combine. responseStatusI11: "+ responseStatusI11);

        machine.setIFlag(responseStatusI11);
        // Only a negative result counts as failure here, so zero is treated as success. The trace
        // and monitor handlers are stricter and require at least one affected row.
        long rowIDOfUpdatedRowCombine = CombineRepository.getInstance(context).update(machine);
        if (rowIDOfUpdatedRowCombine < 0)
        {
            Logger.error(logTag, "in parseI11_ResponseCombineSettingChange_Combine. record not updated in Combine!");
        }
        else
        {
            Logger.debug(logTag, machine.getIFlag() + "record updated in Combine at row id: " + rowIDOfUpdatedRowCombine);

            // AppState is written before the broadcast, so receivers that read the flag on arrival
            // see the new value.
            AppState.getInstance().setI11ResponseFlag(responseStatusI11);
            sendI11SuccessBroadcast(machine);
        }
        insertLocation(latitude, longitude, date, time, senderNo, timestamp, machineId, machineName);
    }
    /**
     * Tractor counterpart of parseI11CombineSettingResponse. It reads TractorSettingFields
     * positions and updates through machineStore, which holds tractors when this is reached
     * through the isTractor branch of dispatchMessage. The success and failure handling is the
     * same: a negative update result skips the AppState flag and the broadcast, and the location
     * is stored regardless.
     */
    public final void parseI11TractorSettingResponse(String msgBody, String senderNo)
    {
        String logTag = TAG;
        Logger.debug(logTag, "in parseI11_ResponseMachineSettingChange_Tractor");

        String msgBodyArr[] = msgBody.split(",");
        int INDEX_DATE = MessageFormat.TractorSettingFields.DATE.ordinal();
        String date = msgBodyArr[INDEX_DATE];

        int INDEX_TIME = MessageFormat.TractorSettingFields.TIME.ordinal();
        String time = msgBodyArr[INDEX_TIME];

        long timestamp = DateUtils.toUnixTime(date, time);

        int INDEX_LATITUDE = MessageFormat.TractorSettingFields.LATITUDE.ordinal();
        String strLatitudeOrig  = msgBodyArr[INDEX_LATITUDE];
        double latitude = SmsSender.parseCoordinate(strLatitudeOrig);

        int INDEX_LONGITUDE = MessageFormat.TractorSettingFields.LONGITUDE.ordinal();
        String strLongitudeOrig  = msgBodyArr[INDEX_LONGITUDE];
        double longitude = SmsSender.parseCoordinate(strLongitudeOrig);


        Machine machine = machineStore.findByTeleDevNo(senderNo);
        String machineName = machine.getName();
        int machineId = machine.getId();

        int INDEX_RESPONSE_STATUS = MessageFormat.TractorSettingFields.RESPONSE_STATUS.ordinal();
        Integer responseStatusI11 = Integer.parseInt(msgBodyArr[INDEX_RESPONSE_STATUS]);
        Logger.debug(logTag, "in parseI11_ResponseMachineSettingChange_Tractor. responseStatusI11: "+ responseStatusI11);

        machine.setIFlag(responseStatusI11);
        long rowIDOfUpdatedRowMachine = machineStore.update(machine);
        if (rowIDOfUpdatedRowMachine < 0)
        {
            Logger.error(logTag, "in parseI11_ResponseMachineSettingChange_Tractor. record not updated in Machine!");
        }
        else
        {
            Logger.debug(logTag, machine.getIFlag() + "record updated in Machine at row id: " + rowIDOfUpdatedRowMachine);

            AppState.getInstance().setI11ResponseFlag(responseStatusI11);
            sendI11SuccessBroadcast(machine);
        }
        insertLocation(latitude, longitude, date, time, senderNo, timestamp, machineId, machineName);
    }
    /**
     * Routes a validated message by its type prefix. The body has the form type, colon, payload,
     * and only the text between the first and second colon is passed on, so "E1:a,b,c" yields type
     * E1 and payload "a,b,c". A body without a colon is dropped. A prefix that is not a
     * MessageType constant makes valueOf throw, which processMessage catches and logs. For I11,
     * Q10, E11 and E16 the handler is picked by the type flags, and those cases do nothing when
     * neither flag is set.
     */
    public final void dispatchMessage(String msgBody, String senderNo)
    {
        // Forwarding happens before parsing and sends the decrypted body prefixed with the sender
        // and a comma. A message is therefore forwarded even when its type is unknown or its parse
        // later fails.
        if (AppHelper.isMsgForwardingEnabled(context))
        {
            SmsSender.forwardSms(context, null, senderNo+","+msgBody, null, null);
        }

        String[] msgBodyArr = msgBody.split(":");
        if (msgBodyArr.length < 2)
        {
           return;
        }
        String smsType = msgBodyArr[0];
        String msgString = msgBodyArr[1];
        MessageFormat.MessageType typeOfMessageRecieved = MessageFormat.MessageType.valueOf(smsType);
        switch (typeOfMessageRecieved)
        {
            case E1:
                parseE1EngineOffAlert(msgString, senderNo);
                break;
            case E2:
                parseE2DeviceAlerts(msgString, senderNo);
                break;
            case I11:
                if (isTractor)
                {
                    parseI11TractorSettingResponse(msgString, senderNo);
                }
                else if (isCombine)
                {
                    parseI11CombineSettingResponse(msgString, senderNo);
                }
                break;
            case Q5:
                parseQ5TimeZoneStatus(msgString, senderNo);
                break;
            case Q1:
                parseQ1RegisterStatus(msgString, senderNo);
                break;
            case Q10:
                if (isTractor)
                {
                    parseQ10MonitorTractor(msgString, senderNo);
                }
                else if (isCombine)
                {
                    parseQ10MonitorHrCombine(msgString, senderNo);
                }
                break;
            case Q2:
                parseQ2SettingAddSms(msgString, senderNo);
                break;
            case Q3:
                parseQ3TraceReceived(msgString, senderNo);
                break;
            case B1:
                parseB1TrackResponse(msgString, senderNo);
                break;
            case E15:
                parseE15FuelLevelChangeEvent(msgString, senderNo);
                break;
            case E25:
                parseE25ThreshingOffAcreOnAlert(msgString, senderNo);
                break;
            case E11:
                if (isTractor)
                {
                    parseE11TractorOnOffEvent(msgString, senderNo);
                }
                else if (isCombine)
                {
                    parseE11CombineOnOffEvent(msgString, senderNo);
                }
                break;
            case E10:
                parseE10DeviceAlerts(msgString, senderNo);
                break;
            case E13:
                parseE13JobTimerEvent(msgString, senderNo);
                break;
            case E14:
                parseE14KeyRemovedEvent(msgString, senderNo);
                break;
            case E16:
                if (isTractor)
                {
                    parseE16NightTractor(msgString, senderNo);
                }
                else if (isCombine)
                {
                    parseE16NightCombine(msgString, senderNo);
                }
                break;
            case E17:
                parseE17TractorIdleAlert(msgString, senderNo);
                break;
            case E12:
                parseE12AcreEvent(msgString, senderNo);
                break;
            // Any MessageType constant without a case of its own is ignored here without a log
            // line.
            default:
                break;
        }
    }

    /**
     * Reacts to a registration status reply. Only the de-registration code from MessageFormat
     * leads to action: a notification names the machine and the number found in the message's
     * MOB_NO field. Any other status is only logged. Unlike most handlers, this one stores no
     * location and writes nothing to the database.
     */
    public final void parseQ1RegisterStatus(String msgBody, String senderNo)
    {
        String logTag = TAG;
        Logger.debug(logTag, "in parseQ1_RegisterStatus");

        String msgBodyArr[] = msgBody.split(",");
        String registrationStatus = msgBodyArr[MessageFormat.RegisterFields.REGISTER_STATUS.ordinal()];
        Machine machine = machineStore.findByTeleDevNo(senderNo);
        Logger.debug(logTag, "registrationStatus : " + registrationStatus);
        if (MessageFormat.DE_REGISTER_CODE.equalsIgnoreCase(registrationStatus))
        {
            String machineName = machine.getName();
            String deRegisterMsg = context.getString(R.string.de_register_noti_msg);
            int INDEX_MOB_NO = MessageFormat.RegisterFields.MOB_NO.ordinal();
            String notificationMsg = machineName + " " + deRegisterMsg + " " + msgBodyArr[INDEX_MOB_NO];
            String notificationTitle = machine.getName() + " " + context.getString(R.string.de_register_noti_title);
            // The title is passed in both the ticker and title positions. The Intent passed is
            // empty, with no component or extras.
            NotificationUtils.showNotification(context, 888, notificationTitle, notificationTitle, notificationMsg, true, false, new Intent(), null, true, true, false);
            Logger.warn(logTag, senderNo + " is de-registered by " + msgBodyArr[INDEX_MOB_NO]);
        }
        else
        {
            Logger.warn(logTag, "in else of de-registration in parseQ1_RegisterStatus");
        }
    }

    /**
     * Stores a key-removed alert for the sender's machine, reading KeyRemovedFields positions and
     * the key mapped from KEY_ALERT_KEY_REMOVED. The flow is the same as parseE17TractorIdleAlert:
     * activated, state 1, status code "0", then the position as an ordinary location.
     * getTickerText gives this key the same text whatever the alert's status.
     */
    public final void parseE14KeyRemovedEvent(String msgString, String mobNo)
    {
        String logTag = TAG;
        String[] msgStringArr = msgString.split(",");

        int INDEX_DATE = MessageFormat.KeyRemovedFields.DATE.ordinal();
        String date = msgStringArr[INDEX_DATE];

        int INDEX_TIME = MessageFormat.KeyRemovedFields.TIME.ordinal();
        String time = msgStringArr[INDEX_TIME];

        long timestamp = DateUtils.toUnixTime(date, time);

        int INDEX_LATITUDE = MessageFormat.KeyRemovedFields.LATITUDE.ordinal();
        String strLatitudeOrig  = msgStringArr[INDEX_LATITUDE];
        double latitude = SmsSender.parseCoordinate(strLatitudeOrig);

        int INDEX_LONGITUDE = MessageFormat.KeyRemovedFields.LONGITUDE.ordinal();
        String strLongitudeOrig  = msgStringArr[INDEX_LONGITUDE];
        double longitude = SmsSender.parseCoordinate(strLongitudeOrig);

        int INDEX_HOUR_METER_VALUE = MessageFormat.KeyRemovedFields.HOUR_METER_VALUE.ordinal();
        String hourMeterValueStr = msgStringArr[INDEX_HOUR_METER_VALUE];
        String hourMeterValue = SmsSender.parseHourMeter(hourMeterValueStr);
        Logger.debug(logTag, "in parseE14_KeyRemovedEvent. hourMeterValue "+hourMeterValue+" latitude "+latitude+" longitude "+longitude+" date "+date+" Time "+time);

        Machine machine = machineStore.findByTeleDevNo(mobNo);

        AlertRecord alert = null;
        if (machine instanceof TractorMachine)
        {
            alert = new LocalizedStrings();
        }
        else if (machine instanceof CombineMachine)
        {
            alert = new CombineAlert();
        }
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
        alert.setAlertKey((String) alertConfig.getAlertKeys().get("KEY_ALERT_KEY_REMOVED"));

        insertDeviceAlert(alertStore, machine, alert, true);

        insertLocation(latitude, longitude, date, time, mobNo, timestamp, machine.getId(), machine.getName());

    }
    /**
     * Stores a fuel-level-change alert from FuelLevelFields positions, under the key mapped from
     * KEY_ALERT_FUEL_LEVEL_CHANGE. The alert is stored as activated with state 1, followed by the
     * position as a location. Fuel level itself is not read from this message; only the event, its
     * time, its position and the hour meter are stored.
     */
    public final void parseE15FuelLevelChangeEvent(String msgString, String mobNo)
    {
        String logTag = TAG;
        String[] msgStringArr = msgString.split(",");

        int INDEX_DATE = MessageFormat.FuelLevelFields.DATE.ordinal();
        String date = msgStringArr[INDEX_DATE];

        int INDEX_TIME = MessageFormat.FuelLevelFields.TIME.ordinal();
        String time = msgStringArr[INDEX_TIME];

        long timestamp = DateUtils.toUnixTime(date, time);

        int INDEX_LATITUDE = MessageFormat.FuelLevelFields.LATITUDE.ordinal();
        String strLatitudeOrig  = msgStringArr[INDEX_LATITUDE];
        double latitude = SmsSender.parseCoordinate(strLatitudeOrig);

        int INDEX_LONGITUDE = MessageFormat.FuelLevelFields.LONGITUDE.ordinal();
        String strLongitudeOrig  = msgStringArr[INDEX_LONGITUDE];
        double longitude = SmsSender.parseCoordinate(strLongitudeOrig);

        int INDEX_HOUR_METER_VALUE = MessageFormat.FuelLevelFields.HOUR_METER_VALUE.ordinal();
        String hourMeterValueStr = msgStringArr[INDEX_HOUR_METER_VALUE];
        String hourMeterValue = SmsSender.parseHourMeter(hourMeterValueStr);
        Logger.debug(logTag, "in parseE15_FuelLevelChangeEvent. hourMeterValue "+hourMeterValue+" latitude "+latitude+" longitude "+longitude+" date "+date+" Time "+time);

        Machine machine = machineStore.findByTeleDevNo(mobNo);

        AlertRecord alert = null;

        if (machine instanceof TractorMachine)
        {
            alert = new LocalizedStrings();
        }
        else if (machine instanceof CombineMachine)
        {
            alert = new CombineAlert();
        }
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
        alert.setAlertKey((String) alertConfig.getAlertKeys().get("KEY_ALERT_FUEL_LEVEL_CHANGE"));

        insertDeviceAlert(alertStore, machine, alert, true);

        insertLocation(latitude, longitude, date, time, mobNo, timestamp, machine.getId(), machine.getName());

    }

    /**
     * Handles an on/off report from a combine, and one message feeds three tables. The first is a
     * work report row with the hour meter, fuel level, threshing hours and engine status. The
     * second is the engine utilisation report and the third the harvest report, both for the
     * message's own date. The position is stored last. The combine is looked up in
     * CombineRepository directly, and "0" is passed in the acres position, which
     * insertWorkReportCombine stores as the threshing status.
     */
    public final void parseE11CombineOnOffEvent(String msgString, String mobNo)
    {
        String[] msgStringArr = msgString.split(",");

        int INDEX_DATE = MessageFormat.ReportFields.DATE.ordinal();
        String date = msgStringArr[INDEX_DATE];

        int INDEX_TIME = MessageFormat.ReportFields.TIME.ordinal();
        String time = msgStringArr[INDEX_TIME];

        long timestamp = DateUtils.toUnixTime(date, time);

        int INDEX_LATITUDE = MessageFormat.ReportFields.LATITUDE.ordinal();
        String strLatitudeOrig  = msgStringArr[INDEX_LATITUDE];
        double latitude = SmsSender.parseCoordinate(strLatitudeOrig);

        int INDEX_LONGITUDE = MessageFormat.ReportFields.LONGITUDE.ordinal();
        String strLongitudeOrig  = msgStringArr[INDEX_LONGITUDE];
        double longitude = SmsSender.parseCoordinate(strLongitudeOrig);

        int INDEX_HOUR_METER_VALUE = MessageFormat.ReportFields.HOUR_METER_VALUE.ordinal();
        String hourMeterValueStr = msgStringArr[INDEX_HOUR_METER_VALUE];
        String hourMeterValue = SmsSender.parseHourMeter(hourMeterValueStr);

        int INDEX_FUEL_LEVEL = MessageFormat.ReportFields.FUEL_LEVEL.ordinal();
        String fuelLevel = msgStringArr[INDEX_FUEL_LEVEL];

        int INDEX_THRESHING_HOUR = MessageFormat.ReportFields.THRESHING_HOUR.ordinal();
        String thresHingHoursStr = msgStringArr[INDEX_THRESHING_HOUR];
        String threshingHour = SmsSender.parseThreshingHours(thresHingHoursStr);

        int INDEX_ENGINE_STATUS = MessageFormat.ReportFields.ENGINE_STATUS.ordinal();
        String engineStatusStr = msgStringArr[INDEX_ENGINE_STATUS];
        // parseInt throws on a non-numeric engine status before any table is written, so a bad
        // status leaves all three tables unchanged for this message.
        int engineStatus = Integer.parseInt(engineStatusStr);

        CombineMachine machine = CombineRepository.getInstance(context).findByTeleDevNo(mobNo);

        // Each report update below skips its write when the stored report for this date carries a
        // later date and time, so an older message arriving late cannot overwrite newer values.
        // The work report has its own duplicate check instead.
        insertWorkReportCombine(date, time, machine, hourMeterValue, fuelLevel, "0", threshingHour, engineStatus, timestamp);
        insertOrUpdateEngUtiReportE11(date, time, machine, timestamp, msgStringArr);
        insertOrUpdateHarvestReportE11(date, time, machine, timestamp, msgStringArr);

        insertLocation(latitude, longitude, date, time, mobNo, timestamp, machine.getId(), machine.getName());

    }
    /**
     * Tractor counterpart of the nightly combine summary. Only the engine utilisation report for
     * the day before the message date is written, followed by the position; no harvest report is
     * written for tractors.
     */
    public final void parseE16NightTractor(String msgBody, String senderNo)
    {
        String logTag = TAG;
        Logger.debug(logTag, "in parseE16Night_EUReport_Tractor");

        String msgBodyArr[] = msgBody.split(",");
        int INDEX_DATE = MessageFormat.TractorNightFields.DATE.ordinal();
        String date = msgBodyArr[INDEX_DATE];

        int INDEX_TIME = MessageFormat.TractorNightFields.TIME.ordinal();
        String time = msgBodyArr[INDEX_TIME];

        long timestamp = DateUtils.toUnixTime(date, time);

        int INDEX_LATITUDE = MessageFormat.TractorNightFields.LATITUDE.ordinal();
        String strLatitudeOrig  = msgBodyArr[INDEX_LATITUDE];
        double latitude = SmsSender.parseCoordinate(strLatitudeOrig);

        int INDEX_LONGITUDE = MessageFormat.TractorNightFields.LONGITUDE.ordinal();
        String strLongitudeOrig  = msgBodyArr[INDEX_LONGITUDE];
        double longitude = SmsSender.parseCoordinate(strLongitudeOrig);

        Machine machine = machineStore.findByTeleDevNo(senderNo);

        insertOrUpdateEngUtiReportE16Night(date, machine, timestamp, msgBodyArr);

        boolean added = insertLocation(latitude, longitude, date, time, senderNo, timestamp, machine.getId(), machine.getName());

        Logger.debug(logTag, "in parseE16_EngineUtiReport_Night. Location added: "+ added);
    }

    /**
     * Stores a job-timer-cleared alert under the key mapped from KEY_ALERT_JOB_TIMER_CLEARED and,
     * if that alert row was inserted, a linked job-timer-clear record. The linked record carries
     * the alert's row id, the message date, time and timestamp, the CLEAR_TIME field as given, and
     * the machine details. Order matters here: the alert must be stored first, because its row id
     * is written into the second record.
     */
    public final void parseE13JobTimerEvent(String msgString, String mobNo)
    {
        String logTag = TAG;
        String[] msgStringArr = msgString.split(",");

        int INDEX_DATE = MessageFormat.JobTimerFields.DATE.ordinal();
        String date = msgStringArr[INDEX_DATE];

        int INDEX_TIME = MessageFormat.JobTimerFields.TIME.ordinal();
        String time = msgStringArr[INDEX_TIME];

        long timestamp = DateUtils.toUnixTime(date, time);

        int INDEX_LATITUDE = MessageFormat.JobTimerFields.LATITUDE.ordinal();
        String strLatitudeOrig  = msgStringArr[INDEX_LATITUDE];
        double latitude = SmsSender.parseCoordinate(strLatitudeOrig);

        int INDEX_LONGITUDE = MessageFormat.JobTimerFields.LONGITUDE.ordinal();
        String strLongitudeOrig  = msgStringArr[INDEX_LONGITUDE];
        double longitude = SmsSender.parseCoordinate(strLongitudeOrig);

        // The clear time is stored as the raw field text, without any parsing.
        int INDEX_CLEAR_TIME = MessageFormat.JobTimerFields.CLEAR_TIME.ordinal();
        String clearTime = msgStringArr[INDEX_CLEAR_TIME];

        int INDEX_HOUR_METER_VALUE = MessageFormat.JobTimerFields.HOUR_METER_VALUE.ordinal();
        String hourMeterValueStr = msgStringArr[INDEX_HOUR_METER_VALUE];
        String hourMeterValue = SmsSender.parseHourMeter(hourMeterValueStr);
        Logger.debug(logTag, "in parseE13_JobTimerEvent. clearTime: "+clearTime+"...hourMeterValue "+hourMeterValue+" latitude "+latitude+" longitude "+longitude+" date "+date+" Time "+time);

        Machine machine = machineStore.findByTeleDevNo(mobNo);

        AlertRecord alert = null;
        if (machine instanceof TractorMachine)
        {
            alert = new LocalizedStrings();
        }
        else if (machine instanceof CombineMachine)
        {
            alert = new CombineAlert();
        }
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
        alert.setAlertKey((String) alertConfig.getAlertKeys().get("KEY_ALERT_JOB_TIMER_CLEARED"));

        long rowIdOfAlertInserted = insertDeviceAlert(alertStore, machine, alert, true);

        // insertDeviceAlert returns the row id, which is negative on failure. Any id of zero or
        // more counts as inserted and gets a linked record.
        if (rowIdOfAlertInserted > -1)
        {
            JobTimerClear jobTimerClearRecord = new JobTimerClear();
            jobTimerClearRecord.setAlertId(rowIdOfAlertInserted);
            jobTimerClearRecord.setDate(date);
            jobTimerClearRecord.setTime(time);
            jobTimerClearRecord.setUnixTime(timestamp);
            jobTimerClearRecord.setClearedAtTime(clearTime);
            jobTimerClearRecord.setMachineId(machine.getId());
            jobTimerClearRecord.setMachineName(machine.getName());
            jobTimerClearRecord.setTeleDeviceNo(machine.getTeleDevNo());

            // A failed second insert is only logged. The alert row stays, so an alert can exist
            // without its job-timer-clear record.
            if (jobTimerClearStore.insert(jobTimerClearRecord) > -1)
            {
                Logger.debug(logTag, "in parseE13_JobTimerEvent. record added in JobTimerClearTractor");
            }
            else
            {
                Logger.debug(logTag, "in parseE13_JobTimerEvent. record not added in JobTimerClearTractor");
            }
        }
        // These two debug lines bracket the location insert with wall-clock times, so the log
        // shows how long that insert took.
        Logger.debug(logTag, "in parseE13_JobTimerEvent. timestamp:"+System.currentTimeMillis());
        insertLocation(latitude, longitude, date, time, mobNo, timestamp, machine.getId(), machine.getName());
        Logger.debug(logTag, "in parseE13_JobTimerEvent. timestamp:"+System.currentTimeMillis());
    }

    /**
     * Processes an engine alert message carrying six flags: battery charge error, engine oil
     * pressure low, air filter restriction, coolant temperature high, low fuel level and service
     * due. As in parseE2DeviceAlerts, each flag is compared with the last stored value for the
     * sender and key, and an alert is written only on a change. Here, though, "1" is the value
     * that can start a record when nothing is stored, and "1" marks the alert as activated. A
     * change in oil pressure, coolant temperature or service due also sends an SMS summary to the
     * dealer number.
     */
    public final void parseE10DeviceAlerts(String msgBody, String senderNo)
    {
        String msgBodyArr[] = msgBody.split(",");

        int INDEX_DATE = MessageFormat.EngineAlertFields.DATE.ordinal();
        String date = msgBodyArr[INDEX_DATE];

        int INDEX_TIME = MessageFormat.EngineAlertFields.TIME.ordinal();
        String time = msgBodyArr[INDEX_TIME];

        long timestamp = DateUtils.toUnixTime(date, time);

        int INDEX_LATITUDE = MessageFormat.EngineAlertFields.LATITUDE.ordinal();
        String strLatitudeOrig  = msgBodyArr[INDEX_LATITUDE];
        double latitude = SmsSender.parseCoordinate(strLatitudeOrig);

        int INDEX_LONGITUDE = MessageFormat.EngineAlertFields.LONGITUDE.ordinal();
        String strLongitudeOrig  = msgBodyArr[INDEX_LONGITUDE];
        double longitude = SmsSender.parseCoordinate(strLongitudeOrig);

        int INDEX_HOUR_METER_VALUE = MessageFormat.EngineAlertFields.HOUR_METER_VALUE.ordinal();
        String hourMeterValueStr = msgBodyArr[INDEX_HOUR_METER_VALUE];
        String hourMeterValue = SmsSender.parseHourMeter(hourMeterValueStr);

        Machine machine = machineStore.findByTeleDevNo(senderNo);

        // Declared without a value. The oil-pressure branch assigns it on both paths, and the
        // coolant and service-due branches can only raise it to true.
        boolean sendAlertToDealer;
        String batteryChargeErrorDB = alertStore.lookupName(senderNo, (String) alertConfig.getAlertKeys().get("KEY_ALERT_BATTERY_CHARGE_ERROR"));
        String batteryChargeError = msgBodyArr[MessageFormat.EngineAlertFields.BATTERY_CHANGE_ERROR.ordinal()];

        AlertRecord alert;

        // With nothing stored, only "1" creates the first record: stored null with "1" stores, and
        // stored null with "0" does not. After that any different value stores, so stored "1" with
        // "0" writes a deactivated alert.
        if (((batteryChargeErrorDB != null) || (batteryChargeError).equalsIgnoreCase("1")) && !batteryChargeError.equalsIgnoreCase(batteryChargeErrorDB))
        {
            alert = alertStore.createCombined(machine, date, time, latitude, longitude, timestamp, hourMeterValue, batteryChargeError);

            alert.setAlertKey((String) alertConfig.getAlertKeys().get("KEY_ALERT_BATTERY_CHARGE_ERROR"));
            alert.setBatteryChargeError(batteryChargeError);
            insertDeviceAlert(alertStore, machine, alert, (batteryChargeError.equals("1")));
        }

        String EngineOilPressureLowDB = alertStore.lookupName(senderNo, (String) alertConfig.getAlertKeys().get("KEY_ALERT_ENGINE_OIL_PRESSURE_LOW"));
        String EngineOilPressureLow = msgBodyArr[MessageFormat.EngineAlertFields.ENGINE_PRESSURE_LOW.ordinal()];

        // Written as the negation of the store test above, so the same change rule applies. On
        // skip, the value becomes "9" for the dealer summary and the send flag starts false; on
        // store, it starts true.
        if (((EngineOilPressureLowDB == null) && !(EngineOilPressureLow).equalsIgnoreCase("1")) || EngineOilPressureLow.equalsIgnoreCase(EngineOilPressureLowDB))
        {
            EngineOilPressureLow = "9";
            sendAlertToDealer = false;
        }
        else
        {
            alert = alertStore.createCombined(machine, date, time, latitude, longitude, timestamp, hourMeterValue, EngineOilPressureLow);

            alert.setAlertKey((String) alertConfig.getAlertKeys().get("KEY_ALERT_ENGINE_OIL_PRESSURE_LOW"));
            alert.setEnginePressureLow(EngineOilPressureLow);
            insertDeviceAlert(alertStore, machine, alert, EngineOilPressureLow.equals("1"));
            sendAlertToDealer = true;
        }

        String AirFilterRestrictDB = alertStore.lookupName(senderNo, (String) alertConfig.getAlertKeys().get("KEY_ALERT_AIR_FILTER_RESTRICT"));
        String airFilterRestrict = msgBodyArr[MessageFormat.EngineAlertFields.AIR_FILTER_RESTRICT.ordinal()];

        // Air filter and low fuel changes are stored and notified, but they never set the send
        // flag for the dealer summary.
        if (((AirFilterRestrictDB != null) || (airFilterRestrict).equalsIgnoreCase("1")) && !airFilterRestrict.equalsIgnoreCase(AirFilterRestrictDB))
        {
            alert = alertStore.createCombined(machine, date, time, latitude, longitude, timestamp, hourMeterValue, airFilterRestrict);

            alert.setAlertKey((String) alertConfig.getAlertKeys().get("KEY_ALERT_AIR_FILTER_RESTRICT"));
            alert.setAirFilterRestrict(airFilterRestrict);
            insertDeviceAlert(alertStore, machine, alert, (airFilterRestrict.equals("1")));
        }

        String EngineCoolantTempHighDB = alertStore.lookupName(senderNo, (String) alertConfig.getAlertKeys().get("KEY_ALERT_ENGINE_COOLANT_TMP_HIGH"));
        String EngineCoolantTempHigh = msgBodyArr[MessageFormat.EngineAlertFields.ENGINE_COOLANT_TEMP_HIGH.ordinal()];

        // A change here raises the send flag even when oil pressure was unchanged.
        if (((EngineCoolantTempHighDB == null) && !(EngineCoolantTempHigh).equalsIgnoreCase("1")) || EngineCoolantTempHigh.equalsIgnoreCase(EngineCoolantTempHighDB))
        {
            EngineCoolantTempHigh = "9";
        }
        else
        {
            alert = alertStore.createCombined(machine, date, time, latitude, longitude, timestamp, hourMeterValue, EngineCoolantTempHigh);

            alert.setAlertKey((String) alertConfig.getAlertKeys().get("KEY_ALERT_ENGINE_COOLANT_TMP_HIGH"));
            alert.setEngineCoolantTempHigh(EngineCoolantTempHigh);
            insertDeviceAlert(alertStore, machine, alert, EngineCoolantTempHigh.equals("1"));
            sendAlertToDealer = true;
        }

        boolean isPresentFuelLevel = machine instanceof CombineMachine;

        String LowFuelLevelDB = alertStore.lookupName(senderNo, (String) alertConfig.getAlertKeys().get("KEY_ALERT_LOW_FUEL_LEVEL"));
        String LowFuelLevel = msgBodyArr[MessageFormat.EngineAlertFields.LOW_FUEL_LEVEL.ordinal()];

        if (((LowFuelLevelDB != null) || (LowFuelLevel).equalsIgnoreCase("1")) && !LowFuelLevel.equalsIgnoreCase(LowFuelLevelDB))
        {
            alert = alertStore.createCombined(machine, date, time, latitude, longitude, timestamp, hourMeterValue, LowFuelLevel);

            alert.setAlertKey((String) alertConfig.getAlertKeys().get("KEY_ALERT_LOW_FUEL_LEVEL"));
            alert.setLowFuelLevel(LowFuelLevel);
            insertDeviceAlert(alertStore, machine, alert, (LowFuelLevel.equals("1")));
        }

        String ServiceDueDB = alertStore.lookupName(senderNo, (String) alertConfig.getAlertKeys().get("KEY_ALERT_SERVICE_DUE"));
        String ServiceDue = msgBodyArr[MessageFormat.EngineAlertFields.SERVICE_DUE.ordinal()];

        // Same rule again. A stored service-due value that the message repeats is skipped and
        // reported to the dealer as "9".
        if (((ServiceDueDB == null) && !(ServiceDue).equalsIgnoreCase("1")) || ServiceDue.equalsIgnoreCase(ServiceDueDB))
        {
            ServiceDue = "9";
        }
        else
        {
            alert = alertStore.createCombined(machine, date, time, latitude, longitude, timestamp, hourMeterValue, ServiceDue);

            alert.setAlertKey((String) alertConfig.getAlertKeys().get("KEY_ALERT_SERVICE_DUE"));
            alert.setServiceDue(ServiceDue);
            insertDeviceAlert(alertStore, machine, alert, ServiceDue.equals("1"));
            sendAlertToDealer = true;
        }

        // As in parseE2DeviceAlerts, the location is written before the dealer summary, so a
        // failure inside the try below cannot lose it.
        insertLocation(latitude, longitude, date, time, senderNo, timestamp, machine.getId(), machine.getName());
        String logTag = TAG;
        Logger.debug(logTag, "in parseE10. SEND_ALERT_TO_DEALER: "+ sendAlertToDealer);
        try
        {
            if (sendAlertToDealer)
            {
                int EnumA9_DeviceRelatedEvent_length = MessageFormat.DealerMessageFields.values().length;

                // Same layout as in parseE2DeviceAlerts, with one slot fewer than the enum has
                // constants. Here the SIM card and GPS antenna slots get "9", and the three engine
                // slots carry this message's values, or "9" where a value was unchanged.
                String[] alertData = new String[EnumA9_DeviceRelatedEvent_length-1];

                int INDEX_ENGINE_PRESSURE_LOW    = MessageFormat.DealerMessageFields.ENGINE_PRESSURE_LOW.ordinal();
                alertData[INDEX_ENGINE_PRESSURE_LOW] = EngineOilPressureLow;

                int INDEX_ENGINE_COOLANT_TEMP_HIGH    = MessageFormat.DealerMessageFields.ENGINE_COOLANT_TEMP_HIGH.ordinal();
                alertData[INDEX_ENGINE_COOLANT_TEMP_HIGH] = EngineCoolantTempHigh;

                int INDEX_SERVICE_DUE = MessageFormat.DealerMessageFields.SERVICE_DUE.ordinal();
                alertData[INDEX_SERVICE_DUE] = ServiceDue;

                int INDEX_SIM_CARD_TAMPER    = MessageFormat.DealerMessageFields.SIM_CARD_TAMPER.ordinal();
                alertData[INDEX_SIM_CARD_TAMPER] = "9";

                int INDEX_GPS_ANTENNA_TAMPERED = MessageFormat.DealerMessageFields.GPS_ANTENNA_TAMPERED.ordinal();
                alertData[INDEX_GPS_ANTENNA_TAMPERED] = "9";

                int INDEX_TELE_DEV_NO    = MessageFormat.DealerMessageFields.TELE_DEV_NO.ordinal();
                alertData[INDEX_TELE_DEV_NO] = senderNo;

                int INDEX_HOUR_METER_VALUE_TELE    = MessageFormat.DealerMessageFields.HOUR_METER_VALUE.ordinal();
                alertData[INDEX_HOUR_METER_VALUE_TELE] = hourMeterValue;

                int INDEX_DATE_TELE    = MessageFormat.DealerMessageFields.DATE.ordinal();
                alertData[INDEX_DATE_TELE] = date;

                int INDEX_TIME_TELE    = MessageFormat.DealerMessageFields.TIME.ordinal();
                alertData[INDEX_TIME_TELE] = time;

                StringBuilder msgContentStrBldrToDealer = new StringBuilder();
                msgContentStrBldrToDealer.append("D:");
                for (int i=0; i<alertData.length; i++)
                {
                    msgContentStrBldrToDealer.append(alertData[i]);
                    msgContentStrBldrToDealer.append(",");
                }

                // Same dealer-number handling as in parseE2DeviceAlerts, including passing a null
                // number on to sendSms.
                String dealerMobNum = AppHelper.getDealerNumber(context);
                if (dealerMobNum != null)
                {
                    if (dealerMobNum.contains("91"))
                    {
                        Logger.debug(TAG, "in E10-SEND_ALERT_TO_DEALER. dealer no already contains +91 so removing");
                        dealerMobNum = dealerMobNum.replace("+91", "");
                    }
                }
                Logger.debug(TAG, "in E10: sending to dealer: " + dealerMobNum + " msgContentStrBldrToDealer: " + msgContentStrBldrToDealer.toString());
                SmsSender.sendSms(context, dealerMobNum, null, msgContentStrBldrToDealer.toString(), null, null);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
    /**
     * Stores one acreage record for the sender. The stop date and time give the record's timestamp
     * and the location's time. Start date and time, engine hours, trip acres and cumulative acres
     * are parsed from the message. The table is picked by the type flags, and the acreage
     * broadcast is sent only when the insert succeeds. The location, stamped with the stop date
     * and time, is stored either way.
     */
    public final void parseE12AcreEvent(String msgBody, String senderNo)
    {
        String[] msgBodyArr = msgBody.split(",");

        AcreageDao2 acreageReportDao = null;
        AcreageRecord acreageReport = null;

        // Both branches create the same record class and differ only in the table, so the flags
        // decide only where the row goes.
        if (isTractor)
        {
            acreageReport = new AcreageRecord();
            acreageReportDao = AcreageDao.getInstance(context);
        }
        else if (isCombine)
        {
            acreageReport = new AcreageRecord();
            acreageReportDao = CombineAcreageDao.getInstance(context);
        }

        int INDEX_STOP_DATE = MessageFormat.AcreageFields.STOP_DATE.ordinal();
        String acreStopDate = msgBodyArr[INDEX_STOP_DATE];

        int INDEX_STOP_TIME = MessageFormat.AcreageFields.STOP_TIME.ordinal();
        String acreStopTime = msgBodyArr[INDEX_STOP_TIME];

        // Built from the stop fields, so the record's timestamp and the location's timestamp
        // describe when the acreage run ended, not when it started.
        long timestamp = DateUtils.toUnixTime(acreStopDate, acreStopTime);

        int INDEX_LATITUDE = MessageFormat.AcreageFields.LATITUDE.ordinal();
        String strLatitudeOrig  = msgBodyArr[INDEX_LATITUDE];
        double latitude = SmsSender.parseCoordinate(strLatitudeOrig);

        int INDEX_LONGITUDE = MessageFormat.AcreageFields.LONGITUDE.ordinal();
        String strLongitudeOrig  = msgBodyArr[INDEX_LONGITUDE];
        double longitude = SmsSender.parseCoordinate(strLongitudeOrig);

        acreageReport.setStopDate(acreStopDate);
        acreageReport.setStopTime(acreStopTime);
        acreageReport.setLatitude(latitude);
        acreageReport.setLongitude(longitude);

        int INDEX_ACRE_START_DATE = MessageFormat.AcreageFields.START_DATE.ordinal();
        String acreStartDate = msgBodyArr[INDEX_ACRE_START_DATE];
        acreageReport.setStartDate(acreStartDate);

        int INDEX_ACRE_START_TIME = MessageFormat.AcreageFields.START_TIME.ordinal();
        String acreStartTime = msgBodyArr[INDEX_ACRE_START_TIME];
        acreageReport.setStartTime(acreStartTime);

        int INDEX_ENGINE_HOURS = MessageFormat.AcreageFields.ENGINE_HOURS.ordinal();
        String engineHoursStr = msgBodyArr[INDEX_ENGINE_HOURS];
        // Each numeric field has its own SmsSender parser, and the parsed strings are stored as
        // given.
        String engineHours = SmsSender.parseEngineHours(engineHoursStr);
        acreageReport.setEngineHours(engineHours);

        int INDEX_ACRE_TRIP = MessageFormat.AcreageFields.ACRE_TRIP.ordinal();
        String acreTripStr = msgBodyArr[INDEX_ACRE_TRIP];
        String acreTrip = SmsSender.parseAcreTrip(acreTripStr);
        acreageReport.setAcreTrip(acreTrip);

        int INDEX_ACRE_CUMULATIVE = MessageFormat.AcreageFields.ACRE_CUMULATIVE.ordinal();
        String acreCumulativeStr = msgBodyArr[INDEX_ACRE_CUMULATIVE];
        String acreCumulative = SmsSender.parseAcreCumulative(acreCumulativeStr);
        acreageReport.setAcreCumulative(acreCumulative);
        acreageReport.setTimestamp(timestamp);

        Machine machine = machineStore.findByTeleDevNo(senderNo);
        acreageReport.setMachineName(machine.getName());
        int machineId = machine.getId();
        acreageReport.setMachineId(machineId);
        Logger.debug(TAG, "machineId: "+machineId);

        acreageReport.setTeleDevNo(machine.getTeleDevNo());

        // A negative row id means the insert failed. Zero or more sends the acreage broadcast with
        // this machine published in AppState.
        long rowIdOfAcreageReportTractorInserted = acreageReportDao.insert(acreageReport);

        if (rowIdOfAcreageReportTractorInserted < 0)
        {
            Logger.error(TAG, "record not added in AcreageReportTractor!");
        }
        else
        {
            sendAcreReportAddBroadcast(machine);
            Logger.debug(TAG, "record added in AcreageReportTractor at row id: " + rowIdOfAcreageReportTractorInserted);
        }
       boolean added = insertLocation(latitude, longitude, acreStopDate, acreStopTime, senderNo, timestamp, machineId, machine.getName());
        Logger.debug(TAG, "in parseE12_AcreEvent. Location added: "+ added);
    }
    /**
     * Handles an on/off report from a tractor. It writes a work report row carrying the position,
     * hour meter, fuel level and engine status. It then updates the engine utilisation report for
     * the message's date, unless a newer one is already stored, and finally stores the position.
     */
    public final void parseE11TractorOnOffEvent(String msgBody, String senderNo)
    {
        String[] msgBodyArr = msgBody.split(",");
        int INDEX_DATE = MessageFormat.TractorFields.DATE.ordinal();
        String date = msgBodyArr[INDEX_DATE];

        int INDEX_TIME = MessageFormat.TractorFields.TIME.ordinal();
        String time = msgBodyArr[INDEX_TIME];

        long timestamp = DateUtils.toUnixTime(date, time);

        int INDEX_LATITUDE = MessageFormat.TractorFields.LATITUDE.ordinal();
        String strLatitudeOrig  = msgBodyArr[INDEX_LATITUDE];
        double latitude = SmsSender.parseCoordinate(strLatitudeOrig);

        int INDEX_LONGITUDE = MessageFormat.TractorFields.LONGITUDE.ordinal();
        String strLongitudeOrig  = msgBodyArr[INDEX_LONGITUDE];
        double longitude = SmsSender.parseCoordinate(strLongitudeOrig);

        int INDEX_HOUR_METER_VALUE = MessageFormat.TractorFields.HOUR_METER_VALUE.ordinal();
        String hourMeterValueStr = msgBodyArr[INDEX_HOUR_METER_VALUE];
        String hourMeterValue = SmsSender.parseHourMeter(hourMeterValueStr);

        int INDEX_FUEL_LEVEL = MessageFormat.TractorFields.FUEL_LEVEL.ordinal();
        String fuelLevel = msgBodyArr[INDEX_FUEL_LEVEL];

        int INDEX_ENGINE_STATUS = MessageFormat.TractorFields.ENGINE_STATUS.ordinal();
        String engineStatusStr = msgBodyArr[INDEX_ENGINE_STATUS];
        int engineStatus = Integer.parseInt(engineStatusStr);

        Machine machine = machineStore.findByTeleDevNo(senderNo);

        // No duplicate check is made before this insert, unlike insertWorkReportCombine. The
        // tractor work row also records the coordinates and the machine name.
        insertWorkReportTractor(latitude, longitude, date, time, machine, hourMeterValue, fuelLevel, engineStatus, timestamp);
        insertOrUpdateEngUtiReportTractorE11(date, time, machine, timestamp, msgBodyArr);

        boolean added = insertLocation(latitude, longitude, date, time, senderNo, timestamp, machine.getId(), machine.getName());
        Logger.debug(TAG, "in parseE11_TractorOnOffEvent_WorkReport. Location added: "+ added);
    }
    /**
     * Sends a local broadcast with no extras, so receivers must reread the harvest table to see
     * what changed. The report methods call it after both inserts and updates.
     */
    public final void sendHarvestReportInsertedAlert()
    {
        String logTag = TAG;
        Logger.debug(logTag, "in sendHarvestReportInsertedAlert");
        Intent harvestReportAdded = new Intent("jd.harvest_report_added_action");
        boolean broadcastSent = LocalBroadcastManager.getInstance(context).sendBroadcast(harvestReportAdded);
        Logger.debug(logTag, "in sendHarvestReportInsertedAlert. broadcastSent: "+ broadcastSent);
    }
    /**
     * Writes the harvest report for the day before the message date, taken from the nightly
     * combine summary. An existing report for that combine and day is overwritten field by field
     * with no age check, unlike the E11 and Q10 variants, and its time is set to the fixed string
     * "235959". Daily and total distances and times are parsed from CombineNightFields positions.
     * A successful insert or update sends the harvest broadcast.
     */
    public final void insertOrUpdateHarvestReportE16NightCombine(String date, CombineMachine machine, long timestamp, String[] msgBodyArr)
    {
        String logTag = TAG;
        Logger.debug(logTag, "in insertOrUpdateHarvestReportE16_NightCombine");
        CombineHarvestStore harvestStore = CombineHarvestStore.getInstance(context);

        // The row is keyed and dated by the previous day of the message date. Its timestamp field
        // keeps the message's own time, so this row's date and its timestamp fall on different
        // days.
        String dateModified = DateUtils.getPreviousDay(date);
        HarvestReport harvestReport = harvestStore.findByCombineAndDate(machine, dateModified);

        HarvestReport report;
        if (harvestReport == null)
        {
            report = new HarvestReport();
        }
        else
        {
            report = harvestReport;
        }
        report.setDate(dateModified);
        report.setTime("235959");
        report.setTimestamp(timestamp);
        report.setMachineId(machine.getId());
        report.setTeleDevNo(machine.getTeleDevNo());

        String dailyHarvestDistStr = msgBodyArr[MessageFormat.CombineNightFields.DAILY_HARVEST_DIST.ordinal()];
        // Daily values go through parseHarvestDist and parseHarvestTime, and totals through
        // parseTotalDist and parseTotalTime. Each daily field and its matching total are therefore
        // converted by different parsers.
        String dailyHarvestDist = SmsSender.parseHarvestDist(dailyHarvestDistStr);
        report.setDailyHarvestDist(dailyHarvestDist);

        String dailyHarvestTimeStr = msgBodyArr[MessageFormat.CombineNightFields.DAILY_HARVEST_TIME.ordinal()];
        String dailyHarvestTime = SmsSender.parseHarvestTime(dailyHarvestTimeStr);
        report.setDailyHarvestTime(dailyHarvestTime);

        String dailyManeuverDistStr = msgBodyArr[MessageFormat.CombineNightFields.DAILY_MANEUVER_DIST.ordinal()];
        String dailyManeuverDist = SmsSender.parseHarvestDist(dailyManeuverDistStr);
        report.setDailyManeuverDist(dailyManeuverDist);

        String dailyManeuverTimeStr = msgBodyArr[MessageFormat.CombineNightFields.DAILY_MANEUVER_TIME.ordinal()];
        String dailyManeuverTime = SmsSender.parseHarvestTime(dailyManeuverTimeStr);
        report.setDailyManeuverTime(dailyManeuverTime);

        String dailyTransportDistStr = msgBodyArr[MessageFormat.CombineNightFields.DAILY_TRANSPORT_DIST.ordinal()];
        String dailyTransportDist = SmsSender.parseHarvestDist(dailyTransportDistStr);
        report.setDailyTransportDist(dailyTransportDist);

        String dailyTransportTimeStr = msgBodyArr[MessageFormat.CombineNightFields.DAILY_TRANSPORT_TIME.ordinal()];
        String dailyTransportTime = SmsSender.parseHarvestTime(dailyTransportTimeStr);
        report.setDailyTransportTime(dailyTransportTime);

        String dailyWaitTimeStr = msgBodyArr[MessageFormat.CombineNightFields.DAILY_WAIT_TIME.ordinal()];
        String dailyWaitTime = SmsSender.parseHarvestTime(dailyWaitTimeStr);
        report.setDailyWaitTime(dailyWaitTime);

        String totalHarvestDistStr = msgBodyArr[MessageFormat.CombineNightFields.TOTAL_HARVEST_DIST.ordinal()];
        String totalHarvestDist = SmsSender.parseTotalDist(totalHarvestDistStr);
        report.setTotalHarvestDist(totalHarvestDist);

        String totalHarvestTimeStr = msgBodyArr[MessageFormat.CombineNightFields.TOTAL_HARVEST_TIME.ordinal()];
        String totalHarvestTime = SmsSender.parseTotalTime(totalHarvestTimeStr);
        report.setTotalHarvestTime(totalHarvestTime);

        String totalManeuverDistStr = msgBodyArr[MessageFormat.CombineNightFields.TOTAL_MANEUVER_DIST.ordinal()];
        String totalManeuverDist = SmsSender.parseTotalDist(totalManeuverDistStr);
        report.setTotalManeuverDist(totalManeuverDist);

        String totalManeuverTimeStr = msgBodyArr[MessageFormat.CombineNightFields.TOTAL_MANEUVER_TIME.ordinal()];
        String totalManeuverTime = SmsSender.parseTotalTime(totalManeuverTimeStr);
        report.setTotalManeuverTime(totalManeuverTime);

        String totalTransportDistStr = msgBodyArr[MessageFormat.CombineNightFields.TOTAL_TRANSPORT_DIST.ordinal()];
        String totalTransportDist = SmsSender.parseTotalDist(totalTransportDistStr);
        report.setTotalTransportDist(totalTransportDist);

        String totalTransportTimeStr = msgBodyArr[MessageFormat.CombineNightFields.TOTAL_TRANSPORT_TIME.ordinal()];
        String totalTransportTime = SmsSender.parseTotalTime(totalTransportTimeStr);
        report.setTotalTransportTime(totalTransportTime);

        String totalWaitTimeStr = msgBodyArr[MessageFormat.CombineNightFields.TOTAL_WAIT_TIME.ordinal()];
        String totalWaitTime = SmsSender.parseTotalTime(totalWaitTimeStr);
        report.setTotalWaitTime(totalWaitTime);

        // The earlier lookup result decides between insert and update, not report, because report
        // is never null at this point.
        if (harvestReport == null)
        {
            long rowid = harvestStore.insert(report);
            if (rowid < 0)
            {
                Logger.error(logTag, "record not added in HarvestReport!");
            }
            else
            {
                Logger.debug(logTag, "record added in HarvestReport at row id: " + rowid);
                sendHarvestReportInsertedAlert();
            }
        }
        else
        {
            long rowid = harvestStore.update(report);
            if (rowid < 0)
            {
                Logger.error(logTag, "record not updated in HarvestReport!");
            }
            else
            {
                Logger.debug(logTag, "record updated in HarvestReport at row id: " + rowid);
                sendHarvestReportInsertedAlert();
            }
        }
    }
    /**
     * Writes the engine utilisation report for the day before the message date, for either machine
     * type, choosing the tractor or combine report table from the type flags. An existing row is
     * overwritten with no age check and its time set to "235959". Seven daily and seven cumulative
     * utilisation values are read at TractorNightFields positions, whichever type sent the
     * message.
     */
    public final void insertOrUpdateEngUtiReportE16Night(String date, Machine machine, long timestamp, String[] msgBodyArr)
    {
        String logTag = TAG;
        Logger.debug(logTag, "in insertOrUpdateEngUtiReportE16_Night");

        EngineUtiReport engineUtiReport = null;
        ReportDao engReportDao = null;

        if (isTractor)
        {
            engReportDao = TractorDataRepository.getInstance(context);
        }
        else if (isCombine)
        {
            engReportDao = EngineUtilizationReportDao.getInstance(context);
        }

        // As in the harvest variant, the row's date is the previous day while its timestamp
        // remains the message's own time.
        String dateModified = DateUtils.getPreviousDay(date);
        engineUtiReport = engReportDao.findByCombineAndDate(machine, dateModified);

        EngineUtiReport report = null;
        if (engineUtiReport == null)
        {
            // Both branches build the same class; only the table chosen above differs between the
            // two types.
            if (isTractor)
            {
                report = new EngineUtiReport();
            }
            else if (isCombine)
            {
                report = new EngineUtiReport();
            }
        }
        else
        {
            report = engineUtiReport;
        }
        report.setDate(dateModified);
        report.setTime("235959");
        report.setTimestamp(timestamp);
        report.setMachineId(machine.getId());
        report.setMachineName(machine.getName());
        report.setTeleDevNo(machine.getTeleDevNo());

        // Daily values use parseEngineUtil and cumulative values use parseCumulativeEngineUtil.
        // The seven pairs share the same index scheme, with constants _1 to _7.
        int INDEX_DAILY_ENGINE_UTILIZATION_1 = MessageFormat.TractorNightFields.ENGINE_UTILISATION_1.ordinal();
        String dailyEngineUtilisation1 = msgBodyArr[INDEX_DAILY_ENGINE_UTILIZATION_1];
        dailyEngineUtilisation1 = SmsSender.parseEngineUtil(dailyEngineUtilisation1);
        report.setEngineUtil1(dailyEngineUtilisation1);

        int INDEX_DAILY_ENGINE_UTILIZATION_2 = MessageFormat.TractorNightFields.ENGINE_UTILISATION_2.ordinal();
        String dailyEngineUtilisation2 = msgBodyArr[INDEX_DAILY_ENGINE_UTILIZATION_2];
        dailyEngineUtilisation2 = SmsSender.parseEngineUtil(dailyEngineUtilisation2);
        report.setEngineUtil2(dailyEngineUtilisation2);

        int INDEX_DAILY_ENGINE_UTILIZATION_3 = MessageFormat.TractorNightFields.ENGINE_UTILISATION_3.ordinal();
        String dailyEngineUtilisation3 = msgBodyArr[INDEX_DAILY_ENGINE_UTILIZATION_3];
        dailyEngineUtilisation3 = SmsSender.parseEngineUtil(dailyEngineUtilisation3);
        report.setEngineUtil3(dailyEngineUtilisation3);

        int INDEX_DAILY_ENGINE_UTILIZATION_4 = MessageFormat.TractorNightFields.ENGINE_UTILISATION_4.ordinal();
        String dailyEngineUtilisation4 = msgBodyArr[INDEX_DAILY_ENGINE_UTILIZATION_4];
        dailyEngineUtilisation4 = SmsSender.parseEngineUtil(dailyEngineUtilisation4);
        report.setEngineUtil4(dailyEngineUtilisation4);

        int INDEX_DAILY_ENGINE_UTILIZATION_5 = MessageFormat.TractorNightFields.ENGINE_UTILISATION_5.ordinal();
        String dailyEngineUtilisation5 = msgBodyArr[INDEX_DAILY_ENGINE_UTILIZATION_5];
        dailyEngineUtilisation5 = SmsSender.parseEngineUtil(dailyEngineUtilisation5);
        report.setEngineUtil5(dailyEngineUtilisation5);

        int INDEX_DAILY_ENGINE_UTILIZATION_6 = MessageFormat.TractorNightFields.ENGINE_UTILISATION_6.ordinal();
        String dailyEngineUtilisation6 = msgBodyArr[INDEX_DAILY_ENGINE_UTILIZATION_6];
        dailyEngineUtilisation6 = SmsSender.parseEngineUtil(dailyEngineUtilisation6);
        report.setEngineUtil6(dailyEngineUtilisation6);

        int INDEX_DAILY_ENGINE_UTILIZATION_7 = MessageFormat.TractorNightFields.ENGINE_UTILISATION_7.ordinal();
        String dailyEngineUtilisation7 = msgBodyArr[INDEX_DAILY_ENGINE_UTILIZATION_7];
        dailyEngineUtilisation7 = SmsSender.parseEngineUtil(dailyEngineUtilisation7);
        report.setEngineUtil7(dailyEngineUtilisation7);

        int INDEX_CUMULATIVE_ENGINE_UTILIZATION_1 = MessageFormat.TractorNightFields.CUMULATIVE_ENGINE_UTILISATION_1.ordinal();
        String cumulativeEngineUtilisation1 = msgBodyArr[INDEX_CUMULATIVE_ENGINE_UTILIZATION_1];
        cumulativeEngineUtilisation1 = SmsSender.parseCumulativeEngineUtil(cumulativeEngineUtilisation1);
        report.setCumulativeEngineUtil1(cumulativeEngineUtilisation1);

        int INDEX_CUMULATIVE_ENGINE_UTILIZATION_2 = MessageFormat.TractorNightFields.CUMULATIVE_ENGINE_UTILISATION_2.ordinal();
        String cumulativeEngineUtilisation2 = msgBodyArr[INDEX_CUMULATIVE_ENGINE_UTILIZATION_2];
        cumulativeEngineUtilisation2 = SmsSender.parseCumulativeEngineUtil(cumulativeEngineUtilisation2);
        report.setCumulativeEngineUtil2(cumulativeEngineUtilisation2);

        int INDEX_CUMULATIVE_ENGINE_UTILIZATION_3 = MessageFormat.TractorNightFields.CUMULATIVE_ENGINE_UTILISATION_3.ordinal();
        String cumulativeEngineUtilisation3 = msgBodyArr[INDEX_CUMULATIVE_ENGINE_UTILIZATION_3];
        cumulativeEngineUtilisation3 = SmsSender.parseCumulativeEngineUtil(cumulativeEngineUtilisation3);
        report.setCumulativeEngineUtil3(cumulativeEngineUtilisation3);

        int INDEX_CUMULATIVE_ENGINE_UTILIZATION_4 = MessageFormat.TractorNightFields.CUMULATIVE_ENGINE_UTILISATION_4.ordinal();
        String cumulativeEngineUtilisation4 = msgBodyArr[INDEX_CUMULATIVE_ENGINE_UTILIZATION_4];
        cumulativeEngineUtilisation4 = SmsSender.parseCumulativeEngineUtil(cumulativeEngineUtilisation4);
        report.setCumulativeEngineUtil4(cumulativeEngineUtilisation4);

        int INDEX_CUMULATIVE_ENGINE_UTILIZATION_5 = MessageFormat.TractorNightFields.CUMULATIVE_ENGINE_UTILISATION_5.ordinal();
        String cumulativeEngineUtilisation5 = msgBodyArr[INDEX_CUMULATIVE_ENGINE_UTILIZATION_5];
        cumulativeEngineUtilisation5 = SmsSender.parseCumulativeEngineUtil(cumulativeEngineUtilisation5);
        report.setCumulativeEngineUtil5(cumulativeEngineUtilisation5);

        int INDEX_CUMULATIVE_ENGINE_UTILIZATION_6 = MessageFormat.TractorNightFields.CUMULATIVE_ENGINE_UTILISATION_6.ordinal();
        String cumulativeEngineUtilisation6 = msgBodyArr[INDEX_CUMULATIVE_ENGINE_UTILIZATION_6];
        cumulativeEngineUtilisation6 = SmsSender.parseCumulativeEngineUtil(cumulativeEngineUtilisation6);
        report.setCumulativeEngineUtil6(cumulativeEngineUtilisation6);

        int INDEX_CUMULATIVE_ENGINE_UTILIZATION_7 = MessageFormat.TractorNightFields.CUMULATIVE_ENGINE_UTILISATION_7.ordinal();
        String cumulativeEngineUtilisation7 = msgBodyArr[INDEX_CUMULATIVE_ENGINE_UTILIZATION_7];
        cumulativeEngineUtilisation7 = SmsSender.parseCumulativeEngineUtil(cumulativeEngineUtilisation7);
        report.setCumulativeEngineUtil7(cumulativeEngineUtilisation7);

        if (engineUtiReport == null)
        {
            long rowid = engReportDao.insert(report);
            if (rowid < 0)
            {
                Logger.error(logTag, "record not added in EngineUtiReportTractor!");
            }
            else
            {
                Logger.debug(logTag, "record added in EngineUtiReportTractor at row id: " + rowid);
                sendEngUtiInsertedAlert();
            }
        }
        else
        {
            long rowid = engReportDao.update(report);
            // On the update path a result below 1 counts as failure, so an update that touched no
            // row is logged as an error and sends no broadcast. The insert path only fails below
            // 0.
            if (rowid < 1)
            {
                Logger.error(logTag, "record not updated in EngineUtiReportTractor!");
            }
            else
            {
                Logger.debug(logTag, "record updated in EngineUtiReportTractor at row id: " + rowid);
                sendEngUtiInsertedAlert();
            }
        }
    }
    /**
     * Writes the harvest report for the message's own date from a combine monitor reply. If a
     * report for that combine and date exists with a later date and time than the message, the
     * method returns without writing. An equal or earlier stored time is overwritten with all
     * daily and total fields from MonitorCombineFields positions. So a stored time later in the
     * day than the message keeps the stored row, and a stored time earlier in the day is replaced.
     */
    public final void insertOrUpdateHarvestReportQ10(String date, String time, CombineMachine machine, long timestamp, String[] msgBodyArr)
    {
        String logTag = TAG;
        Logger.debug(logTag, "in insertOrUpdateHarvestReportQ10");
        CombineHarvestStore harvestStore = CombineHarvestStore.getInstance(context);

        HarvestReport harvestReport = harvestStore.findByCombineAndDate(machine, date);
        HarvestReport report;
        if (harvestReport == null)
        {
            report = new HarvestReport();
        }
        else
        {
            // keep the stored report when it is newer than this message
            if (DateUtils.isFirstDateTimeBefore(date, time, harvestReport.getDate(), harvestReport.getTime()))
            {
                Logger.warn(logTag, "in insertOrUpdateHarvestReportQ10. current harvest report old than present in database, so returning");
                return;
            }
            Logger.debug(logTag, "in insertOrUpdateHarvestReportQ10. current harvest report is not old, so will upload");
            report = harvestReport;
        }
        // The stored date and time are replaced by the message's, so the next age check compares
        // against this message.
        report.setDate(date);
        report.setTime(time);
        report.setTimestamp(timestamp);
        report.setMachineId(machine.getId());
        report.setTeleDevNo(machine.getTeleDevNo());

        String dailyHarvestDistStr = msgBodyArr[MessageFormat.MonitorCombineFields.DAILY_HARVEST_DIST.ordinal()];
        String dailyHarvestDist = SmsSender.parseHarvestDist(dailyHarvestDistStr);
        report.setDailyHarvestDist(dailyHarvestDist);

        String dailyHarvestTimeStr = msgBodyArr[MessageFormat.MonitorCombineFields.DAILY_HARVEST_TIME.ordinal()];
        String dailyHarvestTime = SmsSender.parseHarvestTime(dailyHarvestTimeStr);
        report.setDailyHarvestTime(dailyHarvestTime);

        String dailyManeuverDistStr = msgBodyArr[MessageFormat.MonitorCombineFields.DAILY_MANEUVER_DIST.ordinal()];
        String dailyManeuverDist = SmsSender.parseHarvestDist(dailyManeuverDistStr);
        report.setDailyManeuverDist(dailyManeuverDist);

        String dailyManeuverTimeStr = msgBodyArr[MessageFormat.MonitorCombineFields.DAILY_MANEUVER_TIME.ordinal()];
        String dailyManeuverTime = SmsSender.parseHarvestTime(dailyManeuverTimeStr);
        report.setDailyManeuverTime(dailyManeuverTime);

        String dailyTransportDistStr = msgBodyArr[MessageFormat.MonitorCombineFields.DAILY_TRANSPORT_DIST.ordinal()];
        String dailyTransportDist = SmsSender.parseHarvestDist(dailyTransportDistStr);
        report.setDailyTransportDist(dailyTransportDist);

        String dailyTransportTimeStr = msgBodyArr[MessageFormat.MonitorCombineFields.DAILY_TRANSPORT_TIME.ordinal()];
        String dailyTransportTime = SmsSender.parseHarvestTime(dailyTransportTimeStr);
        report.setDailyTransportTime(dailyTransportTime);

        String dailyWaitTimeStr = msgBodyArr[MessageFormat.MonitorCombineFields.DAILY_WAIT_TIME.ordinal()];
        String dailyWaitTime = SmsSender.parseHarvestTime(dailyWaitTimeStr);
        report.setDailyWaitTime(dailyWaitTime);

        String totalHarvestDistStr = msgBodyArr[MessageFormat.MonitorCombineFields.TOTAL_HARVEST_DIST.ordinal()];
        String totalHarvestDist = SmsSender.parseTotalDist(totalHarvestDistStr);
        report.setTotalHarvestDist(totalHarvestDist);

        String totalHarvestTimeStr = msgBodyArr[MessageFormat.MonitorCombineFields.TOTAL_HARVEST_TIME.ordinal()];
        String totalHarvestTime = SmsSender.parseTotalTime(totalHarvestTimeStr);
        report.setTotalHarvestTime(totalHarvestTime);

        String totalManeuverDistStr = msgBodyArr[MessageFormat.MonitorCombineFields.TOTAL_MANEUVER_DIST.ordinal()];
        String totalManeuverDist = SmsSender.parseTotalDist(totalManeuverDistStr);
        report.setTotalManeuverDist(totalManeuverDist);

        String totalManeuverTimeStr = msgBodyArr[MessageFormat.MonitorCombineFields.TOTAL_MANEUVER_TIME.ordinal()];
        String totalManeuverTime = SmsSender.parseTotalTime(totalManeuverTimeStr);
        report.setTotalManeuverTime(totalManeuverTime);

        String totalTransportDistStr = msgBodyArr[MessageFormat.MonitorCombineFields.TOTAL_TRANSPORT_DIST.ordinal()];
        String totalTransportDist = SmsSender.parseTotalDist(totalTransportDistStr);
        report.setTotalTransportDist(totalTransportDist);

        String totalTransportTimeStr = msgBodyArr[MessageFormat.MonitorCombineFields.TOTAL_TRANSPORT_TIME.ordinal()];
        String totalTransportTime = SmsSender.parseTotalTime(totalTransportTimeStr);
        report.setTotalTransportTime(totalTransportTime);

        String totalWaitTimeStr = msgBodyArr[MessageFormat.MonitorCombineFields.TOTAL_WAIT_TIME.ordinal()];
        String totalWaitTime = SmsSender.parseTotalTime(totalWaitTimeStr);
        report.setTotalWaitTime(totalWaitTime);

        // A successful insert or update sends the harvest broadcast, and a negative result only
        // logs. The early return above sends nothing.
        if (harvestReport == null)
        {
            long rowid = harvestStore.insert(report);
            if (rowid < 0)
            {
                Logger.error(logTag, "record not added in HarvestReport!");
            }
            else
            {
                Logger.debug(logTag, "record added in HarvestReport at row id: " + rowid);
                sendHarvestReportInsertedAlert();
            }
        }
        else
        {
            long rowid = harvestStore.update(report);
            if (rowid < 0)
            {
                Logger.error(logTag, "record not updated in HarvestReport!");
            }
            else
            {
                Logger.debug(logTag, "record updated in HarvestReport at row id: " + rowid);
                sendHarvestReportInsertedAlert();
            }
        }
    }
    /**
     * Applies the same insert-or-update rule as insertOrUpdateHarvestReportQ10, including the skip
     * when the stored report is newer, but reads its values from ReportFields positions of an E11
     * on/off report. Because both methods key by combine and date, an E11 report and a Q10 reply
     * for the same day update the same row, whichever is newer.
     */
    public final void insertOrUpdateHarvestReportE11(String date, String time, CombineMachine machine, long timestamp, String msgBodyArr[])
    {
        String logTag = TAG;
        CombineHarvestStore harvestStore = CombineHarvestStore.getInstance(context);
        HarvestReport harvestReport = harvestStore.findByCombineAndDate(machine, date);

        HarvestReport report;
        if (harvestReport == null)
        {
            report = new HarvestReport();
        }
        else
        {
            // keep the stored report when it is newer than this message
            if (DateUtils.isFirstDateTimeBefore(date, time, harvestReport.getDate(), harvestReport.getTime()))
            {
                Logger.warn(logTag, "in insertOrUpdateHarvestReportE11. current harvest report old than present in database, so returning");
                return;
            }
            Logger.debug(logTag, "in insertOrUpdateHarvestReportE11. current harvest report is not old, so will upload");
            report = harvestReport;
        }
        report.setDate(date);
        report.setTime(time);
        report.setTimestamp(timestamp);
        report.setMachineId(machine.getId());
        report.setTeleDevNo(machine.getTeleDevNo());

        String dailyHarvestDistStr = msgBodyArr[MessageFormat.ReportFields.DAILY_HARVEST_DIST.ordinal()];
        String dailyHarvestDist = SmsSender.parseHarvestDist(dailyHarvestDistStr);
        report.setDailyHarvestDist(dailyHarvestDist);

        String dailyHarvestTimeStr = msgBodyArr[MessageFormat.ReportFields.DAILY_HARVEST_TIME.ordinal()];
        String dailyHarvestTime = SmsSender.parseHarvestTime(dailyHarvestTimeStr);
        report.setDailyHarvestTime(dailyHarvestTime);

        String dailyManeuverDistStr = msgBodyArr[MessageFormat.ReportFields.DAILY_MANEUVER_DIST.ordinal()];
        String dailyManeuverDist = SmsSender.parseHarvestDist(dailyManeuverDistStr);
        report.setDailyManeuverDist(dailyManeuverDist);

        String dailyManeuverTimeStr = msgBodyArr[MessageFormat.ReportFields.DAILY_MANEUVER_TIME.ordinal()];
        String dailyManeuverTime = SmsSender.parseHarvestTime(dailyManeuverTimeStr);
        report.setDailyManeuverTime(dailyManeuverTime);

        String dailyTransportDistStr = msgBodyArr[MessageFormat.ReportFields.DAILY_TRANSPORT_DIST.ordinal()];
        String dailyTransportDist = SmsSender.parseHarvestDist(dailyTransportDistStr);
        report.setDailyTransportDist(dailyTransportDist);

        String dailyTransportTimeStr = msgBodyArr[MessageFormat.ReportFields.DAILY_TRANSPORT_TIME.ordinal()];
        String dailyTransportTime = SmsSender.parseHarvestTime(dailyTransportTimeStr);
        report.setDailyTransportTime(dailyTransportTime);

        String dailyWaitTimeStr = msgBodyArr[MessageFormat.ReportFields.DAILY_WAIT_TIME.ordinal()];
        String dailyWaitTime = SmsSender.parseHarvestTime(dailyWaitTimeStr);
        report.setDailyWaitTime(dailyWaitTime);

        String totalHarvestDistStr = msgBodyArr[MessageFormat.ReportFields.TOTAL_HARVEST_DIST.ordinal()];
        String totalHarvestDist = SmsSender.parseTotalDist(totalHarvestDistStr);
        report.setTotalHarvestDist(totalHarvestDist);

        String totalHarvestTimeStr = msgBodyArr[MessageFormat.ReportFields.TOTAL_HARVEST_TIME.ordinal()];
        String totalHarvestTime = SmsSender.parseTotalTime(totalHarvestTimeStr);
        report.setTotalHarvestTime(totalHarvestTime);

        String totalTransportDistStr = msgBodyArr[MessageFormat.ReportFields.TOTAL_TRANSPORT_DIST.ordinal()];
        String totalTransportDist = SmsSender.parseTotalDist(totalTransportDistStr);
        report.setTotalTransportDist(totalTransportDist);

        String totalTransportTimeStr = msgBodyArr[MessageFormat.ReportFields.TOTAL_TRANSPORT_TIME.ordinal()];
        String totalTransportTime = SmsSender.parseTotalTime(totalTransportTimeStr);
        report.setTotalTransportTime(totalTransportTime);

        String totalManeuverDistStr = msgBodyArr[MessageFormat.ReportFields.TOTAL_MANEUVER_DIST.ordinal()];
        String totalManeuverDist = SmsSender.parseTotalDist(totalManeuverDistStr);
        report.setTotalManeuverDist(totalManeuverDist);

        String totalManeuverTimeStr = msgBodyArr[MessageFormat.ReportFields.TOTAL_MANEUVER_TIME.ordinal()];
        String totalManeuverTime = SmsSender.parseTotalTime(totalManeuverTimeStr);
        report.setTotalManeuverTime(totalManeuverTime);

        String totalWaitTimeStr = msgBodyArr[MessageFormat.ReportFields.TOTAL_WAIT_TIME.ordinal()];
        String totalWaitTime = SmsSender.parseTotalTime(totalWaitTimeStr);
        report.setTotalWaitTime(totalWaitTime);

        if (harvestReport == null)
        {
            long rowid = harvestStore.insert(report);
            if (rowid < 0)
            {
                Logger.error(logTag, "record not added in HarvestReport!");
            }
            else
            {
                Logger.debug(logTag, "record added in HarvestReport at row id: " + rowid);
                sendHarvestReportInsertedAlert();
            }
        }
        else
        {
            long rowid = harvestStore.update(report);
            if (rowid < 0)
            {
                Logger.error(logTag, "record not updated in HarvestReport!");
            }
            else
            {
                Logger.debug(logTag, "record updated in HarvestReport at row id: " + rowid);
                sendHarvestReportInsertedAlert();
            }
        }
    }
    /**
     * Publishes the responding machine through the static AppState.i11ResponseMachine and then
     * sends a local broadcast with no extras. Receivers read the machine from that field, so it
     * must be set first. A later I11 reply overwrites the field, and a receiver that reads late
     * sees the newer machine.
     */
    public final void sendI11SuccessBroadcast(Machine machine)
    {
        String logTag = TAG;
        Logger.debug(logTag, "in sendI11SuccessBroadcast");

        Intent workReportAdded = new Intent("jd.1ii_received_action");
        AppState.i11ResponseMachine = machine;
        boolean broadcastSent = LocalBroadcastManager.getInstance(context).sendBroadcast(workReportAdded);
        Logger.debug(logTag, "in sendWorkReportAddBroadcast. broadcastSent: "+ broadcastSent);
    }
    /**
     * Same pattern for the Q2 settings-add reply: the machine goes into AppState.q2ResponseMachine
     * before the broadcast is sent, and a later reply replaces it.
     */
    public final void sendQ2SuccessBroadcast(Machine machine)
    {
        String logTag = TAG;
        Logger.debug(logTag, "in sendQ2SuccessBroadcast");

        Intent workReportAdded = new Intent("jd.q2_received_action");
        AppState.q2ResponseMachine = machine;
        boolean broadcastSent = LocalBroadcastManager.getInstance(context).sendBroadcast(workReportAdded);
        Logger.debug(logTag, "in sendWorkReportAddBroadcast. broadcastSent: "+ broadcastSent);
    }
    /**
     * Writes the combine engine utilisation report for the message's date from an E11 report, with
     * four daily values and four cumulative values. The cumulative values use the combine-specific
     * parser, parseCombineCumulativeEngineUtil. A stored report that is newer than the message is
     * kept unchanged. A successful insert or update sends the engine utilisation broadcast, and
     * failure on either path is a result below 0.
     */
    public final void insertOrUpdateEngUtiReportE11(String date, String time, CombineMachine machine, long timestamp, String[] msgBodyArr)
    {
        String logTag = TAG;
        Logger.debug(logTag, "in insertOrUpdateEngUtiReportE11");
        EngineUtilizationReportDao engineUtilizationReportDao = EngineUtilizationReportDao.getInstance(context);
        EngineUtiReport engineUtilizationReport = engineUtilizationReportDao.findByCombineAndDate(machine, date);
        EngineUtiReport report;
        if (engineUtilizationReport == null)
        {
            report = new EngineUtiReport();
        }
        else
        {
            // keep the stored report when it is newer than this message
            if (DateUtils.isFirstDateTimeBefore(date, time, engineUtilizationReport.getDate(), engineUtilizationReport.getTime()))
            {
                Logger.warn(logTag, "in insertOrUpdateEngUtiReportE11. current eng uti report old than present in database, so returning");
                return;
            }
            Logger.debug(logTag, "in insertOrUpdateEngUtiReportE11. current eng uti report is not old, so will upload");
            report = engineUtilizationReport;
        }
        report.setDate(date);
        report.setTime(time);
        report.setTimestamp(timestamp);
        report.setMachineId(machine.getId());
        report.setTeleDevNo(machine.getTeleDevNo());

        String dailyUtilisation1Str = msgBodyArr[MessageFormat.ReportFields.DAILY_ENGINE_UTILIZATION_0_900.ordinal()];
        String dailyUtilisation1 = SmsSender.parseEngineUtil(dailyUtilisation1Str);
        report.setEngineUtil1(dailyUtilisation1);

        String dailyUtilisation2Str = msgBodyArr[MessageFormat.ReportFields.DAILY_ENGINE_UTILIZATION_900_1500.ordinal()];
        String dailyUtilisation2 = SmsSender.parseEngineUtil(dailyUtilisation2Str);
        report.setEngineUtil2(dailyUtilisation2);

        String dailyUtilisation3Str = msgBodyArr[MessageFormat.ReportFields.DAILY_ENGINE_UTILIZATION_1500_2000.ordinal()];
        String dailyUtilisation3 = SmsSender.parseEngineUtil(dailyUtilisation3Str);
        report.setEngineUtil3(dailyUtilisation3);

        String dailyUtilisation4Str = msgBodyArr[MessageFormat.ReportFields.DAILY_ENGINE_UTILIZATION_2000_3000.ordinal()];
        String dailyUtilisation4 = SmsSender.parseEngineUtil(dailyUtilisation4Str);
        report.setEngineUtil4(dailyUtilisation4);

        String cumulativeUtilisation1Str = msgBodyArr[MessageFormat.ReportFields.CUMULATIVE_ENGINE_UTILIZATION_0_900.ordinal()];
        String cumulativeUtilisation1 = SmsSender.parseCombineCumulativeEngineUtil(cumulativeUtilisation1Str);
        report.setCumulativeEngineUtil1(cumulativeUtilisation1);

        String cumulativeUtilisation2Str = msgBodyArr[MessageFormat.ReportFields.CUMULATIVE_ENGINE_UTILIZATION_900_1500.ordinal()];
        String cumulativeUtilisation2 = SmsSender.parseCombineCumulativeEngineUtil(cumulativeUtilisation2Str);
        report.setCumulativeEngineUtil2(cumulativeUtilisation2);

        String cumulativeUtilisation3Str = msgBodyArr[MessageFormat.ReportFields.CUMULATIVE_ENGINE_UTILIZATION_1500_2000.ordinal()];
        String cumulativeUtilisation3 = SmsSender.parseCombineCumulativeEngineUtil(cumulativeUtilisation3Str);
        report.setCumulativeEngineUtil3(cumulativeUtilisation3);

        String cumulativeUtilisation4Str = msgBodyArr[MessageFormat.ReportFields.CUMULATIVE_ENGINE_UTILIZATION_2000_3000.ordinal()];
        String cumulativeUtilisation4 = SmsSender.parseCombineCumulativeEngineUtil(cumulativeUtilisation4Str);
        report.setCumulativeEngineUtil4(cumulativeUtilisation4);

        // The original lookup result chooses the path, so a new report is inserted and an existing
        // one updated in place under its own row.
        if (engineUtilizationReport == null)
        {
            long rowIdOfEngUtiRepInserted  = engineUtilizationReportDao.insert(report);
            if (rowIdOfEngUtiRepInserted < 0)
            {
                Logger.error(logTag, "record not added in EngineUtiReport!");
            }
            else
            {
                Logger.debug(logTag, "record added in EngineUtiReport at row id: " + rowIdOfEngUtiRepInserted);
                sendEngUtiInsertedAlert();
            }
        }
        else
        {
            long rowIdOfEngUtiRepInserted  = engineUtilizationReportDao.update(report);
            if (rowIdOfEngUtiRepInserted < 0)
            {
                Logger.error(logTag, "record not updated in EngineUtiReport!");
            }
            else
            {
                Logger.debug(logTag, "record updated in EngineUtiReport at row id: " + rowIdOfEngUtiRepInserted);
                sendEngUtiInsertedAlert();
            }
        }
    }
    /**
     * Tractor version for E11 reports. It reads seven daily and seven cumulative utilisation
     * values from TractorFields positions and writes them to the tractor report table, with the
     * same skip when a newer report is stored. This variant also stores the machine name. On
     * update a result below 1 counts as failure, as in the nightly method.
     */
    public final void insertOrUpdateEngUtiReportTractorE11(String date, String time, Machine machine, long timestamp, String[] msgBodyArr)
    {
        String logTag = TAG;
        TractorDataRepository tractorEngineUtiReportStore = TractorDataRepository.getInstance(context);
        EngineUtiReport engineUtilizationReport = tractorEngineUtiReportStore.findByCombineAndDate(machine, date);

        EngineUtiReport report;
        if (engineUtilizationReport == null)
        {
            report = new EngineUtiReport();
        }
        else
        {
            // keep the stored report when it is newer than this message
            if (DateUtils.isFirstDateTimeBefore(date, time, engineUtilizationReport.getDate(), engineUtilizationReport.getTime()))
            {
                Logger.warn(logTag, "in insertOrUpdateEngUtiReportE11. current eng uti report old than present in database, so returning");
                return;
            }
            Logger.debug(logTag, "in insertOrUpdateEngUtiReportE11. current eng uti report is not old, so will upload");
            report = engineUtilizationReport;
        }
        report.setDate(date);
        report.setTime(time);
        report.setTimestamp(timestamp);
        report.setMachineId(machine.getId());
        report.setMachineName(machine.getName());
        report.setTeleDevNo(machine.getTeleDevNo());

        String engineUtilisation1Str = msgBodyArr[MessageFormat.TractorFields.ENGINE_UTILISATION_1.ordinal()];
        String engineUtilisation1 = SmsSender.parseEngineUtil(engineUtilisation1Str);
        report.setEngineUtil1(engineUtilisation1);

        String engineUtilisation2Str = msgBodyArr[MessageFormat.TractorFields.ENGINE_UTILISATION_2.ordinal()];
        String engineUtilisation2 = SmsSender.parseEngineUtil(engineUtilisation2Str);
        report.setEngineUtil2(engineUtilisation2);

        String engineUtilisation3Str = msgBodyArr[MessageFormat.TractorFields.ENGINE_UTILISATION_3.ordinal()];
        String engineUtilisation3 = SmsSender.parseEngineUtil(engineUtilisation3Str);
        report.setEngineUtil3(engineUtilisation3);

        String engineUtilisation4Str = msgBodyArr[MessageFormat.TractorFields.ENGINE_UTILISATION_4.ordinal()];
        String engineUtilisation4 = SmsSender.parseEngineUtil(engineUtilisation4Str);
        report.setEngineUtil4(engineUtilisation4);

        String engineUtilisation5Str = msgBodyArr[MessageFormat.TractorFields.ENGINE_UTILISATION_5.ordinal()];
        String engineUtilisation5 = SmsSender.parseEngineUtil(engineUtilisation5Str);
        report.setEngineUtil5(engineUtilisation5);

        String engineUtilisation6Str = msgBodyArr[MessageFormat.TractorFields.ENGINE_UTILISATION_6.ordinal()];
        String engineUtilisation6 = SmsSender.parseEngineUtil(engineUtilisation6Str);
        report.setEngineUtil6(engineUtilisation6);

        String engineUtilisation7Str = msgBodyArr[MessageFormat.TractorFields.ENGINE_UTILISATION_7.ordinal()];
        String engineUtilisation7 = SmsSender.parseEngineUtil(engineUtilisation7Str);
        report.setEngineUtil7(engineUtilisation7);

        String cumulativeUtilisation1Str = msgBodyArr[MessageFormat.TractorFields.CUMULATIVE_ENGINE_UTILISATION_1.ordinal()];
        String cumulativeUtilisation1 = SmsSender.parseCumulativeEngineUtil(cumulativeUtilisation1Str);
        report.setCumulativeEngineUtil1(cumulativeUtilisation1);

        String cumulativeUtilisation2Str = msgBodyArr[MessageFormat.TractorFields.CUMULATIVE_ENGINE_UTILISATION_2.ordinal()];
        String cumulativeUtilisation2 = SmsSender.parseCumulativeEngineUtil(cumulativeUtilisation2Str);
        report.setCumulativeEngineUtil2(cumulativeUtilisation2);

        String cumulativeUtilisation3Str = msgBodyArr[MessageFormat.TractorFields.CUMULATIVE_ENGINE_UTILISATION_3.ordinal()];
        String cumulativeUtilisation3 = SmsSender.parseCumulativeEngineUtil(cumulativeUtilisation3Str);
        report.setCumulativeEngineUtil3(cumulativeUtilisation3);

        String cumulativeUtilisation4Str = msgBodyArr[MessageFormat.TractorFields.CUMULATIVE_ENGINE_UTILISATION_4.ordinal()];
        String cumulativeUtilisation4 = SmsSender.parseCumulativeEngineUtil(cumulativeUtilisation4Str);
        report.setCumulativeEngineUtil4(cumulativeUtilisation4);

        String cumulativeUtilisation5Str = msgBodyArr[MessageFormat.TractorFields.CUMULATIVE_ENGINE_UTILISATION_5.ordinal()];
        String cumulativeUtilisation5 = SmsSender.parseCumulativeEngineUtil(cumulativeUtilisation5Str);
        report.setCumulativeEngineUtil5(cumulativeUtilisation5);

        String cumulativeUtilisation6Str = msgBodyArr[MessageFormat.TractorFields.CUMULATIVE_ENGINE_UTILISATION_6.ordinal()];
        String cumulativeUtilisation6 = SmsSender.parseCumulativeEngineUtil(cumulativeUtilisation6Str);
        report.setCumulativeEngineUtil6(cumulativeUtilisation6);

        String cumulativeUtilisation7Str = msgBodyArr[MessageFormat.TractorFields.CUMULATIVE_ENGINE_UTILISATION_7.ordinal()];
        String cumulativeUtilisation7 = SmsSender.parseCumulativeEngineUtil(cumulativeUtilisation7Str);
        report.setCumulativeEngineUtil7(cumulativeUtilisation7);

        if (engineUtilizationReport == null)
        {
            long rowIdOfEngUtiRepInserted  = tractorEngineUtiReportStore.insert(report);
            if (rowIdOfEngUtiRepInserted < 0)
            {
                Logger.error(logTag, "record not added in EngineUtiReportTractor!");
            }
            else
            {
                Logger.debug(logTag, "record added in EngineUtiReportTractor at row id: " + rowIdOfEngUtiRepInserted);
                sendEngUtiInsertedAlert();
            }
        }
        else
        {
            long rowIdOfEngUtiRepUpdated  = tractorEngineUtiReportStore.update(report);
            if (rowIdOfEngUtiRepUpdated < 1)
            {
                Logger.error(logTag, "record not updated in EngineUtiReportTractor!");
            }
            else
            {
                Logger.debug(logTag, "record updated in EngineUtiReportTractor at row id: " + rowIdOfEngUtiRepUpdated);
                sendEngUtiInsertedAlert();
            }
        }
    }
    /**
     * Handles a track reply that carries one position. The position is stored first, and the reply
     * is published to the shared fleet-track state only if that insert succeeds. Publishing raises
     * the B1 flag, puts a location record in the machine-id and device-number maps, and adds the
     * device number to the Q10 response collection. Each shared collection is updated only when it
     * is non-null. Exceptions in this step are logged and do not undo the stored location.
     */
    public final void parseB1TrackResponse(String msgString, String senderNo)
    {
        String[] msgStringArr = msgString.split(",");

        int INDEX_DATE = MessageFormat.TrackFields.DATE.ordinal();
        String date = msgStringArr[INDEX_DATE];

        int INDEX_TIME = MessageFormat.TrackFields.TIME.ordinal();
        String time = msgStringArr[INDEX_TIME];

        long timestamp = DateUtils.toUnixTime(date, time);


        int INDEX_LATITUDE = MessageFormat.TrackFields.LATITUDE.ordinal();
        String strLatitudeOrig  = msgStringArr[INDEX_LATITUDE];
        double latitude = SmsSender.parseCoordinate(strLatitudeOrig);

        int INDEX_LONGITUDE = MessageFormat.TrackFields.LONGITUDE.ordinal();
        String strLongitudeOrig  = msgStringArr[INDEX_LONGITUDE];
        double longitude = SmsSender.parseCoordinate(strLongitudeOrig);

        Machine machine = machineStore.findByTeleDevNo(senderNo);

        // insertLocation builds and inserts its own record. The record built below is a separate
        // copy that holds the same values for the shared collections.
        boolean locationAdded = insertLocation(latitude, longitude, date, time, senderNo, timestamp, machine.getId(), machine.getName());
        String logTag = TAG;
        if (locationAdded)
        {
            Logger.debug(logTag, "in parseB1_TrackResponseMsg. location inserted");
            try
            {
                // Raised as soon as the insert succeeded, even when none of the collections below
                // exist.
                AppState.b1ResponseReceived = true;
                DateTimeRecord locationQ10 = null;
                if (isTractor)
                {
                    locationQ10 = new DateTimeRecord();
                }
                else if (isCombine)
                {
                    locationQ10 = new DateTimeRecord();
                }
                locationQ10.setLatitude(latitude);
                locationQ10.setLongitude(longitude);
                locationQ10.setDate(date);
                locationQ10.setTime(time);
                locationQ10.setTeleDevNo(senderNo);
                locationQ10.setMachineId(machine.getId());
                locationQ10.setMachineName(machine.getName());
                locationQ10.setTimestamp(timestamp);

                // Keyed by machine id, so a newer reply for the same machine replaces the earlier
                // location.
                if (AppState.machineLocations != null)
                {
                    AppState.machineLocations.put(machine.getId(), locationQ10);
                    Logger.debug(logTag, "in parseB1_TrackResponseMsg. location put in ETController.hashMap_MachineId_MachineLocation_Fleet_Track");
                }

                // Added without a contains check, unlike the Q3 collection, so repeated replies
                // from one device can add its number again if this collection keeps duplicates.
                if (AppState.q10ResponseIds != null)
                {
                    AppState.q10ResponseIds.add(machine.getTeleDevNo());
                    Logger.debug(logTag, "in parseB1_TrackResponseMsg. " +
                            "Tele_device_no: " + machine.getTeleDevNo()+" added in " +
                            "ETController.teleDevListForWhoQ10QueryResponseReceived");
                }

                if (AppState.teleDevLocations != null)
                {
                    AppState.teleDevLocations.put(machine.getTeleDevNo(), locationQ10);
                    Logger.debug(logTag, "in parseB1_TrackResponseMsg. location put in ETController.hashMapTeleDevNoLocationForThoseQ10QueryResponseReceived for telDevNo: "+machine.getTeleDevNo());
                }
            }
            catch (Exception e)
            {
                Logger.error(TAG, "Not able to update FLAG_Q10_QUERY_RESPONSE_RECEIVED"+" flag in ETController regarding Q10(B1) response" +
                        " message flag!");
                e.printStackTrace();
            }
        }
        else
        {
            Logger.error(TAG, "in parseB1_TrackResponseMsg. location not inserted");
        }
    }
    /**
     * Handles a trace reply carrying a series of positions for one machine. The first field is the
     * date, positions follow as triples, and the field before the last is a time that is stored on
     * the machine as its last trace time. The machine row is updated first. Only if at least one
     * row is affected are the trace points built, inserted into the location table and published
     * in the shared trace collections. A single point that fails to insert is logged and the loop
     * goes on.
     */
    public final void parseQ3TraceReceived(String msgBody, String senderNo)
    {
        String logTag = TAG;
        Logger.debug(logTag, "in parseQ3_TraceReceivedSMS");
        String msgBodyArr[] = msgBody.split(",");
        StringBuilder msgBodyStringBuilder = new StringBuilder(msgBodyArr[0]);
        // a short date gets the century inserted
        if (msgBodyStringBuilder.length() < 8)
        {
            // For a six-character value the two characters go after the fourth, giving eight, so
            // "abcdef" becomes "abcd20ef". A value shorter than four characters makes insert
            // throw, and the reply is then lost in processMessage's catch.
            msgBodyStringBuilder.insert(4, "20");
        }
        String date = msgBodyStringBuilder.toString();

        // The second-to-last field is the reply time; with nine fields it is index 7. Two zeros
        // are appended, so a four-character time becomes six characters.
        int INDEX_VAL_TIME = msgBodyArr.length - 2;

        String time = msgBodyArr[INDEX_VAL_TIME]+"00";
        long timestamp = DateUtils.toUnixTime(date, time);

        Machine machine;
        machine = machineStore.findByTeleDevNo(senderNo);

        String machineName = machine.getName();
        int machineId = machine.getId();

        // All three last-trace fields come from the reply, not from the current clock.
        machine.setLastTraceDate(date);
        machine.setLastTraceTime(time);
        machine.setLastTraceTimestamp(timestamp);
        long numberOfAffectedRowsMachine = machineStore.update(machine);
        // Success here needs at least one affected row. Otherwise no point of this trace is stored
        // or published.
        if (numberOfAffectedRowsMachine < 1)
        {
            Logger.error(logTag, "record not added in Machine!");
        }
        else
        {
            try
            {
                // Initial capacity only. Nine fields give a capacity of three, while the loop
                // below adds two points.
                ArrayList<DateTimeRecord> locationList = new ArrayList<>(((msgBodyArr.length)/3));
                LocationDao locationDao = null;
                DateTimeRecord location = null;

                // entries come in triples of latitude, longitude and time
                for (int i = 1; i < msgBodyArr.length-2; i=i+3)
                {
                    // The loop stops before the last two fields. With nine fields, i takes 1 and 4
                    // and reads fields 1 to 6 as two triples, and i = 7 fails the test 7 < 7.
                    // Unlike single-position messages, each parsed coordinate here is multiplied
                    // by ten.
                    double latitude = SmsSender.parseCoordinate(msgBodyArr[i])*10;
                    double longitude = SmsSender.parseCoordinate(msgBodyArr[i+1])*10;

                    String time1 = msgBodyArr[i+2];
                    // A point time shorter than five characters gets two zeros appended, so "1230"
                    // becomes "123000"; a time of five or more characters is kept as it is.
                    if (time1.length() < 5)
                    {
                        time1+="00";
                    }

                    // The table is chosen inside the loop, but the choice depends only on the type
                    // flags, so every point of one reply goes to the same table.
                    if (isTractor)
                    {
                        location = new DateTimeRecord();
                        locationDao = CombineLocationDao.getInstance(context);
                    }
                    else if (isCombine)
                    {
                        location = new DateTimeRecord();
                        locationDao = CombineSettingsDb.getInstance(context);
                    }

                    location.setLatitude(latitude);
                    location.setLongitude(longitude);
                    location.setDate(date);
                    location.setTime(time1);
                    location.setTeleDevNo(senderNo);
                    location.setMachineId(machineId);
                    location.setMachineName(machineName);
                    location.setTimestamp((DateUtils.toUnixTime(date, time1)));
                    // Location type 1 sets these rows apart from the type-0 rows written by
                    // insertLocationRecord. All points share the reply's date, and only their
                    // times differ.
                    location.setLocationType(1);
                    locationList.add(location);
                }
                // Points are inserted only after the whole list is built. A parse exception on any
                // triple therefore stores none of them, while the machine's trace fields are
                // already saved.
                for (DateTimeRecord locationRecord : locationList)
                {
                    if (locationDao.insert(locationRecord) < 0)
                    {
                        Logger.error(TAG, "record not added in Location in for");
                    }
                }
                // The whole list is published under the machine id, so a later trace for the same
                // machine replaces the earlier one.
                if (AppState.q3LocationsByMachineIdFleetTrace != null)
                {
                    AppState.q3LocationsByMachineIdFleetTrace.put(machine.getId(), locationList);
                    Logger.debug(logTag, "in parseQ3_TraceReceivedSMS. location put in ETController.hashMap_TractorId_Q3TractorLocationList_Fleet_Trace");
                }
                else
                {
                    Logger.debug(logTag, "in parseQ3_TraceReceivedSMS. ETController.hashMap_MachineId_Q3MachineLocationList_Fleet_Trace null");
                }

                if (AppState.teleDevListForWhoQ3QueryResponseReceived != null)
                {
                    // The test uses senderNo but adds the machine's stored number. Because the
                    // corrected sender is either that stored number or a case-insensitive exact
                    // match of it, the two strings can differ only in letter case.
                    if (!AppState.teleDevListForWhoQ3QueryResponseReceived.contains(senderNo))
                    {
                        AppState.teleDevListForWhoQ3QueryResponseReceived.add(machine.getTeleDevNo());
                        Logger.debug(logTag, "in parseQ3_TraceReceivedSMS. " + machine.getTeleDevNo() + " added in " + "ETController.teleDevListForWhoQ3QueryResponseReceived");
                    }
                }
                else
                {
                    Logger.debug(logTag, "in parseQ3_TraceReceivedSMS. ETController.teleDevListForWhoQ3QueryResponseReceived null");
                }

                if (AppState.machineTraceLocations != null)
                {
                    AppState.machineTraceLocations.put(machine.getTeleDevNo(), locationList);
                    Logger.debug(logTag, "in parseQ3_TraceReceivedSMS. locationList put in ETController.hashMapTeleDevNoLocationForThoseQ3QueryResponseReceived for "+machine.getTeleDevNo());
                }
                else
                {
                    Logger.debug(logTag, "in parseQ3_TraceReceivedSMS. ETController.hashMapTeleDevNoLocationForThoseQ3QueryResponseReceived null");
                }
            }
            catch (Exception e)
            {
                Logger.error(logTag, "Not able to update FLAG_Q10_QUERY_RESPONSE_RECEIVED flag in ETController" +
                        " regarding Q10 response message flag!");
                e.printStackTrace();
            }
        }
    }
    /**
     * Records the reply to a settings-add request through setQFlag, in the same way as the I11
     * handlers. On an update result that is not negative, the status goes to AppState and the Q2
     * broadcast publishes the machine. The position is stored in every case.
     */
    public final void parseQ2SettingAddSms(String msgBody, String senderNo)
    {
        String logTag = TAG;
        Logger.debug(logTag, "in parseQ2_ReceiveSettingAddSMS");

        String msgBodyArr[] = msgBody.split(",");
        int INDEX_DATE = MessageFormat.SettingAddFields.DATE.ordinal();
        String date = msgBodyArr[INDEX_DATE];

        int INDEX_TIME = MessageFormat.SettingAddFields.TIME.ordinal();
        String time = msgBodyArr[INDEX_TIME];

        long timestamp = DateUtils.toUnixTime(date, time);

        int INDEX_LATITUDE = MessageFormat.SettingAddFields.LATITUDE.ordinal();
        String strLatitudeOrig  = msgBodyArr[INDEX_LATITUDE];
        double latitude = SmsSender.parseCoordinate(strLatitudeOrig);

        int INDEX_LONGITUDE = MessageFormat.SettingAddFields.LONGITUDE.ordinal();
        String strLongitudeOrig  = msgBodyArr[INDEX_LONGITUDE];
        double longitude = SmsSender.parseCoordinate(strLongitudeOrig);

        Machine machine = machineStore.findByTeleDevNo(senderNo);
        String machineName = machine.getName();
        int machineId = machine.getId();

        int INDEX_RESPONSE_STATUS = MessageFormat.SettingAddFields.FLAG_RESPONSE_SETTING_CHANGE.ordinal();
        Integer responseStatusQ2 = Integer.parseInt(msgBodyArr[INDEX_RESPONSE_STATUS]);
        Logger.debug(logTag, "flagResponseQ2: "+ responseStatusQ2);
        // The flag is set on the in-memory machine before the update, so a failed update leaves
        // the table unchanged but this object already carries the new status.
        machine.setQFlag(responseStatusQ2);
        Logger.debug(logTag, "in parseQ2_ReceiveSettingAddSMS. tractor.setFlag_response_Q_setting_change changed to: "+ responseStatusQ2);
        long rowIDOfUpdatedRowMachine = machineStore.update(machine);

        Logger.debug(logTag, "in parseQ2_ReceiveSettingAddSMS. rowIDOfUpdatedRowMachine: "+ rowIDOfUpdatedRowMachine);
        if (rowIDOfUpdatedRowMachine < 0)
        {
            Logger.error(logTag, "record not updated in Machine!");
        }
        else
        {
            Logger.debug(logTag, machine.getQFlag() + "record updated in Machine at row id: " + rowIDOfUpdatedRowMachine);

            AppState.getInstance().setQ2ResponseFlag(responseStatusQ2);
            sendQ2SuccessBroadcast(machine);
        }
        insertLocation(latitude, longitude, date, time, senderNo, timestamp, machineId, machineName);
    }
    /**
     * Records the time zone synchronisation status. The status is stored with setFlagQ5. When the
     * machine update is not negative, the status is copied to AppState and reported to the user as
     * a toast: 0 shows a sync-problem message, 1 a synchronised message, and 2 an
     * already-synchronised message. Any other value shows nothing. Unlike most handlers, this one
     * stores no location.
     */
    public final void parseQ5TimeZoneStatus(String msgBody, String senderNo)
    {
        String logTag = TAG;
        Logger.debug(logTag, "in parseQ5_TimeZone_Status");

        String msgBodyArr[] = msgBody.split(",");
        int INDEX_DATE = MessageFormat.Q5Fields.DATE.ordinal();
        String date = msgBodyArr[INDEX_DATE];

        int INDEX_TIME = MessageFormat.Q5Fields.TIME.ordinal();
        String time = msgBodyArr[INDEX_TIME];

        int INDEX_TIMEZONE = MessageFormat.Q5Fields.TIMEZONE.ordinal();
        String timeZone = msgBodyArr[INDEX_TIMEZONE];
        long timestamp = DateUtils.toUnixTime(date, time);

        Machine machine = machineStore.findByTeleDevNo(senderNo);
        String machineName = machine.getName();
        int machineId = machine.getId();

        int INDEX_RESPONSE_STATUS = MessageFormat.Q5Fields.RESPONSE_STATUS.ordinal();
        Integer responseStatusQ5 = Integer.parseInt(msgBodyArr[INDEX_RESPONSE_STATUS]);
        Logger.debug(logTag, "flagResponseQ5: "+ responseStatusQ5);
        machine.setFlagQ5(responseStatusQ5);

        long rowIDOfUpdatedRowMachine = machineStore.update(machine);

        Logger.debug(logTag, "in parseQ5_status. rowIDOfUpdatedRowMachine: "+ rowIDOfUpdatedRowMachine);
        if (rowIDOfUpdatedRowMachine < 0)
        {
            Logger.error(logTag, "record not updated in Machine!");
        }
        else
        {
            Logger.debug(logTag, machine.getFlagQ5() + "record updated in Machine at row id: " + rowIDOfUpdatedRowMachine);

            AppState.getInstance().setQ5Status(responseStatusQ5);
            // The toast is posted to a Handler on the main looper, so it is created and shown on
            // the main thread rather than on the service's worker thread. The runnable reads the
            // machine and the status captured from this call.
            new Handler(getMainLooper()).post(new Runnable()
            {
                @Override
                public void run()
                {
                    // responseStatusQ5 is an Integer compared with int literals, so it is unboxed
                    // for each test.
                    if (responseStatusQ5 == 0)
                    {
                        Toast.makeText(getContext(SMSIntentService.this), "Time Zone sync problem occurred for "+machine.getName(), Toast.LENGTH_SHORT).show();
                    }
                    else if (responseStatusQ5 == 1)
                    {
                        Toast.makeText(getContext(SMSIntentService.this), "Time Zone synchronized for "+machine.getName(), Toast.LENGTH_SHORT).show();
                    }
                    else if (responseStatusQ5 == 2)
                    {
                        Toast.makeText(getContext(SMSIntentService.this), "Time Zone was already synchronized for "+machine.getName(), Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
    }
    /**
     * Handles a monitor reply from a tractor. The machine row is refreshed with live readings:
     * engine rpm, coolant temperature, fuel level, engine hours, job and service timers,
     * cumulative acres, position and reply time. The engine utilisation report for the reply's
     * date is then inserted or overwritten with no age check. Finally the position is stored and,
     * on success, published in the shared fleet-track collections. Unlike most lookups here, a
     * sender with no machine row is checked for and ends the method early.
     */
    public final void parseQ10MonitorTractor(String msgBody, String senderNo)
    {
        String[] msgBodyArr = msgBody.split(",");
        int INDEX_DATE = MessageFormat.MonitorTractorFields.DATE.ordinal();
        String date = msgBodyArr[INDEX_DATE];

        int INDEX_TIME = MessageFormat.MonitorTractorFields.TIME.ordinal();
        String time = msgBodyArr[INDEX_TIME];

        long timestamp = DateUtils.toUnixTime(date, time);

        Machine machine = machineStore.findByTeleDevNo(senderNo);
        if (machine == null)
        {
            Logger.error(TAG, "parseQ10_Monitor_Tractor machine is null or empty");
            return;
        }

        int INDEX_ENGINE_RPM_VALUE = MessageFormat.MonitorTractorFields.ENGINE_RPM_VALUE.ordinal();
        String engineRpm = msgBodyArr[INDEX_ENGINE_RPM_VALUE];
        machine.setEngineRpm(engineRpm);

        int INDEX_ENGINE_COOLANT_TEMP = MessageFormat.MonitorTractorFields.ENGINE_COOLANT_TEMP.ordinal();
        String engineCoolantTemp = msgBodyArr[INDEX_ENGINE_COOLANT_TEMP];
        machine.setEngineCoolantTemp(engineCoolantTemp);

        int FUEL_LEVEL = MessageFormat.MonitorTractorFields.FUEL_LEVEL.ordinal();
        String fuelLevel = msgBodyArr[FUEL_LEVEL];
        machine.setFuelLevel(fuelLevel);

        int INDEX_ENGINE_HOURS = MessageFormat.MonitorTractorFields.ENGINE_HOURS.ordinal();
        String engineHoursStr = msgBodyArr[INDEX_ENGINE_HOURS];
        // Engine hours, job timer and cumulative acres pass through SmsSender parsers. Rpm,
        // coolant temperature, fuel level and service timer are stored as the raw field text.
        String engineHours = SmsSender.parseEngineHours(engineHoursStr);
        machine.setEngineHours(engineHours);

        int INDEX_JOB_TIMER = MessageFormat.MonitorTractorFields.JOB_TIMER.ordinal();
        String jobTimerStr = msgBodyArr[INDEX_JOB_TIMER];
        String jobTimer = SmsSender.parseJobTimer(jobTimerStr);
        machine.setJobTimer(jobTimer);

        int INDEX_SERVICE_TIMER = MessageFormat.MonitorTractorFields.SERVICE_TIMER.ordinal();
        String serviceTimer = msgBodyArr[INDEX_SERVICE_TIMER];
        machine.setServiceTimer(serviceTimer);

        int INDEX_CUMULATIVE_ACRES = MessageFormat.MonitorTractorFields.CUMULATIVE_ACRES.ordinal();
        String cumulativeAcresStr = msgBodyArr[INDEX_CUMULATIVE_ACRES];
        String cumulativeAcres = SmsSender.parseCumulativeAcres(cumulativeAcresStr);
        machine.setCumulativeAcres(cumulativeAcres);

        machine.setDate(msgBodyArr[MessageFormat.MonitorTractorFields.DATE.ordinal()]);
        machine.setTime(msgBodyArr[MessageFormat.MonitorTractorFields.TIME.ordinal()]);
        machine.setTimestamp(timestamp);

        int INDEX_LATITUDE = MessageFormat.MonitorTractorFields.LATITUDE.ordinal();
        String strLatitudeOrig  = msgBodyArr[INDEX_LATITUDE];
        double latitude = SmsSender.parseCoordinate(strLatitudeOrig);

        int INDEX_LONGITUDE = MessageFormat.MonitorTractorFields.LONGITUDE.ordinal();
        String strLongitudeStrOrig  = msgBodyArr[INDEX_LONGITUDE];
        double longitude = SmsSender.parseCoordinate(strLongitudeStrOrig);
        machine.setLatitude(latitude);
        machine.setLongitude(longitude);

        machine.setDate(date);
        machine.setTime(time);

        // Success needs at least one affected row, and only then are the monitor flag and
        // broadcast sent. The report and the location below are written either way.
        int numberOfRowsAffected = machineStore.update(machine);
        Logger.debug(TAG, "in parseQ10_Monitor_Tractor. numberOfRowsAffected: "+numberOfRowsAffected);

        if (numberOfRowsAffected > 0)
        {
            Logger.debug(TAG, "in parseQ10_Monitor_Tractor. Machine record updated");
            AppState.getInstance().setMonitorUpdated(true);
            sendMonitorUpdateBroadcast(machine);
        }
        else
        {
            Logger.error(TAG, "in parseQ10_Monitor_Tractor. Machine record not updated in Tractor for monitor");
        }

        // The report table follows the type flags. On the isTractor path that dispatchMessage uses
        // for this method, it is the tractor table.
        ReportDao engReportDao;
        if (isTractor)
        {
            engReportDao = TractorDataRepository.getInstance(context);
        }
        else if (isCombine)
        {
            engReportDao = EngineUtilizationReportDao.getInstance(context);
        }
        else
        {
            engReportDao = null;
        }
        EngineUtiReport engineUtilizationReport = engReportDao.findByCombineAndDate(machine, date);

        // The insert and update branches fill the same fourteen values from MonitorTractorFields,
        // seven daily and seven cumulative. Only the final call differs, and only the update
        // branch sets the monitor-updated flag.
        if (engineUtilizationReport == null)
        {
            EngineUtiReport report = null;
            if (isTractor)
            {
                report = new EngineUtiReport();
            }
            else if (isCombine)
            {
                report = new EngineUtiReport();
            }
            report.setDate(date);
            report.setTime(time);
            report.setTimestamp(timestamp);
            report.setMachineId(machine.getId());
            report.setMachineName(machine.getName());
            report.setTeleDevNo(machine.getTeleDevNo());


            int INDEX_ENGINE_UTILISATION_1 = MessageFormat.MonitorTractorFields.ENGINE_UTILISATION_1.ordinal();
            String engineUtilisation1Str = msgBodyArr[INDEX_ENGINE_UTILISATION_1];
            String engineUtilisation1 = SmsSender.parseEngineUtil(engineUtilisation1Str);
            report.setEngineUtil1(engineUtilisation1);

            int INDEX_ENGINE_UTILISATION_2 = MessageFormat.MonitorTractorFields.ENGINE_UTILISATION_2.ordinal();
            String engineUtilisation2Str = msgBodyArr[INDEX_ENGINE_UTILISATION_2];
            String engineUtilisation2 = SmsSender.parseEngineUtil(engineUtilisation2Str);
            report.setEngineUtil2(engineUtilisation2);

            int INDEX_ENGINE_UTILISATION_3 = MessageFormat.MonitorTractorFields.ENGINE_UTILISATION_3.ordinal();
            String engineUtilisation3Str = msgBodyArr[INDEX_ENGINE_UTILISATION_3];
            String engineUtilisation3 = SmsSender.parseEngineUtil(engineUtilisation3Str);
            report.setEngineUtil3(engineUtilisation3);

            int INDEX_ENGINE_UTILISATION_4 = MessageFormat.MonitorTractorFields.ENGINE_UTILISATION_4.ordinal();
            String engineUtilisation4Str = msgBodyArr[INDEX_ENGINE_UTILISATION_4];
            String engineUtilisation4 = SmsSender.parseEngineUtil(engineUtilisation4Str);
            report.setEngineUtil4(engineUtilisation4);

            int INDEX_ENGINE_UTILISATION_5 = MessageFormat.MonitorTractorFields.ENGINE_UTILISATION_5.ordinal();
            String engineUtilisation5Str = msgBodyArr[INDEX_ENGINE_UTILISATION_5];
            String engineUtilisation5 = SmsSender.parseEngineUtil(engineUtilisation5Str);
            report.setEngineUtil5(engineUtilisation5);

            int INDEX_ENGINE_UTILISATION_6 = MessageFormat.MonitorTractorFields.ENGINE_UTILISATION_6.ordinal();
            String engineUtilisation6Str = msgBodyArr[INDEX_ENGINE_UTILISATION_6];
            String engineUtilisation6 = SmsSender.parseEngineUtil(engineUtilisation6Str);
            report.setEngineUtil6(engineUtilisation6);

            int INDEX_ENGINE_UTILISATION_7 = MessageFormat.MonitorTractorFields.ENGINE_UTILISATION_7.ordinal();
            String engineUtilisation7Str = msgBodyArr[INDEX_ENGINE_UTILISATION_7];
            String engineUtilisation7 = SmsSender.parseEngineUtil(engineUtilisation7Str);
            report.setEngineUtil7(engineUtilisation7);

            int INDEX_CUMULATIVE_ENGINE_UTILISATION_1 = MessageFormat.MonitorTractorFields.CUMULATIVE_ENGINE_UTILISATION_1.ordinal();
            String cumulativeUtilisation1Str = msgBodyArr[INDEX_CUMULATIVE_ENGINE_UTILISATION_1];
            String cumulativeUtilisation1 = SmsSender.parseCumulativeEngineUtil(cumulativeUtilisation1Str);
            report.setCumulativeEngineUtil1(cumulativeUtilisation1);

            int INDEX_CUMULATIVE_ENGINE_UTILISATION_2 = MessageFormat.MonitorTractorFields.CUMULATIVE_ENGINE_UTILISATION_2.ordinal();
            String cumulativeUtilisation2Str = msgBodyArr[INDEX_CUMULATIVE_ENGINE_UTILISATION_2];
            String cumulativeUtilisation2 = SmsSender.parseCumulativeEngineUtil(cumulativeUtilisation2Str);
            report.setCumulativeEngineUtil2(cumulativeUtilisation2);

            int INDEX_CUMULATIVE_ENGINE_UTILISATION_3 = MessageFormat.MonitorTractorFields.CUMULATIVE_ENGINE_UTILISATION_3.ordinal();
            String cumulativeUtilisation3Str = msgBodyArr[INDEX_CUMULATIVE_ENGINE_UTILISATION_3];
            String cumulativeUtilisation3 = SmsSender.parseCumulativeEngineUtil(cumulativeUtilisation3Str);
            report.setCumulativeEngineUtil3(cumulativeUtilisation3);

            int INDEX_CUMULATIVE_ENGINE_UTILISATION_4 = MessageFormat.MonitorTractorFields.CUMULATIVE_ENGINE_UTILISATION_4.ordinal();
            String cumulativeUtilisation4Str = msgBodyArr[INDEX_CUMULATIVE_ENGINE_UTILISATION_4];
            String cumulativeUtilisation4 = SmsSender.parseCumulativeEngineUtil(cumulativeUtilisation4Str);
            report.setCumulativeEngineUtil4(cumulativeUtilisation4);

            int INDEX_CUMULATIVE_ENGINE_UTILISATION_5 = MessageFormat.MonitorTractorFields.CUMULATIVE_ENGINE_UTILISATION_5.ordinal();
            String cumulativeUtilisation5Str = msgBodyArr[INDEX_CUMULATIVE_ENGINE_UTILISATION_5];
            String cumulativeUtilisation5 = SmsSender.parseCumulativeEngineUtil(cumulativeUtilisation5Str);
            report.setCumulativeEngineUtil5(cumulativeUtilisation5);

            int INDEX_CUMULATIVE_ENGINE_UTILISATION_6 = MessageFormat.MonitorTractorFields.CUMULATIVE_ENGINE_UTILISATION_6.ordinal();
            String cumulativeUtilisation6Str = msgBodyArr[INDEX_CUMULATIVE_ENGINE_UTILISATION_6];
            String cumulativeUtilisation6 = SmsSender.parseCumulativeEngineUtil(cumulativeUtilisation6Str);
            report.setCumulativeEngineUtil6(cumulativeUtilisation6);

            int INDEX_CUMULATIVE_ENGINE_UTILISATION_7 = MessageFormat.MonitorTractorFields.CUMULATIVE_ENGINE_UTILISATION_7.ordinal();
            String cumulativeUtilisation7Str = msgBodyArr[INDEX_CUMULATIVE_ENGINE_UTILISATION_7];
            String cumulativeUtilisation7 = SmsSender.parseCumulativeEngineUtil(cumulativeUtilisation7Str);
            report.setCumulativeEngineUtil7(cumulativeUtilisation7);

            long rowid = engReportDao.insert(report);
            if (rowid < 0)
            {
                Logger.error(TAG, "record not added in " + engReportDao + " !");
            }
            else
            {
                Logger.debug(TAG, "record added in " + engReportDao + "!");
                sendEngUtiInsertedAlert();
            }
        }
        else
        {
            EngineUtiReport report = engineUtilizationReport;

            report.setDate(date);
            report.setTime(time);
            report.setTimestamp(timestamp);
            report.setMachineId(machine.getId());
            report.setMachineName(machine.getName());
            report.setTeleDevNo(machine.getTeleDevNo());


            int INDEX_ENGINE_UTILISATION_1 = MessageFormat.MonitorTractorFields.ENGINE_UTILISATION_1.ordinal();
            String engineUtilisation1Str = msgBodyArr[INDEX_ENGINE_UTILISATION_1];
            String engineUtilisation1 = SmsSender.parseEngineUtil(engineUtilisation1Str);
            report.setEngineUtil1(engineUtilisation1);

            int INDEX_ENGINE_UTILISATION_2 = MessageFormat.MonitorTractorFields.ENGINE_UTILISATION_2.ordinal();
            String engineUtilisation2Str = msgBodyArr[INDEX_ENGINE_UTILISATION_2];
            String engineUtilisation2 = SmsSender.parseEngineUtil(engineUtilisation2Str);
            report.setEngineUtil2(engineUtilisation2);

            int INDEX_ENGINE_UTILISATION_3 = MessageFormat.MonitorTractorFields.ENGINE_UTILISATION_3.ordinal();
            String engineUtilisation3Str = msgBodyArr[INDEX_ENGINE_UTILISATION_3];
            String engineUtilisation3 = SmsSender.parseEngineUtil(engineUtilisation3Str);
            report.setEngineUtil3(engineUtilisation3);

            int INDEX_ENGINE_UTILISATION_4 = MessageFormat.MonitorTractorFields.ENGINE_UTILISATION_4.ordinal();
            String engineUtilisation4Str = msgBodyArr[INDEX_ENGINE_UTILISATION_4];
            String engineUtilisation4 = SmsSender.parseEngineUtil(engineUtilisation4Str);
            report.setEngineUtil4(engineUtilisation4);

            int INDEX_ENGINE_UTILISATION_5 = MessageFormat.MonitorTractorFields.ENGINE_UTILISATION_5.ordinal();
            String engineUtilisation5Str = msgBodyArr[INDEX_ENGINE_UTILISATION_5];
            String engineUtilisation5 = SmsSender.parseEngineUtil(engineUtilisation5Str);
            report.setEngineUtil5(engineUtilisation5);

            int INDEX_ENGINE_UTILISATION_6 = MessageFormat.MonitorTractorFields.ENGINE_UTILISATION_6.ordinal();
            String engineUtilisation6Str = msgBodyArr[INDEX_ENGINE_UTILISATION_6];
            String engineUtilisation6 = SmsSender.parseEngineUtil(engineUtilisation6Str);
            report.setEngineUtil6(engineUtilisation6);

            int INDEX_ENGINE_UTILISATION_7 = MessageFormat.MonitorTractorFields.ENGINE_UTILISATION_7.ordinal();
            String engineUtilisation7Str = msgBodyArr[INDEX_ENGINE_UTILISATION_7];
            String engineUtilisation7 = SmsSender.parseEngineUtil(engineUtilisation7Str);
            report.setEngineUtil7(engineUtilisation7);

            int INDEX_CUMULATIVE_ENGINE_UTILISATION_1 = MessageFormat.MonitorTractorFields.CUMULATIVE_ENGINE_UTILISATION_1.ordinal();
            String cumulativeUtilisation1Str = msgBodyArr[INDEX_CUMULATIVE_ENGINE_UTILISATION_1];
            String cumulativeUtilisation1 = SmsSender.parseCumulativeEngineUtil(cumulativeUtilisation1Str);
            report.setCumulativeEngineUtil1(cumulativeUtilisation1);

            int INDEX_CUMULATIVE_ENGINE_UTILISATION_2 = MessageFormat.MonitorTractorFields.CUMULATIVE_ENGINE_UTILISATION_2.ordinal();
            String cumulativeUtilisation2Str = msgBodyArr[INDEX_CUMULATIVE_ENGINE_UTILISATION_2];
            String cumulativeUtilisation2 = SmsSender.parseCumulativeEngineUtil(cumulativeUtilisation2Str);
            report.setCumulativeEngineUtil2(cumulativeUtilisation2);

            int INDEX_CUMULATIVE_ENGINE_UTILISATION_3 = MessageFormat.MonitorTractorFields.CUMULATIVE_ENGINE_UTILISATION_3.ordinal();
            String cumulativeUtilisation3Str = msgBodyArr[INDEX_CUMULATIVE_ENGINE_UTILISATION_3];
            String cumulativeUtilisation3 = SmsSender.parseCumulativeEngineUtil(cumulativeUtilisation3Str);
            report.setCumulativeEngineUtil3(cumulativeUtilisation3);

            int INDEX_CUMULATIVE_ENGINE_UTILISATION_4 = MessageFormat.MonitorTractorFields.CUMULATIVE_ENGINE_UTILISATION_4.ordinal();
            String cumulativeUtilisation4Str = msgBodyArr[INDEX_CUMULATIVE_ENGINE_UTILISATION_4];
            String cumulativeUtilisation4 = SmsSender.parseCumulativeEngineUtil(cumulativeUtilisation4Str);
            report.setCumulativeEngineUtil4(cumulativeUtilisation4);

            int INDEX_CUMULATIVE_ENGINE_UTILISATION_5 = MessageFormat.MonitorTractorFields.CUMULATIVE_ENGINE_UTILISATION_5.ordinal();
            String cumulativeUtilisation5Str = msgBodyArr[INDEX_CUMULATIVE_ENGINE_UTILISATION_5];
            String cumulativeUtilisation5 = SmsSender.parseCumulativeEngineUtil(cumulativeUtilisation5Str);
            report.setCumulativeEngineUtil5(cumulativeUtilisation5);

            int INDEX_CUMULATIVE_ENGINE_UTILISATION_6 = MessageFormat.MonitorTractorFields.CUMULATIVE_ENGINE_UTILISATION_6.ordinal();
            String cumulativeUtilisation6Str = msgBodyArr[INDEX_CUMULATIVE_ENGINE_UTILISATION_6];
            String cumulativeUtilisation6 = SmsSender.parseCumulativeEngineUtil(cumulativeUtilisation6Str);
            report.setCumulativeEngineUtil6(cumulativeUtilisation6);

            int INDEX_CUMULATIVE_ENGINE_UTILISATION_7 = MessageFormat.MonitorTractorFields.CUMULATIVE_ENGINE_UTILISATION_7.ordinal();
            String cumulativeUtilisation7Str = msgBodyArr[INDEX_CUMULATIVE_ENGINE_UTILISATION_7];
            String cumulativeUtilisation7 = SmsSender.parseCumulativeEngineUtil(cumulativeUtilisation7Str);
            report.setCumulativeEngineUtil7(cumulativeUtilisation7);

            long rowid = engReportDao.update(report);
            if (rowid < 0)
            {
                Logger.error(TAG, "record not Updated in "+engReportDao+"!");
            }
            else
            {
                Logger.debug(TAG, "record Updated in "+engReportDao+"!");
                AppState.getInstance().setMonitorUpdated(true);
                sendEngUtiInsertedAlert();
            }
        }

        // This record is not the one inserted, since insertLocation creates its own. This copy is
        // only placed in the shared collections below.
        DateTimeRecord location;
        if (isTractor)
        {
            location = new DateTimeRecord();
        }
        else if (isCombine)
        {
            location =  new DateTimeRecord();
        }
        else
        {
            location = null;
        }

        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setDate(date);
        location.setTime(time);
        location.setTeleDevNo(senderNo);
        location.setMachineId(machine.getId());
        location.setMachineName(machine.getName());
        location.setTimestamp(timestamp);

        boolean locationAdded = insertLocation(latitude, longitude, date, time, senderNo, timestamp, machine.getId(), machine.getName());
        if (locationAdded)
        {
            // The location-added broadcast goes out before the shared collections are updated, so
            // a receiver reacting at once may not yet find this location in them.
            sendQ10LocationAddedBroadcastTractor();
            Logger.debug(TAG, "in parseQ10_Monitor_Tractor. Location added");
            if (AppState.machineLocations != null)
            {
                AppState.machineLocations.put(machine.getId(), location);
                Logger.debug(TAG, "in parseQ10_Monitor_Tractor. location put in ETController.hashMap_MachineId_MachineLocation_Fleet_Track");
            }
            else
            {
                Logger.error(TAG, "in parseQ10_Monitor_Tractor. ETController.hashMap_MachineId_MachineLocation_Fleet_Track null");
            }
            if (AppState.teleDevLocations != null)
            {
                AppState.teleDevLocations.put(machine.getTeleDevNo(), location);
                Logger.debug(TAG, "in parseQ10_Monitor_Tractor. location put in ETController.hashMapTeleDevNoLocationForThoseQ10QueryResponseReceived for " + machine.getTeleDevNo());
            }
            else
            {
                Logger.error(TAG, "in parseQ10_Monitor_Tractor. ETController.hashMapTeleDevNoLocationForThoseQ10QueryResponseReceived null");
            }
            if (AppState.q10ResponseIds != null)
            {
                AppState.q10ResponseIds.add(machine.getTeleDevNo());
                Logger.debug(TAG, "in parseQ10_Monitor_Tractor. " + machine.getTeleDevNo() + " added in ETController.teleDevListForWhoQ10QueryResponseReceived");
            }
            else
            {
                Logger.error(TAG, "in parseQ10_Monitor_Tractor. ETController.teleDevListForWhoQ10QueryResponseReceived null");
            }
        }
        else
        {
            Logger.error(TAG, "in parseQ10_Monitor_Tractor. Location not added");
        }
    }
    /**
     * Combine version of the monitor reply. Besides the tractor readings it records threshing rpm
     * and threshing hours, and it parses cumulative acres with the combine parser. The combine row
     * is updated through CombineRepository, and the position is stored and published as in the
     * tractor version. Last, the harvest report for the reply's date is written through
     * insertOrUpdateHarvestReportQ10, which skips the write if a newer report is stored. No engine
     * utilisation report is written here.
     */
    public final void parseQ10MonitorHrCombine(String msgBody, String senderNo)
    {
        String[] msgBodyArr = msgBody.split(",");
        int INDEX_DATE = MessageFormat.MonitorCombineFields.DATE.ordinal();
        String date = msgBodyArr[INDEX_DATE];

        int INDEX_TIME = MessageFormat.MonitorCombineFields.TIME.ordinal();
        String time = msgBodyArr[INDEX_TIME];

        long timestamp = DateUtils.toUnixTime(date, time);

        // Looked up in CombineRepository directly. A missing combine ends the method before any
        // table or shared collection is touched.
        CombineMachine machine = CombineRepository.getInstance(context).findByTeleDevNo(senderNo);
        if (machine == null)
        {
            Logger.error(TAG, "in parseQ10_Monitor_HR_Combine Combine is null so returning");
            return;
        }

        int ENGINE_RPM_VALUE = MessageFormat.MonitorCombineFields.ENGINE_RPM_VALUE.ordinal();
        String engineRpm = msgBodyArr[ENGINE_RPM_VALUE];
        machine.setEngineRpm(engineRpm);

        int INDEX_ENGINE_COOLANT_TEMP = MessageFormat.MonitorCombineFields.ENGINE_COOLANT_TEMP.ordinal();
        String engineCoolantTemp = msgBodyArr[INDEX_ENGINE_COOLANT_TEMP];
        machine.setEngineCoolantTemp(engineCoolantTemp);

        int FUEL_LEVEL = MessageFormat.MonitorCombineFields.FUEL_LEVEL.ordinal();
        String fuelLevel = msgBodyArr[FUEL_LEVEL];
        machine.setFuelLevel(fuelLevel);

        int INDEX_ENGINE_HOURS = MessageFormat.MonitorCombineFields.ENGINE_HOURS.ordinal();
        String engineHoursStr = msgBodyArr[INDEX_ENGINE_HOURS];
        String engineHours = SmsSender.parseEngineHours(engineHoursStr);
        machine.setEngineHours(engineHours);

        int INDEX_JOB_TIMER = MessageFormat.MonitorCombineFields.JOB_TIMER.ordinal();
        String jobTimerStr = msgBodyArr[INDEX_JOB_TIMER];
        String jobTimer = SmsSender.parseJobTimer(jobTimerStr);
        machine.setJobTimer(jobTimer);

        int INDEX_SERVICE_TIMER = MessageFormat.MonitorCombineFields.SERVICE_TIMER.ordinal();
        String serviceTimer = msgBodyArr[INDEX_SERVICE_TIMER];
        machine.setServiceTimer(serviceTimer);

        int INDEX_CUMULATIVE_ACRES = MessageFormat.MonitorCombineFields.CUMULATIVE_ACRES.ordinal();
        String cumulativeAcresStr = msgBodyArr[INDEX_CUMULATIVE_ACRES];
        String cumulativeAcres = SmsSender.parseCumulativeAcresCombine(cumulativeAcresStr);
        machine.setCumulativeAcres(cumulativeAcres);

        int INDEX_THRESHING_RPM = MessageFormat.MonitorCombineFields.THRESHING_RPM.ordinal();
        String threshingRpm = msgBodyArr[INDEX_THRESHING_RPM];
        machine.setThreshingRpm(threshingRpm);

        int INDEX_THRESHING_HOURS = MessageFormat.MonitorCombineFields.THRESHING_HOURS.ordinal();
        String threshingHoursStr = msgBodyArr[INDEX_THRESHING_HOURS];
        String threshingHours = SmsSender.parseThreshingHours(threshingHoursStr);
        machine.setThreshingHours(threshingHours);

        machine.setDate(msgBodyArr[MessageFormat.MonitorCombineFields.DATE.ordinal()]);
        machine.setTime(msgBodyArr[MessageFormat.MonitorCombineFields.TIME.ordinal()]);
        machine.setTimestamp(timestamp);

        int INDEX_LATITUDE = MessageFormat.MonitorCombineFields.LATITUDE.ordinal();
        String strLatitudeOrig  = msgBodyArr[INDEX_LATITUDE];
        double latitude = SmsSender.parseCoordinate(strLatitudeOrig);

        int INDEX_LONGITUDE = MessageFormat.MonitorCombineFields.LONGITUDE.ordinal();
        String strLongitudeStrOrig  = msgBodyArr[INDEX_LONGITUDE];
        double longitude = SmsSender.parseCoordinate(strLongitudeStrOrig);

        machine.setDate(date);
        machine.setTime(time);

        // Success needs a result above 0. Only then are the monitor broadcast and flag sent, while
        // the location and the harvest report below are written regardless.
        long rowIdOfCombineUpdated = CombineRepository.getInstance(context).update(machine);
        if (rowIdOfCombineUpdated > 0)
        {
            Logger.debug(TAG, "in parseQ10_Monitor_HR_Combine. Combine record updated");
            sendMonitorUpdateBroadcast(machine);
            AppState.getInstance().setMonitorUpdated(true);
        }
        else
        {
            Logger.error(TAG, "in parseQ10_Monitor_HR_Combine. Combine record not updated in Combine for monitor");
        }

        DateTimeRecord location = new DateTimeRecord();
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setDate(date);
        location.setTime(time);
        location.setTeleDevNo(senderNo);
        location.setMachineId(machine.getId());
        location.setMachineName(machine.getName());
        location.setTimestamp(timestamp);

        boolean locationAdded = insertLocation(latitude, longitude, date, time, senderNo, timestamp, machine.getId(), machine.getName());

        if (locationAdded)
        {
            sendQ10LocationAddedBroadcastCombine();
            Logger.debug(TAG, "in parseQ10_Monitor_HR_Combine. Location added");
            if (AppState.machineLocations != null)
            {
                AppState.machineLocations.put(machine.getId(), location);
                Logger.debug(TAG, "in parseQ10_Monitor_HR_Combine. location put in ETController.hashMap_MachineId_MachineLocation_Fleet_Track");
            }
            else
            {
                Logger.warn(TAG, "in parseQ10_Monitor_HR_Combine. ETController.hashMap_MachineId_MachineLocation_Fleet_Track null");
            }

            if (AppState.q10ResponseIds != null)
            {
                AppState.q10ResponseIds.add(machine.getTeleDevNo());
                Logger.debug(TAG, "in parseQ10_Monitor_HR_Combine. " + machine.getTeleDevNo() + " added in ETController.teleDevListForWhoQ10QueryResponseReceived");
            }
            else
            {
                Logger.warn(TAG, "in parseQ10_Monitor_HR_Combine. ETController.teleDevListForWhoQ10QueryResponseReceived null");
            }

            if (AppState.teleDevLocations != null)
            {
                AppState.teleDevLocations.put(machine.getTeleDevNo(), location);
                Logger.debug(TAG, "in parseQ10_Monitor_HR_Combine. location put in ETController.hashMapTeleDevNoLocationForThoseQ10QueryResponseReceived for " + machine.getTeleDevNo());
            }
            else
            {
                Logger.warn(TAG, "in parseQ10_Monitor_HR_Combine. ETController.hashMapTeleDevNoLocationForThoseQ10QueryResponseReceived null");
            }
        }
        else
        {
            Logger.error(TAG, "in parseQ10_Monitor_HR_Combine. Location not added");
        }
        Logger.debug(TAG, "in parseQ10_Monitor_HR_Combine. calling method - insertOrUpdateHarvestReportQ10");
        // The harvest report is written even when the combine update or the location insert
        // failed.
        insertOrUpdateHarvestReportQ10(date, time, machine, timestamp, msgBodyArr);
    }

    /**
     * Finds the stored machine whose device number matches the sender, and returns the number to
     * use for lookups, or null when none matches. Tractors are searched before combines, and
     * combines only when no tractor matched, so a number stored for both types resolves to the
     * tractor. Each entry is compared exactly, ignoring case, which returns the sender as given,
     * and then with PhoneNumberUtils.compare, which returns the stored number instead. The first
     * entry that matches either way wins, and entries with an empty device number are skipped.
     */
    public final String getCorrectedSenderAddress(String senderNo)
    {
        String logTag = TAG;
        Logger.debug(logTag, "in getCorrectedSenderAddress");
        // Reset on every call so a previous message's type cannot carry over into this one. The
        // store fields are not reset and keep their last values until a match reassigns them.
        isTractor = false;
        isCombine = false;
        ArrayList<Machine> tractorList = TractorRepository.getInstance(context).getAll();
        ArrayList<Machine> combineList = CombineRepository.getInstance(context).getAll();
        String correctedSenderAddress = null;

        // a stored device number matches when both denote the same phone number
        if ((tractorList != null) && (tractorList.size() > 0))
        {
            for (Machine tractor : tractorList)
            {
                String teleDevNo = tractor.getTeleDevNo();
                if (TextUtils.isEmpty(teleDevNo))
                {
                    continue;
                }
                if (senderNo.equalsIgnoreCase(teleDevNo))
                {
                    itsTractor();
                    correctedSenderAddress = senderNo;
                    break;
                }
                // PhoneNumberUtils.compare matches numbers loosely, ignoring formatting
                // differences. The stored form is returned in that case so that later lookups by
                // device number find the row.
                if (PhoneNumberUtils.compare(senderNo, teleDevNo))
                {
                    itsTractor();
                    correctedSenderAddress = teleDevNo;
                    break;
                }
            }
        }
        else
        {
            Logger.error(logTag, "in getCorrectedSenderAddress. machineList null or empty");
        }
        Logger.debug(logTag, "in getCorrectedSenderAddress. not found for tractor, now chacking for combine");
        // The combine search runs only when no tractor matched. A tractor match therefore also
        // leaves isCombine false.
        if (!isTractor)
        {
            if ((combineList != null) && (combineList.size() > 0))
            {
                for (Machine combine : combineList)
                {
                    String teleDevNo = combine.getTeleDevNo();
                    Logger.debug(TAG, "in getCorrectedSenderAddress. combine.getTele_device_no(): " + teleDevNo + "...senderNo: " + senderNo);
                    if (TextUtils.isEmpty(teleDevNo))
                    {
                        continue;
                    }
                    if (senderNo.equalsIgnoreCase(teleDevNo))
                    {
                        itsCombine();
                        correctedSenderAddress = senderNo;
                        break;
                    }
                    if (PhoneNumberUtils.compare(senderNo, teleDevNo))
                    {
                        itsCombine();
                        correctedSenderAddress = teleDevNo;
                        break;
                    }
                }
            }
            else
            {
                Logger.error(logTag, "in getCorrectedSenderAddress. machineList null or empty");
            }
        }
        Logger.debug(TAG, "in getCorrectedSenderAddress. returning correctedSenderAddress: " + correctedSenderAddress);
        return correctedSenderAddress;
    }

    /**
     * Points the shared fields at the combine tables, uses a new CombineAlert as the key map, and
     * raises isCombine. itsTractor does the same for tractors. The two methods must stay in step,
     * because most parse methods read these fields instead of choosing tables themselves.
     */
    public final void itsCombine()
    {
        Logger.debug(TAG, "in itsCombine");
        alertConfig = new CombineAlert();
        isCombine = true;
        machineStore = CombineRepository.getInstance(context);
        alertStore = CombineAlertStore.getInstance(context);
        jobTimerClearStore = CombineJobTimerClearStore.getInstance(context);
    }

    public final void itsTractor()
    {
        Logger.debug(TAG, "in itsTractor");
        alertConfig = new LocalizedStrings();
        isTractor = true;
        machineStore = TractorRepository.getInstance(context);
        alertStore = TractorAlertStore.getInstance(context);
        jobTimerClearStore = TractorJobTimerClearStore.getInstance(context);
    }

    /**
     * Raises the user notification for a stored alert. The ticker text comes from getTickerText,
     * and the notification opens AlertActivity. The stored notification count is incremented and
     * saved, so the notification text shows the running count: a stored 4 becomes 5. Errors from
     * the notification utilities are caught and logged, so they cannot undo the alert already
     * stored.
     */
    public final void insertAlert(Machine machine, AlertRecord alert, boolean isActivated)
    {
        String tickerText = getTickerText(alert, isActivated);
        String logTag = TAG;
        Logger.debug(logTag, "in insertAlert. tickerText: " + tickerText);
        String title = context.getString(R.string.alert_received_title);
        Intent intent = new Intent(context, AlertActivity.class);
        // FLAG_ACTIVITY_NEW_TASK is required because the activity is started from a service
        // context, which has no task of its own.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction("com_jd_activity.ACTION_ALERT_RECEIVED");
        intent.putExtra("KEY_IS_STARTED_FROM_NOTIFICATION", true);
        // Set before the notification is shown and replaced by each later alert, so it always
        // holds the machine of the most recent alert.
        AppState.currentMachine = machine;
        try
        {
            int notificationCount = NotificationUtils.getNotificationCount(context) + 1;
            if (notificationCount > 0)
            {
                String notificationMsg = notificationCount + " " + context.getString(R.string.notification_msg);
                NotificationUtils.showNotification(context, 999, tickerText, title, notificationMsg, false, true, intent, notificationCount, true, true, false);
            }
            NotificationUtils.setNotificationCount(context, notificationCount);
            Logger.debug(logTag, "Notification count made " + notificationCount);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            Logger.error(TAG, "Exception from NotificationUtils" + e.getLocalizedMessage());
        }
    }

    /**
     * Chooses the notification ticker text. Six keys have their own pair of strings, chosen by
     * whether the alert's status is 0; for the job-timer-cleared and key-removed keys both choices
     * give the same string. Any other key gets the label from alertConfig followed by the
     * activated or deactivated label, chosen by isActivated. The keys are tested
     * case-insensitively in the order written, and the first match decides.
     */
    public final String getTickerText(AlertRecord alert, boolean isActivated)
    {
        String alertKey = alert.getAlertKey();
        int severity = alert.getStatus();
        if (((String) alertConfig.getAlertKeys().get("KEY_ALERT_SIM_CARD_TAMPER")).equalsIgnoreCase(alertKey))
        {
            return severity == 0 ? context.getString(R.string.active_sim_card_label) : context.getString(R.string.de_active_sim_card_label);
        }
        if (((String) alertConfig.getAlertKeys().get("KEY_ALERT_SIM_COVER_TAMPER")).equalsIgnoreCase(alertKey))
        {
            return severity == 0 ? context.getString(R.string.active_sim_cover_label) : context.getString(R.string.de_active_sim_cover_label);
        }
        if (((String) alertConfig.getAlertKeys().get("KEY_ALERT_VEHICLE_BATTERY_PRESENCE")).equalsIgnoreCase(alertKey))
        {
            return severity == 0 ? context.getString(R.string.active_battery) : context.getString(R.string.de_active_battery);
        }
        if (((String) alertConfig.getAlertKeys().get("KEY_ALERT_SERVICE_DUE")).equalsIgnoreCase(alertKey))
        {
            return severity == 0 ? context.getString(R.string.service_done) : context.getString(R.string.service_due);
        }
        if (((String) alertConfig.getAlertKeys().get("KEY_ALERT_JOB_TIMER_CLEARED")).equalsIgnoreCase(alertKey))
        {
            return severity == 0 ? context.getString(R.string.job_timer_cleared) : context.getString(R.string.job_timer_cleared);
        }
        if (((String) alertConfig.getAlertKeys().get("KEY_ALERT_KEY_REMOVED")).equalsIgnoreCase(alertKey))
        {
            return severity == 0 ? context.getString(R.string.key_removed) : context.getString(R.string.key_removed);
        }
        // This fallback covers every key without a dedicated pair above, such as the engine and
        // fuel alerts, so their wording follows the isActivated argument rather than the alert's
        // status.
        return isActivated ? alertConfig.getAlertLabel(context, alertKey) + " " + context.getString(R.string.activated_label)
                : alertConfig.getAlertLabel(context, alertKey) + " " + context.getString(R.string.de_activated_label);
    }

    /**
     * Inserts an alert into the given store and, only when the row id is not negative, sends the
     * alert broadcast, increments the app badge and raises the notification, in that order. The
     * row id is returned unchanged, so callers can link further records to it, as
     * parseE13JobTimerEvent does.
     */
    public final long insertDeviceAlert(JobTimerClearRepository store, Machine machine, AlertRecord alert, boolean isActivated)
    {
        long rowIdOfAlertInserted = store.insertRecord(alert);
        if (rowIdOfAlertInserted < 0)
        {
            Logger.error(TAG, "record not added in " + store);
        }
        else
        {
            Logger.debug(TAG, "record added in " + store + " at row id: " + rowIdOfAlertInserted);
            sendAlertAddBroadcast(machine);
            showBadge();
            insertAlert(machine, alert, isActivated);
        }
        return rowIdOfAlertInserted;
    }

    /**
     * Same steps as insertDeviceAlert, but it always writes to the combine alert table regardless
     * of alertStore. This is how parseE25ThreshingOffAcreOnAlert stores its combine alert whatever
     * store sender resolution chose.
     */
    public final long insertCombineAlert(CombineAlert alert, CombineMachine machine, boolean isActivated)
    {
        long rowIdOfAlertInserted = CombineAlertStore.getInstance(context).insertRecord(alert);
        if (rowIdOfAlertInserted < 0)
        {
            Logger.error(TAG, "record not added in Alert!");
        }
        else
        {
            Logger.debug(TAG, "record added in Alert at row id: " + rowIdOfAlertInserted);
            sendAlertAddBroadcast(machine);
            showBadge();
            insertAlert(machine, alert, isActivated);
        }
        return rowIdOfAlertInserted;
    }

    /**
     * Stores an ordinary position as location type 0, delegating with mode 0. The primitive
     * doubles are boxed on the way, so the null check in insertLocationRecord always passes for
     * calls made through here.
     */
    public final boolean insertLocation(double latitude, double longitude, String date, String time, String teleDevNo, long timestamp, int machineId, String machineName)
    {
        return insertLocationRecord(latitude, longitude, date, time, teleDevNo, timestamp, machineId, machineName, 0);
    }

    /**
     * Builds a location record and inserts it into the location table for the sender's type,
     * picked from the type flags. It returns true only when the insert gives a row id of 0 or
     * more. Null coordinates are rejected with a debug log and a false result.
     */
    public final boolean insertLocationRecord(Double latitude, Double longitude, String date, String time, String teleDevNo, long timestamp, int machineId, String machineName, int mode)
    {
        boolean added = false;
        if ((latitude != null) && (longitude != null))
        {
            DateTimeRecord location = null;
            LocationDao locationDao;
            if (isTractor)
            {
                location = new DateTimeRecord();
                locationDao = CombineLocationDao.getInstance(context);
            }
            else if (isCombine)
            {
                location = new DateTimeRecord();
                locationDao = CombineSettingsDb.getInstance(context);
            }
            else
            {
                locationDao = null;
            }
            location.setLatitude(latitude);
            location.setLongitude(longitude);
            location.setDate(date);
            location.setTime(time);
            location.setTeleDevNo(teleDevNo);
            location.setMachineId(machineId);
            location.setMachineName(machineName);
            location.setTimestamp(timestamp);
            // Type 0 marks single positions. Trace points from parseQ3TraceReceived are written as
            // type 1.
            location.setLocationType(0);
            long rowIDOfInsertedLocation = locationDao.insert(location);
            if (rowIDOfInsertedLocation < 0)
            {
                Logger.error(TAG, "in insertLocation. record not added in Location!");
            }
            else
            {
                Logger.debug(TAG, "in insertLocation. record -latitude: " + latitude + "  longitude: " + longitude
                        + "added in Location at row id: " + rowIDOfInsertedLocation);
                added = true;
            }
            return added;
        }
        Logger.debug(TAG, "in insertLocation. location not added as lat or long is null");
        return false;
    }

    /**
     * Inserts a combine work report row unless the table already holds one with the same values
     * for that combine. In that case it returns -1 without writing, a negative result just like a
     * failed insert. On success the work report broadcast is sent with this machine published in
     * AppState. The acres argument is stored through setThreshingStatus.
     */
    public final long insertWorkReportCombine(String date, String time, CombineMachine machine, String hourMeterValue, String fuelLevel, String acres, String threshingHour, int engineStatus, long timestamp)
    {
        CombineWorkReportDao workReportDao = CombineWorkReportDao.getInstance(context);
        if (workReportDao.isDuplicate(machine, date, time, hourMeterValue, fuelLevel, acres, threshingHour, engineStatus, timestamp))
        {
            Logger.debug(TAG, "in insertWorkReport. WorkReportCombine already present with same values for the combine. So duplicate entry. Not adding, returning");
            return -1L;
        }
        WorkRecord workReport = new WorkRecord();
        workReport.setDate(date);
        workReport.setTime(time);
        workReport.setMachineId(machine.getId());
        workReport.setTeleDevNo(machine.getTeleDevNo());
        workReport.setHourMeter(hourMeterValue);
        workReport.setFuelLevel(fuelLevel);
        workReport.setThreshingStatus(acres);
        workReport.setThreshingHours(threshingHour);
        workReport.setEngineStatus(engineStatus);
        workReport.setTimestamp(timestamp);
        long rowIdOfWorkReportInserted = workReportDao.insert(workReport);
        if (rowIdOfWorkReportInserted < 0)
        {
            Logger.error(TAG, "record not added in WorkReportCombine!");
        }
        else
        {
            Logger.debug(TAG, "record added in WorkReportCombine at row id: " + rowIdOfWorkReportInserted);
            sendWorkReportAddBroadcast(machine);
        }
        return rowIdOfWorkReportInserted;
    }

    /**
     * Inserts a tractor work report row, including the position and machine name, which the
     * combine version does not store. The work report broadcast is sent when the row id is not
     * negative, and the row id is returned either way.
     */
    public final long insertWorkReportTractor(double latitude, double longitude, String date, String time, Machine machine, String hourMeterValue, String fuelLevel, int engineStatus, long timestamp)
    {
        String logTag = TAG;
        Logger.debug(logTag, "in insertWorkReport_Tractor");
        TractorWorkStore workReportDao = TractorWorkStore.getInstance(context);
        WorkRecord workReport = new WorkRecord();
        workReport.setLatitude(latitude);
        workReport.setLongitude(longitude);
        workReport.setDate(date);
        workReport.setTime(time);
        workReport.setMachineName(machine.getName());
        workReport.setMachineId(machine.getId());
        workReport.setTeleDevNo(machine.getTeleDevNo());
        workReport.setHourMeter(hourMeterValue);
        workReport.setFuelLevel(fuelLevel);
        workReport.setEngineStatus(engineStatus);
        workReport.setTimestamp(timestamp);
        long rowIdOfWorkReportInserted = workReportDao.insert(workReport);
        if (rowIdOfWorkReportInserted < 0)
        {
            Logger.error(logTag, "record not added in WorkReportTractor!");
        }
        else
        {
            Logger.debug(logTag, "record added in WorkReportTractor at row id: " + rowIdOfWorkReportInserted);
            sendWorkReportAddBroadcast(machine);
        }
        return rowIdOfWorkReportInserted;
    }

    /**
     * Sets AppState.lastAcreMachine before sending, so receivers can read which machine's acreage
     * changed. The broadcast itself carries no extras.
     */
    public final void sendAcreReportAddBroadcast(Machine machine)
    {
        Intent acreReportAdded = new Intent("jd.acre_report_added_action");
        AppState.lastAcreMachine = machine;
        boolean broadcastSent = LocalBroadcastManager.getInstance(this).sendBroadcast(acreReportAdded);
        Logger.debug(TAG, "in sendAcreReportAddBroadcast. broadcastSent: " + broadcastSent);
    }

    /**
     * Sets AppState.lastAlertMachine before the broadcast; receivers rely on that field because
     * the intent carries no machine.
     */
    public final void sendAlertAddBroadcast(Machine machine)
    {
        Intent alertAdded = new Intent("jd.alert_added_action");
        AppState.lastAlertMachine = machine;
        boolean broadcastSent = LocalBroadcastManager.getInstance(this).sendBroadcast(alertAdded);
        Logger.debug(TAG, "in sendAlertAddBroadcast. broadcastSent: " + broadcastSent);
    }

    /**
     * Sends the engine utilisation broadcast without naming a machine. The send is an argument of
     * the log call, and Java evaluates arguments before the call, so the broadcast goes out even
     * when debug logging is off.
     */
    public final void sendEngUtiInsertedAlert()
    {
        String logTag = TAG;
        Logger.debug(logTag, "in sendEngUtiInsertedAlert");
        Intent engUtiReportAdded = new Intent("jd.engine_uti_report_added_action");
        Logger.debug(logTag, "in sendEngUtiInsertedAlert. broadcastSent: " + LocalBroadcastManager.getInstance(context).sendBroadcast(engUtiReportAdded));
    }

    /**
     * Sets AppState.lastMonitorMachine before the broadcast, so the monitor receivers know which
     * machine's readings were refreshed.
     */
    public final void sendMonitorUpdateBroadcast(Machine machine)
    {
        Intent monitorUpdated = new Intent("jd.monitor_update_action");
        AppState.lastMonitorMachine = machine;
        boolean broadcastSent = LocalBroadcastManager.getInstance(this).sendBroadcast(monitorUpdated);
        Logger.debug(TAG, "in sendMonitorUpdateBroadcast. broadcastSent: " + broadcastSent);
    }

    /**
     * Combine and tractor use different actions, so a receiver can listen for location updates of
     * one machine type only. The send again happens inside the log argument.
     */
    public final void sendQ10LocationAddedBroadcastCombine()
    {
        String logTag = TAG;
        Logger.debug(logTag, "in sendQ10LocationAddedBroadcastCombine");
        Intent locationAdded = new Intent("com_jd_activity.ACTION_LOCATION_ADDED.Combine");
        Logger.debug(logTag, "in sendQ10LocationAddedBroadcastCombine. broadcastSent: " + LocalBroadcastManager.getInstance(context).sendBroadcast(locationAdded));
    }

    public final void sendQ10LocationAddedBroadcastTractor()
    {
        String logTag = TAG;
        Logger.debug(logTag, "in sendQ10LocationAddedBroadcastTractor");
        Intent locationAdded = new Intent("com_jd_activity.ACTION_LOCATION_ADDED.Tractor");
        Logger.debug(logTag, "in sendQ10LocationAddedBroadcastTractor. broadcastSent: " + LocalBroadcastManager.getInstance(context).sendBroadcast(locationAdded));
    }

    /**
     * Sets AppState.lastWorkReportMachine before sending; both work report insert methods call
     * this only after a successful insert.
     */
    public final void sendWorkReportAddBroadcast(Machine machine)
    {
        String logTag = TAG;
        Logger.debug(logTag, "in sendWorkReportAddBroadcast");
        Intent workReportAdded = new Intent("jd.work_report_added_action");
        AppState.lastWorkReportMachine = machine;
        Logger.debug(logTag, "in sendWorkReportAddBroadcast. broadcastSent: " + LocalBroadcastManager.getInstance(context).sendBroadcast(workReportAdded));
    }

    /**
     * Increments the stored badge count, saves it, then shows it; nothing in this class decreases
     * it. Any exception from BadgeUtils is logged, so a badge problem does not stop
     * insertDeviceAlert from raising the notification.
     */
    public final void showBadge()
    {
        String logTag = TAG;
        Logger.debug(logTag, "in showBadge");
        try
        {
            int badgeCount = BadgeUtils.getBadgeCount(context) + 1;
            BadgeUtils.setBadgeCount(context, badgeCount);
            BadgeUtils.showBadge(context, badgeCount);
            Logger.debug(logTag, "Badge count made " + badgeCount);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            Logger.error(TAG, "Exception from BadgeUtils" + e.getLocalizedMessage());
        }
    }
}
