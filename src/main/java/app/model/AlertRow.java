package app.model;

import java.util.ArrayList;

/**
 * One row of the alert screen: an alert type, its unseen alerts, its newest alert and whether it
 * is shown as active.
 */
public class AlertRow {

    public String type;
    public ArrayList<AlertRecord> alerts;
    public AlertRecord latest;
    public boolean active;

    public AlertRow(String type, ArrayList<AlertRecord> alerts, AlertRecord latest, boolean active) {
        this.type = type;
        this.alerts = alerts;
        this.latest = latest;
        this.active = active;
    }
}
