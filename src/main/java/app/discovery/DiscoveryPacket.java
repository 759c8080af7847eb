/*
 * Builds and parses a fixed 32-byte little-endian header, followed by an optional payload. ofMac
 * prepares an outgoing probe for one MAC or for the all-0xff MAC. toBytes writes it with a chosen
 * packet type, and fromBytes reads a received datagram back into the same fields.
 */
package app.discovery;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

public class DiscoveryPacket {

	/**
	 * Used together with payloadLength to size the buffer in toBytes.
	 */
	private short headerLength;
	private int version;
	private short flags;
	private short payloadLength;
	private byte[] srcMac;
	private byte[] dstMac;
	private int checksum;
	private final int defaultHeaderLength = 32;

	@SuppressWarnings("unused")
	private final int sizeLimit = 18;
	private final int defaultVersion = 0x0001000C;

	private byte[] payload = null;

	/**
	 * Written into the type field by toBytes. parse reads that field and discards it.
	 */
	final short probeType = 0x0101;
	final short replyType = 0x0000;

	public byte[] toBytes(short packetType) {
		// With payloadLength 0, the buffer is exactly the 32-byte header.
		ByteBuffer buffer = ByteBuffer.allocate(headerLength + payloadLength);
		buffer.order(ByteOrder.LITTLE_ENDIAN);

		buffer.putShort(headerLength);
		buffer.putShort(packetType);
		buffer.putInt(version);
		buffer.putShort(flags);
		buffer.putShort(payloadLength);
		buffer.putInt(0);  // reserved area
		// Each MAC must be 6 bytes long for the later fields to land at their offsets.
		buffer.put(srcMac);
		buffer.put(dstMac);
		buffer.putInt(checksum);

		if (payload != null) {
			buffer.put(payload);
		}

		return buffer.array();
	}

	public short getFlags() {
		return flags;
	}

	public byte[] getSourceMac() {
		return srcMac;
	}

	public byte[] getDestMac() {
		return dstMac;
	}

	public byte[] getPayload() {
		return payload;
	}

	public int getVersion() {
		return version;
	}

	public static DiscoveryPacket fromBytes(byte[] data) {
		DiscoveryPacket discoveryPacket = new DiscoveryPacket();
		discoveryPacket.parse(data);
		return discoveryPacket;
	}

	public static DiscoveryPacket ofMac(byte[] destMacBytes) {
		DiscoveryPacket discoveryPacket = new DiscoveryPacket();
		discoveryPacket.initialize(destMacBytes);
		return discoveryPacket;
	}

	/**
	 * data must hold at least 32 bytes plus the payload, or ByteBuffer throws
	 * BufferUnderflowException. A zero or negative payloadLength leaves payload null.
	 */
	public void parse(byte[] data) {
		ByteBuffer buffer = ByteBuffer.wrap(data, 0, data.length);
		buffer.order(ByteOrder.LITTLE_ENDIAN);
		srcMac = new byte[6];
		dstMac = new byte[6];
		headerLength = buffer.getShort();
		buffer.getShort();  // packet Type
		version = buffer.getInt();
		flags = buffer.getShort();
		payloadLength = buffer.getShort();
		buffer.getInt();  // reserved area
		buffer.get(srcMac);
		buffer.get(dstMac);
		checksum = buffer.getInt();

		if (payloadLength > 0) {
			payload = new byte[payloadLength];
			buffer.get(payload);
		} else {
			payload = null;
		}
	}

	public void initialize(byte[] destinationMacBytes) {
		headerLength = defaultHeaderLength;
		version = defaultVersion;
		flags = (short) 0x807F;
		payloadLength = 0;
		srcMac = new byte[6];
		Arrays.fill(srcMac, (byte) 0);

		if (destinationMacBytes != null) {
			// The caller's array is stored as is, not copied.
			dstMac = destinationMacBytes;
		} else {
			dstMac = new byte[6];
			Arrays.fill(dstMac, (byte) 0xff);
		}

		checksum = 0;
		payload = null;
	}
}
