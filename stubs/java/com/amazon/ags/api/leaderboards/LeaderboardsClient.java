/*
 * Stand-in for Amazon's GameCircle SDK (com.amazon.ags.api.leaderboards): the leaderboards client.
 * The game server's record of scores is the log (tag "GameCircle"); the overlay shows nothing.
 */
package com.amazon.ags.api.leaderboards;

import android.util.Log;

public final class LeaderboardsClient
{
	private static final String xLOG_TAG = "GameCircle";

	public void submitScore( String xLeaderboardID, long lScore, Object... axUserData )
	{
		Log.i( xLOG_TAG, "submitScore " + xLeaderboardID + " " + lScore );
	}

	public void showLeaderboardsOverlay()
	{
		Log.i( xLOG_TAG, "showLeaderboardsOverlay" );
	}
}
