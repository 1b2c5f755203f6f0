package app.database;

import app.model.AlertRecord;
import app.model.Machine;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Contract for looking up, grouping, deduplicating and creating AlertRecord rows for one machine.
 * Only signatures are declared here, so every behaviour, including null and empty results, is set
 * by subclasses.
 */
public abstract class JobTimerClearRepository {

    public abstract HashMap<String, AlertRecord> mapByKey(Machine machine);

    public abstract ArrayList<AlertRecord> findByMachine(Machine machine, String key);

    public abstract int countByMachine(Machine machine, String key);

    public abstract String lookupName(String key, String tag);

    public abstract ArrayList<AlertRecord> dedupe(ArrayList<AlertRecord> rows);

    public abstract ArrayList<AlertRecord> findAll(Machine machine);

    public abstract HashMap<String, ArrayList<AlertRecord>> groupByKey(Machine machine);

    public abstract AlertRecord createCombined(Machine machine, String key, String reason, double longitude, double latitude, long status, String machineId, String tag);

    public abstract long insertRecord(AlertRecord record);
}
