package app.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.util.Logger;

/**
 * Holds the one writable connection to "e_t_db" (opened through TelemetryDatabaseHelper) and
 * passes every call straight on to SQLiteDatabase. The stores fetch it through getInstance on
 * each call.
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
}
