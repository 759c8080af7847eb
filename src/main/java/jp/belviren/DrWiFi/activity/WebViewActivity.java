/*
 * Opens one device settings page in a WebView through WebSettingsSession. onCreate reads the page
 * key, title resource and IP address from the data-map extra, builds the session, attaches a
 * PageLoadListener, then either restores a saved WebView or loads the base URL plus the mapped
 * path. The listener drives the screen: load start hides the WebView behind the splash text and
 * shows the spinner, each page-specific callback cancels the session timer and reveals the page,
 * and afterCompleteSettings shows a dialog and sets completed, which turns the back key into an
 * exit with result 1.
 */
package jp.belviren.DrWiFi.activity;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import app.helper.HelperUrls;
import app.helper.Logger;
import events.PageLoadListener;
import dialogs.MessageDialogFragment;
import insetscompat.InsetsApplier;

import java.util.HashMap;

import jp.belviren.DrWiFi.R;
import jp.belviren.DrWiFi.util.WebSettingsSession;
import jp.belviren.DrWiFi.widget.MessageDialogListener;

public class WebViewActivity extends BaseActivity {

    /**
     * The field is static, so the last dialog is shared across instances; onDestroy lets it go.
     */
    protected static MessageDialogFragment currentDialog = null;
    /**
     * Replaced each time showMessage runs; its OK handler does nothing.
     */
    private MessageDialogListener messageListener = null;
    private WebView webView = null;
    private WebSettingsSession pageLoader = null;
    /**
     * Shared instance supplying the base URL and the urls map keyed by page name.
     */
    private HelperUrls appSettings = HelperUrls.getInstance();
    /**
     * False until afterCompleteSettings; onKeyDown reads it to decide how back behaves.
     */
    private boolean completed = false;
    /**
     * Lets the posted runnables fetch strings without qualifying the outer class.
     */
    private Context activityContext = this;

    private void cancelTimeout()
    {
    	// Checked first so each page callback can call this whether or not a timer is running.
    	if (pageLoader.isTimerRunning())
        {
    		pageLoader.cancelTimer();
        }
    }

    private void loadPage(String path)
    {
        setProgressBarIndeterminateVisibility(true);
        // Plain concatenation of the base URL and the path, so a null path would append the text
        // "null".
        pageLoader.loadPage(appSettings.getBaseUrl() + path);
    }

    //ページ遷移の際のリスナをセット
    private void setPageListener()
    {
        pageLoader.setListener(new PageLoadListener()
        {
            @Override
            public void onLoadFailed()
            {
                // Only onLoadFailed and afterCompleteSettings post to the UI thread. The other
                // callbacks touch views directly.
                runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // Loading is halted and the spinner hidden, but visibility is left alone,
                        // so after onPageLoadStarted the splash text stays up.
                        pageLoader.stopLoading();
                        setProgressBarIndeterminateVisibility(false);
                    }
                });
            }

            @Override
            public void onPageLoadStarted()
            {
                setProgressBarIndeterminateVisibility(true);
                setWebViewVisible(false);
            }

