package com.tapjoy;

/**
 * Test helper: the user completes an offer, which gives the connection's balance its points.
 */
public class TapjoyOffers
{
	public static void complete( int iPoints )
	{
		TapjoyConnect.getTapjoyConnectInstance().completeOffer( iPoints );
	}
}
