/*
 * Schedules one-shot wake-up alarms through AlarmManager and turns each fired alarm into a
 * status-bar notification. Each alarm is keyed by an integer handle, which is used as the
 * PendingIntent request code. schedule stores the handle, properties and chunk data as extras on a
 * broadcast to the receiver class. When that broadcast arrives, handleAlarm posts a single or
 * grouped notification and keeps a running count and message list in shared preferences.
 * handleIntent queues intents that carry the notification action, and update drains that queue
 * into the native alarmCallback. isValid, cancel and findNextUnusedHandle find existing alarms by
 * probing for their PendingIntents with FLAG_NO_CREATE.
 */
package com.velsatia.asura;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;

public class AsuraAlarmSystem
{
	//notification id used for the group summary notification
	static final int 		iGroupHandle = 0x7FFFFFFF;
	/**
	 * The notification action tags the content intent built in handleAlarm, and handleIntent
	 * recognises intents by it; the dismissed action tags the delete intent sent to
	 * AsuraAlarmDismissedReceiver.
	 */
	public static final 	String s_xActionID_AlarmNotification 		= "asura.intent.action.ALARM_NOTIFICATION";
	public static final 	String s_xActionID_AlarmDismissedNotification = "asura.intent.action.ALARM_DISMISSED";
	/**
	 * Extra keys shared by schedule, handleAlarm and handleTriggeredAlarm, so a value written
	 * under one key is read back under the same key.
	 */
	public static final 	String s_xExtraID_Handle		= "com.velsatia.asura.alarm_extra_handle";
	public static final 	String s_xExtraID_Properties	= "com.velsatia.asura.alarm_extra_properties";
	public static final 	String s_xExtraID_ChunkData		= "com.velsatia.asura.alarm_extra_chunkdata";

	/**
	 * cancel, isValid and schedule all build their intent with this class, and PendingIntent
	 * matching compares the component, so alarms set before this is reassigned are no longer
	 * found.
	 */
	public static			Class<?> s_xAlarmReceiverClass = AsuraAlarmReceiver.class;

	/**
	 * Filled by handleIntent and emptied in arrival order by update.
	 */
	protected static ArrayList<Intent> s_xTriggeredAlarms = new ArrayList<Intent>();
	
	/**
	 * Supplies the title of every notification handleAlarm posts.
	 */
	public static native	String 	getAlarmTitle		();
	public static native 	void	alarmCallback		(int iHandle,byte[] abChunkData); //calls back to c++ to run user code
	
	/**
	 * Matching ignores extras, so any alarm scheduled with this handle is found. Cancelling both
	 * the alarm and the PendingIntent lets isValid report the handle as free afterwards. Returns
	 * false when nothing is scheduled under the handle.
	 */
	public static boolean cancel( int iHandle )
	{	
		boolean bSuccess = false;

		Activity xMainActivity = Asura.getMainActivity();
		AlarmManager xAlarmManager = (AlarmManager) xMainActivity.getSystemService(Context.ALARM_SERVICE);
		
		Intent xAlarmIntent = new Intent(xMainActivity, s_xAlarmReceiverClass);
		PendingIntent xExistingPendingIntent = PendingIntent.getBroadcast(xMainActivity, iHandle, xAlarmIntent, PendingIntent.FLAG_NO_CREATE);

		if(xExistingPendingIntent != null)
		{
			xAlarmManager.cancel(xExistingPendingIntent);
			xExistingPendingIntent.cancel();
			bSuccess = true;
			Asura.OutputToDebugger.info("Cancelling alarm (" + s_xAlarmReceiverClass.getName() + ") #" + iHandle);
		}

		return bSuccess;
	}
	
	
	/**
	 * Linear scan from 0 that returns the first handle with no live PendingIntent; for example,
	 * with handles 0 and 1 scheduled it returns 2. Each probe is a system lookup, so the cost
	 * grows with the number of live alarms.
	 */
	public static int	findNextUnusedHandle	( )
	{
		int iHandleTest = 0;
		int iFoundValidHandle = -1;
		
		while( iFoundValidHandle < 0 )
		{
			if( !isValid(iHandleTest) )
			{
				iFoundValidHandle = iHandleTest;
			}
			iHandleTest++;
		}
		return iFoundValidHandle;
	}
	
