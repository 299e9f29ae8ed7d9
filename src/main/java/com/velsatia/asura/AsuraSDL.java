package com.velsatia.asura;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

/**
 * Static Java side of the native audio output. It holds one AudioTrack, one writer thread and one
 * sample buffer at a time, and each call to audioInit replaces all three.
 */
public class AsuraSDL {
	private static Thread s_xAudioThread = null;
	private static boolean s_bHasAudioFocus = false;
	
	/* The Java AudioTrack class for audio playback */;
	private static AudioTrack s_xAudioTrack = null;	
	private static Object s_xBuffer = null;

	/**
	 * Returns the array that the caller fills and passes back to the write methods. It is short[]
	 * for 16-bit and byte[] for 8-bit, and its length counts samples, not frames.
	 */
	public static Object audioInit( int iSampleRate, boolean bIn16Bit, boolean bIsStereo, int iDesiredFrames ) {
		int iChannelConfig = bIsStereo ? AudioFormat.CHANNEL_CONFIGURATION_STEREO : AudioFormat.CHANNEL_CONFIGURATION_MONO;
		int iAudioFormat = bIn16Bit ? AudioFormat.ENCODING_PCM_16BIT : AudioFormat.ENCODING_PCM_8BIT;
		// Bytes per frame. For example, stereo 16-bit is 2 * 2 = 4 and mono 8-bit is 1.
		int iFrameSize = (bIsStereo ? 2 : 1) * (bIn16Bit ? 2 : 1);

		Asura.OutputToDebugger.info( "SDL audio: wanted " + (bIsStereo ? "stereo" : "mono") + " " + (bIn16Bit ? "16-bit" : "8-bit") + " " + (iSampleRate / 1000.0f) + "kHz, " + iDesiredFrames + " frames buffer" );

		// Rounds the platform minimum up to whole frames, so the request is only ever raised,
		// never lowered. For example, a minimum of 3530 bytes with 4-byte frames gives (3530 + 3)
		// / 4 = 883 frames.
		iDesiredFrames = Math.max( iDesiredFrames, (AudioTrack.getMinBufferSize( iSampleRate, iChannelConfig, iAudioFormat ) + iFrameSize -1 ) / iFrameSize );
		// The AudioTrack takes its buffer size in bytes, so frames are multiplied back by the
		// frame size.
		s_xAudioTrack = new AudioTrack( AudioManager.STREAM_MUSIC, iSampleRate, iChannelConfig, iAudioFormat, iDesiredFrames * iFrameSize, AudioTrack.MODE_STREAM );

		audioStartThread();

		Asura.OutputToDebugger.info( "SDL audio: got " + ((s_xAudioTrack.getChannelCount() >= 2) ? "stereo" : "mono") + " " + ((s_xAudioTrack.getAudioFormat() == AudioFormat.ENCODING_PCM_16BIT) ? "16-bit" : "8-bit") + " " + (s_xAudioTrack.getSampleRate() / 1000.0f) + "kHz, " + iDesiredFrames + " frames buffer" );

		if( bIn16Bit ) {
			// One slot per channel per frame. For example, 883 stereo frames need 1766 shorts.
			s_xBuffer = new short[iDesiredFrames * (bIsStereo ? 2 : 1)];
		} 
		else {
			s_xBuffer = new byte[iDesiredFrames * (bIsStereo ? 2 : 1)];
		}
		return s_xBuffer;
	}
	

	/** Native Methods */
	public static native void nativeRunAudioThread();
	
	/**
	 * Does nothing before audioInit or after audioQuit. Resuming calls play() only when the track
	 * is not already playing.
	 */
	public static void audioPause( boolean bPause ) {
	    if (s_xAudioTrack != null) {
	        if (bPause) {
	            s_xAudioTrack.pause();
	        } else {
	            if (s_xAudioTrack.getPlayState() != AudioTrack.PLAYSTATE_PLAYING) {
	                s_xAudioTrack.play();
	            }
	        }
	    }
	}

