/*
 * Plain JUnit tests of MacAddress parsing and equality, and of the round trip between
 * AirStationInfo and its string map through
 * `DeviceInfo.getSuitableClassInstanceForSerializedParamsMap`.
 */
package jp.belviren.stationradar.device;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.HashMap;

import org.junit.Test;

import app.discovery.DiscoveryPacket;
import jp.belviren.stationradar.device.airstation.AirStationInfo;
import jp.belviren.stationradar.device.airstation.AirStationInfo.OperationMode;
import standin.RouterStandIn;

/** MAC parsing and the string maps routers are saved as. */
public class DeviceRecordsTest {

    @Test
    public void macAcceptsColonsDashesOrTwelveHexDigitsAndRejectsShortInput() {
        // Mixed-case hex is accepted; the string form comes back upper case with colons.
        MacAddress colons = new MacAddress("02:1a:FF:00:9b:7C");
        assertArrayEquals(new byte[] {0x02, 0x1A, (byte) 0xFF, 0x00, (byte) 0x9B, 0x7C}, colons.getMacAddressBytes());
        assertEquals("02:1A:FF:00:9B:7C", colons.getMacAddressString());
        assertTrue(colons.equals(new MacAddress("02-1A-ff-00-9B-7c")));
        assertTrue(colons.equals(new MacAddress("021AFF009B7C")));
        // One differing last digit makes the addresses unequal.
        assertFalse(colons.equals(new MacAddress("021AFF009B7D")));

        // Five octets leave the address unset, so it has no bytes.
        MacAddress unset = new MacAddress("02:1A:FF:00:9B");
        assertNull(unset.getMacAddressBytes());
        assertNull(new MacAddress("021AFF009B").getMacAddressBytes());
        // A five-byte array is likewise left unset.
        assertNull(new MacAddress(new byte[5]).getMacAddressBytes());
        assertFalse(colons.equals(unset));
        assertFalse(unset.equals(colons));
        // Two unset addresses are equal, but an unset address never equals a set one, in either
        // direction.
        assertTrue(unset.equals(new MacAddress()));
    }

    @Test
    public void routerMapRoundTripKeepsEveryFieldAndNeedsTheRouterClass() throws Exception {
        AirStationInfo router = new AirStationInfo(DiscoveryPacket.fromBytes(new RouterStandIn(
                "--mac", "02:00:00:00:00:0A", "--name", "Office", "--mode", "7", "--version", "2.30").reply()));
        router.setLabel("Living room");
        HashMap<String, String> map = router.getSerializedParamsMap();

        DeviceInfo back = DeviceInfo.getSuitableClassInstanceForSerializedParamsMap(map);
        assertEquals(OperationMode.AUTO_ROUTER, ((AirStationInfo) back).getOperationMode());
        assertEquals("Living room", back.getLabel());
        // The reply's smartphone web UI bit is set by default, and the flag survives the round
        // trip.
        assertTrue(back.getIsSupportSmartphoneWebUI());
        // Equal maps show that every saved field, including the label set above, is written back
        // the same way.
        assertEquals(map, back.getSerializedParamsMap());

        // Unset texts are saved as "" and read back as unset.
        DeviceInfo bare = DeviceInfo.getSuitableClassInstanceForSerializedParamsMap(
                new AirStationInfo("127.0.0.1", "255.0.0.0", "AP", null, null, 0, null).getSerializedParamsMap());
        assertNull(bare.getProductName());
        assertNull(bare.getMacAddress());
        assertEquals("127.0.0.1", bare.getIpAddress());

        map.put("deviceClassName", "OTHER");
        // A class name the factory does not know gives null.
        assertNull(DeviceInfo.getSuitableClassInstanceForSerializedParamsMap(map));
    }
}
