package ad.config;

import com.talrobex.framework.utils.IoUtils;
import com.talrobex.framework.utils.ThreadUtils;
import com.welmetia.dualspace.ad.AdManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Request;
import okhttp3.Response;

/**
 * Downloads one file; its listener hears each step on the main thread.
 */
public class DownloadTask implements Runnable {
    private static final String TAG = "DownloadTask";

    private final String url;
    private final File file;
    private final DownloadListener listener;

    public DownloadTask(String url, File file, DownloadListener listener) {
        this.url = url;
        this.file = file;
        this.listener = listener;
    }

    @Override
    public void run() {
        StatisticsManager statistics = StatisticsManager.getInstance();
        statistics.sendStatistics(StatisticsManager.DownloadEvents.group, StatisticsManager.DownloadEvents.start, false);
        // Every listener call is posted to the main thread; the download itself runs on the
        // calling thread.
        post(new Runnable() {
            @Override
            public void run() {
                listener.onStart();
            }
        });
        if (download()) {
            statistics.sendStatistics(StatisticsManager.DownloadEvents.group, StatisticsManager.DownloadEvents.finish, false);
            post(new Runnable() {
                @Override
                public void run() {
                    // The foreground flag is read on the main thread when completion is delivered.
                    listener.onComplete(file.getPath(), AdManager.isAppForeground);
                }
            });
        } else {
            statistics.sendStatistics(StatisticsManager.DownloadEvents.group, StatisticsManager.DownloadEvents.fail, false);
            post(new Runnable() {
                @Override
                public void run() {
                    listener.onFailed();
                }
            });
        }
    }

    /**
     * Writes the body next to the file, reporting each new whole percent, then puts it in place.
     */
    private boolean download() {
        // Writing to a .part file keeps a half-written download from ever sitting at the final
        // path.
        File partial = new File(file.getPath() + ".part");
        file.getParentFile().mkdirs();
        Request request = new Request.Builder().url(UrlHelper.resolve(url)).build();
        OutputStream os = null;
        try (Response response = AdConfigLoader.getClient().newCall(request).execute()) {
            if (!response.isSuccessful()) {
                return false;
            }
            // contentLength is -1 when the server sends no length; progress then stays at 0.
            long total = response.body().contentLength();
            InputStream is = response.body().byteStream();
            os = new FileOutputStream(partial);
            byte[] buffer = new byte[8192];
            long done = 0;
            int lastPercent = -1;
            int read;
            while ((read = is.read(buffer)) != -1) {
                os.write(buffer, 0, read);
                done += read;
                // done * 100 is a long, so large files don't overflow. 5,000 of 20,000 bytes gives
                // 25. Only changes are posted, so there are at most 101 progress calls.
                final int percent = total > 0 ? (int) (done * 100 / total) : 0;
                if (percent != lastPercent) {
                    lastPercent = percent;
                    post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onProgress(String.valueOf(percent));
                        }
                    });
                }
            }
            // Closed before the rename so every byte is written first; the second close in finally
            // does nothing.
            os.close();
            // A failed rename counts as a failed download, and the .part file stays.
            return partial.renameTo(file);
        } catch (IOException e) {
            Logger.warn(TAG, e);
            return false;
        } finally {
            IoUtils.closeQuietly(os);
        }
    }

    private static void post(Runnable r) {
        ThreadUtils.runOnMainThread(r);
    }

    public interface DownloadListener {
        void onStart();

        void onProgress(String percent);

        void onFailed();

        void onComplete(String file, boolean isForeground);
    }
}
