/*
 * Runs splash screen sequences with the real display thread against Robolectric's paused main
 * looper and shadow clock. Screens are queued with addToSequence and started with startSequence;
 * each one shows as a dialog, which the tests read through ShadowDialog while elapse and touch
 * drive the timing. Because the display thread works in real time, checks poll through waitUntil,
 * and the sequence state is static, so clearSequence after each test waits for it to stop.
 */
package com.velsatia.asura;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;

public class AsuraSplashScreenTest extends AsuraHost
{
	/** The display thread sleeps in real time and reads the host's clock: wait for it. */
	private static void waitUntil( BooleanSupplier xCondition ) throws InterruptedException
	{
		// Polls for up to 300 rounds of 10 ms, about 3 s, idling the main looper each round so
		// posted dialog work runs; the final assert fails the test if the condition never held.
		for( int i = 0; i < 300 && !xCondition.getAsBoolean(); ++i )
		{
			Thread.sleep( 10 );
			idle();
		}
		assertTrue( xCondition.getAsBoolean() );
	}

	/** Advances the clock and lets the display thread see it. */
	private static void elapse( long liMilliseconds ) throws InterruptedException
	{
		ShadowSystemClock.advanceBy( Duration.ofMillis( liMilliseconds ) );
		// 250 ms of real sleep gives the display thread time to wake and read the advanced clock
		// before posted work is run.
		Thread.sleep( 250 );
		idle();
	}

	private static Dialog shownDialog( Dialog xPrevious ) throws InterruptedException
	{
		// The dialog must be a new one and showing, so the previous screen's dialog is not taken
		// for the next.
		waitUntil( () -> ShadowDialog.getLatestDialog() != xPrevious && ShadowDialog.getLatestDialog().isShowing() );
		return ShadowDialog.getLatestDialog();
	}

	private static void touch( Dialog xDialog )
	{
		xDialog.onTouchEvent( MotionEvent.obtain( 0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 1, 1, 0 ) );
	}

	@After
	public void clearSequence() throws InterruptedException
	{
		AsuraSplashScreen.clearSequence();
		waitUntil( () -> !AsuraSplashScreen.isSequenceActive() );
	}

	@Test
	public void screensShowInTurnUntilTheSequenceIsEnded() throws InterruptedException
	{
		AsuraSplashScreen.addToSequence( "notification", 500, 5000, 5, Color.RED, true );
		AsuraSplashScreen.addToSequence( "notification", -1, -1, 0, false );
		AsuraSplashScreen.startSequence();
		Dialog xFirst = shownDialog( null );
		TextView xText = (TextView) xFirst.findViewById( R.id.splash_message );
		assertEquals( "text 0x0033155f/0x00000005", xText.getText().toString() );
		assertEquals( View.VISIBLE, xFirst.findViewById( R.id.splash_spinner ).getVisibility() );

		// At 300 ms a touch does not end the first screen; at 600 ms, past the 500 it was queued
		// with, a touch moves on to the second.
		elapse( 300 );
		touch( xFirst );
		elapse( 0 );
		assertTrue( xFirst.isShowing() );
		elapse( 300 );
		touch( xFirst );
		Dialog xSecond = shownDialog( xFirst );
		assertFalse( xFirst.isShowing() );
		assertEquals( View.INVISIBLE, xSecond.findViewById( R.id.splash_spinner ).getVisibility() );
		assertEquals( "", ( (TextView) xSecond.findViewById( R.id.splash_message ) ).getText().toString() );

		// A touch does not close the second screen even after 3000 ms, by which time the sequence
		// may be ended.
		assertFalse( AsuraSplashScreen.canSequenceBeEnded() );
		elapse( 3000 );
		touch( xSecond );
		elapse( 0 );
		assertTrue( xSecond.isShowing() );
		assertTrue( AsuraSplashScreen.canSequenceBeEnded() );
		AsuraSplashScreen.endSequence();
		waitUntil( () -> !AsuraSplashScreen.isSequenceActive() && !xSecond.isShowing() );
	}

	@Test
	public void displayDurationEndsAScreenAndARestartStaysActive() throws InterruptedException
	{
		AsuraSplashScreen.addToSequence( "notification", -1, 1000, 0, false );
		AsuraSplashScreen.startSequence();
		Dialog xFirst = shownDialog( null );
		// Starting again while the first dialog shows puts up a new dialog, and the sequence stays
		// active until the 1000 ms display time has passed.
		AsuraSplashScreen.startSequence();
		Dialog xRestarted = shownDialog( xFirst );
		elapse( 0 );
		assertTrue( AsuraSplashScreen.isSequenceActive() );
		elapse( 1000 );
		waitUntil( () -> !AsuraSplashScreen.isSequenceActive() && !xRestarted.isShowing() );
	}

	@Test
	public void aSequenceEndedBeforeItsDialogIsBuiltLeavesNoDialogUp() throws InterruptedException
	{
		AsuraSplashScreen.addToSequence( "notification", -1, -1, 0, false );
		idle();
		AsuraSplashScreen.startSequence();
		// The UI thread (the paused main looper) builds nothing until the sequence has ended.
		for( int i = 0; i < 300 && shadowOf( Looper.getMainLooper() ).isIdle(); ++i )
		{
			Thread.sleep( 10 );
		}
		// Ended after the display thread has posted work but before the looper runs it; the dialog
		// then built must not be left showing.
		AsuraSplashScreen.endSequence();
		for( int i = 0; i < 300 && AsuraSplashScreen.isSequenceActive(); ++i )
		{
			Thread.sleep( 10 );
		}
		idle();
		assertFalse( ShadowDialog.getLatestDialog().isShowing() );
	}

	@Test
	public void aScreenWhoseImageIsUnknownIsDropped() throws InterruptedException
	{
		AsuraSplashScreen.addToSequence( "no_such_image", -1, 1000, 0, false );
		AsuraSplashScreen.startSequence();
		waitUntil( () -> !AsuraSplashScreen.isSequenceActive() );
		// No dialog is ever built for an unknown image, and the sequence still ends.
		assertNull( ShadowDialog.getLatestDialog() );
	}
}
