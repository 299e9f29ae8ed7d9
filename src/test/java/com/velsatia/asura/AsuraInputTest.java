/*
 * Checks how input reaches the engine trace from AsuraActivity: when the gravity sensor listener
 * is registered across resume and pause, how readings become the engine's down direction by
 * accuracy and display rotation, and the on-screen keyboard's text and done action. sendGravity
 * pushes one reading to every registered listener through the sensor manager shadow.
 */
package com.velsatia.asura;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.Surface;
import android.view.inputmethod.EditorInfo;

import org.junit.Test;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

public class AsuraInputTest extends AsuraHost
{
	private void sendGravity( float fX, float fY, float fZ )
	{
		SensorManager xSensors = (SensorManager) m_xActivity.getSystemService( Context.SENSOR_SERVICE );
		Sensor xGravity = xSensors.getDefaultSensor( Sensor.TYPE_GRAVITY );
		shadowOf( xSensors ).sendSensorEventToListeners( SensorEventBuilder.newBuilder( xGravity, new float[] { fX, fY, fZ } ).build() );
	}

	@Test
	public void gravityIsListenedToWhileResumedAndRotated()
	{
		SensorManager xSensors = (SensorManager) m_xActivity.getSystemService( Context.SENSOR_SERVICE );
		shadowOf( xSensors ).addSensor( ShadowSensor.newInstance( Sensor.TYPE_GRAVITY ) );
		// The gravity sensor is added after setup, so a pause and resume runs the resume path
		// again with the sensor present.
		m_xController.pause().resume();
		assertTrue( shadowOf( xSensors ).hasListener( AsuraInput.s_xListener ) );

		Sensor xGravity = xSensors.getDefaultSensor( Sensor.TYPE_GRAVITY );
		AsuraInput.s_xListener.onAccuracyChanged( xGravity, SensorManager.SENSOR_STATUS_ACCURACY_LOW );
		// A reading reported while accuracy is low produces no down direction.
		sendGravity( 9.80665f, 0, 0 );
		assertFalse( trace().contains( "setDeviceDownDirection" ) );

		AsuraInput.s_xListener.onAccuracyChanged( xGravity, SensorManager.SENSOR_STATUS_ACCURACY_HIGH );
		// Readings are in m/s² and come out in units of standard gravity (9.80665): (1, 2, 0) is
		// reported as (-1, 2, 0) at rotation 0 and as (2, 1, 0) at rotation 90, and (1, 2, 1) as
		// (1, -2, 1) at rotation 180, as the trace below requires.
		sendGravity( 9.80665f, 2 * 9.80665f, 0 );
		shadowOf( m_xActivity.getWindowManager().getDefaultDisplay() ).setRotation( Surface.ROTATION_90 );
		sendGravity( 9.80665f, 2 * 9.80665f, 0 );
		shadowOf( m_xActivity.getWindowManager().getDefaultDisplay() ).setRotation( Surface.ROTATION_180 );
		sendGravity( 9.80665f, 2 * 9.80665f, 9.80665f );
		assertTrace( "engine: AsuraLib.setDeviceDownDirection(-1.00, 2.00, 0.00)\n"
				+ "engine: AsuraLib.setDeviceDownDirection(2.00, 1.00, 0.00)\n"
				+ "engine: AsuraLib.setDeviceDownDirection(1.00, -2.00, 1.00)" );

		m_xController.pause();
		assertFalse( shadowOf( xSensors ).hasListener( AsuraInput.s_xListener ) );
	}

	@Test
	public void keyboardTextReachesTheEngine()
	{
		AsuraInput.showKeyboard( "abc" );
		// idle drains the main looper before the edit box's focus and the "abc" buffer with its
		// length 3 are checked.
		idle();
		assertTrue( AsuraInput.m_xEditBox.hasFocus() );
		assertTrace( "engine: AsuraLib.setTextBuffer(\"abc\", 3)" );
		AsuraInput.m_xEditBox.onEditorAction( EditorInfo.IME_ACTION_DONE );
		assertTrace( "engine: AsuraLib.endTextInput()" );
		AsuraInput.hideKeyboard();
		idle();
		// Once hidden, the edit box is no longer focusable.
		assertFalse( AsuraInput.m_xEditBox.isFocusable() );
	}
}
