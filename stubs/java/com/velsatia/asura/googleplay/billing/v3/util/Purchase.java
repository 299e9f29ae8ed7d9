/*
 * Stand-in for Purchase of Google's in-app billing helper (see IabHelper): a purchase that the
 * Play Store holds for the user until it is consumed.
 */
package com.velsatia.asura.googleplay.billing.v3.util;

public class Purchase
{
	private static final int	iSTATE_PURCHASED	= 0;	///< The store holds paid purchases only.

	private final String		m_xSku;
	private final String		m_xOrderId;
	private final String		m_xToken;
	private final long			m_lPurchaseTime;

	Purchase(String xSku, String xOrderId, String xToken, long lPurchaseTime)
	{
		m_xSku = xSku;
		m_xOrderId = xOrderId;
		m_xToken = xToken;
		m_lPurchaseTime = lPurchaseTime;
	}

	/*! \brief The purchase flow takes no developer payload, so it is always empty.
	 */
	public String getDeveloperPayload()
	{
		return "";
	}

	public String getOrderId()
	{
		return m_xOrderId;
	}

	public int getPurchaseState()
	{
		return iSTATE_PURCHASED;
	}

	public long getPurchaseTime()
	{
		return m_lPurchaseTime;
	}

	public String getSku()
	{
		return m_xSku;
	}

	public String getToken()
	{
		return m_xToken;
	}
}
