package app.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.wellatec.jdlinkmobile.R;

import app.model.AlertRecord;
import app.model.Machine;
import app.util.DateUtils;
import app.util.Logger;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Contract for looking up, grouping, deduplicating and creating AlertRecord rows for one machine,
 * with the SQL shared by the tractor table "alert" (TractorAlertStore) and the combine table
 * "alert_combine" (CombineAlertStore). Subclasses supply the table, the machine id column, the
 * alert object and the columns only their table has. Queries return an empty collection when
 * nothing matches; every method catches its exceptions and returns null or -1.
 */
public abstract class JobTimerClearRepository {

    /**
     * Set by the first getInstance call of either subclass; contexts passed later are ignored.
     */
    public static Context appContext;

    public DbHelper dbHelper;

    public final String[] projection = null;

    protected abstract String getTableName();

    protected abstract String getIdColumn();

    /**
     * A new, empty alert of the subclass's kind.
     */
    protected abstract AlertRecord newAlert();

    /**
     * The newest alert of each alert type the machine has.
     */
    public HashMap<String, AlertRecord> mapByKey(Machine machine) {
        HashMap<String, AlertRecord> map = null;
        ArrayList<AlertRecord> alerts = query(getIdColumn() + " = ? ",
                new String[]{String.valueOf(machine.getId())});
        if (alerts != null) {
            map = new HashMap<>();
            for (AlertRecord alert : alerts) {
                if (!map.containsKey(alert.getAlertKey())) {
                    map.put(alert.getAlertKey(), alert);
                }
            }
        }
        return map;
    }

    /**
     * All alerts of the type, newest first.
     */
    public ArrayList<AlertRecord> findByMachine(Machine machine, String alertType) {
        return query(getIdColumn() + " = ?  and alert_type = ? ",
                new String[]{String.valueOf(machine.getId()), alertType});
    }

    /**
     * Marks the machine's unseen alerts of the type as seen; returns the number of rows changed.
     */
    public int countByMachine(Machine machine, String alertType) {
        int i = -1;
        try {
            dbHelper = DbHelper.getInstance(appContext);
            ContentValues values = new ContentValues();
            values.put("seen_status", 1);
            i = dbHelper.update(getTableName(), values,
                    getIdColumn() + " = ?  and alert_type = ?  and seen_status = ? ",
                    new String[]{String.valueOf(machine.getId()), alertType, "0"});
        } catch (Exception e) {
            e.printStackTrace();
        }
        Logger.info(getClass().getSimpleName(), "in countByMachine. alerts marked seen: " + i);
        return i;
    }

    /**
     * The value of the column named alertType in the device's newest row where it is set, or
     * null when no row has it.
     */
    public String lookupName(String teleDevNo, String alertType) {
        return DbHelper.queryFirst(appContext, getTableName(), new String[]{alertType},
                "tele_device_no = ?  and " + alertType + " IS NOT NULL ",
                new String[]{teleDevNo},
                "unix_time DESC, alert_id DESC ",
                "1",
                cursor -> cursor.getString(0));
    }

    /**
     * Nothing issues this request (AlertLogActivity); the list is returned unchanged.
     */
    public ArrayList<AlertRecord> dedupe(ArrayList<AlertRecord> alerts) {
        return alerts;
    }

    /**
     * The machine's unseen alerts, newest first.
     */
    public ArrayList<AlertRecord> findAll(Machine machine) {
        return query(getIdColumn() + " = ?  and seen_status = ? ",
                new String[]{String.valueOf(machine.getId()), "0"});
    }

    /**
     * The machine's unseen alerts by alert type, each list newest first.
     */
    public HashMap<String, ArrayList<AlertRecord>> groupByKey(Machine machine) {
        HashMap<String, ArrayList<AlertRecord>> map = null;
        ArrayList<AlertRecord> alerts = findAll(machine);
        if (alerts != null) {
            map = new HashMap<>();
            for (AlertRecord alert : alerts) {
                ArrayList<AlertRecord> typeAlerts = map.get(alert.getAlertKey());
                if (typeAlerts == null) {
                    typeAlerts = new ArrayList<>();
                    map.put(alert.getAlertKey(), typeAlerts);
                }
                typeAlerts.add(alert);
            }
        }
        return map;
    }

