package com.velsatia.asura.googleplay.billing.v3;

import android.content.Intent;

import com.velsatia.asura.Asura;
import com.velsatia.asura.AsuraActivityWrapper;
import com.velsatia.asura.AsuraGooglePurchaseInfo;
import com.velsatia.asura.AsuraIAPSystem;
import com.velsatia.asura.AsuraLib;
import com.velsatia.asura.googleplay.AsuraGooglePlayAPI;
import com.velsatia.asura.googleplay.billing.v3.util.IabHelper;
import com.velsatia.asura.googleplay.billing.v3.util.IabResult;
import com.velsatia.asura.googleplay.billing.v3.util.Inventory;
import com.velsatia.asura.googleplay.billing.v3.util.Purchase;
import com.velsatia.asura.googleplay.billing.v3.util.SkuDetails;

import java.util.LinkedList;
import java.util.List;

/**
 * Static state for Google Play billing. Only one purchase, restore or consume runs at a time:
 * isOperationInProgress gates each start, and each flag is cleared on completion.
 */
public class AsuraGooglePlayBilling_V3
{
	// Constants...
	private static final int		iIAP_OFFSET_INCREMENT			= 20;
	private static final String		xTEST_PURCHASE					= "android.test.purchased";

	// Variables...
	private static boolean							s_bIsConnected				= false;
	private static boolean							s_bIsPurchaseInProgress		= false;
	private static boolean							s_bIsRestoringTransactions	= false;

	private static String							s_xPendingPurchaseID		= "";			///< ID of the purchase product that is currently being purchased.
	private static boolean							s_bIsConsumingTransactions	= false;

	private static IabHelper						s_xIABHelper				= null;			///< Google In App Billing Helper.
	/**
	 * Replaced by restoreTransactions; it holds lower-cased SKUs.
	 */
	static LinkedList<String>						s_xSKUList					= new LinkedList<String>();	///< List of SKU for Item Query.
	private static int								s_iOffset					= 0;			///< Offset within SKU list for item query batches.
	private static int								s_iRestoreRetryAttempt		= 0;			///< Number of times we have retried the restore operation.
	/**
	 * Null until the first restoreTransactions call, which the inventory listener relies on.
	 */
	private static LinkedList<Purchase>				s_xPurchasesToConsume		= null;			///< List of Owned items to Consume.
	private static LinkedList<Purchase>				s_xUnconsumedPurchases		= new LinkedList<Purchase>();	///< Items that previously failed to be consumed.

