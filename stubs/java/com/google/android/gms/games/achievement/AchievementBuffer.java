package com.google.android.gms.games.achievement;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Stand-in for Play Games' AchievementBuffer: achievements loaded from the stand-in game server.
 * The rows are plain objects in memory, so close has nothing to release.
 */
public class AchievementBuffer implements Iterable<Achievement>
{
	private final ArrayList<Achievement> m_xAchievements;

	AchievementBuffer( ArrayList<Achievement> xAchievements )
	{
		m_xAchievements = xAchievements;
	}

	@Override
	public Iterator<Achievement> iterator()
	{
		return m_xAchievements.iterator();
	}

	public void close()
	{
	}
}
