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

import com.wellatec.jdlinkmobile.R;
import com.wellatec.jdlinkmobile.activity.AlertActivity;

import app.database.AcreageReportDao;
import app.database.AlertStore;
import app.database.CombineAcreageDao;
import app.database.CombineAlertStore;
import app.database.CombineHarvestStore;
import app.database.CombineJobTimerClearStore;
import app.database.CombineLocationDao;
import app.database.CombineRepository;
import app.database.CombineWorkReportDao;
import app.database.EngineUtilizationReportDao;
import app.database.JobTimerClearRecord;
import app.database.JobTimerClearStore;
import app.database.LocationDao;
import app.database.MachineRepository;
import app.database.ReportDao;
import app.database.TractorAcreageDao;
import app.database.TractorAlertStore;
import app.database.TractorDataRepository;
import app.database.TractorJobTimerClearStore;
import app.database.TractorLocationDao;
import app.database.TractorRepository;
import app.database.TractorWorkReportDao;
import app.model.AcreageRecord;
import app.model.AlertRecord;
import app.model.CombineAcreageRecord;
import app.model.CombineAlert;
import app.model.CombineEngineUtiReport;
import app.model.CombineLocation;
import app.model.CombineMachine;
import app.model.CombineWorkReport;
import app.model.EngineUtiReport;
import app.model.HarvestReport;
import app.model.LocationRecord;
import app.model.Machine;
import app.model.TractorAcreageRecord;
import app.model.TractorAlert;
import app.model.TractorEngineUtiReport;
import app.model.TractorLocation;
import app.model.TractorMachine;
import app.model.TractorWorkReport;
import app.sms.MessageFormat;
import app.sms.SmsSender;
import app.state.AppState;
import app.util.AppHelper;
import app.util.BadgeUtils;
import app.util.DateUtils;
import app.util.Logger;
import app.util.NotificationUtils;

import java.util.ArrayList;

public class SMSIntentService  extends IntentService
{
    public static final String TAG = SMSIntentService.class.getSimpleName();

    public Context context;

    public MachineRepository machineStore;
    public AlertRecord alertConfig;
    public AlertStore alertStore;
    public JobTimerClearStore jobTimerClearStore;
    public boolean isTractor = false;
    public boolean isCombine = false;

    public SMSIntentService()
    {
        super(TAG);
    }

    public static Context getContext(SMSIntentService service)
    {
        return service.context;
    }

