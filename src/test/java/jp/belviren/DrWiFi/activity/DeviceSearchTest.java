/*
 * Runs CheckDevicesInNetworkActivity's device search against RouterStandIn instances answering on
 * loopback addresses. It checks what the screen does with the answers: one helper router opens
 * CheckInternetActivity at once, several routers wait for a tap on a row, and no answer leaves a
 * retry dialog. A guard before each test fails it unless every network interface is loopback, then
 * wires the app's Wi-Fi to loopback through DrWiFiLauncher. search() drives the main looper until
 * the progress dialog closes, and rows() narrows the device list to found routers. One test calls
 * AirStationScanner directly to check overlapping and repeated searches.
 */
package jp.belviren.DrWiFi.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;

import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import app.discovery.AirStationScanner;
import app.discovery.DiscoveryPacket;
import jp.belviren.DrWiFi.R;
import jp.belviren.DrWiFi.activity.troubleshooting.DeviceNotFoundActivity;
import jp.belviren.stationradar.device.DeviceInfo;
import jp.belviren.stationradar.device.DeviceRegistry;
import jp.belviren.stationradar.device.airstation.AirStationInfo;
import standin.DrWiFiLauncher;
import standin.RouterStandIn;

/** Full device searches (10 x 1 s each) on router stand-ins; they fail outside unshare -n, so no probe leaves the machine. */
@RunWith(RobolectricTestRunner.class)
public class DeviceSearchTest {

	@Before
	public void connectWifiToLoopback() throws Exception {
		// Every interface must be loopback, not just one; a single other interface fails the test
		// before any search is sent.
		for (NetworkInterface network : Collections.list(NetworkInterface.getNetworkInterfaces())) {
			assertTrue("needs a network namespace with only loopback (unshare -n)", network.isLoopback());
		}
		DrWiFiLauncher.connectWifiToLoopback();
	}

