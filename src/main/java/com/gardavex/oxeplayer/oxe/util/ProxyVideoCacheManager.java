/*
 * Lazily creates one caching proxy for the process, backed by a video-cache folder in the app
 * cache directory, and can empty that folder.
 */
package com.gardavex.oxeplayer.oxe.util;

import android.content.Context;

import com.danikula.videocache.HttpProxyCacheServer;

import java.io.File;
import java.io.IOException;

/**
 * 全局唯一的缓存代理
 */
public class ProxyVideoCacheManager {
    private static HttpProxyCacheServer sharedProxy;

    public static synchronized HttpProxyCacheServer getProxy(Context context) {
        if (sharedProxy == null) {
            try {
                sharedProxy = new HttpProxyCacheServer(getCacheDir(context));
            } catch (IOException e) {
                // Wraps the IOException in an unchecked exception so callers need no try block.
                throw new IllegalStateException(e);
            }
        }
        return sharedProxy;
    }

    public static File getCacheDir(Context context) {
        return new File(context.getCacheDir(), "video-cache");
    }

    /**
     * 删除全部缓存文件
     */
    public static void clearAllCache(Context context) {
        File[] files = getCacheDir(context).listFiles();
        if (files != null) {
            for (File file : files) {
                // Only direct children are removed. File.delete fails on a subfolder that is not
                // empty.
                file.delete();
            }
        }
    }
}
