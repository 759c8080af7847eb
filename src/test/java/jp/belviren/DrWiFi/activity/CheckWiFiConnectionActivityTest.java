/*
 * Checks that CheckWiFiConnectionActivity moves on by itself once Wi-Fi has finished associating,
 * and otherwise stays to show a page. Before launching the screen as a root, open sets Wi-Fi on or
 * off and the supplicant state through Robolectric's WifiManager and WifiInfo shadows. The
 * decision is already made when setup returns, so the state must be set first.
 */
package jp.belviren.DrWiFi.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWifiInfo;

import jp.belviren.DrWiFi.R;
import jp.belviren.DrWiFi.activity.troubleshooting.CannotConnectActivity;

@RunWith(RobolectricTestRunner.class)
public class CheckWiFiConnectionActivityTest {

    private CheckWiFiConnectionActivity open(boolean wifiEnabled, SupplicantState state) {
        WifiManager wifiManager = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        wifiManager.setWifiEnabled(wifiEnabled);
        WifiInfo info = ShadowWifiInfo.newInstance();
        // The supplicant state is the only connection detail set; SCANNING and COMPLETED are the
        // two the tests compare.
        shadowOf(info).setSupplicantState(state);
        shadowOf(wifiManager).setConnectionInfo(info);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CheckWiFiConnectionActivity.class)
                .putExtra("isRootActivity", true);
        return Robolectric.buildActivity(CheckWiFiConnectionActivity.class, intent).setup().get();
    }

    @Test
    public void connectedWifiOpensTheDeviceSearchAsRoot() {
        CheckWiFiConnectionActivity activity = open(true, SupplicantState.COMPLETED);

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(CheckDevicesInNetworkActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("isRootActivity", false));
        // The screen finishes itself, so the device search replaces it as the root.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void wifiNotAssociatedShowsThePageThatOpensCannotConnect() {
        CheckWiFiConnectionActivity activity = open(true, SupplicantState.SCANNING);
        assertFalse(activity.isFinishing());

        WebView webView = activity.findViewById(R.id.webView1);
        WebViewClient client = shadowOf(webView).getWebViewClient();
        // No script runs in this WebView, so the page load is finished by hand to make the screen
        // load its content with the button links.
        client.onPageFinished(webView, "file:///android_asset/template.html");
        assertTrue(shadowOf(webView).getLastLoadedUrl().contains("button.press://cannot_connect"));

        client.shouldOverrideUrlLoading(webView, "button.press://cannot_connect");
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(CannotConnectActivity.class.getName(), next.getComponent().getClassName());
        // The opening intent carried no stackedActivityNum, and the screen it opens gets 1.
        assertEquals(1, next.getIntExtra("stackedActivityNum", 0));
    }
}
