package com.basepro.manager;

import android.view.View;

/** Stand-in for the native ad manager (ad services are not rebuilt): shows nothing. */
public final class NativeAdManager {

    public static void showNativeAd(View container, int layoutType) {
    }
}
