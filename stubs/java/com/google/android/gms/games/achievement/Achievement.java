package com.google.android.gms.games.achievement;

/**
 * Stand-in for Play Games' Achievement: an achievement of the stand-in game server, with its
 * type and the loading player's state and steps of it.
 */
public class Achievement
{
	public static final int TYPE_STANDARD = 0;
	public static final int TYPE_INCREMENTAL = 1;
	public static final int STATE_UNLOCKED = 0;
	public static final int STATE_REVEALED = 1;

	private final String m_xAchievementId;
	private final int m_iType;
	private final int m_iState;
	private final int m_iCurrentSteps;

	Achievement( String xAchievementId, int iType, int iState, int iCurrentSteps )
	{
		m_xAchievementId = xAchievementId;
		m_iType = iType;
		m_iState = iState;
		m_iCurrentSteps = iCurrentSteps;
	}

	public String getAchievementId()
	{
		return m_xAchievementId;
	}

	public int getType()
	{
		return m_iType;
	}

	public int getState()
	{
		return m_iState;
	}

	public int getCurrentSteps()
	{
		return m_iCurrentSteps;
	}
}
