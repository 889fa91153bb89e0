/*
 * Reads and writes app settings in three SharedPreferences stores: the default preference file, a
 * screen-recorder file, and a separate file for width and height values. The key constants name
 * the entries, and a key saved in one store isn't seen by the others. Every write uses commit,
 * which blocks until the value is stored, and each call looks up the store again, so no state is
 * kept here.
 */
package app.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class PrefsUtils {
	
	public static String readStoragePermissionKey = "read_store_permission";
	public static String writeStoragePermissionKey = "write_store_permission";
	public static String recordAudioPermissionKey = "record_audio_permission";

	public static String controlMediaKey = "control_media";

	public static String autoStartServiceKey = "auto_start_service";

	public static String resolutionKey = "PREF_KEY_RESOLUTION";
	public static String bitRateKey = "PREF_KEY_BIT_RATE";
	public static String frameRateKey = "PREF_KEY_FRAME_RATE";

	public static String screenRecorderPrefsName = "PREF_SCREEN_RECORDER";
	public static String widthHeightPrefsName = "PREF_WIDTH_HEIGHT";


	/**
	 * Returns false for a missing key, and true only when no preferences object is returned.
	 */
	public static boolean getDefaultBoolean(Context context, String key) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		boolean b = true;
		if(prefs != null) {
			b = prefs.getBoolean(key, false);
		}
		return b;
	}

	/**
	 * Unlike getDefaultBoolean, a missing key reads as true, so unset screen-recorder flags count
	 * as on.
	 */
	public static boolean getBoolean(Context context, String key) {
		// The application context is used, so any context passed in gives the same file.
		Context ctx = context.getApplicationContext();
		SharedPreferences prefs = ctx.getSharedPreferences(PrefsUtils.screenRecorderPrefsName, Context.MODE_MULTI_PROCESS);
		boolean b = true;
		if(prefs != null) {
			b = prefs.getBoolean(key, true);
		}
		return b;
	}

	public static int getInt(String key, int defaultValue, Context context) {
		Context ctx = context.getApplicationContext();
		SharedPreferences prefs = ctx.getSharedPreferences(PrefsUtils.screenRecorderPrefsName, Context.MODE_MULTI_PROCESS);
		// Returns defaultValue when the key has never been written.
		return prefs.getInt(key, defaultValue);
	}
	public static int getWidthHeight(String key, int defaultValue, Context context) {
		Context ctx = context.getApplicationContext();
		SharedPreferences prefs = ctx.getSharedPreferences(PrefsUtils.widthHeightPrefsName, Context.MODE_MULTI_PROCESS);
		// Reads from the width-height file, not the screen-recorder file, so putInt values are not
		// visible here.
		return prefs.getInt(key, defaultValue);
	}
	public static String getString(String key, Context context) {
		Context ctx = context.getApplicationContext();
		SharedPreferences prefs = ctx.getSharedPreferences(PrefsUtils.screenRecorderPrefsName, Context.MODE_MULTI_PROCESS);
		// Returns null when the key has never been written.
		return prefs.getString(key, null);
	}
	
	public static void putBoolean(String key, Context context, boolean value) {
		Context ctx = context.getApplicationContext();
		SharedPreferences prefs = ctx.getSharedPreferences(PrefsUtils.screenRecorderPrefsName, Context.MODE_MULTI_PROCESS);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean(key, value);
		// commit's success result is discarded by every void put method.
		editor.commit();
		
	}
	
	public static void putInt(String key, int value, Context context) {
		Context ctx = context.getApplicationContext();
		SharedPreferences prefs = ctx.getSharedPreferences(PrefsUtils.screenRecorderPrefsName, Context.MODE_MULTI_PROCESS);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt(key, value);
		editor.commit();

	}

	public static void putWidthHeight(String key, int value, Context context) {
		Context ctx = context.getApplicationContext();
		SharedPreferences prefs = ctx.getSharedPreferences(PrefsUtils.widthHeightPrefsName, Context.MODE_MULTI_PROCESS);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt(key, value);
		editor.commit();

	}

	public static void putString(String key, String value, Context context) {
		Context ctx = context.getApplicationContext();
		SharedPreferences prefs = ctx.getSharedPreferences(PrefsUtils.screenRecorderPrefsName, Context.MODE_MULTI_PROCESS);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(key, value);
		editor.commit();
	}
	

	public static boolean putDefaultBoolean(Context context, String key, boolean value) {
		boolean ok = false;
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		if(prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			editor.putBoolean(key, value);
			// commit returns false if the write fails, so ok reports whether the value was stored.
			ok = editor.commit(); 
		}
		return ok;
	}
}
