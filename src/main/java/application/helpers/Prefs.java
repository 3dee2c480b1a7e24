/*
 * Wraps the app's default SharedPreferences in static typed setters and getters keyed by string.
 * Each setPref overload opens a fresh editor, writes one value and commits it synchronously before
 * returning, and the getters read the same store, returning the caller's default for a missing
 * key. Most methods reach the store through the application context from MyApplication, while
 * removePref and isSet use the Context passed in.
 */
package application.helpers;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import application.productmedev.MyApplication;

public class Prefs {

	public static void setPref(String key, String value){
		SharedPreferences.Editor prefsEditor = getPrefsEditor();
		prefsEditor.putString(key, value);
		prefsEditor.commit();
	}
	
	public static String getString(String key, String defaultVal){
		return getPrefs().getString(key, defaultVal);
	}
	
	
	/**
	 * The overload is picked by the value's static type, so setPref("n", 5) stores an int and "n"
	 * must later be read with getInt, since SharedPreferences throws ClassCastException when a key
	 * holds another type.
	 */
	public static void setPref(String key, int value){
		SharedPreferences.Editor prefsEditor = getPrefsEditor();
		prefsEditor.putInt(key, value);
		prefsEditor.commit();
	}
	
	
	public static int getInt(String key, int defaultVal){
		return getPrefs().getInt(key, defaultVal);
	}
	
	
	
	public static void setPref(String key, long value){
		SharedPreferences.Editor prefsEditor = getPrefsEditor();
		prefsEditor.putLong(key, value);
		prefsEditor.commit();
	}
	
	/**
	 * The primitive long from the store is boxed into the returned Long.
	 */
	public static Long getLong(String key, long defaultVal){
		return getPrefs().getLong(key, defaultVal);
	}


	public static void setPref(String key, boolean value){
		SharedPreferences.Editor prefsEditor = getPrefsEditor();
		prefsEditor.putBoolean(key, value);
		prefsEditor.commit();
	}

	public static boolean getBoolean(String key, boolean defaultVal){
		return getPrefs().getBoolean(key, defaultVal);
	}



	/**@return PrefsEditor*/
	private static SharedPreferences.Editor getPrefsEditor() {
		SharedPreferences.Editor prefsEditor = PreferenceManager.getDefaultSharedPreferences(MyApplication.getAppCntx()).edit();	
		return prefsEditor;
	}


	/**@return Prefs*/
	private static SharedPreferences getPrefs(){
		return PreferenceManager.getDefaultSharedPreferences(MyApplication.getAppCntx());
	}
	
	
	public static void removePref(Context cntx, String key){
		SharedPreferences.Editor prefsEditor = PreferenceManager.getDefaultSharedPreferences(cntx).edit();	
		prefsEditor.remove(key).commit();
	}	

	
	public static boolean isSet(Context cntx, String key){
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(cntx);
		
		return prefs.contains(key);  
	}
}
