/*
 * Shows a help page in a WebView: a local HTML template is loaded, and when the controller
 * wrapping the WebView reports the page ready, a javascript: URL built by HtmlBuilder fills the
 * main element with a message, an example image and one button. Pressing that button opens the
 * device home page through openPageAfterLogin.
 */
package jp.belviren.DrWiFi.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.WebView;

import app.helper.HtmlBuilder;
import app.helper.WebViewController;
import jp.belviren.DrWiFi.R;

public class ProvideWiFiActivity extends BaseAutoLoginActivity {

    private WebView webView = null;
    private WebViewController bridge = null;

    private void setUpBridge()
    {
        bridge = new WebViewController(webView)
        {
            @Override
            public void onPageReady()
            {
                // The result of dimenToDp becomes a pixel string for the image height; for
                // example, 120 gives "120px".
                String h = dimenToDp(R.dimen.fragment_internet_explain_image_height) + "px";

                webView.loadUrl("javascript:" +
                                HtmlBuilder.text("main", getString(R.string.provide_wifi_message), "left") +
                                HtmlBuilder.image("main", getString(R.string.provide_wifi_example_image), "center", "nozoom", "true", h) +
                                HtmlBuilder.button("main", getString(R.string.open_main_setup_page), "button.press://open_settings_page", "center")
                );
            }

            @Override
            public boolean handleUrl(String url)
            {
                // active is cleared before acting so repeat taps are ignored; an unrecognised URL
                // sets it back so the button still works afterwards.
                if (active)
                {
                    active = false;

                    // 本体ホーム画面を開く
                    if (url.equals("button.press://open_settings_page"))
                    {
                        openPageAfterLogin("DEVICE_HOME_PAGE", R.string.main_settings);
                    }
                    else
                    {
                        active = true;
                    }
                }

                return true;
            }
        };
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // アクションバーの設定
        setupToolbar(R.layout.a_provide_wifi, R.string.main_settings, BaseActivity.ActionBarMode.BACK_ICON);

        webView = (WebView)findViewById(R.id.web_view);
        setUpBridge();

        webView.loadUrl("file:///android_asset/template.html");
    }

    // リソース解放時に webview を destroy する
    @Override
    public void onDestroy()
    {
        super.onDestroy();

        // Loading is stopped before destroy, since a destroyed WebView can't be used.
        webView.stopLoading();
        webView.destroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            // Set right after finish so this exit uses the fade_in and go_back animations; super
            // still receives the key.
            overridePendingTransition(R.anim.fade_in, R.anim.go_back);
        }

        return super.onKeyDown(keyCode, event);
    }
}
