// Stand-in for the AdColony SDK's AdColonyAd (the outside SDK is not part of this project).
package com.jirbo.adcolony;

/**
 * An ad of one zone.
 */
public class AdColonyAd
{
	final String m_xZone;

	AdColonyAd( String xZone )
	{
		m_xZone = xZone;
	}
}
