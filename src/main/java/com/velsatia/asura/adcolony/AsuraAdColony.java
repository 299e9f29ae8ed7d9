/*
 * Wraps the rewarded-video ad SDK for native code, which calls in through these static methods and
 * receives results through the native callbacks. initialise creates the zone map and configures
 * the SDK on the UI thread; displayAd and isAdReady use that map, so initialise must run first.
 * isAdReady builds and caches one ad object per zone and drops it when not ready; displayAd shows
 * a ready ad on the UI thread and reports the finish back, or reports it at once when nothing can
 * be shown. Rewards are passed on only when the SDK marks them successful.
 */
package com.velsatia.asura.adcolony;

import android.content.pm.PackageManager;

import com.jirbo.adcolony.AdColony;
import com.jirbo.adcolony.AdColonyAd;
import com.jirbo.adcolony.AdColonyV4VCAd;
import com.jirbo.adcolony.AdColonyV4VCListener;
import com.jirbo.adcolony.AdColonyV4VCReward;
import com.velsatia.asura.Asura;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class AsuraAdColony 
{
	/**
	 * Synchronized because the UI-thread listener and the calling thread both update it; an entry
	 * stays only while its ad is ready or being shown.
	 */
	private static Map< String, AdColonyV4VCAd > s_xAdZoneMap = null;
	
    /**
     * Set by initialise; pause and resume reach the SDK only after it.
     */
    static boolean s_bIsInitialised = false;
    
	public static void displayAd( final String xAdZone ) 
	{
		// isAdReady also stores the ad in the map. It is read from there here, before the map can
		// change again, and handed to the UI-thread runnable below.
		if( isAdReady( xAdZone ) )
		{
			final AdColonyV4VCAd xAd = s_xAdZoneMap.get( xAdZone );
			
	        Asura.getMainActivity( ).runOnUiThread( new Runnable()
	        {
		        public void run( ) 
		        {
		        	xAd.withListener( new AsuraAdColonyAdListener( xAdZone )
		        	{
		                public void onAdColonyAdAttemptFinished( AdColonyAd ad ) 
		                {
		                	// Drops the used ad so the next isAdReady call builds a new object for
		                	// the zone.
		                	s_xAdZoneMap.remove( getAdZone( ) );
		                	
		                    onVideoFinished( getAdZone( ) );
		                }

		                public void onAdColonyAdStarted( AdColonyAd ad ) 
		                {
		                }
		            }).show( );
		        }
	        });
		}
		else
		{
			// Reports the video as finished right away so the native side does not wait for an ad
			// that will not play.
			s_xAdZoneMap.remove( xAdZone );

			onVideoFinished( xAdZone );
		}
	}
	
	public static void initialise( final String sAppID, final String[ ] asZoneIDs )
	{ 		
		Asura.OutputToDebugger.info( "Initialising Ad Colony" );
		
        s_bIsInitialised = true;
        
        s_xAdZoneMap = Collections.synchronizedMap( new HashMap< String, AdColonyV4VCAd >( ) );
        
        Asura.getMainActivity( ).runOnUiThread( new Runnable()
        {
	        public void run( ) 
	        {
	        	// Used when the package lookup fails.
	        	String version = "0.0";
				
				try
				{
					version = Asura.getMainActivity().getPackageManager().getPackageInfo(Asura.getMainActivity().getPackageName(), 0).versionName;
				}
				catch( PackageManager.NameNotFoundException e )
				{ }
				
		        // E.g. version 1.2 with skippable ads gives "1.2,<store name>,skippable".
		        String sAdOptions = version + "," + AsuraAdColony.getStoreName( );

		        if( AsuraAdColony.areAdsSkippable( ) ) 
		        {
		            sAdOptions += ",skippable";
		        }

		        AdColony.configure( Asura.getMainActivity( ), sAdOptions, sAppID, asZoneIDs );
		        AdColony.setCustomID( "zHQAd" );
		        AdColony.addV4VCListener( new AdColonyV4VCListener() 
		        {
		            public void onAdColonyV4VCReward( AdColonyV4VCReward xReward ) 
		            {
		                if ( xReward.success( ) ) 
		                {
		                    onCurrencyAwarded( xReward.name( ), xReward.amount( ) );
		                }
		            }
		        });
	        }
        });
	}
	
	public static boolean isAdReady( String sAdZone )
	{
		boolean bAdReady;
		
		// 0 means no network connection
		if( Asura.getNetworkConnectionType( ) == 0 )
		{
			bAdReady = false;
		}
		else
		{
			AdColonyV4VCAd xAd = null;
			
			// Reuses the cached ad for the zone, creating and caching one on first request.
			if ( !s_xAdZoneMap.containsKey( sAdZone ) )
	        {
	        	xAd = new AdColonyV4VCAd( sAdZone );
	        	
	        	s_xAdZoneMap.put( sAdZone, xAd );
	        }
	        else
	        {
	        	xAd = s_xAdZoneMap.get( sAdZone );
	        }
			
			bAdReady = xAd.isReady( );
			
			if ( !bAdReady )
	        {
	        	// Removing an unready ad means the next call builds a fresh object instead of
	        	// reusing it.
	        	s_xAdZoneMap.remove( sAdZone );
	        }
		}
		
		return bAdReady;
	}
	
	public static void onPause( ) 
	{
		if( s_bIsInitialised )
        {
            AdColony.pause( );
        }
	}
	
	public static void onResume( ) 
	{
		if( s_bIsInitialised )
        {
            AdColony.resume( Asura.getMainActivity( ) );
        }
	}
	
	/**
	 * Implemented in native code; called both after a shown ad and when no ad could be shown.
	 */
	public static native void onVideoFinished( String sAdZone );
	
	public static native boolean areAdsSkippable( );
	
	public static native void onCurrencyAwarded( String sCurrencyType, int iAmount );
	
	public static native String getStoreName( );
}
