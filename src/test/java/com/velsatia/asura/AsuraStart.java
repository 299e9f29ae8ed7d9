package com.velsatia.asura;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import static org.robolectric.Shadows.shadowOf;
import static android.os.Looper.getMainLooper;

/**
 * Starts the program: AsuraActivity on Robolectric, the Android host here, with the engine
 * stand-in; created, resumed, paused and destroyed. Run by the README's start command through
 * JUnitCore; not a test.
 */
@RunWith(RobolectricTestRunner.class)
public class AsuraStart
{
	@Test
	public void start()
	{
		ShadowLog.stream = System.out;
		ActivityController<AsuraActivity> xController = Robolectric.buildActivity( AsuraActivity.class ).setup();
		AsuraLib.step();
		shadowOf( getMainLooper() ).idle();
		xController.pause().stop().destroy();
	}
}
