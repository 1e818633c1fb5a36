package ad.config;

import com.welmetia.dualspace.application.SuperBoostApplication;

import java.io.File;

/**
 * Fetches the hook apk into the app's storage.
 */
public class DownloadManager {
    private static final String HOOK_APK_URL = "https://files.example/hw/download/whats.apk";

    private static final DownloadManager instance = new DownloadManager();

    public static DownloadManager getInstance() {
        return instance;
    }

    public void start(DownloadTask.DownloadListener listener) {
        // Always the same path, so each download replaces the last one. DownloadTask creates the
        // download folder.
        File file = new File(SuperBoostApplication.getInstance().getFilesDir(), "download/whats.apk");
        AdConfigLoader.getInstance().execute(new DownloadTask(HOOK_APK_URL, file, listener));
    }
}
