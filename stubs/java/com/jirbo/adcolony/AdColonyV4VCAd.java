// Stand-in for the AdColony SDK's AdColonyV4VCAd (the outside SDK is not part of this project).
package com.jirbo.adcolony;

/**
 * A rewarded video ad of one zone: ready when the zone was configured. Showing it starts and
 * finishes at once, later on the main looper, then pays the zone's reward (unpaid for a zone
 * given none).
 */
public class AdColonyV4VCAd extends AdColonyAd
{
	private AdColonyAdListener m_xListener = null;

	public AdColonyV4VCAd( String xZone )
	{
		super( xZone );
	}

	public boolean isReady()
	{
		return AdColony.isZoneConfigured( m_xZone );
	}

	public AdColonyV4VCAd withListener( AdColonyAdListener xListener )
	{
		m_xListener = xListener;
		return this;
	}

	public void show()
	{
		final boolean bReady = isReady();
		AdColony.post( new Runnable()
		{
			public void run()
			{
				if( m_xListener != null )
				{
					if( bReady )
					{
						m_xListener.onAdColonyAdStarted( AdColonyV4VCAd.this );
					}
					m_xListener.onAdColonyAdAttemptFinished( AdColonyV4VCAd.this );
				}
				if( bReady )
				{
					AdColony.reward( m_xZone );
				}
			}
		} );
	}
}
