package com.velsatia.asura;

import java.io.Serializable;

/**
 * Built by the engine for each alarm: the notification's text and the format of the group
 * summary's text, which takes the alarm count.
 */
public class AsuraAlarmProperties implements Serializable
{
	private static final long serialVersionUID = 1L;

	private final String m_xText;
	private final String m_xGroupText;

	public AsuraAlarmProperties( String xText, String xGroupText )
	{
		m_xText = xText;
		m_xGroupText = xGroupText;
	}

	public String getText()
	{
		return m_xText;
	}

	public String getGroupText()
	{
		return m_xGroupText;
	}
}
