package com.google.android.gms.games.leaderboard;

import com.google.android.gms.games.Player;

/**
 * Stand-in for Play Games' LeaderboardScore: a player's score on the stand-in game server, with
 * its tag and its rank in the load that gave it.
 */
public class LeaderboardScore
{
	private final long m_lRank;
	private final long m_lRawScore;
	private final String m_xScoreTag;
	private final Player m_xScoreHolder;

	LeaderboardScore( long lRank, long lRawScore, String xScoreTag, Player xScoreHolder )
	{
		m_lRank = lRank;
		m_lRawScore = lRawScore;
		m_xScoreTag = xScoreTag;
		m_xScoreHolder = xScoreHolder;
	}

	public long getRank()
	{
		return m_lRank;
	}

	public long getRawScore()
	{
		return m_lRawScore;
	}

	public String getScoreTag()
	{
		return m_xScoreTag;
	}

	public Player getScoreHolder()
	{
		return m_xScoreHolder;
	}

	public String getScoreHolderDisplayName()
	{
		return m_xScoreHolder.getDisplayName();
	}
}
