/*
 * Shows a queue of splash images, one dialog per screen. addToSequence fills a static list, and
 * startSequence runs a DisplaySequence on its own thread. That thread walks the list, posts each
 * dialog to the UI thread, then polls the clock in steps of at most 100 ms until the display
 * duration passes, an accepted touch arrives or endSequence sets the force-end flag. Touches reach
 * it from the dialog on the UI thread through the shared s_xSequence. Once the last screen has
 * been up for its minimum duration, canSequenceBeEnded reports true; when the walk ends, the
 * dialog is closed and the static state is cleared.
 */
package com.velsatia.asura;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Iterator;
import java.util.LinkedList;

public class AsuraSplashScreen
{
	//////////////////////////////////////////////////////////////////////////
	// Management
	//////////////////////////////////////////////////////////////////////////
	private static LinkedList<ScreenInfo>s_xScreenList = new LinkedList<ScreenInfo>();
	/**
	 * Volatile because the display thread writes it in onSequenceFinished, while the UI thread's
	 * touch handler and startSequence's wait loop read it.
	 */
	private static volatile DisplaySequence s_xSequence = null;
	private static Thread s_xDisplayThread = null;
	/**
	 * When a screen's input-disabled duration is -1, this value becomes its minimum time before
	 * the sequence may be ended.
	 */
	private static long s_liDefaultMinimumDuration = 3000;
	
	/**
	 * Runs on the display thread as its last step. Clearing s_xSequence makes isSequenceActive
	 * false and releases the wait loop in startSequence.
	 */
	private static void onSequenceFinished()
	{
		s_xSequence = null; 
		s_xDisplayThread = null;
	}
	
	/**
	 * One screen of the sequence. Durations are in milliseconds.
	 */
	private static class ScreenInfo
	{
		final int m_iImageResourceID;
		/**
		 * Time before a touch may skip the screen. -1 means no touch is ever accepted on this
		 * screen, and the default minimum duration applies instead.
		 */
		final long m_liInputDisabledDuration;
		/**
		 * Time after which the screen moves on by itself. -1 means it waits for an accepted touch
		 * or a forced end, so with both durations at -1 only endSequence moves it on.
		 */
		final long m_liDisplayDuration;
		final int m_iTextID;
		final int m_iTextColour;
		final boolean m_bDisplaySpinner;

		ScreenInfo( int iImageResourceID, int iInputDisabledDuration, int iDisplayDuration, int iTextID, int iTextColour, boolean bDisplaySpinner )
		{
			m_iImageResourceID = iImageResourceID;
			m_liInputDisabledDuration = iInputDisabledDuration;
			m_liDisplayDuration = iDisplayDuration;
			m_iTextID = iTextID;
			m_iTextColour = iTextColour;
			m_bDisplaySpinner = bDisplaySpinner;
		}
	}
	
	//////////////////////////////////////////////////////////////////////////
	// Threaded Code
	//////////////////////////////////////////////////////////////////////////
	
	
	private static class DisplaySequence implements Runnable
	{
		private Dialog m_xSplashDialog = null;
		/**
		 * Once true it is never cleared for this sequence, so canSequenceBeEnded keeps returning
		 * true until the sequence finishes.
		 */
		private boolean m_bCanBeEnded = false; 
		private volatile boolean m_bForceEnd = false;
		private long m_liCurrentTimer = 0;
		private volatile boolean m_bTouchDetected = false;
		ScreenInfo m_xCurrentScreen = null;
					
		class AsuraSplashDialog extends Dialog
		{
			public  AsuraSplashDialog(Context xContext, int iTheme)
			{
				super(xContext, iTheme);
			}
			
