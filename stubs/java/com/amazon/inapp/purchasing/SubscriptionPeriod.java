/*
 * Stand-in for Amazon's in-app purchasing SDK (com.amazon.inapp.purchasing): the start and end of
 * a subscription.
 */
package com.amazon.inapp.purchasing;

import java.util.Date;

public final class SubscriptionPeriod
{
	private final Date m_xStartDate;
	private final Date m_xEndDate;

	SubscriptionPeriod( Date xStartDate, Date xEndDate )
	{
		m_xStartDate = xStartDate;
		m_xEndDate = xEndDate;
	}

	public Date getStartDate()
	{
		return m_xStartDate;
	}

	public Date getEndDate()
	{
		return m_xEndDate;
	}
}
