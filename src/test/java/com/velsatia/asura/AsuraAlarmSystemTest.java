/*
 * Tests of AsuraAlarmSystem: scheduling, firing, the group notification, tapping, dismissing and
 * cancelling alarms. Alarms are fired by sending the operation that the AlarmManager shadow holds,
 * then letting the broadcast be handled.
 */
package com.velsatia.asura;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.shadows.ShadowNotificationManager;

public class AsuraAlarmSystemTest extends AsuraHost
{
	private PendingIntent scheduleAndFire( int iHandle, String xText ) throws Exception
	{
		// Each alarm uses the group format "%d alarms" and a two-byte payload.
		assertTrue( AsuraAlarmSystem.schedule( iHandle, 100, new AsuraAlarmProperties( xText, "%d alarms" ), new byte[] { 1, 2 } ) );
		AlarmManager xAlarms = (AlarmManager) m_xActivity.getSystemService( Context.ALARM_SERVICE );
		PendingIntent xOperation = shadowOf( xAlarms ).getNextScheduledAlarm().operation;
		xOperation.send();
		idle();
		return xOperation;
	}

	@Test
	public void alarmNotifiesGroupsAndTapReachesTheEngine() throws Exception
	{
		ShadowNotificationManager xNotifications = shadowOf( (NotificationManager) m_xActivity.getSystemService( Context.NOTIFICATION_SERVICE ) );
		scheduleAndFire( 4, "First" );
		// A lone alarm shows its own text under the group handle.
		Notification xFirst = xNotifications.getNotification( AsuraAlarmSystem.iGroupHandle );
		assertEquals( "First", shadowOf( xFirst ).getContentText() );

		scheduleAndFire( 5, "Second" );
		// With two alarms the summary formats the count, "%d alarms" becoming "2 alarms", and the
		// second alarm gets its own notification under handle 5.
		assertEquals( "2 alarms", shadowOf( xNotifications.getNotification( AsuraAlarmSystem.iGroupHandle ) ).getContentText() );
		Notification xSecond = xNotifications.getNotification( 5 );
		assertEquals( "Second", shadowOf( xSecond ).getContentText() );
		assertEquals( 2, AsuraSharedPreferences.getIntValue( "AlarmCount", 0 ) );

		// Tapping starts the activity; passing that intent to onNewIntent clears AlarmCount to 0.
		xSecond.contentIntent.send();
		idle();
		Intent xTap = shadowOf( m_xActivity.getApplication() ).getNextStartedActivity();
		m_xController.newIntent( xTap );
		assertEquals( 0, AsuraSharedPreferences.getIntValue( "AlarmCount", 0 ) );
		// The engine gets handle 5 with its 2-byte payload on the next step, and only once.
		AsuraLib.step();
		assertTrace( "engine: AsuraAlarmSystem.alarmCallback(5, 2 bytes)" );
		clearTrace();
		AsuraLib.step();
		assertFalse( trace().contains( "alarmCallback" ) );
	}

	@Test
	public void rescheduledAlarmFiresWithItsNewTextAndFreesItsHandle() throws Exception
	{
		assertTrue( AsuraAlarmSystem.schedule( 3, 50, new AsuraAlarmProperties( "Old", "%d" ), null ) );
		// Scheduling handle 3 again replaces the text "Old"; after firing, the handle is no longer
		// valid.
		scheduleAndFire( 3, "New" );
		Notification xFired = shadowOf( (NotificationManager) m_xActivity.getSystemService( Context.NOTIFICATION_SERVICE ) ).getNotification( AsuraAlarmSystem.iGroupHandle );
		assertEquals( "New", shadowOf( xFired ).getContentText() );
		assertFalse( AsuraAlarmSystem.isValid( 3 ) );
	}

	@Test
	public void dismissingClearsTheGroup() throws Exception
	{
		scheduleAndFire( 1, "One" );
		scheduleAndFire( 2, "Two" );
		Notification xSummary = shadowOf( (NotificationManager) m_xActivity.getSystemService( Context.NOTIFICATION_SERVICE ) ).getNotification( AsuraAlarmSystem.iGroupHandle );
		// Dismissing the summary clears the count and the saved messages.
		xSummary.deleteIntent.send();
		idle();
		assertEquals( 0, AsuraSharedPreferences.getIntValue( "AlarmCount", 0 ) );
		assertNull( AsuraSharedPreferences.getStringValue( "AlarmMessage1", null ) );
	}

	@Test
	public void cancelledHandlesAreFreeAgain()
	{
		AsuraAlarmProperties xProperties = new AsuraAlarmProperties( "Text", "%d" );
		assertTrue( AsuraAlarmSystem.schedule( 0, 100, xProperties, null ) );
		assertTrue( AsuraAlarmSystem.schedule( 1, 100, xProperties, null ) );
		// Properties of another type are refused and take no handle, so 2 is the next unused one.
		assertFalse( AsuraAlarmSystem.schedule( 2, 100, "not properties", null ) );
		assertEquals( 2, AsuraAlarmSystem.findNextUnusedHandle() );
		assertTrue( AsuraAlarmSystem.cancel( 0 ) );
		assertFalse( AsuraAlarmSystem.isValid( 0 ) );
		// A second cancel fails, and the freed handle 0 is the lowest unused again.
		assertFalse( AsuraAlarmSystem.cancel( 0 ) );
		assertEquals( 0, AsuraAlarmSystem.findNextUnusedHandle() );
	}
}
