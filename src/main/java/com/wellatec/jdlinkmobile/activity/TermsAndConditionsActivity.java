/*
 * Shows the bundled terms HTML from the app assets in a WebView. The Next button opens
 * LicenseAgreementActivity and finishes this screen, so Back from the licence screen does not
 * return here. If a view lookup fails, the exception is printed and the screen has no working
 * button.
 */
package com.wellatec.jdlinkmobile.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import com.wellatec.jdlinkmobile.R;

public class TermsAndConditionsActivity extends AppCompatActivity {
	
	public WebView webView;
	public Button nextButton;
	public Context context;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
				
		setContentView(R.layout.terms_condi_layout);
		
		context = this;
		
		try{
			
			webView = (WebView)findViewById(R.id.mWebView);
			
			webView.loadUrl("file:///android_asset/JDLinkMobile_TermsConditions.html");
			
			nextButton = (Button)findViewById(R.id.mBtnNext);
			
			// next button click listener
			nextButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// context is this activity, assigned in onCreate before the listener can ever
					// fire.
					Intent intent = new Intent(context,LicenseAgreementActivity.class);
					startActivity(intent);
					finish();
				}
			});
			
			
		}catch(Exception e){
			
			e.printStackTrace();
			
		}
	}
}
