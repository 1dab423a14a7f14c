/*
 * Shows a pre-roll advert, either a video in its own IjkVideoView or an image, with countdown,
 * skip, back and details labels. play sets the countdown and the media, then starts them. A
 * one-second tick counts down, and on reaching zero it releases the player and reports onComplete.
 * pause and start freeze and resume the countdown. release marks the view finished, after which
 * the tick, start and skip no longer act.
 */
package com.gardavex.oxeplayer.oxe.view.component;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.gardavex.oxeplayer.oxe.ijk.IjkVideoView;
import com.gardavex.oxeplayer.oxe.util.AssetUtil;

import xyz.doikki.videoplayer.controller.ControlWrapper;
import xyz.doikki.videoplayer.controller.IControlComponent;

/**
 * 片头广告：在自己的播放器里播放广告视频（type 为 "video"，其它 type 显示图片），倒计时结束后回调 onComplete
 */
public class AdVideoView extends FrameLayout implements IControlComponent {
    private final IjkVideoView mPlayer;
    private final ImageView mImage;
    private final TextView mBack;
    private final TextView mTime;
    private final TextView mSkip;
    private AdVideoListener mListener;
    /**
     * Seconds left on the countdown, as shown in mTime.
     */
    private int mRemain;
    /**
     * Set by release and never cleared. It stops the tick from reporting completion and makes
     * start and skip do nothing.
     */
    private boolean mDone;
    private final Runnable mTick = new Runnable() {
        @Override
        public void run() {
            // Example: a duration of 3 shows 3s, then 2s, 1s and 0s at one-second steps, and
            // completes on the third tick. A duration of 0 completes on the first tick.
            mRemain--;
            mTime.setText(mRemain + "s");
            if (mRemain > 0) {
                postDelayed(this, 1000);
            } else if (!mDone) {
                release();
                mListener.onComplete();
            }
        }
    };

    public AdVideoView(Context context) {
        super(context);
        mPlayer = new IjkVideoView(context);
        addView(mPlayer);
        mImage = new ImageView(context);
        mImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(mImage, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mBack = button("返回", Gravity.TOP | Gravity.START);
        mBack.setVisibility(GONE);
        mTime = button("", Gravity.TOP | Gravity.END);
        mSkip = button("跳过", Gravity.BOTTOM | Gravity.START);
        TextView detail = button("了解详情", Gravity.BOTTOM | Gravity.END);
        OnClickListener click = new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener == null) {
                    return;
                }
                // One listener serves all six views, which are told apart by identity. The details
                // label is the only view left for the final branch.
                if (v == mBack) {
                    mListener.onBack();
                } else if (v == mTime) {
                    mListener.onTimeClick();
                } else if (v == mSkip) {
                    // The player is released before onSkipAd so the advert stops first.
                    release();
                    mListener.onSkipAd();
                } else if (v == AdVideoView.this || v == mImage) {
                    mListener.onAdClick();
                } else {
                    mListener.detail();
                }
            }
        };
        for (View view : new View[]{this, mImage, mBack, mTime, mSkip, detail}) {
            view.setOnClickListener(click);
        }
    }

    private TextView button(String text, int gravity) {
        TextView view = new TextView(getContext());
        view.setText(text);
        view.setTextColor(Color.WHITE);
        view.setBackgroundColor(0x88000000);
        view.setPadding(20, 20, 20, 20);
        addView(view, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, gravity));
        return view;
    }

    public void showBack() {
        mBack.setVisibility(VISIBLE);
    }

    public void setListener(AdVideoListener listener) {
        mListener = listener;
    }

    public void play(String url, boolean isShowSkip, String type, int duration) {
        mSkip.setVisibility(isShowSkip ? VISIBLE : GONE);
        mRemain = duration;
        mTime.setText(duration + "s");
        // Only "video" hides the image. start later uses the hidden image to tell video mode from
        // image mode.
        if ("video".equals(type)) {
            mImage.setVisibility(GONE);
            mPlayer.setUrl(url);
        } else {
            AssetUtil.getInstance().loadImage(mImage, url);
        }
        start();
    }

    public void start() {
        if (!mDone) {
            // In image mode only the countdown runs.
            if (mImage.getVisibility() == GONE) {
                mPlayer.start();
            }
            // Removing the pending tick first keeps repeated start calls from running two
            // countdowns at once.
            removeCallbacks(mTick);
            postDelayed(mTick, 1000);
        }
    }

    public void pause() {
        // Pausing drops the partial second, so start then waits a full second before the next
        // tick.
        removeCallbacks(mTick);
        mPlayer.pause();
    }

    /**
     * 页面调用 adSkip
     */
    public void skip() {
        if (!mDone) {
            release();
            mListener.onSkip();
        }
    }

    public void release() {
        // Release is final: mDone is never reset, so a later play updates the labels, but start
        // will not run.
        mDone = true;
        removeCallbacks(mTick);
        mPlayer.release();
    }

    @Override
    public void attach(ControlWrapper controlWrapper) {
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public void onVisibilityChanged(boolean isVisible, Animation anim) {
    }

    @Override
    public void onPlayStateChanged(int playState) {
    }

    @Override
    public void onPlayerStateChanged(int playerState) {
    }

    @Override
    public void setProgress(int duration, int position) {
    }

    @Override
    public void onLockStateChanged(boolean isLocked) {
    }

    public interface AdVideoListener {
        void onAdClick();

        void onSkipAd();

        void onComplete();

        void onBack();

        void detail();

        void onSkip();

        void onTimeClick();
    }
}
