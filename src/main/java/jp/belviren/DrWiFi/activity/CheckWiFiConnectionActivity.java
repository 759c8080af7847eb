/*
 * Decides where the app starts. onCreate reads the Wi-Fi connection state and, when connected,
 * replaces this screen with the device search as the new root. When not connected, the template
 * page stays, and onPageReady fills it with a not-connected message and a button. handleUrl turns
 * a tap on that button into the cannot-connect steps, guarded by the shared active flag.
 */
package jp.belviren.DrWiFi.activity;

import android.os.Bundle;
import android.webkit.WebView;

import app.helper.HtmlBuilder;
import app.helper.WebViewController;
import jp.belviren.DrWiFi.activity.troubleshooting.CannotConnectActivity;
import jp.belviren.DrWiFi.R;

/**
 * The root every flow restarts at. With Wi-Fi connected it hands over to the device search at
 * once; otherwise its page says so and offers the cannot-connect steps.
 */
public class CheckWiFiConnectionActivity extends BaseActivity {

    private WebView webView = null;
    private WebViewController pageHandler = null;

    private void initPage() {
        pageHandler = new WebViewController(webView) {
            @Override
            public void onPageReady() {
                // Both elements go to the element with id main in one javascript: URL, with the
                // message first so that the button sits under it.
                webView.loadUrl("javascript:"
                        + HtmlBuilder.message("main", getString(R.string.check_wifi_not_connected), "left")
                        + HtmlBuilder.button("main", getString(R.string.check_wifi_button_cannot_connect), "button.press://cannot_connect", "center")
                );
            }

            @Override
            public boolean handleUrl(String url) {
                // Only one tap may navigate; an unknown URL gives the flag back.
                if (CheckWiFiConnectionActivity.this.active) {
                    CheckWiFiConnectionActivity.this.active = false;

                    if (url.equals("button.press://cannot_connect")) {
                        startActivityWithFade(CannotConnectActivity.class, Fade.GO_BACK);
                    } else {
                        CheckWiFiConnectionActivity.this.active = true;
                    }
                }
                return true;
            }
        };
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupToolbar(R.layout.a_check_wifi_connection, R.string.TEXT_APP_NAME, ActionBarMode.NO_ICON);

        webView = (WebView) findViewById(R.id.webView1);
        initPage();
        // The template is loaded before the connection check, so the page is requested even when
        // the screen is about to be replaced.
        webView.loadUrl("file:///android_asset/template.html");

        // Connected (state 0): the device search becomes the root and this screen ends. Coming
        // back later re-runs this check through BaseActivity's restart in onResume.
        if (getWifiConnectionState(this) == 0) {
            startRootActivity(CheckDevicesInNetworkActivity.class);
            // 0, 0 turns off the transition, as for the other root swaps.
            overridePendingTransition(0, 0);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        webView.stopLoading();
        webView.destroy();
    }
}
