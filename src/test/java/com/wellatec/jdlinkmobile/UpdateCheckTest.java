/*
 * Runs the menu's automatic update check under Robolectric against a local server that serves a
 * version JSON and an apk. Setup makes today the check day, reports Wi-Fi and runs async-task work
 * inline. Each test writes the served files and points the app at the server before it starts the
 * menu. The assertions then follow the offer, the click, the download request, the completion
 * broadcast and the install intent, or check that none of them happens.
 */
package com.wellatec.jdlinkmobile;

import android.app.Application;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Environment;

import androidx.preference.PreferenceManager;

import com.wellatec.jdlinkmobile.activity.MenuActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import app.stubs.UpdateServer;
import app.util.AppHelper;
import app.util.DateUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The update check of the menu against the update-server stand-in: offer, download, install, and
 * the cases that skip it.
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateCheckTest {

    /**
     * JUnit makes a fresh folder for each test and deletes it afterwards, so served files never
     * carry over from one test to the next.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final Application app = RuntimeEnvironment.getApplication();
    private UpdateServer server;

    @Before
    public void todayIsTheCheckDayAndTheDeviceIsOnline() throws Exception {
        // The reset runs first so that settings left by an earlier test don't leak into this one.
        TestState.reset();
        Screens.agreeToLicence();
        // Setting the recurrence to today's own label, such as Every Monday on a Monday, makes the
        // check due on every run.
        AppHelper.setAutoCheckUpdateRecurrence(app, DateUtils.getCurrentDayLabel());
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        NetworkCapabilities wifi = ShadowNetworkCapabilities.newInstance();
        shadowOf(wifi).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        // The active network gets Wi-Fi capabilities, so the app sees the device as online.
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), wifi);
        // the tasks' background part runs at once, so the menu's looper gets their results
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @After
    public void stopServer() {
        // Stays null if a test fails before its server was created.
        if (server != null) {
            server.stop();
        }
    }

    /** The installed version code is 1 (manifest); the server offers version "2.0" with this code. */
    private void serveVersionCode(int versionCode) throws Exception {
        write("AppVersionInfo.json", "{\"updateVersionName\":\"2.0\",\"updateVersionCode\":" + versionCode
                + ",\"updateVersionInfo\":\"Faster reports\"}");
        write("FarmTelematics2.0.apk", "apk");
        server = new UpdateServer(folder.getRoot());
        // commit, unlike apply, writes before it returns, so the menu started next reads the
        // server's address.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("KEY_UPDATE_SERVER_URL", server.getAddress()).commit();
    }

    private void write(String name, String content) throws Exception {
        Files.write(new File(folder.getRoot(), name).toPath(), content.getBytes(StandardCharsets.UTF_8));
    }

    private MenuActivity menu() {
        return (MenuActivity) Screens.start(new Intent(app, MenuActivity.class));
    }

    /**
     * Returns the first dialog that is still showing and has the download button, or null when no
     * offer is up.
     */
    private static Dialog offerDialog() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // Shown dialogs may have been dismissed since, so isShowing is checked as well.
            if (dialog.isShowing() && dialog.findViewById(R.id.mBtnDownload) != null) {
                return dialog;
            }
        }
        return null;
    }

    private ShadowDownloadManager downloads() {
        return shadowOf((DownloadManager) app.getSystemService(DownloadManager.class));
    }

    @Test
    public void higherVersionIsOfferedDownloadedAndInstalled() throws Exception {
        serveVersionCode(2);
        MenuActivity menu = menu();

        Dialog offer = offerDialog();
        assertTrue(Screens.describe(menu), offer != null);
        offer.findViewById(R.id.mBtnDownload).performClick();
        Screens.idle(0);

        assertEquals(1, downloads().getRequestCount());
        DownloadManager.Request request = downloads().getRequest(0);
        // The address has no trailing slash, so the app's join puts "//" before the file name; the
        // server strips leading slashes and still finds the apk.
        assertEquals(server.getAddress() + "//FarmTelematics2.0.apk", shadowOf(request).getUri().toString());
        File target = new File(app.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "FarmTelematics2.0.apk");
        // The apk lands in the app's own external Downloads folder under the served name.
        assertEquals(target, new File(shadowOf(request).getDestination().getPath()));

        // Sending the completion broadcast directly moves the menu on to its install step.
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        Screens.idle(0);
        Intent install = shadowOf(menu).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The apk is handed over as a content URI of the app's provider, and the read-grant flag
        // checked next lets the installer open it.
        assertEquals("content://com.wellatec.jdlinkmobile.provider/download/FarmTelematics2.0.apk", install.getData().toString());
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    @Test
    public void equalVersionIsNotOffered() throws Exception {
        serveVersionCode(1);
        MenuActivity menu = menu();

        // The JSON was read (latest code 1), but 1 is not above the installed 1, so no dialog and
        // no download follow.
        assertEquals(1, menu.updateInfo.getLatestVersionCode());
        assertNull(offerDialog());
        assertEquals(0, downloads().getRequestCount());
    }

    @Test
    public void checkIsSkippedOfflineAndOnOtherWeekdays() throws Exception {
        serveVersionCode(2);
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        // The active network info is kept so it can be restored later; setting it to null makes
        // the device read as offline.
        NetworkInfo network = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        MenuActivity offline = menu();
        assertNull(offline.updateInfo);
        assertEquals("no internet connection...!", ShadowToast.getTextOfLatestToast());
        assertNull(offerDialog());

        // online, but today is not the chosen day and the last check is recent
        shadowOf(cm).setActiveNetworkInfo(network);
        String today = DateUtils.getCurrentDayLabel();
        // Picks a label that differs from today's, for example Every Tuesday when today is Monday,
        // so the recurrence no longer matches.
        AppHelper.setAutoCheckUpdateRecurrence(app, today.equals("Every Monday") ? "Every Tuesday" : "Every Monday");
        MenuActivity otherDay = menu();
        assertNull(otherDay.updateInfo);
        assertNull(offerDialog());
    }
}
