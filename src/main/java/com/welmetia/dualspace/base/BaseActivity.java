package com.welmetia.dualspace.base;

import android.app.Activity;

import ad.config.ViewInjector;

/**
 * Fills the @ViewId fields once the content is set, and tells whether the screen is gone.
 */
public class BaseActivity extends Activity {
    private boolean destroyed = false;

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Injection runs only after the layout exists, so a @ViewId field read before
        // setContentView is still null.
        ViewInjector.inject(this);
    }

    public boolean isActivityDestroyed() {
        // Also true once finish() was called but onDestroy has not yet run.
        return destroyed || isFinishing();
    }

    @Override
    protected void onDestroy() {
        destroyed = true;
        super.onDestroy();
    }
}
