/*
 * Groups a version number with an intent action name and an extra name, each marked with the
 * KeepForSdk annotation.
 */
package ad.config;

import com.google.android.gms.common.annotation.KeepForSdk;

@KeepForSdk
public interface PlusConstants {
    @KeepForSdk
    static final int version = 2;

    @KeepForSdk
    static final String manageAppsAction = "com.google.android.gms.plus.action.MANAGE_APPS";

    @KeepForSdk
    static final String preselectedFilterExtra = "com.google.android.gms.extras.PRESELECTED_FILTER";
}