    @Override
    public final void onHandleIntent(Intent intent)
    {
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
            Object[] pdusObj = (Object[]) bundle.get("pdus");
            if ((pdusObj != null) && (pdusObj.length > 0))
            {
                messages = new SmsMessage[pdusObj.length];
                for (int i=0; i < pdusObj.length; i++ )
                {
                    messages[i] = SmsMessage.createFromPdu((byte[]) pdusObj[i]);
                }

                for (SmsMessage currentMsg : messages)
                {
                    processMessage(currentMsg);

                    AppHelper.setLastSmsReadTime(context, "" + System.currentTimeMillis());
                    Logger.trace(TAG, "in processRequest, lastSMSReadDateTime set to sys timestamp:"+ System.currentTimeMillis()+" currentMsg timstamp:"+currentMsg.getTimestampMillis());
                }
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

    public final void processMessage(SmsMessage smsMessage)
    {
        if (smsMessage == null)
        {
            return;
        }
        try
        {
            String senderNo = smsMessage.getDisplayOriginatingAddress();
            String msgBody = smsMessage.getMessageBody();

            if (MessageFormat.ENCRYPTION_ENABLED)
            {
                msgBody = SmsSender.decrypt(msgBody);
            }

            Logger.debug(TAG, "msgBody: "+msgBody);

            if ((msgBody.contains(",")) && (msgBody.endsWith(MessageFormat.MESSAGE_TERMINATOR)))
            {

                boolean isChecksumValid = SmsSender.isChecksumValid(msgBody);
                if (isChecksumValid)
                {
                    String correctedSenderNo = getCorrectedSenderAddress(senderNo);
                    Logger.debug(TAG, "in processMessage(). correctedSenderNo: "+correctedSenderNo);
                    if (!TextUtils.isEmpty(correctedSenderNo))
                    {
                        dispatchMessage(msgBody, correctedSenderNo);
                        AppHelper.setLastSmsReadTime(context, "" + System.currentTimeMillis());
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

    public final void parseE16NightCombine(String msgBody, String senderNo)
    {
        String logTag = TAG;
        Logger.debug(logTag, "in parseE16_EngineUtiReport_NightCombine");

        String msgBodyArr[] = msgBody.split(",");
        int INDEX_DATE = MessageFormat.E16CombineFields.DATE.ordinal();
        String date = msgBodyArr[INDEX_DATE];

        int INDEX_TIME = MessageFormat.E16CombineFields.TIME.ordinal();
        String time = msgBodyArr[INDEX_TIME];

        int INDEX_LATITUDE = MessageFormat.E16CombineFields.LATITUDE.ordinal();
        String strLatitudeOrig  = msgBodyArr[INDEX_LATITUDE];

        int INDEX_LONGITUDE = MessageFormat.E16CombineFields.LONGITUDE.ordinal();
        String strLongitudeOrig  = msgBodyArr[INDEX_LONGITUDE];

        long timestamp = DateUtils.toTimestamp(date, time);

        double latitude = SmsSender.parseCoordinate(strLatitudeOrig);
        double longitude = SmsSender.parseCoordinate(strLongitudeOrig);

        CombineMachine machine = (CombineMachine) machineStore.findByTeleDevNo(senderNo);

        insertOrUpdateEngUtiReportE16Night(date, machine, timestamp, msgBodyArr);
        insertOrUpdateHarvestReportE16NightCombine(date, machine, timestamp, msgBodyArr);

        boolean added = insertLocation(latitude, longitude, date, time, senderNo, timestamp, machine.getId(), machine.getName());
        Logger.debug(logTag, "in parseE16_EngineUtiReport_Night. Location added: "+ added);
    }
    public final void parseE17TractorIdleAlert(String msgBody, String senderNo)
    {
        String msgBodyArr[] = msgBody.split(",");
        int INDEX_DATE = MessageFormat.E17Fields.DATE.ordinal();
        String date = msgBodyArr[INDEX_DATE];

        int INDEX_TIME = MessageFormat.E17Fields.TIME.ordinal();
        String time = msgBodyArr[INDEX_TIME];

        long timestamp = DateUtils.toTimestamp(date, time);

        int INDEX_LATITUDE = MessageFormat.E17Fields.LATITUDE.ordinal();
        String strLatitudeOrig  = msgBodyArr[INDEX_LATITUDE];
        double latitude = SmsSender.parseCoordinate(strLatitudeOrig);

        int INDEX_LONGITUDE = MessageFormat.E17Fields.LONGITUDE.ordinal();
        String strLongitudeOrig  = msgBodyArr[INDEX_LONGITUDE];
        double longitude = SmsSender.parseCoordinate(strLongitudeOrig);

        int INDEX_HOUR_METER_VALUE = MessageFormat.E17Fields.HOUR_METER_VALUE.ordinal();
        String hourMeterValueStr = msgBodyArr[INDEX_HOUR_METER_VALUE];
        String hourMeterValue = SmsSender.formatHourMeter(hourMeterValueStr);
        Logger.debug(TAG, "in parseE17_TractorIdleAlert. hourMeterValue "+hourMeterValue+" latitude "+latitude+" longitude "+longitude+" date "+date+" Time "+time);

        Machine machine = machineStore.findByTeleDevNo(senderNo);

        AlertRecord alert = null;
        if (machine instanceof TractorMachine)
        {
            alert = new TractorAlert();
        }
        else if (machine instanceof CombineMachine)
        {
            alert = new CombineAlert();
        }
        alert.setDate(date);
        alert.setMachineId(machine.getId());
        alert.setMachineName(machine.getName());
        alert.setStatus(String.valueOf(0));
        alert.setTeleDevNo(machine.getTeleDevNo());
        alert.setTime(time);
        alert.setHourMeter(hourMeterValue);

        alert.setLatitude(latitude);
        alert.setLongitude(longitude);
        alert.setTimestamp(timestamp);
        alert.setSeverity(1);
        alert.setAlertKey((String) alertConfig.getKeyMap().get("KEY_ALERT_VEHICLE_NOT_MOVING_ENGINE_ON"));

        insertDeviceAlert(alertStore, machine, alert, true);

        insertLocation(latitude, longitude, date, time, senderNo, timestamp, machine.getId(), machine.getName());
    }
    public final void parseE1EngineOffAlert(String msgBody, String senderNo)
    {
        String msgBodyArr[] = msgBody.split(",");
        int INDEX_DATE = MessageFormat.E1Fields.DATE.ordinal();
        String date = msgBodyArr[INDEX_DATE];

        int INDEX_TIME = MessageFormat.E1Fields.TIME.ordinal();
        String time = msgBodyArr[INDEX_TIME];

        long timestamp = DateUtils.toTimestamp(date, time);

        int INDEX_LATITUDE = MessageFormat.E1Fields.LATITUDE.ordinal();
        String strLatitudeOrig  = msgBodyArr[INDEX_LATITUDE];
        double latitude = SmsSender.parseCoordinate(strLatitudeOrig);

        int INDEX_LONGITUDE = MessageFormat.E1Fields.LONGITUDE.ordinal();
        String strLongitudeOrig  = msgBodyArr[INDEX_LONGITUDE];
        double longitude = SmsSender.parseCoordinate(strLongitudeOrig);

        int INDEX_HOUR_METER_VALUE = MessageFormat.E1Fields.HOUR_METER_VALUE.ordinal();
        String hourMeterValueStr = msgBodyArr[INDEX_HOUR_METER_VALUE];
        String hourMeterValue = SmsSender.formatHourMeter(hourMeterValueStr);
        Logger.debug(TAG, "hourMeterValue "+hourMeterValue+" latitude "+latitude+" longitude "+longitude+" date "+date+" Time "+time);

        Machine machine = machineStore.findByTeleDevNo(senderNo);

        AlertRecord alert = null;
        if (machine instanceof TractorMachine)
        {
            alert = new TractorAlert();
        }
        else if (machine instanceof CombineMachine)
        {
            alert = new CombineAlert();
        }
        alert.setDate(date);
        alert.setMachineId(machine.getId());
        alert.setMachineName(machine.getName());
        alert.setStatus(String.valueOf(0));
        alert.setTeleDevNo(machine.getTeleDevNo());
        alert.setTime(time);
        alert.setHourMeter(hourMeterValue);

        alert.setLatitude(latitude);
        alert.setLongitude(longitude);
        alert.setTimestamp(timestamp);
        alert.setSeverity(1);
        alert.setAlertKey((String) alertConfig.getKeyMap().get("KEY_ALERT_VEHICLE_MOVING_ENGINE_OFF"));

        insertDeviceAlert(alertStore, machine, alert, true);

        insertLocation(latitude, longitude, date, time, senderNo, timestamp, machine.getId(), machine.getName());
    }
    public final void parseE25ThreshingOffAcreOnAlert(String msgBody, String senderNo)
    {
        String logTag = TAG;
        Logger.debug(logTag, "in parseE25_ThreshingOffAcreOnAlert");

        String msgBodyArr[] = msgBody.split(",");
        int INDEX_DATE = MessageFormat.E25Fields.DATE.ordinal();
        String date = msgBodyArr[INDEX_DATE];

        int INDEX_TIME = MessageFormat.E25Fields.TIME.ordinal();
        String time = msgBodyArr[INDEX_TIME];

        long timestamp = DateUtils.toTimestamp(date, time);

        int INDEX_LATITUDE = MessageFormat.E25Fields.LATITUDE.ordinal();
        String strLatitudeOrig  = msgBodyArr[INDEX_LATITUDE];
        double latitude = SmsSender.parseCoordinate(strLatitudeOrig);

        int INDEX_LONGITUDE = MessageFormat.E25Fields.LONGITUDE.ordinal();
        String strLongitudeOrig  = msgBodyArr[INDEX_LONGITUDE];
        double longitude = SmsSender.parseCoordinate(strLongitudeOrig);

        int INDEX_HOUR_METER_VALUE = MessageFormat.E25Fields.HOUR_METER_VALUE.ordinal();
        String hourMeterValueStr = msgBodyArr[INDEX_HOUR_METER_VALUE];
        String hourMeterValue = SmsSender.formatHourMeter(hourMeterValueStr);
        Logger.debug(logTag, "in parseE25_ThreshingOffAcreOnAlert. hourMeterValue "+hourMeterValue+" latitude "+latitude+" longitude "+longitude+" date "+date+" Time "+time);

        CombineMachine machine = CombineRepository.getInstance(context).findByTeleDevNo(senderNo);

        CombineAlert alert = new CombineAlert();
        alert.setDate(date);
        alert.setMachineId(machine.getId());
        alert.setStatus(String.valueOf(0));
        alert.setTeleDevNo(machine.getTeleDevNo());
        alert.setDate(date);
        alert.setTime(time);
        alert.setHourMeter(hourMeterValue);

        alert.setTimestamp(timestamp);
        alert.setSeverity(1);
        alert.setAlertKey((String) alertConfig.getKeyMap().get("KEY_ALERT_THRESHING_ON_ACRE_OFF"));

        insertCombineAlert(alert, machine, true);

        insertLocation(latitude, longitude, date, time, senderNo, timestamp, machine.getId(), machine.getName());
    }
    public final void parseE2DeviceAlerts(String msgBody, String senderNo)
    {
        String msgBodyArr[] = msgBody.split(",");
        int INDEX_DATE = MessageFormat.E2Fields.DATE.ordinal();
        String date = msgBodyArr[INDEX_DATE];

        int INDEX_TIME = MessageFormat.E2Fields.TIME.ordinal();
        String time = msgBodyArr[INDEX_TIME];

        long timestamp = DateUtils.toTimestamp(date, time);

        int INDEX_LATITUDE = MessageFormat.E2Fields.LATITUDE.ordinal();
        String strLatitudeOrig  = msgBodyArr[INDEX_LATITUDE];
        double latitude = SmsSender.parseCoordinate(strLatitudeOrig);

        int INDEX_LONGITUDE = MessageFormat.E2Fields.LONGITUDE.ordinal();
        String strLongitudeOrig  = msgBodyArr[INDEX_LONGITUDE];
        double longitude = SmsSender.parseCoordinate(strLongitudeOrig);

        int INDEX_HOUR_METER_VALUE = MessageFormat.E2Fields.HOUR_METER_VALUE.ordinal();
        String hourMeterValueStr = msgBodyArr[INDEX_HOUR_METER_VALUE];
        String hourMeterValue = SmsSender.formatHourMeter(hourMeterValueStr);

        Machine machine = machineStore.findByTeleDevNo(senderNo);

        if (isTractor)
        {
            alertStore = TractorAlertStore.getInstance(context);
        }
        else if (isCombine)
        {
            alertStore = CombineAlertStore.getInstance(context);
        }

        // an alert is stored only when the state differs from the last stored one
        String batteryPresenceDB = alertStore.lookupStatus(senderNo, (String) alertConfig.getKeyMap().get("KEY_ALERT_VEHICLE_BATTERY_PRESENCE"));
        String batteryPresence = msgBodyArr[MessageFormat.E2Fields.VEHICLE_BATTERY_PRESENCE.ordinal()];

        if (((batteryPresenceDB != null) || (batteryPresence).equalsIgnoreCase("0")) && !batteryPresence.equalsIgnoreCase(batteryPresenceDB))
        {
            AlertRecord alert = alertStore.createAlert(machine, date, time, latitude, longitude, timestamp, hourMeterValue, batteryPresence);
            alert.setAlertKey((String) alertConfig.getKeyMap().get("KEY_ALERT_VEHICLE_BATTERY_PRESENCE"));
            alert.setBatteryPresence(batteryPresence);
            alert.setSeverity(Integer.parseInt(batteryPresence));
            insertDeviceAlert(alertStore, machine, alert, (batteryPresence.equals("0")));
        }

        String simCoverTamperDB = alertStore.lookupStatus(senderNo, (String) alertConfig.getKeyMap().get("KEY_ALERT_SIM_COVER_TAMPER"));
        String simCoverTamper = msgBodyArr[MessageFormat.E2Fields.SIM_COVER_TAMPER.ordinal()];

        if (((simCoverTamperDB != null) || (simCoverTamper).equalsIgnoreCase("0")) && !simCoverTamper.equalsIgnoreCase(simCoverTamperDB))
        {
            AlertRecord alert = alertStore.createAlert(machine, date, time, latitude, longitude, timestamp, hourMeterValue, simCoverTamper);
            alert.setAlertKey((String) alertConfig.getKeyMap().get("KEY_ALERT_SIM_COVER_TAMPER"));
            alert.setSimCoverTamper(simCoverTamper);
            insertDeviceAlert(alertStore, machine, alert, simCoverTamper.equals("0"));
        }

        boolean sendToDealer;
        String simCardTamperDB = alertStore.lookupStatus(senderNo, (String) alertConfig.getKeyMap().get("KEY_ALERT_SIM_CARD_TAMPER"));
        String simCardTamper = msgBodyArr[MessageFormat.E2Fields.SIM_CARD_TAMPER.ordinal()];

        AlertRecord alert;
        if (((simCardTamperDB == null) && !(simCardTamper).equalsIgnoreCase("0")) || simCardTamper.equalsIgnoreCase(simCardTamperDB))
        {
            simCardTamper = "9";
            sendToDealer = false;
        }
        else
        {
            alert = alertStore.createAlert(machine, date, time, latitude, longitude, timestamp, hourMeterValue, simCardTamper);
            alert.setAlertKey((String) alertConfig.getKeyMap().get("KEY_ALERT_SIM_CARD_TAMPER"));
            alert.setSimCardTamper(simCardTamper);
            insertDeviceAlert(alertStore, machine, alert, simCardTamper.equals("0"));
            sendToDealer = true;
        }

        String gpsAntennaTamperDB = alertStore.lookupStatus(senderNo, (String) alertConfig.getKeyMap().get("KEY_ALERT_GPS_ANTENA_TAMPERED"));
        String gpsAntennaTamper = msgBodyArr[MessageFormat.E2Fields.GPS_ANTENNA_TAMPERED.ordinal()];

        if (((gpsAntennaTamperDB == null) && !(gpsAntennaTamper).equalsIgnoreCase("0")) || gpsAntennaTamper.equalsIgnoreCase(gpsAntennaTamperDB))
        {
            gpsAntennaTamper = "9";
        }
        else
        {
            alert = alertStore.createAlert(machine, date, time, latitude, longitude, timestamp, hourMeterValue, gpsAntennaTamper);
            alert.setAlertKey((String) alertConfig.getKeyMap().get("KEY_ALERT_GPS_ANTENA_TAMPERED"));
            alert.setGpsAntennaTamper(gpsAntennaTamper);
            insertDeviceAlert(alertStore, machine, alert, gpsAntennaTamper.equals("0"));
            sendToDealer = true;
        }

        insertLocation(latitude, longitude, date, time, senderNo, timestamp, machine.getId(), machine.getName());
        String logTag = TAG;
        Logger.debug(logTag, "in parseE2. SEND_ALERT_TO_DEALER: "+ sendToDealer);
        try
        {
            if (sendToDealer)
            {
                int EnumA9_DeviceRelatedEvent_length = MessageFormat.DeviceEventFields.values().length;
                Logger.debug(logTag, "EnumA9_DeviceRelatedEvent_length: "+ EnumA9_DeviceRelatedEvent_length);

                String[] alertData = new String[EnumA9_DeviceRelatedEvent_length-1];

                int INDEX_SIM_CARD_TAMPER = MessageFormat.DeviceEventFields.SIM_CARD_TAMPER.ordinal();
                alertData[INDEX_SIM_CARD_TAMPER] = simCardTamper;

                int INDEX_GPS_ANTENNA_TAMPERED = MessageFormat.DeviceEventFields.GPS_ANTENNA_TAMPERED.ordinal();
                alertData[INDEX_GPS_ANTENNA_TAMPERED] = gpsAntennaTamper;

                int INDEX_ENGINE_PRESSURE_LOW = MessageFormat.DeviceEventFields.ENGINE_PRESSURE_LOW.ordinal();
                alertData[INDEX_ENGINE_PRESSURE_LOW] = "9";

                int INDEX_ENGINE_COOLANT_TEMP_HIGH = MessageFormat.DeviceEventFields.ENGINE_COOLANT_TEMP_HIGH.ordinal();
                alertData[INDEX_ENGINE_COOLANT_TEMP_HIGH] = "9";

                int INDEX_SERVICE_DUE = MessageFormat.DeviceEventFields.SERVICE_DUE.ordinal();
                alertData[INDEX_SERVICE_DUE] = "9";

                int INDEX_TELE_DEV_NO = MessageFormat.DeviceEventFields.TELE_DEV_NO.ordinal();
                alertData[INDEX_TELE_DEV_NO] = senderNo;

                int INDEX_HOUR_METER_VALUE_TELE = MessageFormat.DeviceEventFields.HOUR_METER_VALUE.ordinal();
                alertData[INDEX_HOUR_METER_VALUE_TELE] = hourMeterValue;

                int INDEX_DATE_TELE = MessageFormat.DeviceEventFields.DATE.ordinal();
                alertData[INDEX_DATE_TELE] = date;

                int INDEX_TIME_TELE = MessageFormat.DeviceEventFields.TIME.ordinal();
                alertData[INDEX_TIME_TELE] = time;

                StringBuilder msgContentStrBldrToDealer = new StringBuilder();
                msgContentStrBldrToDealer.append("D:");
                for (int i=0; i<alertData.length; i++)
                {
                    msgContentStrBldrToDealer.append(alertData[i]);
                    msgContentStrBldrToDealer.append(",");
                }

                String dealerMobNum = AppHelper.getDealerMobileNo(context);
                if (dealerMobNum != null)
                {
                    if (dealerMobNum.contains("91"))
                    {
                        Logger.debug(TAG, "in E10-SEND_ALERT_TO_DEALER. dealer no already contains +91 so removing");
                        dealerMobNum = dealerMobNum.replace("+91", "");
                    }
                }
                Logger.debug(TAG, "in E2: sending to dealer: " + dealerMobNum + " msgContentStrBldrToDealer: " + msgContentStrBldrToDealer.toString());
                SmsSender.sendSms(context, dealerMobNum, null, msgContentStrBldrToDealer.toString(), null, null);

            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
    public final void parseI11CombineSettingResponse(String msgBody, String senderNo)
    {
        String logTag = TAG;
        Logger.debug(logTag, "in parseI11_ResponseCombineSettingChange_Combine");

        String msgBodyArr[] = msgBody.split(",");

        int INDEX_DATE = MessageFormat.I11CombineFields.DATE.ordinal();
        String date = msgBodyArr[INDEX_DATE];

        int INDEX_TIME = MessageFormat.I11CombineFields.TIME.ordinal();
        String time = msgBodyArr[INDEX_TIME];

        long timestamp = DateUtils.toTimestamp(date, time);

        int INDEX_LATITUDE = MessageFormat.I11CombineFields.LATITUDE.ordinal();
        String strLatitudeOrig  = msgBodyArr[INDEX_LATITUDE];
        double latitude = SmsSender.parseCoordinate(strLatitudeOrig);

        int INDEX_LONGITUDE = MessageFormat.I11CombineFields.LONGITUDE.ordinal();
        String strLongitudeOrig  = msgBodyArr[INDEX_LONGITUDE];
        double longitude = SmsSender.parseCoordinate(strLongitudeOrig);


        CombineMachine machine = CombineRepository.getInstance(context).findByTeleDevNo(senderNo);
        String machineName = machine.getName();
        int machineId = machine.getId();

        int INDEX_RESPONSE_STATUS = MessageFormat.I11CombineFields.RESPONSE_STATUS.ordinal();
        Integer responseStatusI11 = Integer.parseInt(msgBodyArr[INDEX_RESPONSE_STATUS]);
        Logger.debug(logTag, "in parseI11_ResponseCombineSettingChange_Combine. responseStatusI11: "+ responseStatusI11);

        machine.setFlagI11(responseStatusI11);
        long rowIDOfUpdatedRowCombine = CombineRepository.getInstance(context).update(machine);
        if (rowIDOfUpdatedRowCombine < 0)
        {
            Logger.error(logTag, "in parseI11_ResponseCombineSettingChange_Combine. record not updated in Combine!");
        }
        else
        {
            Logger.debug(logTag, machine.getFlagI11() + "record updated in Combine at row id: " + rowIDOfUpdatedRowCombine);

            AppState.instance().setI11Status(responseStatusI11);
            sendI11SuccessBroadcast(machine);
        }
        insertLocation(latitude, longitude, date, time, senderNo, timestamp, machineId, machineName);
    }
    public final void parseI11TractorSettingResponse(String msgBody, String senderNo)
    {
        String logTag = TAG;
        Logger.debug(logTag, "in parseI11_ResponseMachineSettingChange_Tractor");

        String msgBodyArr[] = msgBody.split(",");
        int INDEX_DATE = MessageFormat.I11TractorFields.DATE.ordinal();
        String date = msgBodyArr[INDEX_DATE];

        int INDEX_TIME = MessageFormat.I11TractorFields.TIME.ordinal();
        String time = msgBodyArr[INDEX_TIME];

        long timestamp = DateUtils.toTimestamp(date, time);

        int INDEX_LATITUDE = MessageFormat.I11TractorFields.LATITUDE.ordinal();
        String strLatitudeOrig  = msgBodyArr[INDEX_LATITUDE];
        double latitude = SmsSender.parseCoordinate(strLatitudeOrig);

        int INDEX_LONGITUDE = MessageFormat.I11TractorFields.LONGITUDE.ordinal();
        String strLongitudeOrig  = msgBodyArr[INDEX_LONGITUDE];
        double longitude = SmsSender.parseCoordinate(strLongitudeOrig);


        Machine machine = machineStore.findByTeleDevNo(senderNo);
        String machineName = machine.getName();
        int machineId = machine.getId();

        int INDEX_RESPONSE_STATUS = MessageFormat.I11TractorFields.RESPONSE_STATUS.ordinal();
        Integer responseStatusI11 = Integer.parseInt(msgBodyArr[INDEX_RESPONSE_STATUS]);
        Logger.debug(logTag, "in parseI11_ResponseMachineSettingChange_Tractor. responseStatusI11: "+ responseStatusI11);

        machine.setFlagI11(responseStatusI11);
        long rowIDOfUpdatedRowMachine = machineStore.update(machine);
        if (rowIDOfUpdatedRowMachine < 0)
        {
            Logger.error(logTag, "in parseI11_ResponseMachineSettingChange_Tractor. record not updated in Machine!");
        }
        else
        {
            Logger.debug(logTag, machine.getFlagI11() + "record updated in Machine at row id: " + rowIDOfUpdatedRowMachine);

            AppState.instance().setI11Status(responseStatusI11);
            sendI11SuccessBroadcast(machine);
        }
        insertLocation(latitude, longitude, date, time, senderNo, timestamp, machineId, machineName);
    }
    public final void dispatchMessage(String msgBody, String senderNo)
    {
        if (AppHelper.isSmsForwardingEnabled(context))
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
            default:
                break;
        }
    }

    public final void parseQ1RegisterStatus(String msgBody, String senderNo)
    {
        String logTag = TAG;
        Logger.debug(logTag, "in parseQ1_RegisterStatus");

        String msgBodyArr[] = msgBody.split(",");
        String registrationStatus = msgBodyArr[MessageFormat.Q1Fields.REGISTER_STATUS.ordinal()];
        Machine machine = machineStore.findByTeleDevNo(senderNo);
        Logger.debug(logTag, "registrationStatus : " + registrationStatus);
        if (MessageFormat.STATUS_DEREGISTERED.equalsIgnoreCase(registrationStatus))
        {
            String machineName = machine.getName();
            String deRegisterMsg = context.getString(R.string.de_register_noti_msg);
            int INDEX_MOB_NO = MessageFormat.Q1Fields.MOB_NO.ordinal();
            String notificationMsg = machineName + " " + deRegisterMsg + " " + msgBodyArr[INDEX_MOB_NO];
            String notificationTitle = machine.getName() + " " + context.getString(R.string.de_register_noti_title);
            NotificationUtils.showNotification(context, 888, notificationTitle, notificationTitle, notificationMsg, true, false, new Intent(), null, true, true, false);
            Logger.warn(logTag, senderNo + " is de-registered by " + msgBodyArr[INDEX_MOB_NO]);
        }
        else
        {
            Logger.warn(logTag, "in else of de-registration in parseQ1_RegisterStatus");
        }
    }

    public final void parseE14KeyRemovedEvent(String msgString, String mobNo)
    {
        String logTag = TAG;
        String[] msgStringArr = msgString.split(",");

        int INDEX_DATE = MessageFormat.E14Fields.DATE.ordinal();
        String date = msgStringArr[INDEX_DATE];

        int INDEX_TIME = MessageFormat.E14Fields.TIME.ordinal();
        String time = msgStringArr[INDEX_TIME];

        long timestamp = DateUtils.toTimestamp(date, time);

        int INDEX_LATITUDE = MessageFormat.E14Fields.LATITUDE.ordinal();
        String strLatitudeOrig  = msgStringArr[INDEX_LATITUDE];
        double latitude = SmsSender.parseCoordinate(strLatitudeOrig);

        int INDEX_LONGITUDE = MessageFormat.E14Fields.LONGITUDE.ordinal();
        String strLongitudeOrig  = msgStringArr[INDEX_LONGITUDE];
        double longitude = SmsSender.parseCoordinate(strLongitudeOrig);

        int INDEX_HOUR_METER_VALUE = MessageFormat.E14Fields.HOUR_METER_VALUE.ordinal();
        String hourMeterValueStr = msgStringArr[INDEX_HOUR_METER_VALUE];
        String hourMeterValue = SmsSender.formatHourMeter(hourMeterValueStr);
        Logger.debug(logTag, "in parseE14_KeyRemovedEvent. hourMeterValue "+hourMeterValue+" latitude "+latitude+" longitude "+longitude+" date "+date+" Time "+time);

        Machine machine = machineStore.findByTeleDevNo(mobNo);

        AlertRecord alert = null;
        if (machine instanceof TractorMachine)
        {
            alert = new TractorAlert();
        }
        else if (machine instanceof CombineMachine)
        {
            alert = new CombineAlert();
        }
        alert.setDate(date);
        alert.setMachineId(machine.getId());
        alert.setMachineName(machine.getName());
        alert.setStatus(String.valueOf(0));
        alert.setTeleDevNo(machine.getTeleDevNo());
        alert.setTime(time);
        alert.setHourMeter(hourMeterValue);

        alert.setLatitude(latitude);
        alert.setLongitude(longitude);
        alert.setTimestamp(timestamp);
        alert.setSeverity(1);
        alert.setAlertKey((String) alertConfig.getKeyMap().get("KEY_ALERT_KEY_REMOVED"));

        insertDeviceAlert(alertStore, machine, alert, true);

        insertLocation(latitude, longitude, date, time, mobNo, timestamp, machine.getId(), machine.getName());

    }
    public final void parseE15FuelLevelChangeEvent(String msgString, String mobNo)
    {
        String logTag = TAG;
        String[] msgStringArr = msgString.split(",");

        int INDEX_DATE = MessageFormat.E15Fields.DATE.ordinal();
        String date = msgStringArr[INDEX_DATE];

        int INDEX_TIME = MessageFormat.E15Fields.TIME.ordinal();
        String time = msgStringArr[INDEX_TIME];

        long timestamp = DateUtils.toTimestamp(date, time);

        int INDEX_LATITUDE = MessageFormat.E15Fields.LATITUDE.ordinal();
        String strLatitudeOrig  = msgStringArr[INDEX_LATITUDE];
        double latitude = SmsSender.parseCoordinate(strLatitudeOrig);

        int INDEX_LONGITUDE = MessageFormat.E15Fields.LONGITUDE.ordinal();
        String strLongitudeOrig  = msgStringArr[INDEX_LONGITUDE];
        double longitude = SmsSender.parseCoordinate(strLongitudeOrig);

        int INDEX_HOUR_METER_VALUE = MessageFormat.E15Fields.HOUR_METER_VALUE.ordinal();
        String hourMeterValueStr = msgStringArr[INDEX_HOUR_METER_VALUE];
        String hourMeterValue = SmsSender.formatHourMeter(hourMeterValueStr);
        Logger.debug(logTag, "in parseE15_FuelLevelChangeEvent. hourMeterValue "+hourMeterValue+" latitude "+latitude+" longitude "+longitude+" date "+date+" Time "+time);

        Machine machine = machineStore.findByTeleDevNo(mobNo);

        AlertRecord alert = null;

        if (machine instanceof TractorMachine)
        {
            alert = new TractorAlert();
        }
        else if (machine instanceof CombineMachine)
        {
            alert = new CombineAlert();
        }
        alert.setDate(date);
        alert.setMachineId(machine.getId());
        alert.setMachineName(machine.getName());
        alert.setStatus(String.valueOf(0));
        alert.setTeleDevNo(machine.getTeleDevNo());
        alert.setDate(date);
        alert.setTime(time);
        alert.setHourMeter(hourMeterValue);

        alert.setLatitude(latitude);
        alert.setLongitude(longitude);
        alert.setTimestamp(timestamp);
        alert.setSeverity(1);
        alert.setAlertKey((String) alertConfig.getKeyMap().get("KEY_ALERT_FUEL_LEVEL_CHANGE"));

        insertDeviceAlert(alertStore, machine, alert, true);

        insertLocation(latitude, longitude, date, time, mobNo, timestamp, machine.getId(), machine.getName());

    }

    public final void parseE11CombineOnOffEvent(String msgString, String mobNo)
    {
        String[] msgStringArr = msgString.split(",");

        int INDEX_DATE = MessageFormat.E11Fields.DATE.ordinal();
        String date = msgStringArr[INDEX_DATE];

        int INDEX_TIME = MessageFormat.E11Fields.TIME.ordinal();
        String time = msgStringArr[INDEX_TIME];

        long timestamp = DateUtils.toTimestamp(date, time);

        int INDEX_LATITUDE = MessageFormat.E11Fields.LATITUDE.ordinal();
        String strLatitudeOrig  = msgStringArr[INDEX_LATITUDE];
        double latitude = SmsSender.parseCoordinate(strLatitudeOrig);

        int INDEX_LONGITUDE = MessageFormat.E11Fields.LONGITUDE.ordinal();
        String strLongitudeOrig  = msgStringArr[INDEX_LONGITUDE];
        double longitude = SmsSender.parseCoordinate(strLongitudeOrig);

        int INDEX_HOUR_METER_VALUE = MessageFormat.E11Fields.HOUR_METER_VALUE.ordinal();
        String hourMeterValueStr = msgStringArr[INDEX_HOUR_METER_VALUE];
        String hourMeterValue = SmsSender.formatHourMeter(hourMeterValueStr);

        int INDEX_FUEL_LEVEL = MessageFormat.E11Fields.FUEL_LEVEL.ordinal();
        String fuelLevel = msgStringArr[INDEX_FUEL_LEVEL];

        int INDEX_THRESHING_HOUR = MessageFormat.E11Fields.THRESHING_HOUR.ordinal();
        String thresHingHoursStr = msgStringArr[INDEX_THRESHING_HOUR];
        String threshingHour = SmsSender.formatThreshingHours(thresHingHoursStr);

        int INDEX_ENGINE_STATUS = MessageFormat.E11Fields.ENGINE_STATUS.ordinal();
        String engineStatusStr = msgStringArr[INDEX_ENGINE_STATUS];
        int engineStatus = Integer.parseInt(engineStatusStr);

        CombineMachine machine = CombineRepository.getInstance(context).findByTeleDevNo(mobNo);

        insertWorkReportCombine(date, time, machine, hourMeterValue, fuelLevel, "0", threshingHour, engineStatus, timestamp);
        insertOrUpdateEngUtiReportE11(date, time, machine, timestamp, msgStringArr);
        insertOrUpdateHarvestReportE11(date, time, machine, timestamp, msgStringArr);

        insertLocation(latitude, longitude, date, time, mobNo, timestamp, machine.getId(), machine.getName());

    }
    public final void parseE16NightTractor(String msgBody, String senderNo)
    {
        String logTag = TAG;
        Logger.debug(logTag, "in parseE16Night_EUReport_Tractor");

        String msgBodyArr[] = msgBody.split(",");
        int INDEX_DATE = MessageFormat.E16TractorFields.DATE.ordinal();
        String date = msgBodyArr[INDEX_DATE];

        int INDEX_TIME = MessageFormat.E16TractorFields.TIME.ordinal();
        String time = msgBodyArr[INDEX_TIME];

        long timestamp = DateUtils.toTimestamp(date, time);

        int INDEX_LATITUDE = MessageFormat.E16TractorFields.LATITUDE.ordinal();
        String strLatitudeOrig  = msgBodyArr[INDEX_LATITUDE];
        double latitude = SmsSender.parseCoordinate(strLatitudeOrig);

        int INDEX_LONGITUDE = MessageFormat.E16TractorFields.LONGITUDE.ordinal();
        String strLongitudeOrig  = msgBodyArr[INDEX_LONGITUDE];
        double longitude = SmsSender.parseCoordinate(strLongitudeOrig);

        Machine machine = machineStore.findByTeleDevNo(senderNo);

        insertOrUpdateEngUtiReportE16Night(date, machine, timestamp, msgBodyArr);

        boolean added = insertLocation(latitude, longitude, date, time, senderNo, timestamp, machine.getId(), machine.getName());

        Logger.debug(logTag, "in parseE16_EngineUtiReport_Night. Location added: "+ added);
    }

    public final void parseE13JobTimerEvent(String msgString, String mobNo)
    {
        String logTag = TAG;
        String[] msgStringArr = msgString.split(",");

        int INDEX_DATE = MessageFormat.E13Fields.DATE.ordinal();
        String date = msgStringArr[INDEX_DATE];

        int INDEX_TIME = MessageFormat.E13Fields.TIME.ordinal();
        String time = msgStringArr[INDEX_TIME];

        long timestamp = DateUtils.toTimestamp(date, time);

        int INDEX_LATITUDE = MessageFormat.E13Fields.LATITUDE.ordinal();
        String strLatitudeOrig  = msgStringArr[INDEX_LATITUDE];
        double latitude = SmsSender.parseCoordinate(strLatitudeOrig);

        int INDEX_LONGITUDE = MessageFormat.E13Fields.LONGITUDE.ordinal();
        String strLongitudeOrig  = msgStringArr[INDEX_LONGITUDE];
        double longitude = SmsSender.parseCoordinate(strLongitudeOrig);

        int INDEX_CLEAR_TIME = MessageFormat.E13Fields.CLEAR_TIME.ordinal();
        String clearTime = msgStringArr[INDEX_CLEAR_TIME];

        int INDEX_HOUR_METER_VALUE = MessageFormat.E13Fields.HOUR_METER_VALUE.ordinal();
        String hourMeterValueStr = msgStringArr[INDEX_HOUR_METER_VALUE];
        String hourMeterValue = SmsSender.formatHourMeter(hourMeterValueStr);
        Logger.debug(logTag, "in parseE13_JobTimerEvent. clearTime: "+clearTime+"...hourMeterValue "+hourMeterValue+" latitude "+latitude+" longitude "+longitude+" date "+date+" Time "+time);

        Machine machine = machineStore.findByTeleDevNo(mobNo);

        AlertRecord alert = null;
        if (machine instanceof TractorMachine)
        {
            alert = new TractorAlert();
        }
        else if (machine instanceof CombineMachine)
        {
            alert = new CombineAlert();
        }
        alert.setDate(date);
        alert.setMachineId(machine.getId());
        alert.setMachineName(machine.getName());
        alert.setStatus(String.valueOf(0));
        alert.setTeleDevNo(machine.getTeleDevNo());
        alert.setTime(time);
        alert.setHourMeter(hourMeterValue);

        alert.setLatitude(latitude);
        alert.setLongitude(longitude);
        alert.setTimestamp(timestamp);
        alert.setSeverity(1);
        alert.setAlertKey((String) alertConfig.getKeyMap().get("KEY_ALERT_JOB_TIMER_CLEARED"));

        long rowIdOfAlertInserted = insertDeviceAlert(alertStore, machine, alert, true);

        if (rowIdOfAlertInserted > -1)
        {
            JobTimerClearRecord jobTimerClearRecord = new JobTimerClearRecord();
            jobTimerClearRecord.setAlertId(rowIdOfAlertInserted);
            jobTimerClearRecord.setDate(date);
            jobTimerClearRecord.setTime(time);
            jobTimerClearRecord.setTimestamp(timestamp);
            jobTimerClearRecord.setClearTime(clearTime);
            jobTimerClearRecord.setMachineId(machine.getId());
            jobTimerClearRecord.setMachineName(machine.getName());
            jobTimerClearRecord.setTeleDevNo(machine.getTeleDevNo());

            if (jobTimerClearStore.insert(jobTimerClearRecord) > -1)
            {
                Logger.debug(logTag, "in parseE13_JobTimerEvent. record added in JobTimerClearTractor");
            }
            else
            {
                Logger.debug(logTag, "in parseE13_JobTimerEvent. record not added in JobTimerClearTractor");
            }
        }
        Logger.debug(logTag, "in parseE13_JobTimerEvent. timestamp:"+System.currentTimeMillis());
        insertLocation(latitude, longitude, date, time, mobNo, timestamp, machine.getId(), machine.getName());
        Logger.debug(logTag, "in parseE13_JobTimerEvent. timestamp:"+System.currentTimeMillis());
    }

    public final void parseE10DeviceAlerts(String msgBody, String senderNo)
    {
        String msgBodyArr[] = msgBody.split(",");

        int INDEX_DATE = MessageFormat.E10Fields.DATE.ordinal();
        String date = msgBodyArr[INDEX_DATE];

        int INDEX_TIME = MessageFormat.E10Fields.TIME.ordinal();
        String time = msgBodyArr[INDEX_TIME];

        long timestamp = DateUtils.toTimestamp(date, time);

        int INDEX_LATITUDE = MessageFormat.E10Fields.LATITUDE.ordinal();
        String strLatitudeOrig  = msgBodyArr[INDEX_LATITUDE];
        double latitude = SmsSender.parseCoordinate(strLatitudeOrig);

        int INDEX_LONGITUDE = MessageFormat.E10Fields.LONGITUDE.ordinal();
        String strLongitudeOrig  = msgBodyArr[INDEX_LONGITUDE];
        double longitude = SmsSender.parseCoordinate(strLongitudeOrig);

        int INDEX_HOUR_METER_VALUE = MessageFormat.E10Fields.HOUR_METER_VALUE.ordinal();
        String hourMeterValueStr = msgBodyArr[INDEX_HOUR_METER_VALUE];
        String hourMeterValue = SmsSender.formatHourMeter(hourMeterValueStr);

        Machine machine = machineStore.findByTeleDevNo(senderNo);

        boolean sendAlertToDealer;
        String batteryChargeErrorDB = alertStore.lookupStatus(senderNo, (String) alertConfig.getKeyMap().get("KEY_ALERT_BATTERY_CHARGE_ERROR"));
        String batteryChargeError = msgBodyArr[MessageFormat.E10Fields.BATTERY_CHANGE_ERROR.ordinal()];

        AlertRecord alert;

        if (((batteryChargeErrorDB != null) || (batteryChargeError).equalsIgnoreCase("1")) && !batteryChargeError.equalsIgnoreCase(batteryChargeErrorDB))
        {
            alert = alertStore.createAlert(machine, date, time, latitude, longitude, timestamp, hourMeterValue, batteryChargeError);

            alert.setAlertKey((String) alertConfig.getKeyMap().get("KEY_ALERT_BATTERY_CHARGE_ERROR"));
            alert.setBatteryChargeError(batteryChargeError);
            insertDeviceAlert(alertStore, machine, alert, (batteryChargeError.equals("1")));
        }

        String EngineOilPressureLowDB = alertStore.lookupStatus(senderNo, (String) alertConfig.getKeyMap().get("KEY_ALERT_ENGINE_OIL_PRESSURE_LOW"));
        String EngineOilPressureLow = msgBodyArr[MessageFormat.E10Fields.ENGINE_PRESSURE_LOW.ordinal()];

        if (((EngineOilPressureLowDB == null) && !(EngineOilPressureLow).equalsIgnoreCase("1")) || EngineOilPressureLow.equalsIgnoreCase(EngineOilPressureLowDB))
        {
            EngineOilPressureLow = "9";
            sendAlertToDealer = false;
        }
        else
        {
            alert = alertStore.createAlert(machine, date, time, latitude, longitude, timestamp, hourMeterValue, EngineOilPressureLow);

            alert.setAlertKey((String) alertConfig.getKeyMap().get("KEY_ALERT_ENGINE_OIL_PRESSURE_LOW"));
            alert.setOilPressureLow(EngineOilPressureLow);
            insertDeviceAlert(alertStore, machine, alert, EngineOilPressureLow.equals("1"));
            sendAlertToDealer = true;
        }

        String AirFilterRestrictDB = alertStore.lookupStatus(senderNo, (String) alertConfig.getKeyMap().get("KEY_ALERT_AIR_FILTER_RESTRICT"));
        String airFilterRestrict = msgBodyArr[MessageFormat.E10Fields.AIR_FILTER_RESTRICT.ordinal()];

        if (((AirFilterRestrictDB != null) || (airFilterRestrict).equalsIgnoreCase("1")) && !airFilterRestrict.equalsIgnoreCase(AirFilterRestrictDB))
        {
            alert = alertStore.createAlert(machine, date, time, latitude, longitude, timestamp, hourMeterValue, airFilterRestrict);

            alert.setAlertKey((String) alertConfig.getKeyMap().get("KEY_ALERT_AIR_FILTER_RESTRICT"));
            alert.setAirFilterRestrict(airFilterRestrict);
            insertDeviceAlert(alertStore, machine, alert, (airFilterRestrict.equals("1")));
        }

        String EngineCoolantTempHighDB = alertStore.lookupStatus(senderNo, (String) alertConfig.getKeyMap().get("KEY_ALERT_ENGINE_COOLANT_TMP_HIGH"));
        String EngineCoolantTempHigh = msgBodyArr[MessageFormat.E10Fields.ENGINE_COOLANT_TEMP_HIGH.ordinal()];

        if (((EngineCoolantTempHighDB == null) && !(EngineCoolantTempHigh).equalsIgnoreCase("1")) || EngineCoolantTempHigh.equalsIgnoreCase(EngineCoolantTempHighDB))
        {
            EngineCoolantTempHigh = "9";
        }
        else
        {
            alert = alertStore.createAlert(machine, date, time, latitude, longitude, timestamp, hourMeterValue, EngineCoolantTempHigh);

            alert.setAlertKey((String) alertConfig.getKeyMap().get("KEY_ALERT_ENGINE_COOLANT_TMP_HIGH"));
            alert.setCoolantTempHigh(EngineCoolantTempHigh);
            insertDeviceAlert(alertStore, machine, alert, EngineCoolantTempHigh.equals("1"));
            sendAlertToDealer = true;
        }

        boolean isPresentFuelLevel = machine instanceof CombineMachine;

        String LowFuelLevelDB = alertStore.lookupStatus(senderNo, (String) alertConfig.getKeyMap().get("KEY_ALERT_LOW_FUEL_LEVEL"));
        String LowFuelLevel = msgBodyArr[MessageFormat.E10Fields.LOW_FUEL_LEVEL.ordinal()];

        if (((LowFuelLevelDB != null) || (LowFuelLevel).equalsIgnoreCase("1")) && !LowFuelLevel.equalsIgnoreCase(LowFuelLevelDB))
        {
            alert = alertStore.createAlert(machine, date, time, latitude, longitude, timestamp, hourMeterValue, LowFuelLevel);

            alert.setAlertKey((String) alertConfig.getKeyMap().get("KEY_ALERT_LOW_FUEL_LEVEL"));
            alert.setLowFuelLevel(LowFuelLevel);
            insertDeviceAlert(alertStore, machine, alert, (LowFuelLevel.equals("1")));
        }

        String ServiceDueDB = alertStore.lookupStatus(senderNo, (String) alertConfig.getKeyMap().get("KEY_ALERT_SERVICE_DUE"));
        String ServiceDue = msgBodyArr[MessageFormat.E10Fields.SERVICE_DUE.ordinal()];

        if (((ServiceDueDB == null) && !(ServiceDue).equalsIgnoreCase("1")) || ServiceDue.equalsIgnoreCase(ServiceDueDB))
        {
            ServiceDue = "9";
        }
        else
        {
            alert = alertStore.createAlert(machine, date, time, latitude, longitude, timestamp, hourMeterValue, ServiceDue);

            alert.setAlertKey((String) alertConfig.getKeyMap().get("KEY_ALERT_SERVICE_DUE"));
            alert.setServiceDue(ServiceDue);
            insertDeviceAlert(alertStore, machine, alert, ServiceDue.equals("1"));
            sendAlertToDealer = true;
        }

        insertLocation(latitude, longitude, date, time, senderNo, timestamp, machine.getId(), machine.getName());
        String logTag = TAG;
        Logger.debug(logTag, "in parseE10. SEND_ALERT_TO_DEALER: "+ sendAlertToDealer);
        try
        {
            if (sendAlertToDealer)
            {
                int EnumA9_DeviceRelatedEvent_length = MessageFormat.DeviceEventFields.values().length;

                String[] alertData = new String[EnumA9_DeviceRelatedEvent_length-1];

                int INDEX_ENGINE_PRESSURE_LOW    = MessageFormat.DeviceEventFields.ENGINE_PRESSURE_LOW.ordinal();
                alertData[INDEX_ENGINE_PRESSURE_LOW] = EngineOilPressureLow;

                int INDEX_ENGINE_COOLANT_TEMP_HIGH    = MessageFormat.DeviceEventFields.ENGINE_COOLANT_TEMP_HIGH.ordinal();
                alertData[INDEX_ENGINE_COOLANT_TEMP_HIGH] = EngineCoolantTempHigh;

                int INDEX_SERVICE_DUE = MessageFormat.DeviceEventFields.SERVICE_DUE.ordinal();
                alertData[INDEX_SERVICE_DUE] = ServiceDue;

                int INDEX_SIM_CARD_TAMPER    = MessageFormat.DeviceEventFields.SIM_CARD_TAMPER.ordinal();
                alertData[INDEX_SIM_CARD_TAMPER] = "9";

                int INDEX_GPS_ANTENNA_TAMPERED = MessageFormat.DeviceEventFields.GPS_ANTENNA_TAMPERED.ordinal();
                alertData[INDEX_GPS_ANTENNA_TAMPERED] = "9";

                int INDEX_TELE_DEV_NO    = MessageFormat.DeviceEventFields.TELE_DEV_NO.ordinal();
                alertData[INDEX_TELE_DEV_NO] = senderNo;

                int INDEX_HOUR_METER_VALUE_TELE    = MessageFormat.DeviceEventFields.HOUR_METER_VALUE.ordinal();
                alertData[INDEX_HOUR_METER_VALUE_TELE] = hourMeterValue;

                int INDEX_DATE_TELE    = MessageFormat.DeviceEventFields.DATE.ordinal();
                alertData[INDEX_DATE_TELE] = date;

                int INDEX_TIME_TELE    = MessageFormat.DeviceEventFields.TIME.ordinal();
                alertData[INDEX_TIME_TELE] = time;

                StringBuilder msgContentStrBldrToDealer = new StringBuilder();
                msgContentStrBldrToDealer.append("D:");
                for (int i=0; i<alertData.length; i++)
                {
                    msgContentStrBldrToDealer.append(alertData[i]);
                    msgContentStrBldrToDealer.append(",");
                }

                String dealerMobNum = AppHelper.getDealerMobileNo(context);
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
    public final void parseE12AcreEvent(String msgBody, String senderNo)
    {
        String[] msgBodyArr = msgBody.split(",");

        AcreageReportDao acreageReportDao = null;
        AcreageRecord acreageReport = null;

        if (isTractor)
        {
            acreageReport = new TractorAcreageRecord();
            acreageReportDao = TractorAcreageDao.getInstance(context);
        }
        else if (isCombine)
        {
            acreageReport = new CombineAcreageRecord();
            acreageReportDao = CombineAcreageDao.getInstance(context);
        }

        int INDEX_STOP_DATE = MessageFormat.E12Fields.STOP_DATE.ordinal();
        String acreStopDate = msgBodyArr[INDEX_STOP_DATE];

        int INDEX_STOP_TIME = MessageFormat.E12Fields.STOP_TIME.ordinal();
        String acreStopTime = msgBodyArr[INDEX_STOP_TIME];

        long timestamp = DateUtils.toTimestamp(acreStopDate, acreStopTime);

        int INDEX_LATITUDE = MessageFormat.E12Fields.LATITUDE.ordinal();
        String strLatitudeOrig  = msgBodyArr[INDEX_LATITUDE];
        double latitude = SmsSender.parseCoordinate(strLatitudeOrig);

        int INDEX_LONGITUDE = MessageFormat.E12Fields.LONGITUDE.ordinal();
        String strLongitudeOrig  = msgBodyArr[INDEX_LONGITUDE];
        double longitude = SmsSender.parseCoordinate(strLongitudeOrig);

        acreageReport.setStopDate(acreStopDate);
        acreageReport.setStopTime(acreStopTime);
        acreageReport.setLatitude(latitude);
        acreageReport.setLongitude(longitude);

        int INDEX_ACRE_START_DATE = MessageFormat.E12Fields.START_DATE.ordinal();
        String acreStartDate = msgBodyArr[INDEX_ACRE_START_DATE];
        acreageReport.setStartDate(acreStartDate);

        int INDEX_ACRE_START_TIME = MessageFormat.E12Fields.START_TIME.ordinal();
        String acreStartTime = msgBodyArr[INDEX_ACRE_START_TIME];
        acreageReport.setStartTime(acreStartTime);

        int INDEX_ENGINE_HOURS = MessageFormat.E12Fields.ENGINE_HOURS.ordinal();
        String engineHoursStr = msgBodyArr[INDEX_ENGINE_HOURS];
        String engineHours = SmsSender.formatEngineHours(engineHoursStr);
        acreageReport.setEngineHours(engineHours);

        int INDEX_ACRE_TRIP = MessageFormat.E12Fields.ACRE_TRIP.ordinal();
        String acreTripStr = msgBodyArr[INDEX_ACRE_TRIP];
        String acreTrip = SmsSender.formatAcreTrip(acreTripStr);
        acreageReport.setAcreTrip(acreTrip);

        int INDEX_ACRE_CUMULATIVE = MessageFormat.E12Fields.ACRE_CUMULATIVE.ordinal();
        String acreCumulativeStr = msgBodyArr[INDEX_ACRE_CUMULATIVE];
        String acreCumulative = SmsSender.formatAcreCumulative(acreCumulativeStr);
        acreageReport.setAcreCumulative(acreCumulative);
        acreageReport.setTimestamp(timestamp);

        Machine machine = machineStore.findByTeleDevNo(senderNo);
        acreageReport.setMachineName(machine.getName());
        int machineId = machine.getId();
        acreageReport.setMachineId(machineId);
        Logger.debug(TAG, "machineId: "+machineId);

        acreageReport.setTeleDevNo(machine.getTeleDevNo());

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
    public final void parseE11TractorOnOffEvent(String msgBody, String senderNo)
    {
        String[] msgBodyArr = msgBody.split(",");
        int INDEX_DATE = MessageFormat.E11TractorFields.DATE.ordinal();
        String date = msgBodyArr[INDEX_DATE];

        int INDEX_TIME = MessageFormat.E11TractorFields.TIME.ordinal();
        String time = msgBodyArr[INDEX_TIME];

        long timestamp = DateUtils.toTimestamp(date, time);

        int INDEX_LATITUDE = MessageFormat.E11TractorFields.LATITUDE.ordinal();
        String strLatitudeOrig  = msgBodyArr[INDEX_LATITUDE];
        double latitude = SmsSender.parseCoordinate(strLatitudeOrig);

        int INDEX_LONGITUDE = MessageFormat.E11TractorFields.LONGITUDE.ordinal();
        String strLongitudeOrig  = msgBodyArr[INDEX_LONGITUDE];
        double longitude = SmsSender.parseCoordinate(strLongitudeOrig);

        int INDEX_HOUR_METER_VALUE = MessageFormat.E11TractorFields.HOUR_METER_VALUE.ordinal();
        String hourMeterValueStr = msgBodyArr[INDEX_HOUR_METER_VALUE];
        String hourMeterValue = SmsSender.formatHourMeter(hourMeterValueStr);

        int INDEX_FUEL_LEVEL = MessageFormat.E11TractorFields.FUEL_LEVEL.ordinal();
        String fuelLevel = msgBodyArr[INDEX_FUEL_LEVEL];

        int INDEX_ENGINE_STATUS = MessageFormat.E11TractorFields.ENGINE_STATUS.ordinal();
        String engineStatusStr = msgBodyArr[INDEX_ENGINE_STATUS];
        int engineStatus = Integer.parseInt(engineStatusStr);

        Machine machine = machineStore.findByTeleDevNo(senderNo);

        insertWorkReportTractor(latitude, longitude, date, time, machine, hourMeterValue, fuelLevel, engineStatus, timestamp);
        insertOrUpdateEngUtiReportTractorE11(date, time, machine, timestamp, msgBodyArr);

        boolean added = insertLocation(latitude, longitude, date, time, senderNo, timestamp, machine.getId(), machine.getName());
        Logger.debug(TAG, "in parseE11_TractorOnOffEvent_WorkReport. Location added: "+ added);
    }
    public final void sendHarvestReportInsertedAlert()
    {
        String logTag = TAG;
        Logger.debug(logTag, "in sendHarvestReportInsertedAlert");
        Intent harvestReportAdded = new Intent("jd.harvest_report_added_action");
        boolean broadcastSent = c.p.a.a.b(context).d(harvestReportAdded);
        Logger.debug(logTag, "in sendHarvestReportInsertedAlert. broadcastSent: "+ broadcastSent);
    }
    public final void insertOrUpdateHarvestReportE16NightCombine(String date, CombineMachine machine, long timestamp, String[] msgBodyArr)
    {
        String logTag = TAG;
        Logger.debug(logTag, "in insertOrUpdateHarvestReportE16_NightCombine");
        CombineHarvestStore harvestStore = CombineHarvestStore.getInstance(context);

        String dateModified = DateUtils.toNightReportDate(date);
        HarvestReport harvestReport = harvestStore.findByMachineAndDate(machine, dateModified);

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

        String dailyHarvestDistStr = msgBodyArr[MessageFormat.E16CombineFields.DAILY_HARVEST_DIST.ordinal()];
        String dailyHarvestDist = SmsSender.formatDailyDistance(dailyHarvestDistStr);
        report.setDailyHarvestDist(dailyHarvestDist);

        String dailyHarvestTimeStr = msgBodyArr[MessageFormat.E16CombineFields.DAILY_HARVEST_TIME.ordinal()];
        String dailyHarvestTime = SmsSender.formatDailyTime(dailyHarvestTimeStr);
        report.setDailyHarvestTime(dailyHarvestTime);

        String dailyManeuverDistStr = msgBodyArr[MessageFormat.E16CombineFields.DAILY_MANEUVER_DIST.ordinal()];
        String dailyManeuverDist = SmsSender.formatDailyDistance(dailyManeuverDistStr);
        report.setDailyManeuverDist(dailyManeuverDist);

        String dailyManeuverTimeStr = msgBodyArr[MessageFormat.E16CombineFields.DAILY_MANEUVER_TIME.ordinal()];
        String dailyManeuverTime = SmsSender.formatDailyTime(dailyManeuverTimeStr);
        report.setDailyManeuverTime(dailyManeuverTime);

        String dailyTransportDistStr = msgBodyArr[MessageFormat.E16CombineFields.DAILY_TRANSPORT_DIST.ordinal()];
        String dailyTransportDist = SmsSender.formatDailyDistance(dailyTransportDistStr);
        report.setDailyTransportDist(dailyTransportDist);

        String dailyTransportTimeStr = msgBodyArr[MessageFormat.E16CombineFields.DAILY_TRANSPORT_TIME.ordinal()];
        String dailyTransportTime = SmsSender.formatDailyTime(dailyTransportTimeStr);
        report.setDailyTransportTime(dailyTransportTime);

        String dailyWaitTimeStr = msgBodyArr[MessageFormat.E16CombineFields.DAILY_WAIT_TIME.ordinal()];
        String dailyWaitTime = SmsSender.formatDailyTime(dailyWaitTimeStr);
        report.setDailyWaitTime(dailyWaitTime);

        String totalHarvestDistStr = msgBodyArr[MessageFormat.E16CombineFields.TOTAL_HARVEST_DIST.ordinal()];
        String totalHarvestDist = SmsSender.formatTotalDistance(totalHarvestDistStr);
        report.setTotalHarvestDist(totalHarvestDist);

        String totalHarvestTimeStr = msgBodyArr[MessageFormat.E16CombineFields.TOTAL_HARVEST_TIME.ordinal()];
        String totalHarvestTime = SmsSender.formatTotalTime(totalHarvestTimeStr);
        report.setTotalHarvestTime(totalHarvestTime);

        String totalManeuverDistStr = msgBodyArr[MessageFormat.E16CombineFields.TOTAL_MANEUVER_DIST.ordinal()];
        String totalManeuverDist = SmsSender.formatTotalDistance(totalManeuverDistStr);
        report.setTotalManeuverDist(totalManeuverDist);

        String totalManeuverTimeStr = msgBodyArr[MessageFormat.E16CombineFields.TOTAL_MANEUVER_TIME.ordinal()];
        String totalManeuverTime = SmsSender.formatTotalTime(totalManeuverTimeStr);
        report.setTotalManeuverTime(totalManeuverTime);

        String totalTransportDistStr = msgBodyArr[MessageFormat.E16CombineFields.TOTAL_TRANSPORT_DIST.ordinal()];
        String totalTransportDist = SmsSender.formatTotalDistance(totalTransportDistStr);
        report.setTotalTransportDist(totalTransportDist);

        String totalTransportTimeStr = msgBodyArr[MessageFormat.E16CombineFields.TOTAL_TRANSPORT_TIME.ordinal()];
        String totalTransportTime = SmsSender.formatTotalTime(totalTransportTimeStr);
        report.setTotalTransportTime(totalTransportTime);

        String totalWaitTimeStr = msgBodyArr[MessageFormat.E16CombineFields.TOTAL_WAIT_TIME.ordinal()];
        String totalWaitTime = SmsSender.formatTotalTime(totalWaitTimeStr);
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

        String dateModified = DateUtils.toNightReportDate(date);
        engineUtiReport = engReportDao.findByMachineAndDate(machine, dateModified);

        EngineUtiReport report = null;
        if (engineUtiReport == null)
        {
            if (isTractor)
            {
                report = new TractorEngineUtiReport();
            }
            else if (isCombine)
            {
                report = new CombineEngineUtiReport();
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

        int INDEX_DAILY_ENGINE_UTILIZATION_1 = MessageFormat.E16TractorFields.ENGINE_UTILISATION_1.ordinal();
        String dailyEngineUtilisation1 = msgBodyArr[INDEX_DAILY_ENGINE_UTILIZATION_1];
        dailyEngineUtilisation1 = SmsSender.formatEngineUtilisation(dailyEngineUtilisation1);
        report.setEngineUtilisation1(dailyEngineUtilisation1);

        int INDEX_DAILY_ENGINE_UTILIZATION_2 = MessageFormat.E16TractorFields.ENGINE_UTILISATION_2.ordinal();
        String dailyEngineUtilisation2 = msgBodyArr[INDEX_DAILY_ENGINE_UTILIZATION_2];
        dailyEngineUtilisation2 = SmsSender.formatEngineUtilisation(dailyEngineUtilisation2);
        report.setEngineUtilisation2(dailyEngineUtilisation2);

        int INDEX_DAILY_ENGINE_UTILIZATION_3 = MessageFormat.E16TractorFields.ENGINE_UTILISATION_3.ordinal();
        String dailyEngineUtilisation3 = msgBodyArr[INDEX_DAILY_ENGINE_UTILIZATION_3];
        dailyEngineUtilisation3 = SmsSender.formatEngineUtilisation(dailyEngineUtilisation3);
        report.setEngineUtilisation3(dailyEngineUtilisation3);

        int INDEX_DAILY_ENGINE_UTILIZATION_4 = MessageFormat.E16TractorFields.ENGINE_UTILISATION_4.ordinal();
        String dailyEngineUtilisation4 = msgBodyArr[INDEX_DAILY_ENGINE_UTILIZATION_4];
        dailyEngineUtilisation4 = SmsSender.formatEngineUtilisation(dailyEngineUtilisation4);
        report.setEngineUtilisation4(dailyEngineUtilisation4);

        int INDEX_DAILY_ENGINE_UTILIZATION_5 = MessageFormat.E16TractorFields.ENGINE_UTILISATION_5.ordinal();
        String dailyEngineUtilisation5 = msgBodyArr[INDEX_DAILY_ENGINE_UTILIZATION_5];
        dailyEngineUtilisation5 = SmsSender.formatEngineUtilisation(dailyEngineUtilisation5);
        report.setEngineUtilisation5(dailyEngineUtilisation5);

        int INDEX_DAILY_ENGINE_UTILIZATION_6 = MessageFormat.E16TractorFields.ENGINE_UTILISATION_6.ordinal();
        String dailyEngineUtilisation6 = msgBodyArr[INDEX_DAILY_ENGINE_UTILIZATION_6];
        dailyEngineUtilisation6 = SmsSender.formatEngineUtilisation(dailyEngineUtilisation6);
        report.setEngineUtilisation6(dailyEngineUtilisation6);

        int INDEX_DAILY_ENGINE_UTILIZATION_7 = MessageFormat.E16TractorFields.ENGINE_UTILISATION_7.ordinal();
        String dailyEngineUtilisation7 = msgBodyArr[INDEX_DAILY_ENGINE_UTILIZATION_7];
        dailyEngineUtilisation7 = SmsSender.formatEngineUtilisation(dailyEngineUtilisation7);
        report.setEngineUtilisation7(dailyEngineUtilisation7);

        int INDEX_CUMULATIVE_ENGINE_UTILIZATION_1 = MessageFormat.E16TractorFields.CUMULATIVE_ENGINE_UTILISATION_1.ordinal();
        String cumulativeEngineUtilisation1 = msgBodyArr[INDEX_CUMULATIVE_ENGINE_UTILIZATION_1];
        cumulativeEngineUtilisation1 = SmsSender.formatCumulativeUtilisation(cumulativeEngineUtilisation1);
        report.setCumulativeUtilisation1(cumulativeEngineUtilisation1);

        int INDEX_CUMULATIVE_ENGINE_UTILIZATION_2 = MessageFormat.E16TractorFields.CUMULATIVE_ENGINE_UTILISATION_2.ordinal();
        String cumulativeEngineUtilisation2 = msgBodyArr[INDEX_CUMULATIVE_ENGINE_UTILIZATION_2];
        cumulativeEngineUtilisation2 = SmsSender.formatCumulativeUtilisation(cumulativeEngineUtilisation2);
        report.setCumulativeUtilisation2(cumulativeEngineUtilisation2);

        int INDEX_CUMULATIVE_ENGINE_UTILIZATION_3 = MessageFormat.E16TractorFields.CUMULATIVE_ENGINE_UTILISATION_3.ordinal();
        String cumulativeEngineUtilisation3 = msgBodyArr[INDEX_CUMULATIVE_ENGINE_UTILIZATION_3];
        cumulativeEngineUtilisation3 = SmsSender.formatCumulativeUtilisation(cumulativeEngineUtilisation3);
        report.setCumulativeUtilisation3(cumulativeEngineUtilisation3);

        int INDEX_CUMULATIVE_ENGINE_UTILIZATION_4 = MessageFormat.E16TractorFields.CUMULATIVE_ENGINE_UTILISATION_4.ordinal();
        String cumulativeEngineUtilisation4 = msgBodyArr[INDEX_CUMULATIVE_ENGINE_UTILIZATION_4];
        cumulativeEngineUtilisation4 = SmsSender.formatCumulativeUtilisation(cumulativeEngineUtilisation4);
        report.setCumulativeUtilisation4(cumulativeEngineUtilisation4);

        int INDEX_CUMULATIVE_ENGINE_UTILIZATION_5 = MessageFormat.E16TractorFields.CUMULATIVE_ENGINE_UTILISATION_5.ordinal();
        String cumulativeEngineUtilisation5 = msgBodyArr[INDEX_CUMULATIVE_ENGINE_UTILIZATION_5];
        cumulativeEngineUtilisation5 = SmsSender.formatCumulativeUtilisation(cumulativeEngineUtilisation5);
        report.setCumulativeUtilisation5(cumulativeEngineUtilisation5);

        int INDEX_CUMULATIVE_ENGINE_UTILIZATION_6 = MessageFormat.E16TractorFields.CUMULATIVE_ENGINE_UTILISATION_6.ordinal();
        String cumulativeEngineUtilisation6 = msgBodyArr[INDEX_CUMULATIVE_ENGINE_UTILIZATION_6];
        cumulativeEngineUtilisation6 = SmsSender.formatCumulativeUtilisation(cumulativeEngineUtilisation6);
        report.setCumulativeUtilisation6(cumulativeEngineUtilisation6);

        int INDEX_CUMULATIVE_ENGINE_UTILIZATION_7 = MessageFormat.E16TractorFields.CUMULATIVE_ENGINE_UTILISATION_7.ordinal();
        String cumulativeEngineUtilisation7 = msgBodyArr[INDEX_CUMULATIVE_ENGINE_UTILIZATION_7];
        cumulativeEngineUtilisation7 = SmsSender.formatCumulativeUtilisation(cumulativeEngineUtilisation7);
        report.setCumulativeUtilisation7(cumulativeEngineUtilisation7);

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
    public final void insertOrUpdateHarvestReportQ10(String date, String time, CombineMachine machine, long timestamp, String[] msgBodyArr)
    {
        String logTag = TAG;
        Logger.debug(logTag, "in insertOrUpdateHarvestReportQ10");
        CombineHarvestStore harvestStore = CombineHarvestStore.getInstance(context);

        HarvestReport harvestReport = harvestStore.findByMachineAndDate(machine, date);
        HarvestReport report;
        if (harvestReport == null)
        {
            report = new HarvestReport();
        }
        else
        {
            // keep the stored report when it is newer than this message
            if (DateUtils.isBefore(date, time, harvestReport.getDate(), harvestReport.getTime()))
            {
                Logger.warn(logTag, "in insertOrUpdateHarvestReportQ10. current harvest report old than present in database, so returning");
                return;
            }
            Logger.debug(logTag, "in insertOrUpdateHarvestReportQ10. current harvest report is not old, so will upload");
            report = harvestReport;
        }
        report.setDate(date);
        report.setTime(time);
        report.setTimestamp(timestamp);
        report.setMachineId(machine.getId());
        report.setTeleDevNo(machine.getTeleDevNo());

        String dailyHarvestDistStr = msgBodyArr[MessageFormat.Q10CombineFields.DAILY_HARVEST_DIST.ordinal()];
        String dailyHarvestDist = SmsSender.formatDailyDistance(dailyHarvestDistStr);
        report.setDailyHarvestDist(dailyHarvestDist);

        String dailyHarvestTimeStr = msgBodyArr[MessageFormat.Q10CombineFields.DAILY_HARVEST_TIME.ordinal()];
        String dailyHarvestTime = SmsSender.formatDailyTime(dailyHarvestTimeStr);
        report.setDailyHarvestTime(dailyHarvestTime);

        String dailyManeuverDistStr = msgBodyArr[MessageFormat.Q10CombineFields.DAILY_MANEUVER_DIST.ordinal()];
        String dailyManeuverDist = SmsSender.formatDailyDistance(dailyManeuverDistStr);
        report.setDailyManeuverDist(dailyManeuverDist);

        String dailyManeuverTimeStr = msgBodyArr[MessageFormat.Q10CombineFields.DAILY_MANEUVER_TIME.ordinal()];
        String dailyManeuverTime = SmsSender.formatDailyTime(dailyManeuverTimeStr);
        report.setDailyManeuverTime(dailyManeuverTime);

        String dailyTransportDistStr = msgBodyArr[MessageFormat.Q10CombineFields.DAILY_TRANSPORT_DIST.ordinal()];
        String dailyTransportDist = SmsSender.formatDailyDistance(dailyTransportDistStr);
        report.setDailyTransportDist(dailyTransportDist);

        String dailyTransportTimeStr = msgBodyArr[MessageFormat.Q10CombineFields.DAILY_TRANSPORT_TIME.ordinal()];
        String dailyTransportTime = SmsSender.formatDailyTime(dailyTransportTimeStr);
        report.setDailyTransportTime(dailyTransportTime);

        String dailyWaitTimeStr = msgBodyArr[MessageFormat.Q10CombineFields.DAILY_WAIT_TIME.ordinal()];
        String dailyWaitTime = SmsSender.formatDailyTime(dailyWaitTimeStr);
        report.setDailyWaitTime(dailyWaitTime);

        String totalHarvestDistStr = msgBodyArr[MessageFormat.Q10CombineFields.TOTAL_HARVEST_DIST.ordinal()];
        String totalHarvestDist = SmsSender.formatTotalDistance(totalHarvestDistStr);
        report.setTotalHarvestDist(totalHarvestDist);

        String totalHarvestTimeStr = msgBodyArr[MessageFormat.Q10CombineFields.TOTAL_HARVEST_TIME.ordinal()];
        String totalHarvestTime = SmsSender.formatTotalTime(totalHarvestTimeStr);
        report.setTotalHarvestTime(totalHarvestTime);

        String totalManeuverDistStr = msgBodyArr[MessageFormat.Q10CombineFields.TOTAL_MANEUVER_DIST.ordinal()];
        String totalManeuverDist = SmsSender.formatTotalDistance(totalManeuverDistStr);
        report.setTotalManeuverDist(totalManeuverDist);

        String totalManeuverTimeStr = msgBodyArr[MessageFormat.Q10CombineFields.TOTAL_MANEUVER_TIME.ordinal()];
        String totalManeuverTime = SmsSender.formatTotalTime(totalManeuverTimeStr);
        report.setTotalManeuverTime(totalManeuverTime);

        String totalTransportDistStr = msgBodyArr[MessageFormat.Q10CombineFields.TOTAL_TRANSPORT_DIST.ordinal()];
        String totalTransportDist = SmsSender.formatTotalDistance(totalTransportDistStr);
        report.setTotalTransportDist(totalTransportDist);

        String totalTransportTimeStr = msgBodyArr[MessageFormat.Q10CombineFields.TOTAL_TRANSPORT_TIME.ordinal()];
        String totalTransportTime = SmsSender.formatTotalTime(totalTransportTimeStr);
        report.setTotalTransportTime(totalTransportTime);

        String totalWaitTimeStr = msgBodyArr[MessageFormat.Q10CombineFields.TOTAL_WAIT_TIME.ordinal()];
        String totalWaitTime = SmsSender.formatTotalTime(totalWaitTimeStr);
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
    public final void insertOrUpdateHarvestReportE11(String date, String time, CombineMachine machine, long timestamp, String msgBodyArr[])
    {
        String logTag = TAG;
        CombineHarvestStore harvestStore = CombineHarvestStore.getInstance(context);
        HarvestReport harvestReport = harvestStore.findByMachineAndDate(machine, date);

        HarvestReport report;
        if (harvestReport == null)
        {
            report = new HarvestReport();
        }
        else
        {
            // keep the stored report when it is newer than this message
            if (DateUtils.isBefore(date, time, harvestReport.getDate(), harvestReport.getTime()))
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

        String dailyHarvestDistStr = msgBodyArr[MessageFormat.E11Fields.DAILY_HARVEST_DIST.ordinal()];
        String dailyHarvestDist = SmsSender.formatDailyDistance(dailyHarvestDistStr);
        report.setDailyHarvestDist(dailyHarvestDist);

        String dailyHarvestTimeStr = msgBodyArr[MessageFormat.E11Fields.DAILY_HARVEST_TIME.ordinal()];
        String dailyHarvestTime = SmsSender.formatDailyTime(dailyHarvestTimeStr);
        report.setDailyHarvestTime(dailyHarvestTime);

        String dailyManeuverDistStr = msgBodyArr[MessageFormat.E11Fields.DAILY_MANEUVER_DIST.ordinal()];
        String dailyManeuverDist = SmsSender.formatDailyDistance(dailyManeuverDistStr);
        report.setDailyManeuverDist(dailyManeuverDist);

        String dailyManeuverTimeStr = msgBodyArr[MessageFormat.E11Fields.DAILY_MANEUVER_TIME.ordinal()];
        String dailyManeuverTime = SmsSender.formatDailyTime(dailyManeuverTimeStr);
        report.setDailyManeuverTime(dailyManeuverTime);

        String dailyTransportDistStr = msgBodyArr[MessageFormat.E11Fields.DAILY_TRANSPORT_DIST.ordinal()];
        String dailyTransportDist = SmsSender.formatDailyDistance(dailyTransportDistStr);
        report.setDailyTransportDist(dailyTransportDist);

        String dailyTransportTimeStr = msgBodyArr[MessageFormat.E11Fields.DAILY_TRANSPORT_TIME.ordinal()];
        String dailyTransportTime = SmsSender.formatDailyTime(dailyTransportTimeStr);
        report.setDailyTransportTime(dailyTransportTime);

        String dailyWaitTimeStr = msgBodyArr[MessageFormat.E11Fields.DAILY_WAIT_TIME.ordinal()];
        String dailyWaitTime = SmsSender.formatDailyTime(dailyWaitTimeStr);
        report.setDailyWaitTime(dailyWaitTime);

        String totalHarvestDistStr = msgBodyArr[MessageFormat.E11Fields.TOTAL_HARVEST_DIST.ordinal()];
        String totalHarvestDist = SmsSender.formatTotalDistance(totalHarvestDistStr);
        report.setTotalHarvestDist(totalHarvestDist);

        String totalHarvestTimeStr = msgBodyArr[MessageFormat.E11Fields.TOTAL_HARVEST_TIME.ordinal()];
        String totalHarvestTime = SmsSender.formatTotalTime(totalHarvestTimeStr);
        report.setTotalHarvestTime(totalHarvestTime);

        String totalTransportDistStr = msgBodyArr[MessageFormat.E11Fields.TOTAL_TRANSPORT_DIST.ordinal()];
        String totalTransportDist = SmsSender.formatTotalDistance(totalTransportDistStr);
        report.setTotalTransportDist(totalTransportDist);

        String totalTransportTimeStr = msgBodyArr[MessageFormat.E11Fields.TOTAL_TRANSPORT_TIME.ordinal()];
        String totalTransportTime = SmsSender.formatTotalTime(totalTransportTimeStr);
        report.setTotalTransportTime(totalTransportTime);

        String totalManeuverDistStr = msgBodyArr[MessageFormat.E11Fields.TOTAL_MANEUVER_DIST.ordinal()];
        String totalManeuverDist = SmsSender.formatTotalDistance(totalManeuverDistStr);
        report.setTotalManeuverDist(totalManeuverDist);

        String totalManeuverTimeStr = msgBodyArr[MessageFormat.E11Fields.TOTAL_MANEUVER_TIME.ordinal()];
        String totalManeuverTime = SmsSender.formatTotalTime(totalManeuverTimeStr);
        report.setTotalManeuverTime(totalManeuverTime);

        String totalWaitTimeStr = msgBodyArr[MessageFormat.E11Fields.TOTAL_WAIT_TIME.ordinal()];
        String totalWaitTime = SmsSender.formatTotalTime(totalWaitTimeStr);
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
    public final void sendI11SuccessBroadcast(Machine machine)
    {
        String logTag = TAG;
        Logger.debug(logTag, "in sendI11SuccessBroadcast");

        Intent workReportAdded = new Intent("jd.1ii_received_action");
        AppState.lastI11Machine = machine;
        boolean broadcastSent = c.p.a.a.b(context).d(workReportAdded);
        Logger.debug(logTag, "in sendWorkReportAddBroadcast. broadcastSent: "+ broadcastSent);
    }
    public final void sendQ2SuccessBroadcast(Machine machine)
    {
        String logTag = TAG;
        Logger.debug(logTag, "in sendQ2SuccessBroadcast");

        Intent workReportAdded = new Intent("jd.q2_received_action");
        AppState.lastQ2Machine = machine;
        boolean broadcastSent = c.p.a.a.b(context).d(workReportAdded);
        Logger.debug(logTag, "in sendWorkReportAddBroadcast. broadcastSent: "+ broadcastSent);
    }
    public final void insertOrUpdateEngUtiReportE11(String date, String time, CombineMachine machine, long timestamp, String[] msgBodyArr)
    {
        String logTag = TAG;
        Logger.debug(logTag, "in insertOrUpdateEngUtiReportE11");
        EngineUtilizationReportDao engineUtilizationReportDao = EngineUtilizationReportDao.getInstance(context);
        EngineUtiReport engineUtilizationReport = engineUtilizationReportDao.findByMachineAndDate(machine, date);
        EngineUtiReport report;
        if (engineUtilizationReport == null)
        {
            report = new CombineEngineUtiReport();
        }
        else
        {
            // keep the stored report when it is newer than this message
            if (DateUtils.isBefore(date, time, engineUtilizationReport.getDate(), engineUtilizationReport.getTime()))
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

        String dailyUtilisation1Str = msgBodyArr[MessageFormat.E11Fields.DAILY_ENGINE_UTILIZATION_0_900.ordinal()];
        String dailyUtilisation1 = SmsSender.formatEngineUtilisation(dailyUtilisation1Str);
        report.setEngineUtilisation1(dailyUtilisation1);

        String dailyUtilisation2Str = msgBodyArr[MessageFormat.E11Fields.DAILY_ENGINE_UTILIZATION_900_1500.ordinal()];
        String dailyUtilisation2 = SmsSender.formatEngineUtilisation(dailyUtilisation2Str);
        report.setEngineUtilisation2(dailyUtilisation2);

        String dailyUtilisation3Str = msgBodyArr[MessageFormat.E11Fields.DAILY_ENGINE_UTILIZATION_1500_2000.ordinal()];
        String dailyUtilisation3 = SmsSender.formatEngineUtilisation(dailyUtilisation3Str);
        report.setEngineUtilisation3(dailyUtilisation3);

        String dailyUtilisation4Str = msgBodyArr[MessageFormat.E11Fields.DAILY_ENGINE_UTILIZATION_2000_3000.ordinal()];
        String dailyUtilisation4 = SmsSender.formatEngineUtilisation(dailyUtilisation4Str);
        report.setEngineUtilisation4(dailyUtilisation4);

        String cumulativeUtilisation1Str = msgBodyArr[MessageFormat.E11Fields.CUMULATIVE_ENGINE_UTILIZATION_0_900.ordinal()];
        String cumulativeUtilisation1 = SmsSender.formatCombineCumulativeUtilisation(cumulativeUtilisation1Str);
        report.setCumulativeUtilisation1(cumulativeUtilisation1);

        String cumulativeUtilisation2Str = msgBodyArr[MessageFormat.E11Fields.CUMULATIVE_ENGINE_UTILIZATION_900_1500.ordinal()];
        String cumulativeUtilisation2 = SmsSender.formatCombineCumulativeUtilisation(cumulativeUtilisation2Str);
        report.setCumulativeUtilisation2(cumulativeUtilisation2);

        String cumulativeUtilisation3Str = msgBodyArr[MessageFormat.E11Fields.CUMULATIVE_ENGINE_UTILIZATION_1500_2000.ordinal()];
        String cumulativeUtilisation3 = SmsSender.formatCombineCumulativeUtilisation(cumulativeUtilisation3Str);
        report.setCumulativeUtilisation3(cumulativeUtilisation3);

        String cumulativeUtilisation4Str = msgBodyArr[MessageFormat.E11Fields.CUMULATIVE_ENGINE_UTILIZATION_2000_3000.ordinal()];
        String cumulativeUtilisation4 = SmsSender.formatCombineCumulativeUtilisation(cumulativeUtilisation4Str);
        report.setCumulativeUtilisation4(cumulativeUtilisation4);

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
    public final void insertOrUpdateEngUtiReportTractorE11(String date, String time, Machine machine, long timestamp, String[] msgBodyArr)
    {
        String logTag = TAG;
        TractorDataRepository tractorEngineUtiReportStore = TractorDataRepository.getInstance(context);
        EngineUtiReport engineUtilizationReport = tractorEngineUtiReportStore.findByMachineAndDate(machine, date);

        EngineUtiReport report;
        if (engineUtilizationReport == null)
        {
            report = new TractorEngineUtiReport();
        }
        else
        {
            // keep the stored report when it is newer than this message
            if (DateUtils.isBefore(date, time, engineUtilizationReport.getDate(), engineUtilizationReport.getTime()))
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

        String engineUtilisation1Str = msgBodyArr[MessageFormat.E11TractorFields.ENGINE_UTILISATION_1.ordinal()];
        String engineUtilisation1 = SmsSender.formatEngineUtilisation(engineUtilisation1Str);
        report.setEngineUtilisation1(engineUtilisation1);

        String engineUtilisation2Str = msgBodyArr[MessageFormat.E11TractorFields.ENGINE_UTILISATION_2.ordinal()];
        String engineUtilisation2 = SmsSender.formatEngineUtilisation(engineUtilisation2Str);
        report.setEngineUtilisation2(engineUtilisation2);

        String engineUtilisation3Str = msgBodyArr[MessageFormat.E11TractorFields.ENGINE_UTILISATION_3.ordinal()];
        String engineUtilisation3 = SmsSender.formatEngineUtilisation(engineUtilisation3Str);
        report.setEngineUtilisation3(engineUtilisation3);

        String engineUtilisation4Str = msgBodyArr[MessageFormat.E11TractorFields.ENGINE_UTILISATION_4.ordinal()];
        String engineUtilisation4 = SmsSender.formatEngineUtilisation(engineUtilisation4Str);
        report.setEngineUtilisation4(engineUtilisation4);

        String engineUtilisation5Str = msgBodyArr[MessageFormat.E11TractorFields.ENGINE_UTILISATION_5.ordinal()];
        String engineUtilisation5 = SmsSender.formatEngineUtilisation(engineUtilisation5Str);
        report.setEngineUtilisation5(engineUtilisation5);

        String engineUtilisation6Str = msgBodyArr[MessageFormat.E11TractorFields.ENGINE_UTILISATION_6.ordinal()];
        String engineUtilisation6 = SmsSender.formatEngineUtilisation(engineUtilisation6Str);
        report.setEngineUtilisation6(engineUtilisation6);

        String engineUtilisation7Str = msgBodyArr[MessageFormat.E11TractorFields.ENGINE_UTILISATION_7.ordinal()];
        String engineUtilisation7 = SmsSender.formatEngineUtilisation(engineUtilisation7Str);
        report.setEngineUtilisation7(engineUtilisation7);

        String cumulativeUtilisation1Str = msgBodyArr[MessageFormat.E11TractorFields.CUMULATIVE_ENGINE_UTILISATION_1.ordinal()];
        String cumulativeUtilisation1 = SmsSender.formatCumulativeUtilisation(cumulativeUtilisation1Str);
        report.setCumulativeUtilisation1(cumulativeUtilisation1);

        String cumulativeUtilisation2Str = msgBodyArr[MessageFormat.E11TractorFields.CUMULATIVE_ENGINE_UTILISATION_2.ordinal()];
        String cumulativeUtilisation2 = SmsSender.formatCumulativeUtilisation(cumulativeUtilisation2Str);
        report.setCumulativeUtilisation2(cumulativeUtilisation2);

        String cumulativeUtilisation3Str = msgBodyArr[MessageFormat.E11TractorFields.CUMULATIVE_ENGINE_UTILISATION_3.ordinal()];
        String cumulativeUtilisation3 = SmsSender.formatCumulativeUtilisation(cumulativeUtilisation3Str);
        report.setCumulativeUtilisation3(cumulativeUtilisation3);

        String cumulativeUtilisation4Str = msgBodyArr[MessageFormat.E11TractorFields.CUMULATIVE_ENGINE_UTILISATION_4.ordinal()];
        String cumulativeUtilisation4 = SmsSender.formatCumulativeUtilisation(cumulativeUtilisation4Str);
        report.setCumulativeUtilisation4(cumulativeUtilisation4);

        String cumulativeUtilisation5Str = msgBodyArr[MessageFormat.E11TractorFields.CUMULATIVE_ENGINE_UTILISATION_5.ordinal()];
        String cumulativeUtilisation5 = SmsSender.formatCumulativeUtilisation(cumulativeUtilisation5Str);
        report.setCumulativeUtilisation5(cumulativeUtilisation5);

        String cumulativeUtilisation6Str = msgBodyArr[MessageFormat.E11TractorFields.CUMULATIVE_ENGINE_UTILISATION_6.ordinal()];
        String cumulativeUtilisation6 = SmsSender.formatCumulativeUtilisation(cumulativeUtilisation6Str);
        report.setCumulativeUtilisation6(cumulativeUtilisation6);

        String cumulativeUtilisation7Str = msgBodyArr[MessageFormat.E11TractorFields.CUMULATIVE_ENGINE_UTILISATION_7.ordinal()];
        String cumulativeUtilisation7 = SmsSender.formatCumulativeUtilisation(cumulativeUtilisation7Str);
        report.setCumulativeUtilisation7(cumulativeUtilisation7);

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
    public final void parseB1TrackResponse(String msgString, String senderNo)
    {
        String[] msgStringArr = msgString.split(",");

        int INDEX_DATE = MessageFormat.B1Fields.DATE.ordinal();
        String date = msgStringArr[INDEX_DATE];

        int INDEX_TIME = MessageFormat.B1Fields.TIME.ordinal();
        String time = msgStringArr[INDEX_TIME];

        long timestamp = DateUtils.toTimestamp(date, time);


        int INDEX_LATITUDE = MessageFormat.B1Fields.LATITUDE.ordinal();
        String strLatitudeOrig  = msgStringArr[INDEX_LATITUDE];
        double latitude = SmsSender.parseCoordinate(strLatitudeOrig);

        int INDEX_LONGITUDE = MessageFormat.B1Fields.LONGITUDE.ordinal();
        String strLongitudeOrig  = msgStringArr[INDEX_LONGITUDE];
        double longitude = SmsSender.parseCoordinate(strLongitudeOrig);

        Machine machine = machineStore.findByTeleDevNo(senderNo);

        boolean locationAdded = insertLocation(latitude, longitude, date, time, senderNo, timestamp, machine.getId(), machine.getName());
        String logTag = TAG;
        if (locationAdded)
        {
            Logger.debug(logTag, "in parseB1_TrackResponseMsg. location inserted");
            try
            {
                AppState.trackResponseReceived = true;
                LocationRecord locationQ10 = null;
                if (isTractor)
                {
                    locationQ10 = new TractorLocation();
                }
                else if (isCombine)
                {
                    locationQ10 = new CombineLocation();
                }
                locationQ10.setLatitude(latitude);
                locationQ10.setLongitude(longitude);
                locationQ10.setDate(date);
                locationQ10.setTime(time);
                locationQ10.setTeleDevNo(senderNo);
                locationQ10.setMachineId(machine.getId());
                locationQ10.setMachineName(machine.getName());
                locationQ10.setTimestamp(timestamp);

                if (AppState.machineLocationMap != null)
                {
                    AppState.machineLocationMap.put(machine.getId(), locationQ10);
                    Logger.debug(logTag, "in parseB1_TrackResponseMsg. location put in ETController.hashMap_MachineId_MachineLocation_Fleet_Track");
                }

                if (AppState.teleDevListQ10 != null)
                {
                    AppState.teleDevListQ10.add(machine.getTeleDevNo());
                    Logger.debug(logTag, "in parseB1_TrackResponseMsg. " +
                            "Tele_device_no: " + machine.getTeleDevNo()+" added in " +
                            "ETController.teleDevListForWhoQ10QueryResponseReceived");
                }

                if (AppState.teleDevLocationMapQ10 != null)
                {
                    AppState.teleDevLocationMapQ10.put(machine.getTeleDevNo(), locationQ10);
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
    public final void parseQ3TraceReceived(String msgBody, String senderNo)
    {
        String logTag = TAG;
        Logger.debug(logTag, "in parseQ3_TraceReceivedSMS");
        String msgBodyArr[] = msgBody.split(",");
        StringBuilder msgBodyStringBuilder = new StringBuilder(msgBodyArr[0]);
        // a short date gets the century inserted
        if (msgBodyStringBuilder.length() < 8)
        {
            msgBodyStringBuilder.insert(4, "20");
        }
        String date = msgBodyStringBuilder.toString();

        int INDEX_VAL_TIME = msgBodyArr.length - 2;

        String time = msgBodyArr[INDEX_VAL_TIME]+"00";
        long timestamp = DateUtils.toTimestamp(date, time);

        Machine machine;
        machine = machineStore.findByTeleDevNo(senderNo);

        String machineName = machine.getName();
        int machineId = machine.getId();

        machine.setTraceDate(date);
        machine.setTraceTime(time);
        machine.setTraceTimestamp(timestamp);
        long numberOfAffectedRowsMachine = machineStore.update(machine);
        if (numberOfAffectedRowsMachine < 1)
        {
            Logger.error(logTag, "record not added in Machine!");
        }
        else
        {
            try
            {
                ArrayList<LocationRecord> locationList = new ArrayList<>(((msgBodyArr.length)/3));
                LocationDao locationDao = null;
                LocationRecord location = null;

                // entries come in triples of latitude, longitude and time
                for (int i = 1; i < msgBodyArr.length-2; i=i+3)
                {
                    double latitude = SmsSender.parseCoordinate(msgBodyArr[i])*10;
                    double longitude = SmsSender.parseCoordinate(msgBodyArr[i+1])*10;

                    String time1 = msgBodyArr[i+2];
                    if (time1.length() < 5)
                    {
                        time1+="00";
                    }

                    if (isTractor)
                    {
                        location = new TractorLocation();
                        locationDao = TractorLocationDao.getInstance(context);
                    }
                    else if (isCombine)
                    {
                        location = new CombineLocation();
                        locationDao = CombineLocationDao.getInstance(context);
                    }

                    location.setLatitude(latitude);
                    location.setLongitude(longitude);
                    location.setDate(date);
                    location.setTime(time1);
                    location.setTeleDevNo(senderNo);
                    location.setMachineId(machineId);
                    location.setMachineName(machineName);
                    location.setTimestamp((DateUtils.toTimestamp(date, time1)));
                    location.setFlag(1);
                    locationList.add(location);
                }
                for (LocationRecord locationRecord : locationList)
                {
                    if (locationDao.insertLocation(locationRecord) < 0)
                    {
                        Logger.error(TAG, "record not added in Location in for");
                    }
                }
                if (AppState.tractorTraceMap != null)
                {
                    AppState.tractorTraceMap.put(machine.getId(), locationList);
                    Logger.debug(logTag, "in parseQ3_TraceReceivedSMS. location put in ETController.hashMap_TractorId_Q3TractorLocationList_Fleet_Trace");
                }
                else
                {
                    Logger.debug(logTag, "in parseQ3_TraceReceivedSMS. ETController.hashMap_MachineId_Q3MachineLocationList_Fleet_Trace null");
                }

                if (AppState.teleDevListQ3 != null)
                {
                    if (!AppState.teleDevListQ3.contains(senderNo))
                    {
                        AppState.teleDevListQ3.add(machine.getTeleDevNo());
                        Logger.debug(logTag, "in parseQ3_TraceReceivedSMS. " + machine.getTeleDevNo() + " added in " + "ETController.teleDevListForWhoQ3QueryResponseReceived");
                    }
                }
                else
                {
                    Logger.debug(logTag, "in parseQ3_TraceReceivedSMS. ETController.teleDevListForWhoQ3QueryResponseReceived null");
                }

                if (AppState.teleDevTraceMap != null)
                {
                    AppState.teleDevTraceMap.put(machine.getTeleDevNo(), locationList);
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
    public final void parseQ2SettingAddSms(String msgBody, String senderNo)
    {
        String logTag = TAG;
        Logger.debug(logTag, "in parseQ2_ReceiveSettingAddSMS");

        String msgBodyArr[] = msgBody.split(",");
        int INDEX_DATE = MessageFormat.Q2Fields.DATE.ordinal();
        String date = msgBodyArr[INDEX_DATE];

        int INDEX_TIME = MessageFormat.Q2Fields.TIME.ordinal();
        String time = msgBodyArr[INDEX_TIME];

        long timestamp = DateUtils.toTimestamp(date, time);

        int INDEX_LATITUDE = MessageFormat.Q2Fields.LATITUDE.ordinal();
        String strLatitudeOrig  = msgBodyArr[INDEX_LATITUDE];
        double latitude = SmsSender.parseCoordinate(strLatitudeOrig);

        int INDEX_LONGITUDE = MessageFormat.Q2Fields.LONGITUDE.ordinal();
        String strLongitudeOrig  = msgBodyArr[INDEX_LONGITUDE];
        double longitude = SmsSender.parseCoordinate(strLongitudeOrig);

        Machine machine = machineStore.findByTeleDevNo(senderNo);
        String machineName = machine.getName();
        int machineId = machine.getId();

        int INDEX_RESPONSE_STATUS = MessageFormat.Q2Fields.FLAG_RESPONSE_SETTING_CHANGE.ordinal();
        Integer responseStatusQ2 = Integer.parseInt(msgBodyArr[INDEX_RESPONSE_STATUS]);
        Logger.debug(logTag, "flagResponseQ2: "+ responseStatusQ2);
        machine.setFlagQ2(responseStatusQ2);
        Logger.debug(logTag, "in parseQ2_ReceiveSettingAddSMS. tractor.setFlag_response_Q_setting_change changed to: "+ responseStatusQ2);
        long rowIDOfUpdatedRowMachine = machineStore.update(machine);

        Logger.debug(logTag, "in parseQ2_ReceiveSettingAddSMS. rowIDOfUpdatedRowMachine: "+ rowIDOfUpdatedRowMachine);
        if (rowIDOfUpdatedRowMachine < 0)
        {
            Logger.error(logTag, "record not updated in Machine!");
        }
        else
        {
            Logger.debug(logTag, machine.getFlagQ2() + "record updated in Machine at row id: " + rowIDOfUpdatedRowMachine);

            AppState.instance().setQ2Status(responseStatusQ2);
            sendQ2SuccessBroadcast(machine);
        }
        insertLocation(latitude, longitude, date, time, senderNo, timestamp, machineId, machineName);
    }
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
        long timestamp = DateUtils.toTimestamp(date, time);

        Machine machine = machineStore.findByTeleDevNo(senderNo);
        String machineName = machine.getName();
        int machineId = machine.getId();

        int INDEX_RESPONSE_STATUS = MessageFormat.Q5Fields.RESPONSE_STATUS.ordinal();
        Integer responseStatusQ5 = Integer.parseInt(msgBodyArr[INDEX_RESPONSE_STATUS]);
        Logger.debug(logTag, "flagResponseQ5: "+ responseStatusQ5);
        machine.setFlagQ5(responseStatusQ5);

        long rowIDOfUpdatedRowMachine = TractorRepository.getInstance(context).update(machine);

        Logger.debug(logTag, "in parseQ5_status. rowIDOfUpdatedRowMachine: "+ rowIDOfUpdatedRowMachine);
        if (rowIDOfUpdatedRowMachine < 0)
        {
            Logger.error(logTag, "record not updated in Machine!");
        }
        else
        {
            Logger.debug(logTag, machine.getFlagQ5() + "record updated in Machine at row id: " + rowIDOfUpdatedRowMachine);

            AppState.instance().setQ5Status(responseStatusQ5);
            new Handler(getMainLooper()).post(new Runnable()
            {
                @Override
                public void run()
                {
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
    public final void parseQ10MonitorTractor(String msgBody, String senderNo)
    {
        String[] msgBodyArr = msgBody.split(",");
        int INDEX_DATE = MessageFormat.Q10TractorFields.DATE.ordinal();
        String date = msgBodyArr[INDEX_DATE];

        int INDEX_TIME = MessageFormat.Q10TractorFields.TIME.ordinal();
        String time = msgBodyArr[INDEX_TIME];

        long timestamp = DateUtils.toTimestamp(date, time);

        Machine machine = machineStore.findByTeleDevNo(senderNo);
        if (machine == null)
        {
            Logger.error(TAG, "parseQ10_Monitor_Tractor machine is null or empty");
            return;
        }

        int INDEX_ENGINE_RPM_VALUE = MessageFormat.Q10TractorFields.ENGINE_RPM_VALUE.ordinal();
        String engineRpm = msgBodyArr[INDEX_ENGINE_RPM_VALUE];
        machine.setEngineRpm(engineRpm);

        int INDEX_ENGINE_COOLANT_TEMP = MessageFormat.Q10TractorFields.ENGINE_COOLANT_TEMP.ordinal();
        String engineCoolantTemp = msgBodyArr[INDEX_ENGINE_COOLANT_TEMP];
        machine.setEngineCoolantTemp(engineCoolantTemp);

        int FUEL_LEVEL = MessageFormat.Q10TractorFields.FUEL_LEVEL.ordinal();
        String fuelLevel = msgBodyArr[FUEL_LEVEL];
        machine.setFuelLevel(fuelLevel);

        int INDEX_ENGINE_HOURS = MessageFormat.Q10TractorFields.ENGINE_HOURS.ordinal();
        String engineHoursStr = msgBodyArr[INDEX_ENGINE_HOURS];
        String engineHours = SmsSender.formatEngineHours(engineHoursStr);
        machine.setEngineHours(engineHours);

        int INDEX_JOB_TIMER = MessageFormat.Q10TractorFields.JOB_TIMER.ordinal();
        String jobTimerStr = msgBodyArr[INDEX_JOB_TIMER];
        String jobTimer = SmsSender.formatJobTimer(jobTimerStr);
        machine.setJobTimer(jobTimer);

        int INDEX_SERVICE_TIMER = MessageFormat.Q10TractorFields.SERVICE_TIMER.ordinal();
        String serviceTimer = msgBodyArr[INDEX_SERVICE_TIMER];
        machine.setServiceTimer(serviceTimer);

        int INDEX_CUMULATIVE_ACRES = MessageFormat.Q10TractorFields.CUMULATIVE_ACRES.ordinal();
        String cumulativeAcresStr = msgBodyArr[INDEX_CUMULATIVE_ACRES];
        String cumulativeAcres = SmsSender.formatTractorCumulativeAcres(cumulativeAcresStr);
        machine.setCumulativeAcres(cumulativeAcres);

        machine.setDate(msgBodyArr[MessageFormat.Q10TractorFields.DATE.ordinal()]);
        machine.setTime(msgBodyArr[MessageFormat.Q10TractorFields.TIME.ordinal()]);
        machine.setTimestamp(timestamp);

        int INDEX_LATITUDE = MessageFormat.Q10TractorFields.LATITUDE.ordinal();
        String strLatitudeOrig  = msgBodyArr[INDEX_LATITUDE];
        double latitude = SmsSender.parseCoordinate(strLatitudeOrig);

        int INDEX_LONGITUDE = MessageFormat.Q10TractorFields.LONGITUDE.ordinal();
        String strLongitudeStrOrig  = msgBodyArr[INDEX_LONGITUDE];
        double longitude = SmsSender.parseCoordinate(strLongitudeStrOrig);
        machine.setLatitude(latitude);
        machine.setLongitude(longitude);

        machine.setDate(date);
        machine.setTime(time);

        int numberOfRowsAffected = machineStore.update(machine);
        Logger.debug(TAG, "in parseQ10_Monitor_Tractor. numberOfRowsAffected: "+numberOfRowsAffected);

        if (numberOfRowsAffected > 0)
        {
            Logger.debug(TAG, "in parseQ10_Monitor_Tractor. Machine record updated");
            AppState.instance().setMonitorUpdated(true);
            sendMonitorUpdateBroadcast(machine);
        }
        else
        {
            Logger.error(TAG, "in parseQ10_Monitor_Tractor. Machine record not updated in Tractor for monitor");
        }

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
        EngineUtiReport engineUtilizationReport = engReportDao.findByMachineAndDate(machine, date);

        if (engineUtilizationReport == null)
        {
            EngineUtiReport report = null;
            if (isTractor)
            {
                report = new TractorEngineUtiReport();
            }
            else if (isCombine)
            {
                report = new CombineEngineUtiReport();
            }
            report.setDate(date);
            report.setTime(time);
            report.setTimestamp(timestamp);
            report.setMachineId(machine.getId());
            report.setMachineName(machine.getName());
            report.setTeleDevNo(machine.getTeleDevNo());


            int INDEX_ENGINE_UTILISATION_1 = MessageFormat.Q10TractorFields.ENGINE_UTILISATION_1.ordinal();
            String engineUtilisation1Str = msgBodyArr[INDEX_ENGINE_UTILISATION_1];
            String engineUtilisation1 = SmsSender.formatEngineUtilisation(engineUtilisation1Str);
            report.setEngineUtilisation1(engineUtilisation1);

            int INDEX_ENGINE_UTILISATION_2 = MessageFormat.Q10TractorFields.ENGINE_UTILISATION_2.ordinal();
            String engineUtilisation2Str = msgBodyArr[INDEX_ENGINE_UTILISATION_2];
            String engineUtilisation2 = SmsSender.formatEngineUtilisation(engineUtilisation2Str);
            report.setEngineUtilisation2(engineUtilisation2);

            int INDEX_ENGINE_UTILISATION_3 = MessageFormat.Q10TractorFields.ENGINE_UTILISATION_3.ordinal();
            String engineUtilisation3Str = msgBodyArr[INDEX_ENGINE_UTILISATION_3];
            String engineUtilisation3 = SmsSender.formatEngineUtilisation(engineUtilisation3Str);
            report.setEngineUtilisation3(engineUtilisation3);

            int INDEX_ENGINE_UTILISATION_4 = MessageFormat.Q10TractorFields.ENGINE_UTILISATION_4.ordinal();
            String engineUtilisation4Str = msgBodyArr[INDEX_ENGINE_UTILISATION_4];
            String engineUtilisation4 = SmsSender.formatEngineUtilisation(engineUtilisation4Str);
            report.setEngineUtilisation4(engineUtilisation4);

            int INDEX_ENGINE_UTILISATION_5 = MessageFormat.Q10TractorFields.ENGINE_UTILISATION_5.ordinal();
            String engineUtilisation5Str = msgBodyArr[INDEX_ENGINE_UTILISATION_5];
            String engineUtilisation5 = SmsSender.formatEngineUtilisation(engineUtilisation5Str);
            report.setEngineUtilisation5(engineUtilisation5);

            int INDEX_ENGINE_UTILISATION_6 = MessageFormat.Q10TractorFields.ENGINE_UTILISATION_6.ordinal();
            String engineUtilisation6Str = msgBodyArr[INDEX_ENGINE_UTILISATION_6];
            String engineUtilisation6 = SmsSender.formatEngineUtilisation(engineUtilisation6Str);
            report.setEngineUtilisation6(engineUtilisation6);

            int INDEX_ENGINE_UTILISATION_7 = MessageFormat.Q10TractorFields.ENGINE_UTILISATION_7.ordinal();
            String engineUtilisation7Str = msgBodyArr[INDEX_ENGINE_UTILISATION_7];
            String engineUtilisation7 = SmsSender.formatEngineUtilisation(engineUtilisation7Str);
            report.setEngineUtilisation7(engineUtilisation7);

            int INDEX_CUMULATIVE_ENGINE_UTILISATION_1 = MessageFormat.Q10TractorFields.CUMULATIVE_ENGINE_UTILISATION_1.ordinal();
            String cumulativeUtilisation1Str = msgBodyArr[INDEX_CUMULATIVE_ENGINE_UTILISATION_1];
            String cumulativeUtilisation1 = SmsSender.formatCumulativeUtilisation(cumulativeUtilisation1Str);
            report.setCumulativeUtilisation1(cumulativeUtilisation1);

            int INDEX_CUMULATIVE_ENGINE_UTILISATION_2 = MessageFormat.Q10TractorFields.CUMULATIVE_ENGINE_UTILISATION_2.ordinal();
            String cumulativeUtilisation2Str = msgBodyArr[INDEX_CUMULATIVE_ENGINE_UTILISATION_2];
            String cumulativeUtilisation2 = SmsSender.formatCumulativeUtilisation(cumulativeUtilisation2Str);
            report.setCumulativeUtilisation2(cumulativeUtilisation2);

            int INDEX_CUMULATIVE_ENGINE_UTILISATION_3 = MessageFormat.Q10TractorFields.CUMULATIVE_ENGINE_UTILISATION_3.ordinal();
            String cumulativeUtilisation3Str = msgBodyArr[INDEX_CUMULATIVE_ENGINE_UTILISATION_3];
            String cumulativeUtilisation3 = SmsSender.formatCumulativeUtilisation(cumulativeUtilisation3Str);
            report.setCumulativeUtilisation3(cumulativeUtilisation3);

            int INDEX_CUMULATIVE_ENGINE_UTILISATION_4 = MessageFormat.Q10TractorFields.CUMULATIVE_ENGINE_UTILISATION_4.ordinal();
            String cumulativeUtilisation4Str = msgBodyArr[INDEX_CUMULATIVE_ENGINE_UTILISATION_4];
            String cumulativeUtilisation4 = SmsSender.formatCumulativeUtilisation(cumulativeUtilisation4Str);
            report.setCumulativeUtilisation4(cumulativeUtilisation4);

            int INDEX_CUMULATIVE_ENGINE_UTILISATION_5 = MessageFormat.Q10TractorFields.CUMULATIVE_ENGINE_UTILISATION_5.ordinal();
            String cumulativeUtilisation5Str = msgBodyArr[INDEX_CUMULATIVE_ENGINE_UTILISATION_5];
            String cumulativeUtilisation5 = SmsSender.formatCumulativeUtilisation(cumulativeUtilisation5Str);
            report.setCumulativeUtilisation5(cumulativeUtilisation5);

            int INDEX_CUMULATIVE_ENGINE_UTILISATION_6 = MessageFormat.Q10TractorFields.CUMULATIVE_ENGINE_UTILISATION_6.ordinal();
            String cumulativeUtilisation6Str = msgBodyArr[INDEX_CUMULATIVE_ENGINE_UTILISATION_6];
            String cumulativeUtilisation6 = SmsSender.formatCumulativeUtilisation(cumulativeUtilisation6Str);
            report.setCumulativeUtilisation6(cumulativeUtilisation6);

            int INDEX_CUMULATIVE_ENGINE_UTILISATION_7 = MessageFormat.Q10TractorFields.CUMULATIVE_ENGINE_UTILISATION_7.ordinal();
            String cumulativeUtilisation7Str = msgBodyArr[INDEX_CUMULATIVE_ENGINE_UTILISATION_7];
            String cumulativeUtilisation7 = SmsSender.formatCumulativeUtilisation(cumulativeUtilisation7Str);
            report.setCumulativeUtilisation7(cumulativeUtilisation7);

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


            int INDEX_ENGINE_UTILISATION_1 = MessageFormat.Q10TractorFields.ENGINE_UTILISATION_1.ordinal();
            String engineUtilisation1Str = msgBodyArr[INDEX_ENGINE_UTILISATION_1];
            String engineUtilisation1 = SmsSender.formatEngineUtilisation(engineUtilisation1Str);
            report.setEngineUtilisation1(engineUtilisation1);

            int INDEX_ENGINE_UTILISATION_2 = MessageFormat.Q10TractorFields.ENGINE_UTILISATION_2.ordinal();
            String engineUtilisation2Str = msgBodyArr[INDEX_ENGINE_UTILISATION_2];
            String engineUtilisation2 = SmsSender.formatEngineUtilisation(engineUtilisation2Str);
            report.setEngineUtilisation2(engineUtilisation2);

            int INDEX_ENGINE_UTILISATION_3 = MessageFormat.Q10TractorFields.ENGINE_UTILISATION_3.ordinal();
            String engineUtilisation3Str = msgBodyArr[INDEX_ENGINE_UTILISATION_3];
            String engineUtilisation3 = SmsSender.formatEngineUtilisation(engineUtilisation3Str);
            report.setEngineUtilisation3(engineUtilisation3);

            int INDEX_ENGINE_UTILISATION_4 = MessageFormat.Q10TractorFields.ENGINE_UTILISATION_4.ordinal();
            String engineUtilisation4Str = msgBodyArr[INDEX_ENGINE_UTILISATION_4];
            String engineUtilisation4 = SmsSender.formatEngineUtilisation(engineUtilisation4Str);
            report.setEngineUtilisation4(engineUtilisation4);

            int INDEX_ENGINE_UTILISATION_5 = MessageFormat.Q10TractorFields.ENGINE_UTILISATION_5.ordinal();
            String engineUtilisation5Str = msgBodyArr[INDEX_ENGINE_UTILISATION_5];
            String engineUtilisation5 = SmsSender.formatEngineUtilisation(engineUtilisation5Str);
            report.setEngineUtilisation5(engineUtilisation5);

            int INDEX_ENGINE_UTILISATION_6 = MessageFormat.Q10TractorFields.ENGINE_UTILISATION_6.ordinal();
            String engineUtilisation6Str = msgBodyArr[INDEX_ENGINE_UTILISATION_6];
            String engineUtilisation6 = SmsSender.formatEngineUtilisation(engineUtilisation6Str);
            report.setEngineUtilisation6(engineUtilisation6);

            int INDEX_ENGINE_UTILISATION_7 = MessageFormat.Q10TractorFields.ENGINE_UTILISATION_7.ordinal();
            String engineUtilisation7Str = msgBodyArr[INDEX_ENGINE_UTILISATION_7];
            String engineUtilisation7 = SmsSender.formatEngineUtilisation(engineUtilisation7Str);
            report.setEngineUtilisation7(engineUtilisation7);

            int INDEX_CUMULATIVE_ENGINE_UTILISATION_1 = MessageFormat.Q10TractorFields.CUMULATIVE_ENGINE_UTILISATION_1.ordinal();
            String cumulativeUtilisation1Str = msgBodyArr[INDEX_CUMULATIVE_ENGINE_UTILISATION_1];
            String cumulativeUtilisation1 = SmsSender.formatCumulativeUtilisation(cumulativeUtilisation1Str);
            report.setCumulativeUtilisation1(cumulativeUtilisation1);

            int INDEX_CUMULATIVE_ENGINE_UTILISATION_2 = MessageFormat.Q10TractorFields.CUMULATIVE_ENGINE_UTILISATION_2.ordinal();
            String cumulativeUtilisation2Str = msgBodyArr[INDEX_CUMULATIVE_ENGINE_UTILISATION_2];
            String cumulativeUtilisation2 = SmsSender.formatCumulativeUtilisation(cumulativeUtilisation2Str);
            report.setCumulativeUtilisation2(cumulativeUtilisation2);

            int INDEX_CUMULATIVE_ENGINE_UTILISATION_3 = MessageFormat.Q10TractorFields.CUMULATIVE_ENGINE_UTILISATION_3.ordinal();
            String cumulativeUtilisation3Str = msgBodyArr[INDEX_CUMULATIVE_ENGINE_UTILISATION_3];
            String cumulativeUtilisation3 = SmsSender.formatCumulativeUtilisation(cumulativeUtilisation3Str);
            report.setCumulativeUtilisation3(cumulativeUtilisation3);

            int INDEX_CUMULATIVE_ENGINE_UTILISATION_4 = MessageFormat.Q10TractorFields.CUMULATIVE_ENGINE_UTILISATION_4.ordinal();
            String cumulativeUtilisation4Str = msgBodyArr[INDEX_CUMULATIVE_ENGINE_UTILISATION_4];
            String cumulativeUtilisation4 = SmsSender.formatCumulativeUtilisation(cumulativeUtilisation4Str);
            report.setCumulativeUtilisation4(cumulativeUtilisation4);

            int INDEX_CUMULATIVE_ENGINE_UTILISATION_5 = MessageFormat.Q10TractorFields.CUMULATIVE_ENGINE_UTILISATION_5.ordinal();
            String cumulativeUtilisation5Str = msgBodyArr[INDEX_CUMULATIVE_ENGINE_UTILISATION_5];
            String cumulativeUtilisation5 = SmsSender.formatCumulativeUtilisation(cumulativeUtilisation5Str);
            report.setCumulativeUtilisation5(cumulativeUtilisation5);

            int INDEX_CUMULATIVE_ENGINE_UTILISATION_6 = MessageFormat.Q10TractorFields.CUMULATIVE_ENGINE_UTILISATION_6.ordinal();
            String cumulativeUtilisation6Str = msgBodyArr[INDEX_CUMULATIVE_ENGINE_UTILISATION_6];
            String cumulativeUtilisation6 = SmsSender.formatCumulativeUtilisation(cumulativeUtilisation6Str);
            report.setCumulativeUtilisation6(cumulativeUtilisation6);

            int INDEX_CUMULATIVE_ENGINE_UTILISATION_7 = MessageFormat.Q10TractorFields.CUMULATIVE_ENGINE_UTILISATION_7.ordinal();
            String cumulativeUtilisation7Str = msgBodyArr[INDEX_CUMULATIVE_ENGINE_UTILISATION_7];
            String cumulativeUtilisation7 = SmsSender.formatCumulativeUtilisation(cumulativeUtilisation7Str);
            report.setCumulativeUtilisation7(cumulativeUtilisation7);

            long rowid = engReportDao.update(report);
            if (rowid < 0)
            {
                Logger.error(TAG, "record not Updated in "+engReportDao+"!");
            }
            else
            {
                Logger.debug(TAG, "record Updated in "+engReportDao+"!");
                AppState.instance().setMonitorUpdated(true);
                sendEngUtiInsertedAlert();
            }
        }

        LocationRecord location;
        if (isTractor)
        {
            location = new TractorLocation();
        }
        else if (isCombine)
        {
            location =  new CombineLocation();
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
            sendQ10LocationAddedBroadcastTractor();
            Logger.debug(TAG, "in parseQ10_Monitor_Tractor. Location added");
            if (AppState.machineLocationMap != null)
            {
                AppState.machineLocationMap.put(machine.getId(), location);
                Logger.debug(TAG, "in parseQ10_Monitor_Tractor. location put in ETController.hashMap_MachineId_MachineLocation_Fleet_Track");
            }
            else
            {
                Logger.error(TAG, "in parseQ10_Monitor_Tractor. ETController.hashMap_MachineId_MachineLocation_Fleet_Track null");
            }
            if (AppState.teleDevLocationMapQ10 != null)
            {
                AppState.teleDevLocationMapQ10.put(machine.getTeleDevNo(), location);
                Logger.debug(TAG, "in parseQ10_Monitor_Tractor. location put in ETController.hashMapTeleDevNoLocationForThoseQ10QueryResponseReceived for " + machine.getTeleDevNo());
            }
            else
            {
                Logger.error(TAG, "in parseQ10_Monitor_Tractor. ETController.hashMapTeleDevNoLocationForThoseQ10QueryResponseReceived null");
            }
            if (AppState.teleDevListQ10 != null)
            {
                AppState.teleDevListQ10.add(machine.getTeleDevNo());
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
    public final void parseQ10MonitorHrCombine(String msgBody, String senderNo)
    {
        String[] msgBodyArr = msgBody.split(",");
        int INDEX_DATE = MessageFormat.Q10CombineFields.DATE.ordinal();
        String date = msgBodyArr[INDEX_DATE];

        int INDEX_TIME = MessageFormat.Q10CombineFields.TIME.ordinal();
        String time = msgBodyArr[INDEX_TIME];

        long timestamp = DateUtils.toTimestamp(date, time);

        CombineMachine machine = CombineRepository.getInstance(context).findByTeleDevNo(senderNo);
        if (machine == null)
        {
            Logger.error(TAG, "in parseQ10_Monitor_HR_Combine Combine is null so returning");
            return;
        }

        int ENGINE_RPM_VALUE = MessageFormat.Q10CombineFields.ENGINE_RPM_VALUE.ordinal();
        String engineRpm = msgBodyArr[ENGINE_RPM_VALUE];
        machine.setEngineRpm(engineRpm);

        int INDEX_ENGINE_COOLANT_TEMP = MessageFormat.Q10CombineFields.ENGINE_COOLANT_TEMP.ordinal();
        String engineCoolantTemp = msgBodyArr[INDEX_ENGINE_COOLANT_TEMP];
        machine.setEngineCoolantTemp(engineCoolantTemp);

        int FUEL_LEVEL = MessageFormat.Q10CombineFields.FUEL_LEVEL.ordinal();
        String fuelLevel = msgBodyArr[FUEL_LEVEL];
        machine.setFuelLevel(fuelLevel);

        int INDEX_ENGINE_HOURS = MessageFormat.Q10CombineFields.ENGINE_HOURS.ordinal();
        String engineHoursStr = msgBodyArr[INDEX_ENGINE_HOURS];
        String engineHours = SmsSender.formatEngineHours(engineHoursStr);
        machine.setEngineHours(engineHours);

        int INDEX_JOB_TIMER = MessageFormat.Q10CombineFields.JOB_TIMER.ordinal();
        String jobTimerStr = msgBodyArr[INDEX_JOB_TIMER];
        String jobTimer = SmsSender.formatJobTimer(jobTimerStr);
        machine.setJobTimer(jobTimer);

        int INDEX_SERVICE_TIMER = MessageFormat.Q10CombineFields.SERVICE_TIMER.ordinal();
        String serviceTimer = msgBodyArr[INDEX_SERVICE_TIMER];
        machine.setServiceTimer(serviceTimer);

        int INDEX_CUMULATIVE_ACRES = MessageFormat.Q10CombineFields.CUMULATIVE_ACRES.ordinal();
        String cumulativeAcresStr = msgBodyArr[INDEX_CUMULATIVE_ACRES];
        String cumulativeAcres = SmsSender.formatCombineCumulativeAcres(cumulativeAcresStr);
        machine.setCumulativeAcres(cumulativeAcres);

        int INDEX_THRESHING_RPM = MessageFormat.Q10CombineFields.THRESHING_RPM.ordinal();
        String threshingRpm = msgBodyArr[INDEX_THRESHING_RPM];
        machine.setThreshingRpm(threshingRpm);

        int INDEX_THRESHING_HOURS = MessageFormat.Q10CombineFields.THRESHING_HOURS.ordinal();
        String threshingHoursStr = msgBodyArr[INDEX_THRESHING_HOURS];
        String threshingHours = SmsSender.formatThreshingHours(threshingHoursStr);
        machine.setThreshingHours(threshingHours);

        machine.setDate(msgBodyArr[MessageFormat.Q10CombineFields.DATE.ordinal()]);
        machine.setTime(msgBodyArr[MessageFormat.Q10CombineFields.TIME.ordinal()]);
        machine.setTimestamp(timestamp);

        int INDEX_LATITUDE = MessageFormat.Q10CombineFields.LATITUDE.ordinal();
        String strLatitudeOrig  = msgBodyArr[INDEX_LATITUDE];
        double latitude = SmsSender.parseCoordinate(strLatitudeOrig);

        int INDEX_LONGITUDE = MessageFormat.Q10CombineFields.LONGITUDE.ordinal();
        String strLongitudeStrOrig  = msgBodyArr[INDEX_LONGITUDE];
        double longitude = SmsSender.parseCoordinate(strLongitudeStrOrig);

        machine.setDate(date);
        machine.setTime(time);

        long rowIdOfCombineUpdated = CombineRepository.getInstance(context).update(machine);
        if (rowIdOfCombineUpdated > 0)
        {
            Logger.debug(TAG, "in parseQ10_Monitor_HR_Combine. Combine record updated");
            sendMonitorUpdateBroadcast(machine);
            AppState.instance().setMonitorUpdated(true);
        }
        else
        {
            Logger.error(TAG, "in parseQ10_Monitor_HR_Combine. Combine record not updated in Combine for monitor");
        }

        CombineLocation location = new CombineLocation();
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
            if (AppState.machineLocationMap != null)
            {
                AppState.machineLocationMap.put(machine.getId(), location);
                Logger.debug(TAG, "in parseQ10_Monitor_HR_Combine. location put in ETController.hashMap_MachineId_MachineLocation_Fleet_Track");
            }
            else
            {
                Logger.warn(TAG, "in parseQ10_Monitor_HR_Combine. ETController.hashMap_MachineId_MachineLocation_Fleet_Track null");
            }

            if (AppState.teleDevListQ10 != null)
            {
                AppState.teleDevListQ10.add(machine.getTeleDevNo());
                Logger.debug(TAG, "in parseQ10_Monitor_HR_Combine. " + machine.getTeleDevNo() + " added in ETController.teleDevListForWhoQ10QueryResponseReceived");
            }
            else
            {
                Logger.warn(TAG, "in parseQ10_Monitor_HR_Combine. ETController.teleDevListForWhoQ10QueryResponseReceived null");
            }

            if (AppState.teleDevLocationMapQ10 != null)
            {
                AppState.teleDevLocationMapQ10.put(machine.getTeleDevNo(), location);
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
        insertOrUpdateHarvestReportQ10(date, time, machine, timestamp, msgBodyArr);
    }

    public final String getCorrectedSenderAddress(String senderNo)
    {
        String logTag = TAG;
        Logger.debug(logTag, "in getCorrectedSenderAddress");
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
        alertConfig = new TractorAlert();
        isTractor = true;
        machineStore = TractorRepository.getInstance(context);
        alertStore = TractorAlertStore.getInstance(context);
        jobTimerClearStore = TractorJobTimerClearStore.getInstance(context);
    }

    public final void insertAlert(Machine machine, AlertRecord alert, boolean isActivated)
    {
        String tickerText = getTickerText(alert, isActivated);
        String logTag = TAG;
        Logger.debug(logTag, "in insertAlert. tickerText: " + tickerText);
        String title = context.getString(R.string.alert_received_title);
        Intent intent = new Intent(context, AlertActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction("com_jd_activity.ACTION_ALERT_RECEIVED");
        intent.putExtra("KEY_IS_STARTED_FROM_NOTIFICATION", true);
        AppState.lastNotifiedAlertMachine = machine;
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

    public final String getTickerText(AlertRecord alert, boolean isActivated)
    {
        String alertKey = alert.getAlertKey();
        int severity = alert.getSeverity();
        if (((String) alertConfig.getKeyMap().get("KEY_ALERT_SIM_CARD_TAMPER")).equalsIgnoreCase(alertKey))
        {
            return severity == 0 ? context.getString(R.string.active_sim_card_label) : context.getString(R.string.de_active_sim_card_label);
        }
        if (((String) alertConfig.getKeyMap().get("KEY_ALERT_SIM_COVER_TAMPER")).equalsIgnoreCase(alertKey))
        {
            return severity == 0 ? context.getString(R.string.active_sim_cover_label) : context.getString(R.string.de_active_sim_cover_label);
        }
        if (((String) alertConfig.getKeyMap().get("KEY_ALERT_VEHICLE_BATTERY_PRESENCE")).equalsIgnoreCase(alertKey))
        {
            return severity == 0 ? context.getString(R.string.active_battery) : context.getString(R.string.de_active_battery);
        }
        if (((String) alertConfig.getKeyMap().get("KEY_ALERT_SERVICE_DUE")).equalsIgnoreCase(alertKey))
        {
            return severity == 0 ? context.getString(R.string.service_done) : context.getString(R.string.service_due);
        }
        if (((String) alertConfig.getKeyMap().get("KEY_ALERT_JOB_TIMER_CLEARED")).equalsIgnoreCase(alertKey))
        {
            return severity == 0 ? context.getString(R.string.job_timer_cleared) : context.getString(R.string.job_timer_cleared);
        }
        if (((String) alertConfig.getKeyMap().get("KEY_ALERT_KEY_REMOVED")).equalsIgnoreCase(alertKey))
        {
            return severity == 0 ? context.getString(R.string.key_removed) : context.getString(R.string.key_removed);
        }
        return isActivated ? alertConfig.getAlertName(context, alertKey) + " " + context.getString(R.string.activated_label)
                : alertConfig.getAlertName(context, alertKey) + " " + context.getString(R.string.de_activated_label);
    }

    public final long insertDeviceAlert(AlertStore store, Machine machine, AlertRecord alert, boolean isActivated)
    {
        long rowIdOfAlertInserted = store.insert(alert);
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

    public final long insertCombineAlert(CombineAlert alert, CombineMachine machine, boolean isActivated)
    {
        long rowIdOfAlertInserted = CombineAlertStore.getInstance(context).insert(alert);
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

    public final boolean insertLocation(double latitude, double longitude, String date, String time, String teleDevNo, long timestamp, int machineId, String machineName)
    {
        return insertLocationRecord(latitude, longitude, date, time, teleDevNo, timestamp, machineId, machineName, 0);
    }

    public final boolean insertLocationRecord(Double latitude, Double longitude, String date, String time, String teleDevNo, long timestamp, int machineId, String machineName, int mode)
    {
        boolean added = false;
        if ((latitude != null) && (longitude != null))
        {
            LocationRecord location = null;
            LocationDao locationDao;
            if (isTractor)
            {
                location = new TractorLocation();
                locationDao = TractorLocationDao.getInstance(context);
            }
            else if (isCombine)
            {
                location = new CombineLocation();
                locationDao = CombineLocationDao.getInstance(context);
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
            location.setFlag(0);
            long rowIDOfInsertedLocation = locationDao.insertLocation(location);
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

    public final long insertWorkReportCombine(String date, String time, CombineMachine machine, String hourMeterValue, String fuelLevel, String acres, String threshingHour, int engineStatus, long timestamp)
    {
        CombineWorkReportDao workReportDao = CombineWorkReportDao.getInstance(context);
        if (workReportDao.isDuplicate(machine, date, time, hourMeterValue, fuelLevel, acres, threshingHour, engineStatus, timestamp))
        {
            Logger.debug(TAG, "in insertWorkReport. WorkReportCombine already present with same values for the combine. So duplicate entry. Not adding, returning");
            return -1L;
        }
        CombineWorkReport workReport = new CombineWorkReport();
        workReport.setDate(date);
        workReport.setTime(time);
        workReport.setMachineId(machine.getId());
        workReport.setTeleDevNo(machine.getTeleDevNo());
        workReport.setHourMeter(hourMeterValue);
        workReport.setFuelLevel(fuelLevel);
        workReport.setAcres(acres);
        workReport.setThreshingHour(threshingHour);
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

    public final long insertWorkReportTractor(double latitude, double longitude, String date, String time, Machine machine, String hourMeterValue, String fuelLevel, int engineStatus, long timestamp)
    {
        String logTag = TAG;
        Logger.debug(logTag, "in insertWorkReport_Tractor");
        TractorWorkReportDao workReportDao = TractorWorkReportDao.getInstance(context);
        TractorWorkReport workReport = new TractorWorkReport();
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

    public final void sendAcreReportAddBroadcast(Machine machine)
    {
        Intent acreReportAdded = new Intent("jd.acre_report_added_action");
        AppState.lastAcreReportMachine = machine;
        boolean broadcastSent = c.p.a.a.b(this).d(acreReportAdded);
        Logger.debug(TAG, "in sendAcreReportAddBroadcast. broadcastSent: " + broadcastSent);
    }

    public final void sendAlertAddBroadcast(Machine machine)
    {
        Intent alertAdded = new Intent("jd.alert_added_action");
        AppState.lastAlertMachine = machine;
        boolean broadcastSent = c.p.a.a.b(this).d(alertAdded);
        Logger.debug(TAG, "in sendAlertAddBroadcast. broadcastSent: " + broadcastSent);
    }

    public final void sendEngUtiInsertedAlert()
    {
        String logTag = TAG;
        Logger.debug(logTag, "in sendEngUtiInsertedAlert");
        Intent engUtiReportAdded = new Intent("jd.engine_uti_report_added_action");
        Logger.debug(logTag, "in sendEngUtiInsertedAlert. broadcastSent: " + c.p.a.a.b(context).d(engUtiReportAdded));
    }

    public final void sendMonitorUpdateBroadcast(Machine machine)
    {
        Intent monitorUpdated = new Intent("jd.monitor_update_action");
        AppState.lastMonitorMachine = machine;
        boolean broadcastSent = c.p.a.a.b(this).d(monitorUpdated);
        Logger.debug(TAG, "in sendMonitorUpdateBroadcast. broadcastSent: " + broadcastSent);
    }

    public final void sendQ10LocationAddedBroadcastCombine()
    {
        String logTag = TAG;
        Logger.debug(logTag, "in sendQ10LocationAddedBroadcastCombine");
        Intent locationAdded = new Intent("com_jd_activity.ACTION_LOCATION_ADDED.Combine");
        Logger.debug(logTag, "in sendQ10LocationAddedBroadcastCombine. broadcastSent: " + c.p.a.a.b(context).d(locationAdded));
    }

    public final void sendQ10LocationAddedBroadcastTractor()
    {
        String logTag = TAG;
        Logger.debug(logTag, "in sendQ10LocationAddedBroadcastTractor");
        Intent locationAdded = new Intent("com_jd_activity.ACTION_LOCATION_ADDED.Tractor");
        Logger.debug(logTag, "in sendQ10LocationAddedBroadcastTractor. broadcastSent: " + c.p.a.a.b(context).d(locationAdded));
    }

    public final void sendWorkReportAddBroadcast(Machine machine)
    {
        String logTag = TAG;
        Logger.debug(logTag, "in sendWorkReportAddBroadcast");
        Intent workReportAdded = new Intent("jd.work_report_added_action");
        AppState.lastWorkReportMachine = machine;
        Logger.debug(logTag, "in sendWorkReportAddBroadcast. broadcastSent: " + c.p.a.a.b(context).d(workReportAdded));
    }

    public final void showBadge()
    {
        String logTag = TAG;
        Logger.debug(logTag, "in showBadge");
        try
        {
            int badgeCount = BadgeUtils.getBadgeCount(context) + 1;
            BadgeUtils.saveBadgeCount(context, badgeCount);
            BadgeUtils.applyBadgeCount(context, badgeCount);
            Logger.debug(logTag, "Badge count made " + badgeCount);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            Logger.error(TAG, "Exception from BadgeUtils" + e.getLocalizedMessage());
        }
    }
}
