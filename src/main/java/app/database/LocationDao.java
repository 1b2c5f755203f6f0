package app.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;

import app.model.DateTimeRecord;
import app.model.Machine;
import app.util.DateUtils;
import app.util.Logger;

/**
 * Stored machine positions: the SQL shared by "machine_location" (tractors) and
 * "combine_location" (combines). Subclasses supply the table and the machine id/name columns.
 * Every method catches its exceptions and returns null or -1.
 */
public abstract class LocationDao {

    public static final String TAG = LocationDao.class.getSimpleName();

    /**
     * Set by the first getInstance call of either subclass; contexts passed later are ignored.
     */
    public static Context appContext;

    public final String[] projection = null;

    protected abstract String getTableName();

    protected abstract String getMachineIdColumn();

    protected abstract String getMachineNameColumn();

    /**
     * @return row id of the new location, or -1
     */
    public long insert(DateTimeRecord location) {
        return DbHelper.insertRow(appContext, getTableName(), location, this::toContentValues);
    }

    /**
     * The machine's newest stored location (largest unix_time), or null.
     */
    public DateTimeRecord getLatestLocation(Machine machine) {
        return findOne(getMachineIdColumn() + " = ? ",
                new String[]{String.valueOf(machine.getId())},
                "1");
    }

    /**
     * The machine's newest location on the date (ddMMyyyy), or null.
     */
    public DateTimeRecord getLatestLocation(Machine machine, String date) {
        return getLocationByDay(machine, date, 1);
    }

    /**
     * The n-th newest location of the date: n = 1 is the newest, n = 2 the one before it, and so
     * on. Null when the date has fewer than n locations.
     */
    public DateTimeRecord getLocationByDay(Machine machine, String date, int n) {
        return findOne(getMachineIdColumn() + " = ?  and date = ? ",
                new String[]{String.valueOf(machine.getId()), date},
                (n - 1) + ",1");
    }

    /**
     * All locations of the date, oldest first; null when there are none.
     */
    public ArrayList<DateTimeRecord> getLocationsForDate(Machine machine, String date) {
        return DbHelper.queryAll(appContext, getTableName(), projection,
                getMachineIdColumn() + " = ?  and date = ? ",
                new String[]{String.valueOf(machine.getId()), date},
                "unix_time ASC, location_id ASC ",
                this::cursorToLocation);
    }

    public int deleteByMachine(Machine machine) {
        return DbHelper.deleteRows(appContext, getTableName(),
                getMachineIdColumn() + " = ? ",
                new String[]{String.valueOf(machine.getId())});
    }

    /**
     * Deletes the locations of every machine whose unix_time is more than the given number of
     * days before now.
     */
    public int deleteOlderThanDays(int days) {
        long nDaysOldUnixTime = DateUtils.getNDaysOldUnixTime(days);
        Logger.info(TAG, "in deleteOlderThanDays. nDaysOldUnixTime: " + nDaysOldUnixTime);
        return DbHelper.deleteOlderThan(appContext, getTableName(), nDaysOldUnixTime);
    }

    /**
     * Newest first (ties: the later row); limit is "count" or "offset,count".
     */
    protected DateTimeRecord findOne(String selection, String[] args, String limit) {
        return DbHelper.queryFirst(appContext, getTableName(), projection,
                selection,
                args,
                "unix_time DESC, location_id DESC ",
                limit,
                this::cursorToLocation);
    }

    /**
     * location_id is left out, so insert gets a fresh autoincrement id.
     */
    public ContentValues toContentValues(DateTimeRecord location) {
        ContentValues values = new ContentValues();
        values.put(getMachineIdColumn(), location.getMachineId());
        values.put(getMachineNameColumn(), location.getLocationName());
        values.put("tele_device_no", location.getTeleDevNo());
        values.put("latitude", location.getLatitude());
        values.put("longitude", location.getLongitude());
        values.put("date", location.getDate());
        values.put("time", location.getTime());
        values.put("unix_time", location.getTimestamp());
        values.put("is_q3", location.getLocationType());
        return values;
    }

    /**
     * Reads the current row, so the caller must position the cursor first.
     */
    public DateTimeRecord cursorToLocation(Cursor cursor) {
        DateTimeRecord location = new DateTimeRecord();
        location.setMachineId(cursor.getInt(cursor.getColumnIndex(getMachineIdColumn())));
        location.setMachineName(cursor.getString(cursor.getColumnIndex(getMachineNameColumn())));
        location.setTeleDevNo(cursor.getString(cursor.getColumnIndex("tele_device_no")));
        location.setLatitude(cursor.getDouble(cursor.getColumnIndex("latitude")));
        location.setLongitude(cursor.getDouble(cursor.getColumnIndex("longitude")));
        location.setDate(cursor.getString(cursor.getColumnIndex("date")));
        location.setTime(cursor.getString(cursor.getColumnIndex("time")));
        location.setTimestamp(cursor.getLong(cursor.getColumnIndex("unix_time")));
        location.setLocationType(cursor.getInt(cursor.getColumnIndex("is_q3")));
        return location;
    }
}
