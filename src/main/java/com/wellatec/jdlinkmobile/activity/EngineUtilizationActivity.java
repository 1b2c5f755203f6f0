/*
 * Shows an engine utilization screen with daily and cumulative report tabs and a side drawer
 * listing tractors and combines loaded from local repositories. onCreate finds the views and loads
 * the two machine lists into drawer adapters. It then restores an earlier machine choice from
 * AppState or the stored global id and type, and builds the toolbar, the tab pager and the drawer
 * toggle. Picking a machine in either drawer list records it in AppState and AppHelper, points
 * both tab fragments at the matching report source and reloads them. A local broadcast receiver,
 * registered between onResume and onPause, reloads both tabs when a report is added.
 */
package com.wellatec.jdlinkmobile.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewpager.widget.ViewPager;

import com.wellatec.jdlinkmobile.R;
import com.google.android.material.tabs.TabLayout;

import app.database.CombineRepository;
import app.database.EngineUtilizationReportDao;
import app.database.TractorDataRepository;
import app.database.TractorRepository;
import app.model.Machine;
import app.state.AppState;
import app.adapter.MachineListAdapter;
import app.ui.tabs.DailyCumulativeAdapter;
import app.util.AppConstants.MachineType;
import app.util.AppHelper;
import app.util.Logger;

import java.util.ArrayList;

/**
 * Views and repositories are looked up in initViews, so every method that touches them relies on
 * onCreate having run it first.
 */
public class EngineUtilizationActivity extends androidx.appcompat.app.AppCompatActivity {

    /**
     * Log tag passed to every Logger call here; it is the simple class name.
     */
    public String tag = EngineUtilizationActivity.class.getSimpleName();
    // Declare variables
    public ListView mDrawerListViewEngineUtiTractor, mDrawerListViewEngineUtiCombine;
    public DrawerLayout mDrawerLayout;
    public androidx.appcompat.app.ActionBarDrawerToggle mDrawerToggle;
    public RelativeLayout mDrawerLinearLayout;

    /**
     * Set to this activity in initViews and null before then, which the two drawer adapter
     * builders check for.
     */
    public Context mContext;

    /**
     * Report source handed to both tabs when a tractor is picked.
     */
    public TractorDataRepository tractorData;
    /**
     * Report source handed to both tabs when a combine is picked; it is fetched once in initViews,
     * like tractorData.
     */
    public EngineUtilizationReportDao combineData;

    //arrylist to hold tractors for side drawer
    public ArrayList<Machine> tractorList;
    //arrylist to hold combines for side drawer
    public ArrayList<Machine> combineList;

    /**
     * Built in initTabLayout, which runs after loadLists, so it is still null during the first
     * machine restore. The click listeners and the receiver null-check it and its two tabs before
     * use.
     */
    public DailyCumulativeAdapter pagerAdapter;
    //selected machine in the drawer
    public Machine selectedMachine;

    /**
     * Sources of the two drawer lists; getAll may return null, which loadLists handles for each
     * list separately.
     */
    public TractorRepository tractorRepository;
    public CombineRepository combineRepository;

    //Define viewPager
    public ViewPager viewPager;

