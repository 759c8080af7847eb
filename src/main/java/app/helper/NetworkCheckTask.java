/*
 * Classifies, in the background, the network the phone is on into one of the STATUS codes, using
 * the selected device's operation mode, the Wi-Fi DHCP addresses and which registry device, if
 * any, is the gateway. The caller passes the device and the device registry as the two execute
 * parameters, and the listener given to the constructor must also be a Context. onPostExecute
 * hands the code to notifyListener, which forwards it together with productName.
 */
package app.helper;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.EventListener;
import java.util.List;

import jp.belviren.stationradar.R;
import jp.belviren.stationradar.device.DeviceInfo;
import jp.belviren.stationradar.device.DeviceRegistry;
import jp.belviren.stationradar.device.airstation.AirStationInfo;
import jp.belviren.stationradar.device.airstation.AirStationInfo.OperationMode;

/**
 *  Asynchronous task that checks the network the terminal is connected to.
 *
 */
public class NetworkCheckTask extends AsyncTask<Object, Void, Integer> {

    DeviceInfo device = null;
    DeviceRegistry deviceList = null;

    private Context context = null;
    private Object productName = null;
    private ResultListener listener;

    // Supported results.
    public static final int STATUS_PRIVATE_NETWORK = 910;
    public static final int STATUS_LENGACY_NETWORK = 960;
    public static final int STATUS_KNOWN_ROUTER_HELPER_NOT_SUPPORTED = 920;
    public static final int STATUS_KNOWN_ROUTER_CANNOT_DETECT = 930;
    public static final int STATUS_OTHER_ROUTER = 940;
    public static final int STATUS_LINK_LOCAL_NETWORK = 950;


    /**
     * Interface to be used to notify asynchronous task has finished.
     */
    public interface ResultListener extends EventListener {
        public void onResult(int resultCode, Object param);
    }

    /**
     * @param listener result listener, also used as the context
     */
    public NetworkCheckTask(ResultListener listener){
        this.listener = listener;
        this.context = (Context) listener;
    }

