/*
 * Checks the AdColony bridge: zones named at initialise can be shown, a shown ad reports its end
 * through the engine trace once the UI thread runs, currency is passed on only for a zone that
 * rewards, and a zone not named or a missing network finishes at once.
 */
package com.velsatia.asura.adcolony;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.jirbo.adcolony.AdColonyRewards;
import com.velsatia.asura.AsuraHost;

import org.junit.Before;
import org.junit.Test;

public class AsuraAdColonyTest extends AsuraHost
{
	@Before
	public void initialise()
	{
		// zone1 and zone3 are the zones given to the bridge; zone2 is left out for the not-ready
		// case.
		AsuraAdColony.initialise( "app", new String[] { "zone1", "zone3" } );
		idle();
	}

	@Test
	public void readyAdIsShownAndFinishesPaidOnlyForARewardingZone()
	{
		assertTrace( "engine: AsuraAdColony.getStoreName()" );
		AdColonyRewards.give( "zone3", "gems", 5 );
		AsuraAdColony.displayAd( "zone3" );
		idle();
		assertTrace( "engine: AsuraAdColony.onCurrencyAwarded(\"gems\", 5)" );
		clearTrace();
		AsuraAdColony.displayAd( "zone1" );
		// Nothing has finished before idle, since the ad is shown from the main looper.
		assertFalse( trace().contains( "onVideoFinished" ) );
		idle();
		assertTrace( "engine: AsuraAdColony.onVideoFinished(\"zone1\")" );
		assertFalse( trace().contains( "onCurrencyAwarded" ) );
	}

	/** The engine asks for ads on its own thread. */
	private static void displayAdFromTheEngine( String xAdZone ) throws InterruptedException
	{
		Thread xEngine = new Thread( () -> AsuraAdColony.displayAd( xAdZone ) );
		xEngine.start();
		xEngine.join();
	}

	@Test
	public void anAdAskedForAgainAsTheLastOneFinishesIsShownToo() throws InterruptedException
	{
		displayAdFromTheEngine( "zone1" );
		// The UI thread shows the first ad; it finishes after the second is asked for.
		shadowOf( Looper.getMainLooper() ).runOneTask();
		displayAdFromTheEngine( "zone1" );
		idle();
		// Two finish events split the trace into three parts, so the second request was shown
		// rather than dropped.
		assertEquals( 3, trace().split( "onVideoFinished\\(\"zone1\"\\)" ).length );
	}

	@Test
	public void notReadyOrNoNetworkFinishesAtOnce()
	{
		AsuraAdColony.displayAd( "zone2" );
		assertTrace( "engine: AsuraAdColony.onVideoFinished(\"zone2\")" );
		shadowOf( (ConnectivityManager) m_xActivity.getSystemService( Context.CONNECTIVITY_SERVICE ) ).setActiveNetworkInfo( null );
		AsuraAdColony.displayAd( "zone1" );
		assertTrace( "engine: AsuraAdColony.onVideoFinished(\"zone1\")" );
	}
}
