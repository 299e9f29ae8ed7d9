package com.velsatia.asura.googleplay.gameservices.util;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Player;
import com.velsatia.asura.Asura;

/**
 * Stand-in for GameHelper, Google's published Play Games sign-in helper, which no registry serves:
 * a plain sign-in service on which one local player signs in to the stand-in game server. The
 * listener hears each sign-in attempt on the main thread, later, as from the real service.
 */
public class GameHelper
{
	public interface GameHelperListener
	{
		void onSignInFailed();

		void onSignInSucceeded();
	}

	/**
	 * Why the last sign-in attempt failed.
	 */
	public static class SignInFailureReason
	{
		private final String m_xReason;

		SignInFailureReason( String xReason )
		{
			m_xReason = xReason;
		}

		@Override
		public String toString()
		{
			return "SignInFailureReason(" + m_xReason + ")";
		}
	}

	private final GoogleApiClient m_xApiClient = new GoogleApiClient( new Player( "local_player", "Local Player" ) );
	private final Handler m_xMainHandler = new Handler( Looper.getMainLooper() );
	private GameHelperListener m_xListener = null;
	private SignInFailureReason m_xSignInError = null;
	private boolean m_bConnectOnStart = true;
	private boolean m_bDebugLog = false;

	/**
	 * iClients: the Play services clients wanted; the stand-in serves the games client alone.
	 */
	public GameHelper( Activity xActivity, int iClients )
	{
	}

	public void setup( GameHelperListener xListener )
	{
		m_xListener = xListener;
	}

	public void enableDebugLog( boolean bEnabled )
	{
		m_bDebugLog = bEnabled;
	}

	public void setConnectOnStart( boolean bConnectOnStart )
	{
		m_bConnectOnStart = bConnectOnStart;
	}

	/**
	 * Signs in when connect-on-start is set; otherwise reports the player not signed in.
	 */
	public void onStart( Activity xActivity )
	{
		if( m_bConnectOnStart )
		{
			signIn();
		}
		else
		{
			debugLog( "onStart: connect on start is off" );
			final SignInFailureReason xReason = new SignInFailureReason( "not signed in, connect on start is off" );
			m_xMainHandler.post( new Runnable()
			{
				public void run()
				{
					m_xSignInError = xReason;
					m_xListener.onSignInFailed();
				}
			} );
		}
	}

	public void onStop()
	{
		debugLog( "onStop: disconnecting" );
		m_xApiClient.disconnect();
	}

	public boolean isSignedIn()
	{
		return m_xApiClient.isConnected();
	}

	public GoogleApiClient getApiClient()
	{
		return m_xApiClient;
	}

	public SignInFailureReason getSignInError()
	{
		return m_xSignInError;
	}

	public void beginUserInitiatedSignIn()
	{
		signIn();
	}

	public void signOut()
	{
		debugLog( "signOut" );
		m_xApiClient.disconnect();
	}

	/**
	 * The stand-in signs in without starting any activity, so no result is its own.
	 */
	public void onActivityResult( int iRequestCode, int iResultCode, Intent xData )
	{
		debugLog( "onActivityResult(" + iRequestCode + ", " + iResultCode + "): no sign-in activity pending" );
	}

	private void signIn()
	{
		debugLog( "signing in the local player" );
		m_xMainHandler.post( new Runnable()
		{
			public void run()
			{
				m_xApiClient.connect();
				m_xSignInError = null;
				m_xListener.onSignInSucceeded();
			}
		} );
	}

	private void debugLog( String xMessage )
	{
		if( m_bDebugLog )
		{
			Asura.OutputToDebugger.info( "GameHelper: " + xMessage );
		}
	}
}