			@Override
			public boolean onTouchEvent(MotionEvent xEvent)
			{
				if (isSequenceActive())
				{
					s_xSequence.onTouchInput();
				}
				// Returning false leaves the event unconsumed. The touch is only reported to the
				// sequence, and onTouchInput decides whether it counts.
				return false;
			}
		}
		
		
		private void closeCurrentDialog()
		{
			if( m_xSplashDialog != null )
			{
				m_xSplashDialog.dismiss();
			}
			
			m_xSplashDialog = null;
		}
		
		private void displayDialog( final ScreenInfo xScreen )
		{
			Asura.getMainActivity().runOnUiThread( 
					new Runnable()
					{
						public void run()
						{
							if( m_xSplashDialog != null )
							{
								closeCurrentDialog();
							}
							
							// Style, layout and view IDs are looked up by name through
							// AsuraConfig; any of the image, message or spinner views that is not
							// found is left unset.
							m_xSplashDialog = new AsuraSplashDialog( Asura.getMainActivity(), AsuraConfig.getResource( AsuraConfig.RTYPE_STYLE, "splash_dialog" ) );
							m_xSplashDialog.setContentView( AsuraConfig.getResource( AsuraConfig.RTYPE_LAYOUT, "splash_dialog" ) );
		
							// The back key and taps outside the dialog cannot dismiss a screen;
							// only the sequence closes it.
							m_xSplashDialog.setCancelable( false );
							m_xSplashDialog.setCanceledOnTouchOutside( false );
							
							ImageView xImage = (ImageView)m_xSplashDialog.findViewById( AsuraConfig.getResource( AsuraConfig.RTYPE_ID, "splash_image" ) );
							if( xImage != null )
								xImage.setImageResource( xScreen.m_iImageResourceID );
							
							TextView xText = (TextView)m_xSplashDialog.findViewById( AsuraConfig.getResource( AsuraConfig.RTYPE_ID, "splash_message" ) );
							if( xText != null )
							{
								// A text ID of 0 shows an empty string. Any other ID is resolved
								// through the native localisation lookup with a fixed table hash.
								xText.setText( ( xScreen.m_iTextID == 0 ) ? ( "" ) : ( AsuraLib.getLocalisedString( 0x0033155f, xScreen.m_iTextID ) ) );
								xText.setTextColor( xScreen.m_iTextColour );
							}
							
							View xProgress = m_xSplashDialog.findViewById( AsuraConfig.getResource( AsuraConfig.RTYPE_ID, "splash_spinner" ) );
							if( xProgress != null )
								xProgress.setVisibility( ( xScreen.m_bDisplaySpinner ) ? ( View.VISIBLE ) : ( View.INVISIBLE ) );						
												
							m_xSplashDialog.show();						
						}
					} );
			
			
			
			
		}
		
		

		
		public boolean canBeEnded()
		{
			return m_bCanBeEnded;
		}
		
		public void forceEnd()
		{
			m_bForceEnd = true;
		}
		
		public boolean isDialogActive()
		{
			return m_xSplashDialog != null;
		}

		public boolean onTouchInput()
		{
			// We cannot accept Input until input has been enabled.
			boolean bTouchAccepted = ( m_xCurrentScreen.m_liInputDisabledDuration >= 0 ) && ( m_liCurrentTimer >= m_xCurrentScreen.m_liInputDisabledDuration );
			// Example: with a 1500 ms input-disabled duration, a touch at 1200 ms is rejected. A
			// touch at 1600 ms sets m_bTouchDetected and ends the screen on the next poll. A value
			// of -1 fails the first test, so every touch is rejected.
			if( bTouchAccepted )
				m_bTouchDetected = true;
			return bTouchAccepted;
		}
		
