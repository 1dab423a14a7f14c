/*
 * Plays video through DKPlayer's AndroidMediaPlayer and adds an optional accurate seek mode. An
 * instance initializer installs a player factory, and the players it makes check the view's flag
 * on every seek.
 */
package com.gardavex.oxeplayer.oxe.ijk;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;

import com.gardavex.oxeplayer.oxe.exo.player.VideoView;

import xyz.doikki.videoplayer.player.AndroidMediaPlayer;
import xyz.doikki.videoplayer.player.PlayerFactory;

/**
 * ijkplayer (native) is not served on the registries, so this view plays through DKPlayer's
 * AndroidMediaPlayer.
 */
public class IjkVideoView extends VideoView {
    private boolean mEnableAccurateSeek;

    {
        // Runs after the superclass constructor on every constructor path, so each view has this
        // factory before any URL is set or playback starts.
        setPlayerFactory(new PlayerFactory<AndroidMediaPlayer>() {
            @Override
            public AndroidMediaPlayer createPlayer(Context context) {
                return new AndroidMediaPlayer(context) {
                    @Override
                    public void seekTo(long time) {
                        // The flag is read at seek time, so changing it affects the next seek
                        // without recreating the player. It defaults to false. SEEK_CLOSEST with a
                        // long position needs API 26 or later.
                        if (mEnableAccurateSeek) {
                            mMediaPlayer.seekTo(time, MediaPlayer.SEEK_CLOSEST);
                        } else {
                            super.seekTo(time);
                        }
                    }
                };
            }
        });
    }

    public IjkVideoView(Context context) {
        super(context);
    }

    public IjkVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public IjkVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * 精准 seek：落在指定位置而不是最近的关键帧
     */
    public void setEnableAccurateSeek(boolean enable) {
        mEnableAccurateSeek = enable;
    }
}
