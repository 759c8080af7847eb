/*
 * Shows an error page saying the current network is not supported. It has a heading, an intro, an
 * instruction paragraph, and buttons to return to the start or to skip connecting. onCreate sets
 * up the toolbar, attaches the WebView controller, loads the local template, and then requires a
 * DeviceInfo extra, which sets the helper URL session's base URL and page path. onPageReady
 * injects the content. handleUrl maps the two button URLs to root-level navigation without
 * animation, and the active flag prevents double taps.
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
 * Activity that show an error message (not supported network).
 */
public class InetErrNotSupportedNetworkActivity extends BaseAutoLoginActivity {

    private WebView             webView         = null;
    /**
     * Controller from initPage, kept for as long as the activity exists.
     */
    private WebViewController   pageHandler      = null;
    /**
     * Device from the caller's extra. onCreate finishes when it is missing, and the skip button
     * forwards it.
     */
    private DeviceInfo          deviceInfo      = null;

    /**
     * getInstance helper URL session, configured with the device address in onCreate.
     */
    private HelperUrls setupSession = HelperUrls.getInstance();

    /*
     * This method initialize webview-controller: HTML elements listener.
     */
    private void initPage() {
        // The anonymous controller wraps webView. Its callbacks render the page and route button
        // URLs using the enclosing activity.
        pageHandler = new WebViewController(webView) {
            @Override
            public void onPageReady() {
                // The margin is page padding minus logo width, with px appended. A wider logo
                // gives a negative value; for example, 16 and 24 give -8.
                String margin   = (InetErrNotSupportedNetworkActivity.this.dimenToDp(R.dimen.webview_page_padding)
                                      - InetErrNotSupportedNetworkActivity.this.dimenToDp(R.dimen.webview_logo_width)) + "px";
                String padding  = InetErrNotSupportedNetworkActivity.this.dimenToDp(R.dimen.webview_contents_top) + "px";

                // All fragments join into one javascript: URL, so the heading, intro, small-text
                // paragraph and both buttons reach main in a single load and in this order. This
                // page has no list.
                webView.loadUrl("javascript:"
                        // head
                        + HtmlBuilder.addHeading("main",   getString(R.string.errors_not_supported_network__title),          "left",    margin, "top")
                        + HtmlBuilder.addIntro("main",   getString(R.string.errors_not_supported_network__info00), "center", "nozoom","true", padding)

                        // style: small
                        + HtmlBuilder.setTextSize("main",   "small")

                        // instraction
                        + HtmlBuilder.addParagraph("main",   getString(R.string.errors_not_supported_network__instraction),  "left")

                        // button
                        + HtmlBuilder.addButton("main",   getString(R.string.common__button_goback_top),        "button.press://goback_to_thestart",  "center", "normal", "false", "false")
                        + HtmlBuilder.addButton("main",   getString(R.string.common__button_skip_connection),   "button.press://not_connect_inet",    "center", "normal", "true", "false")
                );
            }

            @Override
            public boolean handleUrl(String url) {
                // The flag is dropped before navigating, so only the first recognised tap acts.
                if (InetErrNotSupportedNetworkActivity.this.active) {
                    InetErrNotSupportedNetworkActivity.this.active = false;

                    if (url.equals("button.press://goback_to_thestart")) {
                        // Back button: CheckWiFiConnectionActivity becomes the root, without a
                        // transition animation.
                        startRootActivity(CheckWiFiConnectionActivity.class);
                        overridePendingTransition(0, 0);
                    } else if (url.equals("button.press://not_connect_inet")) {
                        // Skip button: CheckedActivity becomes the root, given the device and a
                        // false flag, without animation.
                        startRootActivityWithFlag(CheckedActivity.class, deviceInfo, false);
                        overridePendingTransition(0, 0);
                    } else {
                        // Other URLs re-enable the buttons.
                        InetErrNotSupportedNetworkActivity.this.active = true;
                    }
                }

                // Every URL counts as handled.
                return true;
            }
        };
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupToolbar(R.layout.activity_inet_err_not_supported_network, R.string.title_inet_err_not_supported_network, ActionBarMode.NO_ICON);

        // WebView
        webView = (WebView)this.findViewById(R.id.webView);
        // The controller is created before loading starts, so the ready callback has its handler.
        initPage();
        webView.loadUrl("file:///android_asset/template.html");

        // device info passed by the caller.
        Serializable extraSerializable = getDataExtra();
        // A null extra or an extra of another type ends the activity before the session is
        // touched.
        if (extraSerializable != null && extraSerializable instanceof DeviceInfo) {
            deviceInfo = (DeviceInfo)this.getDataExtra();
        } else {
            finish();
            return;
        }

        // target device address.
        setupSession.populateUrls();
        // URLs are built from the DeviceInfo extra's IP address and MAC string.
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
        // webView is set before any early return, so teardown always has a view to stop and then
        // destroy.
        webView.stopLoading();
        webView.destroy();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Records the selected item id in the debug log.
        Logger.logWithCaller(Log.DEBUG, String.format("%d", item.getItemId()));
        switch (item.getItemId()) {
        case R.id.about:
            startActivityWithFade(AboutActivity.class, Fade.OPEN_CLOSE);
            // About opens with a fade and returns false; every other item is passed to super.
            return false;
        default:
            return super.onOptionsItemSelected(item);
        }
    }
}
