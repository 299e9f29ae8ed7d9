/*
 * Robolectric tests of AsuraActivity. Each test starts from the activity and controller of the
 * AsuraHost base and checks the engine calls the activity makes as lines of a recorded trace, such
 * as "engine: AsuraLib.onResume()". They cover the lifecycle and receivers, touches, the render
 * loop, keys and axes, intents, activity results and broadcasts.
 */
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
import android.opengl.GLSurfaceView;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;

import javax.microedition.khronos.opengles.GL10;

import org.junit.Test;
import org.robolectric.shadows.ShadowNetworkInfo;

public class AsuraActivityTest extends AsuraHost
{
	@Test
	public void startAndStopReachTheEngine()
	{
		// The activity is already created and resumed when the test begins, so these lines come
		// from onCreate and onResume.
		assertTrace( "engine: AsuraLib.setPaths(" );
		assertTrace( "engine: AsuraLib.setPathsForExpansionAPK(" );
		assertTrace( "engine: AsuraLib.onApplicationCreate()\nengine: AsuraLib.onCreate()" );
		assertTrace( "engine: AsuraLib.onResume()" );
		assertSame( m_xActivity, Asura.getMainActivity() );
		assertSame( m_xActivity, AsuraInput.m_xEditBox.getContext() );
		// onCreate registered the battery receiver on the application, so a battery-low intent has
		// a receiver.
		assertTrue( shadowOf( m_xActivity.getApplication() ).hasReceiverForIntent( new Intent( Intent.ACTION_BATTERY_LOW ) ) );

		m_xActivity.onWindowFocusChanged( false );
		// pause, stop and destroy run in that order; onDestroy unregisters both receivers, so the
		// checks below find none.
		m_xController.pause().stop().destroy();
		assertTrace( "engine: AsuraLib.onFocusLost()" );
		assertTrace( "engine: AsuraLib.onPause()\nengine: AsuraLib.onStop()\nengine: AsuraLib.onDestroy()" );
		assertFalse( shadowOf( m_xActivity.getApplication() ).hasReceiverForIntent( new Intent( Intent.ACTION_BATTERY_LOW ) ) );
		assertFalse( shadowOf( m_xActivity.getApplication() ).hasReceiverForIntent( new Intent( ConnectivityManager.CONNECTIVITY_ACTION ) ) );
	}

	/** Delivers a touch through the window, as Android does, with the first iCount of the pointers 3@10,20 and 7@30,40. */
	private void touch( int iAction, int iCount )
	{
		MotionEvent.PointerProperties[] axProps = new MotionEvent.PointerProperties[ iCount ];
		MotionEvent.PointerCoords[] axCoords = new MotionEvent.PointerCoords[ iCount ];
		for( int i = 0; i < iCount; ++i )
		{
			axProps[ i ] = new MotionEvent.PointerProperties();
			axProps[ i ].id = 3 + 4 * i;
			axCoords[ i ] = new MotionEvent.PointerCoords();
			axCoords[ i ].x = 10 + 20 * i;
			axCoords[ i ].y = 20 + 20 * i;
		}
		// Pointer count iCount; the remaining arguments are zero meta, button, device, edge,
		// source and flag values with precision 1.
		m_xActivity.dispatchTouchEvent( MotionEvent.obtain( 0, 0, iAction, iCount, axProps, axCoords, 0, 0, 1, 1, 0, 0, 0, 0 ) );
	}

	@Test
	public void touchesSendThePointersStillDown()
	{
		// Puts pointer index 1 into the action bits, so the pointer-down and pointer-up events
		// below refer to the second pointer, id 7.
		int iSecond = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
		touch( MotionEvent.ACTION_DOWN, 1 );
		touch( MotionEvent.ACTION_POINTER_DOWN | iSecond, 2 );
		// The activity leaves the lifted pointer out, so only [3@10,20] is sent.
		touch( MotionEvent.ACTION_POINTER_UP | iSecond, 2 );
		touch( MotionEvent.ACTION_POINTER_DOWN | iSecond, 2 );
		// A cancel sends an empty list although two pointers are in the event.
		touch( MotionEvent.ACTION_CANCEL, 2 );
		assertTrace( "AsuraLib.setTouchInfo([3@10,20])\nengine: AsuraLib.setTouchInfo([3@10,20 7@30,40])\nengine: AsuraLib.setTouchInfo([3@10,20])\n"
					+ "engine: AsuraLib.setTouchInfo([3@10,20 7@30,40])\nengine: AsuraLib.setTouchInfo([])" );
	}

	@Test
	public void frameLoopRunsTheEngine() throws Exception
	{
		// The first child of the content frame is the layout built in onCreate, and its first
		// child is the engine view.
		ViewGroup xLayout = (ViewGroup) ( (ViewGroup) m_xActivity.findViewById( android.R.id.content ) ).getChildAt( 0 );
		// The renderer is read from GLSurfaceView's private mRenderer field so the test can call
		// its callbacks directly.
		Field xRendererField = GLSurfaceView.class.getDeclaredField( "mRenderer" );
		xRendererField.setAccessible( true );
		GLSurfaceView.Renderer xRenderer = (GLSurfaceView.Renderer) xRendererField.get( xLayout.getChildAt( 0 ) );
		xRenderer.onSurfaceCreated( null, null );
		// The GL10 proxy returns null from every method; the 640 by 480 size must reach the engine
		// as init(640, 480).
		xRenderer.onSurfaceChanged( (GL10) Proxy.newProxyInstance( GL10.class.getClassLoader(), new Class<?>[] { GL10.class }, ( xProxy, xMethod, axArgs ) -> null ), 640, 480 );
		xRenderer.onDrawFrame( null );
		assertTrace( "engine: AsuraLib.onSurfaceCreated()\nengine: AsuraLib.init(640, 480)\nengine: AsuraLib.step()" );
	}

