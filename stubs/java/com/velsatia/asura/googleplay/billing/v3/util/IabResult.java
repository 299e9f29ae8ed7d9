/*
 * Stand-in for IabResult of Google's in-app billing helper (see IabHelper): the response of the
 * Play Store's billing service to one request.
 */
package com.velsatia.asura.googleplay.billing.v3.util;

public class IabResult
{
	private final int		m_iResponse;	///< 0 is success.
	private final String	m_xMessage;

	IabResult(int iResponse, String xMessage)
	{
		m_iResponse = iResponse;
		m_xMessage = xMessage;
	}

	public int getResponse()
	{
		return m_iResponse;
	}

	public boolean isSuccess()
	{
		return m_iResponse == 0;
	}

	@Override
	public String toString()
	{
		return m_xMessage + " (response " + m_iResponse + ")";
	}
}
