package com.google.android.gms.ads.initialization;

/** Stand-in for the AdMob SDK (an ad service, not rebuilt): no ad ever loads. */
public interface OnInitializationCompleteListener {
    void onInitializationComplete(InitializationStatus status);
}