	public static void	handleAlarm	( Context xContext,Intent xIntent,Class<?> xClass)
	{
		Asura.OutputToDebugger.info("-------------------------------------------------------------------------------"); 
		Asura.OutputToDebugger.info("AsuraAlarmReceiver.onReceive (intent: "+xIntent.getAction()+")"); 
		Asura.OutputToDebugger.info("-------------------------------------------------------------------------------"); 
		
		try
		{
			// A missing handle extra reads as 0.
			int iHandle = xIntent.getIntExtra(s_xExtraID_Handle, 0);
			// Intents carrying the summary id are skipped, so that id is never treated as an
			// alarm.
			if( iHandle != AsuraAlarmSystem.iGroupHandle )
			{
				// The alarm has fired, so its handle is free again.
				PendingIntent.getBroadcast(xContext, iHandle, xIntent, 0).cancel();
				// Without properties, getText throws below; the catch logs the error and no
				// notification is posted, although the handle has already been released.
				AsuraAlarmProperties xProperties = (AsuraAlarmProperties) xIntent.getSerializableExtra(s_xExtraID_Properties);
				byte[] abChunkData = xIntent.getByteArrayExtra(s_xExtraID_ChunkData);
				
				// Running count of alarms since the stored alarm data was last cleared; messages
				// are held under AlarmMessage0 up to AlarmMessage(count-1).
				int iCount = AsuraSharedPreferences.getIntValue("AlarmCount", 0);
	
				NotificationManagerCompat xNotificationManager = NotificationManagerCompat.from(xContext);
	
				Intent xContentIntent = new Intent(xContext,xClass);
				xContentIntent.setAction(s_xActionID_AlarmNotification);
				xContentIntent.putExtra(s_xExtraID_Handle, iHandle);
				xContentIntent.putExtra(s_xExtraID_ChunkData, abChunkData);
	
				Intent xDeleteIntent = new Intent(xContext,AsuraAlarmDismissedReceiver.class);
				xDeleteIntent.setAction(s_xActionID_AlarmDismissedNotification);
				xDeleteIntent.putExtra(s_xExtraID_Handle, iHandle);
	
				// The handle as request code gives each alarm its own content intent. Request code 0
				// with FLAG_UPDATE_CURRENT means every notification posted here shares one delete
				// intent, whose extras each new alarm replaces.
				PendingIntent xPendingIntent       = PendingIntent.getActivity   (xContext, iHandle, xContentIntent, PendingIntent.FLAG_UPDATE_CURRENT);
				PendingIntent xPendingDeleteIntent = PendingIntent.getBroadcast (xContext, 0, xDeleteIntent, PendingIntent.FLAG_UPDATE_CURRENT);
	
				//save the message for when group notification is displayed
				AsuraSharedPreferences.setStringValue("AlarmMessage"+iCount, xProperties.getText());
				Asura.OutputToDebugger.info("Alarm: "+xProperties.getText()+" Count: "+iCount);
				// The count is raised only after the message is stored, so the first alarm writes
				// AlarmMessage0 and leaves the count at 1.
				iCount++;
				AsuraSharedPreferences.setIntValue("AlarmCount", iCount);
	
				//if group notification is displayed then display that
				if(iCount>1)
				{
					// The group text is a format pattern given the count; for example, a pattern
					// such as "%d alerts" with a count of 3 yields "3 alerts".
					String xTitle = String.format( xProperties.getGroupText(), iCount );
	
					//create array of the alarm messages
					NotificationCompat.InboxStyle xTextStyle = new NotificationCompat.InboxStyle();
					// Lists every stored message, oldest first, including the one just saved.
					for(int i=0;i<iCount;i++) { xTextStyle.addLine(AsuraSharedPreferences.getStringValue("AlarmMessage"+i, "")); }
					xTextStyle.setBigContentTitle(AsuraAlarmSystem.getAlarmTitle());
					xTextStyle.setSummaryText(xTitle);
	
					NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(xContext);
					notificationBuilder.setAutoCancel(true);
					notificationBuilder.setSmallIcon(AsuraConfig.getResource(AsuraConfig.RTYPE_DRAWABLE, "notification"));
					notificationBuilder.setContentTitle(AsuraAlarmSystem.getAlarmTitle());
					notificationBuilder.setContentText(xTitle);
					notificationBuilder.setContentIntent(xPendingIntent);
					notificationBuilder.setDeleteIntent(xPendingDeleteIntent);
					notificationBuilder.setNumber(iCount);
					notificationBuilder.setGroup(AsuraLib.getProjectName() + "NotificationGroup");
					notificationBuilder.setGroupSummary(true);
					notificationBuilder.setStyle(xTextStyle);
	
					// Posted under the summary id, so it replaces the notification the first alarm
					// posted there.
					xNotificationManager.notify(AsuraAlarmSystem.iGroupHandle, notificationBuilder.build());
				}
	
				//display regular notification
				{
					NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(xContext);
					notificationBuilder.setAutoCancel(true);
					notificationBuilder.setSmallIcon(AsuraConfig.getResource(AsuraConfig.RTYPE_DRAWABLE, "notification"));
					notificationBuilder.setContentTitle(AsuraAlarmSystem.getAlarmTitle());
					notificationBuilder.setContentText(xProperties.getText());
					notificationBuilder.setContentIntent(xPendingIntent);
					notificationBuilder.setDeleteIntent(xPendingDeleteIntent);
					notificationBuilder.setWhen(System.currentTimeMillis());
					notificationBuilder.setGroup(AsuraLib.getProjectName() + "NotificationGroup");
					// The first alarm (count 1) acts as its own group summary under the summary
					// id. Later alarms post under their own handle; for example, a second alarm
					// with handle 5 shows at id 5 beneath a summary listing two messages.
					notificationBuilder.setGroupSummary(iCount==1);
	
					xNotificationManager.notify((iCount==1 ? AsuraAlarmSystem.iGroupHandle : iHandle), notificationBuilder.build());
				}
			}
		}
		catch (Exception e)
		{
			// Any failure is only logged, and the alarm then shows no notification.
			Asura.OutputToDebugger.error("Alarm received but something went awry", e);
		}
	}
	
