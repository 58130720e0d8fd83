package com.google.android.gms.ads;

import android.content.Context;

/** Stand-in for the AdMob SDK (an ad service, not rebuilt): no ad ever loads. */
public class AdSize {
    public final int width, height;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /** A banner the given width in dp, with the usual 50 dp height. */
    public static AdSize getCurrentOrientationAnchoredAdaptiveBannerAdSize(Context context, int width) {
        return new AdSize(width, 50);
    }
}
