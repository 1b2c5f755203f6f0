package app.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;

import app.model.Machine;
import app.util.Logger;

/**
 * Machine repository: the SQL shared by the tractor table "machine" and the combine table
 * "Combine". Subclasses supply the table, the id and name columns, the model object and the
 * columns only their table has. Every method catches its exceptions and returns null or -1.
 */
public abstract class LocationCache {

    public static final String TAG = LocationCache.class.getSimpleName();

    /**
     * Set by the first getInstance call of either subclass; contexts passed later are ignored.
     */
    public static Context appContext;

    public DbHelper dbHelper;

    /**
     * Null selects every column, which cursorToMachine needs because it looks columns up by name.
     */
    public final String[] projection = null;

    protected abstract String getTableName();

    protected abstract String getIdColumn();

    protected abstract String getNameColumn();

    /**
     * A new, empty machine of the subclass's kind.
     */
    protected abstract Machine newMachine();

    /**
     * Puts the columns that only the subclass's table has.
     */
    protected abstract void putKindValues(ContentValues values, Machine machine);

    /**
     * Reads the columns that only the subclass's table has.
     */
    protected abstract void readKindValues(Cursor cursor, Machine machine);

    /**
     * All machines in id order, or null when there are none (callers test for null).
     */
    @SuppressWarnings("unchecked")
    public <T extends Machine> ArrayList<T> getAll() {
        return DbHelper.queryAll(appContext, getTableName(), projection,
                null,
                null,
                getIdColumn() + " ASC ",
                cursor -> (T) cursorToMachine(cursor));
    }

    /**
     * Exact match on tele_device_no; null if no machine has that number.
     */
    public Machine findByTeleDevNo(String teleDevNo) {
        return findOneBy("tele_device_no", teleDevNo);
    }

    /**
     * Writes every column of the machine to the row with its id. Returns the number of rows
     * updated; a unique conflict (name or number already used) gives -1.
     */
    public int update(Machine machine) {
        int i = -1;
        try {
            dbHelper = DbHelper.getInstance(appContext);
            ContentValues values = toContentValues(machine);
            i = dbHelper.update(getTableName(), values,
                    getIdColumn() + " = ? ",
                    new String[]{String.valueOf(machine.getId())});
        } catch (Exception e) {
            e.printStackTrace();
        }
        Logger.debug(TAG, "in update. " + getTableName() + " rows updated: " + i);
        return i;
    }

    public int delete(Machine machine) {
        return DbHelper.deleteRows(appContext, getTableName(),
                getIdColumn() + " = ? ",
                new String[]{String.valueOf(machine.getId())});
    }

    /**
     * The first machine whose column equals the value, or null.
     */
    protected Machine findOneBy(String column, String value) {
        return DbHelper.queryFirst(appContext, getTableName(), projection,
                column + " = ? ",
                new String[]{value},
                null,
                null,
                this::cursorToMachine);
    }

    protected Machine findOneByName(String name) {
        return findOneBy(getNameColumn(), name);
    }

    protected Machine findOneById(int id) {
        return findOneBy(getIdColumn(), String.valueOf(id));
    }

    /**
     * The id column is left out, so the row gets a fresh autoincrement id. Returns the row id, or
     * -1 when the name or number is already used.
     */
    protected long insertRow(Machine machine) {
        long insertId = DbHelper.insertRow(appContext, getTableName(), machine, this::toContentValues);
        Logger.debug(TAG, "in insertRow. " + getTableName() + " insertId: " + insertId);
        return insertId;
    }

