/*
 * Shows the work records of one tractor or combine for a single day, with the machine picked from
 * a side drawer and the day changed by arrow buttons or a date picker. onCreate builds the views,
 * loads both machine lists, fills the drawer and then picks a machine from AppState or from the
 * stored global id and type. Every change of machine or day ends in startWorkReportLoad, which
 * runs AsyncGetData to read records through mWorkReportStore in the background and then binds a
 * TractorAdapter or CombineAdapter. mSelectedMachine, mWorkReportStore and mCurrentDate are shared
 * state and must all be set before a load starts. A local broadcast, listened for only while the
 * activity is resumed, reloads the list when it names the machine on screen.
 */
package com.wellatec.jdlinkmobile.activity;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;

import androidx.appcompat.app.ActionBarDrawerToggle;

import com.wellatec.jdlinkmobile.R;

import app.adapter.MachineListAdapter;
import app.database.CombineRepository;
import app.database.CombineWorkReportDao;
import app.database.TractorRepository;
import app.database.TractorWorkStore;
import app.database.WorkReportSource;
import app.model.CombineMachine;
import app.model.Machine;
import app.model.TractorMachine;
import app.model.WorkRecord;
import app.state.AppState;
import app.util.AppConstants.MachineType;
import app.util.AppHelper;
import app.util.DatePickerFragment;
import app.util.DateUtils;
import app.util.Logger;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class WorkReportActivity extends androidx.appcompat.app.AppCompatActivity
{
	private static String TAG = WorkReportActivity.class.getSimpleName();

	private Context mContext;

	private DrawerLayout mDrawerLayout;
	private ListView mDrawerListViewTractors;
	private ListView mDrawerListViewWRCombine;
	private RelativeLayout mDrawerLL;
	private ActionBarDrawerToggle mDrawerToggle;
	/**
	 * Loaded once in onCreate and handed to the drawer adapters. The click listeners index these
	 * same lists by row position, so they must not be reordered or replaced without resetting the
	 * adapters.
	 */
	private ArrayList<Machine> mTractorMachineList;
	private ArrayList<Machine> mCombineMachineList;

	private TextView mTVEmptyList;
	private TextView mTVTitleBar;
	private RelativeLayout mRLMiddleTitleBar;
	private TextView mTVHeader;

	/**
	 * Source of work records. It must match the kind of mSelectedMachine: the tractor store for a
	 * TractorMachine, the combine DAO for a CombineMachine. It is set wherever mSelectedMachine is
	 * set.
	 */
	private WorkReportSource mWorkReportStore;
	/**
	 * Written by AsyncGetData on a background thread and read by showWorkReport on the main
	 * thread. Null means no data or a failed load.
	 */
	private ArrayList<WorkRecord> mWorkReportMachineList;

	private ListView mListViewWorkReport;
	/**
	 * The day being shown, as a ddMMyyyy string (the format updateDateDisplay parses). It is null
	 * until the first updateDateDisplay call sets it to today.
	 */
	private String mCurrentDate;
	/**
	 * The dd-MM-yyyy display form of mCurrentDate. It is also appended to the no-data message.
	 */
	private String mDateStr;
	private Machine mSelectedMachine;

	/**
	 * AsyncGetData switches on this value in doInBackground and onPostExecute. Only one request
	 * kind exists.
	 */
	public enum RequestType
	{
		GET_WORK_REPORT_FOR_MACHINE
	}

/*===============================================================================================*/

	//Life Cycle
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.work_report_layout);
		mContext = this;

		// Views must exist first, because initDrawer and initSelectedMachine write to the list
		// views, the drawer and the header.
		initViews();

		// Both lists must be loaded before initSelectedMachine, which looks up the stored machine
		// id in them.
		mTractorMachineList = TractorRepository.getInstance(mContext).getAll();
		mCombineMachineList = CombineRepository.getInstance(mContext).getAll();

		// Sets mCurrentDate to today before initSelectedMachine can start a load. doInBackground
		// skips the query when the date is null.
		updateDateDisplay();

		initDrawer();
		initSelectedMachine();
		setTitle(getResources().getString(R.string.work_report_label));
	}

