/*
 * Checks the audio bridge the engine calls: buffers written from the array audioInit returns reach
 * the AudioTrack shadow, the buffer size is raised to the platform minimum in whole frames, and
 * the ringer mode and a wired headset decide whether sound counts as muted by the system.
 */
package com.velsatia.asura;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.AudioManager;

import java.io.ByteArrayOutputStream;

import org.junit.Test;
import org.robolectric.shadows.ShadowAudioTrack;

public class AsuraSDLTest extends AsuraHost
{
	@Test
	public void audioBuffersReachTheTrackFromTheEngineThread()
	{
		ByteArrayOutputStream xWritten = new ByteArrayOutputStream();
		// Collects every byte written to any AudioTrack, so the 2000-byte buffer and its first
		// byte 5 can be checked after audioQuit.
		ShadowAudioTrack.OnAudioDataWrittenListener xListener = ( xTrack, abData, xFormat ) -> xWritten.write( abData, 0, abData.length );
		ShadowAudioTrack.addAudioDataListener( xListener );
		byte[] abBuffer = (byte[]) AsuraSDL.audioInit( 8000, false, false, 2000 );
		abBuffer[ 0 ] = 5;
		AsuraSDL.audioWriteByteBuffer( abBuffer );
		AsuraSDL.audioPause( true );
		AsuraSDL.audioPause( false );
		AsuraSDL.audioQuit();
		ShadowAudioTrack.removeAudioDataListener( xListener );
		assertEquals( 2000, xWritten.size() );
		assertEquals( 5, xWritten.toByteArray()[ 0 ] );
		assertTrace( "engine: AsuraSDL.nativeRunAudioThread()" );
	}

	@Test
	public void bufferIsRaisedToThePlatformMinimumInWholeFrames()
	{
		ShadowAudioTrack.setMinBufferSize( 1030 );
		// Minimum 1030 bytes; with 16-bit stereo (a short[] of two channels) a frame takes 4
		// bytes, so 10 frames are raised to ceil(1030 / 4) = 258, giving 516 shorts.
		assertEquals( 2 * 258, ( (short[]) AsuraSDL.audioInit( 44100, true, true, 10 ) ).length );
		AsuraSDL.audioQuit();
		// With 8-bit stereo, 600 frames take 1200 bytes, already above the minimum, so the size
		// stays.
		assertEquals( 2 * 600, ( (byte[]) AsuraSDL.audioInit( 44100, false, true, 600 ) ).length );
		AsuraSDL.audioQuit();
	}

	@Test
	public void ringerMutesUnlessHeadphonesAreOn()
	{
		AudioManager xAudio = (AudioManager) m_xActivity.getSystemService( Context.AUDIO_SERVICE );
		xAudio.setRingerMode( AudioManager.RINGER_MODE_VIBRATE );
		assertTrue( AsuraSDL.isSoundMutedBySystem() );
		xAudio.setWiredHeadsetOn( true );
		assertFalse( AsuraSDL.isSoundMutedBySystem() );
		xAudio.setWiredHeadsetOn( false );
		xAudio.setRingerMode( AudioManager.RINGER_MODE_NORMAL );
		assertFalse( AsuraSDL.isSoundMutedBySystem() );
		shadowOf( xAudio ).setIsMusicActive( true );
		assertTrue( AsuraSDL.isExternalMusicPlaying() );
	}
}
