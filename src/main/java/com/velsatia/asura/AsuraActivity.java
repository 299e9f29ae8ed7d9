/*
 * Runs the game on Android as its launcher activity. onCreate registers the activity with Asura,
 * loads the engine, passes it the storage and expansion-file paths before its create calls, and
 * builds a layout of the engine view with a one-pixel text box on top. The lifecycle callbacks
 * forward to AsuraLib and then to the view, input and store or ad bridges. Touches, keys, joystick
 * axes, back presses and activity results go to the engine, and keys, axes and back fall through
 * to the platform when the engine returns false.
 */
package com.velsatia.asura;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.velsatia.asura.adcolony.AsuraAdColony;
import com.velsatia.asura.amazon.AsuraAmazonAPI;
import com.velsatia.asura.googleplay.billing.v3.AsuraGooglePlayBilling_V3;
import com.velsatia.asura.googleplay.gameservices.AsuraGoogleGameServicesAPI;
import com.velsatia.asura.tapjoy.AsuraTapjoy;

import java.io.File;

/**
 * The launcher: loads the engine, shows an AsuraView with the hidden AsuraEditText over it, and
 * forwards the lifecycle and the input to the engine.
 */
public class AsuraActivity extends Activity
{
	/**
	 * Joystick axes passed to the engine by their MotionEvent ids.
	 */
	private static final int[] s_aiJoystickAxes = { MotionEvent.AXIS_X, MotionEvent.AXIS_Y, MotionEvent.AXIS_Z, MotionEvent.AXIS_RZ,
													MotionEvent.AXIS_HAT_X, MotionEvent.AXIS_HAT_Y, MotionEvent.AXIS_LTRIGGER, MotionEvent.AXIS_RTRIGGER };

	private AsuraView m_xView = null;

	@Override
	protected void onCreate( Bundle xSavedInstanceState )
	{
		super.onCreate( xSavedInstanceState );

		// This comes first because it also sets the application context that Asura's services
		// read.
		Asura.setMainActivity( this );
		AsuraLib.loadSystemLibrary();

		// getExternalFilesDir returns null when external storage is unavailable, and then an empty
		// path is passed.
		File xExternal = getExternalFilesDir( null );
		AsuraLib.setPaths( ( xExternal != null ) ? xExternal.getAbsolutePath() : "", getFilesDir().getAbsolutePath(), getPackageResourcePath() );
		// Stays 0 if the package lookup fails, giving names such as "main.0.<package>.obb".
		int iVersionCode = 0;
		try
		{
			iVersionCode = getPackageManager().getPackageInfo( getPackageName(), 0 ).versionCode;
		}
		catch( PackageManager.NameNotFoundException e )
		{
			Asura.OutputToDebugger.error( "No package info", e );
		}
		File xObbDir = getObbDir();
		// With no OBB directory the names below are bare file names; for version 12 the main file
		// is "<obb dir>/main.12.<package>.obb".
		String xObbPath = ( xObbDir != null ) ? ( xObbDir.getAbsolutePath() + "/" ) : "";
		AsuraLib.setPathsForExpansionAPK( xObbPath + "main." + iVersionCode + "." + getPackageName() + ".obb",
										  xObbPath + "patch." + iVersionCode + "." + getPackageName() + ".obb" );
		AsuraLib.onApplicationCreate();
		AsuraLib.onCreate();
		AsuraInput.onCreate();

		FrameLayout xLayout = new FrameLayout( this );
		m_xView = new AsuraView( this );
		// AsuraInput keeps the box in a static field, so the rest of the input code reaches it
		// through AsuraInput.
		AsuraInput.m_xEditBox = new AsuraEditText( this );
		// The box stays tiny and hidden, so touches and keys reach the engine until showKeyboard
		// asks for text.
		AsuraInput.hideKeyboard();
		xLayout.addView( m_xView );
		// The 1x1 layout params keep the box in the view tree while it covers a single pixel.
		xLayout.addView( AsuraInput.m_xEditBox, new FrameLayout.LayoutParams( 1, 1 ) );
		setContentView( xLayout );

		// Both receivers stay registered until onDestroy unregisters them.
		AsuraBatteryLevelReceiver.register();
		AsuraConnectivityReceiver.register();

		// The launching intent gets the same handling as those from onNewIntent, so an alarm tap
		// or link that started the activity is not lost.
		handleIntent( getIntent() );
	}

	private void handleIntent( Intent xIntent )
	{
		AsuraAlarmSystem.handleIntent( xIntent );
		AsuraIntentHandler.handleIntent( xIntent );
	}

	@Override
	protected void onNewIntent( Intent xIntent )
	{
		super.onNewIntent( xIntent );
		// Later getIntent calls then return this newest intent.
		setIntent( xIntent );
		handleIntent( xIntent );
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		AsuraLib.onStart();
		AsuraGoogleGameServicesAPI.onStart();
	}

