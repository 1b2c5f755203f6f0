/*
 * Carries one engine-utilisation row as text: seven daily band values, seven cumulative ones, plus
 * ids and time. Band N's daily field is read through getBandHoursN and set through setEngineUtilN,
 * and its cumulative field is read through getBandPercentN and set through
 * setCumulativeEngineUtilN. getEngOffHoursDaily is the only computation: it adds the daily bands
 * of the report it is given and passes the total with that report's date and time to
 * ReportExporter.getEngineOffHours. Bands never set stay null and are skipped, so a four-band row
 * is handled the same way as a seven-band one.
 */
package app.model;

import app.util.ReportExporter;

/**
 * One engine-utilisation row (`engine_utilization_report` for tractors with bands 1-7,
 * `engine_utilization_report_combine` for combines with bands 1-4). Band N holds the daily hours
 * (engine_uti_N) and the cumulative value (cumu_engine_uti_N) as text.
 */
public class EngineUtiReport {

    private int engineUtiId;
    private String date;
    private String time;
    /**
     * Read back through getUnixTime; the class has no getTimestamp.
     */
    private long timestamp;
    /**
     * Written by setMachineId and read back by getCombineId, for tractor and combine rows alike.
     */
    private int machineId;
    private String machineName;
    /**
     * Written by setTeleDevNo and read back by getTeleDeviceNo.
     */
    private String teleDevNo;
    /**
     * Daily band values stay as text and are parsed only in getEngOffHoursDaily; bands a row does
     * not fill stay null.
     */
    private String engineUtil1;
    private String engineUtil2;
    private String engineUtil3;
    private String engineUtil4;
    private String engineUtil5;
    private String engineUtil6;
    private String engineUtil7;
    /**
     * Cumulative values are returned unparsed by the getBandPercentN getters.
     */
    private String cumulativeEngineUtil1;
    private String cumulativeEngineUtil2;
    private String cumulativeEngineUtil3;
    private String cumulativeEngineUtil4;
    private String cumulativeEngineUtil5;
    private String cumulativeEngineUtil6;
    private String cumulativeEngineUtil7;

    public EngineUtiReport() {
    }

    public int getEngineUtiId() {
        return engineUtiId;
    }

    public void setEngineUtiId(int engineUtiId) {
        this.engineUtiId = engineUtiId;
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
     * @return unix time in seconds
     */
    public long getUnixTime() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    /**
     * @return the machine id (machine_id or combine_id)
     */
    public int getCombineId() {
        return machineId;
    }

    public void setMachineId(int machineId) {
        this.machineId = machineId;
    }

    public String getMachineName() {
        return machineName;
    }

    public void setMachineName(String machineName) {
        this.machineName = machineName;
    }

    public String getTeleDeviceNo() {
        return teleDevNo;
    }

    public void setTeleDevNo(String teleDevNo) {
        this.teleDevNo = teleDevNo;
    }

    public String getBandHours1() {
        return engineUtil1;
    }

    public void setEngineUtil1(String engineUtil1) {
        this.engineUtil1 = engineUtil1;
    }

    /**
     * Returns the cumulative field of band 1, as each getBandPercentN does for its band.
     */
    public String getBandPercent1() {
        return cumulativeEngineUtil1;
    }

    public void setCumulativeEngineUtil1(String cumulativeEngineUtil1) {
        this.cumulativeEngineUtil1 = cumulativeEngineUtil1;
    }

    public String getBandHours2() {
        return engineUtil2;
    }

    public void setEngineUtil2(String engineUtil2) {
        this.engineUtil2 = engineUtil2;
    }

    public String getBandPercent2() {
        return cumulativeEngineUtil2;
    }

    public void setCumulativeEngineUtil2(String cumulativeEngineUtil2) {
        this.cumulativeEngineUtil2 = cumulativeEngineUtil2;
    }

    public String getBandHours3() {
        return engineUtil3;
    }

    public void setEngineUtil3(String engineUtil3) {
        this.engineUtil3 = engineUtil3;
    }

    public String getBandPercent3() {
        return cumulativeEngineUtil3;
    }

    public void setCumulativeEngineUtil3(String cumulativeEngineUtil3) {
        this.cumulativeEngineUtil3 = cumulativeEngineUtil3;
    }

    public String getBandHours4() {
        return engineUtil4;
    }

    public void setEngineUtil4(String engineUtil4) {
        this.engineUtil4 = engineUtil4;
    }

    public String getBandPercent4() {
        return cumulativeEngineUtil4;
    }

    public void setCumulativeEngineUtil4(String cumulativeEngineUtil4) {
        this.cumulativeEngineUtil4 = cumulativeEngineUtil4;
    }

    public String getBandHours5() {
        return engineUtil5;
    }

    public void setEngineUtil5(String engineUtil5) {
        this.engineUtil5 = engineUtil5;
    }

    public String getBandPercent5() {
        return cumulativeEngineUtil5;
    }

    public void setCumulativeEngineUtil5(String cumulativeEngineUtil5) {
        this.cumulativeEngineUtil5 = cumulativeEngineUtil5;
    }

    public String getBandHours6() {
        return engineUtil6;
    }

    public void setEngineUtil6(String engineUtil6) {
        this.engineUtil6 = engineUtil6;
    }

    public String getBandPercent6() {
        return cumulativeEngineUtil6;
    }

    public void setCumulativeEngineUtil6(String cumulativeEngineUtil6) {
        this.cumulativeEngineUtil6 = cumulativeEngineUtil6;
    }

    public String getBandHours7() {
        return engineUtil7;
    }

    public void setEngineUtil7(String engineUtil7) {
        this.engineUtil7 = engineUtil7;
    }

    public String getBandPercent7() {
        return cumulativeEngineUtil7;
    }

    public void setCumulativeEngineUtil7(String cumulativeEngineUtil7) {
        this.cumulativeEngineUtil7 = cumulativeEngineUtil7;
    }

    /**
     * Engine-off hours of the report's day, rounded to two decimals, computed (not stored) from
     * the sum of its non-null daily bands.
     */
    public Double getEngOffHoursDaily(EngineUtiReport report) {
        // Reads the bands of the report argument, not of this instance, so the result depends only
        // on that argument.
        String[] bands = {report.getBandHours1(), report.getBandHours2(), report.getBandHours3(),
                report.getBandHours4(), report.getBandHours5(), report.getBandHours6(), report.getBandHours7()};
        // Example: bands "2.5", "1.25" and five nulls give 3.75 engine-on hours.
        double engineOnHours = 0;
        for (String band : bands) {
            // Skipping nulls lets combine rows with only bands 1 to 4 be summed; a non-null band
            // that is not a number makes Double.parseDouble throw NumberFormatException.
            if (band != null) {
                engineOnHours += Double.parseDouble(band);
            }
        }
        // Multiplying by 100, rounding and dividing by 100.0 keeps two decimals: 5.678 becomes
        // 567.8, then 568, then 5.68; the double is then boxed into the Double result.
        return Math.round(ReportExporter.getEngineOffHours(engineOnHours, report.getDate(), report.getTime()) * 100) / 100.0;
    }
}
