package app.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

import com.wellatec.jdlinkmobile.activity.ExportActivity;

import app.model.AcreageRecord;
import app.model.Machine;
import app.util.DateUtils;
import app.util.Logger;

/**
 * Acreage reports (E12): the SQL shared by "acerage_report" (tractors) and
 * "acreage_report_combine" (combines). Subclasses supply the table, the cumulative-acre and the
 * machine id/name columns. A report belongs to its stop date. Every method catches its
 * exceptions and returns null or -1.
 */
public abstract class AcreageDao2 {

    public static final String TAG = AcreageDao2.class.getSimpleName();

    /**
     * Set by the first getInstance call of either subclass; contexts passed later are ignored.
     */
    public static Context appContext;

    public DbHelper dbHelper;

    public final String[] projection = null;

    protected abstract String getTableName();

    protected abstract String getCumulativeColumn();

    protected abstract String getMachineIdColumn();

    /**
     * Null when the table has no machine name column.
     */
    protected abstract String getMachineNameColumn();

    /**
     * @return row id of the new report, or -1
     */
    public long insert(AcreageRecord record) {
        return DbHelper.insertRow(appContext, getTableName(), record, this::toContentValues);
    }

    public int deleteByMachine(Machine machine) {
        return DbHelper.deleteRows(appContext, getTableName(),
                getMachineIdColumn() + " = ? ",
                new String[]{String.valueOf(machine.getId())});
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
     * Groups the machine's rows with unix_time strictly below the cutoff by stop date, oldest
     * first. Also moves ReportExporter.oldestDataDate back to the earliest date seen.
     */
    public LinkedHashMap<String, ArrayList<AcreageRecord>> getGroupedBeforeUnixTime(Machine machine, long unixTime) {
        return DbHelper.groupBeforeUnixTime(appContext, TAG, getTableName(), getMachineIdColumn(), "stop_date",
                machine, unixTime, this::cursorToRecord);
    }

    /**
     * One entry per requested date: null when the date has no report, otherwise one row per
     * report, oldest first: [sr no, start time (12 h), stop time (12 h), clock hours "H:MM",
     * engine hours, acres]. Also fills ExportActivity.textValues (date → cumulative acres of the
     * date's first report) and ExportActivity.numericValues (date → sum of the date's acres, values
     * that do not parse are skipped); a date without reports is removed from both.
     */
    public HashMap<String, String[][]> getAcreageForMachine(Machine machine, String[] dates) {
        HashMap<String, String[][]> map = new HashMap<>(90);
        Cursor cursor = null;
        try {
            dbHelper = DbHelper.getInstance(appContext);

            for (String date : dates) {
                cursor = dbHelper.query(getTableName(), projection,
                        getMachineIdColumn() + " = ?  and stop_date = ? ",
                        new String[]{String.valueOf(machine.getId()), date},
                        null,
                        null,
                        "unix_time ASC ");

                String[][] reportData = null;
                if (cursor.moveToFirst()) {
                    reportData = new String[cursor.getCount()][6];
                    double acreageSum = 0;
                    int rowIndex = 0;
                    do {
                        AcreageRecord record = cursorToRecord(cursor);
                        if (rowIndex == 0) {
                            ExportActivity.textValues.put(date, record.getCumulativeAcre());
                        }
                        reportData[rowIndex][0] = String.valueOf(rowIndex + 1);
                        reportData[rowIndex][1] = DateUtils.formatTime12h(record.getStartTime());
                        reportData[rowIndex][2] = DateUtils.formatTime12h(record.getStopTime());
                        reportData[rowIndex][3] = DateUtils.getTimeDifference(record.getStartDate(), record.getStartTime(),
                                record.getStopDate(), record.getStopTime());
                        reportData[rowIndex][4] = record.getEngineHours();
                        reportData[rowIndex][5] = record.getAcre();
                        try {
                            acreageSum += Double.parseDouble(record.getAcre());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        rowIndex++;
                    } while (cursor.moveToNext());
                    ExportActivity.numericValues.put(date, acreageSum);
                } else {
                    // no stale values of an earlier machine for this date
                    ExportActivity.textValues.remove(date);
                    ExportActivity.numericValues.remove(date);
                }
                cursor.close();

                map.put(date, reportData);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            DbHelper.closeCursor(cursor);
        }
        return map;
    }

    /**
     * The id column is left out, so insert gets a fresh autoincrement id. job_time is not
     * written.
     */
    public ContentValues toContentValues(AcreageRecord record) {
        ContentValues values = new ContentValues();
        values.put("acre_trip", record.getAcre());
        values.put(getCumulativeColumn(), record.getCumulativeAcre());
        values.put("engine_hours", record.getEngineHours());
        values.put("latitude", record.getLatitude());
        values.put("longitude", record.getLongitude());
        values.put("start_date", record.getStartDate());
        values.put("start_time", record.getStartTime());
        values.put("stop_date", record.getStopDate());
        values.put("stop_time", record.getStopTime());
        values.put(getMachineIdColumn(), record.getMachineId());
        values.put("unix_time", record.getTimestamp());
        values.put("tele_device_no", record.getTeleDevNo());
        if (getMachineNameColumn() != null) {
            values.put(getMachineNameColumn(), record.getMachineName());
        }
        return values;
    }

    /**
     * Reads the current row, so the caller must position the cursor first.
     */
    public AcreageRecord cursorToRecord(Cursor cursor) {
        AcreageRecord record = new AcreageRecord();
        record.setAcreTrip(cursor.getString(cursor.getColumnIndex("acre_trip")));
        record.setAcreCumulative(cursor.getString(cursor.getColumnIndex(getCumulativeColumn())));
        record.setEngineHours(cursor.getString(cursor.getColumnIndex("engine_hours")));
        record.setLatitude(cursor.getDouble(cursor.getColumnIndex("latitude")));
        record.setLongitude(cursor.getDouble(cursor.getColumnIndex("longitude")));
        record.setStartDate(cursor.getString(cursor.getColumnIndex("start_date")));
        record.setStartTime(cursor.getString(cursor.getColumnIndex("start_time")));
        record.setStopDate(cursor.getString(cursor.getColumnIndex("stop_date")));
        record.setStopTime(cursor.getString(cursor.getColumnIndex("stop_time")));
        record.setMachineId(cursor.getInt(cursor.getColumnIndex(getMachineIdColumn())));
        record.setTimestamp(cursor.getLong(cursor.getColumnIndex("unix_time")));
        record.setTeleDevNo(cursor.getString(cursor.getColumnIndex("tele_device_no")));
        if (getMachineNameColumn() != null) {
            record.setMachineName(cursor.getString(cursor.getColumnIndex(getMachineNameColumn())));
        }
        return record;
    }
}
