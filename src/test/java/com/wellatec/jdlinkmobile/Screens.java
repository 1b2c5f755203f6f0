package com.wellatec.jdlinkmobile;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.wellatec.jdlinkmobile.activity.TermsAndConditionsActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/** Drives the app's screens as a person would: starts what the app starts, reads what is shown. */
public final class Screens {

    private Screens() {
    }

    /** Starts the activity that {@code from} started last, as the system would. */
    public static Activity followNext(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null) {
            return null;
        }
        return start(intent);
    }

    public static Activity start(Intent intent) {
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
            idle(0);
            return activity;
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Agrees to the terms and the licence as a person does on a first run (Next, tick, OK), so
     * that a test begins behind the app's licence check. Returns the menu intent that OK starts.
     */
    public static Intent agreeToLicence() {
        Activity terms = start(new Intent(RuntimeEnvironment.getApplication(), TermsAndConditionsActivity.class));
        terms.findViewById(R.id.mBtnNext).performClick();
        Activity licence = followNext(terms);
        ((CheckBox) licence.findViewById(R.id.mChkAgree)).setChecked(true);
        licence.findViewById(R.id.mBtnOkLicence).performClick();
        return shadowOf(licence).getNextStartedActivity();
    }

    public static void idle(long millis) {
        ShadowLooper.idleMainLooper(millis, java.util.concurrent.TimeUnit.MILLISECONDS);
    }

    /** The screen's class and the texts of its visible text views, one line. */
    public static String describe(Activity activity) {
        StringBuilder texts = new StringBuilder();
        collect(activity.getWindow().getDecorView(), texts);
        return activity.getClass().getSimpleName() + ":" + texts;
    }

    private static void collect(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.length() > 0) {
                out.append(" [").append(text.toString().replace('\n', ' ')).append(']');
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }

    static Duration seconds(long s) {
        return Duration.ofSeconds(s);
    }
}