	/**
	 * True means the handle is in use: a PendingIntent for it still exists because the alarm is
	 * scheduled and has not yet fired or been cancelled.
	 */
	public static boolean isValid( int iHandle )
	{
		Activity xMainActivity = Asura.getMainActivity();
        AlarmManager xAlarmManager = (AlarmManager) xMainActivity.getSystemService(Context.ALARM_SERVICE);
        Intent xAlarmIntent = new Intent(xMainActivity, s_xAlarmReceiverClass);
        PendingIntent xExistingPendingIntent = PendingIntent.getBroadcast(xMainActivity, iHandle, xAlarmIntent, PendingIntent.FLAG_NO_CREATE);
        return (xExistingPendingIntent != null);
	}

	public static void initialise( )
	{
		//nothing to do
	}
	
	/**
	 * iWhen is in seconds. A properties object of another type is logged and false is returned
	 * without scheduling anything.
	 */
	public static boolean schedule( int iHandle , int iWhen , Object xPropertiesObject, byte[] abChunkData )
	{
		boolean bSuccess = false;
		if((xPropertiesObject instanceof AsuraAlarmProperties)==false) {
			Asura.OutputToDebugger.error("Object passed to AsuraAlarmSystem.schedule is not of type AsuraAlarmProperties.");
		}
		else
		{
			Asura.OutputToDebugger.info("Scheduling alarm!");
			AsuraAlarmProperties xProperties = (AsuraAlarmProperties) xPropertiesObject;
			bSuccess = true;
	
			Activity xMainActivity = Asura.getMainActivity();
	
	        // convert the local time to UTC by subtracting the device time zone offset
	        Calendar c = Calendar.getInstance();
	        // Offsets are read in milliseconds for the current moment on the device.
	        long standardOffSet = c.get(Calendar.ZONE_OFFSET); // read the device time zone info
	        long daySavingOffSet = c.get(Calendar.DST_OFFSET); // read the device day saving info
	        long totalOffSet = standardOffSet + daySavingOffSet; //calculate the total offset
	        Asura.OutputToDebugger.info("Timezone bias: "+totalOffSet);
	
	        // iWhen is taken as local wall-clock seconds since the epoch; the long cast happens
	        // before the multiply, so the product cannot overflow int. Example: iWhen 3600 in a
	        // zone one hour ahead with no DST gives 3,600,000 - 3,600,000 = 0, midnight UTC.
	        long finalTime = (long) iWhen * 1000 - totalOffSet; // minus the offset_time
			
            Intent xAlarmIntent = new Intent(xMainActivity, s_xAlarmReceiverClass);
            xAlarmIntent.putExtra(s_xExtraID_Handle, iHandle);
            xAlarmIntent.putExtra(s_xExtraID_Properties, xProperties);
            xAlarmIntent.putExtra(s_xExtraID_ChunkData, abChunkData);
            // Reusing a handle updates the extras on the existing PendingIntent, and setting an
            // alarm for the same PendingIntent replaces the earlier one.
            PendingIntent xPendingIntent = PendingIntent.getBroadcast(xMainActivity, iHandle, xAlarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
	
            AlarmManager xAlarmManager = (AlarmManager) xMainActivity.getSystemService(Context.ALARM_SERVICE);
            // RTC_WAKEUP takes a UTC wall-clock time and wakes the device when it fires.
            xAlarmManager.set(AlarmManager.RTC_WAKEUP, finalTime, xPendingIntent);
	
			//Android uses milliseconds
			DateFormat timeFormat = DateFormat.getTimeInstance();
			// Used only for the log line below.
			Date xTimeToSet = new Date( finalTime );
			Date xNow = new Date();
	        
	        Asura.OutputToDebugger.info( "Scheduling alarm (" + s_xAlarmReceiverClass.getName() + ") #" + iHandle +
	        							" at time: " + timeFormat.format(xTimeToSet ) +
	        							" Current time: " + timeFormat.format(xNow) +
	        							" Milliseconds since 1970: " + finalTime);
		}

		return bSuccess;
	}
	
	protected static void	handleTriggeredAlarm( Intent xIntent )
	{
		int iHandle = xIntent.getIntExtra(AsuraAlarmSystem.s_xExtraID_Handle, 0);
		// Hands the handle and chunk data back to native code, on the thread that calls update.
		AsuraAlarmSystem.alarmCallback(iHandle,xIntent.getByteArrayExtra(s_xExtraID_ChunkData)); 
	}
	
	/**
	 * Returns true only for the notification action; a null or other action is left for other
	 * handlers.
	 */
	public static boolean handleIntent( Intent xIntent)
	{
		boolean bHandled = false;
		String xActionName = xIntent.getAction();
		if(xActionName!=null)
		{
			if(xActionName.contentEquals(AsuraAlarmSystem.s_xActionID_AlarmNotification))
			{
				Asura.OutputToDebugger.info("  Received Alarm intent '" + xActionName + ". Adding to pending list.");
				bHandled = true;
				s_xTriggeredAlarms.add(xIntent);
				
				//clear dismissal counter
				AsuraAlarmDismissedReceiver.ClearAlarmData();
			}
		}
		return bHandled;
	}

	/**
	 * Called by main update
	 */
	public static void	update()
	{
		//check for alarms triggered
		Iterator<Intent> xIterator = s_xTriggeredAlarms.iterator();
		while( xIterator.hasNext() )
		{
			handleTriggeredAlarm(xIterator.next());
			// Removing through the iterator avoids ConcurrentModificationException and ensures
			// each intent is delivered exactly once.
			xIterator.remove();
		}
	}
}
