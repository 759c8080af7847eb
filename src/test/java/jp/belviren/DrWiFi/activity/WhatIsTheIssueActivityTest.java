/*
 * Fills the shared DeviceRegistry with two routers and opens WhatIsTheIssueActivity for the first.
 * The menu must have five rows, with the device-list entry at position 3. Tapping that row opens
 * ConfirmConnectedDeviceActivity, whose list must hold both routers, the second at 127.0.0.2.
 * emptyRegistry() runs at the start of the test as well as after it, so routers left by earlier
 * tests can't change these counts.
 */
package jp.belviren.DrWiFi.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import jp.belviren.DrWiFi.R;
import jp.belviren.stationradar.device.DeviceInfo;
import jp.belviren.stationradar.device.DeviceRegistry;
import jp.belviren.stationradar.device.airstation.AirStationInfo;

@RunWith(RobolectricTestRunner.class)
public class WhatIsTheIssueActivityTest {

    /**
     * Builds a router from a fixed mask, type and model plus the given address and MAC; each call
     * returns a new object, even for equal values.
     */
    private static AirStationInfo device(String ip, String mac) {
        AirStationInfo info = new AirStationInfo(ip, "255.0.0.0", "AP", null, "WXR", 0, "1.0");
        info.getMacAddress().setMacAddress(mac);
        return info;
    }

    /** Empties the registry's shared list: every device unregistered, then removed. */
    @After
    public void emptyRegistry() {
        DeviceRegistry registry = new DeviceRegistry(RuntimeEnvironment.getApplication());
        for (DeviceInfo info : (List<DeviceInfo>) registry.getDevices()) {
            // Every device is marked unregistered first so that removeUnregisteredDevices() leaves
            // none behind.
            info.setRegistered(false);
        }
        registry.removeUnregisteredDevices();
    }

    @Test
    public void menuHasFiveRowsAndItsDeviceListRowShowsEveryKnownRouter() {
        // Called directly as well, because devices from tests that ran earlier may still be in the
        // shared list.
        emptyRegistry();
        DeviceRegistry registry = new DeviceRegistry(RuntimeEnvironment.getApplication());
        registry.addOrUpdateDevice(device("127.0.0.1", "00:11:22:33:44:01"));
        registry.addOrUpdateDevice(device("127.0.0.2", "00:11:22:33:44:02"));

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WhatIsTheIssueActivity.class)
                .putExtra("data", device("127.0.0.1", "00:11:22:33:44:01"));
        WhatIsTheIssueActivity menu = Robolectric.buildActivity(WhatIsTheIssueActivity.class, intent).setup().get();
        ListView listView = menu.findViewById(R.id.list_view);
        assertEquals(5, listView.getAdapter().getCount());
        // getView(3, …) builds row 3's view so that its title can be read without a layout pass.
        TextView title = listView.getAdapter().getView(3, null, listView).findViewById(R.id.issue_title);
        assertEquals(menu.getString(R.string.confirm_device_list), title.getText().toString());

        listView.performItemClick(null, 3, 3);
        Intent next = shadowOf(menu).getNextStartedActivity();
        assertEquals(ConfirmConnectedDeviceActivity.class.getName(), next.getComponent().getClassName());

        ConfirmConnectedDeviceActivity list = Robolectric.buildActivity(ConfirmConnectedDeviceActivity.class, next).setup().get();
        LinearLayout rows = list.findViewById(R.id.device_list);
        // One row per registered router: the two added above, with the router from the intent
        // counted once.
        assertEquals(2, rows.getChildCount());
        // The second row belongs to the second router added.
        assertEquals("127.0.0.2", ((TextView) rows.getChildAt(1).findViewById(jp.belviren.stationradar.R.id.text_device_address)).getText().toString());
    }
}
