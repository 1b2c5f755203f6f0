/*
 * Calls the app.database stores directly on a fresh database, as the SMS parsing, the add/update
 * screens and the export use them. Before each test, one tractor and one combine are added. The
 * tests cover separate tractor and combine tables, refusal of duplicate names and numbers, storing
 * alerts and marking them seen, finding and updating engine reports by day, location ordering,
 * job-timer clears linked to alerts, and the 90-day grouped query used by the export, which also
 * sets ReportExporter.oldestDataDate. The helpers build records with the fields those callers
 * fill.
 */
package com.wellatec.jdlinkmobile;

import android.content.Context;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;

import app.database.CombineAlertStore;
import app.database.CombineJobTimerClearStore;
import app.database.CombineLocationDao;
import app.database.CombineRepository;
import app.database.CombineSettingsDb;
import app.database.EngineUtilizationReportDao;
import app.database.JobTimerClear;
import app.database.JobTimerClearRepository;
import app.database.TractorAlertStore;
import app.database.TractorDataRepository;
import app.database.TractorJobTimerClearStore;
import app.database.TractorRepository;
import app.model.AlertRecord;
import app.model.CombineMachine;
import app.model.DateTimeRecord;
import app.model.EngineUtiReport;
import app.model.Machine;
import app.model.TractorMachine;
import app.util.DateUtils;
import app.util.ReportExporter;

import static com.wellatec.jdlinkmobile.ExportTest.daysAgo;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The database stores, called as the SMS parsers (SmsMessageProcessor), the add/update screens and
 * the auto export (ReportExporter) call them.
 */
@RunWith(RobolectricTestRunner.class)
public class DatabaseStoresTest {

    /**
     * A day string in the stores' date format, used for every record unless a test names another
     * day.
     */
    private static final String DATE = "15012025";

    private Context context;
    private TractorMachine tractor;
    private CombineMachine combine;

    /** A fresh install, then a tractor and a combine added as the add screens do. */
    @Before
    public void addATractorAndACombine() {
        context = RuntimeEnvironment.getApplication();
        TestState.reset();
        tractor = TestState.addTractor("Field one", "9876543210");
        combine = TestState.addCombine("Harvester", "9123456780");
    }

    @Test
    public void tractorAndCombineAreFoundByNumberEachInItsOwnTable() {
        // Each machine is the first in its own table, so both get the same id; the lookups below
        // show that the shared id never crosses tables.
        assertEquals(tractor.getId(), combine.getId());

        TractorMachine foundTractor = TractorRepository.getInstance(context).findByTeleDevNo("9876543210");
        CombineMachine foundCombine = CombineRepository.getInstance(context).findByTeleDevNo("9123456780");
        assertEquals("Field one", foundTractor.getName());
        assertEquals("Harvester", foundCombine.getName());
        assertEquals("314R", foundCombine.getCombineType());
        // A device number is found only in the table of the machine that owns it.
        assertNull(TractorRepository.getInstance(context).findByTeleDevNo("9123456780"));
        assertNull(CombineRepository.getInstance(context).findByTeleDevNo("9876543210"));

        // a Q2 reply saved on the combine leaves the tractor with the same id alone
        foundCombine.setQFlag(1);
        // The update reports one row changed, and the tractor with the same id keeps QFlag 0.
        assertEquals(1, CombineRepository.getInstance(context).update(foundCombine));
        assertEquals(1, CombineRepository.getInstance(context).findByTeleDevNo("9123456780").getQFlag());
        assertEquals(0, TractorRepository.getInstance(context).findByTeleDevNo("9876543210").getQFlag());
    }

