/*
 * Relays Flurry ad callbacks to AsuraFlurryAPI for the zone named in each event. A closed ad and a
 * failed render are handled the same way: cacheAd, then onAdFinished. Completed videos are passed
 * on, and every other event is ignored.
 */
package com.velsatia.asura.flurry;

import com.flurry.android.FlurryAdListener;
import com.flurry.android.FlurryAdType;

/*! \brief Listener for Flurry events.
 */
class AsuraFlurryAdListener implements FlurryAdListener
{
    @Override
    public void onAdClicked(String xAdZone)
    {
    }

    @Override
    public void onAdClosed(String xAdZone)
    {
        // cacheAd is called before onAdFinished, so the zone has already been passed to cacheAd
        // when the finish is reported.
        AsuraFlurryAPI.cacheAd(xAdZone);
        AsuraFlurryAPI.onAdFinished(xAdZone);
    }

    @Override
    public void onAdOpened(String xAdZone)
    {
    }

    @Override
    public void onApplicationExit(String xAdZone)
    {
    }

    @Override
    public void onRenderFailed(String xAdZone)
    {
        AsuraFlurryAPI.cacheAd(xAdZone);
        AsuraFlurryAPI.onAdFinished(xAdZone);
    }

    @Override
    public void onRendered(String xAdZone)
    {
    }

    @Override
    public void onVideoCompleted(String xAdZone)
    {
        AsuraFlurryAPI.onVideoCompleted(xAdZone);
    }

    @Override
    public boolean shouldDisplayAd(String xAdZone, FlurryAdType xType)
    {
        // Returning true lets every zone and ad type display, so no filtering happens here.
        return true;
    }

    @Override
    public void spaceDidFailToReceiveAd(String xAdZone)
    {
    }

    @Override
    public void spaceDidReceiveAd(String xAdZone)
    {
    }
}
