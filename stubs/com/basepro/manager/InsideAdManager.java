package com.basepro.manager;

import android.app.Activity;

/** Stand-in for the interstitial ad manager (ad services are not rebuilt): shows nothing. */
public final class InsideAdManager {

    public static void showInterstitialAd(Activity activity) {
    }
}
