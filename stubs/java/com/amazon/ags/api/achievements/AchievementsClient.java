/*
 * Stand-in for Amazon's GameCircle SDK (com.amazon.ags.api.achievements): the achievements client.
 * The game server's record of progress is the log (tag "GameCircle"); the overlay shows nothing.
 */
package com.amazon.ags.api.achievements;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.amazon.ags.api.AGResponseCallback;

public final class AchievementsClient
{
	private static final String xLOG_TAG = "GameCircle";

	public void updateProgress( String xAchievementID, float fPercentComplete, AGResponseCallback<UpdateProgressResponse> xCallback )
	{
		Log.i( xLOG_TAG, "updateProgress " + xAchievementID + " " + fPercentComplete );
		UpdateProgressResponse xResponse = new UpdateProgressResponse( false );
		new Handler( Looper.getMainLooper() ).post( () -> xCallback.onComplete( xResponse ) );
	}

	public void showAchievementsOverlay()
	{
		Log.i( xLOG_TAG, "showAchievementsOverlay" );
	}
}
