/*
 * Stand-in for Amazon's GameCircle SDK (com.amazon.ags.api): why the service is not ready.
 */
package com.amazon.ags.api;

public enum AmazonGamesStatus
{
	NOT_AUTHENTICATED, NOT_AUTHORIZED, CANNOT_AUTHORIZE, CANNOT_BIND
}
