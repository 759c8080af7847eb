/*
 * Shows a troubleshooting page for when a device is not found, with six numbered items in a
 * WebView, each followed by a button that opens a Howto guide screen. onCreate finds the WebView,
 * wraps it in a WebViewController subclass and then loads the bundled template. onPageReady fills
 * in the content and handleUrl routes the button taps. Unlike the connection screen, it opens no
 * dialogs or system settings, and onDestroy stops and destroys the WebView.
 */
package jp.belviren.DrWiFi.activity.troubleshooting;

import android.os.Bundle;
import android.webkit.WebView;

import app.helper.HtmlBuilder;
import app.helper.WebViewController;
import jp.belviren.DrWiFi.R;
import jp.belviren.DrWiFi.activity.BaseActivity;

/**
 * 「デバイスが見つかりません」の解決に関わる画面。
 */
public class DeviceNotFoundActivity extends BaseActivity {
  /**
   * Assigned in onCreate and used by the controller and onDestroy; it is null before onCreate
   * runs.
   */
  private WebView webView = null;
  private WebViewController jsHandler = null;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    this.setupToolbar(2131492900, 2131755354, ActionBarMode.BACK_ICON);
    // Found before setupBridge, because the controller is constructed around this WebView.
    this.webView = (WebView) this.findViewById(R.id.webView1);
    this.setupBridge();
    this.webView.loadUrl("file:///android_asset/template.html");
  }

  // JavaScriptとのブリッジ
  private void setupBridge() {
    this.jsHandler = new WebViewController(this.webView) {
      @Override
      public void onPageReady() {
        // web view設定コンテンツ組み立て
        DeviceNotFoundActivity.this.webView.loadUrl("javascript:" +
          HtmlBuilder.message("main", DeviceNotFoundActivity.this.getString(2131755100), "left") +
          HtmlBuilder.textSize("main", "small") +
          HtmlBuilder.item("main", DeviceNotFoundActivity.this.getString(2131755099), String.format(DeviceNotFoundActivity.this.getString(2131755207), 1)) +
          HtmlBuilder.button("main", DeviceNotFoundActivity.this.getString(2131755093), "button.press://check_ssid", "center") +
          HtmlBuilder.item("main", DeviceNotFoundActivity.this.getString(2131755095), String.format(DeviceNotFoundActivity.this.getString(2131755207), 2)) +
          HtmlBuilder.button("main", DeviceNotFoundActivity.this.getString(2131755089), "button.press://check_device_mode", "center") +
          HtmlBuilder.item("main", DeviceNotFoundActivity.this.getString(2131755096), String.format(DeviceNotFoundActivity.this.getString(2131755207), 3)) +
          HtmlBuilder.button("main", DeviceNotFoundActivity.this.getString(2131755090), "button.press://check_device_power", "center") +
          HtmlBuilder.item("main", DeviceNotFoundActivity.this.getString(2131755097), String.format(DeviceNotFoundActivity.this.getString(2131755207), 4)) +
          HtmlBuilder.button("main", DeviceNotFoundActivity.this.getString(2131755091), "button.press://check_device_wired", "center") +
          HtmlBuilder.item("main", DeviceNotFoundActivity.this.getString(2131755098), String.format(DeviceNotFoundActivity.this.getString(2131755207), 5)) +
          HtmlBuilder.button("main", DeviceNotFoundActivity.this.getString(2131755092), "button.press://check_phone_ip", "center") +
          HtmlBuilder.item("main", DeviceNotFoundActivity.this.getString(2131755101), String.format(DeviceNotFoundActivity.this.getString(2131755207), 6)) +
          HtmlBuilder.button("main", DeviceNotFoundActivity.this.getString(2131755094), "button.press://init_device", "center")
        );
      }

      // Each of the six URLs opens its guide with Fade.OPEN_CLOSE. The step order differs from the
      // connection screen, but both screens open the same guide classes for SSID, device mode,
      // power, phone IP and init. Any other URL does nothing, and true is returned for every URL.
      @Override
      public boolean handleUrl(String url) {
        if      (url.equals("button.press://check_ssid"))          DeviceNotFoundActivity.this.startActivityWithFade(HowtoCheckSsidActivity.class, Fade.OPEN_CLOSE);
        else if (url.equals("button.press://check_device_mode"))   DeviceNotFoundActivity.this.startActivityWithFade(HowtoCheckDeviceModeActivity.class, Fade.OPEN_CLOSE);
        else if (url.equals("button.press://check_device_power"))  DeviceNotFoundActivity.this.startActivityWithFade(HowtoCheckDevicePowerActivity.class, Fade.OPEN_CLOSE);
        else if (url.equals("button.press://check_device_wired"))  DeviceNotFoundActivity.this.startActivityWithFade(HowtoCheckDeviceWiredActivity.class, Fade.OPEN_CLOSE);
        else if (url.equals("button.press://check_phone_ip"))      DeviceNotFoundActivity.this.startActivityWithFade(HowtoCheckPhoneIpActivity.class, Fade.OPEN_CLOSE);
        else if (url.equals("button.press://init_device"))         DeviceNotFoundActivity.this.startActivityWithFade(HowtoInitDeviceActivity.class, Fade.OPEN_CLOSE);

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
