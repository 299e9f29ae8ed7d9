package com.amazon.inapp.purchasing;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Test-only: sets the app-store stand-in to paid. It sells the SKUs the test names, each of its
 * type, and answers item data for those sold with a title, description and price (the others are
 * unavailable); a purchase succeeds with a receipt, or is ALREADY_ENTITLED for an entitled item
 * bought before. Purchase updates hand out the receipts bought, two a page, and the SKUs revoked
 * since the last page.
 */
public class PaidStore extends PurchasingManager.Store
{
	private static final int iPAGE_SIZE = 2;

	private final Map<String, Item.ItemType> m_xSold = new HashMap<>();
	private final Map<String, Item> m_xItems = new HashMap<>();
	private final List<Receipt> m_xBought = new ArrayList<>();
	private final Set<String> m_xRevoked = new HashSet<>();
	private Offset m_xLastOffset = null;

	public static PaidStore open()
	{
		PaidStore xStore = new PaidStore();
		PurchasingManager.s_xStore = xStore;
		return xStore;
	}

	public static void close()
	{
		PurchasingManager.s_xStore = new PurchasingManager.Store();
	}

	public void sell( String xSKU, Item.ItemType eType )
	{
		m_xSold.put( xSKU, eType );
	}

	public void sell( String xSKU, Item.ItemType eType, String xTitle, String xDescription, String xPrice )
	{
		sell( xSKU, eType );
		m_xItems.put( xSKU, new Item( xSKU, xTitle, xDescription, xPrice ) );
	}

	public void revoke( String xSKU )
	{
		m_xRevoked.add( xSKU );
	}

	public void setUser( String xUserID )
	{
		m_xUserID = xUserID;
	}

	/** The offset the last purchase updates request started from. */
	public String getLastOffset()
	{
		return String.valueOf( m_xLastOffset );
	}

	@Override
	ItemDataResponse getItemData( String xRequestID, Set<String> xSKUs )
	{
		Map<String, Item> xItems = new HashMap<>( m_xItems );
		xItems.keySet().retainAll( xSKUs );
		Set<String> xUnavailable = new HashSet<>( xSKUs );
		xUnavailable.removeAll( xItems.keySet() );
		return new ItemDataResponse( xRequestID, xUnavailable.isEmpty() ? ItemDataResponse.ItemDataRequestStatus.SUCCESSFUL
			: ItemDataResponse.ItemDataRequestStatus.SUCCESSFUL_WITH_UNAVAILABLE_SKUS, xItems, xUnavailable );
	}

	@Override
	PurchaseResponse purchase( String xRequestID, String xSKU )
	{
		Item.ItemType eType = m_xSold.get( xSKU );
		if( eType == null )
		{
			return super.purchase( xRequestID, xSKU );
		}
		boolean bOwned = m_xBought.stream().anyMatch( xOld -> xOld.getSku().equals( xSKU ) );
		if( eType == Item.ItemType.ENTITLED && bOwned )
		{
			return new PurchaseResponse( xRequestID, m_xUserID, PurchaseResponse.PurchaseRequestStatus.ALREADY_ENTITLED, null );
		}
		Receipt xReceipt = new Receipt( xSKU, eType, eType == Item.ItemType.SUBSCRIPTION ? new SubscriptionPeriod( new Date(), new Date() ) : null );
		m_xBought.add( xReceipt );
		return new PurchaseResponse( xRequestID, m_xUserID, PurchaseResponse.PurchaseRequestStatus.SUCCESSFUL, xReceipt );
	}

	@Override
	PurchaseUpdatesResponse getPurchaseUpdates( String xRequestID, Offset xOffset )
	{
		m_xLastOffset = xOffset;
		int iFrom = Math.min( xOffset.getPage() * iPAGE_SIZE, m_xBought.size() );
		int iTo = Math.min( iFrom + iPAGE_SIZE, m_xBought.size() );
		Set<String> xRevoked = new HashSet<>( m_xRevoked );
		m_xRevoked.clear();
		return new PurchaseUpdatesResponse( xRequestID, m_xUserID, PurchaseUpdatesResponse.PurchaseUpdatesRequestStatus.SUCCESSFUL,
			new LinkedHashSet<>( m_xBought.subList( iFrom, iTo ) ), xRevoked, xOffset.next(), iTo < m_xBought.size() );
	}
}
