/*
 * Shows the bundled third-party notices HTML from the app assets in a WebView; if the view lookup
 * fails, the exception is printed and the page stays empty.
 */
package com.wellatec.jdlinkmobile.activity;

import android.os.Bundle;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

import com.wellatec.jdlinkmobile.R;

public class ThirdPartyLicenceActivity extends AppCompatActivity {

	public WebView webView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.third_party_layout);

		try {

			webView = (WebView) findViewById(R.id.mWebView);

			webView.loadUrl("file:///android_asset/ThirdPartyNotifications.html");

		} catch (Exception e) {

			e.printStackTrace();

		}

	}
}
