package app.sms;

/**
 * Wire format of the SMS exchanged with the telematics terminals.
 * <p>
 * A reply has the shape {@code <TYPE>:<f0>,<f1>,...,<fn>,<CHK>;}. The part after ":" is split on ","
 * and each field enum gives, by its ordinal, the position of a field, so the order of the constants
 * is the order of the fields in the message. Date is ddMMyyyy, time is HHmmss.
 */
public class MessageFormat {

    /**
     * Replies are read as plain text; the terminal's cipher is not in the code.
     */
    public static boolean IS_ENCRYPTED = false;

    /**
     * Last character of every reply.
     */
    public static String MSG_END_MARKER = ";";

    /**
     * Q1 register status that means the terminal has been de-registered.
     */
    public static String DE_REGISTER_CODE = "0";

    /**
     * Message types, taken from the text before ":".
     */
    public enum MessageType {
        B1, E1, E2, E10, E11, E12, E13, E14, E15, E16, E17, E25, I11, Q1, Q2, Q3, Q5, Q10
    }

    /**
     * B1 - track reply.
     */
    public enum TrackFields {
        DATE, TIME, LATITUDE, LONGITUDE
    }

    /**
     * E1 - machine moving with the engine off.
     */
    public enum MovingEngineOffFields {
        DATE, TIME, LATITUDE, LONGITUDE, HOUR_METER_VALUE
    }

    /**
     * E14 - key removed.
     */
    public enum KeyRemovedFields {
        DATE, TIME, LATITUDE, LONGITUDE, HOUR_METER_VALUE
    }

    /**
     * E15 - fuel level change.
     */
    public enum FuelLevelFields {
        DATE, TIME, LATITUDE, LONGITUDE, HOUR_METER_VALUE
    }

    /**
     * E17 - idle alert (not moving, engine on).
     */
    public enum IdleAlertFields {
        DATE, TIME, LATITUDE, LONGITUDE, HOUR_METER_VALUE
    }

    /**
     * E25 - threshing on, acre counting off.
     */
    public enum ThreshingOffFields {
        DATE, TIME, LATITUDE, LONGITUDE, HOUR_METER_VALUE
    }

    /**
     * E2 - device related events.
     */
    public enum DeviceEventFields {
        DATE, TIME, LATITUDE, LONGITUDE, HOUR_METER_VALUE, VEHICLE_BATTERY_PRESENCE, SIM_COVER_TAMPER,
        SIM_CARD_TAMPER, GPS_ANTENNA_TAMPERED
    }

    /**
     * Outgoing "D:" SMS to the dealer. Every constant but the last one (CHECKSUM) is written.
     */
    public enum DealerMessageFields {
        SIM_CARD_TAMPER, GPS_ANTENNA_TAMPERED, ENGINE_PRESSURE_LOW, ENGINE_COOLANT_TEMP_HIGH, SERVICE_DUE,
        TELE_DEV_NO, HOUR_METER_VALUE, DATE, TIME, CHECKSUM
    }

    /**
     * E10 - engine alerts.
     */
    public enum EngineAlertFields {
        DATE, TIME, LATITUDE, LONGITUDE, HOUR_METER_VALUE, BATTERY_CHANGE_ERROR, ENGINE_PRESSURE_LOW,
        AIR_FILTER_RESTRICT, ENGINE_COOLANT_TEMP_HIGH, LOW_FUEL_LEVEL, SERVICE_DUE
    }

    /**
     * E11 - tractor report.
     */
    public enum TractorFields {
        DATE, TIME, LATITUDE, LONGITUDE, HOUR_METER_VALUE, FUEL_LEVEL, ENGINE_STATUS,
        ENGINE_UTILISATION_1, ENGINE_UTILISATION_2, ENGINE_UTILISATION_3, ENGINE_UTILISATION_4,
        ENGINE_UTILISATION_5, ENGINE_UTILISATION_6, ENGINE_UTILISATION_7,
        CUMULATIVE_ENGINE_UTILISATION_1, CUMULATIVE_ENGINE_UTILISATION_2, CUMULATIVE_ENGINE_UTILISATION_3,
        CUMULATIVE_ENGINE_UTILISATION_4, CUMULATIVE_ENGINE_UTILISATION_5, CUMULATIVE_ENGINE_UTILISATION_6,
        CUMULATIVE_ENGINE_UTILISATION_7
    }

