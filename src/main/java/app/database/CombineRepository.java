package app.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import app.model.CombineMachine;
import app.model.Machine;

/**
 * Combines, table "Combine" (combine_id, combine_name). Only this table has the threshing values,
 * the combine type and the header width; it has no latitude/longitude.
 */
public class CombineRepository extends LocationCache {

    public static CombineRepository instance;

    /**
     * Lazily creates the single instance under the class lock. The first context passed (to this
     * or the tractor repository) is kept.
     */
    public static synchronized CombineRepository getInstance(Context context) {
        if (appContext == null) {
            appContext = context;
        }
        if (instance == null) {
            instance = new CombineRepository();
        }
        return instance;
    }

    @Override
    protected String getTableName() {
        return "Combine";
    }

    @Override
    protected String getIdColumn() {
        return "combine_id";
    }

    @Override
    protected String getNameColumn() {
        return "combine_name";
    }

    @Override
    protected Machine newMachine() {
        return new CombineMachine();
    }

    @Override
    protected void putKindValues(ContentValues values, Machine machine) {
        values.put("threshing_rpm", machine.getThrRpm());
        values.put("threshing_hours", machine.getThrHrs());
        values.put("combine_type", machine.getCombineType());
        values.put("header_width", machine.getHeaderWidth());
    }

    @Override
    protected void readKindValues(Cursor cursor, Machine machine) {
        machine.setThreshingRpm(cursor.getString(cursor.getColumnIndex("threshing_rpm")));
        machine.setThreshingHours(cursor.getString(cursor.getColumnIndex("threshing_hours")));
        machine.setCombineType(cursor.getString(cursor.getColumnIndex("combine_type")));
        machine.setHeaderWidth(cursor.getString(cursor.getColumnIndex("header_width")));
    }

    @Override
    public CombineMachine findByTeleDevNo(String teleDevNo) {
        return (CombineMachine) super.findByTeleDevNo(teleDevNo);
    }

    public CombineMachine findCombineByName(String name) {
        return (CombineMachine) findOneByName(name);
    }

    /**
     * @return row id of the new combine, or -1 when its name or number is already used or missing
     */
    public long insertCombine(CombineMachine machine) {
        return insertRow(machine);
    }

    public Machine getCombineById(int id) {
        return findOneById(id);
    }
}
