/*
 * Robolectric tests that open the work report, engine utilisation and acreage screens from the
 * Reports menu and compare what their lists render with the records fed in. Records arrive as
 * terminal SMS through TestSms.deliver or are inserted straight into TractorDataRepository. Each
 * test starts from TestState.reset and an agreed licence, with AsyncTask background work run
 * inline. Helpers flatten each adapter row into bracketed texts so whole screens compare as string
 * lists. Dates travel as ddMMyyyy from DateUtils and display turns them into the dd-MM-yyyy form
 * the screens print.
 */
package com.wellatec.jdlinkmobile;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.telephony.SmsManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.wellatec.jdlinkmobile.activity.ReportsActivity;
import com.wellatec.jdlinkmobile.activity.WorkReportActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSmsManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import app.database.TractorDataRepository;
import app.harvest.report.CumulativeTabFragment;
import app.harvest.report.DailyTabFragment;
import app.model.EngineUtiReport;
import app.model.Machine;
import app.model.TractorMachine;
import app.util.DateUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * The report screens reached from the menu's Reports tile: work report, engine utilisation and
 * acreage report (the harvest report is in HarvestReportTest). Records come in as the terminal's
 * SMS or through the stores' insert methods, as the SMS parsers store them.
 */
@RunWith(RobolectricTestRunner.class)
public class ReportsTest {

    /**
     * The tractor is stored under the bare number, while its SMS arrive from TRACTOR_SENDER, the
     * same number with a +91 prefix, so every delivery also relies on the app matching the two
     * forms.
     */
    static final String TRACTOR_NO = "9876543210";
    static final String TRACTOR_SENDER = "+919876543210";

    private Context context;

