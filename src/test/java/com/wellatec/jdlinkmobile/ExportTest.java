/*
 * Robolectric tests drive the spreadsheet export from start to finish: seed the stores for a
 * tractor or a combine, open the export screen through Settings, pick rows and tap export, then
 * check the share intent and read the written .xls back with POI. setUp resets the shared test
 * state and makes AsyncTask background work run inline, so a following Screens.idle(0) is enough
 * for the share intent to appear. Helpers build records stamped at TIME on a given date and map a
 * FileProvider URI back to its file. They also flatten a sheet into pipe-joined lines, so
 * assertions can match whole rows by substring.
 */
package com.wellatec.jdlinkmobile;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.wellatec.jdlinkmobile.activity.ExportActivity;
import com.wellatec.jdlinkmobile.activity.SettingsActivity;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import app.database.AcreageDao;
import app.database.CombineHarvestStore;
import app.database.TractorAlertStore;
import app.database.TractorDataRepository;
import app.database.TractorWorkStore;
import app.model.AcreageRecord;
import app.model.AlertRecord;
import app.model.EngineUtiReport;
import app.model.HarvestReport;
import app.model.Machine;
import app.model.WorkRecord;
import app.util.DateUtils;
import app.util.ReportExporter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Export to spreadsheets: the Settings export icon opens ExportActivity; picked machines are
 * written to one .xls each and shared in one e-mail intent.
 */
@RunWith(RobolectricTestRunner.class)
public class ExportTest {

    /**
     * Time of day in HHmmss, used for every seeded record; the sheets show it as 09:30 AM.
     */
    static final String TIME = "093000";

    private Application app;
    private String today;

    @Before
    public void setUp() {
        // Stores and preferences are emptied first, so each test sees only the machines and
        // records it adds itself.
        TestState.reset();
        Screens.agreeToLicence();
        app = RuntimeEnvironment.getApplication();
        today = DateUtils.getTodayDate();
        // The export task's background part runs at once on the calling thread.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @Test
    public void exportsTractorSheetsAndSharesTheFile() throws Exception {
        Machine tractor = TestState.addTractor("T1", "9876543210");
        // The alert key set on the next line decides the label the Alerts sheet prints, here "Low
        // fuel level".
        AlertRecord alert = TractorAlertStore.getInstance(app).createCombined(tractor, today, TIME, 0, 0,
                unix(today), "120.5", "1");
        alert.setAlertKey("low_fuel_level");
        TractorAlertStore.getInstance(app).insertRecord(alert);
        EngineUtiReport eu = new EngineUtiReport();
        eu.setDate(today);
        eu.setTime(TIME);
        eu.setTimestamp(unix(today));
        eu.setMachineId(tractor.getId());
        eu.setEngineUtil1("1.25");
        eu.setCumulativeEngineUtil1("40.5");
        TractorDataRepository.getInstance(app).insert(eu);
        TractorWorkStore.getInstance(app).insert(work(tractor, today, "120.7"));
        AcreageDao.getInstance(app).insert(acreage(tractor, today, "4.5", "3.5", "77.25"));
        // Permission is granted before the screen opens; nothingPickedExportsNothing grants it
        // too, so an empty result there comes from the selection alone.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);

        ExportActivity export = openExportScreen();
        // Row 0 is the only tractor, and tapping its clickable area picks it for export.
        row((ListView) export.findViewById(R.id.mListViewExportTractor), 0).performClick();
        export.findViewById(R.id.mIvExport).performClick();
        // Runs the posted main-thread work, including what the inline task posts when it finishes,
        // so the share intent has been started.
        Screens.idle(0);

        Intent share = shadowOf(export).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND_MULTIPLE, share.getAction());
        ArrayList<Uri> files = share.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(1, files.size());
        Uri uri = files.get(0);
        assertEquals("content", uri.getScheme());
        assertEquals("com.wellatec.jdlinkmobile.provider", uri.getAuthority());
        // File name is machine name, today and the date 89 days earlier, e.g. T1_<today>_<today
        // minus 89 days>.xls, with the dates in the form today and daysAgo produce.
        assertEquals("T1_" + today + "_" + daysAgo(89) + ".xls", uri.getLastPathSegment());
        HSSFWorkbook wb = read(uri);
        // A tractor file holds four sheets; the combine test below expects a fifth, the harvest
        // sheet.
        assertEquals(4, wb.getNumberOfSheets());
        assertTrue(text(wb.getSheet("Alerts")).contains("Low fuel level|09:30 AM|120.5|Active"));
        assertTrue(text(wb.getSheet("Engine Utilization")).contains("2|0-750 RPM|1.25|40.5"));
        // Engine status 1 prints as "Engine On", and the last column is the fuel level 55 set by
        // work().
        assertTrue(text(wb.getSheet("Work Report")).contains("1|Engine On|09:30 AM|120.7|55"));
        // The header's cumulative text and day's sum come from the acreage store's lookup.
        String acreageSheet = text(wb.getSheet("Acreage Report"));
        assertTrue(acreageSheet.contains(app.getString(R.string.cumu_acre) + "|77.25|"
                + app.getString(R.string.acre_for_d_day) + "|3.5\n"));
        // The trip row runs from 09:00 to 09:30, a duration of 0:30, with 4.5 engine hours and 3.5
        // acres.
        assertTrue(acreageSheet.contains("1|09:00 AM|09:30 AM|0:30|4.5|3.5"));
        assertEquals(app.getString(R.string.data_exported),
                ((TextView) export.findViewById(R.id.mTvMsgExportBottom)).getText().toString());

        // Two minutes after the share the file is moved to Exported/.
        File exported = new File(ReportExporter.getExportDirPath() + "Exported", uri.getLastPathSegment());
        // The move runs later, from a worker thread, so the test advances the clock until the file
        // shows up instead of checking at once.
        idleUntil(exported);
        assertTrue(exported.exists());
        // The file must be gone from the export folder, so it was moved rather than copied.
        assertFalse(new File(ReportExporter.getExportDirPath(), uri.getLastPathSegment()).exists());
    }

