/*
 * Checks HtmlBuilder's output as CannotConnectActivity's page receives it. The test fires the
 * page-finished callback, strips the javascript: prefix, and parses the script statement by
 * statement, comparing the function names, the step labels and the button URLs. It also checks
 * escaping directly, and checks that a button URL starts the screen it names.
 */
package app.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import jp.belviren.DrWiFi.R;
import jp.belviren.DrWiFi.activity.troubleshooting.CannotConnectActivity;
import jp.belviren.DrWiFi.activity.troubleshooting.HowtoCheckSsidActivity;

@RunWith(RobolectricTestRunner.class)
public class HtmlBuilderTest {

    // One statement: name('main','arg',...); where an argument holds no bare quote or backslash.
    private static final Pattern CALL = Pattern.compile("\\G(\\w+)\\('main'((?:,'(?:[^'\\\\\\n]|\\\\.)*')*)\\);");
    /**
     * Captures each argument's escaped body from CALL's group 2, which holds the arguments after
     * 'main'.
     */
    private static final Pattern ARG = Pattern.compile(",'((?:[^'\\\\]|\\\\.)*)'");

    private CannotConnectActivity activity;
    private WebView webView;

    @Before
    public void openPage() {
        // Opened as CheckWiFiConnectionActivity opens it: one level above the root.
        Intent intent = new Intent().putExtra("stackedActivityNum", 1);
        activity = Robolectric.buildActivity(CannotConnectActivity.class, intent).setup().get();
        webView = activity.findViewById(R.id.webView1);
    }

    @Test
    public void cannotConnectPageGetsMessageNumberedItemsAndButtons() {
        // Calls the client's onPageFinished by hand, as if the template had loaded; the controller
        // then loads its script.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, "file:///android_asset/template.html");
        String script = shadowOf(webView).getLastLoadedUrl().substring("javascript:".length());

        StringBuilder names = new StringBuilder();
        List<String> labels = new ArrayList<>();
        List<String> urls = new ArrayList<>();
        // CALL starts with \G, so each match must begin where the previous one ended, and any text
        // between statements stops the loop early.
        Matcher call = CALL.matcher(script);
        int end = 0;
        while (call.find()) {
            end = call.end();
            names.append(call.group(1)).append(' ');
            List<String> args = new ArrayList<>();
            for (Matcher arg = ARG.matcher(call.group(2)); arg.find(); ) {
                args.add(arg.group(1));
            }
            // With 'main' excluded, index 1 is the label for a list item and the URL for a button.
            if (call.group(1).equals("addListItem")) labels.add(args.get(1));
            if (call.group(1).equals("addButton")) urls.add(args.get(1));
        }
        // The matches must reach the end of the script, which shows nothing was left unparsed.
        assertEquals(script.length(), end);
        assertTrue(script.startsWith(HtmlBuilder.message("main", activity.getString(2131755100), "left")));
        // Seven steps, each followed by its button except the last.
        assertEquals("addMessage setTextSize addListItem addButton addListItem addButton addListItem addButton "
                + "addListItem addButton addListItem addButton addListItem addButton addListItem ", names.toString());
        for (int i = 0; i < 7; i++) {
            // Each label is the step format string filled with the 1-based step number.
            assertEquals(String.format(activity.getString(2131755207), i + 1), labels.get(i));
        }
        assertEquals(List.of("button.press://check_device_power", "button.press://check_phone_wifi",
                "button.press://check_ssid", "button.press://check_phone_ip", "button.press://check_device_mode",
                "button.press://init_device"), urls);
    }

    @Test
    public void quotesBackslashesLineBreaksAndPercentStayInsideTheString() {
        assertEquals("addParagraph('main','it\\'s C:\\\\dir\\nnext 100\\x25','left');",
                HtmlBuilder.text("main", "it's C:\\dir\nnext 100%", "left"));
    }

    @Test
    public void buttonUrlOpensTheScreenItNames() {
        // The tap is reported as handled and starts HowtoCheckSsidActivity as the next activity.
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "button.press://check_ssid"));
        assertEquals(HowtoCheckSsidActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
