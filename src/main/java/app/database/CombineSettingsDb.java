/*
 * Supplies LocationDao with the combine table name and its capitalised id and name columns.
 * getInstance lazily builds one instance.
 */
package app.database;

import android.content.Context;

/**
 * Combine locations, table "combine_location" (Combine_id, Combine_name).
 */
public class CombineSettingsDb extends LocationDao {

    public static CombineSettingsDb instance;

    public static synchronized CombineSettingsDb getInstance(Context context) {
        // appContext is set only while it is still null, so a context passed in a later call is
        // ignored.
        if (appContext == null) {
            appContext = context;
        }
        if (instance == null) {
            instance = new CombineSettingsDb();
        }
        return instance;
    }

    @Override
    protected String getTableName() {
        return "combine_location";
    }

    @Override
    protected String getMachineIdColumn() {
        return "Combine_id";
    }

    @Override
    protected String getMachineNameColumn() {
        return "Combine_name";
    }
}
