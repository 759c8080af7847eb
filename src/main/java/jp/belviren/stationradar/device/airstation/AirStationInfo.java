/*
 * Describes a discovered AirStation access point, built either by parsing a discovery packet's
 * fixed-layout little-endian payload or by restoring from a string map. The packet constructor
 * fills the inherited address, name, product and DHCP fields, plus this class's key, operation
 * mode and upstream-connection flag. getSerializedParamsMap writes the mode and flag as integer
 * strings that the map constructor reads back. The operation mode then picks the image and string
 * resource ids the getters return, and updateDevicePropertiesByDeviceInfo copies the same three
 * fields from a newer instance under the object's lock.
 */
package jp.belviren.stationradar.device.airstation;

import jp.belviren.stationradar.device.DeviceService;
import app.discovery.AirStationScanner;
import app.discovery.DiscoveryPacket;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import jp.belviren.stationradar.R;
import jp.belviren.stationradar.device.DeviceInfo;
import jp.belviren.stationradar.device.MacAddress;

/**
 * 
 * 製品情報の内部クラス
 *
 */
public class AirStationInfo extends DeviceInfo {

	private static final long serialVersionUID = -7483887590375973952L;

	/**
	 * Each constant carries its wire code; valueOf(Integer) scans all constants and returns null
	 * when no code matches, so 2 or 6 give null rather than UNKNOWN.
	 */
	public enum OperationMode {

		UNKNOWN(0), BRIDGE(1), ROUTER(3), WIRELESS_BRIDGE(4), AUTO_BRIDGE(5), AUTO_ROUTER(7);

		private int value;

		private OperationMode(int value) {

			this.value = value;
		}

		public static OperationMode valueOf(Integer value) {

			for (OperationMode operationMode : OperationMode.values()) {
				if (operationMode.toInteger() == value) {
					return operationMode;
				}
			}
			return null;
		}

		public Integer toInteger() {

			return this.value;
		}
	}

	private String[] AirStationArrayForWhiteList = new String[] {
			/* スマートフォンでWEBUIの設定を許可するAirStationの機種 */
			"WZR-1750DHP",
			"WZR-1166DHP"
	};

	/**
	 * Little-endian int from payload offset 12 in the packet constructor; the other two
	 * constructors leave it 0.
	 */
	private int m_iKey = 0;
	private OperationMode m_operationMode = OperationMode.UNKNOWN;
	/**
	 * True when the device reports a link to an upper network; only the wireless bridge string
	 * resource depends on it.
	 */
	private boolean m_isConnectAbove = false;

	//-------------------------------------------------------------------------
	// public methods:
	//-------------------------------------------------------------------------