	/*! \brief Called when a query inventory task has completed.
	 */
	private static IabHelper.QueryInventoryFinishedListener s_xGotInventoryListener = new IabHelper.QueryInventoryFinishedListener()
	{
		public void onQueryInventoryFinished(IabResult result, Inventory inventory)
		{
			AsuraGooglePlayBilling_V3.info("Query inventory finished.");

			// Did it succeed?
			if (result.isSuccess())
			{
				AsuraGooglePlayBilling_V3.info("  Success!");

				// Process Each SKU.
				Purchase xPurchase = null;
				SkuDetails xDetails = null;
				for (String xSKU : s_xSKUList)
				{
					String xLowerSKU = AsuraGooglePlayBilling_V3.fixSKUName(xSKU);

					// Check owned purchases only while handling the first batch.
					if (s_iOffset == AsuraGooglePlayBilling_V3.iIAP_OFFSET_INCREMENT)
					{
						xPurchase = inventory.getPurchase(xSKU);
						if (xPurchase != null)
						{
							// A SKU already in the "PNDG" list is not reported as restored again,
							// but it is still queued for consume if consumable.
							if (!AsuraIAPSystem.isItemInList(AsuraIAPSystem.xPENDING_LIST, xSKU))
							{
								AsuraGooglePlayBilling_V3.info("  Restoring Purchase: " + xSKU);
								AsuraGooglePlayBilling_V3.onPurchaseRestored(AsuraLib.getHashID(xLowerSKU));
							}
							else
							{
								AsuraGooglePlayBilling_V3.info("  Not restoring Consumable Purchase: " + xSKU + " (Already purchased)");
							}

							// If the item is Consumable then add it to the list of items to Consume.
							if (AsuraIAPSystem.isPurchaseConsumable(xLowerSKU))
							{
								s_xPurchasesToConsume.add(xPurchase);
							}
						}
					}

					// get Item Details
					xDetails = inventory.getSkuDetails(xSKU);
					if (xDetails != null)
					{
						AsuraGooglePlayBilling_V3.info("  Adding info for item: " + xSKU);
						AsuraGooglePlayBilling_V3.onProductDataReceived(xLowerSKU, xDetails.getTitle(), xDetails.getDescription(), xDetails.getPrice());
					}
				}

				// If the Test item is owned, then add it to the list of Consumable Items (once, while
				// handling the first batch).
				xPurchase = inventory.getPurchase(AsuraGooglePlayBilling_V3.xTEST_PURCHASE);
				if (xPurchase != null && s_iOffset == AsuraGooglePlayBilling_V3.iIAP_OFFSET_INCREMENT)
				{
					s_xPurchasesToConsume.add(xPurchase);
				}

				// Successfully processed item. Reset Retry Count.
				s_iRestoreRetryAttempt = 0;
			}
			else
			{
				AsuraGooglePlayBilling_V3.info("  Failed to query inventory: " + result);
				s_iRestoreRetryAttempt++;

				// Retry a general error response (6) up to 10 times.
				if (result.getResponse() == 6 && s_iRestoreRetryAttempt <= 10)
				{
					AsuraGooglePlayBilling_V3.info("    Retrying (" + s_iRestoreRetryAttempt + "/10)");
					// Stepping back one increment makes the next batchRestoreTransactions re-query
					// the same batch. For example, the batch 40 to 60 leaves the offset at 60; it
					// becomes 40 and that batch is queried again.
					s_iOffset = Math.max(0, s_iOffset - AsuraGooglePlayBilling_V3.iIAP_OFFSET_INCREMENT);
				}
				else
				{
					// Failed for other reasons, or we've tried too many times.
					Asura.OutputToDebugger.error("    Failed to query inventory. Aborting... " + result);
					// After giving up, the offset is left as it is, so the code below moves on to
					// the next batch or finishes.
					s_iRestoreRetryAttempt = 0;
				}
			}

			if (s_iOffset < s_xSKUList.size())
			{
				// Get Next Batch.
				batchRestoreTransactions();
			}
			else
			{
				// Time to Finish up.
				AsuraGooglePlayBilling_V3.info("    Finished querying inventory.");
				// The restore flag must be cleared before consuming, otherwise
				// isOperationInProgress would make consumeTransactions refuse.
				s_bIsRestoringTransactions = false;

				consumeTransactions(s_xPurchasesToConsume);

				onTransactionsRestored();
			}
		}
	};

	/*! \brief Called when a Multi-Consume transaction has completed.
	 */
	private static IabHelper.OnConsumeMultiFinishedListener s_xConsumeMultiFinishedListener = new IabHelper.OnConsumeMultiFinishedListener()
	{
		@Override
		public void onConsumeMultiFinished(List<Purchase> xPurchaseChain, List<IabResult> xResultChain)
		{
			AsuraGooglePlayBilling_V3.info("Consume Multi Finished");

			int iIndex = 0;
			// Results and purchases are paired by position, so both lists must have the same
			// length and order.
			for (IabResult xResult : xResultChain)
			{
				AsuraGooglePlayBilling_V3.handleConsumeResult(xPurchaseChain.get(iIndex), xResult);
				iIndex++;
			}
		}
	};

	/*! \brief Called when a purchase transaction has completed.
	 */
	private static IabHelper.OnIabPurchaseFinishedListener s_xPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener()
	{
		@Override
		public void onIabPurchaseFinished(IabResult xResult, Purchase xInfo)
		{
			// Cleared first so that any outcome, including a failure, allows the next operation,
			// and so consumeTransaction below is not refused.
			s_bIsPurchaseInProgress = false;

			String xProductID;
			if (xResult.isSuccess())
			{
				AsuraGooglePlayBilling_V3.info("Purchase Success: " + xResult);

				// Add Purchase to the list.
				AsuraGooglePurchaseInfo purchaseInfo = new AsuraGooglePurchaseInfo(Integer.toString(xInfo.getPurchaseState()), xInfo.getToken(), xInfo.getSku(), xInfo.getOrderId(), xInfo.getDeveloperPayload(), xInfo.getPurchaseTime());
				AsuraIAPSystem.addNewPurchase(purchaseInfo);

				// If the transaction is Consumable or Test Purchase, then attempt to consume.
				xProductID = AsuraGooglePlayBilling_V3.fixSKUName(xInfo.getSku());
				if (AsuraIAPSystem.isPurchaseConsumable(xProductID) || xProductID.equals(xTEST_PURCHASE))
				{
					AsuraGooglePlayBilling_V3.consumeTransaction(xInfo);
				}
			}
			else
			{
				Asura.OutputToDebugger.error("Error during purchase: " + xResult);

				// Flag the purchase as failed unless the response code is 1 or -1005.
				int iResponseCode = xResult.getResponse();
				if (iResponseCode != 1 && iResponseCode != -1005)
				{
					// The pending ID keeps the case passed to makePurchase, so this hash is taken
					// of the ID that was not lower-cased.
					xProductID = s_xPendingPurchaseID;
					AsuraIAPSystem.setFailedPurchaseID(AsuraLib.getHashID(xProductID));
				}
			}
		}
	};

