/*
 * Holds the app's current login and navigation state as string values in a private
 * SharedPreferences file, plus one DatabaseHelper, behind a lazily built singleton. Each setter
 * stages one key on a shared editor and commits it at once, and each getter reads its key back
 * with an empty-string default. The clear methods reset groups of keys: the login details, the
 * current table and filter selection, and the ten drill-down parameters. getInstance has to run
 * before anything else, because the private constructor is what fills the static prefs and editor
 * used by every method.
 */
package com.branerix.clm.common;

import android.content.Context;
import android.content.SharedPreferences;

import com.branerix.clm.common.database.DatabaseHelper;

public class CurrentContext {

    /**
     * Set once by getInstance; volatile, so the outer null check made without the lock sees either
     * null or a fully built object.
     */
    private static volatile CurrentContext sInstance;
    /**
     * Built in the constructor from the application context and handed out unchanged by getHelper
     * for as long as the singleton lives.
     */
    private DatabaseHelper _dbHelper;

    private static final String sGlobalsPrefName = "EM.CLM.Globals";
    private static final String sBaseUrlPrefKey = "base_http_url";
    private static final String sUsernamePrefKey = "username";
    private static final String sPasswordPrefKey = "password";
    private static final String sWarehouseIDKey = "warehouse_id";
    private static final String sWarehouseLocationIDKey = "warehouse_location_id";
    private static final String sMainTableIdKey = "maintableid";
    private static final String sMainTableNameKey = "maintablename";
    private static final String sFilterGroupIdKey = "filtergroupid";
    private static final String sFilterIdKey = "filterid";
    private static final String sPrimaryKeyKey = "primarkey";
    private static final String sChildFilterIdKey = "childfilterid";
    private static final String sServiceAssignmentIdKey = "serviceassignmentid";
    private static final String sActiveNavMenuNameIdKey = "active_nav_menu_name";
    /**
     * The ten drill-down keys are numbered 0 to 9 across the Str, Int, Dbl and Cal groups, but
     * that part of the name does not change storage: all ten are written with putString and read
     * with getString.
     */
    private static final String sChildFilterStrParam0Key = "drill_down_string_param0";
    private static final String sChildFilterStrParam1Key = "drill_down_string_param1";
    private static final String sChildFilterStrParam2Key = "drill_down_string_param2";
    private static final String sChildFilterStrParam3Key = "drill_down_string_param3";
    private static final String sChildFilterIntParam4Key = "drill_down_int_param4";
    private static final String sChildFilterIntParam5Key = "drill_down_int_param5";
    private static final String sChildFilterDblParam6Key = "drill_down_double_param6";
    private static final String sChildFilterDblParam7Key = "drill_down_double_param7";
    private static final String sChildFilterCalParam8Key = "drill_down_calendar_param8";
    private static final String sChildFilterCalParam9Key = "drill_down_calendar_param9";

    /**
     * Static, yet assigned only in the private constructor, so they are null until the first
     * getInstance call. Every setter and clear method stages changes on this one editor, so each
     * commit writes everything staged on it so far.
     */
    private static SharedPreferences sPrefs;
    private static SharedPreferences.Editor sEditor;


    /**
     * getInstance always passes the application context here, so the singleton, the preferences
     * and the DatabaseHelper do not hold on to an activity.
     */
    private CurrentContext(Context context) {
        sPrefs = context.getSharedPreferences(sGlobalsPrefName, Context.MODE_PRIVATE);
        sEditor = sPrefs.edit();
        _dbHelper = new DatabaseHelper(context);

    }

    /**
     * The whole method is synchronized and it also locks the class inside. After the first call,
     * the context argument is ignored, and every caller gets the same object.
     */
    public static synchronized CurrentContext getInstance(Context context) {
        if (sInstance == null) {
            synchronized (CurrentContext.class) {
                if (sInstance == null) {
                    sInstance = new CurrentContext(context.getApplicationContext());
                }
            }
        }

        return sInstance;
    }

    /**
     * As with every setter here, commit writes to storage at once and returns false if that write
     * failed.
     */
    public boolean setHttpUrl(String url) {
        sEditor.putString(sBaseUrlPrefKey, url);
        return sEditor.commit();
    }

    /**
     * Returns an empty string, not null, when nothing has been stored; all getters in this class
     * behave the same way.
     */
    public String getHttpUrl() {
        return sPrefs.getString(sBaseUrlPrefKey, "");
    }


    public boolean setUsername(String username) {
        sEditor.putString(sUsernamePrefKey, username);
        return sEditor.commit();
    }

    public String getUsername() {
        return sPrefs.getString(sUsernamePrefKey, "");
    }


