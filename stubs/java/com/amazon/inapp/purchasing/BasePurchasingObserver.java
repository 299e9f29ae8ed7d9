/*
 * Stand-in for Amazon's in-app purchasing SDK (com.amazon.inapp.purchasing): the observer that
 * PurchasingManager hands its answers to. Each answer is ignored unless a subclass overrides it.
 */
package com.amazon.inapp.purchasing;

import android.content.Context;

public class BasePurchasingObserver
{
	/**
	 * The stand-in needs nothing from the context.
	 */
	public BasePurchasingObserver( Context xContext )
	{
	}

	public void onSdkAvailable( boolean bIsSandboxMode )
	{
	}

	public void onGetUserIdResponse( GetUserIdResponse xResponse )
	{
	}

	public void onItemDataResponse( ItemDataResponse xResponse )
	{
	}

	public void onPurchaseResponse( PurchaseResponse xResponse )
	{
	}

	public void onPurchaseUpdatesResponse( PurchaseUpdatesResponse xResponse )
	{
	}
}
