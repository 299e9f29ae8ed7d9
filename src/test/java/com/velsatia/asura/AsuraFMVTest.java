/*
 * Drives the full-screen video activity through Robolectric's media player shadow and checks
 * playback, the skip delay and what completion does. Each test builds a launch intent with video,
 * opens the activity with play, then fires player events through the captured shadow and reads
 * whether the activity is finishing. The clock is moved with ShadowSystemClock to cross the skip
 * delay.
 */
package com.velsatia.asura;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Rect;
import android.view.SurfaceHolder;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSystemClock;

public class AsuraFMVTest extends AsuraHost
{
	/**
	 * Shadow of the player the activity created last, set by the create listener in play; a second
	 * play call replaces it, so later events go to the newest activity's player.
	 */
	private ShadowMediaPlayer m_xPlayer;

	/**
	 * Opens the video activity as the engine does, and gives it its surface: the host's surface
	 * holder has no frame, so the activity gets one that has.
	 */
	private AsuraFMV_Activity play( Intent xIntent ) throws Exception
	{
		// Gives every data source a 10000 ms duration and no preparation delay, so the shadow can
		// prepare whatever source the activity sets.
		ShadowMediaPlayer.setMediaInfoProvider( xSource -> new ShadowMediaPlayer.MediaInfo( 10000, 0 ) );
		ShadowMediaPlayer.setCreateListener( ( xPlayer, xShadow ) -> m_xPlayer = xShadow );
		ActivityController<AsuraFMV_Activity> xController = Robolectric.buildActivity( AsuraFMV_Activity.class, xIntent ).setup();
		AsuraFMV_Activity xVideo = xController.get();
		// getSurfaceFrame reports a 1920x1080 frame; every other method of the proxy returns null.
		SurfaceHolder xHolder = (SurfaceHolder) Proxy.newProxyInstance( SurfaceHolder.class.getClassLoader(), new Class<?>[] { SurfaceHolder.class },
			( xProxy, xMethod, axArgs ) -> xMethod.getName().equals( "getSurfaceFrame" ) ? new Rect( 0, 0, 1920, 1080 ) : null );
		Field xHolderField = AsuraFMV_Activity.class.getDeclaredField( "m_xViewHolder" );
		xHolderField.setAccessible( true );
		xHolderField.set( xVideo, xHolder );
		xVideo.surfaceCreated( xHolder );
		return xVideo;
	}

	private static Intent video( boolean bLooping )
	{
		return new Intent( Asura.getAppContext(), AsuraFMV_Activity.class )
			.putExtra( AsuraFMV_Activity.szVIDEO_FILE_PATH, "intro.mp4" )
			.putExtra( AsuraFMV_Activity.szVIDEO_LOOPING, bLooping );
	}

	@Test
	public void videoPlaysAndIsSkippedOnlyAfterTheDelay() throws Exception
	{
		// Skip delay of 2 s: the back press at 1.5 s is ignored, and the one at 2.5 s finishes the
		// activity.
		AsuraFMV_Activity xVideo = play( video( false ).putExtra( AsuraFMV_Activity.szVIDEO_DISABLE_SKIP_TIME, 2.0f ) );
		// Prepared, a 1280x720 size and window focus are fed in before the player is checked as
		// STARTED.
		m_xPlayer.invokePreparedListener();
		xVideo.onVideoSizeChanged( null, 1280, 720 );
		xVideo.onWindowFocusChanged( true );
		assertEquals( ShadowMediaPlayer.State.STARTED, m_xPlayer.getState() );

		ShadowSystemClock.advanceBy( Duration.ofMillis( 1500 ) );
		xVideo.onBackPressed();
		assertFalse( xVideo.isFinishing() );
		ShadowSystemClock.advanceBy( Duration.ofMillis( 1000 ) );
		xVideo.onBackPressed();
		assertTrue( xVideo.isFinishing() );
	}

	@Test
	public void loopingOutlivesCompletionAndNoDelayMeansSkipAtOnce() throws Exception
	{
		AsuraFMV_Activity xVideo = play( video( true ) );
		// With looping on, completion leaves the activity open, and with no skip delay given the
		// first back press finishes it.
		m_xPlayer.invokeCompletionListener();
		assertFalse( xVideo.isFinishing() );
		xVideo.onBackPressed();
		assertTrue( xVideo.isFinishing() );

		// A second, non-looping activity: its completion alone finishes it.
		xVideo = play( video( false ) );
		m_xPlayer.invokeCompletionListener();
		assertTrue( xVideo.isFinishing() );
	}
}
