/*
 * Holds the account data and device page paths for one helper and converts them to and from a flat
 * String map used for storage. getSerializedParamsMap writes each field under a fixed key, with
 * null written as "". The map constructor reads the keys back ignoring case and turns "" into
 * null. getSuitableClassInstanceForSerializedParamsMap builds an instance only when the map is
 * tagged with getHelperClassName. isSameDeviceAs identifies helpers by MAC, and
 * updateHelperPropertiesByHelperInfo copies another instance's values into this one.
 * Serialization, comparison and update all lock on the instance.
 */
package jp.belviren.DrWiFi.device;

import android.util.Log;

import java.io.Serializable;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import app.log.RadarLog;
import jp.belviren.stationradar.device.MacAddress;

public class HelperInfo implements Serializable
{
    private static final long serialVersionUID = 2331053646986117479L;
    
	public static final String SERIALIZATION_KEY_ISACCOUNTREGISTERED = "isAccountRegistered";
	public static final String SERIALIZATION_KEY_USERNAME = "username";
	public static final String SERIALIZATION_KEY_PASSWORD = "password";
	public static final String SERIALIZATION_KEY_MACADDRESS = "macAddress";
	public static final String SERIALIZATION_KEY_DEVICECLASSNAME = "deviceClassName";
	public static final int LABEL_MAX_LENGTH = 64;
    
    /**
     * Decides whether HelperInfoStore.persistHelpers writes this helper to storage.
     */
    protected boolean m_isAccountRegistered = false;
    
    /**
     * These text fields start as "", but the map constructor and
     * updateHelperPropertiesByHelperInfo can set them to null, so their getters may return either
     * value.
     */
    protected String m_username = "";
    protected String m_password = "";
    
    /**
     * The helper's identity: isSameDeviceAs compares by it, and HelperInfoStore puts its string
     * into every storage key.
     */
    protected MacAddress m_mac = null;
    
    protected String m_helperVersion = "";
    
    protected String m_deviceHomePage = "";
    protected String m_deviceLoginPage = "";
    
    protected String m_deviceLoginSuccessPage = "";
    protected String m_deviceLoginFailurePage = "";
    protected String m_deviceLogoutCommand = "";
    protected String m_deviceRebootPage = "";
    
    protected String m_deviceStatusPage = "";
    protected String m_wirelessSettingsChannelPage = "";
    protected String m_wanConnectAutoPage = "";
    protected String m_wanSettingsHikaritvPage = "";

    
    /*
    コンストラクタ
    */
    public HelperInfo()
    {
    	super();
    	return;
    }
    
    /**
     * Keys are matched ignoring case. Unknown keys, deviceClassName included, are ignored, and
     * entries with a null key or value are skipped. Fields whose key is absent keep their
     * defaults.
     */
    protected HelperInfo(HashMap<String,String> serializedParamHashMap)
    {
    	Iterator<Map.Entry<String, String>> iter = serializedParamHashMap.entrySet().iterator();
    	while(iter.hasNext()){
    		Map.Entry<String, String> entry = iter.next();
    		String key = entry.getKey();
    		String value = entry.getValue();
    		if((key != null) && (value != null)){
    			if(key.equalsIgnoreCase(SERIALIZATION_KEY_ISACCOUNTREGISTERED)){
    				// "1" gives true, while "0" or a negative number gives false. A value that is
    				// not an integer throws NumberFormatException out of the constructor.
    				this.m_isAccountRegistered = Integer.valueOf(value) > 0;
    			}else if(key.equalsIgnoreCase(SERIALIZATION_KEY_USERNAME)){
    				// An empty value becomes null, the reverse of getSerializedParamsMap writing
    				// null as "". A null field therefore survives a round trip as null, and ""
    				// comes back as null too.
    				this.m_username = value.length()>0 ? value : null;
    			}else if(key.equalsIgnoreCase(SERIALIZATION_KEY_PASSWORD)){
    				this.m_password = value.length()>0 ? value : null;
    			}else if(key.equalsIgnoreCase(SERIALIZATION_KEY_MACADDRESS)){
    				this.m_mac = value.length()>0 ? new MacAddress(value) : null;
    			}else if(key.equalsIgnoreCase("HELPER_VERSION")){
    				this.m_helperVersion = value.length()>0 ? value : null;
    			}else if(key.equalsIgnoreCase("DEVICE_HOME_PAGE")){
    				this.m_deviceHomePage = value.length()>0 ? value : null;
    			}else if(key.equalsIgnoreCase("DEVICE_LOGIN_PAGE")){
    				this.m_deviceLoginPage = value.length()>0 ? value : null;
    			}else if(key.equalsIgnoreCase("DEVICE_LOGIN_SUCCESS_PAGE")){
    				this.m_deviceLoginSuccessPage = value.length()>0 ? value : null;
    			}else if(key.equalsIgnoreCase("DEVICE_LOGIN_FAILURE_PAGE")){
    				this.m_deviceLoginFailurePage = value.length()>0 ? value : null;
    			}else if(key.equalsIgnoreCase("DEVICE_LOGOUT_COMMAND")){
    				this.m_deviceLogoutCommand = value.length()>0 ? value : null;
    			}else if(key.equalsIgnoreCase("DEVICE_REBOOT_PAGE")){
    				this.m_deviceRebootPage = value.length()>0 ? value : null;
    			}else if(key.equalsIgnoreCase("DEVICE_STATUS_PAGE")){
    				this.m_deviceStatusPage = value.length()>0 ? value : null;
    			}else if(key.equalsIgnoreCase("WIRELESS_SETTINGS_CHANNEL_PAGE")){
    				this.m_wirelessSettingsChannelPage = value.length()>0 ? value : null;
    			}else if(key.equalsIgnoreCase("WAN_CONNECT_AUTO_PAGE")){
    				this.m_wanConnectAutoPage = value.length()>0 ? value : null;
    			}else if(key.equalsIgnoreCase("WAN_SETTINGS_HIKARITV_PAGE")){
    				this.m_wanSettingsHikaritvPage = value.length()>0 ? value : null;
    			}
    		}
    	}
    	return;
    }
    
