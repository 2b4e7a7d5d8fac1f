package com.coolapps.scale;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Replacement for the zoomable image view under this package: the served library's view, which
 * takes the ImageSource of this package.
 */
public class SubsamplingScaleImageView extends com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView {

    public SubsamplingScaleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public final void setImage(ImageSource imageSource) {
        setImage(imageSource.source);
    }
}
