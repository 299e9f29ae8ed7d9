/*
 * Loads the signed-in player's friends from Google Play Games and passes them to a listener.
 * fetchFriends records the request and picks a path: played-only requests take friends from the
 * default leaderboard's scores, others page invitable players in batches on a background thread.
 * Both paths fill the shared friends list and end in shutdown, which calls the listener and clears
 * the list. While that list exists, any new fetchFriends call is refused, so a fetcher runs one
 * fetch at a time.
 */
package com.velsatia.asura.googleplay.gameservices;

import android.os.AsyncTask;

import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesStatusCodes;
import com.google.android.gms.games.Player;
import com.google.android.gms.games.PlayerBuffer;
import com.google.android.gms.games.Players;
import com.velsatia.asura.Asura;

import java.util.concurrent.TimeUnit;

public class AsuraGoogleFriendsFetcher
{
   private static final int iMAX_FRIENDS_FROM_SERVER = 25;      // Largest batch requested per call.
   /**
    * Passing this as the count to fetchFriends removes the limit; it becomes Integer.MAX_VALUE.
    */
   private static final int iALL_FRIENDS             = -1;

   public static void debugLog( String xMessage )
   {
      if ( s_bEnableDebugLog )
         Asura.OutputToDebugger.info( xMessage );
   }

   int  m_iFriendsLeftToGet   = 0;
   int  m_iTotalFriendsToGet  = 0;
   boolean m_bPlayedOnly      = false;
   boolean m_bForceReload     = false;

   /**
    * Non-null while a fetch is in progress; fetchFriends treats it as the busy flag and shutdown
    * clears it.
    */
   AsuraGoogleFriends          m_xFriends         = null;
   AsuraGoogleGameServicesAPI.AsuraOnAllFriendsLoadedListener m_xCallbackFunctor = null;

   private static boolean s_bEnableDebugLog = false;

   private int getNextBatchAmount()
   {
      return Math.min( iMAX_FRIENDS_FROM_SERVER, m_iFriendsLeftToGet );
   }

   /**
    * The listener is called before the list is cleared, so it receives the filled list, and
    * afterwards a new fetch may start.
    */
   private void shutdown( boolean bSuccess )
   {
      if ( bSuccess )
         m_xCallbackFunctor.onFriendsLoaded( m_xFriends );
      else
         m_xCallbackFunctor.onError();

      m_iFriendsLeftToGet = 0;
      m_xFriends          = null;
   }


   private void getInvitableFriends()
   {
      new AsyncTask<Void, Void, Boolean>()
      {
         @Override
         protected Boolean doInBackground( Void... axParams )
         {
            // With 60 friends wanted, the first request asks for min(25, 60) = 25.
            int iAmount = getNextBatchAmount();

            debugLog( "Retrieving batch of " + iAmount + " friends" );

            // m_bForceReload reaches only this first request; follow-up batches use
            // loadMoreInvitablePlayers without it.
            PendingResult<Players.LoadPlayersResult> xCallResult = Games.Players.loadInvitablePlayers( AsuraGoogleGameServicesAPI.getApiClient(), iAmount, m_bForceReload );

            int iLastRetrievedFriendsCount = 0;

            while (xCallResult != null)
            {
               // Blocks this background thread for up to 60 seconds; a non-OK status releases the
               // result and ends the task with false, so shutdown reports an error.
               Players.LoadPlayersResult xResult = xCallResult.await( 60, TimeUnit.SECONDS );
               int iStatusCode = xResult.getStatus().getStatusCode();
               if (iStatusCode != GamesStatusCodes.STATUS_OK)
               {
                  Asura.OutputToDebugger.warn( "Failed to get invitable friends: " +
                           GamesStatusCodes.getStatusString( iStatusCode ) );
                  xResult.release();
                  return false;
               }
               PlayerBuffer xList = xResult.getPlayers();
               xCallResult = null;

               // Batch has been retrieved - update our counts.
               m_iFriendsLeftToGet = m_iTotalFriendsToGet - xList.getCount();

               // Add the newly retrieved players from the buffer to our friends list.
               int  iMaxCount   = Math.min( m_iTotalFriendsToGet, xList.getCount() );

               debugLog( "  Retrieved " + xList.getCount() + " friends (Last retrieved: "+iLastRetrievedFriendsCount+", Left to get: " + m_iFriendsLeftToGet + ")" );
               debugLog( "  Processing " + (iMaxCount - iLastRetrievedFriendsCount) + " friends" );

               // Each buffer is treated as holding every player loaded so far, so entries below
               // iLastRetrievedFriendsCount were added on an earlier pass and are skipped, and
               // iMaxCount stops at the requested total. For example, with 60 wanted, buffers of
               // 25, 50 and 60 add entries 0-24, 25-49 and 50-59, leaving 35, 10 and 0 to get.
               for ( int i = iLastRetrievedFriendsCount; i < iMaxCount; ++i )
               {
                  Player xPlayer = xList.get( i );
                  m_xFriends.add( xPlayer );
                  debugLog( "      " + i + ": " + xPlayer.getDisplayName() + " - " + xPlayer.getPlayerId() );
               }

               xList.close();
               xResult.release();

               // Request another batch while more friends are wanted and the last batch returned new players.
               if ( m_iFriendsLeftToGet > 0 && xList.getCount() != iLastRetrievedFriendsCount )
               {
                  int iMoreAmount = getNextBatchAmount();

                  debugLog( "  Retrieving additional batch of " + iMoreAmount + " friends" );
                  xCallResult = Games.Players.loadMoreInvitablePlayers( AsuraGoogleGameServicesAPI.getApiClient(), iMoreAmount );
               }

               // Updated after the check above, so the next pass starts where this buffer ended; a
               // buffer whose count equals the previous one means no new players and no further
               // request.
               iLastRetrievedFriendsCount = xList.getCount();
            }

            return true;
         }

         @Override
         protected void onPostExecute( Boolean bResult )
         {
            // Runs on the main thread once the background work finishes, delivering the outcome
            // through shutdown.
            shutdown( bResult );
         }
      }.execute();
   }

