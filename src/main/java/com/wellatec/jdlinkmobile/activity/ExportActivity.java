/*
 * Lets the user pick tractors and combines from two lists, then exports each picked machine's
 * reports to an xls workbook built with Apache POI and hands the files to a mail app. The export
 * button first checks the write-storage permission. Once access is granted, ExportTask runs
 * exportSelectedTractors and then exportSelectedCombines off the UI thread; each writes its sheets
 * through the write... methods, which share cached cell styles and fonts held in fields. Each
 * finished file is renamed with dates from AppHelper.buildDateList and its Uri is collected in
 * exportedUris. onPostExecute passes these to shareExportedFiles, which moves the files into an
 * Exported subfolder two minutes later. Selection lives both in each Machine's selected flag and
 * in selectedTractors/selectedCombines, and the adapters keep the two in step.
 */
package com.wellatec.jdlinkmobile.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.wellatec.jdlinkmobile.R;

import app.database.AcreageDao;
import app.database.CombineAcreageDao;
import app.database.CombineAlertStore;
import app.database.CombineHarvestStore;
import app.database.CombineRepository;
import app.database.CombineWorkReportDao;
import app.database.EngineUtilizationReportDao;
import app.database.TractorAlertStore;
import app.database.TractorDataRepository;
import app.database.TractorRepository;
import app.database.TractorWorkStore;
import app.model.CombineAlert;
import app.model.HarvestReport;
import app.model.LocalizedStrings;
import app.model.Machine;
import app.util.AppHelper;
import app.util.AppHelper;
import app.util.DateUtils;
import app.util.Logger;
import app.util.ReportExporter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.Font;
import org.apache.poi.ss.usermodel.IndexedColors;
import org.apache.poi.ss.util.CellRangeAddress;

public class ExportActivity extends AppCompatActivity {
	public ListView tractorListView;
	public ListView combineListView;
	public ImageView exportButton;
	public TextView messageView;
	/**
	 * Set to this in onCreate, like activity, and used as both Context and Activity, so it must be
	 * assigned before initViews runs.
	 */
	public Context context;
	/**
	 * Every machine from the repositories, loaded once in initViews. Either list may be null,
	 * which the click handlers and showMachineLists check for separately.
	 */
	public ArrayList<Machine> tractors;
	public ArrayList<Machine> combines;
	/**
	 * The machines picked for export, which ExportTask iterates. They hold the same Machine
	 * objects as tractors/combines, which is what lets indexOf and removeAll find them.
	 */
	public ArrayList<Machine> selectedTractors;
	public ArrayList<Machine> selectedCombines;
	public TractorRepository tractorRepository;
	public CombineRepository combineRepository;
	/**
	 * Replaced by a fresh adapter each time select-all runs. Deselect-all and row clicks call
	 * notifyDataSetChanged on whichever adapter is current.
	 */
	public TractorAdapter tractorAdapter;
	public CombineAdapter combineAdapter;
	public Activity activity;

	public static final String TAG = ExportActivity.class.getSimpleName();
	public ProgressDialog progressDialog;
	/**
	 * Created on the UI thread in onCreate, so runnables posted to it, including the delayed move
	 * in shareExportedFiles, run on that thread.
	 */
	public Handler handler;

	/**
	 * Uris of the workbooks written by the current export. ExportTask.onPreExecute replaces the
	 * list and the background export loops fill it.
	 */
	public ArrayList<Uri> exportedUris = new ArrayList<Uri>();
	/**
	 * Set true when either export loop completes and not cleared anywhere in this class;
	 * onPostExecute uses it to show the message view.
	 */
	public boolean exportDone;


	/**
	 * Keyed by date string. The acreage writers read the cumulative-acre text and the acre-for-day
	 * number for each date from these maps. A missing key yields null: the combine writer then
	 * skips the number, while the tractor writer catches the resulting exception.
	 */
	public static HashMap<String,String> textValues=new HashMap<String,String>();
	public static HashMap<String,Double> numericValues=new HashMap<String,Double>();

	/**
	 * Built lazily by the style getters and reused for every cell of one workbook, so each kind of
	 * style is created once per file. plainStyle is static and so is shared by all instances of
	 * this activity.
	 */
	public static CellStyle plainStyle;
	public CellStyle yellowStyle;
	public CellStyle greenStyle;
	public CellStyle greyStyle;

	/**
	 * Bold 9-point fonts: greenFont is used only by the green title style, boldFont by the grey
	 * and yellow styles.
	 */
	public Font boldFont;
	public Font greenFont;

