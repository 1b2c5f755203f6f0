package app.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import app.model.Machine;
import app.model.TractorMachine;

/**
 * Tractors, table "machine" (machine_id, machine_name). Only this table keeps the last known
 * latitude/longitude of the machine.
 */
public class TractorRepository extends LocationCache {

    public static TractorRepository instance;

    /**
     * Lazily creates the single instance under the class lock. The first context passed (to this
     * or the combine repository) is kept.
     */
    public static synchronized TractorRepository getInstance(Context context) {
        if (appContext == null) {
            appContext = context;
        }
        if (instance == null) {
            instance = new TractorRepository();
        }
        return instance;
    }

    @Override
    protected String getTableName() {
        return "machine";
    }

    @Override
    protected String getIdColumn() {
        return "machine_id";
    }

    @Override
    protected String getNameColumn() {
        return "machine_name";
    }

    @Override
    protected Machine newMachine() {
        return new TractorMachine();
    }

    @Override
    protected void putKindValues(ContentValues values, Machine machine) {
        values.put("latitude", machine.getLatitude());
        values.put("longitude", machine.getLongitude());
    }

    @Override
    protected void readKindValues(Cursor cursor, Machine machine) {
        machine.setLatitude(cursor.getDouble(cursor.getColumnIndex("latitude")));
        machine.setLongitude(cursor.getDouble(cursor.getColumnIndex("longitude")));
    }

    @Override
    public TractorMachine findByTeleDevNo(String teleDevNo) {
        return (TractorMachine) super.findByTeleDevNo(teleDevNo);
    }

    public TractorMachine getMachineByName(String name) {
        return (TractorMachine) findOneByName(name);
    }

    /**
     * @return row id of the new tractor, or -1 when its name or number is already used
     */
    public long insertMachine(TractorMachine machine) {
        return insertRow(machine);
    }

    public Machine getTractorById(int id) {
        return findOneById(id);
    }
}
