/*
 * Holds one network device's identity and state (label, product name, version, name, IP, subnet
 * mask, MAC and several boolean flags) and converts it to and from a flat string map. The
 * protected map constructor reads that map, and getSerializedParamsMap writes it, with nulls as
 * empty strings and booleans as "1" or "0". getSuitableClassInstanceForSerializedParamsMap picks
 * the concrete subclass from the stored deviceClassName, which getSerializedParamsMap obtains by
 * reflectively calling the static getDeviceClassName of the runtime class. Setters, the MAC
 * comparison, serialization and the merge method lock on the instance; the plain getters do not.
 */
package jp.belviren.stationradar.device;

import android.util.Log;

import java.io.Serializable;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import jp.belviren.DrWiFi.R;
import jp.belviren.stationradar.device.airstation.AirStationInfo;
import app.log.RadarLog;

public class DeviceInfo implements Serializable {

    private static final long serialVersionUID = 2335053676986167479L;
    
    /**
     * Set by setLabel, by DeviceRegistry when it rebuilds stored devices, and by merging;
     * setRegistered(false) also drops the label and the alert flag.
     */
    protected boolean m_isRegistered = false;
    /**
     * Null means no label: the map constructor turns an empty string into null, and
     * getSerializedParamsMap writes null back as an empty string.
     */
    protected String m_strLabel = null;
    protected boolean m_isUnneededToShowUsernameAlert = false;    
    /**
     * Not part of the serialized map, so a device rebuilt from stored params starts with false
     * until setFound or a merge changes it.
     */
    protected boolean m_isFound = false;
    protected String m_strProductName = null;
    protected String m_strVersion = null;
    protected String m_strName = null;
    protected String m_strIp = null;
    protected String m_strMask = null;
    /**
     * The only value isSameDeviceAs compares; null when the map had no macAddress key or an empty
     * value.
     */
    protected MacAddress m_mac = null;
    protected boolean m_isSupportSmartphoneWebUI = false;
    protected boolean m_isFlagEnabledDhcp = false;
    protected boolean m_isFlagUsedDhcp = false;
    protected boolean m_isSupportHelper = false;
    
    //-----LABEL_MAX_LENGTH-----------------------------------------------------------------------------
    public static final int LABEL_MAX_LENGTH = 32;
    //-----END: LABEL_MAX_LENGTH-------------------------------------------------------------------------
    
    
//-----CONSTRUCTOR------------------------------------------------------------------------------
    public DeviceInfo () {
        super();
    }
    /**
     * Builds a device from a map in the format getSerializedParamsMap produces. Keys match
     * case-insensitively, unknown keys and entries with a null key or value are skipped, and empty
     * text values become null. The deviceClassName key is not read here, only by the factory
     * method below.
     */
    protected DeviceInfo (HashMap<String,String> params) {
        for ( Map.Entry<String, String> param : params.entrySet() ) {
            String key = param.getKey();
            String value = param.getValue();
            if ( key == null || value == null ) {
                continue;
            }
            if ( key.equalsIgnoreCase("label") ) {
                if ( value.length() <= 0 ) {
                    value = null;
                }
                m_strLabel = value;
            } else if ( key.equalsIgnoreCase("productName") ) {
                if ( value.length() <= 0 ) {
                    value = null;
                }
                m_strProductName = value;
            } else if ( key.equalsIgnoreCase("version") ) {
                if ( value.length() <= 0 ) {
                    value = null;
                }
                m_strVersion = value;
            } else if ( key.equalsIgnoreCase("name") ) {
                if ( value.length() <= 0 ) {
                    value = null;
                }
                m_strName = value;
            } else if ( key.equalsIgnoreCase("ipAddress") ) {
                if ( value.length() <= 0 ) {
                    value = null;
                }
                m_strIp = value;
            } else if ( key.equalsIgnoreCase("subnetMask") ) {
                if ( value.length() <= 0 ) {
                    value = null;
                }
                m_strMask = value;
            } else if ( key.equalsIgnoreCase("macAddress") ) {                  
                // An empty value gives a null MacAddress, whereas a text that is neither six
                // separated parts nor twelve characters gives a MacAddress whose bytes are null.
                m_mac = (value.length() > 0) ? new MacAddress(value) : null;
            } else if ( key.equalsIgnoreCase("smartphoneWebUISupport") ) {
                // Flag values parse as integers, so "1" or "2" give true and "0" or "-1" give
                // false; an empty or non-numeric value throws NumberFormatException out of the
                // constructor.
                m_isSupportSmartphoneWebUI = (Integer.valueOf(value) > 0);
            } else if ( key.equalsIgnoreCase("isFlagEnabledDhcp") ) {
                m_isFlagEnabledDhcp = (Integer.valueOf(value) > 0);
            } else if ( key.equalsIgnoreCase("isFlagUsedDhcp") ) {
                m_isFlagUsedDhcp = (Integer.valueOf(value) > 0);
            } else if ( key.equalsIgnoreCase("unneededToShowUsernameAlert") ) {
                m_isUnneededToShowUsernameAlert = (Integer.valueOf(value) > 0);
            } else if ( key.equalsIgnoreCase("isSupportHelper") ) {
                m_isSupportHelper = (Integer.valueOf(value) > 0);
            }
        }
    }
//-----END:CONSTRUCTOR--------------------------------------------------------------------------
    //-----isFound-----------------------------------------------------------------------------
    public boolean isFound () {
        return m_isFound;
    }
    
