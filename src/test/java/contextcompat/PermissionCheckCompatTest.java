/*
 * Checks the three outcomes of PermissionCheckCompat.checkSelfPermission: 0 for a granted
 * permission, -1 for one not granted, and -2 for one granted whose app op is set to ignored.
 * Robolectric grants nothing by itself, so each test first grants through the application's
 * shadow. The codes are compared as raw ints, so a change in the values the helper returns breaks
 * these checks.
 */
package contextcompat;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AppOpsManager;
import android.app.Application;
import android.content.pm.PackageManager;
import android.os.Process;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PermissionCheckCompatTest {

    @Test
    public void grantsDeclaredPermissionAndDeniesUndeclaredOne() throws Exception {
        Application context = RuntimeEnvironment.getApplication();
        // Install grants what the manifest declares; Robolectric leaves that to the test.
        shadowOf(context).grantPermissions(context.getPackageManager().getPackageInfo(
                context.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);

        assertEquals(0, PermissionCheckCompat.checkSelfPermission(context, Manifest.permission.INTERNET));
        // CAMERA is not among the requested permissions granted above, so it is denied with -1.
        assertEquals(-1, PermissionCheckCompat.checkSelfPermission(context, Manifest.permission.CAMERA));
    }

    @Test
    public void grantedPermissionWhoseAppOpIsIgnoredIsDeniedByAppOp() {
        Application context = RuntimeEnvironment.getApplication();
        shadowOf(context).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(context.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_FINE_LOCATION,
                Process.myUid(), context.getPackageName(), AppOpsManager.MODE_IGNORED);

        // The permission itself is granted, so only the app op mode accounts for -2 instead of 0.
        assertEquals(-2, PermissionCheckCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION));
    }
}
