/*
 * Tests the Track screen's track and trace tabs under Robolectric, with positions put straight
 * into the database through the location DAO and a machine picked from the drawer. Each test then
 * checks the map's markers, camera and type, and the tabs' texts. Update buttons send Q10 or Q3
 * queries, which the SmsManager shadow records. The tests fire their sent and delivery intents and
 * hand replies to the app through TestSms, which runs the SMS service. The screens' background
 * waits run on this class's own pool, which waitForBackground drains before the final checks;
 * setUp fixes the clock zone and state and tearDown undoes both.
 */
package com.wellatec.jdlinkmobile;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.telephony.SmsManager;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.material.tabs.TabLayout;
import com.wellatec.jdlinkmobile.activity.TrackActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSmsManager;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import app.database.CombineLocationDao;
import app.harvest.report.TraceFragment;
import app.model.DateTimeRecord;
import app.model.Machine;
import app.state.AppState;
import app.util.DateUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Track and trace on the map (menu → Track): the markers, camera and texts that the map stand-in
 * and the tabs show, the Q10/Q3 queries sent and their replies delivered as SMS.
 */
@RunWith(RobolectricTestRunner.class)
public class TrackTraceTest {

    /**
     * NUMBER is the first tractor's device number and the address its queries go to; SENDER is the
     * same number with the country code, as replies arrive, and the tests expect such a reply to
     * reach that tractor.
     */
    private static final String NUMBER = "9876543210";
    private static final String SENDER = "+919876543210";

    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Set in setUp as the AsyncTask executor, so the screens' waits run on real threads; once
     * waitForBackground shuts it down it takes no new tasks, so that call comes after the test's
     * last query.
     */
    private final ExecutorService background = Executors.newCachedThreadPool();
    /**
     * TimeZone.setDefault changes the whole JVM, so the zone in force before setUp is kept here
     * and restored in tearDown.
     */
    private TimeZone zone;

    /** Local time between 12:00 and 13:00, so that today's 09:00–11:00 positions are in the past at any hour of the run. */
    @Before
    public void setUp() {
        zone = TimeZone.getDefault();
        TestState.reset();
        Screens.agreeToLicence();
        int utcHour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
        // For example, at 05:xx UTC this sets GMT+07:00, giving 12:xx locally; the offset ranges
        // from GMT+12:00 at 00:xx UTC to GMT-11:00 at 23:xx UTC.
        TimeZone.setDefault(TimeZone.getTimeZone(String.format(Locale.US, "GMT%+03d:00", 12 - utcHour)));
        ShadowPausedAsyncTask.overrideExecutor(background);
    }

    @After
    public void tearDown() {
        // Interrupts waits still polling, as in tests that end without waitForBackground, before
        // the shadow is reset.
        background.shutdownNow();
        ShadowPausedAsyncTask.reset();
        TimeZone.setDefault(zone);
    }

    @Test
    public void trackShowsTodaysNewestPositionAndLeftStepsToThePrevious() {
        Machine tractor = TestState.addTractor("Field one", NUMBER);
        // stored out of order: the newest by time is shown, then the one before it
        position(tractor, today(), "110000", 18.53, 73.93);
        position(tractor, today(), "090000", 18.51, 73.91);
        position(tractor, today(), "100000", 18.52, 73.92);
        // Picks the first tractor in the drawer, the one just stored.
        TrackActivity track = openTrackAndPick(0);
        GoogleMap map = map(track.pagerAdapter.trackTab, R.id.map_fragment_track);

        assertMarkers(map, 18.53, 73.93);
        assertEquals("11:00 AM", text(track.pagerAdapter.trackTab, R.id.tv_track_nav_header_time_start));
        // The left button steps from 11:00 to the position before it in time, and the camera moves
        // there too.
        click(track.pagerAdapter.trackTab, R.id.mBtnNavLeftTitleBarTrack);
        assertMarkers(map, 18.52, 73.92);
        assertEquals("10:00 AM", text(track.pagerAdapter.trackTab, R.id.tv_track_nav_header_time_start));
        assertEquals(18.52, map.getCameraPosition().target.latitude, 1e-6);

        // Tapping the map view text switches the map to hybrid.
        click(track.pagerAdapter.trackTab, R.id.tv_map_view_track);
        assertEquals(GoogleMap.MAP_TYPE_HYBRID, map.getMapType());
    }

