package app.log;

import android.util.Log;

/**
 * Utility class used to write logs to Android's Log.
 */
public abstract class RadarLog {
    public static boolean enabled = false;
    /**
     * Break down of log messages.
     * VERBOSE: Messages that produce a lot of output and logging.
     * DEBUG: Messages that aid during development.
     * INFO: Messages related to the general flow of the application.
     * WARN: Messages that require attention but do not affect the app's functioning
     * ERROR: Messages related to bad or unexpected app state
     **/
    public static int minLevel = Log.DEBUG;

    public static String logTag = "StationRadar";


    /**
     * Android levels rise from VERBOSE to ERROR, so a message passes when at or above minLevel;
     * the default DEBUG drops VERBOSE.
     */
    private static boolean isLoggable(int level) {
        return minLevel <= level;
    }

    /**
     * Logs a message at the specified level, but appended with caller information
     * for easier debugging. The three fields, class name, method name and line
     * number are used to create the log string.
     * <p/>
     * This implementation limits logging via an internal minimum logging level
     * and only logs while enabled.
     */
    public static void logWithCaller(int level, String message) {
        // Checked before building the Throwable so disabled logging skips the stack walk.
        if (!enabled) {
            return;
        }
        if (isLoggable(level)) {
            // Index 1 is the direct caller, since index 0 is this method; calling through another
            // wrapper would report the wrapper instead.
            StackTraceElement[] traceElements = (new Throwable()).getStackTrace();
            String className = traceElements[1].getClassName();
            // Drops the package; with no dot, lastIndexOf gives -1 and the whole name is kept.
            className = className.substring(className.lastIndexOf('.') + 1);
            String methodName = traceElements[1].getMethodName();
            int linenumber = traceElements[1].getLineNumber();
            if (logTag != null) {
                log(level, logTag, className + "[" + methodName + "]" + ": " + linenumber + " >>> " + message, null);
            } else {
                // Without a shared tag, the caller's short class name becomes the tag.
                log(level, className, "[" + methodName + "]" + linenumber + " >>> " + message, null);
            }
        }
    }

    /**
     * Utility function to write a log entry using the provided parameters.
     * The stack trace of any exception is also printed to System.out.
     */
    public static void log(int level, String tag, String msg, Throwable ex) {
        // Only minLevel gates this method; the enabled flag is not consulted.
        if (isLoggable(level)) {
            switch (level) {
                case Log.ERROR:
                    if (ex == null) {
                        Log.e(tag, msg);
                    } else {
                        Log.e(tag, msg, ex);
                    }
                    break;
                case Log.WARN:
                    if (ex == null) {
                        Log.w(tag, msg);
                    } else {
                        Log.w(tag, msg, ex);
                    }
                    break;
                case Log.INFO:
                    if (ex == null) {
                        Log.i(tag, msg);
                    } else {
                        Log.i(tag, msg, ex);
                    }
                    break;
                case Log.DEBUG:
                    if (ex == null) {
                        Log.d(tag, msg);
                    } else {
                        Log.d(tag, msg, ex);
                    }
                    break;
                case Log.VERBOSE:
                    if (ex == null) {
                        Log.v(tag, msg);
                    } else {
                        Log.v(tag, msg, ex);
                    }
                    break;
            }
            // A level outside the five cases writes nothing to Log, yet its exception is still
            // printed here if it passes minLevel.
            if (ex != null) {
                ex.printStackTrace(System.out);
            }
        }
    }
}
