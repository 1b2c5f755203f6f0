/*
 * Reads and writes tractor engine utilisation rows in engine_utilization_report, each holding
 * seven band hour values and seven cumulative values. A single shared instance comes from
 * getInstance, and every query goes through DbHelper. toContentValues turns a report into column
 * values for insert and update, and cursorToReport turns a positioned row back into a report for
 * the find, group and date methods. getReportsByDates builds an 8 by 4 string table per requested
 * date from the newest row of that date. Rows are deleted either all at once for a machine or for
 * a machine below an absolute unix time cutoff.
 */
package app.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

import app.model.EngineUtiReport;
import app.model.Machine;
import app.util.Logger;

/**
 * Accesses engine_utilization_report, the tractor engine utilisation store (seven RPM bands,
 * machine_id, machine_name). The combine counterpart is EngineUtilizationReportDao. Every method
 * fetches the DbHelper singleton and catches exceptions itself, returning null, -1 or a partly
 * filled result instead of throwing.
 */
public class TractorDataRepository extends ReportDao {

    public final static String TAG = TractorDataRepository.class.getSimpleName();

    /**
     * Created once by getInstance and then shared by every caller.
     */
    public static TractorDataRepository instance;

    public static Context appContext;

    /**
     * Reassigned from DbHelper.getInstance by update and getReportsByDates just before use; the
     * other methods go through DbHelper's static helpers instead.
     */
    public DbHelper dbHelper;

    /**
     * Null asks for every column, which cursorToReport needs since it looks each column up by
     * name.
     */
    public final String[] projection = null;

    /**
     * Synchronized on the class, so two threads calling at once still get the same instance.
     */
    public synchronized static TractorDataRepository getInstance(Context context) {
        // Set only while still null, so the first context passed is kept and later ones are
        // ignored.
        if (appContext == null) {
            appContext = context;
        }
        if (instance == null) {
            instance = new TractorDataRepository();
        }
        return instance;
    }

    @Override
    public EngineUtiReport findByCombineAndDate(Machine machine, String date) {
        // No ORDER BY or limit is passed, so when the machine has several rows for the date the
        // one returned is whichever the query yields first, unlike getReportsByDates, which takes
        // the newest by unix_time.
        return findOne("machine_id = ?  and date = ? ",
                new String[]{String.valueOf(machine.getId()), date});
    }

    @Override
    public long insert(EngineUtiReport report) {
        // The row is built by toContentValues, which carries no engine_uti_id, so the database
        // assigns a fresh one.
        return DbHelper.insertRow(appContext, "engine_utilization_report", report, this::toContentValues);
    }

    @Override
    public int update(EngineUtiReport report) {
        // Stays -1 only when an exception is thrown; a successful call returns the updated row
        // count, which is 0 when no row has the report's engine_uti_id.
        int i = -1;
        try {
            dbHelper = DbHelper.getInstance(appContext);
            // Every column, machine_id and band values included, is overwritten from the report;
            // only engine_uti_id, used in the WHERE clause, stays as it was.
            ContentValues values = toContentValues(report);
            i = dbHelper.update("engine_utilization_report", values,
                    "engine_uti_id = ? ",
                    new String[]{String.valueOf(report.getEngineUtiId())});
        } catch (Exception e) {
            e.printStackTrace();
        }
        return i;
    }

    /**
     * The argument is an absolute unix time, not a day count. The machine's rows with unix_time
     * strictly below it are removed.
     */
    public int deleteDataOlderThanUnixDays(Machine machine, long nDaysOldUnixTime) {
        Logger.info(TAG, "in deleteDataOlderThanUnixDays. nDaysOldUnixTime: " + nDaysOldUnixTime);
        return DbHelper.deleteOlderThan(appContext, "engine_utilization_report", "machine_id", machine, nDaysOldUnixTime);
    }

    /**
     * Removes every row of the tractor whatever its date or unix_time, and returns
     * DbHelper.deleteRows's result.
     */
    public int deleteByCombine(Machine machine) {
        return DbHelper.deleteRows(appContext, "engine_utilization_report",
                "machine_id = ? ",
                new String[]{String.valueOf(machine.getId())});
    }

