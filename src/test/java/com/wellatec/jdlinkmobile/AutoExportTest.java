/*
 * Tests the export of machine rows older than 90 days. Each machine gets engine, work and acreage
 * rows (combines also harvest rows) for a day 100 days ago and one 10 days ago, each day marked by
 * its own hour value. The export is triggered by launching SplashScreen or by firing the daily
 * export alarm; the test then reads the .xls written to ReportExporter's export folder with POI,
 * checks that it holds only the old day's marker, and checks that each store keeps only the recent
 * day. The usage test fires the daily usage alarm and checks that an SMS goes out only once
 * forwarding is enabled.
 */
package com.wellatec.jdlinkmobile;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.SmsManager;
import android.widget.ListView;

import com.wellatec.jdlinkmobile.activity.MonitorActivity;
import com.wellatec.jdlinkmobile.activity.SplashScreen;
import com.wellatec.jdlinkmobile.receiver.AlarmBroadcastReceiver;
import com.wellatec.jdlinkmobile.receiver.ExportAlarmBroadcastReceiver;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowBroadcastPendingResult;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSmsManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

import app.database.AcreageDao;
import app.database.CombineAcreageDao;
import app.database.CombineHarvestStore;
import app.database.CombineRepository;
import app.database.CombineWorkReportDao;
import app.database.EngineUtilizationReportDao;
import app.database.TractorDataRepository;
import app.database.TractorRepository;
import app.database.TractorWorkStore;
import app.model.CombineMachine;
import app.model.EngineUtiReport;
import app.model.HarvestReport;
import app.model.Machine;
import app.model.TractorMachine;
import app.util.AppHelper;
import app.util.DateUtils;
import app.util.ReportExporter;

import static com.wellatec.jdlinkmobile.ExportTest.TIME;
import static com.wellatec.jdlinkmobile.ExportTest.acreage;
import static com.wellatec.jdlinkmobile.ExportTest.daysAgo;
import static com.wellatec.jdlinkmobile.ExportTest.text;
import static com.wellatec.jdlinkmobile.ExportTest.unix;
import static com.wellatec.jdlinkmobile.ExportTest.work;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The 90-day auto export (at start and on the daily export alarm) and the daily usage alarm.
 */
@RunWith(RobolectricTestRunner.class)
public class AutoExportTest {

    /** The hours on each row of the old day (100 days ago) and of the recent day (10 days ago). */
    private static final String OLD_HOURS = "100.5";
    /**
     * Neither marker contains the other, so the contains checks in assertOnlyOldRowsIn tell the
     * two days apart.
     */
    private static final String RECENT_HOURS = "190.5";

    private Application app;
    private String oldDate;
    private String recentDate;

