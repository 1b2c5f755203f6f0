/*
 * Holds one alert as plain fields that setters store and getters return unchanged, and also acts
 * as the alert catalogue through two methods that read no field of the instance. getAlertKeys
 * builds a map from constant-style names to alert-type strings, and getAlertLabel turns an
 * alert-type string into a display label through the app's string resources. The sixteen type
 * strings in that map are exactly the sixteen that getAlertLabel recognizes, so every value taken
 * from the map has a label. Setters do no validation or conversion.
 */
package app.model;

import android.content.Context;

import com.wellatec.jdlinkmobile.R;

import java.util.HashMap;
import java.util.Map;

/**
 * One alert row (`alert` for tractors, `alert_combine` for combines). An instance also serves as
 * the alert catalogue: the alert-type keys and their display labels.
 */
public class AlertRecord {

    /**
     * Stored and returned unchanged by setAlertKey and getAlertKey; the class does not check it
     * against the catalogue.
     */
    private String alertKey;
    /**
     * Date and time are separate text kept beside the numeric timestamp; nothing in the class
     * keeps the three consistent.
     */
    private String date;
    private String time;
    /**
     * Latitude and longitude stay 0.0 until set, which reads the same as a real position at 0,0.
     */
    private double latitude;
    private double longitude;
    private String hourMeter;
    /**
     * Written by setAlertState and read back by getStatus; no other member touches it.
     */
    private int alertState;
    /**
     * Written by setStatusCode and read back by getSeenStatus.
     */
    private String seenStatus;
    private int machineId;
    private String machineName;
    private String teleDevNo;
    /**
     * Stays 0 until setTimestamp is called.
     */
    private long timestamp;
    /**
     * These ten String fields each have their own getter and setter; nothing in the class derives
     * them from alertKey or alertState, so they hold only what a caller sets.
     */
    private String batteryPresence;
    private String simCoverTamper;
    private String simCardTamper;
    private String gpsAntennaTampered;
    private String batteryChargeError;
    private String enginePressureLow;
    private String airFilterRestrict;
    private String engineCoolantTempHigh;
    private String lowFuelLevel;
    private String serviceDue;

    public AlertRecord() {
    }

    /**
     * @return KEY_ALERT_* names mapped to the alert_type values (also the alert-table column names)
     */
    public Map<String, String> getAlertKeys() {
        // A new map is built on each call, so callers may change it freely, and HashMap gives no
        // iteration order, so anything shown in a fixed order must be sorted by the caller.
        Map<String, String> keys = new HashMap<>();
        // Each value here must have a matching branch in getAlertLabel, or it gets a null label;
        // values are compared character for character, so both spellings must agree.
        keys.put("KEY_ALERT_VEHICLE_BATTERY_PRESENCE", "vehicle_battery_presence");
        keys.put("KEY_ALERT_SIM_COVER_TAMPER", "sim_cover_tamper");
        keys.put("KEY_ALERT_SIM_CARD_TAMPER", "sim_card_tamper");
        keys.put("KEY_ALERT_GPS_ANTENA_TAMPERED", "gps_antena_tampered");
        keys.put("KEY_ALERT_BATTERY_CHARGE_ERROR", "battery_charge_error");
        keys.put("KEY_ALERT_ENGINE_OIL_PRESSURE_LOW", "engine_oil_pressure_low");
        keys.put("KEY_ALERT_AIR_FILTER_RESTRICT", "air_filter_restrict");
        keys.put("KEY_ALERT_ENGINE_COOLANT_TMP_HIGH", "engine_coolant_temperature_high");
        keys.put("KEY_ALERT_LOW_FUEL_LEVEL", "low_fuel_level");
        keys.put("KEY_ALERT_SERVICE_DUE", "service_due");
        keys.put("KEY_ALERT_FUEL_LEVEL_CHANGE", "fuel_level_change");
        keys.put("KEY_ALERT_VEHICLE_MOVING_ENGINE_OFF", "vehicle_moving_engine_off");
        keys.put("KEY_ALERT_VEHICLE_NOT_MOVING_ENGINE_ON", "vehicle_not_moving_engine_on");
        keys.put("KEY_ALERT_JOB_TIMER_CLEARED", "job_timer_cleared");
        keys.put("KEY_ALERT_KEY_REMOVED", "key_removed");
        // Of the sixteen values, this is the only one missing from LocalizedStrings.ALERT_TYPES;
        // CombineAlert appends it to its own list.
        keys.put("KEY_ALERT_THRESHING_ON_ACRE_OFF", "threshing_on_acre_off");
        return keys;
    }

