/*
 * Binds the shared work-report SQL of WorkReportSource to the tractor table. Each hook names the
 * table or its machine id column, adds the latitude, longitude and machine_name columns, or picks
 * fuel level as the fifth export column. The base queries use the appContext that getInstance
 * stores.
 */
package app.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import app.model.WorkRecord;

/**
 * Tractor work reports, table "work_report" (machine_id, machine_name, latitude, longitude).
 */
public class TractorWorkStore extends WorkReportSource {

    public static TractorWorkStore instance;

    /**
     * appContext is a static of WorkReportSource, so the first context passed to either subclass
     * is the one kept. The class lock makes two concurrent first calls still build one instance.
     */
    public static synchronized TractorWorkStore getInstance(Context context) {
        if (appContext == null) {
            appContext = context;
        }
        if (instance == null) {
            instance = new TractorWorkStore();
        }
        return instance;
    }

    @Override
    protected String getTableName() {
        return "work_report";
    }

    @Override
    protected String getMachineIdColumn() {
        return "machine_id";
    }

    /**
     * fuel_level is already written by toContentValues, so only these three columns are
     * tractor-only.
     */
    @Override
    protected void putKindValues(ContentValues values, WorkRecord record) {
        values.put("latitude", record.getLatitude());
        values.put("longitude", record.getLongitude());
        values.put("machine_name", record.getMachineName());
    }

    @Override
    protected void readKindValues(Cursor cursor, WorkRecord record) {
        record.setLatitude(cursor.getDouble(cursor.getColumnIndex("latitude")));
        record.setLongitude(cursor.getDouble(cursor.getColumnIndex("longitude")));
        record.setMachineName(cursor.getString(cursor.getColumnIndex("machine_name")));
    }

    @Override
    protected String getExportValue(WorkRecord record) {
        return record.getFuelLevel();
    }
}
