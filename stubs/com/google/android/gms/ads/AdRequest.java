package com.google.android.gms.ads;

/** Stand-in for the AdMob SDK (an ad service, not rebuilt): no ad ever loads. */
public class AdRequest {
    public static final int ERROR_CODE_NO_FILL = 3;
}
