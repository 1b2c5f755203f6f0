/*
 * Shows the same bundled EULA page read-only from the help screen, with no agree controls; any
 * failure in finding the view or loading the page is only printed.
 */
package com.wellatec.jdlinkmobile.activity;

import android.os.Bundle;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

import com.wellatec.jdlinkmobile.R;

public class LicenseAgreementHelpActivity extends AppCompatActivity {

	private WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.license_help_layout);
		try {
			webView = (WebView) findViewById(R.id.mWebView);
			webView.loadUrl("file:///android_asset/JDLink_Mobile_EULA.html");
		} catch (Exception e) {
			e.printStackTrace();

		}
	}

}
