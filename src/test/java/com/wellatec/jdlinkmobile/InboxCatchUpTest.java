/*
 * Robolectric tests of the inbox catch-up at app start: a fake SMS provider is registered under
 * the "sms" authority, messages are inserted into it, and SplashScreen is launched. SmsInbox keeps
 * rows in one static in-memory SQLite table and answers queries with the caller's selection as
 * given, so the app's own date filter decides which messages are read. With AsyncTask work made
 * inline, the assertions then check the stores, notification 999, the badge, the current machine
 * and the saved last-read time.
 */
package com.wellatec.jdlinkmobile;

import android.app.NotificationManager;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.wellatec.jdlinkmobile.activity.SplashScreen;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;

import app.database.CombineAlertStore;
import app.database.CombineSettingsDb;
import app.database.CombineLocationDao;
import app.database.TractorAlertStore;
import app.model.AlertRecord;
import app.model.CombineMachine;
import app.model.TractorMachine;
import app.state.AppState;
import app.util.AppHelper;
import app.util.BadgeUtils;
import app.util.NotificationUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * The inbox catch-up at app start: SplashScreen runs SmsMessageProcessor, which reads the SMS inbox
 * (content://sms/inbox) since the last read time for every stored machine.
 */
@RunWith(RobolectricTestRunner.class)
public class InboxCatchUpTest {

    private static final String TRACTOR_NO = "9876543210";
    private static final String COMBINE_NO = "9123456780";
    /**
     * Date in ddMMyyyy for the SMS bodies.
     */
    private static final String DATE = "16122026";
    /**
     * Coordinates as the SMS carries them; 12971600 is read back as latitude 12.9716.
     */
    private static final String LAT = "12971600";
    private static final String LON = "77594600";

    private Context context;
    private TractorMachine tractor;
    private CombineMachine combine;

    /**
     * The system SMS inbox: rows of address, body and date (ms), queried with SQL selections. One
     * in-memory table for the run, emptied for each test.
     */
    public static class SmsInbox extends ContentProvider {
        /**
         * Static so one table outlives provider instances; onCreate empties it, so each test
         * starts with an empty inbox.
         */
        private static SQLiteDatabase rows;

        @Override
        public boolean onCreate() {
            if (rows == null) {
                rows = SQLiteDatabase.create(null);
                rows.execSQL("CREATE TABLE inbox (_id INTEGER PRIMARY KEY, address TEXT, body TEXT, date INTEGER)");
            }
            rows.execSQL("DELETE FROM inbox");
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // Selection, arguments and sort order go to SQLite unchanged; no grouping is applied.
            return rows.query("inbox", projection, selection, selectionArgs, null, null, sortOrder);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Returns the inbox URI with the new row id appended.
            return ContentUris.withAppendedId(uri, rows.insert("inbox", null, values));
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    @Before
    public void storeATractorAndACombine() {
        context = RuntimeEnvironment.getApplication();
        TestState.reset();
        tractor = TestState.addTractor("Field one", TRACTOR_NO);
        combine = TestState.addCombine("Harvester", COMBINE_NO);
        Robolectric.setupContentProvider(SmsInbox.class, "sms");
        // Background work then runs on the calling thread, so the catch-up finishes inside
        // startApp.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Screens.agreeToLicence();
    }

    static void receive(Context context, String from, String body, long date) {
        ContentValues sms = new ContentValues();
        sms.put("address", from);
        sms.put("body", body);
        // Date in milliseconds, compared with the stored last-read time.
        sms.put("date", date);
        context.getContentResolver().insert(Uri.parse("content://sms/inbox"), sms);
    }

    /** Starts the app as the launcher does; its SmsMessageProcessor runs to the end. */
    static void startApp() {
        // setup drives create, start and resume, and idle then runs whatever they posted.
        Robolectric.buildActivity(SplashScreen.class).setup();
        Screens.idle(0);
    }

    @Test
    public void everyMachinesMessagesSinceTheLastReadLeaveAlertsLocationsNotification999AndTheBadge() {
        // Last read time 1000: the E15 at 900 is older and skipped, so only the messages at 3000
        // and 2000 are processed.
        AppHelper.setLastSMSReadDateTime(context, "1000");
        receive(context, "+91" + TRACTOR_NO, TestSms.body("E15", DATE, "090000", LAT, LON, "12000"), 900);
        receive(context, "+91" + TRACTOR_NO, TestSms.body("E14", DATE, "103000", LAT, LON, "12345"), 3000);
        receive(context, "+91" + COMBINE_NO, TestSms.body("E14", DATE, "102000", LAT, LON, "22222"), 2000);

        startApp();

        ArrayList<AlertRecord> tractorAlerts = TractorAlertStore.getInstance(context).findAll(tractor);
        assertEquals(1, tractorAlerts.size());
        // The tractor's one alert comes from its E14, so E14 maps to the key "key_removed".
        assertEquals("key_removed", tractorAlerts.get(0).getAlertKey());
        // The latitude 12971600 from the SMS is stored as 12.9716.
        assertEquals(12.9716, CombineLocationDao.getInstance(context).getLatestLocation(tractor).getLatitude(), 1e-9);
        ArrayList<AlertRecord> combineAlerts = CombineAlertStore.getInstance(context).findAll(combine);
        assertEquals(1, combineAlerts.size());
        // The field "22222" is stored as hour meter "2222.2".
        assertEquals("2222.2", combineAlerts.get(0).getHourMeter());
        assertNotNull(CombineSettingsDb.getInstance(context).getLatestLocation(combine));
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification 999 counts the two messages read, as do the stored notification count and
        // the badge.
        assertEquals(2, shadowOf(manager).getNotification(999).number);
        assertEquals(2, NotificationUtils.getNotificationCount(context));
        assertEquals(2, BadgeUtils.getBadgeCount(context));
        // The combine ends as the current machine after the catch-up.
        assertEquals(combine, AppState.currentMachine);
        // The last read time moves to the newest message read, 3000.
        assertEquals("3000", AppHelper.getLastSMSReadDateTime(context));
    }
}
