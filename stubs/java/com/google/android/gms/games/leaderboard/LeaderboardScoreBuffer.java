package com.google.android.gms.games.leaderboard;

import java.util.ArrayList;

/**
 * Stand-in for Play Games' LeaderboardScoreBuffer: the ranked rows of one scores load from the
 * stand-in game server, grown a page at a time by Leaderboards.loadMoreScores. The rows are plain
 * objects in memory, so close has nothing to release and the buffer can still be grown after it.
 */
public class LeaderboardScoreBuffer
{
	final String m_xLeaderboardId;
	/**
	 * The player whose social collection this is, or null for the public collection.
	 */
	final String m_xSocialPlayerId;
	final ArrayList<LeaderboardScore> m_xScores = new ArrayList<LeaderboardScore>();

	LeaderboardScoreBuffer( String xLeaderboardId, String xSocialPlayerId )
	{
		m_xLeaderboardId = xLeaderboardId;
		m_xSocialPlayerId = xSocialPlayerId;
	}

	public int getCount()
	{
		return m_xScores.size();
	}

	public LeaderboardScore get( int iIndex )
	{
		return m_xScores.get( iIndex );
	}

	public void close()
	{
	}
}
