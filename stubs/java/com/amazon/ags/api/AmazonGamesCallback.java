/*
 * Stand-in for Amazon's GameCircle SDK (com.amazon.ags.api): told whether the service is ready.
 */
package com.amazon.ags.api;

public interface AmazonGamesCallback
{
	void onServiceReady();

	void onServiceNotReady( AmazonGamesStatus eStatus );
}
