package com.welmetia.dualspace.permission;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.RemoteException;
import android.view.View;

import com.talrobex.framework.utils.BundleBinderUtils;
import com.welmetia.dualspace.ui.PermissionRequestDialog;

import java.util.HashMap;
import java.util.Map;

import ad.config.Logger;

/**
 * The screen that asks for permissions: it explains why first, then asks, then tells the caller's
 * callback and closes.
 */
public class PermissionActivity extends Activity {
    private static final int REQUEST_CODE = 1;

    private PermissionCallback callback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The callback arrives as a binder in the extras, placed there by
        // PermissionHelper.checkAndRequest.
        callback = PermissionCallback.Stub.asInterface(BundleBinderUtils.getBinder(getIntent().getExtras(), PermissionHelper.EXTRA_CALLBACK));
        final String[] permissions = getIntent().getStringArrayExtra(PermissionHelper.EXTRA_PERMISSIONS);
        final PermissionRequestDialog dialog = new PermissionRequestDialog(this);
        dialog.setOkListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Permissions are asked for only after the explanation is acknowledged.
                requestPermissions(permissions, REQUEST_CODE);
            }
        });
        dialog.show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Map<String, Boolean> result = new HashMap<>();
        // Results pair up with permissions by index. An interrupted request can give empty arrays,
        // and the callback then gets an empty map.
        for (int i = 0; i < permissions.length; i++) {
            result.put(permissions[i], grantResults[i] == PackageManager.PERMISSION_GRANTED);
        }
        try {
            // A failed call is only logged; the screen closes either way.
            callback.onPermissionResult(result);
        } catch (RemoteException e) {
            Logger.warn("PermissionActivity", e);
        }
        finish();
    }
}
