package com.jirbo.adcolony;

/**
 * Test helper: gives a zone its reward, which the ad service pays when the zone's shown ad
 * finishes.
 */
public class AdColonyRewards
{
	public static void give( String xZone, String xName, int iAmount )
	{
		AdColony.s_xRewards.put( xZone, new AdColonyV4VCReward( true, xName, iAmount ) );
	}
}
