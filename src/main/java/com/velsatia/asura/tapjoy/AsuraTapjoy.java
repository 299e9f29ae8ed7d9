/*
 * Wraps the Tapjoy SDK through static state shared by the whole app. connect requests a
 * connection, creates a shared AsuraTapjoyNotifier and registers it. checkForNewPoints polls the
 * balance with that notifier, at most one request at a time and no more often than the check
 * interval. When the balance arrives, the notifier calls awardPoints. That call reschedules the
 * next check and spends the whole balance. The spent amount is recorded first, so the spend
 * response can award it through the native call. onPause and onResume forward lifecycle events,
 * and onResume makes a check due at once.
 */
package com.velsatia.asura.tapjoy;

import android.app.Activity;
import android.os.SystemClock;
import android.provider.Settings;

import com.velsatia.asura.Asura;
import com.velsatia.asura.AsuraLib;
import com.tapjoy.TapjoyConnect;
import com.tapjoy.TapjoyLog;

//-------------------------------------------------------------------------------------------------
/**
  Initializes and manages the Tapjoy API.
 */
public class AsuraTapjoy
{	
	// Public properties
    public static final int s_iSTRING_MESSAGE_TAPJOY_AWARD = 486015909;

    //---------------------------------------------------------------------------------------------
    // Private properties
    private static AsuraTapjoyNotifier         s_xNotifier = null;
    /**
     * Blocks overlapping balance polls; cleared by awardPoints, which the notifier calls on both
     * poll success and failure.
     */
    private static boolean s_bCheckRequestActive = false;
    private static boolean s_bIsConnected = false;
    
    private static final int s_iTIME_UNTIL_NEXT_CHECK = 30000; // 30 Seconds
    /**
     * Starts at class-load time, so the first check is due almost immediately.
     */
    private static Long      s_xNextCheckTime = SystemClock.elapsedRealtime();
    
	// Native methods
	public static native void awardTapjoyPoints(int iCount);
	public static native String getAwardMessage(int iPoints);

	// Public methods
    //---------------------------------------------------------------------------------------------
	public static void awardPoints(int iCurrencyToAward)
	{
		s_bCheckRequestActive = false;
		// Example: an award at 100000 ms delays the next poll until after 130000 ms.
		s_xNextCheckTime     = SystemClock.elapsedRealtime() + s_iTIME_UNTIL_NEXT_CHECK;
		
		// A zero balance, or a failed poll passing 0, only reschedules the check.
		if ((iCurrencyToAward > 0) && isConnected())
		{
			// Recorded before spending, because the spend response awards the recorded total.
			s_xNotifier.addToPointsSpent(iCurrencyToAward);
			getConnection().spendTapPoints(iCurrencyToAward, s_xNotifier);
		}
	}

	//---------------------------------------------------------------------------------------------
	public static void checkForNewPoints()
	{
		Long xCurrentTime = SystemClock.elapsedRealtime();
		
		// Each condition must hold; a missing notifier or network skips the poll without marking a
		// request active.
		if (!s_bCheckRequestActive &&
			(xCurrentTime > s_xNextCheckTime) &&
			isConnected() &&
			(s_xNotifier != null))
		{
			s_bCheckRequestActive = true;
			getConnection().getTapPoints( s_xNotifier );
		}
	}

    //---------------------------------------------------------------------------------------------
	public static void connect(String xAppID, String xSecretKey)
	{
		Activity pMainActivity = Asura.getMainActivity();
		
		// Cleared first, so a failed connect leaves the wrapper disconnected.
		s_bIsConnected  = false;		

		TapjoyConnect.requestTapjoyConnect(pMainActivity, xAppID, xSecretKey);

		TapjoyConnect xConnection = TapjoyConnect.getTapjoyConnectInstance();
		s_bIsConnected = (xConnection != null);
		
		// SDK logging follows the app's debug output setting.
		TapjoyLog.enableLogging(AsuraLib.isDebugOutputEnabled());
		
		// A new notifier on each connect; the spent total lives in a static field, so it carries
		// over.
		s_xNotifier = new AsuraTapjoyNotifier();
		s_bCheckRequestActive = false;
		
		if (s_bIsConnected)
		{
		    Asura.OutputToDebugger.info("Connected to Tapjoy.");
		    
			// The device's ANDROID_ID is used as the Tapjoy user id.
			String xUserID = Settings.Secure.getString( Asura.getAppContext().getContentResolver(), 
	                 Settings.Secure.ANDROID_ID);
			
		    xConnection.setUserID(xUserID);
		    xConnection.setEarnedPointsNotifier(s_xNotifier);
		}
		else
		{
			Asura.OutputToDebugger.error("Tapjoy Connection failed");
		}	
	}

    //---------------------------------------------------------------------------------------------
	public static TapjoyConnect getConnection()
	{
		// Returns null when not connected, so callers check isConnected first.
		return (s_bIsConnected) ? TapjoyConnect.getTapjoyConnectInstance() : null;
	}

    //---------------------------------------------------------------------------------------------
	public static boolean isConnected()
	{
		// Requires a nonzero network connection type as well as a live connection instance.
		return (Asura.getNetworkConnectionType() != 0) && (getConnection() != null);
	}

    //---------------------------------------------------------------------------------------------
	public static void onPause()
	{
		if (isConnected())
		{
			getConnection().appPause();
		}
	}

    //---------------------------------------------------------------------------------------------
	public static void onResume()
	{
		if (isConnected())
		{
			getConnection().appResume();
		}
		
		// Makes the next checkForNewPoints call eligible to poll right away.
		s_xNextCheckTime = SystemClock.elapsedRealtime();
	}

    /**
     * Shows the Tapjoy offers view.
     */
    public static void showOffers()
    {
        if (isConnected())
        {
            getConnection().showOffers();
        }
    }
}
