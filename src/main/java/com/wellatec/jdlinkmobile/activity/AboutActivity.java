/*
 * Shows the about screen: loads the layout, sets the title and fills the version text with a label
 * followed by the versionName that PackageManager reports for this package. If the lookup fails,
 * the stack trace is printed and an error logged, and the version text keeps whatever the layout
 * gives it.
 */
package com.wellatec.jdlinkmobile.activity;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.wellatec.jdlinkmobile.R;

import app.util.Logger;

/**
 * About screen, opened from the help screen: shows the app name and version.
 */
public class AboutActivity extends AppCompatActivity {

    public static final String TAG = AboutActivity.class.getSimpleName();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about_layout);
        setTitle(getString(R.string.caption_about));

        TextView versionText = (TextView) findViewById(R.id.tv_about_version);
        try {
            // Flag 0 asks for no extra package details; only versionName is read.
            String versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            versionText.setText(getString(R.string.about_version_label) + " " + versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            Logger.error(TAG, "in onCreate. package info not found");
        }
    }
}
