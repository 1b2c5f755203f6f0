package app.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import app.model.AlertRecord;
import app.model.LocalizedStrings;

/**
 * Tractor alerts, table "alert" (machine_id, machine_name, latitude, longitude). The SQL is
 * JobTimerClearRepository's, shared with CombineAlertStore ("alert_combine").
 */
public class TractorAlertStore extends JobTimerClearRepository {

    /**
     * Header labels of the export's alert columns after "Sr No".
     */
    public static String[] COLUMN_NAMES = {"Alert Type", "Time", "Hour Meter", "Status"};

    public static TractorAlertStore instance;

    /**
     * Lazily creates the single instance under the class lock. The first context passed (to this
     * or the combine store) is kept.
     */
    public static synchronized TractorAlertStore getInstance(Context context) {
        if (appContext == null) {
            appContext = context;
        }
        if (instance == null) {
            instance = new TractorAlertStore();
        }
        return instance;
    }

    @Override
    protected String getTableName() {
        return "alert";
    }

    @Override
    protected String getIdColumn() {
        return "machine_id";
    }

    @Override
    protected AlertRecord newAlert() {
        return new LocalizedStrings();
    }

    /**
     * Adds the columns only the tractor table has: latitude, longitude and machine_name.
     */
    @Override
    public ContentValues toContentValues(AlertRecord alert) {
        ContentValues values = super.toContentValues(alert);
        values.put("latitude", alert.getLatitude());
        values.put("longitude", alert.getLongitude());
        values.put("machine_name", alert.getMachineName());
        return values;
    }

    @Override
    public AlertRecord cursorToAlert(Cursor cursor) {
        AlertRecord alert = super.cursorToAlert(cursor);
        alert.setLatitude(cursor.getDouble(cursor.getColumnIndex("latitude")));
        alert.setLongitude(cursor.getDouble(cursor.getColumnIndex("longitude")));
        alert.setMachineName(cursor.getString(cursor.getColumnIndex("machine_name")));
        return alert;
    }
}
