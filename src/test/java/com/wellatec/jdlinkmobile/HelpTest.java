/*
 * Robolectric tests of the help screen, each starting HelpActivity after a reset and the licence
 * agreement. Clicks on its rows are checked through the activity started next, the dialog shown
 * last or a stored preference. They cover the four info screens, the two PDF manuals served from
 * the external cache through the FileProvider, the store page offered when no PDF viewer resolves,
 * and the weekday chosen for update checks.
 */
package com.wellatec.jdlinkmobile;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.wellatec.jdlinkmobile.activity.AboutActivity;
import com.wellatec.jdlinkmobile.activity.HelpActivity;
import com.wellatec.jdlinkmobile.activity.LicenseAgreementHelpActivity;
import com.wellatec.jdlinkmobile.activity.TermsAndConditionsHelpActivity;
import com.wellatec.jdlinkmobile.activity.ThirdPartyLicenceActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;

import app.util.AppHelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The help screen: each row opens its screen, manual, store page or update-frequency choice. */
@RunWith(RobolectricTestRunner.class)
public class HelpTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void agreeToTheLicence() {
        TestState.reset();
        Screens.agreeToLicence();
    }

    private Activity help() {
        return Screens.start(new Intent(app, HelpActivity.class));
    }

    @Test
    public void screenRowsOpenTheirScreensAndAboutShowsNameAndVersion() {
        Activity help = help();
        // Rows and screens are parallel arrays: the row at index i must open the class at index i.
        int[] rows = {R.id.ll_parent_about, R.id.llTermsCondi, R.id.ll_parent_licence, R.id.ll_3rd_party_soft};
        Class<?>[] screens = {AboutActivity.class, TermsAndConditionsHelpActivity.class, LicenseAgreementHelpActivity.class, ThirdPartyLicenceActivity.class};
        for (int i = 0; i < rows.length; i++) {
            help.findViewById(rows[i]).performClick();
            Activity screen = Screens.followNext(help);
            assertEquals(screens[i], screen.getClass());
            // Only the About screen is checked for app name and version text.
            if (i == 0) {
                String shown = Screens.describe(screen);
                assertTrue(shown, shown.contains("[Farm Telematics]") && shown.contains("[Version 1.0]"));
            }
        }
    }

    @Test
    public void eachManualIsCopiedOutAndOpenedThroughTheFileProvider() throws Exception {
        Activity help = help();
        int[] buttons = {R.id.btnTractorManual, R.id.btnCombineManual};
        String[] names = {"Telematics.pdf", "Telematics_Combine_Manual.pdf"};
        for (int i = 0; i < buttons.length; i++) {
            // The manual dialog is opened again for each button.
            help.findViewById(R.id.ll_parent_manual).performClick();
            ShadowDialog.getLatestDialog().findViewById(buttons[i]).performClick();

            Intent pdf = shadowOf(help).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, pdf.getAction());
            assertEquals("application/pdf", pdf.getType());
            // The manual is shared under the provider's "cache" root, keeping its asset file name.
            assertEquals("content://com.wellatec.jdlinkmobile.provider/cache/" + names[i], pdf.getData().toString());
            // Without the read grant the viewing app could not open the content URI.
            assertTrue((pdf.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
            try (InputStream asset = help.getAssets().open(names[i])) {
                // The copy in the external cache must have the asset's exact length.
                assertEquals(asset.readAllBytes().length, new File(help.getExternalCacheDir(), names[i]).length());
            }
        }
    }

    @Test
    public void withoutAPdfViewerTheStorePageOfOneIsOffered() {
        Intent store = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.google.android.apps.pdfviewer"));
        // Only the store intent resolves; with checkActivities(true) Robolectric throws for
        // unresolved intents, so the PDF view intent fails as if no viewer were installed.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(store, new ResolveInfo());
        shadowOf(app).checkActivities(true);
        Activity help = help();

        help.findViewById(R.id.ll_parent_manual).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnTractorManual).performClick();
        assertEquals("No PDF viewer installed", ShadowToast.getTextOfLatestToast());
        // The no-viewer dialog's button starts the store intent set up above.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_no_pdf).performClick();

        assertEquals(store.getData(), shadowOf(help).getNextStartedActivity().getData());
    }

    @Test
    public void updateRowStoresTheChosenWeekday() {
        Activity help = help();
        help.findViewById(R.id.ll_check_update).performClick();
        // Lets the weekday dialog appear before its list is read.
        Screens.idle(0);

        ListView days = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // The item at index 2 is stored as the text "Every Wednesday".
        days.performItemClick(days.getChildAt(2), 2, days.getItemIdAtPosition(2));

        assertEquals("Every Wednesday", AppHelper.getAutoCheckUpdateRecurrence(app));
    }
}