    /**
     * E11 - combine report.
     */
    public enum ReportFields {
        DATE, TIME, LATITUDE, LONGITUDE, HOUR_METER_VALUE, FUEL_LEVEL, THRESHING_HOUR, ENGINE_STATUS,
        DAILY_ENGINE_UTILIZATION_0_900, DAILY_ENGINE_UTILIZATION_900_1500, DAILY_ENGINE_UTILIZATION_1500_2000,
        DAILY_ENGINE_UTILIZATION_2000_3000,
        CUMULATIVE_ENGINE_UTILIZATION_0_900, CUMULATIVE_ENGINE_UTILIZATION_900_1500,
        CUMULATIVE_ENGINE_UTILIZATION_1500_2000, CUMULATIVE_ENGINE_UTILIZATION_2000_3000,
        DAILY_HARVEST_DIST, DAILY_HARVEST_TIME, DAILY_MANEUVER_DIST, DAILY_MANEUVER_TIME,
        DAILY_TRANSPORT_DIST, DAILY_TRANSPORT_TIME, DAILY_WAIT_TIME,
        TOTAL_HARVEST_DIST, TOTAL_HARVEST_TIME, TOTAL_MANEUVER_DIST, TOTAL_MANEUVER_TIME,
        TOTAL_TRANSPORT_DIST, TOTAL_TRANSPORT_TIME, TOTAL_WAIT_TIME
    }

    /**
     * E12 - acreage report.
     */
    public enum AcreageFields {
        STOP_DATE, STOP_TIME, LATITUDE, LONGITUDE, START_DATE, START_TIME, ENGINE_HOURS, ACRE_TRIP,
        ACRE_CUMULATIVE
    }

    /**
     * E13 - job timer cleared.
     */
    public enum JobTimerFields {
        DATE, TIME, LATITUDE, LONGITUDE, CLEAR_TIME, HOUR_METER_VALUE
    }

    /**
     * E16 - tractor night report.
     */
    public enum TractorNightFields {
        DATE, TIME, LATITUDE, LONGITUDE,
        ENGINE_UTILISATION_1, ENGINE_UTILISATION_2, ENGINE_UTILISATION_3, ENGINE_UTILISATION_4,
        ENGINE_UTILISATION_5, ENGINE_UTILISATION_6, ENGINE_UTILISATION_7,
        CUMULATIVE_ENGINE_UTILISATION_1, CUMULATIVE_ENGINE_UTILISATION_2, CUMULATIVE_ENGINE_UTILISATION_3,
        CUMULATIVE_ENGINE_UTILISATION_4, CUMULATIVE_ENGINE_UTILISATION_5, CUMULATIVE_ENGINE_UTILISATION_6,
        CUMULATIVE_ENGINE_UTILISATION_7
    }

