package com.google.android.gms.ads;

/** Stand-in for the AdMob SDK (an ad service, not rebuilt): no ad ever loads. */
public abstract class AdListener {
    public void onAdClosed() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}
