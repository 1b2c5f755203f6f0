package com.wellatec.jdlinkmobile.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewpager.widget.ViewPager;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;

import com.wellatec.jdlinkmobile.R;
import com.google.android.material.tabs.TabLayout;

import app.database.CombineLocationDao;
import app.database.CombineRepository;
import app.database.CombineSettingsDb;
import app.database.LocationCache;
import app.database.LocationDao;
import app.database.TractorRepository;
import app.adapter.MachineListAdapter;
import app.model.CombineMachine;
import app.model.Machine;
import app.model.TractorMachine;
import app.state.AppState;
import app.ui.tabs.TrackTraceAdapter;
import app.util.AppConstants.MachineType;
import app.util.AppHelper;
import app.util.Logger;

import java.util.ArrayList;

/**
 * Track and trace screen. A drawer lists saved tractors and combines, and choosing one machine or
 * the whole fleet pushes the machines and data sources into both tabs.
 */
public class TrackActivity extends AppCompatActivity {

	public static final String TAG = TrackActivity.class.getSimpleName();

	public DrawerLayout drawerLayout;
	public RelativeLayout drawerRelativeLayout;
	
	public ListView tractorListView;
	public ListView combineListView;
	
	public Button fleetCombineButton;
	public ActionBarDrawerToggle drawerToggle;
	public Machine selectedMachine;
	public String title; // title of the action bar

	public Context context;

	// list of tractors and combines
	public ArrayList<Machine> tractorMachines;
	public ArrayList<Machine> combineMachines;
	public TrackTraceAdapter pagerAdapter;
	public ViewPager viewPager;
	
	// location store for the machine type selected in the drawer
	public LocationCache machineStore;
	
