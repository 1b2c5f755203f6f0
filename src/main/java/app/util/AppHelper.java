/*
 * Static helpers for an Android app that keep settings in the default SharedPreferences, keep the
 * global machine selection, notification count and stored records in step when a machine is
 * deleted, buffer usage entries into SMS-sized messages, and check for and download app updates.
 * Several getters cache their value in static AppConstants fields. Their matching setters write
 * both that cache and the preference, so after a write the cache and the stored value agree.
 * Machine deletion runs in a fixed order: clear the selection, adjust notification and badge
 * counts from the machine's unseen alerts, then delete its records on a worker thread. Update
 * checks fetch a JSON document, parse it into an UpdateInfo, and hand the file download to the
 * system DownloadManager.
 */
package app.util;

import android.app.Activity;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import androidx.preference.PreferenceManager;

import com.wellatec.jdlinkmobile.R;
import com.wellatec.jdlinkmobile.activity.AlertActivity;

import app.database.AcreageDao;
import app.database.CombineAcreageDao;
import app.database.CombineAlertStore;
import app.database.EngineUtilizationReportDao;
import app.database.CombineHarvestStore;
import app.database.CombineSettingsDb;
import app.database.CombineWorkReportDao;
import app.database.TractorDataRepository;
import app.database.TractorAlertStore;
import app.database.CombineLocationDao;
import app.database.TractorRepository;
import app.database.TractorWorkStore;
import app.model.CombineMachine;
import app.model.Machine;
import app.model.TractorMachine;
import app.model.UpdateInfo;
import app.sms.SmsSender;
import app.state.AppState;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Scanner;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Has only static members and no instance state. The state it reads and writes lives in the
 * default SharedPreferences and in static fields of AppConstants and AppState, so calls from
 * different screens see the same values.
 */
public class AppHelper {

    /**
     * Log tag passed to every Logger call in this class except those in logScreenSizeAndDensity,
     * which use their own tag string.
     */
    public static final String TAG = "i";

    /**
     * Change language setting
     *
     * @param context     ur activity or context name
     * @param lang        lang for which u want to set language setting, for eg:- "en", "hi", "ko", "ja"
     */
    public static void changeLocale(Context context, String lang) {
        // Applies the language to the app's resources and to the JVM default, then stores it. Code
        // that formats with Locale.getDefault() follows the same language as the loaded strings.
        Logger.verbose(TAG, "in changeLocale2 languageCodeToLoad: " + lang);
        Resources res = context.getResources();
        // Change locale settings in the app.
        DisplayMetrics dm = res.getDisplayMetrics();
        // A new Configuration rather than a copy of the current one, and only its locale is set
        // before it is passed to updateConfiguration.
        Configuration conf = new Configuration();
        Locale locale = new Locale(lang);
        // Also changes the process-wide default Locale, which affects every later formatting or
        // parsing call that does not pass a Locale explicitly.
        Locale.setDefault(locale);
        conf.locale = locale;
        res.updateConfiguration(conf, dm);
        // Stores the code under KEY_LOCALE_SHARED_PREFS_FOR_LANGUAGE. This key is separate from
        // KEY_SHARED_PREFS_FOR_LANGUAGE, which setSelectedLanguage writes and getSelectedLanguage
        // reads.
        setSelectedLocaleLanguage(context, lang);
    }

    public static void setSelectedLocaleLanguage(Context context, String languageCodeToSave) {
        Logger.verbose(TAG, "in setSelectedLocaleLanguageInSharedPrefs languageCodeToSave: " + languageCodeToSave);
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("KEY_LOCALE_SHARED_PREFS_FOR_LANGUAGE", languageCodeToSave);
        // apply() writes asynchronously and reports no result, unlike the commit() used by the two
        // setters below.
        editor.apply();
    }

    /**
     * Uses commit(), so the write is finished before the method returns and the boolean tells
     * whether it succeeded. getSelectedLanguage reads the value back, returning "" when nothing
     * was stored.
     */
    public static boolean setSelectedLanguage(Context context, String languageCodeToSave) {
        Logger.info(TAG, "in setSelectedLanguageInSharedPrefs: " + languageCodeToSave);
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("KEY_SHARED_PREFS_FOR_LANGUAGE", languageCodeToSave);
        return editor.commit();
    }

    /**
     * Stores the restart flag synchronously. isRestartAfterLocaleChange reads it back and returns
     * false when it was never written.
     */
    public static boolean setRestartAfterLocaleChange(Context context, boolean isLangChange) {
        Logger.info(TAG, "in setSelectedLanguageInSharedPrefs: " + isLangChange);
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean("FLAG_RESTART_APP_AFTER_SETTING_LANG_LOCALE_CHANGE", isLangChange);
        return editor.commit();
    }


    /**
     * Stores the flag under TIME_ZONE_CHANGED. getTimeZoneChangedInSharedPrefs reads it back.
     */
    public static void setTimeZoneChangedInSharedPrefs(Context context, Boolean isLangChange) {
        Logger.verbose(TAG, "in setTimeZoneChangedInSharedPrefs: " + isLangChange);
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean("TIME_ZONE_CHANGED", isLangChange);
        editor.apply();
        editor.commit();
    }


