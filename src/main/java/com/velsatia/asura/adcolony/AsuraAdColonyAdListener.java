package com.velsatia.asura.adcolony;

import com.jirbo.adcolony.AdColonyAdListener;

/**
 * An AdColony ad listener that keeps the ad zone it listens for, so its callbacks can name it.
 */
public abstract class AsuraAdColonyAdListener implements AdColonyAdListener
{
	private final String m_xAdZone;

	public AsuraAdColonyAdListener( String xAdZone )
	{
		m_xAdZone = xAdZone;
	}

	public String getAdZone()
	{
		return m_xAdZone;
	}
}
