// Stand-in for the Tapjoy SDK's TapjoyEarnedPointsNotifier (the outside SDK is not part of this project).
package com.tapjoy;

/**
 * Hears the points earned by completed offers.
 */
public interface TapjoyEarnedPointsNotifier
{
	void earnedTapPoints( int iAmount );
}
