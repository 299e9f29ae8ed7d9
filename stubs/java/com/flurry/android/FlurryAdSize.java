// Stand-in for the Flurry SDK's FlurryAdSize (the outside SDK is not part of this project).
package com.flurry.android;

/**
 * The size an ad is fetched for.
 */
public enum FlurryAdSize
{
	FULLSCREEN
}
