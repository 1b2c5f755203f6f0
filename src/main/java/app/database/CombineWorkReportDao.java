/*
 * Fits the work report SQL in WorkReportSource to combines: it names the table and id column, and
 * it reads and writes the threshing values. It also adds a duplicate check for incoming reports.
 * getInstance lazily creates one instance, and isDuplicate runs its own query and closes its
 * cursor.
 */
package app.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import app.model.Machine;
import app.model.WorkRecord;

/**
 * Combine work reports, table "work_report_combine" (combine_id, threshing_hours; the threshing
 * status goes to grain_tank_count).
 */
public class CombineWorkReportDao extends WorkReportSource {

    public static CombineWorkReportDao instance;

    public static synchronized CombineWorkReportDao getInstance(Context context) {
        if (appContext == null) {
            appContext = context;
        }
        if (instance == null) {
            instance = new CombineWorkReportDao();
        }
        return instance;
    }

    @Override
    protected String getTableName() {
        return "work_report_combine";
    }

    @Override
    protected String getMachineIdColumn() {
        return "combine_id";
    }

    @Override
    protected void putKindValues(ContentValues values, WorkRecord record) {
        // These add the combine-only columns to the common values. readKindValues must read back
        // the same pairs, with the threshing status taken from grain_tank_count.
        values.put("threshing_hours", record.getThreshingHours());
        values.put("grain_tank_count", record.getThreshingStatus());
    }

    @Override
    protected void readKindValues(Cursor cursor, WorkRecord record) {
        record.setThreshingHours(cursor.getString(cursor.getColumnIndex("threshing_hours")));
        record.setThreshingStatus(cursor.getString(cursor.getColumnIndex("grain_tank_count")));
    }

    @Override
    protected String getExportValue(WorkRecord record) {
        // Threshing hours, as text, are the value this kind hands to the export.
        return record.getThreshingHours();
    }

    /**
     * True when the combine already has a report with all these values (the same SMS read
     * twice). False when there is none or the lookup fails.
     */
    public boolean isDuplicate(Machine machine, String date, String time, String hourMeter, String fuel,
                               String threshingStatus, String threshingHours, int engineStatus, long timestamp) {
        Cursor cursor = null;
        boolean duplicate = false;
        try {
            dbHelper = DbHelper.getInstance(appContext);
            // Only work_report_id is fetched, because only the presence of a row matters.
            // engineStatus and timestamp are passed to the placeholders as decimal strings, e.g. 1
            // becomes "1".
            cursor = dbHelper.query(getTableName(), new String[]{"work_report_id"},
                    "combine_id = ?  and date = ?  and time = ?  and hour_meter_value = ?  and fuel_level = ? "
                            + " and grain_tank_count = ?  and threshing_hours = ?  and engine_status = ? "
                            + " and unix_time = ? ",
                    new String[]{String.valueOf(machine.getId()), date, time, hourMeter, fuel,
                            threshingStatus, threshingHours, String.valueOf(engineStatus), String.valueOf(timestamp)},
                    null,
                    null,
                    null);
            // One matching row is enough for true, and several matching rows also give true.
            duplicate = cursor.moveToFirst();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The cursor is closed here whether or not the query succeeded.
            DbHelper.closeCursor(cursor);
        }
        return duplicate;
    }
}
