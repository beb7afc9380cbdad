/*
 * Keeps app-wide settings, cached strings and per-table rights as key/value pairs in one
 * SharedPreferences file named by sGlobalsPrefName. getInstance lazily creates a single instance
 * from the application context. Every getter reads the static sPrefs, and every setter writes
 * through the static sEditor, both of which the constructor assigns. Most setters commit at once
 * and return the commit result. The parent and child clear methods reset their own group of keys,
 * and clearContext wipes the whole file.
 */
package com.Lorrovia.M3.CLM.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class CLM {

    private static SharedPreferences sPrefs;
    
    private static final String sGlobalsPrefName = "M3.CLM.Globals";
    
    private static SharedPreferences.Editor sEditor;
    
    private volatile static CLM mClm = null;
    
    public static final CLM getInstance(Context ctx) {
    	if (mClm == null) {
    		mClm = new CLM(ctx.getApplicationContext());
    	}
    	return mClm;
    }
    
    /**
     * Each construction reassigns the static sPrefs and sEditor shared by all instances; because
     * the file name never changes, they always point at the same preferences.
     */
    public CLM(Context ctx) {
    	sPrefs = ctx.getSharedPreferences(sGlobalsPrefName, Context.MODE_PRIVATE);
    	sEditor = sPrefs.edit();
    }
    
    public boolean setHasAuthentication(boolean hasAuth) {
        sEditor.putBoolean(HAS_AUTHENTICATION, hasAuth);
        return sEditor.commit();
    }
    
    public String getString(String key) {
        // The key doubles as the default, so a missing or empty entry yields the key itself; for
        // example, getString("Save") with nothing stored returns "Save".
        String r = sPrefs.getString(key, key);

        if (r == null || r.isEmpty()) {
            r = key;
        }

        return r;
    }
    
    public boolean putString(String key, String value) {
        sEditor.putString(key, value);
        return sEditor.commit();
    }
    
    /**
     * Stores the user's rights on a specific table as an integer.
     * @param tableId
     * @param rights
     * @return
     */
    public boolean addUserRights(String tableId, int rights) {
    	// The table id is itself the preference key, shared with cache() and putString() keys.
    	sEditor.putInt(tableId, rights);
    	return sEditor.commit();
    }
    
    public boolean hasAuthentication() {
        return sPrefs.getBoolean(HAS_AUTHENTICATION, false);
    }
    
    /**
     * Returns the stored rights value for a table, or 0 if none is stored.
     * @param tableId
     * @return
     */
    public int getUserRights(String tableId) {
        // Table ids share one namespace with every other key in the file, so a table id equal to
        // another key would read that key's entry.
        return sPrefs.getInt(tableId, 0);
    }
    
    public String getMainTableId() {
        return sPrefs.getString(MAIN_TABLE_ID, "");
    }
    
    public String getChildMainTableId() {
        return sPrefs.getString(CHILD_MAIN_TABLE_ID, "");
    }
    
    public String getPrimaryKey() {
        return sPrefs.getString(PRIMARY_KEY, "");
    }
    
    public String getChildPrimaryKey() {
        return sPrefs.getString(CHILD_PRIMARY_KEY, "");
    }
    
    public String getCRMUserID() {
    	return sPrefs.getString(CRM_USER_ID, "");
    }
    public String getCRMUserName() {
    	return sPrefs.getString(CRM_USER_NAME, "");
    }
        
    public String getMainTableName() {
        return sPrefs.getString(MAIN_TABLE_NAME, "");
    }
    
    public String getChildMainTableName() {
        return sPrefs.getString(CHILD_MAIN_TABLE_NAME, "");
    }
    
    public String getChildSimpleName() {
        return sPrefs.getString(CHILD_SIMPLE_NAME, "");
    }
    
    public String getSimpleName() {
        return sPrefs.getString(SIMPLE_NAME, "");
    }
    
    public String getAccountId() {
        return sPrefs.getString(ACCOUNT_ID, "");
    }
    
    public int getSecurityCode() {
        // Unset reads as -1, the same value clearParentContext writes, so a cleared code and a
        // code never set look alike.
        return sPrefs.getInt(SECURITY_CODE,  -1);
    }
    
    public int getChildSecurityCode() {
        return sPrefs.getInt(CHILD_SECURITY_CODE, -1);
    }
   
    public boolean setMainTableId(String id) {
        sEditor.putString(MAIN_TABLE_ID, id);
        return sEditor.commit();
    }
    
    public boolean setChildMainTableId(String id) {
        sEditor.putString(CHILD_MAIN_TABLE_ID, id);
        return sEditor.commit();
    }
    
    public void setPrimaryKey(String id) {
        // This only stages the value in sEditor; it reaches storage when a later call on the
        // shared editor commits.
        sEditor.putString(PRIMARY_KEY, id);
    }
    
    public void setChildPrimaryKey(String id) {
        sEditor.putString(CHILD_PRIMARY_KEY, id);
    }
    public boolean setCRMUserID(String id) {
    	sEditor.putString(CRM_USER_ID, id);
    	return sEditor.commit();
    }
    public boolean setCRMUserName(String name) {
    	sEditor.putString(CRM_USER_NAME, name);
    	return sEditor.commit();
    }
    public boolean setMainTableName(String name) {
        sEditor.putString(MAIN_TABLE_NAME, name);
        return sEditor.commit();
    }
    
    public boolean setChildMainTableName(String name) {
        sEditor.putString(CHILD_MAIN_TABLE_NAME, name);
        return sEditor.commit();
    }
    
    public boolean setSimpleName(String name) {
        sEditor.putString(SIMPLE_NAME, name);
        return sEditor.commit();
    }
    
    public boolean setChildSimpleName(String name) {
        sEditor.putString(CHILD_SIMPLE_NAME, name);
        return sEditor.commit();
    }
    
    /**
     * Writes ACCOUNT_ID, the key that getAccountId reads.
     */
    public boolean setAccountKey(String key) {
        sEditor.putString(ACCOUNT_ID, key);
        return sEditor.commit();
    }
    
    public boolean setSecurityCode(int code) {
        sEditor.putInt(SECURITY_CODE,  code);
        return sEditor.commit();
    }
    
    public boolean setChildSecurityCode(int code) {
        sEditor.putInt(CHILD_SECURITY_CODE,  code);
        return sEditor.commit();
    }
    
    /**
     * Behaves the same as putString; the difference is on the read side, where getCache returns
     * null for a missing key rather than the key.
     */
    public boolean cache(String key, String value) {
    	sEditor.putString(key, value);
    	return sEditor.commit();
    }
    
    public String getCache(String key) {
    	return sPrefs.getString(key, null);
    }
    
    /**
     * Remove all data
     * @return
     */
    public final boolean clearContext() {
        // This removes every key in the file, including cached values, user rights, CRM user data
        // and the authentication flag, because they all share it.
        sEditor.clear();
        return sEditor.commit();
    }
    
    /**
     * Resets only the parent keys; the CRM user and authentication entries are kept. setPrimaryKey
     * does not commit, so its empty value is saved by the commit in setSecurityCode right after
     * it.
     */
    public final void clearParentContext() {
        setAccountKey("");
        setMainTableId("");
        setMainTableName("");
                
        setPrimaryKey("");
        setSecurityCode(-1);
        setSimpleName("");
    }
    
    /**
     * As with the parent keys, setChildPrimaryKey only stages its value, and the commit in
     * setChildSecurityCode that follows saves it.
     */
    public final void clearChildContext() {
        setChildMainTableId("");
        setChildMainTableName("");
        
        setChildPrimaryKey("");
        setChildSecurityCode(-1);
        setChildSimpleName("");
    }
    
    /**
     * Read and written only through hasAuthentication and setHasAuthentication, and read as false
     * until set.
     */
    private static final String HAS_AUTHENTICATION = "HAS_AUTHENTICATION";
    
    public static final String MAIN_TABLE_ID = "MAIN_TABLE_ID";
    public static final String CHILD_MAIN_TABLE_ID = "CHILD_MAIN_TABLE_ID";
    public static final String PRIMARY_KEY = "PRIMARY_KEY";
    public static final String CHILD_PRIMARY_KEY = "CHILD_PRIMARY_KEY";
    public static final String CRM_USER_ID = "CRM_USER_ID";
    public static final String CRM_USER_NAME = "CRM_USER_NAME";
    public static final String MAIN_TABLE_NAME = "MAIN_TABLE_NAME";
    public static final String CHILD_MAIN_TABLE_NAME = "CHILD_MAIN_TABLE_NAME";
    public static final String CHILD_SIMPLE_NAME = "CHILD_SIMPLE_NAME";
    public static final String SIMPLE_NAME = "SIMPLE_NAME";
    public static final String ACCOUNT_ID = "ACCOUNT_ID";
    public static final String SECURITY_CODE = "SECURITY_CODE";
    public static final String CHILD_SECURITY_CODE = "CHILD_SECURITY_CODE";
    
    public static final String FILTER_ACTIONBAR_TITLE = "FILTER_ACTIOBAR_TITLE";
    public static final String FILTER_ID = "FILTER_ID";
    public static final String FILTER_GROUP_ID = "FILTER_GROUP_ID";
    
    public static final String BASIC_AUTH = "BASIC_AUTHORIZATION";
}
