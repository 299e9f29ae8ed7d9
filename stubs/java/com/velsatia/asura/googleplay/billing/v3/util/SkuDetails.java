/*
 * Stand-in for SkuDetails of Google's in-app billing helper (see IabHelper): what the Play Store
 * tells about a product it sells.
 */
package com.velsatia.asura.googleplay.billing.v3.util;

public class SkuDetails
{
	private final String	m_xTitle;
	private final String	m_xDescription;
	private final String	m_xPrice;

	SkuDetails(String xTitle, String xDescription, String xPrice)
	{
		m_xTitle = xTitle;
		m_xDescription = xDescription;
		m_xPrice = xPrice;
	}

	public String getDescription()
	{
		return m_xDescription;
	}

	public String getPrice()
	{
		return m_xPrice;
	}

	public String getTitle()
	{
		return m_xTitle;
	}
}