	/**
	 * The join has no timeout, so this blocks until the native loop returns. The track is stopped
	 * only after its writer thread has finished.
	 */
	public static void audioQuit() {
		if( s_xAudioThread != null ) {
			try {
				s_xAudioThread.join();
			}
			catch( Exception xE ) {
				Asura.OutputToDebugger.info( "Problem stopping audio thread: " + xE);
			}
			s_xAudioThread = null;
		}

		if( s_xAudioTrack != null ) {
			s_xAudioTrack.stop();
			s_xAudioTrack = null;
		}
	}
	
	
	public static void audioStartThread() {
		s_xAudioThread = new Thread( new Runnable() {
			public void run() {
				// Playback starts on the writer thread just before the native loop begins feeding
				// it.
				s_xAudioTrack.play();
				nativeRunAudioThread();
			}
		} );

		// I'd take REALTIME if I could get it!
		s_xAudioThread.setPriority( Thread.MAX_PRIORITY );
		s_xAudioThread.start();
	}

	/**
	 * A partial write advances the index and writes the rest. Zero means the track is full, so it
	 * waits 1 ms and retries. A negative result drops the rest of the buffer.
	 */
	public static void audioWriteByteBuffer( byte[] xBuffer ) {
		for( int iIndex = 0; iIndex < xBuffer.length; ) {
			int iResult = s_xAudioTrack.write( xBuffer, iIndex, xBuffer.length - iIndex );
			if( iResult > 0 ) {
				iIndex += iResult;
			}
			else if( iResult == 0 ) {
				try {
					Thread.sleep(1);
				} 
				catch(InterruptedException xE) {
					// Ignored; the write is retried
				}
			}
			else {
				Asura.OutputToDebugger.warn("SDL audio: error return from write(short)");
				return;
			}
		}
	}

	/**
	 * Same retry rules as the byte version. Here the counts are in shorts, not bytes.
	 */
	public static void audioWriteShortBuffer( short[] xBuffer ) {
		for( int iIndex = 0; iIndex < xBuffer.length; ) {
			int iResult = s_xAudioTrack.write( xBuffer, iIndex, xBuffer.length - iIndex );
			if( iResult > 0 ) {
				iIndex += iResult;
			}
			else if( iResult == 0 ) {
				try {
					Thread.sleep(1);
				} 
				catch(InterruptedException xE) {
					// Ignored; the write is retried
				}
			}
			else {
				Asura.OutputToDebugger.warn("SDL audio: error return from write(short)");
				return;
			}
		}
	}

    /**
     * Check the AudioManager class to see if music is playing.
     * The function name is confusing but it more or less says 
     * if there is audio currently playing throuh the audio stream.
     * 
     * If there is, then then we may not want the game to crank out 
     * sound effects, music etc.
     */
    public static boolean isExternalMusicPlaying() {
    	AudioManager xAudioManager = (AudioManager)Asura.getAppContext().getSystemService(Context.AUDIO_SERVICE);
    	return xAudioManager.isMusicActive();
    }
    
    /**
     * Logic to determine if device is muted or not.
     * If the device is on silent or vibrate we mute all audio,
     * unless headphones or bluetooth A2DP are in use.
     */
    public static boolean isSoundMutedBySystem() {
    	// Ringer modes not listed below leave this false.
    	boolean bMuted = false;
    	
		// Bail out if we have headphones or bluetooth A2DP is on
		AudioManager xAudioManager = (AudioManager)Asura.getAppContext().getSystemService(Context.AUDIO_SERVICE);
    	// With headphones or A2DP the ringer mode is not consulted at all.
    	if( xAudioManager.isWiredHeadsetOn() || xAudioManager.isBluetoothA2dpOn() ) {
    		return false;
    	}
    	
		// Use the big hammer to see what state the phone is in
    	switch ( xAudioManager.getRingerMode() ) {
    		case AudioManager.RINGER_MODE_NORMAL:
    			bMuted = false;
    			break;
    		case AudioManager.RINGER_MODE_SILENT:
    			bMuted = true;
    			break;
    		case AudioManager.RINGER_MODE_VIBRATE:
    			bMuted = true;
    			break;
    	}
    	
    	return bMuted;
    }
}
