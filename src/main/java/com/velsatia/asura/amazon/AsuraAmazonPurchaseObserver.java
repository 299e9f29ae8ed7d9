/*
 * Receives the purchasing SDK's asynchronous responses and turns them into calls on
 * AsuraAmazonAPI. The flow starts when the SDK becomes available. The user ID request then sets
 * the current user, which keys the saved offset used for restoring purchases. Product data is
 * forwarded to native code with the package prefix removed. Completed purchases are matched to
 * item names by request ID and queued on the purchase stack. Purchase updates revoke items, report
 * entitled receipts as name hashes, and page through results by saving each returned offset.
 */
package com.velsatia.asura.amazon;

import android.app.Activity;

import com.amazon.inapp.purchasing.BasePurchasingObserver;
import com.amazon.inapp.purchasing.GetUserIdResponse;
import com.amazon.inapp.purchasing.Item;
import com.amazon.inapp.purchasing.ItemDataResponse;
import com.amazon.inapp.purchasing.Offset;
import com.amazon.inapp.purchasing.PurchaseResponse;
import com.amazon.inapp.purchasing.PurchaseUpdatesResponse;
import com.amazon.inapp.purchasing.PurchasingManager;
import com.amazon.inapp.purchasing.Receipt;
import com.amazon.inapp.purchasing.SubscriptionPeriod;
import com.velsatia.asura.Asura;
import com.velsatia.asura.AsuraLib;
import com.velsatia.asura.AsuraSharedPreferences;

import java.util.Map;
import java.util.Set;

public class AsuraAmazonPurchaseObserver extends BasePurchasingObserver {	
	/**
	 * Registered from initialise_fromMsg with the main activity, which is passed to the SDK base
	 * class.
	 */
	AsuraAmazonPurchaseObserver(Activity xActivity) {
		super(xActivity);
	}
	
	/**
     * This is called when the user ID request has completed.
     *
     * @param getUserIdResponse The response from the GET_USER_ID request.
     */
	@Override
    public void onGetUserIdResponse(final GetUserIdResponse getUserIdResponse) {
		Asura.OutputToDebugger.info("onGetUserIdResponse received for " + getUserIdResponse.getRequestId() + ": " + getUserIdResponse.getUserIdRequestStatus());
		
		// Only a successful response changes the current user. On failure the previous value
		// stays, and offsets continue to be read under it.
		if (getUserIdResponse.getUserIdRequestStatus() == GetUserIdResponse.GetUserIdRequestStatus.SUCCESSFUL) {
			AsuraAmazonAPI.setCurrentUser(getUserIdResponse.getUserId());
		}
		else {
			Asura.OutputToDebugger.info("onGetUserIdResponse: Unable to get user ID.");
		}
	}
	
	/**
     * This is called when data has been received.
     *
     * @param itemDataResponse The response from the GET_ITEM_DATA request.
     */
		@Override
    public void onItemDataResponse(final ItemDataResponse itemDataResponse) {
		final ItemDataResponse.ItemDataRequestStatus status = itemDataResponse.getItemDataRequestStatus();
		Asura.OutputToDebugger.info("onItemDataResponse received for " + itemDataResponse.getRequestId() + ": " + status);
        
    	// Statuses other than the three listed are ignored.
    	switch (status) {
    		// There is no break, so after the unavailable SKUs are logged, the available items are
    		// forwarded exactly as for SUCCESSFUL.
    		case SUCCESSFUL_WITH_UNAVAILABLE_SKUS:
                // Include a list of any unavailable SKUs
                for (final String sku : itemDataResponse.getUnavailableSkus()) {
                	Asura.OutputToDebugger.info("Unavailable SKU: " + sku);
                }
                // Fall through to handle the available items
    		case SUCCESSFUL:
    			final Map<String, Item> itemData = itemDataResponse.getItemData();
    			
    			// Send Data To C++
    			for (String xItemSKU : itemData.keySet()) {
    				Item xItem = itemData.get(xItemSKU);
    				// The extra one skips the dot after the package name. For package a.b and SKU
    				// a.b.gold, 4 characters are skipped, leaving gold.
    				int iPrefixLen = Asura.getAppContext().getPackageName().length() + 1;
    				String xItemName = xItem.getSku().substring(iPrefixLen);   				
    				Asura.OutputToDebugger.info(
    					"Item Data Received for " + xItemName + ": " + 
    					xItem.getTitle() + ", " + xItem.getDescription() + ", " + xItem.getPrice());

    				AsuraAmazonAPI.onProductDataReceived(xItemName, xItem.getTitle(), xItem.getDescription(), xItem.getPrice());
    			}
                break;
                
            case FAILED:
            	// In this case native code gets no per-item call, only a single failure notice.
            	AsuraAmazonAPI.onFailedToRetrieveProductData();
                break;
    	}
    }
        
