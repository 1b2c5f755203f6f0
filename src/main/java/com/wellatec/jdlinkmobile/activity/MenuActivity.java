/*
 * Main menu screen that loads the user's machines, routes menu taps to other screens, asks for
 * runtime and device-specific permissions, and checks for app updates. On create, initViews builds
 * the shared objects. The machines are then loaded from two repositories, the header shows either
 * a single image or the flipper, missing runtime permissions are requested, and a background
 * update check starts. Every settings screen opens through the one settingsLauncher, and the
 * numeric pendingRequestCode set just before each launch tells handleActivityResult which flow is
 * resuming. The update path runs CheckUpdateTask, then showDownloadDialog, then DownloadApkTask,
 * which sets apkFile, and finally downloadReceiver opens the package installer.
 */
package com.wellatec.jdlinkmobile.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.wellatec.jdlinkmobile.R;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import app.database.CombineRepository;
import app.database.TractorRepository;
import app.model.Machine;
import app.model.UpdateInfo;
import app.util.AppHelper;
import app.util.AppConstants;
import app.util.AppHelper;
import app.util.DateUtils;
import app.util.Logger;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class MenuActivity extends AppCompatActivity implements View.OnClickListener {
	public static final String TAG = MenuActivity.class.getSimpleName();
	/**
	 * Static and recreated by every initViews call; handleActivityResult uses it to schedule the
	 * delayed connection recheck.
	 */
	public static Handler handler;
	public Dialog dialog;
	/**
	 * machineList is the concatenation rebuilt by setMachineList: primaryMachines comes from
	 * TractorRepository and secondaryMachines from CombineRepository, and either may be null when
	 * its repository returns null.
	 */
	public ArrayList<Machine> machineList, primaryMachines, secondaryMachines;
	public Context context = null;
	public Activity activity;
	public Resources resources;
	public LinearLayout settingsLayout;
	/**
	 * Set to true right after a data-settings screen is launched; onRestart and the 999 branch of
	 * handleActivityResult clear it.
	 */
	public boolean returnedFromDataSettings = false;
	public ProgressDialog progressDialog;
	public ImageView menuHeaderImage;
	public ViewFlipper flipper;
	/**
	 * Kept in a field so CheckUpdateTask.onPreExecute can cancel this same instance when no check
	 * is due.
	 */
	public CheckUpdateTask checkUpdateTask = null;
	public ProgressDialog updateProgressDialog;
	/**
	 * Written by CheckUpdateTask on its worker thread, then read by onProgressUpdate and by
	 * DownloadApkTask.
	 */
	public UpdateInfo updateInfo;
	
	/**
	 * The shared launcher carries no request code of its own, so each caller stores 999, 4479 or 2
	 * here before launching, and the result callback passes that value to handleActivityResult.
	 */
	public int pendingRequestCode;
	
	/**
	 * Set by DownloadApkTask after a successful existence check; downloadReceiver installs it, and
	 * while it is null a completion broadcast installs nothing.
	 */
	public File apkFile = null;
	public BroadcastReceiver downloadReceiver = null;
	
	/** smsPermissionDialog */
	public Dialog smsPermissionDialog = null;
	/**
	 * Stays hidden until the user returns from the permission manager with code 4479, so the flag
	 * that records the SMS prompt can only be set after visiting that screen.
	 */
	public Button smsDoneButton = null;
	
	/** autoStartPermissionDialog */
	public Dialog autoStartPermissionDialog = null;	
	/**
	 * Hidden in the same way until the user returns with code 2 from the AutoStart screen.
	 */
	public Button autoStartDoneButton = null;

	/**
	 * Ignores the ActivityResult's own result code; only the code stored before the launch decides
	 * the branch. A code that matches no case does nothing.
	 */
	public final void handleActivityResult(int requestCode) {
		Logger.i(TAG, "in onActivityResult");
		switch (requestCode) {
			// 999 comes from the two data-settings navigations. If the network is up on return,
			// Track opens at once; otherwise a wait dialog is shown and the connection is checked
			// again after 5000 ms.
			case 999: {
				if (AppHelper.isNetworkConnected(context)) {
					Logger.d(TAG, "in onActivityResult, in if");
					startActivity(new Intent(context, TrackActivity.class));
					returnedFromDataSettings = false;
				} else {
					Logger.d(TAG, "in onActivityResult, in else");
					// show dialog to inform user
					showProgressDialog();
					handler.postDelayed(new Runnable() {
						public void run() {
							if (handler != null) {
								// Clears every other pending post on the shared static handler
								// before rechecking, so only this one delayed check acts.
								handler.removeCallbacksAndMessages(null);
							}
							checkConnection();
						}
					}, 5000L);
				}
			
				break;
			}
			
			// Code 2 is set by openMiuiAutoStartPermissionActivity; once the user is back, the
			// Done button of the AutoStart dialog becomes visible.
			case 2: {
				Logger.i(TAG, "in AUTO_START_ENABLE_REQUEST case");
				if (autoStartPermissionDialog != null) {
					Logger.i(TAG, "### in AUTO_START_ENABLE_REQUEST case. in first if");
					autoStartDoneButton.setVisibility(View.VISIBLE);
					if (autoStartPermissionDialog.isShowing()) {
						Logger.i(TAG, "### in AUTO_START_ENABLE_REQUEST case. in inner if");
						autoStartDoneButton.setVisibility(View.VISIBLE);
					} else {
						Logger.i(TAG, "### in AUTO_START_ENABLE_REQUEST case. in if-else");
					}
				} else {
					Logger.i(TAG, "### in AUTO_START_ENABLE_REQUEST case. in else");
				}
				
				break;
			}
			
			// Code 4479 is set by the SMS dialog's Enable button; Done is revealed only while that
			// dialog is still on screen.
			case 4479: {
				Logger.i(TAG, "in SMS_PERMISSION_ENABLE_REQUEST case");
				if (smsPermissionDialog != null && smsPermissionDialog.isShowing()) {
					Logger.i(TAG, "in SMS_PERMISSION_ENABLE_REQUEST case. in if");
					smsDoneButton.setVisibility(View.VISIBLE);
				} else {
					Logger.i(TAG, "in SMS_PERMISSION_ENABLE_REQUEST case. in else");
				}
				
				break;
			}
		}
	}	

	/**
	 * Chooses between the flipper and a single header image. If both lists are non-empty, or both
	 * are null, the flipper shows. If exactly one kind has machines, the header image shows with
	 * that kind's drawable. For example, 2 tractors and 0 combines give a visible header with
	 * agriculture and a hidden flipper. When both lists exist but are empty, the header is made
	 * visible and its image is left unchanged. Exceptions such as views that initViews never found
	 * are logged and swallowed.
	 */
	public final void setPicture() {
		try {
			Logger.i(TAG, "in setPicture");
			if (primaryMachines != null && secondaryMachines != null) {
				Logger.i(TAG, "in setPicture. in if 1");
				if (primaryMachines.size() > 0 && secondaryMachines.size() > 0) {
					Logger.i(TAG, "in setPicture. in if 2");
					menuHeaderImage.setVisibility(View.INVISIBLE);
					flipper.setVisibility(View.VISIBLE);
				} else {
					Logger.i(TAG, "in setPicture. in if 1 else 1");
					menuHeaderImage.setVisibility(View.VISIBLE);
					flipper.setVisibility(View.INVISIBLE);
					if (primaryMachines.size() > 0) {
						Logger.i(TAG, "in setPicture. in if 1 else 1, if");
						menuHeaderImage.setImageResource(R.drawable.agriculture);
					} else if (secondaryMachines.size() > 0) {
						Logger.i(TAG, "in setPicture. in if 1 else 1, else");
						menuHeaderImage.setImageResource(R.drawable.agriculture_c);
					}
				}
				
			} else if (primaryMachines == null && secondaryMachines == null) {
				Logger.i(TAG, "in setPicture. in else 1");
				menuHeaderImage.setVisibility(View.INVISIBLE);
				flipper.setVisibility(View.VISIBLE);
				
			} else if (primaryMachines != null && primaryMachines.size() > 0) {
				Logger.i(TAG, "in setPicture. in else 2");
				menuHeaderImage.setVisibility(View.VISIBLE);
				flipper.setVisibility(View.INVISIBLE);
				menuHeaderImage.setImageResource(R.drawable.agriculture);
			
			} else if (secondaryMachines != null && secondaryMachines.size() > 0) {
				Logger.i(TAG, "in setPicture. in else 3");
				menuHeaderImage.setVisibility(View.VISIBLE);
				flipper.setVisibility(View.INVISIBLE);
				menuHeaderImage.setImageResource(R.drawable.agriculture_c);
			}
		} catch (Exception e) {
			e.printStackTrace();
			Logger.e(TAG, "in catch in setPicture. " + e.getLocalizedMessage());
			
		}
	}
	
	@Override
	public void onRestart() {
		super.onRestart();
		Logger.i(TAG, "in onRestart");
		
		//check for auto time zone, and show dialog
		checkAutoTimeDateZone();
		if (returnedFromDataSettings) {
			Logger.d(TAG, "in onRestart. inside FLAG_SETTING_CALLED_FOR_ENABLE_DATA_CONNECTION");
			// Clearing the flag here means only the first restart after the settings launch is
			// treated as a return from data settings.
			returnedFromDataSettings = false;
		} else {
			Logger.d(TAG, "in onRestart. in else");
			setMachineList();
		}
		
		// call setMachineList method
		setMachineList();
		
		//set header image
		setPicture();
	}

	/**
	 * Check the connection after returning from the Data Settings Activity.
	 */
	public final void checkConnection() {
		Logger.d(TAG, "in checkConnection");
		if (AppHelper.isNetworkConnected(context)) {
			// navigate to TrackActivity if connection is ON
			goToTrackActivity();
		} else {
			//show dialog to enable data connection
			showNetworkDialog(context);
		}
		// Runs after both branches, so the wait dialog shown by the 999 branch always closes once
		// a decision is made.
		cancelProgressDialog();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		try {
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			unregisterReceiver(downloadReceiver);
			
		} catch (Exception e) {
			e.printStackTrace();
			Logger.e(TAG, "in onDestroy. Exception: " + e.getMessage());
		
		} catch(Error e) {
			// errors are ignored here
		}
	}
	
	/**
	 * Registered in a field initializer, so registration happens while the activity is
	 * constructed, which the androidx result API requires before the activity reaches STARTED.
	 * Every launch in this class goes through it.
	 */
	public ActivityResultLauncher<Intent> settingsLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
		@Override
		public void onActivityResult(ActivityResult result) {
			handleActivityResult(pendingRequestCode);
		}
	});
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.menu_layout);
		context = this;
		activity = this;
		
		// initialize view
		initViews();

		//check for auto time zone, and show dialog
		checkAutoTimeDateZone();
		
		// call setMachineList method
		setMachineList();
		
		//set header image
		setPicture();
		
		// request permission
		ArrayList<String> missingPermissions = getMissingPermissions();
		// The list is always empty below API 23, so no request is made there.
		if (missingPermissions.size() > 0) {
			requestMissingPermissions(missingPermissions);
		} else {
			Logger.d(TAG, "no missing permission");
		}
		
		// Throwable is caught as well, so anything the device check throws cannot stop onCreate
		// before the update task starts.
		try {
			checkIfMIDevice();
		
		} catch (Exception e) {
			e.printStackTrace();
			Logger.e(TAG, "in onCreate. Exception: " + e.getMessage());
		
		} catch(Throwable e) {
			e.printStackTrace();
			Logger.e(TAG, "in onCreate. Throwable: " + e.getMessage());
		
		}
		
		// The task may cancel itself in onPreExecute when no check is due today.
		checkUpdateTask = new CheckUpdateTask();
		checkUpdateTask.execute();
	}

	/**
	 * Check if this is a MI device, if yes then ask for following permissions. 
	 * Read Sms permission
	 * AutoStart permission
	 */
	public final void checkIfMIDevice() {
		try {
			String deviceName = AppHelper.getDeviceModelName();
			Logger.i(TAG, "in checkIfMIDevice. deviceName: " + deviceName);
			
			if (!TextUtils.isEmpty(getMiUiVersionProperty())) {
				Logger.i(TAG, "in checkIfMIDevice. in if");
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
					
					// check if SMS permission has already been asked
					if (AppHelper.isMiSMSPermissionAsked(context)) {
						Logger.i(TAG, "in checkIfMIDevice. SMS permission already asked. checking for AutoStart");
						
						// check if AutoStart permission has already been asked
						if (AppHelper.isMiAutoStartPermissionAsked(context)) {
							Logger.i(TAG, "in checkIfMIDevice. AutoStart also already asked");
						
						} else {
							
							if (AppHelper.isMiAutoStartPermissionAsked(context)) {
								Logger.i(TAG, "in checkIfMIDevice. MI-Android < 6 Device. AutoStart also already asked");
							} else {
								
								// ask for permission
								Logger.i(TAG, "in checkIfMIDevice. MI-Android < 6 Device. AutoStart permission not asked, so asking");
								showAutoStartPermissionCheckDialog();
							}
						}
						
					} else {
						// ask for permission
						Logger.i(TAG, "in checkIfMIDevice. SMS permission not asked, so asking");
						showSMSPermissionCheckDialog();
					}
					
						
				} else {
					// Build.VERSION_CODES.M or later
					
					// check if AutoStart permission has already been asked
					if (AppHelper.isMiAutoStartPermissionAsked(context)) {
						Logger.i(TAG, "in checkIfMIDevice. MI-Android 6 Device. AutoStart also already asked");
					} else {
						// ask for permission
						Logger.i(TAG, "in checkIfMIDevice. MI-Android 6 Device. Asking AutoStart directly");
						showAutoStartPermissionCheckDialog();
					}
					
				}
				
			} else {
				Logger.i(TAG, "in checkForMI. not a MI device");
			}
		
		} catch (Exception e) {
			e.printStackTrace();
			Logger.e(TAG, "in checkForMI. Exception: " + e.getMessage());
		} catch (Throwable e) {
			e.printStackTrace();
			Logger.e(TAG, "in checkForMI. Throwable: " + e.getMessage());
		
		}
	}

	/**
	 * Returns true only for ConnectionResult.SUCCESS. A user-resolvable error also shows the Play
	 * services error dialog with request code 9191. Any exception counts as unavailable, which
	 * makes onTrackClicked show the play-services dialog.
	 */
	public boolean checkPlayServices() {
		try {
			GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
			int result = googleAPI.isGooglePlayServicesAvailable(context);
			
			if (result != ConnectionResult.SUCCESS) {
				if (googleAPI.isUserResolvableError(result)) {
					googleAPI.getErrorDialog(this.activity, result, 9191).show();
				}
				return false;
			}
			return true;
			
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	public final void goToTrackActivity() {
		Logger.d(TAG, "in goToTrackActivity");
		startActivity(new Intent(context, TrackActivity.class));
	}


	/**
	 * Returns true when at least one activity resolves the intent, so callers can skip a launch
	 * that would otherwise throw ActivityNotFoundException; a null intent gives false.
	 */
	public boolean isIntentAvailable(Context context, Intent intent) {
		Logger.i(TAG, "in isIntentAvailable");
		if (intent == null) {
			return false;
		}
		PackageManager packageManager = context.getPackageManager();
		List<ResolveInfo> list = packageManager.queryIntentActivities(intent, 0);
		return list.size() > 0;
	}

	/**
	 * Check for auto time-zone. If set to false show dialog
	 */
	public final void checkAutoTimeDateZone() {
		try {
			if (Settings.System.getInt(getContentResolver(), Settings.Global.AUTO_TIME) != 1 || Settings.System.getInt(getContentResolver(), Settings.Global.AUTO_TIME_ZONE) != 1) {
				if (Settings.System.getInt(getContentResolver(), Settings.Global.AUTO_TIME) != 1) {
					if (Settings.System.getInt(getContentResolver(), Settings.Global.AUTO_TIME_ZONE) != 1) {
						// show dialog for Auto Time and Time Zone set to false
						showDateSettingsDialog(resources.getString(R.string.auto_date_time_zone_alert_dialog_label));
					} else {
						// show dialog for Auto Date Time set to false
						showDateSettingsDialog(resources.getString(R.string.auto_date_time_alert_dialog_label));
					}
				} else {
					if (Settings.System.getInt(getContentResolver(), Settings.Global.AUTO_TIME_ZONE) != 1) {
						// show dialog for Auto Time Zone set to false
						showDateSettingsDialog(resources.getString(R.string.auto_time_zone_alert_dialog_label));
					} else {
						// Reachable only if AUTO_TIME_ZONE changes between the outer read and this
						// one, because the outer test already showed one of the two settings was
						// off.
						Logger.w(TAG, "checkAutoTimeDateZone: Fatal Error");
					}
				}
			}
		} catch (Settings.SettingNotFoundException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Reuses the add-machine layout and stores the dialog in the shared dialog field, the same
	 * field showAddMachineDialog uses. It is not cancelable, so only OK closes it, and OK also
	 * opens the system date settings.
	 */
	public final void showDateSettingsDialog(String msg) {
		try {
			dialog = new Dialog(context);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(R.layout.add_machine_dialog);
			TextView tv_dialog = (TextView) dialog.findViewById(R.id.tv_dialog);
			tv_dialog.setText(msg);
			dialog.show();
			Button btn_ok = (Button) dialog.findViewById(R.id.btn_ok);
			btn_ok.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					//navigate to date time settings activity
					startActivity(new Intent(android.provider.Settings.ACTION_DATE_SETTINGS));
					dialog.dismiss();
				}
			});
			dialog.setCancelable(false);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/* 
	 * show dialog for adding machine
	 */
	public final void showAddMachineDialog(String msg) {
		try {
			dialog = new Dialog(context);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(R.layout.add_machine_dialog);
			TextView tv_dialog = (TextView) dialog.findViewById(R.id.tv_dialog);
			tv_dialog.setText(msg);
			dialog.show();
			Button btn_ok = (Button) dialog.findViewById(R.id.btn_ok);
			btn_ok.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			dialog.setCancelable(false);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds the objects the rest of the class depends on; any exception is printed, which leaves
	 * later fields null. The flipper starts here even though setPicture may hide it afterwards.
	 */
	public final void initViews() {
		try {
			updateProgressDialog = new ProgressDialog(context, R.style.DialogTheme);
			resources = this.context.getResources();
			machineList = new ArrayList<Machine>();
			handler = new Handler();
			progressDialog = new ProgressDialog(context);
	
			// initialise LinearLayout and set setOnClickListener on these view
			LinearLayout alertLayout = (LinearLayout) findViewById(R.id.alert_layout);
			alertLayout.setOnClickListener(this);
	
			LinearLayout monitorLayout = (LinearLayout) findViewById(R.id.monitor_layout);
			monitorLayout.setOnClickListener(this);
	
			LinearLayout TrackLayout = (LinearLayout) findViewById(R.id.track_layout);
			TrackLayout.setOnClickListener(this);
	
			LinearLayout reportLayout = (LinearLayout) findViewById(R.id.report_layout);
			reportLayout.setOnClickListener(this);
	
			settingsLayout = (LinearLayout) findViewById(R.id.settings_layout_r);
			settingsLayout.setOnClickListener(this);
	
			LinearLayout helpLayout = (LinearLayout) findViewById(R.id.help_layout);
			helpLayout.setOnClickListener(this);
			
			// set title on actionBar
			setTitle(getResources().getString(R.string.app_name));
			
			// initialise header image and start the flipper
			menuHeaderImage = (ImageView) findViewById(R.id.menu_header_img);
			flipper = (ViewFlipper) findViewById(R.id.flipper);
			flipper.startFlipping();
			
			// installs the downloaded apk once the download is complete
			downloadReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					if (apkFile != null) {
						// Below Android N the installer gets a file URI, so the file is made
						// world-readable first. From N onward a content URI from FileProvider is
						// needed, its authority string must match a provider declared for the app,
						// and FLAG_GRANT_READ_URI_PERMISSION lets the installer read it.
						if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
							apkFile.setReadable(true, false);
							Intent install = new Intent(Intent.ACTION_VIEW);
							install.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
							install.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
							MenuActivity.this.context.startActivity(install);
							
						} else {
							Intent intent1 = new Intent(Intent.ACTION_VIEW);
					        Uri download_Uri = FileProvider.getUriForFile(MenuActivity.this.context, "com.wellatec.jdlinkmobile.provider", apkFile);    
					        intent1.setDataAndType(download_Uri, "application/vnd.android.package-archive");
					        intent1.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
					        startActivity(intent1);
					        
						}
					}
					// Unregistering after the first broadcast means each activity instance handles
					// at most one completion.
					unregisterReceiver(this);
				}
			};
			registerReceiver(downloadReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Rebuilds machineList from both repositories on every call; for example, 3 tractors and 2
	 * combines give 5 entries. A null result adds nothing and leaves the matching field null,
	 * which setPicture handles.
	 */
	public final void setMachineList() {
		Logger.i(TAG, "in setMachineList");
		machineList.clear();
		primaryMachines = TractorRepository.getInstance(context).getAll();
		if (primaryMachines  != null) {
			Logger.i(TAG, "in setMachineList. added " + primaryMachines.size() + " items");
			machineList.addAll(primaryMachines);
		}
		
		secondaryMachines = CombineRepository.getInstance(context).getAll();
		if (secondaryMachines  != null) {
			Logger.i(TAG, "in setMachineList. added " + secondaryMachines.size() + " items");
			machineList.addAll(secondaryMachines);
		}
	}

	/**
	 * Alert, Monitor, Track and Reports require at least one stored machine and otherwise show the
	 * add-machine dialog; Settings and Help always open.
	 */
	@Override
	public void onClick(View v) {
		String noMachineDialogMsg = resources.getString(R.string.menu_dialog_add_machine_msg);
		switch (v.getId()) {
			case R.id.alert_layout: {
				if (machineList != null && machineList.size() > 0) {
					startActivity(new Intent(this, AlertActivity.class));
				
				} else {
					// show alert to add a machine,
					showAddMachineDialog(noMachineDialogMsg);
				}
				
				break;
			}
			case R.id.monitor_layout: {
				if (machineList != null && machineList.size() > 0) {
					startActivity(new Intent(this, MonitorActivity.class));
				
				} else {
					// show alert to add a machine,
					showAddMachineDialog(noMachineDialogMsg);
				}
				
				break;
			}
			case R.id.track_layout: {
				if (machineList != null && machineList.size() > 0) {
					onTrackClicked();
				
				} else {
					// show alert to add a machine,
					showAddMachineDialog(noMachineDialogMsg);
				}
				
				break;
			}
			case R.id.report_layout: {
				if (machineList != null && machineList.size() > 0) {
					startActivity(new Intent(this, ReportsActivity.class));
				
				} else {
					// show alert to add a machine,
					showAddMachineDialog(noMachineDialogMsg);
				}
				break;
			}
			case R.id.settings_layout_r: {
				startActivity(new Intent(this, SettingsActivity.class));
				break;
			}
			case R.id.help_layout: {
				startActivity(new Intent(context, HelpActivity.class));
				break;
			}
			default:
				break;
		}
	}

	/**
	 * Called when track layout is clicked.
	 */
	public final void onTrackClicked() {
		Logger.d(TAG, "in trackClicked");
		if (checkPlayServices()) {
			// check connection
			if (!AppHelper.isNetworkConnected(context)) {
				//show dialog to inform user
				showNetworkDialog(context);
			
			} else {
				goToTrackActivity();
			}
			
		} else {
			// show app expire dialog
			showAppExpireDialog(context);
		}
	}
	
	/**
	 * Show inform dialog for playServices issue.
	 */
	public final void showAppExpireDialog(Context mCon) {
		try {
			Logger.d(TAG, "in showAppExpireDialog");
			Dialog custDialog = new Dialog(mCon);
			custDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			custDialog.setContentView(R.layout.play_services_not_installed_dialog);
			custDialog.show();
			final Dialog mCustDialogPlayServiceProblem = custDialog;
			mCustDialogPlayServiceProblem.setCancelable(false);
			mCustDialogPlayServiceProblem.setCanceledOnTouchOutside(false);
			
			LinearLayout ll_bottom_close = (LinearLayout) mCustDialogPlayServiceProblem.findViewById(R.id.ll_bottom_ok);
			ll_bottom_close.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					mCustDialogPlayServiceProblem.dismiss();
				}
			});
		
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Show progress dialog
	 */
	public final void showProgressDialog() {
		try {
			Logger.d(TAG, "in showProgressDialog");
			if (progressDialog != null && !progressDialog.isShowing()) {
				progressDialog.setMessage(context.getString(R.string.wait_pd_msg));
				progressDialog.setTitle(context.getString(R.string.wait_pd_title));
				progressDialog.show();
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		Logger.i(TAG, "in onStart. FLAG_START_SETTING_LANG_LOCALE_CHANGE");

		try {
			boolean isLangChangeRestart = AppHelper.isRestartAfterLocaleChange(context);
			Logger.i(TAG, "in onStart. FLAG_START_SETTING_LANG_LOCALE_CHANGE. isLangChangeRestart: " + isLangChangeRestart);
			if (isLangChangeRestart) {
				Logger.i(TAG, "in onStart. FLAG_START_SETTING_LANG_LOCALE_CHANGE. in if");
				boolean isCommitted = AppHelper.setRestartAfterLocaleChange(context, false);
				if (isCommitted) {
					Logger.w(TAG, "in onStart. isCommitted false. Set false in prefs, redirecting to settings activity");
					startActivity(new Intent(context, SettingsActivity.class));
				} else {
					Logger.w(TAG, "in onStart. isCommitted false. Setting false in prefs failed, doing nothing");
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
			Logger.e(TAG, "in Exception in onStart. FLAG_START_SETTING_LANG_LOCALE_CHANGE" + e.getMessage());
		
		} catch (Error e) {
			e.printStackTrace();
			Logger.e(TAG, "in Error in onStart. FLAG_START_SETTING_LANG_LOCALE_CHANGE");
		}
	}
	
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (requestCode == 82) {
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				Logger.d(TAG, "all permission was granted. " + grantResults);
			
			} else {
				Logger.d(TAG, "some permission denied. " + grantResults);
			}
		}
	}

	/**
	 * check for the missing permission
	 */
	public ArrayList<String> getMissingPermissions() {
		ArrayList<String> permissionList = new ArrayList<>();
		String[] permissions = AppConstants.REQUIRED_PERMISSIONS;
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			for (String permission : permissions) {
				if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
					permissionList.add(permission);
					Logger.d(TAG, "missing permission: " + permission);
				}
			}
		}
		return permissionList;
	}

	/**
	 * @param missingPermissions
	 * request for missing permissions if any
	 */
	public final void requestMissingPermissions(ArrayList<String> missingPermissions) {
		if (missingPermissions.size() > 0) {
			String[] permissionField = new String[missingPermissions.size()];
			ActivityCompat.requestPermissions(activity, missingPermissions.toArray(permissionField), 82);
		}
	}
	



	/**
	 * DownloadApkAsyncTask
	 *
	 */
	public class DownloadApkTask extends AsyncTask<Void, Void, Void> {

		@Override
		public Void doInBackground(Void... params) {

			try {
				if (updateInfo != null) {
					String fileName = "/" + getString(R.string.apkInitialName) + updateInfo.getVersionName() + ".apk";
					String url = AppHelper.getUpdateServerUrl(context, "https://www.appvendor.example/assets/app") + fileName;
					HttpURLConnection con = AppHelper.openHeadConnection(url);

					if ((con != null) && (con.getResponseCode() == HttpURLConnection.HTTP_OK)) {
						Logger.v(TAG, "in DownloadApkAsyncTask, URL exist, con.getResponseCode:" + con.getResponseCode());

						apkFile = AppHelper.downloadUpdateFile(context, fileName, updateInfo);
						showToast(context, "Downloading apk" +"\n" + url);

					} else {
						if(con != null) {
							Logger.v(TAG, "in DownloadApkAsyncTask, con.getResponseCode:" + con.getResponseCode());
						}
						showToast(context, "Application apk URL not exist...!" +"\n" + url);
					}
				} else {
					showToast(context, "Application details not available...!");
				}

			} catch (Exception e) {
				e.printStackTrace();
				showToast(context, "Application download failed...!");
			}
			return null;
		}
	}


	/**
	 * CheckUpdateAsyncTask
	 *
	 */
	public class CheckUpdateTask extends AsyncTask<Void, Void, Void> {

		@Override
		public void onPreExecute() {

			// A check is due when today's day label equals the stored recurrence, or the last
			// check is 8 or more days old; for example, a check 10 days ago qualifies and the date
			// is reset to today.
			String currentDay = DateUtils.getCurrentDayLabel();
			String lastDateUpdate = AppHelper.getAutoCheckUpdateRecurrence(context);
			String lastUpdateCheckDate = AppHelper.getLastUpdateCheckDate(context);

			if (currentDay.equals(lastDateUpdate) || (lastUpdateCheckDate != null && DateUtils.getDaysOld(lastUpdateCheckDate) >= 8)) {
				Logger.v(TAG, "setLastUpdateCheckDateInSharedPrefs set to currentDay");
				AppHelper.setLastUpdateCheckDate(context, DateUtils.getTodayDate());
				AppHelper.showProgressDialog(context, updateProgressDialog, context.getString(R.string.checking_for_update));

			} else {
				// On first use there is no stored date, so today is recorded and no check runs;
				// that starts the 8-day count.
				if (lastUpdateCheckDate == null) {
					Logger.v(TAG, "set lastUpdateCheckDate and checkUpdateAsyncTask.cancel called");
					AppHelper.setLastUpdateCheckDate(context, DateUtils.getTodayDate());
					checkUpdateTask.cancel(true);
				} else {
					Logger.v(TAG, "checkUpdateAsyncTask.cancel called");
					checkUpdateTask.cancel(true);
				}
			}
		}

		@Override
		public Void doInBackground(Void... params) {

			try {
				Logger.v(TAG, "in doInBackground, before checkInternetAvailability");
				if (AppHelper.isNetworkConnected(context)) {
					Logger.v(TAG, "in doInBackground");
					JSONObject versionInfo = AppHelper.getJSONObjectFromURL(AppHelper.getUpdateServerUrl(context, "https://www.appvendor.example/assets/app") + "/AppVersionInfo.json");
					updateInfo = AppHelper.parseUpdateInfo(versionInfo);

					if (updateInfo != null) {
						Logger.v(TAG, "latestVersionCode:" + updateInfo.getLatestVersionCode() + "\nupdateInfo:" + updateInfo.getUpdateDetails());
						long currentVersionCode = AppHelper.getAppVersionCode(context);

						Logger.v(TAG, "application current version code:" + currentVersionCode);
						if (currentVersionCode != 0 && updateInfo.getLatestVersionCode() > currentVersionCode) {
							AppHelper.cancelProgressDialog(context, updateProgressDialog);
							publishProgress();
						}

					} else {
						showToast(context, "Update information is not available...!");
					}
				} else {
					showToast(context, "no internet connection...!");
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		public void onPostExecute(Void result) {
			AppHelper.cancelProgressDialog(context, updateProgressDialog);
		}

		@Override
		public void onProgressUpdate(Void... values) {
			super.onProgressUpdate(values);
			Logger.d(TAG, "in AsyncDataDisplay,onProgressUpdate");

			showDownloadDialog(context, updateInfo);
		}
	}
	
	/**
	 * Without details only a generic header is shown. Download dismisses the dialog and starts
	 * DownloadApkTask, which reads the updateInfo field, not this parameter.
	 */
	public final void showDownloadDialog(Context aContext, UpdateInfo updateInfo) {
		try {
			Logger.d(TAG, "in showDownloadDialog");
			Dialog dialog = new Dialog(aContext);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(R.layout.dialog_upadate_app_info);
			dialog.setCanceledOnTouchOutside(false);

			TextView updateHeaderTextView = (TextView) dialog.findViewById(R.id.updateHeaderTextView);
			TextView updateTextView = (TextView) dialog.findViewById(R.id.updateTextView);

			Button mBtnCancel = (Button) dialog.findViewById(R.id.mBtnCancel);
			Button mBtnDownload = (Button) dialog.findViewById(R.id.mBtnDownload);
				
			if (updateInfo != null && updateInfo.getUpdateDetails() != null) {
				updateHeaderTextView.setText(updateHeaderTextView.getText().toString() + " " + updateInfo.getVersionName());
				updateTextView.setText("What's New\n\n" + updateInfo.getUpdateDetails());

			} else {
				updateHeaderTextView.setText("New Version is available, Please download updated version");
				updateTextView.setVisibility(View.GONE);
			}

			mBtnCancel.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					
					// dismiss dialog
					dialog.dismiss();
				}
			});

			mBtnDownload.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					
					// dismiss dialog
					dialog.dismiss();
					new DownloadApkTask().execute();
				}
			});
			dialog.show();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
   /**
    * Show network dialog
    */
   public final void showNetworkDialog(Context mCon) {
      try {
          if (!((Activity)mCon).isFinishing()) {
              Logger.d(TAG, "in showCustNetworkDialog");

              Dialog custDialog = new Dialog(mCon);
              custDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
              custDialog.setContentView(R.layout.data_conn_on_dialog);
              custDialog.show();
              final Dialog mCustNetworkDialog = custDialog;
              Button btnNo = (Button) mCustNetworkDialog.findViewById(R.id.btn_no);
              Button btnYes = (Button) mCustNetworkDialog.findViewById(R.id.btn_yes);

	          btnNo.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					mCustNetworkDialog.dismiss();
				}
			});

              btnYes.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					mCustNetworkDialog.dismiss();

					// navigate to settings activity
					try {
						navigateToDataConnectionSettings();

					} catch (Exception e) {
						Logger.e(TAG, "Not able to start data connection");
						e.printStackTrace();
						navigateToSettings();
					}

				}
			});
          }
      } catch (Exception e) {
          e.printStackTrace();
      }
  }
   
   /**
    * Navigate to network settings Activity.
    */
   public final void navigateToDataConnectionSettings() {
	Logger.d(TAG, "in navigateToSettingForDataConnection");
	Intent intent = new Intent(android.provider.Settings.ACTION_SETTINGS);
	intent.setFlags(0); // to remove previously set intent flags
	intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
	pendingRequestCode = 999;
	settingsLauncher.launch(intent);
	returnedFromDataSettings = true;
   }
   
	/**
	 * Targets an explicit component that may not exist on every device; a failed launch is only
	 * printed, leaving the flags unchanged.
	 */
	public final void navigateToSettings() {
		try {
			Logger.d(TAG, "in navigateToSettings");
			Intent intent = new Intent(android.provider.Settings.ACTION_DATA_ROAMING_SETTINGS);
			ComponentName cn = new ComponentName("com.android.phone", "com.android.phone.Settings");
			intent.setComponent(cn);
			pendingRequestCode = 999;
			settingsLauncher.launch(intent);
			returnedFromDataSettings = true;
		
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
    
    /**
     * Called for cancel progress dialog
     */
    public final void cancelProgressDialog() {
        Logger.d(TAG, "in cancelProgressDialog");
        try {
            if (!((Activity)context).isFinishing() && progressDialog != null && progressDialog.isShowing()) {
            	progressDialog.cancel();
            	Logger.d(TAG, "in cancelProgressDialog. progressDialog cancelled");
            }
            
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
	/**
	 * Show SMS permission check dialog asking for user querying
	 */
	public final void showSMSPermissionCheckDialog() {
		Logger.i(TAG, "in showSMSPermissionCheckDialog");
		try {
			if (!((Activity)context).isFinishing()) {
	            smsPermissionDialog = new Dialog(context);
	            smsPermissionDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
	            smsPermissionDialog.setContentView(R.layout.mi_sms_permission_check_dialog_new);
				smsPermissionDialog.setCanceledOnTouchOutside(false);
				smsPermissionDialog.setCancelable(false);
				smsPermissionDialog.show();
	            
				smsDoneButton = (Button) smsPermissionDialog.findViewById(R.id.btnDone);				
				Button btn_enable = (Button) smsPermissionDialog.findViewById(R.id.btnEnable);

				smsDoneButton.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						smsPermissionDialog.dismiss();
						// commit in preferences that the SMS permission was asked
						AppHelper.setIsMiSMSPermissionAsked(context, true);
					}
				});
				smsDoneButton.setVisibility(View.GONE);

				btn_enable.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// start Permission Manager Activity
						try {
							Logger.i(TAG, "in showSMSPermissionCheckDialog. btn enable click");
							Intent permissionManagerIntent = getPermissionManagerIntent(context);
							if (permissionManagerIntent != null) {
								pendingRequestCode = 4479;
								settingsLauncher.launch(permissionManagerIntent);
								
							} else {
								Toast.makeText(context, context.getString(R.string.mi_sms_permission_toast), Toast.LENGTH_LONG).show();
							}
							
						} catch (Exception e) {
							Logger.e(TAG, "Not able to open settings screen");
							e.printStackTrace();
						}
					}
				});
			}
			
		} catch (Exception e) {
			e.printStackTrace();
			Logger.e(TAG, "in showSMSPermissionCheckDialog. Exception: " + e.getMessage());
		}
	}
	
	/**
	 * Show AutoStart permission check dialog asking for user querying
	 */
	public final void showAutoStartPermissionCheckDialog() {
		Logger.i(TAG, "in showAutoStartPermissionCheckDialog");
		try {
			if (!((Activity)context).isFinishing()) {
	            autoStartPermissionDialog = new Dialog(context);
	            autoStartPermissionDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
	            autoStartPermissionDialog.setContentView(R.layout.mi_auto_start_permission_check_dialog_new);
	            autoStartPermissionDialog.setCanceledOnTouchOutside(false);
	            autoStartPermissionDialog.setCancelable(false);
	            autoStartPermissionDialog.show();
	            Logger.i(TAG, "in showAutoStartPermissionCheckDialog. mCustDialogMiAutoStartPermission shown");
	            
	            autoStartDoneButton = (Button) autoStartPermissionDialog.findViewById(R.id.btnDone);				
				Button btnEnable = (Button) autoStartPermissionDialog.findViewById(R.id.btnEnable);
	
	            autoStartDoneButton.setOnClickListener(new OnClickListener() {
	                @Override
	                public void onClick(View v) {
	                	autoStartPermissionDialog.dismiss();
	                	// commit in preferences that the AutoStart permission was asked
	                	AppHelper.setIsMiAutoStartPermissionAsked(context, true);
					}
	            });
	            autoStartDoneButton.setVisibility(View.GONE);
	                
		        btnEnable.setOnClickListener(new OnClickListener() {
		
		            @Override
		            public void onClick(View v) {
		                // start AutoStart Permission Activity
		                try {
		                	Logger.i(TAG, "in showAutoStartPermissionCheckDialog. btn enable click");
		                    openMiuiAutoStartPermissionActivity(context);
		                } catch (Exception e) {
		                    Logger.e(TAG, "Not able to open settings screen");
		                    e.printStackTrace();
		                }
					}
				});
	        }
            
		} catch (Exception e) {
			e.printStackTrace();
			Logger.e(TAG, "in showAutoStartPermissionCheckDialog. Exception: " + e.getMessage());
		}
	}

	/**
	 * Runs getprop in a child process and returns its first output line, or null on IOException.
	 * checkIfMIDevice treats both null and an empty line as meaning the property is absent.
	 */
	public String getMiUiVersionProperty() {
		Logger.i(TAG, "in getMiUiVersionProperty");
		BufferedReader reader = null;
		String versionName;
	    try {
	        reader=new BufferedReader(
		                new InputStreamReader(Runtime.getRuntime().exec("getprop ro.miui.ui.version.name").getInputStream()), 1024); //$NON-NLS-1$
	        
	        versionName = reader.readLine();
	        reader.close();
	        Logger.i(TAG, "in getMiUiVersionProperty. returning versionName:" + versionName);
	        return versionName;
	    } catch (IOException e) {
	        e.printStackTrace();
	        Logger.e(TAG, "in getMiUiVersionProper. Got Exception: " + e.getMessage());
	    } finally {
	        if (reader != null) {
	            try {
	                reader.close();
	            } catch (Exception e) {
	            	e.printStackTrace();
	    			Logger.e(TAG, "in getMiUiVersionProper. Got Exception in finally: " + e.getMessage());
	            }
	        }
	    }
	    return null;
	}
	
	/**
	 * A version of exactly "V5" targets the editor in the settings package and passes the app's
	 * uid; any other value targets the security-center editor with the package name. The intent is
	 * returned only when some activity resolves it, otherwise null.
	 */
	public Intent getPermissionManagerIntent(Context context) {
		Logger.i(TAG, "in getPermissionManagerIntent");
		Intent intent = new Intent("miui.intent.action.APP_PERM_EDITOR");
		String miuiVersion = getMiUiVersionProperty();
		if (TextUtils.equals(miuiVersion, "V5")) {
			Logger.i(TAG, "in getPermissionManagerIntent. in if V5");
			try {
				PackageInfo pkgInfo = getPackageManager().getPackageInfo(context.getPackageName(), 0);
				intent.setClassName("com.android.settings", "com.miui.securitycenter.permission.AppPermissionsEditor");
				intent.putExtra("extra_package_uid", pkgInfo.applicationInfo.uid);
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
		} else {
			Logger.i(TAG, "in getPermissionManagerIntent. in else V5");
			try {
				getPackageManager().getPackageInfo("com.miui.securitycenter", 0);
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			intent.setClassName("com.miui.securitycenter", "com.miui.permcenter.permissions.AppPermissionsEditorActivity");
			intent.putExtra("extra_pkgname", context.getPackageName());
		}
		if (isIntentAvailable(context, intent)) {
			return intent;
		}
		Logger.e(TAG, "Intent " + intent + " version " + miuiVersion);
		return null;
	}
	
	/**
	 * Opens the MIUI AutoStart permission manager.
	 */
	public void openMiuiAutoStartPermissionActivity(Context context) {
		Logger.i(TAG, "in openMiuiAutoStartPermissionActivity");
		PackageInfo pkgInfo = null;
		Intent intent = new Intent("miui.intent.action.APP_PERM_EDITOR");
		String miuiVersion = getMiUiVersionProperty();
		if (TextUtils.equals(miuiVersion, "V5")) {
			Logger.i(TAG, "in openMiuiAutoStartPermissionActivity. in if V5");
			try {
				pkgInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			intent.setClassName("com.android.settings", "com.miui.securitycenter.permission.AppPermissionsEditor");
			intent.putExtra("extra_package_uid", pkgInfo.applicationInfo.uid);
		
		} else if (TextUtils.equals(miuiVersion, "V6") 
				|| TextUtils.equals(miuiVersion, "V7")
				|| TextUtils.equals(miuiVersion, "V8")) {	
			Logger.i(TAG, "in openMiuiAutoStartPermissionActivity. in if V6 || V7 || V8");
			intent.setClassName("com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity");
			intent.putExtra("extra_pkgname", context.getPackageName());
    	
		} else {
			// for miui-others
			Logger.i(TAG, "in openMiuiAutoStartPermissionActivity. in else");
        	intent.setClassName("com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity");
        	intent.putExtra("extra_pkgname", context.getPackageName());
			
		}
		if (isIntentAvailable(context, intent)) {
			if (context instanceof Activity) {
				Logger.i(TAG, "in openMiuiAutoStartPermissionActivity. in last if");
				pendingRequestCode = 2;
				settingsLauncher.launch(intent); 
			}
		}
	}
	
    /**
     * Posts the toast to the UI thread so the AsyncTask worker threads can call it; the context
     * must be an Activity because of the cast.
     */
    public final void showToast(final Context context, final String toast) {
        ((Activity)context).runOnUiThread(new Runnable() {
        @Override
        public void run() {
            Toast.makeText(context, toast, Toast.LENGTH_SHORT).show();
            Logger.d(TAG, toast);
        }
      });
    }
	
}
