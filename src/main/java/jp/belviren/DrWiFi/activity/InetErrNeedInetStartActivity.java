/*
 * Shows an error page saying the internet connection has to be started on the device, with one
 * button that starts that step and one that skips it. onCreate sets up the toolbar layout, builds
 * the page controller, loads a local HTML template, and then reads the DeviceInfo extra to aim the
 * helper URL session at that device. When the template is ready, the controller injects the page
 * content through JavaScript. Taps on the injected buttons come back as custom URLs, which
 * handleUrl turns into navigation.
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
 * Activity that show messages about No INET.
 */
public class InetErrNeedInetStartActivity extends BaseAutoLoginActivity {

    private WebView             webView         = null;
    /**
     * Holds the controller built in initPage for the life of the activity.
     */
    private WebViewController   pageHandler     = null;
    /**
     * Device taken from the caller's extra. onCreate finishes the activity when it is missing, and
     * the skip button passes it on to CheckedActivity.
     */
    private DeviceInfo          deviceInfo      = null;

    /**
     * Instance returned by HelperUrls.getInstance; onCreate sets its base URL and page path from
     * the device.
     */
    private HelperUrls setupSession = HelperUrls.getInstance();

    /*
     * This method initialize webview-controller: HTML elements listener.
     */
    private void initPage() {
        // The anonymous controller wraps the WebView and captures this activity, so its callbacks
        // can use the activity's navigation helpers, its active flag and deviceInfo.
        pageHandler = new WebViewController(webView) {
            @Override
            public void onPageReady() {
                // The heading offset is the page padding minus the logo width, with px appended.
                // It goes negative when the logo dimension is larger; for example, padding 16 and
                // logo 24 give -8.
                String margin   = (InetErrNeedInetStartActivity.this.dimenToDp(R.dimen.webview_page_padding)
                                      - InetErrNeedInetStartActivity.this.dimenToDp(R.dimen.webview_logo_width)) + "px";
                String padding  = InetErrNeedInetStartActivity.this.dimenToDp(R.dimen.webview_contents_top) + "px";

                // All fragments are joined into one javascript: URL, so one load adds the heading,
                // intro, paragraph, list item and both buttons to the main element, in that order.
                // setTextSize comes before the paragraph and the list so they render small. Each
                // button carries the URL token that handleUrl matches.
                webView.loadUrl("javascript:"
                        // head
                        + HtmlBuilder.addHeading("main",   getString(R.string.errors_internet__title), "left",    margin, "top")
                        + HtmlBuilder.addIntro("main",   getString(R.string.errors_internet__info00), "center", "nozoom","true", padding)

                        // style: small
                        + HtmlBuilder.setTextSize("main",   "small")

                        // instraction
                        + HtmlBuilder.addParagraph("main",   getString(R.string.errors_internet__instraction), "left")

                        // style: small
                        + HtmlBuilder.setTextSize("main",   "small")

                        // list
                        + HtmlBuilder.addListItem("main",   getString(R.string.errors_internet_need_inetstart__info00), getString(R.string.common__assertboldtype))

                        // button
                        + HtmlBuilder.addButton("main",   getString(R.string.common__button_start),           "button.press://run_inetstart",     "center", "normal", "false", "false")
                        + HtmlBuilder.addButton("main",   getString(R.string.common__button_skip_connection), "button.press://not_connect_inet",  "center", "normal", "true", "false")
                );
            }

            @Override
            public boolean handleUrl(String url) {
                // The active flag gates input. It is cleared before navigating, so a second tap
                // that arrives before the screen changes is ignored.
                if (InetErrNeedInetStartActivity.this.active) {
                    InetErrNeedInetStartActivity.this.active = false;

                    if (url.equals("button.press://run_inetstart")) {
                        // Start button: opens the automatic WAN connection page with its title,
                        // through the auto-login base class.
                        openPageAfterLogin("WAN_CONNECT_AUTO_PAGE", R.string.title_wan_connect_auto);
                    } else if (url.equals("button.press://not_connect_inet")) {
                        // Skip button: makes CheckedActivity the root, passing the device and a
                        // false flag. overridePendingTransition(0, 0) removes the transition
                        // animation.
                        startRootActivityWithFlag(CheckedActivity.class, deviceInfo, false);
                        overridePendingTransition(0, 0);
                    } else {
                        // Any other URL restores the flag so the buttons keep working.
                        InetErrNeedInetStartActivity.this.active = true;
                    }
                }

                // Every URL, recognised or not, is reported as handled.
                return true;
            }
        };
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupToolbar(R.layout.activity_inet_err_need_inet_start, R.string.title_inet_err_need_inet_start, ActionBarMode.NO_ICON);

        // WebView
        webView = (WebView)this.findViewById(R.id.webView);
        // initPage runs before the template load, so the controller exists when loading starts.
        // Page content is built only later, in onPageReady.
        initPage();
        webView.loadUrl("file:///android_asset/template.html");

        // device info passed by the caller.
        Serializable extraSerializable = this.getDataExtra();
        // A missing extra, or an extra of another type, finishes the activity and returns early,
        // so the helper URL session is left untouched.
        if (extraSerializable != null && extraSerializable instanceof DeviceInfo) {
            deviceInfo = (DeviceInfo)this.getDataExtra();
        } else {
            finish();
            return;
        }

        // target device address.
        setupSession.populateUrls();
        // Device URLs come from the DeviceInfo extra. The base URL is its IP address and the page
        // path is its MAC address string.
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
        // webView is assigned before the extra check, so it is set here even when onCreate ended
        // early. Loading is stopped before the view is destroyed.
        webView.stopLoading();
        webView.destroy();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Logs the selected item id as a decimal string before dispatching on it.
        Logger.logWithCaller(Log.DEBUG, String.format("%d", item.getItemId()));
        switch (item.getItemId()) {
        case R.id.about:
            startActivityWithFade(AboutActivity.class, Fade.OPEN_CLOSE);
            // About opens with a fade and returns false without calling the base class; every
            // other item is passed to super.
            return false;
        default:
            return super.onOptionsItemSelected(item);
        }
    }

}
