package com.wellatec.jdlinkmobile.activity;

import android.annotation.TargetApi;
import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.text.TextUtils;

import androidx.multidex.MultiDex;
import androidx.preference.PreferenceManager;

import app.util.Logger;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.Locale;

public class MainApplication extends Application
{
    public static final String TAG = MainApplication.class.getSimpleName();
    public Locale                locale  = null;
    public        Context        context;



    /**
     * MultiDex.install runs after super.attachBaseContext because it needs the attached base
     * context, and before onCreate so secondary dex classes load before app code uses them.
     */
    @Override
    public void attachBaseContext(Context base)
    {
        super.attachBaseContext(base);
        MultiDex.install(this);
    }

    /**
     * As the name suggested, this method invoke on configuration change from the system.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        if (locale != null)
        {
            newConfig.locale = locale;
            Locale.setDefault(locale);
            context.getResources().updateConfiguration(newConfig, context.getResources().getDisplayMetrics());
        }
    }

    @Override
    public void onCreate()
    {
        Logger.log(TAG, "in onCreate()");
        super.onCreate();

        FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
        crashlytics.log("Check Log");
        FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true);
        crashlytics.log("E/TAG: custom message");
        // context must be set before loadLocaleFromSharedPrefs. That call is the only place locale
        // becomes non-null, and onConfigurationChanged uses context once it does.
        context = this;
        initCompat();
        loadLocaleFromSharedPrefs();
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    public final void initCompat()
    {
        // Intentionally empty.
    }

    /**
     * Expected to load user selected Language from Shared Preferences <p>
     * and Set for Application Level.
     */
    public final void loadLocaleFromSharedPrefs()
    {
        Logger.log(TAG, "in loadLocaleFromSharedPrefs");

        final String lang = PreferenceManager.getDefaultSharedPreferences(this).getString(
                "KEY_LOCALE_SHARED_PREFS_FOR_LANGUAGE", "");

        Logger.log(TAG, "in loadLocaleFromSharedPrefs. lang: " + lang);

        Resources res = getBaseContext().getResources();
        // Change locale settings in the app.
        Configuration conf = res.getConfiguration();

        if (!TextUtils.isEmpty(lang))
        {
            locale = new Locale(lang);
        }
        // An empty preference leaves locale null and the configuration untouched. One matching the
        // current language leaves the configuration untouched but is still kept in locale, so
        // onConfigurationChanged holds it when the device language changes later.
        if (!TextUtils.isEmpty(lang) && !conf.locale.getLanguage().equals(lang))
        {
            // Only the language code is used, so the resulting locale has no country part.
            locale = new Locale(lang);
            Locale.setDefault(locale);
            conf.locale = locale;
            getBaseContext().getResources().updateConfiguration(conf, getBaseContext().getResources().getDisplayMetrics());
            Logger.log(TAG, "in loadLocaleFromSharedPrefs. in if. Locale language set for application from SharedPrefs");
        }
        else
        {
            Logger.log(TAG, "in loadLocaleFromSharedPrefs. in else. Locale language in SharedPrefs empty");
        }
    }
}
