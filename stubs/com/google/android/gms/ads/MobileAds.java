package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.reward.RewardedVideoAd;

/** Stand-in for the ad SDK's entry point (ad services are not rebuilt). */
public final class MobileAds {

    public static void initialize(Context context, String applicationCode) {
    }

    /**
     * Each call builds a new object, while the SDK hands back one shared instance.
     */
    public static RewardedVideoAd getRewardedVideoAdInstance(Context context) {
        return new RewardedVideoAd(context);
    }
}
