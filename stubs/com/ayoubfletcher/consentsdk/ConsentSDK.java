/*
 * Imitates the consent library: the EEA answer comes from the device locale, and consent only from
 * one Agree button, with no lookup of stored consent.
 */
package com.ayoubfletcher.consentsdk;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Stand-in for the ad consent library (it serves the ad service, which is not rebuilt): the EEA
 * check answers from the device locale, and the consent form is a plain dialog.
 */
public class ConsentSDK {
    private static final List<String> EEA = Arrays.asList("AT", "BE", "BG", "HR", "CY", "CZ", "DK",
            "EE", "FI", "FR", "DE", "GR", "HU", "IE", "IT", "LV", "LT", "LU", "MT", "NL", "PL", "PT",
            "RO", "SK", "SI", "ES", "SE", "IS", "LI", "NO");
    private final Context context;
    private final String privacyUrl;

    private ConsentSDK(Context context, String privacyUrl) {
        this.context = context;
        this.privacyUrl = privacyUrl;
    }

    public interface ConsentCallback {
        void onResult(boolean isRequestLocationInEeaOrUnknown);
    }

    public static boolean isUserLocationWithinEea(Context context) {
        Locale locale = context.getResources().getConfiguration().getLocales().get(0);
        return EEA.contains(locale.getCountry().toUpperCase(Locale.ROOT));
    }

    /** Shows Builder.dialog with the privacy link; its button reports the consent. */
    public void checkConsent(final ConsentCallback callback) {
        Builder.dialog = new AlertDialog.Builder(context)
                .setMessage("Ads in this app are personalised with your consent. Privacy policy: " + privacyUrl)
                .setCancelable(false)
                .setPositiveButton("Agree", (d, which) -> callback.onResult(true))
                .show();
    }

    public static AdRequest getAdRequest(Context context) {
        return new AdRequest();
    }

    public static class Builder {
        public static Dialog dialog;
        private final Context context;
        private String privacyUrl;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder addCustomLogTag(String tag) {
            return this;
        }

        public Builder addPrivacyPolicy(String url) {
            privacyUrl = url;
            return this;
        }

        /**
         * Ignores the publisher ID, which the library uses to request consent status.
         */
        public Builder addPublisherId(String publisherId) {
            return this;
        }

        public ConsentSDK build() {
            return new ConsentSDK(context, privacyUrl);
        }
    }
}