   private void getLeaderboardFriends( String xLeaderboardID )
   {
      debugLog( "getLeaderboardFriends( " + xLeaderboardID + " )" );

      // Requests scores from the default leaderboard, passing the remaining count; every scored
      // player returned becomes a friend entry.
      AsuraGoogleLeaderboardFetcher xFetcher = new AsuraGoogleLeaderboardFetcher( 0,
                                                                                  AsuraGoogleGameServicesAPI.getDefaultLeaderboard(),
                                                                                  true );

      xFetcher.fetchLeaderboards( m_iFriendsLeftToGet, new AsuraGoogleGameServicesAPI.AsuraOnAllScoresLoadedListener()
      {
         @Override
         public void onAllScoresLoaded( int iHandle, AsuraGoogleLeaderboardScores xScores )
         {
            debugLog( "FriendsFetcher.onAllScoresLoaded (" + xScores.getSize() + " scores)" );

            // Add the scores to the friends list.
            m_xFriends.add( xScores );

            // The whole leaderboard result arrives in this single callback, so the fetch finishes
            // here with success.
            shutdown( true );
         }
         @Override
         public void onError( int iHandle ) { shutdown( false ); }
      } );
   }

   /**
    * @return true if we successfully created the fetcher.
    */
   public boolean fetchFriends( int iCount, boolean bPlayedOnly, boolean bForceReload, AsuraGoogleGameServicesAPI.AsuraOnAllFriendsLoadedListener xCallbackFunctor )
   {
      boolean bReturn = false;

      debugLog( "fetchFriends" );

      // Returns false without calling the listener when a fetch is already running or the user is
      // not signed in; otherwise the listener is called later with the list or an error.
      if ( m_xFriends != null )
         Asura.OutputToDebugger.warn( "Already fetching friends!" );
      else
      {
         // The listener is stored before the sign-in check, so it is replaced even when the call
         // then fails.
         m_xCallbackFunctor = xCallbackFunctor;

         if ( AsuraGoogleGameServicesAPI.isSignedIn() )
         {
            m_iTotalFriendsToGet  = (iCount == iALL_FRIENDS) ?  Integer.MAX_VALUE : iCount;
            m_iFriendsLeftToGet   = m_iTotalFriendsToGet;
            m_bPlayedOnly         = bPlayedOnly;
            m_bForceReload        = bForceReload;
            m_xFriends            = new AsuraGoogleFriends();

            debugLog( "Getting "+((iCount==iALL_FRIENDS)?"all":iCount)+" friends" + (bPlayedOnly?" (Played Only)":"") );

            // Played-only requests finish in one leaderboard callback; otherwise invitable players
            // are paged in batches on a background thread.
            if ( m_bPlayedOnly )
               getLeaderboardFriends( AsuraGoogleGameServicesAPI.getDefaultLeaderboard() );
            else
               getInvitableFriends();

            bReturn = true;
         }
         else
            Asura.OutputToDebugger.warn( "Failed to retrieve friends list - user not signed in " );
      }

      return bReturn;
   }
}
