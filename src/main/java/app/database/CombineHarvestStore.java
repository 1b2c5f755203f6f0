package app.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

import app.model.HarvestReport;
import app.model.Machine;
import app.util.Logger;

/**
 * Accesses harvest_report_combine: one harvest report per combine (sugarcane_id) and date, updated
 * in place as newer SMS arrive. Every method catches its exceptions and returns null or -1.
 */
public class CombineHarvestStore {

    public static final String TAG = CombineHarvestStore.class.getSimpleName();

    public static CombineHarvestStore instance;

    /**
     * Set by the first getInstance call only; contexts passed later are ignored.
     */
    public static Context appContext;

    public DbHelper dbHelper;

    public final String[] projection = null;

    public static synchronized CombineHarvestStore getInstance(Context context) {
        if (appContext == null) {
            appContext = context;
        }
        if (instance == null) {
            instance = new CombineHarvestStore();
        }
        return instance;
    }

    /**
     * The combine's (newest) report of the date, or null.
     */
    public HarvestReport findByCombineAndDate(Machine combine, String date) {
        return findOne("sugarcane_id = ?  and date = ? ",
                new String[]{String.valueOf(combine.getId()), date});
    }

    /**
     * The report with this harvest_report_id, or null.
     */
    public HarvestReport getHarvestReportById(String id) {
        return findOne("harvest_report_id = ? ", new String[]{id});
    }

    /**
     * @return row id of the new report, or -1
     */
    public long insert(HarvestReport report) {
        return DbHelper.insertRow(appContext, "harvest_report_combine", report, this::toContentValues);
    }

    /**
     * Writes the report to the row with its id; returns the number of rows updated or -1.
     */
    public int update(HarvestReport report) {
        int i = -1;
        try {
            dbHelper = DbHelper.getInstance(appContext);
            ContentValues values = toContentValues(report);
            i = dbHelper.update("harvest_report_combine", values,
                    "harvest_report_id = ? ",
                    new String[]{String.valueOf(report.getId())});
        } catch (Exception e) {
            e.printStackTrace();
        }
        return i;
    }

    /**
     * Every requested date becomes a key; its value is the date's newest report, or null when
     * there is none.
     */
    public HashMap<String, HarvestReport> getHarvestReports(Machine combine, String[] dates) {
        HashMap<String, HarvestReport> map = new HashMap<>(90);
        try {
            for (String date : dates) {
                map.put(date, findByCombineAndDate(combine, date));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return map;
    }

    public int deleteByMachine(Machine combine) {
        return DbHelper.deleteRows(appContext, "harvest_report_combine",
                "sugarcane_id = ? ",
                new String[]{String.valueOf(combine.getId())});
    }

    /**
     * Groups the combine's rows with unix_time strictly below the cutoff by date, oldest first.
     * Also moves ReportExporter.oldestDataDate back to the earliest date seen.
     */
    public LinkedHashMap<String, ArrayList<HarvestReport>> getGroupedBeforeUnixTime(Machine combine, long unixTime) {
        return DbHelper.groupBeforeUnixTime(appContext, TAG, "harvest_report_combine", "sugarcane_id", "date",
                combine, unixTime, this::cursorToReport);
    }

    /**
     * The argument is an absolute unix time, not a day count. The machine's rows with unix_time
     * strictly below it are removed.
     */
    public int deleteDataOlderThanUnixDays(Machine machine, long nDaysOldUnixTime) {
        Logger.info(TAG, "in deleteDataOlderThanUnixDays. nDaysOldUnixTime: " + nDaysOldUnixTime);
        return DbHelper.deleteOlderThan(appContext, "harvest_report_combine", "sugarcane_id", machine, nDaysOldUnixTime);
    }

    /**
     * Newest first, so a date with more than one row gives its latest report.
     */
    protected HarvestReport findOne(String selection, String[] args) {
        return DbHelper.queryFirst(appContext, "harvest_report_combine", projection,
                selection,
                args,
                "unix_time DESC ",
                "1",
                this::cursorToReport);
    }

    /**
     * harvest_report_id is left out, so insert gets a fresh autoincrement id. hour_meter_value
     * and eng_off_hours_today are not written.
     */
    public ContentValues toContentValues(HarvestReport report) {
        ContentValues values = new ContentValues();
        values.put("date", report.getDate());
        values.put("time", report.getTime());
        values.put("unix_time", report.getLastUpdateMillis());
        values.put("sugarcane_id", report.getMachineId());
        values.put("tele_device_no", report.getTeleDevNo());
        values.put("today_harvest_time", report.getHarvestHours());
        values.put("today_transport_time", report.getTransportHours());
        values.put("today_maneuver_time", report.getManuHours());
        values.put("today_Wait_time", report.getWaitHours());
        values.put("today_harvest_dist", report.getHarvestDistance());
        values.put("today_transport_Dist", report.getTransportDistance());
        values.put("today_maneuver_dist", report.getManuDistance());
        values.put("total_harvest_time", report.getHarvestTime());
        values.put("total_transport_time", report.getTransportTime());
        values.put("total_maneuver_time", report.getManuTime());
        values.put("total_wait_time", report.getWaitTime());
        values.put("total_harvest_Dist", report.getHarvestTotalDistance());
        values.put("total_transport_dist", report.getTransportTotalDistance());
        values.put("total_maneuver_Dist", report.getManeuverTotalDistance());
        return values;
    }

    /**
     * Reads the current row, so the caller must position the cursor first. The REAL values come
     * back as text, e.g. "2.5".
     */
    public HarvestReport cursorToReport(Cursor cursor) {
        HarvestReport report = new HarvestReport();
        report.setId(cursor.getInt(cursor.getColumnIndex("harvest_report_id")));
        report.setDate(cursor.getString(cursor.getColumnIndex("date")));
        report.setTime(cursor.getString(cursor.getColumnIndex("time")));
        report.setTimestamp(cursor.getLong(cursor.getColumnIndex("unix_time")));
        report.setMachineId(cursor.getInt(cursor.getColumnIndex("sugarcane_id")));
        report.setTeleDevNo(cursor.getString(cursor.getColumnIndex("tele_device_no")));
        report.setDailyHarvestTime(cursor.getString(cursor.getColumnIndex("today_harvest_time")));
        report.setDailyTransportTime(cursor.getString(cursor.getColumnIndex("today_transport_time")));
        report.setDailyManeuverTime(cursor.getString(cursor.getColumnIndex("today_maneuver_time")));
        report.setDailyWaitTime(cursor.getString(cursor.getColumnIndex("today_Wait_time")));
        report.setDailyHarvestDist(cursor.getString(cursor.getColumnIndex("today_harvest_dist")));
        report.setDailyTransportDist(cursor.getString(cursor.getColumnIndex("today_transport_Dist")));
        report.setDailyManeuverDist(cursor.getString(cursor.getColumnIndex("today_maneuver_dist")));
        report.setTotalHarvestTime(cursor.getString(cursor.getColumnIndex("total_harvest_time")));
        report.setTotalTransportTime(cursor.getString(cursor.getColumnIndex("total_transport_time")));
        report.setTotalManeuverTime(cursor.getString(cursor.getColumnIndex("total_maneuver_time")));
        report.setTotalWaitTime(cursor.getString(cursor.getColumnIndex("total_wait_time")));
        report.setTotalHarvestDist(cursor.getString(cursor.getColumnIndex("total_harvest_Dist")));
        report.setTotalTransportDist(cursor.getString(cursor.getColumnIndex("total_transport_dist")));
        report.setTotalManeuverDist(cursor.getString(cursor.getColumnIndex("total_maneuver_Dist")));
        return report;
    }
}
