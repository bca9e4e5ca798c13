/*
 * Wraps the single private preference file named by Constants.CALL_RECORD_PREFS. It offers put and
 * get methods for strings, ints and booleans. Every instance opens that same file, so a value one
 * screen or service writes can be read through any other instance in the app. Getters return the
 * caller's default when a key is absent.
 */
package com.briravio.callrecorder.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class CustomSharedPreference {

    /* @description used to store data into the preference file
    *
    * */
    SharedPreferences mSharedPreferences = null;

    /**
     * MODE_PRIVATE keeps the file readable only by this app.
     */
    public CustomSharedPreference(Context context) {
        mSharedPreferences = context.getSharedPreferences(Constants.CALL_RECORD_PREFS,
                Context.MODE_PRIVATE);
    }

    public void storeStringInPrefs(String strKey, String strValue) {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putString(strKey, strValue);
        // apply() updates the in-memory values at once and writes to disk in the background, so an
        // immediate read sees the new value.
        editor.apply();
    }

    public void storeIntegerInPrefs(String strKey, int intValue) {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putInt(strKey, intValue);
        editor.apply();
    }

    public void storeBooleanInPrefs(String strKey, boolean isValue) {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putBoolean(strKey, isValue);
        editor.apply();
    }

    public String getStringFromPrefs(String strKey, String strDefValue) {
        return mSharedPreferences.getString(strKey, strDefValue);
    }

    /**
     * Throws ClassCastException if the key holds a value of another type, as the underlying
     * SharedPreferences getters do.
     */
    public int getIntegergFromPrefs(String strKey, int intDefValue) {
        return mSharedPreferences.getInt(strKey, intDefValue);
    }

    public boolean getBooleanFromPrefs(String strKey, boolean isDefValue) {
        return mSharedPreferences.getBoolean(strKey, isDefValue);
    }

}
