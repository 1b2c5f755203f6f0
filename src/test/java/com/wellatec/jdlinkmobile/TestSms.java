package com.wellatec.jdlinkmobile;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import com.android.internal.telephony.GsmAlphabet;
import com.wellatec.jdlinkmobile.sms.SMSIntentService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import java.io.ByteArrayOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * Builds terminal SMS as real GSM SMS-DELIVER PDUs and delivers them as the system does: an
 * SMS_RECEIVED broadcast to the receiver in the manifest, then the service it starts.
 */
public final class TestSms {

    private TestSms() {
    }

    /** {@code "<TYPE>:f0,…,fn,"} followed by its checksum and {@code ";"}: two upper-case hex digits of the XOR. */
    public static String body(String type, String... fields) {
        StringBuilder sb = new StringBuilder(type).append(':');
        for (String f : fields) {
            sb.append(f).append(',');
        }
        return sb.append(checksum(sb.toString())).append(';').toString();
    }

    public static String checksum(String text) {
        int x = 0;
        for (int i = 0; i < text.length(); i++) {
            x ^= text.charAt(i);
        }
        return String.format("%02X", x & 0xFF);
    }

    /** An SMS-DELIVER PDU (no SMSC, GSM 7-bit) from {@code from} with {@code text}. */
    public static byte[] pdu(String from, String text) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(0x00); // no SMSC address
        out.write(0x04); // SMS-DELIVER, no more messages
        boolean international = from.startsWith("+");
        String digits = international ? from.substring(1) : from;
        out.write(digits.length());
        out.write(international ? 0x91 : 0x81);
        String padded = digits.length() % 2 == 1 ? digits + "F" : digits;
        for (int i = 0; i < padded.length(); i += 2) {
            out.write(Character.digit(padded.charAt(i + 1), 16) << 4 | Character.digit(padded.charAt(i), 16));
        }
        out.write(0x00); // protocol id
        out.write(0x00); // GSM 7-bit alphabet
        byte[] scts = {0x62, 0x21, 0x61, 0x01, 0x00, 0x00, 0x00}; // 2026-12-16 10:00:00 +0
        out.write(scts, 0, scts.length);
        try {
            byte[] ud = GsmAlphabet.stringToGsm7BitPacked(text); // first byte: septet count
            out.write(ud, 0, ud.length);
        } catch (Exception e) {
            throw new IllegalArgumentException(text, e);
        }
        return out.toByteArray();
    }

    /**
     * Delivers one SMS, given whole or in the parts of a long one, as an SMS_RECEIVED broadcast
     * and runs the service the receiver starts.
     */
    public static void deliver(String from, String... parts) {
        Application app = RuntimeEnvironment.getApplication();
        Intent sms = new Intent("android.provider.Telephony.SMS_RECEIVED");
        Object[] pdus = new Object[parts.length];
        for (int i = 0; i < parts.length; i++) {
            pdus[i] = pdu(from, parts[i]);
        }
        sms.putExtra("pdus", pdus);
        sms.putExtra("format", "3gpp");
        app.sendBroadcast(sms);
        Screens.idle(0);
        runStartedServices();
    }

    /** Runs every SMSIntentService start that the app requested so far, then idles the main thread. */
    public static void runStartedServices() {
        ShadowApplication shadowApp = shadowOf(RuntimeEnvironment.getApplication());
        Intent started;
        while ((started = shadowApp.getNextStartedService()) != null) {
            ComponentName component = started.getComponent();
            if (component != null && component.getClassName().equals(SMSIntentService.class.getName())) {
                Robolectric.buildIntentService(SMSIntentService.class, started).create().handleIntent().destroy();
            }
        }
        Screens.idle(0);
    }
}