    @Test
    public void aUsedNameOrNumberIsRefusedOnAddAndUpdate() {
        TractorRepository tractors = TractorRepository.getInstance(context);
        // A duplicate name and a duplicate number are each refused with -1; only an unused name
        // together with an unused number gets a positive id.
        assertEquals(-1, tractors.insertMachine(tractor("Field one", "9000000001")));
        assertEquals(-1, tractors.insertMachine(tractor("Field two", "9876543210")));
        assertTrue(tractors.insertMachine(tractor("Field two", "9000000002")) > 0);

        TractorMachine second = tractors.getMachineByName("Field two");
        second.setName("Field one");
        // An update that would reuse another tractor's name or number changes fewer than one row;
        // the lookup after the second attempt shows that the number stayed as stored.
        assertTrue(tractors.update(second) < 1);
        second.setName("Field two");
        second.setTele_device_number("9876543210");
        assertTrue(tractors.update(second) < 1);
        assertEquals("9000000002", tractors.getMachineByName("Field two").getTeleDevNo());

        CombineMachine noNumber = new CombineMachine();
        noNumber.setName("No number");
        // A combine with no device number is refused with -1.
        assertEquals(-1, CombineRepository.getInstance(context).insertCombine(noNumber));
    }

    @Test
    public void anAlertIsStoredLookedUpGroupedByTypeAndMarkedSeen() {
        JobTimerClearRepository alerts = TractorAlertStore.getInstance(context);
        String oilLow = "engine_oil_pressure_low";
        assertNull(alerts.lookupName("9876543210", oilLow));

        // The tractor gets two oil-pressure alerts (value 1, then 0) and one service alert; the
        // combine gets its own oil alert in a separate store.
        assertTrue(storeAlert(alerts, tractor, oilLow, "120000", "1") > 0);
        storeAlert(alerts, tractor, oilLow, "130000", "0");
        storeAlert(alerts, tractor, "service_due", "125000", "1");
        storeAlert(CombineAlertStore.getInstance(context), combine, oilLow, "140000", "1");

        // lookupName returns the value of the 130000 alert, which was stored second and is later
        // in the day, so it gives "0".
        assertEquals("0", alerts.lookupName("9876543210", oilLow));
        assertEquals("1", CombineAlertStore.getInstance(context).lookupName("9123456780", oilLow));

        HashMap<String, ArrayList<AlertRecord>> unseen = alerts.groupByKey(tractor);
        assertEquals(2, unseen.size());
        // Unseen alerts are grouped by key with the newest time first.
        assertEquals(Arrays.asList("130000", "120000"), times(unseen.get(oilLow)));
        assertEquals(0, alerts.mapByKey(tractor).get(oilLow).getStatus());

        // countByMachine counts both oil alerts and marks them seen: after it, groupByKey holds
        // only service_due, while findByMachine still returns both. The order of these calls
        // matters.
        assertEquals(2, alerts.countByMachine(tractor, oilLow));
        assertEquals(Arrays.asList("service_due"), new ArrayList<>(alerts.groupByKey(tractor).keySet()));
        assertEquals(2, alerts.findByMachine(tractor, oilLow).size());
        // The combine's alert is untouched by the tractor store, so it still counts as one unseen.
        assertEquals(1, CombineAlertStore.getInstance(context).countUnseenAlerts(combine));
    }

    @Test
    public void anEngineUtilisationReportIsFoundByMachineAndDateAndUpdated() {
        TractorDataRepository reports = TractorDataRepository.getInstance(context);
        assertNull(reports.findByCombineAndDate(tractor, DATE));
        EngineUtiReport report = engineReport(tractor, DATE, "100000", "1.5");
        assertTrue(reports.insert(report) > 0);

        EngineUtiReport stored = reports.findByCombineAndDate(tractor, DATE);
        // The value set with setEngineUtil1 reads back through getBandHours1.
        assertEquals("1.5", stored.getBandHours1());
        stored.setTime("180000");
        stored.setEngineUtil1("4.0");
        assertEquals(1, reports.update(stored));

        EngineUtiReport updated = reports.findByCombineAndDate(tractor, DATE);
        // The same id after the update shows the row was changed in place, not added again.
        assertEquals(stored.getEngineUtiId(), updated.getEngineUtiId());
        assertEquals("4.0", updated.getBandHours1());
        assertEquals("180000", updated.getTime());
        // A different day or the combine's store finds nothing for this lookup.
        assertNull(reports.findByCombineAndDate(tractor, "16012025"));
        assertNull(EngineUtilizationReportDao.getInstance(context).findByCombineAndDate(combine, DATE));
    }