    /**
     * @return the display label of the alert type; null for an unknown type
     */
    public String getAlertLabel(Context context, String alertType) {
        // Every branch that falls through to getString assigns resId; the else branch returns
        // before it would be read.
        int resId;
        // The literal is the receiver of each equals call, so a null alertType matches no branch
        // and returns null instead of throwing; matching is exact and case-sensitive, so
        // "Low_Fuel_Level" also returns null.
        if ("battery_charge_error".equals(alertType)) {
            resId = R.string.alert_type_battery_charge_error;
        } else if ("engine_oil_pressure_low".equals(alertType)) {
            resId = R.string.alert_type_engine_oil_pressure_low;
        } else if ("air_filter_restrict".equals(alertType)) {
            resId = R.string.alert_type_air_filter_restrict;
        } else if ("engine_coolant_temperature_high".equals(alertType)) {
            resId = R.string.alert_type_engine_coolant_temperature_high;
        } else if ("low_fuel_level".equals(alertType)) {
            resId = R.string.alert_type_low_fuel_level;
        } else if ("gps_antena_tampered".equals(alertType)) {
            resId = R.string.alert_type_gps_antena_tampered;
        } else if ("service_due".equals(alertType)) {
            resId = R.string.alert_type_service_due;
        } else if ("fuel_level_change".equals(alertType)) {
            resId = R.string.alert_type_fuel_level_change;
        } else if ("vehicle_moving_engine_off".equals(alertType)) {
            resId = R.string.alert_type_vehicle_moving_engine_off;
        } else if ("vehicle_not_moving_engine_on".equals(alertType)) {
            resId = R.string.alert_type_vehicle_not_moving_engine_on;
        } else if ("vehicle_battery_presence".equals(alertType)) {
            resId = R.string.alert_type_vehicle_battery_presence;
        } else if ("sim_card_tamper".equals(alertType)) {
            resId = R.string.alert_type_sim_card_tamper;
        } else if ("sim_cover_tamper".equals(alertType)) {
            resId = R.string.alert_type_sim_cover_tamper;
        } else if ("job_timer_cleared".equals(alertType)) {
            resId = R.string.alert_type_job_timer_cleared;
        } else if ("key_removed".equals(alertType)) {
            resId = R.string.alert_type_key_removed;
        } else if ("threshing_on_acre_off".equals(alertType)) {
            resId = R.string.alert_type_threshing_on_acre_off;
        } else {
            // Unknown types return null rather than a fallback label, so callers must check the
            // result before display.
            return null;
        }
        // The label comes from the given context, so it follows that context's current locale; a
        // null context throws NullPointerException here.
        return context.getString(resId);
    }

    public String getAlertKey() {
        return alertKey;
    }

    public void setAlertKey(String alertKey) {
        this.alertKey = alertKey;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public String getHourMeter() {
        return hourMeter;
    }

    public void setHourMeter(String hourMeter) {
        this.hourMeter = hourMeter;
    }

    /**
     * @return alert_status: 0 or 1 (tamper/presence types: 0 = active; status types: 1 = active)
     */
    public int getStatus() {
        // Reads alertState, the field setAlertState writes.
        return alertState;
    }

    public void setAlertState(int alertState) {
        this.alertState = alertState;
    }

    /**
     * @return seen_status: "0" = unseen
     */
    public String getSeenStatus() {
        return seenStatus;
    }

    /**
     * Writes seenStatus despite its name; pair it with getSeenStatus.
     */
    public void setStatusCode(String seenStatus) {
        this.seenStatus = seenStatus;
    }

    public int getMachineId() {
        return machineId;
    }

    public void setMachineId(int machineId) {
        this.machineId = machineId;
    }

    public String getMachineName() {
        return machineName;
    }

    public void setMachineName(String machineName) {
        this.machineName = machineName;
    }

    public String getTeleDevNo() {
        return teleDevNo;
    }

    public void setTeleDevNo(String teleDevNo) {
        this.teleDevNo = teleDevNo;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public String getBatteryPresence() {
        return batteryPresence;
    }

    public void setBatteryPresence(String batteryPresence) {
        this.batteryPresence = batteryPresence;
    }

    public String getSimCoverTamper() {
        return simCoverTamper;
    }

    public void setSimCoverTamper(String simCoverTamper) {
        this.simCoverTamper = simCoverTamper;
    }

    public String getSimCardTamper() {
        return simCardTamper;
    }

    public void setSimCardTamper(String simCardTamper) {
        this.simCardTamper = simCardTamper;
    }

    public String getGpsAntennaTampered() {
        return gpsAntennaTampered;
    }

    public void setGpsAntennaTampered(String gpsAntennaTampered) {
        this.gpsAntennaTampered = gpsAntennaTampered;
    }

    public String getBatteryChargeError() {
        return batteryChargeError;
    }

    public void setBatteryChargeError(String batteryChargeError) {
        this.batteryChargeError = batteryChargeError;
    }

    public String getEnginePressureLow() {
        return enginePressureLow;
    }

    public void setEnginePressureLow(String enginePressureLow) {
        this.enginePressureLow = enginePressureLow;
    }

    public String getAirFilterRestrict() {
        return airFilterRestrict;
    }

    public void setAirFilterRestrict(String airFilterRestrict) {
        this.airFilterRestrict = airFilterRestrict;
    }

    public String getEngineCoolantTempHigh() {
        return engineCoolantTempHigh;
    }

    public void setEngineCoolantTempHigh(String engineCoolantTempHigh) {
        this.engineCoolantTempHigh = engineCoolantTempHigh;
    }

    public String getLowFuelLevel() {
        return lowFuelLevel;
    }

    public void setLowFuelLevel(String lowFuelLevel) {
        this.lowFuelLevel = lowFuelLevel;
    }

    public String getServiceDue() {
        return serviceDue;
    }

    public void setServiceDue(String serviceDue) {
        this.serviceDue = serviceDue;
    }
}
