package jp.belviren.DrWiFi.activity.troubleshooting;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.webkit.WebView;

import app.helper.HtmlBuilder;
import app.helper.Logger;
import app.helper.WebViewController;
import jp.belviren.DrWiFi.R;
import jp.belviren.DrWiFi.activity.AboutActivity;
import jp.belviren.DrWiFi.activity.BaseActivity;

/**
 * 接続できない場合の解決手順を案内する画面。
 */
public class CannotConnectActivity extends BaseActivity {
  /**
   * Assigned in onCreate and used by the controller and onDestroy, so it stays null until onCreate
   * has run.
   */
  private WebView webView = null;
  /**
   * Keeps the controller built in setupBridge for as long as the activity lives.
   */
  private WebViewController jsHandler = null;
  /**
   * Refers to this activity; the anonymous classes pass it as the Context for the airplane-mode
   * and Wi-Fi checks.
   */
  private Context context = this;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setupToolbar(2131492894, 2131755348, ActionBarMode.BACK_ICON);
    // Must be found before setupBridge, because the controller is constructed around this WebView.
    this.webView = (WebView) this.findViewById(R.id.webView1);
    this.setupBridge();
    // Loads the shared asset template; the screen's own content is added later by onPageReady, not
    // here.
    this.webView.loadUrl("file:///android_asset/template.html");
  }

  // JavaScriptとのブリッジ
  private void setupBridge() {
    this.jsHandler = new WebViewController(this.webView) {
      @Override
      public void onPageReady() {
        // web view設定コンテンツ組み立て
        CannotConnectActivity.this.webView.loadUrl("javascript:" +
          HtmlBuilder.message("main", CannotConnectActivity.this.getString(2131755100), "left") +
          HtmlBuilder.textSize("main", "small") +
          HtmlBuilder.item("main", CannotConnectActivity.this.getString(2131755074), String.format(CannotConnectActivity.this.getString(2131755207), 1)) +
          HtmlBuilder.button("main", CannotConnectActivity.this.getString(2131755068), "button.press://check_device_power", "center") +
          HtmlBuilder.item("main", CannotConnectActivity.this.getString(2131755076), String.format(CannotConnectActivity.this.getString(2131755207), 2)) +
          HtmlBuilder.button("main", CannotConnectActivity.this.getString(2131755070), "button.press://check_phone_wifi", "center") +
          HtmlBuilder.item("main", CannotConnectActivity.this.getString(2131755077), String.format(CannotConnectActivity.this.getString(2131755207), 3)) +
          HtmlBuilder.button("main", CannotConnectActivity.this.getString(2131755071), "button.press://check_ssid", "center") +
          HtmlBuilder.item("main", CannotConnectActivity.this.getString(2131755075), String.format(CannotConnectActivity.this.getString(2131755207), 4)) +
          HtmlBuilder.button("main", CannotConnectActivity.this.getString(2131755069), "button.press://check_phone_ip", "center") +
          HtmlBuilder.item("main", CannotConnectActivity.this.getString(2131755073), String.format(CannotConnectActivity.this.getString(2131755207), 5)) +
          HtmlBuilder.button("main", CannotConnectActivity.this.getString(2131755067), "button.press://check_device_mode", "center") +
          HtmlBuilder.item("main", CannotConnectActivity.this.getString(2131755079), String.format(CannotConnectActivity.this.getString(2131755207), 6)) +
          HtmlBuilder.button("main", CannotConnectActivity.this.getString(2131755072), "button.press://init_device", "center") +
          HtmlBuilder.item("main", CannotConnectActivity.this.getString(2131755080), String.format(CannotConnectActivity.this.getString(2131755207), 7))
        );
      }

      // URLs are compared by exact equality. Five buttons open Howto guide screens with
      // Fade.OPEN_CLOSE, and check_phone_wifi checks the phone state instead.
      @Override
      public boolean handleUrl(String url) {
        if      (url.equals("button.press://check_device_power"))   CannotConnectActivity.this.startActivityWithFade(HowtoCheckDevicePowerActivity.class, Fade.OPEN_CLOSE);
        else if (url.equals("button.press://check_phone_wifi")) {
          // Airplane mode is tested before Wi-Fi, so when airplane mode is on and Wi-Fi is also
          // off, only the airplane-mode dialog appears.
          if (BaseActivity.isAirplaneModeOn(CannotConnectActivity.this.context)) {
            CannotConnectActivity.this.showConfirmDialog(
              CannotConnectActivity.this.getString(2131755378),
              CannotConnectActivity.this.getString(2131755251),
              CannotConnectActivity.this.getString(2131755053),
              new DialogInterface.OnClickListener() {
                // Runs from the dialog button given this listener and opens the system
                // airplane-mode settings in a new task.
                @Override
                public void onClick(DialogInterface dialoginterface, int i) {
                  Intent intent = new Intent(android.provider.Settings.ACTION_AIRPLANE_MODE_SETTINGS);
                  intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                  CannotConnectActivity.this.startActivity(intent);
                }
              },
              CannotConnectActivity.this.getString(2131755052));
          }
          else if (!CannotConnectActivity.this.isWifiEnabled(CannotConnectActivity.this.context)) {
            // Reached only with airplane mode off and Wi-Fi disabled; its listener opens the
            // system Wi-Fi settings in a new task.
            CannotConnectActivity.this.showConfirmDialog(
              CannotConnectActivity.this.getString(2131755379),
              CannotConnectActivity.this.getString(2131755253),
              CannotConnectActivity.this.getString(2131755054),
              new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialoginterface, int i) {
                  Intent intent = new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS);
                  intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                  CannotConnectActivity.this.startActivity(intent);
                }
              },
              CannotConnectActivity.this.getString(2131755047));
          }
          else {
            // Reached when airplane mode is off and Wi-Fi is enabled; only a dialog built from two
            // strings is shown, with no settings screen.
            CannotConnectActivity.this.showErrorDialog(
              CannotConnectActivity.this.getString(2131755380),
              CannotConnectActivity.this.getString(2131755254));
          }
        }
        else if (url.equals("button.press://check_ssid"))        CannotConnectActivity.this.startActivityWithFade(HowtoCheckSsidActivity.class, Fade.OPEN_CLOSE);
        else if (url.equals("button.press://check_phone_ip"))    CannotConnectActivity.this.startActivityWithFade(HowtoCheckPhoneIpActivity.class, Fade.OPEN_CLOSE);
        else if (url.equals("button.press://check_device_mode"))    CannotConnectActivity.this.startActivityWithFade(HowtoCheckDeviceModeActivity.class, Fade.OPEN_CLOSE);
        else if (url.equals("button.press://init_device"))    CannotConnectActivity.this.startActivityWithFade(HowtoInitDeviceActivity.class, Fade.OPEN_CLOSE);

        // Returned for every URL, whether or not a branch matched; an unmatched URL triggers no
        // action.
        return true;
      }
    };
  }

  /**
   * Adds nothing of its own and returns the superclass result.
   */
  @Override
  public boolean onPrepareOptionsMenu(Menu menu) {
    return super.onPrepareOptionsMenu(menu);
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    MenuInflater menuInflater = getMenuInflater();
    // Adds this screen's menu resource before returning the superclass result.
    menuInflater.inflate(2131623936, menu);
    return super.onCreateOptionsMenu(menu);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    // Every selection is logged at DEBUG with its item id in decimal, before dispatch.
    Logger.logWithCaller(Log.DEBUG, String.format("%d", item.getItemId()));

    // Only R.id.action_about is handled here: it opens AboutActivity and the method then returns
    // false. Every other id goes to the superclass.
    switch(item.getItemId()) {
      case R.id.action_about: this.startActivityWithFade(AboutActivity.class, Fade.OPEN_CLOSE); break;
      default:
        return super.onOptionsItemSelected(item);
    }
    return false;
  }

  @Override
  public void onDestroy() {
    // The superclass runs first, then loading stops and the WebView is destroyed; it must not be
    // used after this.
    super.onDestroy();
    this.webView.stopLoading();
    this.webView.destroy();
  }
}
