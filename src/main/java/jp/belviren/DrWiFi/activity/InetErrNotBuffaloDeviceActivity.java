/*
 * Shows an error page for a device that is not a supported model: a heading, an intro, an
 * instruction paragraph, four numbered points, and buttons to go back to the start or to skip the
 * connection. onCreate sets up the toolbar, creates the WebView controller, loads the local
 * template, and then requires a DeviceInfo extra, which it uses to set the helper URL session's
 * base URL and page path. When the template is ready, onPageReady injects the content. handleUrl
 * maps the two button URLs to root-level navigation, and an active flag stops repeated taps.
 */
package jp.belviren.DrWiFi.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.WebView;

import java.io.Serializable;

import jp.belviren.DrWiFi.R;
import jp.belviren.stationradar.device.DeviceInfo;

import app.helper.HelperUrls;
import app.helper.HtmlBuilder;
import app.helper.Logger;
import app.helper.WebViewController;

/**
 * Activity that show an error message (not a supported vendor device).
 */
public class InetErrNotBuffaloDeviceActivity extends BaseAutoLoginActivity {

    private WebView             webView         = null;
    /**
     * Reference to the controller created in initPage, kept while the activity lives.
     */
    private WebViewController   pageHandler      = null;
    /**
     * Device read from the extra. It is required: without it onCreate finishes the activity. The
     * skip button hands it to CheckedActivity.
     */
    private DeviceInfo          deviceInfo      = null;

    /**
     * Helper URL session from getInstance, pointed at the device in onCreate.
     */
    private HelperUrls setupSession = HelperUrls.getInstance();

    /*
     * This method initialize webview-controller: HTML elements listener.
     */
    private void initPage() {
        // The controller is an anonymous subclass bound to this activity's WebView. Its two
        // callbacks hold all the page behaviour.
        pageHandler = new WebViewController(webView) {
            @Override
            public void onPageReady() {
                // Margin is padding minus logo width, plus a px suffix, and can be negative; for
                // example, 12 and 20 give -8. Padding is the top content offset with px added.
                String margin   = (InetErrNotBuffaloDeviceActivity.this.dimenToDp(R.dimen.webview_page_padding)
                                      - InetErrNotBuffaloDeviceActivity.this.dimenToDp(R.dimen.webview_logo_width)) + "px";
                String padding  = InetErrNotBuffaloDeviceActivity.this.dimenToDp(R.dimen.webview_contents_top) + "px";

                // One javascript: URL carries every fragment, so all elements are appended to main
                // in a single load and in the written order. The text size is set to small before
                // the paragraph and again before the list.
                webView.loadUrl("javascript:"
                        // head
                        + HtmlBuilder.addHeading("main",   getString(R.string.errors_inet_not_own_device__title),           "left",    margin, "top")
                        + HtmlBuilder.addIntro("main",   getString(R.string.errors_inet_not_own_device__info00),   "center", "nozoom","true", padding)

                        // style: small
                        + HtmlBuilder.setTextSize("main",   "small")

                        // instraction
                        + HtmlBuilder.addParagraph("main",   getString(R.string.errors_inet_not_own_device__info01),  "left")

                        // style: small
                        + HtmlBuilder.setTextSize("main",   "small")

                        // list
                        + HtmlBuilder.addListItem("main",   getString(R.string.errors_inet_not_own_device__info02),   String.format(getString(R.string.common__numericaltype), 1))
                        + HtmlBuilder.addListItem("main",   getString(R.string.errors_inet_not_own_device__info03),      String.format(getString(R.string.common__numericaltype), 2))
                        + HtmlBuilder.addListItem("main",   getString(R.string.errors_inet_not_own_device__info04),  String.format(getString(R.string.common__numericaltype), 3))
                        + HtmlBuilder.addListItem("main",   getString(R.string.errors_inet_not_own_device__info05),       String.format(getString(R.string.common__numericaltype), 4))

                        // button
                        + HtmlBuilder.addButton("main",   getString(R.string.common__button_goback_top),      "button.press://goback_to_thestart",  "center", "normal", "false", "false")
                        + HtmlBuilder.addButton("main",   getString(R.string.common__button_skip_connection), "button.press://not_connect_inet",    "center", "normal", "true", "false")
                );
            }

            @Override
            public boolean handleUrl(String url) {
                // Single-shot guard: active is cleared first, so once a button navigates, later
                // taps are ignored.
                if (InetErrNotBuffaloDeviceActivity.this.active) {
                    InetErrNotBuffaloDeviceActivity.this.active = false;

                    if (url.equals("button.press://goback_to_thestart")) {
                        // Back button: restarts at CheckWiFiConnectionActivity as the root, using
                        // the default transition.
                        startRootActivity(CheckWiFiConnectionActivity.class);
                    } else if (url.equals("button.press://not_connect_inet")) {
                        // Skip button: CheckedActivity becomes the root, with the device and a
                        // false flag.
                        startRootActivityWithFlag(CheckedActivity.class, deviceInfo, false);
                    } else {
                        // Unknown URLs put the flag back, so a stray URL does not lock the
                        // buttons.
                        InetErrNotBuffaloDeviceActivity.this.active = true;
                    }
                }
                // The return value is true for every URL, including unknown ones.
                return true;
            }
        };
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupToolbar(R.layout.activity_inet_err_not_buffalo_device, R.string.title_inet_err_not_buffalo_device, ActionBarMode.NO_ICON);

        // WebView
        webView = (WebView)this.findViewById(R.id.webView);
        // The controller is built before the template load starts, so it is in place when the page
        // becomes ready.
        initPage();
        webView.loadUrl("file:///android_asset/template.html");

        // device info passed by the caller.
        Serializable extraSerializable = this.getDataExtra();
        // If the extra is absent or is not a DeviceInfo, the activity finishes and returns before
        // the session is configured.
        if (extraSerializable != null && extraSerializable instanceof DeviceInfo) {
            deviceInfo = (DeviceInfo)this.getDataExtra();
        } else {
            finish();
            return;
        }

        // target device address.
        setupSession.populateUrls();
        // Base URL and page path are taken from the DeviceInfo extra's IP address and MAC string.
        setupSession.setBaseUrl(deviceInfo.getIpAddress());
        setupSession.setPagePath(deviceInfo.getMacAddress().getMacAddressString());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // This runs even after an early finish, because webView is assigned before the extra
        // check. stopLoading comes before destroy.
        webView.stopLoading();
        webView.destroy();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Writes the item id to the debug log with the caller attached.
        Logger.logWithCaller(Log.DEBUG, String.format("%d", item.getItemId()));
        switch (item.getItemId()) {
        case R.id.about:
            startActivityWithFade(AboutActivity.class, Fade.OPEN_CLOSE);
            // About starts AboutActivity with a fade and returns false; other ids fall through to
            // the base class.
            return false;
        default:
            return super.onOptionsItemSelected(item);
        }
    }

}
