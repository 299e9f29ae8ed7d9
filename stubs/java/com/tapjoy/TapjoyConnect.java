// Stand-in for the Tapjoy SDK's TapjoyConnect (the outside SDK is not part of this project).
package com.tapjoy;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * A plain offer wall: the user's points balance starts at 0 and grows only when an offer is
 * completed, which never happens here (tests may complete one through completeOffer). Balance
 * queries and spends answer later, on the main looper.
 */
public class TapjoyConnect
{
	private static final String s_xCURRENCY = "points";

	private static TapjoyConnect s_xInstance = null;

	private final Handler m_xHandler = new Handler( Looper.getMainLooper() );
	private int m_iBalance = 0;
	private String m_xUserID = null;
	private TapjoyEarnedPointsNotifier m_xEarnedNotifier = null;

	public static void requestTapjoyConnect( Context xContext, String xAppID, String xSecretKey )
	{
		TapjoyLog.i( "requestTapjoyConnect(" + xAppID + ")" );
		s_xInstance = new TapjoyConnect();
	}

	/** Null until requestTapjoyConnect. */
	public static TapjoyConnect getTapjoyConnectInstance()
	{
		return s_xInstance;
	}

	public void setUserID( String xUserID )
	{
		m_xUserID = xUserID;
	}

	public void setEarnedPointsNotifier( TapjoyEarnedPointsNotifier xNotifier )
	{
		m_xEarnedNotifier = xNotifier;
	}

	public void getTapPoints( final TapjoyNotifier xNotifier )
	{
		final int iBalance = m_iBalance;
		TapjoyLog.i( "getTapPoints() for user " + m_xUserID + ": " + iBalance );
		m_xHandler.post( new Runnable()
		{
			public void run()
			{
				xNotifier.getUpdatePoints( s_xCURRENCY, iBalance );
			}
		} );
	}

	/** Spends the points, or fails when the balance is too low. */
	public void spendTapPoints( int iAmount, final TapjoySpendPointsNotifier xNotifier )
	{
		final boolean bSpent = ( iAmount > 0 ) && ( iAmount <= m_iBalance );
		if( bSpent )
		{
			m_iBalance -= iAmount;
		}
		final int iBalance = m_iBalance;
		TapjoyLog.i( "spendTapPoints(" + iAmount + ") " + ( bSpent ? "spent" : "failed" ) + ", balance " + iBalance );
		m_xHandler.post( new Runnable()
		{
			public void run()
			{
				if( bSpent )
				{
					xNotifier.getSpendPointsResponse( s_xCURRENCY, iBalance );
				}
				else
				{
					xNotifier.getSpendPointsResponseFailed( "Balance too low" );
				}
			}
		} );
	}

	/** There are no offers here, so the offer wall shows nothing. */
	public void showOffers()
	{
		TapjoyLog.i( "showOffers(): no offers" );
	}

	public void appPause()
	{
		TapjoyLog.i( "appPause()" );
	}

	public void appResume()
	{
		TapjoyLog.i( "appResume()" );
	}

	/** An offer completed by the user: adds its points and tells the earned-points notifier. */
	void completeOffer( final int iPoints )
	{
		m_iBalance += iPoints;
		m_xHandler.post( new Runnable()
		{
			public void run()
			{
				if( m_xEarnedNotifier != null )
				{
					m_xEarnedNotifier.earnedTapPoints( iPoints );
				}
			}
		} );
	}
}