    /**
     * The tag written as deviceClassName. getSerializedParamsMap finds it by reflection on the
     * runtime class, so a subclass declaring its own static method of this name would have that
     * one used instead.
     */
    public static String getHelperClassName(){
    	return "AP";
    }
    
    /**
     * Returns a new HelperInfo only if some entry has the key deviceClassName and the value "AP",
     * both compared ignoring case. Otherwise it returns null, as it does for a map saved with an
     * empty class name.
     */
    public static HelperInfo getSuitableClassInstanceForSerializedParamsMap(HashMap<String, String> serializedParamsMap){

    	RadarLog.logWithCaller(Log.DEBUG, serializedParamsMap.toString());
    	Iterator<Map.Entry<String, String>> iter = serializedParamsMap.entrySet().iterator();
    	while(iter.hasNext()){
    		Map.Entry<String, String> entry = iter.next();
    		if(entry.getKey().equalsIgnoreCase(SERIALIZATION_KEY_DEVICECLASSNAME) &&
    				entry.getValue().toString().equalsIgnoreCase(getHelperClassName())){
    			return new HelperInfo(serializedParamsMap);
    		}
    	}
        
    	return null;
    }
    
    public String getDeviceHomePage()
    {
        return this.m_deviceHomePage;
    }
    
    public String getDeviceLoginFailurePage()
    {
        return this.m_deviceLoginFailurePage;
    }
    
    public String getDeviceLoginPage()
    {
        return this.m_deviceLoginPage;
    }
    
    public String getDeviceLoginSuccessPage()
    {
        return this.m_deviceLoginSuccessPage;
    }
    
    public String getDeviceLogoutCommand()
    {
        return this.m_deviceLogoutCommand;
    }
    
    public String getDeviceRebootPage()
    {
        return this.m_deviceRebootPage;
    }
    
    public String getDeviceStatusPage()
    {
        return this.m_deviceStatusPage;
    }

    public String getHelperVersion()
    {
        return this.m_helperVersion;
    }
    
    public MacAddress getMacAddress()
    {
        return this.m_mac;
    }
    
    public String getPassword()
    {
        return this.m_password;
    }
    
    /**
     * Builds a new map with all 16 keys on each call, and null fields become "", so no value in it
     * is null. Locking on this keeps the read consistent with updateHelperPropertiesByHelperInfo.
     */
    public HashMap<String, String> getSerializedParamsMap(){
    	synchronized (this) {
    		HashMap<String, String> returner = new HashMap<String, String>();

    		String className = null;
    		try{
    			// invoke gets a null target because the method is static. Any reflection failure
    			// leaves className null, which is written as "" and then fails the "AP" match when
    			// the map is read back.
    			Method classNameMethod = this.getClass().getMethod("getHelperClassName", new Class[]{});
    			Object obj = classNameMethod.invoke(null, new Object[]{});
    			className = obj instanceof String ?
    					(String)obj :
    						null;
    		}catch (Exception e) {
    			e.printStackTrace();
    		}

    		String addressStr = this.m_mac != null ? this.m_mac.getMacAddressString() : null;

    		// Stored as "1" or "0" so that the map constructor's Integer.valueOf(value) > 0 reads
    		// it back correctly.
    		int isAccountRegisteredInt = this.m_isAccountRegistered ? 1 : 0;

    		returner.put(SERIALIZATION_KEY_DEVICECLASSNAME,	className != null ? className : "");
    		returner.put(SERIALIZATION_KEY_ISACCOUNTREGISTERED, Integer.toString(isAccountRegisteredInt));
    		returner.put(SERIALIZATION_KEY_USERNAME,
    				this.m_username != null ? this.m_username : "");
    		returner.put(SERIALIZATION_KEY_PASSWORD,
    				this.m_password != null ? this.m_password : "");
    		returner.put(SERIALIZATION_KEY_MACADDRESS,
    				addressStr != null ? addressStr : "");
    		returner.put("HELPER_VERSION",
    				this.m_helperVersion != null ? this.m_helperVersion : "");
    		returner.put("DEVICE_HOME_PAGE",
    				this.m_deviceHomePage != null ? this.m_deviceHomePage : "");
    		returner.put("DEVICE_LOGIN_PAGE",
    				this.m_deviceLoginPage != null ? this.m_deviceLoginPage : "");
    		returner.put("DEVICE_LOGIN_SUCCESS_PAGE",
    				this.m_deviceLoginSuccessPage != null ? this.m_deviceLoginSuccessPage : "");
    		returner.put("DEVICE_LOGIN_FAILURE_PAGE",
    				this.m_deviceLoginFailurePage != null ? this.m_deviceLoginFailurePage : "");
    		returner.put("DEVICE_LOGOUT_COMMAND",
    				this.m_deviceLogoutCommand != null ? this.m_deviceLogoutCommand : "");
    		returner.put("DEVICE_REBOOT_PAGE",
    				this.m_deviceRebootPage != null ? this.m_deviceRebootPage : "");
    		returner.put("DEVICE_STATUS_PAGE",
    				this.m_deviceStatusPage != null ? this.m_deviceStatusPage : "");
    		returner.put("WIRELESS_SETTINGS_CHANNEL_PAGE",
    				this.m_wirelessSettingsChannelPage != null ? this.m_wirelessSettingsChannelPage : "");
    		returner.put("WAN_CONNECT_AUTO_PAGE",
    				this.m_wanConnectAutoPage != null ? this.m_wanConnectAutoPage : "");
    		returner.put("WAN_SETTINGS_HIKARITV_PAGE",
    				this.m_wanSettingsHikaritvPage != null ? this.m_wanSettingsHikaritvPage : "");

    		return returner;
		}
    }
    