    public void setFound (boolean isFound) {
        synchronized(this) {
            m_isFound = isFound;
        }
    }
    //-----END: isFound----------------------------------------------------------------------------

    //-----isRegistered---------------------------------------------------------------------------
    public boolean isRegistered () {
        return m_isRegistered;
    }

    /**
     * Unregistering also clears the label and resets the username-alert flag, so a later
     * registration starts without them; registering leaves both untouched.
     */
    public void setRegistered (boolean isRegistered) {
        synchronized(this) {
            m_isRegistered = isRegistered;
            if ( m_isRegistered != true ) {
                m_strLabel = null;
                m_isUnneededToShowUsernameAlert = false;
            }
        }
    }
    //-----END: isRegistered----------------------------------------------------------------------

    //-----ProductName----------------------------------------------------------------------------
    public String getProductName () {
        return m_strProductName;
    }

    //-----END: ProductName------------------------------------------------------------------------

    //-----Name-----------------------------------------------------------------------------------
    public String getName () {
        return m_strName;
    }

    //-----END: Name-------------------------------------------------------------------------------


    //-----Version---------------------------------------------------------------------------------
    public String getVersion () {
        return m_strVersion;
    }

    //-----END: Version-----------------------------------------------------------------------------

    //-----Label----------------------------------------------------------------------------------
    public String getLabel () {
        return m_strLabel;
    }

    /**
     * Any label, even null, marks the device registered.
     */
    public void setLabel (String strLabel) {
        synchronized(this) {
            m_isRegistered = true;
            m_strLabel = strLabel;
        }
    }
    //-----END: Label------------------------------------------------------------------------------
    
    //-----m_isUnneededToShowUsernameAlert----------------------------------------------------------------------------------
    public boolean getIsUnneededToShowUsernameAlert () {
        return m_isUnneededToShowUsernameAlert;
    }
    
    /**
     * The argument is stored as is: true means the username alert is not needed.
     */
    public void setUnneededToShowUsernameAlert (boolean isShowUsernameAlert) {
        synchronized(this) {
            m_isUnneededToShowUsernameAlert = isShowUsernameAlert;
        }
    }
    //-----END: m_isUnneededToShowUsernameAlert----------------------------------------------------------------------------

    //-----IP Address-----------------------------------------------------------------------------
    public String getIpAddress () {
        return m_strIp;
    }

    //-----END: IP Address-------------------------------------------------------------------------

    //-----Subnet Mask----------------------------------------------------------------------------
    public String getSubnetMask () {
        return m_strMask;
    }
    
