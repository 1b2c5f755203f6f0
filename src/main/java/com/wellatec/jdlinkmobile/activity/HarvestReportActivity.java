/*
 * Shows a harvest report for one combine in two tabs, "today" and "cumulative", with a side drawer
 * that lists the combines loaded from CombineRepository. onCreate binds the views, loads the
 * combines, fills the drawer and then decides whether a combine is already chosen. It checks
 * AppState.selectedMachine first and then the id and type saved in preferences; if neither gives a
 * combine, the drawer is opened and locked. A drawer click unlocks and closes the drawer and saves
 * the choice to preferences and AppState. It then copies the combine into the fragments' static
 * selectedCombine fields and asks both tabs to refresh and retitle.
 */
package com.wellatec.jdlinkmobile.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewpager.widget.ViewPager;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;

import com.wellatec.jdlinkmobile.R;
import com.google.android.material.tabs.TabLayout;

import app.adapter.MachineListAdapter;
import app.database.CombineRepository;
import app.harvest.report.HarvestReportTotalFragment;
import app.harvest.report.HarvestTodayFragment;
import app.model.CombineMachine;
import app.model.Machine;
import app.ui.tabs.TwoTabAdapter;
import app.state.AppState;
import app.util.AppConstants;
import app.util.AppHelper;
import app.util.Logger;

import java.util.ArrayList;

public class HarvestReportActivity extends AppCompatActivity {

    private static final String TAG = HarvestReportActivity.class.getSimpleName();
    private ViewPager mViewPager;
    private TwoTabAdapter mTabFragmentHarvestReportPagerAdapter;
    private DrawerLayout mDrawerLayout;
    private RelativeLayout mEngUtiDrawerContainer;
    private ActionBarDrawerToggle mDrawerToggle;
    private ListView mEULVDrawerListView;
    /**
     * Loaded once in onCreate; the drawer adapter is built from a copy in the same order, so a
     * drawer row position is also an index into this list.
     */
    private ArrayList<CombineMachine> mCombines;
    private Context mContext;
    private CombineRepository combineRepository;
    private Activity mActivity;
    /**
     * The combine the report is for, taken from AppState, from the stored id or from a drawer
     * click; it stays null while the drawer is locked open waiting for a choice.
     */
    private CombineMachine mSelectedCombine;

    /**
     * These static accessors take the activity as an argument, and the inner
     * DrawerItemClickListener reaches the outer fields through them; setmSelectedCombine returns
     * the value it has just stored.
     */
    private static ViewPager getViewPager(HarvestReportActivity mActivity) {
        return mActivity.mViewPager;
    }
    private static DrawerLayout getmDrawerLayout(HarvestReportActivity mActivity) {
        return mActivity.mDrawerLayout;
    }
    private static RelativeLayout getmEngUtiDrawerContainer(HarvestReportActivity mActivity) {
        return mActivity.mEngUtiDrawerContainer;
    }
    private static CombineMachine getSelectedCombine(HarvestReportActivity mActivity) {
        return mActivity.mSelectedCombine;
    }
    private static CombineMachine setmSelectedCombine(HarvestReportActivity machine, CombineMachine combMachine) {
        machine.mSelectedCombine = combMachine;
        return machine.mSelectedCombine;
    }
    private static ArrayList getmCombines(HarvestReportActivity mActivity) {
        return mActivity.mCombines;
    }
    private static Context getmContext(HarvestReportActivity mActivity) {
        return mActivity.mContext;
    }

    private static TwoTabAdapter getmEULandUoeTabFragmentPagerAdapter(HarvestReportActivity mActivity) {
        return mActivity.mTabFragmentHarvestReportPagerAdapter;
    }

    private static String getTag() {
        return TAG;
    }

