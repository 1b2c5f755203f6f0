/*
 * Robolectric tests of the combine harvest report, with a combine set in preferences as the chosen
 * machine before each test. Each test opens the report from the Reports tile through ReportsTest
 * and reads the text views of the Today and Total tabs. Stored HarvestReport rows feed the figures
 * directly. The Update button sends a Q10 SMS; the tests fire its sent PendingIntent with a result
 * code and deliver a reply through TestSms, then check the figures, the waiting dialog and the
 * date arrows.
 */
package com.wellatec.jdlinkmobile;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.telephony.SmsManager;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.google.android.material.tabs.TabLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSmsManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.database.CombineHarvestStore;
import app.harvest.report.HarvestReportTotalFragment;
import app.harvest.report.HarvestTodayFragment;
import app.model.CombineMachine;
import app.model.HarvestReport;
import app.util.AppConstants.MachineType;
import app.util.AppHelper;
import app.util.DateUtils;

import static com.wellatec.jdlinkmobile.ReportsTest.display;
import static com.wellatec.jdlinkmobile.ReportsTest.tab;
import static com.wellatec.jdlinkmobile.ReportsTest.text;
import static com.wellatec.jdlinkmobile.ReportsTest.today;
import static com.wellatec.jdlinkmobile.ReportsTest.yesterday;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The harvest report (combines only), reached from the Reports tile while a combine is the chosen
 * machine: the day's figures, the totals, and the Update that asks the combine by Q10.
 */
@RunWith(RobolectricTestRunner.class)
public class HarvestReportTest {

    private static final String COMBINE_NO = "9123456780";
    /**
     * Replies arrive from the same number with the +91 prefix, while the Q10 request goes to the
     * bare number.
     */
    private static final String COMBINE_SENDER = "+919123456780";

    /**
     * Ids in the order the expected lists of figures use, ten on the Today tab.
     */
    private static final int[] TODAY_FIGURES = {R.id.mTvTodayHarvestTime, R.id.mTvTodayHarvestDist,
            R.id.mTvTodayManuTime, R.id.mTvTodayManuDist, R.id.mTvTodayTransportTime, R.id.mTvTodayTransportDist,
            R.id.mTvTodayWaitTime, R.id.mTvTodayEngOff, R.id.mTvTodayVehicleHourTime, R.id.mTvTodayVehicleHourDist};
    /**
     * Nine figures on the Total tab, which has no engine-off value.
     */
    private static final int[] TOTAL_FIGURES = {R.id.mTvTotalHarvestTime, R.id.mTvTotalHarvestDist,
            R.id.mTvTotalManuTime, R.id.mTvTotalManuDist, R.id.mTvTotalTransportTime, R.id.mTvTotalTransportDist,
            R.id.mTvTotalWaitTime, R.id.mTvTotalVehicleHourTime, R.id.mTvTotalVehicleHourDist};

    private Context context;
    private CombineMachine combine;

    @Before
    public void aChosenCombine() {
        TestState.reset();
        Screens.agreeToLicence();
        context = RuntimeEnvironment.getApplication();
        combine = TestState.addCombine("Harvester one", COMBINE_NO);
        // chosen on an earlier visit: the Reports screen then offers the harvest report
        AppHelper.setGlobalSelectedMachineId(context, combine.getId());
        AppHelper.setGlobalSelectedMachineType(context, MachineType.Combine);
    }

