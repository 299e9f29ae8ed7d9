/*
 * Stand-in for Amazon's in-app purchasing SDK (com.amazon.inapp.purchasing): a point in a user's
 * purchase updates, kept by the app as text. Here it counts the pages of updates already read.
 */
package com.amazon.inapp.purchasing;

public final class Offset
{
	public static final Offset BEGINNING = new Offset( 0 );

	private final int m_iPage;

	private Offset( int iPage )
	{
		m_iPage = iPage;
	}

	public static Offset fromString( String xText )
	{
		return new Offset( Integer.parseInt( xText ) );
	}

	/**
	 * The page this offset starts at.
	 */
	int getPage()
	{
		return m_iPage;
	}

	Offset next()
	{
		return new Offset( m_iPage + 1 );
	}

	@Override
	public String toString()
	{
		return Integer.toString( m_iPage );
	}
}
