/*
 * Stand-in for Amazon's in-app purchasing SDK (com.amazon.inapp.purchasing): the receipt of a
 * bought item; a subscription's carries its period.
 */
package com.amazon.inapp.purchasing;

public final class Receipt
{
	private final String m_xSKU;
	private final Item.ItemType m_eItemType;
	private final SubscriptionPeriod m_xSubscriptionPeriod;

	Receipt( String xSKU, Item.ItemType eItemType, SubscriptionPeriod xSubscriptionPeriod )
	{
		m_xSKU = xSKU;
		m_eItemType = eItemType;
		m_xSubscriptionPeriod = xSubscriptionPeriod;
	}

	public String getSku()
	{
		return m_xSKU;
	}

	public Item.ItemType getItemType()
	{
		return m_eItemType;
	}

	public SubscriptionPeriod getSubscriptionPeriod()
	{
		return m_xSubscriptionPeriod;
	}
}
