/*
 * Static logging helpers over android.util.Log that drop any message whose priority is below
 * logLevel. logWithCaller additionally requires debuggable, which only checkDebuggable sets here,
 * and labels each message with the calling class, method and line taken from the stack;
 * logThrowable tags with the caller's simple class name. Both route through println, which picks
 * the Log method by priority.
 */
package app.helper;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

/* ---------------------------------------------------------------------------
 *
 *               Logger Utility Class
 *
 * ---------------------------------------------------------------------------
 */
public abstract class Logger {
    /**
     * Our default tag.
     */
    public static String defaultTag = "Helper";

    /**
     * Keeps track of the application current log level.
     */
    public static int logLevel = Log.DEBUG;


    /**
     * Whether the application is debuggable.
     */
    public static boolean debuggable = false;


    public static boolean checkDebuggable(Context context) {
        // Determine our debug state by verifying if the application declares
        // the android:debuggable.
        final PackageManager manager = context.getPackageManager();
        //get the package info
        ApplicationInfo appInfo = null;
        try {
            // Flags 0 is enough since only ApplicationInfo.flags is read; a package that is not
            // found counts as not debuggable.
            appInfo = manager.getApplicationInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
        // This only ever turns debuggable on; a later call that finds no debug flag leaves an
        // earlier true in place.
        if ((appInfo.flags & ApplicationInfo.FLAG_DEBUGGABLE) != ApplicationInfo.FLAG_DEBUGGABLE){
            // Debugging is not ON. i.e., release build.
        } else {
            // Debugging is ON. i.e., this is debug build.
            debuggable = true;
            return true;
        }
        return false;
    }

    /**
     * @param level Log level to check for.
     * @return Returns true if and only if the log can be printed.
     */
    private static boolean isLoggable(int level) {
        // Log priorities rise from VERBOSE to ERROR, so with the default DEBUG level a VERBOSE
        // message is dropped and DEBUG through ERROR pass.
        return (logLevel <= level);
    }


    public static void logWithCaller(int level, String msg)
    {
        if (debuggable && isLoggable(level))
        {
            final StackTraceElement[] ste = new Throwable().getStackTrace();
            final String className = ste[1].getClassName();
            final int dotpos = className.lastIndexOf('.');
            String tagName = className.substring(dotpos+1);
            final String mtag = ste[1].getMethodName();
            final int lineno = ste[1].getLineNumber();

            if (Logger.defaultTag != null)
                println(level, Logger.defaultTag, tagName + "[" + mtag + "]: " + lineno + " >>> " + msg, null);
            else
                println(level, tagName, "[" + mtag + "]" + lineno + " >>> " + msg, null);
        }
    }

    public static void println(int priority, String tag, String msg, Throwable tr)
    {

        if (isLoggable(priority))
        {
            // A priority that passes the level check but is not one of these five, such as ASSERT,
            // logs nothing through Log, yet its throwable is still printed below.
            switch (priority)
            {
                case Log.VERBOSE:
                    if (tr == null)
                        Log.v(tag, msg);
                    else
                        Log.v(tag, msg, tr);
                    break;
                case Log.DEBUG:
                    if (tr == null)
                        Log.d(tag, msg);
                    else
                        Log.d(tag, msg, tr);
                    break;
                case Log.INFO:
                    if (tr == null)
                        Log.i(tag, msg);
                    else
                        Log.i(tag, msg, tr);
                    break;
                case Log.WARN:
                    if (tr == null)
                        Log.w(tag, msg);
                    else
                        Log.w(tag, msg, tr);
                    break;
                case Log.ERROR:
                    if (tr == null)
                        Log.e(tag, msg);
                    else
                        Log.e(tag, msg, tr);
                    break;
            }


            if (tr != null)
                tr.printStackTrace(System.out);
        }
    }

    public static void logThrowable(int priority, String msg,Throwable th){

        // Unlike logWithCaller, this does not require debuggable.
        if( !isLoggable(priority) ) return;
        final StackTraceElement[] trace = new Throwable().getStackTrace();
        final String className  = trace[1].getClassName();

        final int dotpos = className.lastIndexOf('.');
        String tagName = className.substring(dotpos+1);

        println(priority, tagName, msg, th);
    }
}
