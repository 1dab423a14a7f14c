/*
 * Resolves image paths and loads them off the main thread. getUrl turns a path into a URL, and
 * loadImage fetches and decodes that URL on a new thread, then posts the bitmap back to the view.
 * The singleton must be given setBaseUrl before any relative path is resolved.
 */
package com.gardavex.oxeplayer.oxe.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;

/**
 * 页面图片路径：相对路径按包的 www 目录解析，http(s) 与绝对路径原样使用
 */
public class AssetUtil {
    private static AssetUtil instance;
    private Context mContext;
    private String mBaseUrl;

    public static synchronized AssetUtil getInstance() {
        if (instance == null) {
            instance = new AssetUtil();
        }
        return instance;
    }

    public void setContext(Context context) {
        mContext = context;
    }

    public void setBaseUrl(String baseUrl) {
        mBaseUrl = baseUrl;
    }

    public String getUrl(String path) {
        if (path.startsWith("http://") || path.startsWith("https://") || path.startsWith("file:")) {
            return path;
        }
        return path.startsWith("/") ? "file://" + path : mBaseUrl + "/" + path;
    }

    public void loadImage(final ImageView view, final String path) {
        if (path == null || path.isEmpty()) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Each call starts its own thread. Any exception while opening or reading is
                // swallowed, and the view is left unchanged.
                try (InputStream in = new URL(getUrl(path)).openStream()) {
                    final Bitmap bitmap = BitmapFactory.decodeStream(in);
                    view.post(new Runnable() {
                        @Override
                        public void run() {
                            view.setImageBitmap(bitmap);
                        }
                    });
                } catch (Exception e) {
                }
            }
        }).start();
    }
}
