package com.basepro.manager;

import android.app.Activity;
import android.widget.RelativeLayout;

/** Stand-in for the banner ad manager (ad services are not rebuilt): shows nothing. */
public final class BannerAdManager {

    public static void loadBannerAd(Activity activity, RelativeLayout container) {
    }
}
