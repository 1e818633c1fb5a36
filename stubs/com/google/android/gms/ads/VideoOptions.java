package com.google.android.gms.ads;

/**
 * Stand-in for the ad SDK's video options.
 */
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
