/*
 * Binds the acreage SQL in AcreageDao2 to the combine table. getInstance lazily builds one
 * instance under the class lock.
 */
package app.database;

import android.content.Context;

/**
 * Combine acreage reports, table "acreage_report_combine" (acre_cumulative, combine_id; no
 * machine name column).
 */
public class CombineAcreageDao extends AcreageDao2 {

    public static CombineAcreageDao instance;

    public static synchronized CombineAcreageDao getInstance(Context context) {
        if (appContext == null) {
            appContext = context;
        }
        if (instance == null) {
            instance = new CombineAcreageDao();
        }
        return instance;
    }

    @Override
    protected String getTableName() {
        return "acreage_report_combine";
    }

    @Override
    protected String getCumulativeColumn() {
        return "acre_cumulative";
    }

    @Override
    protected String getMachineIdColumn() {
        return "combine_id";
    }

    @Override
    protected String getMachineNameColumn() {
        return null;
    }
}