    @Test
    public void updateSendsQ10AndItsReplyMovesTheMarker() throws Exception {
        Machine tractor = TestState.addTractor("Field one", NUMBER);
        position(tractor, today(), "100000", 18.52, 73.92);
        TrackActivity track = openTrackAndPick(0);
        GoogleMap map = map(track.pagerAdapter.trackTab, R.id.map_fragment_track);

        click(track.pagerAdapter.trackTab, R.id.mBtnUpdateTrack);
        ShadowSmsManager.TextSmsParams sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
        assertEquals(NUMBER, sms.getDestinationAddress());
        // XOR of the characters of "Q10=" is 0x51^0x31^0x30^0x3D = 0x6D, so the text sent is
        // "Q10=6D;".
        assertEquals("Q10=" + TestSms.checksum("Q10=") + ";", sms.getText());
        // A sent result of RESULT_OK tells the screen the query went out; the reply is delivered
        // after that.
        sms.getSentIntent().send(Activity.RESULT_OK);
        Screens.idle(0);
        // The reply's 18550000 and 73950000 are expected on the map as 18.55 and 73.95, and its
        // time 115900 as 11:59 AM.
        TestSms.deliver(SENDER, q10(today(), "115900", "18550000", "73950000"));
        // The reply's marker is checked only after the background wait has ended and its posted
        // work has run.
        waitForBackground();

        assertMarkers(map, 18.55, 73.95);
        assertEquals("11:59 AM", text(track.pagerAdapter.trackTab, R.id.tv_track_nav_header_time_start));
    }

    @Test
    public void updateWithoutReplySaysDeliveredOrSwitchedOff() throws Exception {
        TestState.addTractor("Field one", NUMBER);
        TrackActivity track = openTrackAndPick(0);
        Fragment tab = track.pagerAdapter.trackTab;

        click(tab, R.id.mBtnUpdateTrack);
        ShadowSmsManager.TextSmsParams sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
        sms.getSentIntent().send(Activity.RESULT_OK);
        Screens.idle(0);
        // A delivery report and then 120 s with no reply lead to the delivered-but-no-reply text.
        sms.getDeliveryIntent().send(Activity.RESULT_OK);
        Screens.idle(120000);
        assertEquals(app.getString(R.string.sms_deliver_but_no_reply), text(tab, R.id.tv_track_err_msg));

        // This time only the sent result comes, with no delivery report, so after 120 s the
        // switched-off text is shown.
        click(tab, R.id.mBtnUpdateTrack);
        shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getSentIntent().send(Activity.RESULT_OK);
        Screens.idle(120000);
        assertEquals(app.getString(R.string.tractor_switched_of_or_combine_switched_of_or_out_of_coverage_msg_msg),
                text(tab, R.id.tv_track_err_msg));
        waitForBackground();
    }

    @Test
    public void updateShowsAPositionUnderTwoMinutesOldWithoutQuery() {
        Machine tractor = TestState.addTractor("Field one", NUMBER);
        Calendar halfMinuteAgo = Calendar.getInstance();
        // Thirty seconds back stays within today because setUp puts local time at 12:xx.
        halfMinuteAgo.add(Calendar.SECOND, -30);
        String time = new SimpleDateFormat("HHmmss", Locale.US).format(halfMinuteAgo.getTime());
        position(tractor, today(), time, 18.54, 73.94);
        TrackActivity track = openTrackAndPick(0);

        click(track.pagerAdapter.trackTab, R.id.mBtnUpdateTrack);

        // Null means no SMS went out after TestState.reset made a new SmsManager.
        assertNull(shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams());
        assertMarkers(map(track.pagerAdapter.trackTab, R.id.map_fragment_track), 18.54, 73.94);
    }