	/*! \brief Called when a consume transaction has completed.
	 */
	private static IabHelper.OnConsumeFinishedListener s_xConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener()
	{
		@Override
		public void onConsumeFinished(Purchase xPurchase, IabResult xResult)
		{
			AsuraGooglePlayBilling_V3.info("Consume Finished");
			AsuraGooglePlayBilling_V3.handleConsumeResult(xPurchase, xResult);

			s_bIsConsumingTransactions = false;
		}
	};

	/*! \brief Batches up and processes the inventory query process.
	 */
	private static void batchRestoreTransactions()
	{
		Asura.getMainActivity().runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				// With 45 SKUs the offsets 0, 20 and 40 give batches 0..20, 20..40 and 40..45; the
				// last batch has only 5 items.
				int iNumRemaining = s_xSKUList.size() - s_iOffset;
				int iQueryCount = Math.min(iNumRemaining, AsuraGooglePlayBilling_V3.iIAP_OFFSET_INCREMENT);
				int iStartIndex = s_iOffset;
				int iEndIndex = s_iOffset + iQueryCount;

				AsuraGooglePlayBilling_V3.info("  Querying Transactions " + iStartIndex + " to " + iEndIndex);
				// subList is a view of s_xSKUList. restoreTransactions only replaces the list when
				// no operation is in progress.
				List<String> xSubList = s_xSKUList.subList(iStartIndex, iEndIndex);
				s_xIABHelper.queryInventoryAsync(true, xSubList, s_xGotInventoryListener);
				// The offset always grows by the full increment, even for a short last batch, so
				// it can pass the list size; the listener's size test then ends the loop.
				s_iOffset += AsuraGooglePlayBilling_V3.iIAP_OFFSET_INCREMENT;
			}
		});
	}

	/*! \brief Consumes the supplied purchase.
	 *
	 * \param xPurchase The purchase to consume.
	 */
	private static void consumeTransaction(Purchase xPurchase)
	{
		// When busy, the purchase is only logged, not queued or retried here.
		if (!isOperationInProgress())
		{
			info("Attempting to consume " + xPurchase.getSku());
			s_bIsConsumingTransactions = true;
			s_xIABHelper.consumeAsync(xPurchase, s_xConsumeFinishedListener);
		}
		else
		{
			Asura.OutputToDebugger.error("  Failed to Consume - Operation already in progress!");
		}
	}

	/*! \brief Consume the items stored within the supplied purchase chain.
	 *
	 * \param xPurchaseList The list of purchases to consume.
	 */
	private static void consumeTransactions(LinkedList<Purchase> xPurchaseList)
	{
		if (!isOperationInProgress())
		{
			info("Consuming " + xPurchaseList.size() + " items");

			// An empty list leaves the consuming flag clear, so no callback is awaited.
			if (xPurchaseList.size() > 0)
			{
				s_bIsConsumingTransactions = true;
				s_xIABHelper.consumeAsync(xPurchaseList, s_xConsumeMultiFinishedListener);
			}
		}
		else
		{
			Asura.OutputToDebugger.error("  Failed to Consume - Operation already in progress!");
		}
	}

	/*! \brief Prepares a SKU for use with Google Play.
	 *
	 * \param xSKU The SKU to fix.
	 *
	 * \return Returns the fixed SKU.
	 */
	private static String fixSKUName(String xSKU)
	{
		// Transform the SKU name to lower case to limit string comparisons.
		return xSKU.toLowerCase();
	}

	/*! \brief Retrieves the API ID for the in-app billing process.
	 *
	 * \return Returns the API ID.
	 */
	private static native int getAPIID();

	/*! \brief Retrieves a message from the subsystem that desribes the most recent error message during purchase.
	 */
	private static native String getPurchaseErrorMessage();

	/*! \brief Handles the response after the activity has processed data.
	 *
	 * \param iResultCode The activity result code.
	 */
	public static void handleActivityResult(int iResultCode)
	{
		info("  Handling activity result #" + iResultCode);
		// The API ID is the request code the purchase flow was launched with, and it selects this
		// API's result intent.
		Intent data = AsuraActivityWrapper.retrieveIntentForAPI(getAPIID());
		if (s_xIABHelper != null)
		{
			s_xIABHelper.handleActivityResult(getAPIID(), iResultCode, data);
		}
	}

	/*! \brief Help method for handling a purchase consume transaction.
	 *
	 * \param xPurchase The purchase being consumed.
	 * \param xResult The result of the consume transaction.
	 */
	private static void handleConsumeResult(Purchase xPurchase, IabResult xResult)
	{
		// A null purchase or result still clears the consuming flag below.
		if (xPurchase != null && xResult != null)
		{
			// Consume Response Received. Setup Success/Failure flags.
			String xItemSKU = xPurchase.getSku();
			info("  Consumed " + xItemSKU + ": " + ((xResult.isSuccess()) ? "Success" : "Fail"));
			if (xResult.isSuccess())
			{
				AsuraIAPSystem.removeItemFromList(AsuraIAPSystem.xPENDING_LIST, xItemSKU);

				boolean bRemoved = s_xUnconsumedPurchases.remove(xPurchase);
				info((bRemoved ? "    Removed " : "    Didn't remove ") + xItemSKU + " from outstanding list.");
			}
			else
			{
				info("    Adding " + xItemSKU + " to outstanding list.");
				// Failed consumes are kept, once each, so that processOutstandingConsumes can try them
				// again.
				if (!s_xUnconsumedPurchases.contains(xPurchase))
				{
					s_xUnconsumedPurchases.add(xPurchase);
				}
				AsuraIAPSystem.addFailedConsume(xItemSKU);
			}
		}

		s_bIsConsumingTransactions = false;
	}

	/*! \brief Debug output hook for the in-app billing system; currently discards the message.
	 *
	 * \param xDebugString Information to be output.
	 */
	private static void info(String xDebugString)
	{
	}

	/*! \brief Performs the setup and connection process to the Google Play billing service.
	 */
	public static void initialise()
	{
		if (s_bIsConnected)
		{
			Asura.OutputToDebugger.error(" Already connected to Google Billing.");
		}
		else
		{
			s_bIsConnected = false;

			info("Creating IAB helper.");
			// Setup is asynchronous. s_bIsConnected only becomes true in the callback, so
			// makePurchase and restoreTransactions refuse until then.
			s_xIABHelper = new IabHelper(Asura.getMainActivity(), AsuraGooglePlayAPI.getPublicKey());

			// enable debug logging (for a production application, you should set this to false).
			s_xIABHelper.enableDebugLogging(AsuraLib.isDebugOutputEnabled(), "Asura");

			// Start setup. This is asynchronous and the specified listener
			// will be called once setup completes.
			s_xIABHelper.startSetup(new IabHelper.OnIabSetupFinishedListener()
			{
				public void onIabSetupFinished(IabResult result)
				{
					info("In-App Billing Setup Finished.");

					if (!result.isSuccess()) {
						Asura.OutputToDebugger.error("  Failed to setup in-app Billing: " + result);
					}
					else
					{
						info("  Setup successful.");
						s_bIsConnected = true;

						// Notify the system.
						onConnected();
					}
				}
			});
		}
	}

	/*! \brief Checks if the system has performed a successful connection to Google Play.
	 */
	public static boolean isConnected()
	{
		return s_bIsConnected;
	}

	/*! \brief Checks if an operation is already in progress.
	 */
	public static boolean isOperationInProgress()
	{
		return s_bIsPurchaseInProgress || s_bIsRestoringTransactions || s_bIsConsumingTransactions;
	}

	/*! \brief Checks whether or not a purchase operation is in progress.
	 */
	public static boolean isPurchaseInProgress()
	{
		return s_bIsPurchaseInProgress;
	}

	/*! \brief Checks whether or not a restore operation is in progress.
	 */
	public static boolean isRestoringTransactions()
	{
		return s_bIsRestoringTransactions;
	}

	/*! \brief Starts the pruchase transaction sequence.
	 *
	 * \param xProductID The ID of the product to purchase.
	 */
	public static void makePurchase(final String xProductID)
	{
		final String xSKU = fixSKUName(xProductID);
		info(" Starting Purchase Sequence for: " + xSKU);

		// Both an existing helper and a finished setup are required.
		if (s_xIABHelper != null & s_bIsConnected)
		{
			if (!isOperationInProgress())
			{
				// Make Purchase Sequence.
				s_bIsPurchaseInProgress = true;
				// Stored in the caller's original case and used only to report a failed purchase.
				s_xPendingPurchaseID = xProductID;

				Asura.getMainActivity().runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						int iAPIKey = AsuraGooglePlayBilling_V3.getAPIID();
						s_xIABHelper.launchPurchaseFlow(Asura.getMainActivity(), xSKU, iAPIKey, s_xPurchaseFinishedListener);
					}
				});
			}
			else
			{
				Asura.OutputToDebugger.error("  Failed to Purchase - Operation already in progress!");
			}
		}
		else
		{
			Asura.OutputToDebugger.error("IAP system has not " + (s_xIABHelper == null ? "been initialised" : "connected!"));
		}
	}

	/*! \brief Called when a billing connection has been succesfully established.
	 */
	private static native void onConnected();

	/*! \brief Prepares the in-app billing system for destruction.
	 */
	public static void onDestroy()
	{
		if (s_xIABHelper != null)
		{
			s_xIABHelper.dispose();
		}
		// Afterwards makePurchase and restoreTransactions report the system as not initialised,
		// and activity results are ignored, until initialise connects again. The disposed helper
		// calls no listener, so no operation stays in progress.
		s_xIABHelper = null;
		s_bIsConnected = false;
		s_bIsPurchaseInProgress = false;
		s_bIsRestoringTransactions = false;
		s_bIsConsumingTransactions = false;
	}

	/*! \brief Called when data about a product has been received.
	 *
	 * \param xProductID The ID of the product whose details were received.
	 * \param xTitle The Title of the product.
	 * \param xDescription The Description of the product.
	 * \param xPrice Price of the product.
	 */
	public static native void onProductDataReceived(String xProductID, String xTitle, String xDescription, String xPrice);

	/*! \brief Called when an item has been restored.
	 *
	 * \param iProductIDH The ID of the product.
	 */
	public static native void onPurchaseRestored(int iProductIDH);

	/*! \brief Called when the system has finished processing a transaction restore operation.
	 */
	private static native void onTransactionsRestored();

	/*! \brief Tries to consume any items that we previously failed to consume.
	 */
	public static void processOutstandingConsumes()
	{
		// A copy is passed: each successful consume removes its purchase from the outstanding list,
		// while the results are paired with the passed list by position.
		consumeTransactions(new LinkedList<Purchase>(s_xUnconsumedPurchases));
	}

	/*! \brief Starts restoring transactions for the supplied products.
	 *
	 * \param bUserRequest Whether the restore was requested by the user (unused).
	 * \param axProductIDs The products to be restored.
	 */
	public static void restoreTransactions(boolean bUserRequest, String[] axProductIDs)
	{
		String xSKU;
		if (s_xIABHelper != null & s_bIsConnected)
		{
			if (!isOperationInProgress())
			{
				s_bIsRestoringTransactions = true;
				info("Starting In-app Purchase Restore Sequence");

				// Reset SKU List.
				s_xSKUList = new LinkedList<String>();
				s_xPurchasesToConsume = new LinkedList<Purchase>();

				// Populate it with supplied IDs.
				for (String xProductID : axProductIDs)
				{
					xSKU = fixSKUName(xProductID);
					s_xSKUList.add(xSKU);
					info("  '" + xSKU + "'");
				}

				// Reset Offset for batched/paginated querying.
				s_iOffset = 0;
				s_iRestoreRetryAttempt = 0;

				// Start Batching Restore Sequence.
				batchRestoreTransactions();
			}
			else
			{
				Asura.OutputToDebugger.error("  Failed to Restore - Operation already in progress!");
			}
		}
		else
		{
			Asura.OutputToDebugger.error("IAP system has not " + (s_xIABHelper == null ? "been initialised" : "connected!"));
		}
	}
}
