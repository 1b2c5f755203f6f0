package app.sms;

import android.app.PendingIntent;
import android.content.Context;
import android.telephony.SmsManager;
import android.telephony.SmsMessage;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

import app.util.AppHelper;
import app.util.Logger;

/**
 * Sends SMS to the terminals and converts the values of their replies.
 * <p>
 * Checksum: the last comma field before ";" holds two upper-case hex digits of the XOR of every
 * character before it. Coordinates arrive as integer micro-degrees, hour meter and engine hours as
 * tenths of an hour; the other values arrive as decimal text.
 */
public class SmsSender {

    private static final String TAG = SmsSender.class.getSimpleName();

    /**
     * Checks the checksum of a reply body {@code <TYPE>:f0,...,fn,CHK;}.
     */
    public static boolean isChecksumValid(String body) {
        int end = body.lastIndexOf(MessageFormat.MSG_END_MARKER);
        int lastComma = body.lastIndexOf(',', end);
        String received = body.substring(lastComma + 1, end);
        String computed = buildCommand(body.substring(0, lastComma + 1));
        Logger.debug(TAG, "in isChecksumValid. received: " + received + " computed: " + computed);
        return computed.equals(received);
    }

    /**
     * Returns the message unchanged.
     */
    public static String decrypt(String message) {
        // The terminal's cipher is not in the code, so encrypted SMS are not read.
        return message;
    }

    /**
     * Returns the checksum of the given command text, e.g. for "Q10=" the two digits that go
     * between "Q10=" and ";".
     */
    public static String buildCommand(String text) {
        int checksum = 0;
        for (int i = 0; i < text.length(); i++) {
            checksum ^= text.charAt(i);
        }
        return String.format(Locale.US, "%02X", checksum & 0xFF);
    }

    /**
     * Integer micro-degrees to decimal degrees.
     */
    public static double parseCoordinate(String value) {
        return Long.parseLong(value) / 1e6;
    }

    /**
     * Tenths of an hour to decimal hours, e.g. "12345" to "1234.5".
     */
    public static String parseHourMeter(String value) {
        return BigDecimal.valueOf(Long.parseLong(value), 1).toPlainString();
    }

    /**
     * Tenths of an hour to decimal hours, e.g. "12345" to "1234.5".
     */
    public static String parseEngineHours(String value) {
        return BigDecimal.valueOf(Long.parseLong(value), 1).toPlainString();
    }

    /**
     * Job timer as hours x 100 + minutes, passed through.
     */
    public static String parseJobTimer(String value) {
        return value;
    }

    public static String parseCumulativeAcres(String value) {
        return value;
    }

    public static String parseCumulativeAcresCombine(String value) {
        return value;
    }

    public static String parseThreshingHours(String value) {
        return value;
    }

    public static String parseEngineUtil(String value) {
        return value;
    }

    public static String parseCumulativeEngineUtil(String value) {
        return value;
    }

    public static String parseCombineCumulativeEngineUtil(String value) {
        return value;
    }

    public static String parseHarvestDist(String value) {
        return value;
    }

    public static String parseHarvestTime(String value) {
        return value;
    }

    public static String parseTotalDist(String value) {
        return value;
    }

    public static String parseTotalTime(String value) {
        return value;
    }

    public static String parseAcreTrip(String value) {
        return value;
    }

    public static String parseAcreCumulative(String value) {
        return value;
    }

    /**
     * Sends the text to dest; a text longer than one SMS is sent in parts.
     */
    public static void sendSms(Context context, String dest, String scAddress, String text,
                               PendingIntent sentIntent, PendingIntent deliveryIntent) {
        Logger.info(TAG, "in sendSms. dest: " + dest + " text: " + text);
        SmsManager smsManager = SmsManager.getDefault();
        if (SmsMessage.calculateLength(text, false)[0] > 1) {
            ArrayList<String> parts = smsManager.divideMessage(text);
            // The same PendingIntent reports every part.
            ArrayList<PendingIntent> sentIntents = sentIntent == null ? null
                    : new ArrayList<>(Collections.nCopies(parts.size(), sentIntent));
            ArrayList<PendingIntent> deliveryIntents = deliveryIntent == null ? null
                    : new ArrayList<>(Collections.nCopies(parts.size(), deliveryIntent));
            smsManager.sendMultipartTextMessage(dest, scAddress, parts, sentIntents, deliveryIntents);
        } else {
            smsManager.sendTextMessage(dest, scAddress, text, sentIntent, deliveryIntent);
        }
    }

    /**
     * Sends the text to dest, or to the usage forwarding number when dest is null.
     */
    public static void sendSms(Context context, String dest, String text,
                               PendingIntent sentIntent, PendingIntent deliveryIntent) {
        if (dest == null) {
            dest = AppHelper.getUsageForwardingNo(context);
        }
        sendSms(context, dest, null, text, sentIntent, deliveryIntent);
    }

    /**
     * Forwards the text to dest, or to the message forwarding number when dest is null.
     */
    public static void forwardSms(Context context, String dest, String text,
                                  PendingIntent sentIntent, PendingIntent deliveryIntent) {
        if (dest == null) {
            dest = AppHelper.getMsgForwardingNo(context);
        }
        sendSms(context, dest, null, text, sentIntent, deliveryIntent);
    }
}
