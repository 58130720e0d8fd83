package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;

/** Stand-in for the AdMob SDK (an ad service, not rebuilt): no ad ever loads. */
public class AdLoader {
    private final AdListener listener;

    private AdLoader(AdListener listener) {
        this.listener = listener;
    }

    public boolean isLoading() {
        return false;
    }

    /** Reports no fill. */
    public void loadAd(AdRequest request) {
        // In this stub, onAdFailedToLoad is called synchronously inside loadAd, unlike the AdMob
        // SDK, which requests an ad and reports the result later.
        if (listener != null)
            listener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
    }

    public static class Builder {
        private AdListener listener;

        public Builder(Context context, String adUnitId) {
        }

        public Builder forUnifiedNativeAd(UnifiedNativeAd.OnUnifiedNativeAdLoadedListener loaded) {
            return this;
        }

        public Builder withAdListener(AdListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder withNativeAdOptions(NativeAdOptions options) {
            return this;
        }

        public AdLoader build() {
            return new AdLoader(listener);
        }
    }
}
