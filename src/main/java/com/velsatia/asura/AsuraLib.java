/*
 * Declares the Java side of the native engine: lifecycle, input, sensor, path, localisation and
 * purchase calls all go into the library that loadSystemLibrary loads. That load must succeed
 * before any native method is called, or the call throws UnsatisfiedLinkError.
 * s_xMainActivityClass is a public reference to the activity class that can be replaced, and it
 * defaults to AsuraActivity.
 */
package com.velsatia.asura;

public class AsuraLib
{
	public static Class<?> s_xMainActivityClass = AsuraActivity.class;
	/**
	 * Set only after a successful load, so a failed attempt leaves it false and a later call tries
	 * again.
	 */
	private static boolean s_bIsSystemLibraryLoaded = false;
	
	public static native void init(int iNumCPUCores, int iNumCores);
	public static native void onCreate();
	public static native void onApplicationCreate();
	public static native void onLowBattery();
	
	public static native void onStart();
	public static native void onStop();
	public static native void onSurfaceCreated();
	public static native void onSurfaceDestroyed();
	public static native boolean onBackPressed();
	
	public static native void onRestart();
	public static native void onSaveInstanceState();
	public static native void onFocusGained();
	public static native void onFocusLost();
	public static native void onResume();
	public static native void onPause();
	public static native void onDestroy();
	
	public static native void setTouchInfo(int[] aiPointerIDs, float[] afPointerXs, float[] afPointerYs);
	public static native void setTextBuffer(String xText, int iCursorPosition);
	public static native boolean setAxis(int iID, float fValue);
	public static native boolean setKey(int iID, boolean bIsDown);
	
	public static native void setDeviceDownDirection(float fX, float fY, float fZ);
	public static native boolean step();
	public static native void setPaths(String xExternalPath, String xLocalPath, String xBootPath);
	public static native void setPathsForExpansionAPK( String xMainAPK, String xPatchAPK );
	public static native String getProjectName();
	public static native String getLocalisedString( int iTableHash, int iTextHash );
	public static native int getHashID( String xString );
	public static native boolean isDebugOutputEnabled();
	public static native boolean isSubmissionBuild();
	
	public static native void processActivityResult( int iRequestCode, int iResultCode );
	public static native boolean processItemPurchased( String xItemName );
	public static native void processItemRevoked( String xItemName );
	
	public static native void endTextInput();
	
	public static void loadSystemLibrary()
	{
		if (!s_bIsSystemLibraryLoaded)
		{
			Asura.getAvailableMemory();
			try			
			{
				// System.loadLibrary maps the name to the platform's file name, which is
				// libAsura_Android.so on Android.
				System.loadLibrary(s_xNativeCodeLibraryName);
				System.err.println("Native code library '" + s_xNativeCodeLibraryName + "' loaded successfully.\n");
				s_bIsSystemLibraryLoaded = true;
				}
			catch(Exception | UnsatisfiedLinkError e)
			{
				// Failures are printed, not rethrown, so the caller carries on and only a later
				// native call shows that the library is missing.
				System.err.println("Native code library '"+s_xNativeCodeLibraryName+"' failed to load.\n"+e);
			}

		}
	}
	
	private final static String s_xNativeCodeLibraryName = "Asura_Android";
}
