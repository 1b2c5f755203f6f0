/*
 * Reads and writes job timer clear rows of the job_timer_clear_combine table through DbHelper,
 * from one lazily created instance. getInstance must run before either method, since the context
 * it stores is what every later DbHelper.getInstance call receives. queryByMachine turns each
 * cursor row into a JobTimerClear with fromCursor, and insert turns a record into column values
 * with toContentValues. Both methods print any exception, log SQLite ones with TAG, and return
 * null or -1 in place of a result.
 */
package app.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;

import app.model.Machine;
import app.util.Logger;

import java.util.ArrayList;

public class CombineJobTimerClearStore extends JobTimerClearStore {

    public static final String TAG = "g";
    /**
     * Holds the first non-null context passed to getInstance; contexts passed later are ignored.
     */
    public static Context appContext;
    public static CombineJobTimerClearStore instance;
    public DbHelper dbHelper;
    /**
     * Passed to the query as the projection.
     */
    public static final String[] COLUMNS = null;

    /**
     * Synchronized, so concurrent first calls build only one instance.
     */
    public static synchronized CombineJobTimerClearStore getInstance(Context context) {
        if (appContext == null) {
            appContext = context;
        }
        if (instance == null) {
            instance = new CombineJobTimerClearStore();
        }
        return instance;
    }

    @Override
    public ArrayList<JobTimerClear> queryByMachine(Machine machine){
        Cursor cursor = null;
        ArrayList<JobTimerClear> entries = null;
        try {
            // Fetched again on each call, so the field is set from appContext before the query
            // runs.
            dbHelper = DbHelper.getInstance(appContext);
            // The machine id is bound as a string argument: a machine with id 12 matches rows
            // where machine_id = "12".
            cursor = dbHelper.query("job_timer_clear_combine",
                    COLUMNS,
                    "machine_id = ? ",
                    new String[]{String.valueOf(machine.getId())},
                    null,
                    null,
                    null);

            // The list is only created once a row exists, so callers get null both when nothing
            // matches and on an error, never an empty list.
            if (cursor.moveToFirst()) {
                entries = new ArrayList<>();
                do {
                    entries.add(fromCursor(cursor));
                } while (cursor.moveToNext());
            }
        } catch (SQLiteException e) {
            e.printStackTrace();
            Logger.error(TAG, "Error in getJobTimerClearsOfCombine: " + e.getLocalizedMessage());
        }catch (Exception e)
        {
            e.printStackTrace();
        }
        finally {
            // Closes the cursor on every path, including after an exception.
            if(cursor != null && !cursor.isClosed())
                cursor.close();
        }

        return entries;
    }
    /**
     *
     * @param data JobTimerClear
     * @return row Id of the newly inserted record else -1;
     */
    @Override
    public long insert(JobTimerClear data) {
        // Stays -1 when an exception is thrown before the insert returns.
        long rowIDOfNewlyInsertedRow = -1;

        try {
                dbHelper = DbHelper.getInstance(appContext);
                ContentValues values = toContentValues(data);
                rowIDOfNewlyInsertedRow = dbHelper.insert("job_timer_clear_combine", null, values);
        } catch (SQLiteException e) {
            e.printStackTrace();
            Logger.error(TAG, "Error in getJobTimerClearsOfCombine: " + e.getLocalizedMessage());
        }catch (Exception e)
        {
            e.printStackTrace();
        }
        Logger.debug(TAG, "in addJobTimerClear. rowIDOfNewlyInsertedRow: " + rowIDOfNewlyInsertedRow);
        return rowIDOfNewlyInsertedRow;
    }

    /**
     * Eight columns are written and j_t_clear_id is not, so the row id is left to the database.
     */
    public ContentValues toContentValues(JobTimerClear data) {
        ContentValues values = new ContentValues();
        values.put("alert_id", data.getAlertId());
        values.put("j_t_cleared_at_time", data.getClearedAtTime());
        values.put("date", data.getDate());
        values.put("time", data.getTime());
        values.put("machine_id", data.getMachineId());
        values.put("machine_name", data.getMachineName());
        values.put("tele_device_no", data.getTeleDeviceNo());
        values.put("unix_time", data.getUnixTime());
        return values;
    }

    /**
     * Reads the current row only. Returns null for a null or empty cursor. Builds a
     * JobTimerClear.
     */
    public JobTimerClear fromCursor(Cursor cursor) {
        JobTimerClear entry = null;
        if (cursor != null && cursor.getCount() > 0) {
            entry = new JobTimerClear();

            // Every column is looked up by name, so the cursor must carry all nine columns read
            // here.
            entry.setClearId(cursor.getInt(cursor.getColumnIndex("j_t_clear_id")));
            entry.setClearedAtTime(cursor.getString(cursor.getColumnIndex("j_t_cleared_at_time")));
            entry.setAlertId(cursor.getInt(cursor.getColumnIndex("alert_id")));
            entry.setDate(cursor.getString(cursor.getColumnIndex("date")));
            entry.setTime(cursor.getString(cursor.getColumnIndex("time")));
            entry.setMachineId(cursor.getInt(cursor.getColumnIndex("machine_id")));
            entry.setMachineName(cursor.getString(cursor.getColumnIndex("machine_name")));
            entry.setTeleDeviceNo(cursor.getString(cursor.getColumnIndex("tele_device_no")));
            entry.setUnixTime(cursor.getLong(cursor.getColumnIndex("unix_time")));
        }

        return entry;
    }
}