    @Test
    public void aDaysLocationsComeInOrderAndTheNthNewestIsFound() {
        CombineLocationDao locations = CombineLocationDao.getInstance(context);
        // Inserted out of time order, with one point on the previous day, to show that the stores
        // sort by time and filter by day.
        locations.insert(location(tractor, DATE, "110000"));
        locations.insert(location(tractor, DATE, "090000"));
        locations.insert(location(tractor, DATE, "100000"));
        locations.insert(location(tractor, "14012025", "230000"));

        assertEquals(Arrays.asList("090000", "100000", "110000"), locationTimes(locations.getLocationsForDate(tractor, DATE)));
        // Position 1 is the newest point of the day and 3 the oldest; 4 is past the three points,
        // so null.
        assertEquals("110000", locations.getLocationByDay(tractor, DATE, 1).getTime());
        assertEquals("090000", locations.getLocationByDay(tractor, DATE, 3).getTime());
        assertNull(locations.getLocationByDay(tractor, DATE, 4));
        // The latest location across days is the 110000 point on DATE, not the previous day's
        // 230000.
        assertEquals("110000", locations.getLatestLocation(tractor).getTime());
        assertEquals(12.5, locations.getLatestLocation(tractor).getLatitude(), 1e-9);
        // With no rows for the combine, this store returns null rather than an empty list.
        assertNull(CombineSettingsDb.getInstance(context).getLocationsForDate(combine, DATE));
    }

    @Test
    public void aJobTimerClearIsStoredWithItsAlertId() {
        JobTimerClearRepository alerts = TractorAlertStore.getInstance(context);
        // The alert's row id is kept so the clear can refer to it.
        long alertId = storeAlert(alerts, tractor, "job_timer_cleared", "120000", "1");
        assertTrue(alertId > 0);

        JobTimerClear clear = new JobTimerClear();
        clear.setAlertId(alertId);
        clear.setDate(DATE);
        clear.setTime("120000");
        clear.setUnixTime(DateUtils.toUnixTime(DATE, "120000"));
        clear.setClearedAtTime("1530");
        clear.setMachineId(tractor.getId());
        clear.setMachineName(tractor.getName());
        clear.setTeleDeviceNo(tractor.getTeleDevNo());
        assertTrue(TractorJobTimerClearStore.getInstance(context).insert(clear) > 0);

        // The clear reads back with the alert id and cleared-at time it was stored with; the
        // combine's store holds none and returns null.
        ArrayList<JobTimerClear> clears = TractorJobTimerClearStore.getInstance(context).queryByMachine(tractor);
        assertEquals(1, clears.size());
        assertEquals(alertId, clears.get(0).getAlertId());
        assertEquals("1530", clears.get(0).getClearedAtTime());
        assertNull(CombineJobTimerClearStore.getInstance(context).queryByMachine(combine));
    }

