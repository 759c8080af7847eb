/*
 * Shows reboot instructions in a WebView: a local HTML template is loaded, and once the controller
 * reports it ready, a javascript: URL built by HtmlBuilder fills the main element with an intro,
 * four sections and a closing note. Unlike ProvideWiFiActivity and WiFiIsSlowActivity it extends
 * BaseActivity, and its content has no buttons.
 */
package jp.belviren.DrWiFi.activity;

import android.os.Bundle;
import android.webkit.WebView;

import app.helper.HtmlBuilder;
import app.helper.WebViewController;
import jp.belviren.DrWiFi.R;

public class RebootPhoneActivity extends BaseActivity {

    private WebView webView = null;
    private WebViewController bridge = null;

    private void setUpBridge()
    {
        bridge = new WebViewController(webView)
        {
            // 再起動手順を表示する
            @Override
            public void onPageReady()
            {
                // All four sections share the reboot_android_desc format, filled with 1, 2, 3 and
                // 4 in turn; lineBreak separates the intro, the sections and the note.
                webView.loadUrl("javascript:" +
                                HtmlBuilder.text("main", getString(R.string.how_to_restart), "left") +
                                HtmlBuilder.lineBreak("main") +
                                HtmlBuilder.section("main", getString(R.string.reboot_android), String.format(getString(R.string.reboot_android_desc),1)) +
                                HtmlBuilder.section("main", getString(R.string.reboot_iphone), String.format(getString(R.string.reboot_android_desc),2)) +
                                HtmlBuilder.section("main", getString(R.string.reboot_other), String.format(getString(R.string.reboot_android_desc),3)) +
                                HtmlBuilder.section("main", getString(R.string.reboot_other_explain), String.format(getString(R.string.reboot_android_desc), 4)) +
                                HtmlBuilder.lineBreak("main") +
                                HtmlBuilder.section("main", getString(R.string.note), getString(R.string.dialog_disconnect_from_net_message_full))
                );
            }

            @Override
            public boolean handleUrl(String url)
            {
                // 何もしない
                return true;
            }
        };
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // アクションバーの設定
        setupToolbar(R.layout.a_reboot_phone, R.string.reboot_phone, BaseActivity.ActionBarMode.BACK_ICON);

        webView = (WebView)findViewById(R.id.web_view);
        setUpBridge();

        webView.loadUrl("file:///android_asset/template.html");
    }

    // リソース解放時に webview を destroy する
    @Override
    public void onDestroy()
    {
        super.onDestroy();

        // stopLoading comes before destroy, since the WebView is unusable afterwards.
        webView.stopLoading();
        webView.destroy();
    }
}
