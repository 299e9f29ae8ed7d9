/*
 * Stand-in for IabHelper, Google's published in-app billing helper (v3), the client of the Play
 * Store's billing service; no registry serves it. It has only the members that
 * AsuraGooglePlayBilling_V3 calls. The store here is one for the whole process, as the service is:
 * it sells what is put in its catalogue, holds the purchases it was paid for and answers unpaid:
 * setup succeeds, a purchase flow ends cancelled, a query finds no owned purchases, and consuming a
 * purchase it does not hold fails. Only tests set it to paid (the package-private statics).
 * Listeners are called later, on the main looper, as the service answers.
 */
package com.velsatia.asura.googleplay.billing.v3.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class IabHelper
{
	public interface OnConsumeFinishedListener
	{
		void onConsumeFinished(Purchase xPurchase, IabResult xResult);
	}

	public interface OnConsumeMultiFinishedListener
	{
		void onConsumeMultiFinished(List<Purchase> xPurchases, List<IabResult> xResults);
	}

	public interface OnIabPurchaseFinishedListener
	{
		void onIabPurchaseFinished(IabResult xResult, Purchase xInfo);
	}

	public interface OnIabSetupFinishedListener
	{
		void onIabSetupFinished(IabResult xResult);
	}

	public interface QueryInventoryFinishedListener
	{
		void onQueryInventoryFinished(IabResult xResult, Inventory xInventory);
	}

	// Constants...
	private static final int		iRESPONSE_OK				= 0;
	private static final int		iRESPONSE_ERROR				= 6;		///< General error of the service.
	private static final int		iRESPONSE_DEVELOPER_ERROR	= 5;		///< A request the service does not take.
	private static final int		iRESPONSE_ITEM_NOT_OWNED	= 8;
	private static final int		iRESPONSE_USER_CANCELLED	= -1005;	///< The purchase flow ended with nothing paid.
	private static final int		iMAX_SKUS_PER_QUERY			= 20;		///< The most SKUs the service details in one query.
	private static final String		xPURCHASE_SCREEN			= "com.velsatia.asura.googleplay.billing.v3.util.PURCHASE";

	// The store...
	static final HashMap<String, SkuDetails>	s_xCatalogue	= new HashMap<String, SkuDetails>();	///< What the store sells, by SKU.
	static final HashMap<String, Purchase>		s_xOwned		= new HashMap<String, Purchase>();		///< Purchases held and not yet consumed, by SKU.
	static boolean								s_bPaid			= false;	///< Whether a purchase flow the user accepts is paid.
	static int									s_iFailures		= 0;		///< Number of coming requests that fail with a general error.
	private static int							s_iOrders		= 0;

	// Variables...
	private final Handler					m_xHandler			= new Handler(Looper.getMainLooper());
	private boolean							m_bDisposed			= false;
	private boolean							m_bDebugLogging		= false;
	private String							m_xDebugTag			= "IabHelper";
	private int								m_iRequestCode		= 0;		///< Request code of the purchase flow under way.
	private String							m_xPurchaseSku		= null;
	private OnIabPurchaseFinishedListener	m_xPurchaseListener	= null;		///< Null when no purchase flow is under way.

	/*! \brief The key would check the store's signatures; this store signs nothing.
	 */
	public IabHelper(Context xContext, String xPublicKey)
	{
	}

	/*! \brief Calls the listener later on the main looper, unless the helper is disposed by then.
	 */
	private void answer(final Runnable xListenerCall)
	{
		m_xHandler.post(new Runnable()
		{
			@Override
			public void run()
			{
				if (!m_bDisposed)
				{
					xListenerCall.run();
				}
			}
		});
	}

	/*! \brief Consumes a purchase the store holds, after which it can be bought again.
	 */
	private static IabResult consume(Purchase xPurchase)
	{
		int iResponse = serviceResponse();
		Purchase xHeld = s_xOwned.get(xPurchase.getSku());
		if (iResponse == iRESPONSE_OK && (xHeld == null || !xHeld.getToken().equals(xPurchase.getToken())))
		{
			return new IabResult(iRESPONSE_ITEM_NOT_OWNED, "Item not owned: " + xPurchase.getSku());
		}
		if (iResponse == iRESPONSE_OK)
		{
			s_xOwned.remove(xPurchase.getSku());
		}
		return new IabResult(iResponse, "Consume of " + xPurchase.getSku());
	}

	public void consumeAsync(final Purchase xPurchase, final OnConsumeFinishedListener xListener)
	{
		debugLog("Consume " + xPurchase.getSku());
		answer(new Runnable()
		{
			@Override
			public void run()
			{
				xListener.onConsumeFinished(xPurchase, consume(xPurchase));
			}
		});
	}

	/*! \brief The listener gets the list it was given and one result for each of its purchases.
	 */
	public void consumeAsync(final List<Purchase> xPurchases, final OnConsumeMultiFinishedListener xListener)
	{
		debugLog("Consume " + xPurchases.size() + " purchases");
		answer(new Runnable()
		{
			@Override
			public void run()
			{
				List<IabResult> xResults = new ArrayList<IabResult>();
				for (Purchase xPurchase : xPurchases)
				{
					xResults.add(consume(xPurchase));
				}
				xListener.onConsumeMultiFinished(xPurchases, xResults);
			}
		});
	}

	private void debugLog(String xMessage)
	{
		if (m_bDebugLogging)
		{
			Log.d(m_xDebugTag, xMessage);
		}
	}

	/*! \brief Ends the connection to the service: no listener is called afterwards.
	 */
	public void dispose()
	{
		m_bDisposed = true;
		m_xPurchaseListener = null;
	}

	public void enableDebugLogging(boolean bEnable, String xTag)
	{
		m_bDebugLogging = bEnable;
		m_xDebugTag = xTag;
	}

	/*! \brief Takes the result of the store's purchase screen, which launchPurchaseFlow opened.
	 *
	 * \return Returns false when the result is not that of the purchase flow under way.
	 */
	public boolean handleActivityResult(int iRequestCode, int iResultCode, Intent xData)
	{
		if (m_xPurchaseListener == null || iRequestCode != m_iRequestCode)
		{
			return false;
		}
		final OnIabPurchaseFinishedListener xListener = m_xPurchaseListener;
		m_xPurchaseListener = null;

		int iResponse = serviceResponse();
		Purchase xPurchase = null;
		if (iResponse == iRESPONSE_OK && (iResultCode != Activity.RESULT_OK || !s_bPaid))
		{
			iResponse = iRESPONSE_USER_CANCELLED;
		}
		else if (iResponse == iRESPONSE_OK)
		{
			s_iOrders++;
			xPurchase = new Purchase(m_xPurchaseSku, "order." + s_iOrders, "token." + s_iOrders, System.currentTimeMillis());
			s_xOwned.put(m_xPurchaseSku, xPurchase);
		}
		final IabResult xResult = new IabResult(iResponse, "Purchase of " + m_xPurchaseSku);
		final Purchase xBought = xPurchase;
		answer(new Runnable()
		{
			@Override
			public void run()
			{
				xListener.onIabPurchaseFinished(xResult, xBought);
			}
		});
		return true;
	}

	/*! \brief Opens the store's purchase screen; its result comes back through handleActivityResult.
	 */
	public void launchPurchaseFlow(Activity xActivity, String xSku, int iRequestCode, OnIabPurchaseFinishedListener xListener)
	{
		debugLog("Purchase flow for " + xSku);
		m_iRequestCode = iRequestCode;
		m_xPurchaseSku = xSku;
		m_xPurchaseListener = xListener;
		xActivity.startActivityForResult(new Intent(xPURCHASE_SCREEN).putExtra("sku", xSku), iRequestCode);
	}

	/*! \brief Finds the purchases the user holds and, if asked, the details of the given SKUs.
	 */
	public void queryInventoryAsync(final boolean bQuerySkuDetails, List<String> xMoreSkus, final QueryInventoryFinishedListener xListener)
	{
		final List<String> xSkus = new ArrayList<String>(xMoreSkus);
		debugLog("Query inventory of " + xSkus.size() + " SKUs");
		answer(new Runnable()
		{
			@Override
			public void run()
			{
				int iResponse = (xSkus.size() > iMAX_SKUS_PER_QUERY) ? iRESPONSE_DEVELOPER_ERROR : serviceResponse();
				if (iResponse != iRESPONSE_OK)
				{
					xListener.onQueryInventoryFinished(new IabResult(iResponse, "Inventory query failed"), null);
					return;
				}
				Inventory xInventory = new Inventory();
				xInventory.m_xPurchases.putAll(s_xOwned);
				for (String xSku : xSkus)
				{
					if (bQuerySkuDetails && s_xCatalogue.containsKey(xSku))
					{
						xInventory.m_xSkuDetails.put(xSku, s_xCatalogue.get(xSku));
					}
				}
				xListener.onQueryInventoryFinished(new IabResult(iResponse, "Inventory query"), xInventory);
			}
		});
	}

	/*! \brief The service's answer to one request: a general error while tests ask for failures.
	 */
	private static int serviceResponse()
	{
		if (s_iFailures > 0)
		{
			s_iFailures--;
			return iRESPONSE_ERROR;
		}
		return iRESPONSE_OK;
	}

	public void startSetup(final OnIabSetupFinishedListener xListener)
	{
		answer(new Runnable()
		{
			@Override
			public void run()
			{
				xListener.onIabSetupFinished(new IabResult(iRESPONSE_OK, "Setup"));
			}
		});
	}
}
