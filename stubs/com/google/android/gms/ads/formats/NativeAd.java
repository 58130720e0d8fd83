package com.google.android.gms.ads.formats;

import android.graphics.drawable.Drawable;

/** Stand-in for the AdMob SDK (an ad service, not rebuilt): no ad ever loads. */
public abstract class NativeAd {
    public abstract static class Image {
        public abstract Drawable getDrawable();
    }
}
