/*
 * Logs in to a device's web UI before opening one of its pages, for activities that extend this
 * class. A caller names a page through openPageAfterLogin; if the helper URL map has no login page
 * path, a HelperFetchTask loads it first, and then WebUILogin loads that page. On a failed login
 * the WebUILogin callback steps through its login phases, showing a sign-in or message dialog, and
 * on success saves the account as a HelperInfo and opens the page in an external viewer or in
 * WebViewActivity. A progress dialog covers each wait, and cancelling it stops whichever step
 * loginState names.
 */
package jp.belviren.DrWiFi.activity;

import android.app.Fragment;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;

import java.util.HashMap;

import app.helper.HelperFetchTask;
import app.helper.HelperUrls;
import app.helper.Logger;
import app.helper.LoginSettings;
import callback.HelperCallback;
import events.LoginCallback;
import dialogs.LoginDialogFragment;
import dialogs.MessageDialogFragment;
import dialogs.ProgressDialogFragment;
import jp.belviren.DrWiFi.device.HelperInfo;
import jp.belviren.DrWiFi.device.HelperInfoStore;
import jp.belviren.DrWiFi.util.WebUILogin;
import jp.belviren.DrWiFi.widget.MessageDialogListener;
import jp.belviren.DrWiFi.widget.ProgressDialogListener;
import jp.belviren.DrWiFi.widget.SigninDialogListener;
import jp.belviren.stationradar.device.DeviceInfo;

public class BaseAutoLoginActivity extends BaseActivity {

	/**
	 * Shared map of page paths and account values: startAutoLogin reads it to decide whether a
	 * fetch is needed, and saveAccountAndRegister writes into it.
	 */
	private HelperUrls helperUrls = HelperUrls.getInstance();
    private LoginSettings settings = LoginSettings.getInstance();

    private SigninDialogListener signinListener;
    /**
     * Static, so these dialog fragments are shared by every instance of this activity; onCreate
     * replaces them only on a fresh start.
     */
    protected static LoginDialogFragment loginDialogFragment;
    protected static MessageDialogFragment messageDialogFragment;
    private static ProgressDialogFragment progressDialogFragment;
    private ProgressDialogListener progressListener;
    private MessageDialogListener messageListener;

    protected HelperFetchTask helperFetchTask = null;
    private WebUILogin webUILogin = null;

    protected DeviceInfo deviceInfo = null;

    /**
     * Holds "now getting helper" or "now logging-in" so the progress and message dialog handlers
     * know which operation to stop; while it is empty, cancelling only closes the dialog.
     */
    private String loginState = "";
    /**
     * Target page and title resource, set by openPageAfterLogin and read only after login
     * succeeds.
     */
    private String pageName = "";
    private int pageTitleId = 0;

    /**
     * Both branches dismiss any showing progress dialog before showing a new one, so two never
     * stack. If DEVICE_LOGIN_PAGE is already known the login starts at once; otherwise the path is
     * fetched first and the login continues from the helper callback.
     */
    private void startAutoLogin() {
        if (helperUrls.urls.containsKey("DEVICE_LOGIN_PAGE")) {
            dismissProgressDialog();
            showProgressDialog();
            setProgressBarIndeterminateVisibility(true);
            startLoginRequest();
        } else {
            loginState = "now getting helper";
            dismissProgressDialog();
            showProgressDialog();
            setProgressBarIndeterminateVisibility(true);
            // A new task is built for each fetch, so its listener must be registered again here;
            // the task made in onCreate is replaced.
            helperFetchTask = new HelperFetchTask();
            registerHelperCallback();
            helperFetchTask.execute();
        }
    }

    /**
     * Copies the credentials, the registered flag "1", the MAC address and the device class name
     * into the shared map, then builds a HelperInfo from that whole map and persists it;
     * deviceInfo must be non-null by then.
     */
    private void saveAccountAndRegister(String username, String password) {
        helperUrls.urls.put("username", username);
        helperUrls.urls.put("password", password);
        helperUrls.urls.put("isAccountRegistered", "1");
        helperUrls.urls.put("macAddress", deviceInfo.getMacAddress().getMacAddressString());

        HashMap<String, String> serializedParamsMap = deviceInfo.getSerializedParamsMap();
        String deviceClassName = serializedParamsMap.get("deviceClassName");

        helperUrls.urls.put("deviceClassName", deviceClassName);

        // The cast requires helperUrls.urls to be a HashMap at runtime, or a ClassCastException is
        // thrown.
        HelperInfo helperInfo = HelperInfo.getSuitableClassInstanceForSerializedParamsMap(
                (HashMap<String, String>) helperUrls.urls);
        HelperInfoStore helperInfoStore = new HelperInfoStore(this);
        helperInfoStore.addOrUpdateHelper(helperInfo);
        helperInfoStore.persistHelpers();
    }

