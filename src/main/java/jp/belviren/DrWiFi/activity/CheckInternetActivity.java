/*
 * Starts a network check for the device received from the previous screen and waits for its result
 * through onResult. Each status the task reports selects the next screen. That screen replaces the
 * stack as a new root carrying the device, and the switch happens without a transition animation.
 */
package jp.belviren.DrWiFi.activity;

import android.os.Bundle;

import java.util.HashMap;

import app.helper.NetworkCheckTask;
import jp.belviren.DrWiFi.R;
import jp.belviren.stationradar.device.DeviceInfo;
import jp.belviren.stationradar.device.DeviceRegistry;

/**
 * Shows that the internet path is being checked for the chosen device, then opens the result or
 * the matching error screen as the new root.
 */
public class CheckInternetActivity extends BaseActivity implements NetworkCheckTask.ResultListener {

    private DeviceInfo device = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupToolbar(R.layout.a_check_internet, R.string.TEXT_APP_NAME, ActionBarMode.NO_ICON);

        // device chosen on the device search screen.
        device = (DeviceInfo) getDataExtra();

        // The device and a new registry go in as the task's arguments; the activity itself is the
        // listener that receives the outcome.
        new NetworkCheckTask(this).execute(device, new DeviceRegistry(this));
    }

    @Override
    public void onResult(int resultCode, Object param) {
        // Any other result (-1: the task got no device) leaves this screen as it is.
        switch (resultCode) {
            case 0:
                // Status 0 means the check passed; the true flag is what CheckedActivity reads as
                // the internet having been reached.
                startRootActivityWithFlag(CheckedActivity.class, device, true);
                break;
            case NetworkCheckTask.STATUS_PRIVATE_NETWORK:
                startRootActivityWithData(InetErrNeedInetStartActivity.class, device);
                break;
            case NetworkCheckTask.STATUS_KNOWN_ROUTER_HELPER_NOT_SUPPORTED:
                // param is the product name of the router in front of this device.
                HashMap<String, Object> map = new HashMap<String, Object>();
                // This error screen needs two values, so they travel in a map under DEVICE_INFO
                // and PARENT_AP_NAME instead of as the single data extra.
                map.put("DEVICE_INFO", device);
                map.put("PARENT_AP_NAME", param);
                startRootActivityWithMap(InetErrNotHelperDeviceActivity.class, map);
                break;
            case NetworkCheckTask.STATUS_KNOWN_ROUTER_CANNOT_DETECT:
            case NetworkCheckTask.STATUS_LINK_LOCAL_NETWORK:
                startRootActivityWithData(InetErrNotFoundRouterActivity.class, device);
                break;
            case NetworkCheckTask.STATUS_OTHER_ROUTER:
                startRootActivityWithData(InetErrNotBuffaloDeviceActivity.class, device);
                break;
            case NetworkCheckTask.STATUS_LENGACY_NETWORK:
                startRootActivityWithData(InetErrNotSupportedNetworkActivity.class, device);
                break;
            default:
                return;
        }
        // Reached only after one of the cases has started a new root; 0, 0 turns off the enter and
        // exit animations.
        overridePendingTransition(0, 0);
    }
}
