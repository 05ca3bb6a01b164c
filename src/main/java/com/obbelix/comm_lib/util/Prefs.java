/*
 * Reads and writes single values in named SharedPreferences files, opened in private mode through
 * the application instance from AppContext. The getters return the caller's default while no
 * application instance exists, and the setters write through an editor and finish with apply.
 */
package com.obbelix.comm_lib.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.obbelix.comm_lib.AppContext;

public class Prefs {

	public static int getInt(String filename, String key, int defValue) {
		if (AppContext.getInstance() == null) {
			return defValue;
		}
		return getPrefs(filename).getInt(key, defValue);
	}

	public static long getLong(String filename, String key, long defValue) {
		if (AppContext.getInstance() == null) {
			return defValue;
		}
		return getPrefs(filename).getLong(key, defValue);
	}

	/**
	 * Looks the file up on every call; the platform caches SharedPreferences per name, so repeated
	 * calls share one instance.
	 */
	private static SharedPreferences getPrefs(String filename) {
		return AppContext.getInstance().getSharedPreferences(filename,
				Context.MODE_PRIVATE);
	}

	public static String getString(String filename, String key, String defValue) {
		if (AppContext.getInstance() == null) {
			return defValue;
		}
		return getPrefs(filename).getString(key, defValue);
	}

	public static boolean getBoolean(String filename, String key, boolean defValue) {
		if (AppContext.getInstance() == null) {
			return defValue;
		}
		return getPrefs(filename).getBoolean(key, defValue);
	}

	public static void putInt(String filename, String key, int value) {
		// Unlike the getters, the setters do not check for an application instance, so they need
		// AppContext's onCreate to have run. apply updates memory at once and writes to disk in
		// the background, so a read right afterwards sees the new value.
		SharedPreferences.Editor editor = getPrefs(filename).edit();
		editor.putInt(key, value);
		editor.apply();
	}
	
	public static void putLong(String filename, String key, long value) {
		SharedPreferences.Editor editor = getPrefs(filename).edit();
		editor.putLong(key, value);
		editor.apply();
	}
	
	public static void putString(String filename, String key, String value) {
		SharedPreferences.Editor editor = getPrefs(filename).edit();
		editor.putString(key, value);
		editor.apply();
	}
	
	public static void putBoolean(String filename, String key, boolean value) {
		SharedPreferences.Editor editor = getPrefs(filename).edit();
		editor.putBoolean(key, value);
		editor.apply();
	}
	
}
