/*
 * Keeps one process-wide settings object backed by a private SharedPreferences file, holding the
 * server host that getServerUrl turns into a URL. getInstance builds it once from the application
 * context, and the constructor fills the static prefs and editor that the other methods read.
 */
package com.branerix.clm.common;

import android.content.Context;
import android.content.SharedPreferences;

import java.net.MalformedURLException;
import java.net.URL;

public class AppSettings {

    private static final String sSettingsPrefName = "EM.FieldService.Settings";
    private static final String sHostPrefKey = "host";

    private static volatile AppSettings sInstance;
    private static SharedPreferences sPrefs;
    private static SharedPreferences.Editor sEditor;

    private AppSettings(Context context) {
        sPrefs = context.getSharedPreferences(sSettingsPrefName, Context.MODE_PRIVATE);
        sEditor = sPrefs.edit();
    }

    public static AppSettings getInstance(Context context) {
        if (sInstance == null) {
            synchronized (AppSettings.class) {
                if (sInstance == null) {
                    sInstance = new AppSettings(context.getApplicationContext());
                }
            }
        }

        return sInstance;
    }

    public boolean setHost(String host) {
        sEditor.putString(sHostPrefKey, host);
        return sEditor.commit();
    }

    public String getHost() {
        return sPrefs.getString(sHostPrefKey, "localhost");
    }

    public URL getServerUrl() {

        URL url = null;

        try {
            url =  new URL(getHost());
        } catch (MalformedURLException  e) {
            e.printStackTrace();
        }

        return url;
    }

}
