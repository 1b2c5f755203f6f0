/*
 * Holds one machine row: identity, settings flags, the latest readings as text, last position and
 * trace time, combine details, and two screen-side values, the selection flag and unseen alert
 * count. Fields are filled through setters one by one and read back unchanged; nothing converts or
 * validates them. equals and hashCode identify a machine by its concrete class and id alone, so it
 * can serve as a map key or set element while other fields change. Parcelling writes just id, name
 * and device number.
 */
package app.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One row of the machine tables (`machine` for tractors, `Combine` for combines). The subclasses
 * only mark the kind; every value lives here, because combine-only values are also read through
 * Machine-typed variables.
 */
public class Machine implements Parcelable {

    /**
     * Together with the concrete class, the only value equals and hashCode use; changing it with
     * setMachineId while the object sits in a hash-based set or map leaves it unfindable there.
     */
    private int id;
    private String name;
    /**
     * Written by setTele_device_number and read by getTeleDevNo.
     */
    private String teleDevNo;
    /**
     * Written by setBeacon_interval.
     */
    private String beaconInterval;
    private int autoAlert;
    private int fenceStatus;
    private int workReport;
    private int acreReport;
    private int export;
    private int qFlag;
    private int iFlag;
    /**
     * Starts at -1 while qFlag, iFlag and the other int fields start at 0, so a machine whose
     * flagQ5 was never set can be told apart from one set to 0.
     */
    private int flagQ5 = -1;
    /**
     * Readings are kept as received text and read through getters named apart from the fields:
     * getEnsData returns engineRpm, getEnhData engineHours, getJbtData jobTimer, getShrData
     * serviceTimer, getCaData cumulativeAcres, getThrRpm threshingRpm and getThrHrs
     * threshingHours.
     */
    private String engineRpm;
    private String engineCoolantTemp;
    private String fuelLevel;
    private String engineHours;
    private String jobTimer;
    private String serviceTimer;
    private String cumulativeAcres;
    private String threshingRpm;
    private String threshingHours;
    private String date;
    private String time;
    /**
     * Written by setTimestamp and read back through getLastUpdatedMillis.
     */
    private long timestamp;
    private double latitude;
    private double longitude;
    private String lastTraceDate;
    private String lastTraceTime;
    private long lastTraceTimestamp;
    private String combineType;
    private String headerWidth;
    /**
     * selected and unseenAlertCount take no part in equals or hashCode and are not written by
     * writeToParcel.
     */
    private boolean selected;
    private int unseenAlertCount;

    public Machine() {
    }

    public int getId() {
        return id;
    }

    public void setMachineId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTeleDevNo() {
        return teleDevNo;
    }

    public void setTele_device_number(String teleDevNo) {
        this.teleDevNo = teleDevNo;
    }

    /**
     * @return the key of the AppState beacon maps
     */
    public String getBeaconInterval() {
        return beaconInterval;
    }

    public void setBeacon_interval(String beaconInterval) {
        this.beaconInterval = beaconInterval;
    }

    public int getAutoAlert() {
        return autoAlert;
    }

    public void setAutoAlert(int autoAlert) {
        this.autoAlert = autoAlert;
    }

    public int getFenceStatus() {
        return fenceStatus;
    }

    public void setFenceStatus(int fenceStatus) {
        this.fenceStatus = fenceStatus;
    }

    public int getWorkReport() {
        return workReport;
    }

    public void setWorkReport(int workReport) {
        this.workReport = workReport;
    }

    public int getAcreReport() {
        return acreReport;
    }

    public void setAcreReport(int acreReport) {
        this.acreReport = acreReport;
    }

    /**
     * @return 1 when the machine is exported automatically
     */
    public int getExport() {
        return export;
    }

    public void setExport(int export) {
        this.export = export;
    }

    /**
     * @return Q2 reply status (a NULL column reads as 0)
     */
    public int getQFlag() {
        return qFlag;
    }

    public void setQFlag(int qFlag) {
        this.qFlag = qFlag;
    }

    /**
     * @return I11 reply status (a NULL column reads as 0)
     */
    public int getIFlag() {
        return iFlag;
    }

    public void setIFlag(int iFlag) {
        this.iFlag = iFlag;
    }

