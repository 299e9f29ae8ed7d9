package com.google.android.gms.games;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * Stand-in for Play Games' Players API on the stand-in game server. On this plain server every
 * other player who has signed in to it is a player's invitable friend, in sign-in order. A first
 * load gives the first page of the size asked for; each load more grows the list by another page.
 */
public class Players
{
	public static class LoadPlayersResult
	{
		private final Status m_xStatus;
		private final PlayerBuffer m_xPlayers;

		LoadPlayersResult( Status xStatus, PlayerBuffer xPlayers )
		{
			m_xStatus = xStatus;
			m_xPlayers = xPlayers;
		}

		public Status getStatus()
		{
			return m_xStatus;
		}

		public PlayerBuffer getPlayers()
		{
			return m_xPlayers;
		}

		public void release()
		{
		}
	}

	/**
	 * Every player who has signed in, by ID, in sign-in order.
	 */
	private final LinkedHashMap<String, Player> m_xSignedIn = new LinkedHashMap<String, Player>();
	/**
	 * How many invitable players each player has loaded so far, by player ID.
	 */
	private final HashMap<String, Integer> m_xLoaded = new HashMap<String, Integer>();

	Players()
	{
	}

	/**
	 * A client's player signs in to the server (GoogleApiClient.connect).
	 */
	public synchronized void signIn( Player xPlayer )
	{
		m_xSignedIn.put( xPlayer.getPlayerId(), xPlayer );
	}

	public synchronized boolean areFriends( String xPlayerId, String xOtherPlayerId )
	{
		return !xPlayerId.equals( xOtherPlayerId ) && m_xSignedIn.containsKey( xPlayerId ) && m_xSignedIn.containsKey( xOtherPlayerId );
	}

	public PendingResult<LoadPlayersResult> loadInvitablePlayers( final GoogleApiClient xClient, final int iPageSize, boolean bForceReload )
	{
		return new PendingResult<LoadPlayersResult>( () -> loadNow( xClient, iPageSize, false ) );
	}

	public PendingResult<LoadPlayersResult> loadMoreInvitablePlayers( final GoogleApiClient xClient, final int iPageSize )
	{
		return new PendingResult<LoadPlayersResult>( () -> loadNow( xClient, iPageSize, true ) );
	}

	private synchronized LoadPlayersResult loadNow( GoogleApiClient xClient, int iPageSize, boolean bMore )
	{
		Status xStatus = Games.getStatus( xClient );
		ArrayList<Player> xPlayers = new ArrayList<Player>();
		if( xStatus.getStatusCode() == GamesStatusCodes.STATUS_OK )
		{
			String xPlayerId = xClient.getPlayer().getPlayerId();
			int iWanted = ( bMore ? m_xLoaded.getOrDefault( xPlayerId, 0 ) : 0 ) + iPageSize;
			for( Player xPlayer : m_xSignedIn.values() )
			{
				if( xPlayers.size() < iWanted && areFriends( xPlayerId, xPlayer.getPlayerId() ) )
				{
					xPlayers.add( xPlayer );
				}
			}
			m_xLoaded.put( xPlayerId, xPlayers.size() );
		}
		return new LoadPlayersResult( xStatus, new PlayerBuffer( xPlayers ) );
	}
}
