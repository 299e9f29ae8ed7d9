/*
 * Collects leaderboard entries as five parallel lists (rank, raw score, display name, tag, player
 * id), where one index across all lists is one entry. add appends to every list at once, so the
 * lists always have equal length. The getters copy a list into a new array, so callers can change
 * the result without affecting the container.
 */
package com.velsatia.asura.googleplay.gameservices;

import com.google.android.gms.games.leaderboard.LeaderboardScore;

import java.util.ArrayList;

//-------------------------------------------------------------------------------------------------
/**
  Container for leaderboard scores.
 */
public class AsuraGoogleLeaderboardScores
{
    // Private methods
	private long[] getLongListAsPrimitive(ArrayList<Long> liPrimitivesToConvert)
	{
		long[] liAsPrimitives = new long[liPrimitivesToConvert.size()];
		for (int iIndex = 0; iIndex < liPrimitivesToConvert.size(); ++iIndex)
		{
			// Unboxes each Long into the primitive array.
			liAsPrimitives[iIndex] = liPrimitivesToConvert.get(iIndex);
		}
		
		return liAsPrimitives;
	}

	public void add(final LeaderboardScore xScore)
    {
        // All five lists are appended together in one call, which keeps index i pointing at the
        // same score in each list.
        m_liRanks.add(xScore.getRank());
        m_liScores.add(xScore.getRawScore());
        m_xNames.add(xScore.getScoreHolderDisplayName());
        m_xTags.add(xScore.getScoreTag());
        m_xPlayerIDs.add(xScore.getScoreHolder().getPlayerId());
    }

	String[] getNames()
	{
		return getStringListAsArray( m_xNames );
	}

	String[] getPlayerIDs()
	{
		return getStringListAsArray( m_xPlayerIDs );
	}

	long[] getRanks()
	{
		return getLongListAsPrimitive( m_liRanks );
	}
	
	long[] getScores()
	{
		return getLongListAsPrimitive( m_liScores );
	}
	
	int getSize()
	{
		// Any of the five lists would give the same size, since add grows them together.
		return m_liRanks.size();
	}
	
	String[] getStringListAsArray(ArrayList<String> xStringsToConvert)
	{
		String[] axAsArray = new String[ xStringsToConvert.size() ];
		// The array is presized, so toArray fills and reuses it.
		xStringsToConvert.toArray( axAsArray );
		
		return axAsArray;
	}

	String[] getTags()
	{
		return getStringListAsArray( m_xTags );
	}

    // Private properties
    private ArrayList<Long>   m_liRanks     = new ArrayList<Long>();
    private ArrayList<Long>   m_liScores    = new ArrayList<Long>();
    private ArrayList<String> m_xNames      = new ArrayList<String>();
    private ArrayList<String> m_xTags       = new ArrayList<String>();
    private ArrayList<String> m_xPlayerIDs  = new ArrayList<String>();
}
