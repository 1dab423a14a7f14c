/*
 * Warms the video cache by reading the first 512 KiB of each URL through the shared caching proxy,
 * one URL at a time on a background thread. The task map both dedupes requests and lets callers
 * cancel them. Tasks remove themselves when done, and getPlayUrl cancels a pending preload before
 * handing out the proxy URL for playback.
 */
package com.gardavex.oxeplayer.oxe.util;

import android.content.Context;

import com.danikula.videocache.HttpProxyCacheServer;

import java.io.InputStream;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * 预加载：经缓存代理读取视频开头，使其写入缓存
 */
public class PreloadManager {
    /** 预加载的字节数 */
    public static final int PRELOAD_LENGTH = 512 * 1024;
    private static PreloadManager sPreloadManager;
    /**
     * There is one worker thread, so preloads run one after another in the order they were
     * submitted.
     */
    private final ExecutorService mExecutorService = Executors.newSingleThreadExecutor();
    private final Map<String, Future<?>> mPreloadTasks = new ConcurrentHashMap<>();
    private final HttpProxyCacheServer mHttpProxyCacheServer;

    private PreloadManager(Context context) {
        mHttpProxyCacheServer = ProxyVideoCacheManager.getProxy(context);
    }

    public static synchronized PreloadManager getInstance(Context context) {
        if (sPreloadManager == null) {
            // Keeps the application context so the singleton does not hold on to an Activity.
            sPreloadManager = new PreloadManager(context.getApplicationContext());
        }
        return sPreloadManager;
    }

    public void addPreloadTask(final String url, int position) {
        if (mPreloadTasks.containsKey(url)) {
            return;
        }
        mPreloadTasks.put(url, mExecutorService.submit(new Runnable() {
            @Override
            public void run() {
                byte[] buffer = new byte[8192];
                int read = 0;
                try (InputStream in = new URL(mHttpProxyCacheServer.getProxyUrl(url)).openStream()) {
                    // Stops at end of stream, once at least 524,288 bytes have come through (64
                    // full 8192-byte reads), or when cancel(true) interrupts the thread.
                    for (int n = 0; n >= 0 && read < PRELOAD_LENGTH && !Thread.interrupted(); n = in.read(buffer)) {
                        read += n;
                    }
                } catch (Exception e) {
                }
                mPreloadTasks.remove(url);
            }
        }));
    }

    public void removePreloadTask(String url) {
        Future<?> task = mPreloadTasks.remove(url);
        if (task != null) {
            task.cancel(true);
        }
    }

    public void removeAllPreloadTask() {
        // ConcurrentHashMap iteration tolerates entries being removed during the loop.
        for (String url : mPreloadTasks.keySet()) {
            removePreloadTask(url);
        }
    }

    /**
     * 播放地址：代理地址，并停止它的预加载
     */
    public String getPlayUrl(String url) {
        removePreloadTask(url);
        return mHttpProxyCacheServer.getProxyUrl(url);
    }
}
