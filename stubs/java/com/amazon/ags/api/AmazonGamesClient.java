/*
 * Stand-in for Amazon's GameCircle SDK (com.amazon.ags.api), which Maven Central does not serve:
 * AmazonGamesClient, the sign-in service's client. initialize binds to the service, which takes a
 * moment, then tells the callback the service is ready, on the main looper. Calls are logged
 * (tag "GameCircle"); pop-ups show nothing.
 */
package com.amazon.ags.api;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.amazon.ags.api.achievements.AchievementsClient;
import com.amazon.ags.api.leaderboards.LeaderboardsClient;
import com.amazon.ags.api.overlay.PopUpLocation;

import java.util.EnumSet;

public final class AmazonGamesClient implements AmazonGames
{
	private static final String xLOG_TAG = "GameCircle";
	private static final long lBIND_MILLIS = 500;

	private final AchievementsClient m_xAchievements = new AchievementsClient();
	private final LeaderboardsClient m_xLeaderboards = new LeaderboardsClient();

	private AmazonGamesClient()
	{
	}

	public static AmazonGames initialize( Application xApplication, AmazonGamesCallback xCallback, EnumSet<AmazonGamesFeature> xFeatures )
	{
		Log.i( xLOG_TAG, "initialize " + xFeatures );
		new Handler( Looper.getMainLooper() ).postDelayed( xCallback::onServiceReady, lBIND_MILLIS );
		return new AmazonGamesClient();
	}

	@Override
	public void setPopUpLocation( PopUpLocation eLocation )
	{
		Log.i( xLOG_TAG, "setPopUpLocation " + eLocation );
	}

	@Override
	public AchievementsClient getAchievementsClient()
	{
		return m_xAchievements;
	}

	@Override
	public LeaderboardsClient getLeaderboardsClient()
	{
		return m_xLeaderboards;
	}
}
