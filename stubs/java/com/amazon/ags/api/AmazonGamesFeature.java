/*
 * Stand-in for Amazon's GameCircle SDK (com.amazon.ags.api): the features an app asks for.
 */
package com.amazon.ags.api;

public enum AmazonGamesFeature
{
	Achievements, Leaderboards, Whispersync
}
