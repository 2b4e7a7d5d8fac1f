package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/** Stand-in for the ad SDK's banner view (ad services are not rebuilt): an empty view. */
public class AdView extends View {

    /**
     * The attributes only reach View; the SDK's banner also reads its ad settings from them.
     */
    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
