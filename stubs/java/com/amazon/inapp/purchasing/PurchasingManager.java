/*
 * Stand-in for Amazon's in-app purchasing SDK (com.amazon.inapp.purchasing), which Maven Central
 * does not serve: PurchasingManager, the client of the app store. A plain store in sandbox mode
 * that sells nothing, so it answers unpaid. Each initiate call returns a new request id, and the
 * answer reaches the registered observer later, on the main looper, with that id.
 */
package com.amazon.inapp.purchasing;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public final class PurchasingManager
{
	/**
	 * The store's side of the requests. Only tests (in this package) put a paid store here.
	 */
	static Store s_xStore = new Store();
	private static BasePurchasingObserver s_xObserver = null;
	private static int s_iLastRequestID = 0;

	private PurchasingManager()
	{
	}

	public static void registerObserver( BasePurchasingObserver xObserver )
	{
		s_xObserver = xObserver;
		new Handler( Looper.getMainLooper() ).post( () -> xObserver.onSdkAvailable( true ) );
	}

	public static String initiateGetUserIdRequest()
	{
		String xRequestID = newRequestID();
		GetUserIdResponse xResponse = new GetUserIdResponse( xRequestID, GetUserIdResponse.GetUserIdRequestStatus.SUCCESSFUL, s_xStore.m_xUserID );
		answer( () -> s_xObserver.onGetUserIdResponse( xResponse ) );
		return xRequestID;
	}

	public static String initiateItemDataRequest( Set<String> xSKUs )
	{
		String xRequestID = newRequestID();
		ItemDataResponse xResponse = s_xStore.getItemData( xRequestID, xSKUs );
		answer( () -> s_xObserver.onItemDataResponse( xResponse ) );
		return xRequestID;
	}

	public static String initiatePurchaseRequest( String xSKU )
	{
		String xRequestID = newRequestID();
		PurchaseResponse xResponse = s_xStore.purchase( xRequestID, xSKU );
		answer( () -> s_xObserver.onPurchaseResponse( xResponse ) );
		return xRequestID;
	}

	public static String initiatePurchaseUpdatesRequest( Offset xOffset )
	{
		String xRequestID = newRequestID();
		PurchaseUpdatesResponse xResponse = s_xStore.getPurchaseUpdates( xRequestID, xOffset );
		answer( () -> s_xObserver.onPurchaseUpdatesResponse( xResponse ) );
		return xRequestID;
	}

	private static synchronized String newRequestID()
	{
		s_iLastRequestID += 1;
		return "request-" + s_iLastRequestID;
	}

	/**
	 * Answers go to the observer registered when they arrive; with none, they are dropped.
	 */
	private static void answer( Runnable xDelivery )
	{
		new Handler( Looper.getMainLooper() ).post( () -> {
			if( s_xObserver != null )
			{
				xDelivery.run();
			}
		} );
	}

	/**
	 * The store's answers. This one sells nothing to its one sandbox user.
	 */
	static class Store
	{
		String m_xUserID = "sandbox-user";

		ItemDataResponse getItemData( String xRequestID, Set<String> xSKUs )
		{
			// Every SKU asked for is unavailable.
			ItemDataResponse.ItemDataRequestStatus eStatus = xSKUs.isEmpty()
				? ItemDataResponse.ItemDataRequestStatus.SUCCESSFUL
				: ItemDataResponse.ItemDataRequestStatus.SUCCESSFUL_WITH_UNAVAILABLE_SKUS;
			return new ItemDataResponse( xRequestID, eStatus, new HashMap<String, Item>(), new HashSet<String>( xSKUs ) );
		}

		PurchaseResponse purchase( String xRequestID, String xSKU )
		{
			return new PurchaseResponse( xRequestID, m_xUserID, PurchaseResponse.PurchaseRequestStatus.FAILED, null );
		}

		/**
		 * Nothing bought, nothing revoked: one page, whose offset is past the one asked for.
		 */
		PurchaseUpdatesResponse getPurchaseUpdates( String xRequestID, Offset xOffset )
		{
			return new PurchaseUpdatesResponse( xRequestID, m_xUserID, PurchaseUpdatesResponse.PurchaseUpdatesRequestStatus.SUCCESSFUL,
				new HashSet<Receipt>(), new HashSet<String>(), xOffset.next(), false );
		}
	}
}
