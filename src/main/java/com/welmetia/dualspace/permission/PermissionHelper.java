package com.welmetia.dualspace.permission;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.talrobex.framework.utils.BundleBinderUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class PermissionHelper {
    public static final List<String> REQUIRED_PERMISSIONS = Collections.singletonList(Manifest.permission.WRITE_EXTERNAL_STORAGE);

    static final String EXTRA_PERMISSIONS = "permissions";
    static final String EXTRA_CALLBACK = "callback";

    /**
     * True when every permission is held; otherwise the asking screen opens and the callback hears
     * the outcome later.
     */
    public static boolean checkAndRequest(Activity activity, String[] permissions, PermissionCallback callback) {
        // Only the permissions not yet held are asked for.
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        // An empty array counts as all held.
        if (missing.isEmpty()) {
            return true;
        }
        Bundle bundle = new Bundle();
        // The callback travels as a binder rather than a copy, so the result reaches this same
        // callback object.
        BundleBinderUtils.putBinder(bundle, EXTRA_CALLBACK, callback.asBinder());
        activity.startActivity(new Intent(activity, PermissionActivity.class)
                .putExtra(EXTRA_PERMISSIONS, missing.toArray(new String[missing.size()]))
                .putExtras(bundle));
        return false;
    }

    public static boolean hasDenied(Map result) {
        // True if any permission was refused; an empty map counts as none refused.
        return result.containsValue(Boolean.FALSE);
    }
}
