package com.velsatia.asura;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;

/**
 * One shared instance that reports connectivity and Wi-Fi state changes to native code.
 */
public class AsuraConnectivityReceiver extends BroadcastReceiver //extend broadcast receiver
{
	//Singleton access
	private AsuraConnectivityReceiver ( ) { }
	private static AsuraConnectivityReceiver s_xThis = null;
	
	static void register()
	{
		if(s_xThis==null) { s_xThis = new AsuraConnectivityReceiver(); }
		// Watch for connection changes and go to onReceive()
		if(Asura.getMainActivity()!=null)
		{
			// Notification returned when the device modifies the Cellular/Wifi Connection
			Asura.getMainActivity().registerReceiver(s_xThis, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
			
			// Notification returned when the device modifies the Wifi Connection
			Asura.getMainActivity().registerReceiver(s_xThis, new IntentFilter(WifiManager.WIFI_STATE_CHANGED_ACTION));
		}
	}
	
	static void unregister()
	{
		if(s_xThis!=null&&Asura.getMainActivity()!=null)
		{
			// Stop listening for Cellular/Wifi Connection changes
			Asura.getMainActivity().unregisterReceiver(s_xThis);
		}
	}

	//passes the new network connection type to native code
	private static native void	onConnectivityChanged(int iConnectionType);
	
    public void onReceive(Context xContext, Intent xIntent)
    {
    	// The intent is not inspected. The current connection type is queried instead, so a single
    	// change that fires both broadcasts reports the same value twice.
    	onConnectivityChanged(Asura.getNetworkConnectionType());
    }
}
