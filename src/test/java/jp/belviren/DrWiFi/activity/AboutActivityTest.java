/*
 * Opens AboutActivity as the first stacked screen and drives its WebView by hand, since no page
 * script runs under Robolectric. Finishing the template page makes the screen load content
 * carrying the formatted version text. Overriding the license button URL then starts
 * LicenseActivity with the stack count raised by one.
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

import jp.belviren.DrWiFi.R;

@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {

    @Test
    public void showsTheVersionAndOpensTheLicences() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AboutActivity.class)
                .putExtra("stackedActivityNum", 1);
        AboutActivity activity = Robolectric.buildActivity(AboutActivity.class, intent).setup().get();

        WebView webView = activity.findViewById(R.id.webView1);
        WebViewClient client = shadowOf(webView).getWebViewClient();
        client.onPageFinished(webView, "file:///android_asset/template.html");
        // The version text is about_version formatted with "1.0", so the check fails if the screen
        // shows a different version name.
        assertTrue(shadowOf(webView).getLastLoadedUrl().contains(activity.getString(R.string.about_version, "1.0")));

        client.shouldOverrideUrlLoading(webView, "button.press://license");
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(LicenseActivity.class.getName(), next.getComponent().getClassName());
        // The count rises from the 1 put in the opening intent to 2.
        assertEquals(2, next.getIntExtra("stackedActivityNum", 0));
    }
}
