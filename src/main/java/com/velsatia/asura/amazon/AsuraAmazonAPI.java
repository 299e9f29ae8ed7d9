/*
 * Bridges native game code to the Amazon in-app purchasing and games SDKs through static methods
 * and shared static state. Calls from native code that touch the SDKs are packed into messages for
 * AsuraAmazonUIHandler, which runs the matching _fromMsg method on the main looper.
 * displayLeaderboards is the exception and uses runOnUiThread. initialise must come first: it
 * creates the handler, the purchase stack and the request-to-item map that later purchase calls
 * read. The purchase observer pushes completed purchases onto the stack, and
 * checkForNewPurchases_fromMsg hands them to native code. The native methods at the end report
 * initialisation, product data and restored purchases back to native code.
 */
package com.velsatia.asura.amazon;

import android.app.Activity;
import android.os.Bundle;
import android.os.Message;

import com.amazon.ags.api.AGResponseCallback;
import com.amazon.ags.api.AmazonGames;
import com.amazon.ags.api.AmazonGamesCallback;
import com.amazon.ags.api.AmazonGamesClient;
import com.amazon.ags.api.AmazonGamesFeature;
import com.amazon.ags.api.AmazonGamesStatus;
import com.amazon.ags.api.achievements.UpdateProgressResponse;
import com.amazon.ags.api.overlay.PopUpLocation;
import com.amazon.inapp.purchasing.Offset;
import com.amazon.inapp.purchasing.PurchasingManager;
import com.velsatia.asura.Asura;
import com.velsatia.asura.AsuraLib;
import com.velsatia.asura.AsuraSharedPreferences;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;
import java.util.Stack;

public class AsuraAmazonAPI {
	/**
	 * Created by initialise. Until then makePurchase, displayAchievements and checkForNewPurchases
	 * do nothing, because each tests it for null.
	 */
	private static AsuraAmazonUIHandler s_xUIHandler = null;

	private static boolean s_bIsInitialised = false;
	/**
	 * Set only by the ready callback and reset on each initialisation. Achievement, leaderboard
	 * and score calls are skipped while it is false.
	 */
	private static boolean s_bIsConnectedToGameCircle = false;
	private static AmazonGames s_xGamesClient = null;
	
	/**
	 * Used as the shared-preferences key for the purchase-updates offset, so each user resumes
	 * from their own saved offset.
	 */
	private static String s_xCurrentUser = "";
	public static final String xOFFSET = "offset";
	
	/**
	 * Item names whose purchases completed but have not yet been accepted by native code. Because
	 * it is a stack, the newest purchase is offered first.
	 */
	private static Stack<String> s_xPurchaseStack = null;
	/**
	 * Maps a purchase request ID to the item name exactly as the game passed it, before
	 * lowercasing. Each entry is removed when its response is matched.
	 */
	private static HashMap<String, String> xItemMap = null;

    /**
     * Builds the listener handed to the games client. Only the ready callback changes state; the
     * not-ready path just logs the status.
     */
    private static AmazonGamesCallback createGamesCallbackClass() {
    	return new AmazonGamesCallback() {
    		@Override
    		public void onServiceNotReady(AmazonGamesStatus errorStatus) {
    			switch (errorStatus) {
	    			case NOT_AUTHENTICATED: {
	    				Asura.OutputToDebugger.error("Account is not registered.");
	    				break;
	    			}
	    			case NOT_AUTHORIZED: {
						Asura.OutputToDebugger.error("Account is not registered.");
	    				break;
	    			}
	    			case CANNOT_AUTHORIZE: {
						Asura.OutputToDebugger.error("Application is not authorized to use GameCircle.");
	    				break;
	    			}
	     			case CANNOT_BIND: {
						Asura.OutputToDebugger.error("Could not authorize the GameCircle client.");
	 					break;
	    			}
	    		}
    		}
    		
    		@Override
    		public void onServiceReady() {
    			AsuraAmazonAPI.onGameCircleConnected();
    		}	
       	};    	
    }

