package com.coolapps.scale;

import android.net.Uri;

/**
 * Replacement for the zoomable view's image source under this package: carries the served
 * library's ImageSource, to which it hands on.
 */
public final class ImageSource {

    final com.davemorrissey.labs.subscaleview.ImageSource source;

    private ImageSource(com.davemorrissey.labs.subscaleview.ImageSource source) {
        this.source = source;
    }

    public static ImageSource uri(Uri uri) {
        return new ImageSource(com.davemorrissey.labs.subscaleview.ImageSource.uri(uri));
    }
}
