package com.velsatia.asura;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class AsuraActivityTest extends AsuraHost
{
	@Test
	public void startAndStopReachTheEngine()
	{
		assertTrace( "engine: AsuraLib.setPaths(" );
		assertTrace( "engine: AsuraLib.onApplicationCreate()" );
		assertTrace( "engine: AsuraLib.onCreate()" );
		assertTrace( "engine: AsuraLib.onResume()" );
		assertTrue( AsuraInput.m_xEditBox != null );
		m_xController.pause().stop().destroy();
		assertTrace( "engine: AsuraLib.onDestroy()" );
	}
}
