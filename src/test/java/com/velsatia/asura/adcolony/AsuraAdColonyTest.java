package com.velsatia.asura.adcolony;

import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.velsatia.asura.AsuraHost;

import org.junit.Before;
import org.junit.Test;

public class AsuraAdColonyTest extends AsuraHost
{
	@Before
	public void initialise()
	{
		AsuraAdColony.initialise( "app", new String[] { "zone1" } );
		idle();
	}

	@Test
	public void readyAdIsShownAndFinishesUnpaid()
	{
		assertTrace( "engine: AsuraAdColony.getStoreName()" );
		AsuraAdColony.displayAd( "zone1" );
		assertFalse( trace().contains( "onVideoFinished" ) );
		idle();
		assertTrace( "engine: AsuraAdColony.onVideoFinished(\"zone1\")" );
		assertFalse( trace().contains( "onCurrencyAwarded" ) );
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