	public AirStationInfo(DiscoveryPacket discoveryPacket) throws IOException {
		// A null packet, a wrong flags marker and a short payload all end the same way, as an
		// IOException with no message.
		if (discoveryPacket == null) {
			throw new IOException();
		}

		final short DISCOVERY_PACKET_ID = -16321;
		if (discoveryPacket.getFlags() != DISCOVERY_PACKET_ID) {
			throw new IOException();
		}

		final int IP_ADDRESS_BYTE = 4;
		final int MASK_BYTE = 4;
		final int NAME_BYTE = 32;
		final int A5E_PRODUCT_BYTE = 16;

		final int IP_ADDRESS_POS = 0;
		final int MASK_POS = 4;
		final int FLAG_POS = 8;
		final int KEY_POS = 12;
		final int NAME_POS = 16;
		final int PRODUCT_INFO_POS = 80;
		final int PRODUCT_NAME2_LENGTH_POS = 130;
		final int FLAG2_POS = 162;

		try {
			ByteBuffer byteBufferAll;
			byte[] baDiscoveryPayload;
			byte[] baIp;

			this.m_mac = new MacAddress(discoveryPacket.getSourceMac());

			baDiscoveryPayload = discoveryPacket.getPayload();
			// The payload must hold at least 164 bytes, so the last fixed read, the two-byte FLAG2
			// at offset 162, stays in bounds.
			if (baDiscoveryPayload == null || baDiscoveryPayload.length < FLAG2_POS + 2) {
				throw new IOException();
			}
			byteBufferAll = ByteBuffer.wrap(baDiscoveryPayload, 0, baDiscoveryPayload.length);
			// Multi-byte fields are little-endian; the absolute getShort and getInt calls below
			// leave the buffer position untouched.
			byteBufferAll.order(ByteOrder.LITTLE_ENDIAN);

			// ------------------- IP Address ----------------------
			baIp = new byte[IP_ADDRESS_BYTE];
			// Address bytes arrive least significant first, so they are reversed: payload bytes 1,
			// 1, 168, 192 give 192.168.1.1.
			for (int i = 0; i < IP_ADDRESS_BYTE; i++) {
				baIp[IP_ADDRESS_BYTE - 1 - i] = baDiscoveryPayload[i + IP_ADDRESS_POS];
			}
			this.m_strIp = InetAddress.getByAddress(baIp).getHostAddress();

			// ------------------- Subnet Mask ---------------------
			for (int i = 0; i < MASK_BYTE; i++) {
				// Same reversal, reusing the four-byte array; every byte is overwritten, so
				// nothing from the address carries over.
				baIp[MASK_BYTE - 1 - i] = baDiscoveryPayload[i + MASK_POS];
			}
			this.m_strMask = InetAddress.getByAddress(baIp).getHostAddress();

			// ------------------- FLAG1 ---------------------------
			short flag1a = byteBufferAll.getShort(FLAG_POS);
			// Bit 0 marks DHCP enabled and bit 2 DHCP in use; these lines only set the flags and
			// never clear them.
			if ((flag1a & 0x0001) == 0x0001) {
				this.m_isFlagEnabledDhcp = true;
			}
			if ((flag1a & 0x0004) == 0x0004) {
				this.m_isFlagUsedDhcp = true;
			}

			// ------------------- KEY -----------------------------
			this.m_iKey = byteBufferAll.getInt(KEY_POS);

			// ------------------- DeviceService Name --------------
			byte[] nameByte = new byte[NAME_BYTE];
			// The 32-byte name field is zero-padded; readCString cuts it at the first zero byte.
			System.arraycopy(baDiscoveryPayload, NAME_POS, nameByte, 0, NAME_BYTE);
			this.m_strName = readCString(nameByte);

			// ------------------- Product Information -------------
			byte baProduct[] = null;
			// A positive length means the product string is the last that many bytes of the
			// payload, so length 20 on a 200-byte payload copies bytes 180 to 199; zero or
			// negative falls back to the 16-byte field at offset 80.
			short shProdName2 = byteBufferAll.getShort(PRODUCT_NAME2_LENGTH_POS);
			if (shProdName2 > baDiscoveryPayload.length) {
				throw new IOException();
			}
			if (shProdName2 > 0) {
				baProduct = new byte[shProdName2];
				System.arraycopy(baDiscoveryPayload, baDiscoveryPayload.length - shProdName2,
						baProduct, 0, shProdName2);
			} else {
				baProduct = new byte[A5E_PRODUCT_BYTE];
				System.arraycopy(baDiscoveryPayload, PRODUCT_INFO_POS, baProduct, 0,
						A5E_PRODUCT_BYTE);
			}
			String strProdName = readCString(baProduct);
			this.m_strProductName = null;
			this.m_strVersion = null;
			String[] prod_version_split;
			// Splitting on " Ver." first keeps the dot out of the version: "WZR-1166DHP Ver.2.10"
			// gives product "WZR-1166DHP" and version "2.10"; a string with no marker splits into
			// one element, so the version stays null.
			if (strProdName.indexOf(" Ver.") >= 0) {
				prod_version_split = strProdName.split(" Ver\\.");
			} else {
				prod_version_split = strProdName.split(" Ver");
			}

			if (prod_version_split.length >= 1) {
				this.m_strProductName = prod_version_split[0].trim();
			}
			if (prod_version_split.length >= 2) {
				this.m_strVersion = prod_version_split[1].trim();
			}

			// ------------------- FLAG2 ---------------------------
			short flag2a = byteBufferAll.getShort(FLAG2_POS);

			this.m_operationMode = OperationMode.UNKNOWN;
			this.m_isSupportSmartphoneWebUI = false;
			this.m_isConnectAbove = false;

			// Verが65548以上の場合は動作モード特定可能
			final int specVersion = 65548;
			// Older packet versions leave the mode UNKNOWN and both flags false, since FLAG2 bits
			// are read only from this version up.
			if (discoveryPacket.getVersion() >= specVersion) {

				// ------------------- Operation mode bit --------------
				switch (flag2a & 0x0F00) {
				// The mask keeps bits 8 to 11, and any combination not listed, including one with
				// bit 11, leaves UNKNOWN. Example: flag2a 0x0360 masks to 0x0300, so ROUTER, and
				// its bits 0x0020 and 0x0040 set both flags below to true.
				case 0x0100: // bit8
					this.m_operationMode = OperationMode.BRIDGE;
					break;
				case 0x0300: // bit8, bit9
					this.m_operationMode = OperationMode.ROUTER;
					break;
				case 0x0400: // bit10
					this.m_operationMode = OperationMode.WIRELESS_BRIDGE;
					break;
				case 0x0500: // bit8, bit10
					this.m_operationMode = OperationMode.AUTO_BRIDGE;
					break;
				case 0x0700: // bit8, bit9, bit10
					this.m_operationMode = OperationMode.AUTO_ROUTER;
					break;
				default:
					break;
				}

				// ------------------- 各種フラグの抽出 -----------------
				this.m_isSupportSmartphoneWebUI = (flag2a & 0x0020) > 0;
				this.m_isConnectAbove = (flag2a & 0x0040) > 0;
			}

			// ------------------- ホワイトリスト -------------------
			/* スマートフォンでWEBUIの設定を許可するかどうかのホワイトリスト */
			// This runs after the flag bits and only ever sets the flag true. A whitelisted model
			// therefore gets smartphone WebUI whatever the packet version or bit5 says. The whole
			// product name must match, ignoring case.
			if (this.m_strProductName != null) {
				for (String s : this.AirStationArrayForWhiteList) {
					if (this.m_strProductName.equalsIgnoreCase(s)) {
						this.m_isSupportSmartphoneWebUI = true;
					}
				}
			}

		} catch (UnknownHostException e) {
			e.printStackTrace();
			// getByAddress fails only on a wrong array length; that failure is reported as
			// IOException like the other parse errors.
			throw new IOException();
		}
	}

