package com.google.android.gms.games;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.achievement.Achievements;
import com.google.android.gms.games.leaderboard.Leaderboards;

/**
 * Stand-in for Play Games' Games: the APIs of the stand-in game server, which lives in memory in
 * this process and serves every GoogleApiClient (one per player).
 */
public final class Games
{
	public static final Achievements Achievements = new Achievements();
	public static final Leaderboards Leaderboards = new Leaderboards();
	public static final Players Players = new Players();

	/**
	 * The status of a call from this client: the server serves connected clients alone.
	 */
	public static Status getStatus( GoogleApiClient xClient )
	{
		return new Status( xClient.isConnected() ? GamesStatusCodes.STATUS_OK : GamesStatusCodes.STATUS_CLIENT_RECONNECT_REQUIRED );
	}
}
