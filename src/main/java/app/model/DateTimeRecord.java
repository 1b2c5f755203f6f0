/*
 * Holds one location point as plain fields with getters and setters, doing no checks or
 * conversions; the date and time text is kept beside the numeric timestamp without anything
 * keeping them in step.
 */
package app.model;

/**
 * One location row (`machine_location` for tractors, `combine_location` for combines).
 */
public class DateTimeRecord {

    /**
     * Coordinates stay 0.0 until set, the same as a real point at 0,0.
     */
    private double latitude;
    private double longitude;
    private String date;
    private String time;
    /**
     * Stays 0 until setTimestamp is called, so an unset record reads as the start of unix time.
     */
    private long timestamp;
    private int machineId;
    private String machineName;
    private String teleDevNo;
    /**
     * Stays 0 until set, so a record is type 1 only after an explicit setLocationType(1).
     */
    private int locationType;

    public DateTimeRecord() {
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
    public long getTimestamp() {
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

    /**
     * @return the name of the machine this location belongs to
     */
    public String getLocationName() {
        // Returns machineName, the field setMachineName writes; the class has no getMachineName.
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
     * @return 1 for a Q3 trace point
     */
    public int getLocationType() {
        return locationType;
    }

    public void setLocationType(int locationType) {
        this.locationType = locationType;
    }
}