	@Override
	public DeviceService getDeviceServiceInstance() {
		return new AirStationScanner();
	}

	/**
	 * Restores from a map such as the one getSerializedParamsMap builds; keys match ignoring case,
	 * others are ignored, and a non-numeric value makes Integer.valueOf throw
	 * NumberFormatException. The key is not among the entries and keeps 0.
	 */
	public AirStationInfo(HashMap<String, String> params) {
		super(params);

		Iterator<Map.Entry<String, String>> it = params.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry<String, String> data = it.next();
			String key = data.getKey();
			String value = data.getValue();
			if ((key != null) && (value != null)) {
				if (key.equalsIgnoreCase("operationMode")) {
					this.m_operationMode = OperationMode.valueOf(Integer.valueOf(value));
				} else if (key.equalsIgnoreCase("isEstablishedToUpperNetwork")) {
					// Any positive number counts as connected, so "1" and "2" both give true and
					// "0" gives false.
					this.m_isConnectAbove = Integer.valueOf(value) > 0 ? true : false;
				}
			}
		}
	}

	public AirStationInfo(String iPAddress, String subnetMask, String deviceName, String macAddress,
			String productName, int iFlag2a, String osVersion) {
		// Sets key 0, mode UNKNOWN and no upstream link, and takes a MacAddress from its
		// no-argument constructor.
		this.m_iKey = 0;
		this.m_operationMode = OperationMode.UNKNOWN;
		this.m_isConnectAbove = false;

		this.m_strIp = iPAddress;
		this.m_strMask = subnetMask;
		this.m_strName = deviceName;
		this.m_strProductName = productName;
		this.m_mac = new MacAddress();
	}

	/**
	 * Returns the bytes before the first zero, or all of them when there is none, decoded with the
	 * platform default charset; e.g. 'A','P',0,'x' gives "AP".
	 */
	private String readCString(byte[] bytes) {
		int i;
		for (i = 0; i < bytes.length; ++i) {
			if (bytes[i] == 0) {
				break;
			}
		}
		return new String(bytes, 0, i);
	}

	//-------------------------------------------------------------------------
	// public getter/setter:
	//-------------------------------------------------------------------------

	/**
	 * AirStationInfo用のdeviceClassNameを得る<br>
	 * 
	 * @return String
	 */
	public static String getDeviceClassName() {
		return "AP";
	}

	public boolean getIsConnectAbove() {
		return this.m_isConnectAbove;
	}

	public int getKey() {
		return this.m_iKey;
	}

	public OperationMode getOperationMode() {
		return this.m_operationMode;
	}

	/**
	 * 機器の画像のリソースIDを取得する<br>
	 * 
	 * @return int
	 */
	@Override
	public int getDeviceImageResource() {
		return 2131230875;
	}

	/**
	 * 動作モードを示す画像のリソースIDを取得する<br>
	 * 
	 * @return int
	 */
	@Override
	public int getOperationModeImageResource() {
		// Bridge and auto bridge share one image, and router and auto router share another;
		// UNKNOWN falls to the error image.
		int imageId = -1;

		switch (this.m_operationMode) {
		case BRIDGE:
		case AUTO_BRIDGE:
			imageId = R.drawable.station_type02;
			break;
		case ROUTER:
		case AUTO_ROUTER:
			imageId = R.drawable.station_type01;
			break;
		case WIRELESS_BRIDGE:
			imageId = R.drawable.station_type03;
			break;
		case UNKNOWN:
		default:
			imageId = R.drawable.station_error;
			break;
		}

		return imageId;
	}

	/**
	 * 動作モードを文字列で取得する<br>
	 * 
	 * @return int
	 */
	public int getOperationModeStringResourceId() {
		int stringId = -1;

		switch (this.m_operationMode) {
		case BRIDGE:
			stringId = R.string.operation_mode_bridge;
			break;
		case AUTO_BRIDGE:
			stringId = R.string.operation_mode_auto_bridge;
			break;
		case ROUTER:
			stringId = R.string.operation_mode_router;
			break;
		case AUTO_ROUTER:
			stringId = R.string.operation_mode_auto_router;
			break;
		case WIRELESS_BRIDGE:
			// Only the wireless bridge string varies with the upstream-connection flag.
			if (this.m_isConnectAbove == true) {
				stringId = R.string.operation_mode_wireless_bridge_connect_above;
			} else {
				stringId = R.string.operation_mode_wireless_bridge_disconnect_above;
			}
			break;
		case UNKNOWN:
			stringId = R.string.operation_mode_unknown;
			break;
		default:
			stringId = R.string.operation_mode_none;
			break;
		}

		return stringId;
	}

	@Override
	public HashMap<String, String> getSerializedParamsMap() {
		// Locking on this pairs with updateDevicePropertiesByDeviceInfo, so the map never mixes
		// fields from before and after an update.
		synchronized (this) {
			HashMap<String, String> map = super.getSerializedParamsMap();
			Integer isConnectAbove = this.m_isConnectAbove ? 1 : 0;
			// The mode is written as its numeric code, e.g. ROUTER as "3", and the flag as "1" or
			// "0", the forms the map constructor parses.
			map.put("operationMode", m_operationMode.toInteger().toString());
			map.put("isEstablishedToUpperNetwork", isConnectAbove.toString());
			return map;
		}
	}

	/**
	 * デバイスリストに機器の属性情報を更新するために使う<br>
	 * 
	 * @param info
	 *            DeviceInfo
	 */
	@Override
	public void updateDevicePropertiesByDeviceInfo(DeviceInfo info) {
		synchronized (this) {
			// The superclass copies its fields first, and info must be an AirStationInfo for the
			// cast; if a null reaches the cast, getKey throws NullPointerException, which is
			// printed, leaving key, mode and flag unchanged.
			super.updateDevicePropertiesByDeviceInfo(info);
			try {
				AirStationInfo infoTmp = (AirStationInfo) info;
				this.m_iKey = infoTmp.getKey();
				this.m_operationMode = infoTmp.getOperationMode();
				this.m_isConnectAbove = infoTmp.getIsConnectAbove();
			} catch (NullPointerException nullException) {
				nullException.printStackTrace();
			}
		}
	}

}
