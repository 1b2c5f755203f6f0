/*
 * Tests the Monitor screen: a tractor's or combine's stored values fill its text fields and
 * gauges, and Update sends a Q10 request whose reply refreshes them. clickUpdate parks the app's
 * AsyncTasks in backgroundWork. The test then confirms the SMS and either delivers a reply or lets
 * 120 seconds pass, and finishBackgroundWork runs each parked task on its own thread before
 * draining the main looper. setUp clears the static AppState flags the screen reads, since they
 * carry over from one test to the next. A last test covers the menu when no machine is stored.
 */
package com.wellatec.jdlinkmobile;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.telephony.SmsManager;
import android.widget.ListView;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;

import com.wellatec.jdlinkmobile.activity.MenuActivity;
import com.wellatec.jdlinkmobile.activity.MonitorActivity;
import com.wellatec.jdlinkmobile.helper.GaugeView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import app.database.CombineRepository;
import app.database.TractorRepository;
import app.model.CombineMachine;
import app.model.Machine;
import app.model.TractorMachine;
import app.state.AppState;
import app.util.AppConstants;
import app.util.AppHelper;
import app.util.DateUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Issue 7: the Monitor screen shows a machine's stored Q10 values and asks for new ones with a Q10
 * SMS ("Q10=" + checksum + ";", for "Q10=" the checksum is 6D).
 */
@RunWith(RobolectricTestRunner.class)
public class MonitorTest {

    private static final String NUMBER = "9876543210";
    /**
     * Replies come from the machine number with +91 in front.
     */
    private static final String SENDER = "+91" + NUMBER;

