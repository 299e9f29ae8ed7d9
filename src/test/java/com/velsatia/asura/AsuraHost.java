package com.velsatia.asura;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * Test helper: starts AsuraActivity as the program does, with the engine stand-in, and records
 * the engine's trace lines (printed through System.out) for the test to check.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AsuraHost
{
	protected ActivityController<AsuraActivity> m_xController;
	protected AsuraActivity m_xActivity;
	private PrintStream m_xOldOut;
	private ByteArrayOutputStream m_xTrace;

	@Before
	public void startActivity()
	{
		m_xOldOut = System.out;
		m_xTrace = new ByteArrayOutputStream();
		System.setOut( new PrintStream( m_xTrace, true ) );
		m_xController = Robolectric.buildActivity( AsuraActivity.class ).setup();
		m_xActivity = m_xController.get();
	}

	@After
	public void stopActivity()
	{
		if( !m_xActivity.isDestroyed() )
		{
			m_xController.pause().stop().destroy();
		}
		System.setOut( m_xOldOut );
		m_xOldOut.print( m_xTrace.toString() );
	}

	/** Runs what was posted to the main looper. */
	protected static void idle()
	{
		shadowOf( Looper.getMainLooper() ).idle();
	}

	/** The engine trace since the activity started, or since the last clearTrace. */
	protected String trace()
	{
		return m_xTrace.toString();
	}

	protected void clearTrace()
	{
		m_xOldOut.print( m_xTrace.toString() );
		m_xTrace.reset();
	}

	protected void assertTrace( String xExpected )
	{
		assertTrue( "engine trace lacks: " + xExpected + "\n" + trace(), trace().contains( xExpected ) );
	}
}
