/*
 * Runs work off the main thread on a shared executor and brings work back to the main thread
 * through one Handler on the main Looper. execute picks the executor, runOnMainThread and
 * postDelayed use mainHandler, and executeAsync chains the two: it computes in the background,
 * then delivers on the main thread.
 */
package com.talrobex.framework.utils;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import ad.config.CountdownListener;

public class ThreadUtils {

    public static Looper mainLooper = Looper.getMainLooper();
    public static Handler mainHandler = new Handler(mainLooper);
    private static ExecutorService singleExecutor = null;

    @SuppressLint("NewApi")
    public static ExecutorService getExecutor() {
        ExecutorService executor = null;
        // On API 11 and later the AsyncTask thread pool is returned. Earlier versions get a lazily
        // created executor with one core thread, one maximum thread and an unbounded queue, so
        // tasks run one at a time in submission order.
        if (Build.VERSION.SDK_INT >= 11) {
            executor = (ExecutorService) AsyncTask.THREAD_POOL_EXECUTOR;
        } else {
            if (singleExecutor == null) {
                singleExecutor = new ThreadPoolExecutor(1, 1, 60L, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
            }
            executor = singleExecutor;
        }
        return executor;
    }

    public static void postDelayed(Runnable r, long delay) {
        mainHandler.postDelayed(r, delay);
    }

    public static void runOnMainThread(Runnable r) {
        // Comparing with the main Looper's thread lets callers already on the main thread run r at
        // once, instead of after the current message.
        if (Thread.currentThread() == mainLooper.getThread()) {
            r.run();
        } else {
            mainHandler.post(r);
        }
    }

    @SuppressLint("NewApi")
    public static void execute(Runnable r) {
        getExecutor().execute(r);
    }

    /**
     * When newThread is true, r runs on a fresh, unpooled thread; when it is false, r goes to the
     * shared executor.
     */
    public static void execute(Runnable r, boolean newThread) {
        if (newThread) {
            new Thread(r).start();
        } else {
            ThreadUtils.execute(r);
        }
    }

    /**
     * Runs callable in the background and delivers its result to listener on the main thread. On
     * failure the listener is not called; the error is printed and not thrown on the shared worker
     * thread.
     */
    public static <T> void executeAsync(final Callable<T> callable, final CountdownListener<T, Void> listener) {
        execute(new Runnable() {
            @Override
            public void run() {
                try {
                    final T result = callable.call();
                    runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            listener.apply(result);
                        }
                    });
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Removes only pending posts of r made through mainHandler, such as those from postDelayed or
     * runOnMainThread; a runnable that is already running or was run inline is unaffected.
     */
    public static void removeCallbacks(Runnable r) {
        mainHandler.removeCallbacks(r);
    }

}