    @Test
    public void traceShowsTheDaysPointsAndAQ3ReplyAddsItsPoints() throws Exception {
        Machine tractor = TestState.addTractor("Field one", NUMBER);
        // stored out of order: drawn oldest first
        position(tractor, today(), "100000", 18.52, 73.92);
        position(tractor, today(), "110000", 18.53, 73.93);
        position(tractor, today(), "090000", 18.51, 73.91);
        TrackActivity track = openTrackAndPick(0);
        ((TabLayout) track.findViewById(R.id.tab_layout_track)).getTabAt(1).select();
        GoogleMap map = map(track.pagerAdapter.traceTab, R.id.map_fragment_trace);

        // Trace draws all of the day's positions, oldest first.
        assertMarkers(map, 18.51, 73.91, 18.52, 73.92, 18.53, 73.93);
        click(track.pagerAdapter.traceTab, R.id.mBtnUpdateTrace);
        ShadowSmsManager.TextSmsParams sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
        assertEquals(NUMBER, sms.getDestinationAddress());
        // XOR of "Q3=" is 0x51^0x33^0x3D = 0x5F, so the text is "Q3=5F;".
        assertEquals("Q3=" + TestSms.checksum("Q3=") + ";", sms.getText());
        sms.getSentIntent().send(Activity.RESULT_OK);
        Screens.idle(0);
        // Turns ddMMyyyy into ddMMyy by dropping the century digits.
        String date = today().substring(0, 4) + today().substring(6);
        // After the date come triples of latitude, longitude and time; 1854000 and 7394000 are
        // expected as 18.54 and 73.94, and 1150 is 11:50.
        TestSms.deliver(SENDER, TestSms.body("Q3", date, "1854000", "7394000", "1150", "1855000", "7395000", "1155"));
        waitForBackground();

        // Right after the reply, only the reply's two points are drawn.
        assertMarkers(map, 18.54, 73.94, 18.55, 73.95);
        // Stepping a day back and forward again redraws today from the database, so all five
        // points here show that the reply's points were stored, in time order after 11:00.
        click(track.pagerAdapter.traceTab, R.id.mBtnNavLeftTitleBar);
        click(track.pagerAdapter.traceTab, R.id.mBtnNavRightTitleBar);
        assertMarkers(map, 18.51, 73.91, 18.52, 73.92, 18.53, 73.93, 18.54, 73.94, 18.55, 73.95);
    }

    @Test
    public void fleetShowsOneMarkerPerMachineAndUpdateQueriesThemAll() throws Exception {
        Machine first = TestState.addTractor("Field one", NUMBER);
        Machine second = TestState.addTractor("Field two", "9876500000");
        position(first, today(), "090000", 18.51, 73.91);
        position(first, today(), "100000", 18.52, 73.92);
        position(second, today(), "100000", 18.61, 73.81);
        TrackActivity track = openTrackAndPick(0);
        GoogleMap trackMap = map(track.pagerAdapter.trackTab, R.id.map_fragment_track);

        // The fleet button picks every machine at once.
        track.findViewById(R.id.mBtnFleetCombine).performClick();
        Screens.idle(0);
        // Each machine shows only its newest position of today: 10:00 for the first and the single
        // one for the second.
        assertMarkers(trackMap, 18.52, 73.92, 18.61, 73.81);
        // The trace tab shows every position of today for all machines: two plus one.
        assertEquals(3, map(track.pagerAdapter.traceTab, R.id.map_fragment_trace).getMarkers().size());

        click(track.pagerAdapter.trackTab, R.id.mBtnUpdateTrack);
        ShadowSmsManager.TextSmsParams last = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
        // One Q10 goes to each machine; the last one recorded is the second tractor's.
        assertEquals("9876500000 Q10=" + TestSms.checksum("Q10=") + ";", last.getDestinationAddress() + " " + last.getText());
        assertEquals(2, AppState.fleetSmsCount);
        // Only the last query gets a sent result, yet both replies are expected to move their
        // machine's marker.
        last.getSentIntent().send(Activity.RESULT_OK);
        Screens.idle(0);
        TestSms.deliver(SENDER, q10(today(), "115900", "18550000", "73950000"));
        TestSms.deliver("+919876500000", q10(today(), "115900", "18650000", "73850000"));
        waitForBackground();

        assertMarkers(trackMap, 18.55, 73.95, 18.65, 73.85);
    }

