package com.velsatia.asura;

import android.content.Intent;

import java.util.HashMap;

/**
 * Keeps the intent of each activity result under its request code, so that the API that started
 * the activity can fetch it when the engine passes the result on.
 */
public class AsuraActivityWrapper
{
	private static HashMap<Integer, Intent> s_xIntents = new HashMap<Integer, Intent>();

	static void storeIntentForAPI( int iRequestCode, Intent xIntent )
	{
		s_xIntents.put( iRequestCode, xIntent );
	}

	/**
	 * Returns null when no result has come back for that request code.
	 */
	public static Intent retrieveIntentForAPI( int iRequestCode )
	{
		return s_xIntents.get( iRequestCode );
	}
}
