/*
 * Keeps a process-wide list of DeviceInfo objects and persists the registered ones in the
 * PRODUCT_MAINTAIN shared preferences. The list is static and only the first DeviceRegistry
 * constructed loads it, so later instances share that list. Each device is stored as one string
 * entry per serialized parameter under the key PRODUCT_<MAC>_<param>, and loadDevices regroups
 * these entries by MAC to rebuild devices. saveDevices rewrites the whole preference file each
 * time, and every method that changes the list locks on it.
 */
package jp.belviren.stationradar.device;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import app.log.RadarLog;

public class DeviceRegistry {
    private final Context context;
    /**
     * getDevices returns this list itself, and the methods here lock on it while reading or
     * changing it.
     */
    private static List devices = null;

    public DeviceRegistry(Context context) {
        this.context = context ;
        // Only the first instance loads from preferences, using its own Context; later instances
        // keep whatever is in memory.
        if ( devices == null ) {
            devices = new ArrayList();
            loadDevices () ;
        }
    }
    
    @SuppressWarnings("unchecked")
    private void loadDevices() {
        synchronized(devices) {
            SharedPreferences       sp              = context.getSharedPreferences("PRODUCT_MAINTAIN", Context.MODE_PRIVATE) ;
            Map<String,?>           entrys          = sp.getAll() ;
            // Every preference is copied as a string via toString, and entries with a null value
            // are dropped.
            TreeMap<String,String>  stringEntrys    = new TreeMap<String,String> () ;
            for (Iterator<? extends Map.Entry<String, ?>> it = entrys.entrySet().iterator(); it.hasNext();) {
                Map.Entry<String, ?>    entry   = it.next() ;
                String              key     = entry.getKey() ;
                String              value   = (entry.getValue() != null) ? entry.getValue().toString() : null ;
                if ( key != null && value != null ) {
                    stringEntrys.put( key, value ) ;
                }
            }
            HashMap<String,String>      productParams           = new HashMap<String, String>();
            Set<String>                 keys                    = stringEntrys.keySet() ;
            String                      prevProductMacAddress   = null ;
            
            RadarLog.logWithCaller(Log.DEBUG, String.format("%s",stringEntrys.toString()));
            // keys look like PRODUCT_<mac>_<param>; sorted, so one device's params are adjacent
            for ( Iterator<String> it = keys.iterator(); it.hasNext(); )
            {
                String      key     = it.next() ;
                String      value   = stringEntrys.get(key) ;
                // A MAC written by saveDevices uses colons, so it has no underscore and lands
                // whole in dev[1]; a parameter name containing an underscore keeps only its part
                // before it. Keys with fewer than three parts or a first part other than PRODUCT
                // (any case) are skipped.
                String[]    dev     = key.split("_") ;
                if ( (dev.length < 3)
                        || (!(dev[0]+"_").equalsIgnoreCase("PRODUCT_")) )
                {
                    continue;
                }
                String      macAddress  = dev[1] ;
                String      paramName   = dev[2] ;
                // A change of MAC means the params gathered so far form one complete device. For
                // the keys A_label, A_name, B_label, the third key flushes {label, name} for A
                // before it starts collecting for B.
                if ( prevProductMacAddress != null && (!macAddress.equalsIgnoreCase(prevProductMacAddress)) )
                {
                    DeviceInfo    loadedDeviceInfo = DeviceInfo.getSuitableClassInstanceForSerializedParamsMap(productParams) ;
                    if ( loadedDeviceInfo != null ) {
                        // Stored entries carry no registration flag, and only registered devices
                        // are saved, so every loaded device is marked registered.
                        loadedDeviceInfo.m_isRegistered = true;
                        devices.add(loadedDeviceInfo);
                        RadarLog.logWithCaller(Log.DEBUG, "Added.");
                    }
                    productParams = new HashMap<String, String>();
                }
                prevProductMacAddress = macAddress;
                productParams.put(paramName, value) ;
            }

            // The last group has no following MAC change to trigger it, so it is flushed after
            // the loop, whatever keys were skipped after it.
            if ( prevProductMacAddress != null ) {
                DeviceInfo    loadedDeviceInfo = DeviceInfo.getSuitableClassInstanceForSerializedParamsMap(productParams) ;
                if ( loadedDeviceInfo != null ) {
                    loadedDeviceInfo.m_isRegistered = true;
                    devices.add(loadedDeviceInfo);
                    RadarLog.logWithCaller(Log.DEBUG, "Added.");
                }
            }
            return;
        }
    }

