package com.google.android.gms.games.leaderboard;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesStatusCodes;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Stand-in for Play Games' Leaderboards API on the stand-in game server. The server keeps each
 * player's best score (higher is better) and its tag per leaderboard, for all time alone, so every
 * time span loads the same rows. A player's social collection holds their own score and their
 * friends' (Players.areFriends).
 */
public class Leaderboards
{
	public static class LoadScoresResult
	{
		private final Status m_xStatus;
		private final LeaderboardScoreBuffer m_xScores;

		LoadScoresResult( Status xStatus, LeaderboardScoreBuffer xScores )
		{
			m_xStatus = xStatus;
			m_xScores = xScores;
		}

		public Status getStatus()
		{
			return m_xStatus;
		}

		public LeaderboardScoreBuffer getScores()
		{
			return m_xScores;
		}

		public void release()
		{
		}
	}

	/**
	 * The best score of each player, by leaderboard ID and then player ID.
	 */
	private final HashMap<String, HashMap<String, LeaderboardScore>> m_xBestScores = new HashMap<String, HashMap<String, LeaderboardScore>>();

	public Leaderboards()
	{
	}

	public Intent getAllLeaderboardsIntent( GoogleApiClient xClient )
	{
		return new Intent( "com.google.android.gms.games.SHOW_LEADERBOARDS" );
	}

	public Intent getLeaderboardIntent( GoogleApiClient xClient, String xLeaderboardId )
	{
		return new Intent( "com.google.android.gms.games.SHOW_LEADERBOARD" ).putExtra( "leaderboard_id", xLeaderboardId );
	}

	public synchronized void submitScore( GoogleApiClient xClient, String xLeaderboardId, long lScore, String xScoreTag )
	{
		if( xClient.isConnected() )
		{
			HashMap<String, LeaderboardScore> xScores = m_xBestScores.get( xLeaderboardId );
			if( xScores == null )
			{
				xScores = new HashMap<String, LeaderboardScore>();
				m_xBestScores.put( xLeaderboardId, xScores );
			}
			LeaderboardScore xBest = xScores.get( xClient.getPlayer().getPlayerId() );
			if( xBest == null || lScore > xBest.getRawScore() )
			{
				xScores.put( xClient.getPlayer().getPlayerId(), new LeaderboardScore( 0, lScore, xScoreTag, xClient.getPlayer() ) );
			}
		}
	}

	/**
	 * The first page of the leaderboard's rows, best first.
	 */
	public PendingResult<LoadScoresResult> loadTopScores( GoogleApiClient xClient, String xLeaderboardId, int iTimeSpan, int iCollection, int iMaxResults, boolean bForceReload )
	{
		String xSocialPlayerId = ( iCollection == LeaderboardVariant.COLLECTION_SOCIAL ) ? xClient.getPlayer().getPlayerId() : null;
		return loadMoreScores( xClient, new LeaderboardScoreBuffer( xLeaderboardId, xSocialPlayerId ), iMaxResults, 0 );
	}

	/**
	 * Grows the buffer by the next iMaxResults rows, ranked as they stand when the answer comes, and
	 * answers with the same buffer. Pages go forward alone (the page direction is not read).
	 */
	public PendingResult<LoadScoresResult> loadMoreScores( final GoogleApiClient xClient, final LeaderboardScoreBuffer xBuffer, final int iMaxResults, int iPageDirection )
	{
		return new PendingResult<LoadScoresResult>( () -> growNow( xClient, xBuffer, iMaxResults ) );
	}

	private synchronized LoadScoresResult growNow( GoogleApiClient xClient, LeaderboardScoreBuffer xBuffer, int iMaxResults )
	{
		Status xStatus = Games.getStatus( xClient );
		if( xStatus.getStatusCode() == GamesStatusCodes.STATUS_OK )
		{
			ArrayList<LeaderboardScore> xRows = new ArrayList<LeaderboardScore>();
			HashMap<String, LeaderboardScore> xScores = m_xBestScores.get( xBuffer.m_xLeaderboardId );
			if( xScores != null )
			{
				for( LeaderboardScore xScore : xScores.values() )
				{
					String xHolderId = xScore.getScoreHolder().getPlayerId();
					if( xBuffer.m_xSocialPlayerId == null || xBuffer.m_xSocialPlayerId.equals( xHolderId ) || Games.Players.areFriends( xBuffer.m_xSocialPlayerId, xHolderId ) )
					{
						xRows.add( xScore );
					}
				}
			}
			xRows.sort( ( xA, xB ) -> Long.compare( xB.getRawScore(), xA.getRawScore() ) );

			int iEnd = Math.min( xRows.size(), xBuffer.getCount() + iMaxResults );
			for( int iRow = xBuffer.getCount(); iRow < iEnd; ++iRow )
			{
				// Equal scores share a rank: one more than the number of better scores.
				int iRank = iRow;
				while( iRank > 0 && xRows.get( iRank - 1 ).getRawScore() == xRows.get( iRow ).getRawScore() )
				{
					--iRank;
				}
				LeaderboardScore xScore = xRows.get( iRow );
				xBuffer.m_xScores.add( new LeaderboardScore( iRank + 1, xScore.getRawScore(), xScore.getScoreTag(), xScore.getScoreHolder() ) );
			}
		}
		return new LoadScoresResult( xStatus, xBuffer );
	}
}