    /**
     * E16 - combine night report. The engine slots sit at the same ordinals as in
     * {@link TractorNightFields}, because the engine bands of a combine E16 are read with that enum
     * (combine bands 1-4 in slots 1-4, slots 5-7 are 0).
     */
    public enum CombineNightFields {
        DATE, TIME, LATITUDE, LONGITUDE,
        ENGINE_UTILISATION_1, ENGINE_UTILISATION_2, ENGINE_UTILISATION_3, ENGINE_UTILISATION_4,
        ENGINE_UTILISATION_5, ENGINE_UTILISATION_6, ENGINE_UTILISATION_7,
        CUMULATIVE_ENGINE_UTILISATION_1, CUMULATIVE_ENGINE_UTILISATION_2, CUMULATIVE_ENGINE_UTILISATION_3,
        CUMULATIVE_ENGINE_UTILISATION_4, CUMULATIVE_ENGINE_UTILISATION_5, CUMULATIVE_ENGINE_UTILISATION_6,
        CUMULATIVE_ENGINE_UTILISATION_7,
        DAILY_HARVEST_DIST, DAILY_HARVEST_TIME, DAILY_MANEUVER_DIST, DAILY_MANEUVER_TIME,
        DAILY_TRANSPORT_DIST, DAILY_TRANSPORT_TIME, DAILY_WAIT_TIME,
        TOTAL_HARVEST_DIST, TOTAL_HARVEST_TIME, TOTAL_MANEUVER_DIST, TOTAL_MANEUVER_TIME,
        TOTAL_TRANSPORT_DIST, TOTAL_TRANSPORT_TIME, TOTAL_WAIT_TIME
    }

    /**
     * I11 - tractor setting reply.
     */
    public enum TractorSettingFields {
        DATE, TIME, LATITUDE, LONGITUDE, RESPONSE_STATUS
    }

    /**
     * I11 - combine setting reply.
     */
    public enum CombineSettingFields {
        DATE, TIME, LATITUDE, LONGITUDE, RESPONSE_STATUS
    }

    /**
     * Q1 - register status.
     */
    public enum RegisterFields {
        REGISTER_STATUS, MOB_NO
    }

    /**
     * Q2 - setting change reply.
     */
    public enum SettingAddFields {
        DATE, TIME, LATITUDE, LONGITUDE, FLAG_RESPONSE_SETTING_CHANGE
    }

    /**
     * Q5 - time zone reply.
     */
    public enum Q5Fields {
        DATE, TIME, TIMEZONE, RESPONSE_STATUS
    }

    /**
     * Q10 - tractor monitor reply.
     */
    public enum MonitorTractorFields {
        DATE, TIME, LATITUDE, LONGITUDE, ENGINE_RPM_VALUE, ENGINE_COOLANT_TEMP, FUEL_LEVEL, ENGINE_HOURS,
        JOB_TIMER, SERVICE_TIMER, CUMULATIVE_ACRES,
        ENGINE_UTILISATION_1, ENGINE_UTILISATION_2, ENGINE_UTILISATION_3, ENGINE_UTILISATION_4,
        ENGINE_UTILISATION_5, ENGINE_UTILISATION_6, ENGINE_UTILISATION_7,
        CUMULATIVE_ENGINE_UTILISATION_1, CUMULATIVE_ENGINE_UTILISATION_2, CUMULATIVE_ENGINE_UTILISATION_3,
        CUMULATIVE_ENGINE_UTILISATION_4, CUMULATIVE_ENGINE_UTILISATION_5, CUMULATIVE_ENGINE_UTILISATION_6,
        CUMULATIVE_ENGINE_UTILISATION_7
    }

    /**
     * Q10 - combine monitor reply.
     */
    public enum MonitorCombineFields {
        DATE, TIME, LATITUDE, LONGITUDE, ENGINE_RPM_VALUE, ENGINE_COOLANT_TEMP, FUEL_LEVEL, ENGINE_HOURS,
        JOB_TIMER, SERVICE_TIMER, CUMULATIVE_ACRES, THRESHING_RPM, THRESHING_HOURS,
        DAILY_HARVEST_DIST, DAILY_HARVEST_TIME, DAILY_MANEUVER_DIST, DAILY_MANEUVER_TIME,
        DAILY_TRANSPORT_DIST, DAILY_TRANSPORT_TIME, DAILY_WAIT_TIME,
        TOTAL_HARVEST_DIST, TOTAL_HARVEST_TIME, TOTAL_MANEUVER_DIST, TOTAL_MANEUVER_TIME,
        TOTAL_TRANSPORT_DIST, TOTAL_TRANSPORT_TIME, TOTAL_WAIT_TIME
    }
}