    @Before
    public void startEmpty() {
        // State is wiped before the licence is agreed, so each test starts from the same empty
        // stores and lands behind the licence check.
        TestState.reset();
        Screens.agreeToLicence();
        context = RuntimeEnvironment.getApplication();
        // the screens load on AsyncTasks; run their background part in place
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @Test
    public void workReportListsTheDaysEngineOnOffRowsAndReloadsWhenAReportArrives() {
        TestState.addTractor("Field one", TRACTOR_NO);
        // The report is delivered before the screen opens, so the first load must already find it
        // in the store.
        TestSms.deliver(TRACTOR_SENDER, e11Tractor(today(), "080000", "12345", "80", "1"));

        Activity screen = openFromReports(R.id.workR_layout);
        // no machine chosen yet: the drawer is held open so one can be picked
        DrawerLayout drawer = screen.findViewById(R.id.drawer_parent_layout_work_report);
        assertEquals(DrawerLayout.LOCK_MODE_LOCKED_OPEN,
                drawer.getDrawerLockMode(screen.findViewById(R.id.drawer_ll_work_report)));
        // Position 0 is the only tractor added; picking it closes the held-open drawer and loads
        // today's rows.
        pick(screen.findViewById(R.id.list_view_drawer_work_report), 0);

        ListView rows = screen.findViewById(R.id.list_view_work_report);
        // Hour meter "12345" is in tenths and shows as 1234.5, time 080000 shows as 08:00 AM and
        // fuel 80 as 80 %.
        assertEquals(Arrays.asList("[08:00 AM][1234.5  Hr][80 %]"), shown(rows));

        // Delivered while the screen is open; idling the main looper lets the arrival notice
        // reload the list before it is read.
        TestSms.deliver(TRACTOR_SENDER, e11Tractor(today(), "123000", "12385", "65", "0"));
        Screens.idle(0);

        assertEquals(Arrays.asList("[08:00 AM][1234.5  Hr][80 %]", "[12:30 PM][1238.5  Hr][65 %]"), shown(rows));
        // Row 0 came with engine status "1" and is expected to show the green timer and fuel
        // icons; row 1 came with status "0" and is expected to show the red timer and the red hour
        // meter icon.
        assertEquals(R.drawable.job_timer_green, icon(rows, 0, R.id.iv_eng_status));
        assertEquals(R.drawable.fuel_level_green, icon(rows, 0, R.id.iv_fuel_level));
        assertEquals(R.drawable.job_timer_red, icon(rows, 1, R.id.iv_eng_status));
        assertEquals(R.drawable.hour_meter_red, icon(rows, 1, R.id.iv_h_m_value));

        // The left title-bar button steps back one day; both reports are dated today, so yesterday
        // has no rows and shows the no-data message.
        screen.findViewById(R.id.mBtnNavLeftTitleBar).performClick();
        Screens.idle(0);
        assertEquals(display(yesterday()), text(screen, R.id.mTVDateTitleBar));
        assertEquals("No data found for " + display(yesterday()), text(screen, R.id.tv_work_no_data_msg));
        assertEquals(0, shown(rows).size());
    }

    @Test
    public void engineUtilisationShowsTheChosenTractorsBandHoursEngineOffAndCumulativeFigures() {
        // Two tractors with differing band 1 values (4.0 against 1.0) show that the screen reads
        // only the picked machine's report.
        TractorMachine other = TestState.addTractor("Field one", "9000000001");
        TractorMachine tractor = TestState.addTractor("Field two", TRACTOR_NO);
        TractorDataRepository reports = TractorDataRepository.getInstance(context);
        reports.insert(euReport(other, today(), "120000", "4.0", "400"));
        reports.insert(euReport(tractor, today(), "120000", "1.0", "100"));

        // The cast is needed because the daily and cumulative views are fragments found through
        // the support fragment manager.
        FragmentActivity screen = (FragmentActivity) openFromReports(R.id.engineU_layout);
        // Position 1 is expected to be "Field two", the second tractor added, whose band 1 is 1.0.
        pick(screen.findViewById(R.id.mDrawerListViewEngineUtiTractor), 1);
        View daily = tab(screen, DailyTabFragment.class);
        View cumulative = tab(screen, CumulativeTabFragment.class);

        // engine off today = 12:00 (time of the report) less the 3.5 hours in the bands
        assertEquals(Arrays.asList("[Engine off: 8.5 Hr]", "[0-750 RPM: 1.0 Hr]", "[750-1000 RPM: 2.0 Hr]",
                "[1000-1250 RPM: 0.5 Hr]", "[1250-1500 RPM: 0 Hr]", "[1500-1750 RPM: 0 Hr]",
                "[1750-2000 RPM: 0 Hr]", "[2000-3000 RPM: 0 Hr]"), shown(daily.findViewById(R.id.eu_list_view)));
        // The cumulative tab has no engine-off row and shows the cumulative fields from euReport:
        // 100, 200 and 50 hours.
        assertEquals(Arrays.asList("[0-750 RPM: 100 Hr]", "[750-1000 RPM: 200 Hr]", "[1000-1250 RPM: 50 Hr]",
                "[1250-1500 RPM: 0 Hr]", "[1500-1750 RPM: 0 Hr]", "[1750-2000 RPM: 0 Hr]",
                "[2000-3000 RPM: 0 Hr]"), shown(cumulative.findViewById(R.id.eu_list_view)));
        assertEquals("Field two", text(daily, R.id.eu_tv_machine_name));

        // The daily tab has its own title bar; only its day changes here, so the cumulative tab is
        // not checked again.
        daily.findViewById(R.id.mBtnNavLeftTitleBar).performClick();
        assertEquals("No data found for " + display(yesterday()), text(daily, R.id.eu_tv_no_data));
        assertEquals(0, shown(daily.findViewById(R.id.eu_list_view)).size());
    }

    @Test
    public void anEngineUtilisationUpdateSendsQ10AndItsReplyReloadsBothTabs() {
        TestState.addTractor("Field one", TRACTOR_NO);
        FragmentActivity screen = (FragmentActivity) openFromReports(R.id.engineU_layout);
        pick(screen.findViewById(R.id.mDrawerListViewEngineUtiTractor), 0);
        View daily = tab(screen, DailyTabFragment.class);
        View cumulative = tab(screen, CumulativeTabFragment.class);
        // Nothing is stored for this tractor yet, so the daily tab opens on the no-data message
        // for today.
        assertEquals("No data found for " + display(today()), text(daily, R.id.eu_tv_no_data));

        // Update sends the query by SMS to the picked tractor's number; the text is the command,
        // its checksum from TestSms.checksum, and a closing semicolon.
        daily.findViewById(R.id.eu_btn_update).performClick();
        ShadowSmsManager.TextSmsParams sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
        assertEquals(TRACTOR_NO, sms.getDestinationAddress());
        assertEquals("Q10=" + TestSms.checksum("Q10=") + ";", sms.getText());

        // The reply carries band hours 1.5, 2.0 and 0.5 at 13:00, so engine off is 13 hours less
        // 4.0, that is 9.0.
        TestSms.deliver(TRACTOR_SENDER, TestSms.body("Q10", today(), "130000", "18520430", "73856743",
                "1500", "85", "70", "12400", "130", "250", "44",
                "1.5", "2.0", "0.5", "0", "0", "0", "0", "150", "200", "50", "0", "0", "0", "0"));

        assertEquals("[Engine off: 9.0 Hr]", shown(daily.findViewById(R.id.eu_list_view)).get(0));
        assertEquals("[0-750 RPM: 1.5 Hr]", shown(daily.findViewById(R.id.eu_list_view)).get(1));
        // The cumulative tab reloads from the same reply: its first cumulative field is 150.
        assertEquals("[0-750 RPM: 150 Hr]", shown(cumulative.findViewById(R.id.eu_list_view)).get(0));
    }

    @Test
    public void acreageReportListsTheDaysRowsAndReloadsWhenAReportArrives() {
        TestState.addTractor("Field one", TRACTOR_NO);
        // One session stopped at 10:00 after starting at 08:15, with engine hours "19" in tenths
        // and 3.5 acres.
        TestSms.deliver(TRACTOR_SENDER, e12(today(), "100000", "081500", "19", "3.5", "120.5"));

        Activity screen = openFromReports(R.id.acreageR_layout);
        ListView rows = screen.findViewById(R.id.list_view_acreage);
        // Rows are numbered from 1; clock hours are stop less start, 10:00 − 08:15 = 1:45, and
        // engine hours 19 tenths show as 1.9.
        assertEquals(Arrays.asList("[1.  08:15 AM - 10:00 AM   Clock hours: 1:45][Engine hours: 1.9   Area: 3.5]"),
                shown(rows));

        // A second session of 13:30 to 16:00 with "24" is expected as row 2 with clock hours 2:30
        // and engine hours 2.4.
        TestSms.deliver(TRACTOR_SENDER, e12(today(), "160000", "133000", "24", "4.25", "124.75"));

        assertEquals(Arrays.asList("[1.  08:15 AM - 10:00 AM   Clock hours: 1:45][Engine hours: 1.9   Area: 3.5]",
                "[2.  01:30 PM - 04:00 PM   Clock hours: 2:30][Engine hours: 2.4   Area: 4.25]"), shown(rows));

        screen.findViewById(R.id.mBtnNavLeftTitleBar).performClick();
        assertEquals("No data found for " + display(yesterday()), text(screen, R.id.tv_acreage_no_data));
        assertEquals(0, shown(rows).size());
    }

    // ---------------------------------------------------------------------------------------------

    /** Opens the menu's Reports screen and the report behind one of its tiles. */
    @Test
    public void aDatePickerRebuiltWithoutTheScreenThatSetItsListenerCloses() {
        // Checks that the date picker opened from the work report title is not present once the
        // activity is recreated.
        TestState.addTractor("Field one", TRACTOR_NO);
        Activity reports = Screens.start(new Intent(context, ReportsActivity.class));
        reports.findViewById(R.id.workR_layout).performClick();
        // The activity is built from the started intent through a controller, not
        // Screens.followNext, so the test can call recreate on it.
        ActivityController<WorkReportActivity> controller = Robolectric.buildActivity(WorkReportActivity.class,
                shadowOf(reports).getNextStartedActivity()).setup();
        pick(controller.get().findViewById(R.id.list_view_drawer_work_report), 0);
        controller.get().findViewById(R.id.mRLMiddleTitleBarInner).performClick();
        Screens.idle(0);
        assertNotNull(controller.get().getSupportFragmentManager().findFragmentByTag("DatePicker"));

        // Recreate destroys and rebuilds the activity; the assertion below expects no fragment
        // tagged "DatePicker" in the rebuilt instance.
        controller.recreate();
        Screens.idle(0);

        assertNull(controller.get().getSupportFragmentManager().findFragmentByTag("DatePicker"));
    }

    /**
     * Starts ReportsActivity, clicks the given tile and starts whatever intent that click fired;
     * Screens.followNext returns null when nothing was started.
     */
    static Activity openFromReports(int tileId) {
        Activity reports = Screens.start(new Intent(RuntimeEnvironment.getApplication(), ReportsActivity.class));
        reports.findViewById(tileId).performClick();
        return Screens.followNext(reports);
    }

    /** Tractor E11 (engine on/off): date, time, position, hour meter (tenths), fuel, engine status, bands. */
    private static String e11Tractor(String date, String time, String hourMeter, String fuel, String engineStatus) {
        // Position and the seven band and cumulative values are fixed; they match euReport's 1.0,
        // 2.0, 0.5 and 100, 200, 50.
        return TestSms.body("E11", date, time, "18520430", "73856743", hourMeter, fuel, engineStatus,
                "1.0", "2.0", "0.5", "0", "0", "0", "0", "100", "200", "50", "0", "0", "0", "0");
    }

    /** E12 (acreage): stop date/time, position, start date/time, engine hours (tenths), acres, cumulative acres. */
    private static String e12(String date, String stopTime, String startTime, String engineHours, String acres,
                              String cumulative) {
        // The same date serves as stop and start date, so each session lies within one day.
        return TestSms.body("E12", date, stopTime, "18520430", "73856743", date, startTime, engineHours, acres,
                cumulative);
    }

    /** A tractor's day report as the E11 parser stores it: band 1 as given, then 2.0 and 0.5 hours. */
    private static EngineUtiReport euReport(Machine machine, String date, String time, String band1, String cumulative1) {
        // Built field by field as the E11 parser stores it, with the timestamp from
        // DateUtils.toUnixTime so date queries find it.
        EngineUtiReport report = new EngineUtiReport();
        report.setDate(date);
        report.setTime(time);
        report.setTimestamp(DateUtils.toUnixTime(date, time));
        report.setMachineId(machine.getId());
        report.setMachineName(machine.getName());
        report.setTeleDevNo(machine.getTeleDevNo());
        report.setEngineUtil1(band1);
        report.setEngineUtil2("2.0");
        report.setEngineUtil3("0.5");
        report.setEngineUtil4("0");
        report.setEngineUtil5("0");
        report.setEngineUtil6("0");
        report.setEngineUtil7("0");
        report.setCumulativeEngineUtil1(cumulative1);
        report.setCumulativeEngineUtil2("200");
        report.setCumulativeEngineUtil3("50");
        report.setCumulativeEngineUtil4("0");
        report.setCumulativeEngineUtil5("0");
        report.setCumulativeEngineUtil6("0");
        report.setCumulativeEngineUtil7("0");
        return report;
    }

    /** Clicks an entry of a drawer or list as a person would. */
    static void pick(ListView list, int position) {
        // A fresh row view is built from the adapter for the click, with the position also used as
        // the id; the looper then runs what the click posted.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        Screens.idle(0);
    }

    /** The view of the pager tab of that class. */
    static View tab(FragmentActivity activity, Class<? extends Fragment> tabClass) {
        // Matches the exact class, not subclasses, and returns the first such fragment; a fragment
        // without a view gives null, and no match fails the test.
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment.getClass() == tabClass) {
                return fragment.getView();
            }
        }
        throw new AssertionError("no " + tabClass.getSimpleName());
    }

    /** Each row the list's adapter shows, as the texts of its text views. */
    static List<String> shown(ListView list) {
        List<String> rows = new ArrayList<>();
        // The adapter is checked on every pass, so a list with no adapter yields an empty list
        // instead of failing.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            StringBuilder texts = new StringBuilder();
            // Each row is inflated fresh from the adapter rather than read from the list's
            // children, so rows off screen are counted too.
            collect(list.getAdapter().getView(i, null, list), texts);
            rows.add(texts.toString());
        }
        return rows;
    }

    private static void collect(View view, StringBuilder out) {
        // Empty text views are skipped and line breaks become spaces; visibility is not checked,
        // so hidden texts are included.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append('[').append(((TextView) view).getText().toString().replace('\n', ' ')).append(']');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /** The drawable resource a row's image view shows. */
    private static int icon(ListView list, int row, int imageId) {
        ImageView image = list.getAdapter().getView(row, null, list).findViewById(imageId);
        // The Robolectric shadow reports the resource id the drawable was loaded from, which the
        // tests compare with R.drawable values.
        return shadowOf(image.getDrawable()).getCreatedFromResId();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static String today() {
        return DateUtils.getTodayDate();
    }

    static String yesterday() {
        // Yesterday is derived from today's ddMMyyyy string by DateUtils.getPreviousDay.
        return DateUtils.getPreviousDay(today());
    }

    /** ddMMyyyy as the screens show it, dd-MM-yyyy. */
    static String display(String date) {
        // Parses ddMMyyyy and formats dd-MM-yyyy; a string that does not parse fails the test with
        // the input as the message.
        try {
            return new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault())
                    .format(new SimpleDateFormat("ddMMyyyy", Locale.getDefault()).parse(date));
        } catch (java.text.ParseException e) {
            throw new IllegalArgumentException(date, e);
        }
    }
}