    /**
     * Runs one query per date and keeps only the newest row, by unix_time DESC. Every requested
     * date becomes a key; its value is null when no row exists, otherwise eight rows of
     * [index, label, daily value, cumulative value]: "Engine Off" and the seven RPM bands.
     */
    public HashMap<String, String[][]> getReportsByDates(Machine machine, String[] dates) {
        // 90 only presizes the map; any number of dates works.
        HashMap<String, String[][]> map = new HashMap<>(90);
        Cursor cursor = null;
        try {
            dbHelper = DbHelper.getInstance(appContext);

            for (String date : dates) {
                // Closes the previous date's cursor before the variable is reused; on the first
                // pass the cursor is still null.
                DbHelper.closeCursor(cursor);
                // Newest first, so moveToFirst lands on the latest reading of the day and older
                // rows of that date are ignored.
                cursor = dbHelper.query("engine_utilization_report", null,
                        "machine_id = ?  and date = ? ",
                        new String[]{String.valueOf(machine.getId()), date},
                        null,
                        null,
                        "unix_time DESC ");

                String[][] reportData = null;
                // An empty result leaves reportData null, and the date is still put in the map
                // with that null value.
                if (cursor.moveToFirst()) {
                    EngineUtiReport report = cursorToReport(cursor);
                    // Row 0 column 3 is never set, so the Engine Off row has no cumulative value
                    // and that cell stays null.
                    reportData = new String[8][4];

                    reportData[0][0] = "1";
                    reportData[0][1] = "Engine Off";
                    // Caught separately so a failure here still lets the band rows fill.
                    try {
                        reportData[0][2] = report.getEngOffHoursDaily(report).toString();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    reportData[1][0] = "2";
                    reportData[1][1] = "0-750 RPM";
                    // Each band row's columns 2 and 3 come from getBandHours and getBandPercent,
                    // the getters toContentValues stores in engine_uti_n and cumu_engine_uti_n;
                    // for example band 3 fills reportData[3] with index "4", label "1000-1250 RPM"
                    // and those two values.
                    reportData[1][2] = report.getBandHours1();
                    reportData[1][3] = report.getBandPercent1();

                    reportData[2][0] = "3";
                    reportData[2][1] = "750-1000 RPM";
                    reportData[2][2] = report.getBandHours2();
                    reportData[2][3] = report.getBandPercent2();

                    reportData[3][0] = "4";
                    reportData[3][1] = "1000-1250 RPM";
                    reportData[3][2] = report.getBandHours3();
                    reportData[3][3] = report.getBandPercent3();

                    reportData[4][0] = "5";
                    reportData[4][1] = "1250-1500 RPM";
                    reportData[4][2] = report.getBandHours4();
                    reportData[4][3] = report.getBandPercent4();

                    reportData[5][0] = "6";
                    reportData[5][1] = "1500-1750 RPM";
                    reportData[5][2] = report.getBandHours5();
                    reportData[5][3] = report.getBandPercent5();

                    reportData[6][0] = "7";
                    reportData[6][1] = "1750-2000 RPM";
                    reportData[6][2] = report.getBandHours6();
                    reportData[6][3] = report.getBandPercent6();

                    reportData[7][0] = "8";
                    reportData[7][1] = "2000-3000 RPM";
                    reportData[7][2] = report.getBandHours7();
                    reportData[7][3] = report.getBandPercent7();
                }
                cursor.close();

                // A date listed twice runs the same query again and replaces its own entry. If an
                // exception stops the loop, the map returned holds only the dates handled before
                // it.
                map.put(date, reportData);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Closes the last cursor when an exception leaves the loop before its own close call.
            DbHelper.closeCursor(cursor);
        }
        return map;
    }

    /**
     * engine_uti_id is left out, so insert gets a fresh autoincrement id.
     */
    public ContentValues toContentValues(EngineUtiReport report) {
        ContentValues values = new ContentValues();
        values.put("date", report.getDate());
        values.put("time", report.getTime());
        values.put("unix_time", report.getUnixTime());
        // machine_id is written from getCombineId, while cursorToReport reads it back through
        // setMachineId.
        values.put("machine_id", report.getCombineId());
        values.put("machine_name", report.getMachineName());
        values.put("tele_device_no", report.getTeleDeviceNo());
        values.put("engine_uti_1", report.getBandHours1());
        values.put("engine_uti_2", report.getBandHours2());
        values.put("engine_uti_3", report.getBandHours3());
        values.put("engine_uti_4", report.getBandHours4());
        values.put("engine_uti_5", report.getBandHours5());
        values.put("engine_uti_6", report.getBandHours6());
        values.put("engine_uti_7", report.getBandHours7());
        values.put("cumu_engine_uti_1", report.getBandPercent1());
        values.put("cumu_engine_uti_2", report.getBandPercent2());
        values.put("cumu_engine_uti_3", report.getBandPercent3());
        values.put("cumu_engine_uti_4", report.getBandPercent4());
        values.put("cumu_engine_uti_5", report.getBandPercent5());
        values.put("cumu_engine_uti_6", report.getBandPercent6());
        values.put("cumu_engine_uti_7", report.getBandPercent7());
        return values;
    }

    /**
     * Reads the current row, so the caller must position the cursor first. unix_time is read
     * with getLong, which drops any fractional part of the REAL value.
     */
    public EngineUtiReport cursorToReport(Cursor cursor) {
        EngineUtiReport report = new EngineUtiReport();
        // Every column name looked up here must be present in the cursor, which the null
        // projection ensures.
        report.setEngineUtiId(cursor.getInt(cursor.getColumnIndex("engine_uti_id")));
        report.setDate(cursor.getString(cursor.getColumnIndex("date")));
        report.setTime(cursor.getString(cursor.getColumnIndex("time")));
        report.setTimestamp(cursor.getLong(cursor.getColumnIndex("unix_time")));
        report.setMachineId(cursor.getInt(cursor.getColumnIndex("machine_id")));
        report.setMachineName(cursor.getString(cursor.getColumnIndex("machine_name")));
        report.setTeleDevNo(cursor.getString(cursor.getColumnIndex("tele_device_no")));
        report.setEngineUtil1(cursor.getString(cursor.getColumnIndex("engine_uti_1")));
        report.setEngineUtil2(cursor.getString(cursor.getColumnIndex("engine_uti_2")));
        report.setEngineUtil3(cursor.getString(cursor.getColumnIndex("engine_uti_3")));
        report.setEngineUtil4(cursor.getString(cursor.getColumnIndex("engine_uti_4")));
        report.setEngineUtil5(cursor.getString(cursor.getColumnIndex("engine_uti_5")));
        report.setEngineUtil6(cursor.getString(cursor.getColumnIndex("engine_uti_6")));
        report.setEngineUtil7(cursor.getString(cursor.getColumnIndex("engine_uti_7")));
        report.setCumulativeEngineUtil1(cursor.getString(cursor.getColumnIndex("cumu_engine_uti_1")));
        report.setCumulativeEngineUtil2(cursor.getString(cursor.getColumnIndex("cumu_engine_uti_2")));
        report.setCumulativeEngineUtil3(cursor.getString(cursor.getColumnIndex("cumu_engine_uti_3")));
        report.setCumulativeEngineUtil4(cursor.getString(cursor.getColumnIndex("cumu_engine_uti_4")));
        report.setCumulativeEngineUtil5(cursor.getString(cursor.getColumnIndex("cumu_engine_uti_5")));
        report.setCumulativeEngineUtil6(cursor.getString(cursor.getColumnIndex("cumu_engine_uti_6")));
        report.setCumulativeEngineUtil7(cursor.getString(cursor.getColumnIndex("cumu_engine_uti_7")));
        return report;
    }

    /**
     * Null when no row has that id.
     */
    @Override
    public EngineUtiReport findById(String id) {
        return findOne("engine_uti_id = ? ", new String[]{String.valueOf(id)});
    }

    /**
     * The first matching row, or null.
     */
    protected EngineUtiReport findOne(String selection, String[] args) {
        // With no order and no limit, the returned report is the first row the query yields, so a
        // selection matching several rows gives no particular one.
        return DbHelper.queryFirst(appContext, "engine_utilization_report", projection,
                selection,
                args,
                null,
                null,
                this::cursorToReport);
    }

    /**
     * Groups this tractor's rows with unix_time strictly below the cutoff, keyed by date, oldest
     * first. Also moves ReportExporter.oldestDataDate back to the earliest date seen.
     */
    public LinkedHashMap<String, ArrayList<EngineUtiReport>> getGroupedBeforeUnixTime(Machine machine, long unixTime) {
        // machine_id restricts the rows to this tractor and date is the grouping key;
        // cursorToReport builds each list element.
        return DbHelper.groupBeforeUnixTime(appContext, TAG, "engine_utilization_report", "machine_id", "date",
                machine, unixTime, this::cursorToReport);
    }
}