    @Test
    public void secondExportSharesOnlyItsOwnFiles() {
        TestState.addTractor("T1", "9876543210");
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ExportActivity export = openExportScreen();
        row((ListView) export.findViewById(R.id.mListViewExportTractor), 0).performClick();

        export.findViewById(R.id.mIvExport).performClick();
        Screens.idle(0);
        // Consumes the first share intent, so the next call returns the intent of the second
        // export only.
        shadowOf(export).getNextStartedActivity();
        export.findViewById(R.id.mIvExport).performClick();
        Screens.idle(0);

        Intent share = shadowOf(export).getNextStartedActivity();
        // One URI means files written by the first export are not attached again.
        assertEquals(1, share.getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());
    }

    @Test
    public void combineFileHasTheHarvestSheet() throws Exception {
        Machine combine = TestState.addCombine("C1", "9876543211");
        HarvestReport harvest = new HarvestReport();
        harvest.setDate(today);
        harvest.setTime(TIME);
        harvest.setTimestamp(unix(today));
        harvest.setMachineId(combine.getId());
        harvest.setDailyHarvestTime("2.5");
        harvest.setDailyManeuverTime("0.5");
        harvest.setDailyTransportTime("1.0");
        harvest.setDailyWaitTime("0.25");
        harvest.setDailyHarvestDist("6");
        harvest.setDailyManeuverDist("4");
        harvest.setDailyTransportDist("20");
        harvest.setTotalHarvestTime("12.5");
        harvest.setTotalManeuverTime("1.5");
        harvest.setTotalTransportTime("3.0");
        harvest.setTotalWaitTime("1.0");
        harvest.setTotalHarvestDist("60");
        harvest.setTotalManeuverDist("40");
        harvest.setTotalTransportDist("200");
        CombineHarvestStore.getInstance(app).insert(harvest);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);

        ExportActivity export = openExportScreen();
        // This list's select-all control also picks the combine, which is the only machine stored
        // here.
        export.findViewById(R.id.mTvSelectAllTractor).performClick();
        export.findViewById(R.id.mIvExport).performClick();
        Screens.idle(0);

