/*
 * Stand-in for Inventory of Google's in-app billing helper (see IabHelper): the answer to an
 * inventory query, the purchases the user holds and the details of the products asked for.
 */
package com.velsatia.asura.googleplay.billing.v3.util;

import java.util.HashMap;

public class Inventory
{
	final HashMap<String, Purchase>		m_xPurchases	= new HashMap<String, Purchase>();		///< By SKU.
	final HashMap<String, SkuDetails>	m_xSkuDetails	= new HashMap<String, SkuDetails>();	///< By SKU.

	/*! \brief Returns null when the user holds no purchase of that SKU.
	 */
	public Purchase getPurchase(String xSku)
	{
		return m_xPurchases.get(xSku);
	}

	/*! \brief Returns null when the store does not sell that SKU or it was not asked for.
	 */
	public SkuDetails getSkuDetails(String xSku)
	{
		return m_xSkuDetails.get(xSku);
	}
}
