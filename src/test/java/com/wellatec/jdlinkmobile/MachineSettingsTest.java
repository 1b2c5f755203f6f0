/*
 * Exercises the machine parts of the Settings screen: adding tractors and combines through the add
 * dialog and form, updating them from the lists, deleting them with their stored reports, and
 * picking the dealer number from contacts. EverySentSms records outgoing SMS in order, and the
 * screens' AsyncTask reply polls are parked in polls, so a test can first confirm the sends, then
 * deliver the terminal's Q2 and I11 replies with TestSms, and only then run the polls. addTractor
 * and addCombine insert machines straight into the repositories, and the delete tests seed report
 * rows by delivering E14 and E11 messages before Settings opens.
 */
package com.wellatec.jdlinkmobile;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.telephony.SmsManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.wellatec.jdlinkmobile.activity.CombineAddActivity;
import com.wellatec.jdlinkmobile.activity.CombineUpdateActivity;
import com.wellatec.jdlinkmobile.activity.MenuActivity;
import com.wellatec.jdlinkmobile.activity.SettingsActivity;
import com.wellatec.jdlinkmobile.activity.TractorAddActivity;
import com.wellatec.jdlinkmobile.activity.TractorUpdateActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import app.database.CombineRepository;
import app.database.DbHelper;
import app.database.TractorRepository;
import app.model.CombineMachine;
import app.model.Machine;
import app.model.TractorMachine;
import app.state.AppState;
import app.util.AppHelper;
import app.util.NotificationUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Settings: adding, updating and deleting tractors and combines, and the dealer number, driven
 * from the menu's Settings tile with the terminal's replies delivered as SMS.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = MachineSettingsTest.EverySentSms.class)
public class MachineSettingsTest {

    /**
     * The machine number as typed in the forms; replies from it arrive as SENDER, the same digits
     * with +91 in front.
     */
    private static final String NUMBER = "9876543210";
    private static final String SENDER = "+919876543210";
    /**
     * Stored as the dealer in setUp; it differs from NUMBER and COMBINE_NUMBER, so the dealer
     * check does not refuse them.
     */
    private static final String DEALER = "9000000001";
    /**
     * A second number lets a tractor and a combine coexist in the list and delete tests; replies
     * for it come from COMBINE_SENDER.
     */
    private static final String COMBINE_NUMBER = "9123456780";
    private static final String COMBINE_SENDER = "+919123456780";
    /**
     * The tables holding a tractor's records; counts lists them in this order, which is the order
     * of the expected strings.
     */
    private static final String[] TRACTOR_TABLES = {"alert", "work_report", "engine_utilization_report", "machine_location"};
    /**
     * The combine counterpart, with harvest_report_combine added.
     */
    private static final String[] COMBINE_TABLES = {"alert_combine", "work_report_combine",
            "engine_utilization_report_combine", "combine_location", "harvest_report_combine"};

    /** Records every text SMS; Robolectric's shadow keeps only the last one. */
    @Implements(SmsManager.class)
    public static class EverySentSms extends ShadowSmsManager {
        /**
         * Static because Robolectric creates the shadow instances itself, so the test can reach
         * the list only through the class; setUp clears it because static state outlives each
         * test.
         */
        static final List<TextSmsParams> SENT = new ArrayList<>();

        @Implementation
        @Override
        protected void sendTextMessage(String destination, String scAddress, String text,
                                       PendingIntent sentIntent, PendingIntent deliveryIntent) {
            // Calling super keeps the shadow's own last-message record, which the next line reads
            // to get the parameters of this send.
            super.sendTextMessage(destination, scAddress, text, sentIntent, deliveryIntent);
            SENT.add(getLastSentTextMessageParams());
        }
    }

