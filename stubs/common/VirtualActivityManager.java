package common;

import android.os.RemoteException;

import com.elrozo.virtual.client.ad.IFbAdListener;
import com.elrozo.virtual.client.ad.IFbAdManager;
import com.elrozo.virtual.client.core.VirtualCore;
import com.elrozo.virtual.remote.ClientConfig;

/**
 * Stand-in for the engine's activity manager. The only app process it knows is the ad proxy's:
 * once the proxy package is installed, its config carries the binder of a stand-in ad proxy,
 * which answers preLoad with onStartLoad then onAdLoaded, and show with onInterstitialDisplayed.
 */
public class VirtualActivityManager {
    private static final String AD_PROXY_PACKAGE = "com.talrobex.superclean";
    private static final VirtualActivityManager INSTANCE = new VirtualActivityManager();

    private final IFbAdManager.Stub adProxy = new IFbAdManager.Stub() {
        private IFbAdListener listener;

        @Override
        public void init(IFbAdListener listener) {
            this.listener = listener;
        }

        @Override
        public void preLoad(String placementId, String scene) throws RemoteException {
            listener.onStartLoad(placementId, scene);
            listener.onAdLoaded(placementId, scene);
        }

        @Override
        public void show(String placementId, String scene, boolean autoLoad) throws RemoteException {
            listener.onInterstitialDisplayed(placementId, scene);
        }
    };

    public static VirtualActivityManager getInstance() {
        return INSTANCE;
    }

    public ClientConfig getClientConfig(String pkg, String processName, int userId) {
        if (!AD_PROXY_PACKAGE.equals(pkg) || !VirtualCore.get().isAppInstalled(pkg)) {
            return null;
        }
        ClientConfig config = new ClientConfig();
        config.binder = adProxy;
        return config;
    }
}
