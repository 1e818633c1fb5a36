package com.google.android.gms.ads;

/**
 * Stand-in for the ad SDK's media content; the stand-in's ads have no video.
 */
public class VideoController {

    public void setVideoLifecycleCallbacks(VideoLifecycleCallbacks callbacks) {
    }

    public boolean hasVideoContent() {
        return false;
    }

    public static class VideoLifecycleCallbacks {
        public void onVideoEnd() {
        }
    }
}
