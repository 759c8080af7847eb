/*
 * Keeps a WebView set up for driving pages by script, plus a one-shot one-minute timeout that
 * subclasses restart on each page load. Both constructors call the overridable configureWebView,
 * so a subclass override runs before that subclass's own fields are initialised. startTimer
 * schedules a daemon task that takes the shared static LOCK, posts stopLoading to the UI thread,
 * calls the subclass's onTimeout and cancels itself. Subclasses call cancelTimer when a page
 * finishes or fails so the task never fires. The loadStopped flag tells subclass callbacks that a
 * load was abandoned and its results must be ignored.
 */
package jp.belviren.DrWiFi.util;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import java.util.Timer;
import java.util.TimerTask;

import app.helper.HelperUrls;
import app.helper.Logger;
import app.helper.LoginSettings;

/*
    This class should not be used just as a single instance. Extend this for actual tasks to manage them.

 */
public abstract class BaseWebSession {

    /**
     * Static, so one monitor is shared by every session of every subclass; the timeout task and
     * the subclass callbacks synchronise on it.
     */
    protected static final Object LOCK=new Object();
    protected WebView webView=null;
    protected Context context=null;
    protected HelperUrls pageConfig=HelperUrls.getInstance();
    protected LoginSettings accountStore=LoginSettings.getInstance();
    private Timer timer=null;
    private TimerTask timeoutTask=null;
    /**
     * Set by stopLoading and cleared by loadPage and the timeout task; subclass callbacks return
     * early while it is true.
     */
    protected boolean loadStopped;
    /**
     * 1000 * 60 = 60 000 ms, so each page load gets one minute.
     */
    private final int timeoutMillis=1000*60;
    private boolean timerRunning = false;
    /**
     * Set by subclasses when a page starts and used only to log elapsed milliseconds.
     */
    protected long startTime=0;

    /**
     * Invoked on the timer thread while LOCK is held, not on the UI thread.
     */
    abstract protected void onTimeout();

    public BaseWebSession(Context context, WebView wv) {
        this.context=context;
        this.webView=wv;
        // Runs before any subclass field initialiser, so an override may use only webView and
        // context.
        configureWebView();
        loadStopped=false;
    }

    public BaseWebSession(Context context) {
        this.context=context;
        webView=new WebView(context);
        configureWebView();
        loadStopped=false;
    }

    protected String extractPath(String url) {
        Uri uri = Uri.parse(url);
        String result="";
        String path=uri.getPath();
        String query=uri.getQuery();
        result+=path;
        if(query!=null){
            result+="?";
            result+=query;
        }
        return result;
    }

    /**
     * JavaScript is enabled because the subclasses inject scripts. Pop-up windows are disabled so
     * every navigation stays in this one view.
     */
    protected void configureWebView() {
        webView.clearCache(true);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(false);
        webSettings.setSupportMultipleWindows(false);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webView.removeJavascriptInterface("searchBoxJavaBridge_");
        // Returning true consumes the long press, so the view's default long-press handling never
        // runs.
        webView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });
    }

    public boolean isTimerRunning() {
        return timerRunning;
    }

    /**
     * Does nothing until startTimer has run once. A cancelled Timer cannot be rescheduled, so
     * startTimer builds a new one each time.
     */
    public void cancelTimer() {
        if(timer != null) {
            timer.cancel();
            timer.purge();
            timeoutTask.cancel();
            timerRunning = false;
        }
    }

    public void destroyWebView() {
        webView.stopLoading();
        webView.destroy();
    }

    public void loadPage(String url) {
        // Cleared first so that the callbacks of the new load are not ignored.
        loadStopped = false;
        webView.loadUrl(url);
    }

    /**
     * Callers cancel a running timer first, as the subclass onPageStarted handlers do, because the
     * references to the previous timer and task are replaced here.
     */
    public void startTimer() {
        timeoutTask = new TimerTask() {
            @Override
            public void run() {
                Logger.logWithCaller(Log.DEBUG, "[base] Called TimerTask");
                synchronized(LOCK) {
                    Logger.logWithCaller(Log.DEBUG, "[base] TimerTask is Running");

                    ((Activity)context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            stopLoading();
                        }
                    });
                    loadStopped = false;
                    // onTimeout and cancelTimer both run on the timer thread with LOCK held.
                    onTimeout();
                    cancelTimer();
                }
            }
        };
        // Daemon thread, so a pending timeout does not keep the process alive.
        timer = new Timer(true);
        timer.schedule(timeoutTask, timeoutMillis);
        timerRunning = true;
    }

    public void stopLoading() {
        // The flag is set before the stop so that any callback the stop triggers sees it and
        // returns.
        loadStopped = true;
        webView.stopLoading();
    }
}
