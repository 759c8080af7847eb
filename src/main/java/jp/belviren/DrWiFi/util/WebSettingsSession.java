package jp.belviren.DrWiFi.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import app.helper.Logger;

import events.PageLoadListener;

public class WebSettingsSession extends BaseWebSession {

    private String expectedHost="";
    private PageLoadListener listener=null;

    /**
     * The base constructor has already installed the client. The client reads expectedHost only
     * when a page starts, so setting it here is in time.
     */
    public WebSettingsSession(Context context, WebView webView, String expectedHost) {
        super(context,webView);
        this.expectedHost=expectedHost;
        loadStopped = false;
    }

    @Override
    protected void onTimeout() {
        Logger.logWithCaller(Log.DEBUG, "[page] timeout: "+(System.currentTimeMillis()-startTime));
        // A timeout is reported through the same onLoadFailed as a wrong host or a network error,
        // on the timer thread.
        listener.onLoadFailed();
    }

    @Override
    protected void configureWebView() {
        super.configureWebView();
        // Installed while the base constructor runs, before this class's fields are set.
        webView.setWebViewClient(new SettingsPageClient());
    }

    private void checkSettingsComplete() {
        // evaluateJavascript delivers the result JSON-encoded, so a match arrives as the quoted
        // string "\"complete\"". Any other result goes to afterLoadOtherPage.
        webView.evaluateJavascript("(function() { var element = document.getElementById('SettingWasChanged');" +
                " if(element){return 'complete';}else{return 'other';}})();", new ValueCallback<String>() {

            @Override
            public void onReceiveValue(String s) {
                Logger.logWithCaller(Log.DEBUG, "checkSettingsCompletePage::onReceiveValue >>");
                Logger.logWithCaller(Log.DEBUG, "checkSettingsCompletePage::onReceiveValue s = " + s);
                if(s.equals("\"complete\"")) {
                    Logger.logWithCaller(Log.DEBUG, "checkSettingsCompletePage::onReceiveValue call afterCompleteSettings");
                    listener.afterCompleteSettings();
                }
                else {
                    Logger.logWithCaller(Log.DEBUG, "checkSettingsCompletePage::onReceiveValue call afterLoadOtherPage");
                    listener.afterLoadOtherPage();
                }
                Logger.logWithCaller(Log.DEBUG, "checkSettingsCompletePage::onReceiveValue <<");
            }
        });
    }

    private class SettingsPageClient extends WebViewClient {

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Cancelled before the loadStopped check, so even an abandoned load leaves no timeout
            // pending.
            cancelTimer();
            if(loadStopped)return;
            Logger.logWithCaller(Log.DEBUG, "[page] finished: "+ url+" "+(System.currentTimeMillis()-startTime));

            // Matching is exact on path plus query. A known page reached with extra query
            // parameters therefore falls through to the script probe.
            String path = extractPath(url);
            if (path.equals(pageConfig.urls.get("DEVICE_HOME_PAGE"))) {
                listener.onHomePageLoaded();
                return;
            } else if (path.equals(pageConfig.urls.get("DEVICE_REBOOT_PAGE"))) {
                listener.onRebootPageLoaded();
                return;
            } else if (path.equals(pageConfig.urls.get("DEVICE_STATUS_PAGE"))) {
                listener.onStatusPageLoaded();
                return;
            } else if(path.equals(pageConfig.urls.get("WIRELESS_SETTINGS_CHANNEL_PAGE"))) {
                listener.onChannelSettingsPageLoaded();
            } else if(path.equals(pageConfig.urls.get("WAN_CONNECT_AUTO_PAGE"))) {
                listener.onWanConnectAutoPageLoaded();
                return;
            }else if(path.equals(pageConfig.urls.get("WAN_SETTINGS_HIKARITV_PAGE"))) {
                listener.onHikariTvSettingsPageLoaded();
            } else {
                // A page not in the table is treated as a possible result page of a settings
                // change.
                checkSettingsComplete();
            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap icon) {
            // Fired before the host check, so the listener sees a start even for a load that is
            // then rejected.
            listener.onPageLoadStarted();
            if(!(url.replace("http://", "").split("/")[0].equals(expectedHost))){
                cancelTimer();
                stopLoading();
                listener.onLoadFailed();
                return;
            }
            // startTimer replaces the timer references, so a running timer is cancelled first to
            // keep an old timeout from firing.
            if(isTimerRunning()){
                Logger.logWithCaller(Log.DEBUG, "[login] timer cancel(onPageStarted)");
                cancelTimer();
            }
            startTime=System.currentTimeMillis();
            Logger.logWithCaller(Log.DEBUG, "[page] timer start");
            Logger.logWithCaller(Log.DEBUG, "[page] started: "+ url);
            startTimer();
        }

        @Override
        public void onReceivedError (WebView view, int errorCode, String description, String failingUrl) {
            Logger.logWithCaller(Log.DEBUG, "[page] timer cancel(onReceivedError)");
            Logger.logWithCaller(Log.DEBUG, "[page] stop loading(onReceivedError)");

            cancelTimer();
            // stopLoading sets loadStopped, so an onPageFinished that follows is ignored after the
            // failure has been reported.
            stopLoading();
            listener.onLoadFailed();
        }

        // Handles the helpnavi.page:// commands issued by the page.
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            String[] uriPaths = url.split("helpnavi.page://");
            if (uriPaths.length > 1) {
                String method = uriPaths[1];
                if (method.indexOf("settings_complete") > -1) {
                    listener.afterCompleteSettings();
                } else if (method.indexOf("other_page") > -1) {
                    listener.afterLoadOtherPage();
                }
                return true;
            }
            // Returning false lets the WebView load any other URL itself.
            return false;
        }
    }

    /**
     * Must be set before the first load, because the client callbacks and the timeout call it
     * without a null check.
     */
    public void setListener(PageLoadListener listener) {
        this.listener = listener;
    }
}
