// Stand-in for the AdColony SDK's AdColonyV4VCReward (the outside SDK is not part of this project).
package com.jirbo.adcolony;

/**
 * The reward result of a rewarded video: paid only when the video was watched.
 */
public class AdColonyV4VCReward
{
	private final boolean m_bSuccess;
	private final String m_xName;
	private final int m_iAmount;

	AdColonyV4VCReward( boolean bSuccess, String xName, int iAmount )
	{
		m_bSuccess = bSuccess;
		m_xName = xName;
		m_iAmount = iAmount;
	}

	public boolean success()
	{
		return m_bSuccess;
	}

	public String name()
	{
		return m_xName;
	}

	public int amount()
	{
		return m_iAmount;
	}
}
