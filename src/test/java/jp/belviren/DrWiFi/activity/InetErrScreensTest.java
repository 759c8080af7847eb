/*
 * Opens each of five error screens with the extras CheckInternetActivity gives them, lets the
 * WebView template report ready, then inspects the javascript: page the screen loads and the
 * screen a tapped button starts. SCREENS and TITLES are parallel arrays: index i pairs a screen
 * with the title its page must contain. open(Class) passes the device itself, or for the
 * not-helper screen a map holding it and a parent router name. The screens write to the shared
 * HelperUrls, and the reset after each test restores it with populateUrls() so that later tests
 * start from its populated URLs.
 */
package jp.belviren.DrWiFi.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import java.io.Serializable;
import java.util.HashMap;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.helper.HelperUrls;
import jp.belviren.DrWiFi.R;
import jp.belviren.stationradar.device.airstation.AirStationInfo;

/** The five screens CheckInternetActivity opens as root for the failed checks. */
@RunWith(RobolectricTestRunner.class)
public class InetErrScreensTest {

    /**
     * Order matters: index 0 is the only screen whose page has a run_inetstart button, and the
     * back-to-start test skips it for that reason.
     */
    private static final Class[] SCREENS = {InetErrNeedInetStartActivity.class, InetErrNotFoundRouterActivity.class,
            InetErrNotBuffaloDeviceActivity.class, InetErrNotSupportedNetworkActivity.class, InetErrNotHelperDeviceActivity.class};
    private static final int[] TITLES = {R.string.errors_internet__title, R.string.errors_inet_unknown__title,
            R.string.errors_inet_not_own_device__title, R.string.errors_not_supported_network__title,
            R.string.errors_not_helper_device__title};

    /**
     * A non-static field, so each test gets a fresh device; every screen within a test receives
     * this one object, which lets assertSame check it is forwarded as is.
     */
    private final AirStationInfo device = new AirStationInfo("127.0.0.1", "255.0.0.0", "AP", null, "SR-1000", 0, null);

    @After
    public void resetHelperUrls() {
        HelperUrls.getInstance().populateUrls();
    }

    /** Opened as CheckInternetActivity opens it: the device, or for the not-helper screen a map. */
    private Activity open(Class screen, Serializable data) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen)
                .putExtra("data", data).putExtra("isRootActivity", true);
        return (Activity) Robolectric.buildActivity(screen, intent).setup().get();
    }

    private Activity open(Class screen) {
        if (screen != InetErrNotHelperDeviceActivity.class) {
            return open(screen, device);
        }
        // The not-helper screen reads its device from DEVICE_INFO and its parent router's name
        // from PARENT_AP_NAME; that name is looked for in the page text later.
        HashMap<String, Object> map = new HashMap<>();
        map.put("DEVICE_INFO", device);
        map.put("PARENT_AP_NAME", "WXR-PARENT");
        return open(screen, map);
    }

    /** Lets the template report ready, then taps url; returns the page script the screen loaded. */
    private static String pageThenTap(Activity activity, String url) {
        WebView webView = activity.findViewById(R.id.webView);
        // Robolectric loads nothing, so the finished template is reported by hand; the screen
        // responds by loading its page script, read back next.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, "file:///android_asset/template.html");
        String page = shadowOf(webView).getLastLoadedUrl();
        // A true return means the screen handled the button URL itself, so the WebView does not
        // navigate.
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, url));
        return page;
    }

    @Test
    public void eachScreenBuildsItsPageAndSkipOpensTheResultWithTheDevice() {
        // This MAC becomes HelperUrls' page path, checked after the loop.
        device.getMacAddress().setMacAddress("AA:BB:CC:DD:EE:01");
        for (int i = 0; i < SCREENS.length; i++) {
            Activity activity = open(SCREENS[i]);
            String page = pageThenTap(activity, "button.press://not_connect_inet");

            assertTrue(page.startsWith("javascript:"));
            assertTrue(page.contains(activity.getString(TITLES[i])));
            assertTrue(page.contains("button.press://not_connect_inet"));
            // Only SCREENS[0] offers run_inetstart; every other screen offers goback_to_thestart
            // instead.
            assertTrue(page.contains(i == 0 ? "button.press://run_inetstart" : "button.press://goback_to_thestart"));

            Intent next = shadowOf(activity).getNextStartedActivity();
            assertEquals(CheckedActivity.class.getName(), next.getComponent().getClassName());
            assertSame(device, next.getSerializableExtra("data"));
            // The default here is true, so reading false proves the extra was set to false.
            assertFalse(next.getBooleanExtra("isBool", true));
            assertTrue(next.getBooleanExtra("isRootActivity", false));
            // Each screen finishes after handing off, so only the result screen is left.
            assertTrue(activity.isFinishing());
        }
        // The screens that log in aim HelperUrls at their device.
        assertEquals("http://127.0.0.1", HelperUrls.getInstance().getBaseUrl());
        assertEquals("AA:BB:CC:DD:EE:01", HelperUrls.getInstance().getPagePath());
    }

    @Test
    public void backToStartRestartsTheFlow() {
        // Starts at 1 because SCREENS[0] has no goback_to_thestart button.
        for (int i = 1; i < SCREENS.length; i++) {
            Activity activity = open(SCREENS[i]);
            pageThenTap(activity, "button.press://goback_to_thestart");

            Intent next = shadowOf(activity).getNextStartedActivity();
            assertEquals(CheckWiFiConnectionActivity.class.getName(), next.getComponent().getClassName());
            assertTrue(next.getBooleanExtra("isRootActivity", false));
            assertTrue(activity.isFinishing());
        }
    }

    @Test
    public void notHelperScreenShowsTheParentRouterFromItsMapAndClosesWithoutOne() {
        Activity activity = open(InetErrNotHelperDeviceActivity.class);
        // "unknown" stands for a URL the screen has no action for; it must still be handled,
        // returning true, and the screen must stay open.
        String page = pageThenTap(activity, "button.press://unknown");
        assertTrue(page.contains(activity.getString(R.string.errors_not_helper_device__info01, "WXR-PARENT")));
        assertFalse(activity.isFinishing());

        // Without its map the not-helper screen finishes during setup.
        assertTrue(open(InetErrNotHelperDeviceActivity.class, null).isFinishing());
    }
}