/*=========================================================================================*/

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_icon_info_work_report, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// Pass the event to the drawer toggle, if it returns
		// true, then it has handled the app icon touch event
		if(mDrawerToggle.onOptionsItemSelected(item))
		{
			return true;
		}
		// Handle your other action bar items...
		switch(item.getItemId())
		{
		case R.id.action_settings:
			// Opens the dialog that shows the custom_dialog_work_report_images_info layout.
			showImagesInfoDialog();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

/*=========================================================================================*/

	@Override
	protected void onPause()
	{
		super.onPause();
		try
		{
			// Paired with the registration in onResume. Any exception is printed and ignored, so
			// pausing never fails here.
			androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mBroadcastReceiver);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState)
	{
		super.onPostCreate(savedInstanceState);
		// Sync the toggle state after onRestoreInstanceState has occurred.
		mDrawerToggle.syncState();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		try
		{
			// Only broadcasts sent while the activity is resumed cause a reload. onResume itself
			// starts no load, so records added while paused show only after the next navigation or
			// broadcast.
			androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(mContext)
				.registerReceiver(mBroadcastReceiver,
					new IntentFilter("jd.work_report_added_action"));
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

/*=========================================================================================*/

	private void initViews()
	{
		try
		{
			// Every lookup below is inside one try. An exception part way through is only logged,
			// and it leaves the later fields null.
			mTVEmptyList = (TextView) findViewById(R.id.tv_work_no_data_msg);
			mTVTitleBar = (TextView) findViewById(R.id.mTVDateTitleBar);
			mListViewWorkReport = (ListView) findViewById(R.id.list_view_work_report);
			mDrawerListViewTractors = (ListView) findViewById(R.id.list_view_drawer_work_report);
			mDrawerListViewWRCombine = (ListView) findViewById(R.id.mDrawerListViewWRCombine);
			mDrawerListViewTractors.setOnItemClickListener(new
				TractorItemClickListener());
			mDrawerListViewWRCombine.setOnItemClickListener(new
				CombineItemClickListener());
			mDrawerLayout = (DrawerLayout) findViewById(R.id
				.drawer_parent_layout_work_report);
			mDrawerLL = (RelativeLayout)
				findViewById(R.id.drawer_ll_work_report);

			mTVHeader = (TextView) findViewById(R.id.tv_header_work_report);
			// Ties the drawer to the action bar icon. Both accessibility descriptions use the
			// app_name string.
			mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout,
				R.string.app_name,             /* "open drawer" description */
				R.string.app_name             /* "close drawer" description */
			) {

			    /** Called when a drawer has settled in a completely open state. */
			    @Override
			    public void onDrawerOpened(View view) {
				    super.onDrawerOpened(view);
				    // Makes the action bar menu rebuild when the drawer opens or closes.
				    invalidateOptionsMenu();
			    }

			    /** Called when a drawer has settled in a completely closed state. */
			    @Override
			    public void onDrawerClosed(View drawerView) {
				    Logger.info(TAG,"in onDrawerClosed(). mSelectedMachine: "+mSelectedMachine);
				    super.onDrawerClosed(drawerView);
				    invalidateOptionsMenu();
			    }
			};

			mDrawerLayout.addDrawerListener(mDrawerToggle);

			Button btnPrevDay = (Button) findViewById(R.id.mBtnNavLeftTitleBar);
			btnPrevDay.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					moveToPreviousDay();
				}
			});

			Button btnNextDay = (Button) findViewById(R.id.mBtnNavRightTitleBar
			);
			btnNextDay.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					moveToNextDay();
				}
			});
			mRLMiddleTitleBar = (RelativeLayout) findViewById
				(R.id.mRLMiddleTitleBarInner);
			// Taps on the middle of the title bar open the date picker.
			bindDateClick();
		}
		catch(Exception e)
		{
			e.printStackTrace();
			Logger.error(TAG,"in Exception in initUi(): "+e.getMessage());
		}
	}

	private void bindDateClick()
	{
		mRLMiddleTitleBar.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				openDatePicker();
			}
		});
	}

	private void initSelectedMachine()
	{
		// A machine already in AppState takes precedence over the id and type stored through
		// AppHelper.
		Machine selMachinePassed = AppState.selectedMachine;

		if(selMachinePassed != null)
		{
			mSelectedMachine = selMachinePassed;
			if (mSelectedMachine instanceof TractorMachine)
			{
				// The store is picked by the runtime class of the machine. A machine that is
				// neither class leaves mWorkReportStore unchanged.
				mWorkReportStore = TractorWorkStore.getInstance(mContext);
			}
			else if (mSelectedMachine instanceof CombineMachine)
			{
				mWorkReportStore = CombineWorkReportDao.getInstance(mContext);
			}

			showMachineReport();
			saveSelectedMachine();
			updateActionBar();
		}
		else
		{
			Machine selMachine = null;
			// Fallback: restore the machine that was last chosen in the drawer, by id and type,
			// from the lists loaded in onCreate.
			int sId = AppHelper.getGlobalSelectedMachineId(mContext);
			MachineType sType = AppHelper.getGlobalSelectedMachineType(mContext);

			if (sType == MachineType.Tractor)
			{
				selMachine = AppHelper.findMachineById(mTractorMachineList, sId);
				mWorkReportStore = TractorWorkStore.getInstance(mContext);
			}
			else if(sType == MachineType.Combine)
			{
				selMachine = AppHelper.findMachineById(mCombineMachineList, sId);
				mWorkReportStore = CombineWorkReportDao.getInstance(mContext);
			}

			// The machine cannot be found when there is no stored type, when the type is neither
			// Tractor nor Combine, or when the id is not in the list.
			if(selMachine == null)
			{
				showDrawer();
				// The drawer stays open until the user picks a machine. Both click listeners set
				// LOCK_MODE_UNLOCKED again.
				mDrawerLayout.setDrawerLockMode(DrawerLayout
					.LOCK_MODE_LOCKED_OPEN);
			}
			else
			{
				// The restored machine is written back to AppState so that later reads of
				// AppState.selectedMachine see it.
				AppState.selectedMachine = selMachine;
				mSelectedMachine = selMachine;
				closeDrawer();
				showMachineReport();
				saveSelectedMachine();
				updateActionBar();
			}
		}
	}

	public void initDrawer()
	{
		try
		{
			// The empty message shows only when both lists are null. Non-null empty lists get
			// adapters with no rows and no message.
			if (mTractorMachineList == null && mCombineMachineList == null)
			{
				Logger.debug(TAG, "both machine list null or empty. No machines to show in drawer");
				mTVEmptyList.setText(mContext.getString(R.string.no_machine_message));
				mTVEmptyList.setVisibility(View.VISIBLE);
			}
			else
			{
				// Each list is bound on its own, so one type of machine can be listed while the
				// other list is null.
				if(mTractorMachineList != null)
				{
					MachineListAdapter adapter = new MachineListAdapter(
						mContext,
						mTractorMachineList);
					mDrawerListViewTractors.setAdapter(adapter);
				}

				if(mCombineMachineList != null)
				{
					MachineListAdapter adapter = new MachineListAdapter(
						mContext,
						mCombineMachineList);
					mDrawerListViewWRCombine.setAdapter(adapter);
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			Logger.error(TAG,"in initializeDrawer in Exception" +
				e.getMessage());
		}
	}

/*=========================================================================================*/

	private void hideEmptyMessage()
	{
		// Clears the text as well as hiding it, so an old no-data date is not left behind.
		mTVEmptyList.setText("");
		mTVEmptyList.setVisibility(View.INVISIBLE);
	}

	private void updateActionBar()
	{
		// Enables the up/home icon that the drawer toggle uses. It is called once a machine is
		// chosen.
		if(getSupportActionBar() != null)
		{
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			getSupportActionBar().setHomeButtonEnabled(true);
		}
	}

/*=========================================================================================*/

	private void moveToNextDay()
	{
		String todayDate = DateUtils.getTodayDate();
		// The two dates are compared as strings. Moving forward from today jumps back to the start
		// of the window instead of going into the future.
		if(mCurrentDate.equalsIgnoreCase(todayDate))
		{
			// from today, wrap around to the oldest available day
			mCurrentDate = DateUtils.getDateNinetyDaysAgo();
		}
		else
		{
			mCurrentDate = DateUtils.getNextDay(mCurrentDate);
		}

		// Hides any stale no-data message, then shows the new day, and only then loads it.
		// showWorkReport shows the message again if the day has no data.
		hideEmptyMessage();
		updateDateDisplay();
		startWorkReportLoad();
	}

	private void moveToPreviousDay()
	{
		// Steps back one day first. The result is checked against DateUtils.isOlderThan91Days
		// afterwards.
		mCurrentDate = DateUtils.getPreviousDay(mCurrentDate);
		// past the oldest available day, wrap around to today
		if(DateUtils.isOlderThan91Days(mCurrentDate)){
			mCurrentDate = DateUtils.getTodayDate();
		}
		hideEmptyMessage();
		updateDateDisplay();
		startWorkReportLoad();
	}

/*=========================================================================================*/

	private void updateDateDisplay()
	{
		// Lazily defaults to today. onCreate depends on this to set the first date.
		if(mCurrentDate == null)
		{
			mCurrentDate = DateUtils.getTodayDate();
		}
		try
		{
			// Converts the stored ddMMyyyy string to dd-MM-yyyy for display, so day, month and
			// year keep their order and dashes are added.
			DateFormat inputDateFormat =
				new SimpleDateFormat("ddMMyyyy",
					Locale.getDefault());
			Date formattedDate = inputDateFormat.parse(mCurrentDate);
			Logger.info(TAG,"in else in setDateAndNavButtons. in date: "+formattedDate);
			//DateformatForDisplay
			DateFormat outputDateFormat = new
				SimpleDateFormat("dd-MM-yyyy",
				Locale.getDefault());
			mDateStr = outputDateFormat.format(formattedDate);
		}
		catch(ParseException e)
		{
			// If parsing fails, mDateStr keeps its previous value, which is null on the first
			// call. The title is still set below.
			e.printStackTrace();
		}

		Logger.info(TAG,"in else in setDateAndNavButtons. in mDateStr: "+
			mDateStr);
		// Today's date shows the today label instead of a date. Every other day shows mDateStr.
		if(mCurrentDate.equalsIgnoreCase(DateUtils.getTodayDate()))
		{
			mTVTitleBar.setText(getResources().getString(R.string.today_label));
		}
		else
		{
			mTVTitleBar.setText(mDateStr);
		}
	}

/*===============================================================================================*/

	private void openDatePicker()
	{
		DatePickerFragment datePicker = new DatePickerFragment();
		// The picker always opens on the current system date, not on mCurrentDate.
		Calendar currentCal = Calendar.getInstance();

		Bundle args = new Bundle();
		args.putInt("year", currentCal.get(Calendar.YEAR));
		// Calendar.MONTH is zero-based. The value is passed unchanged under the "month" key.
		args.putInt("month", currentCal.get(Calendar.MONTH));
		args.putInt("day", currentCal.get(Calendar.DAY_OF_MONTH));

		datePicker.setArguments(args);
		datePicker.setDateSetListener(mDateSetListener);
		datePicker.show(getSupportFragmentManager(), "DatePicker");
	}

	/**
	 * The month from DatePickerDialog is zero-based and is handed as is to
	 * DateUtils.getFormattedDate. Nothing here checks the picked day against the window that the
	 * arrow buttons keep to.
	 */
	private DatePickerDialog.OnDateSetListener mDateSetListener =
		new DatePickerDialog.OnDateSetListener()
	{
		@Override
		public void onDateSet(DatePicker datePicker, int year, int month, int day)
		{
			mCurrentDate = DateUtils.getFormattedDate(year, month, day);
			updateDateDisplay();
			hideEmptyMessage();
			startWorkReportLoad();
		}
	};

/*===============================================================================================*/

	/**
	 * Records a usage entry for the selected machine
	 */
	private void saveSelectedMachine()
	{
		try
		{
			// Records a usage entry with the machine's tele device number and the literal "W". A
			// null mSelectedMachine raises NullPointerException, which is caught and printed.
			AppHelper.appendUsageMsg(mContext,
				mSelectedMachine.getTeleDevNo(), "W");
		}
		catch(NullPointerException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Requires mSelectedMachine to be non-null, because getName is called on it. Callers set it
	 * first.
	 */
	private void showMachineReport()
	{
		Logger.info(TAG, "in getWorkReportForMachineAndShow");
		hideEmptyMessage();
		// The task runs asynchronously, so the header and the drawer are updated before the
		// records arrive.
		startWorkReportLoad();
		mTVHeader.setText(mSelectedMachine.getName());
		closeDrawer();
	}

	/**
	 * An empty, non-null list gets an adapter with no rows and shows no message. Only a null list
	 * shows the no-data text.
	 */
	private void showWorkReport()
	{
		Logger.info(TAG, "in showWorkReport");
		if(mWorkReportMachineList!=null )
		{
			// The adapter is chosen by machine class. Any machine that is not a TractorMachine
			// gets the combine row layout.
			if(mSelectedMachine instanceof TractorMachine)
			{
				TractorAdapter tractorAdapter = new TractorAdapter(mContext,
					mWorkReportMachineList);
				mListViewWorkReport.setAdapter(tractorAdapter);
			}
			else
			{
				CombineAdapter combineAdapter = new CombineAdapter(mContext,
					mWorkReportMachineList);
				mListViewWorkReport.setAdapter(combineAdapter);
			}
		}
		else
		{
			Logger.info(TAG, "in showWorkReport mListViewWorkReport null");
			mTVEmptyList.setText(
				mContext.getResources().getString(R.string.no_data_found_message) + " "
					+ mDateStr);
			mTVEmptyList.setVisibility(View.VISIBLE);
		}
	}

	private void startWorkReportLoad()
	{
		Logger.info(TAG, "in getWorkReportDataAndShow");
		// execute() queues the task and onPostExecute runs later on this main thread, so the
		// adapter cleared on the next line is always cleared before new rows are bound. With the
		// default serial executor, repeated loads finish in the order they were started.
		new AsyncGetData(RequestType.GET_WORK_REPORT_FOR_MACHINE).execute();
		mListViewWorkReport.setAdapter(null);
	}

	private void closeDrawer()
	{
		// The drawer is closed by its content view, mDrawerLL.
		mDrawerLayout.closeDrawer(mDrawerLL);
	}

	private void showDrawer()
	{
		Logger.info(TAG, "in showDrawer");
		mDrawerLayout.openDrawer(mDrawerLL);
	}

/*===============================================================================================*/

	//BroadCast Receiver
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver()
	{
		// The machine is read from AppState.lastWorkReportMachine, not from intent extras.
		@Override
		public void onReceive(Context context, Intent intent)
		{
			// Reloads only when the broadcast names the machine currently shown.
			// AppState.lastWorkReportMachine is compared with equals, not identity.
			if ("jd.work_report_added_action".equalsIgnoreCase(intent.getAction
				()))
			{
				Logger.info(TAG, "in onReceive() in BroadcastReceiver. intent: "+intent);
				Machine broadcastForMachine = AppState.lastWorkReportMachine;
				Logger.info(TAG, "in onReceive() in BroadcastReceiver. intent: "+intent);

				if(broadcastForMachine != null)
				{
					if(mSelectedMachine != null && mSelectedMachine.equals(broadcastForMachine))
					{
						// Reloads the day that is currently shown, not necessarily today.
						startWorkReportLoad();
					}
					else
					{
						Logger.warning(TAG, "in onReceive()" +
							" in BroadcastReceiver.alert received for diff machine:" +
								broadcastForMachine.getName()
						);
					}
				}
				else
				{
					Logger.warning(TAG, "in onReceive()" +
						" in BroadcastReceiver. broadcastForMachine null");
				}
			}
			else
			{
				Logger.debug(TAG, "in onReceive in BroadcastReceiver. intent action:"+
						intent.getAction());
			}
		}
	};

/*=========================================================================================*/

	class AsyncGetData extends AsyncTask<RequestType,Void,Object>
	{
		/**
		 * Fixed at construction. The switches in doInBackground and onPostExecute read this field,
		 * not the execute arguments.
		 */
		RequestType mRequestType;

		public AsyncGetData(RequestType requestType)
		{
			this.mRequestType = requestType;
		}

		protected void onPreExecute()
		{
			super.onPreExecute();

			switch(mRequestType)
			{
			default:
				break;
			}
		}

		protected Object doInBackground(RequestType... paramArgs)
		{
			Logger.info(TAG, "in doInBackground in AsyncGetData");
			Object obj = null;
			try
			{
				switch(mRequestType)
				{
				case GET_WORK_REPORT_FOR_MACHINE:
					Logger.info(TAG, "in doInBackground for GET_WORK_REPORT_FOR_MACHINE");

					// Reads mSelectedMachine, mCurrentDate and mWorkReportStore from the
					// background thread, as they were when the task runs.
					if(mSelectedMachine!=null && mCurrentDate!=null)
					{
						// This field is written on the background thread, and showWorkReport reads
						// the field rather than the returned obj. If the load is skipped, the
						// field keeps the previous list, and that list is shown again.
						mWorkReportMachineList = mWorkReportStore.getWorkReports(mSelectedMachine, mCurrentDate);
						Logger.info(TAG, "in doInBackground" +
							" for GET_WORK_REPORT_FOR_MACHINE. mWorkReportMachineList: " +
							mWorkReportMachineList);
						obj = mWorkReportMachineList;
					}
					else
					{
						Logger.error(TAG, "in doInBackground. mSelectedMachine or mCurrentDate is null");
					}

					break;
				default:
					Logger.debug(TAG, "Something wrong in switch");
				}
				Logger.info(TAG, "in doInBack in AsyncGetData");
			}
			catch(Exception e)
			{
				Logger.info(TAG, "in Exception in AsyncGetData");
				e.printStackTrace();
				// A failed query clears the list, so onPostExecute shows the no-data message
				// instead of older rows.
				mWorkReportMachineList = null;
			}
			return obj;
		}

		protected void onPostExecute(Object obj)
		{
			super.onPostExecute(obj);

			switch(mRequestType)
			{
			case GET_WORK_REPORT_FOR_MACHINE:
				Logger.info(TAG, "in doInBackground for GET_WORK_REPORT_FOR_MACHINE");
				// Runs on the main thread after doInBackground, so list views can be touched here.
				showWorkReport();
				break;
			default:
				Logger.debug(TAG, "Something wrong in switch");
			}
		}
	}

	/*===============================================================================================*/

	public class TractorItemClickListener implements AdapterView
		.OnItemClickListener
	{
		public void onItemClick(AdapterView<?> parent, View view,
		                        int position, long id)
		{
			try
			{
				// The store is set before the machine because showMachineReport starts a load that
				// uses both.
				mWorkReportStore = TractorWorkStore.getInstance(mContext);
				mSelectedMachine = mTractorMachineList.get(position);
				AppState.selectedMachine = mSelectedMachine;
				// Saves the id and the type so initSelectedMachine can restore this machine when
				// AppState holds none.
				AppHelper.setGlobalSelectedMachineId(mContext, mSelectedMachine.getId());
				AppHelper.setGlobalSelectedMachineType(mContext, MachineType.Tractor);
				// Choosing a machine always resets the view to today.
				mCurrentDate = DateUtils.getTodayDate();
				updateDateDisplay();
				showMachineReport();
				// Undoes the locked-open mode set by initSelectedMachine when no machine could be
				// restored.
				mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);

				saveSelectedMachine();
				updateActionBar();
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
	}

	public class CombineItemClickListener implements AdapterView
		.OnItemClickListener
	{
		public void onItemClick(AdapterView<?> parent, View view,
		                        int position, long id)
		{
			try
			{
				// Same steps as TractorItemClickListener, using the combine list, the combine DAO
				// and the Combine type.
				mSelectedMachine = mCombineMachineList.get(position);
				mWorkReportStore = CombineWorkReportDao.getInstance(mContext);
				AppState.selectedMachine = mSelectedMachine;
				AppHelper.setGlobalSelectedMachineId(mContext, mSelectedMachine.getId());
				AppHelper.setGlobalSelectedMachineType(mContext, MachineType.Combine);
				mCurrentDate = DateUtils.getTodayDate();
				updateDateDisplay();
				showMachineReport();
				mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
				saveSelectedMachine();
				updateActionBar();
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
	}

	/*===============================================================================================*/

	public class CombineAdapter extends BaseAdapter
	{

		private LayoutInflater inflater = null;
		private ArrayList<WorkRecord> machines = null;

		public CombineAdapter(Context context, ArrayList<WorkRecord>
			machines)
		{
			inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			this.machines = machines;
		}

		public WorkRecord getItem(int position)
		{
			return machines.get(position);
		}

		public long getItemId(int position)
		{
			return position;
		}

		public int getCount()
		{
			return machines.size();
		}

		public View getView(int position, View convertView, ViewGroup parent)
		{
			// Views are inflated and looked up only for new rows. Reused rows keep their holder,
			// so every field below must be written on each call.
			if (convertView == null)
			{
				convertView = inflater.inflate(R.layout
						.work_report_row_combine, parent,
					false);
				TextView jobTimer = (TextView) convertView
					.findViewById(R.id.tv_eng_status);
				TextView hourMeterReading = (TextView) convertView
					.findViewById(R.id.tv_h_m_value);
				TextView threshingHoursReading = (TextView) convertView
					.findViewById(R.id.tv_threshing_level);
				TextView fuelLevel = (TextView) convertView
					.findViewById(R.id.tv_fuel_level);
				ImageView jobImg = (ImageView) convertView
					.findViewById(R.id.iv_eng_status);
				ImageView hourMeterImg = (ImageView) convertView
					.findViewById(R.id.iv_h_m_value);
				ImageView threshingImg = (ImageView) convertView
					.findViewById(R.id.iv_threshing_level);
				ImageView fuelImg = (ImageView) convertView
					.findViewById(R.id.iv_fuel_level);

				convertView.setTag(new ViewHolder(jobImg, jobTimer, hourMeterImg,
					hourMeterReading, threshingImg, threshingHoursReading,
					fuelImg, fuelLevel));
			}
			ViewHolder holder = (ViewHolder) convertView.getTag();
			WorkRecord rowData = machines.get(position);
			// Any space in the formatted 12-hour time becomes a line break, which splits the time
			// over two lines.
			holder.jobTimerLevel.setText(DateUtils
				.formatTime12h(rowData.getTime()).replace(" ","\n"));
			// An empty hour meter clears the text of a reused row.
			if (!TextUtils.isEmpty(rowData.getHourMeter())) {
				// A blank hour meter clears the text. Otherwise the value and " Hr" go on separate
				// lines.
				holder.hourMeterLevel.setText(rowData.getHourMeter() + "\n" +
					" Hr");
			} else {
				holder.hourMeterLevel.setText("");
			}
			if (!TextUtils.isEmpty(rowData.getThreshingHours())) {
				// The text must parse as a double. It is rounded to one decimal in the default
				// locale, for example 12.345 becomes 12.3, or 12,3 where a comma is the decimal
				// mark.
				double d = Double.parseDouble(rowData.getThreshingHours());
				String value = String.format(Locale.getDefault(), "%.1f",d);
				holder.threshingHrsLevel.setText(value+"\n Hr");
			} else {
				holder.threshingHrsLevel.setText("");
			}
			if (!TextUtils.isEmpty(rowData.getFuelLevel())) {
				holder.fuelLevel.setText(rowData.getFuelLevel() + "\n" + "%");
			} else {
				holder.fuelLevel.setText("");
			}
			// An engine status of 0 turns all four icons red. Any other value turns them green.
			if(rowData.getEngineStatus() == 0)
			{
				holder.jobStatusImg.setImageResource(R.drawable
					.job_timer_red);
				holder.hourMeterImg.setImageResource(R.drawable
					.hour_meter_red);
				holder.threshingHrsImg.setImageResource(R.drawable
					.threshing_hour_red);
				holder.fuelImg.setImageResource(R.drawable.fuel_level_red);
			}
			else
			{
				holder.jobStatusImg.setImageResource(R.drawable
					.job_timer_green);
				holder.hourMeterImg.setImageResource(R.drawable
					.hour_meter_green);
				holder.threshingHrsImg.setImageResource(R.drawable
					.threshing_hour_green);
				holder.fuelImg.setImageResource(R.drawable
					.fuel_level_green);
			}
			return convertView;
		}

		/**
		 * Caches a row's views in the view tag so reused rows skip findViewById.
		 */
		class ViewHolder {
			private final TextView jobTimerLevel;
			private final TextView hourMeterLevel;
			private final TextView threshingHrsLevel;
			private final TextView fuelLevel;
			private final ImageView jobStatusImg;
			private final ImageView hourMeterImg;
			private final ImageView threshingHrsImg;
			private final ImageView fuelImg;

			/**
			 * Parameters come in image/text pairs, and the call in getView must keep this same
			 * order.
			 */
			private ViewHolder(ImageView jobStatusImg,TextView jobTimerLevel,
			                   ImageView hourMeterImg,
		                   TextView hourMeterLevel, ImageView threshingHrsImg,
			                   TextView threshingHrsLevel,
			                   ImageView fuelImg,TextView fuelLevel)
			{
				this.jobStatusImg = jobStatusImg;
				this.jobTimerLevel = jobTimerLevel;
				this.hourMeterImg = hourMeterImg;
				this.hourMeterLevel = hourMeterLevel;
				this.threshingHrsImg = threshingHrsImg;
				this.threshingHrsLevel = threshingHrsLevel;
				this.fuelImg = fuelImg;
				this.fuelLevel = fuelLevel;
			}
		}
	}

	/*===============================================================================================*/

	public class TractorAdapter extends BaseAdapter
	{

		private LayoutInflater inflater = null;
		private ArrayList<WorkRecord> machines = null;

		public TractorAdapter(Context context, ArrayList<WorkRecord>
			machines)
		{
			inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			this.machines = machines;
		}

		public WorkRecord getItem(int position)
		{
			return machines.get(position);
		}

		public long getItemId(int position)
		{
			return position;
		}

		public int getCount()
		{
			return machines.size();
		}

		public View getView(int position, View convertView, ViewGroup parent)
		{
			if (convertView == null)
			{
				// Inflates the tractor row layout. The view ids are the same as the combine row's,
				// minus the threshing views.
				convertView = inflater.inflate(R.layout
						.work_report_row_tractor, parent,
					false);
				TextView jobTimer = (TextView) convertView
					.findViewById(R.id.tv_eng_status);
				TextView hourMeterReading = (TextView) convertView
					.findViewById(R.id.tv_h_m_value);
				TextView fuelLevel = (TextView) convertView
					.findViewById(R.id.tv_fuel_level);
				ImageView jobStatusImg = (ImageView) convertView
					.findViewById(R.id.iv_eng_status);
				ImageView hourMeterImg = (ImageView) convertView
					.findViewById(R.id.iv_h_m_value);
				ImageView fuelImg = (ImageView) convertView
					.findViewById(R.id.iv_fuel_level);

				// Arguments follow the constructor's image/text pair order.
				convertView.setTag(new ViewHolder(jobStatusImg, jobTimer, hourMeterImg,
					hourMeterReading, fuelImg, fuelLevel));
			}
			ViewHolder holder = (ViewHolder) convertView.getTag();
			WorkRecord rowData = machines.get(position);
			// Any space in the 12-hour time becomes a line break, as in the combine rows.
			holder.jobTimerLevel.setText(DateUtils.formatTime12h(rowData
				.getTime()).replace(" ","\n"));
			if (!TextUtils.isEmpty(rowData.getHourMeter())) {
				holder.hourMeterLevel.setText(rowData.getHourMeter() + "\n" +
					" Hr");
			} else {
				holder.hourMeterLevel.setText("");
			}
			if (!TextUtils.isEmpty(rowData.getFuelLevel())) {
				holder.fuelLevel.setText(rowData.getFuelLevel() + "\n" + "%");
			} else {
				holder.fuelLevel.setText("");
			}
			// An engine status of 0 turns the three icons red. Any other value turns them green.
			if(rowData.getEngineStatus() == 0)
			{
				holder.jobStatusImg.setImageResource(R.drawable
					.job_timer_red);
				holder.hourMeterImg.setImageResource(R.drawable
					.hour_meter_red);
				holder.fuelImg.setImageResource(R.drawable.fuel_level_red);
			}
			else
			{
				holder.jobStatusImg.setImageResource(R.drawable
					.job_timer_green);
				holder.hourMeterImg.setImageResource(R.drawable
					.hour_meter_green);
				holder.fuelImg.setImageResource(R.drawable
					.fuel_level_green);
			}
			return convertView;
		}

		/**
		 * Holder for the six tractor row views. Kept separate from the combine holder because that
		 * one has threshing fields.
		 */
		class ViewHolder {
			private final TextView jobTimerLevel;
			private final TextView hourMeterLevel;
			private final TextView fuelLevel;
			private final ImageView jobStatusImg;
			private final ImageView hourMeterImg;
			private final ImageView fuelImg;

			private ViewHolder(ImageView jobStatusImg,TextView jobTimerLevel,
			                   ImageView hourMeterImg,
		                   TextView hourMeterLevel,
			                   ImageView fuelImg,TextView fuelLevel)
			{
				this.jobStatusImg = jobStatusImg;
				this.jobTimerLevel = jobTimerLevel;
				this.hourMeterImg = hourMeterImg;
				this.hourMeterLevel = hourMeterLevel;
				this.fuelImg = fuelImg;
				this.fuelLevel = fuelLevel;
			}
		}
	}

/*===============================================================================================*/

	private void showImagesInfoDialog()
	{
		try
		{
			Logger.info(TAG, "in showRowImagesInfoCustDialog");
			// A plain Dialog with its title bar removed. The window feature must be requested
			// before setContentView.
			final Dialog dialog = new Dialog(mContext);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(R.layout
				.custom_dialog_work_report_images_info);
			dialog.show();

			// The button is looked up in the dialog's own layout, not in the activity's. Its tap
			// only dismisses the dialog.
			Button mDialogButton = (Button) dialog.findViewById(R.id
				.mBtnOk);
			mDialogButton.setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View view)
				{
					dialog.dismiss();
				}
			});
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
}