	@Override
	protected void onRestart()
	{
		super.onRestart();
		AsuraLib.onRestart();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		AsuraLib.onResume();
		m_xView.onResume();
		AsuraInput.onResume();
		AsuraTapjoy.onResume();
		AsuraAdColony.onResume();
		AsuraAmazonAPI.onResume();
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		AsuraLib.onPause();
		m_xView.onPause();
		AsuraInput.onPause();
		AsuraTapjoy.onPause();
		AsuraAdColony.onPause();
	}

	@Override
	protected void onStop()
	{
		super.onStop();
		AsuraLib.onStop();
		AsuraGoogleGameServicesAPI.onStop();
	}

	@Override
	protected void onSaveInstanceState( Bundle xOutState )
	{
		super.onSaveInstanceState( xOutState );
		AsuraLib.onSaveInstanceState();
	}

	@Override
	protected void onDestroy()
	{
		// Receivers and billing are released before the engine is destroyed, and super.onDestroy
		// runs last.
		AsuraBatteryLevelReceiver.unregister();
		AsuraConnectivityReceiver.unregister();
		AsuraGooglePlayBilling_V3.onDestroy();
		AsuraLib.onDestroy();
		super.onDestroy();
	}

	@Override
	public void onWindowFocusChanged( boolean bHasFocus )
	{
		super.onWindowFocusChanged( bHasFocus );
		if( bHasFocus )
		{
			AsuraLib.onFocusGained();
		}
		else
		{
			AsuraLib.onFocusLost();
		}
		m_xView.onFocusChanged( bHasFocus );
	}

	@Override
	protected void onActivityResult( int iRequestCode, int iResultCode, Intent xData )
	{
		super.onActivityResult( iRequestCode, iResultCode, xData );
		// The intent is stored before the engine hears of the result, so an API that reacts to it
		// can already fetch it by the same request code.
		AsuraActivityWrapper.storeIntentForAPI( iRequestCode, xData );
		AsuraLib.processActivityResult( iRequestCode, iResultCode );
	}

	@Override
	public void onBackPressed()
	{
		// The engine returns true when it used the press; otherwise the default handling finishes
		// the activity.
		if( !AsuraLib.onBackPressed() )
		{
			super.onBackPressed();
		}
	}

	/**
	 * Sends the pointers that are down after this event: a pointer going up is left out, and a
	 * cancel lifts them all.
	 */
	@Override
	public boolean onTouchEvent( MotionEvent xEvent )
	{
		int iAction = xEvent.getActionMasked();
		// Example: ACTION_POINTER_UP at index 1 with pointers 3 and 7 down gives iLifted 1 and
		// iCount 1, so only pointer 3 is sent; ACTION_UP of the last pointer gives iCount 0.
		int iLifted = ( iAction == MotionEvent.ACTION_UP || iAction == MotionEvent.ACTION_POINTER_UP ) ? xEvent.getActionIndex() : -1;
		int iCount = ( iAction == MotionEvent.ACTION_CANCEL ) ? 0 : ( xEvent.getPointerCount() - ( ( iLifted >= 0 ) ? 1 : 0 ) );
		int[] aiPointers = new int[ iCount ];
		float[] afXs = new float[ iCount ];
		float[] afYs = new float[ iCount ];
		// The loop ends once iCount pointers are copied, stepping over the lifted index.
		for( int i = 0, iOut = 0; iOut < iCount; ++i )
		{
			if( i != iLifted )
			{
				aiPointers[ iOut ] = xEvent.getPointerId( i );
				afXs[ iOut ] = xEvent.getX( i );
				afYs[ iOut ] = xEvent.getY( i );
				++iOut;
			}
		}
		AsuraLib.setTouchInfo( aiPointers, afXs, afYs );
		return true;
	}

	@Override
	public boolean onKeyDown( int iKeyCode, KeyEvent xEvent )
	{
		// When the engine refuses a key the default handling runs; for BACK that ends in
		// onBackPressed.
		return AsuraLib.setKey( iKeyCode, true ) || super.onKeyDown( iKeyCode, xEvent );
	}

	@Override
	public boolean onKeyUp( int iKeyCode, KeyEvent xEvent )
	{
		return AsuraLib.setKey( iKeyCode, false ) || super.onKeyUp( iKeyCode, xEvent );
	}

	@Override
	public boolean onGenericMotionEvent( MotionEvent xEvent )
	{
		boolean bHandled = false;
		// The mask test accepts any source whose bits include SOURCE_JOYSTICK; other generic
		// events go straight to the platform.
		if( ( xEvent.getSource() & InputDevice.SOURCE_JOYSTICK ) == InputDevice.SOURCE_JOYSTICK && xEvent.getAction() == MotionEvent.ACTION_MOVE )
		{
			for( int iAxis : s_aiJoystickAxes )
			{
				// Every listed axis is sent even after one is accepted; bHandled records whether
				// any was.
				bHandled |= AsuraLib.setAxis( iAxis, xEvent.getAxisValue( iAxis ) );
			}
		}
		return bHandled || super.onGenericMotionEvent( xEvent );
	}
}
