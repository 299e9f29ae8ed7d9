package com.google.android.gms.games;

/**
 * Stand-in for Play Games' GamesStatusCodes: the codes the stand-in game server answers with.
 */
public final class GamesStatusCodes
{
	public static final int STATUS_OK = 0;
	public static final int STATUS_CLIENT_RECONNECT_REQUIRED = 2;

	public static String getStatusString( int iStatusCode )
	{
		switch( iStatusCode )
		{
			case STATUS_OK:
				return "STATUS_OK";
			case STATUS_CLIENT_RECONNECT_REQUIRED:
				return "STATUS_CLIENT_RECONNECT_REQUIRED";
			default:
				return "unknown status code " + iStatusCode;
		}
	}
}
