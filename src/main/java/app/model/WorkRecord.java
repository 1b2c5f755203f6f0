/*
 * Holds one work-report row as a mutable bean: code creates it with the empty constructor, fills
 * each field through its setter and reads it back through the getter, with no parsing, checks or
 * conversion in between.
 */
package app.model;

/**
 * One work-report row (`work_report` for tractors, `work_report_combine` for combines).
 */
public class WorkRecord {

    /**
     * Date and time are kept as text beside the numeric timestamp, and each is set on its own, so
     * nothing here keeps the two forms in step.
     */
    private String date;
    private String time;
    /**
     * Hour meter, fuel level and threshing hours are stored as the text given, so any formatting
     * or decimal point survives unchanged.
     */
    private String hourMeter;
    private String fuelLevel;
    private int engineStatus;
    private String threshingHours;
    private String threshingStatus;
    /**
     * Unset coordinates, machine id, engine status and timestamp read back as 0, and unset strings
     * as null, by Java field defaults.
     */
    private double latitude;
    private double longitude;
    private String machineName;
    private int machineId;
    private String teleDevNo;
    private long timestamp;

    public WorkRecord() {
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

    public String getHourMeter() {
        return hourMeter;
    }

    public void setHourMeter(String hourMeter) {
        this.hourMeter = hourMeter;
    }

    public String getFuelLevel() {
        return fuelLevel;
    }

    public void setFuelLevel(String fuelLevel) {
        this.fuelLevel = fuelLevel;
    }

    /**
     * @return 1 = engine on, 0 = engine off
     */
    public int getEngineStatus() {
        return engineStatus;
    }

    public void setEngineStatus(int engineStatus) {
        this.engineStatus = engineStatus;
    }

    public String getThreshingHours() {
        return threshingHours;
    }

    public void setThreshingHours(String threshingHours) {
        this.threshingHours = threshingHours;
    }

    /**
     * @return threshing status (not received; always "0")
     */
    public String getThreshingStatus() {
        return threshingStatus;
    }

    public void setThreshingStatus(String threshingStatus) {
        this.threshingStatus = threshingStatus;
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

    public String getMachineName() {
        return machineName;
    }

    public void setMachineName(String machineName) {
        this.machineName = machineName;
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

    /**
     * @return unix time in seconds
     */
    public long getTimestamp() {
        return timestamp;
    }

    /**
     * The value is stored without any range check, so a time in another unit would pass through
     * unchanged.
     */
    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }
}
