package com.google.android.gms.ads;

/** Stand-in for the AdMob SDK (an ad service, not rebuilt): no ad ever loads. */
public class VideoOptions {
    public static class Builder {
        public Builder setStartMuted(boolean startMuted) {
            return this;
        }

        public VideoOptions build() {
            return new VideoOptions();
        }
    }
}
