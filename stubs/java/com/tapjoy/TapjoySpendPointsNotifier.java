// Stand-in for the Tapjoy SDK's TapjoySpendPointsNotifier (the outside SDK is not part of this project).
package com.tapjoy;

/**
 * Hears the answer to a spend of points.
 */
public interface TapjoySpendPointsNotifier
{
	void getSpendPointsResponse( String xCurrencyName, int iPointTotal );

	void getSpendPointsResponseFailed( String xError );
}