		public void run()
		{
			// The loop condition also checks m_bForceEnd, so a forced end skips every remaining
			// screen once the current screen's poll loop exits.
			for( Iterator<ScreenInfo> iterIt = s_xScreenList.iterator();
				 iterIt.hasNext() && !m_bForceEnd; )
			{
				/////////////////////////////////////////////////////////////////////////				 
				// Grab our screen info
				m_xCurrentScreen = iterIt.next();
				
				/////////////////////////////////////////////////////////////////////////
				// Setup the dialog info
				if( isDialogActive() )
				{
					closeCurrentDialog();
				}
				displayDialog( m_xCurrentScreen );
				
				/////////////////////////////////////////////////////////////////////////				
				// Prep our timer.
				final long liInitialTimerValue = SystemClock.elapsedRealtime();
				// Example: a screen with input-disabled duration -1 uses the default of 3000 ms
				// here, and one with 2000 uses 2000.
				final long liMinimumDuration = ( m_xCurrentScreen.m_liInputDisabledDuration == -1 ) ? ( s_liDefaultMinimumDuration ) : ( m_xCurrentScreen.m_liInputDisabledDuration );
				// Reset for each screen, so the timer starts at zero and a touch accepted on the
				// previous screen does not carry over.
				m_liCurrentTimer = 0;
				m_bTouchDetected = false;
				boolean bHODAchieved = false;
				while( !bHODAchieved && !m_bForceEnd )
				{
					bHODAchieved = false;
					
					/////////////////////////////////////////////////////////////////
					// Rather than directly check the HOD, we'll instead
					// check for:
					// 1. If we have now set next
					// 2. If our hold timer has elapsed.
					// 3. User input detected?

					/////////////////////////////////////////////////////////////////
					// We don't want to spin-lock at max framerate.  Sleep
					// until we've achieved our next checkpoint.  				
					try
					{
						// Find the minimum time break; with no display duration, poll at the default break
						final long liNextBreak = ( m_xCurrentScreen.m_liDisplayDuration == -1 ) ? 100 : Math.min( 100, ( m_xCurrentScreen.m_liDisplayDuration-m_liCurrentTimer ) );
						// Example with a 250 ms display duration: the thread sleeps 100, 100, then
						// about 50 ms, after which the remaining time is 0 or negative and no
						// sleep is taken. An interrupt only shortens the sleep, and the loop
						// checks again.
						if( liNextBreak > 0 )
							Thread.sleep( liNextBreak );					
					}
					catch( InterruptedException Ex ) {}
					
					/////////////////////////////////////////////////////////////////				
					/////////////////////////////////////////////////////////////////				
					// Check our timing
					m_liCurrentTimer = SystemClock.elapsedRealtime() - liInitialTimerValue;
					
					/////////////////////////////////////////////////////////////////									
					/////////////////////////////////////////////////////////////////				
					// The sequence may be ended once the last screen has shown for its minimum duration
					if( !m_bCanBeEnded )
					{
						// Only the last screen can set it, because iterIt.hasNext() is false only
						// there. With the 3000 ms default, it becomes true on the first poll at or
						// after 3000 ms.
						m_bCanBeEnded = !iterIt.hasNext() && ( m_liCurrentTimer >= liMinimumDuration );
					}					
					
					/////////////////////////////////////////////////////////////////
					/////////////////////////////////////////////////////////////////
					/////////////////////////////////////////////////////////////////
					// Honour Period of Display checks here
					/////////////////////////////////////////////////////////////////
					/////////////////////////////////////////////////////////////////
					/////////////////////////////////////////////////////////////////
					// Max HOD period
					if( m_xCurrentScreen.m_liDisplayDuration != -1 )
					{				 
						// Timeout on the display duration; the touch flag below is ORed in, so
						// either one ends the screen.
						bHODAchieved = m_liCurrentTimer >= m_xCurrentScreen.m_liDisplayDuration;
					}

					/////////////////////////////////////////////////////////////////
					// Touch-Finish HOD
					bHODAchieved |= m_bTouchDetected;		
				}
			}
			
			/////////////////////////////////////////////////////////////////
			/////////////////////////////////////////////////////////////////
			/////////////////////////////////////////////////////////////////
			// Sequence is done! The dialog is closed on the UI thread, after any dialog still
			// waiting to be shown there.
			Asura.getMainActivity().runOnUiThread( 
					new Runnable()
					{
						public void run()
						{
							closeCurrentDialog();
						}
					} );
			// Runs right after the close is posted, without waiting for it. isSequenceActive can
			// therefore turn false while the last dialog is still on screen.
			onSequenceFinished();
		}
	}
	
