package com.velsatia.asura;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;

import org.junit.Test;
import org.robolectric.shadows.ShadowNetworkInfo;

public class AsuraActivityTest extends AsuraHost
{
	@Test
	public void startAndStopReachTheEngine()
	{
		assertTrace( "engine: AsuraLib.setPaths(" );
		assertTrace( "engine: AsuraLib.setPathsForExpansionAPK(" );
		assertTrace( "engine: AsuraLib.onApplicationCreate()\nengine: AsuraLib.onCreate()" );
		assertTrace( "engine: AsuraLib.onResume()" );
		assertSame( m_xActivity, Asura.getMainActivity() );
		assertSame( m_xActivity, AsuraInput.m_xEditBox.getContext() );
		assertTrue( shadowOf( m_xActivity.getApplication() ).hasReceiverForIntent( new Intent( Intent.ACTION_BATTERY_LOW ) ) );

		m_xActivity.onWindowFocusChanged( false );
		m_xController.pause().stop().destroy();
		assertTrace( "engine: AsuraLib.onFocusLost()" );
		assertTrace( "engine: AsuraLib.onPause()\nengine: AsuraLib.onStop()\nengine: AsuraLib.onDestroy()" );
		assertFalse( shadowOf( m_xActivity.getApplication() ).hasReceiverForIntent( new Intent( Intent.ACTION_BATTERY_LOW ) ) );
		assertFalse( shadowOf( m_xActivity.getApplication() ).hasReceiverForIntent( new Intent( ConnectivityManager.CONNECTIVITY_ACTION ) ) );
	}

	@Test
	public void touchesSendThePointersStillDown()
	{
		long lNow = SystemClock.uptimeMillis();
		MotionEvent.PointerProperties[] axProps = { new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties() };
		axProps[ 0 ].id = 3;
		axProps[ 1 ].id = 7;
		MotionEvent.PointerCoords[] axCoords = { new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords() };
		axCoords[ 0 ].x = 10; axCoords[ 0 ].y = 20;
		axCoords[ 1 ].x = 30; axCoords[ 1 ].y = 40;
		int iPointerUp = MotionEvent.ACTION_POINTER_UP | ( 0 << MotionEvent.ACTION_POINTER_INDEX_SHIFT );
		m_xActivity.onTouchEvent( MotionEvent.obtain( lNow, lNow, MotionEvent.ACTION_MOVE, 2, axProps, axCoords, 0, 0, 1, 1, 0, 0, 0, 0 ) );
		m_xActivity.onTouchEvent( MotionEvent.obtain( lNow, lNow, iPointerUp, 2, axProps, axCoords, 0, 0, 1, 1, 0, 0, 0, 0 ) );
		m_xActivity.onTouchEvent( MotionEvent.obtain( lNow, lNow, MotionEvent.ACTION_UP, 10, 20, 0 ) );
		assertTrace( "AsuraLib.setTouchInfo([3@10,20 7@30,40])\nengine: AsuraLib.setTouchInfo([7@30,40])\nengine: AsuraLib.setTouchInfo([])" );
	}

	@Test
	public void keysAndAxesTheEngineRefusesGoToThePlatform()
	{
		MotionEvent xStick = MotionEvent.obtain( 0, 0, MotionEvent.ACTION_MOVE, 0, 0, 0 );
		xStick.setSource( InputDevice.SOURCE_JOYSTICK );
		assertFalse( m_xActivity.onGenericMotionEvent( xStick ) );
		assertTrace( "engine: AsuraLib.setAxis(" + MotionEvent.AXIS_X + ", 0.00)" );

		m_xActivity.dispatchKeyEvent( new KeyEvent( KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK ) );
		m_xActivity.dispatchKeyEvent( new KeyEvent( KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK ) );
		assertTrace( "engine: AsuraLib.setKey(4, true)" );
		assertTrace( "engine: AsuraLib.setKey(4, false)\nengine: AsuraLib.onBackPressed()" );
		assertTrue( m_xActivity.isFinishing() );
	}

	@Test
	public void facebookRequestIntentReachesTheEngine()
	{
		m_xController.newIntent( new Intent( Intent.ACTION_VIEW, Uri.parse( "fb://open?request_ids=11,12" ) ) );
		assertTrace( "engine: AsuraIntentHandler.handleFacebookRequests(\"11,12\")" );
		assertFalse( AsuraIntentHandler.handleIntent( new Intent( Intent.ACTION_VIEW, Uri.parse( "fb://open?other=1" ) ) ) );
	}

	@Test
	public void activityResultIsKeptPerRequestCode()
	{
		Intent xData = new Intent( "result" );
		m_xActivity.startActivityForResult( new Intent( "request" ), 77 );
		shadowOf( m_xActivity ).receiveResult( shadowOf( m_xActivity ).getNextStartedActivity(), Activity.RESULT_CANCELED, xData );
		assertTrace( "engine: AsuraLib.processActivityResult(77, 0)" );
		assertSame( xData, AsuraActivityWrapper.retrieveIntentForAPI( 77 ) );
		assertNull( AsuraActivityWrapper.retrieveIntentForAPI( 78 ) );
	}

	@Test
	public void batteryLowAndConnectivityChangesReachTheEngine()
	{
		m_xActivity.sendBroadcast( new Intent( Intent.ACTION_BATTERY_LOW ) );
		ConnectivityManager xManager = (ConnectivityManager) m_xActivity.getSystemService( Context.CONNECTIVITY_SERVICE );
		shadowOf( xManager ).setActiveNetworkInfo( ShadowNetworkInfo.newInstance( NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED ) );
		m_xActivity.sendBroadcast( new Intent( ConnectivityManager.CONNECTIVITY_ACTION ) );
		idle();
		shadowOf( xManager ).setActiveNetworkInfo( null );
		m_xActivity.sendBroadcast( new Intent( ConnectivityManager.CONNECTIVITY_ACTION ) );
		idle();
		assertTrace( "engine: AsuraLib.onLowBattery()" );
		assertTrace( "engine: AsuraConnectivityReceiver.onConnectivityChanged(2)\nengine: AsuraConnectivityReceiver.onConnectivityChanged(0)" );
	}
}
