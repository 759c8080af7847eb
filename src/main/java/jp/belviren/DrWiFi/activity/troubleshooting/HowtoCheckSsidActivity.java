/*
 * Shows a guide page in a WebView with a close icon: a left-aligned message and a centred note,
 * with no numbered steps or clickable actions. onCreate wraps the WebView in a WebViewController
 * subclass before loading the template that onPageReady fills.
 */
package jp.belviren.DrWiFi.activity.troubleshooting;

import android.os.Bundle;
import android.webkit.WebView;

import app.helper.HtmlBuilder;
import app.helper.WebViewController;
import jp.belviren.DrWiFi.R;
import jp.belviren.DrWiFi.activity.BaseActivity;

/**
 * SSIDの確認方法説明画面
 */
public class HowtoCheckSsidActivity extends BaseActivity {
  private WebView webView = null;
  private WebViewController jsHandler = null;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    this.setupToolbar(2131492906, 2131755361, ActionBarMode.CLOSE_ICON);
    // Must be found before setupBridge, which hands it to the controller.
    this.webView = (WebView) this.findViewById(R.id.webView1);
    this.setupBridge();
    this.webView.loadUrl("file:///android_asset/template.html");
  }

  // JavaScriptとのブリッジ
  private void setupBridge() {
    this.jsHandler = new WebViewController(this.webView) {
      // Loads one javascript: URL holding the message, the small text size and then the note, all
      // aimed at "main".
      @Override
      public void onPageReady() {
        // web view設定コンテンツ組み立て
        HowtoCheckSsidActivity.this.webView.loadUrl("javascript:"
          + HtmlBuilder.message("main", HowtoCheckSsidActivity.this.getString(2131755141), "left")
          + HtmlBuilder.textSize("main", "small")
          + HtmlBuilder.note("main", HowtoCheckSsidActivity.this.getString(2131755140), "center")
        );
      }

      // The page has no buttons; true is returned for every URL without any action.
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
