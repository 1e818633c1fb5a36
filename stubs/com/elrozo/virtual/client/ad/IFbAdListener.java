package com.elrozo.virtual.client.ad;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Stand-in for the binder interface through which the ad proxy app reports, in the form generated
 * AIDL has; only the local form, as in IFbAdManager.
 */
public interface IFbAdListener extends IInterface {

    void onInterstitialDisplayed(String placementId, String scene) throws RemoteException;

    void onInterstitialDismissed(String placementId, String scene) throws RemoteException;

    void onError(String placementId, String scene, int code, String message) throws RemoteException;

    void onAdLoaded(String placementId, String scene) throws RemoteException;

    void onAdClicked(String placementId, String scene) throws RemoteException;

    void onLoggingImpression(String placementId, String scene) throws RemoteException;

    void onStartLoad(String placementId, String scene) throws RemoteException;

    void onShowFailed(String placementId, String scene) throws RemoteException;

    abstract class Stub extends Binder implements IFbAdListener {
        private static final String DESCRIPTOR = "com.elrozo.virtual.client.ad.IFbAdListener";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IFbAdListener asInterface(IBinder binder) {
            // A remote binder gives null here; generated AIDL wraps it in a proxy.
            return binder == null ? null : (IFbAdListener) binder.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
