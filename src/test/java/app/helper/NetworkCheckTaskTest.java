/*
 * Drives NetworkCheckTask synchronously against three inputs: a Robolectric WifiManager whose
 * DhcpInfo the test sets, a hosts file under target/ that decides what the check name resolves to,
 * and a DeviceRegistry whose contents name the known gateway. The Screen object is both the task's
 * Context and its listener, so each result arrives in its fields. The registry, DHCP lease and
 * hosts file all persist between checks within the test, so each assertion depends on the steps
 * before it.
 */
package app.helper;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.ContextWrapper;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.discovery.DiscoveryPacket;
import jp.belviren.stationradar.device.DeviceInfo;
import jp.belviren.stationradar.device.DeviceRegistry;
import jp.belviren.stationradar.device.airstation.AirStationInfo;
import standin.RouterStandIn;

@RunWith(RobolectricTestRunner.class)
public class NetworkCheckTaskTest {

    /** The screen that runs the check is both its Context and its listener. */
    private static class Screen extends ContextWrapper implements NetworkCheckTask.ResultListener {
        /**
         * Overwritten on every onResult and never cleared, so a check that reports nothing leaves
         * the previous result in place.
         */
        int result;
        Object param;

        Screen() {
            super(RuntimeEnvironment.getApplication());
        }

        public void onResult(int resultCode, Object param) {
            result = resultCode;
            this.param = param;
        }
    }

    private final Screen screen = new Screen();
    private final DeviceRegistry registry = new DeviceRegistry(screen);

    @After
    public void dropHosts() {
        new File("target/hosts").delete();
    }

    /** Empties the shared registry list: every device unregistered, then removed. */
    @After
    public void emptyRegistry() {
        // Devices still marked registered would survive removeUnregisteredDevices, so every device
        // is unmarked first.
        for (DeviceInfo info : (List<DeviceInfo>) registry.getDevices()) {
            info.setRegistered(false);
        }
        registry.removeUnregisteredDevices();
    }

    private static AirStationInfo router(String ip, String mac, String mode) throws Exception {
        return new AirStationInfo(DiscoveryPacket.fromBytes(new RouterStandIn("--ip", ip, "--mac", mac, "--mode", mode).reply()));
    }

    /** DhcpInfo keeps addresses least significant byte first. */
    private static int ip(int a, int b, int c, int d) {
        // Shifts each octet into place with the first octet lowest. For example, ip(127, 0, 0, 1)
        // is 127 + (1 << 24) = 16777343, and ip(255, 0, 0, 0) is just 255.
        return a | b << 8 | c << 16 | d << 24;
    }

    private static void hosts(String line) throws Exception {
        // Files.write replaces any earlier contents, so only the latest single mapping is in
        // force.
        Files.write(new File("target/hosts").toPath(), (line + "\n").getBytes());
    }

    private static void dhcp(int phone, int mask, int gateway, int dns1) {
        DhcpInfo info = new DhcpInfo();
        info.ipAddress = phone;
        info.netmask = mask;
        info.gateway = gateway;
        info.dns1 = dns1;
        WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        shadowOf(wifi).setDhcpInfo(info);
    }

    /** Runs the check on the selected device as CheckInternetActivity does and hands the result over. */
    private int check(DeviceInfo device) {
        NetworkCheckTask task = new NetworkCheckTask(screen);
        // Calling the two halves directly skips the AsyncTask executor, so the result is already
        // in screen.result when it is read on the next line.
        task.onPostExecute(task.doInBackground(device, registry));
        return screen.result;
    }

    @Test
    public void checkResultsByNetwork() throws Exception {
        // Devices left in the shared registry would change which gateway the check finds.
        emptyRegistry();
        AirStationInfo bridge = router("127.0.0.9", "02:00:00:00:00:09", "1");
        int mask = ip(255, 0, 0, 0);
        int gateway = ip(127, 0, 0, 1);
        dhcp(ip(127, 0, 0, 5), mask, gateway, gateway);

        // The check address resolves to a public address: the internet is reached.
        hosts("8.8.8.8 connectivitycheck.gstatic.com");
        assertEquals(0, check(bridge));

        hosts("10.0.0.8 connectivitycheck.gstatic.com");
        // With the check name on a private address, the selected device decides the result. The
        // router in mode "3" gives a private network, while bridge in mode "1", with no known
        // gateway, gives another router.
        assertEquals(NetworkCheckTask.STATUS_PRIVATE_NETWORK, check(router("127.0.0.9", "02:00:00:00:00:09", "3")));
        assertEquals(NetworkCheckTask.STATUS_OTHER_ROUTER, check(bridge));

        AirStationInfo gatewayRouter = router("127.0.0.1", "02:00:00:00:00:01", "7");
        registry.addOrUpdateDevice(gatewayRouter);
        // Once a router at the gateway address is registered, its helper support decides the
        // result. While it lacks support, the check also reports a string param, which
        // CheckInternetActivity passes on as PARENT_AP_NAME.
        assertEquals(NetworkCheckTask.STATUS_KNOWN_ROUTER_HELPER_NOT_SUPPORTED, check(bridge));
        assertEquals("SR-1000", screen.param);
        gatewayRouter.setIsSupportHelper(true);
        assertEquals(NetworkCheckTask.STATUS_PRIVATE_NETWORK, check(bridge));

        emptyRegistry();
        registry.addOrUpdateDevice(router("127.0.0.1", "02:00:00:00:00:01", "4"));
        // A registered gateway in mode "4" gives the cannot-detect result instead.
        assertEquals(NetworkCheckTask.STATUS_KNOWN_ROUTER_CANNOT_DETECT, check(bridge));

        // Gateway off the phone's subnet, or DNS not the gateway: a network the check does not know.
        dhcp(ip(127, 0, 0, 5), mask, ip(10, 0, 0, 1), ip(10, 0, 0, 1));
        assertEquals(NetworkCheckTask.STATUS_LENGACY_NETWORK, check(bridge));
        dhcp(ip(127, 0, 0, 5), mask, gateway, ip(127, 0, 0, 2));
        assertEquals(NetworkCheckTask.STATUS_LENGACY_NETWORK, check(bridge));

        // No DHCP lease: a self-assigned address.
        dhcp(ip(169, 254, 7, 5), ip(255, 255, 0, 0), ip(169, 254, 0, 1), ip(169, 254, 0, 1));
        assertEquals(NetworkCheckTask.STATUS_LINK_LOCAL_NETWORK, check(bridge));
    }
}
