/*
 * Plain mutable holder for one job-timer-clear row; setters store values unchecked and getters
 * return them as stored, so callers fill it field by field.
 */
package app.database;

/**
 * One job-timer-clear row (`job_timer_clear` for tractors, `job_timer_clear_combine` for
 * combines).
 */
public class JobTimerClear {

    private int clearId;
    private String clearedAtTime;
    /**
     * Typed long like the row ids DbHelper.insertRow returns, where -1 stands for a rejected
     * insert.
     */
    private long alertId;
    /**
     * Date and time are separate strings, set independently of unixTime; nothing here keeps the
     * three consistent.
     */
    private String date;
    private String time;
    private int machineId;
    private String machineName;
    private String teleDeviceNo;
    private long unixTime;

    /**
     * Fields keep Java defaults until set: 0 for the numbers and null for the strings, so an
     * unfilled unixTime reads as 0.
     */
    public JobTimerClear() {
    }

    /**
     * No getter exists here, so the clear id can be written but not read back through this class.
     */
    public void setClearId(int clearId) {
        this.clearId = clearId;
    }

    public String getClearedAtTime() {
        return clearedAtTime;
    }

    public void setClearedAtTime(String clearedAtTime) {
        this.clearedAtTime = clearedAtTime;
    }

    /**
     * @return row id of the job_timer_cleared alert
     */
    public long getAlertId() {
        return alertId;
    }

    public void setAlertId(long alertId) {
        this.alertId = alertId;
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

    public String getTeleDeviceNo() {
        return teleDeviceNo;
    }

    public void setTeleDeviceNo(String teleDeviceNo) {
        this.teleDeviceNo = teleDeviceNo;
    }

    /**
     * @return unix time in seconds
     */
    public long getUnixTime() {
        return unixTime;
    }

    public void setUnixTime(long unixTime) {
        this.unixTime = unixTime;
    }
}
