/*
 * Shows a menu of report entries, where tapping each layout opens its own report screen and the
 * harvest entry appears only for a combine machine. onCreate inflates the layout and sets context
 * before initViews attaches the click listeners, which build their intents from context. onStart
 * then recomputes the harvest entry's visibility each time the screen becomes visible. It reads
 * AppState.selectedMachine first and falls back to the globally stored machine type from
 * AppHelper.
 */
package com.wellatec.jdlinkmobile.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.wellatec.jdlinkmobile.R;

import app.state.AppState;
import app.model.CombineMachine;
import app.util.AppConstants.MachineType;
import app.util.AppHelper;
import app.util.Logger;

public class ReportsActivity extends AppCompatActivity
{
    public static final String TAG = ReportsActivity.class.getSimpleName();
    public LinearLayout engineULayout;
    public LinearLayout workReportLayout, acreageReportLayout;
    public LinearLayout harvestReportLayout;

    /**
     * Set in onCreate before initViews runs; the click handlers and the fallback machine-type
     * lookup both read it, so it must be assigned before either can run.
     */
    public Context context = null;

    /**
     * Method to initialize the views and ClickListeners of various screens available in this
     * screen.
     */
    public final void initViews()
    {
        // Each findViewById result is used immediately, so every id must exist in reports_layout
        // or initViews throws.
        engineULayout = (LinearLayout) findViewById(R.id.engineU_layout);
        engineULayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent i = new Intent(context, EngineUtilizationActivity.class);
                ReportsActivity.this.startActivity(i);
            }
        });

        workReportLayout = (LinearLayout) findViewById(R.id.workR_layout);
        workReportLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent i = new Intent(context, WorkReportActivity.class);
                ReportsActivity.this.startActivity(i);
            }
        });

        acreageReportLayout = (LinearLayout) findViewById(R.id.acreageR_layout);
        acreageReportLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent i = new Intent(context, AcreageReportActivity.class);
                ReportsActivity.this.startActivity(i);
            }
        });

        harvestReportLayout = (LinearLayout) findViewById(R.id.mHarvestingReportLayout);
        harvestReportLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent i = new Intent(context, HarvestReportActivity.class);
                ReportsActivity.this.startActivity(i);
            }
        });

        setTitle(getResources().getString(R.string.report_label));
    }


    /**
     * This submissionMethod will set the visibility of harvest report screen depending on the
     * current machine type data due to which this screen is required or not.<br/>
     */
    public final void updateHarvestReportVisibility()
    {
        Logger.e(TAG, "in setHarvestReportVisibility");
        try
        {
            // A selected machine object takes precedence; the stored machine type is only
            // consulted when no machine object is set.
            if (AppState.selectedMachine != null)
            {
                Logger.e(TAG, "in checkShowDrawer. in if");
                if (AppState.selectedMachine instanceof CombineMachine)
                {
                    harvestReportLayout.setVisibility(View.VISIBLE);
                }
                else
                {
                    harvestReportLayout.setVisibility(View.GONE);
                }
            }
            else
            {
                Logger.e(TAG, "in checkShowDrawer. in else");
                MachineType machineType =
                        AppHelper.getGlobalSelectedMachineType(context);
                Logger.e(TAG, "in checkShowDrawer. in else .machineType: "
                        + machineType);
                // A null type, meaning nothing could be read, hides the harvest entry just like
                // any non-combine type.
                if (machineType != null && machineType.equals(MachineType.Combine))
                {
                    harvestReportLayout.setVisibility(View.VISIBLE);
                }
                else
                {
                    harvestReportLayout.setVisibility(View.GONE);
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.reports_layout);
        context = ReportsActivity.this;
        initViews();
    }

    @Override
    public void onStart()
    {
        super.onStart();
        Logger.e(TAG, "in onStart");
        // Running this on every start rather than once in onCreate means a machine selection
        // changed while this screen was in the background is reflected when it returns.
        updateHarvestReportVisibility();
    }
}
