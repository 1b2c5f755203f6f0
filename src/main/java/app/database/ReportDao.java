/*
 * Abstract contract for the engine-utilization report store: lookup by id or by machine and date,
 * plus insert and update.
 */
package app.database;

import app.model.EngineUtiReport;
import app.model.Machine;

public abstract class ReportDao {

    abstract public EngineUtiReport findById(String id);

    abstract public EngineUtiReport findByCombineAndDate(Machine combine, String todayDate);

    abstract public long insert(EngineUtiReport tractor) ;

    abstract public int update(EngineUtiReport tractor) ;

}
