package jp.belviren.DrWiFi.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.helper.Logger;
import app.helper.LoginSettings;

import jp.belviren.DrWiFi.R;
import jp.belviren.DrWiFi.device.HelperInfo;
import jp.belviren.DrWiFi.device.HelperInfoStore;

import events.LoginCallback;

/**
 * Logs in to the device's web UI through a WebView, trying the previously used,
 * the default and the user-entered account in turn.
 */
public class WebUILogin extends BaseWebSession {

    /**
     * advancePhase walks these phases in declaration order, except that the failure phase leads
     * back to the user-entered account.
     */
    public enum LoginPhase {
        PHASE_START,
        LOGIN_WITH_PREV_ACCOUNT,
        LOGIN_WITH_DEFAULT_ACCOUNT,
        LOGIN_WITH_INPUTTED_ACCOUNT,
        LOGIN_WITH_INPUTTED_ACCOUNT_FAILURE
    }

    /**
     * Starts at PHASE_START and returns there only after a success; errors leave it where it is.
     */
    private LoginPhase phase=null;
    private LoginCallback callback = null;
    /**
     * Element ids and the submit call are spliced into the injected scripts. checkLoginPage and
     * fillCredentials assign them just before building each script, so these empty starting values
     * never reach a page.
     */
    String languageSelectId="";
    String usernameFieldId="";
    String passwordFieldId="";
    String mobileCheckboxId="";
    String submitHandler="";
    /**
     * Holds the USER_NAME and PASSWORD pair last submitted; success reports this pair. It is
     * replaced on every fillCredentials call.
     */
    private Map credentials = null;
    private String deviceHost="";
    /**
     * Arms exactly one attempt: set by setLoginPending and cleared as soon as an attempt starts or
     * a success is seen.
     */
    private boolean loginPending = false;
    /**
     * Supplies the default account and the account the user entered.
     */
    private LoginSettings account=LoginSettings.getInstance();

    public WebUILogin(Context context, String deviceHost) {
        // The base constructor creates the WebView and installs the client and bridge before the
        // fields below are assigned.
        super(context);
        this.credentials=new HashMap();
        this.deviceHost=deviceHost;
        this.phase=LoginPhase.PHASE_START;
    }


    /**
     * Its methods are exposed to page scripts as AndroidInterface and run on a WebView background
     * thread, not the UI thread.
     */
    public class JsBridge {
        Context context;
        public JsBridge(Context context){
            this.context = context;
        }

        @JavascriptInterface
        public void checkHtml(String html) {

        }

        // The page calls in on its own thread, so the login state is changed under LOCK.
        @JavascriptInterface
        public void startLogin() {
            synchronized(LOCK) {
                // A stopped load means the session was abandoned, so the page's request is
                // ignored.
                if(loadStopped)return;
                if(loginPending) {
                    setLoginPending(false);
                    // Example: the first armed call moves PHASE_START to the stored account, and
                    // the fourth moves the user-entered phase to failure.
                    advancePhase();
                    if (phase.equals(LoginPhase.LOGIN_WITH_INPUTTED_ACCOUNT_FAILURE)) {
                        // Reported with an empty message; only the error key identifies the cause.
                        callback.onLoginError("text_ERROR_invalid", "");
                    } else {
                        // fillCredentials posts its script to the UI thread, because this method
                        // runs on the bridge thread.
                        fillCredentials();
                    }
                }
            }
        }

