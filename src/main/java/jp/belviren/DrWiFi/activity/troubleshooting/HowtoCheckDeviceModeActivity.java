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
 * デバイスのモードの確認方法説明画面
 */
public class HowtoCheckDeviceModeActivity extends BaseActivity {
  private WebView webView = null;
  private WebViewController jsHandler = null;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Uses CLOSE_ICON, unlike the BACK_ICON of both troubleshooting screens that open this one.
    this.setupToolbar(2131492902, 2131755357, ActionBarMode.CLOSE_ICON);
    this.webView = (WebView) this.findViewById(R.id.webView1);
    this.setupBridge();
    this.webView.loadUrl("file:///android_asset/template.html");
  }

  // JavaScriptとのブリッジ
  private void setupBridge() {
    this.jsHandler = new WebViewController(this.webView) {
      // Steps 1 and 2 are numbered by formatting the shared format string with 1 and 2; the note
      // comes last, centred, all in one javascript: URL.
      @Override
      public void onPageReady() {
        // web view設定コンテンツ組み立て
        HowtoCheckDeviceModeActivity.this.webView.loadUrl("javascript:"
          + HtmlBuilder.message("main", HowtoCheckDeviceModeActivity.this.getString(2131755129), "left")
          + HtmlBuilder.textSize("main", "small")
          + HtmlBuilder.item("main", HowtoCheckDeviceModeActivity.this.getString(2131755130), String.format(HowtoCheckDeviceModeActivity.this.getString(2131755207), 1))
          + HtmlBuilder.item("main", HowtoCheckDeviceModeActivity.this.getString(2131755131), String.format(HowtoCheckDeviceModeActivity.this.getString(2131755207), 2))
          + HtmlBuilder.note("main", HowtoCheckDeviceModeActivity.this.getString(2131755128), "center")
        );
      }

      // The page builds no buttons, so nothing is dispatched; true is returned for every URL.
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
