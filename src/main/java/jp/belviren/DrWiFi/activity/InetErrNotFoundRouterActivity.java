/*
 * Shows an error page for when no internet router was found. It lists five numbered checks and
 * offers to return to the start or to continue without connecting. onCreate sets up the toolbar,
 * attaches a WebView controller, loads the local HTML template, and then reads the required
 * DeviceInfo extra to set the helper URL session's base URL and page path. onPageReady fills the
 * template through a single JavaScript URL. handleUrl turns the two button URLs into root-level
 * navigation with no transition animation, guarded by the base class's active flag.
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
 * Activity that show an error message(Not Found Internet Router).
 */
public class InetErrNotFoundRouterActivity extends BaseAutoLoginActivity {

    private WebView             webView         = null;
    /**
     * Keeps the controller built in initPage alive alongside the activity.
     */
    private WebViewController   pageHandler      = null;
    /**
     * Device from the caller's extra. Its absence ends the activity in onCreate; otherwise the
     * skip button forwards it.
     */
    private DeviceInfo          deviceInfo      = null;

    /**
     * Helper URL session obtained with getInstance, given this device's address in onCreate.
     */
    private HelperUrls setupSession = HelperUrls.getInstance();

    /*
     * This method initialize webview-controller: HTML elements listener.
     */
    private void initPage() {
        // The anonymous controller wraps webView. onPageReady builds the page and handleUrl reacts
        // to button URLs, both reaching into the enclosing activity.
        pageHandler = new WebViewController(webView) {
            @Override
            public void onPageReady() {
                // The heading margin is page padding minus logo width, as a px string. For
                // example, 16 and 24 produce -8, pulling the heading left by that amount.
                String margin   = (InetErrNotFoundRouterActivity.this.dimenToDp(R.dimen.webview_page_padding)
                                      - InetErrNotFoundRouterActivity.this.dimenToDp(R.dimen.webview_logo_width)) + "px";
                // Top padding for the intro, taken from the content-top dimension.
                String padding  = InetErrNotFoundRouterActivity.this.dimenToDp(R.dimen.webview_contents_top) + "px";

                // Every fragment is concatenated into one javascript: URL, so heading, intro,
                // paragraph, five list items and two buttons go into main in one load and in this
                // order. Small text size is set again before the list.
                webView.loadUrl("javascript:"
                        // head
                        + HtmlBuilder.addHeading("main",   getString(R.string.errors_inet_unknown__title),    "left",    margin, "top")
                        + HtmlBuilder.addIntro("main",   getString(R.string.errors_inet_unknown__info00),   "center", "nozoom","true", padding)

                        // style: small
                        + HtmlBuilder.setTextSize("main",   "small")

                        // instraction
                        + HtmlBuilder.addParagraph("main",   getString(R.string.errors_inet_unknown__info06),   "left")

                        // style: small
                        + HtmlBuilder.setTextSize("main",   "small")

                        // list
                        + HtmlBuilder.addListItem("main",   getString(R.string.errors_inet_unknown__info01),   String.format(getString(R.string.common__numericaltype), 1))
                        + HtmlBuilder.addListItem("main",   getString(R.string.errors_inet_unknown__info02),   String.format(getString(R.string.common__numericaltype), 2))
                        + HtmlBuilder.addListItem("main",   getString(R.string.errors_inet_unknown__info03),   String.format(getString(R.string.common__numericaltype), 3))
                        + HtmlBuilder.addListItem("main",   getString(R.string.errors_inet_unknown__info04),   String.format(getString(R.string.common__numericaltype), 4))
                        + HtmlBuilder.addListItem("main",   getString(R.string.errors_inet_unknown__info05),   String.format(getString(R.string.common__numericaltype), 5))

                        // button
                        + HtmlBuilder.addButton("main",   getString(R.string.common__button_goback_top),      "button.press://goback_to_thestart",  "center", "normal", "false", "false")
                        + HtmlBuilder.addButton("main",   getString(R.string.common__button_skip_connection), "button.press://not_connect_inet",    "center", "normal", "true", "false")
                );
            }

            @Override
            public boolean handleUrl(String url) {
                // active is switched off before acting, so the first recognised tap wins and later
                // taps are dropped until a new screen is shown.
                if (InetErrNotFoundRouterActivity.this.active) {
                    InetErrNotFoundRouterActivity.this.active = false;

                    if (url.equals("button.press://goback_to_thestart")) {
                        // Back button: CheckWiFiConnectionActivity becomes the root, and
                        // overridePendingTransition(0, 0) suppresses the animation.
                        startRootActivity(CheckWiFiConnectionActivity.class);
                        overridePendingTransition(0, 0);
                    } else if (url.equals("button.press://not_connect_inet")) {
                        // Skip button: CheckedActivity becomes the root with the device and a
                        // false flag, also without animation.
                        startRootActivityWithFlag(CheckedActivity.class, deviceInfo, false);
                        overridePendingTransition(0, 0);
                    } else {
                        // Unmatched URLs re-enable input, so only the two button URLs consume the
                        // guard.
                        InetErrNotFoundRouterActivity.this.active = true;
                    }
                }

                // Every URL is treated as handled, whether it matched or not.
                return true;
            }
        };
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupToolbar(R.layout.activity_inet_err_not_found_router, R.string.title_inet_err_not_found_router, ActionBarMode.NO_ICON);

        // WebView
        webView = (WebView)this.findViewById(R.id.webView);
        // Building the controller before loading the template means the ready callback has a
        // handler to reach.
        initPage();
        webView.loadUrl("file:///android_asset/template.html");

        // device info passed by the caller.
        Serializable extraSerializable = this.getDataExtra();
        // A null or non-DeviceInfo extra calls finish and returns, so neither populateUrls nor the
        // setters run.
        if (extraSerializable != null && extraSerializable instanceof DeviceInfo) {
            deviceInfo = (DeviceInfo)this.getDataExtra();
        } else {
            finish();
            return;
        }

        // target device address.
        setupSession.populateUrls();
        // The session targets the device of the DeviceInfo extra. The base URL is its IP address
        // and the page path is its MAC address string.
        setupSession.setBaseUrl(deviceInfo.getIpAddress());
        // The page path is the MAC address string of the device.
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
        // webView is set before any early return in onCreate, so this teardown always has a view.
        // Loading stops before destroy.
        webView.stopLoading();
        webView.destroy();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Debug-logs the chosen menu item id.
        Logger.logWithCaller(Log.DEBUG, String.format("%d", item.getItemId()));
        switch (item.getItemId()) {
        case R.id.about:
            startActivityWithFade(AboutActivity.class, Fade.OPEN_CLOSE);
            // The About item opens AboutActivity with a fade and returns false; any other id is
            // handled by the base class.
            return false;
        default:
            return super.onOptionsItemSelected(item);
        }
    }

}