    @Test
    public void todayAndTotalTabsShowTheChosenCombinesDay() {
        CombineMachine other = TestState.addCombine("Harvester two", "9123456781");
        CombineHarvestStore store = CombineHarvestStore.getInstance(context);
        // Another combine's report with distinct values is stored first; the expected figures
        // match only the chosen combine's, so the screen must filter by machine.
        store.insert(report(other, "9.9", "99.9"));
        store.insert(report(combine, "2.5", "120.4"));

        FragmentActivity screen = (FragmentActivity) ReportsTest.openFromReports(R.id.mHarvestingReportLayout);
        View today = tab(screen, HarvestTodayFragment.class);
        // On the Today tab the vehicle hours are 2.5+0.5+1.0+0.2=4.2 and the vehicle distance is
        // 4.0+0.8+1.2=6.0 km.
        View total = tab(screen, HarvestReportTotalFragment.class);

        // engine off today = 10:00 (time of the report) less the 4.2 hours on the move
        assertEquals(Arrays.asList("2.5 Hr", "4.0 km", "0.5 Hr", "0.8 km", "1.0 Hr", "1.2 km", "0.2 Hr",
                "5.8 Hr", "4.2 Hr", "6.0 km"), figures(today, TODAY_FIGURES));
        assertEquals("Last updated: " + display(today()) + "  10:00 AM", text(today, R.id.mTvLastUpdateToday));
        // Totals show as whole numbers: 120.4 gives 120 and 350.6 gives 351; vehicle hours
        // 120.4+20.4+15.6+8.3=164.7 give 165, and distance 350.6+30.2+60.8=441.6 gives 442.
        assertEquals(Arrays.asList("120 Hr", "351 km", "20 Hr", "30 km", "16 Hr", "61 km",
                "8 Hr", "165 Hr", "442 km"), figures(total, TOTAL_FIGURES));
        // The Total tab's header shows the chosen combine's name.
        assertEquals("Harvester one", text(total, R.id.mTvHeaderEUTotal));

        // The left arrow steps back a day; with no report for yesterday the message names that
        // date and every figure is blank.
        today.findViewById(R.id.mBtnNavLeftTitleBar).performClick();
        assertEquals("No data found for " + display(yesterday()), text(today, R.id.mTvNoDataMiddleToday));
        assertEquals(Arrays.asList("", "", "", "", "", "", "", "", "", ""), figures(today, TODAY_FIGURES));
    }

    @Test
    public void anUpdateSendsQ10AndTheRepliesFiguresReplaceTheEmptyDay() throws Exception {
        FragmentActivity screen = (FragmentActivity) ReportsTest.openFromReports(R.id.mHarvestingReportLayout);
        View today = tab(screen, HarvestTodayFragment.class);
        assertEquals("No data found for " + display(today()), text(today, R.id.mTvNoDataMiddleToday));

        today.findViewById(R.id.mBtnUpdateToday).performClick();
        ShadowSmsManager.TextSmsParams sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
        assertEquals(COMBINE_NO, sms.getDestinationAddress());
        // The request is "Q10=" plus TestSms's checksum of "Q10=", ending with ";".
        assertEquals("Q10=" + TestSms.checksum("Q10=") + ";", sms.getText());
        // A successful send opens the waiting dialog and disables the date arrows until a reply
        // comes.
        sent(sms.getSentIntent(), Activity.RESULT_OK);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(today.findViewById(R.id.mBtnNavLeftTitleBar).isEnabled());

        // Reply fields: daily harvest distance 5.0, harvest time 3.0, maneuver distance 1.0,
        // maneuver time 0.5, transport distance 2.0, transport time 1.5 and wait 0.5; the figures
        // below show this mapping.
        TestSms.deliver(COMBINE_SENDER, TestSms.body("Q10", today(), "110000", "18520430", "73856743",
                "1500", "85", "70", "12400", "130", "250", "44", "900", "310",
                "5.0", "3.0", "1.0", "0.5", "2.0", "1.5", "0.5",
                "355.6", "123.4", "31.2", "20.9", "62.8", "17.1", "8.8"));
        Screens.idle(1000);

        // With the reply time 11:00, vehicle hours are 3.0+0.5+1.5+0.5=5.5, engine off is
        // 11.0-5.5=5.5, and distance is 5.0+1.0+2.0=8.0 km.
        assertEquals(Arrays.asList("3.0 Hr", "5.0 km", "0.5 Hr", "1.0 km", "1.5 Hr", "2.0 km", "0.5 Hr",
                "5.5 Hr", "5.5 Hr", "8.0 km"), figures(today, TODAY_FIGURES));
        assertEquals(View.INVISIBLE, today.findViewById(R.id.mTvNoDataMiddleToday).getVisibility());
        // the reply ends the wait at once: the dialog closes and the date arrows work again
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(today.findViewById(R.id.mBtnNavLeftTitleBar).isEnabled());
        assertTrue(today.findViewById(R.id.mBtnNavRightTitleBar).isEnabled());
    }

