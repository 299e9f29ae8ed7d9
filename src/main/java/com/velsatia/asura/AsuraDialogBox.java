/*
 * Shows a non-cancelable alert requested by native code and reports the pressed button, together
 * with the dialog's guid, back through OnButtonClicked. Button names fill the positive, negative
 * and neutral slots in order, and empty names are skipped. If no name is given, a single Ok button
 * is shown.
 */
package com.velsatia.asura;

import android.app.AlertDialog;
import android.content.DialogInterface;

public class AsuraDialogBox {

	static int MAX_PLATFORM_BUTTONS = 3;
	
	// button index passed back to native code:
	// Positive 0(default)
	// Negative 1
	// Neutral 2
	public static native void OnButtonClicked( int buttonClickedIndex, int guid );

    /**
     * Safe to call from any thread, because the dialog is built inside runOnUiThread. xButtonNames
     * must hold at most three non-null names, one for each slot.
     */
    public static void Open( final int iGuid, final String xTitle, final String xBody, final String[] xButtonNames ){
    	
    	Asura.getMainActivity().runOnUiThread( new Runnable() {
    	    public void run() {
    	    	AsuraAlertDialog xDialog = new AsuraAlertDialog( Asura.getMainActivity() );
    		    xDialog.setTitle( xTitle );
    		    xDialog.setMessage( xBody );
    		    xDialog.setGuid( iGuid );
    		    xDialog.setCancelable( false );
    		    
    		    // constants for buttons
    		    int[] anButtonIDList = { AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_NEUTRAL };
    			
    		    boolean bOneButtonSet = false;
    			// add each button that has a name
    			for(int iter=0; iter < xButtonNames.length; ++iter) {
    				
    				if( xButtonNames[iter].length() > 0)
    				{
						// A button's index follows its slot, not its position among the named
						// buttons; for example, names "", "No" yield only a negative button that
						// reports 1.
						xDialog.setButton( anButtonIDList[iter], xButtonNames[iter], new DialogInterface.OnClickListener() {
							public void onClick( DialogInterface dialog, int which ) {
								AsuraAlertDialog xPopUpView = (AsuraAlertDialog) dialog;
								int nGivenButtonIndex = 0;
			                    switch (which){
			                    case AlertDialog.BUTTON_POSITIVE:
			                    	nGivenButtonIndex = 0;
			                        break;
			                    case AlertDialog.BUTTON_NEGATIVE:
			                    	nGivenButtonIndex = 1;
			                        break;
		                        case AlertDialog.BUTTON_NEUTRAL:
			                    	nGivenButtonIndex = 2;
		                        	break;
			                    }
	                    		OnButtonClicked(nGivenButtonIndex, xPopUpView.getGuid());
	            			}
						});
						bOneButtonSet = true;
    				}
    			}
    			
    			// default to ok
    			if( bOneButtonSet == false )
    			{
    				Asura.OutputToDebugger.info("AsuraDialogBox: Opening with default button");
	    			// The fallback sits in the neutral slot but reports index 0, the default.
	    			xDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "Ok", new DialogInterface.OnClickListener() {
	    				public void onClick( DialogInterface dialog, int which ) {
    						AsuraAlertDialog xPopUpView = (AsuraAlertDialog) dialog;
    						OnButtonClicked(0, xPopUpView.getGuid());
	    				}
    				});
    			}
    			
    		    xDialog.show();
    	    }
    	});
    }
}
