/*
 * Runs Amazon SDK work on the main thread. AsuraAmazonAPI posts messages carrying an ID and an
 * optional bundle, and this handler sends each ID to the matching _fromMsg method.
 */
package com.velsatia.asura.amazon;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.velsatia.asura.Asura;

class AsuraAmazonUIHandler extends Handler {
	public static final String xPARAM_PRODUCT_ID = "product_id";
	public static final String xPARAM_USES_ACHIEVEMENTS = "uses_achievements";
	public static final String xPARAM_USES_LEADERBOARDS = "uses_leaderboards";
	public static final String xPARAM_USES_CLOUD_SYNC = "uses_cloud_sync";
	
	/**
	 * Each ID must stay distinct, since the switch dispatches on it. Unknown IDs reach only the
	 * base handler.
	 */
	public static final int iMSGID_INITIALISE = 0;
	public static final int iMSGID_DISPLAY_ACHIEVEMENTS = 1;
	public static final int iMSGID_MAKE_PURCHASE = 2;
	public static final int iMSGID_CHECK_FOR_NEW_PURCHASES = 3;
	
    public AsuraAmazonUIHandler() {
    	super( Asura.getMainActivity().getMainLooper() );
    }
    
    @Override
    public void handleMessage( Message xMsg ) {
    	// A boolean key missing from the bundle reads as false.
    	Bundle xBundle = xMsg.getData();
    	switch (xMsg.what) {
    		case iMSGID_INITIALISE:
    			AsuraAmazonAPI.initialise_fromMsg(
    				xBundle.getBoolean(xPARAM_USES_ACHIEVEMENTS), 
    				xBundle.getBoolean(xPARAM_USES_LEADERBOARDS), 
    				xBundle.getBoolean(xPARAM_USES_CLOUD_SYNC));
    			break;
    			
   			case iMSGID_DISPLAY_ACHIEVEMENTS:
	    		AsuraAmazonAPI.displayAchievements_fromMsg();
   				break;
   				
   			case iMSGID_MAKE_PURCHASE: 
   				AsuraAmazonAPI.makePurchase_fromMsg(xBundle.getString(xPARAM_PRODUCT_ID)); 
   				break;
   			case iMSGID_CHECK_FOR_NEW_PURCHASES: 
   				AsuraAmazonAPI.checkForNewPurchases_fromMsg(); 
   				break;
    	}

        super.handleMessage( xMsg );
    }
}
