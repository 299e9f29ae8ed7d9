/*
 * Hosts the native renderer in an OpenGL ES 2.0 GLSurfaceView and picks its EGL config and
 * context. init wires a context factory, a config chooser and a renderer; the renderer forwards
 * surface creation, size changes and each frame to AsuraLib, and finishes the main activity once
 * AsuraLib.step returns false. ConfigChooser asks EGL for every config meeting the requested
 * sizes, then ranks them by exact RGB match, depth and alpha. Before Honeycomb the view is hidden
 * on pause instead of pausing the GL thread, and regaining focus makes it visible again.
 */
package com.velsatia.asura;

import android.content.Context;
import android.graphics.PixelFormat;
import android.opengl.GLSurfaceView;
import android.opengl.GLUtils;
import android.os.Build;
import android.view.View;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.opengles.GL10;

public class AsuraView extends GLSurfaceView
{
	private static final boolean bDEBUG = false;
	
	/**
	 * Opaque surface with a 16-bit depth buffer and no stencil.
	 */
	public AsuraView( Context xContext )
	{
		this( xContext, false, 16, 0 );
	}

	public AsuraView( Context xContext, boolean bTranslucent, int iDepth, int iStencil ) 
	{
		super( xContext );
		
		init( bTranslucent, iDepth, iStencil );
	}
	
	/**
	 * eglGetError returns and clears one error per call, so the loop logs every pending error
	 * until EGL_SUCCESS, leaving none behind for later checks.
	 */
	private static void checkEglError( String prompt, EGL10 egl )
	{
		int error;
		while ( ( error = egl.eglGetError( ) ) != EGL10.EGL_SUCCESS ) 
		{
			Asura.OutputToDebugger.error( String.format( "%s: EGL error: 0x%x", prompt, error ) );
		}
	}

	/**
	 * The context factory and config chooser are set before setRenderer because GLSurfaceView
	 * rejects them once a renderer exists.
	 */
	private void init( boolean translucent, int depth, int stencil )
	{
		if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB )
		{
			// Keeps the EGL context across pauses where the platform supports it, so GL resources
			// need not be rebuilt on resume.
			setPreserveEGLContextOnPause( true );
		}
		
		if ( translucent )
		{
	        this.getHolder( ).setFormat( PixelFormat.TRANSLUCENT );
		}

		setEGLContextFactory( new ContextFactory( ) );

		// A translucent surface needs 8 alpha bits; an opaque one asks for none.
		int alpha = translucent ? 8 : 0;
		
		setEGLConfigChooser( new ConfigChooser( 8, 8, 8, alpha, depth, stencil ) );

