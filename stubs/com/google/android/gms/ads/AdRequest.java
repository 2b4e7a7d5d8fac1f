package com.google.android.gms.ads;

/** Stand-in for the ad SDK's ad request (ad services are not rebuilt): it carries nothing. */
public final class AdRequest {

    /** The error code that a load without a network reports. */
    public static final int ERROR_CODE_NETWORK_ERROR = 2;

    public static final class Builder {

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
