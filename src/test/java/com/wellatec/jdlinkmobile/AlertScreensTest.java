/*
 * Robolectric tests that drive the alert screens as a user would: each test delivers alert SMS
 * through TestSms, opens the alert screen from the content intent of notification 999 and taps
 * rows of its list. The setup resets shared test state, agrees to the licence, runs AsyncTasks
 * inline, registers an SMS inbox provider and stores a tractor and a combine, with the combine as
 * the globally selected machine. Because the combine starts selected, a test can see the
 * notification switch the screen to the tractor. The helpers rowOf, shownCount and tapRow find a
 * row by its AlertRow type, read its unseen count and click it, so the tests depend on row order
 * only where they assert it.
 */
package com.wellatec.jdlinkmobile;

import android.Manifest;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.wellatec.jdlinkmobile.activity.AlertActivity;
import com.wellatec.jdlinkmobile.activity.AlertLogActivity;
import com.wellatec.jdlinkmobile.activity.AlertLogJTCActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import app.database.TractorAlertStore;
import app.model.AlertRow;
import app.model.CombineMachine;
import app.model.TractorMachine;
import app.state.AppState;
import app.util.AppConstants;
import app.util.AppHelper;
import app.util.BadgeUtils;
import app.util.NotificationUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The alert screen opened from notification 999, its per-type log (which marks the type seen and
 * lowers the notification and badge counts) and the job-timer log.
 */
@RunWith(RobolectricTestRunner.class)
public class AlertScreensTest {

    /**
     * Sender of every delivered SMS; its last ten digits are the tractor's stored number.
     */
    private static final String FROM_TRACTOR = "+919876543210";
    private static final String DATE = "16122026";
    /**
     * Sent as whole numbers; the engine-off test expects 12971600 to come out as 12.9716 and
     * 77594600 as 77.5946, that is divided by a million.
     */
    private static final String LAT = "12971600";
    private static final String LON = "77594600";

    private Context context;
    private TractorMachine tractor;
    private CombineMachine combine;

    @Before
    public void storeATractorAndACombineLastViewedOnTheAlertScreen() {
        TestState.reset();
        Screens.agreeToLicence();
        context = RuntimeEnvironment.getApplication();
        // The background part of each AsyncTask runs inline on the calling thread, so work started
        // by a delivered SMS is done before the test goes on.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Registers InboxCatchUpTest's inbox provider under the sms authority, so code that
        // queries the inbox finds a provider.
        Robolectric.setupContentProvider(InboxCatchUpTest.SmsInbox.class, "sms");
        tractor = TestState.addTractor("Field one", "9876543210");
        combine = TestState.addCombine("Harvester", "9123456780");
        // The combine is selected both in memory and in the stored preferences, so the first
        // test's check that the tractor becomes selected can only pass if opening from the
        // notification switched machines.
        AppState.selectedMachine = combine;
        AppState.lastSelectedMachine = combine;
        AppHelper.setGlobalSelectedMachineId(context, combine.getId());
        AppHelper.setGlobalSelectedMachineType(context, AppConstants.MachineType.Combine);
    }

    /** Taps notification 999 as a person would: starts the activity its content intent names. */
    private AlertActivity openFromNotification() {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // getSavedIntent gives back the intent the content PendingIntent was built from, which the
        // test starts directly.
        Notification notification = shadowOf(manager).getNotification(999);
        return (AlertActivity) Screens.start(shadowOf(notification.contentIntent).getSavedIntent());
    }

