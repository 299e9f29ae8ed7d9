package com.google.android.gms.common.api;

import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;

/**
 * Stand-in for Google Play services' PendingResult: the answer of a call to the stand-in game
 * server. As from the real service, the answer comes later: the in-memory server gives it when
 * it is first awaited, so await does not wait.
 */
public class PendingResult<R>
{
	private final Supplier<R> m_xAnswer;
	private R m_xResult = null;

	public PendingResult( Supplier<R> xAnswer )
	{
		m_xAnswer = xAnswer;
	}

	public synchronized R await( long lTime, TimeUnit xUnit )
	{
		if( m_xResult == null )
		{
			m_xResult = m_xAnswer.get();
		}
		return m_xResult;
	}
}
