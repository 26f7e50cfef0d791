/*
 * Wraps a single private SharedPreferences file, named by PREFERENCES_NAME, with typed put and get
 * helpers, and logs named Firebase Analytics events. Every put opens an editor and calls apply, so
 * later gets see the value at once while the disk write happens in the background. Each get
 * supplies its own default when the key is absent.
 */
package com.callerix.backupapk.commons;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

public class ShareHelper {
    /**
     * String constants for callers to use as keys or stored values; nothing in this class reads
     * them.
     */
    public static final String PAID = "PAID";
    public static final String NOT = "NOT";
    public static final String STATUS = "STATUS";
    public static final String IS_RATE = "IS_RATE";
    public static final String IS_FREE = "IS_FREE";
    public static final String TRIAL = "TRIAL";
    public static final String COUNT_SUCCESS="COUNT_SUCCESS";

    private static final String PREFERENCES_NAME = "BACKUP";

    /**
     * Logs an event whose parameter bundle holds one entry with the event name as both key and
     * value, e.g. "backup_done" becomes event backup_done with parameter
     * backup_done="backup_done".
     */
    public static void putEventFirebase(FirebaseAnalytics firebaseAnalytics, String nameEvent){
        Bundle params = new Bundle();
        params.putString(nameEvent, nameEvent);
        firebaseAnalytics.logEvent(nameEvent, params);


    }
    public static void putStringValue(String key, String value, Context activity) {
        SharedPreferences preferences = activity.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(key, value);
        editor.apply();
    }


    /**
     * Returns an empty string when the key is missing. Like every getter here, it throws
     * ClassCastException if the key holds a value of another type.
     */
    public static String getStringValue(String key, Context activity) {
        SharedPreferences preferences = activity.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        return preferences.getString(key, "");
    }

    public static void putBooleanValue(String key, boolean value, Context activity) {
        SharedPreferences preferences = activity.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(key, value);
        editor.apply();
    }


    public static boolean getBooleanValue(String key, Context activity) {
        SharedPreferences preferences = activity.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        return preferences.getBoolean(key, false);
    }

    /**
     * The Float is unboxed for putFloat, so passing null throws NullPointerException.
     */
    public static void putFloatValue(String key, Float value, Context activity) {
        SharedPreferences preferences = activity.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putFloat(key, value);
        editor.apply();
    }


    /**
     * A missing key reads as 0, and the result is boxed into a Float.
     */
    public static Float getFloatValue(String key, Context activity) {
        SharedPreferences preferences = activity.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        return preferences.getFloat(key, 0);
    }

    public static void putLongValue(String key, long value, Context activity) {
        SharedPreferences preferences = activity.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong(key, value);
        editor.apply();
    }


    public static Long getLongValue(String key, Context activity) {
        SharedPreferences preferences = activity.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        return preferences.getLong(key, 0);
    }

    public static void putIntValue(String key, int value, Context activity) {
        SharedPreferences preferences = activity.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(key, value);
        editor.apply();
    }


    /**
     * Unlike the other getters, the caller chooses the default that is returned when the key is
     * missing.
     */
    public static int getIntValue(String key, Context activity,int defaultValue) {
        SharedPreferences preferences = activity.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        return preferences.getInt(key, defaultValue);
    }



}
