/*
 * Robolectric tests that drive AsuraGoogleGameServicesAPI through sign-in, the sign-in and
 * sign-out prompts, leaderboard fetches, friends and achievements, and check the engine calls it
 * records in the host's trace. AsyncTask work is held on a paused executor, so each test chooses
 * when background fetches run. Other players are their own connected clients that submit scores
 * and achievements to the same game server the API reads from.
 */
package com.velsatia.asura.googleplay.gameservices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.Player;
import com.google.android.gms.games.achievement.Achievement;
import com.velsatia.asura.AsuraHost;
import com.velsatia.asura.AsuraSharedPreferences;

import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

public class AsuraGoogleGameServicesAPITest extends AsuraHost
{
	/**
	 * Queues AsyncTask work without running it until runAll, so a test can look at the API between
	 * a fetch starting, finishing and being handed to the engine.
	 */
	private final PausedExecutorService m_xBackground = new PausedExecutorService();

	@Before
	public void initialise()
	{
		// Overridden before initialise, so any task the API starts while initialising is held here
		// too.
		ShadowPausedAsyncTask.overrideExecutor( m_xBackground );
		AsuraGoogleGameServicesAPI.initialise();
		idle();
		// Cleared so that each test's trace assertions see only what the test itself triggers.
		clearTrace();
	}

	/** Runs the background tasks, then what they posted to the main looper. */
	private void settle()
	{
		// Background tasks run first because their results reach the engine only through the main
		// looper, which idle then drains.
		m_xBackground.runAll();
		idle();
	}

	private void signIn()
	{
		AsuraGoogleGameServicesAPI.signIn( true );
		idle();
	}

	/** Another player, signed in to the game server on their own client. */
	private static GoogleApiClient player( int iPlayer )
	{
		// Player n gets id "p"+n and display name "P"+n; for example, player(26) shows up in
		// traces as P26.
		GoogleApiClient xClient = new GoogleApiClient( new Player( "p" + iPlayer, "P" + iPlayer ) );
		xClient.connect();
		return xClient;
	}

	private void restart()
	{
		m_xController.pause().stop();
		// Stopping the activity must leave the API signed out, so the sign-in seen after the
		// restart is a new one.
		assertFalse( AsuraGoogleGameServicesAPI.isSignedIn() );
		clearTrace();
		m_xController.restart().resume();
		idle();
	}

	@Test
	public void manualSignInThenAutomaticOnNextStart()
	{
		signIn();
		assertTrace( "engine: AsuraGoogleGameServicesAPI.onConnectionSuccess()" );
		restart();
		assertTrace( "engine: AsuraGoogleGameServicesAPI.onConnectionSuccess()" );
		assertTrue( AsuraGoogleGameServicesAPI.isSignedIn() );
		assertFalse( AsuraGoogleGameServicesAPI.isInitialising() );
	}

	@Test
	public void signOutFromPromptEndsAutomaticSignIn()
	{
		signIn();
		AsuraGoogleGameServicesAPI.displaySignOutPrompt( "Sign out?", "Yes", "No" );
		idle();
		ShadowAlertDialog.getLatestAlertDialog().getButton( DialogInterface.BUTTON_POSITIVE ).performClick();
		idle();
		assertTrace( "engine: AsuraGoogleGameServicesAPI.requestSignOut()" );
		assertTrace( "engine: AsuraGoogleGameServicesAPI.onDisconnected()" );
		restart();
		assertTrace( "engine: AsuraGoogleGameServicesAPI.onConnectionFail()" );
		// A sign-out from the prompt must stop the automatic sign-in on the next start, so only
		// the failure is traced.
		assertFalse( trace().contains( "onConnectionSuccess" ) );
		assertFalse( AsuraGoogleGameServicesAPI.isSignedIn() );
	}

	private void answerSignInPrompt( int iButton, String xExpected )
	{
		AsuraSharedPreferences.setBooleanValue( "GooglePlusSignInHasBeenPromptedBefore", true );
		clearTrace();
		AsuraGoogleGameServicesAPI.displaySignInPrompt( "Sign in?", "Yes", "No" );
		idle();
		AlertDialog xDialog = ShadowAlertDialog.getLatestAlertDialog();
		// 0 is neither BUTTON_POSITIVE (-1) nor BUTTON_NEGATIVE (-2), so it stands for dismissing
		// the dialog without pressing a button.
		if( iButton == 0 )
		{
			xDialog.cancel();
		}
		else
		{
			xDialog.getButton( iButton ).performClick();
		}
		idle();
		assertTrace( xExpected );
		// Whichever way the prompt is answered, it must not be offered again.
		assertFalse( AsuraGoogleGameServicesAPI.shouldShowSignInPrompt() );
	}

	@Test
	public void eachSignInPromptAnswerStoresThePromptFlag()
	{
		answerSignInPrompt( 0, "engine: AsuraGoogleGameServicesAPI.onConnectionFail()" );
		answerSignInPrompt( DialogInterface.BUTTON_NEGATIVE, "engine: AsuraGoogleGameServicesAPI.onConnectionFail()" );
		answerSignInPrompt( DialogInterface.BUTTON_POSITIVE, "engine: AsuraGoogleGameServicesAPI.onConnectionSuccess()" );
	}

