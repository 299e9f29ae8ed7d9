/*
 * Stand-in for Amazon's in-app purchasing SDK (com.amazon.inapp.purchasing): an item the store
 * sells, and the kinds of item.
 */
package com.amazon.inapp.purchasing;

public final class Item
{
	public enum ItemType
	{
		CONSUMABLE, ENTITLED, SUBSCRIPTION
	}

	private final String m_xSKU;
	private final String m_xTitle;
	private final String m_xDescription;
	private final String m_xPrice;

	Item( String xSKU, String xTitle, String xDescription, String xPrice )
	{
		m_xSKU = xSKU;
		m_xTitle = xTitle;
		m_xDescription = xDescription;
		m_xPrice = xPrice;
	}

	public String getSku()
	{
		return m_xSKU;
	}

	public String getTitle()
	{
		return m_xTitle;
	}

	public String getDescription()
	{
		return m_xDescription;
	}

	public String getPrice()
	{
		return m_xPrice;
	}
}
