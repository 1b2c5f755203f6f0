package app.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import app.model.Machine;
import app.util.DateUtils;
import app.util.Logger;
import app.util.ReportExporter;

/**
 * Holds the one writable connection to "e_t_db" (opened through TelemetryDatabaseHelper) and
 * passes every call straight on to SQLiteDatabase. The stores fetch it through getInstance on
 * each call. The static helpers hold the queries, inserts and deletes the stores share: each
 * fetches the connection itself, closes its cursor and catches its exceptions.
 */
public class DbHelper {

    public static final String TAG = DbHelper.class.getSimpleName();

    public static DbHelper instance;

    public SQLiteDatabase database;

    public DbHelper(SQLiteDatabase database) {
        this.database = database;
    }

    /**
     * Opens the database on the first call, with the application context, so the connection
     * does not hold on to an activity. Later calls return the same connection.
     */
    public static synchronized DbHelper getInstance(Context context) {
        if (instance == null) {
            instance = new DbHelper(new TelemetryDatabaseHelper(context.getApplicationContext()).getWritableDatabase());
            Logger.info(TAG, "in getInstance. database opened");
        }
        return instance;
    }

    public Cursor query(String table, String[] columns, String selection, String[] selectionArgs,
                        String groupBy, String having, String orderBy) {
        return database.query(table, columns, selection, selectionArgs, groupBy, having, orderBy);
    }

    /**
     * limit is SQL text, e.g. "1" or "offset,count".
     */
    public Cursor query(String table, String[] columns, String selection, String[] selectionArgs,
                        String groupBy, String having, String orderBy, String limit) {
        return database.query(table, columns, selection, selectionArgs, groupBy, having, orderBy, limit);
    }

    /**
     * Returns the new row id, or -1 when the row was rejected (e.g. a unique conflict).
     */
    public long insert(String table, String nullColumnHack, ContentValues values) {
        return database.insert(table, nullColumnHack, values);
    }

    public int update(String table, ContentValues values, String whereClause, String[] whereArgs) {
        return database.update(table, values, whereClause, whereArgs);
    }

    public int delete(String table, String whereClause, String[] whereArgs) {
        return database.delete(table, whereClause, whereArgs);
    }

    public void execSQL(String sql) {
        database.execSQL(sql);
    }

    public Cursor rawQuery(String sql, String[] selectionArgs) {
        return database.rawQuery(sql, selectionArgs);
    }

    /**
     * Reads the cursor's current row into an object.
     */
    public interface RowReader<T> {
        T read(Cursor cursor);
    }

    /**
     * The first row of the query, read by the reader; null when no row matches or on an error.
     */
    public static <T> T queryFirst(Context context, String table, String[] columns, String selection,
                                   String[] selectionArgs, String orderBy, String limit, RowReader<T> reader) {
        Cursor cursor = null;
        T row = null;
        try {
            cursor = getInstance(context).query(table, columns, selection, selectionArgs, null, null, orderBy, limit);
            if (cursor.moveToFirst()) {
                row = reader.read(cursor);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeCursor(cursor);
        }
        return row;
    }

    /**
     * Every row of the query in the given order, read by the reader; null when no row matches. An
     * error keeps the rows read before it.
     */
    public static <T> ArrayList<T> queryAll(Context context, String table, String[] columns, String selection,
                                            String[] selectionArgs, String orderBy, RowReader<T> reader) {
        Cursor cursor = null;
        ArrayList<T> rows = null;
        try {
            cursor = getInstance(context).query(table, columns, selection, selectionArgs, null, null, orderBy);
            if (cursor.moveToFirst()) {
                rows = new ArrayList<>();
                do {
                    rows.add(reader.read(cursor));
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeCursor(cursor);
        }
        return rows;
    }

    /**
     * Groups the machine's rows (idColumn = its id) with unix_time strictly below the cutoff by the
     * text of dateColumn, oldest first. Also moves ReportExporter.oldestDataDate back to the
     * earliest date seen, logging under tag.
     */
    public static <T> LinkedHashMap<String, ArrayList<T>> groupBeforeUnixTime(Context context, String tag, String table,
                                                                           String idColumn, String dateColumn,
                                                                           Machine machine, long unixTime,
                                                                           RowReader<T> reader) {
        Cursor cursor = null;
        LinkedHashMap<String, ArrayList<T>> linkedHashMap = new LinkedHashMap<>();
        try {
            cursor = getInstance(context).query(table, null,
                    idColumn + " = ?  and unix_time < ? ",
                    new String[]{String.valueOf(machine.getId()), String.valueOf(unixTime)},
                    null,
                    null,
                    "unix_time ASC ");

            if (cursor.moveToFirst()) {
                do {
                    T row = reader.read(cursor);
                    String reportDate = cursor.getString(cursor.getColumnIndex(dateColumn));
                    ArrayList<T> rowList = linkedHashMap.get(reportDate);
                    if (rowList == null) {
                        rowList = new ArrayList<>();
                        linkedHashMap.put(reportDate, rowList);

                        // remember the oldest report date for the exporter; it only moves earlier
                        String oldestDataDate = ReportExporter.getInstance(context).oldestDataDate;
                        if (oldestDataDate == null || DateUtils.isFirstDateAfter(oldestDataDate, reportDate)) {
                            ReportExporter.getInstance(context).oldestDataDate = reportDate;
                            Logger.info(tag, "oldest date set: " + reportDate);
                        }
                    }
                    rowList.add(row);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeCursor(cursor);
        }
        return linkedHashMap;
    }

    /**
     * Builds the column values of a row (a store's toContentValues).
     */
    public interface RowWriter<T> {
        ContentValues write(T row);
    }

    /**
     * Inserts the row with the values the writer builds; returns the new row id, or -1 when the
     * row was rejected or on an error (also one while building the values).
     */
    public static <T> long insertRow(Context context, String table, T row, RowWriter<T> writer) {
        long insertId = -1;
        try {
            insertId = getInstance(context).insert(table, null, writer.write(row));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return insertId;
    }

    /**
     * Deletes the matching rows; returns the number deleted, or -1 on an error.
     */
    public static int deleteRows(Context context, String table, String whereClause, String[] whereArgs) {
        int i = -1;
        try {
            i = getInstance(context).delete(table, whereClause, whereArgs);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return i;
    }

    /**
     * Deletes the rows of every machine whose unix_time is strictly below the given absolute unix
     * time; returns the number deleted, or -1 on an error.
     */
    public static int deleteOlderThan(Context context, String table, long unixTime) {
        return deleteRows(context, table, "unix_time < ? ", new String[]{String.valueOf(unixTime)});
    }

    /**
     * Deletes the machine's rows (idColumn = its id) whose unix_time is strictly below the given
     * absolute unix time; returns the number deleted, or -1 on an error.
     */
    public static int deleteOlderThan(Context context, String table, String idColumn, Machine machine, long unixTime) {
        return deleteRows(context, table, idColumn + " = ? and unix_time < ? ",
                new String[]{String.valueOf(machine.getId()), String.valueOf(unixTime)});
    }

    /**
     * Closes the cursor unless it is null or already closed.
     */
    public static void closeCursor(Cursor cursor) {
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
    }
}
