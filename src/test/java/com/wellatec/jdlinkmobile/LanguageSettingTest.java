/*
 * Drives the language choice end to end under Robolectric. The menu opens Settings, the second
 * item of the language dialog is clicked, and the test checks the stored name and that the process
 * was killed. It then mimics a cold start: it forces the resource qualifiers to English and runs a
 * fresh MainApplication on the same base context, expecting its onCreate to reapply Hindi to the
 * resources and to the JVM default locale. The default Locale is saved in setUp and restored in
 * tearDown because the application changes it for the whole process.
 */
package com.wellatec.jdlinkmobile;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Process;
import android.widget.TextView;

import com.wellatec.jdlinkmobile.activity.MainApplication;
import com.wellatec.jdlinkmobile.activity.MenuActivity;
import com.wellatec.jdlinkmobile.activity.SettingsActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;

import java.util.Locale;

import app.util.AppHelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Settings: the language picked is stored, the app restarts, and the next start uses it. */
@RunWith(RobolectricTestRunner.class)
public class LanguageSettingTest {

    private Application app;
    private Locale startLocale;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        TestState.reset();
        Screens.agreeToLicence();
        // Captured after the licence step, so tearDown can undo the JVM-wide default that the new
        // MainApplication replaces with "hi" below.
        startLocale = Locale.getDefault();
    }

    @After
    public void tearDown() {
        Locale.setDefault(startLocale);
    }

    @Test
    public void theLanguagePickedIsStoredAndTheNextStartUsesIt() {
        Activity menu = Screens.start(new Intent(app, MenuActivity.class));
        menu.findViewById(R.id.settings_layout_r).performClick();
        Activity settings = Screens.followNext(menu);
        settings.findViewById(R.id.lang_parent_linear_layout).performClick();
        // Item 1 is the second entry of the language dialog, which the next assertion expects to
        // be stored as "Hindi".
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);

        assertEquals("Hindi", AppHelper.getSelectedLanguage(app));
        // Killing its own process is how the app restarts itself after the change, so nothing
        // after this line runs in the real app's old process.
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));

        // the next start: a new process in the phone's language starts the application again
        RuntimeEnvironment.setQualifiers("en");
        // Confirms the forced qualifiers took effect, so the "hi" read later can only come from
        // the new application's start-up.
        assertEquals("en", app.getResources().getConfiguration().locale.getLanguage());
        MainApplication next = new MainApplication();
        // attachBaseContext has to run before onCreate, as the framework orders them, so the new
        // instance works on the test application's resources.
        next.attachBaseContext(app.getBaseContext());
        next.onCreate();
        assertEquals("hi", app.getResources().getConfiguration().locale.getLanguage());
        assertEquals("hi", Locale.getDefault().getLanguage());

        // and the menu goes on to Settings, which shows the language
        Activity menuAgain = Screens.start(new Intent(app, MenuActivity.class));
        // With the restart pending, the menu is expected to go straight on to Settings instead of
        // waiting for a tap.
        Activity settingsAgain = Screens.followNext(menuAgain);
        assertEquals(SettingsActivity.class, settingsAgain.getClass());
        assertEquals("Hindi", ((TextView) settingsAgain.findViewById(R.id.mTxtVwChangeLang)).getText().toString());
        // The restart flag is expected to be false once the next start has applied the stored
        // locale and moved on to Settings.
        assertFalse(AppHelper.isRestartAfterLocaleChange(app));
    }
}
