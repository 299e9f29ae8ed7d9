package com.google.android.gms.common.api;

import com.google.android.gms.games.Games;
import com.google.android.gms.games.Player;

/**
 * Stand-in for Google Play services' GoogleApiClient: one player's connection to the stand-in
 * game server (com.google.android.gms.games.Games). The server's calls need it connected.
 */
public class GoogleApiClient
{
	private final Player m_xPlayer;
	private volatile boolean m_bConnected = false;

	public GoogleApiClient( Player xPlayer )
	{
		m_xPlayer = xPlayer;
	}

	public void connect()
	{
		Games.Players.signIn( m_xPlayer );
		m_bConnected = true;
	}

	public void disconnect()
	{
		m_bConnected = false;
	}

	public boolean isConnected()
	{
		return m_bConnected;
	}

	public Player getPlayer()
	{
		return m_xPlayer;
	}
}