    private static int rowOf(AlertActivity alerts, String type) {
        ListView list = alerts.findViewById(R.id.list_view_need_Aten);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Rows are matched by AlertRow.type; a missing type fails the test with the thrown
            // AssertionError.
            if (((AlertRow) list.getAdapter().getItem(i)).type.equals(type)) {
                return i;
            }
        }
        throw new AssertionError("no row " + type);
    }

    /** The unseen count shown on the type's row, "" when hidden. */
    private static String shownCount(AlertActivity alerts, String type) {
        ListView list = alerts.findViewById(R.id.list_view_need_Aten);
        // getView builds a fresh row from the adapter instead of reading an on-screen child, so it
        // reflects the adapter's current data even without layout.
        View row = list.getAdapter().getView(rowOf(alerts, type), null, list);
        TextView count = row.findViewById(R.id.tv_alert_list_row_unseen_count);
        return count.getVisibility() == View.VISIBLE ? count.getText().toString() : "";
    }

    private static Intent tapRow(AlertActivity alerts, String type) {
        ListView list = alerts.findViewById(R.id.list_view_need_Aten);
        int index = rowOf(alerts, type);
        // performItemClick runs the list's item click listener; the started activity is only
        // recorded, and peeking leaves it in place so the caller can start it.
        list.performItemClick(list.getAdapter().getView(index, null, list), index, index);
        return shadowOf(alerts).peekNextStartedActivity();
    }

    @Test
    public void theNotificationOpensTheAlertScreenOnTheNotifiedMachine() {
        TestSms.deliver(FROM_TRACTOR, TestSms.body("E14", DATE, "101500", LAT, LON, "12345"));

        AlertActivity alerts = openFromNotification();

        assertEquals("Field one", ((TextView) alerts.findViewById(R.id.tv_alert_header)).getText().toString());
        // One E14 message gives one unseen key_removed alert.
        assertEquals("1", shownCount(alerts, "key_removed"));
        assertEquals(tractor, AppState.selectedMachine);

        // a new alert for the machine shown refreshes the open screen
        TestSms.deliver(FROM_TRACTOR, TestSms.body("E14", DATE, "111500", LAT, LON, "12355"));
        assertEquals("2", shownCount(alerts, "key_removed"));
    }

    @Test
    public void theLogMarksTheTypeSeenAndLowersTheCounts() {
        TestSms.deliver(FROM_TRACTOR, TestSms.body("E14", DATE, "101500", LAT, LON, "12345"));
        TestSms.deliver(FROM_TRACTOR, TestSms.body("E14", DATE, "111500", LAT, LON, "12355"));
        TestSms.deliver(FROM_TRACTOR, TestSms.body("E15", DATE, "121500", LAT, LON, "12365"));
        AlertActivity alerts = openFromNotification();
        // Two E14 and one E15: key_removed shows 2 unseen and is the first row.
        assertEquals("2", shownCount(alerts, "key_removed"));
        assertEquals(0, rowOf(alerts, "key_removed"));

        Intent logIntent = tapRow(alerts, "key_removed");
        Activity log = Screens.start(logIntent);

        assertEquals(AlertLogActivity.class, log.getClass());
        assertEquals(2, ((ListView) log.findViewById(R.id.list_view_alert_detail)).getAdapter().getCount());
        // Once the log has opened, the tractor's store returns one alert and the notification
        // count, the badge count and the notification's number all agree at one, the E15 still
        // unseen.
        assertEquals(1, TractorAlertStore.getInstance(context).findAll(tractor).size());
        assertEquals(1, NotificationUtils.getNotificationCount(context));
        assertEquals(1, BadgeUtils.getBadgeCount(context));
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(manager).getNotification(999).number);

        // Finishing the log and handing RESULT_CANCELED back to the alert screen makes it refresh:
        // key_removed then shows no count and fuel_level_change, with one unseen, moves to the
        // top.
        log.finish();
        shadowOf(alerts).receiveResult(logIntent, Activity.RESULT_CANCELED, null);
        Screens.idle(0);
        assertEquals("", shownCount(alerts, "key_removed"));
        assertEquals("1", shownCount(alerts, "fuel_level_change"));
        assertEquals(0, rowOf(alerts, "fuel_level_change"));
    }

    @Test
    public void theJobTimerRowOpensTheStoredClears() {
        // E13 carries an extra field, 1200, which must then appear on the job-timer log.
        TestSms.deliver(FROM_TRACTOR, TestSms.body("E13", DATE, "101500", LAT, LON, "1200", "12345"));
        AlertActivity alerts = openFromNotification();

        Activity clears = Screens.start(tapRow(alerts, "job_timer_cleared"));

        assertEquals(AlertLogJTCActivity.class, clears.getClass());
        String shown = Screens.describe(clears);
        assertTrue(shown, shown.contains("Field one"));
        assertTrue(shown, shown.contains("1200"));
        // Opening the clears log marks the only alert seen, so the notification count reaches
        // zero.
        assertEquals(0, NotificationUtils.getNotificationCount(context));
    }

    @Test
    public void theEngineOffLogOpensDirectionsFromTheUserToTheMachine() {
        TestSms.deliver(FROM_TRACTOR, TestSms.body("E1", DATE, "101500", LAT, LON, "12345"));
        // Permission, network and location are set up after the log opens, so only the map
        // button's handler depends on them.
        Activity log = Screens.start(tapRow(openFromNotification(), "vehicle_moving_engine_off"));
        // the phone: location permission, a data connection and a GPS fix
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities wifi = ShadowNetworkCapabilities.newInstance();
        shadowOf(wifi).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), wifi);
        LocationManager locations = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // This last known GPS fix, 12.5 and 77.25, is what becomes saddr in the directions URL.
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(12.5);
        here.setLongitude(77.25);
        shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);

        log.findViewById(R.id.btn_btm_alert_log_see_map).performClick();
        Screens.idle(0);

        Intent directions = shadowOf(log).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, directions.getAction());
        // saddr is the phone's fix and daddr the alert position from LAT and LON.
        assertEquals("http://maps.google.com/maps?saddr=12.5,77.25&daddr=12.9716,77.5946", directions.getDataString());
    }
}
