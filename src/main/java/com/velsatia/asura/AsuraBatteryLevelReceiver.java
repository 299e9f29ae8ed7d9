/*
 * Singleton receiver that forwards low-battery broadcasts to AsuraLib.onLowBattery while it is
 * registered on the main activity. register creates the instance on first use and does nothing
 * when there is no activity. unregister needs an earlier successful register, because
 * unregistering a receiver that was never registered throws IllegalArgumentException.
 */
package com.velsatia.asura;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

public class AsuraBatteryLevelReceiver extends BroadcastReceiver //extend broadcast receiver
{
	//Singleton access
	private AsuraBatteryLevelReceiver ( ) { }
	private static AsuraBatteryLevelReceiver s_xThis = null;
	
	static void register()
	{
		if(s_xThis==null) { s_xThis = new AsuraBatteryLevelReceiver(); }
		if(Asura.getMainActivity()!=null)
		{ //When Battery Low message recieved goto onReceive()
		    Asura.getMainActivity().registerReceiver(s_xThis, new IntentFilter(Intent.ACTION_BATTERY_LOW)); }
	}
	
	static void unregister()
	{
		if(s_xThis!=null&&Asura.getMainActivity()!=null)
		{ //Stop listening for Battery Low messages
		    Asura.getMainActivity().unregisterReceiver(s_xThis); }
	}

    @Override
    public void onReceive(Context xContext, Intent xIntent)
    {
        Asura.OutputToDebugger.info("Low Battery Alert Received (" + xIntent.getAction() + ")");
        AsuraLib.onLowBattery();
    }
}
