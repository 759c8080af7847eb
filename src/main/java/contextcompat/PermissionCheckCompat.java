/*
 * Decides whether a pid and uid hold a permission in two stages: first the plain runtime check
 * through Context.checkPermission, then, for a permission that AppOpsHelper maps to an app op, the
 * op mode for a package. The result is one of three PermissionChecker constants: denied, denied by
 * app op, or granted. checkSelfPermission runs the same path with the calling process's own pid,
 * uid and package name.
 */
package contextcompat;

import android.app.AppOpsManager;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.content.PermissionChecker;
import androidx.core.util.ObjectsCompat;

import appops.AppOpsHelper;

public abstract class PermissionCheckCompat {
    public static int checkPermissionForUid(Context context, String permission, int pid, int uid, String packageName) {
        // A denied runtime permission ends the check before any app op is consulted.
        if (context.checkPermission(permission, pid, uid) == PackageManager.PERMISSION_DENIED) {
            return PermissionChecker.PERMISSION_DENIED;
        }
        String permissionToOp = AppOpsHelper.permissionToOp(permission);
        // A null op means the permission has no app op, so the runtime grant alone decides.
        if (permissionToOp == null) {
            return PermissionChecker.PERMISSION_GRANTED;
        }
        // With no package name given, the first package registered for the uid is used, and a uid
        // with no packages is denied; a shared uid listing two packages is checked as its first
        // one.
        if (packageName == null) {
            String[] packagesForUid = context.getPackageManager().getPackagesForUid(uid);
            if (packagesForUid == null || packagesForUid.length <= 0) {
                return PermissionChecker.PERMISSION_DENIED;
            }
            packageName = packagesForUid[0];
        }
        int myUid = android.os.Process.myUid();
        String myPackageName = context.getPackageName();
        // The own app is checked directly, any other caller through a proxy op
        if ((myUid == uid && ObjectsCompat.equals(myPackageName, packageName)
                ? AppOpsHelper.checkOpForUid(context, uid, permissionToOp, packageName)
                : AppOpsHelper.noteProxyOp(context, permissionToOp, packageName)) != AppOpsManager.MODE_ALLOWED) {
            // Any mode other than MODE_ALLOWED reports the app-op denial rather than a plain
            // denial, so callers can tell the two apart.
            return PermissionChecker.PERMISSION_DENIED_APP_OP;
        }
        return PermissionChecker.PERMISSION_GRANTED;
    }

    public static int checkSelfPermission(Context context, String permission) {
        return checkPermissionForUid(context, permission, android.os.Process.myPid(), android.os.Process.myUid(), context.getPackageName());
    }
}