            // 設定が完了した時
            @Override
            public void afterCompleteSettings()
            {
                runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        Logger.logWithCaller(Log.DEBUG, "[page] timer cancel(afterCompleteSettings)");
                        cancelTimeout();
                        completed = true;

                        // アクションバーの戻るボタンを無効にする
                        ActionBar actionBar = getSupportActionBar();
                        if (actionBar != null) {
                            actionBar.setDisplayHomeAsUpEnabled(false);
                        }

                        String title = activityContext.getString(R.string.complete_settings);
                        String msg = activityContext.getString(R.string.complete_settings_desc);
                        showMessage(title, msg);

                        setWebViewVisible(true);
                        setProgressBarIndeterminateVisibility(false);
                    }
                });
            }

            // HOME
            @Override
            public void onHomePageLoaded()
            {
                // The six page-specific callbacks below all run these three steps: stop the load
                // timer, hide the spinner, show the WebView.
                Logger.logWithCaller(Log.DEBUG, "[page] timer cancel(afterLoadHomePage)");
                cancelTimeout();
                setProgressBarIndeterminateVisibility(false);
                setWebViewVisible(true);
            }

            // WL
            @Override
            public void onChannelSettingsPageLoaded()
            {
                Logger.logWithCaller(Log.DEBUG, "[page] timer cancel(afterLoadWirelessSettingsPage)");
                cancelTimeout();
                setProgressBarIndeterminateVisibility(false);
                setWebViewVisible(true);
            }

            // WAN
            @Override
            public void onWanConnectAutoPageLoaded()
            {
                Logger.logWithCaller(Log.DEBUG, "[page] timer cancel(afterLoadWanConnectAutoPage)");
                cancelTimeout();
                setProgressBarIndeterminateVisibility(false);
                setWebViewVisible(true);
            }

            // ひかりTV
            @Override
            public void onHikariTvSettingsPageLoaded()
            {
                Logger.logWithCaller(Log.DEBUG, "[page] timer cancel(afterLoadWanSettingsHikariTVPage)");
                cancelTimeout();
                setProgressBarIndeterminateVisibility(false);
                setWebViewVisible(true);
            }

            // リブート
            @Override
            public void onRebootPageLoaded()
            {
                Logger.logWithCaller(Log.DEBUG, "[page] timer cancel(afterLoadDeviceRebootPage)");
                cancelTimeout();
                setProgressBarIndeterminateVisibility(false);
                setWebViewVisible(true);
            }

            // ステータス
            @Override
            public void onStatusPageLoaded()
            {
                Logger.logWithCaller(Log.DEBUG, "[page] timer cancel(afterLoadDeviceStatusPage)");
                cancelTimeout();
                setProgressBarIndeterminateVisibility(false);
                setWebViewVisible(true);
            }

            @Override
            public void afterLoadOtherPage()
            {
                // The session has already cancelled the timer when the page finished.
                setWebViewVisible(true);
                // Unlike the page-specific callbacks, this one doesn't call cancelTimeout.
                setProgressBarIndeterminateVisibility(false);
            }
        });
    }

    private void showMessage(String title, String message)
    {
        // The new dialog replaces currentDialog and is shown under MessageDialogFragment.TAG
        // through the framework fragment manager; the listener is also kept in messageListener.
        currentDialog = MessageDialogFragment.newInstance(title, message, 0, messageListener = new MessageDialogListener()
        {
            private static final long serialVersionUID = -2659029685440804218L;
            @Override
            public void onClickOK() {
                // 何もしない
            }
        });

        currentDialog.show(getFragmentManager(), MessageDialogFragment.TAG);
    }


    private void setWebViewVisible(boolean visible)
    {
        // Exactly one of the WebView and the splash text is shown; GONE also takes the hidden one
        // out of the layout.
        if (visible)
        {
            webView.setVisibility(View.VISIBLE);

            TextView splashView = (TextView) findViewById(R.id.webview_splash);
            splashView.setVisibility(View.GONE);
        }
        else
        {
            webView.setVisibility(View.GONE);

            TextView splashView = (TextView) findViewById(R.id.webview_splash);
            splashView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Requested before super.onCreate and setupToolbar, since window features must be set
        // before content is added; the spinner calls depend on it.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);

        HashMap dataMap = getDataMapExtra();
        String pageForLoad = (String) dataMap.get("PAGE_NAME");
        // Unboxing requires PAGE_TITLE_ID to be present; a missing value throws
        // NullPointerException.
        int titleResourceId = (Integer) dataMap.get("PAGE_TITLE_ID");
        String ipAddress = (String) dataMap.get("IP_ADDRESS");

        super.onCreate(savedInstanceState);

        // アクションバーの設定
        setupToolbar(R.layout.a_web, titleResourceId, BaseActivity.ActionBarMode.BACK_ICON);

        // APIレベル35以上はedge to edge対応
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM)
        {
            // On API 35 and above, only the splash text view gets inset padding.
            InsetsApplier.applyPadding(findViewById(R.id.webview_splash), InsetsApplier.Defaults.getDefaultInsetTypes());
        }

        webView = (WebView)findViewById(R.id.web_view);
        pageLoader = new WebSettingsSession(this, webView, ipAddress);

        // In both branches the listener is set before the WebView is restored or loaded; a
        // restored WebView keeps its saved page instead of loading the mapped path.
        if (savedInstanceState != null)
        {
            setPageListener();
            webView.restoreState(savedInstanceState);
        }
        else
        {
            setPageListener();
            loadPage((String) appSettings.urls.get(pageForLoad));
        }

        // Both paths start with the WebView hidden behind the splash text until a listener
        // callback reveals it.
        setWebViewVisible(false);
    }

    //リソースの解放
    @Override
    public void onDestroy() {
        super.onDestroy();
        pageLoader.destroyWebView();
        currentDialog = null;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // After completion, back sets result 1, calls requestExit and finishes, then
                // leaves the switch and returns false; before completion the default back handling
                // applies.
                if (completed) {
                    setResult(1);
                    requestExit();
                    finish();
                } else {
                    return super.onKeyDown(keyCode, event);
                }
        }

        // Other keys return false without reaching super.
        return false;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Guarded because webView is assigned partway through onCreate; the saved bundle is what
        // onCreate later hands to restoreState.
        if (webView != null) {
            webView.saveState(outState);
        }
    }
}