	//////////////////////////////////////////////////////////////////////////
	// External Calls
	//////////////////////////////////////////////////////////////////////////
	public static void setDefaultMinimumDuration( int iMinimumDuration )
	{
		// Read each time a screen starts, so a change also affects later screens of a sequence
		// that is already running.
		s_liDefaultMinimumDuration = iMinimumDuration;
	}
	
	/**
	 * Durations are in milliseconds, and -1 selects the defaults described above. A screen whose
	 * image resource does not resolve (0) is silently dropped.
	 */
	public static void addToSequence(
			String xImageName,
			int iInputDisabledDuration,
			int iDisplayDuration,
			int iTextID,
			int iTextColour,
			boolean bDisplaySpinner )
	{

		/////////////////////////////////////////////////////////////////////////
		// Grab the image ID
		final int iImageID = AsuraConfig.getResource( AsuraConfig.RTYPE_DRAWABLE, xImageName );
		
		/////////////////////////////////////////////////////////////////////////
		// Only add this if we are sure of validity
		if( iImageID > 0 )		 
		{
			s_xScreenList.add(
					new ScreenInfo( 
							iImageID, 
							iInputDisabledDuration, 
							iDisplayDuration, 
							iTextID, 
							iTextColour,
							bDisplaySpinner ) );
		}
	}
	
	public static void addToSequence(
			String xImageName,
			int iInputDisabledDuration,
			int iDisplayDuration,
			int iTextID,
			boolean bDisplaySpinner )
	{
		/////////////////////////////////////////////////////////////////////////
		// Grab the image ID
		final int iImageID = AsuraConfig.getResource( AsuraConfig.RTYPE_DRAWABLE, xImageName );
		
		/////////////////////////////////////////////////////////////////////////
		// Only add this if we are sure of validity
		if( iImageID > 0 )		 
		{
			// Same as the overload above, except the text colour is always black.
			s_xScreenList.add(
					new ScreenInfo( 
							iImageID, 
							iInputDisabledDuration, 
							iDisplayDuration, 
							iTextID, 
							Color.BLACK,
							bDisplaySpinner ) );
		}
	}	
	
	public static void clearSequence()
	{
		// Asks any running sequence to stop, then empties the list, so screens must be added again
		// before the next startSequence.
		if( isSequenceActive() )
			endSequence();
		s_xScreenList.clear();
	}
	
	public static boolean canSequenceBeEnded()
	{
		// With no sequence running there is nothing to wait for, so it reports true.
		return ( s_xSequence != null ) ? ( s_xSequence.canBeEnded() ) : ( true );
	}
		
	public static void startSequence()
	{
		/////////////////////////////////////////////////////////////////////////
		// If there is already a sequence active, kill it!
		if( isSequenceActive() )
		{
			// The wait loop spins until the old thread sees m_bForceEnd, which it checks after
			// each poll of at most 100 ms, and clears s_xSequence in onSequenceFinished.
			endSequence();
			while( isSequenceActive() ) {};
		}
				
		// A fresh DisplaySequence starts with its flags cleared, so the previous sequence's
		// canBeEnded state does not carry over.
		s_xSequence = new DisplaySequence();
		s_xDisplayThread = new Thread( s_xSequence );
		s_xDisplayThread.start();
	}
	
	public static boolean isSequenceActive()
	{
		return ( s_xSequence != null );
	}
	
	public static void endSequence()
	{
		// Only sets the flag. The display thread stops after its current sleep and posts the
		// dialog close itself.
		if( s_xSequence != null )
			s_xSequence.forceEnd();
	}
}
