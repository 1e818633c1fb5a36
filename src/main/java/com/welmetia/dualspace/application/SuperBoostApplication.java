package com.welmetia.dualspace.application;

import android.app.Application;
import android.content.Context;

import com.talrobex.framework.utils.AppContextHolder;

import ad.config.CrashReporter;
import ad.config.VirtualAppLauncher;

public class SuperBoostApplication extends Application {
    private static SuperBoostApplication instance;

    public static SuperBoostApplication getInstance() {
        return instance;
    }

    public static Context getContext() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first: getInstance() and getContext() return null until this line, and AppItemModel
        // reads the instance when it is built.
        instance = this;
        AppContextHolder.setContext(this);
        CrashReporter.getInstance().install();
        VirtualAppLauncher.getInstance().initialize(this);
        VirtualAppLauncher.getInstance().setupCore();
    }
}
