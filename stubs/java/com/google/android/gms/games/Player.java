package com.google.android.gms.games;

/**
 * Stand-in for Play Games' Player: a player's ID and display name.
 */
public class Player
{
	private final String m_xPlayerId;
	private final String m_xDisplayName;

	public Player( String xPlayerId, String xDisplayName )
	{
		m_xPlayerId = xPlayerId;
		m_xDisplayName = xDisplayName;
	}

	public String getDisplayName()
	{
		return m_xDisplayName;
	}

	public String getPlayerId()
	{
		return m_xPlayerId;
	}
}