	@Test
	public void keysAndAxesTheEngineRefusesGoToThePlatform()
	{
		// An ACTION_MOVE with all axes at 0, marked as joystick input so the joystick branch runs;
		// the engine refuses it and so does the platform, hence false.
		MotionEvent xStick = MotionEvent.obtain( 0, 0, MotionEvent.ACTION_MOVE, 0, 0, 0 );
		xStick.setSource( InputDevice.SOURCE_JOYSTICK );
		assertFalse( m_xActivity.onGenericMotionEvent( xStick ) );
		// AXIS_X is the first listed axis and its value 0 is traced as 0.00.
		assertTrace( "engine: AsuraLib.setAxis(" + MotionEvent.AXIS_X + ", 0.00)" );

		m_xActivity.dispatchKeyEvent( new KeyEvent( KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A ) );
		m_xActivity.dispatchKeyEvent( new KeyEvent( KeyEvent.ACTION_UP, KeyEvent.KEYCODE_A ) );
		// 29 is KEYCODE_A; both press and release go to setKey.
		assertTrace( "engine: AsuraLib.setKey(29, true)\nengine: AsuraLib.setKey(29, false)" );

		m_xActivity.dispatchKeyEvent( new KeyEvent( KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK ) );
		m_xActivity.dispatchKeyEvent( new KeyEvent( KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK ) );
		// BACK keycode 4 is refused by the engine, so the platform turns the release into
		// onBackPressed, which the engine also refuses, and the activity finishes; no text input
		// is ended along the way.
		assertTrace( "engine: AsuraLib.setKey(4, true)" );
		assertTrace( "engine: AsuraLib.setKey(4, false)\nengine: AsuraLib.onBackPressed()" );
		assertFalse( trace().contains( "endTextInput" ) );
		assertTrue( m_xActivity.isFinishing() );
	}

	@Test
	public void facebookRequestIntentReachesTheEngine()
	{
		// The link reaches AsuraIntentHandler through onNewIntent, which passes the raw
		// request_ids value "11,12" to the engine.
		m_xController.newIntent( new Intent( Intent.ACTION_VIEW, Uri.parse( "fb://open?request_ids=11,12" ) ) );
		assertTrace( "engine: AsuraIntentHandler.handleFacebookRequests(\"11,12\")" );
		// Without request_ids the handler returns false.
		assertFalse( AsuraIntentHandler.handleIntent( new Intent( Intent.ACTION_VIEW, Uri.parse( "fb://open?other=1" ) ) ) );
	}

	@Test
	public void activityResultIsKeptPerRequestCode()
	{
		Intent xData = new Intent( "result" );
		m_xActivity.startActivityForResult( new Intent( "request" ), 77 );
		// The shadow delivers the result for the started request, driving onActivityResult with
		// code 77 and RESULT_CANCELED, which is 0.
		shadowOf( m_xActivity ).receiveResult( shadowOf( m_xActivity ).getNextStartedActivity(), Activity.RESULT_CANCELED, xData );
		assertTrace( "engine: AsuraLib.processActivityResult(77, 0)" );
		// The very intent object is kept under 77, and 78 never had a result, so it gives null.
		assertSame( xData, AsuraActivityWrapper.retrieveIntentForAPI( 77 ) );
		assertNull( AsuraActivityWrapper.retrieveIntentForAPI( 78 ) );
	}

	@Test
	public void batteryLowAndConnectivityChangesReachTheEngine()
	{
		m_xActivity.sendBroadcast( new Intent( Intent.ACTION_BATTERY_LOW ) );
		ConnectivityManager xManager = (ConnectivityManager) m_xActivity.getSystemService( Context.CONNECTIVITY_SERVICE );
		// Wi-Fi has type 1, so the expected report is 2, matching the type plus one rule of
		// Asura.getNetworkConnectionType.
		shadowOf( xManager ).setActiveNetworkInfo( ShadowNetworkInfo.newInstance( NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED ) );
		m_xActivity.sendBroadcast( new Intent( ConnectivityManager.CONNECTIVITY_ACTION ) );
		// Lets the broadcast be handled before the network info changes again.
		idle();
		// With no active network the report is 0.
		shadowOf( xManager ).setActiveNetworkInfo( null );
		m_xActivity.sendBroadcast( new Intent( ConnectivityManager.CONNECTIVITY_ACTION ) );
		idle();
		assertTrace( "engine: AsuraLib.onLowBattery()" );
		assertTrace( "engine: AsuraConnectivityReceiver.onConnectivityChanged(2)\nengine: AsuraConnectivityReceiver.onConnectivityChanged(0)" );
	}
}