    @Test
    public void fleetTraceUpdateQueriesEveryMachineAndDrawsTheirQ3Points() throws Exception {
        TrackActivity track = openFleetTraceOfTwoTractors();
        GoogleMap map = map(track.pagerAdapter.traceTab, R.id.map_fragment_trace);

        click(track.pagerAdapter.traceTab, R.id.mBtnUpdateTrace);
        ShadowSmsManager.TextSmsParams last = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
        assertEquals("9876500000 Q3=" + TestSms.checksum("Q3=") + ";", last.getDestinationAddress() + " " + last.getText());
        // The trace tab waits for two replies, one per machine.
        assertEquals(2, track.pagerAdapter.traceTab.pendingResponses);
        last.getSentIntent().send(Activity.RESULT_OK);
        Screens.idle(0);
        String date = today().substring(0, 4) + today().substring(6);
        TestSms.deliver(SENDER, TestSms.body("Q3", date, "1854000", "7394000", "1150"));
        TestSms.deliver("+919876500000", TestSms.body("Q3", date, "1864000", "7384000", "1150"));
        waitForBackground();

        assertMarkers(map, 18.54, 73.94, 18.64, 73.84);
    }

    @Test
    public void aFleetTraceWhoseQueriesAllFailToSendStillEndsItsWaitAfter120Seconds() throws Exception {
        TrackActivity track = openFleetTraceOfTwoTractors();

        click(track.pagerAdapter.traceTab, R.id.mBtnUpdateTrace);
        // Only the last query gets a result, a failure; the first gets none, and the dialog must
        // still close.
        shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getSentIntent()
                .send(SmsManager.RESULT_ERROR_GENERIC_FAILURE);
        Screens.idle(0);
        // Runs the main thread 120 s on, past the end of the wait.
        Screens.idle(120000);
        waitForBackground();

        assertFalse(TraceFragment.progressDialog.isShowing());
    }

    @Test
    public void dayWithoutPositionsShowsTheNoLocationText() {
        Machine tractor = TestState.addTractor("Field one", NUMBER);
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_MONTH, -1);
        // The only position is yesterday's, so today has none on either tab.
        position(tractor, new SimpleDateFormat("ddMMyyyy", Locale.US).format(yesterday.getTime()), "100000", 18.52, 73.92);
        TrackActivity track = openTrackAndPick(0);

        assertEquals(app.getString(R.string.data_not_available), text(track.pagerAdapter.trackTab, R.id.tv_track_err_msg));
        assertMarkers(map(track.pagerAdapter.trackTab, R.id.map_fragment_track));
        // The trace text shows today's date as dd-MM-yyyy.
        String todayShown = new SimpleDateFormat("dd-MM-yyyy", Locale.US).format(Calendar.getInstance().getTime());
        assertEquals(app.getString(R.string.no_location_info_available) + "\n" + app.getString(R.string.no_record_part_2) + " " + todayShown,
                text(track.pagerAdapter.traceTab, R.id.tv_trace_err_msg));

