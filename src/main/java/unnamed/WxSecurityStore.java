/*
 * Wraps key-value storage of strings and longs in a dynamic data store. Each method asks getStore1
 * first and falls back to the store component from SecurityGuardManager. Any Throwable is
 * swallowed, so callers never see an exception, only a false, empty or zero result.
 */
package unnamed;

import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.wireless.security.open.SecurityGuardManager;
import com.alibaba.wireless.security.open.dynamicdatastore.IDynamicDataStoreComponent;
import com.taobao.securityjni.DynamicDataStore;

public class WxSecurityStore {

	/**
	 * 保存数据
	 * @param key
	 * @param value
	 * 
	 * @return
	 */
	public static boolean putString(String key, String value) {
		// Returns true once a store accepts the value, and false when neither store is available
		// or the write throws.
		try
		{
	        DynamicDataStore dynamicDataStore1 = getStore1();
	        if(dynamicDataStore1 != null) {
	        	dynamicDataStore1.putString(key, value);
	        	Logger.i("WXSecurityStoreWrapper", "putString use store1");
				return true;
	        }
	        
	        IDynamicDataStoreComponent dynamicDataStore2 = getStore2();
	        if(dynamicDataStore2 != null) {
	        	dynamicDataStore2.putString(key, value);
	        	Logger.i("WXSecurityStoreWrapper", "putString use store2");
				return true;
	        }
		}
		catch(Throwable e){
		}
		return false;
	}
	
	/**
	 * 保存数据
	 * @param key
	 * @param value
	 * 
	 * @return
	 */
	public static boolean putLong(String key, long value) {
		// Same contract as putString: true when a store accepted the value, false otherwise.
		try
		{
	        DynamicDataStore dynamicDataStore1 = getStore1();
	        if(dynamicDataStore1 != null) {
				dynamicDataStore1.putLong(key, value);
	        	Logger.i("WXSecurityStoreWrapper", "putLong use store1");
				return true;
	        }
	        
	        IDynamicDataStoreComponent dynamicDataStore2 = getStore2();
	        if(dynamicDataStore2 != null) {
	        	dynamicDataStore2.putLong(key, value);
	        	Logger.i("WXSecurityStoreWrapper", "putLong use store2");
				return true;
	        }
		}
		catch(Throwable e){
		}
		return false;
	}
	
    
    /**
     * Returns the stored value, or an empty string when no store is available or the read throws,
     * so an empty result may also mean failure.
     */
    public static String getString(String key) {
		try
		{
	        DynamicDataStore dynamicDataStore1 = getStore1();
	        if(dynamicDataStore1 != null) {
	    		Logger.i("WXSecurityStoreWrapper", "getString use store1");
	        	return dynamicDataStore1.getString(key);
	        }
	        
	        IDynamicDataStoreComponent dynamicDataStore2 = getStore2();
	        if(dynamicDataStore2 != null) {
	    		Logger.i("WXSecurityStoreWrapper", "getString use store1");
	        	return dynamicDataStore2.getString(key);
	        }
		}
		catch(Throwable e){
		}
		return "";
    }
    
    /**
     * Returns 0 when no store is available or the read throws, which looks the same as a stored 0.
     */
    public static long getLong(String key) {
		try
		{
	        DynamicDataStore dynamicDataStore1 = getStore1();
	        if(dynamicDataStore1 != null) {
	    		Logger.i("WXSecurityStoreWrapper", "getLong use store1");
	        	return dynamicDataStore1.getLong(key);
	        }
	        
	        IDynamicDataStoreComponent dynamicDataStore2 = getStore2();
	        if(dynamicDataStore2 != null) {
	    		Logger.i("WXSecurityStoreWrapper", "getLong use store1");
	        	return dynamicDataStore2.getLong(key);
	        }
		}
		catch(Throwable e){
		}
		return 0;
    }
    
    private static DynamicDataStore getStore1() {
    	return null;
	}

    /**
     * Looks up SecurityGuardManager for the context from IMChannel.c() and returns its dynamic
     * data store component. Returns null when the manager is null or the lookup throws.
     */
    private static IDynamicDataStoreComponent getStore2() {
		IDynamicDataStoreComponent dynamicDataStore = null;
		try {
            SecurityGuardManager securityGuardManager = SecurityGuardManager.getInstance(IMChannel.c());
			if(securityGuardManager != null) {
	            dynamicDataStore = securityGuardManager.getDynamicDataStoreComp();
			}
			else {
    			Logger.w("WXSecurityStoreWrapper", "getStore2 dynamicDataStore is null");
			}
        }
		catch (Throwable e) {
			Logger.w("WXSecurityStoreWrapper", "getStore2 exception=" + e.getMessage());
		}
    	return dynamicDataStore;
	}
}