        @JavascriptInterface
        public void invokeErrorView(String errorType, String message) {
            // The message arrives encodeURI-encoded from the script in requestErrorText, and
            // decoding restores it. If decoding throws, the raw text is kept; UTF-8 is always
            // supported, so that path is not expected to run.
            if(loadStopped)return;
            try {
                message = URLDecoder.decode(message, "UTF-8");
                errorType = URLDecoder.decode(errorType, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            // Example: " Wrong<BR> password " becomes "Wrong\npassword", because the split ignores
            // case and each piece is trimmed.
            message = message.trim();
            final String regex = "<br>";
            final Pattern pattern = Pattern.compile(regex, Pattern.CASE_INSENSITIVE);
            final Matcher matcher = pattern.matcher(message);
            if(matcher.find()) {
                String[] tmp=pattern.split(message);
                String res = tmp[0].trim();
                for(int i=1;i<tmp.length;i++) {
                    res += "\n" + tmp[i].trim();
                }
                message=res;
            }
            callback.onLoginError(errorType,message);
        }

        @JavascriptInterface
        public void invokeSuccessView() {
            synchronized(LOCK) {
                if(loadStopped) {
                   return;
                }
                setLoginPending(false);
                // If the page had no form and no attempt was made, credentials is still the empty
                // map from the constructor, so both values are null.
                callback.onLoginSuccess((String) credentials.get("USER_NAME"), (String) credentials.get("PASSWORD"));
                // The next login therefore starts again with the stored account.
                resetPhase();
            }
        }
    }


    @Override
    protected void configureWebView() {
        super.configureWebView();
        webView.setWebViewClient(new WebLoginClient());
        // Scripts injected by checkLoginPage and requestErrorText call this name.
        webView.addJavascriptInterface(new JsBridge(context), "AndroidInterface");
    }

    private class WebLoginClient extends WebViewClient {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap icon) {
            // Client callbacks run on the UI thread; the lock orders them against the bridge
            // methods and the timeout task.
            synchronized(LOCK) {
                if(loadStopped){
                    return;
                }
                // The host check matches the settings session, but a foreign host is reported as a
                // timeout with localised text.
                if (!(url.replace("http://", "").split("/")[0].equals(deviceHost))) {
                    stopLoading();
                    callback.onLoginError("text_ERROR_timeout",context.getString(R.string.text_ERROR_timeout));
                    return;
                }
                Logger.logWithCaller(Log.DEBUG, "[login] timer cancel(onPageStarted)");
                // Cancelled unconditionally; cancelTimer does nothing before the first start.
                cancelTimer();
                startTime=System.currentTimeMillis();
                Logger.logWithCaller(Log.DEBUG, "[login] timer start");
                Logger.logWithCaller(Log.DEBUG, "[login] started: "+ url);
                startTimer();
            }
        }

        @Override
        public void onReceivedError (WebView view, int errorCode, String description, String failingUrl) {
            synchronized(LOCK) {
                Logger.logWithCaller(Log.DEBUG, "[login] timer cancel(onReceivedError)");
                Logger.logWithCaller(Log.DEBUG, "[login] stop loading(onReceivedError)");

                cancelTimer();
                stopLoading();
                // Network failures use the same timeout error key and text as a real timeout.
                callback.onLoginError("text_ERROR_timeout", context.getString(R.string.text_ERROR_timeout));
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            synchronized(LOCK) {
                super.onPageFinished(view, url);
                if(loadStopped) {
                    return;
                }
                Logger.logWithCaller(Log.DEBUG, "[login] finished: "+ url+" "+(System.currentTimeMillis()-startTime));
                String path = extractPath(url);
                // The home and login paths get the same probe. Whether a form is present, not the
                // path, decides between starting a login and reporting success.
                if (path.equals(pageConfig.urls.get("DEVICE_HOME_PAGE"))) {
                    checkLoginPage();
                } else if (path.equals(pageConfig.urls.get("DEVICE_LOGIN_PAGE"))) {
                    checkLoginPage();
                } else if (path.equals(pageConfig.urls.get("DEVICE_LOGIN_SUCCESS_PAGE"))) {
                    // Both result pages only read the error text. If the page has no errortxt
                    // element, the script calls nothing and no callback fires.
                    requestErrorText();
                } else if (path.equals(pageConfig.urls.get("DEVICE_LOGIN_FAILURE_PAGE"))) {
                    requestErrorText();
                } else if (path.equals(pageConfig.urls.get("DEVICE_LOGOUT_COMMAND"))) {
                    callback.onLogout();
                }
            }
        }

        // Starts the login if the page shows a login form, otherwise reports success.
        private void checkLoginPage() {
            if (loadStopped) return;
            usernameFieldId = "form_USERNAME";
            passwordFieldId = "form_PASSWORD";
            submitHandler = "handleSubmitOnClick()";
            // Evaluates to 0 when either field exists and to -1 otherwise. The bridge method then
            // runs on its own thread and waits for LOCK, which this callback still holds.
            webView.loadUrl("javascript:var result = function isLoginPage() {var element = document.getElementById(\""
                    + usernameFieldId + "\");if(element){return 0;}var element = document.getElementById(\""
                    + passwordFieldId + "\");if(element){return 0;}return -1;}();" +
                    "if( result < 0 ){AndroidInterface.invokeSuccessView();}else{AndroidInterface.startLogin();}");
        }

        private void requestErrorText() {
            if (loadStopped) return;
            // Only the first errortxt element is used. Its id becomes the error type, and its
            // inner HTML is encodeURI-encoded before it is passed to invokeErrorView.
            webView.loadUrl("javascript:var getErrorText = function () {var elements = document.getElementsByClassName(\""+"errortxt"+"\");if(elements.length > 0){var errorType = elements[0].id;var message = encodeURI(elements[0].innerHTML);AndroidInterface.invokeErrorView(" + "errorType" + ", " + "message" + ");}};getErrorText();");
        }

        // Decodes the error message, turns <br> into line breaks and reports it.
        private void showError(String errorType, String message) {
            // Receives the invoke_error_view URL parameters still percent-encoded, so decoding
            // here gives the same text the bridge path gets.
            if(loadStopped)return;
            try {
                message = URLDecoder.decode(message, "UTF-8");
                errorType = URLDecoder.decode(errorType, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            message = message.trim();
            final Pattern pattern = Pattern.compile("<br>", Pattern.CASE_INSENSITIVE);
            if(pattern.matcher(message).find()) {
                String[] tmp=pattern.split(message);
                String res = tmp[0].trim();
                for(int i=1;i<tmp.length;i++) {
                    res += "\n" + tmp[i].trim();
                }
                message=res;
            }
            callback.onLoginError(errorType,message);
        }

        // Handles the helpnavi.login:// commands issued by the page.
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            synchronized(LOCK) {
                // Navigation is swallowed while stopped, so an abandoned session cannot move the
                // page on.
                if(loadStopped){
                    return true;
                }
                String[] uriPaths = url.split("helpnavi.login://");
                if (uriPaths.length > 1) {
                    String method = uriPaths[1];
                    // Same steps as JsBridge.startLogin, already under LOCK here.
                    if (method.indexOf("start_login") > -1) {
                        if(loginPending) {
                            setLoginPending(false);
                            advancePhase();
                            if (phase.equals(LoginPhase.LOGIN_WITH_INPUTTED_ACCOUNT_FAILURE)) {
                                callback.onLoginError("text_ERROR_invalid", "");
                                return true;
                            } else {
                                fillCredentials();
                            }
                        }
                    } else if (method.indexOf("invoke_success_view") > -1) {
                        if(loadStopped) {
                            return true;
                        }
                        setLoginPending(false);
                        callback.onLoginSuccess((String) credentials.get("USER_NAME"), (String) credentials.get("PASSWORD"));
                        resetPhase();
                    } else if (method.indexOf("invoke_error_view") > -1) {
                        // A missing part reads as empty; the message keeps any '=' or '&' it holds.
                        String param = method.indexOf("?") > -1 ? method.split("\\?", 2)[1] : "";
                        String paramErrorType = param.split("&", 2)[0];
                        String paramMessage = param.indexOf("&") > -1 ? param.split("&", 2)[1] : "";
                        String errorType = paramErrorType.indexOf("=") > -1 ? paramErrorType.split("=", 2)[1] : "";
                        String message = paramMessage.indexOf("=") > -1 ? paramMessage.split("=", 2)[1] : "";
                        showError(errorType,message);
                    }
                    // Any helpnavi.login URL is consumed, even when its command is unknown.
                    return true;
                }
                return false;
            }
        }
    }


    /**
     * Trace: START, stored, default, user-entered, failure, then user-entered again. So after the
     * user-entered account fails once, the next armed attempt reports invalid, and the one after
     * that retries it.
     */
    public void advancePhase() {
        switch(phase) {
            case PHASE_START:
                phase=LoginPhase.LOGIN_WITH_PREV_ACCOUNT;
                break;
            case LOGIN_WITH_PREV_ACCOUNT:
                phase=LoginPhase.LOGIN_WITH_DEFAULT_ACCOUNT;
                break;
            case LOGIN_WITH_DEFAULT_ACCOUNT:
                phase=LoginPhase.LOGIN_WITH_INPUTTED_ACCOUNT;
                break;
            case LOGIN_WITH_INPUTTED_ACCOUNT:
                phase=LoginPhase.LOGIN_WITH_INPUTTED_ACCOUNT_FAILURE;
                break;
            case LOGIN_WITH_INPUTTED_ACCOUNT_FAILURE:
                phase=LoginPhase.LOGIN_WITH_INPUTTED_ACCOUNT;
                break;
            default:
                break;
        }
    }

    public LoginPhase getPhase() {
        return phase;
    }

    public void resetPhase() {
        phase=LoginPhase.PHASE_START;
    }

    /**
     * Builds the credentials for the current phase. PHASE_START, or a phase not listed, yields two
     * empty strings.
     */
    private Map buildCredentials(){
        String userName="";
        String password="";
        switch(phase) {
            case LOGIN_WITH_PREV_ACCOUNT:
                // Every stored device is checked, and the last one whose MAC string equals
                // pageConfig.getPagePath() (ignoring case) wins. With no match, empty strings are
                // submitted.
                List devices=new HelperInfoStore(context).getHelpers();
                for(int i=0;i<devices.size();i++){
                    HelperInfo device=(HelperInfo)devices.get(i);
                    if(device.getMacAddress().getMacAddressString().equalsIgnoreCase(pageConfig.getPagePath())){
                        userName= device.getUserName();
                        password=device.getPassword();
                    }
                }
                break;
            case LOGIN_WITH_DEFAULT_ACCOUNT:
                userName=account.defaultUserName;
                password=account.defaultPassword;
                break;
            case LOGIN_WITH_INPUTTED_ACCOUNT:
            case LOGIN_WITH_INPUTTED_ACCOUNT_FAILURE:
                userName=account.getCurrentUser();
                password=account.getCurrentPassword();
                break;
            default:
                break;
        }
        Map creds=new HashMap();
        creds.put("USER_NAME", userName);
        creds.put("PASSWORD", password);
        return creds;
    }

    @Override
    protected void onTimeout() {
        Logger.logWithCaller(Log.DEBUG, "[login] timeout: "+(System.currentTimeMillis()-startTime));
        // Runs on the timer thread with LOCK held, after stopLoading has been posted to the UI
        // thread.
        callback.onLoginError("text_ERROR_timeout", context.getString(R.string.text_ERROR_timeout));
    }

    // Escapes a value for use inside a single-quoted JavaScript string literal.
    private static String escapeJs(String value) {
        if (value == null) {
            return null;
        }
        return value.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r");
    }

    /**
     * May be called from the bridge thread or a client callback. The strings are built here, and
     * only the loadUrl call is posted to the UI thread, so the context must be an Activity.
     */
    public void fillCredentials(){
        languageSelectId="input_LANG";
        usernameFieldId="form_USERNAME";
        passwordFieldId="form_PASSWORD";
        mobileCheckboxId="cb_mobile";
        submitHandler="handleSubmitOnClick()";
        // Rebuilt on every attempt from the current phase, so the map always matches the account
        // being submitted.
        credentials=buildCredentials();
        final String username = escapeJs((String)credentials.get("USER_NAME"));
        final String password = escapeJs((String)credentials.get("PASSWORD"));
        // The two-letter language code of the app's current locale, such as "ja".
        final String language = context.getResources().getConfiguration().locale.getLanguage();
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // Each field is filled only if its element exists, but submitHandler runs either
                // way. The ids are fixed constants; only the escaped username and password come
                // from data.
                webView.loadUrl("javascript:var fillUsername = function () {var element = document.getElementById('" + usernameFieldId + "');if(element){var usernameInput=element;usernameInput.value='" + username + "';}};" +
                        "var fillPassword = function () {var element = document.getElementById('" + passwordFieldId + "');if(element){var passwordInput=element;passwordInput.value='" + password + "';}};" +
                        "var selectLanguage = function () {var element = document.getElementById('" + languageSelectId + "');if(element){element.value = '" + language + "';}};" +
                        "var selectMobile = function () {var element = document.getElementById('"+mobileCheckboxId+"');if(element){element.checked = true;}};" +
                        "fillUsername();fillPassword();"+submitHandler+";");
            }
        });
    }

    /**
     * Passing true lets the next page that shows a login form start one attempt.
     */
    public void setLoginPending(boolean loginPending) { this.loginPending=loginPending; }

    /**
     * Must be set before any page loads, because the bridge methods, client callbacks and timeout
     * call it without a null check.
     */
    public void setCallback(LoginCallback callback) {
        this.callback = callback;
    }
}
