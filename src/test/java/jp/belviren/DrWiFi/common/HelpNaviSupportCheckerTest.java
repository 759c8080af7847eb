/*
 * Tests HelpNaviSupportChecker against a JDK HttpServer on loopback, and tests the callback of
 * HelpNaviCheckTask when it is given no devices.
 */
package jp.belviren.DrWiFi.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.AsyncTask;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import jp.belviren.DrWiFi.common.HelpNaviSupportChecker.Result;
import jp.belviren.stationradar.device.DeviceInfo;

@RunWith(RobolectricTestRunner.class)
public class HelpNaviSupportCheckerTest {

	/**
	 * Registers a handler that always answers 200 with a fixed body. The length sent is the UTF-8
	 * byte count, not the character count.
	 */
	private static void serve(HttpServer server, String path, String body) {
		byte[] page = body.getBytes(StandardCharsets.UTF_8);
		server.createContext(path, exchange -> {
			exchange.sendResponseHeaders(200, page.length);
			exchange.getResponseBody().write(page);
			exchange.close();
		});
	}

	@Test
	public void onlyAnAnswerWithTheMarkerOnItsFirstLineIsAHelperRouter() throws Exception {
		// Port 0 makes the system pick a free port, which is read back below to build the base
		// URL.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		serve(server, "/helper.html", "<html><!-- HELPER_VERSION=1.00 -->\n<body></body></html>\n");
		// The marker is on the second line, and the expected failure shows only the first line is
		// checked for it.
		serve(server, "/late.html", "<html>\n<!-- HELPER_VERSION=1.00 -->\n");
		server.start();
		String base = "http://127.0.0.1:" + server.getAddress().getPort();
		try {
			assertEquals(Result.HTTP_CONNECTION_SUCCESS, new HelpNaviSupportChecker().checkConnection(base + "/helper.html"));
			assertEquals(Result.HTTP_CONNECTION_FAILURE, new HelpNaviSupportChecker().checkConnection(base + "/late.html"));
			// No context is registered for this path, so the server answers 404 and the check
			// fails.
			assertEquals(Result.HTTP_CONNECTION_FAILURE, new HelpNaviSupportChecker().checkConnection(base + "/none.html"));
			HelpNaviSupportChecker stopped = new HelpNaviSupportChecker();
			// After `forceStop`, a check fails even against the page that passes above.
			stopped.forceStop();
			assertEquals(Result.HTTP_CONNECTION_FAILURE, stopped.checkConnection(base + "/helper.html"));
		} finally {
			server.stop(0);
		}
		// Once the server is stopped the connection is refused, which also counts as a failure.
		assertEquals(Result.HTTP_CONNECTION_FAILURE, new HelpNaviSupportChecker().checkConnection(base + "/helper.html"));
	}

	@Test
	public void aCheckTaskGivenNoDeviceReportsAFailureForNone() throws Exception {
		// The second slot starts non-null, so `assertNull` below proves the callback ran and
		// passed a null device.
		Object[] reported = { null, "not called" };
		HelpNaviCheckTask task = new HelpNaviCheckTask((result, device, service) -> {
			reported[0] = result;
			reported[1] = device;
		}, "/helper.html");
		// `get` waits for the background work; idling the main looper then delivers the result to
		// the callback.
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new DeviceInfo[0]).get();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Result.HTTP_CONNECTION_FAILURE, reported[0]);
		assertNull(reported[1]);
	}
}
