package com.google.android.gms.games;

import java.util.ArrayList;

/**
 * Stand-in for Play Games' PlayerBuffer: players loaded from the stand-in game server. The rows
 * are plain objects in memory, so close has nothing to release.
 */
public class PlayerBuffer
{
	private final ArrayList<Player> m_xPlayers;

	PlayerBuffer( ArrayList<Player> xPlayers )
	{
		m_xPlayers = xPlayers;
	}

	public int getCount()
	{
		return m_xPlayers.size();
	}

	public Player get( int iIndex )
	{
		return m_xPlayers.get( iIndex );
	}

	public void close()
	{
	}
}
