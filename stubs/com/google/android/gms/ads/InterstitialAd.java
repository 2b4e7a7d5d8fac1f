package com.google.android.gms.ads;

import android.content.Context;

/**
 * Stand-in for the ad SDK's interstitial (ad services are not rebuilt). An interstitial counts as
 * loaded only after a load, and the app asks for none, so it never shows.
 */
public class InterstitialAd {

    public InterstitialAd(Context context) {
    }

    /**
     * A second call is accepted here; the SDK throws once an ID is already set.
     */
    public void setAdUnitId(String adUnitId) {
    }

    public boolean isLoaded() {
        return false;
    }

    public void show() {
    }
}
