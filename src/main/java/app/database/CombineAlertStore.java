package app.database;

import android.content.Context;

import app.model.AlertRecord;
import app.model.CombineAlert;

/**
 * Combine alerts, table "alert_combine" (combine_id; no machine_name, latitude or longitude
 * columns). The SQL is JobTimerClearRepository's, shared with TractorAlertStore ("alert").
 */
public class CombineAlertStore extends JobTimerClearRepository {

    public static CombineAlertStore instance;

    /**
     * Lazily creates the single instance under the class lock. The first context passed (to this
     * or the tractor store) is kept.
     */
    public static synchronized CombineAlertStore getInstance(Context context) {
        if (appContext == null) {
            appContext = context;
        }
        if (instance == null) {
            instance = new CombineAlertStore();
        }
        return instance;
    }

    @Override
    protected String getTableName() {
        return "alert_combine";
    }

    @Override
    protected String getIdColumn() {
        return "combine_id";
    }

    @Override
    protected AlertRecord newAlert() {
        return new CombineAlert();
    }
}
