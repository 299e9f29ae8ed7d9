/*
 * Wraps Android SharedPreferences as typed get, set and remove calls for int, boolean, float and
 * String values. Each operation has a form without a file name, which uses the default file
 * "Asura", and a form that names the file. Both forms reopen the file through getSettings on every
 * call. A read returns the given default when the key is absent, and a write commits synchronously
 * before it returns.
 */
package com.velsatia.asura;

import android.content.Context;
import android.content.SharedPreferences;

public class AsuraSharedPreferences 
{
	private static final String szDEFAULT_FILE = "Asura";
	
	private static SharedPreferences getSettings( String xFile )
	{
		// MODE_PRIVATE limits the file to this app. The context comes from Asura.getAppContext(),
		// which must be available before any call in this class.
		return Asura.getAppContext().getSharedPreferences( xFile, Context.MODE_PRIVATE );
	}

	public static int getIntValue( String xKey, int iDefaultValue )
	{
		return getIntValue( szDEFAULT_FILE, xKey, iDefaultValue );
	}
	
	public static int getIntValue( String xFile, String xKey, int iDefaultValue )
	{
		// SharedPreferences throws ClassCastException when the key holds another type, for example
		// when a value stored with setFloatValue is later read with getIntValue.
		return getSettings( xFile ).getInt(xKey, iDefaultValue);		
	}
	
	public static boolean getBooleanValue( String xKey, boolean bDefaultValue )
	{
		return getBooleanValue( szDEFAULT_FILE, xKey, bDefaultValue );
	}
	
	public static boolean getBooleanValue( String xFile, String xKey, boolean bDefaultValue )
	{
		return getSettings( xFile ).getBoolean(xKey, bDefaultValue);
	}
	
	public static float getFloatValue( String xKey, float fDefaultValue )
	{
		return getFloatValue( szDEFAULT_FILE, xKey, fDefaultValue );
	}
	
	public static float getFloatValue( String xFile, String xKey, float fDefaultValue )
	{
		return getSettings( xFile ).getFloat(xKey, fDefaultValue);
	}
	
	public static String getStringValue( String xKey, String xDefaultValue )
	{
		return getStringValue( szDEFAULT_FILE, xKey, xDefaultValue );
	}
	
	public static String getStringValue( String xFile, String xKey, String xDefaultValue )
	{
		return getSettings( xFile ).getString(xKey, xDefaultValue);
	}	
	
	public static void remove( String xKey )
	{
		remove( szDEFAULT_FILE, xKey );
	}

	public static void remove( String xFile, String xKey )
	{
		SharedPreferences xSettings = getSettings( xFile );
		SharedPreferences.Editor xEditor = xSettings.edit();
		xEditor.remove( xKey );
		// commit writes to disk on the calling thread and returns whether it succeeded; that
		// result is discarded here and in every setter below.
		xEditor.commit();
	}	

	public static void setIntValue( String xKey, int iValue )
	{
		setIntValue( szDEFAULT_FILE, xKey, iValue );
	}

	public static void setIntValue( String xFile, String xKey, int iValue )
	{
		SharedPreferences xSettings = getSettings( xFile );
		SharedPreferences.Editor xEditor = xSettings.edit();
		xEditor.putInt( xKey, iValue );
		xEditor.commit();
	}
	
	public static void setFloatValue( String xKey, float fValue )
	{
		setFloatValue( szDEFAULT_FILE, xKey, fValue );
	}
	
	public static void setFloatValue( String xFile, String xKey, float fValue )
	{
		SharedPreferences xSettings = getSettings( xFile );
		SharedPreferences.Editor xEditor = xSettings.edit();
		xEditor.putFloat( xKey, fValue );
		xEditor.commit();
	}	
	
	public static void setBooleanValue( String xKey, boolean bValue )
	{
		setBooleanValue( szDEFAULT_FILE, xKey, bValue );
	}

	public static void setBooleanValue( String xFile, String xKey, boolean bValue )
	{
		SharedPreferences xSettings = getSettings( xFile );
		SharedPreferences.Editor xEditor = xSettings.edit();
		xEditor.putBoolean( xKey, bValue );
		xEditor.commit();
	}
	
	public static void setStringValue( String xKey, String xValue )
	{
		setStringValue( szDEFAULT_FILE, xKey, xValue );
	}

	public static void setStringValue( String xFile, String xKey, String xValue )
	{
		SharedPreferences xSettings = getSettings( xFile );
		SharedPreferences.Editor xEditor = xSettings.edit();
		// A null xValue removes the key, because SharedPreferences.Editor treats a null string as
		// a removal.
		xEditor.putString( xKey, xValue );
		xEditor.commit();
	}
}
