package com.google.android.gms.ads.reward;

/** Stand-in for the ad SDK's reward (ad services are not rebuilt): the app reads nothing of it. */
public class RewardItem {
}
