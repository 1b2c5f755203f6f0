/*
 * Points the acreage SQL in AcreageDao2 at the tractor table by returning its table and column
 * names. getInstance hands out one lazily built instance.
 */
package app.database;

import android.content.Context;

/**
 * Tractor acreage reports, table "acerage_report" (acre_cummulative, machine_id, machine_name).
 */
public class AcreageDao extends AcreageDao2 {

    public static AcreageDao instance;

    public static synchronized AcreageDao getInstance(Context context) {
        // appContext is a static of AcreageDao2 shared with CombineAcreageDao, so whichever
        // subclass is asked first fixes the context for both.
        if (appContext == null) {
            appContext = context;
        }
        if (instance == null) {
            instance = new AcreageDao();
        }
        return instance;
    }

    @Override
    protected String getTableName() {
        return "acerage_report";
    }

    @Override
    protected String getCumulativeColumn() {
        return "acre_cummulative";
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
