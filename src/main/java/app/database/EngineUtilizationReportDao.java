/*
 * Reads and writes rows of the SQLite table engine_utilization_report_combine for one machine at a
 * time, turning each row into an EngineUtiReport and back through cursorToReport and
 * toContentValues. Each query, insert, update and delete method first fetches the shared DbHelper
 * through the static appContext, so getInstance must have been called with a Context before any of
 * them runs. Exceptions are caught and printed, and callers see them as a null result, an empty or
 * partial map, or the sentinel -1. getGroupedBeforeUnixTime also moves ReportExporter's
 * oldestDataDate to the earliest date it meets.
 */
package app.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

import app.model.EngineUtiReport;
import app.model.EngineUtiReport;
import app.model.Machine;
import app.util.DateUtils;
import app.util.Logger;
import app.util.ReportExporter;

public class EngineUtilizationReportDao extends ReportDao {

    public final static String TAG = TractorDataRepository.class.getSimpleName();

    /**
     * Lazily created singleton, assigned inside the synchronized getInstance.
     */
    public static EngineUtilizationReportDao instance;

    /**
     * Set by the first getInstance call that finds it null; later calls never replace it, and
     * every DbHelper lookup in this class uses it.
     */
    public static Context appContext;

    /**
     * Reassigned from DbHelper.getInstance(appContext) at the start of every data method rather
     * than set once.
     */
    public DbHelper dbHelper;

    /**
     * Left null in the queries so the full row comes back, which cursorToReport relies on because
     * it looks up fourteen columns by name.
     */
    public final String[] projection = null;

    /**
     * The class-level lock keeps two threads from each creating an instance.
     */
    public synchronized static EngineUtilizationReportDao getInstance(Context context) {
        if (appContext == null) {
            appContext = context;
        }
        if (instance == null) {
            instance = new EngineUtilizationReportDao();
        }
        return instance;
    }

