package com.welmetia.dualspace.permission;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import java.util.Map;

/**
 * Hears how a permission request ended: each permission mapped to whether it was granted. A binder
 * interface in the form generated AIDL has, so that the asking screen gets it through a Bundle;
 * both ends live in this app's process.
 */
public interface PermissionCallback extends IInterface {

    void onPermissionResult(Map result) throws RemoteException;

    abstract class Stub extends Binder implements PermissionCallback {
        private static final String DESCRIPTOR = "com.welmetia.dualspace.permission.PermissionCallback";

        public Stub() {
            // Registers this object as the local interface that asInterface looks up.
            attachInterface(this, DESCRIPTOR);
        }

        public static PermissionCallback asInterface(IBinder binder) {
            // This works only for a binder from this process. queryLocalInterface gives null for a
            // remote one, and there is no proxy to fall back on.
            return binder == null ? null : (PermissionCallback) binder.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
