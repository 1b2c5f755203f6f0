/*
 * Runs the help screen, where each row opens an about, terms, licence or third-party page, or the
 * update-frequency dialog. The manual row asks for tractor or combine, then openManual sets
 * manualFile to a path in the external cache. If that file is missing, the matching PDF is copied
 * there from assets, and the file is handed to an external PDF viewer; if no viewer exists, the
 * user is offered the store listing. The cached PDF is deleted on back and on destroy. A receiver
 * registered while the views are set up waits for a finished download and, if downloadedApkFile
 * has been set, launches the package installer for it.
 */
package com.wellatec.jdlinkmobile.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.AssetManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import androidx.appcompat.app.AppCompatActivity;

import com.wellatec.jdlinkmobile.R;

import app.util.AppConstants;
import app.util.Logger;
import app.util.UpdateFrequencyDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class HelpActivity extends AppCompatActivity {
	private Context context;
	private LinearLayout aboutContainer, termsContainer, licenceContainer, manualContainer, checkUpdateContainer, thirdPartyContainer;
	/**
	 * Set by openManual to the cache path of the chosen PDF; copyManualFromAssets writes to it and
	 * deleteManualFile removes it, so openManual must run before either of them.
	 */
	private File manualFile;
    private Dialog manualDialog;
	private static String TAG = HelpActivity.class.getSimpleName();
    /**
     * Registered in initViews; it is unregistered by itself after one broadcast or in onDestroy.
     */
    private BroadcastReceiver downloadReceiver = null;
    /**
     * Public and static so other code can name the APK to install; while it is null, a completed
     * download only unregisters the receiver.
     */
    public static File downloadedApkFile = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.help_layout);
		context = this;
		initViews();
	}

    /**
     * Asks which manual user wants to open.
     */
    private void showMachineTypes() {
        Logger.debug(TAG, "in showCombineTypes");

        try {
            // Skips showing the dialog once the activity is finishing; the dialog is kept in a
            // field so onDestroy can dismiss it.
            if (!((Activity) context).isFinishing()) {
                manualDialog = new Dialog(context);
                manualDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                manualDialog.setContentView(R.layout.select_machine_type_manual_dialog);
                ((Button) manualDialog.findViewById(R.id.btnTractorManual)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Each button opens the matching manual and then closes the dialog.
                        openManual(AppConstants.MachineType.Tractor);
                        manualDialog.dismiss();
                    }
                });
                ((Button) manualDialog.findViewById(R.id.btnCombineManual)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openManual(AppConstants.MachineType.Combine);
                        manualDialog.dismiss();
                    }
                });

                manualDialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

	/**
	 * Copies the combine asset for Combine and the general asset for any other type, matching the
	 * file names chosen in openManual, into manualFile, which must already be set.
	 */
	private void copyManualFromAssets(AppConstants.MachineType machineType){

        Logger.info(TAG, "in CopyManualPdfFromAssetsToInternal");
        AssetManager assetManager = getAssets();
        InputStream in = null;
        OutputStream out = null;
        try {
            if (machineType.equals(AppConstants.MachineType.Combine)){
                in = assetManager.open("Telematics_Combine_Manual.pdf");
                Logger.info(TAG, "in CopyManualPdfFromAssetsToInternal. copying MANUAL_COMBINE_PDF_NAME");
            } else {
                in = assetManager.open("Telematics.pdf");
                Logger.info(TAG, "in CopyManualPdfFromAssetsToInternal. copying MANUAL_PDF_NAME");
            }
            String path = manualFile.getPath();
            out = new FileOutputStream(path);
            Logger.info(TAG, "in CopyManualPdfFromAssetsToInternal. path :" + path);
            copyStream(in, out);
            // Failures are logged and a partly written target file is removed, so it is copied
            // again next time.
            in.close();
            out.flush();
            out.close();
        } catch (Exception e) {
            Logger.error(TAG, e.getMessage());
            manualFile.delete();
        } finally {
            // Closes whatever an exception left open; under the Closeable contract, closing an
            // already closed stream has no effect, so the normal path is unaffected.
            try {
                if (in != null) in.close();
            } catch (IOException ignored) {
            }
            try {
                if (out != null) out.close();
            } catch (IOException ignored) {
            }
        }
    }

	private void copyStream(InputStream in, OutputStream out) throws IOException {
        Logger.info(TAG, "in copyFile");
        // Copies in 1024-byte chunks until read returns -1, writing only the bytes actually read;
        // a 2348-byte asset is written as 1024, 1024 and then 300 bytes.
        byte[] buffer = new byte[1024];
        int read;
        while((read = in.read(buffer)) != -1){
            out.write(buffer, 0, read);
        }
    }

	/**
	 * Removes manual asset file from cache.
	 */
	private void deleteManualFile(){
		// manualFile is null until a manual has been opened, so back or destroy before then only
		// logs a warning; delete returns false when the file is already gone.
		boolean isDeleted = false;
		try {
			if (manualFile != null) {
				isDeleted = manualFile.delete();
			} else {
				Logger.warn(TAG, "in deleteManualFile. fileManual null");
			}
			Logger.info(TAG, "in deleteManualFile. isDeleted: " + isDeleted);
		} catch (Exception e) {
			e.printStackTrace();
			Logger.error(TAG, e.getMessage());
		}
	}

	/**
	 * Finds all needed views in the layout and assigns proper actions to click listeners.
	 */
	private void initViews() {
		new ProgressDialog(context, R.style.DialogTheme);
		aboutContainer = (LinearLayout) findViewById(R.id.ll_parent_about);
		// Each row starts one help activity, except the manual row, which shows the machine type
		// dialog.
		aboutContainer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent aboutIntent = new Intent(context, AboutActivity.class);
				startActivity(aboutIntent);
			}
		});

		termsContainer = (LinearLayout) findViewById(R.id.llTermsCondi);
		termsContainer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent termsIntent = new Intent(context, TermsAndConditionsHelpActivity.class);
				startActivity(termsIntent);
			}
		});

		licenceContainer = (LinearLayout) findViewById(R.id.ll_parent_licence);
		licenceContainer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent licenceIntent = new Intent(context, LicenseAgreementHelpActivity.class);
				startActivity(licenceIntent);
			}
		});

		manualContainer = (LinearLayout) findViewById(R.id.ll_parent_manual);
		manualContainer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showMachineTypes();
			}
		});

		thirdPartyContainer = (LinearLayout) findViewById(R.id.ll_3rd_party_soft);
		thirdPartyContainer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent thirdPartyIntent = new Intent(context, ThirdPartyLicenceActivity.class);
				startActivity(thirdPartyIntent);
			}
		});

		checkUpdateContainer = (LinearLayout) findViewById(R.id.ll_check_update);
        checkUpdateContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //show dialog to select frequency of check for auto update
                new UpdateFrequencyDialog().show(getSupportFragmentManager(), "Auto check update frequency");
            }
        });

        downloadReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                // Below API 24 the installer gets a file URI and the APK is made world-readable;
                // from 24 on, file URIs passed to other apps are rejected, so a FileProvider
                // content URI with a read grant is used instead.
                if (downloadedApkFile != null) {
                    if (Build.VERSION.SDK_INT < 24) {
                        downloadedApkFile.setReadable(true, false);
                        Intent apkInstallIntent = new Intent(Intent.ACTION_VIEW);
                        apkInstallIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        apkInstallIntent.setDataAndType(Uri.fromFile(downloadedApkFile),
                                "application/vnd.android.package-archive");
                        HelpActivity.this.context.startActivity(apkInstallIntent);
                    }else{
                        Intent apkInstallIntent = new Intent(Intent.ACTION_VIEW);
                        apkInstallIntent.setDataAndType(FileProvider.getUriForFile(HelpActivity.this.context,
                                "com.wellatec.jdlinkmobile.provider", downloadedApkFile),
                                "application/vnd.android.package-archive");
                        apkInstallIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        startActivity(apkInstallIntent);
                    }

                }

                // Unregisters after the first completion broadcast, whether or not an APK was set;
                // the later unregister in onDestroy then throws, and its try block absorbs that.
                unregisterReceiver(this);
            }
        };

        // Listens from view setup until the first broadcast or until the activity is destroyed.
        this.registerReceiver(downloadReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
	}

	/**
	 * If PdfViewer app is missing user will be redirected to Play Store in order to download it.
	 */
	private void openPdfViewerInStore() {
		try {
			// Tries the store app's URI scheme first, then the store web page, and shows a toast
			// when neither can be handled.
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.google.android.apps.pdfviewer")));
		} catch (android.content.ActivityNotFoundException anfe) {
			try {
				anfe.printStackTrace();
				Logger.error(TAG, anfe.getMessage());
				startActivity(new Intent(Intent.ACTION_VIEW,
						Uri.parse("http://play.google.com/store/apps/details?id=com.google.android.apps.pdfviewer")));
			} catch (android.content.ActivityNotFoundException anfe2) {
				anfe2.printStackTrace();
				Logger.error(TAG, anfe2.getMessage());
				Toast.makeText(context, context.getString(R.string.no_pdf_viewer), Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Opens Manual pdf in external pdf viewer if every necessary thing is presented on the device.
	 */
	private void openManual(AppConstants.MachineType machineType) {
		try {
			Logger.info(TAG, "in openManual");
            // The cache file name matches the asset name for the chosen type; a file already
            // present, for example from an earlier open in this session, is reused without
            // copying.
            if (machineType.equals(AppConstants.MachineType.Combine)) {
                Logger.info(TAG, "in openManual. selected type combine");
                manualFile = new File(getApplicationContext().getExternalCacheDir(), "Telematics_Combine_Manual.pdf");
            } else{
                Logger.info(TAG, "in openManual. selected type tractor");
                manualFile = new File(getApplicationContext().getExternalCacheDir(), "Telematics.pdf");
            }

			if (manualFile.exists()) {
				Logger.info(TAG, "in openManual. file exists at " + manualFile.getAbsolutePath());
			} else {
				Logger.info(TAG, "in openManual. file not exists");
				copyManualFromAssets(machineType);
			}

			Intent pdfIntent = new Intent(Intent.ACTION_VIEW);

			// Uses the same API split as the APK install, with an authority made from the package
			// name plus ".provider" and a read grant for the viewer.
			if (Build.VERSION.SDK_INT >= 24) {
				pdfIntent.setDataAndType(FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName() + ".provider", manualFile), "application/pdf");
				pdfIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			} else {
				pdfIntent.setDataAndType(Uri.fromFile(manualFile), "application/pdf");
			}

			try {
				startActivity(pdfIntent);
			} catch (ActivityNotFoundException e) {
				e.printStackTrace();
				Toast.makeText(context, context.getString(R.string.no_pdf_viewer), Toast.LENGTH_SHORT).show();
				showNoAppDialog();
			}
		} catch (Exception e) {
			e.printStackTrace();
			Logger.error(TAG, e.getMessage());
		}

	}

	/**
	 * Shows dialog to remind user that he needs to install adobe reader or similar app to view PDF files on his _equipment.
	 */
	private void showNoAppDialog() {
		Logger.info(TAG, "in showNoAppDialog");
		try {
			if (!((Activity) context).isFinishing()) {
				Logger.verbose(TAG, "in showPopUp");
				final Dialog dialog = new Dialog(context);
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialog.setContentView(R.layout.pdf_app_missing_dialog);
				dialog.show();
				Button btnNo = (Button) dialog.findViewById(R.id.btn_no_pdf);
				Button btnYes = (Button) dialog.findViewById(R.id.btn_yes_pdf);
				// "No" dismisses the dialog and opens the store listing for a PDF viewer; "Yes"
				// only dismisses it.
				btnNo.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
						openPdfViewerInStore();
					}
				});

				btnYes.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Deletes the cached manual after back; onDestroy deletes again, which only logs that
		// nothing was removed.
		deleteManualFile();
	}

	@Override
    protected void onDestroy() {
        super.onDestroy();
		try {
			deleteManualFile();
            // A failure in any step is printed and skips the steps after it.
            if (manualDialog != null && manualDialog.isShowing()) {
                manualDialog.dismiss();
            }
            unregisterReceiver(downloadReceiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
