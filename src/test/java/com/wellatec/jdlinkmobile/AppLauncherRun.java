package com.wellatec.jdlinkmobile;

import android.app.Activity;
import android.widget.CheckBox;

import com.wellatec.jdlinkmobile.activity.SplashScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The README's start command: runs the app from its launcher under Robolectric with the real
 * manifest and resources, and prints each screen it reaches, for a first and a later run.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncherRun {

    @Test
    public void run() {
        System.out.println("== first run");
        Activity splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        System.out.println(Screens.describe(splash));
        Screens.idle(1000);
        Activity terms = Screens.followNext(splash);
        System.out.println(Screens.describe(terms));
        terms.findViewById(R.id.mBtnNext).performClick();
        Activity licence = Screens.followNext(terms);
        System.out.println(Screens.describe(licence));
        ((CheckBox) licence.findViewById(R.id.mChkAgree)).setChecked(true);
        licence.findViewById(R.id.mBtnOkLicence).performClick();
        Activity menu = Screens.followNext(licence);
        System.out.println(Screens.describe(menu));

        System.out.println("== later run");
        Activity splashAgain = Robolectric.buildActivity(SplashScreen.class).setup().get();
        Screens.idle(1000);
        System.out.println(Screens.describe(Screens.followNext(splashAgain)));
    }
}
