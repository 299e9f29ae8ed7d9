package com.google.android.gms.games.achievement;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesStatusCodes;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for Play Games' Achievements API on the stand-in game server. The server learns an
 * achievement when a player first unlocks it (standard) or increments it (incremental), and keeps
 * which players unlocked what and each player's steps of an incremental one (the sum of their
 * increments). It knows no step totals, so an incremental achievement stays revealed.
 */
public class Achievements
{
	public static class LoadAchievementsResult
	{
		private final Status m_xStatus;
		private final AchievementBuffer m_xAchievements;

		LoadAchievementsResult( Status xStatus, AchievementBuffer xAchievements )
		{
			m_xStatus = xStatus;
			m_xAchievements = xAchievements;
		}

		public Status getStatus()
		{
			return m_xStatus;
		}

		public AchievementBuffer getAchievements()
		{
			return m_xAchievements;
		}

		public void release()
		{
		}
	}

	/**
	 * The type of each achievement the server knows, by ID, in the order it learnt them.
	 */
	private final LinkedHashMap<String, Integer> m_xTypes = new LinkedHashMap<String, Integer>();
	/**
	 * "player ID/achievement ID" of each unlocked achievement.
	 */
	private final HashSet<String> m_xUnlocked = new HashSet<String>();
	/**
	 * The steps of each incremental achievement by "player ID/achievement ID".
	 */
	private final HashMap<String, Integer> m_xSteps = new HashMap<String, Integer>();

	public Achievements()
	{
	}

	public Intent getAchievementsIntent( GoogleApiClient xClient )
	{
		return new Intent( "com.google.android.gms.games.SHOW_ACHIEVEMENTS" );
	}

	public synchronized void increment( GoogleApiClient xClient, String xAchievementId, int iSteps )
	{
		if( xClient.isConnected() )
		{
			m_xTypes.putIfAbsent( xAchievementId, Achievement.TYPE_INCREMENTAL );
			m_xSteps.merge( xClient.getPlayer().getPlayerId() + "/" + xAchievementId, iSteps, Integer::sum );
		}
	}

	public synchronized void unlock( GoogleApiClient xClient, String xAchievementId )
	{
		if( xClient.isConnected() )
		{
			if( !m_xTypes.containsKey( xAchievementId ) )
			{
				m_xTypes.put( xAchievementId, Achievement.TYPE_STANDARD );
			}
			m_xUnlocked.add( xClient.getPlayer().getPlayerId() + "/" + xAchievementId );
		}
	}

	/**
	 * Every achievement the server knows, with the client's player's state of it.
	 */
	public PendingResult<LoadAchievementsResult> load( final GoogleApiClient xClient, boolean bForceReload )
	{
		return new PendingResult<LoadAchievementsResult>( () -> loadNow( xClient ) );
	}

	private synchronized LoadAchievementsResult loadNow( GoogleApiClient xClient )
	{
		Status xStatus = Games.getStatus( xClient );
		ArrayList<Achievement> xAchievements = new ArrayList<Achievement>();
		if( xStatus.getStatusCode() == GamesStatusCodes.STATUS_OK )
		{
			for( Map.Entry<String, Integer> xEntry : m_xTypes.entrySet() )
			{
				String xKey = xClient.getPlayer().getPlayerId() + "/" + xEntry.getKey();
				int iState = m_xUnlocked.contains( xKey ) ? Achievement.STATE_UNLOCKED : Achievement.STATE_REVEALED;
				xAchievements.add( new Achievement( xEntry.getKey(), xEntry.getValue(), iState, m_xSteps.getOrDefault( xKey, 0 ) ) );
			}
		}
		return new LoadAchievementsResult( xStatus, new AchievementBuffer( xAchievements ) );
	}
}
