/*
 * Tests AsuraTapjoy's handling of the Tapjoy point balance: querying it, spending it and awarding
 * it to the engine with a toast. Each test counts the balance queries from the TapjoyConnect log
 * and moves the system clock by hand to test the spacing between checks.
 */
package com.velsatia.asura.tapjoy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.provider.Settings;

import com.tapjoy.TapjoyOffers;
import com.velsatia.asura.AsuraHost;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

public class AsuraTapjoyTest extends AsuraHost
{
	@Before
	public void connect()
	{
		// This ANDROID_ID becomes the user id in each query, as in "for user device-7".
		Settings.Secure.putString( m_xActivity.getContentResolver(), Settings.Secure.ANDROID_ID, "device-7" );
		AsuraTapjoy.connect( "app", "secret" );
		ShadowSystemClock.advanceBy( Duration.ofMillis( 1 ) );
	}

	/** The balance queries sent to Tapjoy, as the stand-in logs them. */
	private static String queries()
	{
		String xQueries = "";
		for( ShadowLog.LogItem xItem : ShadowLog.getLogsForTag( "TapjoyConnect" ) )
		{
			// Only getTapPoints messages are kept, one per line, so splitting on newlines counts
			// the queries.
			xQueries += xItem.msg.startsWith( "getTapPoints" ) ? xItem.msg + "\n" : "";
		}
		return xQueries;
	}

	@Test
	public void balanceIsSpentAndAwardedWithItsToast()
	{
		TapjoyOffers.complete( 5 );
		AsuraTapjoy.checkForNewPoints();
		assertEquals( "getTapPoints() for user device-7: 5\n", queries() );
		idle();
		assertTrace( "engine: AsuraTapjoy.awardTapjoyPoints(5)" );
		assertEquals( "You were awarded 5 points", ShadowToast.getTextOfLatestToast() );
	}

	@Test
	public void balanceCheckRunsOneQueryAtATime30sApart()
	{
		AsuraTapjoy.checkForNewPoints();
		AsuraTapjoy.checkForNewPoints();
		// A second check while the first query is still unanswered sends no query.
		assertEquals( 1, queries().split( "\n" ).length );
		idle();
		ShadowSystemClock.advanceBy( Duration.ofSeconds( 30 ) );
		AsuraTapjoy.checkForNewPoints();
		// A check exactly 30 seconds later is still refused. One more millisecond lets it through,
		// so the gap must be more than 30 seconds.
		assertEquals( 1, queries().split( "\n" ).length );
		ShadowSystemClock.advanceBy( Duration.ofMillis( 1 ) );
		AsuraTapjoy.checkForNewPoints();
		assertEquals( 2, queries().split( "\n" ).length );
		idle();
		// Resuming lets the next check go out at once.
		m_xController.pause().resume();
		ShadowSystemClock.advanceBy( Duration.ofMillis( 1 ) );
		AsuraTapjoy.checkForNewPoints();
		assertEquals( 3, queries().split( "\n" ).length );
	}

	@Test
	public void failedSpendIsAwardedOnlyWhenThePointsAreSpent()
	{
		// More than the balance (0): the spend fails, and nothing is spent.
		AsuraTapjoy.awardPoints( 4 );
		idle();
		assertFalse( trace().contains( "awardTapjoyPoints" ) );
		TapjoyOffers.complete( 2 );
		ShadowSystemClock.advanceBy( Duration.ofSeconds( 31 ) );
		AsuraTapjoy.checkForNewPoints();
		idle();
		// The engine receives the 2 points actually earned and spent, not the 4 that were asked
		// for.
		assertTrace( "engine: AsuraTapjoy.awardTapjoyPoints(2)" );
	}
}
