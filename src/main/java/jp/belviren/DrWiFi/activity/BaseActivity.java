/*
 * Shared base for the app's screens that keeps the process bound to a Wi-Fi network, starts child
 * screens with a transition and a depth counter, shows dialogs and tears the screen stack down.
 * Each resume starts a background thread that tries to bind the process to Wi-Fi and registers a
 * receiver that retries the binding when Wi-Fi reports a completed connection; the receiver is
 * removed on pause. Child screens are started for result with request code 0 and a
 * "stackedActivityNum" extra one above the caller's. A result code 1 travels back up that chain,
 * finishing each screen until depth 0, which restarts CheckWiFiConnectionActivity as a new root
 * unless an exit was requested. Root screens move the task to the back on Back instead of
 * finishing, and non-root screens finish with result 1 when the user leaves them.
 */
package jp.belviren.DrWiFi.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import java.io.Serializable;
import java.util.HashMap;

import app.helper.Logger;
import insetscompat.InsetsApplier;

public abstract class BaseActivity extends AppCompatActivity
        implements View.OnClickListener, View.OnTouchListener, View.OnKeyListener,
        View.OnLongClickListener {

    /**
     * Registered in onResume for network-state broadcasts; it retries the binding only when the
     * broadcast reports CONNECTED and the supplicant state is COMPLETED, so partial or
     * disconnecting states leave the binding alone.
     */
    private class WifiStateReceiver extends BroadcastReceiver {
        public void onReceive(Context context, Intent intent) {
            // "networkInfo" is the key under which NETWORK_STATE_CHANGED_ACTION carries its
            // NetworkInfo.
            NetworkInfo netInfo = intent.getParcelableExtra("networkInfo");
            WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            if (wifiManager != null) {
                WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                if (netInfo.getDetailedState() == NetworkInfo.DetailedState.CONNECTED && wifiInfo.getSupplicantState() == SupplicantState.COMPLETED) {
                    bindWifiInBackground();
                }
            }
        }
    }

    /**
     * Carried between screens in the "fade_type" extra; DEFAULT keeps the system animation, NONE
     * disables it, and the other two select fixed animation pairs that differ between opening and
     * finishing.
     */
    public enum Fade {
        DEFAULT, NONE, GO_BACK, OPEN_CLOSE
    }

    /**
     * Chooses the navigation icon in setupToolbar; NO_ICON also skips the home button and its
     * click handler.
     */
    public enum ActionBarMode {
        NO_ICON, BACK_ICON, CLOSE_ICON
    }

    /**
     * Static, so every screen in the process shares it: set by requestExit and read by the depth-0
     * screen in onActivityResult, which then finishes instead of restarting the root.
     */
    private static boolean exitRequested = false;
    /**
     * Set when a non-root screen finishes via Back, so the next onResume skips the root restart
     * and then clears the flag.
     */
    private static boolean exitedViaBack = false;
    /**
     * Holds the last dialog built by showAlertDialog; each call replaces it.
     */
    private AlertDialog dialog;
    /**
     * Created in onCreate; dialog helpers post to it, so they must not be called before onCreate.
     */
    protected Handler handler;
    /**
     * True from starting a child until its result arrives; while it is true, Back and leaving the
     * screen neither finish nor move this screen.
     */
    public boolean launchingActivity = false;
    private boolean resumed = false;
    protected boolean active = true;
    private Fade fadeType = Fade.DEFAULT;
    /**
     * Set by Back or toolbar navigation, so that finish() plays the closing transition.
     */
    protected boolean navigatingBack = false;
    /**
     * True when the intent carries "isRootActivity" true or has no extras at all.
     */
    private boolean rootActivity = false;
    /**
     * Suppresses the root restart in the first onResume after onCreate.
     */
    private boolean justCreated = false;
    private PowerManager.WakeLock mWakeLock;
    private WifiStateReceiver mWifiStateReceiver;

    /**
     * Returns at once because the work runs on a new thread; if the process is not bound to Wi-Fi,
     * it makes up to 5 bind attempts and sleeps 500 ms after each failure, so five failures take
     * about 2.5 s.
     */
    private void bindWifiInBackground() {
        Thread t = new Thread(new Runnable() {
            public void run() {
                if (!isBoundToWifi()) {
                    for (int i = 0; i < 5; i++) {
                        if (bindProcessToWifi(true)) {
                            break;
                        } else {
                            try {
                                Thread.sleep(500);
                            } catch (InterruptedException e) {
                                // An interrupt only cuts the current wait short; the loop goes on
                                // to the next attempt.
                                Log.e("BaseActivity", "Exception occurred!", e);
                            }
                        }
                    }
                }
            }
        });
        t.start();
    }

    /**
     * Called once from onCreate; the result is DEFAULT when the intent has no extras or no
     * "fade_type" entry.
     */
    private Fade readFadeType() {
        Fade readType;
        if (getIntent().getExtras() != null) {
            readType = (Fade) getIntent().getExtras().getSerializable("fade_type");
            if (readType != null) {
                return readType;
            } else {
                return Fade.DEFAULT;
            }
        } else {
            return Fade.DEFAULT;
        }
    }

    /**
     * A missing setting reads as 0, meaning off; any non-zero value means airplane mode is on.
     */
    public static boolean isAirplaneModeOn(Context context) {
        return Settings.Global.getInt(context.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0) != 0;
    }

    /**
     * True only when the process has a bound network and that network's type is TYPE_WIFI; an
     * unbound process or another network type gives false, so bindWifiInBackground tries again.
     */
    private boolean isBoundToWifi() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        Network network = connectivityManager.getBoundNetworkForProcess();
        if (network != null) {
            NetworkInfo networkInfo = connectivityManager.getNetworkInfo(network);
            if (networkInfo != null && networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                return true;
            }
        }
        return false;
    }

    /**
     * Applied right after starting a child, so each pair gives the enter animation for the new
     * screen and the exit animation for this one; DEFAULT makes no call.
     */
    private void overrideTransition(Fade type) {
        if (!type.equals(Fade.DEFAULT)) {
            if (type.equals(Fade.NONE)) {
                overridePendingTransition(0, 0);
            } else if (type.equals(Fade.GO_BACK)) {
                overridePendingTransition(2130771986, 2130771987);
            } else if (type.equals(Fade.OPEN_CLOSE)) {
                overridePendingTransition(2130771984, 2130771985);
            }
        }
    }

    /**
     * Used when finishing, with this screen's own fadeType, so a screen opened with GO_BACK or
     * OPEN_CLOSE closes with a matching pair that differs from its opening pair.
     */
    private void applyCurrentTransition() {
        if (!fadeType.equals(Fade.DEFAULT)) {
            if (fadeType.equals(Fade.NONE)) {
                overridePendingTransition(0, 0);
            } else if (fadeType.equals(Fade.GO_BACK)) {
                overridePendingTransition(2130771980, 2130771981);
            } else if (fadeType.equals(Fade.OPEN_CLOSE)) {
                overridePendingTransition(2130771982, 2130771983);
            }
        }
    }

    /**
     * Binds this process to a Wi-Fi network, or clears the binding.
     *
     * @return false if something fails along the path(System service is null for
     *         instance) or {@link ConnectivityManager#bindProcessToNetwork}
     */
    public boolean bindProcessToWifi(boolean b) {
        ConnectivityManager connectivityManager = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) {
            return false;
        }
        Network[] nws;
        // With b true, the first network that getAllNetworks lists with type TYPE_WIFI is bound
        // and the platform's result is returned; with no Wi-Fi network the method falls through to
        // false. With b false, null is passed, which clears the binding.
        if (b) {
            nws = connectivityManager.getAllNetworks();
            // A null list counts as a failure, so the retry loop tries again.
            if (nws == null) {
                return false;
            } else {
                for (Network nw : nws) {
                    NetworkInfo networkInfo = connectivityManager.getNetworkInfo(nw);
                    if (networkInfo != null && networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                        return connectivityManager.bindProcessToNetwork(nw);
                    }
                }
            }
        } else {
            return connectivityManager.bindProcessToNetwork(null);
        }
        return false;
    }

    /**
     * Divides the dimension's pixel size by the display density and rounds half up: 48 px at
     * density 2.0 gives 24.0 + 0.5 → 24, and 25 px gives 12.5 + 0.5 → 13.
     */
    protected int dimenToDp(int dimen) {
        float dp = getResources().getDimension(dimen) / getResources().getDisplayMetrics().density;
        return (int) (dp + 0.5f);
    }

    protected boolean readIsBoolExtra() {
        // A missing "isBool" extra reads as true; startRootActivityWithFlag is the only method
        // here that writes it.
        return getIntent().getBooleanExtra("isBool", true);
    }

    /**
     * Expects the intent to carry extras; both getters read the same "data" key, and the map
     * getter casts it to HashMap.
     */
    protected Serializable getDataExtra() {
        return getIntent().getExtras().getSerializable("data");
    }

    protected HashMap getDataMapExtra() {
        return (HashMap) getIntent().getExtras().getSerializable("data");
    }

    protected boolean isWifiEnabled(Context context) {
        WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // False when the Wi-Fi service is unavailable or Wi-Fi is switched off.
        return wifiManager != null && wifiManager.isWifiEnabled();
    }

    /**
     * Gets the currently connect WiFi's state
     *
     * @param context
     *            the application context
     * @return 0 if WiFi is enabled and connected, 2 if WiFi is enabled but
     *         disconnected, or 1 if WiFi is disabled
     */
    protected int getWifiConnectionState(Context context) {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // Only a COMPLETED supplicant state counts as connected; for example, Wi-Fi on while
        // scanning or authenticating gives 2.
        if (wifiManager.isWifiEnabled()) {
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            if (wifiInfo != null && wifiInfo.getSupplicantState() == SupplicantState.COMPLETED) {
                return 0;
            } else {
                return 2;
            }
        } else {
            return 1;
        }
    }

    protected void startRootActivity(Class activityClass) {
        // Passes a null map, so the new root gets a null "data" extra.
        startRootActivityWithMap(activityClass, null);
    }

    /**
     * The root variants mark the new screen "isRootActivity" without a "stackedActivityNum", so it
     * starts at depth 0, and they finish this screen at once so the new one replaces it instead of
     * stacking on it.
     */
    protected void startRootActivityWithData(Class activityClass, Serializable serializable) {
        Intent intent = new Intent(this, activityClass);
        intent.putExtra("data", serializable);
        intent.putExtra("isRootActivity", true);
        startActivityForResult(intent, 0);
        finish();
    }

    protected void startRootActivityWithMap(Class activityClass, HashMap dataMap) {
        Intent intent = new Intent(this, activityClass);
        intent.putExtra("data", dataMap);
        intent.putExtra("isRootActivity", true);
        startActivityForResult(intent, 0);
        finish();
    }

    /**
     * Like the other root starts, plus the "isBool" flag that readIsBoolExtra reads.
     */
    protected void startRootActivityWithFlag(Class activityClass, Serializable serializable, boolean isBoolean) {
        Intent intent = new Intent(this, activityClass);
        intent.putExtra("data", serializable);
        intent.putExtra("isBool", isBoolean);
        intent.putExtra("isRootActivity", true);
        startActivityForResult(intent, 0);
        finish();
    }

    /**
     * Wires this activity as click, touch, key and long-click listener, but only for a Button,
     * ImageButton, LinearLayout or FrameLayout; any other view, or a missing id whose null fails
     * every instanceof, is skipped silently.
     */
    protected void setClickListeners(int id) {
        View v = findViewById(id);
        if (v instanceof Button) {
            Button button = (Button) v;
            button.setOnClickListener(this);
            button.setOnTouchListener(this);
            button.setOnKeyListener(this);
            button.setOnLongClickListener(this);
        } else if (v instanceof ImageButton) {
            ImageButton imageButton = (ImageButton) v;
            imageButton.setOnClickListener(this);
            imageButton.setOnTouchListener(this);
            imageButton.setOnKeyListener(this);
            imageButton.setOnLongClickListener(this);
        } else if (v instanceof LinearLayout) {
            LinearLayout layout = (LinearLayout) v;
            layout.setOnClickListener(this);
            layout.setOnTouchListener(this);
            layout.setOnKeyListener(this);
            layout.setOnLongClickListener(this);
        } else if (v instanceof FrameLayout) {
            FrameLayout layout = (FrameLayout) v;
            layout.setOnClickListener(this);
            layout.setOnTouchListener(this);
            layout.setOnKeyListener(this);
            layout.setOnLongClickListener(this);
        }
    }

    /**
     * Calls setContentView itself, so it replaces that call; with NO_ICON or no action bar, no
     * navigation handler is installed.
     */
    protected void setupToolbar(int targetLayout, int toolbarTitleResId, ActionBarMode actionBarMode) {
        setContentView(targetLayout);
        setProgressBarIndeterminateVisibility(false);
        Toolbar toolbar = findViewById(2131296778);
        if (toolbar != null) {
            toolbar.setTitle(toolbarTitleResId);
            setSupportActionBar(toolbar);
            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null && !actionBarMode.equals(ActionBarMode.NO_ICON)) {
                actionBar.setDisplayHomeAsUpEnabled(true);
                actionBar.setDisplayShowHomeEnabled(true);
                switch (actionBarMode) {
                    case BACK_ICON:
                        toolbar.setNavigationIcon(2131230783);
                        break;
                    case CLOSE_ICON:
                        toolbar.setNavigationIcon(2131230786);
                        break;
                }
                // Navigation sets navigatingBack and then dispatches a Back key-down, so the same
                // onKeyDown path runs as for the hardware key.
                toolbar.setNavigationOnClickListener(view -> {
                    navigatingBack = true;
                    dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                });
            }
        }
        // Insets are applied only on API 35 and later: padding for the toolbar and margins for the
        // web view, each only when found in the layout.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            if (toolbar != null) {
                InsetsApplier.applyPadding(toolbar, InsetsApplier.Defaults.getDefaultFlags());
            }
            WebView webView = findViewById(2131296811);
            if (webView != null) {
                InsetsApplier.applyMargins(webView, InsetsApplier.Defaults.getDefaultInsetTypes());
            }
        }
    }

    /**
     * The flag stays set for the rest of the process; the depth-0 screen then finishes instead of
     * restarting the root when result 1 reaches it.
     */
    public void requestExit() {
        exitRequested = true;
    }

    /**
     * The child's depth is the caller's "stackedActivityNum" plus one: a root at 0 gives 1, and
     * its child gives 2. No "fade_type" is added here, so the child closes with the system
     * animation unless the intent already carries that extra.
     */
    protected void startIntentWithFade(Intent intent, Fade type) {
        launchingActivity = true;
        intent.putExtra("stackedActivityNum",
                getIntent().getIntExtra("stackedActivityNum", 0) + 1);
        try {
            startActivityForResult(intent, 0);
            overrideTransition(type);
        } catch (ActivityNotFoundException e) {
            Logger.logThrowable(Log.ERROR, "Exception occurred!", e);
        }
    }

    /**
     * Unlike startIntentWithFade, this puts "fade_type" so the child plays the matching pair when
     * it finishes.
     */
    protected void startActivityWithDataAndFade(Class activityClass, Serializable serializable, Fade type) {
        Intent intent = new Intent(this, activityClass);
        intent.putExtra("data", serializable);
        intent.putExtra("fade_type", type);
        launchingActivity = true;
        intent.putExtra("stackedActivityNum",
                getIntent().getIntExtra("stackedActivityNum", 0) + 1);
        startActivityForResult(intent, 0);
        overrideTransition(type);
    }

    protected void startActivityWithMapAndFade(Class activityClass, HashMap dataMap, Fade type) {
        Intent intent = new Intent(this, activityClass);
        intent.putExtra("data", dataMap);
        intent.putExtra("fade_type", type);
        launchingActivity = true;
        intent.putExtra("stackedActivityNum",
                getIntent().getIntExtra("stackedActivityNum", 0) + 1);
        startActivityForResult(intent, 0);
        overrideTransition(type);
    }

    protected void startActivityWithFade(Class activityClass, Fade type) {
        // Passes a null map, so the child gets a null "data" extra.
        startActivityWithMapAndFade(activityClass, null, type);
    }

    protected void showErrorDialog(String title, String message) {
        // A single button from a string resource; the screen stays open after dismissal.
        showAlertDialog(title, message, getString(2131755052), null, false);
    }

    /**
     * The first button is a negative button that only dismisses. Creation and showing are posted
     * to the handler, so callers on other threads can use it.
     */
    protected void showAlertDialog(final String title, final String message, final String firstBtnText,
                                   final String secondBtnText, final boolean quitOnCancel) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        if (title != null) {
            builder.setTitle(title);
        }
        if (message != null) {
            builder.setMessage(message);
        }
        if (firstBtnText != null) {
            builder.setNegativeButton(firstBtnText, new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int which) {
                }
            });
        }

        handler.post(new Runnable() {

            public void run() {
                dialog = builder.create();
                // Any dismissal, including the button, finishes the screen.
                if (quitOnCancel) {
                    dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                        public void onDismiss(DialogInterface dialog) {
                            finish();
                        }
                    });
                }
                try {
                    dialog.show();
                } catch (WindowManager.BadTokenException e) {

                }
            }
        });
    }

    /**
     * The boolean is forwarded as quitOnCancel, so true finishes the screen on dismissal; no
     * result code is set here.
     */
    protected void showAlertDialogThenFinish(String title, String message, String firstBtnText,
                                             boolean setResult) {
        showAlertDialog(title, message, firstBtnText, null, setResult);
    }

    /**
     * The transition must be overridden after super.finish() to apply to this finish; finishes
     * without navigatingBack, such as those from onActivityResult or onUserLeaveHint, keep the
     * system animation.
     */
    @Override
    public void finish() {
        super.finish();
        if (navigatingBack) {
            applyCurrentTransition();
        }
    }

    protected void showConfirmDialog(String title, String message, String positiveText,
                                     DialogInterface.OnClickListener positiveListener, String negativeText) {
        // The negative button gets a null listener, so it only dismisses; no icon is shown.
        showConfirmDialogWithIcon(title, message, positiveText, positiveListener, negativeText, null, 0);
    }

    protected void showConfirmDialogWithNeutral(final String title, final String message,
                                                final String positiveText,
                                                final DialogInterface.OnClickListener positiveListener,
                                                final String negativeText,
                                                final DialogInterface.OnClickListener negativeListener) {
        showConfirmDialogWithIcon(title, message, positiveText, positiveListener, negativeText, negativeListener, 0);
    }

    /**
     * An iconId of 0 means no icon. The dialog is posted like in showAlertDialog, but it is not
     * stored in the dialog field and does not finish the screen on dismissal.
     */
    protected void showConfirmDialogWithIcon(final String title, final String message,
                                             final String positiveText,
                                             final DialogInterface.OnClickListener positiveListener,
                                             final String negativeText,
                                             final DialogInterface.OnClickListener negativeListener,
                                             final int iconId) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        if (iconId != 0) {
            builder.setIcon(iconId);
        }
        if (title != null) {
            builder.setTitle(title);
        }
        if (message != null) {
            builder.setMessage(message);
        }
        builder.setPositiveButton(positiveText, positiveListener);
        builder.setNegativeButton(negativeText, negativeListener);
        handler.post(new Runnable() {

            public void run() {
                Dialog tmpDialog = builder.create();
                try {
                    tmpDialog.show();
                } catch (WindowManager.BadTokenException e) {

                }

            }
        });
    }

    /**
     * Clears launchingActivity so Back works again. For example, root (depth 0) → A (1) → B (2): B
     * leaves and finishes with 1; A at depth 1 sets 1 and finishes; the root restarts
     * CheckWiFiConnectionActivity, or only finishes if requestExit was called.
     */
    @Override
    protected void onActivityResult(int requestCode,
                                    int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        launchingActivity = false;
        if (requestCode == 0 && resultCode == 1) {
            int currStackActivity = getIntent().getIntExtra("stackedActivityNum", 0);
            if (currStackActivity == 0) {
                if (exitRequested) {
                    finish();
                } else {
                    setResult(1);
                    startRootActivity(CheckWiFiConnectionActivity.class);
                }
            } else {
                setResult(1);
                finish();
            }
            return;
        }
    }

    /**
     * The listener methods are empty defaults for subclasses to override; returning false does not
     * consume the event.
     */
    public void onClick(View v) {}

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // An intent without extras, such as one not built by these helpers, counts as root.
        if (getIntent().getExtras() != null) {
            rootActivity = getIntent().getExtras().getBoolean("isRootActivity", false);
        } else {
            rootActivity = true;
        }
        justCreated = true;
        // Bound to the looper of the thread running onCreate, so posted dialogs are shown there.
        handler = new Handler();
        PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        mWakeLock = powerManager.newWakeLock(
                PowerManager.SCREEN_DIM_WAKE_LOCK,
                "BaseActivity:WakeLock"
        );
        // Read once, so later changes to the intent are not seen.
        fadeType = readFadeType();
    }

    public boolean onKey(View v, int keyCode, KeyEvent event) {
        return false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // navigatingBack is set even while a child is launching; in that case nothing else
        // happens. A non-root screen returns result 0 so the parent's onActivityResult skips the
        // exit path, and exitedViaBack stops the parent's resume from restarting the root.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            navigatingBack = true;
            if (!launchingActivity) { // only if no child activity is being launched
                if (rootActivity) { // do not exit directly from root activity, instead put
                    // to back of task
                    moveTaskToBack(true);
                } else {
                    exitedViaBack = true;
                    setResult(0);
                    finish();
                }
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    public boolean onLongClick(View v) {
        return false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        resumed = false;
        try {
            unregisterReceiver(mWifiStateReceiver);
        } catch (IllegalArgumentException e) {
            Log.i("BaseActivity", "Receiver is not registered", e);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
        active = true;
        bindWifiInBackground();
        mWifiStateReceiver = new WifiStateReceiver();
        IntentFilter filter = new IntentFilter(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        registerReceiver(mWifiStateReceiver, filter);
        if (rootActivity && !exitedViaBack && !justCreated) {
            startRootActivity(CheckWiFiConnectionActivity.class);
        }
        // Cleared after the check, so each flag covers only one resume.
        exitedViaBack = false;
        justCreated = false;
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    public boolean onTouch(View v, MotionEvent event) {
        return false;
    }

    /**
     * Result 1 makes the parent finish as well, so the chain unwinds down to depth 0, where
     * onActivityResult decides between exiting and restarting the root.
     */
    @Override
    public void onUserLeaveHint() { // home key pressed (or switching to another running
        // activity)
        if (!launchingActivity) { // only if no child activity is being launched
            if (!rootActivity) {
                setResult(1);
                finish(); // automatically finish the non-root activity on losing focus
            }
        }
        super.onUserLeaveHint();
    }
}
