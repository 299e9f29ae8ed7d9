/*
 * Stand-in for Amazon's GameCircle SDK (com.amazon.ags.api.achievements): the response to an
 * achievement progress update.
 */
package com.amazon.ags.api.achievements;

public final class UpdateProgressResponse
{
	private final boolean m_bIsError;

	UpdateProgressResponse( boolean bIsError )
	{
		m_bIsError = bIsError;
	}

	public boolean isError()
	{
		return m_bIsError;
	}
}
