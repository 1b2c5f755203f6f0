/*
 * Robolectric tests that push terminal SMS through TestSms.deliver for one stored tractor and one
 * stored combine, then check what each message family leaves behind. Setup records the action of
 * each of ten local broadcasts in arrival order, so tests compare exact broadcast sequences.
 * Checks cover the alert, work, engine utilisation, acreage and harvest stores, the location
 * stores, AppState fields read by other screens, the notification under id 999, the badge count
 * and any SMS the app sends. Alert, report, monitor, setting, trace and track replies are covered,
 * plus a reply split over two SMS and messages that must be ignored.
 */
package com.wellatec.jdlinkmobile;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.telephony.SmsManager;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSmsManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import app.database.AcreageDao;
import app.database.CombineAlertStore;
import app.database.CombineHarvestStore;
import app.database.CombineLocationDao;
import app.database.CombineRepository;
import app.database.CombineSettingsDb;
import app.database.CombineWorkReportDao;
import app.database.EngineUtilizationReportDao;
import app.database.TractorAlertStore;
import app.database.TractorDataRepository;
import app.database.TractorRepository;
import app.database.TractorWorkStore;
import app.model.AcreageRecord;
import app.model.AlertRecord;
import app.model.CombineMachine;
import app.model.DateTimeRecord;
import app.model.EngineUtiReport;
import app.model.HarvestReport;
import app.model.TractorMachine;
import app.model.WorkRecord;
import app.state.AppState;
import app.util.AppHelper;
import app.util.BadgeUtils;
import app.util.NotificationUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Live SMS intake: terminal SMS delivered as SMS_RECEIVED broadcasts to the manifest's receiver,
 * which starts SMSIntentService; each message family ends in its rows, AppState fields and local
 * broadcasts.
 */
@RunWith(RobolectricTestRunner.class)
public class SmsIntakeTest {

    private static final String TRACTOR_NO = "9876543210";
    private static final String COMBINE_NO = "9123456780";
    /**
     * Senders carry a +91 prefix while the machines are stored under the bare numbers, so every
     * delivery also tests that matching.
     */
    private static final String FROM_TRACTOR = "+91" + TRACTOR_NO;
    private static final String FROM_COMBINE = "+91" + COMBINE_NO;
    /**
     * DATE is ddMMyyyy; LAT and LON are sent as whole numbers and the tests expect them read as
     * 12.9716 and 77.5946, that is divided by 1,000,000.
     */
    private static final String DATE = "16122026";
    private static final String TIME = "101500";
    private static final String LAT = "12971600";
    private static final String LON = "77594600";

    private Context context;
    private TractorMachine tractor;
    private CombineMachine combine;
    /**
     * JUnit makes a new instance per test, so this list starts empty each time and holds only that
     * test's broadcasts.
     */
    private final List<String> broadcasts = new ArrayList<>();

