/*
 * Opens the SQLite database e_t_db at schema version 3 and defines its tables. When the database
 * is first created, onCreate runs six CREATE TABLE statements written inline, then calls
 * createStatements to fill nine static SQL strings and executes those as well, giving fifteen
 * tables. createStatements has to run before those static strings are read, which onCreate ensures
 * by calling it first. On a move from an older version, onUpgrade adds the timezone flag column to
 * machine and Combine, using the same default that the create statements embed.
 */
package app.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import app.util.Logger;

public class TelemetryDatabaseHelper extends SQLiteOpenHelper {

    public static final String TAG = TelemetryDatabaseHelper.class.getSimpleName();

    /**
     * These stay null until createStatements assigns them; onCreate calls it right before
     * executing them.
     */
    public static String createMachineSql;
    public static String createCombineSql;
    public static String createAlertCombineSql;
    public static String createEngineUtilizationCombineSql;
    public static String createWorkReportCombineSql;
    public static String createAcreageReportCombineSql;
    public static String createCombineLocationSql;
    public static String createJobTimerClearCombineSql;
    public static String createHarvestReportCombineSql;
    /**
     * The value -1 is concatenated into the DEFAULT clause of flag_response_Q5_timezone_change in
     * both the create and the alter statements, so new and upgraded tables give rows the same
     * flag. As an instance field it is already set when createStatements or onUpgrade read it.
     */
    public int timezoneFlagDefault=-1;

    /**
     * Version 3 picks the callback: with no database file onCreate builds the tables, and with a
     * stored version below 3 onUpgrade runs when the database is first opened. The null argument
     * selects the default cursor factory.
     */
    public TelemetryDatabaseHelper(Context context) {
        super(context, "e_t_db", null, 3);
    }

