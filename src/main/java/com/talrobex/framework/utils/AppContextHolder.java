/*
 * Holds one process-wide Context in a static field; setContext must run before the getters, since
 * getAppContext dereferences it and getActivity returns null unless it is an Activity.
 */
package com.talrobex.framework.utils;

import android.app.Activity;
import android.content.Context;

public class AppContextHolder {
    private static Context context;

    public static Context getContext() {
        return context;
    }

    /**
     * 尽早调用避免出现找不到context导致的空指针异常
     */
    public static void setContext(Context c) {
        context = c;
    }

    public static Context getAppContext() {
        return context.getApplicationContext();
    }

    public static Activity getActivity() {
        return context instanceof Activity ? (Activity) context : null;
    }
}
