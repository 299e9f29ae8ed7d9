// Stand-in for the Flurry SDK's FlurryAds (the outside SDK is not part of this project).
package com.flurry.android;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.ViewGroup;

import java.util.HashSet;
import java.util.Set;

/**
 * A plain ad service: a fetched zone becomes ready; displaying a ready zone asks the listener,
 * then opens the full-screen ad, plays its video to the end and closes it, which uses it up;
 * displaying a zone that is not ready fails to render. Callbacks come later, on the main looper.
 */
public class FlurryAds
{
	private static final String s_xTAG = "FlurryAds";

	private static final Set<String> s_xReadyZones = new HashSet<String>();
	private static FlurryAdListener s_xListener = null;

	public static void initializeAds( Context xContext )
	{
		Log.i( s_xTAG, "initializeAds()" );
	}

	public static void enableTestAds( boolean bEnable )
	{
		Log.i( s_xTAG, "enableTestAds(" + bEnable + ")" );
	}

	public static void setAdListener( FlurryAdListener xListener )
	{
		s_xListener = xListener;
	}

	public static boolean isAdReady( String xAdZone )
	{
		return s_xReadyZones.contains( xAdZone );
	}

	public static void fetchAd( Context xContext, final String xAdZone, ViewGroup xLayout, FlurryAdSize xSize )
	{
		Log.i( s_xTAG, "fetchAd(" + xAdZone + ", " + xSize + ")" );
		post( new Runnable()
		{
			public void run()
			{
				s_xReadyZones.add( xAdZone );
				if( s_xListener != null )
				{
					s_xListener.spaceDidReceiveAd( xAdZone );
				}
			}
		} );
	}

	public static void displayAd( Activity xActivity, final String xAdZone, ViewGroup xLayout )
	{
		Log.i( s_xTAG, "displayAd(" + xAdZone + ")" );
		post( new Runnable()
		{
			public void run()
			{
				if( s_xListener == null )
				{
					return;
				}
				if( !s_xReadyZones.contains( xAdZone ) )
				{
					s_xListener.onRenderFailed( xAdZone );
				}
				else if( s_xListener.shouldDisplayAd( xAdZone, FlurryAdType.FULLSCREEN ) )
				{
					s_xReadyZones.remove( xAdZone );
					s_xListener.onAdOpened( xAdZone );
					s_xListener.onVideoCompleted( xAdZone );
					s_xListener.onAdClosed( xAdZone );
				}
			}
		} );
	}

	private static void post( Runnable xRunnable )
	{
		new Handler( Looper.getMainLooper() ).post( xRunnable );
	}
}
