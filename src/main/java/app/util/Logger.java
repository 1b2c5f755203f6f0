/*
 * Forwards every log call to android.util.Log: each method passes its tag and message unchanged to
 * Log.d, Log.i, Log.w, Log.e or Log.v, so the aliases of one level behave identically.
 */
package app.util;

import android.util.Log;

/**
 * Logging front for android.util.Log. The files use several names for the same level; each name
 * is one line onto the matching Log call.
 */
public class Logger {

    /**
     * No method checks Log.isLoggable first, so the caller builds the message string even when
     * that level is filtered out.
     */
    public static void debug(String tag, String msg) { Log.d(tag, msg); }
    public static void d(String tag, String msg) { Log.d(tag, msg); }
    public static void log(String tag, String msg) { Log.d(tag, msg); }
    public static void logDebug(String tag, String msg) { Log.d(tag, msg); }

    public static void info(String tag, String msg) { Log.i(tag, msg); }
    public static void i(String tag, String msg) { Log.i(tag, msg); }
    public static void logInfo(String tag, String msg) { Log.i(tag, msg); }

    public static void warn(String tag, String msg) { Log.w(tag, msg); }
    public static void w(String tag, String msg) { Log.w(tag, msg); }
    public static void warning(String tag, String msg) { Log.w(tag, msg); }
    public static void logWarning(String tag, String msg) { Log.w(tag, msg); }

    /**
     * None of the methods takes a Throwable, so the caller has to fold any stack trace into msg.
     */
    public static void error(String tag, String msg) { Log.e(tag, msg); }
    public static void e(String tag, String msg) { Log.e(tag, msg); }
    public static void logError(String tag, String msg) { Log.e(tag, msg); }

    public static void verbose(String tag, String msg) { Log.v(tag, msg); }
    public static void v(String tag, String msg) { Log.v(tag, msg); }
    public static void trace(String tag, String msg) { Log.v(tag, msg); }
}
