/*
 * Keeps a process-wide list of HelperInfo objects and mirrors the registered ones into the private
 * SharedPreferences file "HELPER_MAINTAIN", one entry per field, under keys of the form
 * "HELPER_<mac>_<serializationKey>". The first constructor call loads the list: it sorts the keys
 * so that the entries of one MAC lie together, then rebuilds each group through
 * HelperInfo.getSuitableClassInstanceForSerializedParamsMap. addOrUpdateHelper merges into a
 * matching helper or appends a new one. persistHelpers rewrites the whole file from the list. The
 * list is static, so every instance shares it and later constructors do not reload it.
 */
package jp.belviren.DrWiFi.device;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import jp.belviren.stationradar.device.MacAddress;

public class HelperInfoStore {
	/**
	 * Shared by every HelperInfoStore and filled from storage only by the first constructor call.
	 */
	private static List helperInfos;
	
	private final Context context;

	public HelperInfoStore(Context context){
		this.context = context;
		if(HelperInfoStore.helperInfos == null){
			HelperInfoStore.helperInfos = new ArrayList();
			this.loadHelpers();
		}
	}
	
	private void loadHelpers(){
		synchronized (helperInfos) {
			SharedPreferences prefs
			= this.context.getSharedPreferences("HELPER_MAINTAIN", Context.MODE_PRIVATE);
			Map<String, ?> paramsMap = prefs.getAll();
			// Sorting by key puts all keys of one MAC next to each other, which the grouping loop
			// below depends on.
			TreeMap<String, String> sortedHelperParamsMap = new TreeMap();

			Iterator<?extends Map.Entry<String, ?>> iter = paramsMap.entrySet().iterator();
			while(iter.hasNext()){
				Map.Entry<String, ?> entry = iter.next();
				String key = entry.getKey();
				String value = entry.getValue() != null ? entry.getValue().toString() : null;
				if(key != null && value != null){
					sortedHelperParamsMap.put(key, value);
				}
			}
			
			String lastHelperMacString = null;
			HashMap<String, String> serialziedParamsMap = new HashMap<String, String>();
			Iterator<String> keyIter = sortedHelperParamsMap.keySet().iterator();
			while(keyIter.hasNext()){
				String key = keyIter.next();
				String value = sortedHelperParamsMap.get(key);

				// キーを「HELPER」「MAC」「シリアライズキー」の最大3要素に分割する
				String[] tokens = key.split("_", 3);
				if(tokens.length < 3 || !((tokens[0]+"_").equalsIgnoreCase("HELPER_"))){
					continue;
				}
				String helperMacString = tokens[1];
				String serializeKey = tokens[2];
				// When the MAC changes, the finished group of the previous MAC becomes a helper
				// and a fresh map is started for the new one.
				if(lastHelperMacString != null){
					if(!helperMacString.equalsIgnoreCase(lastHelperMacString)){
						// a new helper has found.
						HelperInfo helper = HelperInfo.getSuitableClassInstanceForSerializedParamsMap(serialziedParamsMap);
						if(null != helper){
							HelperInfoStore.helperInfos.add(helper);
						}
						
						serialziedParamsMap = new HashMap<String, String>();
					}
				}
				lastHelperMacString = helperMacString;
				serialziedParamsMap.put(serializeKey, value);
				
				// The last group has no following key to close it, so it is built here. Only this
				// group has the flag forced to true; the earlier groups keep their stored
				// isAccountRegistered value, which persistHelpers writes as "1".
				if(!keyIter.hasNext()){
					HelperInfo helper = HelperInfo.getSuitableClassInstanceForSerializedParamsMap(serialziedParamsMap);
					if(null != helper){
						helper.m_isAccountRegistered = true;
						HelperInfoStore.helperInfos.add(helper);
					}
				}
			}
		}
	}
	
	public void addOrUpdateHelper(HelperInfo helper){
		synchronized (helperInfos) {
			Iterator<HelperInfo> iter = helperInfos.iterator();
			while(iter.hasNext()){
				HelperInfo loadedHelper = iter.next();
				if(helper.isSameDeviceAs(loadedHelper)){
					loadedHelper.updateHelperPropertiesByHelperInfo(helper);
					// A match returns here, before persistHelpers runs, so the merged values reach
					// storage only on a later persistHelpers call.
					return;
				}
			}

			helperInfos.add(helper);
			
			this.persistHelpers();
		}
	}
	
	/**
	 * Returns the shared list itself, not a copy, so changes made through it are seen by every
	 * store.
	 */
	public List getHelpers(){
		return HelperInfoStore.helperInfos;
	}
	
	/**
	 * Rewrites storage from scratch. Every existing key is removed, then only helpers that are
	 * registered and have a MAC are written back.
	 */
	public void persistHelpers(){
		synchronized (helperInfos) {
			SharedPreferences prefs 
			= context.getSharedPreferences("HELPER_MAINTAIN", Context.MODE_PRIVATE);

			SharedPreferences.Editor prefs_edit 
			= prefs.edit();

			// Clear the SharedPreferences
			Map<String, ?> prefs_map = prefs.getAll();
			if(prefs_map.size() > 0){
				Set<String> keys = prefs_map.keySet();
				Iterator<String> iter = keys.iterator();
				while(iter.hasNext()){
					String key = iter.next();
					prefs_edit.remove(key);
				}
			}

			Iterator<HelperInfo> iter = helperInfos.iterator();
			while(iter.hasNext()){
				HelperInfo info = iter.next();
				if(info.isAccountRegistered()){
					HashMap<String, String> serializedParamsMap = info.getSerializedParamsMap();
					if(null != serializedParamsMap){
						MacAddress macAddress = info.getMacAddress();
						if(null != macAddress){
							Iterator<Map.Entry<String, String>> entrySet = serializedParamsMap.entrySet().iterator();
							while(entrySet.hasNext()){
								Map.Entry<String, String> entry = entrySet.next();
								String key = "HELPER_" + macAddress.getMacAddressString() + "_" + entry.getKey();
								prefs_edit.putString(key, entry.getValue().toString());
							}
						}
					}
				}
			}

			// The removals and the new values are committed together in one edit.
			prefs_edit.commit();
		}
	}
	
	@Override
	protected void finalize() throws Throwable {
		super.finalize();
	}
}
