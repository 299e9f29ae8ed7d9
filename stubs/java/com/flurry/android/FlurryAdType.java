// Stand-in for the Flurry SDK's FlurryAdType (the outside SDK is not part of this project).
package com.flurry.android;

/**
 * The kind of an ad about to be displayed; this stand-in serves full-screen ads only.
 */
public enum FlurryAdType
{
	FULLSCREEN
}
