// Device stand-in for the start and the tests: Robolectric's MediaPlayer plays any URL for 10 s,
// keeps its playback speed, and reads a loopback (proxy) URL in the background as a device would.
package com.gardavex.oxeplayer;

import android.content.Context;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.net.Uri;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Map;

@Implements(MediaPlayer.class)
public class MediaShadow extends ShadowMediaPlayer {
    /**
     * Starts at speed 1 so getPlaybackParams has a value before any setPlaybackParams; the params
     * object is kept as given.
     */
    private PlaybackParams mParams = new PlaybackParams().setSpeed(1f);
    /**
     * Holds the last player given a data source, which tests read to check volume.
     */
    static MediaShadow last;

    @Implementation
    protected void setPlaybackParams(PlaybackParams params) {
        mParams = params;
    }

    @Implementation
    protected PlaybackParams getPlaybackParams() {
        return mParams;
    }

    @Override
    public void doSetDataSource(DataSource dataSource) {
        // Registers a 10000 ms media for any source not already known, so unknown URLs prepare
        // instead of failing; an existing registration is kept.
        if (getMediaInfo(dataSource) == null) {
            addMediaInfo(dataSource, new MediaInfo(10000, 0));
        }
        super.doSetDataSource(dataSource);
        last = this;
    }

    @Implementation
    @Override
    protected void setDataSource(Context context, Uri uri, Map<String, String> headers) throws IOException {
        super.setDataSource(context, uri, headers);
        final String url = uri.toString();
        // Only loopback URLs are read, on a new thread per call, so the proxy cache gets a real
        // client and fills its file while the looper keeps running; a failure is only printed.
        if (url.startsWith("http://127.0.0.1")) {
            new Thread(() -> {
                try (InputStream in = new URL(url).openStream()) {
                    in.transferTo(java.io.OutputStream.nullOutputStream());
                } catch (IOException e) {
                    System.out.println("device: " + url + " " + e);
                }
            }).start();
        }
    }
}
