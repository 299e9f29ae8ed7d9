package com.velsatia.asura;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the alarms that AsuraAlarmSystem schedules. It also runs while the game is closed, so
 * it gives Asura the context and loads the engine before posting the notification.
 */
public class AsuraAlarmReceiver extends BroadcastReceiver
{
	@Override
	public void onReceive( Context xContext, Intent xIntent )
	{
		Asura.setAppContext( xContext.getApplicationContext() );
		AsuraLib.loadSystemLibrary();
		AsuraAlarmSystem.handleAlarm( xContext, xIntent, AsuraLib.s_xMainActivityClass );
	}
}
