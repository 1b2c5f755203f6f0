/*
 * Drives the settings screen: it shows the saved dealer phone number and language, lists saved
 * tractors and combines in tabs, and lets the user add a machine, pick the dealer number from
 * contacts, open the export screen or switch language. A single activity-result launcher serves
 * both the contact picker and the add-machine screens. Before each launch the requestCode field is
 * set to 0 for a contact pick, 2 for adding a machine, or 21 on tab selection, and
 * handleActivityResult switches on that value to rebuild the tabs or read the picked number.
 * Contact picking first checks READ_CONTACTS, may show a rationale dialog, and then requests the
 * permission; a denial finishes the activity. A language change updates the locale and
 * preferences, clears AppState's cached language data and then ends the process.
 */
package com.wellatec.jdlinkmobile.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.viewpager.widget.ViewPager;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.appcompat.app.AppCompatActivity;

import com.wellatec.jdlinkmobile.R;
import com.google.android.material.tabs.TabLayout;

import app.ui.tabs.MachinesListTabAdapter;
import app.state.AppState;
import app.database.CombineRepository;
import app.database.TractorRepository;
import app.model.Machine;
import app.util.AppHelper;
import app.util.AppHelper;
import app.util.Logger;

import java.util.ArrayList;
import java.util.Map;

public class SettingsActivity extends AppCompatActivity implements View.OnClickListener {

    // Screen: Settings screen
    public ViewPager viewPager;
    /**
     * The dealer phone number field, filled from shared preferences or from a picked contact;
     * adding a machine is allowed only when it holds at least 10 characters.
     */
    public TextView dealerNo;
    /**
     * Set to this activity in onCreate before setupViews runs, because setupViews and the dialogs
     * read preferences and strings through it.
     */
    public Context context;
    public static final String TAG = SettingsActivity.class.getSimpleName();

    public Activity activity;
    public Dialog dialog;

