/*
 * Reads and writes single int, String and Boolean values in one private SharedPreferences file
 * named watchstyler_preference. The setters take the value before the key and use commit, which
 * writes synchronously, so the value is stored by the time they return.
 */
package com.galletro.android.gearfit.watchstyler.util;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceUtils {
	//쉐어드 프리퍼런스 값 가져오는 클래스
	private final static String PREFERENCES_NAME = "watchstyler_preference";
	public static int getInt(Context context, String key){
		SharedPreferences prefs = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		// A missing key returns -1, so a stored -1 cannot be told apart from a missing key.
		return prefs.getInt(key, -1);
	}
	public static void setInt(Context context, int value, String key){
		SharedPreferences prefs = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt(key, value);
		editor.commit();
	}
	public static String getString(Context context, String key){
		SharedPreferences prefs = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		// A return of null means the key is missing.
		return prefs.getString(key, null);
	}
	public static void setString(Context context, String value, String key){
		SharedPreferences prefs = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(key, value);
		editor.commit();
	}

	public static Boolean getBoolean(Context context, String key){
		SharedPreferences prefs = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		// A missing key gives false, so this never returns null despite its boxed return type.
		return prefs.getBoolean(key,false);
	}
	public static void setBoolean(Context context, Boolean value, String key){
		SharedPreferences prefs = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		// Passing a null Boolean throws a NullPointerException here when it is unboxed.
		editor.putBoolean(key, value);
		editor.commit();
	}

}
