package com.welmetia.dualspace.ad;

import android.content.Context;
import android.view.View;

/**
 * A single ad slot, identified by position ID, type and scene. Subclasses supply the
 * network-specific loading and display.
 */
public abstract class BaseAd {
    protected String posId;
    protected String scene;
    /**
     * Default used only if a subclass sets no value; the constructor always overwrites it.
     */
    protected int priority=2;
    protected AdConfig.AdType type;

    public BaseAd(AdConfig.AdType type, String posId, String scene, int priority) {
        this.posId = posId;
        this.type=type;
        this.scene = scene;
        this.priority=priority;
    }

    public int getPriority(){
        return  priority;
    }

    /**
     * How the ad is laid out; it follows the priority the slot was made with, and 2 is the native
     * banner of the main screen.
     */
    public int getStyle() {
        return priority;
    }
    public abstract void bindView(View adContainer, Context context);

    public abstract boolean show(Context context,View adContainer, boolean trigger, AdManager.AdShowListener adListener);

    /**
     * Returns whether an ad was available to show. Callers such as InsertAdHandlerActivity finish
     * at once when this returns false.
     */
    public abstract boolean tryLoad(Context context,boolean trigger);

    public abstract void preload(Context context,boolean trigger);

    public abstract boolean isLoaded();

    public abstract void release(Context context,boolean trigger);
}
