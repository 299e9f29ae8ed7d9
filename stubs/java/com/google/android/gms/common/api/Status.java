package com.google.android.gms.common.api;

/**
 * Stand-in for Google Play services' Status: the status code of a call (GamesStatusCodes).
 */
public class Status
{
	private final int m_iStatusCode;

	public Status( int iStatusCode )
	{
		m_iStatusCode = iStatusCode;
	}

	public int getStatusCode()
	{
		return m_iStatusCode;
	}
}