    /**
     * Merges into the first listed device that isSameDeviceAs matches, or appends a new one;
     * device must be non-null. Only the append path saves, so a merge changes memory only until
     * the next saveDevices.
     */
    public void addOrUpdateDevice(DeviceInfo device) {
        synchronized(devices) {
            for ( Iterator it = devices.iterator(); it.hasNext(); ) {
                DeviceInfo checkedDevice = (DeviceInfo)it.next() ;
                if ( device.isSameDeviceAs(checkedDevice) ) {
                    checkedDevice.updateDevicePropertiesByDeviceInfo(device);
                    return;
                }
            }
            devices.add(device);
            saveDevices();
        }
    }

    public List getDevices () {
      return  devices;
    }
    
    /**
     * Removes unregistered devices one at a time and restarts the scan after each removal, so the
     * list is never modified during an iteration; it stops when a full pass finds none.
     * Preferences are not touched.
     */
    public void removeUnregisteredDevices() {
        synchronized(devices) {
            do {
                DeviceInfo targetDevice = null;
                for ( Iterator it = devices.iterator(); it.hasNext(); ) {
                    DeviceInfo device = (DeviceInfo)it.next() ;
                    if ( !device.isRegistered() ) {
                        targetDevice = device;
                        break;
                    }
                }
                if ( targetDevice != null ) {
                    devices.remove(targetDevice);
                }
                if ( targetDevice == null ) {
                    return;
                }
            } while ( true );
        }
    }

    /**
     * Removes every existing key, then writes each registered device that has a MacAddress as
     * PRODUCT_<MAC>_<param> entries. Unregistered devices therefore vanish from storage on the
     * next save.
     */
    public void saveDevices() {
        synchronized(devices) {
            SharedPreferences pref = context.getSharedPreferences("PRODUCT_MAINTAIN", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = pref.edit();
                
            Map<String,?> oldPrefs = pref.getAll() ;
            if ( oldPrefs.size() > 0 ) {
                Set<String> oldPrefKeySet = oldPrefs.keySet();
                for ( Iterator<String> it = oldPrefKeySet.iterator(); it.hasNext(); ) {
                    String key = it.next();
                    editor.remove(key);
                }
            }
            for ( Iterator it = devices.iterator() ; it.hasNext();) {
                DeviceInfo productInfo = (DeviceInfo)it.next();
                RadarLog.logWithCaller(Log.DEBUG,
                                String.format("%s (%b)", productInfo.getProductName(), productInfo.isRegistered()) );
                if ( productInfo.isRegistered() ) {
                    HashMap<String,String> params = productInfo.getSerializedParamsMap();
                    if ( params != null ) {
                        MacAddress mac = productInfo.getMacAddress();
                        if ( mac != null ) {
                            String paramsHead = "PRODUCT_" + mac.getMacAddressString() + "_";
                            Set<Map.Entry<String, String>>entrySet = params.entrySet();
                            for ( Iterator<Map.Entry<String, String>> itParam = entrySet.iterator() ; itParam.hasNext() ; ) {
                                Map.Entry<String, String> entry = itParam.next();
                                editor.putString(paramsHead + entry.getKey(), entry.getValue().toString());
                            }
                        }
                    }
                }
            }
            // commit writes the pending removals and puts synchronously and reports whether they
            // were saved.
            editor.commit();
        }
        
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
    }
}
