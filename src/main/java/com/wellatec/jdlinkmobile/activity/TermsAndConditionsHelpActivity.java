/*
 * Shows the same bundled terms HTML as the first-run terms screen, but in a plain Activity with no
 * Next button, so it is read-only and the user leaves it with Back.
 */
package com.wellatec.jdlinkmobile.activity;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

import com.wellatec.jdlinkmobile.R;

public class TermsAndConditionsHelpActivity extends Activity {

	public WebView webView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.terms_condi_help_layout);

		try {

			webView = (WebView) findViewById(R.id.mWebView);

			webView.loadUrl("file:///android_asset/JDLinkMobile_TermsConditions.html");

		} catch (Exception e) {

			e.printStackTrace();

		}
	}
}