        Intent share = shadowOf(export).getNextStartedActivity();
        ArrayList<Uri> files = share.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(1, files.size());
        HSSFWorkbook wb = read(files.get(0));
        assertEquals(5, wb.getNumberOfSheets());
        String harvestSheet = text(wb.getSheet("Harvest Report"));
        // The harvesting row reads daily time, daily distance, total time and total distance.
        assertTrue(harvestSheet, harvestSheet.contains("Harvesting|2.5|6|12.5|60"));
        // Totals row as POI numeric cells, printed as doubles: daily times 2.5+0.5+1.0+0.25=4.25,
        // daily distances 6+4+20=30.0, total times 12.5+1.5+3.0+1.0=18.0, total distances
        // 60+40+200=300.0.
        assertTrue(harvestSheet, harvestSheet.contains("4.25|30.0|18.0|300.0"));
    }

    @Test
    public void nothingPickedExportsNothing() {
        TestState.addTractor("T1", "9876543210");
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ExportActivity export = openExportScreen();
        View selectAll = export.findViewById(R.id.mTvSelectAllTractor);
        ListView tractors = export.findViewById(R.id.mListViewExportTractor);

        // Tap the row, then deselect all: the row shows unchecked and nothing is picked.
        row(tractors, 0).performClick();
        export.findViewById(R.id.mTvDeselectAllTractor).performClick();
        // Deselect-all must also clear the checkbox of a row that is already drawn, not only the
        // selection behind it.
        assertFalse(((CheckBox) row(tractors, 0).findViewById(R.id.mCBExport)).isChecked());
        export.findViewById(R.id.mIvExport).performClick();
        Screens.idle(0);
        // Select all twice, then un-check the only row: nothing is picked.
        selectAll.performClick();
        selectAll.performClick();
        row(tractors, 0).performClick();
        export.findViewById(R.id.mIvExport).performClick();
        Screens.idle(0);

        // Neither attempt starts a share activity.
        assertNull(shadowOf(export).getNextStartedActivity());
        assertTrue(ShadowToast.showedToast(app.getString(R.string.select_machines_to_export)));
        // list() returns null when the folder was never created, so either null or an empty folder
        // counts as nothing written.
        String[] written = new File(ReportExporter.getExportDirPath()).list();
        assertTrue(written == null || written.length == 0);
    }

    /** Opens the export screen from the Settings export icon. */
    private ExportActivity openExportScreen() {
        Activity settings = Screens.start(new Intent(app, SettingsActivity.class));
        // The export icon on Settings starts ExportActivity; followNext builds the activity from
        // that started intent.
        settings.findViewById(R.id.mIvExportSettings).performClick();
        return (ExportActivity) Screens.followNext(settings);
    }

    /** The clickable part of a list row, after the list has laid out its rows. */
    private static View row(ListView list, int position) {
        // Without populateItems the ListView has no child views in the test, and getChildAt would
        // return null.
        shadowOf(list).populateItems();
        return list.getChildAt(position).findViewById(R.id.mRlExportListItem);
    }

    /** The move is posted from a worker thread; the clock is advanced until it has run (at most 10 s). */
    private void idleUntil(File file) {
        // The wall-clock limit ends the loop if the file never appears; each pass advances the
        // main looper by 120 s, the same two minutes the move waits.
        long deadline = System.currentTimeMillis() + 10000;
        while (!file.exists() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Screens.seconds(120));
        }
    }

    /** An engine-on row at TIME: fuel level 55 (a tractor's last column), 2 threshing hours (a combine's). */
    static WorkRecord work(Machine machine, String date, String hourMeter) {
        WorkRecord work = new WorkRecord();
        work.setDate(date);
        work.setTime(TIME);
        work.setTimestamp(unix(date));
        work.setMachineId(machine.getId());
        work.setHourMeter(hourMeter);
        work.setFuelLevel("55");
        // Threshing hours only matter for a combine's work sheet, and fuel level only for a
        // tractor's.
        work.setThreshingHours("2");
        // Engine status 1 is the value the work sheet prints as "Engine On".
        work.setEngineStatus(1);
        return work;
    }

    /** A trip from 09:00 to TIME on the day. */
    static AcreageRecord acreage(Machine machine, String date, String engineHours, String acres, String cumulative) {
        AcreageRecord record = new AcreageRecord();
        record.setStartDate(date);
        // Start at 09:00 and stop at TIME give the 0:30 trip duration the acreage sheet shows.
        record.setStartTime("090000");
        record.setStopDate(date);
        record.setStopTime(TIME);
        record.setTimestamp(unix(date));
        record.setMachineId(machine.getId());
        record.setEngineHours(engineHours);
        record.setAcreTrip(acres);
        record.setAcreCumulative(cumulative);
        return record;
    }

    /**
     * Date the given number of days before now, in ddMMyyyy and the default locale; the export
     * file name uses daysAgo(89).
     */
    static String daysAgo(int days) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_MONTH, -days);
        return new SimpleDateFormat("ddMMyyyy", Locale.getDefault()).format(calendar.getTime());
    }

    static long unix(String date) {
        // Every record's timestamp is its date at TIME, so records of one day share one timestamp.
        return DateUtils.toUnixTime(date, TIME);
    }

    /** The workbook behind a FileProvider URI of the "cache" root (the external cache folder). */
    private HSSFWorkbook read(Uri uri) throws IOException {
        // Drops the "/cache/" root from the URI path, so "/cache/T1_x.xls" becomes T1_x.xls in the
        // external cache folder.
        File file = new File(app.getExternalCacheDir(), uri.getPath().substring("/cache/".length()));
        try (InputStream in = new FileInputStream(file)) {
            return new HSSFWorkbook(in);
        }
    }

    /** Every row of the sheet as "cell|cell|…", one row a line. */
    static String text(Sheet sheet) {
        StringBuilder out = new StringBuilder();
        for (Row row : sheet) {
            StringBuilder line = new StringBuilder();
            for (Cell cell : row) {
                // Numeric cells go through String.valueOf(double), so 30 shows as "30.0"; every
                // other cell is read as a string.
                String value = cell.getCellType() == Cell.CELL_TYPE_NUMERIC
                        ? String.valueOf(cell.getNumericCellValue()) : cell.getStringCellValue();
                // Empty cells are skipped, so a row never starts with "|" and blank columns do not
                // shift the rest.
                if (!value.isEmpty()) {
                    line.append(line.length() > 0 ? "|" : "").append(value);
                }
            }
            // A row whose cells are all empty still adds an empty line.
            out.append(line).append('\n');
        }
        return out.toString();
    }
}
