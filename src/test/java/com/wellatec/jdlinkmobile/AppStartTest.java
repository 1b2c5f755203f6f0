/*
 * Drives the app's start under Robolectric: each test resets state with TestState, launches
 * SplashScreen, waits, and takes the activity it started with Screens.followNext. The first-run
 * test goes through terms and licence, ticking the agreement box before OK, then launches again to
 * show that the stored agreement sends a later start straight to the menu. The other tests check
 * that OK stays disabled and records nothing while the box is unticked, and that each of the six
 * menu tiles opens its matching screen.
 */
package com.wellatec.jdlinkmobile;

import android.app.Activity;
import android.widget.CheckBox;

import com.wellatec.jdlinkmobile.activity.AlertActivity;
import com.wellatec.jdlinkmobile.activity.HelpActivity;
import com.wellatec.jdlinkmobile.activity.LicenseAgreementActivity;
import com.wellatec.jdlinkmobile.activity.MenuActivity;
import com.wellatec.jdlinkmobile.activity.MonitorActivity;
import com.wellatec.jdlinkmobile.activity.ReportsActivity;
import com.wellatec.jdlinkmobile.activity.SettingsActivity;
import com.wellatec.jdlinkmobile.activity.SplashScreen;
import com.wellatec.jdlinkmobile.activity.TermsAndConditionsActivity;
import com.wellatec.jdlinkmobile.activity.TrackActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.util.AppHelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The start: launcher, terms, licence and menu, and every menu tile. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    /**
     * Launches the splash and waits 1000 ms through Screens.idle, then asserts the splash is
     * finishing, so it must hand off within that wait; returns the screen it started.
     */
    private static Activity splashThenNext() {
        Activity splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        Screens.idle(1000);
        assertTrue(splash.isFinishing());
        return Screens.followNext(splash);
    }

    @Before
    public void freshInstall() {
        // Runs before every test, so a licence agreement or machine added by one test cannot
        // change where another test's splash leads.
        TestState.reset();
    }

    @Test
    public void firstRunGoesThroughTermsAndLicenceToTheMenu() {
        Activity terms = splashThenNext();
        assertEquals(TermsAndConditionsActivity.class, terms.getClass());
        terms.findViewById(R.id.mBtnNext).performClick();
        Activity licence = Screens.followNext(terms);
        assertEquals(LicenseAgreementActivity.class, licence.getClass());
        ((CheckBox) licence.findViewById(R.id.mChkAgree)).setChecked(true);
        licence.findViewById(R.id.mBtnOkLicence).performClick();

        // The agreement is stored, not just held by the screen; the second splashThenNext in the
        // assertion after next depends on it to skip terms and licence.
        assertTrue(AppHelper.isLicenceAgreed(licence));
        assertEquals(MenuActivity.class, Screens.followNext(licence).getClass());
        assertEquals(MenuActivity.class, splashThenNext().getClass());
    }

    @Test
    public void okStaysDisabledWhileTheBoxIsUnticked() {
        Activity licence = Screens.start(new android.content.Intent(RuntimeEnvironment.getApplication(), LicenseAgreementActivity.class));
        CheckBox agree = licence.findViewById(R.id.mChkAgree);
        assertFalse(licence.findViewById(R.id.mBtnOkLicence).isEnabled());
        // Ticking and then unticking checks that the button follows the box both ways, not only
        // its starting state.
        agree.setChecked(true);
        agree.setChecked(false);
        assertFalse(licence.findViewById(R.id.mBtnOkLicence).isEnabled());
        // Clicking the disabled button stores no agreement and starts no screen, which is why
        // followNext returns null.
        licence.findViewById(R.id.mBtnOkLicence).performClick();
        assertFalse(AppHelper.isLicenceAgreed(licence));
        assertNull(Screens.followNext(licence));
    }

    @Test
    public void everyMenuTileOpensItsScreen() {
        // Adds a tractor and agrees to the licence beforehand, so the splash leads to the menu and
        // the tile screens open with a machine present.
        TestState.addTractor("Field one", "9876543210");
        Screens.agreeToLicence();
        Activity menu = splashThenNext();

        // The two arrays are matched by index: tiles[i] must open screens[i], so a new tile goes
        // at the same position in both.
        int[] tiles = {R.id.alert_layout, R.id.monitor_layout, R.id.track_layout, R.id.report_layout, R.id.settings_layout_r, R.id.help_layout};
        Class<?>[] screens = {AlertActivity.class, MonitorActivity.class, TrackActivity.class, ReportsActivity.class, SettingsActivity.class, HelpActivity.class};
        for (int i = 0; i < tiles.length; i++) {
            menu.findViewById(tiles[i]).performClick();
            // The same menu instance is clicked each time; followNext(menu) takes the screen this
            // click started, and it must not be finishing.
            Activity screen = Screens.followNext(menu);
            assertEquals(screens[i], screen.getClass());
            assertFalse(screen.isFinishing());
        }
    }
}
