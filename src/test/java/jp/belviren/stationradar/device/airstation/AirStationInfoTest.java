/*
 * Parses replies built by `RouterStandIn.reply` through `DiscoveryPacket.fromBytes` into
 * AirStationInfo, and checks the decoded fields, the web UI rules and the rejection of a short
 * payload.
 */
package jp.belviren.stationradar.device.airstation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

import org.junit.Test;

import app.discovery.DiscoveryPacket;
import jp.belviren.stationradar.device.airstation.AirStationInfo.OperationMode;
import standin.RouterStandIn;

/** Replies as a router stand-in sends them. */
public class AirStationInfoTest {

	private static AirStationInfo parse(byte[] reply) throws IOException {
		return new AirStationInfo(DiscoveryPacket.fromBytes(reply));
	}

	@Test
	public void readsTheReply() throws IOException {
		AirStationInfo info = parse(new RouterStandIn("--ip", "192.168.11.1", "--mask", "255.255.255.0",
				"--mac", "02:00:00:00:00:0A", "--name", "Office", "--version", "2.30", "--mode", "4").reply());

		// IP and mask are sent least significant byte first, yet read back in dotted order.
		assertEquals("192.168.11.1", info.getIpAddress());
		assertEquals("255.255.255.0", info.getSubnetMask());
		assertEquals("02:00:00:00:00:0A", info.getMacAddress().getMacAddressString());
		assertEquals("Office", info.getName());
		// The product text is "<model> Ver.<version>"; the model part becomes the product name,
		// here the default model from SETTINGS.
		assertEquals("SR-1000", info.getProductName());
		assertEquals("2.30", info.getVersion());
		// Mode code 4 decodes to WIRELESS_BRIDGE.
		assertEquals(OperationMode.WIRELESS_BRIDGE, info.getOperationMode());
		assertTrue(info.getIsSupportSmartphoneWebUI());
		// Reflects the DHCP flags 0x0005 that the reply always writes.
		assertTrue(info.getIsDhcpAvailable());
	}

	@Test
	public void webUiNeedsBit5AndVersionOrTheWhitelist() throws IOException {
		assertFalse(parse(new RouterStandIn("--webui", "0").reply()).getIsSupportSmartphoneWebUI());
		// With bit 5 clear, this model still supports the web UI, through the whitelist.
		assertTrue(parse(new RouterStandIn("--webui", "0", "--model", "wzr-1166dhp").reply()).getIsSupportSmartphoneWebUI());

		byte[] older = new RouterStandIn().reply();
		// Offset 4 of the header holds the version; 0x0001000B is one below the 0x0001000C the
		// reply writes, and with it the mode decodes as UNKNOWN and the web UI flag is false.
		ByteBuffer.wrap(older).order(ByteOrder.LITTLE_ENDIAN).putInt(4, 0x0001000B);
		AirStationInfo info = parse(older);
		assertEquals(OperationMode.UNKNOWN, info.getOperationMode());
		assertFalse(info.getIsSupportSmartphoneWebUI());
	}

	@Test(expected = IOException.class)
	public void shortPayloadIsRejected() throws IOException {
		// Keeps the header plus 163 payload bytes, and offset 10 is set to that payload length.
		// The payload then stops inside the two-byte field at 162, which parsing must reject.
		byte[] reply = Arrays.copyOf(new RouterStandIn().reply(), 32 + 163);
		ByteBuffer.wrap(reply).order(ByteOrder.LITTLE_ENDIAN).putShort(10, (short) 163);
		parse(reply);
	}
}