    /**
     * This is called when data has been received.
     *
     * @param purchaseResponse The response from the PURCHASE request.
     */
    @Override
    public void onPurchaseResponse(final PurchaseResponse purchaseResponse) {
        final String requestId = purchaseResponse.getRequestId().toString();
        final PurchaseResponse.PurchaseRequestStatus status = purchaseResponse.getPurchaseRequestStatus();
        
        Asura.OutputToDebugger.info("onPurchaseResponse received for " + requestId + ": " + status);
        
        // Get the current user and check they are the same as the requested
        String xCurrentUserID = AsuraAmazonAPI.getCurrentUser();
        // A response for a different user switches the current user and starts restoring that
        // user's purchases from their own saved offset, before this purchase is handled.
        if (!purchaseResponse.getUserId().equals(xCurrentUserID)) {
        	AsuraAmazonAPI.setCurrentUser(purchaseResponse.getUserId());
        	AsuraAmazonAPI.restorePurchases();
        }
        
        switch (status) {
            case SUCCESSFUL:                
                final Receipt receipt = purchaseResponse.getReceipt();
                        
                // Looked up once, before the item type is known. The lookup removes the request
                // entry from the map.
                final String purchaseSKU = AsuraAmazonAPI.getProductIDFromRequestID(requestId);        				

                switch(receipt.getItemType()) {
                	// Each known item type queues the name, asks the UI thread to drain the stack,
                	// then returns, so the check at the end of the method does not run as well.
                	case CONSUMABLE:
                		Asura.OutputToDebugger.info("Consumable Item Purchased: " + receipt.getSku());
                        AsuraAmazonAPI.onPurchaseSuccessful(purchaseSKU);
                        AsuraAmazonAPI.checkForNewPurchases();
                		return;
                	case ENTITLED:
                		Asura.OutputToDebugger.info("Entitled Item Purchased: " + receipt.getSku());
                        AsuraAmazonAPI.onPurchaseSuccessful(purchaseSKU);
                        AsuraAmazonAPI.checkForNewPurchases();
                		return;
                	case SUBSCRIPTION:
                		final SubscriptionPeriod period = receipt.getSubscriptionPeriod();
                		Asura.OutputToDebugger.info(String.format("Subscribed to: %s (%s to %s)", 
                			receipt.getSku(), 
                			period.getStartDate().toLocaleString(), 
                			period.getEndDate().toLocaleString()));
                        AsuraAmazonAPI.onPurchaseSuccessful(purchaseSKU);
                        AsuraAmazonAPI.checkForNewPurchases();
                		return; 
                	// Any other item type queues nothing and only reaches the final check.
                	default:
                		break;
                }
                        
                break;
                
            // The item is queued as if newly purchased, so native code receives it again. The
            // check after the switch drains it.
            case ALREADY_ENTITLED:            	
            	Asura.OutputToDebugger.info("Already Purchased: " + requestId);
            	AsuraAmazonAPI.onPurchaseSuccessful(AsuraAmazonAPI.getProductIDFromRequestID(requestId));
                break;
            
            case INVALID_SKU:                
            	Asura.OutputToDebugger.info("Invalid SKU for request " + requestId);
            	break;
            	
            case FAILED:
            	Asura.OutputToDebugger.info("Failed purchase for " + requestId);
            	break;
            	
            default:
            	break;
        }
        
        // Check for new purchases
        AsuraAmazonAPI.checkForNewPurchases();
    }
    
    /**
     * This is called when the purchasing SDK is available.
     *
     * @param isSandboxMode
     *            true if in Sandbox mode. false otherwise.
     */
    @Override
    public void onSdkAvailable(final boolean isSandboxMode) {
    	// The user ID is requested here because purchase handling compares against the current
    	// user and restoring keys its offset by that user.
    	Asura.OutputToDebugger.info("onSdkAvailable received: " + (isSandboxMode ? "Sandbox Mode" : "Retail Mode"));
        
        // get the current user
        PurchasingManager.initiateGetUserIdRequest();
    }
    