    //-----END: Subnet Mask------------------------------------------------------------------------

    //-----MAC Address----------------------------------------------------------------------------
    public MacAddress getMacAddress () {
        return m_mac;
    }

    /**
     * Compares devices by MAC only. When this device has no MacAddress or its bytes are null, it
     * matches a null device, a device without a MacAddress, or one whose bytes are null, and
     * nothing else. With usable bytes it defers to MacAddress.equals below.
     */
    public boolean isSameDeviceAs (DeviceInfo device) {
        synchronized(this) {
            if ( m_mac == null || m_mac.getMacAddressBytes() == null ) {
                if ( device == null ) {
                    return true;
                } else {
                    MacAddress deviceMac = device.getMacAddress();
                    if ( deviceMac == null ) {
                        return true;
                    } else if ( deviceMac.getMacAddressBytes() == null ) {
                        return true;
                    }
                }
                return false;
            }
            // Resolves to the MacAddress overload of equals, which compares the bytes with
            // Arrays.equals and dereferences its argument, so on this path both device and its
            // MacAddress must be non-null.
            return  m_mac.equals(device.getMacAddress());
        }
    }

    //-----END: MAC Address------------------------------------------------------------------------

    //-----is Support WebUI for Smartphone Status--------------------------------------------------
    public boolean getIsSupportSmartphoneWebUI () {
        return m_isSupportSmartphoneWebUI;
    }

    //-----END: Support WebUI for Smartphone Status------------------------------------------------
    
    //-----handler for DHCP enable/disable status--------------------------------------------------
    public boolean getIsDhcpAvailable () {
        return m_isFlagEnabledDhcp;
    }

    public boolean getIsDhcpUsing () {
        return m_isFlagUsedDhcp;
    }

    public int getOperationModeImageResource () {
        return R.drawable.all_ic_setting_wifi_on;
    }
    //-----END: handler for DHCP enable/disable status---------------------------------------------
    
    //-----deviceClassName for Serialization-------------------------------------------------------------
    public static String getDeviceClassName() {
        // Returns null here; getSerializedParamsMap looks this method up on the runtime class, so
        // a subclass declaring its own static version supplies its name instead.
        return null;
    }
        
    public DeviceService getDeviceServiceInstance() {
        return null;
    }
    //-----END: deviceClassName for Serialization-------------------------------------------------------------

  //-----get Params Map for Serialization-----------------------------------------------------------------
    public HashMap<String,String> getSerializedParamsMap() {
        // Snapshot taken under the instance lock. Nulls become "" and booleans become "1" or "0",
        // which the map constructor reads back as null, true or false; for example, a device with
        // no label and DHCP enabled yields label="" and isFlagEnabledDhcp="1".
        synchronized(this) {
            HashMap<String,String> params = new HashMap<String, String>();
            String deviceClassName = null;
            try{
                // getMethod finds the public static method visible on the runtime class, so a
                // subclass's own static getDeviceClassName hides this one, and invoke(null) works
                // because the method is static. Any reflection failure is printed and leaves the
                // name null, stored as an empty string.
                Method methodGetDeviceClassName = this.getClass().getMethod("getDeviceClassName");
                Object classNameValue = methodGetDeviceClassName.invoke(null);
                if ( classNameValue instanceof String ) {
                    deviceClassName = (String)classNameValue;
                }
            }catch(Exception e){
                e.printStackTrace();
            }
            String strMac = null;
            if (m_mac != null ) {
                // getMacAddressString returns null when the bytes are null, so such a MAC is
                // stored as an empty string too.
                strMac = m_mac.getMacAddressString();
            }
            Integer smartphoneWebUISupportFlag = (m_isSupportSmartphoneWebUI) ? 1 : 0;
            Integer isFlagEnabledDhcpFlag = (m_isFlagEnabledDhcp) ? 1 : 0;
            Integer isFlagUsedDhcpFlag = (m_isFlagUsedDhcp) ? 1 : 0;
            Integer isUnneededToShowUsernameAlertFlag = (m_isUnneededToShowUsernameAlert) ? 1 : 0;

            
            params.put("deviceClassName", (deviceClassName == null) ? "" : deviceClassName);
            params.put("label", (m_strLabel == null) ? "" : m_strLabel);
            params.put("ipAddress", (m_strIp == null) ? "" : m_strIp);
            params.put("subnetMask", (m_strMask == null) ? "" : m_strMask);
            params.put("macAddress", (strMac == null) ? "" : strMac);
            params.put("name", (m_strName == null) ? "" : m_strName);
            params.put("productName", (m_strProductName == null) ? "" : m_strProductName);
            params.put("version", (m_strVersion == null) ? "" : m_strVersion);
            params.put("smartphoneWebUISupport", smartphoneWebUISupportFlag.toString());
            params.put("isFlagEnabledDhcp", isFlagEnabledDhcpFlag.toString());
            params.put("isFlagUsedDhcp", isFlagUsedDhcpFlag.toString());
            params.put("unneededToShowUsernameAlert", isUnneededToShowUsernameAlertFlag.toString());
            
          return params;
        }
    }
  //-----END: get Params Map for Serialization-----------------------------------------------------------------
    
