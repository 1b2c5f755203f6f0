package app.database;

import android.content.Context;

/**
 * Tractor locations, table "machine_location" (machine_id, machine_name). The name is kept from
 * the callers, which use it for tractors.
 */
public class CombineLocationDao extends LocationDao {

    public static CombineLocationDao instance;

    public static synchronized CombineLocationDao getInstance(Context context) {
        if (appContext == null) {
            appContext = context;
        }
        if (instance == null) {
            instance = new CombineLocationDao();
        }
        return instance;
    }

    @Override
    protected String getTableName() {
        return "machine_location";
    }

    @Override
    protected String getMachineIdColumn() {
        return "machine_id";
    }

    @Override
    protected String getMachineNameColumn() {
        return "machine_name";
    }
}
