package ad.config;

import com.talrobex.framework.utils.ThreadUtils;
import com.welmetia.dualspace.ad.AdConfig;

import java.io.IOException;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Runs the app's requests and background tasks, and loads the remote config into AdConfigStore.
 */
public class AdConfigLoader {
    private static final String TAG = "AdConfigLoader";
    private static final String CONFIG_URL = "http://config.example/config.json";

    private static final OkHttpClient client = new OkHttpClient();
    private static final AdConfigLoader instance = new AdConfigLoader();

    public static OkHttpClient getClient() {
        return client;
    }

    public static AdConfigLoader getInstance() {
        return instance;
    }

    /**
     * Sends the request on the calling thread; true when the response is successful.
     */
    public boolean execute(Request request) {
        // Try-with-resources closes the response, which releases its connection. An IOException is
        // logged and counts as failure.
        try (Response response = client.newCall(request).execute()) {
            return response.isSuccessful();
        } catch (IOException e) {
            Logger.warn(TAG, e);
            return false;
        }
    }

    public void execute(Runnable task) {
        ThreadUtils.execute(task);
    }

    /**
     * Fetches the config in the background, at most once per AdConfig.cacheSeconds.
     */
    public void loadConfig() {
        // Skips the fetch while the stored config is younger than cacheSeconds. With cacheSeconds
        // 3600, a config stored 30 minutes ago is reused. A config time of 0, never fetched, lets
        // the fetch run.
        if (System.currentTimeMillis() - AdConfigStore.getConfigTime() < AdConfig.cacheSeconds * 1000L) {
            return;
        }
        execute(new Runnable() {
            @Override
            public void run() {
                Request request = new Request.Builder().url(UrlHelper.resolve(CONFIG_URL)).build();
                try (Response response = client.newCall(request).execute()) {
                    if (response.isSuccessful()) {
                        // Only a successful response replaces the stored config and its time. A
                        // failed fetch keeps the old config, and the next call tries again.
                        AdConfigStore.setConfig(response.body().string());
                    }
                } catch (IOException e) {
                    Logger.warn(TAG, e);
                }
            }
        });
    }
}