    /**
     * A new unseen alert of the machine, of the subclass's kind; value is the alert state
     * ("0"/"1"). The caller sets the alert type and the per-type value.
     */
    public AlertRecord createCombined(Machine machine, String date, String time, double latitude, double longitude,
                                      long timestamp, String hourMeter, String value) {
        AlertRecord alert = null;
        try {
            alert = newAlert();
            alert.setMachineId(machine.getId());
            alert.setMachineName(machine.getName());
            alert.setTeleDevNo(machine.getTeleDevNo());
            alert.setDate(date);
            alert.setTime(time);
            alert.setLatitude(latitude);
            alert.setLongitude(longitude);
            alert.setTimestamp(timestamp);
            alert.setHourMeter(hourMeter);
            alert.setStatusCode("0");
            alert.setAlertState(Integer.parseInt(value));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return alert;
    }

    /**
     * @return row id of the new alert, or -1
     */
    public long insertRecord(AlertRecord alert) {
        return DbHelper.insertRow(appContext, getTableName(), alert, this::toContentValues);
    }

    /**
     * The unseen alerts of each machine (an empty list when it has none).
     */
    public HashMap<Machine, ArrayList<AlertRecord>> mapByMachine(ArrayList<Machine> machines) {
        HashMap<Machine, ArrayList<AlertRecord>> map = new HashMap<>();
        try {
            for (Machine machine : machines) {
                map.put(machine, findAll(machine));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return map;
    }

    public int deleteByMachine(Machine machine) {
        return DbHelper.deleteRows(appContext, getTableName(),
                getIdColumn() + " = ? ",
                new String[]{String.valueOf(machine.getId())});
    }

    /**
     * The number of the machine's unseen alerts, or -1.
     */
    public int countUnseenAlerts(Machine machine) {
        int count = -1;
        Cursor cursor = null;
        try {
            dbHelper = DbHelper.getInstance(appContext);
            cursor = dbHelper.query(getTableName(), new String[]{"alert_id"},
                    getIdColumn() + " = ?  and seen_status = ? ",
                    new String[]{String.valueOf(machine.getId()), "0"},
                    null,
                    null,
                    null);
            count = cursor.getCount();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            DbHelper.closeCursor(cursor);
        }
        return count;
    }

    /**
     * One entry per requested date: null when the date has no alert, otherwise one row per alert
     * in time order: [sr no, label (from typeLabels by alert type), time (12 h), hour meter,
     * status text]. Status is active when the state is 0 for the tamper/presence types and 1 for
     * the others.
     */
    public HashMap<String, String[][]> getAlertsForMachine(Machine machine, HashMap<String, String> typeLabels, String[] dates) {
        HashMap<String, String[][]> map = new HashMap<>(90);
        Cursor cursor = null;
        try {
            dbHelper = DbHelper.getInstance(appContext);
            String activeLabel = appContext.getString(R.string.active_label);
            String inactiveLabel = appContext.getString(R.string.deactivated_label);

            for (String date : dates) {
                cursor = dbHelper.query(getTableName(), projection,
                        getIdColumn() + " = ?  and date = ? ",
                        new String[]{String.valueOf(machine.getId()), date},
                        null,
                        null,
                        "unix_time ASC, alert_id ASC ");

                String[][] alertData = null;
                if (cursor.moveToFirst()) {
                    alertData = new String[cursor.getCount()][5];
                    int rowIndex = 0;
                    do {
                        AlertRecord alert = cursorToAlert(cursor);
                        alertData[rowIndex][0] = String.valueOf(rowIndex + 1);
                        alertData[rowIndex][1] = typeLabels.get(alert.getAlertKey());
                        alertData[rowIndex][2] = DateUtils.formatTime12h(alert.getTime());
                        alertData[rowIndex][3] = alert.getHourMeter();
                        alertData[rowIndex][4] = isActive(alert) ? activeLabel : inactiveLabel;
                        rowIndex++;
                    } while (cursor.moveToNext());
                }
                cursor.close();

                map.put(date, alertData);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            DbHelper.closeCursor(cursor);
        }
        return map;
    }

    /**
     * Tamper/presence alerts are active at state 0, all others at state 1.
     */
    protected boolean isActive(AlertRecord alert) {
        String alertType = alert.getAlertKey();
        if ("vehicle_battery_presence".equalsIgnoreCase(alertType)
                || "sim_cover_tamper".equalsIgnoreCase(alertType)
                || "sim_card_tamper".equalsIgnoreCase(alertType)
                || "gps_antena_tampered".equalsIgnoreCase(alertType)) {
            return alert.getStatus() == 0;
        }
        return alert.getStatus() == 1;
    }

    /**
     * Matching alerts, newest first; an empty list when none match, null on an error.
     */
    protected ArrayList<AlertRecord> query(String selection, String[] args) {
        Cursor cursor = null;
        ArrayList<AlertRecord> alerts = null;
        try {
            dbHelper = DbHelper.getInstance(appContext);
            cursor = dbHelper.query(getTableName(), projection,
                    selection,
                    args,
                    null,
                    null,
                    "unix_time DESC, alert_id DESC ");
            alerts = new ArrayList<>();
            if (cursor.moveToFirst()) {
                do {
                    alerts.add(cursorToAlert(cursor));
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
            alerts = null;
        } finally {
            DbHelper.closeCursor(cursor);
        }
        return alerts;
    }

    /**
     * alert_id is left out, so insert gets a fresh autoincrement id. A null seen status leaves
     * the column to its default 0. The never-set per-type columns are not written.
     */
    public ContentValues toContentValues(AlertRecord alert) {
        ContentValues values = new ContentValues();
        values.put("alert_type", alert.getAlertKey());
        values.put("date", alert.getDate());
        values.put("time", alert.getTime());
        values.put("hour_meter_value", alert.getHourMeter());
        values.put("alert_status", alert.getStatus());
        values.put(getIdColumn(), alert.getMachineId());
        values.put("tele_device_no", alert.getTeleDevNo());
        values.put("unix_time", alert.getTimestamp());
        if (alert.getSeenStatus() != null) {
            values.put("seen_status", alert.getSeenStatus());
        }
        values.put("vehicle_battery_presence", alert.getBatteryPresence());
        values.put("sim_cover_tamper", alert.getSimCoverTamper());
        values.put("sim_card_tamper", alert.getSimCardTamper());
        values.put("gps_antena_tampered", alert.getGpsAntennaTampered());
        values.put("battery_charge_error", alert.getBatteryChargeError());
        values.put("engine_oil_pressure_low", alert.getEnginePressureLow());
        values.put("air_filter_restrict", alert.getAirFilterRestrict());
        values.put("engine_coolant_temperature_high", alert.getEngineCoolantTempHigh());
        values.put("low_fuel_level", alert.getLowFuelLevel());
        values.put("service_due", alert.getServiceDue());
        return values;
    }

    /**
     * Reads the current row, so the caller must position the cursor first.
     */
    public AlertRecord cursorToAlert(Cursor cursor) {
        AlertRecord alert = newAlert();
        alert.setAlertKey(cursor.getString(cursor.getColumnIndex("alert_type")));
        alert.setDate(cursor.getString(cursor.getColumnIndex("date")));
        alert.setTime(cursor.getString(cursor.getColumnIndex("time")));
        alert.setHourMeter(cursor.getString(cursor.getColumnIndex("hour_meter_value")));
        alert.setAlertState(cursor.getInt(cursor.getColumnIndex("alert_status")));
        alert.setMachineId(cursor.getInt(cursor.getColumnIndex(getIdColumn())));
        alert.setTeleDevNo(cursor.getString(cursor.getColumnIndex("tele_device_no")));
        alert.setTimestamp(cursor.getLong(cursor.getColumnIndex("unix_time")));
        alert.setStatusCode(cursor.getString(cursor.getColumnIndex("seen_status")));
        alert.setBatteryPresence(cursor.getString(cursor.getColumnIndex("vehicle_battery_presence")));
        alert.setSimCoverTamper(cursor.getString(cursor.getColumnIndex("sim_cover_tamper")));
        alert.setSimCardTamper(cursor.getString(cursor.getColumnIndex("sim_card_tamper")));
        alert.setGpsAntennaTampered(cursor.getString(cursor.getColumnIndex("gps_antena_tampered")));
        alert.setBatteryChargeError(cursor.getString(cursor.getColumnIndex("battery_charge_error")));
        alert.setEnginePressureLow(cursor.getString(cursor.getColumnIndex("engine_oil_pressure_low")));
        alert.setAirFilterRestrict(cursor.getString(cursor.getColumnIndex("air_filter_restrict")));
        alert.setEngineCoolantTempHigh(cursor.getString(cursor.getColumnIndex("engine_coolant_temperature_high")));
        alert.setLowFuelLevel(cursor.getString(cursor.getColumnIndex("low_fuel_level")));
        alert.setServiceDue(cursor.getString(cursor.getColumnIndex("service_due")));
        return alert;
    }
}
