/*
 * Stand-in for Amazon's in-app purchasing SDK (com.amazon.inapp.purchasing): the answer to an
 * item data request, the items by SKU and the SKUs not on sale.
 */
package com.amazon.inapp.purchasing;

import java.util.Map;
import java.util.Set;

public final class ItemDataResponse
{
	public enum ItemDataRequestStatus
	{
		SUCCESSFUL, SUCCESSFUL_WITH_UNAVAILABLE_SKUS, FAILED
	}

	private final String m_xRequestID;
	private final ItemDataRequestStatus m_eStatus;
	private final Map<String, Item> m_xItemData;
	private final Set<String> m_xUnavailableSKUs;

	ItemDataResponse( String xRequestID, ItemDataRequestStatus eStatus, Map<String, Item> xItemData, Set<String> xUnavailableSKUs )
	{
		m_xRequestID = xRequestID;
		m_eStatus = eStatus;
		m_xItemData = xItemData;
		m_xUnavailableSKUs = xUnavailableSKUs;
	}

	public String getRequestId()
	{
		return m_xRequestID;
	}

	public ItemDataRequestStatus getItemDataRequestStatus()
	{
		return m_eStatus;
	}

	public Map<String, Item> getItemData()
	{
		return m_xItemData;
	}

	public Set<String> getUnavailableSkus()
	{
		return m_xUnavailableSKUs;
	}
}
