/*
 * Reads and writes job timer clear rows of the job_timer_clear table through DbHelper, from one
 * lazily created instance whose context getInstance must store first. queryByMachine maps each row
 * with fromCursor, and insert maps a record with toContentValues. When either throws an
 * SQLiteException, ensureTable checks sqlite_master and, if the table is absent, creates it with
 * createTable; the failing call still returns null or -1, and only later calls find the table.
 * createTable and ensureTable use the dbHelper field, which queryByMachine and insert assign
 * before they touch the database.
 */
package app.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;

import app.model.Machine;
import app.util.Logger;

import java.util.ArrayList;

public class TractorJobTimerClearStore extends JobTimerClearStore {

    public static final String TAG = "i";
    public static Context appContext;
    public static TractorJobTimerClearStore instance;
    public DbHelper dbHelper;
    /**
     * The nine columns requested by queryByMachine; they match those fromCursor reads and those
     * createTable defines, so a column added to one place must be added to all three.
     */
    public static final String[] COLUMNS = {
            "j_t_clear_id",
            "j_t_cleared_at_time",
            "alert_id",
            "machine_id",
            "machine_name",
            "tele_device_no",
            "date",
            "time",
            "unix_time"
    };

    /**
     * Keeps the first non-null context; synchronized so concurrent first calls build only one
     * instance.
     */
    public static synchronized TractorJobTimerClearStore getInstance(Context context) {
        if (appContext == null) {
            appContext = context;
        }
        if (instance == null) {
            instance = new TractorJobTimerClearStore();
        }
        return instance;
    }

    @Override
    public ArrayList<JobTimerClear> queryByMachine(Machine machine) {
        Cursor cursor = null;
        ArrayList<JobTimerClear> entries = null;
        try {
            dbHelper = DbHelper.getInstance(appContext);
            cursor = dbHelper.query("job_timer_clear",
                    COLUMNS,
                    "machine_id = ? ",
                    new String[]{String.valueOf(machine.getId())},
                    null,
                    null,
                    null);

            // The list exists only once a row is found, so no match and an error both return null.
            if (cursor.moveToFirst()) {
                entries = new ArrayList<>();
                do {
                    JobTimerClear entry = fromCursor(cursor);
                    entries.add(entry);
                } while (cursor.moveToNext());
            }
        } catch (SQLiteException e) {
            e.printStackTrace();
            Logger.error(TAG, "Error in getJobTimerClearsOfTractor: " + e.getLocalizedMessage());
            // Runs after the failure is logged; if the table was missing it is created, but this
            // call still returns null.
            ensureTable();
        }catch (Exception e)
        {
            e.printStackTrace();
        }
        finally {
            // Closes the cursor on every path, including after an exception.
            if (cursor != null && !cursor.isClosed())
                cursor.close();
        }

        return entries;
    }

    /**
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
            rowIDOfNewlyInsertedRow = dbHelper.insert("job_timer_clear", null, values);
        } catch (SQLiteException e) {
            e.printStackTrace();
            Logger.error(TAG, "Error in getJobTimerClearsOfTractor: " + e.getLocalizedMessage());
            // Creates a missing table so a later insert can succeed; this one still returns -1.
            ensureTable();
        }catch (Exception e)
        {
            e.printStackTrace();
        }
        Logger.debug(TAG, "in addJobTimerClear. rowIDOfNewlyInsertedRow: " + rowIDOfNewlyInsertedRow);
        return rowIDOfNewlyInsertedRow;
    }

    /**
     * j_t_clear_id is left out, so its AUTOINCREMENT primary key gives each inserted row a new id.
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
     * Reads only the current row and returns null for a null or empty cursor.
     */
    public JobTimerClear fromCursor(Cursor cursor) {
        JobTimerClear entry = null;
        if (cursor != null && cursor.getCount()>0) {
            // Builds a JobTimerClear, as the combine store does.
            entry = new JobTimerClear();

            // Each column is found by name, so the cursor must carry all the columns in COLUMNS.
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

    /**
     * Uses the dbHelper field, so a prior queryByMachine or insert must have set it.
     */
    public final void createTable()
    {
        // A plain CREATE TABLE fails when the table already exists, which is why ensureTable only
        // calls this after finding no entry in sqlite_master.
        dbHelper.execSQL("CREATE TABLE job_timer_clear ( j_t_clear_id INTEGER  PRIMARY KEY  AUTOINCREMENT  , j_t_cleared_at_time INTEGER  , alert_id INTEGER  , machine_id INTEGER  , machine_name TEXT  , tele_device_no TEXT  , date TEXT  , time TEXT  , unix_time REAL  ) ");
        Logger.debug(TAG, "in createJobTimerTable. table created");
    }

    // Creates the table when sqlite_master has no entry for it.
    public final void ensureTable() {
        Logger.debug(TAG, "in handleSqlException");

        try {
            // The table name is bound as an argument, and the query returns one row if the table
            // exists and none if it does not.
            Cursor cur = dbHelper.rawQuery("SELECT name FROM sqlite_master WHERE type='table' AND name  = ? ",
                    new String[]{"job_timer_clear"});
            // A null cursor is treated as a missing table too.
            boolean missing = cur == null || cur.getCount() == 0;
            // Closed before createTable runs, so no open cursor is left behind.
            DbHelper.closeCursor(cur);
            if (missing) {
                Logger.debug(TAG, "in catch. cursor "+cur+"..Creating JobTimerTable");
                createTable();
            }
        } catch (Exception e) {
            // An error while checking or creating is only printed, so the caller keeps its own
            // null or -1 result.
            e.printStackTrace();
        }
    }
}