	// settings data source for the machine type selected in the drawer
	public LocationDao machineSettings;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		try {
			// All setup shares one try block, so a failure in any step skips every later step. The
			// order matters because later steps read fields set by earlier ones.
			setContentView(R.layout.track_activity_layout);

			// Must run first: it sets context and the views that loadMachines and the drawer code
			// use.
			initViews();

			// load all machines tractor and combine
			loadMachines();

			initToolbar();
			
			createTabs();

			// Created last, but onPostCreate and onOptionsItemSelected use drawerToggle, so it
			// must exist by the time onCreate returns.
			initActionBarDrawer3();

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Adds the track tab, then the trace tab, and sizes the pager adapter from the tab count, so
	 * page 0 is track and page 1 is trace.
	 */
	public final void createTabs() {

		Logger.debug(TAG, "in createTabs");

		try {
			TabLayout tabLayout = (TabLayout) findViewById(R.id.tab_layout_track);
			
			TabLayout.Tab tab = tabLayout.newTab();
			tab.setText(context.getString(R.string.track_label));
			tabLayout.addTab(tab);

			tab = tabLayout.newTab();
			tab.setText(context.getString(R.string.trace_label));
			tabLayout.addTab(tab);

			tabLayout.setTabGravity(0);

			pagerAdapter = new TrackTraceAdapter(getSupportFragmentManager(), tabLayout.getTabCount());
			
			viewPager = (ViewPager) findViewById(R.id.view_pager_track);
			
			viewPager.setAdapter(pagerAdapter);

			viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));

			tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {

				@Override
				public void onTabUnselected(TabLayout.Tab tab) {

				}

				@Override
				public void onTabReselected(TabLayout.Tab tab) {

				}

				@Override
				public void onTabSelected(TabLayout.Tab tab) {
					getViewPager(TrackActivity.this).setCurrentItem(tab.getPosition());
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static ViewPager getViewPager(TrackActivity trackActivity) {
		return trackActivity.viewPager;
	}

	/**
	 * Decides the drawer state. If AppState already holds a machine, that machine is used and the
	 * drawer is closed. Otherwise the id and type stored in preferences are looked up.
	 */
	public final void checkShowDrawer() {
		Logger.debug(TAG, "in checkShowDrawer");
		// use the machine already selected in the app state, if any
		if (AppState.selectedMachine != null) {
			selectedMachine = AppState.selectedMachine;
			
			// The getInstance results are discarded; the calls only make sure the singletons for
			// that machine type exist.
			if (selectedMachine instanceof TractorMachine) {
				
				// initialise the data sources of the selected machine
				TractorRepository.getInstance(context);
				CombineLocationDao.getInstance(context);
				
			} else if (selectedMachine instanceof CombineMachine) {
				
				// initialise the data sources of the selected machine
				CombineRepository.getInstance(context);
				CombineSettingsDb.getInstance(context);
			} 
			hideDrawer();
			enableActionBarIconForDrawerClose();

		} else {
			Logger.debug(TAG, "in checkShowDrawer. in first else");
			
			// get global selected machine ID and Type from SharedPreferences
			Machine globalSelectedMachine = null;
			// Both values are written to preferences by the drawer click listeners and the type
			// setters in this class.
			int globalSelectedMAchineId = AppHelper.getGlobalSelectedMachineId(context);
			MachineType machineType = AppHelper.getGlobalSelectedMachineType(context);
			
			// find global selected machine based on selected machine id
			if(machineType == machineType.Tractor){
				globalSelectedMachine = AppHelper.findMachineById(tractorMachines, globalSelectedMAchineId);
				
				// initialise the data sources of the global selected machine
				TractorRepository.getInstance(context);
				CombineLocationDao.getInstance(context);
				
			}else if(machineType == machineType.Combine){
				globalSelectedMachine = AppHelper.findMachineById(combineMachines, globalSelectedMAchineId);
				
				// initialise the data sources of the global selected machine
				CombineRepository.getInstance(context);
				CombineSettingsDb.getInstance(context);
			}
			
			if (globalSelectedMachine == null) {
				Logger.debug(TAG, "in checkShowDrawer. in inner if");

				// show drawer layout
				showDrawer();

				// lock drawer open
				drawerLayout
						.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_OPEN);

			} else {
				Logger.debug(TAG, "in checkShowDrawer. in inner else");
				
				AppState.selectedMachine = globalSelectedMachine;
				selectedMachine = globalSelectedMachine;

				hideDrawer();
				enableActionBarIconForDrawerClose();

			}

		}
	}

	/**
	 * Called from several places; when there is no action bar it only logs and never throws.
	 */
	public final void enableActionBarIconForDrawerClose() {
		Logger.debug(TAG, "in enableActionBarIconForDrawerClose");
		try {
			if (getSupportActionBar() != null) {
				getSupportActionBar().setDisplayHomeAsUpEnabled(true);
				getSupportActionBar().setHomeButtonEnabled(true);
			} else {
				Logger.error(TAG,
						"in enableActionBarIconForDrawerClose. getSupportActionBar is null");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Either list may be null. Each non-null list gets a drawer adapter and adds its size to the
	 * count.
	 */
	public final void loadMachines() {

		tractorMachines = TractorRepository.getInstance(context).getAll();
		combineMachines = CombineRepository.getInstance(context).getAll();
		
		int drawerMachineCount = 0;
		
		
		if (tractorMachines == null && combineMachines == null) {
			// With both lists null nothing is populated and the fleet button keeps its layout
			// visibility.
			Logger.warning(TAG, "database is empty");
		}else{
			// populate listview saved machine
			if (tractorMachines != null) {
				// only execute these statements when there is list of machines

				initializeDrawerAdapterTractor();
				// Runs after each adapter is set, so with both lists present it runs twice and the
				// second pass decides the final drawer state.
				checkShowDrawer();
				
				drawerMachineCount+=tractorMachines.size();

			}

			if (combineMachines != null) {
				// only execute these statements when there is list of machines

				initializeDrawerAdapterCombine();
				checkShowDrawer();
				
				drawerMachineCount+=combineMachines.size();

			}
			
			// The fleet button needs at least two machines in total: 1 tractor plus 1 combine
			// shows it, while 1 tractor alone hides it.
			if(drawerMachineCount < 2){
				// only one machine, hide fleet button from drawer
				fleetCombineButton.setVisibility(View.GONE);
			}else{
				fleetCombineButton.setVisibility(View.VISIBLE);

			}
		}
	}

	/**
	 * Also sets context, which every later step reads, so it must run before loadMachines.
	 */
	public final void initViews() {

		context = this;

		drawerLayout = (DrawerLayout) findViewById(R.id.drawer_parent_layout_track);
		drawerRelativeLayout = (RelativeLayout) findViewById(R.id.drawer_rl_track);
		
		tractorListView = (ListView) findViewById(R.id.mDrawerListViewTrackTractor);
		combineListView = (ListView) findViewById(R.id.mDrawerListViewTrackCombine);

		// Click positions are used as indexes into tractorMachines and combineMachines, so each
		// list view's adapter must be built from the matching list.
		tractorListView.setOnItemClickListener(new TractorItemClickListener());
		combineListView.setOnItemClickListener(new CombineItemClickListener());

		fleetCombineButton = (Button)findViewById(R.id.mBtnFleetCombine);
		fleetCombineButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				fleetSelectedMachine();
				
			}
		});

		title = context.getString(R.string.track_label);
		setTitle(title);

	}

	public final void initToolbar() {
		Logger.debug(TAG, "in inItToolBar");
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);

		setSupportActionBar(toolbar);

		enableActionBarIconForDrawerClose();
	}

	public final void initActionBarDrawer3() {
		Logger.debug(TAG, "in initActionBarDrawer()");
		
		drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, R.string.app_name, R.string.app_name){
			
			/** Called when a drawer has settled in a completely open state. */
			@Override
			public void onDrawerOpened(View drawerView) {
				Logger.debug(
						getTag(),
						"in onDrawerOpened(). mSelectedMachine: "
								+ getSelectedMachine(TrackActivity.this));

				// creates call to onPrepareOptionsMenu()
				super.onDrawerOpened(drawerView);
				invalidateOptionsMenu();
			}

			/** Called when a drawer has settled in a completely closed state. */
			@Override
			public void onDrawerClosed(View view) {
				Logger.debug(getTag(), "in onDrawerClosed(). mSelectedMachine: " + getSelectedMachine(TrackActivity.this));

				// creates call to onPrepareOptionsMenu()
				super.onDrawerClosed(view);
				invalidateOptionsMenu();

			}
		};

		drawerLayout.addDrawerListener(drawerToggle);
	}

