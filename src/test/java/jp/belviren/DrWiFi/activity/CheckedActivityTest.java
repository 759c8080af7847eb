/*
 * Opens CheckedActivity as root with a serialized AirStationInfo and checks what its creation and
 * its WebView client do with that device. Setup must aim the shared HelperUrls at the device's
 * address and MAC. A finished template must load a page that carries the internet-check title. A
 * menu button URL must start WhatIsTheIssueActivity with a matching device.
 */
package jp.belviren.DrWiFi.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.helper.HelperUrls;
import jp.belviren.DrWiFi.R;
import jp.belviren.stationradar.device.DeviceInfo;
import jp.belviren.stationradar.device.airstation.AirStationInfo;

@RunWith(RobolectricTestRunner.class)
public class CheckedActivityTest {

    @Test
    public void pointsHelperUrlsAtTheDeviceAndOpensTheMenuWithIt() {
        AirStationInfo device = new AirStationInfo("127.0.0.2", "255.0.0.0", "AP", null, "WXR", 0, "1.0");
        // The MAC is set before the intent is built because setup copies it into HelperUrls' page
        // path, checked a few lines below.
        device.getMacAddress().setMacAddress("00:11:22:33:44:55");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CheckedActivity.class)
                .putExtra("data", device).putExtra("isBool", false).putExtra("isRootActivity", true);
        CheckedActivity activity = Robolectric.buildActivity(CheckedActivity.class, intent).setup().get();

        // HelperUrls.getInstance() is shared state that setup has just written, so it is read
        // straight after setup, before any other screen can change it.
        assertEquals("http://127.0.0.2", HelperUrls.getInstance().getBaseUrl());
        assertEquals("00:11:22:33:44:55", HelperUrls.getInstance().getPagePath());

        WebView webView = activity.findViewById(R.id.webView1);
        WebViewClient client = shadowOf(webView).getWebViewClient();
        // Robolectric's WebView loads nothing, so the template's finish is reported by calling the
        // client directly; the screen answers by loading its page, which is read back as the last
        // loaded URL.
        client.onPageFinished(webView, "file:///android_asset/template.html");
        assertTrue(shadowOf(webView).getLastLoadedUrl().contains(activity.getString(R.string.checked_inet_ng__title)));

        // Tapping a page button is simulated by handing the button URL to the client, which starts
        // the next screen instead of navigating.
        client.shouldOverrideUrlLoading(webView, "button.press://what_is_the_issue");
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(WhatIsTheIssueActivity.class.getName(), next.getComponent().getClassName());
        // The forwarded device is compared with isSameDeviceAs rather than by identity, so the
        // check holds whether or not the extra was copied on its way.
        assertTrue(device.isSameDeviceAs((DeviceInfo) next.getSerializableExtra("data")));
    }
}