    /**
     * The entered credentials go to LoginSettings, not straight to WebUILogin.
     */
    private void showDefaultAccountDialog() {
        signinListener = new SigninDialogListener() {
            private static final long serialVersionUID = 2252440148761598183L;

            @Override
            public void onClickPositiveButton(String username, String password) {
                settings.setCurrentUser(username);
                settings.setCurrentPassword(password);
                // In the INPUTTED_ACCOUNT_FAILURE phase the retry advances the phase and calls
                // fillCredentials on the existing WebUILogin without a new page load, posting the
                // progress UI to the main thread; in any other phase the whole sequence restarts
                // through startAutoLogin.
                if (webUILogin.getPhase() == WebUILogin.LoginPhase.LOGIN_WITH_INPUTTED_ACCOUNT_FAILURE) {
                    runOnUiThread(new Runnable() {
                        public void run() {
                            dismissProgressDialog();
                            showProgressDialog();
                            setProgressBarIndeterminateVisibility(true);
                        }
                    });
                    webUILogin.advancePhase();
                    webUILogin.fillCredentials();
                } else {
                    startAutoLogin();
                }
            }

            @Override
            public void onClickNegativeButton() {
                // Declining advances the phase without retrying and sets the inherited active flag
                // to true, as the message and progress handlers also do.
                webUILogin.advancePhase();

                active = true;
            }

            @Override
            public void onDismiss() {
                // nop
            }
        };
        loginDialogFragment = LoginDialogFragment.newInstance(
                getString(2131755116),
                getString(2131755111),
                signinListener
        );
        loginDialogFragment.show(getFragmentManager(), LoginDialogFragment.TAG);
    }

    private void showMessageDialog(String message) {
        messageListener = new MessageDialogListener() {
            private static final long serialVersionUID = -2659029685440804218L;

            @Override
            public void onClickOK() {
                // OK stops the web page load only while loginState says a login is under way.
                if (loginState.equals("now logging-in")) {
                    webUILogin.stopLoading();
                }

                active = true;
            }
        };
        messageDialogFragment = MessageDialogFragment.newInstance(
        		getString(2131755106),
                message,
                0,
                messageListener
        );
        messageDialogFragment.show(getFragmentManager(), MessageDialogFragment.TAG);
    }

    private void showProgressDialog() {
        progressListener = new ProgressDialogListener() {
            private static final long serialVersionUID = -3920445705777490566L;

            @Override
            public void onCancelled() {
                // While fetching, the task is cancelled; while logging in, the timer, the page
                // load and the phase are all reset. In both cases the dialog and spinner are then
                // hidden.
                if (loginState.equals("now getting helper")) {
                    helperFetchTask.cancel(true);
                } else if (loginState.equals("now logging-in")) {
                    webUILogin.cancelTimer();
                    webUILogin.stopLoading();
                    webUILogin.resetPhase();
                }

                dismissProgressDialog();
                setProgressBarIndeterminateVisibility(false);

                active = true;
            }
        };
        progressDialogFragment = ProgressDialogFragment.newInstance(
                getString(2131755108),
                getString(2131755109),
                Boolean.TRUE,
                progressListener
        );
        progressDialogFragment.show(getFragmentManager(), ProgressDialogFragment.TAG);
    }

    private void dismissProgressDialog() {
        // Looks the dialog up by tag rather than through the static field, so it finds whichever
        // instance the fragment manager holds; it does nothing when none is showing.
        Fragment fragment = getFragmentManager().findFragmentByTag(ProgressDialogFragment.TAG);
        if (fragment != null && fragment instanceof ProgressDialogFragment) {
            ProgressDialogFragment progressDialogFragment = (ProgressDialogFragment) fragment;
            progressDialogFragment.dismiss();
        }
    }

    private void loadLoginPage(String url) {
        setProgressBarIndeterminateVisibility(true);
        // The path is appended to the base URL as is, with no separator added, so one of them must
        // supply the slash.
        webUILogin.loadPage(helperUrls.getBaseUrl() + url);
    }

    private void startLoginRequest() {
        // loginState is set before the load starts, so a cancel during the load stops the web
        // login rather than the fetch task.
        loginState = "now logging-in";
        webUILogin.setLoginPending(true);
        loadLoginPage((String) helperUrls.urls.get("DEVICE_LOGIN_PAGE"));
    }

    protected void registerHelperCallback() {
        helperFetchTask.setListener(new HelperCallback() {
            // A successful fetch goes straight to the login and keeps the progress dialog open; on
            // failure the spinner is hidden and an error dialog is shown.
            public void onHelperLoaded(boolean result) {
                if (result) {
                    startLoginRequest();
                } else {
                    dismissProgressDialog();
                    setProgressBarIndeterminateVisibility(false);
                    String message = getString(2131755104);
                    showMessageDialog(message);
                }
            }
        });
    }