    /**
     * Returns a boxed Boolean, but it is never null because the preference read defaults to false.
     */
    public static Boolean getTimeZoneChangedInSharedPrefs(Context context) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        Boolean time_zone_changed = settings.getBoolean("TIME_ZONE_CHANGED", false);
        Logger.verbose(TAG, "getTimeZoneChangedInSharedPrefs. Time zone: " + time_zone_changed);
        return time_zone_changed;
    }

    public static boolean isRestartAfterLocaleChange(Context context) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        boolean isLangChange = settings.getBoolean("FLAG_RESTART_APP_AFTER_SETTING_LANG_LOCALE_CHANGE", false);
        Logger.info(TAG, "in getSelectedLanguageInSharedPrefs. isLangChange: " + isLangChange);
        return isLangChange;
    }

    /**
     * Captures the bitmap from an activity view
     */
    public static Bitmap captureViewBitmap(Context activity, View view) {
        // The context is cast to Activity to read the display size, so any non-Activity context
        // throws ClassCastException here. Nothing in this method catches it.
        DisplayMetrics displaymetrics = new DisplayMetrics();
        ((Activity) activity).getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);

        // Replaces whatever layout params the view had with WRAP_CONTENT in both directions before
        // it is measured.
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        int measuredWidth = displaymetrics.widthPixels;
        int measuredHeight = displaymetrics.heightPixels;

        // The raw pixel counts are passed as measure specs with no mode bits set, which
        // MeasureSpec reads as UNSPECIFIED with that size. The measured size can therefore differ
        // from the screen size used for layout on the next line.
        view.measure(measuredWidth, measuredHeight);
        view.layout(0, 0, measuredWidth, measuredHeight);
        int h = view.getMeasuredHeight();
        int w = view.getMeasuredWidth();

        // The bitmap takes the measured size, not the screen size, at 4 bytes per pixel; for
        // example 1080 x 1920 needs about 8.3 MB. A measured width or height of 0 makes
        // createBitmap throw IllegalArgumentException.
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);

        view.draw(canvas);
        return bitmap;
    }


    /**
     * A null context is ignored. Both branches toggle the keyboard rather than set its state, so
     * the result depends on whether it is showing now; the flag only changes the hide flags
     * passed.
     */
    public static void toggleSoftInput(Context context, boolean show) {

        if (context != null) {

            InputMethodManager mgr = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (show) {
                // Hide flags of 0 here, versus HIDE_IMPLICIT_ONLY in the other branch.
                mgr.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
            } else {
                mgr.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, InputMethodManager.HIDE_IMPLICIT_ONLY);
            }
        }
    }


    /**
     * Builds 90 date strings, newest first. Index 0 is today, and each later entry is the day
     * before the previous one, so index 89 is 89 days before today. The string format is whatever
     * DateUtils produces.
     */
    public static String[] buildDateList() {
        String[] combineDateList = new String[90];
        combineDateList[0] = DateUtils.getTodayDate();
        for (int i = 1; i < combineDateList.length; i++) {
            combineDateList[i] = DateUtils.getPreviousDay(combineDateList[i - 1]);
        }
        return combineDateList;
    }

    /**
     * Does nothing when the activity is finishing, the dialog is null or it is already showing. A
     * non-Activity context fails the cast and ends up in the catch below.
     */
    public static void showProgressDialog(Context context, ProgressDialog mProgressDialog, String msg) {
        Logger.verbose(TAG, "in showProgressDialog");
        try {
            if (!((Activity) context).isFinishing()) {
                if (mProgressDialog != null && !mProgressDialog.isShowing()) {
                    mProgressDialog.setMessage(msg);
                    // The back key can cancel the dialog, but a touch outside it cannot.
                    mProgressDialog.setCancelable(true);
                    mProgressDialog.setCanceledOnTouchOutside(false);
                    mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                    // Null number and percent formats hide the progress text that would otherwise
                    // sit beside the spinner.
                    mProgressDialog.setProgressNumberFormat(null);
                    mProgressDialog.setProgressPercentFormat(null);
                    mProgressDialog.setIndeterminate(false);
                    mProgressDialog.setTitle(context.getString(R.string.progress_dialog_title));
                    mProgressDialog.setCanceledOnTouchOutside(false);
                    mProgressDialog.show();
                }
            }
        } catch (Exception e) {
            // Any failure, including the Activity cast or showing a dialog on a dead window, is
            // only printed and never reaches the caller.
            e.printStackTrace();
        }
    }

    /**
     * Dismisses only a dialog that is showing, and only while the activity is not finishing. The
     * log at the else branch is also written when the dialog exists but is already hidden.
     */
    public static void cancelProgressDialog(Context context, ProgressDialog mProgressDialog) {
        Logger.verbose(TAG, "in cancelProgressDialog");
        try {
            if (!((Activity) context).isFinishing()) {
                if (mProgressDialog != null && mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                } else {
                    Logger.verbose(TAG, "in cancelProgressDialog, mProgressDialog is null");
                }
            } else {
                Logger.verbose(TAG, "in cancelProgressDialog, Activity is finished");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Linear search that returns the first machine with the given id. It returns null for a null
     * list, an id below 0 or no match, so the -1 that getGlobalSelectedMachineId returns when no
     * selection is stored always yields null.
     */
    public static Machine findMachineById(ArrayList<Machine> machines, int selectedMachineId) {

        if (selectedMachineId > -1 && machines != null) {
            for (Machine tractor : machines) {
                if (selectedMachineId == tractor.getId()) {
                    return tractor;
                }
            }
        }
        return null;
    }

    /**
     * Same search as findMachineById, over combines: first match wins, and a null list, negative
     * id or no match gives null.
     */
    public static CombineMachine findCombineById(ArrayList<CombineMachine> combines, int selectedCombineId) {
        if (combines != null && selectedCombineId > -1) {
            for (CombineMachine combine : combines) {
                if (selectedCombineId == combine.getId()) {
                    return combine;
                }
            }
        }
        return null;
    }

    /**
     * Removes the stored records that belong to a deleted machine.
     */
    public static void handleDbChangeAfterMachineDelete(Context context, Machine machine) {
        // Each count stays 0 when its store is not touched. A machine that is neither a
        // TractorMachine nor a CombineMachine, including null, deletes nothing and logs all zeros.
        Logger.verbose(TAG, "in handleDbChangeAfterMachineDelete");
        try {
            int deletedAlerts = 0;
            int deletedWorkReports = 0;
            int deletedAcreageReports = 0;
            int deletedEngineUtiReports = 0;
            int deletedLocations = 0;
            int deletedHarvestReports = 0;
            // The tractor branch deletes from five stores. The combine branch deletes from six,
            // adding harvest reports, so deletedHarvestReports stays 0 for tractors.
            if (machine instanceof TractorMachine) {
                deletedAlerts = TractorAlertStore.getInstance(context).deleteByMachine(machine);
                deletedWorkReports = TractorWorkStore.getInstance(context).deleteByMachine(machine);
                deletedAcreageReports = AcreageDao.getInstance(context).deleteByMachine(machine);
                deletedEngineUtiReports = TractorDataRepository.getInstance(context).deleteByCombine(machine);
                deletedLocations = CombineLocationDao.getInstance(context).deleteByMachine(machine);
            } else if (machine instanceof CombineMachine) {
                deletedAlerts = CombineAlertStore.getInstance(context).deleteByMachine(machine);
                deletedWorkReports = CombineWorkReportDao.getInstance(context).deleteByMachine(machine);
                deletedAcreageReports = CombineAcreageDao.getInstance(context).deleteByMachine(machine);
                deletedEngineUtiReports = EngineUtilizationReportDao.getInstance(context).deleteByCombine(machine);
                deletedLocations = CombineSettingsDb.getInstance(context).deleteByMachine(machine);
                deletedHarvestReports = CombineHarvestStore.getInstance(context).deleteByMachine(machine);
            }
            Logger.verbose(TAG, "in handleDbChangeAfterMachineDelete. noOfDeletedAlerts:" + deletedAlerts
                    + " \tnoOfDeletedWorkReports:" + deletedWorkReports
                    + " \tnoOfDeletedAcreageReports:" + deletedAcreageReports
                    + " \tnoOfDeletedEngineUtiReports:" + deletedEngineUtiReports
                    + "  noOfDeletedLocations:" + deletedLocations
                    + "   noOfDeletedHarvestReports:" + deletedHarvestReports);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.error(TAG,
                    "Exception in handleDbChangeAfterTractorDelete while deleting records:" + e.getLocalizedMessage());
        }
    }

    /**
     * Clears the global combine selection if it was the deleted combine, then updates the
     * notification and badge counts (from its unseen alerts) before a background thread deletes
     * its records.
     */
    public static void handleCombineDelete(final Context context, final Machine machine) {
        Logger.verbose(TAG, "in handleCombineDelete");
        try {
            // The in-memory selection is cleared only when equals() matches the deleted machine.
            // The stored id below is checked separately, so both kinds of selection are reset.
            Machine selectedCombine = AppState.selectedMachine;
            if (selectedCombine != null) {
                if (selectedCombine.equals(machine)) {
                    AppState.selectedMachine = null;
                    Logger.verbose(TAG, "in handleCombineDelete.ETController.SELECTED_COMBINE_GLOBAL made null as it is deleted");
                } else {
                    Logger.verbose(TAG, "in handleCombineDelete. ETController.SELECTED_COMBINE_GLOBAL != Combine");
                }
            } else {
                Logger.verbose(TAG, "in handleCombineDelete. ETController.SELECTED_COMBINE_GLOBAL is null");
            }
            // The stored selection is matched by id only. With no stored selection the id is -1,
            // which does not match a valid machine id.
            int combineId = getGlobalSelectedMachineId(context);
            Logger.verbose(TAG, "in handleCombineDelete. combineId: " + combineId);
            if (combineId == machine.getId()) {
                Logger.verbose(TAG, "in handleCombineDelete. in if same machine in global shared prefs. setting -1 there");
                // -1 and a null type, which getMachineTypeInt stores as -1, are the same values
                // the getters return when nothing is stored, so readers see "no selection".
                setGlobalSelectedMachineId(context, -1);
                setGlobalSelectedMachineType(context, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.error(TAG, "error in handleCombineDelete: " + e.getLocalizedMessage());
        }
        // Each step has its own try block, so a failure while clearing the selection or updating
        // notifications does not stop the later steps.
        try {
            // Runs before the records are deleted because it counts the machine's unseen alerts;
            // once the alert rows are gone that count would be 0. It is synchronous, so it
            // finishes before the deleting thread starts.
            handleNotiBadgeAfterMachineDelete(context, machine);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.error(TAG, "Exception in handleCombineDelete while handling notis & badges:" + e.getLocalizedMessage());
        }
        try {
            // The thread is neither joined nor tracked. The method returns while records may still
            // exist, so callers must not assume the stores are already cleaned.
            new Thread(() -> handleDbChangeAfterMachineDelete(context, machine)).start();
        } catch (Exception e) {
            e.printStackTrace();
            Logger.error(TAG, "Exception in handleCombineDelete while deleting db:" + e.getLocalizedMessage());
        }
    }

    /**
     * Subtracts the unseen alerts of a deleted machine from the notification and badge counts.
     */
    public static void handleNotiBadgeAfterMachineDelete(Context context, Machine machine) {
        Logger.verbose(TAG, "in handleNotiBadgeAfterMachineDelete");
        try {
            // Tractors read from the tractor alert store; every other machine type reads from the
            // combine alert store.
            int unseenAlertCount = machine instanceof TractorMachine ? TractorAlertStore.getInstance(context).countUnseenAlerts(machine) : CombineAlertStore.getInstance(context).countUnseenAlerts(machine);
            Logger.verbose(TAG, "in handleNotiBadgeAfterMachineDelete. unseenAlertCountOfMachine: " + unseenAlertCount);
            int globalNotiCount = NotificationUtils.getNotificationCount(context);
            Logger.verbose(TAG, "in handleNotiBadgeAfterMachineDelete. globalNotiCount" + globalNotiCount);
            // Example: a stored count of 7 with 3 unseen alerts leaves 4, so the notification is
            // rebuilt reading "4 " plus notification_msg and the badge is set to 4. With 3 and 3
            // the result is 0 and both are cleared. With 2 and 3 the result is -1, which is stored
            // as 0 and logged as an error.
            int remainingNotiCount = globalNotiCount - unseenAlertCount;
            Logger.verbose(TAG, "in handleNotiBadgeAfterMachineDelete. remainingNotiCount" + remainingNotiCount);
            if (remainingNotiCount > 0) {
                NotificationUtils.setNotificationCount(context, remainingNotiCount);
                String title = context.getString(R.string.alert_received_title);
                String msg = remainingNotiCount + " " + context.getString(R.string.notification_msg);
                Intent intent = new Intent(context, AlertActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setAction("com_jd_activity.ACTION_ALERT_RECEIVED");
                intent.putExtra("KEY_IS_STARTED_FROM_NOTIFICATION", true);
                // Sets the shared current machine to the machine being deleted before the
                // notification is rebuilt.
                AppState.currentMachine = machine;
                // Notification id 999 is the same id used by showBadgeNoti and by the cancel calls
                // below, so this replaces any existing alert notification rather than adding a
                // second one.
                NotificationUtils.showNotification(context, 999, null, title, msg, false, true, intent,
                        remainingNotiCount, false, false, false);
                BadgeUtils.setBadgeCount(context, remainingNotiCount);
                BadgeUtils.showBadge(context, remainingNotiCount);
            } else if (remainingNotiCount == 0) {
                NotificationUtils.setNotificationCount(context, 0);
                // Cancels notification 999, which showBadgeNoti and this method post.
                NotificationUtils.cancelNotification(context, 999);
                BadgeUtils.setBadgeCount(context, 0);
                BadgeUtils.removeBadge(context);
            } else {
                // A negative remainder is treated like zero: the count, notification and badge are
                // all reset.
                NotificationUtils.setNotificationCount(context, 0);
                NotificationUtils.cancelNotification(context, 999);
                Logger.error(TAG, "in handleNotiBadgeAfterMachineDelete. Remaining notification count is < 0 - "
                        + remainingNotiCount + "  Setting 0 in prefs");
                BadgeUtils.setBadgeCount(context, 0);
                BadgeUtils.removeBadge(context);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.error(TAG,
                    "Exception in handleNotiBadgeAfterCombineDelete while updating badge-noti:"
                    + e.getLocalizedMessage());
        }
    }

    /**
     * Re-posts the alert notification and the launcher badge from their stored counts, for example
     * after a restart. The notification count and the badge count are read separately and may
     * differ. A count of 0 or less leaves that item untouched.
     */
    public static void showBadgeNoti(Context context) {
        Logger.verbose(TAG, "in showBadgeNoit");
        try {
            int notiCount = NotificationUtils.getNotificationCount(context);
            if (notiCount > 0) {
                String title = context.getString(R.string.alert_received_title);
                Intent intent = new Intent(context, AlertActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setAction("com_jd_activity.ACTION_ALERT_RECEIVED");
                intent.putExtra("KEY_IS_STARTED_FROM_NOTIFICATION", true);
                String msg = notiCount + " " + context.getString(R.string.notification_msg);
                // Same notification id 999 as handleNotiBadgeAfterMachineDelete. This call passes
                // the message as the third argument and different trailing flags.
                NotificationUtils.showNotification(context, 999, msg, title, msg, false, true, intent,
                        notiCount, true, true, false);
                // Writes back the same count just read, so the stored value is unchanged.
                NotificationUtils.setNotificationCount(context, notiCount);
                Logger.verbose(TAG, "Notification count shown in showBadgeNoti" + notiCount);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.error(TAG, "Exception from NotificationUtils" + e.getLocalizedMessage());
        }
        // Separate try block, so a notification failure above does not stop the badge from being
        // restored.
        try {
            int badgeCount = BadgeUtils.getBadgeCount(context);
            if (badgeCount > 0) {
                BadgeUtils.showBadge(context, badgeCount);
                BadgeUtils.setBadgeCount(context, badgeCount);
                Logger.verbose(TAG, "Badge count shown in showBadgeNoti" + badgeCount);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.error(TAG, "Exception from BadgeUtils" + e.getLocalizedMessage());
        }
    }

    /**
     * Copies the app database file into the external cache directory.
     */
    public static void copyDbFile(Context context) {
        Logger.verbose(TAG, "in copyDbFile");
        FileChannel src = null;
        FileChannel dst = null;
        try {
            // getExternalCacheDir can return null when external storage is unavailable. The
            // canWrite call then throws NullPointerException, which the catch below only logs.
            File sd = context.getExternalCacheDir();
            if (sd.canWrite()) {
                String currentDBPath;
                // From API 17 the path is built from ApplicationInfo.dataDir. Earlier versions
                // build it from the package name under /data.
                if (Build.VERSION.SDK_INT >= 17) {
                    Logger.verbose(TAG, "in copyDbFile. in SDK_INT >= 17");
                    currentDBPath = context.getApplicationInfo().dataDir + "/databases/e_t_db";
                } else {
                    Logger.verbose(TAG, "in copyDbFile. else SDK_INT >= 17");
                    currentDBPath = "/data/" + context.getPackageName() + "/databases/e_t_db";
                }
                File currentDB = new File(currentDBPath);
                // The copy always has the same name in the cache directory, and FileOutputStream
                // truncates it, so each call replaces the previous copy.
                File backupDB = new File(sd, "e_t_db");
                if (currentDB.exists()) {
                    src = new FileInputStream(currentDB).getChannel();
                    dst = new FileOutputStream(backupDB).getChannel();
                    // Copies from position 0 for the current size of the source file in one
                    // transferFrom call.
                    dst.transferFrom(src, 0L, src.size());
                    Logger.verbose(TAG, "in copyDbFile. transferFrom complete from " + currentDBPath + " to "
                            + backupDB.getPath());
                } else {
                    // A missing database file is only logged; no copy is made and no destination
                    // file is created.
                    Logger.warn(TAG, "in copyDbFile. currentDB.exists() not @ " + currentDBPath);
                }
            } else {
                Logger.warn(TAG, "in copyDbFile. sd.canWrite() not available");
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.verbose(TAG, "in copyDbFile. Got exception:" + e.getMessage());
        } finally {
            // Closing both channels here releases the files whether the copy succeeded, failed or
            // was skipped; either channel may still be null.
            try {
                if (src != null) {
                    src.close();
                }
                if (dst != null) {
                    dst.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static void logScreenSizeAndDensity(Resources resources) {
        // Masking screenLayout keeps only the size bucket bits, so the switch compares against the
        // four SCREENLAYOUT_SIZE constants. An undefined bucket falls to the default case.
        int screenSize = resources.getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        // density is the scale from dp to pixels, for example 2.0 means 1 dp is 2 px.
        float density = resources.getDisplayMetrics().density;
        switch (screenSize) {
            case Configuration.SCREENLAYOUT_SIZE_SMALL:
                Logger.verbose("screen density and screen size", "screen density:" + density + " screen size: Small screen");
                break;
            case Configuration.SCREENLAYOUT_SIZE_NORMAL:
                Logger.verbose("screen density and screen size", "screen density:" + density + " screen size: Normal screen");
                break;
            case Configuration.SCREENLAYOUT_SIZE_LARGE:
                Logger.verbose("screen density and screen size", "screen density:" + density + " screen size: Large screen");
                break;
            case Configuration.SCREENLAYOUT_SIZE_XLARGE:
                Logger.verbose("screen density and screen size", "screen density:" + density + " screen size: Xlarge screen");
                break;
            default:
                Logger.verbose("screen density and screen size", "Screen size is neither large, normal or small");
                break;
        }
    }

    public static long getAppVersionCode(Context context) {
        long versionCode;
        try {
            // The int versionCode field is widened to long. Any failure, such as the package
            // lookup throwing, returns 0.
            versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (Exception e) {
            e.printStackTrace();
            versionCode = 0L;
        }
        return versionCode;
    }

    public static void setDealerNumber(Context context, String dealerNo) {

        Logger.verbose(TAG, "in setDealerNumberInSharedPrefs: " + dealerNo);
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("KEY_DEALER_NUMBER", dealerNo);
        editor.apply();
    }

    /**
     * Returns "" when no dealer number is stored. getDealerNumberFromSharedPrefs reads the same
     * key with the same default, while getDealerNoInSharedPrefs returns null instead.
     */
    public static String getDealerNumber(Context context) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        String dealerNoStr = settings.getString("KEY_DEALER_NUMBER", "");
        Logger.verbose(TAG, "in getDealerNoFromSharedPrefs. dealerNoStr: " + dealerNoStr);
        return dealerNoStr;
    }

    public static String getDealerNumberFromSharedPrefs(Context context) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        String dealerNo = settings.getString("KEY_DEALER_NUMBER", "");
        Logger.verbose(TAG, "in getDealerNumberFromSharedPrefs. dealerNo: " + dealerNo);
        return dealerNo;
    }

    public static String getDeviceModelName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        // startsWith is case sensitive. Example: manufacturer "abc" with model "abc phone 2"
        // returns "Abc Phone 2". Model "Z5" returns "abc Z5", and that branch does no
        // capitalizing.
        if (model.startsWith(manufacturer)) {
            return capitalizeWords(model);
        } else {
            return manufacturer + " " + model;
        }
    }

    /**
     * Null or empty input is returned unchanged. Otherwise the first letter after the start or
     * after any whitespace is upper-cased, and every other character is kept as is, so nothing is
     * lower-cased.
     */
    public static String capitalizeWords(String str) {
        if (TextUtils.isEmpty(str)) {
            return str;
        }

        char[] arr = str.toCharArray();
        boolean capitalizeNext = true;

        StringBuilder phrase = new StringBuilder();
        for (char c : arr) {
            // Non-letters do not clear the flag, so the first letter after them is still
            // capitalized. For example "hello  2x" becomes "Hello  2X", because the digit leaves
            // capitalizeNext true.
            if (capitalizeNext && Character.isLetter(c)) {
                phrase.append(Character.toUpperCase(c));
                capitalizeNext = false;
                continue;
            } else if (Character.isWhitespace(c)) {
                capitalizeNext = true;
            }
            phrase.append(c);
        }

        return phrase.toString();
    }

    public static boolean isUsageForwardingEnabled(Context context) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        // Defaults to false, so usage messages are not sent until this preference is enabled.
        boolean isEnabled = settings.getBoolean("KEY_IS_USAGE_FORWARDING_ENABLED", false);
        Logger.verbose(TAG, "in getIsUsageForwardEnabled. isEnabled: " + isEnabled);
        return isEnabled;
    }

    public static void setIsUsageForwardingEnabled(Context context, boolean isEnabled) {
        Logger.verbose(TAG, "in setIsUsageForwardingEnabled. simNo: " + isEnabled);
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean("KEY_IS_USAGE_FORWARDING_ENABLED", isEnabled);
        editor.apply();
    }

    public static boolean isMsgForwardingEnabled(Context context) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        // Defaults to false when the preference was never written.
        boolean isEnabled = settings.getBoolean("KEY_IS_MSG_FORWARDING_ENABLED", false);
        Logger.verbose(TAG, "in getIsMsgForwardEnabled. isEnabled: " + isEnabled);
        return isEnabled;
    }

    public static void setIsMsgForwardingEnabled(Context context, boolean isEnabled) {
        Logger.verbose(TAG, "in setIsMsgForwardingEnabled. simNo: " + isEnabled);
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean("KEY_IS_MSG_FORWARDING_ENABLED", isEnabled);
        editor.apply();
    }


    public static String getMsgForwardingNo(Context context) {
        // The number is cached in AppConstants.lastSmsNumber and loaded from preferences only when
        // that cache is null or empty; after that, preferences are not read again.
        if (AppConstants.lastSmsNumber == null || TextUtils.isEmpty(AppConstants.lastSmsNumber)) {
            String lastSmsNumber = getMsgForwardingNoFromPrefs(context);
            if (lastSmsNumber != null && !TextUtils.isEmpty(lastSmsNumber)) {
                AppConstants.lastSmsNumber = lastSmsNumber;
            } else {
                // When no number is stored, this fixed number goes into the cache only and is not
                // written to preferences. Later calls return it until setMsgForwardingNo replaces
                // it.
                AppConstants.lastSmsNumber = "5550100100";
            }
        }
        Logger.verbose(TAG, "in getMsgForwardingNo. returning: " + AppConstants.lastSmsNumber);
        return AppConstants.lastSmsNumber;
    }

    public static String getMsgForwardingNoFromPrefs(Context context) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        String simNo = settings.getString("KEY_MSG_FORWARDING_NO", null);
        Logger.verbose(TAG, "in getMsgForwardingNoFromPrefs. simNo: " + simNo);
        return simNo;
    }

    /**
     * Updates the cache before the preference, so getMsgForwardingNo returns the new number at
     * once, even before the apply() write has finished.
     */
    public static void setMsgForwardingNo(Context context, String simNo) {
        AppConstants.lastSmsNumber = simNo;
        Logger.verbose(TAG, "in setMsgForwardingNoFromPrefs. simNo: " + simNo);
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("KEY_MSG_FORWARDING_NO", simNo);
        editor.apply();
    }

    public static String getMsgForwardingEndDate(Context context) {
        // Only a null cache triggers a load. If the preference is also absent the cache stays null
        // and preferences are read again on the next call, while an empty string is cached.
        if (AppConstants.lastSmsText == null) {
            AppConstants.lastSmsText = getMsgForwardingEndDateFromPrefs(context);
        }
        Logger.verbose(TAG, "in getMsgForwardingEndDate. returning: " + AppConstants.lastSmsText);
        return AppConstants.lastSmsText;
    }

    public static String getMsgForwardingEndDateFromPrefs(Context context) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        String simEndDate = settings.getString("KEY_MSG_FORWARDING_END_DATE", null);
        Logger.verbose(TAG, "in getMsgForwardingEndDateFromPrefs. endDate: " + simEndDate);
        return simEndDate;
    }

    public static void setMsgForwardingEndDate(Context context, String endDate) {
        // Keeps the AppConstants.lastSmsText cache and the stored end date in step.
        AppConstants.lastSmsText = endDate;
        Logger.verbose(TAG, "in setMsgForwardingEndDateInPrefs. endDate: " + endDate);
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("KEY_MSG_FORWARDING_END_DATE", endDate);
        editor.apply();
    }

    public static String getUsageForwardingNo(Context context) {
        // Same caching scheme as getMsgForwardingNo, but it uses AppConstants.lastSmsBody and the
        // usage number key, and falls back to the same fixed number.
        if (AppConstants.lastSmsBody == null || TextUtils.isEmpty(AppConstants.lastSmsBody)) {
            String lastSmsNumber = getUsageForwardingNoFromPrefs(context);
            if (lastSmsNumber != null && !TextUtils.isEmpty(lastSmsNumber)) {
                AppConstants.lastSmsBody = lastSmsNumber;
            } else {
                AppConstants.lastSmsBody = "5550100100";
            }
        }
        Logger.verbose(TAG, "in getUsageForwardingNo. returning: " + AppConstants.lastSmsBody);
        return AppConstants.lastSmsBody;
    }

    public static String getUsageForwardingNoFromPrefs(Context context) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        String simNo = settings.getString("KEY_USAGE_FORWARDING_SIM_NO", null);
        Logger.verbose(TAG, "in getUsageForwardingNoFromPrefs. simNo: " + simNo);
        return simNo;
    }

    public static void setUsageForwardingNo(Context context, String simNo) {
        // Writes the cache first so getUsageForwardingNo sees the new number at once.
        AppConstants.lastSmsBody = simNo;
        Logger.verbose(TAG, "in setUsageForwardingNoFromPrefs. simNo: " + simNo);
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("KEY_USAGE_FORWARDING_SIM_NO", simNo);
        editor.apply();
    }

    public static String getUsageForwardingEndDate(Context context) {
        // Reads the preference directly into AppConstants.lastSmsSender. Like
        // getMsgForwardingEndDate, only a null cache triggers the read.
        if (AppConstants.lastSmsSender == null) {
            AppConstants.lastSmsSender = PreferenceManager.getDefaultSharedPreferences(context).getString("KEY_USAGE_FORWARDING_SIM_END_DATE", null);
        }
        Logger.verbose(TAG, "in getUsageForwardingEndDate. returning: " + AppConstants.lastSmsSender);
        return AppConstants.lastSmsSender;
    }


    public static void setUsageForwardingEndDate(Context context, String endDate) {
        // Keeps the AppConstants.lastSmsSender cache and the stored end date in step.
        AppConstants.lastSmsSender = endDate;
        Logger.verbose(TAG, "in setUsageForwardingNoFromPrefs. endDate: " + endDate);
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("KEY_USAGE_FORWARDING_SIM_END_DATE", endDate);
        editor.apply();
    }


    public static void setMsgContentInPrefsForUsage(Context context, String key, String msg) {
        try {
            SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
            SharedPreferences.Editor editor = settings.edit();
            // The key is appended to a fixed prefix, so each id has its own buffer; for example id
            // "12" is stored under "KEY_USAGE_MSG_CONTENT12". Any failure is only printed.
            editor.putString("KEY_USAGE_MSG_CONTENT" + key, msg);
            editor.apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public static String getMsgContentInPrefsForUsage(Context context, String key) {
        try {
            SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
            // Returns "" both when nothing is stored and when reading fails, so callers cannot
            // tell the two apart.
            return settings.getString("KEY_USAGE_MSG_CONTENT" + key, "");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Appends a value with the current time to the stored usage message. When the message would
     * exceed 160 characters, the stored message is sent (if usage forwarding is enabled) and a new
     * one is started.
     *
     * @param id key of the stored message
     */
    public static void appendUsageMsg(Context context, String id, String msgContent) {
        try {
            // The date is used only when a new message is started; entries appended later carry
            // just their time.
            String msgDate = DateUtils.getTodayShortDate();
            // Each entry is the content, then the current time with seconds, then a comma. For
            // example content "5" at time "t" becomes "5t,".
            msgContent = msgContent + (DateUtils.getCurrentTimeWithSeconds()) + ",";
            String usageStrFromPrefs = getMsgContentInPrefsForUsage(context, id);
            if (TextUtils.isEmpty(usageStrFromPrefs)) {
                // A new buffer starts with date, ":", id and ",", then the first entry. For
                // example date "d", id "A1" and entry "5t," give "d:A1,5t,".
                setMsgContentInPrefsForUsage(context, id, msgDate + ":" + id + "," + msgContent);
            } else if (usageStrFromPrefs.length() + msgContent.length() > 160) {
                // When forwarding is disabled, the full buffer is kept as is and the new entry is
                // not stored.
                if (isUsageForwardingEnabled(context)) {
                    // The stored text is sent before it is replaced, so the new buffer holds only
                    // the entry that did not fit.
                    SmsSender.sendSms(context, null, usageStrFromPrefs, null, null);
                    setMsgContentInPrefsForUsage(context, id, msgDate + ":" + id + "," + msgContent);
                }
            } else {
                setMsgContentInPrefsForUsage(context, id, usageStrFromPrefs + msgContent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends all usage data that is pending in shared preferences and clears it
     */
    public static void sendAllUsageDataAfterAlarm(Context context) {
        try {
            // Buffers are looked up by each tractor's getTeleDevNo(), so only buffers stored under
            // those keys are flushed here.
            ArrayList<Machine> tractors = TractorRepository.getInstance(context).getAll();
            if (tractors != null) {
                for (Machine tractor : tractors) {
                    String usageStrFromPrefs = getMsgContentInPrefsForUsage(context, tractor.getTeleDevNo());

                    if (!TextUtils.isEmpty(usageStrFromPrefs)) {
                        // A buffer is sent and then cleared only when forwarding is enabled;
                        // otherwise it stays stored. An exception ends the loop, and later
                        // tractors are not processed.
                        if (isUsageForwardingEnabled(context)) {
                            SmsSender.sendSms(context, null, usageStrFromPrefs, null, null);
                            setMsgContentInPrefsForUsage(context, tractor.getTeleDevNo(), "");
                        }
                    } else {
                        Logger.verbose(TAG, "in sendAllUsageDataAfterAlarm. usageStrFromPrefs empty for " + tractor.getName());
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets the frequency at which app auto checks for new updates
     *
     * @param autoCheckUpdateFrequency, frequency at which app auto check for new updates
     */
    public static void setAutoCheckUpdateRecurrence(Context context, String autoCheckUpdateFrequency) {
        Logger.verbose(TAG, "in setAutoCheckUpdateRecurrenceInSharedPrefs: " + autoCheckUpdateFrequency);
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("KEY_AUTO_CHECK_UPDATE_FREQUENCY", autoCheckUpdateFrequency);
        editor.apply();
    }

    /**
     * Returns the recurrence at which app auto checks for new update
     *
     * @return frequency
     */
    public static String getAutoCheckUpdateRecurrence(Context context) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        // Defaults to "Monday" when no recurrence was ever stored.
        final String autoUpdateDay = settings.getString("KEY_AUTO_CHECK_UPDATE_FREQUENCY", "Monday");
        Logger.verbose(TAG, "in getAutoCheckUpdateRecurrenceFromSharedPrefs. autoUpdateDay: " + autoUpdateDay);
        return autoUpdateDay;
    }

    /**
     * Sets the last date time at which app checked for new updates.
     */
    public static void setLastUpdateCheckDate(Context context, String lastCheckUpdateDate) {
        Logger.verbose(TAG, "in setLastUpdateCheckDateInSharedPrefs: " + lastCheckUpdateDate);
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("KEY_LAST_UPDATE_CHECK_DATE", lastCheckUpdateDate);
        editor.apply();
    }


    /**
     * Returns the last date time at which app checked for new updates.
     */
    public static String getLastUpdateCheckDate(Context context) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        // Returns null until an update check date has been stored.
        String last_update_check_date = settings.getString("KEY_LAST_UPDATE_CHECK_DATE", null);
        Logger.verbose(TAG, "in getLastUpdateCheckDateFromSharedPrefs. date_time: " + last_update_check_date);
        return last_update_check_date;
    }

    /**
     * Returns the address of the update server (version info and apk files), without a trailing
     * slash. One preference serves every update URL; when it is not set, each caller's own address
     * is used.
     *
     * @param codeAddress the address the caller uses when none is set
     */
    public static String getUpdateServerUrl(Context context, String codeAddress) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        // When KEY_UPDATE_SERVER_URL is absent, the caller's address is returned unchanged. The
        // download path appends "/" plus the file name to the result.
        String updateServerUrl = settings.getString("KEY_UPDATE_SERVER_URL", codeAddress);
        Logger.verbose(TAG, "in getUpdateServerUrl. updateServerUrl: " + updateServerUrl);
        return updateServerUrl;
    }


    public static String getLastSMSReadDateTime(Context context) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        // Returns null until a read time has been stored.
        String date_time = settings.getString("KEY_LAST_SMS_READ_DATE_TIME", null);
        Logger.verbose(TAG, "in getLastSMSReadDateTimeInSharedPrefs. date_time: " + date_time);
        return date_time;
    }

    public static void setLastSMSReadDateTime(Context context, String dateTime) {
        Logger.verbose(TAG, "in setLastSMSReadDateTimeInSharedPrefs: " + dateTime);
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("KEY_LAST_SMS_READ_DATE_TIME", dateTime);
        editor.apply();
    }


    public static String getSelectedLanguage(Context context) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        // Reads the key written by setSelectedLanguage, not the locale key written by
        // setSelectedLocaleLanguage. Returns "" when unset.
        String languageCode = settings.getString("KEY_SHARED_PREFS_FOR_LANGUAGE", "");
        Logger.verbose(TAG, "in getSelectedLanguageInSharedPrefs. selectedLanguage: " + languageCode);
        return languageCode;
    }


    /**
     * Returns true, if user agreed licence
     *
     * @return isAgreed
     */
    public static boolean isLicenceAgreed(Context context) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        // Defaults to false, so the licence counts as not agreed until setIsLicenceAgreed stores
        // true.
        boolean is_licence_agreed = settings.getBoolean("KEY_IS_LICENCE_AGREED", false);
        Logger.verbose(TAG, "in getIsLicenceAgreed. isAgreed: " + is_licence_agreed);
        return is_licence_agreed;
    }

    public static void setIsLicenceAgreed(Context context, boolean isAgreed) {
        Logger.verbose(TAG, "in setIsLicenceAgreed. isAgreed: " + isAgreed);
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean("KEY_IS_LICENCE_AGREED", isAgreed);
        editor.apply();
    }

    /**
     * Checks if Mi permission check is already asked by user
     *
     * @return isAsked
     */
    public static boolean isMiSMSPermissionAsked(Context context) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        // Defaults to false, meaning the question has not been asked yet.
        boolean isMiSMSPermissionCheckAsked = settings.getBoolean("KEY_IS_MI_SMS_PERMISSION_ASKED", false);
        Logger.verbose(TAG, "in getIsMiSMSPermissionCheckAsked. selectedAcreUnit: " + isMiSMSPermissionCheckAsked);
        return isMiSMSPermissionCheckAsked;
    }

    /**
     * Sets if Mi permission check is already asked by user
     */
    public static void setIsMiSMSPermissionAsked(Context context, boolean isAsked) {
        Logger.verbose(TAG, "in setIsMiSMSPermissionCheckAsked: " + isAsked);
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean("KEY_IS_MI_SMS_PERMISSION_ASKED", isAsked);
        editor.apply();
    }


    /**
     * Checks if Mi auto start permission check is already asked by user
     *
     * @return isAsked
     */
    public static boolean isMiAutoStartPermissionAsked(Context context) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        // Defaults to false, meaning the question has not been asked yet.
        boolean isMiAutoStartPermissionCheckAsked = settings.getBoolean("KEY_IS_MI_AUTO_START_PERMISSION_ASKED", false);
        Logger.verbose(TAG, "in getIsMiAutoStartPermissionCheckAsked. selectedAcreUnit: " + isMiAutoStartPermissionCheckAsked);
        return isMiAutoStartPermissionCheckAsked;
    }


    /**
     * Sets if Mi auto start permission check is already asked by user
     */
    public static void setIsMiAutoStartPermissionAsked(Context context, boolean isAsked) {
        Logger.verbose(TAG, "in setIsMiAutoStartPermissionCheckAsked: " + isAsked);
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean("KEY_IS_MI_AUTO_START_PERMISSION_ASKED", isAsked);
        editor.apply();
    }

    public static AppConstants.MachineType getGlobalSelectedMachineType(Context context) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        // A missing preference gives -1, which getMachineTypeFromInt maps to null.
        int machineTypeInt = settings.getInt("KEY_GLOBAL_SELECTED_MACHINE_TYPE", -1);
        Logger.info(TAG, "in getGlobalSelectedMachineTypeFromPrefs. machineTypeInt: " + machineTypeInt);
        return getMachineTypeFromInt(machineTypeInt);
    }

    /**
     * Inverse of getMachineTypeInt: 1 is Tractor, 2 is Combine, and any other value, including -1
     * and 0, gives null.
     */
    public static AppConstants.MachineType getMachineTypeFromInt(int machineTypeInt) {

        if (machineTypeInt == 1) {
            Logger.info(TAG, "in getMachineIntType. returning Tractor type");
            return AppConstants.MachineType.Tractor;
        } else if (machineTypeInt == 2) {
            Logger.info(TAG, "in getMachineIntType. returning Combine type");
            return AppConstants.MachineType.Combine;
        } else {
            return null;
        }
    }

    public static int getGlobalSelectedMachineId(Context context) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        // -1 means no selection. findMachineById and findCombineById return null for it, and
        // handleCombineDelete stores it to reset the selection.
        int machineId = settings.getInt("KEY_GLOBAL_SELECTED_MACHINE_ID", -1);
        Logger.verbose(TAG, "in getGlobalSelectedMachineIdFromPrefs. machineId: " + machineId);
        return machineId;
    }

    public static void setGlobalSelectedMachineType(Context context, AppConstants.MachineType machineType) {
        Logger.verbose(TAG, "in setGlobalSelectedMachineType. machineType: " + machineType);
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt("KEY_GLOBAL_SELECTED_MACHINE_TYPE", getMachineTypeInt(machineType));
        editor.apply();
    }

    /**
     * null maps to -1 and Tractor and Combine to 1 and 2. Any other enum value maps to 0, which
     * getMachineTypeFromInt reads back as null, so only Tractor and Combine survive the round
     * trip.
     */
    static public int getMachineTypeInt(AppConstants.MachineType machineType) {

        if (machineType == null) {
            return -1;
        } else if (machineType == AppConstants.MachineType.Tractor) {
            Logger.info(TAG, "in getMachineTypeInt. returning 1");
            return 1;
        } else if (machineType == AppConstants.MachineType.Combine) {
            Logger.info(TAG, "in getMachineTypeInt. returning 2");
            return 2;
        } else {
            return 0;
        }
    }

    public static void setGlobalSelectedMachineId(Context context, int machineId) {
        Logger.verbose(TAG, "in setGlobalSelectedMachineId. machineId: " + machineId);
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt("KEY_GLOBAL_SELECTED_MACHINE_ID", machineId);
        editor.apply();
    }

    public static HttpURLConnection openHeadConnection(String url) {
        Logger.verbose(TAG, "in getHttpURLConnection, urlStr:" + url);

        HttpURLConnection urlConnection = null;
        try {
            // setFollowRedirects is static, so it turns off redirect following for every
            // HttpURLConnection created later in the process, not just this one.
            HttpURLConnection.setFollowRedirects(false);
            // Only creates the connection; no request is sent until something like
            // getResponseCode() is called. A malformed URL or open failure is caught below and
            // gives null.
            urlConnection = (HttpURLConnection) new URL(url).openConnection();
            urlConnection.setRequestMethod("HEAD");

        } catch (IOException e) {
            e.printStackTrace();
        }
        return urlConnection;
    }

    public static boolean isNetworkConnected(Context context) {
        boolean internetAvailable = false;
        // Returns true only when the active network is Wi-Fi or cellular. Other transports give
        // false, and the check does not confirm that the internet is reachable.
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            // From API 23 it checks the transports of the active Network. Older versions use the
            // deprecated NetworkInfo type and its connected state.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                Network network = cm.getActiveNetwork();
                if (network != null) {
                    NetworkCapabilities nc = cm.getNetworkCapabilities(network);
                    if (nc.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) || nc.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                        internetAvailable = true;
                    }
                }
            } else {
                NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
                if (activeNetwork != null) {
                    if (activeNetwork.isConnected()) {
                        if (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI || activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE) {
                            internetAvailable = true;
                        }
                    }
                }
            }
        }
        return internetAvailable;
    }

    public static UpdateInfo parseUpdateInfo(JSONObject jsonObjectUpdates) {
        UpdateInfo updateInfo = null;
        try {
            // A null object returns null. A missing or mistyped key throws JSONException, which is
            // caught, and the UpdateInfo is returned with only the fields set before that key.
            if (jsonObjectUpdates != null) {
                updateInfo = new UpdateInfo();
                updateInfo.setVersionName(jsonObjectUpdates.getString("updateVersionName"));
                updateInfo.setVersionCode(jsonObjectUpdates.getInt("updateVersionCode"));
                updateInfo.setVersionInfo(jsonObjectUpdates.getString("updateVersionInfo"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return updateInfo;
    }

    public static JSONObject getJSONObjectFromURL(String urlString) throws IOException, JSONException {

        Logger.debug(TAG, "urlString:" + urlString);
        // A HEAD request first checks that the URL answers 200. Redirects are off, so a 3xx answer
        // is treated like a missing document and null is returned.
        HttpURLConnection urlConnection = AppHelper.openHeadConnection(urlString);
        URL url = new URL(urlString);

        // getResponseCode sends the request. An I/O failure there is thrown to the caller rather
        // than caught.
        if (urlConnection != null && urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
            Logger.verbose(TAG, "in getJSONObjectFromURL, urlConnection.getResponseCode():" + urlConnection.getResponseCode());
            urlConnection.disconnect();

            // Opens a separate GET stream only to log the first line; closing the Scanner closes
            // that stream. An empty body makes next() throw NoSuchElementException.
            Scanner scanner = new Scanner(url.openStream(), "UTF-8");
            String firstLine;
            try {
                firstLine = scanner.useDelimiter("\\n").next();
            } finally {
                scanner.close();
            }
            Logger.verbose(TAG, "out:" + firstLine);

            // A second GET reads the whole body. Each line is joined with "\n", and the result is
            // parsed into a JSONObject, which throws JSONException for invalid JSON.
            BufferedReader in = new BufferedReader(
                    new InputStreamReader(url.openStream()));
            String response;
            StringBuilder responseBuilder = new StringBuilder();
            try {
                while ((response = in.readLine()) != null) {
                    responseBuilder.append(response + "\n");
                }
            } finally {
                in.close();
            }

            Logger.verbose(TAG, "file String:" + responseBuilder.toString());

            return new JSONObject(responseBuilder.toString());
        } else {
            Logger.verbose(TAG, "in getJSONObjectFromURL, URL not exist");
        }
        return null;
    }


    public static File downloadUpdateFile(final Context context, final String fileName, final UpdateInfo updateInfo) {
        File file = null;
        try {

            // Builds the target path in the app's external Downloads directory as a string, ending
            // with "/".
            String destination = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) + "/";
            String destinationPath = destination + fileName;
            Uri destinationPathUri = Uri.parse("file://" + destinationPath);

            file = new File(destinationPath);
            // An earlier file with the same name is removed before the download is queued.
            if (file.exists()) {
                file.delete();
            }


            Logger.info(TAG, "file path:" + file.getPath() + " fileName:" + fileName);


            // The source is the update server address, taken from preferences or else the fixed
            // default, plus "/" and the file name.
            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(getUpdateServerUrl(context, "https://updates.example/assets/app") + "/" + fileName));
            // A null updateInfo throws here; the catch below then returns the File without queuing
            // any download.
            request.setTitle("Update " + context.getString(R.string.apkInitialName) + updateInfo.getVersionName());
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);

            request.setDestinationUri(destinationPathUri);
            DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
            // enqueue only queues the download and its id is not kept. The returned File names the
            // target path, which may not exist yet when the method returns.
            manager.enqueue(request);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return file;
    }

    /**
     * Reads the same key as getDealerNumber but returns null, not "", when no dealer number is
     * stored.
     */
    public static String getDealerNoInSharedPrefs(Context context) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        String dealerNo = settings.getString("KEY_DEALER_NUMBER", null);
        Logger.verbose(TAG, "getDealerNoInSharedPrefs. dealer no: " + dealerNo);
        return dealerNo;
    }

}