    /**
     * Callback for achievement progress updates. It takes no further action on either an error or
     * a success response.
     */
    private static AGResponseCallback<UpdateProgressResponse> createResponseCallback() {
	    return new AGResponseCallback<UpdateProgressResponse>() {	    	
			@Override
			public void onComplete(UpdateProgressResponse response) {
				if (response.isError()) {
					return;
				}
			}
    	};
    }
    
    /**
     * Runs from the ready callback. Setting the pop-up position needs the stored client, so that
     * step is skipped if the client has not been stored yet.
     */
    private static void onGameCircleConnected() {
    	s_bIsConnectedToGameCircle = true;
    	
    	if (s_xGamesClient != null) {
	    	// Position the Amazon Pop-Up's near the top and in the center of the screen
	    	s_xGamesClient.setPopUpLocation(PopUpLocation.TOP_CENTER);
    	}    	       
    }
    
	/**
	 * Called by the purchase observer. Queuing alone does not notify native code; that happens
	 * only when checkForNewPurchases_fromMsg drains the stack.
	 */
	public static void onPurchaseSuccessful(String xItemName) {
		s_xPurchaseStack.push(xItemName);
	}
	
	public static void onPurchaseRevoked(String xItemName) {
		AsuraLib.processItemRevoked(xItemName);
	}
	
	/**
	 * Consumes the entry for a request ID, so a second lookup for the same ID logs a failure and
	 * returns an empty name.
	 */
	static String getProductIDFromRequestID(String xRequestID) {
		String xItemName = xItemMap.get(xRequestID);

		// Check it is not null
		if(xItemName != null) {
			// Clear from map
			xItemMap.remove(xRequestID);	
		}	
		else {
			Asura.OutputToDebugger.info("Failed to find matching purchase for " + xRequestID);
			xItemName = "";
		}

		return xItemName;
	}
	
	/**
	 * Assumes the SKU starts with the package name and a dot. For package a.b and SKU a.b.gold,
	 * the prefix is 4 characters long and the result is gold.
	 */
	static String getProductIDFromAmazonSKU(String xAmazonSKU) {
		String xFullPrefix = Asura.getAppContext().getPackageName() + ".";
		return xAmazonSKU.substring(xFullPrefix.length());
	}
		
	public static final String getCurrentUser() {
		return s_xCurrentUser;
	}

	public static void setCurrentUser(String xUserId) {
		s_xCurrentUser = xUserId;
	}
	
	/**
	 * Requests purchase updates from the offset saved for the current user, or from the beginning
	 * if none is stored. The observer saves each returned offset, so later calls skip receipts
	 * already seen.
	 */
	public static void restorePurchases() {
		// Get last updated offset
		String xOffsetString = AsuraSharedPreferences.getStringValue( getCurrentUser(), xOFFSET, Offset.BEGINNING.toString() );
		Offset xOffset = Offset.fromString(xOffsetString);		
		PurchasingManager.initiatePurchaseUpdatesRequest(xOffset);
	}
	
	public static void checkForNewPurchases() {
		// Ask the UI thread to check for new purchases
		if( s_xUIHandler != null ) {
			Message xMsg = s_xUIHandler.obtainMessage( AsuraAmazonUIHandler.iMSGID_CHECK_FOR_NEW_PURCHASES );
			xMsg.what = AsuraAmazonUIHandler.iMSGID_CHECK_FOR_NEW_PURCHASES;
			s_xUIHandler.sendMessage( xMsg );
		}		
	}
	
	/**
	 * Offers the newest queued item to native code. If it is accepted, it is popped and the next
	 * one is tried. Otherwise the loop stops, and that item and everything below it stay queued
	 * for a later call. An empty stack does nothing.
	 */
	protected static void checkForNewPurchases_fromMsg() {
		boolean bEmpty = s_xPurchaseStack.isEmpty();
		while(!bEmpty) {
			boolean bProcessed = AsuraLib.processItemPurchased(s_xPurchaseStack.peek());
			
			if(bProcessed == true) {				
				s_xPurchaseStack.pop();
				bEmpty = s_xPurchaseStack.isEmpty();
			}
			else {
				bEmpty = true;
			}			
		}
	}
	