    protected void registerLoginCallback() {
        // Each handler runs its work through runOnUiThread, so dialogs and activity starts happen
        // on the main thread whatever thread calls back.
        webUILogin.setCallback(new LoginCallback() {
            public void onLogout() {
                // nop
            }

            public void onLoginSuccess(final String username, final String password) {
                runOnUiThread(new Runnable() {
                    public void run() {
                        // dismiss progress
                        dismissProgressDialog();
                        setProgressBarIndeterminateVisibility(false);

                        webUILogin.stopLoading();

                        //cancel timer
                        webUILogin.cancelTimer();
                        Logger.logWithCaller(Log.DEBUG, "[login] timer cancel(afterLoginSuccess)");

                        // save account data
                        saveAccountAndRegister(username, password);

                        // open the page in the browser or in WebViewActivity
                        if (pageName.equals("DEVICE_HOME_PAGE") || pageName.equals("WAN_CONNECT_AUTO_PAGE")) {
                            // DEVICE_HOME_PAGE and WAN_CONNECT_AUTO_PAGE open outside the app
                            // through ACTION_VIEW at the base URL plus their stored path, with
                            // launchingActivity set first; any other page name goes to
                            // WebViewActivity with the name, title id and device IP.
                            String url = helperUrls.getBaseUrl() + helperUrls.urls.get(pageName);
                            launchingActivity = true;

                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            startActivity(intent);
                        } else {
                        	HashMap<String, Object> dataToSend = new HashMap<>();
                        	dataToSend.put("PAGE_NAME", pageName);
        					dataToSend.put("PAGE_TITLE_ID", pageTitleId);
                        	dataToSend.put("IP_ADDRESS", deviceInfo.getIpAddress());
        					startActivityWithMapAndFade(WebViewActivity.class, dataToSend, BaseActivity.Fade.GO_BACK);
                        }
                    }
                });
            }

            public void onLoginError(final String errorCode, final String message) {
                runOnUiThread(new Runnable() {
                    public void run() {
                        // Only "text_ERROR_invalid" steps through the phases: a rejected previous
                        // account reloads the page, a rejected default account asks for
                        // credentials, a rejected typed account shows the message, and a further
                        // failure asks again. A locked account and any other code hide progress
                        // and show the message, but only for other codes is the timer left
                        // running.
                        if (errorCode.equals("text_ERROR_invalid")) {
                            //cancel timer
                            webUILogin.cancelTimer();
                            Logger.logWithCaller(Log.DEBUG, "[login] timer cancel(afterLoginFailure)");

                            if (webUILogin.getPhase() == WebUILogin.LoginPhase.LOGIN_WITH_PREV_ACCOUNT) {
                                // The retry keeps the progress dialog open and loads the login
                                // page again.
                                startLoginRequest();
                            } else if (webUILogin.getPhase() == WebUILogin.LoginPhase.LOGIN_WITH_DEFAULT_ACCOUNT) {
                                dismissProgressDialog();
                                setProgressBarIndeterminateVisibility(false);
                                showDefaultAccountDialog();
                            } else if (webUILogin.getPhase() == WebUILogin.LoginPhase.LOGIN_WITH_INPUTTED_ACCOUNT) {
                                dismissProgressDialog();
                                setProgressBarIndeterminateVisibility(false);
                                showMessageDialog(message);
                            } else if (webUILogin.getPhase() == WebUILogin.LoginPhase.LOGIN_WITH_INPUTTED_ACCOUNT_FAILURE) {
                                dismissProgressDialog();
                                setProgressBarIndeterminateVisibility(false);
                                showDefaultAccountDialog();
                            }
                        } else if (errorCode.equals("text_ERROR_locked")) {
                            //cancel timer
                            webUILogin.cancelTimer();
                            Logger.logWithCaller(Log.DEBUG, "[login] timer cancel(afterLoginFailure)");

                            dismissProgressDialog();
                            setProgressBarIndeterminateVisibility(false);

                            showMessageDialog(message);
                        } else {
                            dismissProgressDialog();
                            setProgressBarIndeterminateVisibility(false);

                            showMessageDialog(message);
                        }
                    }
                });
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // for indeterminate progress
        this.requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);

        // getDataExtra must return a DeviceInfo, because its IP address is read on the next lines
        // to build WebUILogin.
        deviceInfo = (DeviceInfo) getDataExtra();
        helperFetchTask = new HelperFetchTask();
        webUILogin = new WebUILogin(this, deviceInfo.getIpAddress());
        // Callbacks are registered in both cases; only a fresh start replaces the static dialog
        // fragments, so after a restore the earlier ones stay in place.
        if (savedInstanceState != null) {
            registerHelperCallback();
            registerLoginCallback();
        } else {
            registerHelperCallback();
            registerLoginCallback();
            loginDialogFragment = new LoginDialogFragment();
    		messageDialogFragment = new MessageDialogFragment();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        webUILogin.destroyWebView();
    }

    @Override
    public void onPause() {
        super.onPause();
        setProgressBarIndeterminateVisibility(false);
        dismissProgressDialog();
        // Leaving the screen abandons any login in progress: the timer is cancelled only when it
        // is running, loading stops and the phase resets, so going on needs a new
        // openPageAfterLogin call.
        if (webUILogin.isTimerRunning()) {
            webUILogin.cancelTimer();
        }
        webUILogin.stopLoading();
        webUILogin.resetPhase();
    }

    /**
     * Entry point for subclasses: remembers the page and its title resource, then starts the
     * fetch-or-login sequence.
     */
    protected void openPageAfterLogin(String pageName, int pageTitleId) {
        this.pageName = pageName;
        this.pageTitleId = pageTitleId;
        startAutoLogin();
    }
}
