/*
 * Shows tips for a slow connection in a WebView: a local HTML template is loaded, and when the
 * controller reports it ready, a javascript: URL built by HtmlBuilder adds explanation text, three
 * sections and three buttons to the main element. A tapped button URL either opens a device page
 * after login or starts RebootPhoneActivity directly.
 */
package jp.belviren.DrWiFi.activity;

import android.os.Bundle;
import android.webkit.WebView;

import app.helper.HtmlBuilder;
import app.helper.WebViewController;
import jp.belviren.DrWiFi.R;

public class WiFiIsSlowActivity extends BaseAutoLoginActivity {

    private WebView webView = null;
    private WebViewController bridge = null;

    private void setUpBridge()
    {
        bridge = new WebViewController(webView)
        {
            @Override
            public void onPageReady()
            {
                webView.loadUrl("javascript:" +
                                HtmlBuilder.text("main", getString(R.string.wifi_is_slow_explain), "left") +
                                HtmlBuilder.lineBreak("main") +
                                HtmlBuilder.section("main", getString(R.string.suggest_change_wireless_channel), String.format(getString(R.string.reboot_android_desc), 1)) +
                                HtmlBuilder.button("main", getString(R.string.open_change_channel), "button.press://change_channel", "center") +
                                HtmlBuilder.text("main", getString(R.string.wifi_is_slow_desc_other_tip1), "left") +
                                HtmlBuilder.lineBreak("main") +
                                HtmlBuilder.section("main", getString(R.string.wifi_is_slow_reboot_device), String.format(getString(R.string.reboot_android_desc), 1)) +
                                HtmlBuilder.button("main", getString(R.string.open_reboot_airstation), "button.press://reboot_airstation", "center") +
                                HtmlBuilder.section("main", getString(R.string.wifi_is_slow_reboot_phone), String.format(getString(R.string.reboot_android_desc), 2)) +
                                HtmlBuilder.button("main", getString(R.string.open_reboot_phone), "button.press://reboot_phone", "center")
                );
            }

            // リンククリック時
            @Override
            public boolean handleUrl(String url)
            {
                // 多重押し防止
                if (active)
                {
                    // Only an unmatched URL sets active back, so a stray link doesn't lock the
                    // buttons.
                    active = false;

                    if (url.equals("button.press://change_channel"))
                    {
                        // The two device pages go through openPageAfterLogin with a page key and a
                        // title; the phone reboot screen is started directly, without it.
                        openPageAfterLogin("WIRELESS_SETTINGS_CHANNEL_PAGE", R.string.channel_wl1);
                    }
                    else if (url.equals("button.press://reboot_airstation"))
                    {
                        openPageAfterLogin("DEVICE_REBOOT_PAGE", R.string.device_reboot);
                    }
                    else if(url.equals("button.press://reboot_phone"))
                    {
                        startActivityWithFade(RebootPhoneActivity.class, BaseActivity.Fade.GO_BACK);
                    }
                    else
                    {
                        active = true;
                    }
                }

                // True is returned for every URL, matched or not.
                return true;
            }
        };
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // アクションバーの設定
        setupToolbar(R.layout.a_wifi_is_slow, R.string.wifi_is_slow, BaseActivity.ActionBarMode.BACK_ICON);

        webView = (WebView)findViewById(R.id.web_view);
        setUpBridge();

        // The bridge wraps webView before this first load is issued.
        webView.loadUrl("file:///android_asset/template.html");
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Loading stops before destroy, after which the WebView can't be used.
        webView.stopLoading();
        webView.destroy();
    }
}
