package com.google.android.gms.ads.formats;

import com.google.android.gms.ads.VideoController;

import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the ad SDK's native ad: its headline is the ad unit id that loaded it, and it has
 * no other asset.
 */
public class UnifiedNativeAd {
    private final String headline;
    private final VideoController videoController = new VideoController();

    public UnifiedNativeAd(String headline) {
        this.headline = headline;
    }

    public String getHeadline() {
        return headline;
    }

    public List<NativeAd.Image> getImages() {
        return Collections.emptyList();
    }

    public String getBody() {
        return null;
    }

    public NativeAd.Image getIcon() {
        return null;
    }

    public String getCallToAction() {
        return null;
    }

    public String getStore() {
        return null;
    }

    public String getPrice() {
        return null;
    }

    public VideoController getVideoController() {
        return videoController;
    }

    public interface OnUnifiedNativeAdLoadedListener {
        void onUnifiedNativeAdLoaded(UnifiedNativeAd nativeAd);
    }
}
