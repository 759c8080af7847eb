/*
 * Runs the login that BaseAutoLoginActivity screens perform before opening a router page.
 * HelperUrls serves as the shared table of router paths, HelperInfoStore and LoginSettings hold
 * saved accounts, and reflection reaches the WebUILogin and its private WebView. Each test opens a
 * screen and taps a page button, then plays the router's part: it fires the login WebView's page
 * callbacks, calls the JavaScript bridge, and idles the main looper so posted work runs. The
 * phases go from the previous account to the default one to a typed one, and the outcome shows in
 * dialogs, the saved helper and the next started intent.
 */
package jp.belviren.DrWiFi.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;

import java.lang.reflect.Field;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import app.helper.HelperUrls;
import app.helper.LoginSettings;
import dialogs.LoginDialogFragment;
import dialogs.MessageDialogFragment;
import dialogs.ProgressDialogFragment;
import jp.belviren.DrWiFi.R;
import jp.belviren.DrWiFi.device.HelperInfo;
import jp.belviren.DrWiFi.device.HelperInfoStore;
import jp.belviren.DrWiFi.util.BaseWebSession;
import jp.belviren.DrWiFi.util.WebUILogin;
import jp.belviren.DrWiFi.util.WebUILogin.LoginPhase;
import jp.belviren.DrWiFi.widget.ProgressDialogListener;
import jp.belviren.stationradar.device.DeviceInfo;
import standin.RouterStandIn;

/**
 * Logins driven as the router's pages drive them: Robolectric's WebView runs no script, so the
 * test fires the login WebView's page callbacks and calls the bridge the page would call.
 */
@RunWith(RobolectricTestRunner.class)
public class AutoLoginTest {

	/**
	 * Used both as the page path given to HelperUrls and as the device's MAC, which the saved
	 * helper must match.
	 */
	private static final String MAC = "02:00:00:00:00:01";

	/**
	 * The same object every test reaches through getInstance; the tests write paths straight into
	 * its urls map.
	 */
	private final HelperUrls urls = HelperUrls.getInstance();
	private ActivityController<? extends BaseAutoLoginActivity> controller;
	private BaseAutoLoginActivity activity;
	private WebUILogin login;
	private WebView loginView;

	/** HelperUrls pointed at the router as CheckedActivity does; no saved accounts. */
	@Before
	public void pointAtTheRouter() {
		forgetAccounts();
		urls.setBaseUrl("127.0.0.1");
		urls.setPagePath(MAC);
	}

	@After
	public void closeScreen() {
		// Every test calls open, so controller is set by the time this runs.
		controller.pause().stop().destroy();
		forgetAccounts();
	}

	private void forgetAccounts() {
		urls.populateUrls();
		// Clearing the saved helpers and the current user and password makes the first phase log
		// in with an empty account, which the first test checks as usernameInput.value=''.
		new HelperInfoStore(RuntimeEnvironment.getApplication()).getHelpers().clear();
		LoginSettings.getInstance().setCurrentUser("");
		LoginSettings.getInstance().setCurrentPassword("");
	}

	/** The login paths the stand-in's /helper.html lists, as an earlier fetch left them. */
	private void helperAlreadyFetched() {
		// Names and paths alternate, hence the step of two. These four paths let a login run
		// without the network fetch that the first test performs.
		String[] pages = { "DEVICE_HOME_PAGE", "/index.html", "DEVICE_LOGIN_PAGE", "/login.html",
				"DEVICE_LOGIN_FAILURE_PAGE", "/login_ng.html", "DEVICE_REBOOT_PAGE", "/reboot.html" };
		for (int i = 0; i < pages.length; i += 2) {
			urls.urls.put(pages[i], pages[i + 1]);
		}
	}

