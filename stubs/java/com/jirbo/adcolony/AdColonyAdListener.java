// Stand-in for the AdColony SDK's AdColonyAdListener (the outside SDK is not part of this project).
package com.jirbo.adcolony;

/**
 * Hears an ad start and the end of an attempt to show it.
 */
public interface AdColonyAdListener
{
	void onAdColonyAdAttemptFinished( AdColonyAd xAd );

	void onAdColonyAdStarted( AdColonyAd xAd );
}
