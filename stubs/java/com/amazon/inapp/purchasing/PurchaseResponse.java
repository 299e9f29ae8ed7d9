/*
 * Stand-in for Amazon's in-app purchasing SDK (com.amazon.inapp.purchasing): the answer to a
 * purchase request, with the buyer and, for a successful one, the receipt.
 */
package com.amazon.inapp.purchasing;

public final class PurchaseResponse
{
	public enum PurchaseRequestStatus
	{
		SUCCESSFUL, FAILED, INVALID_SKU, ALREADY_ENTITLED
	}

	private final String m_xRequestID;
	private final String m_xUserID;
	private final PurchaseRequestStatus m_eStatus;
	private final Receipt m_xReceipt;

	PurchaseResponse( String xRequestID, String xUserID, PurchaseRequestStatus eStatus, Receipt xReceipt )
	{
		m_xRequestID = xRequestID;
		m_xUserID = xUserID;
		m_eStatus = eStatus;
		m_xReceipt = xReceipt;
	}

	public String getRequestId()
	{
		return m_xRequestID;
	}

	public String getUserId()
	{
		return m_xUserID;
	}

	public PurchaseRequestStatus getPurchaseRequestStatus()
	{
		return m_eStatus;
	}

	public Receipt getReceipt()
	{
		return m_xReceipt;
	}
}