    public boolean setPassword(String password) {
        sEditor.putString(sPasswordPrefKey, password);
        return sEditor.commit();
    }

    public String getPassword() {
        return sPrefs.getString(sPasswordPrefKey, "");
    }

    /**
     * Writes an empty string instead of removing the key, so getPassword returns "" both after
     * this call and before any password was set.
     */
    public boolean clearPassword() {
        sEditor.putString(sPasswordPrefKey, "");
        return sEditor.commit();
    }

    public boolean setWarehouseId(String warehouseId) {
        sEditor.putString(sWarehouseIDKey, warehouseId);
        return sEditor.commit();
    }

    public String getWarehouseId() {
        return sPrefs.getString(sWarehouseIDKey, "");
    }

    public boolean setWarehouseLocationId(String warehouseLocationId) {
        sEditor.putString(sWarehouseLocationIDKey, warehouseLocationId);
        return sEditor.commit();
    }

    public String getWarehouseLocationId() {
        return sPrefs.getString(sWarehouseLocationIDKey, "");
    }


    public boolean setMainTableId(String mainTableId) {
        sEditor.putString(sMainTableIdKey, mainTableId);
        return sEditor.commit();
    }

    public String getMainTableId() {
        return sPrefs.getString(sMainTableIdKey, "");
    }


    public boolean setMainTableName(String mainTableName) {
        sEditor.putString(sMainTableNameKey, mainTableName);
        return sEditor.commit();
    }

    public String getMainTableName() {
        return sPrefs.getString(sMainTableNameKey, "");
    }

    public boolean setFilterGroupId(String filterGroupId) {
        sEditor.putString(sFilterGroupIdKey, filterGroupId);
        return sEditor.commit();
    }

    public String getFilterGroupId() {
        return sPrefs.getString(sFilterGroupIdKey, "");
    }

    public boolean setFilterId(String filterId) {
        sEditor.putString(sFilterIdKey, filterId);
        return sEditor.commit();
    }

    public String getFilterId() {
        return sPrefs.getString(sFilterIdKey, "");
    }

    public boolean setPrimaryKey(String primaryKey) {
        sEditor.putString(sPrimaryKeyKey, primaryKey);
        return sEditor.commit();
    }

    public String getPrimaryKey() {
        return sPrefs.getString(sPrimaryKeyKey, "");
    }


    /**
     * Despite the method name, this reads and writes the childfilterid key held in
     * sChildFilterIdKey, the same key clearDataContext removes.
     */
    public boolean setChildFilterGroupId(String childFilterGroupId) {
        sEditor.putString(sChildFilterIdKey, childFilterGroupId);
        return sEditor.commit();
    }

    public String getChildFilterGroupId() {
        return sPrefs.getString(sChildFilterIdKey, "");
    }


    public boolean setServiceAssignmentId(String serviceAssignmentId) {
        sEditor.putString(sServiceAssignmentIdKey, serviceAssignmentId);
        return sEditor.commit();
    }

    public String getServiceAssignmentId() {
        return sPrefs.getString(sServiceAssignmentIdKey, "");
    }

    public boolean setActiveNavMenuName(String activeNavMenuName) {
        sEditor.putString(sActiveNavMenuNameIdKey, activeNavMenuName);
        return sEditor.commit();
    }

    public String getActiveNavMenuName() {
        return sPrefs.getString(sActiveNavMenuNameIdKey, "");
    }


    public boolean setChildFilterStrParam0(String childFilterStrParam0) {
        sEditor.putString(sChildFilterStrParam0Key, childFilterStrParam0);
        return sEditor.commit();
    }

    public String getChildFilterStrParam0() {
        return sPrefs.getString(sChildFilterStrParam0Key, "");
    }


    public boolean setChildFilterStrParam1(String childFilterStrParam1) {
        sEditor.putString(sChildFilterStrParam1Key, childFilterStrParam1);
        return sEditor.commit();
    }

    public String getChildFilterStrParam1() {
        return sPrefs.getString(sChildFilterStrParam1Key, "");
    }

    public boolean setChildFilterStrParam2(String childFilterStrParam2) {
        sEditor.putString(sChildFilterStrParam2Key, childFilterStrParam2);
        return sEditor.commit();
    }

    public String getChildFilterStrParam2() {
        return sPrefs.getString(sChildFilterStrParam2Key, "");
    }


    public boolean setChildFilterStrParam3(String childFilterStrParam3) {
        sEditor.putString(sChildFilterStrParam3Key, childFilterStrParam3);
        return sEditor.commit();
    }

    public String getChildFilterStrParam3() {
        return sPrefs.getString(sChildFilterStrParam3Key, "");
    }


