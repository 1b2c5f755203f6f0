/*
 * Carries one acreage-report row as plain fields with getters and setters: the stop and start
 * moments, engine hours, trip and cumulative acres, position, machine link and device number. No
 * setter checks or converts its argument, so each getter returns exactly what was last stored.
 */
package app.model;

/**
 * One acreage-report row (`acerage_report` for tractors, `acreage_report_combine` for combines).
 */
public class AcreageRecord {

    /**
     * Dates and times stay strings in whatever form the caller stored. Nothing here parses them or
     * checks that start comes before stop.
     */
    private String stopDate;
    private String stopTime;
    private String startDate;
    private String startTime;
    /**
     * Engine hours and both acre figures are strings too, so any arithmetic on them needs parsing
     * by the caller.
     */
    private String engineHours;
    private String acreTrip;
    private String acreCumulative;
    /**
     * Primitive coordinates default to 0.0 and cannot be null, so an unset position reads as 0,0.
     */
    private double latitude;
    private double longitude;
    /**
     * Stays 0 until setMachineId runs; only the id and name of the machine are kept.
     */
    private int machineId;
    private String machineName;
    private String teleDevNo;
    private long timestamp;

    public AcreageRecord() {
    }

    public String getStopDate() {
        return stopDate;
    }

    public void setStopDate(String stopDate) {
        this.stopDate = stopDate;
    }

    public String getStopTime() {
        return stopTime;
    }

    public void setStopTime(String stopTime) {
        this.stopTime = stopTime;
    }

    public String getStartDate() {
        return startDate;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEngineHours() {
        return engineHours;
    }

    public void setEngineHours(String engineHours) {
        this.engineHours = engineHours;
    }

    /**
     * @return acres of this trip (acre_trip)
     */
    public String getAcre() {
        return acreTrip;
    }

    /**
     * Writes the value getAcre returns. The getter and setter names differ here, as they do for
     * getCumulativeAcre and setAcreCumulative.
     */
    public void setAcreTrip(String acreTrip) {
        this.acreTrip = acreTrip;
    }

    public String getCumulativeAcre() {
        return acreCumulative;
    }

    public void setAcreCumulative(String acreCumulative) {
        this.acreCumulative = acreCumulative;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public int getMachineId() {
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

    public String getTeleDevNo() {
        return teleDevNo;
    }

    public void setTeleDevNo(String teleDevNo) {
        this.teleDevNo = teleDevNo;
    }

    /**
     * @return unix time in seconds
     */
    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }
}
