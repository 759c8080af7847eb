/*
 * Runs HelperFetchTask against a local HTTP server and checks what it writes into the shared
 * HelperUrls. The tests cover which lines of the helper page become settings, which pages count as
 * failures, and how a bad URL or a cancelled task ends. Each fetch points the singleton's base URL
 * at the server, and the URLs are reset after every test.
 */
package app.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.AsyncTask;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HelperFetchTaskTest {

	private final HelperUrls urls = HelperUrls.getInstance();
	private HttpServer server;

	@After
	public void stop() {
		if (server != null) {
			server.stop(0);
		}
		urls.populateUrls();
	}

	/** Serves /helper.html with this status and body on 127.0.0.1 and runs the task against it. */
	private boolean fetch(int status, String body) throws Exception {
		byte[] page = body.getBytes(StandardCharsets.UTF_8);
		// Port 0 lets the system pick a free port, which is read back below for the base URL.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/helper.html", exchange -> {
			exchange.sendResponseHeaders(status, page.length);
			exchange.getResponseBody().write(page);
			exchange.close();
		});
		server.start();
		urls.populateUrls();
		urls.setBaseUrl("127.0.0.1:" + server.getAddress().getPort());

		Boolean[] result = { null };
		HelperFetchTask task = new HelperFetchTask();
		task.setListener(loaded -> result[0] = loaded);
		task.execute();
		// Polls for at most 200 × 25 ms, five seconds in all, idling the main looper each time so
		// the task's result callback can run; if no result comes, unboxing the null result throws.
		for (int i = 0; i < 200 && result[0] == null; i++) {
			Thread.sleep(25);
			shadowOf(Looper.getMainLooper()).idle();
		}
		server.stop(0);
		return result[0];
	}

	@Test
	public void keyValueLinesInsideThePreBlockFillTheUrls() throws Exception {
		// Only lines inside the pre block count, whichever case the tags use. A line without = is
		// skipped, and a value keeps any later = characters.
		assertTrue(fetch(200, "<html><!-- HELPER_VERSION=1.00 -->\r\n<body><PRE>\r\nHELPER_VERSION=1.00\r\n"
				+ "DEVICE_LOGIN_PAGE=/login.html?lang=ja&next=/index.html\r\nno setting here\r\n</pre>\r\nAFTER=/x.html\r\n"));

		assertEquals("1.00", urls.urls.get("HELPER_VERSION"));
		assertEquals("/login.html?lang=ja&next=/index.html", urls.urls.get("DEVICE_LOGIN_PAGE"));
		assertFalse(urls.urls.containsKey("AFTER"));
		// HELPER keeps /helper.html, which with the two parsed lines makes three entries.
		assertEquals("/helper.html", urls.urls.get("HELPER"));
		assertEquals(3, urls.urls.size());
	}

	@Test
	public void aPageWithoutHelperVersionOrAnErrorStatusFails() throws Exception {
		assertFalse(fetch(200, "<html><body><pre>\nDEVICE_LOGIN_PAGE=/login.html\n</pre></body></html>\n"));
		// A 404 fails even though the body contains HELPER_VERSION.
		assertFalse(fetch(404, "<html>HELPER_VERSION</html>"));
	}

	@Test
	public void aUrlThatCannotBeOpenedFailsAndACancelledFetchEndsQuietly() throws Exception {
		// An IPv6 address without brackets makes no URL.
		urls.setBaseUrl("fe80::1");
		Boolean[] result = { null };
		HelperFetchTask task = new HelperFetchTask();
		task.setListener(loaded -> result[0] = loaded);
		// get waits for the background work; idling then delivers the result posted to the main
		// looper.
		task.execute().get();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(result[0]);

		result[0] = null;
		task = new HelperFetchTask();
		task.setListener(loaded -> result[0] = loaded);
		task.execute().get();
		// Cancelled after the background work has ended but before the main looper ran, so the
		// task finishes without calling the listener.
		task.cancel(true);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(AsyncTask.Status.FINISHED, task.getStatus());
		assertNull(result[0]);
	}
}
