package com.google.android.gms.games;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.util.ArrayList;

/**
 * Stand-in for Play Games' Players API on the stand-in game server. The server keeps no
 * friendships, so a player has no invitable friends: every page is empty.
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

	Players()
	{
	}

	public PendingResult<LoadPlayersResult> loadInvitablePlayers( GoogleApiClient xClient, int iPageSize, boolean bForceReload )
	{
		return loadMoreInvitablePlayers( xClient, iPageSize );
	}

	public PendingResult<LoadPlayersResult> loadMoreInvitablePlayers( final GoogleApiClient xClient, int iPageSize )
	{
		return new PendingResult<LoadPlayersResult>( () -> new LoadPlayersResult( Games.getStatus( xClient ), new PlayerBuffer( new ArrayList<Player>() ) ) );
	}
}
