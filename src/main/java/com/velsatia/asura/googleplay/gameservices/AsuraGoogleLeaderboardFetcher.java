/*
 * Fetches up to a requested number of scores from one Google Play leaderboard and hands them to a
 * listener. fetchLeaderboards checks that no fetch is running and that the player is signed in,
 * resets the counters and result container, stores the listener, and starts an AsyncTask. The
 * background thread loads the top scores, then keeps asking for more in batches of at most 25
 * until enough are held or a request adds nothing. Each wait blocks that thread for up to 60
 * seconds. onPostExecute then calls shutdown, which passes the container or an error to the
 * listener with the handle and clears the per-fetch state.
 */
package com.velsatia.asura.googleplay.gameservices;

import android.os.AsyncTask;

import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesStatusCodes;
import com.google.android.gms.games.leaderboard.LeaderboardScore;
import com.google.android.gms.games.leaderboard.LeaderboardScoreBuffer;
import com.google.android.gms.games.leaderboard.LeaderboardVariant;
import com.google.android.gms.games.leaderboard.Leaderboards;
import com.velsatia.asura.Asura;

import java.util.concurrent.TimeUnit;

//-------------------------------------------------------------------------------------------------
/**
  Abstraction for retrieving scores from a given Google Play leaderboard.
 */
public class AsuraGoogleLeaderboardFetcher
{
    // Public functions
	public static void debugLog(String xMessage)
	{
        // Debug logging is off unless the static flag is set, so these messages cost only the
        // string building.
        if (s_bEnableDebugLog)
        {
            Asura.OutputToDebugger.info(xMessage);
        }
	}
	
    //--------------------------------------------------------------------------
    // Private constants
    private static final int iALL_SCORES         = -1;
    /**
     * Per-request cap; larger requests are split into several batches.
     */
    private static final int iMAX_SCORES_FROM_SERVER = 25;
    
    //--------------------------------------------------------------------------
    // Private properties
    private static boolean s_bEnableDebugLog = false;
    
    //--------------------------------------------------------------------------
    // Private methods
	private int getNextBatchAmount()
	{
        // With 60 scores left this returns 25; with 10 left it returns 10.
        return Math.min(iMAX_SCORES_FROM_SERVER, m_iScoresLeftToGet);
	}

    //--------------------------------------------------------------------------
	// Public methods
    //--------------------------------------------------------------------------
    AsuraGoogleLeaderboardFetcher(int iHandle, String xLeaderboardID, boolean bFriendsOnly)
    {
    	// Only configuration is stored here; counters, container and listener are set up per
    	// fetch.
    	m_iHandle        = iHandle;
    	m_xLeaderboardID = xLeaderboardID;
    	m_bFriendsOnly   = bFriendsOnly;
    	m_xCallbackFunctor   = null;
    }

