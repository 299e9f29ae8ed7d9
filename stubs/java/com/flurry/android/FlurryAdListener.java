// Stand-in for the Flurry SDK's FlurryAdListener (the outside SDK is not part of this project).
package com.flurry.android;

/**
 * Hears what happens to the ads of each ad zone.
 */
public interface FlurryAdListener
{
	void onAdClicked( String xAdZone );

	void onAdClosed( String xAdZone );

	void onAdOpened( String xAdZone );

	void onApplicationExit( String xAdZone );

	void onRenderFailed( String xAdZone );

	void onRendered( String xAdZone );

	void onVideoCompleted( String xAdZone );

	boolean shouldDisplayAd( String xAdZone, FlurryAdType xType );

	void spaceDidFailToReceiveAd( String xAdZone );

	void spaceDidReceiveAd( String xAdZone );
}
