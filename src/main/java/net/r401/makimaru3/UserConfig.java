/*
 * Wraps the default SharedPreferences with typed getters and setters keyed by UserConfigParam
 * names. The constructor switches to the application context and fills in XML defaults before
 * opening the preferences. Setters write with apply(), so a new value is readable at once while
 * the disk write finishes in the background.
 */
package net.r401.makimaru3;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

@SuppressWarnings({ "unused", "WeakerAccess" })
public final class UserConfig {

    private final SharedPreferences prefs;

    public UserConfig(Context context) {
        context = context.getApplicationContext();
        // readAgain false: defaults from R.xml.config are loaded only if they have never been
        // applied before, and existing values are never overwritten.
        PreferenceManager.setDefaultValues(context, R.xml.config, false);
        prefs = androidx.preference.PreferenceManager.getDefaultSharedPreferences(context);
    }

    public Boolean getBoolean(String key, Boolean defaultValue){
        return prefs.getBoolean(key, defaultValue);
    }
    public Boolean getBooleanParam(UserConfigParam param, Boolean defaultValue) {
        return prefs.getBoolean(param.name, defaultValue);
    }
    public Float getFloatParam(UserConfigParam param, float defaultValue) {
        return prefs.getFloat(param.name, defaultValue);
    }
    public Integer getIntParam(UserConfigParam param, int defaultValue) {
        return prefs.getInt(param.name, defaultValue);
    }
    // For values kept as strings: an absent key gives defaultValue, and a non-numeric string
    // throws NumberFormatException.
    public Integer getIntParamFromString(UserConfigParam param, int defaultValue) {
        final String value = prefs.getString(param.name, null);
        if (value == null) {
            return defaultValue;
        }
        return Integer.valueOf(value);
    }
    public SharedPreferences getPreferences(){
        return prefs;
    }
    public String getString(String key, String defaultValue){
        // Falls back to defaultValue whenever the lookup yields null.
        String ret = prefs.getString(key, defaultValue);
        if (ret == null) {
            return defaultValue;
        }
        return ret;
    }
    public String getStringParam(UserConfigParam param, String defaultValue) {
        final String value = prefs.getString(param.name, defaultValue);
        if (value == null) {
            return defaultValue;
        }
        return value;
    }
    public void putBooleanParam(UserConfigParam param, Boolean value) {
        prefs.edit().putBoolean( param.name, value).apply();
    }
    public void putFloatParam(UserConfigParam param, float value) {
        prefs.edit().putFloat(param.name, value).apply();
    }
    public void putIntParam(UserConfigParam param, int value) {
        prefs.edit().putInt(param.name, value).apply();
    }
    public void putStringParam(UserConfigParam param, String value) {
        prefs.edit().putString(param.name, value).apply();
    }
    public void applyDefaultPreferences(Context context) {
        context = context.getApplicationContext();
        // readAgain true re-reads the XML so that keys added since the last load get their
        // defaults, while keys already set keep their values.
        PreferenceManager.setDefaultValues(context, R.xml.config, true);
    }
    public void removeParam(UserConfigParam param) {
        prefs.edit().remove(param.name).apply();
    }
}