	/**
	 * Column and row captions read once in onCreate from string resources. Only stopTimeLabel is a
	 * fixed English string.
	 */
	public String cumuAcreLabel;
	public String acreForDayLabel;
	public String timeLabel;
	public String srNoLabel;
	public String engOnOffLabel;
	public String homeMeterLabel;
	public String threshingLabel;
	public String startTimeLabel;
	public String stopTimeLabel;
	public String areaLabel;
	public String clockHoursLabel;
	public String engineHrLabel;
	public String rpmBandLabel;
	public String dailyLabel;
	public String cumulativeLabel;
	public String alertTypeLabel;
	public String statusLabel;
	public String dataNotPresentLabel;



	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.export_layout);
		context = this;
		activity = this;
		handler = new Handler();
		// initViews reads context for repositories, dialogs and adapters, so context must be
		// assigned first.
		initViews();
		// getExportDirPath builds the export path from the context ReportExporter keeps.
		ReportExporter.getInstance(getApplicationContext());

		// Captions are copied into fields so the background sheet writers read plain strings
		// instead of going back to the resources.
		cumuAcreLabel = context.getString(R.string.cumu_acre);
		acreForDayLabel = context.getString(R.string.acre_for_d_day);
		timeLabel = context.getString(R.string.time_label);
		srNoLabel = context.getString(R.string.sr_no);
		engOnOffLabel = context.getString(R.string.eng_on_off);
		homeMeterLabel = context.getString(R.string.home_meter_value);
		threshingLabel = context.getString(R.string.threshing_hours);
		startTimeLabel = context.getString(R.string.start_time);
		stopTimeLabel ="Stop Time";
		areaLabel = context.getString(R.string.area_label);
		clockHoursLabel = context.getString(R.string.clock_hours);
		engineHrLabel = context.getString(R.string.engine_hr_label);
		rpmBandLabel = context.getString(R.string.rpm_band);
		dailyLabel = context.getString(R.string.daily_label);
		cumulativeLabel = context.getString(R.string.cumulative_label);
		alertTypeLabel = context.getString(R.string.alert_type);
		statusLabel = context.getString(R.string.status_label);
		dataNotPresentLabel = context.getString(R.string.data_not_present);

	}

	/**
	 * Loads both machine lists, shows them and wires the select-all, deselect-all and export
	 * clicks. Called from onCreate after context and handler are set, since the repositories,
	 * dialog and adapters all need context.
	 */
	public final void initViews() {
		selectedCombines = new ArrayList<Machine>();
		selectedTractors = new ArrayList<Machine>();
		// The themed progress dialog is built once here; showProgressDialog and
		// cancelProgressDialog reuse the same instance for every export.
		progressDialog = new ProgressDialog(new ContextThemeWrapper(context, R.style.Theme_AppCompat_Dialog));
		tractorRepository = TractorRepository.getInstance(context);
		combineRepository = CombineRepository.getInstance(context);
		// getAll may return null; each list is guarded separately below and in showMachineLists.
		tractors = tractorRepository.getAll();
		combines = combineRepository.getAll();
		messageView = (TextView) findViewById(R.id.mTvMsgExportBottom);
		tractorListView = (ListView) findViewById(R.id.mListViewExportTractor);
		combineListView = (ListView) findViewById(R.id.mListViewExportCombine);
		exportButton = (ImageView) findViewById(R.id.mIvExport);
		TextView selectAllTractorTextView = (TextView) findViewById(R.id.mTvSelectAllTractor);
		TextView deselectAllTractorTextView = (TextView) findViewById(R.id.mTvDeselectAllTractor);

		setTitle(getResources().getString(R.string.export_label));
		showMachineLists();
		// Although the view is named for tractors, this handler selects every tractor and every
		// combine. It clears each selection list before refilling it, so a machine is never added
		// twice, and it builds new adapters so the rows redraw checked.
		selectAllTractorTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Logger.i(TAG, "in onClick mTvSelectAllTractor");
				if (tractors != null) {
					selectedTractors.clear();
					for (Machine tpts : tractors) {
						// The Machine objects are shared with the adapters, so setting the flag is
						// what makes the rows draw checked.
						tpts.setSelected(true);
						selectedTractors.add(tpts);
						Logger.i(TAG, "in onClick mTvSelectAllTractor. " + tpts.isSelected());
					}
					if (!tractors.isEmpty()) {
						Logger.i(TAG, "in onClick mTvSelectAllTractor.get(0) " + tractors.get(0).isSelected());
					}
					tractorAdapter = new TractorAdapter(context, tractors);
					tractorListView.setAdapter(tractorAdapter);
				} else {
					Logger.w(TAG, "mListTractors null");
				}
				if (combines != null) {
					selectedCombines.clear();
					for (Machine mTS : combines) {
						mTS.setSelected(true);
						selectedCombines.add(mTS);
						Logger.i(TAG, "in onClick mTvSelectAllCombine. " + mTS.isSelected());
					}
					if (!combines.isEmpty()) {
						Logger.i(TAG, "in onClick mTvSelectAllCombine.get(0) " + combines.get(0).isSelected());
					}
					combineAdapter = new CombineAdapter(context, combines);
					combineListView.setAdapter(combineAdapter);
				} else {
					Logger.w(TAG, "mListCombines null");
				}

			}
		});
		// Clears the flags and selections of both lists. It uses the current adapters, which
		// showMachineLists has already set whenever the matching list is non-null.
		deselectAllTractorTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Logger.i(TAG, "in onClick mTvDeselectAllTractor");
				if (tractors != null) {
					for (Machine tractor : tractors) {
						tractor.setSelected(false);
					}
					// selectedTractors only ever holds members of tractors, so this leaves it
					// empty.
					selectedTractors.removeAll(tractors);
					tractorAdapter.notifyDataSetChanged();

				} else {
					Logger.w(TAG, "mListTractors null");
				}
				if (combines != null) {
					for (Machine combine : combines) {
						combine.setSelected(false);
					}
					selectedCombines.removeAll(combines);
					combineAdapter.notifyDataSetChanged();
				} else {
					Logger.w(TAG, "mListCombines null");
				}
			}
		});
		exportButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Logger.i(TAG, "in mIvExport click. Export button clicked");
				messageView.setText("");
				// At least one machine of either kind must be picked. The permission check then
				// starts the export at once, or after the user grants access.
				if ((selectedCombines != null && selectedCombines.size() >= 1)
						|| (selectedTractors != null && selectedTractors.size() >= 1)) {
					checkStoragePermission();
				} else {
					Toast.makeText(context, context.getString(R.string.select_machines_to_export), Toast.LENGTH_SHORT)
							.show();
				}
				// Only warns. It runs whatever the selection result was and neither blocks nor
				// delays the export started above.
				if (!AppHelper.isNetworkConnected(context)) {
					Toast.makeText(context, context.getString(R.string.data_connection_not_enabled), Toast.LENGTH_SHORT)
							.show();
				}
			}
		});
	}

	/**
	 * Moves each shared workbook into the Exported subfolder of the export directory. Each file is
	 * found by joining the Uri's last path segment to the export directory, which works for both
	 * FileProvider and file Uris as long as that segment is the file name.
	 */
	public final void moveFilesToExported(ArrayList<Uri> urisToMove) {
		Logger.i(TAG, "in moveFliesToExported");
		try {
			// The export path is concatenated with no separator, so getExportDirPath must end in a
			// separator for Exported to be a child folder; the export loops build their file paths
			// the same way.
			String exportedFolderPath = ReportExporter.getExportDirPath() + "Exported";
			File exportedFolder = new File(exportedFolderPath);
			if (!exportedFolder.exists()) {
				boolean result = exportedFolder.mkdirs();
				Logger.i(TAG, exportedFolderPath + " not present, creation result: " + result);
			}
			for (Uri uri : urisToMove) {
				File fileToExport = new File(ReportExporter.getExportDirPath(), uri.getLastPathSegment());
				String fileName = fileToExport.getName();
				File renameFile = new File(exportedFolder, fileName);
				Logger.i(TAG, "in moveFliesToExported. renameFile:" + renameFile);
				// renameTo returns false, for example when the target already exists or lies on
				// another file system; the result is only logged.
				boolean result = fileToExport.renameTo(renameFile);

				Logger.i(TAG, "in moveFliesToExported. moving " + fileToExport.getPath() + " " + result);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Request code 95 must match the value checked in onRequestPermissionsResult, or a grant would
	 * not start the export.
	 */
	public final void requestWriteStoragePermission() {
		// The result is delivered to onRequestPermissionsResult().
		ActivityCompat.requestPermissions(activity, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, 95);

	}

	/**
	 * Sends every Uri in filesToReturn as attachments of one ACTION_SEND_MULTIPLE intent, shows
	 * the done message and schedules the files to be moved two minutes later. Called from
	 * onPostExecute, so it runs on the UI thread. An empty list still sends the intent.
	 */
	public final void shareExportedFiles(ArrayList<Uri> filesToReturn) {
		Intent emailIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
		// From API 24 the Uris are FileProvider content Uris, so the receiving app needs the read
		// grant. setFlags replaces any flags already on the intent.
		if (Build.VERSION.SDK_INT >= 24) {
			emailIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		}
		emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Exporting Entry telematics data as xls");
		emailIntent.putExtra(Intent.EXTRA_TEXT, "PFA below is the Entry telematics' data in xls form");
		emailIntent.setType("text/plain");
		emailIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, filesToReturn);
		try {
			startActivity(emailIntent);
			// Move the shared files aside once the mail client has had time to read them.
			new Thread(new Runnable() {
				@Override
				public void run() {
					// The thread only posts to handler, which belongs to the UI thread, so the
					// move itself runs there after 120000 ms, that is two minutes.
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							// This call captures the list object it was given. onPreExecute
							// assigns a new exportedUris instead of clearing the old one, so a
							// second export within two minutes does not change which files this
							// call moves.
							moveFilesToExported(filesToReturn);
						}
					}, 120000);
				}
			}).start();
			try {
				// runOnUiThread runs the Runnable immediately when already on the UI thread, as it
				// is when called from onPostExecute.
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						messageView.setText(context.getString(R.string.data_exported));
						messageView.setVisibility(View.VISIBLE);
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
			}

		} catch (ActivityNotFoundException ex) {
			// Thrown when no installed app handles the intent. No move is scheduled in that case,
			// so the files stay in the export directory.
			ex.printStackTrace();
			Logger.e(TAG, "" + ex.getLocalizedMessage());
			try {
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(context, context.getString(R.string.no_mail_client), Toast.LENGTH_SHORT).show();
						messageView.setText(context.getString(R.string.no_mail_client));
						messageView.setVisibility(View.VISIBLE);
					}
				});

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Attaches a new adapter to each list that loaded. The toast appears only when both lists are
	 * null; an empty but non-null list shows no toast.
	 */
	public void showMachineLists() {

		if (tractors != null) {
			tractorAdapter = new TractorAdapter(context, tractors);
			tractorListView.setAdapter(tractorAdapter);
		} else {
			Logger.w(TAG, "in showMachineLists. mListCombines null");
		}
		if (combines != null) {
			combineAdapter = new CombineAdapter(context, combines);
			combineListView.setAdapter(combineAdapter);
		} else {
			Logger.w(TAG, "in showMachineLists. mListCombines null");
		}
		if (tractors == null && combines == null) {
			Logger.w(TAG, "in showMachineLists. both empty so toasting error message");
			Toast.makeText(context, context.getString(R.string.no_machine_message), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Each row shows a tractor's name and a check box that mirrors its selected flag. Tapping the
	 * row toggles both the flag and the tractor's membership in selectedTractors.
	 */
	public class TractorAdapter extends BaseAdapter {
		public Context context;
		public ArrayList<Machine> tractors;
		public LayoutInflater inflater;

		public TractorAdapter(Context context, ArrayList<Machine> tractors) {
			this.context = context;
			this.tractors = tractors;
			this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public Machine getItem(int i) {
			return tractors.get(i);
		}

		@Override
		public long getItemId(int i) {
			// Positions double as ids, so an item's id changes if the list order changes.
			return i;
		}

		@Override
		public int getCount() {
			return tractors.size();
		}

		@Override
		public View getView(final int position, View view, ViewGroup viewGroup) {
			Logger.i(TAG, "in getView");
			// A fresh row is inflated on every call and the recycled view is not used, so no
			// checkbox state carries over between positions.
			View viewHolder = inflater.inflate(R.layout.list_row_export, viewGroup, false);
			TextView nameTextView = (TextView) viewHolder.findViewById(R.id.tvMachineName);
			nameTextView.setText(tractors.get(position).getName());
			final CheckBox checkBox = (CheckBox) viewHolder.findViewById(R.id.mCBExport);
			if (tractors.get(position).isSelected()) {
				checkBox.setChecked(true);
			} else {
				checkBox.setChecked(false);
			}
			RelativeLayout relativeLayout = (RelativeLayout) viewHolder.findViewById(R.id.mRlExportListItem);
			// The listener sits on the row layout, not on the check box, and the box's current
			// state decides which way the toggle goes.
			relativeLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						if (checkBox.isChecked()) {
							// Removing by index needs the machine to be in selectedTractors. A -1
							// from indexOf makes remove throw, and the catch then leaves the flag
							// and the box as they were.
							int removePosition = selectedTractors.indexOf(tractors.get(position));
							Logger.i(TAG, "in onCheckedChanged else. removing @position:" + removePosition);
							selectedTractors.remove(removePosition);
							tractors.get(position).setSelected(false);
							checkBox.setChecked(false);
							// notifyDataSetChanged redraws rows from the flags, so the flag must
							// be updated before this call.
							tractorAdapter.notifyDataSetChanged();
						} else {
							selectedTractors.add(tractors.get(position));
							tractors.get(position).setSelected(true);
							checkBox.setChecked(true);
							tractorAdapter.notifyDataSetChanged();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			return viewHolder;
		}
	}

	/**
	 * Same row behaviour as TractorAdapter, applied to combines, keeping each combine's flag in
	 * step with selectedCombines.
	 */
	public class CombineAdapter extends BaseAdapter {
		public Context context;
		public ArrayList<Machine> combines;
		public LayoutInflater inflater;

		public CombineAdapter(Context context, ArrayList<Machine> tractors) {
			this.context = context;
			this.combines = tractors;
			this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public Machine getItem(int i) {
			return combines.get(i);
		}

		@Override
		public long getItemId(int i) {
			return i;
		}

		@Override
		public int getCount() {
			return combines.size();
		}

		@Override
		public View getView(final int position, View view, ViewGroup viewGroup) {
			Logger.i(TAG, "in getView");
			View viewHolder = inflater.inflate(R.layout.list_row_export, viewGroup, false);
			TextView nameTextView = (TextView) viewHolder.findViewById(R.id.tvMachineName);
			nameTextView.setText(combines.get(position).getName());
			final CheckBox checkBox = (CheckBox) viewHolder.findViewById(R.id.mCBExport);
			if (combines.get(position).isSelected()) {
				checkBox.setChecked(true);
			} else {
				checkBox.setChecked(false);
			}
			RelativeLayout relativeLayout = (RelativeLayout) viewHolder.findViewById(R.id.mRlExportListItem);
			relativeLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						if (checkBox.isChecked()) {
							int removePosition = selectedCombines.indexOf(combines.get(position));
							Logger.i(TAG, "in onCheckedChanged else. removing @position:" + removePosition);
							selectedCombines.remove(removePosition);
							combines.get(position).setSelected(false);
							checkBox.setChecked(false);
							combineAdapter.notifyDataSetChanged();
						} else {
							selectedCombineTAdd(position);
							checkBox.setChecked(true);
							combineAdapter.notifyDataSetChanged();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				// Adds the combine to selectedCombines and sets its flag: the same two steps the
				// tractor adapter performs inline.
				private void selectedCombineTAdd(final int position) {
					selectedCombines.add(combines.get(position));
					combines.get(position).setSelected(true);
				}
			});
			return viewHolder;
		}
	}

	/**
	 * Shows the shared dialog only if the activity is not finishing and the dialog is not already
	 * showing, so a repeated call during an export does nothing.
	 */
	public final void showProgressDialog() {
		Logger.i(TAG, "in showProgressDialog");
		try {
			if (!((Activity) context).isFinishing()) {
				if (progressDialog != null && !progressDialog.isShowing()) {
					progressDialog.setProgress(0);
					progressDialog.setMessage(context.getString(R.string.progress_dialog_title));
					// The user can cancel the dialog with back. No listener is set, so this only
					// hides the dialog and ExportTask keeps running.
					progressDialog.setCancelable(true);
					progressDialog.setCanceledOnTouchOutside(false);
					progressDialog.setTitle(context.getString(R.string.progress_dialog_title));
					progressDialog.show();
					Logger.i(TAG, "in showProgressDialog. mProgressDialog shown");
					progressDialog.setProgress(0);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Explains the storage request in a custom dialog. The btn_no_require_permission button
	 * dismisses the dialog and asks for the permission again; btn_yes_require_permission dismisses
	 * it and finishes the activity.
	 */
	public final void showPermissionRationale() {
		Logger.i(TAG, "in showRequirePermissionPopUp");
		try {
			if (!((Activity) context).isFinishing()) {
				Logger.i(TAG, "in showRequirePermissionPopUp. showing dialog");
				final Dialog dialog = new Dialog(context);
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialog.setContentView(R.layout.require_permission_dialog);
				TextView text = (TextView) dialog.findViewById(R.id.tv_dialog_message);
				text.setText(context.getString(R.string.require_external_storage_permission_text));
				dialog.show();
				Button declineButton = (Button) dialog.findViewById(R.id.btn_no_require_permission);
				Button acceptButton = (Button) dialog.findViewById(R.id.btn_yes_require_permission);
				declineButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						Logger.i(TAG, "in showRequirePermissionPopUp. Dialog YES clicked");
						dialog.dismiss();
						requestWriteStoragePermission();

					}
				});
				acceptButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						Logger.i(TAG, "in showRequirePermissionPopUp. Dialog NO clicked");
						dialog.dismiss();
						finish();
					}
				});
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Skipped while the activity is finishing; in that case onDestroy cancels a dialog that is
	 * still showing.
	 */
	public final void cancelProgressDialog() {
		Logger.i(TAG, "in cancelProgressDialog");
		try {
			if (!((Activity) context).isFinishing()) {
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.cancel();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Starts the export at once if write access is already held. Otherwise it shows the rationale
	 * dialog when the platform says one is due, or requests the permission directly. After a
	 * grant, both paths reach startExportTask through onRequestPermissionsResult.
	 */
	public final void checkStoragePermission() {
		Logger.i(TAG, "in checkStoragePermission");
		int permissionStateCheck = ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		if (permissionStateCheck == PackageManager.PERMISSION_GRANTED) {
			startExportTask();
		} else {
			if (ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
				Logger.i(TAG, "in checkWRITE_EXTERNAL_STORAGEPermission. in shouldShowRequestPermissionRationale");
				showPermissionRationale();

			} else {
				// Storage permissions have not yet been granted. Request them directly.
				Logger.i(TAG, "in checkWRITE_EXTERNAL_STORAGEPermission. else shouldShowRequestPermissionRationale");
				requestWriteStoragePermission();

			}

		}

	}

	/**
	 * Each call runs a new ExportTask. onPreExecute disables the export button, so further taps
	 * are ignored until onPostExecute enables it again.
	 */
	public final void startExportTask() {
		Logger.i(TAG, "in continueStorage");
		try {
			// Hides the previous result message; onPostExecute or shareExportedFiles show it
			// again.
			messageView.setVisibility(View.INVISIBLE);
			new ExportTask().execute();
		} catch (Exception e) {
			e.printStackTrace();
			Logger.e(TAG, "Exception in exportSelectedTractors: " + e.getLocalizedMessage());
		}
	}

	@Override
	public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
		// Only request code 95 is handled. An empty grantResults array, which the platform
		// delivers when the request is interrupted, counts as a denial and finishes the activity,
		// just as an explicit denial does.
		if (requestCode == 95) {
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				Logger.i(TAG, "WRITE_EXTERNAL_STORAGE permission was granted");
				startExportTask();
			} else {
				Logger.w(TAG,
						"WRITE_EXTERNAL_STORAGE permission denied. in else in onRequestPermissionsResult. Finishing activity");
				finish();
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cancels a still-showing dialog so it does not outlive the window. Any running ExportTask
		// keeps going.
		try {
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.cancel();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Runs both export loops on a background thread, then shares the result and restores the UI on
	 * the main thread.
	 */
	public class ExportTask extends AsyncTask<Void, Void, Void> {

		public ExportTask() {
		}

		@Override
		public void onPreExecute() {
			super.onPreExecute();
			// A new list rather than clear(), so a move still pending from an earlier share keeps
			// its own list.
			exportedUris = new ArrayList<Uri>();
			exportButton.setEnabled(false);
			showProgressDialog();
		}

		@Override
		public Void doInBackground(Void... URLs) {
			try {
				exportSelectedTractors();
				exportSelectedCombines();
			} catch (Exception e) {
				Logger.d(TAG, "in doInBackground in AsyncExportData");
				e.printStackTrace();
			} catch (Error e) {
				Logger.e(TAG, "in Error in doInBackground in AsyncExportData. Exception:" + e.getLocalizedMessage());
				e.printStackTrace();
			} catch (Throwable e) {
				Logger.e(TAG,
						"in Throwable in doInBackground in AsyncExportData. Exception:" + e.getLocalizedMessage());
				e.printStackTrace();
			}

			return null;
		}

		@Override
		public void onPostExecute(Void feed) {
			super.onPostExecute(feed);
			// Shares whatever Uris were collected, even if an export stopped partway. The progress
			// dialog is cancelled after startActivity has returned.
			shareExportedFiles(exportedUris);
			cancelProgressDialog();
			exportButton.setEnabled(true);
			if(exportDone){
				messageView.setVisibility(View.VISIBLE);
			}

		}
	}

	/**
	 * For each selected tractor, opens or creates a workbook with four sheets and appends one
	 * block per date for alerts, engine utilization, work and acreage. It then writes the workbook
	 * back, renames the file with dates and records its Uri. Runs on the ExportTask thread. Each
	 * sheet is filled in its own try, so one failing query leaves the other sheets in the file.
	 */
	public final void exportSelectedTractors() {
		Logger.i(TAG, "in exportSelectedTractors");
		HSSFWorkbook wb;
		HSSFSheet alertsSheet;
		HSSFSheet engineUtilizationSheet;
		HSSFSheet workReportSheet;
		HSSFSheet acreageReportSheet;
		LocalizedStrings tractorAlerts = new LocalizedStrings();
		// Every writer walks this same date array, and its first and last entries also go into the
		// file name.
		String datesList[] = AppHelper.buildDateList();
		try {
			for (Machine machine : selectedTractors) {
				// findMachineFileName returns the name of an earlier file for this machine, or
				// null. A non-null name, together with an existing file, means the workbook is
				// reopened and appended to instead of being rebuilt.
				String existingMachineFileName = ReportExporter.findMachineFileName(machine.getName());
				String fileDeleteExportNamePath = null;
				if (existingMachineFileName == null) {
					Logger.d(TAG, "in " + "exportSelectedTractors" + ". in if existingName == null");
					// On a first export the file is named after the machine, for example T1.xls in
					// the export directory; it gets its dated name further down.
					fileDeleteExportNamePath = ReportExporter.getExportDirPath() + machine.getName() + ".xls";
				} else {
					Logger.d(TAG, "in " + "exportSelectedTractors" + ". in else of existingName == null");
					fileDeleteExportNamePath = ReportExporter.getExportDirPath() + existingMachineFileName;
				}
				Logger.d(TAG, "in " + "exportSelectedTractors" + ". fileDeleteExportNamePath: " + fileDeleteExportNamePath);

				File fileDeleteExport = new File(fileDeleteExportNamePath);
				boolean fileExists;
				// Three cases: a found name whose file exists is reused; a plain machine-name file
				// that exists without a found name is deleted and recreated empty; anything else
				// just gets its folders and an empty file created.
				if (fileDeleteExport.exists() && existingMachineFileName != null) {
					fileExists = true;
					Logger.d(TAG, "in " + "exportSelectedTractors" + ". in if. fileExists made true");
				} else {
					fileExists = false;
					if (fileDeleteExport.exists() && existingMachineFileName == null) {
						Logger.w(TAG, "in " + "exportSelectedTractors"
								+ ". in second if. fileExists but not proper. So deleting first");
						// delete, mkdirs and createNewFile run for their side effects and their
						// results are only logged, so an empty file is meant to exist at the path
						// before the workbook is written.
						Logger.d(TAG, "in " + "exportSelectedTractors" + ". deleteFile: " + fileDeleteExport.delete());
						Logger.d(TAG, "in " + "exportSelectedTractors"
								+ ". in else. fileDeleteExport.getParentFile().mkdirs(): "
								+ fileDeleteExport.getParentFile().mkdirs());
						Logger.d(TAG, "in " + "exportSelectedTractors" + ". fileDeleteExport.createNewFile(): "
								+ fileDeleteExport.createNewFile());
					} else {
						Logger.d(TAG, "in " + "exportSelectedTractors"
								+ ". in else. fileDeleteExport.getParentFile().mkdirs(): "
								+ fileDeleteExport.getParentFile().mkdirs());
						Logger.d(TAG, "in " + "exportSelectedTractors" + ". fileDeleteExport.createNewFile(): "
								+ fileDeleteExport.createNewFile());
					}
				}
				Logger.d(TAG, "in " + "exportSelectedTractors" + ". fileDeleteExport.getPath(): "
						+ fileDeleteExport.getPath());
				if (fileExists) {
					Logger.d(TAG, "in " + "exportSelectedTractors" + ". in if(fileExists)");
					try {
						// If reading fails, for example because the file is empty or not a valid
						// xls, the file is deleted and recreated and a blank four-sheet workbook
						// is used instead.
						FileInputStream fis = new FileInputStream(fileDeleteExport);
						wb = new HSSFWorkbook(fis);
						// getSheet returns null when no sheet has that exact name; the tractor
						// writers use the sheet they are given, while the combine writers create a
						// missing one.
						alertsSheet = wb.getSheet("Alerts");
						engineUtilizationSheet = wb.getSheet("Engine Utilization");
						workReportSheet = wb.getSheet("Work Report");
						acreageReportSheet = wb.getSheet("Acreage Report");
					} catch (Exception e) {
						e.printStackTrace();
						Logger.e(TAG, "Exception in " + "exportSelectedTractors" + " " + e.getMessage());
						Logger.d(TAG, "in " + "exportSelectedTractors" + ". deleteFile: " + fileDeleteExport.delete());
						Logger.d(TAG, "in " + "exportSelectedTractors"
								+ ". in else. fileDeleteExport.getParentFile().mkdirs(): "
								+ fileDeleteExport.getParentFile().mkdirs());
						Logger.d(TAG, "in " + "exportSelectedTractors" + ". fileDeleteExport.createNewFile(): "
								+ fileDeleteExport.createNewFile());
						wb = new HSSFWorkbook();
						alertsSheet = wb.createSheet("Alerts");
						engineUtilizationSheet = wb.createSheet("Engine Utilization");
						workReportSheet = wb.createSheet("Work Report");
						acreageReportSheet = wb.createSheet("Acreage Report");

					}
				} else {
					Logger.d(TAG, "in " + "exportSelectedTractors" + ". in else of if(fileExists)");
					wb = new HSSFWorkbook();
					alertsSheet = wb.createSheet("Alerts");
					engineUtilizationSheet = wb.createSheet("Engine Utilization");
					workReportSheet = wb.createSheet("Work Report");
					acreageReportSheet = wb.createSheet("Acreage Report");

				}
				try {
					HashMap<String, String> alertNames = new HashMap<String, String>();
					// Builds the localized display name for each alert key and passes the map to
					// the alert query.
					for (String key : LocalizedStrings.ALERT_TYPES) {
						alertNames.put(key, tractorAlerts.getAlertLabel(context, key));
					}
					// Alerts for all dates come back in one map from date string to rows, and the
					// writer looks up each date from dateList in it.
					writeAlertsForTractor(wb, alertsSheet,
							TractorAlertStore.getInstance(context).getAlertsForMachine(machine, alertNames, datesList),
							datesList);
				} catch (Exception e) {
					e.printStackTrace();
					Logger.e(TAG, "Exception for Alerts: " + e.getMessage());
				} catch (Throwable e) {
					e.printStackTrace();
					Logger.e(TAG, "Throwable in exportSelectedTractors: " + e.getLocalizedMessage());
				}
				try {
					writeEngineUtilForTractor(wb, engineUtilizationSheet,
							TractorDataRepository.getInstance(context).getReportsByDates(machine, datesList),
							datesList);
				} catch (Exception e) {
					e.printStackTrace();
					Logger.e(TAG, "Exception for Alerts: " + e.getMessage());
				} catch (Throwable e) {
					e.printStackTrace();
					Logger.e(TAG, "Throwable in exportSelectedTractors: " + e.getLocalizedMessage());
				}
				try {
					writeWorkReportForTractor(wb, workReportSheet,
							TractorWorkStore.getInstance(context).getWorkReports(machine, datesList), datesList);
				} catch (Exception e) {
					e.printStackTrace();
					Logger.e(TAG, "Exception for Alerts: " + e.getMessage());
				} catch (Throwable e) {
					e.printStackTrace();
					Logger.e(TAG, "Throwable in exportSelectedTractors: " + e.getMessage());
				}
				try {
					writeAcreageForTractor(wb, acreageReportSheet,
							AcreageDao.getInstance(context).getAcreageForMachine(machine, datesList), datesList);
				} catch (Exception e) {
					e.printStackTrace();
					Logger.e(TAG, "Exception for Alerts: " + e.getMessage());
				} catch (Throwable e) {
					e.printStackTrace();
					Logger.e(TAG, "Throwable in exportSelectedTractors: " + e.getLocalizedMessage());
				}

				// The whole workbook, earlier rows plus the new blocks, overwrites the file at the
				// current path before it is renamed.
				FileOutputStream fileOut = new FileOutputStream(fileDeleteExport);
				wb.write(fileOut);
				fileOut.close();
				String formatFileName;
				// Worked example with first date A and last date B: a new T1.xls becomes
				// T1_A_B.xls, while a reused T1_X_Y.xls gains only the first date and becomes
				// T1_X_Y_A.xls. replace removes every ".xls" in the path, not only the extension.
				if (fileExists) {
					formatFileName = fileDeleteExportNamePath.replace(".xls", "") + "_" + datesList[0] + ".xls";
					File renameFile = new File(formatFileName);
					boolean result = fileDeleteExport.renameTo(renameFile);
					Logger.i(TAG, "in exportSelectedTractors" + " in if(fileExists). " + formatFileName + " rename "
							+ result);
				} else {
					formatFileName = fileDeleteExportNamePath.replace(".xls", "") + "_" + datesList[0] + "_"
							+ datesList[datesList.length - 1] + ".xls";
					File renameFile = new File(formatFileName);
					boolean result = fileDeleteExport.renameTo(renameFile);
					Logger.i(TAG,
							"in " + "exportSelectedTractors" + " in else(fileExists). " + formatFileName + " rename "
									+ result);
				}

				Logger.i(TAG, formatFileName + " excel file has been generated");
				Uri defaultPathUri;
				// From API 24 the Uri comes from the FileProvider registered under the package
				// name plus .provider, whose paths must cover the export directory or
				// getUriForFile throws IllegalArgumentException.
				if (Build.VERSION.SDK_INT >= 24) {
					defaultPathUri = FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName() + ".provider",
									new File(formatFileName));
				} else {
					// When targeting API 24 or later, passing a file Uri to another app throws
					// FileUriExposedException, which is why this plain form is used only on older
					// versions.
					defaultPathUri = Uri.fromFile(new File(formatFileName));
				}
				if (defaultPathUri != null) {
					exportedUris.add(defaultPathUri);
				}
				// Cached styles and fonts belong to this workbook; drop them before the next one.
				greenStyle = yellowStyle = greyStyle = plainStyle = null;
				greenFont = boldFont = null;
			}
			// Reached only when every selected tractor was processed without an exception escaping
			// the per-sheet catches.
			exportDone = true;
		} catch (Exception e) {
			e.printStackTrace();
			Logger.e(TAG, "Exception in exportSelectedTractors: " + e.getMessage());
		} catch (ExceptionInInitializerError e) {
			Logger.e(TAG, "in catch ExceptionInInitializerError");
			e.printStackTrace();
		} catch (Error e) {
			Logger.e(TAG, "in catch Error");
			e.printStackTrace();
		} catch (Throwable e) {
			Logger.e(TAG, "in catch Throwable");
			e.printStackTrace();
		}

	}

	/**
	 * Same pipeline as exportSelectedTractors for each selected combine, with a fifth Harvest
	 * Report sheet and the combine stores and DAOs as data sources. The combine writers create any
	 * sheet that a reopened workbook lacks.
	 */
	public final void exportSelectedCombines() {
		Logger.i(TAG, "in exportSelectedCombines");
		HSSFWorkbook wb;
		HSSFSheet alertsSheet;
		HSSFSheet engineUtilizationSheet;
		HSSFSheet workReportSheet;
		HSSFSheet acreageReportSheet;
		HSSFSheet harvestReportSheet;
		CombineAlert combineAlerts = new CombineAlert();
		String datesList[] = AppHelper.buildDateList();
		try {
			for (Machine machine : selectedCombines) {
				String existingMachineFileName = ReportExporter.findMachineFileName(machine.getName());
				String fileDeleteExportNamePath = null;
				if (existingMachineFileName == null) {
					Logger.d(TAG, "in " + "exportSelectedCombines" + ". in if existingName == null");
					fileDeleteExportNamePath = ReportExporter.getExportDirPath() + machine.getName() + ".xls";
				} else {
					Logger.d(TAG, "in " + "exportSelectedCombines" + ". in else of existingName == null");
					fileDeleteExportNamePath = ReportExporter.getExportDirPath() + existingMachineFileName;
				}
				Logger.d(TAG, "in " + "exportSelectedCombines" + ". fileDeleteExportNamePath: " + fileDeleteExportNamePath);

				File fileDeleteExport = new File(fileDeleteExportNamePath);
				boolean fileExists;
				if (fileDeleteExport.exists() && existingMachineFileName != null) {
					fileExists = true;
					Logger.d(TAG, "in " + "exportSelectedCombines" + ". in if. fileExists made true");

				} else {
					fileExists = false;
					if (fileDeleteExport.exists() && existingMachineFileName == null) {
						Logger.w(TAG, "in " + "exportSelectedCombines"
								+ ". in second if. fileExists but not proper. So deleting first");
						Logger.d(TAG, "in " + "exportSelectedCombines" + ". deleteFile: " + fileDeleteExport.delete());
						Logger.d(TAG, "in " + "exportSelectedCombines"
								+ ". in else. fileDeleteExport.getParentFile().mkdirs(): "
								+ fileDeleteExport.getParentFile().mkdirs());
						Logger.d(TAG, "in " + "exportSelectedCombines" + ". fileDeleteExport.createNewFile(): "
								+ fileDeleteExport.createNewFile());
					} else {
						Logger.d(TAG, "in " + "exportSelectedCombines"
								+ ". in else. fileDeleteExport.getParentFile().mkdirs(): "
								+ fileDeleteExport.getParentFile().mkdirs());
						Logger.d(TAG, "in " + "exportSelectedCombines" + ". fileDeleteExport.createNewFile(): "
								+ fileDeleteExport.createNewFile());
					}
				}
				Logger.d(TAG, "in " + "exportSelectedCombines" + ". fileDeleteExport.getPath(): "
						+ fileDeleteExport.getPath());
				if (fileExists) {
					Logger.d(TAG, "in " + "exportSelectedCombines" + ". in if(fileExists)");
					try {
						FileInputStream fis = new FileInputStream(fileDeleteExport);
						wb = new HSSFWorkbook(fis);
						alertsSheet = wb.getSheet("Alerts");
						engineUtilizationSheet = wb.getSheet("Engine Utilization");
						workReportSheet = wb.getSheet("Work Report");
						acreageReportSheet = wb.getSheet("Acreage Report");
						// Each getSheet that returns null here is created by the matching writer
						// under the same name.
						harvestReportSheet = wb.getSheet("Harvest Report");

					} catch (Exception e) {
						e.printStackTrace();
						Logger.e(TAG, "Exception in " + "exportSelectedCombines" + " " + e.getMessage());
						Logger.d(TAG, "in " + "exportSelectedCombines" + ". deleteFile: " + fileDeleteExport.delete());
						Logger.d(TAG, "in " + "exportSelectedCombines"
								+ ". in else. fileDeleteExport.getParentFile().mkdirs(): "
								+ fileDeleteExport.getParentFile().mkdirs());
						Logger.d(TAG, "in " + "exportSelectedCombines" + ". fileDeleteExport.createNewFile(): "
								+ fileDeleteExport.createNewFile());

						wb = new HSSFWorkbook();
						alertsSheet = wb.createSheet("Alerts");
						engineUtilizationSheet = wb.createSheet("Engine Utilization");
						workReportSheet = wb.createSheet("Work Report");
						acreageReportSheet = wb.createSheet("Acreage Report");
						harvestReportSheet= wb.createSheet("Harvest Report");
					}
				} else {
					Logger.d(TAG, "in " + "exportSelectedCombines" + ". in else of if(fileExists)");
					wb = new HSSFWorkbook();
					alertsSheet = wb.createSheet("Alerts");
					engineUtilizationSheet = wb.createSheet("Engine Utilization");
					workReportSheet = wb.createSheet("Work Report");
					acreageReportSheet = wb.createSheet("Acreage Report");
					harvestReportSheet= wb.createSheet("Harvest Report");

				}
				try {
					HashMap<String, String> alertNames = new HashMap<String, String>();
					// CombineAlert supplies both the alert keys and their display labels for this
					// query.
					for (String key : CombineAlert.ALERT_TYPES) {
						alertNames.put(key, combineAlerts.getAlertLabel(context, key));
					}
					writeAlertsForCombine(wb, alertsSheet,
							CombineAlertStore.getInstance(context).getAlertsForMachine(machine, alertNames, datesList),
							datesList);
				} catch (Exception e) {
					e.printStackTrace();
					Logger.e(TAG, "Exception for Alerts: " + e.getMessage());
				} catch (Throwable e) {
					e.printStackTrace();
					Logger.e(TAG, "Throwable in exportSelectedCombines: " + e.getLocalizedMessage());
				}
				try {
					writeEngineUtilForCombine(wb, engineUtilizationSheet,
							EngineUtilizationReportDao.getInstance(context).getReportsByDates(machine, datesList),
							datesList);
				} catch (Exception e) {
					e.printStackTrace();
					Logger.e(TAG, "Exception for Alerts: " + e.getMessage());
				} catch (Throwable e) {
					e.printStackTrace();
					Logger.e(TAG, "Throwable in exportSelectedCombines: " + e.getLocalizedMessage());
				}
				try {
					writeWorkReportForCombine(wb, workReportSheet,
							CombineWorkReportDao.getInstance(context).getWorkReports(machine, datesList), datesList);
				} catch (Exception e) {
					e.printStackTrace();
					Logger.e(TAG, "Exception for Alerts: " + e.getMessage());
				} catch (Throwable e) {
					e.printStackTrace();
					Logger.e(TAG, "Throwable in exportSelectedCombines: " + e.getLocalizedMessage());
				}
				try {
					writeAcreageForCombine(wb, acreageReportSheet,
							CombineAcreageDao.getInstance(context).getAcreageForMachine(machine, datesList), datesList);
				} catch (Exception e) {
					e.printStackTrace();
					Logger.e(TAG, "Exception for Alerts: " + e.getMessage());
				} catch (Throwable e) {
					e.printStackTrace();
					Logger.e(TAG, "Throwable in exportSelectedCombines: " + e.getLocalizedMessage());
				}
				try {
					// The harvest query returns one HarvestReport per date instead of row arrays,
					// so it goes through the summary writers.
					writeHarvestForCombine(wb, harvestReportSheet,
							CombineHarvestStore.getInstance(context).getHarvestReports(machine, datesList), datesList);
				} catch (Exception e) {
					e.printStackTrace();
					Logger.e(TAG, "Exception for Alerts: " + e.getMessage());
				} catch (Throwable e) {
					e.printStackTrace();
					Logger.e(TAG, "Throwable in exportSelectedCombines: " + e.getLocalizedMessage());
				}
				FileOutputStream fileOut = new FileOutputStream(fileDeleteExport);
				wb.write(fileOut);
				fileOut.close();
				String formatFileName;
				if (fileExists) {
					formatFileName = fileDeleteExportNamePath.replace(".xls", "") + "_" + datesList[0] + ".xls";
					File renameFile = new File(formatFileName);
					boolean result = fileDeleteExport.renameTo(renameFile);
					Logger.i(TAG, "in " + "exportSelectedTractors" + " in if(fileExists). " + formatFileName + " rename "
							+ result);
				} else {
					formatFileName = fileDeleteExportNamePath.replace(".xls", "") + "_" + datesList[0] + "_"
							+ datesList[datesList.length - 1] + ".xls";
					File renameFile = new File(formatFileName);
					boolean result = fileDeleteExport.renameTo(renameFile);
					Logger.i(TAG,
							"in " + "exportSelectedCombines" + " in else(fileExists). " + formatFileName + " rename "
									+ result);
				}

				Logger.i(TAG, formatFileName + " excel file has been generated");
				Uri defaultPathUri;
				if (Build.VERSION.SDK_INT >= 24) {
					defaultPathUri = FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName() + ".provider",
									new File(formatFileName));
				} else {
					defaultPathUri = Uri.fromFile(new File(formatFileName));
				}
				if (defaultPathUri != null) {
					exportedUris.add(defaultPathUri);
				}
				// Cached styles and fonts belong to this workbook; drop them before the next one.
				greenStyle = yellowStyle = greyStyle = plainStyle = null;
				greenFont = boldFont = null;
			}
			exportDone = true;

		} catch (Exception e) {
			e.printStackTrace();
			Logger.e(TAG, "Exception in exportSelectedCombines: " + e.getLocalizedMessage());
		} catch (ExceptionInInitializerError e) {
			Logger.e(TAG, "in catch ExceptionInInitializerError");
			e.printStackTrace();
		} catch (Error e) {
			Logger.e(TAG, "in catch Error");
			e.printStackTrace();
		} catch (Throwable e) {
			Logger.e(TAG, "in catch Throwable");
			e.printStackTrace();
		}

	}

	/**
	 * Bordered data-cell style with alignment 2, which is POI's center alignment. It is created
	 * once per workbook and cached in the static plainStyle.
	 */
	public final CellStyle getPlainCellStyle(final HSSFWorkbook wb) {
		if (plainStyle == null) {
			plainStyle = createBaseStyle(wb);
			plainStyle.setAlignment((short) 2);
		}
		return plainStyle;
	}

	/**
	 * Grey bold caption style. It creates boldFont if no other getter has done so yet, so the font
	 * is shared with the yellow style.
	 */
	public final CellStyle getGreyHeaderStyle(final HSSFWorkbook wb) {
		if (greyStyle == null) {
			if (boldFont == null) {
				boldFont = wb.createFont();
				boldFont.setBoldweight(Font.BOLDWEIGHT_BOLD);
				boldFont.setFontHeightInPoints((short) 9);
			}
			greyStyle = createBaseStyle(wb);
			greyStyle.setAlignment((short) 2);
			greyStyle.setFillForegroundColor(IndexedColors.GREY_25_PERCENT.getIndex());
			// Fill pattern 1 is POI's solid foreground fill; without a fill pattern the foreground
			// color would not show.
			greyStyle.setFillPattern((short) 1);
			greyStyle.setFont(boldFont);
		}
		return greyStyle;
	}

	/**
	 * Builds yellowStyle together with boldFont when boldFont is still null; otherwise it returns
	 * the cached yellowStyle field as it stands.
	 */
	public final CellStyle getYellowLabelStyle(final HSSFWorkbook wb) {
		if (boldFont == null) {
			boldFont = wb.createFont();
			boldFont.setBoldweight(Font.BOLDWEIGHT_BOLD);
			boldFont.setFontHeightInPoints((short) 9);
			yellowStyle = createBaseStyle(wb);
			yellowStyle.setAlignment((short) 2);
			yellowStyle.setFillForegroundColor(IndexedColors.YELLOW.getIndex());
			yellowStyle.setFillPattern((short) 1);
			yellowStyle.setFont(boldFont);
		}
		return yellowStyle;
	}

	/**
	 * Green bold style with its own font, used for date title rows and the acreage caption cells.
	 */
	public final CellStyle getGreenTitleStyle(final HSSFWorkbook wb) {
		if (greenStyle == null) {
			if (greenFont == null) {
				greenFont = wb.createFont();
				greenFont.setBoldweight(Font.BOLDWEIGHT_BOLD);
				greenFont.setFontHeightInPoints((short) 9);
			}
			greenStyle = createBaseStyle(wb);
			greenStyle.setAlignment((short) 2);
			greenStyle.setFillForegroundColor(IndexedColors.GREEN.getIndex());
			greenStyle.setFillPattern((short) 1);
			greenStyle.setFont(greenFont);
		}
		return greenStyle;
	}

	/**
	 * Each style starts from this base: border style 1, POI's thin border, in black on all four
	 * sides. Callers add alignment, fill and font. Static because it needs only the workbook
	 * passed in.
	 */
	public static CellStyle createBaseStyle(final HSSFWorkbook wb) {
		CellStyle style = wb.createCellStyle();
		style.setBorderRight((short) 1);
		style.setRightBorderColor(IndexedColors.BLACK.getIndex());
		style.setBorderBottom((short) 1);
		style.setBottomBorderColor(IndexedColors.BLACK.getIndex());
		style.setBorderLeft((short) 1);
		style.setLeftBorderColor(IndexedColors.BLACK.getIndex());
		style.setBorderTop((short) 1);
		style.setTopBorderColor(IndexedColors.BLACK.getIndex());
		return style;
	}

	/**
	 * Appends one block per date to the alerts sheet: a merged green date title, a yellow caption
	 * row, then one plain row per alert or a merged not-present row. Starting from getLastRowNum
	 * means repeated exports add blocks below earlier ones instead of overwriting them.
	 */
	public final void writeAlertsForTractor(final HSSFWorkbook wb, HSSFSheet sheet, HashMap<String, String[][]> alertsMap,
			final String[] dateList) {
		// getLastRowNum is zero-based and also 0 on an empty sheet, so on a fresh sheet the first
		// title lands on row 2 after the two increments. Each later block is preceded by one empty
		// row.
		int startRow = sheet.getLastRowNum();
		for (String date : dateList) {
			String[][] alertData = alertsMap.get(date);
			Logger.i(TAG, " in createAlertXlsForMachine. date: " + date);
			String[] labels = TractorAlertStore.COLUMN_NAMES;
			startRow += 1;
			startRow += 1;
			try {
				HSSFRow row = sheet.createRow(startRow);
				HSSFCell cell = row.createCell(0);
				for (int index = 1; index < labels.length; index++) {
					row.createCell(index).setCellStyle(getGreenTitleStyle(wb));
				}
				cell.setCellStyle(getGreenTitleStyle(wb));
				cell.setCellValue(DateUtils.formatDateMonthName(date));
				// The title is merged over columns 0 through labels.length, the same span as the
				// labels.length + 1 caption cells written below.
				sheet.addMergedRegion(new CellRangeAddress(startRow, startRow, 0, labels.length));
				startRow += 1;
				HSSFRow row2 = sheet.createRow(startRow);
				// The caption count follows TractorAlertStore.COLUMN_NAMES plus one, but only
				// columns 0 to 4 receive text; any further column gets only the yellow style.
				for (int index = 0; index < labels.length + 1; index++) {
					HSSFCell labelCell = row2.createCell(index);
					switch (index) {
					case 0:
						labelCell.setCellValue(srNoLabel);
						break;
					case 1:
						labelCell.setCellValue(alertTypeLabel);// alertType
						break;
					case 2:
						labelCell.setCellValue(timeLabel);// time
						break;
					case 3:
						labelCell.setCellValue(homeMeterLabel);
						break;
					case 4:
						labelCell.setCellValue(statusLabel);// status
						break;
					}
					labelCell.setCellStyle(getYellowHeaderStyle(wb));
				}
				if (alertData != null) {
					for (String[] rowEntryData : alertData) {
						startRow += 1;
						HSSFRow row3 = sheet.createRow(startRow);
						// Each data row is written as strings, one cell per array entry, so row
						// width follows the query's arrays rather than the caption row.
						for (int index = 0; index < rowEntryData.length; index++) {
							HSSFCell cell2 = row3.createCell(index);
							cell2.setCellValue(rowEntryData[index]);
							cell2.setCellStyle(getPlainCellStyle(wb));
						}
					}
				} else {
					Logger.w(TAG, "data not present for " + date);
					startRow += 1;
					HSSFRow row3 = sheet.createRow(startRow);
					HSSFCell cell2 = row3.createCell(0);
					for (int index = 1; index < labels.length; index++) {
						row3.createCell(index).setCellStyle(getPlainCellStyle(wb));
					}
					cell2.setCellValue(dataNotPresentLabel);
					cell2.setCellStyle(getPlainCellStyle(wb));
					sheet.addMergedRegion(new CellRangeAddress(startRow, startRow, 0, labels.length));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Same body as getYellowLabelStyle. Both fill the same yellowStyle and boldFont fields, so
	 * within one workbook they return the same style.
	 */
	public final CellStyle getYellowHeaderStyle(final HSSFWorkbook wb) {
		if (boldFont == null) {
			boldFont = wb.createFont();
			boldFont.setBoldweight(Font.BOLDWEIGHT_BOLD);
			boldFont.setFontHeightInPoints((short) 9);
			yellowStyle = createBaseStyle(wb);
			yellowStyle.setAlignment((short) 2);
			yellowStyle.setFillForegroundColor(IndexedColors.YELLOW.getIndex());
			yellowStyle.setFillPattern((short) 1);
			yellowStyle.setFont(boldFont);
		}
		return yellowStyle;
	}

	/**
	 * Combine version of the alert block with a fixed five-column layout: the title is merged over
	 * columns 0 to 4, followed by five captions. A sheet missing from a reopened workbook is
	 * created first, and the parameter then refers to it.
	 */
	public final void writeAlertsForCombine(final HSSFWorkbook wb, HSSFSheet sheet, HashMap<String, String[][]> alertsMap,
			final String[] dateList) {
		if (sheet == null) {
			Logger.e(TAG, "in createAlertXlsForCombine. Alerts sheet absent, so creating");
			sheet = wb.createSheet("Alerts");
		}
		int startRow = sheet.getLastRowNum();
		for (String date : dateList) {
			String[][] alertData = alertsMap.get(date);
			startRow += 1;
			startRow += 1;
			try {
				HSSFRow row = sheet.createRow(startRow);
				HSSFCell cell = row.createCell(0);
				for (int index = 1; index < 4; index++) {
					row.createCell(index).setCellStyle(getGreenTitleStyle(wb));
				}
				cell.setCellStyle(getGreenTitleStyle(wb));
				cell.setCellValue(DateUtils.formatDateMonthName(date));
				sheet.addMergedRegion(new CellRangeAddress(startRow, startRow, 0, 4));
				startRow += 1;
				HSSFRow row2 = sheet.createRow(startRow);
				for (int index = 0; index < 5; index++) {
					HSSFCell labelCell = row2.createCell(index);
					switch (index) {
					case 0:
						labelCell.setCellValue(srNoLabel);
						break;
					case 1:
						labelCell.setCellValue(alertTypeLabel);// alertType
						break;
					case 2:
						labelCell.setCellValue(timeLabel);// time
						break;
					case 3:
						labelCell.setCellValue(homeMeterLabel);
						break;
					case 4:
						labelCell.setCellValue(statusLabel);// status
						break;
					}
					labelCell.setCellStyle(getYellowLabelStyle(wb));
				}
				if (alertData != null) {
					for (String[] rowEntryData : alertData) {
						startRow += 1;
						HSSFRow row3 = sheet.createRow(startRow);
						for (int index = 0; index < rowEntryData.length; index++) {
							HSSFCell cell2 = row3.createCell(index);
							cell2.setCellValue(rowEntryData[index]);
							cell2.setCellStyle(getPlainCellStyle(wb));
						}
					}
				} else {
					startRow += 1;
					HSSFRow row3 = sheet.createRow(startRow);
					HSSFCell cell2 = row3.createCell(0);
					for (int index = 1; index < 4; index++) {
						row3.createCell(index).setCellStyle(getPlainCellStyle(wb));
					}
					cell2.setCellValue(dataNotPresentLabel);
					cell2.setCellStyle(getPlainCellStyle(wb));
					sheet.addMergedRegion(new CellRangeAddress(startRow, startRow, 0, 4));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Writes five rows starting at startRow: Wait, Harvesting, Maneuvering, Transport and a total
	 * row. It returns the index of the last row written. The getters' values are parsed as doubles
	 * for the totals, so a non-numeric value throws NumberFormatException, the total row stops
	 * partway and the caller's catch ends that date.
	 */
	public int writeHoursSummary(final HSSFWorkbook wb, HSSFSheet sheet, int startRow,
			HarvestReport engineUtilizationReport) {
		CellStyle normalStyle = getPlainCellStyle(wb);
		HSSFRow row = sheet.createRow(startRow);
		HSSFCell cell = row.createCell(0);
		cell.setCellStyle(normalStyle);
		cell.setCellValue("Wait");
		cell = row.createCell(1);
		cell.setCellStyle(normalStyle);
		cell.setCellValue(engineUtilizationReport.getWaitHours());
		cell = row.createCell(2);
		cell.setCellStyle(normalStyle);
		// Wait has no distance, so both of its distance columns hold "---".
		cell.setCellValue("---");
		cell = row.createCell(3);
		cell.setCellStyle(normalStyle);
		cell.setCellValue(engineUtilizationReport.getWaitTime());
		cell = row.createCell(4);
		cell.setCellStyle(normalStyle);
		cell.setCellValue("---");
		startRow += 1;
		row = sheet.createRow(startRow);
		cell = row.createCell(0);
		cell.setCellStyle(normalStyle);
		cell.setCellValue("Harvesting");
		cell = row.createCell(1);
		cell.setCellStyle(normalStyle);
		cell.setCellValue(engineUtilizationReport.getHarvestHours());
		cell = row.createCell(2);
		cell.setCellStyle(normalStyle);
		cell.setCellValue(engineUtilizationReport.getHarvestDistance());
		cell = row.createCell(3);
		cell.setCellStyle(normalStyle);
		cell.setCellValue(engineUtilizationReport.getHarvestTime());
		cell = row.createCell(4);
		cell.setCellStyle(normalStyle);
		cell.setCellValue(engineUtilizationReport.getHarvestTotalDistance());
		startRow += 1;
		row = sheet.createRow(startRow);
		cell = row.createCell(0);
		cell.setCellStyle(normalStyle);
		cell.setCellValue("Maneuvering");
		cell = row.createCell(1);
		cell.setCellStyle(normalStyle);
		cell.setCellValue(engineUtilizationReport.getManuHours());
		cell = row.createCell(2);
		cell.setCellStyle(normalStyle);
		cell.setCellValue(engineUtilizationReport.getManuDistance());
		cell = row.createCell(3);
		cell.setCellStyle(normalStyle);
		cell.setCellValue(engineUtilizationReport.getManuTime());
		cell = row.createCell(4);
		cell.setCellStyle(normalStyle);
		cell.setCellValue(engineUtilizationReport.getManeuverTotalDistance());
		startRow += 1;
		row = sheet.createRow(startRow);
		cell = row.createCell(0);
		cell.setCellStyle(normalStyle);
		cell.setCellValue("Transport");
		cell = row.createCell(1);
		cell.setCellStyle(normalStyle);
		cell.setCellValue(engineUtilizationReport.getTransportHours());
		cell = row.createCell(2);
		cell.setCellStyle(normalStyle);
		cell.setCellValue(engineUtilizationReport.getTransportDistance());
		cell = row.createCell(3);
		cell.setCellStyle(normalStyle);
		cell.setCellValue(engineUtilizationReport.getTransportTime());
		cell = row.createCell(4);
		cell.setCellStyle(normalStyle);
		cell.setCellValue(engineUtilizationReport.getTransportTotalDistance());
		startRow += 1;
		row = sheet.createRow(startRow);
		cell = row.createCell(0);
		cell.setCellStyle(normalStyle);
		cell.setCellValue("Total Vehicle/Hour Distance");
		cell = row.createCell(1);
		cell.setCellStyle(normalStyle);
		// Column 1 sums all four hour values including Wait, e.g. 1.5 + 0.5 + 2 + 1 = 5.
		double totalTime = Double.parseDouble(engineUtilizationReport.getHarvestHours())
				+ Double.parseDouble(engineUtilizationReport.getManuHours())
				+ Double.parseDouble(engineUtilizationReport.getTransportHours())
				+ Double.parseDouble(engineUtilizationReport.getWaitHours());
		cell.setCellValue(totalTime);
		cell = row.createCell(2);
		cell.setCellStyle(normalStyle);
		// Column 2 sums only the three travel distances, since Wait has none, e.g. 3 + 1 + 6 = 10.
		double totalDistanceVHD = Double.parseDouble(engineUtilizationReport.getHarvestDistance())
				+ Double.parseDouble(engineUtilizationReport.getManuDistance())
				+ Double.parseDouble(engineUtilizationReport.getTransportDistance());
		cell.setCellValue(totalDistanceVHD);
		cell = row.createCell(3);
		cell.setCellStyle(normalStyle);
		// Column 3 sums the four time values, Wait included.
		double totalArea = Double.parseDouble(engineUtilizationReport.getHarvestTime())
				+ Double.parseDouble(engineUtilizationReport.getManuTime())
				+ Double.parseDouble(engineUtilizationReport.getTransportTime())
				+ Double.parseDouble(engineUtilizationReport.getWaitTime());
		cell.setCellValue(totalArea);
		cell = row.createCell(4);
		cell.setCellStyle(normalStyle);
		// This cell holds the plain sum of the three total distances, e.g. 6 + 4 + 20 = 30.
		double averageSpeedVHD = Double.parseDouble(engineUtilizationReport.getHarvestTotalDistance())
				+ Double.parseDouble(engineUtilizationReport.getManeuverTotalDistance())
				+ Double.parseDouble(engineUtilizationReport.getTransportTotalDistance());
		cell.setCellValue(averageSpeedVHD);
		// Returns the last row used, not the next free one, so callers add one before writing
		// further rows.
		return startRow;

	}

	/**
	 * Appends per date a green title over five columns, the Eng off Time caption row, and then
	 * either the harvest header with the hours summary or a merged not-present row. Each helper
	 * returns the row it wrote last, and the loop advances startRow by one before the next helper
	 * so blocks never overlap.
	 */
	public final void writeHarvestForCombine(final HSSFWorkbook wb, HSSFSheet sheet,
										HashMap<String, HarvestReport> harvestDataForDates, final String[] dateList) {
		if (sheet == null) {
			Logger.e(TAG, "in createHarvestReportXlsForCombine. Harvest Report sheet absent, so creating");
			sheet = wb.createSheet("Harvest Report");
		}
		int startRow = sheet.getLastRowNum();
		for (String date : dateList) {
			startRow += 1;
			startRow += 1;
			HarvestReport engineUtilizationReport = harvestDataForDates.get(date);
			try {
				// Row bookkeeping example: with the last row at 10, the title lands on 12, the
				// caption row on 13, the header on 14 and the summary on 15 to 19, so the next
				// date's title goes on 21.
				startRow = writeDateTitleRow(wb, sheet, startRow, 5, date);
				startRow += 1;
				startRow = writeEngOffHeader(wb, sheet, startRow);
				if (engineUtilizationReport != null) {
					startRow += 1;
					startRow = writeHarvestHeader(wb, sheet, startRow, engineUtilizationReport);
					startRow += 1;
					startRow = writeHoursSummary(wb, sheet, startRow, engineUtilizationReport);
				} else {
					startRow += 1;
					HSSFRow row = sheet.createRow(startRow);
					HSSFCell labelCell = row.createCell(0);
					for (int i = 1; i < 4; i++) {
						row.createCell(i).setCellStyle(getPlainCellStyle(wb));
					}
					labelCell.setCellValue(dataNotPresentLabel);
					labelCell.setCellStyle(getPlainCellStyle(wb));
					sheet.addMergedRegion(new CellRangeAddress(startRow, startRow, 0, 4));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Writes one caption row: a grey Eng off Time cell, then Today merged over columns 1 to 2 and
	 * Cumulative over 3 to 4. Both cells of each merge get the style so the borders cover the
	 * whole merged area. Returns startRow unchanged.
	 */
	public final int writeEngOffHeader(final HSSFWorkbook wb, HSSFSheet sheet, int startRow) {
		HSSFRow row = sheet.createRow(startRow);
		HSSFCell cell = row.createCell(0);
		cell.setCellValue("Eng off Time");
		cell.setCellStyle(getGreyHeaderStyle(wb));
		cell = row.createCell(1);
		cell.setCellStyle(getYellowLabelStyle(wb));
		HSSFCell cell2=row.createCell(2);
		cell2.setCellStyle(getYellowLabelStyle(wb));
		cell.setCellValue("Today");
		sheet.addMergedRegion(new CellRangeAddress(startRow, startRow, 1, 2));
		cell = row.createCell(3);
		cell2=row.createCell(4);
		cell.setCellStyle(getYellowLabelStyle(wb));
		cell2.setCellStyle(getYellowLabelStyle(wb));
		cell.setCellValue("Cumulative");
		sheet.addMergedRegion(new CellRangeAddress(startRow, startRow, 3, 4));
		return startRow;
	}

	/**
	 * Puts the engine-off hours from HarvestReport.getEngOffHours under the grey caption, followed
	 * by the four column captions for the summary rows beneath; returns startRow unchanged.
	 */
	public final int writeHarvestHeader(final HSSFWorkbook wb, HSSFSheet sheet, int startRow,
			HarvestReport engineUtilizationReport) {
		HSSFRow row = sheet.createRow(startRow);
		HSSFCell cell = row.createCell(0);
		cell.setCellStyle(getGreyHeaderStyle(wb));
		cell.setCellValue(HarvestReport.getEngOffHours(engineUtilizationReport));
		cell = row.createCell(1);
		cell.setCellStyle(getYellowLabelStyle(wb));
		cell.setCellValue("Today Time");
		cell = row.createCell(2);
		cell.setCellStyle(getYellowLabelStyle(wb));
		cell.setCellValue("Today Distance");
		cell = row.createCell(3);
		cell.setCellStyle(getYellowLabelStyle(wb));
		cell.setCellValue("Total Hour");
		cell = row.createCell(4);
		cell.setCellStyle(getYellowLabelStyle(wb));
		cell.setCellValue("Total Distance");
		return startRow;
	}

	/**
	 * Writes a green date title merged over columns 0 to totalColumns - 1 (e.g. 5 gives columns 0
	 * to 4) and styles every cell in that range. Returns startRow so the caller does the
	 * advancing.
	 */
	public final int writeDateTitleRow(final HSSFWorkbook wb, HSSFSheet sheet, int startRow, final int totalColumns, String date) {
		HSSFRow row = sheet.createRow(startRow);
		HSSFCell cell = row.createCell(0);
		for (int index = 1; index < totalColumns; index++) {
			row.createCell(index).setCellStyle(getGreenTitleStyle(wb));
		}
		cell.setCellStyle(getGreenTitleStyle(wb));
		cell.setCellValue(DateUtils.formatDateMonthName(date));
		sheet.addMergedRegion(new CellRangeAddress(startRow, startRow, 0, totalColumns - 1));
		return startRow;
	}

	/**
	 * Appends per date a six-column block: a green date title; a caption row with cumulative acres
	 * from textValues and acres for the day from numericValues; six yellow captions; then the
	 * acreage rows or a merged not-present row. A missing sheet is created first.
	 */
	public final void writeAcreageForCombine(final HSSFWorkbook wb, HSSFSheet sheet, HashMap<String, String[][]> acreageMap,
			final String[] dateList) {
		if (sheet == null) {
			Logger.e(TAG, "in createAcreRXlsForCombine. Acreage Report sheet absent, so creating");
			sheet = wb.createSheet("Acreage Report");
		}
		int startRow = sheet.getLastRowNum();
		for (String date : dateList) {
			String[][] acreageData = acreageMap.get(date);
			startRow += 1;
			startRow += 1;
			try {
				HSSFRow row = sheet.createRow(startRow);
				HSSFCell cell = row.createCell(0);
				for (int index = 1; index < 6; index++) {
					row.createCell(index).setCellStyle(getGreenTitleStyle(wb));
				}
				cell.setCellStyle(getGreenTitleStyle(wb));
				cell.setCellValue(DateUtils.formatDateMonthName(date));
				sheet.addMergedRegion(new CellRangeAddress(startRow, startRow, 0, 5));
				startRow += 1;
				HSSFRow row2 = sheet.createRow(startRow);
				HSSFCell greenTitleCell = row2.createCell(0);
				// Cell 1 is created to sit under the merge of columns 0 to 1, and nextCell is then
				// reused for columns 2 to 5.
				HSSFCell nextCell = row2.createCell(1);
				greenTitleCell.setCellStyle(getGreenTitleStyle(wb));
				greenTitleCell.setCellValue(cumuAcreLabel);
				sheet.addMergedRegion(new CellRangeAddress(startRow, startRow, 0, 1));
				nextCell = row2.createCell(2);
				nextCell.setCellValue(textValues.get(date));
				nextCell.setCellStyle(getYellowLabelStyle(wb));
				nextCell = row2.createCell(3);
				nextCell.setCellStyle(getGreenTitleStyle(wb));
				nextCell = row2.createCell(4);
				nextCell.setCellStyle(getGreenTitleStyle(wb));
				nextCell.setCellValue(acreForDayLabel);
				nextCell = row2.createCell(5);
				nextCell.setCellStyle(getYellowLabelStyle(wb));
				// A date missing from numericValues leaves the yellow cell empty and the block
				// carries on.
				if (numericValues.get(date) != null) {
					nextCell.setCellValue(numericValues.get(date).doubleValue());
				}
				startRow += 1;
				HSSFRow row3 = sheet.createRow(startRow);
				for (int index = 0; index < 6; index++) {
					HSSFCell labelCell = row3.createCell(index);
					switch (index) {
					case 0:
						labelCell.setCellValue(srNoLabel);
						break;
					case 1:
						labelCell.setCellValue(startTimeLabel);// start time
						break;
					case 2:
						labelCell.setCellValue(stopTimeLabel);// stop time
						break;
					case 3:
						labelCell.setCellValue(clockHoursLabel);
						break;
					case 4:
						labelCell.setCellValue(engineHrLabel);// engine hours
						break;
					case 5:
						labelCell.setCellValue(areaLabel);
						break;
					}
					labelCell.setCellStyle(getYellowLabelStyle(wb));
				}
				if (acreageData != null) {
					for (String[] rowEntryData : acreageData) {
						startRow += 1;
						HSSFRow row4 = sheet.createRow(startRow);
						for (int index = 0; index < rowEntryData.length; index++) {
							HSSFCell cell2 = row4.createCell(index);
							cell2.setCellValue(rowEntryData[index]);
							cell2.setCellStyle(getPlainCellStyle(wb));
						}
					}
				} else {
					startRow += 1;
					HSSFRow row4 = sheet.createRow(startRow);
					HSSFCell cell2 = row4.createCell(0);
					for (int index = 1; index < 6; index++) {
						row4.createCell(index).setCellStyle(getPlainCellStyle(wb));
					}
					cell2.setCellValue(dataNotPresentLabel);
					cell2.setCellStyle(getPlainCellStyle(wb));
					sheet.addMergedRegion(new CellRangeAddress(startRow, startRow, 0, 6));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Tractor acreage block with the same layout as the combine version but built with the yellow
	 * header getter. The sheet is used as passed, so it must not be null.
	 */
	public final void writeAcreageForTractor(final HSSFWorkbook wb, HSSFSheet sheet, HashMap<String, String[][]> acreageMap,
			final String[] dateList) {
		int startRow = sheet.getLastRowNum();
		for (String date : dateList) {
			String[][] acreageData = acreageMap.get(date);
			Logger.i(TAG, " in createAcreRXlsForMachine. date: " + date);
			startRow += 1;
			startRow += 1;
			try {
				HSSFRow row = sheet.createRow(startRow);
				HSSFCell cell = row.createCell(0);
				for (int index = 1; index < 6; index++) {
					row.createCell(index).setCellStyle(getGreenTitleStyle(wb));
				}
				cell.setCellStyle(getGreenTitleStyle(wb));
				cell.setCellValue(DateUtils.formatDateMonthName(date));
				sheet.addMergedRegion(new CellRangeAddress(startRow, startRow, 0, 5));
				startRow += 1;
				HSSFRow row2 = sheet.createRow(startRow);
				HSSFCell greenTitleCell = row2.createCell(0);
				HSSFCell nextCell = row2.createCell(1);
				greenTitleCell.setCellStyle(getGreenTitleStyle(wb));
				greenTitleCell.setCellValue(cumuAcreLabel);
				sheet.addMergedRegion(new CellRangeAddress(startRow, startRow, 0, 1));
				nextCell = row2.createCell(2);
				try {
					nextCell.setCellValue(textValues.get(date));
				} catch (Exception e) {
					Logger.e(TAG, "in Exception " + e.getMessage());
					e.printStackTrace();
				}
				nextCell.setCellStyle(getYellowHeaderStyle(wb));
				nextCell = row2.createCell(3);
				nextCell.setCellStyle(getGreenTitleStyle(wb));
				nextCell = row2.createCell(4);
				nextCell.setCellStyle(getGreenTitleStyle(wb));
				nextCell.setCellValue(acreForDayLabel);
				nextCell = row2.createCell(5);
				nextCell.setCellStyle(getYellowHeaderStyle(wb));
				// A date missing from numericValues makes doubleValue throw NullPointerException,
				// which is caught here so the captions and rows that follow are still written.
				try {
					nextCell.setCellValue(numericValues.get(date).doubleValue());
				} catch (Exception e) {
					Logger.e(TAG, "in Exception " + e.getMessage());
					e.printStackTrace();
				}
				startRow += 1;
				HSSFRow row3 = sheet.createRow(startRow);
				for (int index = 0; index < 6; index++) {
					HSSFCell labelCell = row3.createCell(index);
					switch (index) {
					case 0:
						labelCell.setCellValue(srNoLabel);
						break;
					case 1:
						labelCell.setCellValue(startTimeLabel);// start time
						break;
					case 2:
						labelCell.setCellValue(stopTimeLabel);// stop time
						break;
					case 3:
						labelCell.setCellValue(clockHoursLabel);
						break;
					case 4:
						labelCell.setCellValue(engineHrLabel);// engine hours
						break;
					case 5:
						labelCell.setCellValue(areaLabel);
						break;
					}
					labelCell.setCellStyle(getYellowHeaderStyle(wb));
				}
				if (acreageData != null) {
					for (String[] rowEntryData : acreageData) {
						startRow += 1;
						HSSFRow row4 = sheet.createRow(startRow);
						for (int index = 0; index < rowEntryData.length; index++) {
							HSSFCell cell2 = row4.createCell(index);
							cell2.setCellValue(rowEntryData[index]);
							cell2.setCellStyle(getPlainCellStyle(wb));
						}
					}
				} else {
					Logger.w(TAG, "data not present for " + date);
					startRow += 1;
					HSSFRow row4 = sheet.createRow(startRow);
					HSSFCell cell2 = row4.createCell(0);
					for (int index = 1; index < 6; index++) {
						row4.createCell(index).setCellStyle(getPlainCellStyle(wb));
					}
					cell2.setCellValue(dataNotPresentLabel);
					cell2.setCellStyle(getPlainCellStyle(wb));
					sheet.addMergedRegion(new CellRangeAddress(startRow, startRow, 0, 6));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Appends per date a five-column work block: the title over columns 0 to 4; captions for
	 * serial number, engine on/off, time, hour meter and threshing hours; then the rows from
	 * workMap or a not-present row. A missing sheet is created first.
	 */
	public final void writeWorkReportForCombine(final HSSFWorkbook wb, HSSFSheet sheet,
			HashMap<String, String[][]> workMap, final String[] dateList) {
		if (sheet == null) {
			Logger.e(TAG, "in createWRXlsForCombine. Work Report sheet absent, so creating");
			sheet = wb.createSheet("Work Report");
		}
		int startRow = sheet.getLastRowNum();
		for (String date : dateList) {
			String[][] acreageData = workMap.get(date);
			startRow += 1;
			startRow += 1;
			try {
				HSSFRow row = sheet.createRow(startRow);
				HSSFCell cell = row.createCell(0);
				for (int index = 1; index < 5; index++) {
					row.createCell(index).setCellStyle(getGreenTitleStyle(wb));
				}
				cell.setCellStyle(getGreenTitleStyle(wb));
				cell.setCellValue(DateUtils.formatDateMonthName(date));
				sheet.addMergedRegion(new CellRangeAddress(startRow, startRow, 0, 4));
				startRow += 1;
				HSSFRow row2 = sheet.createRow(startRow);
				for (int index = 0; index < 5; index++) {
					HSSFCell labelCell = row2.createCell(index);
					switch (index) {
					case 0:
						labelCell.setCellValue(srNoLabel);
						break;
					case 1:
						labelCell.setCellValue(engOnOffLabel);// event type
						break;
					case 2:
						labelCell.setCellValue(timeLabel);// time
						break;
					case 3:
						labelCell.setCellValue(homeMeterLabel);
						break;
					case 4:
						labelCell.setCellValue(threshingLabel);// threshing hours
						break;
					}
					labelCell.setCellStyle(getYellowLabelStyle(wb));
				}
				if (acreageData != null) {
					for (String[] rowEntryData : acreageData) {
						startRow += 1;
						HSSFRow row3 = sheet.createRow(startRow);
						for (int index = 0; index < rowEntryData.length; index++) {
							HSSFCell cell2 = row3.createCell(index);
							cell2.setCellValue(rowEntryData[index]);
							cell2.setCellStyle(getPlainCellStyle(wb));
						}
					}
				} else {
					startRow += 1;
					HSSFRow row3 = sheet.createRow(startRow);
					HSSFCell cell2 = row3.createCell(0);
					for (int index = 1; index < 5; index++) {
						row3.createCell(index).setCellStyle(getPlainCellStyle(wb));
					}
					cell2.setCellValue(dataNotPresentLabel);
					cell2.setCellStyle(getPlainCellStyle(wb));
					sheet.addMergedRegion(new CellRangeAddress(startRow, startRow, 0, 5));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Same work-report layout as the combine version, except that the last caption is the
	 * fuel_lvel_percent resource string, read from context on the export thread. The sheet must be
	 * non-null.
	 */
	public final void writeWorkReportForTractor(final HSSFWorkbook wb, HSSFSheet sheet,
										   HashMap<String, String[][]> workMap, final String[] dateList) {
		int startRow = sheet.getLastRowNum();
		for (String date : dateList) {
			String[][] workReportData = workMap.get(date);
			Logger.i(TAG, " in createWRXlsForMachine. date: " + date);
			startRow += 1;
			startRow += 1;
			try {
				HSSFRow row = sheet.createRow(startRow);
				HSSFCell cell = row.createCell(0);
				for (int index = 1; index < 5; index++) {
					row.createCell(index).setCellStyle(getGreenTitleStyle(wb));
				}
				cell.setCellStyle(getGreenTitleStyle(wb));
				cell.setCellValue(DateUtils.formatDateMonthName(date));
				sheet.addMergedRegion(new CellRangeAddress(startRow, startRow, 0, 4));
				startRow += 1;
				HSSFRow row2 = sheet.createRow(startRow);
				for (int index = 0; index < 5; index++) {
					HSSFCell labelCell = row2.createCell(index);
					switch (index) {
					case 0:
						labelCell.setCellValue(srNoLabel);
						break;
					case 1:
						labelCell.setCellValue(engOnOffLabel);// event type
						break;
					case 2:
						labelCell.setCellValue(timeLabel);// time
						break;
					case 3:
						labelCell.setCellValue(homeMeterLabel);
						break;
					case 4:
						labelCell.setCellValue(context.getString(R.string.fuel_lvel_percent));// fuel level
						break;
					}
					labelCell.setCellStyle(getYellowHeaderStyle(wb));
				}
				if (workReportData != null) {
					for (String[] rowEntryData : workReportData) {
						startRow += 1;
						HSSFRow row3 = sheet.createRow(startRow);
						for (int index = 0; index < rowEntryData.length; index++) {
							HSSFCell cell2 = row3.createCell(index);
							cell2.setCellValue(rowEntryData[index]);
							cell2.setCellStyle(getPlainCellStyle(wb));
						}
					}
				} else {
					Logger.w(TAG, "data not present for " + date);
					startRow += 1;
					HSSFRow row3 = sheet.createRow(startRow);
					HSSFCell cell2 = row3.createCell(0);
					for (int index = 1; index < 5; index++) {
						row3.createCell(index).setCellStyle(getPlainCellStyle(wb));
					}
					cell2.setCellValue(dataNotPresentLabel);
					cell2.setCellStyle(getPlainCellStyle(wb));
					sheet.addMergedRegion(new CellRangeAddress(startRow, startRow, 0, 5));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Appends per date a four-column engine-utilization block of RPM band, daily and cumulative
	 * values, with a not-present row for dates missing from the map. A missing sheet is created
	 * first.
	 */
	public final void writeEngineUtilForCombine(final HSSFWorkbook wb, HSSFSheet sheet,
			HashMap<String, String[][]> engineUtilMap, final String[] dateList) {
		if (sheet == null) {
			Logger.e(TAG, "in createEuReportXlsForCombine. Engine Utilization sheet absent, so creating");
			sheet = wb.createSheet("Engine Utilization");
		}
		int startRow = sheet.getLastRowNum();
		for (String date : dateList) {
			String[][] engineUtilData = engineUtilMap.get(date);
			startRow += 1;
			startRow += 1;
			try {
				HSSFRow row = sheet.createRow(startRow);
				HSSFCell cell = row.createCell(0);
				for (int index = 1; index < 4; index++) {
					row.createCell(index).setCellStyle(getGreenTitleStyle(wb));
				}
				cell.setCellStyle(getGreenTitleStyle(wb));
				cell.setCellValue(DateUtils.formatDateMonthName(date));
				sheet.addMergedRegion(new CellRangeAddress(startRow, startRow, 0, 3));
				startRow += 1;
				HSSFRow row2 = sheet.createRow(startRow);
				for (int index = 0; index < 4; index++) {
					HSSFCell labelCell = row2.createCell(index);
					switch (index) {
					case 0:
						labelCell.setCellValue(srNoLabel);
						break;
					case 1:
						labelCell.setCellValue(rpmBandLabel);// RPM band
						break;
					case 2:
						labelCell.setCellValue(dailyLabel);// daily
						break;
					case 3:
						labelCell.setCellValue(cumulativeLabel);// cumulative
						break;
					}
					labelCell.setCellStyle(getYellowLabelStyle(wb));
				}
				if (engineUtilData != null) {
					// Exactly the first five rows of each date's array are written; extra rows are
					// left out. An array with fewer rows throws ArrayIndexOutOfBoundsException,
					// and the catch below keeps only the rows already written.
					for (int rowIndex = 0; rowIndex < 5; rowIndex++) {
						String[] rowEntryData = engineUtilData[rowIndex];
						startRow += 1;
						HSSFRow row3 = sheet.createRow(startRow);
						for (int index = 0; index < rowEntryData.length; index++) {
							HSSFCell cell2 = row3.createCell(index);
							cell2.setCellValue(rowEntryData[index]);
							cell2.setCellStyle(getPlainCellStyle(wb));
						}
					}
				} else {
					startRow += 1;
					HSSFRow row3 = sheet.createRow(startRow);
					HSSFCell cell2 = row3.createCell(0);
					for (int index = 1; index < 4; index++) {
						row3.createCell(index).setCellStyle(getPlainCellStyle(wb));
					}
					cell2.setCellValue(dataNotPresentLabel);
					cell2.setCellStyle(getPlainCellStyle(wb));
					sheet.addMergedRegion(new CellRangeAddress(startRow, startRow, 0, 4));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Tractor version of the engine-utilization block. It writes the first eight rows of each
	 * date's array instead of five and uses the sheet without a null check.
	 */
	public final void writeEngineUtilForTractor(final HSSFWorkbook wb, HSSFSheet sheet,
			HashMap<String, String[][]> engineUtilMap, final String[] dateList) {
		int startRow = sheet.getLastRowNum();
		for (String date : dateList) {
			String[][] engineUtilData = engineUtilMap.get(date);
			Logger.i(TAG, " in createEuReportXlsForMachine. date: " + date);
			startRow += 1;
			startRow += 1;
			try {
				HSSFRow row = sheet.createRow(startRow);
				HSSFCell cell = row.createCell(0);
				for (int index = 1; index < 4; index++) {
					row.createCell(index).setCellStyle(getGreenTitleStyle(wb));
				}
				cell.setCellStyle(getGreenTitleStyle(wb));
				cell.setCellValue(DateUtils.formatDateMonthName(date));
				sheet.addMergedRegion(new CellRangeAddress(startRow, startRow, 0, 3));
				startRow += 1;
				HSSFRow row2 = sheet.createRow(startRow);
				for (int index = 0; index < 4; index++) {
					HSSFCell labelCell = row2.createCell(index);
					switch (index) {
					case 0:
						labelCell.setCellValue(srNoLabel);
						break;
					case 1:
						labelCell.setCellValue(rpmBandLabel);// RPM band
						break;
					case 2:
						labelCell.setCellValue(dailyLabel);// daily
						break;
					case 3:
						labelCell.setCellValue(cumulativeLabel);// cumulative
						break;
					}
					labelCell.setCellStyle(getYellowHeaderStyle(wb));
				}
				if (engineUtilData != null) {
					// Eight rows per date. An array with fewer rows throws, and the catch drops
					// the rest of that date's block.
					for (int rowIndex = 0; rowIndex < 8; rowIndex++) {
						String[] rowEntryData = engineUtilData[rowIndex];
						startRow += 1;
						HSSFRow row3 = sheet.createRow(startRow);
						for (int index = 0; index < rowEntryData.length; index++) {
							HSSFCell cell2 = row3.createCell(index);
							cell2.setCellValue(rowEntryData[index]);
							cell2.setCellStyle(getPlainCellStyle(wb));
						}
					}
				} else {
					Logger.w(TAG, "data not present for " + date);
					startRow += 1;
					HSSFRow row3 = sheet.createRow(startRow);
					HSSFCell cell2 = row3.createCell(0);
					for (int index = 1; index < 4; index++) {
						row3.createCell(index).setCellStyle(getPlainCellStyle(wb));
					}
					cell2.setCellValue(dataNotPresentLabel);
					cell2.setCellStyle(getPlainCellStyle(wb));
					sheet.addMergedRegion(new CellRangeAddress(startRow, startRow, 0, 4));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

}
