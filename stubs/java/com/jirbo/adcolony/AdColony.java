// Stand-in for the AdColony SDK's AdColony (the outside SDK is not part of this project).
package com.jirbo.adcolony;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A plain ad service: the ads of the configured zones are ready; a zone pays no reward unless
 * given one (only tests, in this package, give one). Callbacks come later, on the main looper.
 */
public class AdColony
{
	private static final String s_xTAG = "AdColony";

	private static final Set<String> s_xZones = new HashSet<String>();
	private static final List<AdColonyV4VCListener> s_xV4VCListeners = new ArrayList<AdColonyV4VCListener>();
	/**
	 * The reward of each rewarding zone, paid when its shown ad finishes.
	 */
	static final Map<String, AdColonyV4VCReward> s_xRewards = new HashMap<String, AdColonyV4VCReward>();

	public static void configure( Activity xActivity, String xOptions, String xAppID, String[] axZoneIDs )
	{
		Log.i( s_xTAG, "configure(" + xOptions + ", " + xAppID + ", " + Arrays.toString( axZoneIDs ) + ")" );
		s_xZones.clear();
		s_xZones.addAll( Arrays.asList( axZoneIDs ) );
	}

	public static void setCustomID( String xCustomID )
	{
		Log.i( s_xTAG, "setCustomID(" + xCustomID + ")" );
	}

	public static void addV4VCListener( AdColonyV4VCListener xListener )
	{
		s_xV4VCListeners.add( xListener );
	}

	public static void pause()
	{
		Log.i( s_xTAG, "pause()" );
	}

	public static void resume( Activity xActivity )
	{
		Log.i( s_xTAG, "resume()" );
	}

	static boolean isZoneConfigured( String xZone )
	{
		return s_xZones.contains( xZone );
	}

	static void post( Runnable xRunnable )
	{
		new Handler( Looper.getMainLooper() ).post( xRunnable );
	}

	static void reward( String xZone )
	{
		AdColonyV4VCReward xReward = s_xRewards.getOrDefault( xZone, new AdColonyV4VCReward( false, "", 0 ) );
		for( AdColonyV4VCListener xListener : s_xV4VCListeners )
		{
			xListener.onAdColonyV4VCReward( xReward );
		}
	}
}