    @Before
    public void setUp() {
        TestState.reset();
        Screens.agreeToLicence();
        app = RuntimeEnvironment.getApplication();
        // 100 days is past the 90-day cutoff and 10 days is within it, so each machine has exactly
        // one day to export and delete and one to keep.
        oldDate = daysAgo(100);
        recentDate = daysAgo(10);
        // Makes AsyncTask work run inline on the calling thread, so the export has finished by the
        // time Screens.idle returns and the assertions run.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @Test
    public void startExportsAndDeletesTractorRowsOlderThan90Days() throws Exception {
        Machine t1 = tractorWithRows("T1", "9876543210");
        // Every export test grants storage write permission before triggering the export.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);

        Robolectric.buildActivity(SplashScreen.class).setup();
        // The export runs from the splash launch; idling the main looper lets it complete.
        Screens.idle(0);

        // A tractor's workbook is named after the machine and the old day, with engine, work and
        // acreage sheets.
        assertOnlyOldRowsIn("T1_" + oldDate + ".xls", "Engine Utilization", "Work Report", "Acreage Report");
        // Grouping with Long.MAX_VALUE as the cutoff returns every remaining row by date; a key
        // set holding only recentDate shows that the old rows were deleted and the recent ones
        // kept.
        assertEquals(Collections.singleton(recentDate),
                TractorDataRepository.getInstance(app).getGroupedBeforeUnixTime(t1, Long.MAX_VALUE).keySet());
        assertEquals(Collections.singleton(recentDate),
                TractorWorkStore.getInstance(app).getGroupedBeforeUnixTime(t1, Long.MAX_VALUE).keySet());
        assertEquals(Collections.singleton(recentDate),
                AcreageDao.getInstance(app).getGroupedBeforeUnixTime(t1, Long.MAX_VALUE).keySet());
    }

    @Test
    public void exportAlarmExportsAndDeletesCombineRowsOlderThan90Days() throws Exception {
        Machine c1 = combineWithRows("C1", "9876543211");
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);

        // Schedules the export alarm as the app does; fireAlarm then finds it by its receiver and
        // fires it.
        ExportAlarmBroadcastReceiver.setAlarm(app);
        fireAlarm(ExportAlarmBroadcastReceiver.class);

        assertOnlyOldRowsIn("C1_" + oldDate + ".xls", "Harvest Report", "Work Report", "Acreage Report");
        assertEquals(Collections.singleton(recentDate),
                CombineHarvestStore.getInstance(app).getGroupedBeforeUnixTime(c1, Long.MAX_VALUE).keySet());
        assertEquals(Collections.singleton(recentDate),
                CombineWorkReportDao.getInstance(app).getGroupedBeforeUnixTime(c1, Long.MAX_VALUE).keySet());
        assertEquals(Collections.singleton(recentDate),
                CombineAcreageDao.getInstance(app).getGroupedBeforeUnixTime(c1, Long.MAX_VALUE).keySet());
    }

    @Test
    public void everyMachineExportedAtStartKeepsItsOwnOldRowsUntilItsFileIsWritten() throws Exception {
        // Two tractors and two combines are exported in one pass. T2 and C2 are checked, so a
        // machine handled later in the pass must still find its own old rows when its workbook is
        // written.
        tractorWithRows("T1", "9876543210");
        Machine t2 = tractorWithRows("T2", "9876543212");
        combineWithRows("C1", "9876543211");
        Machine c2 = combineWithRows("C2", "9876543213");
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);

        Robolectric.buildActivity(SplashScreen.class).setup();
        Screens.idle(0);

