/*
 * Shows whether the internet check reached the internet and offers the troubleshooting menu.
 * onCreate loads the template, reads the device from the intent, and points the shared HelperUrls
 * at that device's address and MAC. onPageReady picks the heading and text by the boolean extra,
 * and handleUrl opens WhatIsTheIssueActivity with the same device. The options menu adds an About
 * entry.
 */
package jp.belviren.DrWiFi.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.WebView;

import app.helper.HelperUrls;
import app.helper.HtmlBuilder;
import app.helper.Logger;
import app.helper.WebViewController;
import jp.belviren.DrWiFi.R;
import jp.belviren.stationradar.device.DeviceInfo;

/**
 * Result of the internet check. The flag tells whether the internet was reached; either way the
 * troubleshooting menu opens for the device.
 */
public class CheckedActivity extends BaseActivity {

    private WebView             webView         = null;
    private WebViewController   pageHandler      = null;
    private DeviceInfo          deviceInfo      = null;

    /**
     * Shared singleton: the base URL and page path set in onCreate stay set for later screens that
     * read HelperUrls.
     */
    private HelperUrls setupSession = HelperUrls.getInstance();

    private void initPage() {
        pageHandler = new WebViewController(webView) {
            @Override
            public void onPageReady() {
                // Same heading margin as the error screens: page padding minus logo width.
                String margin   = (CheckedActivity.this.dimenToDp(R.dimen.webview_page_padding)
                                      - CheckedActivity.this.dimenToDp(R.dimen.webview_logo_width)) + "px";
                // True when the caller passed the reached flag, as CheckInternetActivity does for
                // status 0.
                boolean reached = readIsBoolExtra();

                // The heading margin is the difference of the two dimensions with px appended; for
                // example, a padding of 24 and a logo width of 16 give 8.
                webView.loadUrl("javascript:"
                        + HtmlBuilder.addHeading("main",   getString(reached ? R.string.checked_inet_ok__title : R.string.checked_inet_ng__title), "left", margin, "top")
                        + HtmlBuilder.addParagraph("main", getString(reached ? R.string.checked_inet_ok__info : R.string.checked_inet_ng__info), "left")
                        + HtmlBuilder.addButton("main",    getString(R.string.checked_button_issue), "button.press://what_is_the_issue", "center", "normal", "false", "false")
                );
            }

            @Override
            public boolean handleUrl(String url) {
                // Only one tap may navigate; an unknown URL gives the flag back.
                if (CheckedActivity.this.active) {
                    CheckedActivity.this.active = false;

                    if (url.equals("button.press://what_is_the_issue")) {
                        // deviceInfo is read when the tap happens, after onCreate has set it, not
                        // when this controller was built.
                        startActivityWithDataAndFade(WhatIsTheIssueActivity.class, deviceInfo, Fade.GO_BACK);
                    } else {
                        CheckedActivity.this.active = true;
                    }
                }
                return true;
            }
        };
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupToolbar(R.layout.a_checked, R.string.checked_title, ActionBarMode.NO_ICON);

        webView = (WebView) findViewById(R.id.webView1);
        initPage();
        webView.loadUrl("file:///android_asset/template.html");

        // device info passed by the caller.
        deviceInfo = (DeviceInfo) getDataExtra();

        // target device address, as the error screens set it.
        setupSession.populateUrls();
        // populateUrls runs just before this, in the same order HelperFetchTaskTest uses.
        // deviceInfo must be set, since a missing device extra throws NullPointerException here.
        setupSession.setBaseUrl(deviceInfo.getIpAddress());
        setupSession.setPagePath(deviceInfo.getMacAddress().getMacAddressString());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Logs the selected item's id as a decimal number.
        Logger.logWithCaller(Log.DEBUG, String.format("%d", item.getItemId()));
        switch (item.getItemId()) {
        case R.id.about:
            startActivityWithFade(AboutActivity.class, Fade.OPEN_CLOSE);
            return false;
        default:
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        webView.stopLoading();
        webView.destroy();
    }
}
