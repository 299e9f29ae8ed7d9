// Stand-in for the Tapjoy SDK's TapjoyLog (the outside SDK is not part of this project).
package com.tapjoy;

import android.util.Log;

/**
 * The SDK's log switch: when enabled, the connection logs what it does under the tag "TapjoyConnect".
 */
public class TapjoyLog
{
	private static boolean s_bEnabled = false;

	public static void enableLogging( boolean bEnable )
	{
		s_bEnabled = bEnable;
	}

	static void i( String xMessage )
	{
		if( s_bEnabled )
		{
			Log.i( "TapjoyConnect", xMessage );
		}
	}
}
