package app.model;

import java.util.Arrays;

/**
 * A combine alert (table `alert_combine`) and the combine alert catalogue.
 */
public class CombineAlert extends AlertRecord {

    /**
     * The combine alert types: the tractor types plus threshing_on_acre_off.
     */
    public static String[] ALERT_TYPES = Arrays.copyOf(LocalizedStrings.ALERT_TYPES, LocalizedStrings.ALERT_TYPES.length + 1);

    static {
        ALERT_TYPES[ALERT_TYPES.length - 1] = "threshing_on_acre_off";
    }

    public CombineAlert() {
    }
}
