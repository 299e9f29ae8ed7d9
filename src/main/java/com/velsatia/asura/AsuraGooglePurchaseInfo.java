package com.velsatia.asura;

/**
 * Represents an in-app billing purchase.
 */
public class AsuraGooglePurchaseInfo 
{
	final private String 	m_xPurchaseState;
	final private String 	m_xToken;		// Unique purchase identifier for the purchased items
	final private String 	m_xSku;			// Product ID , e.g. android.test.purchased or android.test.canceled		
	final private String 	m_xOrderID;
	final private String 	m_xDeveloperPayload;
	final private Long 		m_lPurchaseTime;
	
	/**
	 * Stores the values as given; no field is checked for null.
	 */
	public AsuraGooglePurchaseInfo(	final String xPurchaseState, 
							final String xToken, 
							final String xSku, 
							final String xOrderID, 
							final String xDeveloperPayload,
							final Long xPurchaseTime
	)
	{
		m_xPurchaseState = xPurchaseState;
		m_xToken = xToken;
		m_xSku = xSku;
		m_xOrderID = xOrderID;
		m_xDeveloperPayload = xDeveloperPayload;
		m_lPurchaseTime = xPurchaseTime;
	}

	/**
	 * Returns the developer specified string specified when the product was purchased.
	 */
	public String getDeveloperPayload()
	{
		return m_xDeveloperPayload;
	}

	/**
	 * The order id of this purchase from Google's purchase info.
	 */
	public String getOrderID()
	{
		return m_xOrderID;
	}

	public String getProductID()
	{
		// Returns the SKU lower-cased, while getSku returns it unchanged. A null SKU throws here.
		return m_xSku.toLowerCase();
	}

	public String getPurchaseState()
	{
		return m_xPurchaseState;
	}
	
	/**
	 * The time that the product was purchased.
	 */
	public long getPurchaseTime()
	{
		// Unboxes the Long, so a null purchase time throws NullPointerException.
		return m_lPurchaseTime;
	}

	/**
	 * The full SKU that was purchased.
	 */
	public String getSku()
	{
		return m_xSku;
	}

	public String getToken()
	{
		return m_xToken;
	}
}