	public static Machine getSelectedMachine(TrackActivity trackActivity) {
		return trackActivity.selectedMachine;
	}

	/**
	 * Returns the machine passed in, so the call can be used as an expression.
	 */
	public static Machine setSelectedMachine(TrackActivity trackActivity, Machine machine) {
		trackActivity.selectedMachine = machine;
		return machine;
	}

	public static Context getContext(TrackActivity trackActivity) {
		Context context2 = trackActivity.context;
		return context2;
	}

	public static String getTag() {
		return TAG;
	}

	@Override
	public void onPostCreate(Bundle savedInstanceState) {
		// drawerToggle is still null if onCreate failed before initActionBarDrawer3; the catch
		// covers that case.
		super.onPostCreate(savedInstanceState);
		try {
			// Sync the toggle state after onRestoreInstanceState has occurred.
			drawerToggle.syncState();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Does nothing when the list or context is null, leaving the list view without an adapter.
	 */
	public final void initializeDrawerAdapterTractor() {

		Logger.debug(TAG, "in initializeDrawerAdapterTractor");

		// Sets an Adapter to your ListView. This adapter will supply data to
		// each item.
		if (tractorMachines != null && context != null) {
			try {
				MachineListAdapter machineListAdapter = new MachineListAdapter(context, tractorMachines);
				
				tractorListView.setAdapter(machineListAdapter);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	public final void initializeDrawerAdapterCombine() {

		Logger.debug(TAG, "in initializeDrawerAdapterCombine");

		
		// Sets an Adapter to your ListView. This adapter will supply data to
		// each item.
		if (combineMachines != null && context != null) {
			try {
				MachineListAdapter machineListAdapter = new MachineListAdapter(
						context, combineMachines);
				
				combineListView.setAdapter(machineListAdapter);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * This method handles call backs for user selections of MenuItems
	 */

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Pass the event to DrawerToggle, if it returns true then it has
		// handled
		// the app icon touch event

		if (drawerToggle.onOptionsItemSelected(item)) {
			return true;
		}
		// Handle your other action bar items

		return super.onOptionsItemSelected(item);
	}

	public final void showDrawer() {
		Logger.debug(TAG, "in showDrawer");
		drawerLayout.openDrawer(drawerRelativeLayout);
	}

	public final void hideDrawer() {
		Logger.debug(TAG, "in hideDrawer");
		drawerLayout.closeDrawer(drawerRelativeLayout);
	}
	
	/**
	 * Handles selecting a tractor. It closes and unlocks the drawer, stores the machine in
	 * AppState and preferences, and points both tabs at the tractor data sources.
	 */
	public class TractorItemClickListener implements ListView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {

			
			try {
				hideDrawer();
				
				// disable fleet selected in fragments
				pagerAdapter.trackTab.fleetSelected = false;
				pagerAdapter.traceTab.fleetSelected = false;
				
				// set unlock drawer
				drawerLayout
						.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);

				// position comes from the tractor list view, whose adapter was built from
				// tractorMachines, so it indexes that list directly.
				setSelectedMachine(TrackActivity.this,
						tractorMachines.get(position));

				AppState.selectedMachine = getSelectedMachine(TrackActivity.this);
				
				// set machine store
				machineStore = TractorRepository.getInstance(getContext(TrackActivity.this));
				
				// set machine settings data source
				machineSettings = CombineLocationDao.getInstance(getContext(TrackActivity.this));

				// update selected machine and data sources in the tabs
				if (pagerAdapter != null) {
					
					// update fragments track tab
					if (pagerAdapter.trackTab != null) {
						pagerAdapter.trackTab
								.selectedMachine = getSelectedMachine(TrackActivity.this);
						
						pagerAdapter.trackTab
								.machineList = tractorMachines;
						
						pagerAdapter.trackTab.fallbackStore = TractorRepository
								.getInstance(getContext(TrackActivity.this));
						
						pagerAdapter.trackTab.locationStore = CombineLocationDao
								.getInstance(getContext(TrackActivity.this));
						
						// Called only after the machine, list and data sources above are assigned
						// on the tab.
						pagerAdapter.trackTab
								.onMachineSelected();
					}
					// update fragments trace tab
					if (pagerAdapter.traceTab != null) {
						pagerAdapter.traceTab
								.selectedMachine = getSelectedMachine(TrackActivity.this);
						
						pagerAdapter.traceTab
								.machineList = tractorMachines;
						
						pagerAdapter.traceTab.traceSession = TractorRepository
								.getInstance(getContext(TrackActivity.this));
						
						pagerAdapter.traceTab.dataSource = CombineLocationDao
								.getInstance(getContext(TrackActivity.this));
						
						pagerAdapter.traceTab
								.onMachineSelectedFromDrawer();
					}

				}else{
					Logger.debug(getTag(), "in DrawerItemClickListener. mTrackFragmentPagerAdapter null");
				}

				
				// update global selected machine ID in SharedPreferences
				AppHelper.setGlobalSelectedMachineId(
						getContext(TrackActivity.this),
						getSelectedMachine(TrackActivity.this).getId());

				// update global selected machine Type in SharedPreferences
				AppHelper.setGlobalSelectedMachineType(
						TrackActivity.getContext(TrackActivity.this),
						MachineType.Tractor);
				
				// The id and type stored above let checkShowDrawer find this machine on a later
				// visit.
				enableActionBarIconForDrawerClose();

			} catch (Exception e) {
				e.printStackTrace();
			}
			
		}
	}
	
	/**
	 * Handles selecting a combine. It follows the same steps as the tractor listener, using
	 * combineMachines, CombineRepository and CombineSettingsDb, and stores the type as Combine.
	 */
	public class CombineItemClickListener implements ListView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {

			
			try {
				hideDrawer();
				
				// disable fleet selected in fragments
				pagerAdapter.trackTab.fleetSelected = false;
				pagerAdapter.traceTab.fleetSelected = false;
				
				// set unlock drawer
				drawerLayout
						.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);

				// position indexes combineMachines, the list behind the combine list view's
				// adapter.
				setSelectedMachine(TrackActivity.this,
						combineMachines.get(position));

				AppState.selectedMachine = getSelectedMachine(TrackActivity.this);
				
				// set machine store
				machineStore = CombineRepository.getInstance(getContext(TrackActivity.this));
				
				// set machine settings data source
				machineSettings = CombineSettingsDb.getInstance(getContext(TrackActivity.this));

				// update selected machine and data sources in the tabs
				if (pagerAdapter != null) {
					
					// update fragments track tab
					if (pagerAdapter.trackTab != null) {
						pagerAdapter.trackTab
								.selectedMachine = getSelectedMachine(TrackActivity.this);
						
						pagerAdapter.trackTab
								.machineList = combineMachines;
						
						pagerAdapter.trackTab.fallbackStore = CombineRepository
								.getInstance(getContext(TrackActivity.this));
						
						pagerAdapter.trackTab.locationStore = CombineSettingsDb
								.getInstance(getContext(TrackActivity.this));
						
						pagerAdapter.trackTab
								.onMachineSelected();
					}
					// update fragments trace tab
					if (pagerAdapter.traceTab != null) {
						pagerAdapter.traceTab
								.selectedMachine = getSelectedMachine(TrackActivity.this);
						
						pagerAdapter.traceTab
								.machineList = combineMachines;
						
						pagerAdapter.traceTab.traceSession = CombineRepository
								.getInstance(getContext(TrackActivity.this));
						
						pagerAdapter.traceTab.dataSource = CombineSettingsDb
								.getInstance(getContext(TrackActivity.this));
						
						pagerAdapter.traceTab
								.onMachineSelectedFromDrawer();
					}

				}else{
					Logger.debug(getTag(), "in DrawerItemClickListener. mTrackFragmentPagerAdapter null");
				}

				
				// update global selected machine ID in SharedPreferences
				AppHelper.setGlobalSelectedMachineId(
						getContext(TrackActivity.this),
						getSelectedMachine(TrackActivity.this).getId());

				// update global selected machine Type in SharedPreferences
				AppHelper.setGlobalSelectedMachineType(
						TrackActivity.getContext(TrackActivity.this),
						MachineType.Combine);
				
				enableActionBarIconForDrawerClose();

			} catch (Exception e) {
				e.printStackTrace();
			}
			
		}
	}
	
	/**
	 * Selects the whole fleet: sets fleetSelected in both fragments and
	 * fills them with all tractors and combines.
	 */
	public final void fleetSelectedMachine(){
		// choose fleet for tractors and combines
		
		try {
			Logger.debug(getTag(), "in fleetSelectedMachine");
			
			// Order matters. Each tab gets a new list filled with all tractors, its display is
			// reset, and then all combines are appended before the tab is refreshed.
			hideDrawer();
			
			// set unlock drawer
			drawerLayout
					.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
			
			// initialise the tractor data sources
			TractorRepository.getInstance(getContext(TrackActivity.this));
			CombineLocationDao.getInstance(getContext(TrackActivity.this));
			
			pagerAdapter.trackTab.fleetSelected = true;
			pagerAdapter.traceTab.fleetSelected = true;
			
			
			// clear old data in track tab
			pagerAdapter.trackTab.machineList = new ArrayList<>();
			pagerAdapter.trackTab.machineList.clear();
			// tractorMachines and combineMachines are null when no machine of that kind is stored; the
			// guards skip the addAll then.
			if (tractorMachines != null) pagerAdapter.trackTab.machineList.addAll(tractorMachines);
			
			// clear old data in trace tab
			pagerAdapter.traceTab.machineList = new ArrayList<>();
			pagerAdapter.traceTab.machineList.clear();
			if (tractorMachines != null) pagerAdapter.traceTab.machineList.addAll(tractorMachines);
			
			// reset display and clear old data
			pagerAdapter.trackTab.resetDisplay();
			pagerAdapter.traceTab.clearOldDataTrace();
			
			
			// initialise the combine data sources
			CombineRepository.getInstance(getContext(TrackActivity.this));
			CombineSettingsDb.getInstance(getContext(TrackActivity.this));
			
			
			// track tab: add the combines

			if (combineMachines != null) pagerAdapter.trackTab.machineList.addAll(combineMachines);
			if (pagerAdapter.trackTab.machineList != null) {
				// Called only after the combines are appended, so the refresh sees tractors and
				// combines together.
				pagerAdapter.trackTab.fleetSelectedTrack();
			}
			// trace tab: add the combines
			
			if (combineMachines != null) pagerAdapter.traceTab.machineList.addAll(combineMachines);
			if (pagerAdapter.traceTab.machineList != null) {
				pagerAdapter.traceTab.fleetSelectedTrace();
			}
			
		} catch (Exception e) {
			e.printStackTrace();
			Logger.debug(TAG, "in fleetSelectedMachine. Exception: "+e.getMessage() );
			
		}
		
	}
}
