/*
 * Shows a guide page in a WebView with a close icon: a message, two numbered steps and a centred
 * note, with no clickable actions. onCreate wraps the WebView in a WebViewController subclass
 * before loading the template, which onPageReady then fills.
 */
package jp.belviren.DrWiFi.activity.troubleshooting;

import android.os.Bundle;
import android.webkit.WebView;

import app.helper.HtmlBuilder;
import app.helper.WebViewController;
import jp.belviren.DrWiFi.R;
import jp.belviren.DrWiFi.activity.BaseActivity;

/**
 * デバイスの有線接続の確認方法説明画面
 */
public class HowtoCheckDeviceWiredActivity extends BaseActivity {
  private WebView webView = null;
  private WebViewController jsHandler = null;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    this.setupToolbar(2131492904, 2131755359, ActionBarMode.CLOSE_ICON);
    // Must be found before setupBridge, because the controller is constructed around it.
    this.webView = (WebView) this.findViewById(R.id.webView1);
    this.setupBridge();
    this.webView.loadUrl("file:///android_asset/template.html");
  }

  // JavaScriptとのブリッジ
  private void setupBridge() {
    this.jsHandler = new WebViewController(this.webView) {
      // Steps 1 and 2 are numbered by formatting the shared format string with 1 and 2. The note
      // closes the page, and all fragments go in one javascript: URL.
      @Override
      public void onPageReady() {
        // web view設定コンテンツ組み立て
        HowtoCheckDeviceWiredActivity.this.webView.loadUrl("javascript:"
          + HtmlBuilder.message("main", HowtoCheckDeviceWiredActivity.this.getString(2131755135), "left")
          + HtmlBuilder.textSize("main", "small")
          + HtmlBuilder.item("main", HowtoCheckDeviceWiredActivity.this.getString(2131755136), String.format(HowtoCheckDeviceWiredActivity.this.getString(2131755207), 1))
          + HtmlBuilder.item("main", HowtoCheckDeviceWiredActivity.this.getString(2131755137), String.format(HowtoCheckDeviceWiredActivity.this.getString(2131755207), 2))
          + HtmlBuilder.note("main", HowtoCheckDeviceWiredActivity.this.getString(2131755134), "center")
        );
      }

      // No buttons are built, so no URL needs handling; true is returned for every URL.
      @Override
      public boolean handleUrl(String url) {
        return true;
      }
    };
  }

  @Override
  public void onDestroy() {
    // The superclass runs first, then loading stops and the WebView is destroyed.
    super.onDestroy();
    this.webView.stopLoading();
    this.webView.destroy();
  }
}