	/** Asura Methods - from C++ */
	public static void initialise( boolean bUsesAchievements, boolean bUsesLeaderboards, boolean bUsesCloudSync ) {
		// The handler binds to the main activity's looper, so the activity must exist before the
		// first call.
		if( s_xUIHandler == null ) {
			s_xUIHandler = new AsuraAmazonUIHandler();
		}
		if( s_xUIHandler != null ) {
			Message xMsg = s_xUIHandler.obtainMessage( AsuraAmazonUIHandler.iMSGID_INITIALISE );
			xMsg.what = AsuraAmazonUIHandler.iMSGID_INITIALISE;
			Bundle xBundle = new Bundle();
			xBundle.putBoolean(AsuraAmazonUIHandler.xPARAM_USES_ACHIEVEMENTS, bUsesAchievements);
			xBundle.putBoolean(AsuraAmazonUIHandler.xPARAM_USES_LEADERBOARDS, bUsesLeaderboards);
			xBundle.putBoolean(AsuraAmazonUIHandler.xPARAM_USES_CLOUD_SYNC, bUsesCloudSync);
			xMsg.setData(xBundle);
			s_xUIHandler.sendMessage( xMsg );
		}
		
		// Setup Purchase Stack
		s_xPurchaseStack = new Stack<String>();
		// Each call replaces both the stack and the map, dropping any queued purchases and pending
		// request IDs.
		xItemMap = new HashMap<String, String>();
	}
	
	/**
	 * Runs on the main looper. The purchase observer is registered before the games client is
	 * created. onInitialisationComplete is sent as soon as initialize returns, so
	 * isConnectedToGameCircle may still be false at that point.
	 */
	protected static void initialise_fromMsg( boolean bUsesAchievements, boolean bUsesLeaderboards, boolean bUsesCloudSync ) {		
		// Check which systems we need to initialise.
		String xMsg = "Initialising Amazon SDK";
		if(bUsesAchievements) xMsg += " (Uses Achievements)";
		if(bUsesLeaderboards) xMsg += " (Uses Leaderboards)";
		if(bUsesCloudSync) xMsg += " (Uses Cloud Sync)";		
		Asura.OutputToDebugger.info(xMsg);
		
		// Initialise In App Purchase First
		PurchasingManager.registerObserver( new AsuraAmazonPurchaseObserver(Asura.getMainActivity()) );
		
		// Initialise Game Circle - Need to generate an EnumSet from provided input
		EnumSet<AmazonGamesFeature> xEnumSet = EnumSet.noneOf(AmazonGamesFeature.class);
		
		// Each enabled flag adds one feature. With all three flags false, the client is
		// initialised with an empty feature set.
		if(bUsesAchievements) {
			Asura.OutputToDebugger.info("Adding Support for Achievements");
			xEnumSet.add(AmazonGamesFeature.Achievements);
		}
		
		if(bUsesLeaderboards) {
			Asura.OutputToDebugger.info("Adding Support for Leaderboards");
			xEnumSet.add(AmazonGamesFeature.Leaderboards);
		}
		
		if(bUsesCloudSync) {
			Asura.OutputToDebugger.info("Adding Support for Cloud Sync");
			xEnumSet.add(AmazonGamesFeature.Whispersync);
		}
		
		// Reset so that only the ready callback of the new client can set it again.
		s_bIsConnectedToGameCircle = false;
		s_xGamesClient = AmazonGamesClient.initialize(Asura.getMainActivity().getApplication(), createGamesCallbackClass(), xEnumSet);
		
		s_bIsInitialised = true;		
		onInitialisationComplete();	
	}
	
	public static boolean isInitialised() {
		return s_bIsInitialised;
	}
	
	public static boolean isConnectedToGameCircle() {
		return s_bIsConnectedToGameCircle;
	}
	
	public static void onResume() {
	}
	
	/**
	 * Names are lowercased and prefixed with the package name, matching makePurchase_fromMsg.
	 * Names that differ only in case collapse into one SKU in the set. Results arrive in the
	 * observer's onItemDataResponse.
	 */
	public static void retrieveProductData(String[] xItemNames) {
		Set<String> xSKUs = new HashSet<String>();
		String xPrefix = Asura.getAppContext().getPackageName() + ".";
		
		// Add Prefix To All Fields and Add to Set
		for (String xItemName : xItemNames) {
			xSKUs.add(xPrefix + xItemName.toLowerCase());
		}
	
		// Send Request
    	PurchasingManager.initiateItemDataRequest(xSKUs);
	}

