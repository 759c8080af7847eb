/*
 * Checks how CheckInternetActivity turns each NetworkCheckTask result code into the next screen.
 * The executor override drops every command, so the task the activity starts never runs and only
 * the results handed to onResult decide what starts. Each getNextStartedActivity call takes the
 * intent started by the onResult just before it.
 */
package jp.belviren.DrWiFi.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import app.helper.NetworkCheckTask;
import jp.belviren.stationradar.device.airstation.AirStationInfo;

@RunWith(RobolectricTestRunner.class)
public class CheckInternetActivityTest {

    @Test
    public void eachCheckResultOpensItsScreenAsRootWithTheDevice() {
        // The real check is not run here; each result is handed in as the task would.
        ShadowPausedAsyncTask.overrideExecutor(command -> { });
        AirStationInfo device = new AirStationInfo("127.0.0.1", "255.0.0.0", "AP", null, "WXR", 0, "1.0");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CheckInternetActivity.class)
                .putExtra("data", device).putExtra("isRootActivity", true);
        CheckInternetActivity activity = Robolectric.buildActivity(CheckInternetActivity.class, intent).setup().get();
        ShadowActivity shadow = shadowOf(activity);

        // A result of -1 leaves the started-activity queue empty.
        activity.onResult(-1, null);
        assertNull(shadow.getNextStartedActivity());

        activity.onResult(0, null);
        Intent next = shadow.getNextStartedActivity();
        assertEquals(CheckedActivity.class.getName(), next.getComponent().getClassName());
        assertSame(device, next.getSerializableExtra("data"));
        // The success path passes the device itself and sets isBool on the intent.
        assertTrue(next.getBooleanExtra("isBool", false));

        activity.onResult(NetworkCheckTask.STATUS_KNOWN_ROUTER_HELPER_NOT_SUPPORTED, "WXR-PARENT");
        next = shadow.getNextStartedActivity();
        assertEquals(InetErrNotHelperDeviceActivity.class.getName(), next.getComponent().getClassName());
        // For an unsupported helper, the data is a map holding the device and the parent name that
        // the check reported as its param.
        Map map = (Map) next.getSerializableExtra("data");
        assertSame(device, map.get("DEVICE_INFO"));
        assertEquals("WXR-PARENT", map.get("PARENT_AP_NAME"));

        Object[][] withDevice = {
                {NetworkCheckTask.STATUS_PRIVATE_NETWORK, InetErrNeedInetStartActivity.class},
                {NetworkCheckTask.STATUS_KNOWN_ROUTER_CANNOT_DETECT, InetErrNotFoundRouterActivity.class},
                {NetworkCheckTask.STATUS_LINK_LOCAL_NETWORK, InetErrNotFoundRouterActivity.class},
                {NetworkCheckTask.STATUS_OTHER_ROUTER, InetErrNotBuffaloDeviceActivity.class},
                {NetworkCheckTask.STATUS_LENGACY_NETWORK, InetErrNotSupportedNetworkActivity.class},
        };
        // Each of these results passes the device unchanged and opens its screen as a new root.
        // Results may share a screen, as the two InetErrNotFoundRouterActivity rows do.
        for (Object[] row : withDevice) {
            activity.onResult((Integer) row[0], null);
            next = shadow.getNextStartedActivity();
            assertEquals(((Class) row[1]).getName(), next.getComponent().getClassName());
            assertSame(device, next.getSerializableExtra("data"));
            assertTrue(next.getBooleanExtra("isRootActivity", false));
        }
        // By the end the activity is finishing, having handed control to the screens it started.
        assertTrue(activity.isFinishing());
    }
}
