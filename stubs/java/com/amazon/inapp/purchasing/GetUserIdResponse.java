/*
 * Stand-in for Amazon's in-app purchasing SDK (com.amazon.inapp.purchasing): the answer to a
 * user id request.
 */
package com.amazon.inapp.purchasing;

public final class GetUserIdResponse
{
	public enum GetUserIdRequestStatus
	{
		SUCCESSFUL, FAILED
	}

	private final String m_xRequestID;
	private final GetUserIdRequestStatus m_eStatus;
	private final String m_xUserID;

	GetUserIdResponse( String xRequestID, GetUserIdRequestStatus eStatus, String xUserID )
	{
		m_xRequestID = xRequestID;
		m_eStatus = eStatus;
		m_xUserID = xUserID;
	}

	public String getRequestId()
	{
		return m_xRequestID;
	}

	public GetUserIdRequestStatus getUserIdRequestStatus()
	{
		return m_eStatus;
	}

	public String getUserId()
	{
		return m_xUserID;
	}
}