	public static void makePurchase(String xItemName) {
		if( s_xUIHandler != null ) {
			Message xMsg = s_xUIHandler.obtainMessage( AsuraAmazonUIHandler.iMSGID_MAKE_PURCHASE );
			xMsg.what = AsuraAmazonUIHandler.iMSGID_MAKE_PURCHASE;
			Bundle xBundle = new Bundle();
			xBundle.putString(AsuraAmazonUIHandler.xPARAM_PRODUCT_ID, xItemName);
			xMsg.setData(xBundle);
			s_xUIHandler.sendMessage( xMsg );
		}
	}
	
	/**
	 * The SKU uses the lowercased name, but the map stores the name as given. For example, Gold in
	 * package a.b requests a.b.gold and maps the request ID back to Gold.
	 */
	protected static void makePurchase_fromMsg(String xItemName) {
		String xFullPath = Asura.getAppContext().getPackageName() + "." + xItemName.toLowerCase();
		Asura.OutputToDebugger.info("Initiating purchase request for " + xFullPath);	    
	    String xRequestID = PurchasingManager.initiatePurchaseRequest( xFullPath );
	    xItemMap.put(xRequestID, xItemName);
	}

	public static void displayAchievements() {
		if( s_xUIHandler != null ) {
			Message xMsg = s_xUIHandler.obtainMessage( AsuraAmazonUIHandler.iMSGID_DISPLAY_ACHIEVEMENTS );
			xMsg.what = AsuraAmazonUIHandler.iMSGID_DISPLAY_ACHIEVEMENTS;
			s_xUIHandler.sendMessage( xMsg );
		}		
	}
	
	/**
	 * Shows the overlay only when the client exists and the service has reported ready; otherwise
	 * the request is dropped.
	 */
	protected static void displayAchievements_fromMsg() {
		if(s_xGamesClient != null && s_bIsConnectedToGameCircle == true) {
			s_xGamesClient.getAchievementsClient().showAchievementsOverlay();
		}
	}
	
	public static void displayLeaderboards() {
    	// Unlike the other UI calls, this one uses runOnUiThread instead of the handler, so it
    	// does not need the handler that initialise creates.
    	Activity xActivity = Asura.getMainActivity();
		xActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if(s_xGamesClient != null && s_bIsConnectedToGameCircle == true) {
					s_xGamesClient.getLeaderboardsClient().showLeaderboardsOverlay();
				}		
			}
		});
	}
	
	/**
	 * Unlocking is sent as a progress update of 100, so it goes through the same connection check
	 * and is silently skipped while not connected.
	 */
	public static void unlockAchievement(String xAchievementName) {
		updateAchievement(xAchievementName, 100);
	}
	
	public static void updateAchievement(String xAchievementName, float fProgress) {
		if (s_bIsConnectedToGameCircle == true && s_xGamesClient != null) {
			s_xGamesClient.getAchievementsClient().updateProgress(
				xAchievementName,
				fProgress,
				createResponseCallback());
		}
	}
	
	public static void updateScore(String xLeaderboardID, int iValue) {
		if (s_bIsConnectedToGameCircle == true && s_xGamesClient != null) {
			s_xGamesClient.getLeaderboardsClient().submitScore(xLeaderboardID, iValue, new Object[]{""});
		}		
	}	
	
	/** Asura Methods - To C++ */
	public static native void onInitialisationComplete();
	/**
	 * Called from the observer with the item name already stripped of its package prefix.
	 */
	public static native void onProductDataReceived(String xItemName, String xTitle, String xDescription, String xPrice);
	public static native void onFailedToRetrieveProductData();
	/**
	 * Receives one page of restored entitlements per call. onFinishedRestoringPurchases follows
	 * only after the last page.
	 */
	public static native void onPurchasesRestored(int[] aiNameHashes);
	public static native void onFinishedRestoringPurchases();
}