    //--------------------------------------------------------------------------
    boolean fetchLeaderboards(int iNumScores, AsuraGoogleGameServicesAPI.AsuraOnAllScoresLoadedListener xCallback)
    {
        // A listener means a fetch is still running. It is cleared only in shutdown, so one
        // fetcher serves one request at a time.
        if (m_xCallbackFunctor != null)
        {
            Asura.OutputToDebugger.error("System is already obtaining scores for the " + m_xLeaderboardID + " leaderboard.");

            // Refused without touching any state, so the running fetch and its listener are
            // unaffected.
            return false;
        }
        else if (!AsuraGoogleGameServicesAPI.isSignedIn())
        {
            Asura.OutputToDebugger.warn("  Attempting to retrieve scores when not connected to Google Play services.");

            // Nothing is stored on this path, so a later call can still start a fetch.
            return false;
        }
        else
        {
            // The request is still honoured after the warning.
            if ((iNumScores == iALL_SCORES) && !m_bFriendsOnly)
            {
                Asura.OutputToDebugger.warn("It is NOT recommended to get all scores from a non-friends leaderboard.");
            }
            
            debugLog("Getting " + ((iNumScores == iALL_SCORES) ? "all" : iNumScores) + (m_bFriendsOnly ? " friends'" : "") + " scores from " + m_xLeaderboardID);

            // Asking for all scores becomes Integer.MAX_VALUE, so the loop stops only when a batch
            // adds no scores.
            m_iTotalScoresToGet = (iNumScores == iALL_SCORES) ? Integer.MAX_VALUE : iNumScores;
            m_iScoresLeftToGet  = m_iTotalScoresToGet;
            m_xScores         = new AsuraGoogleLeaderboardScores();
            // Setting the listener marks this fetcher busy until shutdown clears it.
            m_xCallbackFunctor    = xCallback;
            
            new AsyncTask<Void, Void, Boolean>()
            {
                @Override
                protected Boolean doInBackground(Void ... xUnused)
                {
                	// If true, only grab friend scores and all time scores
                    final int  iCOLLECTION    = m_bFriendsOnly ? LeaderboardVariant.COLLECTION_SOCIAL : LeaderboardVariant.COLLECTION_PUBLIC;
                    final int  iTIME        = LeaderboardVariant.TIME_SPAN_ALL_TIME;
                    // With false, the games API may return locally cached scores instead of
                    // reloading from the server.
                    boolean    bForceReload = false;
                    PendingResult<Leaderboards.LoadScoresResult> xPendingResult = null;
                    
                    int iNumberToGetNextBatch = getNextBatchAmount();
                    debugLog("  Retrieving initial batch of " + iNumberToGetNextBatch + " scores");
                    xPendingResult = Games.Leaderboards.loadTopScores(AsuraGoogleGameServicesAPI.getApiClient(),
                                                                        m_xLeaderboardID,
                                                                        iTIME,
                                                                        iCOLLECTION,
                                                                        iNumberToGetNextBatch,
                                                                        bForceReload );
                    int iResultStart = 0;
                    while (xPendingResult != null)
                    {
                        // Blocks the background thread for up to 60 seconds per batch.
                        Leaderboards.LoadScoresResult xLoadScoresResult = xPendingResult.await(60, TimeUnit.SECONDS);
                        int iStatusCode = xLoadScoresResult.getStatus().getStatusCode();
                
                        // Any non-OK status ends the fetch with false, which leads to onError;
                        // scores copied so far are dropped in shutdown.
                        if (iStatusCode != GamesStatusCodes.STATUS_OK)
                        {
                            Asura.OutputToDebugger.warn("Failed to get leaderboard scores: " + GamesStatusCodes.getStatusString(iStatusCode));
                            xLoadScoresResult.release();
                            return false;
                        }

                        // The loop ends here unless a further batch is requested below.
                        xPendingResult = null; // Clear old, retrieve new load scores request if necessary
                        
                        LeaderboardScoreBuffer  xScores = xLoadScoresResult.getScores();
                        // The count is taken as the running total, because loadMoreScores adds to
                        // the same buffer. Example with 60 requested: counts 25, 50, 60 leave 35,
                        // 10, 0.
                        m_iScoresLeftToGet = m_iTotalScoresToGet - xScores.getCount();
                        debugLog("    Retrieved " + xScores.getCount() + " scores " 
                        						  + "(Last retrieved: " + iResultStart + ", "
                                                  + "Left to get: " + m_iScoresLeftToGet + ")" );
            
                        // Process Data
                        final int iEndOfData = Math.min(m_iTotalScoresToGet, xScores.getCount());
                        // iEndOfData is capped by the total, so a buffer holding more than was
                        // asked for adds no extra rows.
                        debugLog("  Processing " + (iEndOfData - iResultStart) + " scores");
                        // Starting at iResultStart skips rows that earlier rounds already copied.
                        for ( int i = iResultStart; i < iEndOfData; i++)
                        {
                            final LeaderboardScore xScore = xScores.get(i);
                            m_xScores.add(xScore);
                            debugLog("      " + xScore.getRank() + ": " + xScore.getScoreHolderDisplayName() 
                            				  + " - " + xScore.getRawScore()
                            				  + " (" + xScore.getScoreTag() 
                            				  + ") - " + xScore.getScoreHolder().getPlayerId());
                        }
            
                        // Do we need to retrieve new data?
                        if ((m_iScoresLeftToGet > 0) && (xScores.getCount() != iResultStart))
                        {
                            // In the 60-score example this asks for 25 after the first batch and
                            // 10 after the second.
                            iNumberToGetNextBatch = getNextBatchAmount();

                            debugLog("  Retrieving additional batch of " + iNumberToGetNextBatch + " scores");
                        	// The existing buffer is passed so the new scores are added to it.
                        	xPendingResult = Games.Leaderboards.loadMoreScores(AsuraGoogleGameServicesAPI.getApiClient(), xScores, iNumberToGetNextBatch, 0);
                        }
                        
                        // Marks where the next round starts copying. If the next count equals it,
                        // the condition above stops the loop.
                        iResultStart = xScores.getCount();

                        // Each round's buffer and result are freed here, because the next round
                        // gets a fresh result.
                        xScores.close();
                        xLoadScoresResult.release();
                    }
                    
                    return true;
                }
                
                @Override
                protected void onPostExecute(final Boolean xResult)
                {
                    // AsyncTask runs onPostExecute on the main thread, so the listener is called
                    // there.
                    shutdown(xResult);
                }
            }.execute(); // AsyncTask
            
            return true;
        }
    }

    //--------------------------------------------------------------------------
    void shutdown(boolean bSuccess)
    {
        // The listener is told first and the state is reset afterwards. A fetch started from
        // inside the callback is refused, because the listener is still set at that point.
        if (bSuccess)
        {
            // The listener gets the same container the background loop filled. The field is
            // cleared afterwards, and the listener's reference stays valid.
            m_xCallbackFunctor.onAllScoresLoaded(m_iHandle, m_xScores);        	
        }
        else
        {
            // Partial results are not passed on failure.
            m_xCallbackFunctor.onError(m_iHandle);
        }
        
        // Clear all state
        m_iScoresLeftToGet = 0;
        m_xScores          = null;
        // Clearing the listener lets the next fetchLeaderboards call start.
        m_xCallbackFunctor = null;
    }

    //--------------------------------------------------------------------------
    // Private properties
    private int     m_iHandle = -1;
    /**
     * This is greater than zero while a fetch still wants scores.
     */
    int             m_iScoresLeftToGet = 0;
    /**
     * Integer.MAX_VALUE while fetching all scores.
     */
    int             m_iTotalScoresToGet = 0;

    private String  m_xLeaderboardID = null;
    
    private boolean m_bFriendsOnly = false; 
    
    /**
     * Non-null exactly while a fetch is in progress.
     */
    AsuraGoogleGameServicesAPI.AsuraOnAllScoresLoadedListener m_xCallbackFunctor;
    
    /**
     * Replaced with a new container at the start of each fetch.
     */
    AsuraGoogleLeaderboardScores m_xScores = null;
}
