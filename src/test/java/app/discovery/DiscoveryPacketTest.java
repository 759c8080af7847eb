/*
 * Round-trips a probe packet built from a MAC through its byte form and checks every field that
 * comes back.
 */
package app.discovery;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class DiscoveryPacketTest {

	@Test
	public void probeSurvivesTheRoundTrip() {
		byte[] mac = { 2, 0, 0, 0, 0, 9 };
		DiscoveryPacket probe = DiscoveryPacket.ofMac(mac);

		byte[] bytes = probe.toBytes(probe.probeType);
		assertEquals(32, bytes.length);
		assertEquals(0x7F, bytes[8]);  // flags 0x807F, least significant byte first
		DiscoveryPacket back = DiscoveryPacket.fromBytes(bytes);
		assertEquals((short) 0x807F, back.getFlags());
		assertEquals(0x0001000C, back.getVersion());
		assertArrayEquals(mac, back.getDestMac());
		// ofMac fills only the destination, so the source MAC parses back as six zero bytes and
		// the payload as null.
		assertArrayEquals(new byte[6], back.getSourceMac());
		assertNull(back.getPayload());
	}
}
