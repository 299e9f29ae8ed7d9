// Stand-in for the AdColony SDK's AdColonyV4VCListener (the outside SDK is not part of this project).
package com.jirbo.adcolony;

/**
 * Hears the reward result of each rewarded (V4VC) video ad.
 */
public interface AdColonyV4VCListener
{
	void onAdColonyV4VCReward( AdColonyV4VCReward xReward );
}
