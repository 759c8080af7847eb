/*
 * Shows an error page for a device that is not a helper device. The page names the parent access
 * point in its text and offers to return to the start or to skip connecting. Unlike the similar
 * screens, it extends BaseActivity and receives a map extra holding the device and the parent AP
 * name instead of a single DeviceInfo. onCreate attaches the controller and loads the template
 * before reading the map. onPageReady later builds the page from parentApName, and handleUrl turns
 * the two button URLs into navigation.
 */
package jp.belviren.DrWiFi.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.WebView;

import java.util.Map;

import jp.belviren.DrWiFi.R;
import jp.belviren.stationradar.device.DeviceInfo;

import app.helper.HelperUrls;
import app.helper.HtmlBuilder;
import app.helper.Logger;
import app.helper.WebViewController;

/**
 * Activity that show an error message (not a helper device).
 */
public class InetErrNotHelperDeviceActivity extends BaseActivity {

    private WebView             webView         = null;
    /**
     * Controller created in initPage, held for the activity's lifetime.
     */
    private WebViewController   pageHandler      = null;
    /**
     * Device taken from the map extra under DEVICE_INFO. The skip button passes it on.
     */
    private DeviceInfo          deviceInfo      = null;

    /**
     * Helper URL session from getInstance.
     */
    private HelperUrls setupSession = HelperUrls.getInstance();

    /**
     * Parent access point name read from the map extra under PARENT_AP_NAME. It starts empty and
     * is used to format the second paragraph.
     */
    private String parentApName = "";

    /*
     * This method initialize webview-controller: HTML elements listener.
     */
    private void initPage() {
        // The anonymous controller is bound to webView and uses the activity's fields and
        // navigation helpers in its callbacks.
        pageHandler = new WebViewController(webView) {
            @Override
            public void onPageReady() {
                // The margin is page padding minus logo width, as px. It turns negative when the
                // logo is wider; for example, 10 and 18 give -8.
                String margin   = (InetErrNotHelperDeviceActivity.this.dimenToDp(R.dimen.webview_page_padding)
                                      - InetErrNotHelperDeviceActivity.this.dimenToDp(R.dimen.webview_logo_width)) + "px";
                String padding  = InetErrNotHelperDeviceActivity.this.dimenToDp(R.dimen.webview_contents_top) + "px";

                // A single javascript: URL appends every element to main in order. parentApName is
                // read when the page is ready, not when initPage runs, so the value assigned in
                // onCreate is the one that appears.
                webView.loadUrl("javascript:"
                        // head
                        + HtmlBuilder.addHeading("main",   getString(R.string.errors_not_helper_device__title),  "left",    margin, "top")
                        + HtmlBuilder.addIntro("main",   getString(R.string.errors_not_helper_device__info00), "center", "nozoom","true", padding)

                        // style: small
                        + HtmlBuilder.setTextSize("main",   "small")

                        // instraction
                        + HtmlBuilder.addParagraph("main",   getString(R.string.errors_not_helper_device__instraction),  "left")
                        + HtmlBuilder.addParagraph("main",   getString(R.string.errors_not_helper_device__info01,
                                                            parentApName),  "left")

                        // style: small
                        + HtmlBuilder.setTextSize("main",   "small")

                        // list
                        + HtmlBuilder.addListItem("main",   getString(R.string.errors_not_helper_device__info02), getString(R.string.common__assertboldtype))

                        // button
                        + HtmlBuilder.addButton("main",   getString(R.string.common__button_goback_top),        "button.press://goback_to_thestart",  "center", "normal", "false", "false")
                        + HtmlBuilder.addButton("main",   getString(R.string.common__button_skip_connection),   "button.press://not_connect_inet",    "center", "normal", "true", "false")
                );
            }

            @Override
            public boolean handleUrl(String url) {
                if (InetErrNotHelperDeviceActivity.this.active) {
                    // active is cleared first, so taps that follow a recognised button are
                    // ignored.
                    InetErrNotHelperDeviceActivity.this.active = false;

                    if (url.equals("button.press://goback_to_thestart")) {
                        // Back button: CheckWiFiConnectionActivity becomes the root, with no
                        // transition animation.
                        startRootActivity(CheckWiFiConnectionActivity.class);
                        overridePendingTransition(0, 0);
                    } else if (url.equals("button.press://not_connect_inet")) {
                        // Skip button: CheckedActivity becomes the root with the device and a
                        // false flag, also without animation.
                        startRootActivityWithFlag(CheckedActivity.class, deviceInfo, false);
                        overridePendingTransition(0, 0);
                    } else {
                        // Any other URL turns the guard back on.
                        InetErrNotHelperDeviceActivity.this.active = true;
                    }
                }

                // Every URL is reported as handled.
                return true;
            }
        };
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupToolbar(R.layout.activity_inet_err_not_helper_device, R.string.title_inet_err_not_helper_device, ActionBarMode.NO_ICON);

        // WebView
        webView = (WebView)this.findViewById(R.id.webView);
        // The controller is attached before the template load begins.
        initPage();
        webView.loadUrl("file:///android_asset/template.html");

        // device info and parent AP name passed by the caller.
        @SuppressWarnings("unchecked")
        Map<String, Object> extraMap = (Map<String, Object>)this.getDataMapExtra();
        // With no map extra, the activity finishes and returns. Otherwise both values are cast
        // from the map by key, and a key that is absent gives null for its field.
        if (extraMap == null) {
            finish();
            return;
        }

        deviceInfo  = (DeviceInfo)extraMap.get("DEVICE_INFO");
        parentApName    = (String)extraMap.get("PARENT_AP_NAME");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // webView is assigned before the map check, so it is set here even after an early finish.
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
        // Logs the item id at debug level.
        Logger.logWithCaller(Log.DEBUG, String.format("%d", item.getItemId()));
        switch (item.getItemId()) {
        case R.id.about:
            startActivityWithFade(AboutActivity.class, Fade.OPEN_CLOSE);
            // About opens with a fade and returns false; other items go to the base class.
            return false;
        default:
            return super.onOptionsItemSelected(item);
        }
    }

}