    /**
     * Known values are 0 for a contact pick, 2 for the add-tractor and add-combine screens, and 21
     * otherwise; handleActivityResult also has branches for 3 and for any other value.
     */
    public int requestCode = 21;
    /**
     * One launcher serves both the contact picker and the add-machine screens, and its callback
     * does not carry the code the launch was made with. The requestCode field stands in for it. It
     * starts at 21, the code of the update screens the list tabs launch; every other launch must
     * set it first, because handleActivityResult switches on whatever value the field holds then.
     */
    public androidx.activity.result.ActivityResultLauncher<Intent> pickContactLauncher = registerForActivityResult(new androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
        // requestCode is read when the result arrives, not when the launch was made, so it must
        // still hold the value set just before that launch.
        @Override public void onActivityResult(ActivityResult result) {
          dispatchActivityResult(SettingsActivity.this, requestCode, result.getData(), result.getResultCode());
        }
    });

    public static int getRequestCode(SettingsActivity activity) {
        return activity.requestCode;
    }

    /**
     * Stores the code on the given activity and returns the same value, so a caller can set and
     * use it in one expression.
     */
    public static int setRequestCode(SettingsActivity activity, int requestCode) {
        activity.requestCode = requestCode;
        return requestCode;
    }

    /**
     * Hands the result to handleActivityResult with the request code as it stood when the callback
     * ran.
     */
    public static void dispatchActivityResult(SettingsActivity activity, int requestCode, Intent data, int resultCode) {
        activity.handleActivityResult(requestCode, data, resultCode);
    }

    public static ViewPager getViewPager(SettingsActivity activity) {
        return activity.viewPager;
    }

    public static Context getContext(SettingsActivity activity) {
        return activity.context;
    }

    public static androidx.activity.result.ActivityResultLauncher getPickContactLauncher(SettingsActivity activity) {
        return activity.pickContactLauncher;
    }

    public static Dialog getDialog(SettingsActivity activity) {
        return activity.dialog;
    }

    public static String getTag() {
        return TAG;
    }

    public static void callRequestReadContactsPermission(SettingsActivity activity) {
        activity.requestReadContactsPermission();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.settings_layout);
        // Both fields point at this activity; they must be assigned before setupViews and
        // createTabs, which read context from the first line onward.
        context = this;
        activity = this;

        setupViews();
        createTabs();
    }

    public void createTabs() {
        // Both lists are read fresh from the repositories on every call, so rebuilding the tabs
        // after an add or update shows the current data.
        ArrayList<Machine> tractorList = TractorRepository.getInstance(context).getAll();
        ArrayList<Machine> combineList = CombineRepository.getInstance(context).getAll();

        TabLayout tabLayout = findViewById(R.id.tab_layout_setting_machine_lists);
        RelativeLayout rlTabs = findViewById(R.id.rlTabsSetting);

        // Tabs are built only when at least one list is non-null and non-empty; otherwise the else
        // branch hides the tab area.
        if((tractorList != null && tractorList.size() > 0) || (combineList != null  && combineList.size() > 0)) {
            try {
                MachinesListTabAdapter mMachinesListTabAdapter = null;
                // tabPosition tells MachinesListTabAdapter which pages to create: 1 for tractors
                // only, 2 for combines only, 3 for both. With both lists present the tractor tab
                // sits at index 0 and the combine tab at index 1.
                int tabPosition = 0;
                if (tabLayout != null) {
                    tabLayout.setVisibility(View.VISIBLE);
                    rlTabs.setVisibility(View.VISIBLE);

                    // createTabs runs again after each returning result, so existing tabs are
                    // cleared first to keep them from piling up.
                    tabLayout.removeAllTabs();
                    if (tractorList != null && tractorList.size() > 0) {
                        TabLayout.Tab mTabTractor = tabLayout.newTab();
                        mTabTractor.setText(context.getString(R.string.tractor_list));
                        tabLayout.addTab(mTabTractor, 0);
                        Logger.debug(TAG, "in createTabs. tabPosition made 1");
                        tabPosition = 1;

                        if (combineList != null  && combineList.size() > 0) {
                            TabLayout.Tab mTabCombine = tabLayout.newTab();
                            mTabCombine.setText(context.getString(R.string.combine_list));
                            tabLayout.addTab(mTabCombine, 1);
                            Logger.debug(TAG, "in createTabs. both machines present. tabPosition was already 1, so making 3");
                            tabPosition = 3;
                        }
                    } else if (combineList != null && combineList.size() > 0) {
                        TabLayout.Tab mTabCombine = tabLayout.newTab();
                        mTabCombine.setText(context.getString(R.string.combine_list));
                        tabLayout.addTab(mTabCombine, 0);
                        Logger.debug(TAG, "in createTabs. tabPosition made 2");
                        tabPosition = 2;
                    }


                    if(tabPosition != 0) {
                        Logger.debug(TAG, "in createTabs. tabPosition not 0, so creating tabs by calling SettingsMachinesListTabAdapter");
                        // Create an adapter that knows which fragment should be shown on each page
                        mMachinesListTabAdapter = new MachinesListTabAdapter(getSupportFragmentManager(), tabPosition, pickContactLauncher);
                    } else {
                        Logger.debug(TAG, "in createTabs. tabPosition 0. so not calling SettingsMachinesListTabAdapter");
                    }

                    // Any failure while coloring the indicator is only logged, so pager and
                    // listener setup still run.
                    try {
                        // A lone tab gets a transparent selection indicator, since there is
                        // nothing to switch between; with two tabs (position 3) the indicator is
                        // yellow.
                        if(tabPosition == 1 || tabPosition == 2) {
                            Logger.debug(TAG, "in createTabs. tabPosition 1/2. removing below indication by making its height 0, it's imp to again give some height for two tabs");
                            tabLayout.setSelectedTabIndicatorColor(getResources().getColor(R.color.jd_transparent));
                        } else if(tabPosition == 3) {
                            Logger.debug(TAG, "in createTabs. both machines present, so making tab indication height 3 pixel");
                            tabLayout.setSelectedTabIndicatorColor(getResources().getColor(R.color.jd_yellow));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Logger.error(TAG, "in createTabs. Exception in setSelectedTabIndicatorHeight");
                    } catch (Error err) {
                        err.printStackTrace();
                        Logger.error(TAG, "in createTabs. Error in setSelectedTabIndicatorHeight");
                    } catch (Throwable t) {
                        t.printStackTrace();
                        Logger.error(TAG, "in createTabs. Throwable in setSelectedTabIndicatorHeight");
                    }

                    // Set up the ViewPager with the sections adapter.
                    viewPager = findViewById(R.id.view_pager_setting_machine_lists);

                    if (viewPager != null) {
                        viewPager.setAdapter(mMachinesListTabAdapter);
                        // Clearing listeners before adding one keeps repeated createTabs calls
                        // from attaching several page-change listeners to the same pager.
                        viewPager.clearOnPageChangeListeners();
                        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
                    } else {
                        Logger.error(TAG, "in createTabs. Exception mViewPager null");
                    }

                    // Clearing the tab listeners first keeps each rebuild from adding another
                    // selection listener.
                    tabLayout.clearOnTabSelectedListeners();
                    tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {

                        @Override
                        public void onTabSelected(TabLayout.Tab tab) {
                            // The pager follows the chosen tab. requestCode is reset to 21 so that
                            // results from screens opened inside the list pages are handled as
                            // machine updates, which rebuilds the tabs.
                            viewPager.setCurrentItem(tab.getPosition());
                            requestCode = 21;
                        }

                        @Override
                        public void onTabUnselected(TabLayout.Tab tab) {
                        }

                        @Override
                        public void onTabReselected(TabLayout.Tab tab) {
                        }
                    });
                } else {
                    Logger.error(TAG, "in createTabs. Exception tabLayout null");
                }
            } catch (Exception e) {
                // Any exception during tab setup is printed and the screen stays as far as it got.
                e.printStackTrace();
            }
        } else {
            Logger.error(TAG, "in createTabs. both tractor list and combine list are empty, so not creating tabs");

            if (tabLayout != null) {
                // INVISIBLE hides the tab strip while keeping its space in the layout.
                tabLayout.setVisibility(View.INVISIBLE);
                rlTabs.setVisibility(View.INVISIBLE);
            } else {
                Logger.error(TAG, "in createTabs. tabLayout null");
            }
        }
    }

    public final void setupViews() {
        ImageView mIvExportSettings = findViewById(R.id.mIvExportSettings);

        mIvExportSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // When there is no network a toast is shown, but the export screen still opens
                    // below either way.
                    if(!AppHelper.isNetworkConnected(SettingsActivity.getContext(SettingsActivity.this))) {
                        Toast.makeText(SettingsActivity.getContext(SettingsActivity.this),
                                SettingsActivity.getContext(SettingsActivity.this).getString(R.string.data_connection_not_enabled),
                                Toast.LENGTH_SHORT).show();
                    }

                    Intent exportActivity = new Intent(SettingsActivity.getContext(SettingsActivity.this), ExportActivity.class);
                    startActivity(exportActivity);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        setTitle(getResources().getString(R.string.settings_label));
        dealerNo = (TextView) findViewById(R.id.tv_dealer_no);

        // The stored dealer number is shown as is; the length check runs only when the add-machine
        // button is tapped.
        String dealerNumber = AppHelper.getDealerNumberFromSharedPrefs(context);
        Logger.debug(TAG, "dealerNo: " + dealerNumber);

        dealerNo.setText(dealerNumber);
        dealerNo.requestFocus();

        final TextView mTxtVwChangeLang = findViewById(R.id.mTxtVwChangeLang);

        String selectedLang = AppHelper.getSelectedLanguage(context);
        Logger.debug(TAG, "selectedLang: " + selectedLang);

        // The label is replaced only when a language has been saved; otherwise the text from the
        // layout stays.
        if(!TextUtils.isEmpty(selectedLang)) {
            mTxtVwChangeLang.setText(selectedLang);
        }

        ImageView ivPlus = (ImageView) findViewById(R.id.ivAddTractor);
        ivPlus.setOnClickListener(this);

        LinearLayout llDealerNoParent = (LinearLayout) findViewById(R.id.dealer_no_parent_linear_layout);
        llDealerNoParent.setOnClickListener(this);

        LinearLayout llLanguageParent = (LinearLayout) findViewById(R.id.lang_parent_linear_layout);
        llLanguageParent.setOnClickListener(this);

        // Focus is requested twice in this method; this later call leaves the language label
        // focused.
        mTxtVwChangeLang.requestFocus();
    }

    public final void handleActivityResult(int requestCode, Intent data, int resultCode) {
        Logger.debug(TAG, "in onActivityResult. reqCode: " + this.requestCode + "  & resultCode: " + resultCode);
        // The switch uses the code passed in, which the launcher callback read from the field at
        // delivery time, so whatever was set before the launch decides the branch.
        switch (requestCode) {
            case 2:
                Logger.debug(TAG, "in onActivityResult. case KEY_RETURN_VALUE_OF_ADD_TRACTOR in if");
                createTabs();
                break;
            // Code 21 is the value restored after a contact pick and on tab selection, so results
            // from update screens land here and refresh the lists.
            case 21:
                Logger.debug(TAG, "in onActivityResult. case KEY_RETURN_VALUE_OF_UPDATE_MACHINE in if");
                createTabs();
                break;
            // Code 3 only shows a toast and leaves the tabs as they are.
            case 3:
                Toast.makeText(this, context.getString(R.string.toast_settings_not_saved), Toast.LENGTH_SHORT).show();
                break;
            case 0:
                // The field is set back to 21 before the result is processed, so the next result
                // that does not set its own code goes to the update branch.
                this.requestCode = 21;
                if (resultCode == RESULT_OK) {
                    Cursor cursorImportContacts = null;
                    try {
                        // Get the URI and query the content provider for the phone number
                        Uri contactUri = data.getData();
                        // The last path segment of the picked contact URI is used as the contact
                        // id, and the query returns that contact's phone rows.
                        String contactID = contactUri.getLastPathSegment();
                        cursorImportContacts = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=?", new String[]{contactID}, null);
                        if (cursorImportContacts != null) {
                            int columnIndex = cursorImportContacts.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);

                            // Only the first phone row is used when the contact has several
                            // numbers.
                            if (cursorImportContacts.moveToFirst()) {
                                String phoneNo = cursorImportContacts.getString(columnIndex);
                                Logger.debug(TAG, "in onActivityResult-PICK_CONTACT. phoneNo: " + phoneNo);
                                phoneNo = phoneNo.replace(" ", ""); // remove spaces from phoneNo
                                Logger.debug(TAG, "in onActivityResult-PICK_CONTACT. phoneNo after removing spaces: " + phoneNo);

                                // Worked example: "+91 98765 43210" loses its spaces to become
                                // "+919876543210" (13 characters), then drops "+91" to give
                                // "9876543210"; "91 98765 43210" and "0091 98765 43210" drop the 91
                                // before their last 10 digits the same way. "098765 43210" becomes
                                // "09876543210" and then "9876543210" once the leading zero goes.
                                // Only numbers of 10 or more characters are normalised and saved.
                                if (phoneNo.length() >= 10) {
                                    // Stripping the plus leaves the digits "91", so the prefix
                                    // test below matches it after spaces are gone whether or not a
                                    // plus, zeros or other digits come before it.
                                    String dealerCode = "+91";
                                    dealerCode = dealerCode.replace("+", "");
                                    Logger.debug(TAG, "in onActivityResult-PICK_CONTACT. prefixToCheck: " + dealerCode);

                                    // remove dealercode from phone no. if present
                                    if (phoneNo.length() > 10 && phoneNo.substring(0, phoneNo.length() - 10).endsWith(dealerCode)) {
                                        Logger.debug(TAG, "in onActivityResult-PICK_CONTACT. dealer no already contains +91 so removing");
                                        phoneNo = phoneNo.substring(phoneNo.length() - 10);
                                    }

                                    Logger.debug(TAG, "in onActivityResult. before 0 check. phoneNo:" + phoneNo);
                                    // remove 0 from phone no. if present
                                    if (phoneNo.startsWith("0")) {
                                        Logger.debug(TAG, "in onActivityResult-PICK_CONTACT. dealer no starts with 0 so removing");
                                        // startsWith has just confirmed the first character is 0,
                                        // so replaceFirst removes exactly that leading zero and no
                                        // later one.
                                        phoneNo = phoneNo.replaceFirst("0", "");
                                    }

                                    Logger.debug(TAG, "in onActivityResult. after 0 check. phoneNo:" + phoneNo);

                                    dealerNo.setText(phoneNo);
                                    dealerNo.setError(null);
                                    // The preference is written from the field's text, so the
                                    // stored number and the shown number match.
                                    AppHelper.setDealerNumber(context, dealerNo.getText().toString());
                                } else {
                                    // Numbers shorter than 10 characters are shown with an error
                                    // and left focused, and nothing is saved to preferences.
                                    dealerNo.setText(phoneNo);
                                    dealerNo.setError(context.getString(R.string.phone_no_length_not_valid_label));
                                    dealerNo.requestFocus();
                                }
                            }
                        } else {
                            Logger.error(TAG, "Exception: cursorImportContacts null");
                        }
                    } catch(Exception e) {
                        e.printStackTrace();
                        Logger.debug(TAG, "in onActivityResult. PICK_CONTACT:" + e.getMessage());
                    } catch (Throwable t) {
                        t.printStackTrace();
                        Logger.debug(TAG, "in Throwable onActivityResult. PICK_CONTACT:" + t.getMessage());
                    } finally {
                        // The cursor is closed on every path, including after an exception, and an
                        // error while closing is only printed.
                        if (cursorImportContacts != null) {
                            try {
                                cursorImportContacts.close();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
                break;
            default:
                // Any code not listed above also rebuilds the tabs.
                Logger.debug(TAG, "in onActivityResult. case default, calling createTabs, may be machine update happened");
                createTabs();
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ivAddTractor:
                // An empty field and a number of fewer than 10 characters get different error
                // messages; only a valid length opens the machine type dialog.
                if(TextUtils.isEmpty(dealerNo.getText())) {
                    dealerNo.setError(context.getString(R.string.field_cannot_be_empty_label));
                    dealerNo.requestFocus();
                } else if(dealerNo.getText().length() < 10) {
                    dealerNo.setError(context.getString(R.string.phone_no_length_not_valid_label));
                    dealerNo.requestFocus();
                } else {
                    dealerNo.setError(null);
                    showMachineTypeDialog();
                }
                break;
            case R.id.dealer_no_parent_linear_layout: {
                // Starts the permission flow that ends in the contact picker.
                checkReadContactsPermission();
            }
            break;
            case R.id.lang_parent_linear_layout: {
                showLanguageDialog();
            }
            break;
            default:
                break;
        }
    }

    public final void checkReadContactsPermission() {

        // With permission already granted the picker opens directly. Otherwise the rationale
        // dialog appears when the system says one should be shown, and the permission is requested
        // right away when it does not.
        if (androidx.core.content.ContextCompat.checkSelfPermission(context, android.Manifest.permission.READ_CONTACTS)
                == PackageManager.PERMISSION_GRANTED) {

            // Access to the contacts has been granted to the app.
            pickContact();

        } else {

            if (androidx.core.app.ActivityCompat.shouldShowRequestPermissionRationale(activity, android.Manifest.permission.READ_CONTACTS)) {
                Logger.debug(TAG, "in checkREAD_CONTACTSPermission. in shouldShowRequestPermissionRationale");
                // Provide an additional rationale to the user. This would happen if the user denied the
                // request previously, but didn't mark the 'Don't ask again' flag.

                showPermissionRationaleDialog();
            } else {
                Logger.debug(TAG, "in checkREAD_CONTACTSPermission. else shouldShowRequestPermissionRationale");
                // Request the permission
                requestReadContactsPermission();
            }
        }
    }

    public final void pickContact() {
        try {
            Intent pickContact = new Intent(Intent.ACTION_PICK,
                    ContactsContract.Contacts.CONTENT_URI);
            pickContact.setType(ContactsContract.Contacts.CONTENT_TYPE);
            // Setting 0 before launch routes the shared launcher's result to the contact branch of
            // handleActivityResult.
            requestCode = 0;
            pickContactLauncher.launch(pickContact);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Dialog to show user message when he has denied READ_CONTACTS permission
     */
    public final void showPermissionRationaleDialog() {
        try {
            // The dialog is not shown while the activity is finishing, since a dialog needs a live
            // activity window to attach to.
            if (!((Activity) context).isFinishing()) {
                Logger.debug(TAG, "in showRequirePermissionPopUp. showing dialog");
                final Dialog requirePermissionDialog = new Dialog(context);
                requirePermissionDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                requirePermissionDialog.setContentView(R.layout.require_permission_dialog);

                TextView tvRPDialogMsg = (TextView) requirePermissionDialog.findViewById(R.id.tv_dialog_message);
                tvRPDialogMsg.setText(context.getString(R.string.require_read_contact_permission_text));
                requirePermissionDialog.show();

                Button btnYesRP = (Button) requirePermissionDialog.findViewById(R.id.btn_no_require_permission);
                Button btnNoRP = (Button) requirePermissionDialog.findViewById(R.id.btn_yes_require_permission);

                // This listener is on the view with id btn_no_require_permission; tapping it
                // dismisses the dialog and asks for the permission again.
                btnYesRP.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Logger.debug(TAG, "in showRequirePermissionPopUp. Dialog YES clicked");
                        requirePermissionDialog.dismiss();
                        requestReadContactsPermission();
                    }
                });

                // This listener is on the view with id btn_yes_require_permission; tapping it
                // dismisses the dialog and closes the settings screen.
                btnNoRP.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Logger.debug(TAG, "in showRequirePermissionPopUp. Dialog NO clicked");
                        requirePermissionDialog.dismiss();
                        finish();
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Requests the {@link android.Manifest.permission#READ_CONTACTS} permission.
     */
    public final void requestReadContactsPermission() {

        // Request the permission. The result will be received in onRequestPermissionResult().
        androidx.core.app.ActivityCompat.requestPermissions(activity, new String[]{android.Manifest.permission.READ_CONTACTS}, 96);

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {
            case 96:
                // Received permission result for read contacts permission.
                // Check if the only required permission has been granted
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Logger.debug(TAG, "READ_CONTACTS permission was granted");
                    pickContact();

                } else {
                    Logger.warn(TAG, "READ_CONTACTS permission denied. in else in onRequestPermissionsResult. Finishing activity");
                    finish();
                }
        }
    }

    public final void showMachineTypeDialog() {
        // The dialog is stored in the field so the OK handler can dismiss it through getDialog.
        dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.radio_btn_dialog);

        final RadioButton tractorRadioButton = (RadioButton) dialog.findViewById(R.id.radio_btn_tractor);
        final RadioButton combineRadioButton = (RadioButton) dialog.findViewById(R.id.radio_btn_combine);

        Button btnOk = (Button) dialog.findViewById(R.id.btnOk);

        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (tractorRadioButton.isChecked()) {
                    Intent addTractorIntent = new Intent(SettingsActivity.getContext(SettingsActivity.this), TractorAddActivity.class);
                    int requestCode = 2;
                    // Code 2 is set before launching, so a result from either add screen takes the
                    // branch that rebuilds the tabs and shows the new machine.
                    SettingsActivity.setRequestCode(SettingsActivity.this, requestCode);
                    SettingsActivity.getPickContactLauncher(SettingsActivity.this).launch(addTractorIntent);
                    SettingsActivity.getDialog(SettingsActivity.this).dismiss();
                } else if (combineRadioButton.isChecked()) {
                    Intent addTractorIntent = new Intent(SettingsActivity.getContext(SettingsActivity.this), CombineAddActivity.class);
                    int requestCode = 2;
                    SettingsActivity.setRequestCode(SettingsActivity.this, requestCode);
                    SettingsActivity.getPickContactLauncher(SettingsActivity.this).launch(addTractorIntent);
                    SettingsActivity.getDialog(SettingsActivity.this).dismiss();
                } else {
                    // With neither option checked, a toast asks for a choice and the dialog stays
                    // open.
                    Toast.makeText(SettingsActivity.getContext(SettingsActivity.this), SettingsActivity.getContext(SettingsActivity.this).getString(R.string.select_machine_type), Toast.LENGTH_SHORT).show();
                }
            }
        });

        dialog.show();
    }

    /**
     * Shows the dialog to pick the app language
     */
    public final void showLanguageDialog() {
        try {
            if (!((Activity) context).isFinishing()) {
                Logger.debug(TAG, "in showLanguageSpinner");

                // The languages are copied into one list that is shared by the adapter rows and
                // the click handler, so a clicked position maps to the same name that was shown.
                final ArrayList<String> langList = new ArrayList<>(AppState.getLanguages(context));

                AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
                alertDialog.setTitle(context.getString(R.string.change_lang));

                alertDialog.setAdapter(new LanguageAdapter(context, langList), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int position) {
                        String selectedLanguage = AppHelper.getSelectedLanguage(context);
                        String newSelectedLanguage = langList.get(position);
                        Logger.debug(TAG, "in onClick in setAdapter. position: " + position);

                        // Choosing the language already saved returns without changing the locale,
                        // the preferences or the cache.
                        if(selectedLanguage != null && selectedLanguage.equals(newSelectedLanguage)) {
                            Logger.debug(TAG, "in onClick in setAdapter. same as previous selected. So returning");
                            return;
                        }

                        Logger.debug(TAG, "in onClick in setAdapter. different lang than previous");

                        // Change the selected locale
                        Map<String, String> languageNameMap = AppState.getLanguageCodeMap(context);
                        // The shown name is mapped to a locale code through AppState's map before
                        // the locale is changed.
                        String localeCode = languageNameMap.get(newSelectedLanguage);
                        AppHelper.changeLocale(context, localeCode);

                        // Save the new locale
                        boolean isLangSaved = AppHelper.setSelectedLanguage(context, newSelectedLanguage);
                        boolean isRestartSaved = AppHelper.setRestartAfterLocaleChange(context, true);

                        // The cached language list and map are cleared so the next read builds
                        // them again.
                        AppState.languageChanged = true;
                        // Clear the cached languages list & map
                        AppState.cachedLanguages = null;
                        AppState.cachedLanguageMap = null;

                        // Restart app only if changes committed to prefs
                        if(isLangSaved && isRestartSaved) {
                            restartApp();
                        } else {
                            Logger.debug(TAG, "in onItemSelected in setOnItemSelectedListener. Lang changes not committed in presfs, so not restarting app");
                        }

                        Logger.debug(TAG, "in onItemSelected in setOnItemSelectedListener. langList.get(position): " + newSelectedLanguage);
                    }
                });

                AlertDialog dialog = alertDialog.show();
                try {
                    // Set background color of dialog header
                    int dividerId = dialog.getContext().getResources()
                            .getIdentifier("android:id/titleDivider", null, null);
                    View divider = dialog.findViewById(dividerId);
                    divider.setBackgroundColor(androidx.core.content.ContextCompat.getColor(context, R.color.jd_green));
                } catch (Exception e) {
                    e.printStackTrace();
                } catch (Throwable t) {
                }
                try {
                    // Set text color of dialog header title
                    TextView textView = (TextView) dialog
                            .findViewById(dialog.getContext().getResources()
                                    .getIdentifier("android:id/alertTitle", null, null));
                    textView.setTextColor(androidx.core.content.ContextCompat.getColor(context, R.color.jd_green));
                } catch (Exception e) {
                    e.printStackTrace();
                } catch (Throwable t) {
                    Logger.error(TAG, "in catch. Throwable");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void restartApp() {
        Logger.debug(TAG, "in restartApp");

        // killProcess and signal 9 both target this app's own process, ending it at once.
        int pid = android.os.Process.myPid();
        android.os.Process.killProcess(pid);
        android.os.Process.sendSignal(pid, 9); // kill the process forcefully

        Logger.debug(TAG, "in restartApp. after killProcess");

        Intent i = new Intent(Intent.ACTION_MAIN);
        i.addCategory(Intent.CATEGORY_HOME);
        startActivity(i);
    }

    /**
     * Feeds the language dialog: each row is one language name from the list given to the
     * constructor.
     */
    public class LanguageAdapter extends BaseAdapter {
        public Context context;
        public ArrayList<String> items;
        public LayoutInflater inflater;

        public LanguageAdapter(Context context, ArrayList<String> langList) {
            this.context = context;
            items = langList;
            inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public String getItem(int position) {
            return items.get(position);
        }

        public int getCount() {
            return items.size();
        }

        /**
         * A new row is inflated on every call and the recycled view argument is not used.
         */
        public View getView(int position, View view, ViewGroup parent) {
            View vi = inflater.inflate(R.layout.select_lang_row, parent,
                    false);
            TextView text = (TextView) vi.findViewById(R.id.tvSelectLangRow);
            text.setText(items.get(position));

            return vi;
        }

        @Override
        public long getItemId(int position) {
            // The item id is just the position, matching the index the dialog passes to the click
            // handler.
            return position;
        }
    }

}