    /**
     * Initializes the design of Harvest Report Activity.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.harvest_report_layout);
        // mContext and mActivity both refer to this activity; mContext must be set before
        // bindViews, because the repository is obtained from it there.
        mContext = this;
        mActivity = this;

        //find all needed views
        bindViews();

        //get all combines from db to show in drawer
        mCombines = combineRepository.getAll();
        // bindViews must run first, since it creates combineRepository; a null list skips both
        // drawer filling and the selection check, leaving the drawer in its default state. An
        // empty list still goes through both steps, so a stored id cannot match and the drawer
        // opens locked over an empty list.
        if (mCombines == null) {
            Logger.warn(TAG, "database is _empty");
        } else {
            //initialize drawer
            populateDrawerList();

            //check if global settings contains selected _combine or tractor
            checkShowDrawer();
        }

        //initialize toolbar
        initActionBar();

        //initialize tab layout
        setupTabs();

        //add listener to drawer
        setupDrawerToggle();
    }

    /**
     * Shows drawer and makes all necessary checks to decide which _equipment should be selected by default.
     */
    private void checkShowDrawer() {

        // Has three outcomes: reuse a global combine, restore the stored combine, or force a
        // choice by locking the drawer open.
        Logger.debug(TAG, "in checkShowDrawer");
        try {
            //if a machine is already selected globally
            if (AppState.selectedMachine != null) {
                Logger.debug(TAG, "in checkShowDrawer. in if");
                // A global selection that is a combine is reused as it is; any other machine type
                // leaves nothing selected here, so the drawer is opened and locked until a combine
                // is picked.
                if (AppState.selectedMachine instanceof CombineMachine) {
                    mSelectedCombine = (CombineMachine) AppState.selectedMachine;
                    hideDrawer();
                } else {
                    Logger.debug(TAG, "in checkShowDrawer. in else, global selected not combine so showing drawer");
                    showDrawer();

                    //lock drawer open
                    mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_OPEN);
                }
            } else {
                //check if global settings contains selected _combine or tractor

                Logger.debug(TAG, "in checkShowDrawer. in else");
                // With no in-memory selection, this falls back to the id and type saved by an
                // earlier drawer click.
                int currentlyStoredMachineId = AppHelper.getGlobalSelectedMachineId(mContext);

                if (AppHelper.getGlobalSelectedMachineType(mContext).equals(AppConstants.MachineType.Combine)) {

                    Logger.debug(TAG, "in checkShowDrawer. in else-if second, stored combine id: " + currentlyStoredMachineId);
                    //check if _combine with such ID still exists
                    CombineMachine checkSelectedCombine = AppHelper.findCombineById(mCombines, currentlyStoredMachineId);
                    // Example: the stored type is Combine with id 12, but no combine in mCombines
                    // has id 12, so null comes back and the user must pick again; a match is also
                    // written back to AppState.
                    if (checkSelectedCombine == null) {
                        showDrawer();

                        //lock drawer open
                        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_OPEN);
                    } else {
                        AppState.selectedMachine = checkSelectedCombine;
                        mSelectedCombine = checkSelectedCombine;
                        hideDrawer();
                    }
                } else {
                    Logger.debug(TAG, "in checkShowDrawer. in else-else second. Stored is Tractor, so showing drawer");
                    showDrawer();

                    //lock drawer open
                    mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_OPEN);
                }

            }
        } catch (Exception e) {
            // Any exception here is only printed, and the drawer is left in whatever state it had
            // reached.
            e.printStackTrace();
        }
    }

    /**
     * Initializes tabs.
     */
    private void setupTabs() {

        //find tab layout, add tabs and set gravity to it
        TabLayout tabLayout = (TabLayout) findViewById(R.id.tab_layout);
        // Tab order fixes the page index: position 0 is today and position 1 is cumulative; the
        // adapter receives the tab count, 2.
        TabLayout.Tab firstTab = tabLayout.newTab();
        firstTab.setText(mContext.getString(R.string.today_label));
        tabLayout.addTab(firstTab);
        TabLayout.Tab secondTab = tabLayout.newTab();
        secondTab.setText(mContext.getString(R.string.cumulative_label));
        tabLayout.addTab(secondTab);
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);

        //add adapter to view pager
        mTabFragmentHarvestReportPagerAdapter = new TwoTabAdapter(getSupportFragmentManager(), tabLayout.getTabCount());
        mViewPager = (ViewPager) findViewById(R.id.view_pager);
        mViewPager.setAdapter(mTabFragmentHarvestReportPagerAdapter);

        //add listener to viewpager to detect changing tabs
        mViewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));

        //add listener to tabLayout to detect tab change
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                getViewPager(HarvestReportActivity.this).setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

    }

    /**
     * Initializes and sets custom top bar to activity.
     */
    private void setupActionBar() {
        // Set up the action bar.
        if (getSupportActionBar() != null) {
            // Enables the home button, which the drawer toggle intercepts in
            // onOptionsItemSelected.
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
        }
    }

    /**
     * Sets toolbar as the action bar.
     */
    private void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // Runs before setupActionBar so that the home and up settings apply to this toolbar.
        setSupportActionBar(toolbar);
    }

    /**
     * Closes the drawer.
     */
    private void hideDrawer() {
       mDrawerLayout.closeDrawer(mEngUtiDrawerContainer);
    }

    /**
     * Initializes and sets custom header with title and menu button.
     */
    private void initActionBar() {

        setupToolbar();
        setupActionBar();
    }

    /**
     * Initializes Drawer toggle.
     */
    private void setupDrawerToggle() {
        try {
            // The toggle is added as a drawer listener, synced in onPostCreate and consulted in
            // onOptionsItemSelected; both the open and close callbacks rebuild the options menu.
            mDrawerToggle = new ActionBarDrawerToggle(mActivity, mDrawerLayout, R.string.app_name, R.string.app_name) {

                @Override
                public void onDrawerOpened(View drawerView) {
                    Logger.debug(TAG, "in onDrawerOpened()");
                    super.onDrawerOpened(drawerView);
                    invalidateOptionsMenu();
                }

                @Override
                public void onDrawerClosed(View drawerView) {
                    Logger.debug(TAG, "in onDrawerClosed(). mSelectedCombine: " + mSelectedCombine);
                    super.onDrawerClosed(drawerView);
                    invalidateOptionsMenu();
                }
            };
            mDrawerLayout.addDrawerListener(mDrawerToggle);
            setTitle(getResources().getString(R.string.harvest_report));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Finds all needed views.
     */
    private void bindViews() {
        // The item click listener is attached here, before any adapter is set on the list.
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_parent_layout_harvest_report);
        mEULVDrawerListView = (ListView) findViewById(R.id.drawer_list_view_engin_uti);
        mEULVDrawerListView.setOnItemClickListener(new DrawerItemClickListener());
        mEngUtiDrawerContainer = (RelativeLayout) findViewById(R.id.drawer_ll_engin_uti);
        // combineRepository comes from the singleton for this context; onCreate relies on it being
        // set here before it calls getAll.
        combineRepository = CombineRepository.getInstance(mContext);
    }

    /**
     * Fill all _combine data which were loaded from database into Drawer list view.
     */
    private void populateDrawerList() {

        // Builds an ArrayList<Machine> copy of the combines for the adapter; addAll keeps their
        // order, so row positions match indices in mCombines.
        if (mCombines != null && mContext != null) {
            try {
                @SuppressWarnings("unchecked")
                ArrayList<Machine> list = new ArrayList();
                list.addAll(mCombines);
                @SuppressWarnings("unchecked")
                MachineListAdapter adapter = new MachineListAdapter(mContext, list);
                mEULVDrawerListView.setAdapter(adapter);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Handles clicks on the combines listed in the drawer.
     */
    private class DrawerItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            //set selected _equipment variable
            getmDrawerLayout(HarvestReportActivity.this).setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
            getmDrawerLayout(HarvestReportActivity.this).closeDrawer(getmEngUtiDrawerContainer(HarvestReportActivity.this));
            setmSelectedCombine(HarvestReportActivity.this, (CombineMachine) getmCombines(HarvestReportActivity.this).get(position));

            //set storing of last selected _combine in settings
            AppHelper.setGlobalSelectedMachineId(getmContext(HarvestReportActivity.this), getSelectedCombine(HarvestReportActivity.this).getId());
            AppHelper.setGlobalSelectedMachineType(getmContext(HarvestReportActivity.this), AppConstants.MachineType.Combine);

            //set global variable with selected _combine
            AppState.selectedMachine = getSelectedCombine(HarvestReportActivity.this);

            //initialize data on selected _equipment
            try {
                // The fragments' static fields are assigned before the refresh calls. Both tabs
                // are reached through the pager adapter's firstTab and secondTab fields, and the
                // NullPointerException branch logs the adapter and each tab reference to show
                // which one was null.
                HarvestTodayFragment.selectedCombine = getSelectedCombine(HarvestReportActivity.this);
                HarvestReportTotalFragment.selectedCombine = getSelectedCombine(HarvestReportActivity.this);
                getmEULandUoeTabFragmentPagerAdapter(HarvestReportActivity.this).firstTab.refreshHarvestData();
                getmEULandUoeTabFragmentPagerAdapter(HarvestReportActivity.this).secondTab.refreshTotals();
            } catch (NullPointerException e) {
                e.printStackTrace();
                Logger.error(TAG, "mTabFragmentHarvestReportPagerAdapter: " + getmEULandUoeTabFragmentPagerAdapter(HarvestReportActivity.this));
                Logger.error(TAG, "mTabFragmentHarvestReportPagerAdapter.mHarvestReportTodayTab: " + getmEULandUoeTabFragmentPagerAdapter(HarvestReportActivity.this).firstTab);
                Logger.error(TAG, "mTabFragmentHarvestReportPagerAdapter.mHarvestReportTotalTab: " + getmEULandUoeTabFragmentPagerAdapter(HarvestReportActivity.this).secondTab);
            } catch (Exception e){
                e.printStackTrace();
            }

            try {
                // Writes the combine name into the header label of each tab, but only where that
                // tab's view exists.
                if (getSelectedCombine(HarvestReportActivity.this) != null) {
                    if (getmEULandUoeTabFragmentPagerAdapter(HarvestReportActivity.this).firstTab.headerEuView != null) {
                        getmEULandUoeTabFragmentPagerAdapter(HarvestReportActivity.this).firstTab.headerEuView.setText(getSelectedCombine(HarvestReportActivity.this).getName());
                    }
                    if (getmEULandUoeTabFragmentPagerAdapter(HarvestReportActivity.this).secondTab.headerEuTotalView != null) {
                        getmEULandUoeTabFragmentPagerAdapter(HarvestReportActivity.this).secondTab.headerEuTotalView.setText(getSelectedCombine(HarvestReportActivity.this).getName());
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Opens the drawer.
     */
    private void showDrawer() {
        mDrawerLayout.openDrawer(mEngUtiDrawerContainer);
    }

    /**
     * Calls when drawer should receive events and open or close.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returns true when the toggle handled the tap on the home icon by opening or closing the
        // drawer; otherwise normal menu handling runs.
        return mDrawerToggle.onOptionsItemSelected(item) || super.onOptionsItemSelected(item);
    }

    /**
     * Determines which icon should be shown in the header.
     */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Syncs the toggle icon with the drawer's open or closed state after restore; this relies
        // on mDrawerToggle having been created in setupDrawerToggle during onCreate.
        mDrawerToggle.syncState();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Rebuilds the drawer adapter from the list loaded in onCreate; getAll is not called
        // again, so combines added to the database in the meantime do not appear.
        populateDrawerList();
    }
}
