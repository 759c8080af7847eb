/*
 * Static helpers over the app-ops service that turn a permission into its op name, note a proxied
 * op, and check an op for a uid.
 */
package appops;

import android.app.AppOpsManager;
import android.content.Context;

import androidx.core.app.AppOpsManagerCompat;

/**
 * Modes are AppOpsManager's: 0 allowed, 1 ignored, 2 errored, 3 default.
 */
public abstract class AppOpsHelper {
    public static String permissionToOp(String permission) {
        return AppOpsManagerCompat.permissionToOp(permission);
    }

    /**
     * Returns the mode instead of throwing, so a denial reaches the caller as a result.
     */
    public static int noteProxyOp(Context context, String op, String proxiedPackageName) {
        return AppOpsManagerCompat.noteProxyOpNoThrow(context, op, proxiedPackageName);
    }

    /**
     * Checks the op for the uid and package without noting it.
     */
    public static int checkOpForUid(Context context, int uid, String op, String packageName) {
        // checkOpNoThrow takes op, uid and package in that order, which differs from this method's
        // uid-then-op parameter order.
        return context.getSystemService(AppOpsManager.class).checkOpNoThrow(op, uid, packageName);
    }
}
