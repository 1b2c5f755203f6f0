package com.wellatec.jdlinkmobile;

import android.app.Application;
import android.content.Context;
import android.telephony.SmsManager;
import android.telephony.SubscriptionManager;

import androidx.core.content.FileProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.wellatec.jdlinkmobile.activity.ExportActivity;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.Map;

import app.database.AcreageDao2;
import app.database.CombineHarvestStore;
import app.database.CombineRepository;
import app.database.DbHelper;
import app.database.EngineUtilizationReportDao;
import app.database.JobTimerClearRepository;
import app.database.LocationCache;
import app.database.LocationDao;
import app.database.TelemetryDatabaseHelper;
import app.database.TractorDataRepository;
import app.database.TractorRepository;
import app.database.WorkReportSource;
import app.model.CombineMachine;
import app.model.TractorMachine;
import app.state.AppState;
import app.util.ReportExporter;

/** The app's static state, which outlives a Robolectric test, and machines stored as the add screens store them. */
final class TestState {

    private TestState() {
    }

    /**
     * A fresh install: the stores' shared connection opens this test's empty database; the stores
     * and the exporter forget the earlier test's context (the exporter also its workbook's styles);
     * FileProvider forgets the earlier test's folders; screens left open by earlier tests get none
     * of this test's local broadcasts; no SMS is recorded as sent and no machine is chosen.
     */
    static void reset() {
        Application app = RuntimeEnvironment.getApplication();
        if (DbHelper.instance != null) {
            DbHelper.instance.database.close();
        }
        DbHelper.instance = new DbHelper(new TelemetryDatabaseHelper(app).getWritableDatabase());
        LocationCache.appContext = null;
        LocationDao.appContext = null;
        WorkReportSource.appContext = null;
        AcreageDao2.appContext = null;
        JobTimerClearRepository.appContext = null;
        TractorDataRepository.appContext = null;
        EngineUtilizationReportDao.appContext = null;
        CombineHarvestStore.appContext = null;
        ReportExporter.instance = null;
        ReportExporter.context = null;
        ReportExporter.yellowStyle = ReportExporter.greenStyle = ReportExporter.centerStyle = ReportExporter.greyStyle = null;
        ReportExporter.bFont = ReportExporter.smFont = null;
        ExportActivity.plainStyle = null;
        ExportActivity.textValues.clear();
        ExportActivity.numericValues.clear();
        try {
            Field roots = FileProvider.class.getDeclaredField("sCache");
            roots.setAccessible(true);
            ((Map<?, ?>) roots.get(null)).clear();
            Field broadcasts = LocalBroadcastManager.class.getDeclaredField("mInstance");
            broadcasts.setAccessible(true);
            broadcasts.set(null, null);
            // SmsManager.getDefault() is made once and keeps the shadow (and last SMS) of the test
            // that made it; a new one takes this test's shadow, e.g. MachineSettingsTest's.
            Field sms = SmsManager.class.getDeclaredField("DEFAULT_INSTANCE");
            sms.setAccessible(true);
            Constructor<SmsManager> newSmsManager = SmsManager.class.getDeclaredConstructor(Context.class, int.class);
            newSmsManager.setAccessible(true);
            sms.set(null, newSmsManager.newInstance(null, SubscriptionManager.DEFAULT_SUBSCRIPTION_ID));
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        AppState.selectedMachine = null;
        AppState.lastSelectedMachine = null;
        AppState.currentMachine = null;
        AppState.lastAlertMachine = null;
    }

    static TractorMachine addTractor(String name, String number) {
        TractorMachine tractor = new TractorMachine();
        tractor.setName(name);
        tractor.setTele_device_number(number);
        tractor.setMachineId((int) TractorRepository.getInstance(RuntimeEnvironment.getApplication()).insertMachine(tractor));
        return tractor;
    }

    static CombineMachine addCombine(String name, String number) {
        CombineMachine combine = new CombineMachine();
        combine.setName(name);
        combine.setTele_device_number(number);
        combine.setCombineType("314R");
        combine.setMachineId((int) CombineRepository.getInstance(RuntimeEnvironment.getApplication()).insertCombine(combine));
        return combine;
    }
}