    /**
     * Only builds strings and executes nothing, so calling it again just rebuilds the same text;
     * timezoneFlagDefault is read at the moment it runs.
     */
    public final void createStatements() {
        // The UNIQUE constraints on machine_name and tele_device_no still allow several rows with
        // NULL there, because SQLite treats NULLs as distinct under UNIQUE.
        createMachineSql = "CREATE TABLE machine ( "
                + "machine_id INTEGER  PRIMARY KEY  AUTOINCREMENT  , "
                + "machine_name TEXT  unique  , "
                + "tele_device_no TEXT  unique  , "
                + "beacon_interval TEXT  , "
                + "auto_alert_flag INTEGER  , "
                + "fence_status INTEGER  , "
                + "dealer_no TEXT  , "
                + "latitude TEXT  , "
                + "longitude TEXT  , "
                + "date TEXT  , "
                + "time TEXT  , "
                + "unix_time REAL  , "
                + "share_alerts_information TEXT  , "
                + "flag_response_Q_setting_change INTEGER  , "
                + "flagResponse_I_SettingChange INTEGER  , "
                + "engine_rpm_value TEXT  , "
                + "engine_coolant_temp TEXT  , "
                + "fuel_level TEXT  , "
                + "engine_hours TEXT  , "
                + "job_timer TEXT  , "
                + "service_timer TEXT  , "
                + "cumulative_acres TEXT  , "
                + "date_q3 TEXT  , "
                + "time_q3 TEXT  , "
                + "workReportEnabled INTEGER  , "
                + "acreReportEnabled INTEGER  , "
                + "exportEnabled INTEGER  , "
                + "unix_time_q3 TEXT  , "
                + "flag_response_Q5_timezone_change INTEGER  DEFAULT "+timezoneFlagDefault+" "
                + ") ";
        Logger.info(TAG, "in createStatements");

        // Unlike machine, combine_name and tele_device_no are NOT NULL as well as unique, so an
        // insert missing either violates a constraint; this table also adds the threshing, type
        // and header-width columns.
        createCombineSql = "CREATE TABLE Combine ( "
                + "combine_id INTEGER  PRIMARY KEY  AUTOINCREMENT  , "
                + "combine_name TEXT  unique  NOT NULL  , "
                + "tele_device_no TEXT  NOT NULL  unique  , "
                + "beacon_interval TEXT  , "
                + "auto_alert_flag INTEGER  , "
                + "fence_status INTEGER  , "
                + "date TEXT  , "
                + "time TEXT  , "
                + "unix_time REAL  , "
                + "share_alerts_information TEXT  , "
                + "flag_response_Q_setting_change INTEGER  , "
                + "flagResponse_I_SettingChange INTEGER  , "
                + "engine_rpm_value TEXT  , "
                + "engine_coolant_temp TEXT  , "
                + "fuel_level TEXT  , "
                + "engine_hours TEXT  , "
                + "job_timer TEXT  , "
                + "service_timer TEXT  , "
                + "cumulative_acres TEXT  , "
                + "date_q3 TEXT  , "
                + "time_q3 TEXT  , "
                + "workReportEnabled INTEGER  , "
                + "acreReportEnabled INTEGER  , "
                + "exportEnabled INTEGER  , "
                + "threshing_rpm TEXT  , "
                + "threshing_hours TEXT  , "
                + "combine_type TEXT  , "
                + "header_width TEXT  , "
                + "unix_time_q3 TEXT  , "
                + "flag_response_Q5_timezone_change INTEGER  DEFAULT "+timezoneFlagDefault+" "
                + ") ";

        // combine_id is declared REAL here, while the report tables declare it TEXT or INTEGER, so
        // its stored type and comparison affinity differ from table to table.
        createAlertCombineSql = "CREATE TABLE alert_combine ( "
                + "alert_id INTEGER  PRIMARY KEY  AUTOINCREMENT  , "
                + "alert_type TEXT  , "
                + "date TEXT  , "
                + "time TEXT  , "
                + "hour_meter_value TEXT  , "
                + "alert_status INTEGER  , "
                + "combine_id REAL  , "
                + "tele_device_no TEXT  , "
                + "unix_time REAL  , "
                + "seen_status INTEGER  DEFAULT 0 , "
                + "vehicle_battery_presence TEXT  , "
                + "sim_cover_tamper TEXT  , "
                + "sim_card_tamper TEXT  , "
                + "battery_charge_error TEXT  , "
                + "engine_oil_pressure_low TEXT  , "
                + "air_filter_restrict TEXT  , "
                + "engine_coolant_temperature_high TEXT  , "
                + "low_fuel_level TEXT  , "
                + "job_timer_cleared TEXT  , "
                + "service_due TEXT  , "
                + "fuel_level_change TEXT  , "
                + "vehicle_not_moving_engine_on TEXT  , "
                + "gps_antena_tampered TEXT  , "
                + "vehicle_moving_engine_off TEXT  , "
                + "key_removed TEXT  , "
                + "threshing_on_acre_off TEXT  , "
                + "engine_status TEXT  "
                + ") ";

        // The table EngineUtilizationReportDao works on. unix_time is REAL, so its values bound as
        // text compare numerically in range filters, while combine_id is TEXT, so ids are stored
        // and matched as text. It holds four daily band columns, four cumulative ones and
        // eng_off_hours_daily.
        createEngineUtilizationCombineSql = "CREATE TABLE engine_utilization_report_combine ( "
                + "engine_uti_id INTEGER  PRIMARY KEY  AUTOINCREMENT  , "
                + "date TEXT  , "
                + "time TEXT  , "
                + "unix_time REAL  , "
                + "combine_id TEXT  , "
                + "tele_device_no TEXT  , "
                + "engine_uti_1 TEXT  , "
                + "engine_uti_2 TEXT  , "
                + "engine_uti_3 TEXT  , "
                + "engine_uti_4 TEXT  , "
                + "cumu_engine_uti_1 TEXT  , "
                + "cumu_engine_uti_2 TEXT  , "
                + "cumu_engine_uti_3 TEXT  , "
                + "cumu_engine_uti_4 TEXT  , "
                + "eng_off_hours_daily TEXT  "
                + ") ";

        // threshing_hours is REAL, so text that looks like a number is stored as a number.
        createWorkReportCombineSql = "CREATE TABLE work_report_combine ( "
                + "work_report_id INTEGER  PRIMARY KEY  AUTOINCREMENT  , "
                + "date TEXT  , "
                + "hour_meter_value TEXT  , "
                + "engine_status TEXT  , "
                + "time TEXT  , "
                + "fuel_level TEXT  , "
                + "grain_tank_count TEXT  , "
                + "combine_id TEXT  , "
                + "unix_time REAL  , "
                + "threshing_hours REAL  , "
                + "tele_device_no TEXT  "
                + ") ";

        // combine_id is INTEGER here, unlike the TEXT column of the work and engine report tables.
        createAcreageReportCombineSql = "CREATE TABLE acreage_report_combine ( "
                + "acreage_report_id INTEGER  PRIMARY KEY  AUTOINCREMENT  , "
                + "acre_trip TEXT  , "
                + "acre_cumulative TEXT  , "
                + "engine_hours TEXT  , "
                + "job_time TEXT  , "
                + "latitude TEXT  , "
                + "longitude TEXT  , "
                + "start_date TEXT  , "
                + "start_time TEXT  , "
                + "stop_date TEXT  , "
                + "stop_time TEXT  , "
                + "combine_id INTEGER  , "
                + "unix_time REAL  , "
                + "tele_device_no TEXT  "
                + ") ";


        // Combine_id and Combine_name differ only in case from the spellings elsewhere; SQLite
        // column names are case-insensitive, so queries may use either form.
        createCombineLocationSql = "CREATE TABLE combine_location ( "
                + "location_id INTEGER  PRIMARY KEY  AUTOINCREMENT  , "
                + "Combine_id INTEGER  , "
                + "Combine_name TEXT  , "
                + "tele_device_no TEXT  , "
                + "latitude TEXT  , "
                + "longitude TEXT  , "
                + "date TEXT  , "
                + "time TEXT  , "
                + "unix_time REAL  , "
                + "is_q3 INTEGER  "
                + ") ";


        // alert_id links a clear event to an alert row by value alone; no foreign key is declared.
        createJobTimerClearCombineSql = "CREATE TABLE job_timer_clear_combine ( "
                + "j_t_clear_id INTEGER  PRIMARY KEY  AUTOINCREMENT  , "
                + "j_t_cleared_at_time INTEGER  , "
                + "alert_id INTEGER  , "
                + "machine_id INTEGER  , "
                + "machine_name TEXT  , "
                + "tele_device_no TEXT  , "
                + "date TEXT  , "
                + "time TEXT  , "
                + "unix_time REAL  "
                + ") ";

        // eng_off_hours_today has no declared type, so it gets BLOB affinity and keeps whatever
        // type each insert supplies.
        createHarvestReportCombineSql = "CREATE TABLE harvest_report_combine ( "
                + "harvest_report_id INTEGER  PRIMARY KEY  AUTOINCREMENT  , "
                + "date TEXT  , "
                + "time TEXT  , "
                + "unix_time REAL  , "
                + "sugarcane_id TEXT  , "
                + "tele_device_no TEXT  , "
                + "today_harvest_time REAL  , "
                + "today_transport_time REAL  , "
                + "today_maneuver_time REAL  , "
                + "today_Wait_time REAL  , "
                + "today_harvest_dist REAL  , "
                + "today_transport_Dist REAL  , "
                + "today_maneuver_dist REAL  , "
                + "total_harvest_time REAL  , "
                + "total_transport_time REAL  , "
                + "total_maneuver_time REAL  , "
                + "total_wait_time REAL  , "
                + "total_harvest_Dist REAL  , "
                + "total_transport_dist REAL  , "
                + "hour_meter_value REAL  , "
                + "total_maneuver_Dist REAL  , "
                + "eng_off_hours_today "
                + ") ";

    }

