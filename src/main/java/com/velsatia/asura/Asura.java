package com.velsatia.asura;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

import java.util.regex.Pattern;

/**
 * Static hub that every bridge calls: it holds the main activity and the application context, and
 * gives the platform services they share.
 */
public class Asura
{
	private static Activity s_xMainActivity = null;
	private static Context s_xAppContext = null;

	/**
	 * Separator of the engine's packed string arrays: items joined by '|'.
	 */
	static final String s_xMungeSeparator = "|";

	static void setMainActivity( Activity xActivity )
	{
		s_xMainActivity = xActivity;
		setAppContext( xActivity.getApplicationContext() );
	}

	/**
	 * Receivers run when the game is closed, with no main activity; they give the context here.
	 */
	static void setAppContext( Context xContext )
	{
		s_xAppContext = xContext;
	}

	public static Context getAppContext()
	{
		return s_xAppContext;
	}

	public static Activity getMainActivity()
	{
		return s_xMainActivity;
	}

	public static Resources getResources()
	{
		return s_xAppContext.getResources();
	}

	public static String getPackageName()
	{
		return s_xAppContext.getPackageName();
	}

	/**
	 * In bytes; logged once before the engine is loaded.
	 */
	public static long getAvailableMemory()
	{
		ActivityManager.MemoryInfo xInfo = new ActivityManager.MemoryInfo();
		((ActivityManager) s_xAppContext.getSystemService( Context.ACTIVITY_SERVICE )).getMemoryInfo( xInfo );
		OutputToDebugger.info( "Available memory: " + xInfo.availMem + " bytes" );
		return xInfo.availMem;
	}

	/**
	 * 0 when there is no connection, otherwise the ConnectivityManager type plus one (1 mobile,
	 * 2 Wi-Fi, ...).
	 */
	public static int getNetworkConnectionType()
	{
		ConnectivityManager xManager = (ConnectivityManager) s_xAppContext.getSystemService( Context.CONNECTIVITY_SERVICE );
		NetworkInfo xInfo = xManager.getActiveNetworkInfo();
		return ( xInfo != null && xInfo.isConnected() ) ? ( xInfo.getType() + 1 ) : 0;
	}

	/**
	 * Returns null when the asset cannot be opened.
	 */
	public static AssetFileDescriptor getAssetDescriptor( String xPath )
	{
		try
		{
			return s_xAppContext.getAssets().openFd( xPath );
		}
		catch( Exception e )
		{
			OutputToDebugger.error( "Failed to open asset " + xPath, e );
			return null;
		}
	}

	public static void displayAlertDialog( final Activity xActivity, final String xTitle, final String xMessage,
			final DialogInterface.OnCancelListener xCancelListener,
			final String xYesText, final DialogInterface.OnClickListener xYesListener,
			final String xNoText, final DialogInterface.OnClickListener xNoListener )
	{
		xActivity.runOnUiThread( new Runnable()
		{
			public void run()
			{
				new AlertDialog.Builder( xActivity )
					.setTitle( xTitle )
					.setMessage( xMessage )
					.setOnCancelListener( xCancelListener )
					.setPositiveButton( xYesText, xYesListener )
					.setNegativeButton( xNoText, xNoListener )
					.show();
			}
		} );
	}

	public static void displayToast( final String xMessage )
	{
		s_xMainActivity.runOnUiThread( new Runnable()
		{
			public void run()
			{
				Toast.makeText( s_xMainActivity, xMessage, Toast.LENGTH_LONG ).show();
			}
		} );
	}

	public static void openURL( String xURL )
	{
		s_xMainActivity.startActivity( new Intent( Intent.ACTION_VIEW, Uri.parse( xURL ) ) );
	}

	/**
	 * Unpacks the engine's packed string array; "" gives an empty array.
	 */
	public static String[] unpackMungedStringArray( String xPacked )
	{
		return xPacked.isEmpty() ? new String[0] : xPacked.split( Pattern.quote( s_xMungeSeparator ), -1 );
	}

	public static class OutputToDebugger
	{
		private static final String s_xTag = "Asura";

		public static void info( String xMessage )
		{
			Log.i( s_xTag, xMessage );
		}

		public static void warn( String xMessage )
		{
			Log.w( s_xTag, xMessage );
		}

		public static void error( String xMessage )
		{
			Log.e( s_xTag, xMessage );
		}

		public static void error( String xMessage, Throwable xThrowable )
		{
			Log.e( s_xTag, xMessage, xThrowable );
		}
	}
}
