/*
 * Answers discovery probes as a router would. The constructor lays options over SETTINGS, and
 * `start` binds UDP 22359 with address reuse plus an HTTP server on port 80 of the ip setting. A
 * thread then sends the bytes from `reply` to every probe of at least 32 bytes whose flags read
 * 0x807F. The helper page puts its HELPER_VERSION marker on the first line and lists PAGES as
 * KEY=path lines; unless helper is 1, no handler is registered. The tests call `reply` without
 * `start`.
 */
package standin;

import com.sun.net.httpserver.HttpServer;

import java.io.Closeable;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for a router: a device the app talks to, not part of the app and not rebuilt here.
 * From its own settings it answers the app's discovery probes on UDP 22359 and serves
 * /helper.html on TCP port 80 of its IP. Run it only inside a network namespace with just
 * loopback (needs root for port 80):
 *
 *   unshare -n sh -c 'ip link set lo up && java stubs/standin/RouterStandIn.java --ip 127.0.0.1'
 *
 * Options (defaults in SETTINGS): --ip, --mask, --mac, --name, --model, --version,
 * --mode (operation mode code: 1 bridge, 3 router, 4 wireless bridge, 5 auto bridge,
 * 7 auto router), --webui (1 = smartphone web UI bit set), --helper (0 = /helper.html gives 404).
 */
public class RouterStandIn implements Closeable {

	static final int PORT = 22359;

	static final String[] SETTINGS = { "ip", "127.0.0.1", "mask", "255.0.0.0", "mac", "02:00:00:00:00:01",
			"name", "StandIn", "model", "SR-1000", "version", "1.00", "mode", "3", "webui", "1", "helper", "1" };

	/** The router's web pages, listed in /helper.html as KEY=path lines. */
	static final String[] PAGES = { "DEVICE_HOME_PAGE", "/index.html", "DEVICE_LOGIN_PAGE", "/login.html",
			"DEVICE_LOGIN_SUCCESS_PAGE", "/login_ok.html", "DEVICE_LOGIN_FAILURE_PAGE", "/login_ng.html",
			"DEVICE_LOGOUT_COMMAND", "/logout.html", "DEVICE_REBOOT_PAGE", "/reboot.html",
			"DEVICE_STATUS_PAGE", "/status.html", "WIRELESS_SETTINGS_CHANNEL_PAGE", "/wireless_channel.html",
			"WAN_CONNECT_AUTO_PAGE", "/wan_auto.html", "WAN_SETTINGS_HIKARITV_PAGE", "/wan_iptv.html" };

	final Map<String, String> settings = new HashMap<String, String>();
	private DatagramSocket udp;
	private HttpServer http;

	/** options as on the command line, e.g. "--ip", "127.0.0.2", "--helper", "0" */
	public RouterStandIn(String... options) {
		for (int i = 0; i < SETTINGS.length; i += 2) {
			settings.put(SETTINGS[i], SETTINGS[i + 1]);
		}
		for (int i = 0; i + 1 < options.length; i += 2) {
			settings.put(options[i].substring(2), options[i + 1]);
		}
	}

	/**
	 * Binds 0.0.0.0:22359 with SO_REUSEADDR (so several stand-ins share the port and each gets
	 * the broadcasts) and <ip>:80.
	 */
	public RouterStandIn start() throws IOException {
		udp = new DatagramSocket(null);
		udp.setReuseAddress(true);
		udp.bind(new InetSocketAddress(PORT));
		http = HttpServer.create(new InetSocketAddress(settings.get("ip"), 80), 0);
		if (settings.get("helper").equals("1")) {
			byte[] page = helperPage().getBytes(StandardCharsets.UTF_8);
			http.createContext("/helper.html", exchange -> {
				exchange.sendResponseHeaders(200, page.length);
				exchange.getResponseBody().write(page);
				exchange.close();
			});
		}
		http.start();
		new Thread(this::answerProbes).start();
		return this;
	}

	/** Answers every probe (flags 0x807F) with a reply from port 22359 to its sender. */
	private void answerProbes() {
		byte[] buffer = new byte[1500];
		byte[] reply = reply();
		while (!udp.isClosed()) {
			try {
				DatagramPacket probe = new DatagramPacket(buffer, buffer.length);
				udp.receive(probe);
				if (probe.getLength() >= 32 && ByteBuffer.wrap(buffer).order(ByteOrder.LITTLE_ENDIAN).getShort(8) == (short) 0x807F) {
					udp.send(new DatagramPacket(reply, reply.length, probe.getSocketAddress()));
				}
			} catch (IOException e) {
				// closed
			}
		}
	}

	/**
	 * The reply: DiscoveryPacket's little-endian 32-byte header (flags 0xC03F, version 0x0001000C,
	 * this MAC as source), then the payload: IP and mask least significant byte first at 0 and 4,
	 * DHCP flags at 8, key (0) at 12, NUL-ended name at 16, product "<model> Ver.<version>" as the last
	 * N bytes with N at 130, flag2 at 162 (mode in bits 8-10, smartphone web UI in bit 5).
	 */
	public byte[] reply() {
		byte[] product = (settings.get("model") + " Ver." + settings.get("version")).getBytes(StandardCharsets.UTF_8);
		byte[] name = settings.get("name").getBytes(StandardCharsets.UTF_8);
		ByteBuffer payload = ByteBuffer.allocate(164 + product.length).order(ByteOrder.LITTLE_ENDIAN);
		payload.put(reversed(settings.get("ip"))).put(reversed(settings.get("mask")));
		payload.putShort(8, (short) 0x0005);  // DHCP server enabled and in use
		payload.position(16);
		payload.put(name, 0, Math.min(name.length, 31));
		payload.putShort(130, (short) product.length);
		payload.putShort(162, (short) (Integer.parseInt(settings.get("mode")) << 8 | (settings.get("webui").equals("1") ? 0x20 : 0)));
		payload.position(164);
		payload.put(product);

		ByteBuffer packet = ByteBuffer.allocate(32 + payload.capacity()).order(ByteOrder.LITTLE_ENDIAN);
		packet.putShort((short) 32).putShort((short) 0).putInt(0x0001000C).putShort((short) 0xC03F);
		packet.putShort((short) payload.capacity()).putInt(0);
		for (String octet : settings.get("mac").split(":")) {
			packet.put((byte) Integer.parseInt(octet, 16));
		}
		packet.put(new byte[6]).putInt(0);  // destination MAC (the probe's source, all zeros), checksum
		packet.put(payload.array());
		return packet.array();
	}

	private static byte[] reversed(String address) {
		try {
			byte[] bytes = InetAddress.getByName(address).getAddress();
			return new byte[] { bytes[3], bytes[2], bytes[1], bytes[0] };
		} catch (IOException e) {
			throw new IllegalArgumentException(address);
		}
	}

	/** First line with HELPER_VERSION, then the page table between <pre> and </pre>. */
	private String helperPage() {
		StringBuilder page = new StringBuilder("<html><!-- HELPER_VERSION=1.00 -->\n<body><pre>\nHELPER_VERSION=1.00\n");
		for (int i = 0; i < PAGES.length; i += 2) {
			page.append(PAGES[i]).append('=').append(PAGES[i + 1]).append('\n');
		}
		return page.append("</pre></body></html>\n").toString();
	}

	@Override
	public void close() {
		udp.close();
		http.stop(0);
	}

	public static void main(String[] args) throws IOException {
		RouterStandIn router = new RouterStandIn(args).start();
		System.out.println("router stand-in " + router.settings + " answering on UDP " + PORT + " and http://" + router.settings.get("ip") + "/helper.html");
	}
}
