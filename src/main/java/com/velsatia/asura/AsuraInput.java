/*
 * Bridges Android input to the native engine. While the app is resumed, a gravity-sensor listener
 * turns each reading into a down direction in display coordinates, scaled to units of standard
 * gravity, and passes it to AsuraLib.setDeviceDownDirection. onResume registers the listener and
 * onPause removes it; both get the sensor service through Asura.getAppContext(). showKeyboard and
 * hideKeyboard post to the UI thread and attach or detach the soft keyboard from the shared
 * m_xEditBox, which must be assigned elsewhere before they do anything.
 */
package com.velsatia.asura;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.view.Display;
import android.view.Surface;
import android.view.inputmethod.InputMethodManager;

class AsuraInput
{
	public static AsuraEditText m_xEditBox = null;
	
	public static void onCreate()
	{
	}

	public static void onPause()
	{
		unregisterListener();
	}
	
	public static void onResume()
	{
		registerListener();
	}
	
	private static void info( String xString )
	{
	}

	private static void registerListener()
	{	
		info( "Registering Gravity Sensor Listener" );
		SensorManager xSensorManager = (SensorManager)(Asura.getAppContext().getSystemService( Context.SENSOR_SERVICE ));
		Sensor xGravSensor = xSensorManager.getDefaultSensor( Sensor.TYPE_GRAVITY );
		// Devices without a gravity sensor get no listener, so the native side then receives no
		// down direction at all.
		if( xGravSensor != null )
		{
			info( "Found a gravity sensor!" );
			xSensorManager.registerListener( s_xListener, xGravSensor, SensorManager.SENSOR_DELAY_GAME );
		}
		
	}	

	private static void unregisterListener()
	{
		info( "Unregistering Gravity Sensor Listener" );
		SensorManager xSensorManager = (SensorManager)(Asura.getAppContext().getSystemService( Context.SENSOR_SERVICE ));
		xSensorManager.unregisterListener( s_xListener );
	}	

	static SensorEventListener s_xListener = new SensorEventListener()
	{
		// Starts false, so every reading is dropped until onAccuracyChanged reports an accuracy
		// other than unreliable or low.
		boolean m_bIsAccurate = false;
		
		// Called when accuracy of sensor changes
		public void onAccuracyChanged(Sensor xSensor, int iAccuracy)
		{
		  // Is the sensor good?
		  m_bIsAccurate = (iAccuracy != SensorManager.SENSOR_STATUS_UNRELIABLE) &&
                          (iAccuracy != SensorManager.SENSOR_STATUS_ACCURACY_LOW);
		}
		
		// Called when sensor value changes
		public void onSensorChanged(SensorEvent xSensorEvent)
		{
		  Display xDisplay = Asura.getMainActivity().getWindowManager().getDefaultDisplay();
		  
			if( m_bIsAccurate )
			{
				// The values array is rewritten in place. With the Surface rotation constants 0 to
				// 3, the negation, swap and final X flip below turn a raw (x, y) into (-x, y) at
				// rotation 0, (y, x) at 90, (x, -y) at 180 and (-y, -x) at 270; z is never
				// changed.
				if( xDisplay.getRotation() >= Surface.ROTATION_180 ) // 2/3
		 		 {
		 			 xSensorEvent.values[0] = -xSensorEvent.values[0];
		 			 xSensorEvent.values[1] = -xSensorEvent.values[1];
		 		 }
		 		 
		 		 // 1/3 flipped - swap values.
		 		 if( (xDisplay.getRotation() & Surface.ROTATION_90) > 0 )
		 		 {
		 			 // Swap X and Y
		 			 float fTemp = xSensorEvent.values[1];
		 			 xSensorEvent.values[1] = xSensorEvent.values[0];
		 			 xSensorEvent.values[0] = -fTemp;
		 		 }
		 		 xSensorEvent.values[0] = -xSensorEvent.values[0];
		 			 // Dividing by SensorManager.GRAVITY_EARTH gives a vector of length near 1 for
		 			 // a device at rest, so a raw reading equal to GRAVITY_EARTH on one axis
		 			 // becomes 1.0.
		 			 AsuraLib.setDeviceDownDirection(  xSensorEvent.values[0] / SensorManager.GRAVITY_EARTH,
									                   xSensorEvent.values[1] / SensorManager.GRAVITY_EARTH,
	 				                                   xSensorEvent.values[2] / SensorManager.GRAVITY_EARTH);
		  }
		}
	};
	
	public static void showKeyboard(final String xInitialText)
	{
		// Views may only be touched on the UI thread, and the caller may be on any thread, so all
		// the work is posted there.
		Asura.getMainActivity().runOnUiThread(new Runnable()
	    {
	      public void run() 
	      {
	    	  if (m_xEditBox != null) 
				{      
					// Focusability is switched on here and off again in hideKeyboard, so the box
					// can take focus only while text input is wanted.
					m_xEditBox.setFocusableInTouchMode(true);     
					m_xEditBox.setFocusable(true);
					// Clearing first means xInitialText replaces any earlier contents instead of
					// being added to them.
					m_xEditBox.setText("");
					m_xEditBox.append(xInitialText);
					m_xEditBox.requestFocus();
					
					if(Asura.getMainActivity() != null && Asura.getMainActivity().getApplicationContext() != null )
					{
						InputMethodManager xInputMgr = (InputMethodManager)Asura.getMainActivity().getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
						if (xInputMgr != null)
							xInputMgr.showSoftInput(m_xEditBox, 0);
					}
				}
				else
				{
					Asura.OutputToDebugger.error( "No AsuraEditText, nothing to connect the keyboard to!" );
				}
	        }
	    });

	}	

	public static void hideKeyboard()
	{
		Asura.getMainActivity().runOnUiThread(new Runnable()
	    {
	      public void run() 
	      {
	    	    if (m_xEditBox != null) 
				{      
					m_xEditBox.setFocusableInTouchMode(false);     
					m_xEditBox.setFocusable(false);
					
					if(Asura.getMainActivity() != null && Asura.getMainActivity().getApplicationContext() != null)
					{
					    InputMethodManager xInputMgr = (InputMethodManager)Asura.getMainActivity().getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
					    if (xInputMgr != null)
						xInputMgr.hideSoftInputFromWindow(m_xEditBox.getWindowToken(), 0);
					}
				}
				else
				{
					Asura.OutputToDebugger.error( "No AsuraEditText, nothing to disconnect the keyboard from!" );					
				}	        }
	    });

	}	
}