    /**
     * Returns the first row whose machine id and date string both match, or null when none matches
     * or the query throws; with no ordering given, which of several same-date rows comes first is
     * left to SQLite.
     */
    @Override
    public EngineUtiReport findByCombineAndDate(Machine combine, String date) {
        Cursor cursor = null;
        EngineUtiReport costCenter = null;
        try {
            dbHelper = DbHelper.getInstance(appContext);
            // Both values are bound as strings, and combine_id is a TEXT column, so the match is a
            // text comparison against String.valueOf(combine.getId()).
            cursor = dbHelper.query("engine_utilization_report_combine", projection,
                    "combine_id = ?  and date = ? ",

                    new String[]{String.valueOf(combine.getId()), date},
                    null,
                    null,
                    null,
                    null);
            if (cursor.moveToFirst()) {
                costCenter = cursorToReport(cursor);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Closing in finally releases the cursor even when cursorToReport throws.
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return costCenter;
    }

    /**
     * Adds a new row and lets SQLite assign engine_uti_id, since toContentValues never sets it;
     * returns DbHelper's result, or -1 when an exception is caught.
     */
    @Override
    public long insert(EngineUtiReport costCenter) {
        long insertId = -1;
        try {
            dbHelper = DbHelper.getInstance(appContext);
            ContentValues values = toContentValues(costCenter);
            insertId = dbHelper.insert("engine_utilization_report_combine", null, values);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return insertId;
    }

    /**
     * Overwrites every column that toContentValues fills on the row whose engine_uti_id equals the
     * report's id; the key itself is left as it is. Returns DbHelper's result, or -1 when an
     * exception is caught.
     */
    @Override
    public int update(EngineUtiReport costCenter) {
        int i = -1;
        try {
            dbHelper = DbHelper.getInstance(appContext);
            ContentValues values = toContentValues(costCenter);
            i = dbHelper.update("engine_utilization_report_combine", values,
                    "engine_uti_id = ? ",
                    new String[]{String.valueOf(costCenter.getEngineUtiId())});
        } catch (Exception e) {
            e.printStackTrace();
        }
        return i;
    }

    /**
     * The argument is an absolute unix time, not a day count. The combine's rows with unix_time
     * strictly below it are removed. The column's REAL affinity makes SQLite compare the bound
     * text numerically.
     */
    public int deleteDataOlderThanUnixDays(Machine combine, long nDaysOldUnixTime) {
        Logger.info(TAG, "in deleteDataOlderThanUnixDays. nDaysOldUnixTime: " + nDaysOldUnixTime);
        int i = -1;
        try {
            dbHelper = DbHelper.getInstance(appContext);
            i = dbHelper.delete("engine_utilization_report_combine",
                    "combine_id = ?  and unix_time < ? ",
                    new String[]{String.valueOf(combine.getId()), String.valueOf(nDaysOldUnixTime)});
        } catch (Exception e) {
            e.printStackTrace();
        }
        return i;
    }

    /**
     * Removes all of this machine's rows whatever their date; returns DbHelper's result, or -1 on
     * an exception.
     */
    public int deleteByCombine(Machine combine) {
        int i = -1;
        try {
            dbHelper = DbHelper.getInstance(appContext);
            i = dbHelper.delete("engine_utilization_report_combine",
                    "combine_id = ? ",
                    new String[]{String.valueOf(combine.getId())});
        } catch (Exception e) {
            e.printStackTrace();
        }
        return i;
    }

    /**
     * Builds one 8 by 4 string grid per requested date from the row read first under the unix_time
     * DESC ordering, or maps the date to null when it has no rows. Rows 0 to 4 are filled, while
     * rows 5 to 7 and the column-3 cell of row 0 stay null. A repeated date overwrites its earlier
     * entry, and an exception ends the loop, leaving only the dates already done.
     */
    public HashMap<String, String[][]> getReportsByDates(Machine combine, String[] dates) {
        // Capacity 90 only presizes the map; any number of dates works.
        HashMap<String, String[][]> map = new HashMap<>(90);
        Cursor cursor = null;
        try {
            dbHelper = DbHelper.getInstance(appContext);
            String time;

            for (String date : dates) {
                // Releases the previous date's cursor before the variable is reused; the finally
                // block closes only the last one.
                DbHelper.closeCursor(cursor);
                cursor = dbHelper.query("engine_utilization_report_combine", null,
                        "combine_id = ?  and date = ? ",
                        new String[]{String.valueOf(combine.getId()), date},
                        null,
                        null,
                        "unix_time DESC ");

                // one row per RPM band: index, label, daily value, cumulative value
                String[][] reportData = null;
                if (cursor.moveToFirst()) {
                    EngineUtiReport report = cursorToReport(cursor);
                    reportData = new String[8][4];
                    // Read by position and used only for the log line below.
                    time = cursor.getString(8);
                    Logger.info(TAG, "time: " + time);

                    reportData[0][0] = "1";
                    reportData[0][1] = "Engine Off";
                    // Guarded on its own, so a failure here leaves only this cell null and the
                    // band rows below are still filled.
                    try {
                        reportData[0][2] = report.getEngOffHoursDaily(report).toString();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    reportData[1][0] = "2";
                    reportData[1][1] = "0-900 RPM";
                    // Column 2 takes getBandHoursN and column 3 getBandPercentN, the same getters
                    // toContentValues writes into engine_uti_N and cumu_engine_uti_N.
                    reportData[1][2] = report.getBandHours1();
                    reportData[1][3] = report.getBandPercent1();

                    reportData[2][0] = "3";
                    reportData[2][1] = "900-1500 RPM";
                    reportData[2][2] = report.getBandHours2();
                    reportData[2][3] = report.getBandPercent2();

                    reportData[3][0] = "4";
                    reportData[3][1] = "1500-2000 RPM";
                    reportData[3][2] = report.getBandHours3();
                    reportData[3][3] = report.getBandPercent3();

                    reportData[4][0] = "5";
                    reportData[4][1] = "2000-3000 RPM";
                    reportData[4][2] = report.getBandHours4();
                    reportData[4][3] = report.getBandPercent4();
                }

                // Stored even when null, so every requested date becomes a key unless an exception
                // ended the loop first.
                map.put(date, reportData);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return map;
    }

    /**
     * Band hours go to engine_uti_1 to 4 and band percents to cumu_engine_uti_1 to 4.
     * engine_uti_id and eng_off_hours_daily are never put, so an insert gets an id from SQLite and
     * an update leaves both columns as they were.
     */
    public ContentValues toContentValues(EngineUtiReport costCenter) {
        ContentValues values = new ContentValues();
        values.put("date", costCenter.getDate());
        values.put("time", costCenter.getTime());
        values.put("unix_time", costCenter.getUnixTime());
        values.put("combine_id", costCenter.getCombineId());
        values.put("tele_device_no", costCenter.getTeleDeviceNo());
        values.put("engine_uti_1", costCenter.getBandHours1());
        values.put("engine_uti_2", costCenter.getBandHours2());
        values.put("engine_uti_3", costCenter.getBandHours3());
        values.put("engine_uti_4", costCenter.getBandHours4());
        values.put("cumu_engine_uti_1", costCenter.getBandPercent1());
        values.put("cumu_engine_uti_2", costCenter.getBandPercent2());
        values.put("cumu_engine_uti_3", costCenter.getBandPercent3());
        values.put("cumu_engine_uti_4", costCenter.getBandPercent4());
        return values;
    }

    /**
     * Reads the cursor's current row, finding each column by name so column order does not matter;
     * the cursor must already sit on a row.
     */
    public EngineUtiReport cursorToReport(Cursor cursor) {
        EngineUtiReport costCenter = new EngineUtiReport();
        costCenter.setEngineUtiId(cursor.getInt(cursor.getColumnIndex("engine_uti_id")));
        costCenter.setDate(cursor.getString(cursor.getColumnIndex("date")));
        costCenter.setTime(cursor.getString(cursor.getColumnIndex("time")));
        costCenter.setTimestamp(cursor.getLong(cursor.getColumnIndex("unix_time")));
        costCenter.setMachineId(cursor.getInt(cursor.getColumnIndex("combine_id")));
        costCenter.setTeleDevNo(cursor.getString(cursor.getColumnIndex("tele_device_no")));
        costCenter.setEngineUtil1(cursor.getString(cursor.getColumnIndex("engine_uti_1")));
        costCenter.setEngineUtil2(cursor.getString(cursor.getColumnIndex("engine_uti_2")));
        costCenter.setEngineUtil3(cursor.getString(cursor.getColumnIndex("engine_uti_3")));
        costCenter.setEngineUtil4(cursor.getString(cursor.getColumnIndex("engine_uti_4")));
        costCenter.setCumulativeEngineUtil1(cursor.getString(cursor.getColumnIndex("cumu_engine_uti_1")));
        costCenter.setCumulativeEngineUtil2(cursor.getString(cursor.getColumnIndex("cumu_engine_uti_2")));
        costCenter.setCumulativeEngineUtil3(cursor.getString(cursor.getColumnIndex("cumu_engine_uti_3")));
        costCenter.setCumulativeEngineUtil4(cursor.getString(cursor.getColumnIndex("cumu_engine_uti_4")));
        return costCenter;
    }

    /**
     * Looks up one row by primary key. When no row matches, reading the empty cursor throws, the
     * catch prints it and null is returned.
     */
    @Override
    public EngineUtiReport findById(String id) {
        Cursor cursor = null;
        EngineUtiReport costCenter = null;
        try {
            dbHelper = DbHelper.getInstance(appContext);
            cursor = dbHelper.query("engine_utilization_report_combine", projection,
                    "engine_uti_id = ? ",
                    new String[]{String.valueOf(id)},
                    null,
                    null,
                    null,
                    null);
            if (cursor != null) {
                cursor.moveToFirst();
            }
            costCenter = cursorToReport(cursor);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return costCenter;
    }

    /**
     * Collects this machine's rows with unix_time below the argument, oldest first, and groups
     * them by date string; the LinkedHashMap keeps dates in the order their first row appears. For
     * rows dated A, A, B in time order the result is {A: [r1, r2], B: [r3]}. datesList mirrors the
     * map's keys for the membership test. The map is empty when nothing matches or the query
     * fails.
     */
    public LinkedHashMap<String, ArrayList<EngineUtiReport>> getGroupedBeforeUnixTime(Machine combine, long unixTime) {
        Cursor cursor = null;
        ArrayList<String> datesList = new ArrayList<>();
        LinkedHashMap<String, ArrayList<EngineUtiReport>> linkedHashMap = new LinkedHashMap<>();
        try {
            dbHelper = DbHelper.getInstance(appContext);
            cursor = dbHelper.query("engine_utilization_report_combine", projection,
                    "combine_id = ?  and unix_time < ? ",

                    new String[]{String.valueOf(combine.getId()), String.valueOf(unixTime)},
                    null,
                    null,
                    "unix_time ASC ");

            if (cursor.moveToFirst()) {
                do {
                    EngineUtiReport report = cursorToReport(cursor);
                    String reportDate = report.getDate();
                    if (datesList.contains(reportDate)) {
                        ArrayList<EngineUtiReport> engineUtiReportList = linkedHashMap.get(reportDate);
                        engineUtiReportList.add(report);
                        linkedHashMap.put(reportDate, engineUtiReportList);
                        Logger.info(TAG, "in if "+reportDate+" present. engineUtiReport - "+report.getEngineUtiId());
                    } else {
                        datesList.add(reportDate);
                        ArrayList<EngineUtiReport> engineUtiReportList = new ArrayList<>();
                        engineUtiReportList.add(report);
                        linkedHashMap.put(reportDate, engineUtiReportList);
                        Logger.info(TAG, "in else "+reportDate+" added. engineUtiReport - "+report.getEngineUtiId());

                        // remember the oldest report date for the exporter
                        String oldestDataDate = ReportExporter.getInstance(appContext).oldestDataDate;
                        // Replaced when unset or when DateUtils.isFirstDateAfter(stored,
                        // reportDate) returns true; the value lives on the shared ReportExporter,
                        // so it is compared with whatever earlier calls left there.
                        if (oldestDataDate==null || DateUtils.isFirstDateAfter(oldestDataDate,reportDate)){
                            String dateInFirst = reportDate;
                            ReportExporter.getInstance(appContext).oldestDataDate = dateInFirst;
                            Logger.info(TAG,"oldest date set: "+dateInFirst);
                        }

                    }

                    // Under ascending order the first row has the smallest unix_time, and its date
                    // gets the same earlier-date check.
                    if (cursor.isFirst()) {
                        String dateInFirst = report.getDate();
                        String oldestDataDate = ReportExporter.getInstance(appContext).oldestDataDate;
                        if (oldestDataDate==null || DateUtils.isFirstDateAfter(oldestDataDate,dateInFirst)){
                            ReportExporter.getInstance(appContext).oldestDataDate = dateInFirst;
                        }
                    }

                } while (cursor.moveToNext());
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return linkedHashMap;
    }
}
