package app.harvest.report;

import app.model.EngineUtiReport;

import java.util.ArrayList;

/**
 * Cumulative engine utilization tab: the cumulative value of each RPM band in one day's report of
 * the selected machine. EngineUtilizationActivity sets reportModel and selectedMachine when a
 * machine is picked in its drawer and then calls loadReport. Views, date navigation and the
 * update button are DailyTabFragment's.
 */
public class CumulativeTabFragment extends DailyTabFragment {

    public CumulativeTabFragment() {
    }

    /**
     * This tab has no engine-off row.
     */
    @Override
    protected void addEngineOffRow(ArrayList<String> rows, EngineUtiReport report) {
    }

    /**
     * The cumulative value of the band (1 to 7).
     */
    @Override
    protected String getBandValue(EngineUtiReport report, int band) {
        switch (band) {
            case 1:
                return report.getBandPercent1();
            case 2:
                return report.getBandPercent2();
            case 3:
                return report.getBandPercent3();
            case 4:
                return report.getBandPercent4();
            case 5:
                return report.getBandPercent5();
            case 6:
                return report.getBandPercent6();
            default:
                return report.getBandPercent7();
        }
    }
}
