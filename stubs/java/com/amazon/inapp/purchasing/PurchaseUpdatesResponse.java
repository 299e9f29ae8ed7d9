/*
 * Stand-in for Amazon's in-app purchasing SDK (com.amazon.inapp.purchasing): one page of a
 * user's purchase updates, the receipts and revoked SKUs since the offset asked for, the offset
 * to ask from next and whether more pages follow.
 */
package com.amazon.inapp.purchasing;

import java.util.Set;

public final class PurchaseUpdatesResponse
{
	public enum PurchaseUpdatesRequestStatus
	{
		SUCCESSFUL, FAILED
	}

	private final String m_xRequestID;
	private final String m_xUserID;
	private final PurchaseUpdatesRequestStatus m_eStatus;
	private final Set<Receipt> m_xReceipts;
	private final Set<String> m_xRevokedSKUs;
	private final Offset m_xOffset;
	private final boolean m_bIsMore;

	PurchaseUpdatesResponse( String xRequestID, String xUserID, PurchaseUpdatesRequestStatus eStatus, Set<Receipt> xReceipts,
		Set<String> xRevokedSKUs, Offset xOffset, boolean bIsMore )
	{
		m_xRequestID = xRequestID;
		m_xUserID = xUserID;
		m_eStatus = eStatus;
		m_xReceipts = xReceipts;
		m_xRevokedSKUs = xRevokedSKUs;
		m_xOffset = xOffset;
		m_bIsMore = bIsMore;
	}

	public String getRequestId()
	{
		return m_xRequestID;
	}

	public String getUserId()
	{
		return m_xUserID;
	}

	public PurchaseUpdatesRequestStatus getPurchaseUpdatesRequestStatus()
	{
		return m_eStatus;
	}

	public Set<Receipt> getReceipts()
	{
		return m_xReceipts;
	}

	public Set<String> getRevokedSkus()
	{
		return m_xRevokedSKUs;
	}

	public Offset getOffset()
	{
		return m_xOffset;
	}

	public boolean isMore()
	{
		return m_bIsMore;
	}
}
