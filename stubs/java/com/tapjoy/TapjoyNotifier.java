// Stand-in for the Tapjoy SDK's TapjoyNotifier (the outside SDK is not part of this project).
package com.tapjoy;

/**
 * Hears the answer to a points balance query.
 */
public interface TapjoyNotifier
{
	void getUpdatePoints( String xCurrencyName, int iPointTotal );

	void getUpdatePointsFailed( String xError );
}
