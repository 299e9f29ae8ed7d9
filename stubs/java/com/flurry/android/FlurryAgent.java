// Stand-in for the Flurry SDK's FlurryAgent (the outside SDK is not part of this project).
package com.flurry.android;

import android.content.Context;
import android.util.Log;

import java.util.Map;
import java.util.TreeMap;

/**
 * Plain analytics: sessions and events, with their parameters, are logged under the tag
 * "FlurryAgent" while logging is on and the log level lets INFO through.
 */
public class FlurryAgent
{
	private static final String s_xTAG = "FlurryAgent";

	private static boolean s_bLogEnabled = true;
	private static int s_iLogLevel = Log.INFO;

	public static void onStartSession( Context xContext, String xApiKey )
	{
		log( "onStartSession(" + xApiKey + ")" );
	}

	public static void onEndSession( Context xContext )
	{
		log( "onEndSession()" );
	}

	public static void setLogEnabled( boolean bEnabled )
	{
		s_bLogEnabled = bEnabled;
	}

	public static void setLogLevel( int iLevel )
	{
		s_iLogLevel = iLevel;
	}

	public static void logEvent( String xEvent )
	{
		log( "logEvent(" + xEvent + ")" );
	}

	public static void logEvent( String xEvent, Map<String, String> xParams, boolean bTimed )
	{
		log( "logEvent(" + xEvent + ", " + new TreeMap<String, String>( xParams ) + ( bTimed ? ", timed)" : ")" ) );
	}

	public static void endTimedEvent( String xEvent, Map<String, String> xParams )
	{
		log( "endTimedEvent(" + xEvent + ", " + new TreeMap<String, String>( xParams ) + ")" );
	}

	private static void log( String xMessage )
	{
		if( s_bLogEnabled && ( s_iLogLevel <= Log.INFO ) )
		{
			Log.i( s_xTAG, xMessage );
		}
	}
}