    @Test
    public void theAutoExportGetsTheMachinesRowsOlderThan90DaysGroupedByDate() {
        TractorDataRepository reports = TractorDataRepository.getInstance(context);
        // Rows: two on day 100 (180000 band 2.0, 090000 band 3.0), one on day 120, one on day 10,
        // and one on day 130 for a second tractor.
        String day120 = daysAgo(120);
        String day100 = daysAgo(100);
        reports.insert(engineReport(tractor, day100, "180000", "2.0"));
        reports.insert(engineReport(tractor, day120, "100000", "1.0"));
        reports.insert(engineReport(tractor, day100, "090000", "3.0"));
        reports.insert(engineReport(tractor, daysAgo(10), "100000", "4.0"));
        TractorMachine other = tractor("Field two", "9000000002");
        // The id returned by insertMachine is set on the object so that its report references it.
        other.setMachineId((int) TractorRepository.getInstance(context).insertMachine(other));
        reports.insert(engineReport(other, daysAgo(130), "100000", "5.0"));

        // Cleared first, so the assertion on oldestDataDate shows that this query set it.
        ReportExporter.getInstance(context).oldestDataDate = null;
        LinkedHashMap<String, ArrayList<EngineUtiReport>> grouped =
                reports.getGroupedBeforeUnixTime(tractor, DateUtils.getNDaysOldUnixTime(90));

        // Keys come oldest day first; the day-10 row falls after the 90-day cutoff and is left
        // out.
        assertEquals(Arrays.asList(day120, day100), new ArrayList<>(grouped.keySet()));
        // Within a day, rows are ordered by time: the 090000 row (3.0) comes before the 180000 row
        // (2.0), although it was inserted later.
        assertEquals("3.0", grouped.get(day100).get(0).getBandHours1());
        assertEquals("2.0", grouped.get(day100).get(1).getBandHours1());
        // oldestDataDate becomes this tractor's oldest day; the other tractor's day-130 row is not
        // included.
        assertEquals(day120, ReportExporter.getInstance(context).oldestDataDate);
        assertFalse(grouped.containsKey(daysAgo(130)));
    }

    private static TractorMachine tractor(String name, String number) {
        TractorMachine machine = new TractorMachine();
        machine.setName(name);
        machine.setTele_device_number(number);
        return machine;
    }

    /** As SmsMessageProcessor stores an E10 alert: the type, its state and its own column. */
    private static long storeAlert(JobTimerClearRepository store, Machine machine, String type, String time, String value) {
        // The alert key is set after createCombined; only the oil-pressure type also fills its own
        // column.
        AlertRecord alert = store.createCombined(machine, DATE, time, 12.5, 77.25,
                DateUtils.toUnixTime(DATE, time), "120.5", value);
        alert.setAlertKey(type);
        if ("engine_oil_pressure_low".equals(type)) {
            alert.setEnginePressureLow(value);
        }
        return store.insertRecord(alert);
    }

    /** As SmsMessageProcessor fills a new tractor report from an E11. */
    private static EngineUtiReport engineReport(Machine machine, String date, String time, String band1) {
        EngineUtiReport report = new EngineUtiReport();
        report.setDate(date);
        report.setTime(time);
        report.setTimestamp(DateUtils.toUnixTime(date, time));
        report.setMachineId(machine.getId());
        report.setMachineName(machine.getName());
        report.setTeleDevNo(machine.getTeleDevNo());
        report.setEngineUtil1(band1);
        report.setCumulativeEngineUtil1("10.0");
        return report;
    }

    /** As SmsMessageProcessor.insertLocationChecked builds a point. */
    private static DateTimeRecord location(Machine machine, String date, String time) {
        DateTimeRecord location = new DateTimeRecord();
        location.setLatitude(12.5);
        location.setLongitude(77.25);
        location.setDate(date);
        location.setTime(time);
        location.setTeleDevNo(machine.getTeleDevNo());
        location.setMachineId(machine.getId());
        location.setMachineName(machine.getName());
        location.setTimestamp(DateUtils.toUnixTime(date, time));
        location.setLocationType(0);
        return location;
    }

    /**
     * Keeps list order, so list equality also checks the order the store returned.
     */
    private static ArrayList<String> times(ArrayList<AlertRecord> alerts) {
        ArrayList<String> times = new ArrayList<>();
        for (AlertRecord alert : alerts) {
            times.add(alert.getTime());
        }
        return times;
    }

    private static ArrayList<String> locationTimes(ArrayList<DateTimeRecord> locations) {
        ArrayList<String> times = new ArrayList<>();
        for (DateTimeRecord location : locations) {
            times.add(location.getTime());
        }
        return times;
    }
}