	private void open(Class<? extends BaseAutoLoginActivity> screen) throws Exception {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("deviceClassName", "AP");
		params.put("ipAddress", "127.0.0.1");
		params.put("macAddress", MAC);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen)
				.putExtra("data", DeviceInfo.getSuitableClassInstanceForSerializedParamsMap(params))
				.putExtra("stackedActivityNum", 2);
		controller = Robolectric.buildActivity(screen, intent).setup();
		activity = controller.get();
		// Both the login object and its WebView are private fields, so renaming webUILogin or
		// webView makes these lookups throw NoSuchFieldException.
		Field field = BaseAutoLoginActivity.class.getDeclaredField("webUILogin");
		field.setAccessible(true);
		login = (WebUILogin) field.get(activity);
		field = BaseWebSession.class.getDeclaredField("webView");
		field.setAccessible(true);
		loginView = (WebView) field.get(login);
	}

	/** Builds the screen's page and taps one of its buttons. */
	private void press(String button) {
		WebView page = activity.findViewById(R.id.web_view);
		WebViewClient client = shadowOf(page).getWebViewClient();
		// Finishing the template makes the screen load its content with the button links. The
		// assertion makes sure the button tapped next is one this screen offers.
		client.onPageFinished(page, "file:///android_asset/template.html");
		assertTrue(shadowOf(page).getLastLoadedUrl().contains("'" + button + "'"));
		client.shouldOverrideUrlLoading(page, button);
		// Runs what the tap queued on the main looper before the caller checks its effect.
		idle();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void routerShows(String path) {
		// The URL is the router's base address plus the path, as the login WebView would report it
		// after loading that page.
		shadowOf(loginView).getWebViewClient().onPageFinished(loginView, "http://127.0.0.1" + path);
	}

	private WebUILogin.JsBridge page() {
		// Returns the object registered under the name the page's script uses; calling it has the
		// effect the script's call would have.
		return (WebUILogin.JsBridge) shadowOf(loginView).getJavascriptInterface("AndroidInterface");
	}

	/** The login page is shown and its script finds a login form. */
	private void loginFormShown() {
		assertEquals("http://127.0.0.1/login.html", shadowOf(loginView).getLastLoadedUrl());
		routerShows("/login.html");
		// After startLogin, the WebView's last load is the script that fills the form; the tests
		// search it for the entered user name and password.
		page().startLogin();
	}

	private void rejected(String errorType, String message) {
		// The failure page is shown first, as on the router, before its script reports the error
		// type and message.
		routerShows("/login_ng.html");
		page().invokeErrorView(errorType, message);
		idle();
	}

	private DialogFragment dialog(String tag) {
		// Null once the fragment with that tag has been dismissed, or if it was never shown.
		return (DialogFragment) activity.getFragmentManager().findFragmentByTag(tag);
	}

	@Test
	public void fetchesTheHelperPageThenTheDefaultAccountAfterThePreviousOneFailsAndOpensThePage() throws Exception {
		// The test refuses to run unless every network interface is loopback, so the helper page
		// can come only from the router started in the try block.
		for (NetworkInterface network : Collections.list(NetworkInterface.getNetworkInterfaces())) {
			assertTrue("needs a network namespace with only loopback (unshare -n)", network.isLoopback());
		}
		try (RouterStandIn router = new RouterStandIn().start()) {
			open(WiFiIsSlowActivity.class);
			press("button.press://change_channel");
			// Polls up to 200 times, 25 ms apart (about five seconds in all), until the login
			// WebView has loaded a URL. Each round idles so that results posted back to the main
			// thread are handled.
			for (int i = 0; i < 200 && shadowOf(loginView).getLastLoadedUrl() == null; i++) {
				Thread.sleep(25);
				idle();
			}
		}
		// Checks that the fetched helper page filled the path table.
		assertEquals("/wan_iptv.html", urls.urls.get("WAN_SETTINGS_HIKARITV_PAGE"));
		assertTrue(dialog(ProgressDialogFragment.TAG).getDialog().isShowing());

		loginFormShown();
		assertEquals(LoginPhase.LOGIN_WITH_PREV_ACCOUNT, login.getPhase());
		assertTrue(shadowOf(loginView).getLastLoadedUrl().contains("usernameInput.value='';"));
		// The empty previous account is rejected, which moves the login to the default account.
		rejected("text_ERROR_invalid", "");
		loginFormShown();
		assertEquals(LoginPhase.LOGIN_WITH_DEFAULT_ACCOUNT, login.getPhase());
		assertTrue(shadowOf(loginView).getLastLoadedUrl().contains("usernameInput.value='admin';"));
		assertTrue(shadowOf(loginView).getLastLoadedUrl().contains("passwordInput.value='password';"));
		// The router's home page after login has no login form.
		routerShows("/index.html");
		page().invokeSuccessView();
		idle();

		// The default account that succeeded is saved under the router's MAC.
		HelperInfo saved = (HelperInfo) new HelperInfoStore(activity).getHelpers().get(0);
		assertEquals(MAC, saved.getMacAddress().getMacAddressString());
		assertEquals("admin", saved.getUserName());
		assertEquals("password", saved.getPassword());
		assertNull(dialog(ProgressDialogFragment.TAG));
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), next.getComponent().getClassName());
		Map data = (Map) next.getSerializableExtra("data");
		assertEquals("WIRELESS_SETTINGS_CHANNEL_PAGE", data.get("PAGE_NAME"));
		assertEquals(R.string.channel_wl1, data.get("PAGE_TITLE_ID"));
		assertEquals("127.0.0.1", data.get("IP_ADDRESS"));
		// One more than the 2 in the opening intent.
		assertEquals(3, next.getIntExtra("stackedActivityNum", 0));

		// Back on this screen, the next login starts with the saved account.
		controller.pause().resume();
		press("button.press://reboot_airstation");
		loginFormShown();
		assertTrue(shadowOf(loginView).getLastLoadedUrl().contains("usernameInput.value='admin';"));
	}

	@Test
	public void aRejectedDefaultAccountAsksForOneAndTheTypedOneOpensTheHomePageInTheBrowser() throws Exception {
		helperAlreadyFetched();
		open(ProvideWiFiActivity.class);
		press("button.press://open_settings_page");
		loginFormShown();
		rejected("text_ERROR_invalid", "");
		loginFormShown();
		// A second rejection, now of the default account, ends the automatic phases: the progress
		// dialog goes and a LoginDialogFragment asks for an account.
		rejected("text_ERROR_invalid", "");

		assertNull(dialog(ProgressDialogFragment.TAG));
		AlertDialog ask = (AlertDialog) dialog(LoginDialogFragment.TAG).getDialog();
		((EditText) ask.findViewById(R.id.loginDialog_UserNameEditText)).setText("user");
		((EditText) ask.findViewById(R.id.loginDialog_PasswordEditText)).setText("it's");
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		loginFormShown();
		assertEquals(LoginPhase.LOGIN_WITH_INPUTTED_ACCOUNT, login.getPhase());
		assertTrue(shadowOf(loginView).getLastLoadedUrl().contains("usernameInput.value='user';"));
		// The apostrophe in it's is escaped as \' inside the single-quoted script string, so the
		// typed password cannot end the string early.
		assertTrue(shadowOf(loginView).getLastLoadedUrl().contains("passwordInput.value='it\\'s';"));
		routerShows("/index.html");
		page().invokeSuccessView();
		idle();

		assertEquals("user", ((HelperInfo) new HelperInfoStore(activity).getHelpers().get(0)).getUserName());
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, next.getAction());
		// This screen opens the router's home page, the base address plus DEVICE_HOME_PAGE, in a
		// browser intent rather than in WebViewActivity.
		assertEquals("http://127.0.0.1/index.html", next.getDataString());
	}

	@Test
	public void aLockedAccountOrAPageOnAnotherHostShowsItsMessage() throws Exception {
		helperAlreadyFetched();
		open(ProvideWiFiActivity.class);
		press("button.press://open_settings_page");
		loginFormShown();
		rejected("text_ERROR_locked", "Locked%20for <br> 10 minutes");

		DialogFragment message = dialog(MessageDialogFragment.TAG);
		// The message is URL-decoded, and the <br> with the spaces around it becomes a line break.
		// So "Locked%20for <br> 10 minutes" turns into "Locked for", a newline, then "10 minutes".
		assertEquals("Locked for\n10 minutes", message.getArguments().getString("message"));
		((AlertDialog) message.getDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertNull(dialog(MessageDialogFragment.TAG));

		press("button.press://open_settings_page");
		shadowOf(loginView).getWebViewClient().onPageStarted(loginView, "http://127.0.0.9/login.html", null);
		idle();
		assertEquals(activity.getString(R.string.text_ERROR_timeout),
				dialog(MessageDialogFragment.TAG).getArguments().getString("message"));
		assertNull(dialog(ProgressDialogFragment.TAG));
	}

	@Test
	public void cancellingTheProgressStopsTheLoginAndStartsOverNextTime() throws Exception {
		helperAlreadyFetched();
		open(ProvideWiFiActivity.class);
		press("button.press://open_settings_page");
		loginFormShown();
		assertEquals(LoginPhase.LOGIN_WITH_PREV_ACCOUNT, login.getPhase());

		ProgressDialog progress = (ProgressDialog) dialog(ProgressDialogFragment.TAG).getDialog();
		assertEquals(activity.getString(R.string.login__progress_title), shadowOf(progress).getTitle());
		// Cancelling returns the login to PHASE_START and removes the progress dialog, so the next
		// tap starts over from the first phase.
		progress.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertEquals(LoginPhase.PHASE_START, login.getPhase());
		assertNull(dialog(ProgressDialogFragment.TAG));
		// The stopped page reports nothing more.
		page().invokeSuccessView();
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void aSecondProgressShowsItsOwnTextsAndItsCancelReachesItsListener() throws Exception {
		open(ProvideWiFiActivity.class);
		FragmentManager fragments = activity.getFragmentManager();
		// The first progress dialog stays on screen, so the second must keep its own title,
		// message and listener rather than take the first one's.
		ProgressDialogFragment.newInstance("First", "one", Boolean.TRUE, new Cancel()).show(fragments, "first");
		fragments.executePendingTransactions();
		Cancel second = new Cancel();
		ProgressDialogFragment secondFragment = ProgressDialogFragment.newInstance("Second", "two", Boolean.TRUE, second);
		secondFragment.show(fragments, "second");
		fragments.executePendingTransactions();

		ProgressDialog progress = (ProgressDialog) secondFragment.getDialog();
		assertEquals("Second", shadowOf(progress).getTitle());
		assertEquals("two", shadowOf(progress).getMessage());
		// cancel, not a button click, is what reaches the listener given to newInstance.
		progress.cancel();
		idle();
		assertTrue(second.cancelled);
	}

	private static class Cancel implements ProgressDialogListener {
		/**
		 * Set only by onCancelled.
		 */
		boolean cancelled;

		@Override
		public void onCancelled() {
			cancelled = true;
		}
	}

	@Test
	public void anErrorCommandWithoutItsPartsOrWithAnEqualsSignInItsMessageIsShown() throws Exception {
		helperAlreadyFetched();
		open(ProvideWiFiActivity.class);
		press("button.press://open_settings_page");
		loginFormShown();
		WebViewClient router = shadowOf(loginView).getWebViewClient();
		// Returning true means the login WebView keeps the helpnavi.login URL instead of loading
		// it.
		assertTrue(router.shouldOverrideUrlLoading(loginView, "helpnavi.login://invoke_error_view"));
		idle();
		// Without a query there is no errorType or message, and the dialog shows an empty message.
		assertEquals("", dialog(MessageDialogFragment.TAG).getArguments().getString("message"));

		assertTrue(router.shouldOverrideUrlLoading(loginView,
				"helpnavi.login://invoke_error_view?errorType=text_ERROR_locked&message=Wait%201%20min%20&%20retry,%20a=b"));
		idle();
		assertEquals("Wait 1 min & retry, a=b", dialog(MessageDialogFragment.TAG).getArguments().getString("message"));
	}

	@Test
	public void wifiIsSlowOpensTheRebootPageAfterLoginAndThePhoneRebootSteps() throws Exception {
		helperAlreadyFetched();
		open(WiFiIsSlowActivity.class);
		press("button.press://reboot_airstation");
		loginFormShown();
		routerShows("/index.html");
		page().invokeSuccessView();
		idle();
		Map data = (Map) shadowOf(activity).getNextStartedActivity().getSerializableExtra("data");
		// After login, this screen opens the DEVICE_REBOOT_PAGE path set by helperAlreadyFetched.
		assertEquals("DEVICE_REBOOT_PAGE", data.get("PAGE_NAME"));
		assertEquals(R.string.device_reboot, data.get("PAGE_TITLE_ID"));

		controller.pause().resume();
		// No login form is shown before this check, so rebooting the phone starts
		// RebootPhoneActivity without a login.
		press("button.press://reboot_phone");
		assertEquals(RebootPhoneActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}
}
