/*
 * Holds process-wide values reached by static access: the machine type enum, an on/off flag,
 * details of the last SMS, the SMS broadcast action, the runtime permissions the app asks for, and
 * four lists. Any class that writes a non-final field changes it for every other reader.
 */
package app.util;

import android.Manifest;

import java.util.ArrayList;

public class AppConstants {

    public static enum MachineType {Tractor, Combine}

    public static boolean isEnabled = true;
    public static String lastSmsText;
    public static String lastSmsNumber;
    public static String lastSmsBody;
    public static String lastSmsSender;
    public static String SMS_RECEIVED_ACTION = "android.provider.Telephony.SMS_RECEIVED";
    public static final String[] REQUIRED_PERMISSIONS = new String[]{
            Manifest.permission.SEND_SMS,
            Manifest.permission.READ_SMS,
            Manifest.permission.RECEIVE_SMS,
            Manifest.permission.READ_CONTACTS,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.READ_PHONE_STATE,

    };

    /**
     * final fixes only the reference; the lists themselves stay mutable and are shared by all
     * callers.
     */
    public static final ArrayList<Integer> ids = new ArrayList<>();
    public static final ArrayList<Integer> codes = new ArrayList<>();
    public static final ArrayList<String> names = new ArrayList<>();
    public static final ArrayList<String> messages = new ArrayList<>();

}