    public int getFlagQ5() {
        return flagQ5;
    }

    public void setFlagQ5(int flagQ5) {
        this.flagQ5 = flagQ5;
    }

    public String getEnsData() {
        return engineRpm;
    }

    public void setEngineRpm(String engineRpm) {
        this.engineRpm = engineRpm;
    }

    /**
     * @return engine coolant temperature as integer text; null when no value was received
     */
    public String getEct() {
        return engineCoolantTemp;
    }

    public void setEngineCoolantTemp(String engineCoolantTemp) {
        this.engineCoolantTemp = engineCoolantTemp;
    }

    public String getFuelLevel() {
        return fuelLevel;
    }

    public void setFuelLevel(String fuelLevel) {
        this.fuelLevel = fuelLevel;
    }

    public String getEnhData() {
        return engineHours;
    }

    public void setEngineHours(String engineHours) {
        this.engineHours = engineHours;
    }

    public String getJbtData() {
        return jobTimer;
    }

    public void setJobTimer(String jobTimer) {
        this.jobTimer = jobTimer;
    }

    public String getShrData() {
        return serviceTimer;
    }

    public void setServiceTimer(String serviceTimer) {
        this.serviceTimer = serviceTimer;
    }

    public String getCaData() {
        return cumulativeAcres;
    }

    public void setCumulativeAcres(String cumulativeAcres) {
        this.cumulativeAcres = cumulativeAcres;
    }

    public String getThrRpm() {
        return threshingRpm;
    }

    public void setThreshingRpm(String threshingRpm) {
        this.threshingRpm = threshingRpm;
    }

    public String getThrHrs() {
        return threshingHours;
    }

    public void setThreshingHours(String threshingHours) {
        this.threshingHours = threshingHours;
    }

    /**
     * @return date of the last update, ddMMyyyy
     */
    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    /**
     * @return time of the last update, HHmmss
     */
    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    /**
     * @return unix time of the last update in seconds (despite the name)
     */
    public long getLastUpdatedMillis() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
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

    public String getLastTraceDate() {
        return lastTraceDate;
    }

    public void setLastTraceDate(String lastTraceDate) {
        this.lastTraceDate = lastTraceDate;
    }

    public String getLastTraceTime() {
        return lastTraceTime;
    }

    public void setLastTraceTime(String lastTraceTime) {
        this.lastTraceTime = lastTraceTime;
    }

    public long getLastTraceTimestamp() {
        return lastTraceTimestamp;
    }

    public void setLastTraceTimestamp(long lastTraceTimestamp) {
        this.lastTraceTimestamp = lastTraceTimestamp;
    }

    /**
     * @return "112R" or "314R"
     */
    public String getCombineType() {
        return combineType;
    }

    public void setCombineType(String combineType) {
        this.combineType = combineType;
    }

    /**
     * @return the combine code of the combine type
     */
    public String getHeaderWidth() {
        return headerWidth;
    }

    public void setHeaderWidth(String headerWidth) {
        this.headerWidth = headerWidth;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public int getUnseenAlertCount() {
        return unseenAlertCount;
    }

    public void setUnseenAlertCount(int unseenAlertCount) {
        this.unseenAlertCount = unseenAlertCount;
    }

    /**
     * Machines are equal when they are of the same kind and have the same id.
     */
    @Override
    public boolean equals(Object o) {
        // Same-reference shortcut; the id comparison below would give the same answer.
        if (this == o) {
            return true;
        }
        // Comparing getClass rather than using instanceof keeps equality symmetric across
        // subclasses: a Machine and a CombineMachine both with id 7 are not equal, while two
        // CombineMachine objects with id 7 are.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        return id == ((Machine) o).id;
    }

    @Override
    public int hashCode() {
        // Equal objects share class and id, so they always hash alike: two CombineMachine objects
        // with id 7 both give 31 times the CombineMachine class hash plus 7. The class object's
        // hash is an identity hash, so the value can differ between runs and should not be stored.
        return 31 * getClass().hashCode() + id;
    }

    @Override
    public int describeContents() {
        // 0 declares that the parcelled data holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only id, name and teleDevNo are written, in this order; a Parcel is read back by
        // position, so whatever reads it must take an int and then two strings in the same order.
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeString(teleDevNo);
    }
}