    @Before
    public void storeATractorAndACombine() {
        context = RuntimeEnvironment.getApplication();
        // Stores and AppState are reset before the two machines are added, so their ids and the
        // stores start from the same state each test.
        TestState.reset();
        tractor = TestState.addTractor("Field one", TRACTOR_NO);
        combine = TestState.addCombine("Harvester", COMBINE_NO);
        BroadcastReceiver recorder = new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                broadcasts.add(intent.getAction());
            }
        };
        IntentFilter filter = new IntentFilter();
        for (String action : new String[]{"jd.alert_added_action", "jd.work_report_added_action",
                "jd.engine_uti_report_added_action", "jd.harvest_report_added_action", "jd.acre_report_added_action",
                "jd.monitor_update_action", "jd.q2_received_action", "jd.1ii_received_action",
                "com_jd_activity.ACTION_LOCATION_ADDED.Tractor", "com_jd_activity.ACTION_LOCATION_ADDED.Combine"}) {
            filter.addAction(action);
        }
        // Only local broadcasts reach the recorder; an action outside the filter would go
        // unrecorded and not fail any list comparison.
        LocalBroadcastManager.getInstance(context).registerReceiver(recorder, filter);
    }

    @Test
    public void keyRemovedSmsLeavesAnAlertALocationNotification999AndBadge1() {
        // E14 carries date, time, position and hour meter; "12345" in tenths is expected back as
        // "1234.5".
        TestSms.deliver(FROM_TRACTOR, TestSms.body("E14", DATE, TIME, LAT, LON, "12345"));

        ArrayList<AlertRecord> unseen = TractorAlertStore.getInstance(context).findAll(tractor);
        assertEquals(1, unseen.size());
        assertEquals("key_removed", unseen.get(0).getAlertKey());
        assertEquals("1234.5", unseen.get(0).getHourMeter());
        DateTimeRecord place = CombineLocationDao.getInstance(context).getLatestLocation(tractor);
        assertEquals(12.9716, place.getLatitude(), 1e-9);
        assertEquals(77.5946, place.getLongitude(), 1e-9);
        // The first alert is expected to post notification 999 with number 1, and the notification
        // and badge counters both at 1.
        Notification notification = alertNotification();
        assertNotNull(notification);
        assertEquals(1, notification.number);
        assertEquals(1, NotificationUtils.getNotificationCount(context));
        assertEquals(1, BadgeUtils.getBadgeCount(context));
        assertEquals(tractor, AppState.currentMachine);
        assertEquals(tractor, AppState.lastAlertMachine);
        // A location is stored too, but the only broadcast expected is the alert one.
        assertEquals(Arrays.asList("jd.alert_added_action"), broadcasts);
    }

    @Test
    public void simCardTamperOfTheCombineIsStoredOnceAndSentToTheDealer() {
        // The dealer number is saved with +91; the SMS below goes to the bare ten digits.
        AppHelper.setDealerNumber(context, "+919000000001");
        // E2 carries an hour meter and four state fields; with these values the test expects
        // exactly one stored alert, sim_card_tamper.
        String e2 = TestSms.body("E2", DATE, TIME, LAT, LON, "12345", "1", "1", "0", "1");

        TestSms.deliver(FROM_COMBINE, e2);

        ArrayList<AlertRecord> unseen = CombineAlertStore.getInstance(context).findAll(combine);
        assertEquals(1, unseen.size());
        assertEquals("sim_card_tamper", unseen.get(0).getAlertKey());
        assertEquals(0, unseen.get(0).getStatus());
        assertNotNull(CombineSettingsDb.getInstance(context).getLatestLocation(combine));
        ShadowSmsManager.TextSmsParams dealerSms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
        assertEquals("9000000001", dealerSms.getDestinationAddress());
        // The dealer text starts with "D:0,9,9,9,9," followed by the combine number, hour meter
        // 1234.5, date and time, each ending in a comma.
        assertEquals("D:0,9,9,9,9," + COMBINE_NO + ",1234.5," + DATE + "," + TIME + ",", dealerSms.getText());
        assertEquals(combine, AppState.currentMachine);

        // the same states again change nothing: no alert, no dealer SMS
        shadowOf(SmsManager.getDefault()).clearLastSentTextMessageParams();
        TestSms.deliver(FROM_COMBINE, e2);
        assertEquals(1, CombineAlertStore.getInstance(context).findAll(combine).size());
        assertNull(shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams());
        // The badge staying at 1 shows the repeat raised no second alert.
        assertEquals(1, BadgeUtils.getBadgeCount(context));
    }

    @Test
    public void tractorReportsAreStored() {
        // Tractor E11 layout: hour meter, fuel, engine status, then seven band fields and seven
        // more fields.
        TestSms.deliver(FROM_TRACTOR, TestSms.body("E11", DATE, TIME, LAT, LON, "12345", "56", "1",
                "1", "2", "3", "4", "5", "6", "7", "11", "12", "13", "14", "15", "16", "17"));
        // This E16 is dated the next day at 00:05, yet the test reads it under DATE with time
        // 235959, so it closes the previous day's report and its "2" replaces the E11 band value
        // "1".
        TestSms.deliver(FROM_TRACTOR, TestSms.body("E16", "17122026", "000500", LAT, LON,
                "2", "2", "2", "2", "2", "2", "2", "21", "22", "23", "24", "25", "26", "27"));
        // E12: stop at 11:00, start at 10:00 on DATE, engine hours, 25 acres and 300 cumulative
        // acres.
        TestSms.deliver(FROM_TRACTOR, TestSms.body("E12", DATE, "110000", LAT, LON, DATE, "100000", "12345", "25", "300"));

        ArrayList<WorkRecord> work = TractorWorkStore.getInstance(context).getWorkReports(tractor, DATE);
        assertEquals(1, work.size());
        assertEquals("1234.5", work.get(0).getHourMeter());
        assertEquals("56", work.get(0).getFuelLevel());
        assertEquals(1, work.get(0).getEngineStatus());
        EngineUtiReport eu = TractorDataRepository.getInstance(context).findByCombineAndDate(tractor, DATE);
        assertEquals("2", eu.getBandHours1());
        assertEquals("27", eu.getBandPercent7());
        assertEquals("235959", eu.getTime());
        // Long.MAX_VALUE as the cut-off takes every row; the result is grouped by date string.
        AcreageRecord acres = AcreageDao.getInstance(context).getGroupedBeforeUnixTime(tractor, Long.MAX_VALUE).get(DATE).get(0);
        assertEquals("25", acres.getAcre());
        assertEquals("300", acres.getCumulativeAcre());
        assertEquals(tractor, AppState.lastWorkReportMachine);
        assertEquals(tractor, AppState.lastAcreMachine);
        // E11 raises both a work and an engine utilisation broadcast, E16 a second engine
        // utilisation one and E12 the acreage one, in delivery order.
        assertEquals(Arrays.asList("jd.work_report_added_action", "jd.engine_uti_report_added_action",
                "jd.engine_uti_report_added_action", "jd.acre_report_added_action"), broadcasts);
        // Two of the three messages are expected to leave a location row under DATE.
        assertEquals(2, CombineLocationDao.getInstance(context).getLocationsForDate(tractor, DATE).size());
    }

    @Test
    public void combineReportsAreStored() {
        // Combine E11 carries an extra field read back as threshing hours "77", with its own band
        // and harvest fields after it.
        TestSms.deliver(FROM_COMBINE, TestSms.body("E11", DATE, TIME, LAT, LON, "12345", "56", "77", "1",
                "1", "2", "3", "4", "11", "12", "13", "14", "3", "4", "5", "6", "7", "8", "9", "30", "40", "50", "60", "70", "80", "90"));
        TestSms.deliver(FROM_COMBINE, TestSms.body("E16", "17122026", "000500", LAT, LON,
                "2", "2", "2", "2", "0", "0", "0", "21", "22", "23", "24", "0", "0", "0",
                "5", "5", "5", "5", "5", "5", "5", "50", "50", "50", "50", "50", "50", "50"));

        ArrayList<WorkRecord> work = CombineWorkReportDao.getInstance(context).getWorkReports(combine, DATE);
        assertEquals(1, work.size());
        assertEquals("77", work.get(0).getThreshingHours());
        // Band 1 "2" and band percent 4 "24" come from the E16 below, which replaces the E11
        // values for DATE.
        EngineUtiReport eu = EngineUtilizationReportDao.getInstance(context).findByCombineAndDate(combine, DATE);
        assertEquals("2", eu.getBandHours1());
        assertEquals("24", eu.getBandPercent4());
        HarvestReport harvest = CombineHarvestStore.getInstance(context).findByCombineAndDate(combine, DATE);
        assertEquals("5", harvest.getHarvestDistance());
        assertEquals("50", harvest.getWaitTime());
        assertEquals(combine, AppState.lastWorkReportMachine);
        // Each combine E11 and E16 raises a harvest broadcast after its engine utilisation one,
        // five broadcasts in all.
        assertEquals(Arrays.asList("jd.work_report_added_action", "jd.engine_uti_report_added_action",
                "jd.harvest_report_added_action", "jd.engine_uti_report_added_action",
                "jd.harvest_report_added_action"), broadcasts);
        // Combine positions go to CombineSettingsDb; CombineLocationDao still has nothing for the
        // tractor.
        assertNotNull(CombineSettingsDb.getInstance(context).getLatestLocation(combine));
        assertNull(CombineLocationDao.getInstance(context).getLatestLocation(tractor));
    }

    @Test
    public void aCombinesMonitorReplyUpdatesTheCombine() {
        // AppState keeps static and singleton fields between tests, so the flags and maps the
        // reply fills are set to known values first.
        AppState.getInstance().setMonitorUpdated(false);
        AppState.q10ResponseIds = new ArrayList<>();
        // the track screen's maps, which the reply fills (its tractor replies: MonitorTest, TrackTraceTest)
        AppState.teleDevLocations = new HashMap<>();
        AppState.machineLocations = new HashMap<>();

        // The asserted values show "1600" read as the combine's EnsData and "800" as its ThrRpm.
        TestSms.deliver(FROM_COMBINE, TestSms.body("Q10", DATE, TIME, LAT, LON, "1600", "90", "45", "22222", "1010", "100", "700",
                "800", "33", "5", "5", "5", "5", "5", "5", "5", "50", "50", "50", "50", "50", "50", "50"));

        CombineMachine storedCombine = CombineRepository.getInstance(context).findByTeleDevNo(COMBINE_NO);
        assertEquals("1600", storedCombine.getEnsData());
        assertEquals("800", storedCombine.getThrRpm());
        assertTrue(AppState.getInstance().isQ10Received());
        assertEquals(combine, AppState.lastMonitorMachine);
        // The replying combine's number is appended to q10ResponseIds, which starts empty.
        assertEquals(Arrays.asList(COMBINE_NO), AppState.q10ResponseIds);
        assertNotNull(CombineHarvestStore.getInstance(context).findByCombineAndDate(combine, DATE));
        // Expected order: monitor update, then the combine location broadcast, then harvest.
        assertEquals(Arrays.asList("jd.monitor_update_action", "com_jd_activity.ACTION_LOCATION_ADDED.Combine",
                "jd.harvest_report_added_action"), broadcasts);
    }

    @Test
    public void settingRepliesAreStoredForTheAddAndUpdateScreens() {
        // Both flags start at -1 so the asserts show the replies' values arriving.
        AppState.getInstance().setQ2ResponseFlag(-1);
        AppState.getInstance().setI11ResponseFlag(-1);

        TestSms.deliver(FROM_TRACTOR, TestSms.body("Q2", DATE, TIME, LAT, LON, "1"));
        TestSms.deliver(FROM_COMBINE, TestSms.body("I11", DATE, TIME, LAT, LON, "2"));
        // Q5 carries date, time and two fields, and is expected to set only the combine's Q5 flag,
        // with no broadcast.
        TestSms.deliver(FROM_COMBINE, TestSms.body("Q5", DATE, TIME, "530", "1"));

        assertEquals(1, TractorRepository.getInstance(context).findByTeleDevNo(TRACTOR_NO).getQFlag());
        assertEquals(2, CombineRepository.getInstance(context).findByTeleDevNo(COMBINE_NO).getIFlag());
        // The other machine's fields keep their stored values, 0 and -1, so each reply touches
        // only its sender.
        assertEquals(0, TractorRepository.getInstance(context).findByTeleDevNo(TRACTOR_NO).getIFlag());
        assertEquals(1, CombineRepository.getInstance(context).findByTeleDevNo(COMBINE_NO).getFlagQ5());
        assertEquals(-1, TractorRepository.getInstance(context).findByTeleDevNo(TRACTOR_NO).getFlagQ5());
        assertEquals(1, AppState.getInstance().getQ2ResponseFlag());
        assertEquals(2, AppState.getInstance().getI11ResponseFlag());
        assertEquals(tractor, AppState.q2ResponseMachine);
        assertEquals(combine, AppState.i11ResponseMachine);
        assertEquals(Arrays.asList("jd.q2_received_action", "jd.1ii_received_action"), broadcasts);
    }

    @Test
    public void traceReplyStoresItsPointsForTheTraceScreen() {
        // The three AppState collections the trace reply fills are reset so the sizes below count
        // only this reply.
        AppState.teleDevListForWhoQ3QueryResponseReceived = new ArrayList<>();
        AppState.machineTraceLocations = new HashMap<>();
        AppState.q3LocationsByMachineIdFleetTrace = new HashMap<>();

        // Q3 carries a six-digit date and then latitude, longitude, hhmm triples; "1297160" is
        // expected as 12.9716 and "1010" as time "101000".
        TestSms.deliver(FROM_TRACTOR, TestSms.body("Q3", "161226", "1297160", "7759460", "1010", "1297170", "7759470", "1015"));

        ArrayList<DateTimeRecord> points = CombineLocationDao.getInstance(context).getLocationsForDate(tractor, DATE);
        assertEquals(2, points.size());
        assertEquals(12.9716, points.get(0).getLatitude(), 1e-9);
        assertEquals("101000", points.get(0).getTime());
        assertEquals(77.5947, points.get(1).getLongitude(), 1e-9);
        // The second point is expected with location type 1.
        assertEquals(1, points.get(1).getLocationType());
        assertEquals(Arrays.asList(TRACTOR_NO), AppState.teleDevListForWhoQ3QueryResponseReceived);
        assertEquals(2, AppState.machineTraceLocations.get(TRACTOR_NO).size());
        assertEquals(2, AppState.q3LocationsByMachineIdFleetTrace.get(tractor.getId()).size());
    }

    @Test
    public void aTraceReplyLongerThanOneSmsIsReadFromAllItsParts() {
        // 31 fields: a date followed by ten latitude, longitude, time triples, each point
        // differing in its last digit.
        String[] fields = new String[31];
        fields[0] = "161226";
        for (int i = 0; i < 10; i++) {
            fields[1 + 3 * i] = "129716" + i;
            fields[2 + 3 * i] = "775946" + i;
            fields[3 + 3 * i] = "110" + i;
        }
        String reply = TestSms.body("Q3", fields);

        // The body is split at character 153 and delivered as two parts of one message; all ten
        // points must be stored.
        TestSms.deliver(FROM_TRACTOR, reply.substring(0, 153), reply.substring(153));

        assertEquals(10, CombineLocationDao.getInstance(context).getLocationsForDate(tractor, DATE).size());
    }

    @Test
    public void trackReplyStoresTheLocationAndIsForwardedWhenForwardingIsOn() {
        // With forwarding on, the reply is expected to be sent on as the combine number, a comma
        // and the original body.
        AppHelper.setIsMsgForwardingEnabled(context, true);
        AppState.b1ResponseReceived = false;
        AppState.q10ResponseIds = new ArrayList<>();
        AppState.teleDevLocations = new HashMap<>();
        AppState.machineLocations = new HashMap<>();
        // The AppState flags and maps set above start clean so the asserts below show only this
        // reply.
        String b1 = TestSms.body("B1", DATE, TIME, LAT, LON);

        TestSms.deliver(FROM_COMBINE, b1);

        assertTrue(AppState.b1ResponseReceived);
        assertEquals(Arrays.asList(COMBINE_NO), AppState.q10ResponseIds);
        assertEquals(12.9716, AppState.teleDevLocations.get(COMBINE_NO).getLatitude(), 1e-9);
        assertEquals(77.5946, AppState.machineLocations.get(combine.getId()).getLongitude(), 1e-9);
        // The stored position for DATE carries the reply's time.
        assertEquals(TIME, CombineSettingsDb.getInstance(context).getLatestLocation(combine, DATE).getTime());
        ShadowSmsManager.TextSmsParams forwarded = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
        assertEquals("5550100100", forwarded.getDestinationAddress());
        assertEquals(COMBINE_NO + "," + b1, forwarded.getText());
    }

    @Test
    public void wrongChecksumOrUnknownNumberStoresAndForwardsNothing() {
        AppHelper.setIsMsgForwardingEnabled(context, true);
        String e14 = TestSms.body("E14", DATE, TIME, LAT, LON, "12345");

        // The last three characters are replaced with "00;", giving a body whose check field does
        // not match.
        TestSms.deliver(FROM_TRACTOR, e14.replace(e14.substring(e14.length() - 3), "00;"));
        // A body with a valid checksum from a number not stored as any machine.
        TestSms.deliver("+919999999999", e14);

        assertTrue(TractorAlertStore.getInstance(context).findAll(tractor).isEmpty());
        assertNull(CombineLocationDao.getInstance(context).getLatestLocation(tractor));
        assertNull(alertNotification());
        assertEquals(0, BadgeUtils.getBadgeCount(context));
        assertNull(shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams());
        // Neither message is stored, notified, badged, forwarded or broadcast.
        assertTrue(broadcasts.isEmpty());
    }

    private Notification alertNotification() {
        // Notifications are read back through the Robolectric shadow of the system
        // NotificationManager.
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(manager).getNotification(999);
    }
}
