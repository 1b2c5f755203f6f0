/*
 * Shows the bundled EULA page in a WebView and lets the user continue to the menu only after
 * ticking the agree box. The acceptance is saved through AppHelper, and this screen finishes so
 * that Back does not return to it.
 */
package com.wellatec.jdlinkmobile.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import androidx.appcompat.app.AppCompatActivity;

import com.wellatec.jdlinkmobile.R;

import app.util.AppHelper;

public class LicenseAgreementActivity extends AppCompatActivity {

	private WebView webView;
	private CheckBox agreeCheckBox;
	private Button okButton;
	private Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.license_layout);
		context = this;
		try {
			webView = (WebView) findViewById(R.id.mWebView);
			webView.loadUrl("file:///android_asset/JDLink_Mobile_EULA.html");
			agreeCheckBox = (CheckBox) findViewById(R.id.mChkAgree);
			agreeCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					// Keeps the OK button enabled exactly while the box is ticked; okButton is
					// assigned below, but the listener only fires on a user change after onCreate
					// has finished.
					if (agreeCheckBox.isChecked()) {
						okButton.setEnabled(true);
					} else {
						okButton.setEnabled(false);
					}
				}
			});
			okButton = (Button) findViewById(R.id.mBtnOkLicence);
			okButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Checks the box again on click, so a tap never records agreement unless the
					// box is ticked.
					if (agreeCheckBox.isChecked()) {
						AppHelper.setIsLicenceAgreed(context, true);
						Intent menuIntent = new Intent(context, MenuActivity.class);
						startActivity(menuIntent);
						finish();
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