    /**
     * Takes and returns a String although the key is named for an int; nothing is parsed or
     * checked here, so callers convert the text themselves. The Dbl and Cal parameters below work
     * the same way.
     */
    public boolean setChildFilterIntParam4(String childFilterIntParam4) {
        sEditor.putString(sChildFilterIntParam4Key, childFilterIntParam4);
        return sEditor.commit();
    }

    public String getChildFilterIntParam4() {
        return sPrefs.getString(sChildFilterIntParam4Key, "");
    }


    public boolean setChildFilterIntParam5(String childFilterIntParam5) {
        sEditor.putString(sChildFilterIntParam5Key, childFilterIntParam5);
        return sEditor.commit();
    }

    public String getChildFilterIntParam5() {
        return sPrefs.getString(sChildFilterIntParam5Key, "");
    }


    public boolean setChildFilterDblParam6(String childFilterDblParam6) {
        sEditor.putString(sChildFilterDblParam6Key, childFilterDblParam6);
        return sEditor.commit();
    }

    public String getChildFilterDblParam6() {
        return sPrefs.getString(sChildFilterDblParam6Key, "");
    }


    public boolean setChildFilterDblParam7(String childFilterDblParam7) {
        sEditor.putString(sChildFilterDblParam7Key, childFilterDblParam7);
        return sEditor.commit();
    }

    public String getChildFilterDblParam7() {
        return sPrefs.getString(sChildFilterDblParam7Key, "");
    }


    public boolean setChildFilterCalParam8(String childFilterCalParam8) {
        sEditor.putString(sChildFilterCalParam8Key, childFilterCalParam8);
        return sEditor.commit();
    }

    public String getChildFilterCalParam8() {
        return sPrefs.getString(sChildFilterCalParam8Key, "");
    }


    public boolean setChildFilterCalParam9(String childFilterCalParam9) {
        sEditor.putString(sChildFilterCalParam9Key, childFilterCalParam9);
        return sEditor.commit();
    }

    public String getChildFilterCalParam9() {
        return sPrefs.getString(sChildFilterCalParam9Key, "");
    }


    /**
     * Resets the username, password, warehouse id and warehouse location id to empty strings in
     * one commit. The base URL, the data selection and the drill-down parameters are left as they
     * are.
     */
    public boolean clearUserContext() {
        sEditor.putString(sUsernamePrefKey, "");
        sEditor.putString(sPasswordPrefKey, "");
        sEditor.putString(sWarehouseIDKey, "");
        sEditor.putString(sWarehouseLocationIDKey, "");
        return sEditor.commit();
    }

    /**
     * On Android, putString with a null value removes the key, so these seven keys read back as
     * the "" default afterwards. The drill-down parameters are set to "" through
     * clearChildFilterParams, and everything goes out in the single commit at the end. The service
     * assignment id key is not touched.
     */
    public boolean clearDataContext() {

        sEditor.putString(sMainTableIdKey, null);
        sEditor.putString(sMainTableNameKey, null);
        sEditor.putString(sFilterGroupIdKey, null);
        sEditor.putString(sFilterIdKey, null);
        sEditor.putString(sPrimaryKeyKey, null);
        sEditor.putString(sChildFilterIdKey, null);
        sEditor.putString(sActiveNavMenuNameIdKey, null);
        clearChildFilterParams();

        return sEditor.commit();
    }

    /**
     * Only stages the ten empty strings on the shared editor and saves nothing itself. Both of its
     * callers commit right after it.
     */
    private void clearChildFilterParams() {

        sEditor.putString(sChildFilterStrParam0Key, "");
        sEditor.putString(sChildFilterStrParam1Key, "");
        sEditor.putString(sChildFilterStrParam2Key, "");
        sEditor.putString(sChildFilterStrParam3Key, "");
        sEditor.putString(sChildFilterIntParam4Key, "");
        sEditor.putString(sChildFilterIntParam5Key, "");
        sEditor.putString(sChildFilterDblParam6Key, "");
        sEditor.putString(sChildFilterDblParam7Key, "");
        sEditor.putString(sChildFilterCalParam8Key, "");
        sEditor.putString(sChildFilterCalParam9Key, "");

    }

    /**
     * Public form of the reset that also commits, returning the commit result. The data-selection
     * keys stay as they are.
     */
    public boolean clearChildFilterParameters() {
        clearChildFilterParams();
        return sEditor.commit();
    }

    /**
     * Returns the same DatabaseHelper for the whole life of the singleton.
     */
    public DatabaseHelper getHelper(){
        return _dbHelper;
    }


}