		setRenderer( new Renderer( ) );
	}
	
	/**
	 * Undoes the pre-Honeycomb onPause, which hides the view with GONE instead of pausing
	 * rendering.
	 */
	public void onFocusChanged (boolean bHasFocus)
	{
		if ( bHasFocus )
		{
			if ( getVisibility( ) == View.GONE )
			{
				setVisibility( View.VISIBLE );				
			}
		}
	}
	
	@Override
    public void onPause( ) 
    {
    	if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB )
		{
			super.onPause( );
		}
		else
		{
			setVisibility( View.GONE );			
		}
    }

	@Override
    public void onResume( ) 
    {
    	// Only Honeycomb and later paused the GL thread in onPause, so only they resume it here.
    	if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB )
		{
			super.onResume( );
		}
    }
	
	private static class Renderer implements GLSurfaceView.Renderer
	{
		@Override
		public void onDrawFrame( GL10 xGL )
		{
			// A false return from step ends the app by finishing the main activity.
			boolean bQuit = !AsuraLib.step( );

			if ( bQuit )
			{
				Asura.getMainActivity( ).finish( );
			}
		}

		@Override
		public void onSurfaceChanged( GL10 xGL, int iWidth, int iHeight ) 
		{
			// Called on each size change, so the viewport and the native init always get the
			// current surface size.
			xGL.glViewport( 0, 0, iWidth, iHeight );

			AsuraLib.init( iWidth, iHeight );
		}

		@Override
		public void onSurfaceCreated( GL10 xGL, EGLConfig xGLConfig ) 
		{
			AsuraLib.onSurfaceCreated( );
		}
	}
	
	private static class ConfigChooser implements GLSurfaceView.EGLConfigChooser
	{
		/**
		 * Scratch buffer reused by findConfigAttrib for each attribute query.
		 */
		private int[ ] m_aiValues = new int[ 1 ];
		/**
		 * EGL renderable-type bit selecting OpenGL ES 2.0 configs.
		 */
		private static int EGL_OPENGL_ES2_BIT = 4;

		protected int m_iRedSize;
		protected int m_iGreenSize;
		protected int m_iBlueSize;
		protected int m_iAlphaSize;
		protected int m_iDepthSize;
		protected int m_iStencilSize;

		public ConfigChooser( int iRed, int iGreen, int iBlue, int iAlpha, int iDepth, int iStencil )
		{
			m_iRedSize = iRed;
			m_iGreenSize = iGreen;
			m_iBlueSize = iBlue;
			m_iAlphaSize = iAlpha;
			m_iDepthSize = iDepth;
			m_iStencilSize = iStencil;
		}

		/**
		 * Returns iDefaultValue when EGL cannot report the attribute for this config.
		 */
		private int findConfigAttrib( EGL10 xEGL, EGLDisplay xDisplay, EGLConfig xConfig, int iAttribute, int iDefaultValue )
		{
			if ( xEGL.eglGetConfigAttrib( xDisplay, xConfig, iAttribute, m_aiValues ) )
			{
				return m_aiValues[0];
			}
			return iDefaultValue;
		}

		private void printConfig( EGL10 xEGL, EGLDisplay xDisplay, EGLConfig xConfig )
		{
			// Parallel to asNames: entry i of each array names the same attribute, so both must
			// keep the same length and order.
			int[ ] aiAttributes = 
					{
							EGL10.EGL_BUFFER_SIZE,
							EGL10.EGL_ALPHA_SIZE,
							EGL10.EGL_BLUE_SIZE,
							EGL10.EGL_GREEN_SIZE,
							EGL10.EGL_RED_SIZE,
							EGL10.EGL_DEPTH_SIZE,
							EGL10.EGL_STENCIL_SIZE,
							EGL10.EGL_CONFIG_CAVEAT,
							EGL10.EGL_CONFIG_ID,
							EGL10.EGL_LEVEL,
							EGL10.EGL_MAX_PBUFFER_HEIGHT,
							EGL10.EGL_MAX_PBUFFER_PIXELS,
							EGL10.EGL_MAX_PBUFFER_WIDTH,
							EGL10.EGL_NATIVE_RENDERABLE,
							EGL10.EGL_NATIVE_VISUAL_ID,
							EGL10.EGL_NATIVE_VISUAL_TYPE,
							0x3030, // EGL_PRESERVED_RESOURCES
							EGL10.EGL_SAMPLES,
							EGL10.EGL_SAMPLE_BUFFERS,
							EGL10.EGL_SURFACE_TYPE,
							EGL10.EGL_TRANSPARENT_TYPE,
							EGL10.EGL_TRANSPARENT_RED_VALUE,
							EGL10.EGL_TRANSPARENT_GREEN_VALUE,
							EGL10.EGL_TRANSPARENT_BLUE_VALUE,
							0x3039, // EGL_BIND_TO_TEXTURE_RGB
							0x303A, // EGL_BIND_TO_TEXTURE_RGBA
							0x303B, // EGL_MIN_SWAP_INTERVAL
							0x303C, // EGL_MAX_SWAP_INTERVAL
							EGL10.EGL_LUMINANCE_SIZE,
							EGL10.EGL_ALPHA_MASK_SIZE,
							EGL10.EGL_COLOR_BUFFER_TYPE,
							EGL10.EGL_RENDERABLE_TYPE,
							0x3042 // EGL_CONFORMANT
					};
			String[ ] asNames = 
					{
							"EGL_BUFFER_SIZE",
							"EGL_ALPHA_SIZE",
							"EGL_BLUE_SIZE",
							"EGL_GREEN_SIZE",
							"EGL_RED_SIZE",
							"EGL_DEPTH_SIZE",
							"EGL_STENCIL_SIZE",
							"EGL_CONFIG_CAVEAT",
							"EGL_CONFIG_ID",
							"EGL_LEVEL",
							"EGL_MAX_PBUFFER_HEIGHT",
							"EGL_MAX_PBUFFER_PIXELS",
							"EGL_MAX_PBUFFER_WIDTH",
							"EGL_NATIVE_RENDERABLE",
							"EGL_NATIVE_VISUAL_ID",
							"EGL_NATIVE_VISUAL_TYPE",
							"EGL_PRESERVED_RESOURCES",
							"EGL_SAMPLES",
							"EGL_SAMPLE_BUFFERS",
							"EGL_SURFACE_TYPE",
							"EGL_TRANSPARENT_TYPE",
							"EGL_TRANSPARENT_RED_VALUE",
							"EGL_TRANSPARENT_GREEN_VALUE",
							"EGL_TRANSPARENT_BLUE_VALUE",
							"EGL_BIND_TO_TEXTURE_RGB",
							"EGL_BIND_TO_TEXTURE_RGBA",
							"EGL_MIN_SWAP_INTERVAL",
							"EGL_MAX_SWAP_INTERVAL",
							"EGL_LUMINANCE_SIZE",
							"EGL_ALPHA_MASK_SIZE",
							"EGL_COLOR_BUFFER_TYPE",
							"EGL_RENDERABLE_TYPE",
							"EGL_CONFORMANT"
					};
			
			int[ ] aiValue = new int[1];
			
			for ( int i = 0 ; i < aiAttributes.length ; ++i )
			{
				int iAttribute = aiAttributes[ i ];
				String sName = asNames[ i ];
				
				if ( xEGL.eglGetConfigAttrib( xDisplay, xConfig, iAttribute, aiValue ) )
				{
					Asura.OutputToDebugger.info( String.format( "  %s: %d\n", sName, aiValue[ 0 ] ) );
				}
				else
				{
					// Drain pending EGL errors
					while ( xEGL.eglGetError( ) != EGL10.EGL_SUCCESS );
				}
			}
		}

		private void printConfigs( EGL10 xEGL, EGLDisplay xDisplay, EGLConfig[ ] axConfigs )
		{
			int iNumConfigs = axConfigs.length;
			
			Asura.OutputToDebugger.info( String.format( "%d configurations", iNumConfigs ) );
			
			for ( int i = 0 ; i < iNumConfigs ; i++ ) 
			{
				Asura.OutputToDebugger.info( String.format( "Configuration %d:\n", i ) );
				printConfig( xEGL, xDisplay, axConfigs[ i ] );
			}
		}

		@Override
		public EGLConfig chooseConfig( EGL10 xEGL, EGLDisplay xDisplay )
		{
			// Sizes act as minimums for eglChooseConfig; CONFIG_CAVEAT NONE limits the list to
			// configs without caveats, and the last EGL_NONE ends the list.
			int[ ] aiConfigSpec = new int[ ]
							{
									EGL10.EGL_RED_SIZE, 
									m_iRedSize, 
									EGL10.EGL_GREEN_SIZE, 
									m_iGreenSize, 
									EGL10.EGL_BLUE_SIZE, 
									m_iBlueSize,
									EGL10.EGL_ALPHA_SIZE, 
									m_iAlphaSize, 
									EGL10.EGL_DEPTH_SIZE, 
									m_iDepthSize,
									EGL10.EGL_STENCIL_SIZE, 
									m_iStencilSize,
									EGL10.EGL_RENDERABLE_TYPE,
									EGL_OPENGL_ES2_BIT, 
									EGL10.EGL_CONFIG_CAVEAT, 
									EGL10.EGL_NONE, 
									EGL10.EGL_NONE
							};

			int[ ] num_config = new int[ 1 ];
			
			// First pass passes a null array only to count matches; the second pass fills an array
			// of exactly that size.
			xEGL.eglChooseConfig( xDisplay, aiConfigSpec, null, 0, num_config );

			int numConfigs = num_config[ 0 ];

			if ( numConfigs <= 0 )
			{
				throw new IllegalArgumentException( "No configs match configSpec" );
			}

			EGLConfig[ ] axConfigs = new EGLConfig[ numConfigs ];
			
			xEGL.eglChooseConfig( xDisplay, aiConfigSpec, axConfigs, numConfigs,
					num_config );

			return chooseConfig( xEGL, xDisplay, axConfigs );
		}

		/**
		 * Ranks configs by exact RGB match first, then larger depth, then exact alpha; the first
		 * of equal candidates wins. Example for 8/8/8, alpha 0, depth 16: A 8/8/8/8 depth 24 is
		 * taken (RGB match beats the start state); B 5/6/5/0 depth 24 is skipped because it lacks
		 * the RGB match; C 8/8/8/0 depth 16 is skipped because depth 16 is less than 24. A wins
		 * even though its alpha differs.
		 */
		public EGLConfig chooseConfig( EGL10 xEGL, EGLDisplay xDisplay, EGLConfig[ ] axConfigs )
		{
			// Fallback if no config beats the initial state; the caller guarantees at least one
			// entry.
			EGLConfig xBest = axConfigs[ 0 ];
			
			// Starting at -1 lets any config's depth, including 0, beat the initial state.
			int iBestDepth = -1;
			boolean bBestRGBMatch = false;
			boolean bBestAlphaMatch = false;

			for ( EGLConfig xConfig : axConfigs )
			{
				int iRed = findConfigAttrib( xEGL, xDisplay, xConfig, EGL10.EGL_RED_SIZE, 0 );
				int iGreen = findConfigAttrib( xEGL, xDisplay, xConfig, EGL10.EGL_GREEN_SIZE, 0 );
				int iBlue = findConfigAttrib( xEGL, xDisplay, xConfig, EGL10.EGL_BLUE_SIZE, 0 );
				int iAlpha = findConfigAttrib( xEGL, xDisplay, xConfig, EGL10.EGL_ALPHA_SIZE, 0 );
				int iDepth = findConfigAttrib( xEGL, xDisplay, xConfig, EGL10.EGL_DEPTH_SIZE, 0 );

				boolean bRGBMatch = ( iRed == m_iRedSize && iGreen == m_iGreenSize && iBlue == m_iBlueSize );
				
				boolean bAlphaMatch = ( iAlpha == m_iAlphaSize );

				if ( ( bRGBMatch && !bBestRGBMatch ) 
						|| ( bRGBMatch == bBestRGBMatch && iDepth > iBestDepth )
						|| ( bRGBMatch == bBestRGBMatch && iDepth == iBestDepth && bAlphaMatch && !bBestAlphaMatch ) )
				{
					iBestDepth = iDepth;
					bBestRGBMatch = bRGBMatch;
					bBestAlphaMatch = bAlphaMatch;
					xBest = xConfig;
				}
			}
			
			return xBest;
		}
	}
	
	private static class ContextFactory implements GLSurfaceView.EGLContextFactory
	{
		private static int EGL_CONTEXT_CLIENT_VERSION = 0x3098;
		
		@Override
		public EGLContext createContext( EGL10 egl, EGLDisplay display, EGLConfig eglConfig )
		{
			// Clears stale errors first so the check after eglCreateContext reports only errors
			// from that call.
			checkEglError( "Before eglCreateContext", egl );
			// Requests client version 2 to match the ES2 bit required by ConfigChooser.
			int[ ] aiAttribList = new int[ ] { EGL_CONTEXT_CLIENT_VERSION, 2, EGL10.EGL_NONE };
			EGLContext xContext = egl.eglCreateContext( display, eglConfig, EGL10.EGL_NO_CONTEXT, aiAttribList );
			checkEglError( "After eglCreateContext", egl );
			return xContext;
		}

		@Override
		public void destroyContext( EGL10 egl, EGLDisplay display, EGLContext context )
		{
			Asura.OutputToDebugger.info( "Destroying OpenGL ES 2.0 context" );

			if ( !egl.eglDestroyContext( display, context ) )
			{
				Asura.OutputToDebugger.error( "eglDestroyContext failed: " + GLUtils.getEGLErrorString( egl.eglGetError( ) ) );
			}

			// Runs even when eglDestroyContext fails, so the native side always learns the surface
			// is gone.
			AsuraLib.onSurfaceDestroyed( );
		}
	}
}
