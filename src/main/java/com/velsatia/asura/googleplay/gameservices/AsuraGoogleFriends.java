/*
 * Collects friends as two parallel lists of display names and player IDs, filled one player at a
 * time or in bulk from a leaderboard score set, and hands them out as freshly built string arrays.
 */
package com.velsatia.asura.googleplay.gameservices;

import com.google.android.gms.games.Player;

import java.util.ArrayList;

public class AsuraGoogleFriends
{
   /**
    * Both lists grow together in every add, so index i in each list refers to the same friend.
    */
   private ArrayList<String> m_xDisplayNames = new ArrayList<String>();
   private ArrayList<String> m_xPlayerIDs    = new ArrayList<String>();

   private String[] getStringListAsArray( ArrayList<String> xList )
   {
      String[] xArray = new String[xList.size()];
      xList.toArray( xArray );
      return xArray;
   }

   public void add( Player xPlayer )
   {
      m_xDisplayNames.add( xPlayer.getDisplayName() );
      m_xPlayerIDs.add( xPlayer.getPlayerId() );
   }

   public void add( AsuraGoogleLeaderboardScores xScores )
   {
      String[] axDisplayNames = xScores.getNames();
      String[] axPlayerIDs    = xScores.getPlayerIDs();
      // Reads iCount entries from each array, so both arrays must hold at least that many.
      int      iCount         = xScores.getSize();

      AsuraGoogleFriendsFetcher.debugLog( "    Processing  " + iCount + " friends" );

      for ( int iScore = 0; iScore < iCount; ++iScore )
      {
         m_xDisplayNames.add( axDisplayNames[iScore] );
         m_xPlayerIDs.add( axPlayerIDs[iScore] );
      }
   }

   public String[] getIDs()
   {
      return getStringListAsArray( m_xPlayerIDs );
   }

   public String[] getNames()
   {
      return getStringListAsArray( m_xDisplayNames );
   }

   public int getSize()
   {
      return m_xDisplayNames.size();
   }
}