    /**
     *
     *  Task executed on background thread.
     */
    @Override
    public Integer doInBackground(Object ... params) {
        // -1 is returned when fewer than two parameters are given.
        int result = -1;

        if( params != null && params.length > 1 ){
            device = (DeviceInfo)params[0];
            deviceList = (DeviceRegistry)params[1];

            try {
                // If the configured host string resolves to an address outside the private ranges,
                // the task returns 0 without further checks; a lookup failure instead falls
                // through to them.
                InetAddress checkHostAddress = InetAddress.getByName(context.getString(R.string.helper_mode_address_list));

                if( checkHostAddress.isSiteLocalAddress() == false )
                    return 0;
            } catch (UnknownHostException e) {
                e.printStackTrace();
            }

            // The device is cast without a check, so params[0] must be of this router-info
            // subtype.
            final AirStationInfo asinfo = (AirStationInfo) device;
            final OperationMode opemode = asinfo.getOperationMode();

            // A device in either router mode is taken to be the network's router, with no DHCP
            // checks.
            if( opemode == OperationMode.ROUTER || opemode == OperationMode.AUTO_ROUTER ){
                result = STATUS_PRIVATE_NETWORK;
            }
            else{
                final WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
                final DhcpInfo info = wm.getDhcpInfo();

                // A missing DHCP record and each of the three checks below end in
                // STATUS_LENGACY_NETWORK; only a gateway that shares the phone's subnet and also
                // serves as its first DNS goes on to the registry lookup.
                if (info == null) {
                    result = STATUS_LENGACY_NETWORK;
                }
                else {
                    //ゲートウェイのサブネットが自端末と同じか
                    if( false == sameSubnet(info.gateway,info.ipAddress,info.netmask) ){
                        result = STATUS_LENGACY_NETWORK;
                    }
                    //DNSのサブネットが自端末と同じか
                    else if( false == sameSubnet(info.dns1,info.ipAddress,info.netmask) ){
                        result = STATUS_LENGACY_NETWORK;
                    }
                    //DNS1がゲートウェイと同じか
                    else if( info.gateway != info.dns1 ){
                        result = STATUS_LENGACY_NETWORK;
                    }
                    else{
                        final WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
                        final DhcpInfo dhcpInfo = wifiManager.getDhcpInfo();

                        if (dhcpInfo == null) {
                            result = STATUS_LENGACY_NETWORK;
                        } else {
                            // Gateway IP address
                            final String gateway = intToIp(dhcpInfo.gateway);

                            // The first registry device whose IP matches the gateway, ignoring
                            // case, decides the result; the loop stops there.
                            final List<DeviceInfo> devices = deviceList.getDevices();
                            DeviceInfo devi;
                            AirStationInfo asi = null;

                            for (int i = 0; i < devices.size(); ++i) {
                                devi = devices.get(i);

                                if (devi.getIpAddress().equalsIgnoreCase(gateway)) {
                                    asi = (AirStationInfo) devi;

                                    final OperationMode mode = asi.getOperationMode();

                                    if (mode == OperationMode.AUTO_ROUTER || mode == OperationMode.ROUTER){
                                        if (devi.getIsSupportHelper()){
                                            // The gateway is a known router supported by the helper.
                                            result = STATUS_PRIVATE_NETWORK;
                                        }
                                        else{
                                            // The gateway is a known router not supported by the helper.
                                            productName = devi.getProductName();
                                            result = STATUS_KNOWN_ROUTER_HELPER_NOT_SUPPORTED;
                                        }
                                    }
                                    else{
                                        // The gateway device is not in router mode.
                                        result = STATUS_KNOWN_ROUTER_CANNOT_DETECT;
                                    }
                                    break ;
                                }
                            }

                            // With no matching device, a phone address outside the IPv4 link-local
                            // range counts as an unknown router, and one inside it as a link-local
                            // network.
                            if (asi == null) {
                                // DhcpInfo holds addresses in little-endian byte order.
                                final int ipAddress = dhcpInfo.ipAddress;
                                // The four bytes are taken lowest first, so the address is rebuilt
                                // in network order for InetAddress.
                                final byte[] buIP = {(byte) (ipAddress & 0xFF), (byte) ((ipAddress >> 8) & 0xFF), (byte) ((ipAddress >> 16) & 0xFF), (byte) ((ipAddress >> 24) & 0xFF)};

                                try {
                                    final InetAddress  iaIP = InetAddress.getByAddress(buIP);

                                    if (iaIP.isLinkLocalAddress() == false ){
                                        result = STATUS_OTHER_ROUTER;
                                    }
                                    else{
                                        result = STATUS_LINK_LOCAL_NETWORK;
                                    }
                                } catch (UnknownHostException e) {
                                    e.printStackTrace();
                                    result = STATUS_LENGACY_NETWORK;
                                }
                            }
                        }
                    }
                }
            }
        }

        return Integer.valueOf(result);
    }

    /**
     * DhcpInfo ints hold the first octet in the lowest byte, so that byte goes first: an int whose
     * bytes from lowest to highest are a, b, c, d becomes "a.b.c.d". The null branch exists only
     * for the checked exception, since a four-byte array is always accepted.
     */
    public String intToIp(int ip) {
        byte[] buff = new byte[4];
        buff[3] =  (byte) ((ip >> 24) & 0xFF);
        buff[2] =  (byte) ((ip >> 16) & 0xFF);
        buff[1] =  (byte) ((ip >>  8) & 0xFF);
        buff[0] =  (byte) ((ip >>  0) & 0xFF);
        try {
            return InetAddress.getByAddress(buff).getHostAddress();
        } catch (UnknownHostException e) {
            e.printStackTrace();
            return null;
        }
    }

    //サブネットが一致するか否かのチェック
    public boolean sameSubnet(int ipA,int ipB,int subnet){
        return ((ipA & subnet) == (ipB & subnet));
    }

    /**
     * productName stays null for every result except STATUS_KNOWN_ROUTER_HELPER_NOT_SUPPORTED.
     */
    public void notifyListener(Integer result){
        super.onPostExecute(result);

        if( listener != null )
            listener.onResult(result.intValue(), productName);
    }

    /**
     *
     * Executed on UI thread when the background task is done.
     */
    @Override
    public void onPostExecute(Integer result){

        notifyListener(result);
    }

    /**
     *
     * Executed on UI thread just before starting the task.
     */
    @Override
    protected void onPreExecute(){
    }
}