	/** Opens the screen and lets its search run until the progress dialog goes. */
	private CheckDevicesInNetworkActivity search() throws InterruptedException {
		// setup() runs the activity through onResume, and by then the search has begun and its
		// progress dialog is the latest dialog, fetched next.
		CheckDevicesInNetworkActivity activity = Robolectric.buildActivity(CheckDevicesInNetworkActivity.class).setup().get();
		Dialog progress = ShadowDialog.getLatestDialog();
		// At most 400 passes of 50 ms each, about 20 seconds, which is enough for a full search.
		// Each pass idles the main looper so results posted from the search can run and dismiss
		// the dialog.
		for (int i = 0; i < 400 && progress.isShowing(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		// One last idle runs whatever was posted as the dialog closed, such as starting the next
		// screen or showing the not-found dialog, even if the loop stopped at its 400-pass limit.
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	/** Rows of routers found by this search (routers registered by earlier tests may be listed too). */
	private static List<View> rows(CheckDevicesInNetworkActivity activity) {
		LinearLayout list = activity.findViewById(R.id.devicesListLinearLayout);
		List<View> rows = new ArrayList<View>();
		for (int i = 0; i < list.getChildCount(); i++) {
			// Children without a DeviceInfo tag, or whose device is not marked found, are skipped;
			// saved routers that did not answer therefore don't count as rows.
			if (list.getChildAt(i).getTag() instanceof DeviceInfo && ((DeviceInfo) list.getChildAt(i).getTag()).isFound()) {
				rows.add(list.getChildAt(i));
			}
		}
		return rows;
	}

	@Test
	public void oneHelperRouterOpensTheInternetCheck() throws Exception {
		// try-with-resources closes the router when the test ends, even after a failed assertion,
		// so the next test starts without it.
		try (RouterStandIn router = new RouterStandIn("--ip", "127.0.0.2").start()) {
			CheckDevicesInNetworkActivity activity = search();

			// Exactly one found row: the only live router.
			assertEquals(1, rows(activity).size());
			Intent next = shadowOf(activity).getNextStartedActivity();
			assertEquals(CheckInternetActivity.class.getName(), next.getComponent().getClassName());
			DeviceInfo device = (DeviceInfo) next.getSerializableExtra("data");
			assertEquals("127.0.0.2", device.getIpAddress());
			assertTrue(device.getIsSupportHelper());
		}
	}

	@Test
	public void twoSavedRoutersSharingAnAddressLeaveAnotherRouterUsable() throws Exception {
		// getDevices() gives the registry's shared list, so routers added to it count as saved
		// without addOrUpdateDevice; the finally block clears it again.
		List<DeviceInfo> saved = new DeviceRegistry(RuntimeEnvironment.getApplication()).getDevices();
		for (String mac : new String[] { "02:00:00:00:00:0A", "02:00:00:00:00:0B" }) {
			AirStationInfo router = new AirStationInfo(DiscoveryPacket.fromBytes(new RouterStandIn("--ip", "127.0.0.5", "--mac", mac).reply()));
			router.setRegistered(true);
			saved.add(router);
		}
		try (RouterStandIn router = new RouterStandIn("--ip", "127.0.0.2").start()) {
			CheckDevicesInNetworkActivity activity = search();

			Intent next = shadowOf(activity).getNextStartedActivity();
			assertEquals(CheckInternetActivity.class.getName(), next.getComponent().getClassName());
			assertEquals("127.0.0.2", ((DeviceInfo) next.getSerializableExtra("data")).getIpAddress());
		} finally {
			saved.clear();
		}
	}

	@Test
	public void theScannerListsEachRouterOnceLetsSearchesTakeTurnsAndSearchesAgainAfterAStop() throws Exception {
		try (RouterStandIn router = new RouterStandIn("--ip", "127.0.0.2").start()) {
			AirStationScanner scanner = new AirStationScanner();
			// A one-slot array carries the other thread's result out, because a lambda can only
			// capture effectively final locals.
			List[] found = new List[1];
			Thread other = new Thread(() -> found[0] = scanner.searchWithRetries(null, RuntimeEnvironment.getApplication(), null, 1));
			other.start();
			// Two searches run on one scanner at the same time, with last argument 2 here and 1 on
			// the other thread. Each must return the single router exactly once.
			assertEquals(1, scanner.searchWithRetries(null, RuntimeEnvironment.getApplication(), null, 2).size());
			// join() waits for the other thread to finish so that its write to found[0] is visible
			// before it is read.
			other.join();
			assertEquals(1, found[0].size());

			// After stopSearch() the same scanner must search again and find the router, so a stop
			// does not leave it unusable.
			scanner.stopSearch();
			assertEquals(1, scanner.searchWithRetries(null, RuntimeEnvironment.getApplication(), null, 1).size());
		}
	}

	@Test
	public void severalHelperRoutersWaitForATap() throws Exception {
		try (RouterStandIn first = new RouterStandIn("--ip", "127.0.0.2", "--mac", "02:00:00:00:00:02").start();
				RouterStandIn second = new RouterStandIn("--ip", "127.0.0.3", "--mac", "02:00:00:00:00:03").start();
				RouterStandIn noHelper = new RouterStandIn("--ip", "127.0.0.4", "--mac", "02:00:00:00:00:04", "--helper", "0").start()) {
			CheckDevicesInNetworkActivity activity = search();

			List<View> rows = rows(activity);
			// All three routers are listed, the one without helper support included.
			assertEquals(3, rows.size());
			// With more than one router found, no screen starts until the user taps a row.
			assertNull(shadowOf(activity).getNextStartedActivity());
			View tapped = null;
			for (View row : rows) {
				DeviceInfo device = (DeviceInfo) row.getTag();
				assertEquals(!device.getIpAddress().equals("127.0.0.4"), device.getIsSupportHelper());
				if (device.getIpAddress().equals("127.0.0.3")) {
					tapped = row;
				}
			}
			assertEquals(View.VISIBLE, activity.findViewById(R.id.deviceFound_Hint_TextView).getVisibility());

			// The click goes to the row's inner view_devicerow, whose id comes from the
			// stationradar library's R, not the app's R.
			tapped.findViewById(jp.belviren.stationradar.R.id.view_devicerow).performClick();
			Intent next = shadowOf(activity).getNextStartedActivity();
			assertEquals(CheckInternetActivity.class.getName(), next.getComponent().getClassName());
			assertEquals("127.0.0.3", ((DeviceInfo) next.getSerializableExtra("data")).getIpAddress());
		}
	}

	@Test
	public void noAnswerOffersARetry() throws Exception {
		// No router is started, so the search gets no answer; saved routers from earlier tests
		// aren't found and are left out by rows().
		CheckDevicesInNetworkActivity activity = search();

		assertTrue(rows(activity).isEmpty());
		assertNull(shadowOf(activity).getNextStartedActivity());
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(activity.getString(R.string.STRING_DEVICE_NOT_FOUND), shadowOf(dialog).getTitle());
		assertEquals(activity.getString(R.string.TEXT_RETRY), dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText());
		// The screen stays open behind the not-found dialog so that the retry button can run
		// another search.
		assertFalse(activity.isFinishing());

		// Started without extras, as the launcher starts a screen: the child is still one deeper.
		activity.findViewById(R.id.deviceFoundInternet_DevicesNotFound_button).performClick();
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(DeviceNotFoundActivity.class.getName(), next.getComponent().getClassName());
		// getIntExtra's default is 0, so reading 1 proves the depth extra was actually set.
		assertEquals(1, next.getIntExtra("stackedActivityNum", 0));
	}
}
