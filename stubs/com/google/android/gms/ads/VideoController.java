package com.google.android.gms.ads;

/** Stand-in for the AdMob SDK (an ad service, not rebuilt): no ad ever loads. */
public class VideoController {
    public void setVideoLifecycleCallbacks(VideoLifecycleCallbacks callbacks) {
    }

    public abstract static class VideoLifecycleCallbacks {
        public void onVideoEnd() {
        }
    }
}
