package jp.belviren.DrWiFi.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.lang.reflect.Field;
import java.util.HashMap;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import app.helper.HelperUrls;
import dialogs.MessageDialogFragment;
import jp.belviren.DrWiFi.R;
import jp.belviren.DrWiFi.util.WebSettingsSession;

@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {

	/** The router's pages as its /helper.html lists them. */
	private static final String[] PAGES = { "DEVICE_HOME_PAGE", "/index.html", "DEVICE_REBOOT_PAGE", "/reboot.html",
			"DEVICE_STATUS_PAGE", "/status.html", "WIRELESS_SETTINGS_CHANNEL_PAGE", "/wireless_channel.html",
			"WAN_CONNECT_AUTO_PAGE", "/wan_auto.html", "WAN_SETTINGS_HIKARITV_PAGE", "/wan_iptv.html" };

	private ActivityController<WebViewActivity> controller;
	private WebViewActivity activity;
	private WebView webView;
	private WebViewClient client;

	@Before
	public void openTheChannelPage() {
		HelperUrls urls = HelperUrls.getInstance();
		urls.populateUrls();
		urls.setBaseUrl("127.0.0.1");
		for (int i = 0; i < PAGES.length; i += 2) {
			// Writes straight into HelperUrls' urls map, so the listed paths apply without
			// fetching /helper.html.
			urls.urls.put(PAGES[i], PAGES[i + 1]);
		}
		HashMap<String, Object> data = new HashMap<String, Object>();
		data.put("PAGE_NAME", "WIRELESS_SETTINGS_CHANNEL_PAGE");
		// PAGE_TITLE_ID holds a string resource id, an int, not the title text.
		data.put("PAGE_TITLE_ID", R.string.channel_wl1);
		data.put("IP_ADDRESS", "127.0.0.1");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class)
				.putExtra("data", data).putExtra("stackedActivityNum", 3);
		controller = Robolectric.buildActivity(WebViewActivity.class, intent).setup();
		activity = controller.get();
		webView = activity.findViewById(R.id.web_view);
		client = shadowOf(webView).getWebViewClient();
	}

	/** requestExit's flag is static and has no reset of its own; later tests expect it clear. */
	@After
	public void closeScreen() throws Exception {
		// Destroying the activity between tests keeps its WebView client and any timers from
		// outliving the test.
		controller.pause().stop().destroy();
		HelperUrls.getInstance().populateUrls();
		Field exit = BaseActivity.class.getDeclaredField("exitRequested");
		exit.setAccessible(true);
		exit.set(null, false);
	}

	private boolean pageShown() {
		boolean shown = webView.getVisibility() == View.VISIBLE;
		// The WebView visible and the splash gone must go together; any other combination fails
		// here.
		assertEquals(shown, activity.findViewById(R.id.webview_splash).getVisibility() == View.GONE);
		return shown;
	}

	@Test
	public void loadsThePageNamedByPageNameAndShowsEachRouterPageWhenItFinishes() throws Exception {
		// pageLoader is read by reflection to reach the WebSettingsSession whose timer is checked
		// at the end.
		Field pageLoader = WebViewActivity.class.getDeclaredField("pageLoader");
		pageLoader.setAccessible(true);
		WebSettingsSession session = (WebSettingsSession) pageLoader.get(activity);
		// PAGE_NAME resolves through the map: WIRELESS_SETTINGS_CHANNEL_PAGE gives
		// "/wireless_channel.html", joined to the base URL.
		assertEquals("http://127.0.0.1/wireless_channel.html", shadowOf(webView).getLastLoadedUrl());
		assertFalse(pageShown());

		for (int i = 1; i < PAGES.length; i += 2) {
			// Each listed page hides the content when it starts and shows it when it finishes; the
			// path is passed as the assertion message.
			client.onPageStarted(webView, "http://127.0.0.1" + PAGES[i], null);
			assertFalse(PAGES[i], pageShown());
			client.onPageFinished(webView, "http://127.0.0.1" + PAGES[i]);
			assertTrue(PAGES[i], pageShown());
		}

		// A page the helper does not list is loaded too: its timeout no longer runs.
		client.onPageStarted(webView, "http://127.0.0.1/other.html", null);
		client.onPageFinished(webView, "http://127.0.0.1/other.html");
		// A finished page stops the session's timer even when the page is not among the helper's
		// listed paths.
		assertFalse(session.isTimerRunning());
	}

	@Test
	public void completedSettingsShowTheDialogAndBackThenEndsTheFlow() {
		assertTrue(client.shouldOverrideUrlLoading(webView, "helpnavi.page://settings_complete"));
		// Idling runs the posted work that adds the dialog fragment, so it can be found by its
		// tag.
		shadowOf(Looper.getMainLooper()).idle();

		assertTrue(pageShown());
		DialogFragment dialog = (DialogFragment) activity.getFragmentManager().findFragmentByTag(MessageDialogFragment.TAG);
		assertEquals(activity.getString(R.string.complete_settings), dialog.getArguments().getString("title"));
		((AlertDialog) dialog.getDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// dispatchKeyEvent sends the key through the activity's whole key handling rather than
		// calling onKeyDown directly.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// Result 1 is the code that unwinds the screen stack up to a restart at the root.
		assertEquals(1, shadowOf(activity).getResultCode());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void aPageOnAnotherHostStopsTheLoad() {
		client.onPageStarted(webView, "http://127.0.0.9/wireless_channel.html", null);
		client.onPageFinished(webView, "http://127.0.0.1/wireless_channel.html");
		assertFalse(pageShown());
	}
}