        // The trace tab's left button steps to yesterday, which has the one position.
        click(track.pagerAdapter.traceTab, R.id.mBtnNavLeftTitleBar);
        assertMarkers(map(track.pagerAdapter.traceTab, R.id.map_fragment_trace), 18.52, 73.92);
        // the same day again through the date picker is drawn afresh
        track.pagerAdapter.traceTab.dateSetListener.onDateSet(null, yesterday.get(Calendar.YEAR), yesterday.get(Calendar.MONTH), yesterday.get(Calendar.DAY_OF_MONTH));
        assertMarkers(map(track.pagerAdapter.traceTab, R.id.map_fragment_trace), 18.52, 73.92);
    }

    @Test
    public void theMachineChosenOnAnEarlierVisitIsShownAgain() {
        Machine tractor = TestState.addTractor("Field one", NUMBER);
        position(tractor, today(), "100000", 18.52, 73.92);
        openTrackAndPick(0).finish();
        AppState.selectedMachine = null; // as after a restart of the app

        // Opens Track without picking: the machine from the earlier visit must come back even
        // though AppState forgot it, and the drawer stays closed.
        TrackActivity track = (TrackActivity) Screens.start(new Intent(app, TrackActivity.class));

        assertFalse(track.drawerLayout.isDrawerOpen(track.drawerRelativeLayout));
        assertMarkers(map(track.pagerAdapter.trackTab, R.id.map_fragment_track), 18.52, 73.92);
    }

    // ---- helpers

    private void position(Machine machine, String date, String time, double lat, double lon) {
        DateTimeRecord record = new DateTimeRecord();
        record.setMachineId(machine.getId());
        record.setMachineName(machine.getName());
        record.setTeleDevNo(machine.getTeleDevNo());
        record.setLatitude(lat);
        record.setLongitude(lon);
        record.setDate(date);
        record.setTime(time);
        // The timestamp comes from the same ddMMyyyy date and HHmmss time the record stores.
        record.setTimestamp(DateUtils.toUnixTime(date, time));
        // Tractor positions go through CombineLocationDao too.
        CombineLocationDao.getInstance(app).insert(record);
    }

    private static String today() {
        return new SimpleDateFormat("ddMMyyyy", Locale.US).format(Calendar.getInstance().getTime());
    }

    /** A tractor's Q10 reply: date, time, position, then 21 short readings. */
    private static String q10(String date, String time, String lat, String lon) {
        // Four fields for date, time and position, plus 21 set to "1"; TestSms.body adds the type,
        // commas and checksum.
        String[] fields = new String[25];
        Arrays.fill(fields, "1");
        fields[0] = date;
        fields[1] = time;
        fields[2] = lat;
        fields[3] = lon;
        return TestSms.body("Q10", fields);
    }

    /** Opens Track as the menu does and picks the machine at that place in the drawer's tractor list. */
    private TrackActivity openTrackAndPick(int position) {
        TrackActivity track = (TrackActivity) Screens.start(new Intent(app, TrackActivity.class));
        // Clicks the row at that place, with the same number as its id, as a tap on the list
        // would.
        track.tractorListView.performItemClick(null, position, position);
        Screens.idle(0);
        return track;
    }

    /** Two tractors last seen today at 10:00, both picked as the fleet, on the trace tab. */
    private TrackActivity openFleetTraceOfTwoTractors() {
        Machine first = TestState.addTractor("Field one", NUMBER);
        Machine second = TestState.addTractor("Field two", "9876500000");
        position(first, today(), "100000", 18.52, 73.92);
        position(second, today(), "100000", 18.61, 73.81);
        TrackActivity track = openTrackAndPick(0);
        track.findViewById(R.id.mBtnFleetCombine).performClick();
        ((TabLayout) track.findViewById(R.id.tab_layout_track)).getTabAt(1).select();
        return track;
    }

    private static GoogleMap map(Fragment tab, int mapId) {
        // getMapAsync calls back later, so the map comes back through an array the callback can
        // write to; it stays null if the callback has not run by the idle below.
        final GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) tab.getChildFragmentManager().findFragmentById(mapId)).getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                map[0] = googleMap;
            }
        });
        Screens.idle(0);
        return map[0];
    }

    /** The map's markers are exactly these positions (lat, lon pairs), in this order. */
    private static void assertMarkers(GoogleMap map, double... latLons) {
        List<Marker> markers = map.getMarkers();
        // On a wrong count the message lists the actual markers; with no pairs given, the map must
        // have none.
        assertEquals(markers.toString(), latLons.length / 2, markers.size());
        for (int i = 0; i < markers.size(); i++) {
            LatLng at = markers.get(i).getPosition();
            assertEquals(latLons[2 * i], at.latitude, 1e-6);
            assertEquals(latLons[2 * i + 1], at.longitude, 1e-6);
        }
    }

    private static void click(Fragment tab, int id) {
        // Needs the tab's view to exist; the idle runs what the click posted before the caller
        // checks anything.
        tab.getView().findViewById(id).performClick();
        Screens.idle(0);
    }

    private static String text(Fragment tab, int id) {
        return ((TextView) tab.getView().findViewById(id)).getText().toString();
    }

    /** Waits for the screens' background waits (they poll once a second) to end, then runs what they posted. */
    private void waitForBackground() throws InterruptedException {
        // Shutdown lets running waits finish but starts no new ones; the test fails if they are
        // not done within 10 s.
        background.shutdown();
        assertTrue(background.awaitTermination(10, TimeUnit.SECONDS));
        Screens.idle(0);
    }
}
