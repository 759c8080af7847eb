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
 * デバイスの初期化方法説明画面。
 */
public class HowtoInitDeviceActivity extends BaseActivity {
  private WebView webView = null;
  private WebViewController jsHandler = null;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    this.setupToolbar(2131492907, 2131755362, ActionBarMode.CLOSE_ICON);
    // Must be found before setupBridge, because the controller is constructed around it.
    this.webView = (WebView) this.findViewById(R.id.webView1);
    this.setupBridge();
    this.webView.loadUrl("file:///android_asset/template.html");
  }

  /**
   * Creates the controller that supplies this page's content and receives its URLs.
   */
  private void setupBridge() {
    this.jsHandler = new WebViewController(this.webView) {
      // Steps 1 and 2 are numbered by formatting the shared format string with 1 and 2. The
      // centred note comes last, in the same single javascript: URL.
      @Override
      public void onPageReady() {
        // web view設定コンテンツ組み立て
        HowtoInitDeviceActivity.this.webView.loadUrl("javascript:"
          + HtmlBuilder.message("main", HowtoInitDeviceActivity.this.getString(2131755143), "left")
          + HtmlBuilder.textSize("main", "small")
          + HtmlBuilder.item("main", HowtoInitDeviceActivity.this.getString(2131755144), String.format(HowtoInitDeviceActivity.this.getString(2131755207), 1))
          + HtmlBuilder.item("main", HowtoInitDeviceActivity.this.getString(2131755145), String.format(HowtoInitDeviceActivity.this.getString(2131755207), 2))
          + HtmlBuilder.note("main", HowtoInitDeviceActivity.this.getString(2131755142), "center")
        );
      }

      // No buttons are built, so nothing is dispatched; true is returned for every URL.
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