  //-----suitable Instance of Concrete Class by Params-----------------------------------------------------------------
    public static DeviceInfo getSuitableClassInstanceForSerializedParamsMap(HashMap<String,String> params) {
        // Scans for the deviceClassName key, ignoring case, and builds an AirStationInfo only when
        // the value equals AirStationInfo's class name, again ignoring case. Any other or missing
        // name returns null, which DeviceRegistry checks before adding a device.
        RadarLog.logWithCaller(Log.DEBUG, params.toString());

        for ( Map.Entry<String,String> param : params.entrySet() ) {
            if ( param.getKey().equalsIgnoreCase("deviceClassName")) {
                if ( param.getValue().toString().equalsIgnoreCase(AirStationInfo.getDeviceClassName()) ) {
                    return new AirStationInfo(params);
                }
            }
        }
        return null;
    }
  //-----END: suitable Instance of Concrete Class by Params-----------------------------------------------------------------

  //-----Extension-----------------------------------------------------------------
    public int getDeviceImageResource() {
        return 0;
    }    

    /**
     * Merges another reading of the same device into this one under this instance's lock.
     * Registration and the username-alert flag are OR-ed, so a registered entry stays registered.
     * Every other field except the label is overwritten, nulls included, and the MacAddress object
     * is shared by reference. With a null deviceInfo, the first getter that is reached throws; the
     * exception is caught and printed, and no value has changed by then.
     */
    public void updateDevicePropertiesByDeviceInfo (DeviceInfo deviceInfo) {
        synchronized(this) {
            try {
                m_isRegistered = (m_isRegistered || deviceInfo.isRegistered());
                m_isUnneededToShowUsernameAlert =
                                (m_isUnneededToShowUsernameAlert || deviceInfo.getIsUnneededToShowUsernameAlert());
                m_isFound = deviceInfo.isFound();
                m_strIp = deviceInfo.getIpAddress();
                m_strMask = deviceInfo.getSubnetMask();
                m_mac = deviceInfo.getMacAddress();
                m_strName = deviceInfo.getName();
                m_strProductName = deviceInfo.getProductName();
                m_strVersion = deviceInfo.getVersion();
                m_isSupportSmartphoneWebUI = deviceInfo.getIsSupportSmartphoneWebUI();
                m_isFlagEnabledDhcp = deviceInfo.getIsDhcpAvailable();
                m_isFlagUsedDhcp = deviceInfo.getIsDhcpUsing();
                m_isSupportHelper = deviceInfo.getIsSupportHelper();
            }
            catch(NullPointerException e) {
                e.printStackTrace();
            }
        }
    }
    public boolean getIsSupportHelper(){
        return m_isSupportHelper;
    }

    public void setIsSupportHelper(boolean enableFlag){
        m_isSupportHelper = enableFlag;
    }

  //-----END: Extension-----------------------------------------------------------------
}
