/*
 * Carries one harvest-report row as text: four daily time figures, three daily distances and the
 * matching totals, plus id, machine, device and time. The getters are named after the figures
 * rather than the fields, so getHarvestHours returns the daily harvest time while getHarvestTime
 * returns the total. getEngOffHours is the one computation: it parses the four daily times, adds
 * them and hands the sum with the row's date and time to ReportExporter.getEngineOffHours,
 * returning the rounded result as text.
 */
package app.model;

import app.util.ReportExporter;

/**
 * One harvest-report row (`harvest_report_combine`): the day's and the total harvest, transport,
 * maneuver and wait figures, all as text.
 */
public class HarvestReport {

    private int id;
    private String date;
    private String time;
    /**
     * Written by setTimestamp and read back through getLastUpdateMillis.
     */
    private long timestamp;
    private int machineId;
    private String teleDevNo;
    /**
     * Daily fields are read through getHarvestHours, getHarvestDistance, getTransportHours,
     * getTransportDistance, getManuHours, getManuDistance and getWaitHours, in field order.
     */
    private String dailyHarvestTime;
    private String dailyHarvestDist;
    private String dailyTransportTime;
    private String dailyTransportDist;
    private String dailyManeuverTime;
    private String dailyManeuverDist;
    private String dailyWaitTime;
    /**
     * Totals are read through getHarvestTime, getHarvestTotalDistance, getTransportTime,
     * getTransportTotalDistance, getManuTime, getManeuverTotalDistance and getWaitTime;
     * getHarvestTime and getTransportTime are totals, not the daily getHarvestHours and
     * getTransportHours.
     */
    private String totalHarvestTime;
    private String totalHarvestDist;
    private String totalTransportTime;
    private String totalTransportDist;
    private String totalManeuverTime;
    private String totalManeuverDist;
    private String totalWaitTime;

    public HarvestReport() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    /**
     * @return unix time in seconds (despite the name)
     */
    public long getLastUpdateMillis() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public int getMachineId() {
        return machineId;
    }

    public void setMachineId(int machineId) {
        this.machineId = machineId;
    }

    public String getTeleDevNo() {
        return teleDevNo;
    }

    public void setTeleDevNo(String teleDevNo) {
        this.teleDevNo = teleDevNo;
    }

    public String getHarvestHours() {
        return dailyHarvestTime;
    }

    public void setDailyHarvestTime(String dailyHarvestTime) {
        this.dailyHarvestTime = dailyHarvestTime;
    }

    public String getHarvestDistance() {
        return dailyHarvestDist;
    }

    public void setDailyHarvestDist(String dailyHarvestDist) {
        this.dailyHarvestDist = dailyHarvestDist;
    }

    public String getTransportHours() {
        return dailyTransportTime;
    }

    public void setDailyTransportTime(String dailyTransportTime) {
        this.dailyTransportTime = dailyTransportTime;
    }

    public String getTransportDistance() {
        return dailyTransportDist;
    }

    public void setDailyTransportDist(String dailyTransportDist) {
        this.dailyTransportDist = dailyTransportDist;
    }

    public String getManuHours() {
        return dailyManeuverTime;
    }

    public void setDailyManeuverTime(String dailyManeuverTime) {
        this.dailyManeuverTime = dailyManeuverTime;
    }

    public String getManuDistance() {
        return dailyManeuverDist;
    }

    public void setDailyManeuverDist(String dailyManeuverDist) {
        this.dailyManeuverDist = dailyManeuverDist;
    }

    public String getWaitHours() {
        return dailyWaitTime;
    }

    public void setDailyWaitTime(String dailyWaitTime) {
        this.dailyWaitTime = dailyWaitTime;
    }

    public String getHarvestTime() {
        return totalHarvestTime;
    }

    public void setTotalHarvestTime(String totalHarvestTime) {
        this.totalHarvestTime = totalHarvestTime;
    }

    public String getHarvestTotalDistance() {
        return totalHarvestDist;
    }

    public void setTotalHarvestDist(String totalHarvestDist) {
        this.totalHarvestDist = totalHarvestDist;
    }

    public String getTransportTime() {
        return totalTransportTime;
    }

    public void setTotalTransportTime(String totalTransportTime) {
        this.totalTransportTime = totalTransportTime;
    }

    public String getTransportTotalDistance() {
        return totalTransportDist;
    }

    public void setTotalTransportDist(String totalTransportDist) {
        this.totalTransportDist = totalTransportDist;
    }

    public String getManuTime() {
        return totalManeuverTime;
    }

    public void setTotalManeuverTime(String totalManeuverTime) {
        this.totalManeuverTime = totalManeuverTime;
    }

    public String getManeuverTotalDistance() {
        return totalManeuverDist;
    }

    public void setTotalManeuverDist(String totalManeuverDist) {
        this.totalManeuverDist = totalManeuverDist;
    }

    public String getWaitTime() {
        return totalWaitTime;
    }

    public void setTotalWaitTime(String totalWaitTime) {
        this.totalWaitTime = totalWaitTime;
    }

    /**
     * Engine-off hours of the report's day, rounded to two decimals, computed (not stored) from
     * the sum of the day's harvest, transport, maneuver and wait times.
     */
    public static String getEngOffHours(HarvestReport report) {
        // No field is skipped here: a null daily time makes Double.parseDouble throw
        // NullPointerException and non-numeric text throws NumberFormatException, so all four must
        // be set; distances are not part of the sum. Example: 3.5 + 1.0 + 0.25 + 0.75 gives 5.5
        // engine-on hours.
        double engineOnHours = Double.parseDouble(report.getHarvestHours())
                + Double.parseDouble(report.getTransportHours())
                + Double.parseDouble(report.getManuHours())
                + Double.parseDouble(report.getWaitHours());
        // Rounds to two decimals by the multiply, round and divide steps, then String.valueOf
        // gives text such as "6.5" for 6.50 and "7.0" for a whole number, not a fixed two-decimal
        // format.
        return String.valueOf(Math.round(ReportExporter.getEngineOffHours(engineOnHours, report.getDate(), report.getTime()) * 100) / 100.0);
    }
}
