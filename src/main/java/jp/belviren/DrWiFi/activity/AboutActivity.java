/*
 * Shows an About page in a WebView. onCreate loads the HTML template, and once the page is ready
 * the controller fills it with the app name, the version read from the package manager and a
 * licence button. A tap on that button arrives in handleUrl, which opens the licence screen; the
 * shared active flag guards against a second tap.
 */
package jp.belviren.DrWiFi.activity;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.webkit.WebView;

import app.helper.HtmlBuilder;
import app.helper.Logger;
import app.helper.WebViewController;
import jp.belviren.DrWiFi.R;

/**
 * The app's name and version, and the way to the open source licences.
 */
public class AboutActivity extends BaseActivity {

    private WebView webView = null;
    private WebViewController pageHandler = null;

    private String readVersionName() {
        try {
            // Flags 0 asks for no extra package data; only versionName is read.
            return getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Logger.logThrowable(Log.ERROR, "Exception occurred!", e);
            // Without package info, the version line shows an empty version instead of failing.
            return "";
        }
    }

    private void initPage() {
        pageHandler = new WebViewController(webView) {
            @Override
            public void onPageReady() {
                webView.loadUrl("javascript:"
                        + HtmlBuilder.message("main", getString(R.string.TEXT_APP_NAME), "center")
                        + HtmlBuilder.note("main", getString(R.string.about_version, readVersionName()), "center")
                        + HtmlBuilder.button("main", getString(R.string.about_button_license), "button.press://license", "center")
                );
            }

            @Override
            public boolean handleUrl(String url) {
                // Only one tap may navigate; an unknown URL gives the flag back.
                if (AboutActivity.this.active) {
                    AboutActivity.this.active = false;

                    if (url.equals("button.press://license")) {
                        startActivityWithFade(LicenseActivity.class, Fade.GO_BACK);
                    } else {
                        AboutActivity.this.active = true;
                    }
                }
                return true;
            }
        };
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Opened with OPEN_CLOSE from the menus, so it closes with the close icon.
        setupToolbar(R.layout.a_about, R.string.about_title, ActionBarMode.CLOSE_ICON);

        webView = (WebView) findViewById(R.id.webView1);
        initPage();
        // initPage must run first, so that the controller built around webView exists when this
        // page finishes loading.
        webView.loadUrl("file:///android_asset/template.html");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Loading stops before the WebView is destroyed, and the WebView is not used after this.
        webView.stopLoading();
        webView.destroy();
    }
}
