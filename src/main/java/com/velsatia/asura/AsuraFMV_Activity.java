/*
 * Plays one video asset full screen in its own activity and closes when the video ends, when
 * starting it fails, or when the user skips it. onCreate reads the asset path, looping flag and
 * skip delay from the intent extras, and surfaceCreated builds and prepares a MediaPlayer for that
 * asset. playVideo is called from onPrepared, onVideoSizeChanged and onWindowFocusChanged, and it
 * starts playback only once all three of their flags are set. onPause saves the playback position
 * and releases the player; a later surfaceCreated builds a new player, and playVideo seeks back to
 * the saved position.
 */
package com.velsatia.asura;

import android.app.Activity;
import android.content.res.AssetFileDescriptor;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnBufferingUpdateListener;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnInfoListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.media.MediaPlayer.OnVideoSizeChangedListener;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 * The activity registers itself for every player and surface callback, so all of them share the
 * fields below.
 */
public class AsuraFMV_Activity 
	extends Activity 
//	@formatter:off
	implements
		OnBufferingUpdateListener,
		OnCompletionListener,
		OnErrorListener,
		OnInfoListener,
		OnPreparedListener,
		OnVideoSizeChangedListener,
		SurfaceHolder.Callback 
//	@formatter:on	
{
	//	currently valid intent parameters:
	//		boolean, VIDEO_LOOPING
	//		float,	 TIME_BEFORE_SKIP
	//		String,	 VIDEO_FILE_PATH
	public static final String szVIDEO_DISABLE_SKIP_TIME 	= "TIME_BEFORE_SKIP";
	public static final String szVIDEO_FILE_PATH 			= "VIDEO_FILE_PATH";
	public static final String szVIDEO_LOOPING 				= "VIDEO_LOOPING";

	private int				m_iVideoWidth = 0;
	private int				m_iVideoHeight = 0;
	private MediaPlayer 	m_xMediaPlayer = null;
	private SurfaceView		m_xView = null;
	private SurfaceHolder 	m_xViewHolder = null;	
	private String			m_szPath = "";
	
	private boolean 		m_bIsLooping = false;
	/**
	 * The default applies only when the intent has no extras; otherwise onCreate overwrites it
	 * from TIME_BEFORE_SKIP.
	 */
	private long			m_liTimeBeforeSkip 	= 1000;	//	1 second (expressed in ms)
	/**
	 * Holds the uptime at which start() was last called, or 0 before any start, so stopFMV
	 * measures elapsed time against it.
	 */
	long					m_liPlaybackStartTime = 0;
	private boolean 		m_bIsSizeSet = false;
	private boolean 		m_bIsReadyForPlayback = false; 
	private boolean 		m_bHasFocus = false;
	/**
	 * Playback position in milliseconds; initialise does not reset it, so it survives shutdown and
	 * lets playVideo resume where playback stopped.
	 */
	private int 			m_iPosition = 0;
	
    /**
     * Clears the size and the three start flags but leaves the path, looping flag and saved
     * position alone.
     */
    private void initialise()
    {
		m_iVideoWidth  = 0;
		m_iVideoHeight = 0;
		m_bIsReadyForPlayback= false;
		m_bIsSizeSet = false;
		m_bHasFocus = false;
	}
	
	private void playVideo()
	{
		// Playback starts only on the call where the last of the three conditions becomes true,
		// whichever callback that is.
		if(    m_bIsReadyForPlayback
			&& m_bIsSizeSet
			&& m_bHasFocus
		)
		{
			try
			{
				m_xViewHolder.setFixedSize(
					  m_iVideoWidth
					, m_iVideoHeight
				);
				
				m_xMediaPlayer.start();
				
				// The start time is taken right after start(), so the skip delay counts from the
				// actual start of playback.
				m_liPlaybackStartTime = SystemClock.uptimeMillis();
				
				// On a first run the position is 0; after a pause it is the value saved by
				// storePosition.
				m_xMediaPlayer.seekTo(m_iPosition);
			}
			catch( Exception e )
			{
				Asura.OutputToDebugger.error( "Failed to start Video Playback: " + e.getMessage(), e );
				quitActivity();
			}
		}
	}
	
	private void quitActivity()
	{
		finish();
	}

	private void shutdown()
	{
		if ( m_xMediaPlayer != null )
		{
			m_xMediaPlayer.release();
			m_xMediaPlayer = null;
		}
		
		// Resetting the flags makes the next player wait again for prepare, size and focus before
		// it starts.
		initialise();
	}
	
	private void stopFMV()
	{
		long liCurrentTime = SystemClock.uptimeMillis();
		long liPlayTime = liCurrentTime - m_liPlaybackStartTime;
		
		// Skipping needs strictly more time than the delay: with a 1000 ms delay, a touch at 600
		// ms is ignored and a touch at 1200 ms closes the activity.
		if (liPlayTime > m_liTimeBeforeSkip)
		{
			quitActivity();
		}
		
	}
	
	@Override
	public void onBackPressed()
	{
		// Back is routed through the skip delay instead of the default behaviour, so an early
		// press does nothing.
		stopFMV();
	}

	@Override
	public void onBufferingUpdate(MediaPlayer xMPlayer, int iPercentComplete )
	{
	}

	@Override
	public void onCompletion(MediaPlayer xMPlayer)
	{
		// With looping on, the player was set to repeat, so the activity stays open.
		if(!m_bIsLooping)
			quitActivity();
	}
	
	@Override
	public void onConfigurationChanged(Configuration xNewConfig)
	{
		super.onConfigurationChanged(xNewConfig);
	}
	
	@Override
	public void onCreate(Bundle xSavedState)
	{
		super.onCreate(xSavedState);
		
		setContentView(AsuraConfig.getResource(AsuraConfig.RTYPE_LAYOUT, "fmv_player"));
		
		m_xView = (SurfaceView)findViewById(AsuraConfig.getResource(AsuraConfig.RTYPE_ID, "surface"));
		m_xViewHolder = m_xView.getHolder();
		m_xViewHolder.addCallback(this);
		
		m_xViewHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		
		m_xViewHolder.setKeepScreenOn(true);
		
		// surfaceCreated builds no player while the path is null, which is the case when the
		// intent has no extras.
		m_szPath = null;
		
		Bundle  xData = getIntent().getExtras();
		if(xData != null)
		{
			m_szPath = xData.getString(szVIDEO_FILE_PATH);
			assert(m_szPath != null) : "Could not find path for video file to play";	
			
			m_bIsLooping = xData.getBoolean(szVIDEO_LOOPING, false);
			// Seconds are converted to milliseconds with truncation, for example 2.5f gives 2500.
			// A missing key gives 0, so any positive play time allows a skip.
			m_liTimeBeforeSkip = (long)(xData.getFloat(szVIDEO_DISABLE_SKIP_TIME, 0.0f) * 1000);
		}
	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		
		shutdown();
	}
	
	
	@Override
	public boolean onError( MediaPlayer xMPlayer, int iWhat, int iExtra)
	{
		// message meanings: 
		//      MEDIA_ERROR_SERVER_DIED 100
		//		MEDIA_ERROR_UNKNOWN		1
		//		MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK 	200
		switch(iWhat)
		{
		case MediaPlayer.MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK:
			{
				Asura.OutputToDebugger.error( "The video is streamed and its container is not valid for progressive playback.");
				break;
			}
		case MediaPlayer.MEDIA_ERROR_UNKNOWN:
			{
				Asura.OutputToDebugger.error( "Helpful unspecified media player error!");
				break;
			}
		case 3:
			{
				//	code 3 is silently ignored
				break;
			}

		case MediaPlayer.MEDIA_ERROR_SERVER_DIED:
			{
				Asura.OutputToDebugger.error( "Media server died! ");
				break;
			}
			
		default:
			{
				Asura.OutputToDebugger.error( "Unhandled Error Code: " + iWhat);
				break;
			}
		}
		// Returning true marks the error as handled, so MediaPlayer does not follow it with
		// onCompletion and the activity stays open.
		return true;	// error handled
	}
	
	@Override
	public boolean onInfo(MediaPlayer xMPlayer, int iWhat, int iExtra)
	{
		//	message meanings
		//		MEDIA_INFO_UNKNOWN 						1
		//		MEDIA_INFO_BUFFERING_START 				701
		//		MEDIA_INFO_BUFFERING_END 				702
		//		MEDIA_INFO_METADATA_UPDATE 				802
		//		MEDIA_INFO_VIDEO_TRACK_LAGGING 			700
		//		MEDIA_INFO_NOT_SEEKABLE 				801	
		
		switch(iWhat)
		{
		case MediaPlayer.MEDIA_INFO_BAD_INTERLEAVING:
			{
				Asura.OutputToDebugger.info("The media has been improperly interleaved or not interleaved at all.");
				break;
			}
		case MediaPlayer.MEDIA_INFO_NOT_SEEKABLE:
			{
				Asura.OutputToDebugger.info("The media cannot be seeked (e.g live stream)");
				break;
			}
		case MediaPlayer.MEDIA_INFO_METADATA_UPDATE:
			{
				Asura.OutputToDebugger.info("A new set of metadata is available.");
				break;
			}
		case MediaPlayer.MEDIA_INFO_VIDEO_TRACK_LAGGING:
			{
				Asura.OutputToDebugger.info("The video is too complex for the decoder: it can't decode frames fast enough.");
				break;
			}
			
		case MediaPlayer.MEDIA_INFO_UNKNOWN:
			{
				Asura.OutputToDebugger.info("Helpful unspecified media player info!");
				break;
			}		
		
		default:
			{
				Asura.OutputToDebugger.info( "Unhandled Info Code: " + iWhat);
				break;
			}
		}
		
		return true;	//	'info' message has been handled
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		
		// The position must be read before shutdown releases the player and sets the field to
		// null.
		storePosition(m_xMediaPlayer);
		
		shutdown();
	}
	
	@Override
	public void onPrepared(MediaPlayer xMediaPlayer)
	{
		m_bIsReadyForPlayback = true;
		
		playVideo();
	}

	@Override 
	public boolean onTouchEvent(MotionEvent xEvent)
	{
		// Masking removes the pointer index, so a second finger going down matches
		// ACTION_POINTER_DOWN.
		final int iAction = (xEvent.getAction() & MotionEvent.ACTION_MASK);
		
		switch(iAction)
		{
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_POINTER_DOWN:
			{
				stopFMV();
				break;				
			}
		
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_POINTER_UP:
		default:
			{
				//	no action
				break;
			}
		}
		
		//	all input events are consumed
		return true;
	}
	
	@Override
	public void onVideoSizeChanged( MediaPlayer xMPlayer, int iWidth, int iHeight)
	{
		if((iWidth != 0) && (iHeight != 0))
		{
			m_bIsSizeSet = true;
	
			Rect xRect = m_xViewHolder.getSurfaceFrame();
			// The surface width is kept and the height follows the video's aspect ratio. For
			// example, a 1280-wide frame and a 640x360 video give a factor of 0.5625 and a height
			// of 720.
			m_iVideoWidth = xRect.right;
			
			float fHeightFactor = ((float)iHeight/ iWidth);
			m_iVideoHeight = (int)(xRect.right * fHeightFactor);
			
			playVideo();
		}
		else
		{
			// A zero dimension leaves the size flag unset, so playback does not start from this
			// callback.
			Asura.OutputToDebugger.error( "invalid video width(" + iWidth + ") or height(" + iHeight + ")");
		}
	}
	
	@Override
	public void onWindowFocusChanged(boolean bHasFocus)
	{
		// Losing focus does not clear the flag; only initialise does.
		if(bHasFocus)
		{
			m_bHasFocus = true;

			playVideo();	
		}
	}   	
    
	public void storePosition(MediaPlayer xMediaPlayer)
	{
		if (xMediaPlayer != null)
		{
			// Stores the position in milliseconds. A null player leaves the previous value in
			// place.
			m_iPosition = xMediaPlayer.getCurrentPosition();
		}
	}
	
	@Override 
	public void surfaceChanged(SurfaceHolder xSurfaceHolder, int iFormat, int iWidth, int iHeight)
	{
	}
	
	@Override
	public void surfaceCreated(SurfaceHolder xSurfaceHolder)
	{
		// A new surface starts from cleared flags, so the fresh player must pass all three checks
		// again.
		initialise();
	
		if(m_szPath != null)
		{
			try
			{
				m_xMediaPlayer = new MediaPlayer();

				AssetFileDescriptor xFileDescriptor = Asura.getAssetDescriptor(m_szPath);
				// Passing the descriptor's offset and length lets the player read the video from
				// inside a larger asset file. The descriptor is closed once the data source is
				// set.
				m_xMediaPlayer.setDataSource(xFileDescriptor.getFileDescriptor(), xFileDescriptor.getStartOffset(), xFileDescriptor.getLength());
				xFileDescriptor.close();

				m_xMediaPlayer.setDisplay(m_xViewHolder);
	
				m_xMediaPlayer.setLooping(m_bIsLooping);
	
				m_xMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);				
	
				m_xMediaPlayer.setScreenOnWhilePlaying(true);		
				
				// prepare() blocks until the player is ready; the listeners below are attached
				// only after it returns.
				m_xMediaPlayer.prepare();				
				m_xMediaPlayer.setOnBufferingUpdateListener(this);
				m_xMediaPlayer.setOnCompletionListener(this);
				m_xMediaPlayer.setOnErrorListener(this);
				m_xMediaPlayer.setOnInfoListener(this);
				m_xMediaPlayer.setOnPreparedListener(this);
				m_xMediaPlayer.setOnVideoSizeChangedListener(this);				
			}
			catch( Exception e)
			{
				Asura.OutputToDebugger.error( "Error when creating new MediaPlayer object: " + e.getMessage(), e );
				
				// Any failure while building the player closes the activity instead of leaving a
				// blank screen.
				quitActivity();
			}
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder xSurfaceholder)
	{
	}

}