    @Test
    public void anUpdateThatCannotBeSentSaysWhyAndFreesTheDateArrowsOnBothTabs() throws Exception {
        FragmentActivity screen = (FragmentActivity) ReportsTest.openFromReports(R.id.mHarvestingReportLayout);
        View today = tab(screen, HarvestTodayFragment.class);

        today.findViewById(R.id.mBtnUpdateToday).performClick();
        // RESULT_ERROR_NO_SERVICE shows "No network service", and the arrows come back at once.
        sent(lastSentIntent(), SmsManager.RESULT_ERROR_NO_SERVICE);
        assertEquals("No network service", text(today, R.id.mTvCombineSwitchOffErrToday));
        assertTrue(today.findViewById(R.id.mBtnNavLeftTitleBar).isEnabled());
        assertTrue(today.findViewById(R.id.mBtnNavRightTitleBar).isEnabled());

        ((TabLayout) screen.findViewById(R.id.tab_layout)).getTabAt(1).select();
        Screens.idle(0);
        View total = tab(screen, HarvestReportTotalFragment.class);
        total.findViewById(R.id.mBtnUpdateTotal).performClick();
        // RESULT_ERROR_RADIO_OFF shows the airplane-mode text on the Total tab's error view.
        sent(lastSentIntent(), SmsManager.RESULT_ERROR_RADIO_OFF);
        assertEquals("Airplane mode is on", text(total, R.id.mTvSugarCaneSwitchOffErrTotal));
        assertTrue(total.findViewById(R.id.mBtnNavLeftTitleBar).isEnabled());
        assertTrue(total.findViewById(R.id.mBtnNavRightTitleBar).isEnabled());
        // After a failed send no waiting dialog is left open.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    // ---------------------------------------------------------------------------------------------

    /**
     * Today's report at 10:00 as the E11/Q10 parsers store it: harvest time and total harvest time
     * as given, the other figures fixed.
     */
    private static HarvestReport report(CombineMachine machine, String harvestTime, String totalHarvestTime) {
        HarvestReport report = new HarvestReport();
        report.setDate(today());
        report.setTime("100000");
        // The timestamp is built from the same date and time as the fields above, so date and
        // timestamp lookups agree.
        report.setTimestamp(DateUtils.toUnixTime(today(), "100000"));
        report.setMachineId(machine.getId());
        report.setTeleDevNo(machine.getTeleDevNo());
        report.setDailyHarvestTime(harvestTime);
        report.setDailyHarvestDist("4.0");
        report.setDailyManeuverTime("0.5");
        report.setDailyManeuverDist("0.8");
        report.setDailyTransportTime("1.0");
        report.setDailyTransportDist("1.2");
        report.setDailyWaitTime("0.2");
        report.setTotalHarvestTime(totalHarvestTime);
        report.setTotalHarvestDist("350.6");
        report.setTotalManeuverTime("20.4");
        report.setTotalManeuverDist("30.2");
        report.setTotalTransportTime("15.6");
        report.setTotalTransportDist("60.8");
        report.setTotalWaitTime("8.3");
        return report;
    }

    private static List<String> figures(View tab, int[] ids) {
        // Texts in the order of ids, blank where a view shows nothing, so lists compare position
        // by position.
        List<String> texts = new ArrayList<>();
        for (int id : ids) {
            texts.add(text(tab, id));
        }
        return texts;
    }

    private static PendingIntent lastSentIntent() {
        // PendingIntent of the last SMS the shadow SmsManager recorded.
        return shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getSentIntent();
    }

    /** Reports the send result of the SMS, as the radio does through the sent PendingIntent. */
    private static void sent(PendingIntent sentIntent, int resultCode) throws PendingIntent.CanceledException {
        sentIntent.send(resultCode);
        // Idling delivers the broadcast to the app's receiver on the main looper, so the screen's
        // reaction can be checked at once.
        Screens.idle(0);
    }
}
