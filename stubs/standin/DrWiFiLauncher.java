/*
 * Starts the launcher activity with Wi-Fi shown as connected on loopback, next to a running
 * RouterStandIn. It then follows each activity start, waiting up to 150 steps of 100 ms of looper
 * time plus real sleep, and prints each screen's visible texts until none starts another.
 */
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.DhcpInfo;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWifiInfo;

import jp.belviren.DrWiFi.activity.SplashActivity;

/**
 * Starts the app as a user does, on a router stand-in: the launcher activity SplashActivity runs
 * under Robolectric on a phone whose Wi-Fi is on and connected to the stand-in's network, each
 * activity the app starts is started in turn, and each screen it reaches is printed. Not a test
 * (its name does not end in Test). Run it in a network namespace with only loopback:
 *
 *   unshare -n sh -c 'ip link set lo up && mvn -B -o -q test -Dtest=DrWiFiLauncher -Dsurefire.failIfNoSpecifiedTests=false'
 */
@RunWith(RobolectricTestRunner.class)
public class DrWiFiLauncher {

	/**
	 * Wi-Fi on, connected, with DHCP info 127.0.0.1/8 (least significant byte first): where the
	 * limited broadcast fails, the device search sends to 127.255.255.255, which stand-ins get.
	 */
	public static void connectWifiToLoopback() {
		WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
		wifi.setWifiEnabled(true);
		WifiInfo connection = ShadowWifiInfo.newInstance();
		shadowOf(connection).setSupplicantState(SupplicantState.COMPLETED);
		shadowOf(wifi).setConnectionInfo(connection);
		DhcpInfo dhcp = new DhcpInfo();
		dhcp.ipAddress = 0x0100007F;
		dhcp.netmask = 0x000000FF;
		shadowOf(wifi).setDhcpInfo(dhcp);
	}

	@Test
	public void launch() throws Exception {
		try (RouterStandIn router = new RouterStandIn().start()) {
			connectWifiToLoopback();
			Activity screen = Robolectric.buildActivity(SplashActivity.class).setup().get();
			for (int n = 1; screen != null; n++) {
				// Time passes on the main looper's clock and, for the search and the checks on
				// background threads, for real.
				Intent next = null;
				for (int i = 0; i < 150 && next == null; i++) {
					shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
					Thread.sleep(100);
					next = shadowOf(screen).getNextStartedActivity();
				}
				System.out.println(n + ". " + screen.getClass().getSimpleName() + ":" + texts(screen.getWindow().getDecorView()));
				screen = next == null ? null
						: Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
			}
		}
	}

	private static String texts(View view) {
		if (view instanceof TextView) {
			return view.isShown() ? " [" + ((TextView) view).getText() + "]" : "";
		}
		String texts = "";
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			texts += texts(((ViewGroup) view).getChildAt(i));
		}
		return texts;
	}
}