    private Application app;
    /** AsyncTask work of the app, run by finishBackgroundWork. */
    private final List<Runnable> backgroundWork = new ArrayList<>();

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        TestState.reset();
        Screens.agreeToLicence();
        // Static, so a B1 seen in one test would otherwise still be set in the next.
        AppState.b1ResponseReceived = false;
        AppState.getInstance().setMonitorUpdated(false);
    }

    @Test
    public void tractorShowsStoredValuesAndUpdateShowsTheQ10Reply() throws Exception {
        TractorMachine tractor = stored(new TractorMachine(), "T-1");
        int id = (int) TractorRepository.getInstance(app).insertMachine(tractor);
        // The selection the menu reads to open Monitor for this tractor.
        AppHelper.setGlobalSelectedMachineId(app, id);
        AppHelper.setGlobalSelectedMachineType(app, AppConstants.MachineType.Tractor);

        Activity monitor = openMonitorFromMenu();

        assertEquals("T-1", text(monitor, R.id.mMonitorHeader));
        assertEquals("1500", text(monitor, R.id.txt_ens_data));
        assertEquals("1234.5", text(monitor, R.id.txt_enh_data));
        assertEquals("250", text(monitor, R.id.txt_shr_data));
        // The stored job timer "512" is shown as "5:12", with a colon before the last two digits;
        // the combine's "1230" becomes "12:30".
        assertEquals("5:12", text(monitor, R.id.txt_jbt_data));
        assertEquals("77", text(monitor, R.id.txt_ca_data));
        // The message argument puts the shown text into the failure report.
        assertTrue(text(monitor, R.id.mTvLastUpdatedTime), text(monitor, R.id.mTvLastUpdatedTime).contains("01-01-2024  10:30"));
        // The fuel gauge target is the stored fuel level itself, 40.
        assertEquals(40f, target(monitor, R.id.gauge_view_fuel), 0.01f);
        // The coolant gauge target is (temperature - 50) * 1.48, so the stored 100 gives 74.
        assertEquals((100 - 50) * 1.48f, target(monitor, R.id.gauge_view_ect), 0.01f);

        ShadowSmsManager.TextSmsParams sms = clickUpdate(monitor);
        assertEquals(NUMBER, sms.getDestinationAddress());
        assertEquals("Q10=6D;", sms.getText());
        // Reporting the SMS as sent lets the screen go on to wait for the reply.
        sms.getSentIntent().send(Activity.RESULT_OK);
        Screens.idle(0);

        // The reply carries the app's current date and time, so its values count as fresh, which
        // also makes the second Update below too soon to send.
        String[] now = nowDateTime();
        TestSms.deliver(SENDER, q10(now[0], now[1], "1650", "75", "65", "12400", "325", "180", "95"));
        finishBackgroundWork();

        assertEquals("1650", text(monitor, R.id.txt_ens_data));
        // The hours field "12400" is shown as "1240.0", divided by ten.
        assertEquals("1240.0", text(monitor, R.id.txt_enh_data));
        // The service timer shows 180, the serviceTimer argument.
        assertEquals("180", text(monitor, R.id.txt_shr_data));
        assertEquals("95", text(monitor, R.id.txt_ca_data));
        assertEquals(65f, target(monitor, R.id.gauge_view_fuel), 0.01f);
        // The reply's coolant 75 gives (75 - 50) * 1.48 = 37.
        assertEquals((75 - 50) * 1.48f, target(monitor, R.id.gauge_view_ect), 0.01f);
        // The wait dialog is closed and no status message is left once the reply is in.
        assertFalse("still waiting for the reply", ShadowDialog.getLatestDialog().isShowing());
        assertEquals("", text(monitor, R.id.mTvMessage));

        // the values are fresh now: another Update sends nothing
        shadowOf(SmsManager.getDefault()).clearLastSentTextMessageParams();
        monitor.findViewById(R.id.update_button).performClick();
        // No SMS is sent; a toast says the last update was too recent.
        assertNull(shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams());
        assertEquals(app.getString(R.string.last_update_less_time_monitor_msg), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void withoutReplyTheScreenSaysWhetherTheSmsWasDelivered() throws Exception {
        TractorRepository.getInstance(app).insertMachine(stored(new TractorMachine(), "T-2"));
        AppState.selectedMachine = TractorRepository.getInstance(app).getMachineByName("T-2");
        // Opened directly, with AppState.selectedMachine set, instead of through the menu.
        Activity monitor = Screens.start(new Intent(app, MonitorActivity.class));

        ShadowSmsManager.TextSmsParams sms = clickUpdate(monitor);
        sms.getSentIntent().send(Activity.RESULT_OK);
        // With both the sent and the delivered report, the no-reply message is the delivered
        // variant.
        sms.getDeliveryIntent().send(Activity.RESULT_OK);
        Screens.idle(120_000);
        finishBackgroundWork();
        assertEquals(app.getString(R.string.sms_deliver_but_no_reply), text(monitor, R.id.mTvMessage));

        // a new request forgets the earlier delivery report
        sms = clickUpdate(monitor);
        sms.getSentIntent().send(Activity.RESULT_OK);
        Screens.idle(120_000);
        finishBackgroundWork();
        assertEquals(app.getString(R.string.tractor_switched_of_or_out_of_coverage_msg), text(monitor, R.id.mTvMessage));

        // a B1 instead of the Q10 means the machine is switched off
        sms = clickUpdate(monitor);
        sms.getSentIntent().send(Activity.RESULT_OK);
        Screens.idle(0);
        // A B1 arriving in place of the Q10 gives the switched-off message.
        TestSms.deliver(SENDER, TestSms.body("B1", "16122026", "101500", "18520430", "73856744"));
        finishBackgroundWork();
        assertEquals(app.getString(R.string.tractor_switched_off), text(monitor, R.id.mTvMessage));
    }

    @Test
    public void combinePickedInTheDrawerShowsItsThreshingValues() throws Exception {
        CombineMachine combine = stored(new CombineMachine(), "C-1");
        // Threshing values exist only on a combine, so they show that the combine layout is used.
        combine.setThreshingRpm("850");
        combine.setThreshingHours("321.5");
        combine.setJobTimer("1230");
        CombineRepository.getInstance(app).insertCombine(combine);

        // no machine chosen yet: the drawer stays open until one is picked
        Activity monitor = Screens.start(new Intent(app, MonitorActivity.class));
        DrawerLayout drawer = monitor.findViewById(R.id.drawer_layout);
        // With no machine selected, the drawer is locked open.
        assertEquals(DrawerLayout.LOCK_MODE_LOCKED_OPEN, drawer.getDrawerLockMode(monitor.findViewById(R.id.mDrawerRLMonitor)));

        ListView combines = monitor.findViewById(R.id.mDrawerListViewMonitorCombine);
        // The row for position 0 is built from the adapter and passed to the click.
        combines.performItemClick(combines.getAdapter().getView(0, null, combines), 0, 0);
        Screens.idle(0);

        assertEquals("C-1", text(monitor, R.id.mMonitorHeader));
        assertEquals("850", text(monitor, R.id.mTxtThrRPM));
        assertEquals("321.5", text(monitor, R.id.mTxtThrHrs));
        assertEquals("12:30", text(monitor, R.id.txt_jbt_data));
        assertEquals(40f, target(monitor, R.id.gauge_view_fuel), 0.01f);
        // Picking from the combine list also stores Combine as the selected type.
        assertEquals(AppConstants.MachineType.Combine, AppHelper.getGlobalSelectedMachineType(app));
    }

    @Test
    public void withNoMachineStoredTheMenuAsksToAddOne() {
        Activity menu = Screens.start(new Intent(app, MenuActivity.class));
        // Pops the permission screen the menu starts on opening, so the next check sees only what
        // the Monitor tap starts.
        shadowOf(menu).getNextStartedActivity(); // the permission request made on opening
        menu.findViewById(R.id.monitor_layout).performClick();
        Screens.idle(0);

        // No screen is started; a dialog asks for a machine to be added instead.
        assertNull(shadowOf(menu).getNextStartedActivity());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.menu_dialog_add_machine_msg), ((TextView) dialog.findViewById(R.id.tv_dialog)).getText().toString());
    }

    // ---- helpers ----

    /** A machine with number NUMBER and Q10 values stored on 01-01-2024 10:30. */
    private static <M extends Machine> M stored(M machine, String name) {
        machine.setName(name);
        machine.setTele_device_number(NUMBER);
        machine.setEngineRpm("1500");
        machine.setEngineCoolantTemp("100");
        machine.setFuelLevel("40");
        machine.setEngineHours("1234.5");
        machine.setJobTimer("512");
        machine.setServiceTimer("250");
        machine.setCumulativeAcres("77");
        machine.setDate("01012024");
        machine.setTime("103000");
        // The timestamp is derived from the same date and time strings, so both agree.
        machine.setTimestamp(DateUtils.toUnixTime("01012024", "103000"));
        return machine;
    }

    private Activity openMonitorFromMenu() {
        Activity menu = Screens.start(new Intent(app, MenuActivity.class));
        menu.findViewById(R.id.monitor_layout).performClick();
        return Screens.followNext(menu);
    }

    /** Clicks Update and returns the SMS it sent; the app's AsyncTasks wait in backgroundWork. */
    private ShadowSmsManager.TextSmsParams clickUpdate(Activity monitor) {
        // Set before the click, so the task the click starts is queued rather than run.
        ShadowPausedAsyncTask.overrideExecutor(backgroundWork::add);
        // Cleared so that a click which sends nothing returns null.
        shadowOf(SmsManager.getDefault()).clearLastSentTextMessageParams();
        monitor.findViewById(R.id.update_button).performClick();
        return shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
    }

    /** Runs the queued AsyncTask work off the main thread, then its results on the main thread. */
    private void finishBackgroundWork() throws InterruptedException {
        for (Runnable work : backgroundWork) {
            // Each task runs on its own thread, so a task that waits cannot block the test; after
            // up to 5 seconds it must have ended.
            Thread thread = new Thread(work);
            thread.start();
            thread.join(5000);
            assertFalse("the update task is still waiting", thread.isAlive());
        }
        backgroundWork.clear();
        // Then runs on the main looper the results the tasks posted.
        Screens.idle(0);
    }

    /** The app's current date and time as a terminal writes them. */
    private static String[] nowDateTime() {
        // getCurrentUnixTime is in seconds, and Date takes milliseconds.
        Date now = new Date(DateUtils.getCurrentUnixTime() * 1000);
        return new String[]{new SimpleDateFormat("ddMMyyyy", Locale.getDefault()).format(now),
                new SimpleDateFormat("HHmmss", Locale.getDefault()).format(now)};
    }

    /** A tractor Q10 reply (MessageFormat.MonitorTractorFields) with zero engine utilisation. */
    private static String q10(String date, String time, String rpm, String ect, String fuel, String hours,
                              String jobTimer, String serviceTimer, String acres) {
        // 25 fields all "0"; the first 11 take the given values and the engine utilisation part
        // stays zero.
        String[] fields = new String[25];
        Arrays.fill(fields, "0");
        String[] head = {date, time, "18520430", "73856744", rpm, ect, fuel, hours, jobTimer, serviceTimer, acres};
        System.arraycopy(head, 0, fields, 0, head.length);
        return TestSms.body("Q10", fields);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The needle target the screen gave the gauge (GaugeView keeps it private). */
    private static float target(Activity activity, int id) throws Exception {
        // Read by reflection because the field is private.
        Field field = GaugeView.class.getDeclaredField("targetValue");
        field.setAccessible(true);
        return field.getFloat(activity.findViewById(id));
    }
}