    /**
     * Must run after setContentView, since every findViewById here reads the inflated layout. Both
     * drawer lists get their click listeners here, before any adapter is set on them.
     */
    public final void initViews() {
        //-----------------
        mContext = this;
        setTitle(getResources().getString(R.string.engine_utilization));
        // -------------------------------------
        this.tractorData = TractorDataRepository.getInstance(mContext);
        this.combineData = EngineUtilizationReportDao.getInstance(mContext);
        //----------------------------
        //init drawer layout
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_parent_layout_engin_uti);
        //init drawerlist
        mDrawerListViewEngineUtiTractor = (ListView) findViewById(R.id.mDrawerListViewEngineUtiTractor);
        mDrawerListViewEngineUtiTractor.setOnItemClickListener(new TractorItemClickListener());
        //init drawerlist
        mDrawerListViewEngineUtiCombine = (ListView) findViewById(R.id.mDrawerListViewEngineUtiCombine);
        mDrawerListViewEngineUtiCombine.setOnItemClickListener(new CombineItemClickListener());
        //init layout of drawer
        mDrawerLinearLayout = (RelativeLayout) findViewById(R.id.drawer_ll_engin_uti);
        //----------
        tractorRepository = TractorRepository.getInstance(mContext);
        combineRepository = CombineRepository.getInstance(mContext);
        //-----------
    }

    public final void openDrawer()
    {
        mDrawerLayout.closeDrawer(mDrawerLinearLayout);

    }

    public final void closeDrawer()
    {
        mDrawerLayout.openDrawer(mDrawerLinearLayout);
    }

    /**
     * Handles a tap in the tractor drawer list; position indexes tractorList, the same list the
     * tractor adapter was built from.
     */
    public class TractorItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            try {
                // Releases the LOCK_MODE_LOCKED_OPEN that checkShowDrawer sets when no stored
                // machine was found, so the drawer can be closed once a choice exists.
                mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);

                mDrawerLayout.closeDrawer(mDrawerLinearLayout);
                // The choice is kept both in memory (AppState) and through AppHelper's id and type
                // setters. This lets checkShowDrawer find it again when AppState.selectedMachine
                // is null: a tractor with id 7 is stored as id 7 and type Tractor.
                selectedMachine = tractorList.get(position);
                AppState.selectedMachine=selectedMachine;
                AppHelper.setGlobalSelectedMachineId(mContext, selectedMachine.getId());
                AppHelper.setGlobalSelectedMachineType(mContext, MachineType.Tractor);
                // Shows the home icon that toggles the drawer, now that a machine is chosen.
                enableDrawerIcon();

                //---
                if (pagerAdapter != null) {
                    // Each tab gets the tractor report source and the machine before loadReport is
                    // called, then its header shows the machine name.
                    if (pagerAdapter.dailyTab != null) {
                        //now after drawer selection update the reference of model
                        pagerAdapter.dailyTab.reportModel = tractorData;
                        pagerAdapter.dailyTab.selectedMachine = selectedMachine;
                        pagerAdapter.dailyTab.loadReport();

                        //---
                        pagerAdapter.dailyTab.machineNameText.setText(selectedMachine.getName());
                        // Tractors keep the update button visible; the combine listener hides it.
                        pagerAdapter.dailyTab.updateButton.setVisibility(View.VISIBLE);
                    } else {
                        Logger.warn(tag, "in else in DrawerItemClickListener. sEUFragmentPagerAdapter.dailyTab null");
                    }
                    if (pagerAdapter.cumulativeTab != null) {
                        //now after drawer selection update the reference of model
                        pagerAdapter.cumulativeTab.reportModel=tractorData;
                        pagerAdapter.cumulativeTab.selectedMachine=selectedMachine;
                        pagerAdapter.cumulativeTab.loadReport();

                        //---
                        pagerAdapter.cumulativeTab.machineNameText.setText(selectedMachine.getName());
                        pagerAdapter.cumulativeTab.updateButton.setVisibility(View.VISIBLE);
                    } else {
                        Logger.warn(tag, "in else in DrawerItemClickListener. sEUFragmentPagerAdapter.cumulativeTab null");
                    }
                } else {
                    Logger.warn(tag, "in else in DrawerItemClickListener. sEUFragmentPagerAdapter null");
                }


            } catch (Exception e) {
                // Any failure, such as a position past the end of tractorList or a null list, is
                // only printed. Steps already done, like the stored selection, are not undone.
                e.printStackTrace();
            }
        }
    }

    /**
     * Mirrors the tractor listener but reads combineList, stores type Combine, gives the tabs
     * combineData and hides their update buttons.
     */
    public class CombineItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            try {
                mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);

                mDrawerLayout.closeDrawer(mDrawerLinearLayout);
                selectedMachine = combineList.get(position);
                AppState.selectedMachine=selectedMachine;
                AppHelper.setGlobalSelectedMachineId(mContext, selectedMachine.getId());
                AppHelper.setGlobalSelectedMachineType(mContext, MachineType.Combine);
                enableDrawerIcon();

                //---
                if (pagerAdapter != null) {
                    if (pagerAdapter.dailyTab != null) {
                        //now after drawer selection update the reference of model
                        pagerAdapter.dailyTab.reportModel = combineData;
                        pagerAdapter.dailyTab.selectedMachine = selectedMachine;
                        pagerAdapter.dailyTab.loadReport();

                        //---
                        pagerAdapter.dailyTab.machineNameText.setText(selectedMachine.getName());
                        // INVISIBLE rather than GONE keeps the button's space in the layout, so
                        // the header does not shift between tractors and combines.
                        pagerAdapter.dailyTab.updateButton.setVisibility(View.INVISIBLE);
                        Logger.debug(tag, "in DrawerItemClickListenerCombine. combine selected so update btn made invisible for daily");
                    } else {
                        Logger.warn(tag, "in else in DrawerItemClickListener. sEUFragmentPagerAdapter.dailyTab null");
                    }
                    if (pagerAdapter.cumulativeTab != null) {
                        //now after drawer selection update the reference of model
                        pagerAdapter.cumulativeTab.reportModel = combineData;
                       pagerAdapter.cumulativeTab.selectedMachine=selectedMachine;
                        pagerAdapter.cumulativeTab.loadReport();

                        //---
                        pagerAdapter.cumulativeTab.machineNameText.setText(selectedMachine.getName());
                        //the update button is hidden for combines
                        pagerAdapter.cumulativeTab.updateButton.setVisibility(View.INVISIBLE);
                        Logger.debug(tag, "in DrawerItemClickListenerCombine. combine selected so update btn made invisible for cumulativeTab");
                    } else {
                        Logger.warn(tag, "in else in DrawerItemClickListener. sEUFragmentPagerAdapter.cumulativeTab null");
                    }
                } else {
                    Logger.warn(tag, "in else in DrawerItemClickListener. sEUFragmentPagerAdapter null");
                }


            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }



    /**
     * Creates the toggle that links the action bar home icon to mDrawerLayout, so mDrawerLayout
     * must already be set by initViews. The two string resources are the accessibility
     * descriptions for the open and close actions.
     */
    public final void initActionBarDrawer() {
        Logger.debug(tag, "in initActionBarDrawer");
        //create drawer toggle for enabling the drawer in actionbar
        mDrawerToggle = new androidx.appcompat.app.ActionBarDrawerToggle(this, mDrawerLayout, R.string.app_name, R.string.app_name) {
            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                // invalidateOptionsMenu makes the framework prepare the options menu again after
                // each open or close.
                invalidateOptionsMenu();
            }


            @Override
            public void onDrawerClosed(View drawerView) {
                Logger.debug(tag, "in onDrawerClosed(). mSelectedMachine: " + selectedMachine);
                super.onDrawerClosed(drawerView);

                invalidateOptionsMenu();
            }
        };
        //---
        mDrawerLayout.addDrawerListener(mDrawerToggle);
    }

    /**
     * Can run before initToolbar has installed the toolbar, because loadLists calls it first
     * through checkShowDrawer. In that case getSupportActionBar may be null and only an error is
     * logged. initToolbar calls it again after setSupportActionBar.
     */
    public final void enableDrawerIcon() {
        try {
            //check if not null then set drawer icon in action bar
            if (getSupportActionBar() != null) {
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setHomeButtonEnabled(true);
                Logger.debug(tag, "in enableActionBarIconForDrawerClose. getSupportActionBar() is not null");
            } else {
                Logger.error(tag, "in enableActionBarIconForDrawerClose. getSupportActionBar() is null");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void initToolbar() {
        Logger.debug(tag, "in inItToolBar");
        //set the toolbar
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // Must come before enableDrawerIcon so that getSupportActionBar returns this toolbar.
        setSupportActionBar(toolbar);
        enableDrawerIcon();
    }

    /**
     * Creates a fresh MachineListAdapter over combineList on each call. It does nothing when the
     * list or mContext is null, leaving any earlier adapter in place.
     */
    public final void initCombineAdapter() {
        // Set the adapter for the list view
        Logger.debug(tag, "in initializeDrawerAdapterCombine()");
        if (combineList != null && mContext != null) {
            try {
                //set adapter
                MachineListAdapter combineAdapter = new MachineListAdapter(mContext, combineList);
                mDrawerListViewEngineUtiCombine.setAdapter(combineAdapter);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Same as initCombineAdapter, but for tractorList and the tractor drawer list.
     */
    public final void initTractorAdapter() {
        // Set the adapter for the list view
        Logger.debug(tag, "in initializeDrawerAdapterTractor()");
        if (tractorList != null && mContext != null) {
            try {
                //set adapter
                MachineListAdapter tractorAdapter = new MachineListAdapter(mContext, tractorList);
                mDrawerListViewEngineUtiTractor.setAdapter(tractorAdapter);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    //try to load machines into lists
    public final void loadLists()
    {
        //get tractors from db
        tractorList = tractorRepository.getAll();
        //get combines from db
        combineList = combineRepository.getAll();
        // checkShowDrawer is skipped only when both lists are null. An empty but non-null list
        // still gets an adapter and the selection check.
        if(tractorList==null && combineList==null)
        {
            Logger.warn(tag, "database is empty");
        }
        else
        {
            // Set the adapter for the list view
            if(tractorList!=null)
            {
                initTractorAdapter();
            }
            else
            {
                Logger.warn(tag, "in onCreate. mTractorList null");
            }
            //set lists
            if(combineList!=null)
            {
                initCombineAdapter();
            }
            else
            {
                Logger.warn(tag, "in onCreate. mCombineList null");
            }
            //check show drawer or not
            checkShowDrawer();

        }
    }

    //this function checks if there is global selected machine
    //it checks if global selected machineid and machine type matches with any of tractor or combine then use it as mSelectedMachine
    public void checkShowDrawer() {
        // An in-memory AppState selection wins. Otherwise the stored id and type are matched only
        // against the list of that type. For example, stored type Combine with id 3 searches
        // combineList for id 3. Any other type leaves machine null.
        Logger.debug(tag, "in checkShowDrawer");
        if (AppState.selectedMachine != null) {
            Logger.debug(tag, "in checkShowDrawer. in first if");
            selectedMachine = AppState.selectedMachine;
            enableDrawerIcon();
        } else {
            Logger.debug(tag, "in checkShowDrawer. in first else");
            //if AppState.selectedMachine is null
            //get global machine id and type
            int machineId = AppHelper.getGlobalSelectedMachineId(mContext);
            MachineType machineType = AppHelper.getGlobalSelectedMachineType(mContext);

            Machine machine = null;
            //check tractor
            if (machineType == MachineType.Tractor) {
                machine = AppHelper.findMachineById(tractorList, machineId);
            }
            //check combine
            else if (machineType == MachineType.Combine) {
                machine = AppHelper.findMachineById(combineList, machineId);
            }//--
            // With no stored machine or no match, the drawer is held open with
            // LOCK_MODE_LOCKED_OPEN until a list item is tapped, and that item's listener unlocks
            // it.
            if (machine == null) {
                Logger.debug(tag, "in checkShowDrawer. in inner if");

                closeDrawer();
                mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_OPEN);
            } else {
                Logger.debug(tag, "in checkShowDrawer. in inner else");
                // The match is cached in AppState, so later calls take the first branch without
                // searching the lists.
                AppState.selectedMachine = machine;
                selectedMachine = machine;
                openDrawer();
                enableDrawerIcon();
            }
        }
    }

    /**
     * The toggle consumes taps on the home icon and opens or closes the drawer; any other item
     * falls through to the default handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action bar home/up action should open or close the drawer.
        // ActionBarDrawerToggle will take care of this.
        if (mDrawerToggle.onOptionsItemSelected(item)) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Builds two tabs, Daily at position 0 and Cumulative at 1, and a pager adapter sized by the
     * tab count, 2. Swipes move the tab indicator through TabLayoutOnPageChangeListener, and tab
     * taps move the pager through onTabSelected, keeping the two in step. Any failure is printed
     * and may leave pagerAdapter null, which the other code checks for.
     */
    public final void initTabLayout()
    {
        try
        {
            TabLayout tabLayout=(TabLayout)findViewById(R.id.tab_layout_eu);


            //-----------------------------
            //add two tabs
            TabLayout.Tab tab = tabLayout.newTab(); // Create a new Tab names
            tab.setText(mContext.getString(R.string.daily_label));
            tabLayout.addTab(tab);
            //-----------------------------
            tab = tabLayout.newTab(); // Create a new Tab names
            tab.setText(mContext.getString(R.string.cumulative_label));
            tabLayout.addTab(tab);
            // GRAVITY_FILL spreads the two tabs across the full width of the tab bar.
            tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
            //-------------------------------
            //set up pager adapter
            pagerAdapter = new DailyCumulativeAdapter (getSupportFragmentManager(), tabLayout.getTabCount());
            viewPager=(ViewPager)findViewById(R.id.view_pager_eu);
            viewPager.setAdapter(pagerAdapter);
            viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
            tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                    viewPager.setCurrentItem(tab.getPosition());
                }

                @Override
                public void onTabUnselected(TabLayout.Tab tab) {

                }

                @Override
                public void onTabReselected(TabLayout.Tab tab) {

                }
            });

        }catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Order matters here. setContentView must come before initViews so views can be found, and
     * initViews before loadLists so the repositories exist. initActionBarDrawer must run before
     * onPostCreate, which calls syncState on the toggle.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.engine_utilization_layout);
        initViews();

        //load machines list
        loadLists();

        //init tool bar
        initToolbar();

        //init tab layout
        initTabLayout();
        //init sliding drawsr
        initActionBarDrawer();
    }

    /**
     * Rebuilds the drawer adapters from the lists already held. The repositories are not queried
     * again, so machines added while stopped appear only after a new loadLists.
     */
    @Override
    public void onRestart() {
        super.onRestart();
        //reset the drawer adapter of the tractor list
        initTractorAdapter();
        //reset the drawer adapter of the combine list
        initCombineAdapter();
    }

    /**
     * syncState sets the home icon to match whether the drawer is open; mDrawerToggle must already
     * exist from onCreate.
     */
    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Sync the toggle state after onRestoreInstanceState has occurred.
        mDrawerToggle.syncState();
    }

    /**
     * Reloads the daily and cumulative tabs when an engine utilization report is added.
     */
    public BroadcastReceiver reportReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                // The action is compared ignoring case, and any other action is only logged. Both
                // tabs reload with the reportModel and selectedMachine they already hold.
                if ("jd.engine_uti_report_added_action".equalsIgnoreCase(intent.getAction())) {
                    Logger.debug(tag, " in onReceive() in mEngUtiReportAddReceiver. intent: " + intent);
                    if (pagerAdapter != null) {
                        if (pagerAdapter.dailyTab != null) {
                            pagerAdapter.dailyTab.loadReport();
                        } else {
                            Logger.warn(tag, "in else in onReceive. sEUFragmentPagerAdapter.dailyTab null");
                        }
                        if (pagerAdapter.cumulativeTab != null) {
                            pagerAdapter.cumulativeTab.loadReport();
                        } else {
                            Logger.warn(tag, "in else in onReceive. sEUFragmentPagerAdapter.cumulativeTab null");
                        }
                    } else {
                        Logger.warn(tag, "in else in onReceive. sEUFragmentPagerAdapter null");
                    }
                } else {
                    Logger.warn(tag, " in onReceive in mEngUtiReportAddReceiver. intent action:" + intent.getAction());
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Unregistering here pairs with the registration in onResume, so reports added while the
     * screen is paused do not reload the tabs.
     */
    @Override
    public void onPause() {
        super.onPause();
        try {
            //unregstier eng uti receiever
            androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(mContext).unregisterReceiver(reportReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Registered through LocalBroadcastManager, so only broadcasts with this action sent inside
     * the app's own process reach reportReceiver.
     */
    @Override
    public void onResume() {
        super.onResume();
        //register for engine utilization report receiver
        try {
            //register eng uti receiever
            androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(mContext).registerReceiver(reportReceiver, new IntentFilter("jd.engine_uti_report_added_action"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
