// Stands in for AndroidVideoCache (com.danikula:videocache, not served on the registries): a caching
// HTTP proxy on 127.0.0.1 that serves a URL from its cache file, or fetches it from the origin while
// writing that file. The download runs to its end even when the client stops reading.
package com.danikula.videocache;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.MessageDigest;

public class HttpProxyCacheServer {
    private final File mCacheRoot;
    private final ServerSocket mServer;

    public HttpProxyCacheServer(File cacheRoot) throws IOException {
        mCacheRoot = cacheRoot;
        mServer = new ServerSocket(0, 8, InetAddress.getByName("127.0.0.1"));
        Thread accept = new Thread(() -> {
            while (true) {
                try {
                    Socket socket = mServer.accept();
                    new Thread(() -> serve(socket)).start();
                } catch (IOException e) {
                    return;
                }
            }
        });
        accept.setDaemon(true);
        accept.start();
    }

    /**
     * In this stub, a URL whose file is already cached still gets a proxy URL; AndroidVideoCache's
     * getProxyUrl returns a file URI for a fully cached URL.
     */
    public String getProxyUrl(String url) {
        try {
            return "http://127.0.0.1:" + mServer.getLocalPort() + "/" + URLEncoder.encode(url, "UTF-8");
        } catch (IOException e) {
            return url;
        }
    }

    public File getCacheFile(String url) {
        try {
            byte[] md5 = MessageDigest.getInstance("MD5").digest(url.getBytes("UTF-8"));
            // The name here is the bare MD5 hex, unlike AndroidVideoCache's default name
            // generator, which adds the URL's file extension.
            return new File(mCacheRoot, String.format("%032x", new BigInteger(1, md5)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private void serve(Socket socket) {
        try (Socket s = socket; OutputStream out = s.getOutputStream()) {
            BufferedReader reader = new BufferedReader(new InputStreamReader(s.getInputStream(), "UTF-8"));
            String url = URLDecoder.decode(reader.readLine().split(" ")[1].substring(1), "UTF-8");
            long offset = 0;
            for (String line = reader.readLine(); line != null && !line.isEmpty(); line = reader.readLine()) {
                if (line.toLowerCase().startsWith("range: bytes=")) {
                    offset = Long.parseLong(line.substring(13).split("-")[0].trim());
                }
            }
            File cached = getCacheFile(url);
            if (cached.exists()) {
                try (InputStream in = new FileInputStream(cached)) {
                    copy(in, cached.length(), offset, out, null);
                }
                return;
            }
            mCacheRoot.mkdirs();
            File part = File.createTempFile(cached.getName(), ".download", mCacheRoot);
            HttpURLConnection origin = (HttpURLConnection) new URL(url).openConnection();
            try (InputStream in = origin.getInputStream(); OutputStream file = new FileOutputStream(part)) {
                copy(in, origin.getContentLengthLong(), offset, out, file);
            }
            if (!part.renameTo(cached)) {
                part.delete();
            }
        } catch (IOException | RuntimeException e) {
        }
    }

    /** Writes the response from offset; the whole source goes to file, even once the client has gone. */
    private static void copy(InputStream in, long length, long offset, OutputStream out, OutputStream file) throws IOException {
        String head = offset > 0 ? "HTTP/1.1 206 Partial Content\r\nContent-Range: bytes " + offset + "-" + (length - 1) + "/" + length + "\r\n"
                : "HTTP/1.1 200 OK\r\n";
        if (length >= 0) {
            head += "Content-Length: " + (length - offset) + "\r\n";
        }
        out.write((head + "Accept-Ranges: bytes\r\nConnection: close\r\n\r\n").getBytes("UTF-8"));
        byte[] buffer = new byte[8192];
        long position = 0;
        boolean client = true;
        for (int n = in.read(buffer); n > 0; n = in.read(buffer)) {
            if (file != null) {
                file.write(buffer, 0, n);
            }
            int skip = (int) Math.max(0, Math.min(n, offset - position));
            position += n;
            try {
                if (client && n > skip) {
                    out.write(buffer, skip, n - skip);
                }
            } catch (IOException e) {
                if (file == null) {
                    return;
                }
                client = false;
            }
        }
    }
}
