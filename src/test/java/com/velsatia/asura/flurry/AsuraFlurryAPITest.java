/*
 * Checks the Flurry bridge: ads fetched at initialise, a shown ad's completion and finish reported
 * to the engine, ten-second spacing between fetches of one zone, and the analytics lines of a
 * session and its events.
 */
package com.velsatia.asura.flurry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.flurry.android.FlurryAds;
import com.velsatia.asura.AsuraHost;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSystemClock;

public class AsuraFlurryAPITest extends AsuraHost
{
	@Test
	public void availableAdIsDisplayedAndFinished()
	{
		AsuraFlurryAPI.initialiseAdSystem();
		// The first fetch completes only on the main looper, so the zone is unavailable until
		// idle.
		assertFalse( AsuraFlurryAPI.isAdAvailable( "z" ) );
		idle();
		assertTrue( AsuraFlurryAPI.isAdAvailable( "z" ) );
		AsuraFlurryAPI.displayAd( "z" );
		idle();
		assertTrace( "engine: AsuraFlurryAPI.onVideoCompleted(\"z\")\nengine: AsuraFlurryAPI.onAdFinished(\"z\")" );
	}

	@Test
	public void fetchesOfAZoneAre10SecondsApart()
	{
		AsuraFlurryAPI.initialiseAdSystem();
		AsuraFlurryAPI.cacheAd( "t" );
		idle();
		// Shown and closed: the close asks for a fetch, too soon.
		AsuraFlurryAPI.displayAd( "t" );
		idle();
		assertFalse( FlurryAds.isAdReady( "t" ) );
		// Ten seconds after the fetch the close asked for, isAdAvailable still reports false but
		// asks for a fetch, which idle then completes.
		ShadowSystemClock.advanceBy( Duration.ofSeconds( 10 ) );
		assertFalse( AsuraFlurryAPI.isAdAvailable( "t" ) );
		idle();
		assertTrue( FlurryAds.isAdReady( "t" ) );
	}

	@Test
	public void renderFailureFinishesAndFetches()
	{
		AsuraFlurryAPI.initialiseAdSystem();
		AsuraFlurryAPI.displayAd( "r" );
		idle();
		assertTrace( "engine: AsuraFlurryAPI.onAdFinished(\"r\")" );
		// A zone whose render fails is finished for the engine and fetched again.
		assertTrue( FlurryAds.isAdReady( "r" ) );
	}

	private static List<String> analytics()
	{
		List<String> xLines = new ArrayList<String>();
		for( ShadowLog.LogItem xItem : ShadowLog.getLogsForTag( "FlurryAgent" ) )
		{
			xLines.add( xItem.msg );
		}
		return xLines;
	}

	/** Events with parameters are logged from their own threads. */
	private static void awaitAnalytics( int iCount ) throws InterruptedException
	{
		// Polls for up to 500 rounds of 10 ms, about 5 s, and returns without failing; the
		// equality check later reports any shortfall.
		for( int i = 0; ( i < 500 ) && ( analytics().size() < iCount ); ++i )
		{
			Thread.sleep( 10 );
		}
	}

	@Test
	public void sessionAndEventsAreLoggedWithPairedParameters() throws InterruptedException
	{
		AsuraFlurryAPI.startSession( "key" );
		AsuraFlurryAPI.logEvent( "plain" );
		// Pairs come from a |-separated list; the trailing "odd" has no value and is left out,
		// giving {a=1, b=2}.
		AsuraFlurryAPI.logEventWithParams( "timed", true, "a|1|b|2|odd" );
		// Waiting for each event before the next keeps the log in call order, since events with
		// parameters are logged from other threads.
		awaitAnalytics( 3 );
		AsuraFlurryAPI.stopTimedEventWithParams( "timed", "c|3" );
		awaitAnalytics( 4 );
		AsuraFlurryAPI.stopSession();
		assertEquals( Arrays.asList( "onStartSession(key)", "logEvent(plain)", "logEvent(timed, {a=1, b=2}, timed)",
				"endTimedEvent(timed, {c=3})", "onEndSession()" ), analytics() );
	}
}
