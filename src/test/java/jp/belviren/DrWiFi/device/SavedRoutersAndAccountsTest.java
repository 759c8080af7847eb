/*
 * Checks that routers and helper accounts saved to shared preferences by DeviceRegistry and
 * HelperInfoStore come back after a simulated restart. Routers are parsed from RouterStandIn
 * replies, just as discovery replies are. Between saving and loading, `dropInMemoryLists` nulls
 * the static lists so the next registry or store has to reload from preferences.
 */
package jp.belviren.DrWiFi.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.util.HashMap;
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
public class SavedRoutersAndAccountsTest {

    /**
     * The app has no way to drop its in-memory lists; a restart does. The next instance then
     * loads from the preferences of the current test.
     */
    @After
    public void dropInMemoryLists() throws Exception {
        // Both lists are private static fields, reached by reflection. Renaming either field makes
        // `getDeclaredField` throw and every test fail here.
        for (Class owner : new Class[] {DeviceRegistry.class, HelperInfoStore.class}) {
            java.lang.reflect.Field list = owner.getDeclaredField(owner == DeviceRegistry.class ? "devices" : "helperInfos");
            list.setAccessible(true);
            // The receiver is null because the fields are static.
            list.set(null, null);
        }
    }

    private static AirStationInfo router(String mac, String name) throws Exception {
        // Builds a discovery reply for the given MAC and name and parses it with the same path
        // used for replies from the network.
        return new AirStationInfo(DiscoveryPacket.fromBytes(new RouterStandIn("--mac", mac, "--name", name).reply()));
    }

    /** The map BaseAutoLoginActivity.saveAccountAndRegister builds from HelperUrls after a login. */
    private static HashMap<String, String> account(DeviceInfo device) {
        // `macAddress` ties the account to its router. `deviceClassName` is copied from the
        // router's own map, so the factory chooses the matching helper class.
        HashMap<String, String> urls = new HashMap<>();
        urls.put("HELPER", "/helper.html");
        urls.put("DEVICE_LOGIN_PAGE", "/login.html");
        urls.put("DEVICE_HOME_PAGE", "/index.html");
        urls.put("username", "admin");
        urls.put("password", "secret");
        urls.put("isAccountRegistered", "1");
        urls.put("macAddress", device.getMacAddress().getMacAddressString());
        urls.put("deviceClassName", device.getSerializedParamsMap().get("deviceClassName"));
        return urls;
    }

    @Test
    public void registeredRouterAndSavedAccountSurviveARestart() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Clears lists that other test classes may have filled earlier in the same JVM, so this
        // test starts from preferences alone.
        dropInMemoryLists();
        DeviceRegistry registry = new DeviceRegistry(context);
        AirStationInfo saved = router("02:00:00:00:00:0A", "Office");
        registry.addOrUpdateDevice(saved);
        // Only Office is marked registered. The reload below expects exactly one device, so Guest,
        // which is never registered, does not come back.
        saved.setRegistered(true);
        registry.addOrUpdateDevice(router("02:00:00:00:00:0B", "Guest"));
        registry.saveDevices();

        HelperInfoStore store = new HelperInfoStore(context);
        store.addOrUpdateHelper(HelperInfo.getSuitableClassInstanceForSerializedParamsMap(account(saved)));
        store.persistHelpers();

        dropInMemoryLists();

        List<DeviceInfo> devices = new DeviceRegistry(context).getDevices();
        assertEquals(1, devices.size());
        DeviceInfo loaded = devices.get(0);
        assertTrue(loaded.isSameDeviceAs(saved));
        assertTrue(loaded.isRegistered());
        assertEquals("Office", loaded.getName());
        // The operation mode is restored from the saved map as well, not only the name and the
        // registration flag.
        assertEquals(saved.getOperationMode(), ((AirStationInfo) loaded).getOperationMode());

        // A key of another kind that sorts after the router's keys leaves the router loaded.
        context.getSharedPreferences("PRODUCT_MAINTAIN", Context.MODE_PRIVATE).edit().putString("PRODUCT_VERSION", "2").commit();
        // Reloads again after the foreign key was written, proving the loader still finds the
        // router.
        dropInMemoryLists();
        assertEquals(1, new DeviceRegistry(context).getDevices().size());

        // The store was emptied by the earlier drop, so this reads the account back from
        // preferences.
        List<HelperInfo> helpers = new HelperInfoStore(context).getHelpers();
        assertEquals(1, helpers.size());
        HelperInfo helper = helpers.get(0);
        assertEquals("02:00:00:00:00:0A", helper.getMacAddress().getMacAddressString());
        assertEquals("admin", helper.getUserName());
        assertEquals("secret", helper.getPassword());
        assertEquals("/login.html", helper.getDeviceLoginPage());
        assertTrue(helper.isAccountRegistered());
    }

    @Test
    public void helperMapRoundTripKeepsEveryKeyAndNeedsTheRouterClass() throws Exception {
        // `HELPER` is removed first, so the round trip is checked only on the keys the map still
        // holds.
        HashMap<String, String> map = account(router("02:00:00:00:00:0C", "Home"));
        map.remove("HELPER");
        HashMap<String, String> back = HelperInfo.getSuitableClassInstanceForSerializedParamsMap(map).getSerializedParamsMap();
        for (String key : map.keySet()) {
            assertEquals(key, map.get(key), back.get(key));
        }
        // Pages the router did not list come back empty.
        assertEquals("", back.get("DEVICE_REBOOT_PAGE"));

        // A class name the factory does not know gives null instead of an instance.
        map.put("deviceClassName", "OTHER");
        assertNull(HelperInfo.getSuitableClassInstanceForSerializedParamsMap(map));
    }
}
