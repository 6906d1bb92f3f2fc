package com.dalvetix.emudhraesignaar.util2;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.dalvetix.emudhraesignaar.models.response.status.StringDecoder;

public class ApiUrlPrefs {
    public static final String API_URL_TYPE_KEY = "__APIURLTYPE__";
    public static final String API_URL_KEY = "__APIURL__";
    private ApiUrlPrefs() {
        throw new UnsupportedOperationException(StringDecoder.decodeString(""));
    }

    /**
     * Save value to SharePref
     *
     * @param context Context
     * @param key     String value to set key for shared pref
     * @param value   String value
     */
    public static void savePref(Context context, String key, String value) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putString(key, value);
        editor.apply();
    }

    /**
     * Get value from SharePref
     *
     * @param context      Context
     * @param key          String value to set key for shared pref
     * @param defaultValue String default value to get
     * @return String value
     */
    public static String getPref(Context context, String key, String defaultValue) {
        SharedPreferences pref  =  PreferenceManager.getDefaultSharedPreferences(context);
        try {

            return pref.getString(key, defaultValue);
        } catch (Exception e) {
            return defaultValue;
        }
    }
}
