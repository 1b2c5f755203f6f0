package app.model;

/**
 * A combine alert (table `alert_combine`) and the combine alert catalogue.
 */
public class CombineAlert extends AlertRecord {

    /**
     * The combine alert types: the tractor types plus threshing_on_acre_off.
     */
    public static String[] ALERT_TYPES = {
            "battery_charge_error",
            "engine_oil_pressure_low",
            "air_filter_restrict",
            "engine_coolant_temperature_high",
            "low_fuel_level",
            "gps_antena_tampered",
            "service_due",
            "fuel_level_change",
            "vehicle_moving_engine_off",
            "vehicle_not_moving_engine_on",
            "vehicle_battery_presence",
            "sim_card_tamper",
            "sim_cover_tamper",
            "job_timer_cleared",
            "key_removed",
            "threshing_on_acre_off"
    };

    public CombineAlert() {
    }
}