    public String getUserName()
    {
        return this.m_username;
    }
    
    public String getWanConnectAutoPage(){
        return this.m_wanConnectAutoPage;
    }
    
    public String getWirelessSettingsChannelPage(){
        return this.m_wirelessSettingsChannelPage;
    }
    
    public boolean isAccountRegistered(){
    	return this.m_isAccountRegistered;
    }
    
    /*
    このデバイスが与えられたパラメータのデバイスと同一であるかをMACアドレスから判定します。
    @param　呼び出し先オブジェクトと比較したい他のオブジェクトを指定します。
    @return 呼び出し先オブジェクトが持つMACアドレスがnullである場合、比較先オブジェクトまたはそのMACアドレスもnullならtrue、そうでなければfalse
    呼び出し先オブジェクトが持つMACアドレスがnullでない場合、比較先オブジェクトが同じMACアドレスを持っていればtrue、そうでなければfalse
    */
    public boolean isSameDeviceAs(HelperInfo preserved){
    	// In HelperInfoStore.addOrUpdateHelper this means a helper without a MAC matches the first
    	// stored helper that also lacks one, while a helper with a MAC matches only a helper with
    	// an equal MAC.
    	synchronized (this) {
    		boolean returner = (this.m_mac != null) && (this.m_mac.getMacAddressBytes() != null) ?
    				this.m_mac.equals(preserved.getMacAddress()) :
    				(preserved == null ? true :
    					((preserved.getMacAddress() == null) || (preserved.getMacAddress().getMacAddressBytes() == null) ? true :
    					false));
    		return returner;
		}
    }
    
    /**
     * The registration flag is ORed, so it can turn true here but never false. All other copied
     * fields are overwritten, including with null.
     */
    public void updateHelperPropertiesByHelperInfo(HelperInfo helperInfo){
    	synchronized (this) {
    		// If helperInfo is null, the first call on it throws before any field takes a new
    		// value, so this object stays as it was.
    		try{
    			this.m_isAccountRegistered = this.isAccountRegistered() || helperInfo.isAccountRegistered();
    			this.m_mac = helperInfo.getMacAddress();
    			this.m_username = helperInfo.getUserName();
    			this.m_password = helperInfo.getPassword();
    			this.m_helperVersion = helperInfo.getHelperVersion();
    			this.m_deviceHomePage = helperInfo.getDeviceHomePage();
    			this.m_deviceLoginPage = helperInfo.getDeviceLoginPage();
    			this.m_deviceLoginSuccessPage = helperInfo.getDeviceLoginSuccessPage();
    			this.m_deviceLoginFailurePage = helperInfo.getDeviceLoginFailurePage();
    			this.m_deviceLogoutCommand = helperInfo.getDeviceLogoutCommand();
    			this.m_deviceRebootPage = helperInfo.getDeviceRebootPage();
    			this.m_deviceStatusPage = helperInfo.getDeviceStatusPage();
    			this.m_wirelessSettingsChannelPage = helperInfo.getWirelessSettingsChannelPage();
    			this.m_wanConnectAutoPage = helperInfo.getWanConnectAutoPage();
    			// Read from the field directly because it has no getter. This works here since
    			// both objects are of this class.
    			this.m_wanSettingsHikaritvPage = helperInfo.m_wanSettingsHikaritvPage;
    		}catch(NullPointerException e){
    			e.printStackTrace();
    		}
		}
    }
}
