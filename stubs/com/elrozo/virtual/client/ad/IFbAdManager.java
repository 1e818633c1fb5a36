package com.elrozo.virtual.client.ad;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Stand-in for the ad proxy app's binder interface, in the form generated AIDL has. The engine
 * stand-in runs every app in the host process, so only the local form is here: asInterface
 * answers the local object.
 */
public interface IFbAdManager extends IInterface {

    void init(IFbAdListener listener) throws RemoteException;

    void preLoad(String placementId, String scene) throws RemoteException;

    void show(String placementId, String scene, boolean autoLoad) throws RemoteException;

    abstract class Stub extends Binder implements IFbAdManager {
        private static final String DESCRIPTOR = "com.elrozo.virtual.client.ad.IFbAdManager";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IFbAdManager asInterface(IBinder binder) {
            // A remote binder gives null; generated AIDL returns a proxy.
            return binder == null ? null : (IFbAdManager) binder.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