    /**
     * This is called when data has been received and used to determine which purchases have been revoked
     * from parent accounts etc. The state of the consumables is not important but the state of all entitled
     * and subscription receipts is important.
     *
     * @param purchaseUpdatesResponse The response from the GET_PURCHASE_UPDATES request.
     */
	@Override
    public void onPurchaseUpdatesResponse(final PurchaseUpdatesResponse purchaseUpdatesResponse) {
		Asura.OutputToDebugger.info("onPurchaseUpdatesResponse received for " + purchaseUpdatesResponse.getRequestId() + ": " + purchaseUpdatesResponse.getPurchaseUpdatesRequestStatus());
        // Responses for any other user are ignored entirely, including their revocations.
        String xCurrentUser = AsuraAmazonAPI.getCurrentUser();

        //Verify that the user matches
        if (purchaseUpdatesResponse.getUserId().equals(xCurrentUser)) {         
        	// Revoke All Items Immediately - if it is purchased again it will be revalidated later
        	Set<String> xRevoked = purchaseUpdatesResponse.getRevokedSkus();
        	// Revocations reach native code before the receipts of this page are reported.
        	for (String xSKU : xRevoked) {
        		Asura.OutputToDebugger.info("Revoked Sku:" + xSKU);
        		AsuraAmazonAPI.onPurchaseRevoked(AsuraAmazonAPI.getProductIDFromAmazonSKU(xSKU));
        	}
        	
            switch (purchaseUpdatesResponse.getPurchaseUpdatesRequestStatus()) {
                case SUCCESSFUL:                
                    final Set<Receipt> receipts = purchaseUpdatesResponse.getReceipts();
                    final int iNumReceipts = receipts.size();
                    // Sized for every receipt but filled only for entitled ones, so slots for
                    // subscriptions or other types stay 0 at the end of the array.
                    final int[] aiNameHashes = new int[iNumReceipts];
                    
                    int index = 0;
                    for (final Receipt receipt : receipts) {
                    	String xItemSKU = receipt.getSku();
                    	
                        switch(receipt.getItemType()) {
	                    	case ENTITLED:
	                    		Asura.OutputToDebugger.info("Already Entitled item: " + xItemSKU);
	                    		
	                    		// Add It To Hash of Names
	                    		String xItemName = AsuraAmazonAPI.getProductIDFromAmazonSKU(xItemSKU).toLowerCase();
	                            // Native code identifies each item by the hash of its lowercased
	                            // name with the package prefix removed.
	                            aiNameHashes[index] = AsuraLib.getHashID(xItemName);
	                            index += 1;
	                    		break;
	                    	case SUBSCRIPTION:
	                    		final SubscriptionPeriod period = receipt.getSubscriptionPeriod();
	                    		Asura.OutputToDebugger.info(String.format("Subscription found: %s (%s to %s)", 
	                    			xItemSKU,
	                    			period.getStartDate().toLocaleString(),
	                    			period.getEndDate().toLocaleString()));    
	                    		break; 
                        }
                    }
                    
                    // Persist Offset
                    Offset xOffset = purchaseUpdatesResponse.getOffset();
                    // Saved before any further request, so a later restorePurchases resumes after
                    // this page instead of from the beginning.
                    AsuraSharedPreferences.setStringValue(AsuraAmazonAPI.getCurrentUser(), AsuraAmazonAPI.xOFFSET, xOffset.toString());
                    boolean bHasMore = purchaseUpdatesResponse.isMore();
                    
                    // Send to C++
                    AsuraAmazonAPI.onPurchasesRestored(aiNameHashes);
                    
                    // Call for more purchases
                    if(bHasMore) {
    					// Each page triggers one onPurchasesRestored call. The finish notice is
    					// sent only when the SDK reports no more pages.
    					Asura.OutputToDebugger.info("Initiating Another Purchase Update from offset: " + xOffset.toString());
                    	PurchasingManager.initiatePurchaseUpdatesRequest(xOffset);    
                    }
                    else {
                    	AsuraAmazonAPI.onFinishedRestoringPurchases();
                    }
                        
                    break;
                // Any other status sends neither restored hashes nor the finish notice.
                default:
                    break;
            }
        }   
    }
}
