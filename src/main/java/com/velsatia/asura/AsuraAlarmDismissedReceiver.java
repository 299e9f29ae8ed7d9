package com.velsatia.asura;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Runs when the alarm notifications are dismissed: the saved messages and their count are
 * cleared, so the next alarm starts a new group.
 */
public class AsuraAlarmDismissedReceiver extends BroadcastReceiver
{
	@Override
	public void onReceive( Context xContext, Intent xIntent )
	{
		Asura.setAppContext( xContext.getApplicationContext() );
		ClearAlarmData();
	}

	public static void ClearAlarmData()
	{
		int iCount = AsuraSharedPreferences.getIntValue( "AlarmCount", 0 );
		for( int i = 0; i < iCount; i++ )
		{
			AsuraSharedPreferences.remove( "AlarmMessage" + i );
		}
		AsuraSharedPreferences.remove( "AlarmCount" );
	}
}
