/*
 * Subclasses DKPlayer's VideoView and passes its three constructors straight through, giving the
 * project its own player type for IjkVideoView to extend.
 */
package com.gardavex.oxeplayer.oxe.exo.player;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 播放器基类，即 DKPlayer 的 VideoView
 */
public class VideoView extends xyz.doikki.videoplayer.player.VideoView {

    public VideoView(Context context) {
        super(context);
    }

    public VideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
