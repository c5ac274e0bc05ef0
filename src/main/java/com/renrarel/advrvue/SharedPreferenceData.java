/*
 * Static helpers that read and write typed values in one private SharedPreferences file named
 * incon_setting, plus process-wide static flags shared by other classes. Each getter falls back to
 * a fixed default when the key is absent. Each setter opens an editor, stores one value and
 * commits it synchronously, which blocks the caller until the write finishes; the boolean result
 * of commit is discarded.
 */
package com.renrarel.advrvue;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferenceData  {
	private final static String TAG = "PreferencesData";

	/**
	 * Returned by the int getter without an explicit default when the key is missing.
	 */
	public final static int DEFAULT_INT = -1;
	public final static String DEFAULT_STRING = "";
	public final static boolean FLAG_USE_BROADCASTER = true;
	
	/**
	 * These static fields last only as long as the process and are never written to the
	 * preferences file, so they return to these values on restart.
	 */
	public static boolean Sharedstatus_Site_ConnectedMDSI = false;
	
	public static boolean status_Search_ConnectedMDSI = false;
	public static boolean status_Live_ConnectedMDSI = false;
	public static boolean status_Setup_ConnectedMDSI = false;
	public static int receive_audio_channel = -1; 
	public static int  m_menu_select = 0;
	 
	public static boolean Woohyun_Push_Save = false;
	  
	public static SharedPreferences getPreferences(Context context)  
	{
		// Every helper goes through this call, so all keys share one file; MODE_PRIVATE limits the
		// file to this app.
		return context.getSharedPreferences("incon_setting", Context.MODE_PRIVATE);
	}
	
	public static boolean contains(Context context, String key)
	{
		return getPreferences(context).contains(key);
	}
	
	public static boolean contains(Context context, int resId)
	{
		// Resolves the string resource and uses its text as the key.
		return getPreferences(context).contains(context.getString(resId));
	}
	
	public static String getPreferencesString(Context context, String name)
    {
		return getPreferencesString(context, name, DEFAULT_STRING);
    }
	
    public static String getPreferencesString(Context context, String name, String def)
    {
    	SharedPreferences prefs = getPreferences(context);
		return prefs.getString(name, def);
    }
	
	public static void setPreferencesString(Context context, String name, String value)
	{
		SharedPreferences prefs = getPreferences(context);
		SharedPreferences.Editor editor = prefs.edit(); 
		editor.putString(name, value);
		editor.commit();
	}
	
	public static boolean getPreferencesBoolean(Context context, String name)
    {
		SharedPreferences prefs = getPreferences(context);
		return prefs.getBoolean(name, false);
    }

	/**
	 * Same as getPreferencesBoolean, except that a missing key reads as true.
	 */
	public static boolean getPreferencesBooleanTrue(Context context, String name)
	{
		SharedPreferences prefs = getPreferences(context);
		return prefs.getBoolean(name, true);
	}
	
	public static void setPreferencesBoolean(Context context, String name, boolean value)
	{
		SharedPreferences prefs = getPreferences(context);
		SharedPreferences.Editor editor = prefs.edit(); 
		editor.putBoolean(name, value);
		editor.commit();
	}
	
	public static int getPreferencesInt(Context context, String name)
	{
		return getPreferencesInt(context, name, DEFAULT_INT);
	}

	public static int getPreferencesInt(Context context, String name, int def)
	{
		SharedPreferences prefs = getPreferences(context);
		return prefs.getInt(name, def);
	}
	
	public static void setPreferencesInt(Context context, String name, int value)
	{
		SharedPreferences prefs = getPreferences(context);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt(name, value);
		editor.commit();
	}

	/**
	 * A missing key reads as -1; the value is returned boxed as a Long.
	 */
	public static Long getPreferencesLong(Context context, String name)
	{
		SharedPreferences prefs = getPreferences(context);
		return Long.valueOf(prefs.getLong(name, -1L));
	}
	
	public static void setPreferencesLong(Context context, String name, long value)
	{
		SharedPreferences prefs = getPreferences(context);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putLong(name, value);
		editor.commit();
	}
}
