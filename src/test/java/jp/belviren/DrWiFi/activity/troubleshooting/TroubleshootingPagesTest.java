package jp.belviren.DrWiFi.activity.troubleshooting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;

import androidx.appcompat.widget.Toolbar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import jp.belviren.DrWiFi.R;
import jp.belviren.DrWiFi.activity.RebootPhoneActivity;

@RunWith(RobolectricTestRunner.class)
public class TroubleshootingPagesTest {

	/** Opens a screen as a child (depth 1) the way the screens before it do. */
	private static <T extends Activity> T open(Class<T> screen) {
		// The screen reads `stackedActivityNum` as its depth, so opening with 1 lets the depth
		// test below expect 2 for the screens it opens.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("stackedActivityNum", 1);
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/** Fires page-ready on the template and returns the script the screen runs. */
	private static String page(Activity activity, int webViewId) {
		WebView webView = activity.findViewById(webViewId);
		// The template URL only triggers the callback; the screen builds its content in
		// `onPageFinished`.
		shadowOf(webView).getWebViewClient().onPageFinished(webView, "file:///android_asset/template.html");
		// This is the last URL the WebView was asked to load, which is the script once the
		// callback has loaded it.
		return shadowOf(webView).getLastLoadedUrl();
	}

	/**
	 * Simulates a tap on an in-page button of the WebView with id `webView1`, so it only suits
	 * screens that use that id.
	 */
	private static void press(Activity activity, String url) {
		WebView webView = activity.findViewById(R.id.webView1);
		// The client must consume the URL (return true), showing the screen handles the press
		// itself instead of navigating to it.
		assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, url));
		// Dialogs and activity starts posted by the handler only happen once the main looper runs
		// its pending tasks.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void rebootPhonePageListsTheStepsForEachPhone() {
		RebootPhoneActivity activity = open(RebootPhoneActivity.class);
		// The script escapes apostrophes for its single-quoted JavaScript literals, so they are
		// unescaped here to compare with the raw resource text.
		String script = page(activity, R.id.web_view).replace("\\'", "'");
		int[] steps = { R.string.reboot_android, R.string.reboot_iphone, R.string.reboot_other, R.string.reboot_other_explain };
		for (int i = 0; i < steps.length; i++) {
			// Each step is one `addSection` call whose body is `reboot_android_desc` formatted
			// with the step number. For example, the third entry, `reboot_other`, pairs with that
			// string formatted with 3.
			assertTrue(script.contains("addSection('main','" + activity.getString(steps[i]) + "','"
					+ activity.getString(R.string.reboot_android_desc, i + 1) + "');"));
		}
		// The how-to-restart paragraph must come first, before any section.
		assertTrue(script.startsWith("javascript:addParagraph('main','" + activity.getString(R.string.how_to_restart)));
	}

	@Test
	public void checkPhoneWifiPointsToAirplaneModeThenWifiSettingsElseSaysAllIsWell() {
		CannotConnectActivity activity = open(CannotConnectActivity.class);
		WifiManager wifi = (WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		// Columns are the airplane mode flag, whether Wi-Fi is on, the expected dialog title and
		// the settings action the positive button should start (null means no button). Airplane
		// mode wins whatever the Wi-Fi state; Wi-Fi off leads to Wi-Fi settings; with both fine,
		// the all-well dialog starts nothing.
		Object[][] cases = {
				{ 1, true, R.string.check_phone_wifi__airplane_title, Settings.ACTION_AIRPLANE_MODE_SETTINGS },
				{ 1, false, R.string.check_phone_wifi__airplane_title, Settings.ACTION_AIRPLANE_MODE_SETTINGS },
				{ 0, false, R.string.check_phone_wifi__wifi_off_title, Settings.ACTION_WIFI_SETTINGS },
				{ 0, true, R.string.check_phone_wifi__ok_title, null } };
		for (Object[] c : cases) {
			// State is set before each press so the check reads this case's values, not the
			// previous case's.
			Settings.Global.putInt(activity.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, (Integer) c[0]);
			wifi.setWifiEnabled((Boolean) c[1]);
			press(activity, "button.press://check_phone_wifi");

			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals(activity.getString((Integer) c[2]), shadowOf(dialog).getTitle());
			if (c[3] != null) {
				dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
				shadowOf(Looper.getMainLooper()).idle();
				// The positive button starts an intent carrying exactly the expected settings
				// action.
				assertEquals(c[3], shadowOf(activity).getNextStartedActivity().getAction());
			} else {
				assertEquals(View.GONE, dialog.getButton(AlertDialog.BUTTON_POSITIVE).getVisibility());
				assertNull(shadowOf(activity).getNextStartedActivity());
			}
			// The dialog is closed so the next case starts with no dialog showing.
			dialog.dismiss();
		}
	}

	@Test
	public void deviceNotFoundPageNumbersSixStepsAndEachButtonOpensItsHowto() {
		DeviceNotFoundActivity activity = open(DeviceNotFoundActivity.class);
		String script = page(activity, R.id.webView1);
		Object[][] buttons = { { "check_ssid", HowtoCheckSsidActivity.class },
				{ "check_device_mode", HowtoCheckDeviceModeActivity.class },
				{ "check_device_power", HowtoCheckDevicePowerActivity.class },
				{ "check_device_wired", HowtoCheckDeviceWiredActivity.class },
				{ "check_phone_ip", HowtoCheckPhoneIpActivity.class },
				{ "init_device", HowtoInitDeviceActivity.class } };
		// `at` carries the search position forward, so the six steps and their buttons must appear
		// in this order, not just anywhere.
		int at = 0;
		for (int i = 0; i < buttons.length; i++) {
			// Step i is labelled with `common__numericaltype` formatted with i + 1, immediately
			// followed by an `addButton` call.
			String step = "','" + activity.getString(R.string.common__numericaltype, i + 1) + "');addButton('main','";
			String url = "','button.press://" + buttons[i][0] + "','center'";
			// The URL is the failure message. The test passes only if the step label is found
			// after the previous match and this button's URL is found after the label.
			assertTrue(url, (at = script.indexOf(step, at)) > 0 && (at = script.indexOf(url, at)) > 0);

			press(activity, "button.press://" + buttons[i][0]);
			Intent next = shadowOf(activity).getNextStartedActivity();
			assertEquals(((Class) buttons[i][1]).getName(), next.getComponent().getClassName());
			// A how-to screen started from this depth-1 screen receives depth 2.
			assertEquals(2, next.getIntExtra("stackedActivityNum", 0));
		}
	}

	@Test
	public void howtoPagesShowTheirTextAndCloseWithTheCloseIcon() {
		Class[] screens = { HowtoCheckDeviceModeActivity.class, HowtoCheckDevicePowerActivity.class,
				HowtoCheckDeviceWiredActivity.class, HowtoCheckPhoneIpActivity.class, HowtoCheckSsidActivity.class,
				HowtoInitDeviceActivity.class };
		for (Class<? extends Activity> screen : screens) {
			Activity activity = open(screen);
			String script = page(activity, R.id.webView1);
			// Matches a non-empty single-quoted JavaScript literal in which a backslash escapes
			// the next character.
			String text = "'(?:[^'\\\\]|\\\\.)+'";
			// `matches` covers the whole script: it must open with a left-aligned `addMessage` and
			// end with a centred `addNote`.
			assertTrue(script, script.matches("javascript:addMessage\\('main'," + text + ",'left'\\);.*addNote\\('main'," + text + ",'center'\\);"));

			Toolbar toolbar = activity.findViewById(R.id.toolbar);
			assertEquals(R.drawable.ic_toolbar_close, shadowOf(toolbar.getNavigationIcon()).getCreatedFromResId());
			// The toolbar's navigation icon is shown as an ImageButton child, so clicking the
			// ImageButtons presses the close icon.
			for (int i = 0; i < toolbar.getChildCount(); i++) {
				if (toolbar.getChildAt(i) instanceof ImageButton) {
					toolbar.getChildAt(i).performClick();
				}
			}
			// Closing must finish the activity; the screen name in the message tells which page
			// failed.
			assertTrue(screen.getName(), activity.isFinishing());
		}
	}
}
