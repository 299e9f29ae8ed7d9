/*
 * Reads the data URI of an incoming intent and, if it has a request_ids query parameter, hands
 * that string to native code and returns its result; otherwise it returns false.
 */
package com.velsatia.asura;

import android.content.Intent;
import android.net.Uri;

public class AsuraIntentHandler 
{
	public static boolean handleIntent(Intent xIntent)
	{
		Uri xUri = xIntent.getData();
		if (xUri != null)
		{
			String xRequestIds = xUri.getQueryParameter("request_ids");
			if (xRequestIds != null)
			{
				return handleFacebookRequests(xRequestIds);
			}
		}
		
		return false;
	}
	
	private static native boolean handleFacebookRequests(String xRequestIds);
}
