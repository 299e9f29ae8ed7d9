/*
 * Stand-in for Amazon's GameCircle SDK (com.amazon.ags.api): the connected client, which hands
 * out the achievements and leaderboards clients.
 */
package com.amazon.ags.api;

import com.amazon.ags.api.achievements.AchievementsClient;
import com.amazon.ags.api.leaderboards.LeaderboardsClient;
import com.amazon.ags.api.overlay.PopUpLocation;

public interface AmazonGames
{
	void setPopUpLocation( PopUpLocation eLocation );

	AchievementsClient getAchievementsClient();

	LeaderboardsClient getLeaderboardsClient();
}
