/*
 * Builds the device list screen: one DeviceView per registered device, added in order to a
 * LinearLayout. On API 35 and above, the enclosing scroll view is padded for the window insets.
 */
package jp.belviren.DrWiFi.activity;

import android.os.Build;
import android.os.Bundle;
import android.widget.LinearLayout;

import java.util.List;

import app.helper.DeviceView;
import insetscompat.InsetsApplier;
import jp.belviren.DrWiFi.R;
import jp.belviren.stationradar.device.DeviceInfo;
import jp.belviren.stationradar.device.DeviceRegistry;

/**
 * Lists the routers the registry knows, one DeviceView row each, in the registry's order.
 */
public class ConfirmConnectedDeviceActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupToolbar(R.layout.a_confirm_connected_device, R.string.confirm_device_list, ActionBarMode.BACK_ICON);

        // APIレベル35以上はedge to edge対応
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            // Pads the scroll view by the insets of InsetsApplier's default types.
            InsetsApplier.applyPadding(findViewById(R.id.device_list_scroll), InsetsApplier.Defaults.getDefaultInsetTypes());
        }

        LinearLayout layout = (LinearLayout) findViewById(R.id.device_list);
        // getDevices is cast unchecked to a list of DeviceInfo, and a new registry is built for
        // this one lookup.
        for (DeviceInfo info : (List<DeviceInfo>) new DeviceRegistry(this).getDevices()) {
            // The row draws itself from its tag in invalidate.
            DeviceView deviceView = new DeviceView(this, this, this);
            layout.addView(deviceView);
            // The tag is set after the row is added and before invalidate, so the redraw finds the
            // device.
            deviceView.setTag(info);
            deviceView.invalidate();
        }
    }
}