    private Application app;
    /** The add/update screens' reply polls, run once the replies are in. */
    private final List<Runnable> polls = new ArrayList<>();

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        TestState.reset();
        EverySentSms.SENT.clear();
        // Every AsyncTask the app starts is queued in polls instead of executing, so the reply
        // wait does not run before the test has delivered the replies; runPolls runs the queued
        // tasks later.
        ShadowPausedAsyncTask.overrideExecutor(polls::add);
        // Granted up front so the add screens can send at once; the permission test denies it
        // again for itself.
        shadowOf(app).grantPermissions(Manifest.permission.SEND_SMS);
        Screens.agreeToLicence();
        // A known dealer number before any screen opens; the dealer test replaces it through the
        // contact picker.
        AppHelper.setDealerNumber(app, DEALER);
    }

    @Test
    public void addingATractorStoresItSendsQ2AndI11AndTheRepliesReportSuccess() {
        SettingsActivity settings = openSettings();
        Activity add = openAddScreen(settings, R.id.radio_btn_tractor);
        assertEquals(TractorAddActivity.class, add.getClass());
        ((EditText) add.findViewById(R.id.mEtTractorName)).setText("Field one");
        ((EditText) add.findViewById(R.id.mEtTelDevNo)).setText(NUMBER);
        // With a name and a ten-digit number, Save stores the tractor and sends both settings
        // messages.
        add.findViewById(R.id.mBtnSave).performClick();

        // Stored before any reply, so the row exists even while the screen still waits for the
        // terminal.
        assertEquals("Field one", TractorRepository.getInstance(app).findByTeleDevNo(NUMBER).getName());
        // default form: 30 min beacon (code 2), auto alert on, fence off; work and acre reports on
        assertEquals(Arrays.asList("I11:1,1,1,1,1,1,1,1,1,1,1,1,1", "Q2=2,1,0"), sentTexts());
        // Both messages go to the machine's own number, not to the dealer.
        assertEquals(NUMBER, EverySentSms.SENT.get(0).getDestinationAddress());
        assertEquals(NUMBER, EverySentSms.SENT.get(1).getDestinationAddress());

        // Without the replies the screen keeps waiting; replyToSettings ends the wait so the
        // success toast appears.
        replyToSettings();

        assertEquals(app.getString(R.string.toast_settings_saved), ShadowToast.getTextOfLatestToast());
        // Hands the add screen's result to Settings, after which its list is expected to show the
        // new name in brackets.
        returnTo(settings, add);
        assertTrue(Screens.describe(settings).contains("[Field one]"));
    }

    @Test
    public void addingACombineStoresItsTypeSendsQ2AndI11AndTheRepliesReportSuccess() {
        SettingsActivity settings = openSettings();
        Activity add = openAddScreen(settings, R.id.radio_btn_combine);
        assertEquals(CombineAddActivity.class, add.getClass());
        ((EditText) add.findViewById(R.id.mEtCombineName)).setText("Harvester");
        ((EditText) add.findViewById(R.id.mEtTelDevNo)).setText(NUMBER);
        // The type field opens a dialog of combine models; its 314R button gives the type stored
        // below.
        add.findViewById(R.id.mTvCombineType).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn314R).performClick();
        add.findViewById(R.id.mBtnSave).performClick();

        CombineMachine stored = CombineRepository.getInstance(app).findByTeleDevNo(NUMBER);
        assertEquals("Harvester", stored.getName());
        assertEquals("314R", stored.getCombineType());
        // the I11 starts with the code of the 314R (2)
        assertEquals(Arrays.asList("I11:2,1,1,1,1,1,1,1,1,1,1,1,1,1,1", "Q2=2,1,0"), sentTexts());
        // The second message, Q2, also goes to the combine's number.
        assertEquals(NUMBER, EverySentSms.SENT.get(1).getDestinationAddress());

        replyToSettings();

        assertEquals(app.getString(R.string.toast_settings_saved), ShadowToast.getTextOfLatestToast());
        returnTo(settings, add);
        assertTrue(Screens.describe(settings).contains("[Harvester]"));
    }

    @Test
    public void withNoReplyIn120SecondsTheAddScreenSaysSoAndLateRepliesStillEndIt() {
        Activity add = openAddScreen(openSettings(), R.id.radio_btn_tractor);
        ((EditText) add.findViewById(R.id.mEtTractorName)).setText("Field one");
        ((EditText) add.findViewById(R.id.mEtTelDevNo)).setText(NUMBER);
        add.findViewById(R.id.mBtnSave).performClick();
        // The sends are confirmed but no reply is delivered, so only the timeout can move the
        // screen on.
        confirmSends();

        // Lets 120000 ms pass on the main looper, the reply window named in the test.
        Screens.idle(120000);
        TextView result = add.findViewById(R.id.mTvMsgTA);
        assertEquals(app.getString(R.string.tractor_switched_of_or_out_of_coverage_msg), result.getText().toString());
        // Running the parked polls after the timeout must neither replace the timeout message nor
        // close the screen.
        runPolls();
        assertEquals(app.getString(R.string.tractor_switched_of_or_out_of_coverage_msg), result.getText().toString());
        // Save is enabled again, so the user can send the settings once more.
        assertTrue(add.findViewById(R.id.mBtnSave).isEnabled());
        assertFalse(add.isFinishing());

        // Replies that come after the timeout still show the success toast and finish the screen.
        deliverReplies();
        assertEquals(app.getString(R.string.toast_settings_saved), ShadowToast.getTextOfLatestToast());
        assertTrue(add.isFinishing());
    }

    @Test
    public void refusingTheSmsPermissionClosesTheAddScreens() {
        // Undoes the grant from setUp for this test only.
        shadowOf(app).denyPermissions(Manifest.permission.SEND_SMS);
        SettingsActivity settings = openSettings();
        // The same check runs for the tractor and the combine add screen on one Settings instance.
        for (int kind : new int[]{R.id.radio_btn_tractor, R.id.radio_btn_combine}) {
            Activity add = openAddScreen(settings, kind);
            // Pops this add screen's start from the Settings queue; otherwise openAddScreen's peek
            // would return the first intent again on the next pass.
            shadowOf(settings).getNextStartedActivityForResult();
            ShadowActivity.PermissionsRequest request = shadowOf(add).getLastRequestedPermission();
            // Answers the screen's own permission request as the system would, with the request
            // code and permissions it asked for.
            add.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                    new int[]{PackageManager.PERMISSION_DENIED});
            assertTrue(add.isFinishing());
        }
    }

    @Test
    public void theAddFormRefusesAnEmptyNameAndAShortNumber() {
        Activity add = openAddScreen(openSettings(), R.id.radio_btn_tractor);
        EditText name = add.findViewById(R.id.mEtTractorName);
        EditText number = add.findViewById(R.id.mEtTelDevNo);
        number.setText(NUMBER);
        add.findViewById(R.id.mBtnSave).performClick();
        // Name empty and number valid: the error is set on the name field.
        assertEquals(app.getString(R.string.field_cannot_be_empty_label), String.valueOf(name.getError()));

        name.setText("Field one");
        // Nine digits, one short of NUMBER's ten, gives the length error on the number field.
        number.setText("987654321");
        add.findViewById(R.id.mBtnSave).performClick();
        assertEquals(app.getString(R.string.phone_no_length_not_valid_label), String.valueOf(number.getError()));

        // Neither failed Save stored a machine, sent an SMS or closed the screen.
        assertNull(TractorRepository.getInstance(app).findByTeleDevNo(NUMBER));
        assertEquals(0, EverySentSms.SENT.size());
        assertFalse(add.isFinishing());
    }

    @Test
    public void theDealerNumberPickedFromContactsIsStoredShownAndRefusedForAMachine() {
        // A combine on NUMBER gives the combine list a row to open in the update step below.
        addCombine(NUMBER);
        SettingsActivity settings = openSettings();
        // Contact 7 in PhoneBook holds "+91 90000 00002".
        pickDealer(settings, "7");

        // "+91 90000 00002" loses its spaces and its +91
        assertEquals("9000000002", ((TextView) settings.findViewById(R.id.tv_dealer_no)).getText().toString());
        assertEquals("9000000002", AppHelper.getDealerNumberFromSharedPrefs(app));

        Activity add = openAddScreen(settings, R.id.radio_btn_tractor);
        ((EditText) add.findViewById(R.id.mEtTractorName)).setText("Field one");
        EditText addNumber = add.findViewById(R.id.mEtTelDevNo);
        addNumber.setText("9000000002");
        add.findViewById(R.id.mBtnSave).performClick();
        // The dealer's number is refused as a machine number on the add form, and nothing is
        // stored.
        assertEquals(app.getString(R.string.toast_number_already_use_of_dealer), String.valueOf(addNumber.getError()));
        assertNull(TractorRepository.getInstance(app).findByTeleDevNo("9000000002"));

        // The same number is also refused on the combine's update screen, reached from its list
        // row.
        Activity update = openFromList(settings, R.id.mListViewCombine);
        assertEquals(CombineUpdateActivity.class, update.getClass());
        EditText updateNumber = update.findViewById(R.id.mEtTelDevNo);
        updateNumber.setText("9000000002");
        update.findViewById(R.id.btn_Save).performClick();
        // The update screen's Save asks for confirmation first; Yes leads to the same dealer
        // check.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_yes_setting_yes).performClick();
        assertEquals(app.getString(R.string.toast_number_already_use_of_dealer), String.valueOf(updateNumber.getError()));
        assertNull(CombineRepository.getInstance(app).findByTeleDevNo("9000000002"));
        // No settings SMS goes out in either refused case.
        assertEquals(0, EverySentSms.SENT.size());
    }

    @Test
    public void aRowTapOpensTheMachineAfterTheSystemRebuildsTheSettingsScreen() {
        addTractor();
        addCombine(COMBINE_NUMBER);
        Activity menu = Screens.start(new Intent(app, MenuActivity.class));
        menu.findViewById(R.id.settings_layout_r).performClick();
        // recreate destroys and rebuilds Settings as after a configuration change, so the taps
        // below reach the rebuilt instance's lists.
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class,
                shadowOf(menu).getNextStartedActivity()).setup().recreate().get();
        Screens.idle(0);

        assertEquals(TractorUpdateActivity.class, openFromList(settings, R.id.mListViewTractor).getClass());
        // Pops the tractor screen's start so openFromList's peek returns the combine screen's
        // intent.
        shadowOf(settings).getNextStartedActivityForResult();
        assertEquals(CombineUpdateActivity.class, openFromList(settings, R.id.mListViewCombine).getClass());
    }

    @Test
    public void aDealerNumberPickedWithItsCountryCodeButNoPlusIsStoredWithoutTheCode() {
        SettingsActivity settings = openSettings();
        // Contact 8 holds "91 90000 00003", a country code without the plus; the stored number is
        // the ten digits without the leading 91.
        pickDealer(settings, "8");

        assertEquals("9000000003", AppHelper.getDealerNumberFromSharedPrefs(app));
    }

    @Test
    public void updatingATractorStoresTheNewNameResendsItsSettingsAndRefreshesTheList() {
        addTractor();
        SettingsActivity settings = openSettings();
        Activity update = openFromList(settings, R.id.mListViewTractor);
        assertEquals(TractorUpdateActivity.class, update.getClass());
        // settings the terminal has not confirmed open the screen in edit mode
        EditText name = update.findViewById(R.id.mEtTractorNameU);
        // An enabled name field shows the screen opened in edit mode.
        assertTrue(name.isEnabled());
        name.setText("Field two");
        // Save on the update screen sends Q2 first and I11 second, the reverse of the add screen's
        // order.
        update.findViewById(R.id.btn_Save).performClick();

        assertEquals("Field two", TractorRepository.getInstance(app).findByTeleDevNo(NUMBER).getName());
        assertEquals(Arrays.asList("Q2=2,1,0", "I11:1,1,1,1,1,1,1,1,1,1,1,1,1"), sentTexts());

        replyToSettings();

        assertEquals(app.getString(R.string.toast_settings_saved), ShadowToast.getTextOfLatestToast());
        returnTo(settings, update);
        assertTrue(Screens.describe(settings).contains("[Field two]"));
    }

    @Test
    public void aLateQ2ReplyEndsAnUpdateThatResentOnlyQ2() {
        TractorMachine tractor = addTractor();
        tractor.setIFlag(1);
        TractorRepository.getInstance(app).update(tractor);
        Activity update = openFromList(openSettings(), R.id.mListViewTractor);
        update.findViewById(R.id.btn_Save).performClick();
        assertEquals(Arrays.asList("Q2=2,1,0"), sentTexts());
        confirmSends();
        Screens.idle(120000);
        runPolls();
        // After the timeout and the polls the screen is still open.
        assertFalse(update.isFinishing());

        // A single late Q2 reply with status 1 is enough to show the toast and finish the update.
        TestSms.deliver(SENDER, TestSms.body("Q2", "16122026", "100000", "18520430", "73856743", "1"));

        assertEquals(app.getString(R.string.toast_settings_saved), ShadowToast.getTextOfLatestToast());
        assertTrue(update.isFinishing());
    }

    @Test
    public void deletingATractorRemovesItsRecordsAndLeavesTheCombineWithTheSameId() throws Exception {
        SettingsActivity settings = openSettingsWithATractorAndACombineOfTheSameId();

        // deleteFirstRow returns only after the delete threads have been joined and the main
        // looper has run.
        deleteFirstRow(settings, R.id.mListViewTractor);

        assertNull(TractorRepository.getInstance(app).findByTeleDevNo(NUMBER));
        // Every tractor row is gone, while the combine that shares id 1 keeps all of its rows.
        assertEquals("[alert=0, work_report=0, engine_utilization_report=0, machine_location=0]", counts(TRACTOR_TABLES));
        assertEquals("[alert_combine=1, work_report_combine=1, engine_utilization_report_combine=1, combine_location=2,"
                + " harvest_report_combine=1]", counts(COMBINE_TABLES));
        // the tractor's two unseen alerts leave the count, the combine's one stays
        assertEquals(1, NotificationUtils.getNotificationCount(app));
    }

    @Test
    public void deletingACombineRemovesItsRecordsWithItsHarvestRowsAndLeavesTheTractor() throws Exception {
        SettingsActivity settings = openSettingsWithATractorAndACombineOfTheSameId();

        deleteFirstRow(settings, R.id.mListViewCombine);

        // The combine's harvest rows go with it, and the tractor with the same id keeps its two
        // alerts and other rows.
        assertNull(CombineRepository.getInstance(app).findByTeleDevNo(COMBINE_NUMBER));
        assertEquals("[alert_combine=0, work_report_combine=0, engine_utilization_report_combine=0, combine_location=0,"
                + " harvest_report_combine=0]", counts(COMBINE_TABLES));
        assertEquals("[alert=2, work_report=1, engine_utilization_report=1, machine_location=3]", counts(TRACTOR_TABLES));
        assertEquals(2, NotificationUtils.getNotificationCount(app));
    }

    /**
     * Opens the menu, taps the Settings tile and returns the activity that tap started.
     */
    private SettingsActivity openSettings() {
        Activity menu = Screens.start(new Intent(app, MenuActivity.class));
        menu.findViewById(R.id.settings_layout_r).performClick();
        return (SettingsActivity) Screens.followNext(menu);
    }

    /**
     * A tractor and a combine that both got id 1, each with what its terminal reported: key
     * removed alerts (two from the tractor, one from the combine) and a day report.
     */
    private SettingsActivity openSettingsWithATractorAndACombineOfTheSameId() {
        // Both ids must be equal, because the delete tests depend on a tractor and a combine
        // sharing one id.
        assertEquals(addTractor().getId(), addCombine(COMBINE_NUMBER).getId());
        // SENDER twice and COMBINE_SENDER once give two tractor alerts and one combine alert.
        for (String sender : new String[]{SENDER, SENDER, COMBINE_SENDER}) {
            TestSms.deliver(sender, TestSms.body("E14", "16122026", "100000", "18520430", "73856743", "12345"));
        }
        // Each machine also gets one day report; the combine's E11 body is longer than the
        // tractor's.
        TestSms.deliver(SENDER, TestSms.body("E11", "16122026", "100000", "18520430", "73856743", "12345", "50", "1",
                "1", "1", "1", "1", "1", "1", "1", "1", "1", "1", "1", "1", "1", "1"));
        TestSms.deliver(COMBINE_SENDER, TestSms.body("E11", "16122026", "100000", "18520430", "73856743", "12345",
                "50", "10", "1", "1", "1", "1", "1", "1", "1", "1", "1", "1", "1", "1", "1", "1", "1", "1", "1", "1",
                "1", "1", "1", "1", "1"));
        // Three unseen alerts before any delete: two from the tractor and one from the combine.
        assertEquals(3, NotificationUtils.getNotificationCount(app));
        return openSettings();
    }

    /** A long press on the list's first row, then Yes in the delete dialog; waits for the clean-up. */
    private static void deleteFirstRow(SettingsActivity settings, int listId) throws InterruptedException {
        ListView list = settings.findViewById(listId);
        // A snapshot of the live threads, so that afterwards only threads started by the delete
        // are joined.
        Set<Thread> running = Thread.getAllStackTraces().keySet();
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_yes_delete_machine).performClick();
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            // New threads with the default "Thread-" name are joined for up to 10 seconds each, so
            // the row counts are read after them.
            if (!running.contains(thread) && thread.getName().startsWith("Thread-")) {
                thread.join(10000);
            }
        }
        // Runs on the main looper whatever those threads posted back.
        Screens.idle(0);
    }

    /** A tap on the dealer number, then the contact with this id picked in the phone book. */
    private void pickDealer(SettingsActivity settings, String contactId) {
        // The picker needs READ_CONTACTS; PhoneBook then answers queries under the contacts
        // authority.
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);
        Robolectric.setupContentProvider(PhoneBook.class, ContactsContract.AUTHORITY);
        settings.findViewById(R.id.dealer_no_parent_linear_layout).performClick();
        Intent pick = shadowOf(settings).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // Returns the contact's URI as the phone book picker would; PhoneBook matches the id
        // through selectionArgs[0].
        shadowOf(settings).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, contactId)));
    }

    /** A row tap in a Settings list tab opens the machine's update screen. */
    private static Activity openFromList(SettingsActivity settings, int listId) {
        ListView list = settings.findViewById(listId);
        // Child 0 is the first visible row; performItemClick calls the list's item click listener.
        list.performItemClick(list.getChildAt(0), 0, 0);
        // peek leaves the intent queued, so callers pop it themselves before opening another
        // screen.
        return Screens.start(shadowOf(settings).peekNextStartedActivityForResult().intent);
    }

    /** The finished screen's result goes back to Settings, as the system would deliver it. */
    private static void returnTo(SettingsActivity settings, Activity finished) {
        // A screen gives a final result only once it is finishing.
        assertTrue(finished.isFinishing());
        // The pending request is popped and answered with the finished screen's result code and
        // data, as the system would deliver them.
        shadowOf(settings).receiveResult(shadowOf(settings).getNextStartedActivityForResult().intent,
                shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        Screens.idle(0);
    }

    /** A tractor as the add screen stores it, its settings not yet confirmed by the terminal. */
    private TractorMachine addTractor() {
        TractorMachine tractor = new TractorMachine();
        tractor.setName("Field one");
        tractor.setTele_device_number(NUMBER);
        setDefaults(tractor);
        // insertMachine returns the new row id as a long, narrowed to int for the model.
        tractor.setMachineId((int) TractorRepository.getInstance(app).insertMachine(tractor));
        return tractor;
    }

    private CombineMachine addCombine(String number) {
        CombineMachine combine = new CombineMachine();
        combine.setName("Harvester");
        combine.setTele_device_number(number);
        combine.setCombineType("314R");
        combine.setHeaderWidth("2");
        setDefaults(combine);
        combine.setMachineId((int) CombineRepository.getInstance(app).insertCombine(combine));
        return combine;
    }

    /**
     * The same beacon, alert and report values the add tests send, so updating such a machine
     * sends "Q2=2,1,0" and the all-ones I11.
     */
    private static void setDefaults(Machine machine) {
        machine.setBeacon_interval("BEACON_INTERVAL_30_MIN");
        machine.setAutoAlert(1);
        machine.setWorkReport(1);
        machine.setAcreReport(1);
        machine.setExport(1);
    }

    /** Rows in each table, e.g. "[alert=0, work_report=1]". */
    private static String counts(String... tables) {
        List<String> counts = new ArrayList<>();
        for (String table : tables) {
            // queryNumEntries counts the table's rows in the app's open database.
            counts.add(table + "=" + DatabaseUtils.queryNumEntries(DbHelper.instance.database, table));
        }
        // List.toString joins the entries as "[alert=0, work_report=1]".
        return counts.toString();
    }

    /** The contacts provider: contact 7 has "+91 90000 00002", contact 8 "91 90000 00003". */
    public static class PhoneBook extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // One phone number column; an id other than 7 or 8 gets an empty cursor.
            MatrixCursor cursor = new MatrixCursor(new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER});
            if ("7".equals(selectionArgs[0])) {
                cursor.addRow(new Object[]{"+91 90000 00002"});
            } else if ("8".equals(selectionArgs[0])) {
                cursor.addRow(new Object[]{"91 90000 00003"});
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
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

    /** The add button, then the machine kind in its dialog, then OK. */
    private Activity openAddScreen(SettingsActivity settings, int kind) {
        // The one add button opens the kind dialog for both tractors and combines.
        settings.findViewById(R.id.ivAddTractor).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((RadioButton) dialog.findViewById(kind)).setChecked(true);
        dialog.findViewById(R.id.btnOk).performClick();
        // Peeked, not popped, so tests can still read or pop the start later.
        Intent started = shadowOf(settings).peekNextStartedActivityForResult().intent;
        return Screens.start(started);
    }

    /** Confirms the sends, then the terminal's Q2 and I11 replies arrive and the poll ends. */
    private void replyToSettings() {
        // Sent reports come first, then the replies, the order a phone would report them in.
        confirmSends();
        deliverReplies();
        // the replies end the wait; were a flag still -1 the poll would never end
        assertEquals(1, AppState.getInstance().getQ2ResponseFlag());
        assertEquals(1, AppState.getInstance().getI11ResponseFlag());
        // The polls then run with both flags at 1, end their wait and post their results.
        runPolls();
    }

    /** The phone reports each settings SMS as sent. */
    private static void confirmSends() {
        try {
            for (ShadowSmsManager.TextSmsParams sms : EverySentSms.SENT) {
                // RESULT_OK fires the sent-report receiver of each recorded SMS; a canceled
                // PendingIntent fails the test.
                sms.getSentIntent().send(Activity.RESULT_OK);
            }
        } catch (PendingIntent.CanceledException e) {
            throw new AssertionError(e);
        }
        Screens.idle(0);
    }

    /** The terminal's replies: Q2 and I11 with status 1 (settings recorded). */
    private static void deliverReplies() {
        // The last field of each body, "1", is the status of the reply.
        TestSms.deliver(SENDER, TestSms.body("Q2", "16122026", "100000", "18520430", "73856743", "1"));
        TestSms.deliver(SENDER, TestSms.body("I11", "16122026", "100000", "18520430", "73856743", "1"));
    }

    /** Runs the reply polls the screens started, then their results on the main thread. */
    private void runPolls() {
        // Copied, then cleared, so any poll queued while these run waits for the next runPolls.
        List<Runnable> waiting = new ArrayList<>(polls);
        polls.clear();
        for (Runnable poll : waiting) {
            poll.run();
        }
        Screens.idle(0);
    }

    private static List<String> sentTexts() {
        List<String> texts = new ArrayList<>();
        for (ShadowSmsManager.TextSmsParams sms : EverySentSms.SENT) {
            // The texts in send order, compared against whole expected lists in the tests.
            texts.add(sms.getText());
        }
        return texts;
    }
}