	@Test
	public void uploadedScoresComeBackRankedOverPages()
	{
		signIn();
		// Player n submits n*10 with tag "t"+n, so scores run from 10 to 260. The local upload of
		// 1000 with tag 42 then ranks first, and P1 ranks 27th.
		for( int iPlayer = 1; iPlayer <= 26; ++iPlayer )
		{
			Games.Leaderboards.submitScore( player( iPlayer ), "pages", iPlayer * 10, "t" + iPlayer );
		}
		AsuraGoogleGameServicesAPI.uploadScore( "pages", 1000, 42 );
		assertTrue( AsuraGoogleGameServicesAPI.fetchLeaderboardData( 7, "pages", false, -1 ) );
		settle();
		// All 27 ranks must arrive in a single onScoresLoaded call. The checks match the fragments
		// at the head and the tail of that call.
		assertTrace( "onScoresLoaded(7, [1, 2, 3, " );
		assertTrace( ", 24, 25, 26, 27], [1000, 260, 250, " );
		assertTrace( ", 30, 20, 10], [Local Player, P26, P25, " );
		assertTrace( ", P2, P1], [42, t26, t25, " );
		assertTrace( ", t2, t1])" );
	}

	@Test
	public void busyFetcherRefusesAndFailedFetchReportsError()
	{
		signIn();
		Games.Leaderboards.submitScore( player( 40 ), "busy", 5, "x" );
		assertTrue( AsuraGoogleGameServicesAPI.fetchLeaderboardData( 2, "busy", false, 1 ) );
		// Only the background runs here, not the main looper, so the result is fetched but not yet
		// delivered.
		m_xBackground.runAll();
		// Every score asked for has come, but the engine has not been given them yet.
		assertFalse( AsuraGoogleGameServicesAPI.fetchLeaderboardData( 2, "busy", false, 1 ) );
		settle();
		assertTrace( "engine: AsuraGoogleGameServicesAPI.onScoresLoaded(2, [1], [5], [P40], [x])" );
		// The second request for id 3 is refused while the first is still pending.
		assertTrue( AsuraGoogleGameServicesAPI.fetchLeaderboardData( 3, "busy", false, -1 ) );
		assertFalse( AsuraGoogleGameServicesAPI.fetchLeaderboardData( 3, "busy", false, -1 ) );
		// Signing out before the background runs makes the pending fetch fail, and the error is
		// reported with its id, 3.
		AsuraGoogleGameServicesAPI.signOut();
		idle();
		settle();
		assertTrace( "engine: AsuraGoogleGameServicesAPI.onScoresDownloadError(3)" );
	}

	@Test
	public void otherPlayersSignedInAreFriendsWithScoresRankedWithOurs()
	{
		signIn();
		Games.Leaderboards.submitScore( player( 30 ), "default_leaderboard", 50, "a" );
		Games.Leaderboards.submitScore( player( 31 ), "default_leaderboard", 10, "b" );
		AsuraGoogleGameServicesAPI.uploadScore( "default_leaderboard", 20, 0 );
		assertTrue( AsuraGoogleGameServicesAPI.getFriends( -1, true, false ) );
		settle();
		// The friends are listed in the same order as the scores 50, 20 and 10, so the local
		// player falls between p30 and p31.
		assertTrace( "engine: AsuraGoogleGameServicesAPI.onFriendsDownloaded([p30, local_player, p31], [P30, Local Player, P31])" );
		assertTrue( AsuraGoogleGameServicesAPI.getFriends( -1, false, true ) );
		assertTrue( AsuraGoogleGameServicesAPI.fetchLeaderboardData( 5, "default_leaderboard", true, -1 ) );
		settle();
		assertTrace( "p30, p31], [" );
		// The local upload of 20 with tag 0 ranks second, and its tag appears as "0".
		assertTrace( "engine: AsuraGoogleGameServicesAPI.onScoresLoaded(5, [1, 2, 3], [50, 20, 10], [P30, Local Player, P31], [a, 0, b])" );
	}

	@Test
	public void unlockAchievementsUnlocksOnlyWhatIsNotUnlockedAndIncrementsAddUp()
	{
		signIn();
		GoogleApiClient xOther = player( 1 );
		Games.Achievements.unlock( xOther, "ach_b" );
		Games.Achievements.increment( xOther, "ach_c", 1 );
		AsuraGoogleGameServicesAPI.incrementAchievement( "ach_c", 3 );
		AsuraGoogleGameServicesAPI.incrementAchievement( "ach_c", 2 );
		AsuraGoogleGameServicesAPI.unlockAchievement( "ach_a" );
		AsuraGoogleGameServicesAPI.unlockAchievements( new String[] { "ach_a", "ach_b", "ach_c", "ach_d" } );
		settle();
		String xStates = "";
		// The achievements are loaded with force set to true and awaited for at most one second.
		for( Achievement xAchievement : Games.Achievements.load( AsuraGoogleGameServicesAPI.getApiClient(), true ).await( 1, TimeUnit.SECONDS ).getAchievements() )
		{
			xStates += xAchievement.getAchievementId() + ":" + ( xAchievement.getState() == Achievement.STATE_UNLOCKED ? "unlocked" : "locked" ) + xAchievement.getCurrentSteps() + " ";
		}
		// ach_c has 5 steps, from the local increments 3 + 2, and stays locked. ach_d does not
		// appear in the loaded list.
		assertEquals( "ach_b:unlocked0 ach_c:locked5 ach_a:unlocked0 ", xStates );
	}
}