    /**
     * Every stored column except the id. dealer_no and share_alerts_information are not written.
     */
    public ContentValues toContentValues(Machine machine) {
        ContentValues values = new ContentValues();
        values.put(getNameColumn(), machine.getName());
        values.put("tele_device_no", machine.getTeleDevNo());
        values.put("beacon_interval", machine.getBeaconInterval());
        values.put("auto_alert_flag", machine.getAutoAlert());
        values.put("fence_status", machine.getFenceStatus());
        values.put("date", machine.getDate());
        values.put("time", machine.getTime());
        values.put("unix_time", machine.getLastUpdatedMillis());
        values.put("flag_response_Q_setting_change", machine.getQFlag());
        values.put("flagResponse_I_SettingChange", machine.getIFlag());
        values.put("engine_rpm_value", machine.getEnsData());
        values.put("engine_coolant_temp", machine.getEct());
        values.put("fuel_level", machine.getFuelLevel());
        values.put("engine_hours", machine.getEnhData());
        values.put("job_timer", machine.getJbtData());
        values.put("service_timer", machine.getShrData());
        values.put("cumulative_acres", machine.getCaData());
        values.put("date_q3", machine.getLastTraceDate());
        values.put("time_q3", machine.getLastTraceTime());
        values.put("unix_time_q3", machine.getLastTraceTimestamp());
        values.put("workReportEnabled", machine.getWorkReport());
        values.put("acreReportEnabled", machine.getAcreReport());
        values.put("exportEnabled", machine.getExport());
        values.put("flag_response_Q5_timezone_change", machine.getFlagQ5());
        putKindValues(values, machine);
        return values;
    }

    /**
     * Reads the current row, so the caller must position the cursor first. NULL integer columns
     * read as 0; unix_time is read with getLong, which drops any fractional part.
     */
    public Machine cursorToMachine(Cursor cursor) {
        Machine machine = newMachine();
        machine.setMachineId(cursor.getInt(cursor.getColumnIndex(getIdColumn())));
        machine.setName(cursor.getString(cursor.getColumnIndex(getNameColumn())));
        machine.setTele_device_number(cursor.getString(cursor.getColumnIndex("tele_device_no")));
        machine.setBeacon_interval(cursor.getString(cursor.getColumnIndex("beacon_interval")));
        machine.setAutoAlert(cursor.getInt(cursor.getColumnIndex("auto_alert_flag")));
        machine.setFenceStatus(cursor.getInt(cursor.getColumnIndex("fence_status")));
        machine.setDate(cursor.getString(cursor.getColumnIndex("date")));
        machine.setTime(cursor.getString(cursor.getColumnIndex("time")));
        machine.setTimestamp(cursor.getLong(cursor.getColumnIndex("unix_time")));
        machine.setQFlag(cursor.getInt(cursor.getColumnIndex("flag_response_Q_setting_change")));
        machine.setIFlag(cursor.getInt(cursor.getColumnIndex("flagResponse_I_SettingChange")));
        machine.setEngineRpm(cursor.getString(cursor.getColumnIndex("engine_rpm_value")));
        machine.setEngineCoolantTemp(cursor.getString(cursor.getColumnIndex("engine_coolant_temp")));
        machine.setFuelLevel(cursor.getString(cursor.getColumnIndex("fuel_level")));
        machine.setEngineHours(cursor.getString(cursor.getColumnIndex("engine_hours")));
        machine.setJobTimer(cursor.getString(cursor.getColumnIndex("job_timer")));
        machine.setServiceTimer(cursor.getString(cursor.getColumnIndex("service_timer")));
        machine.setCumulativeAcres(cursor.getString(cursor.getColumnIndex("cumulative_acres")));
        machine.setLastTraceDate(cursor.getString(cursor.getColumnIndex("date_q3")));
        machine.setLastTraceTime(cursor.getString(cursor.getColumnIndex("time_q3")));
        machine.setLastTraceTimestamp(cursor.getLong(cursor.getColumnIndex("unix_time_q3")));
        machine.setWorkReport(cursor.getInt(cursor.getColumnIndex("workReportEnabled")));
        machine.setAcreReport(cursor.getInt(cursor.getColumnIndex("acreReportEnabled")));
        machine.setExport(cursor.getInt(cursor.getColumnIndex("exportEnabled")));
        machine.setFlagQ5(cursor.getInt(cursor.getColumnIndex("flag_response_Q5_timezone_change")));
        readKindValues(cursor, machine);
        return machine;
    }
}