        assertOnlyOldRowsIn("T2_" + oldDate + ".xls", "Engine Utilization", "Work Report", "Acreage Report");
        // The combine workbook also has an Engine Utilization sheet, since combineWithRows stores
        // engine rows through EngineUtilizationReportDao.
        assertOnlyOldRowsIn("C2_" + oldDate + ".xls", "Engine Utilization", "Harvest Report", "Work Report",
                "Acreage Report");
        assertEquals(Collections.singleton(recentDate),
                TractorWorkStore.getInstance(app).getGroupedBeforeUnixTime(t2, Long.MAX_VALUE).keySet());
        assertEquals(Collections.singleton(recentDate),
                CombineHarvestStore.getInstance(app).getGroupedBeforeUnixTime(c2, Long.MAX_VALUE).keySet());
    }

    @Test
    public void aWorkbookThatCannotBeWrittenLeavesItsRowsInTheDatabase() throws Exception {
        Machine t1 = tractorWithRows("T1", "9876543210");
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // a plain file where the export folder belongs: the workbook cannot be saved there
        ReportExporter.getInstance(app);
        // getInstance runs first, and the static export path is read after it.
        File folder = new File(ReportExporter.getExportDirPath());
        assertTrue(folder.getParentFile().mkdirs() || folder.getParentFile().isDirectory());
        // A plain file now sits at the export folder's path, so no workbook can be written inside
        // it.
        assertTrue(folder.createNewFile());

        Robolectric.buildActivity(SplashScreen.class).setup();
        Screens.idle(0);

        // Both dates are still present for each store: with the workbook unwritten, nothing is
        // deleted.
        assertEquals(2, TractorDataRepository.getInstance(app).getGroupedBeforeUnixTime(t1, Long.MAX_VALUE).size());
        assertEquals(2, TractorWorkStore.getInstance(app).getGroupedBeforeUnixTime(t1, Long.MAX_VALUE).size());
        assertEquals(2, AcreageDao.getInstance(app).getGroupedBeforeUnixTime(t1, Long.MAX_VALUE).size());
    }

    @Test
    public void usageAlarmSendsRecordedUsageOnlyWhenForwardingIsOn() throws Exception {
        TestState.addTractor("T1", "9876543210");
        // Sets the forwarding number but leaves forwarding off, so the first alarm below must send
        // nothing.
        AppHelper.setUsageForwardingNo(app, "9123456780");
        // Picking the tractor on the monitor screen records a monitor visit.
        MonitorActivity monitor = (MonitorActivity) Screens.start(new Intent(app, MonitorActivity.class));
        // Clicks the first drawer entry, which is the only tractor added, to record the monitor
        // visit.
        shadowOf((ListView) monitor.findViewById(R.id.mDrawerListViewMonitorTractor)).performItemClick(0);
        ShadowSmsManager sms = shadowOf(SmsManager.getDefault());
        // Clears any earlier SMS record, so a null afterwards means this alarm sent nothing.
        sms.clearLastSentTextMessageParams();
        AlarmBroadcastReceiver.setAlarm(app);

        fireAlarm(AlarmBroadcastReceiver.class);
        assertNull(sms.getLastSentTextMessageParams());

        AppHelper.setIsUsageForwardingEnabled(app, true);
        fireAlarm(AlarmBroadcastReceiver.class);
        ShadowSmsManager.TextSmsParams sent = sms.getLastSentTextMessageParams();
        assertEquals("9123456780", sent.getDestinationAddress());
        // The expected text is today's short date, a colon, the tractor's device number, then ",M"
        // with six digits and a trailing comma; the actual text is the failure message.
        assertTrue(sent.getText(), sent.getText().matches(
                DateUtils.getTodayShortDate() + ":9876543210,M\\d{6},"));
    }

    /** Fires the scheduled alarm whose PendingIntent targets the receiver, and lets it finish. */
    private void fireAlarm(Class<? extends BroadcastReceiver> receiverClass) throws Exception {
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm target = null;
        // Matches alarms on the class name of the saved intent's component; if several match, the
        // last one scheduled is used.
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            Intent intent = shadowOf(alarm.operation).getSavedIntent();
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(receiverClass.getName())) {
                target = alarm;
            }
        }
        // The alarm must repeat daily.
        assertEquals(AlarmManager.INTERVAL_DAY, target.getIntervalMs());
        alarms.fireAlarm(target);
        // Runs the main-looper work the receiver posted.
        Screens.idle(0);
        // A receiver that went async finishes on its own thread.
        for (ShadowApplication.Wrapper wrapper : shadowOf(app).getRegisteredReceivers()) {
            BroadcastReceiver receiver = wrapper.getBroadcastReceiver();
            if (receiverClass.isInstance(receiver) && shadowOf(receiver).wentAsync()) {
                ShadowBroadcastPendingResult result = Shadow.extract(shadowOf(receiver).getOriginalPendingResult());
                result.getFuture().get(30, TimeUnit.SECONDS);
            }
        }
    }

    /** A tractor marked for export with engine, work and acreage rows of the old and the recent day. */
    private Machine tractorWithRows(String name, String number) {
        TractorMachine tractor = new TractorMachine();
        tractor.setName(name);
        tractor.setTele_device_number(number);
        // Export flag 1 marks the machine for the auto export.
        tractor.setExport(1);
        TractorRepository.getInstance(app).insertMachine(tractor);
        // Reads the machine back by name to get the id assigned on insert, which the rows below
        // reference.
        Machine machine = TractorRepository.getInstance(app).getMachineByName(name);
        for (String date : new String[]{oldDate, recentDate}) {
            // Picks the old or recent marker, so the day of each row can be seen in exported sheet
            // text.
            String hourMeter = date.equals(oldDate) ? OLD_HOURS : RECENT_HOURS;
            TractorDataRepository.getInstance(app).insert(engineUse(machine, date, hourMeter));
            TractorWorkStore.getInstance(app).insert(work(machine, date, hourMeter));
            AcreageDao.getInstance(app).insert(acreage(machine, date, hourMeter, "3.5", "77.25"));
        }
        return machine;
    }

    /** A combine marked for export with engine, harvest, work and acreage rows of both days. */
    private Machine combineWithRows(String name, String number) {
        CombineMachine combine = new CombineMachine();
        combine.setName(name);
        combine.setTele_device_number(number);
        combine.setExport(1);
        CombineRepository.getInstance(app).insertCombine(combine);
        // Read back by name for its assigned id, as with tractors.
        Machine machine = CombineRepository.getInstance(app).findCombineByName(name);
        for (String date : new String[]{oldDate, recentDate}) {
            String hours = date.equals(oldDate) ? OLD_HOURS : RECENT_HOURS;
            EngineUtilizationReportDao.getInstance(app).insert(engineUse(machine, date, hours));
            CombineHarvestStore.getInstance(app).insert(harvest(machine, date, hours));
            CombineWorkReportDao.getInstance(app).insert(work(machine, date, hours));
            CombineAcreageDao.getInstance(app).insert(acreage(machine, date, hours, "3.5", "77.25"));
        }
        return machine;
    }

    /**
     * Only band 1 carries a value; the cumulative field carries the day's marker, which is what
     * the Engine Utilization sheet is checked for.
     */
    private static EngineUtiReport engineUse(Machine machine, String date, String cumulative) {
        EngineUtiReport eu = new EngineUtiReport();
        eu.setDate(date);
        eu.setTime(TIME);
        eu.setTimestamp(unix(date));
        eu.setMachineId(machine.getId());
        eu.setEngineUtil1("1.25");
        eu.setEngineUtil2("0");
        eu.setEngineUtil3("0");
        eu.setEngineUtil4("0");
        eu.setEngineUtil5("0");
        eu.setEngineUtil6("0");
        eu.setEngineUtil7("0");
        eu.setCumulativeEngineUtil1(cumulative);
        return eu;
    }

    /** Each named sheet of the exported file has the old day's rows and none of the recent day's. */
    private static void assertOnlyOldRowsIn(String name, String... sheets) throws IOException {
        HSSFWorkbook wb = read(name);
        for (String sheet : sheets) {
            String text = text(wb.getSheet(sheet));
            // The sheet text is included in each failure message, so a failure shows what the
            // sheet actually held.
            assertTrue(sheet + ": " + text, text.contains(OLD_HOURS));
            assertFalse(sheet + ": " + text, text.contains(RECENT_HOURS));
        }
    }

    private static HSSFWorkbook read(String name) throws IOException {
        File file = new File(ReportExporter.getExportDirPath(), name);
        // Asserting existence first makes a missing workbook fail with its path instead of an I/O
        // error.
        assertTrue(file + " written", file.exists());
        try (InputStream in = new FileInputStream(file)) {
            return new HSSFWorkbook(in);
        }
    }

    /**
     * Every harvest field is "1" except the total harvest time, which carries the day's marker for
     * the Harvest Report sheet.
     */
    private static HarvestReport harvest(Machine machine, String date, String totalHarvestTime) {
        HarvestReport report = new HarvestReport();
        report.setDate(date);
        report.setTime(TIME);
        report.setTimestamp(unix(date));
        report.setMachineId(machine.getId());
        report.setDailyHarvestTime("1");
        report.setDailyManeuverTime("1");
        report.setDailyTransportTime("1");
        report.setDailyWaitTime("1");
        report.setDailyHarvestDist("1");
        report.setDailyManeuverDist("1");
        report.setDailyTransportDist("1");
        report.setTotalManeuverTime("1");
        report.setTotalTransportTime("1");
        report.setTotalWaitTime("1");
        report.setTotalHarvestDist("1");
        report.setTotalManeuverDist("1");
        report.setTotalTransportDist("1");
        report.setTotalHarvestTime(totalHarvestTime);
        return report;
    }
}
