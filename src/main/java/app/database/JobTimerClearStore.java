/*
 * Declares the per-machine query and insert that each job timer clear store implements.
 */
package app.database;

import app.model.Machine;

import java.util.ArrayList;

public abstract class JobTimerClearStore {
    public abstract ArrayList<JobTimerClear> queryByMachine(Machine machine);

    public abstract long insert(JobTimerClear record);
}