    /**
     * Synchronized like the base method; the log line runs only after super.close() has returned.
     */
    @Override
    public synchronized void close() {
        super.close();
        Logger.info( TAG, "in close" );
    }

    /**
     * Counts sqlite_master entries of type table with exactly this name, both bound as parameters.
     * The comparison is case-sensitive under SQLite's default collation, so Combine must be passed
     * with the capital C it was created with. The cursor is closed before returning.
     */
    public final boolean tableExists(SQLiteDatabase db, String tableExists){
        boolean dbTableExists=false;
        String countSql = "SELECT COUNT(*) FROM sqlite_master WHERE type = ? AND name = ?";
        Cursor cursor = db.rawQuery(countSql, new String[] {"table", tableExists});
        // COUNT(*) always yields one row, so the count decides
        if(!cursor.moveToFirst() || cursor.getInt(0) == 0){
            Logger.debug(TAG,"table not exist create table");
            dbTableExists=false;
        }else{
            Logger.debug(TAG,"table exist alter table");
            dbTableExists=true;
        }
        cursor.close();
        return dbTableExists;
    }

    /**
     * SQLiteOpenHelper runs this once inside a transaction it opens, so a failure in any statement
     * rolls back the whole schema.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE alert ( "
                + "alert_id INTEGER  PRIMARY KEY  AUTOINCREMENT  , "
                + "alert_type TEXT  , "
                + "date TEXT  , "
                + "time TEXT  , "
                + "latitude TEXT  , "
                + "longitude TEXT  , "
                + "hour_meter_value TEXT  , "
                + "alert_status INTEGER  , "
                + "machine_id REAL  , "
                + "machine_name TEXT  , "
                + "tele_device_no TEXT  , "
                + "unix_time REAL  , "
                + "seen_status INTEGER  DEFAULT 0 , "
                + "vehicle_battery_presence TEXT  , "
                + "sim_cover_tamper TEXT  , "
                + "sim_card_tamper TEXT  , "
                + "battery_charge_error TEXT  , "
                + "engine_oil_pressure_low TEXT  , "
                + "air_filter_restrict TEXT  , "
                + "engine_coolant_temperature_high TEXT  , "
                + "low_fuel_level TEXT  , "
                + "job_timer_cleared TEXT  , "
                + "service_due TEXT  , "
                + "fuel_level_change TEXT  , "
                + "vehicle_not_moving_engine_on TEXT  , "
                + "gps_antena_tampered TEXT  , "
                + "vehicle_moving_engine_off TEXT  , "
                + "key_removed TEXT  , "
                + "engine_status TEXT  "
                + ") ");

        // Seven-band layout keyed by machine_id, unlike the four-band
        // engine_utilization_report_combine table.
        db.execSQL("CREATE TABLE engine_utilization_report ( "
                + "engine_uti_id INTEGER  PRIMARY KEY  AUTOINCREMENT  , "
                + "date TEXT  , "
                + "time TEXT  , "
                + "unix_time REAL  , "
                + "machine_id TEXT  , "
                + "machine_name TEXT  , "
                + "tele_device_no TEXT  , "
                + "engine_uti_1 TEXT  , "
                + "engine_uti_2 TEXT  , "
                + "engine_uti_3 TEXT  , "
                + "engine_uti_4 TEXT  , "
                + "engine_uti_5 TEXT  , "
                + "engine_uti_6 TEXT  , "
                + "engine_uti_7 TEXT  , "
                + "cumu_engine_uti_1 TEXT  , "
                + "cumu_engine_uti_2 TEXT  , "
                + "cumu_engine_uti_3 TEXT  , "
                + "cumu_engine_uti_4 TEXT  , "
                + "cumu_engine_uti_5 TEXT  , "
                + "cumu_engine_uti_6 TEXT  , "
                + "cumu_engine_uti_7 TEXT  "
                + ") ");

        db.execSQL("CREATE TABLE work_report ( "
                + "work_report_id INTEGER  PRIMARY KEY  AUTOINCREMENT  , "
                + "date TEXT  , "
                + "hour_meter_value TEXT  , "
                + "engine_status TEXT  , "
                + "time TEXT  , "
                + "fuel_level TEXT  , "
                + "latitude TEXT  , "
                + "longitude TEXT  , "
                + "machine_id TEXT  , "
                + "unix_time REAL  , "
                + "machine_name TEXT  , "
                + "tele_device_no TEXT  "
                + ") ");

        db.execSQL("CREATE TABLE acerage_report ( "
                + "acerage_report_id INTEGER  PRIMARY KEY  AUTOINCREMENT  , "
                + "acre_trip TEXT  , "
                + "acre_cummulative TEXT  , "
                + "engine_hours TEXT  , "
                + "job_time TEXT  , "
                + "latitude TEXT  , "
                + "longitude TEXT  , "
                + "start_date TEXT  , "
                + "start_time TEXT  , "
                + "stop_date TEXT  , "
                + "stop_time TEXT  , "
                + "machine_id INTEGER  , "
                + "unix_time REAL  , "
                + "machine_name TEXT  , "
                + "tele_device_no TEXT  "
                + ") ");

        db.execSQL("CREATE TABLE machine_location ( "
                + "location_id INTEGER  PRIMARY KEY  AUTOINCREMENT  , "
                + "machine_id INTEGER  , "
                + "machine_name TEXT  , "
                + "tele_device_no TEXT  , "
                + "latitude TEXT  , "
                + "longitude TEXT  , "
                + "date TEXT  , "
                + "time TEXT  , "
                + "unix_time REAL  , "
                + "is_q3 INTEGER  "
                + ") ");


        db.execSQL("CREATE TABLE job_timer_clear ( "
                + "j_t_clear_id INTEGER  PRIMARY KEY  AUTOINCREMENT  , "
                + "j_t_cleared_at_time INTEGER  , "
                + "alert_id INTEGER  , "
                + "machine_id INTEGER  , "
                + "machine_name TEXT  , "
                + "tele_device_no TEXT  , "
                + "date TEXT  , "
                + "time TEXT  , "
                + "unix_time REAL  "
                + ") ");

        // Must come before the execSQL calls below, because the static strings stay null until it
        // runs.
        createStatements();
        // No table here declares a foreign key, so the creation order carries no dependency.
        db.execSQL(createMachineSql);
        db.execSQL(createCombineSql);
        db.execSQL(createAlertCombineSql);
        db.execSQL(createEngineUtilizationCombineSql);
        db.execSQL(createWorkReportCombineSql);
        db.execSQL(createAcreageReportCombineSql);
        db.execSQL(createHarvestReportCombineSql);
        db.execSQL(createJobTimerClearCombineSql);
        db.execSQL(createCombineLocationSql);

    }

    /**
     * Called for any stored version below 3, with no branching on oldVersion, so both steps run
     * whatever the starting version is. Each ALTER runs when tableExists finds its table, and
     * because the added column has the -1 default, rows already present read -1 for the new flag.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Logger.warn(TAG, "in onUpgrade. oldVersion: " + oldVersion + "...." + " newVersion: " + newVersion);

        if(tableExists(db,"machine")) {
            db.execSQL(" ALTER  TABLE machine ADD  COLUMN flag_response_Q5_timezone_change INTEGER  DEFAULT " + timezoneFlagDefault);
        }

        if(tableExists(db,"Combine")) {
            db.execSQL(" ALTER  TABLE Combine ADD  COLUMN flag_response_Q5_timezone_change INTEGER  DEFAULT " + timezoneFlagDefault);
        }

    }
}
