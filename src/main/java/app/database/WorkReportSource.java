package app.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

import app.model.Machine;
import app.model.WorkRecord;
import app.util.DateUtils;
import app.util.Logger;

/**
 * Work reports (engine on/off events): the SQL shared by "work_report" (tractors) and
 * "work_report_combine" (combines). Subclasses supply the table, the machine id column and the
 * columns only their table has. Every method catches its exceptions and returns null or -1.
 */
public abstract class WorkReportSource {

    public static final String TAG = WorkReportSource.class.getSimpleName();

    /**
     * Set by the first getInstance call of either subclass; contexts passed later are ignored.
     */
    public static Context appContext;

    public DbHelper dbHelper;

    public final String[] projection = null;

    protected abstract String getTableName();

    protected abstract String getMachineIdColumn();

    /**
     * Puts the columns that only the subclass's table has.
     */
    protected abstract void putKindValues(ContentValues values, WorkRecord record);

    /**
     * Reads the columns that only the subclass's table has.
     */
    protected abstract void readKindValues(Cursor cursor, WorkRecord record);

    /**
     * The last export column: fuel level (tractor) or threshing hours (combine).
     */
    protected abstract String getExportValue(WorkRecord record);

    /**
     * The machine's reports of the date (ddMMyyyy) in time order; null when there are none.
     */
    public ArrayList<WorkRecord> getWorkReports(Machine machine, String date) {
        return DbHelper.queryAll(appContext, getTableName(), projection,
                getMachineIdColumn() + " = ?  and date = ? ",
                new String[]{String.valueOf(machine.getId()), date},
                "unix_time ASC ",
                this::cursorToRecord);
    }

    /**
     * One entry per requested date: null when the date has no report, otherwise one row per
     * report in time order: [sr no, "Engine On"/"Engine Off", time (12 h), hour meter,
     * fuel level (tractor) | threshing hours (combine)].
     */
    public HashMap<String, String[][]> getWorkReports(Machine machine, String[] dates) {
        HashMap<String, String[][]> map = new HashMap<>(90);
        try {
            for (String date : dates) {
                String[][] reportData = null;
                ArrayList<WorkRecord> records = getWorkReports(machine, date);
                if (records != null) {
                    reportData = new String[records.size()][5];
                    for (int rowIndex = 0; rowIndex < records.size(); rowIndex++) {
                        WorkRecord record = records.get(rowIndex);
                        reportData[rowIndex][0] = String.valueOf(rowIndex + 1);
                        // Only status 1 reads as "Engine On"; any other value shows "Engine Off".
                        reportData[rowIndex][1] = record.getEngineStatus() == 1 ? "Engine On" : "Engine Off";
                        reportData[rowIndex][2] = DateUtils.formatTime12h(record.getTime());
                        reportData[rowIndex][3] = record.getHourMeter();
                        reportData[rowIndex][4] = getExportValue(record);
                    }
                }
                map.put(date, reportData);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return map;
    }

    /**
     * @return row id of the new report, or -1
     */
    public long insert(WorkRecord record) {
        return DbHelper.insertRow(appContext, getTableName(), record, this::toContentValues);
    }

    public int deleteByMachine(Machine machine) {
        return DbHelper.deleteRows(appContext, getTableName(),
                getMachineIdColumn() + " = ? ",
                new String[]{String.valueOf(machine.getId())});
    }

    /**
     * Groups the machine's rows with unix_time strictly below the cutoff by date, oldest first.
     * Also moves ReportExporter.oldestDataDate back to the earliest date seen.
     */
    public LinkedHashMap<String, ArrayList<WorkRecord>> getGroupedBeforeUnixTime(Machine machine, long unixTime) {
        return DbHelper.groupBeforeUnixTime(appContext, TAG, getTableName(), getMachineIdColumn(), "date",
                machine, unixTime, this::cursorToRecord);
    }

    /**
     * The argument is an absolute unix time, not a day count. The machine's rows with unix_time
     * strictly below it are removed.
     */
    public int deleteDataOlderThanUnixDays(Machine machine, long nDaysOldUnixTime) {
        Logger.info(TAG, "in deleteDataOlderThanUnixDays. nDaysOldUnixTime: " + nDaysOldUnixTime);
        return DbHelper.deleteOlderThan(appContext, getTableName(), getMachineIdColumn(), machine, nDaysOldUnixTime);
    }

    /**
     * work_report_id is left out, so insert gets a fresh autoincrement id.
     */
    public ContentValues toContentValues(WorkRecord record) {
        ContentValues values = new ContentValues();
        values.put("date", record.getDate());
        values.put("time", record.getTime());
        values.put("hour_meter_value", record.getHourMeter());
        values.put("engine_status", record.getEngineStatus());
        values.put("fuel_level", record.getFuelLevel());
        values.put(getMachineIdColumn(), record.getMachineId());
        values.put("unix_time", record.getTimestamp());
        values.put("tele_device_no", record.getTeleDevNo());
        putKindValues(values, record);
        return values;
    }

    /**
     * Reads the current row, so the caller must position the cursor first.
     */
    public WorkRecord cursorToRecord(Cursor cursor) {
        WorkRecord record = new WorkRecord();
        record.setDate(cursor.getString(cursor.getColumnIndex("date")));
        record.setTime(cursor.getString(cursor.getColumnIndex("time")));
        record.setHourMeter(cursor.getString(cursor.getColumnIndex("hour_meter_value")));
        record.setEngineStatus(cursor.getInt(cursor.getColumnIndex("engine_status")));
        record.setFuelLevel(cursor.getString(cursor.getColumnIndex("fuel_level")));
        record.setMachineId(cursor.getInt(cursor.getColumnIndex(getMachineIdColumn())));
        record.setTimestamp(cursor.getLong(cursor.getColumnIndex("unix_time")));
        record.setTeleDevNo(cursor.getString(cursor.getColumnIndex("tele_device_no")));
        readKindValues(cursor, record);
        return record;
    }
}
