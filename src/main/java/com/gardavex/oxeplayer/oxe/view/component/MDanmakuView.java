/*
 * Draws scrolling text comments over the player in five rows. Each comment starts at the view's
 * right edge, and a 16 ms loop moves all of them left until they leave the screen. The loop runs
 * only while the player reports STATE_PLAYING and the list is not empty, so adding a comment or
 * resuming playback restarts it.
 */
package com.gardavex.oxeplayer.oxe.view.component;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;
import android.view.animation.Animation;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import xyz.doikki.videoplayer.controller.ControlWrapper;
import xyz.doikki.videoplayer.controller.IControlComponent;
import xyz.doikki.videoplayer.player.VideoView;

/**
 * 弹幕：从右向左飘过，自己发的带边框；随视频暂停与继续
 */
public class MDanmakuView extends View implements IControlComponent {
    private static final int ROWS = 5;
    private final List<Danmaku> mDanmakus = new ArrayList<>();
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean mPlaying;
    /**
     * Grows with each comment. Rows are assigned round-robin as mNextRow modulo ROWS, so the sixth
     * comment returns to row 0.
     */
    private int mNextRow;
    private final Runnable mMove = new Runnable() {
        @Override
        public void run() {
            Iterator<Danmaku> it = mDanmakus.iterator();
            while (it.hasNext()) {
                Danmaku danmaku = it.next();
                // Moving 4 px per 16 ms frame is about 250 px per second. A comment is dropped
                // once its right end passes x = 0.
                danmaku.x -= 4;
                if (danmaku.x + mPaint.measureText(danmaku.text) < 0) {
                    it.remove();
                }
            }
            invalidate();
            schedule();
        }
    };

    public MDanmakuView(Context context) {
        super(context);
        mPaint.setTextSize(40);
    }

    private void schedule() {
        // Removing first keeps at most one frame pending, however often schedule runs.
        removeCallbacks(mMove);
        if (mPlaying && !mDanmakus.isEmpty()) {
            postDelayed(mMove, 16);
        }
    }

    public void show() {
        setVisibility(VISIBLE);
    }

    public void hide() {
        setVisibility(GONE);
    }

    public void addDanmaku(String text, boolean isSelf) {
        // Starts at getWidth(), just beyond the right edge.
        mDanmakus.add(new Danmaku(text, isSelf, getWidth(), mNextRow++ % ROWS));
        schedule();
    }

    public void addDanmakus(JSONArray array) {
        for (int i = 0; i < array.length(); i++) {
            JSONObject item = array.optJSONObject(i);
            // Missing keys give empty text and false.
            addDanmaku(item.optString("text"), item.optBoolean("isSelf"));
        }
    }

    public int getDanmakuCount() {
        return mDanmakus.size();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        for (Danmaku danmaku : mDanmakus) {
            // Baselines sit 56 px apart starting at 60, so rows 0 to 4 are at 60, 116, 172, 228
            // and 284.
            float y = 60 + danmaku.row * 56;
            if (danmaku.isSelf) {
                mPaint.setColor(Color.YELLOW);
                mPaint.setStyle(Paint.Style.STROKE);
                // The box spans from 44 px above the baseline to 12 px below it, with 6 px of
                // padding on each side of the text width.
                canvas.drawRect(danmaku.x - 6, y - 44, danmaku.x + mPaint.measureText(danmaku.text) + 6, y + 12, mPaint);
            }
            mPaint.setColor(Color.WHITE);
            // Style is reset to FILL because the shared Paint may still be set to STROKE from
            // drawing a box.
            mPaint.setStyle(Paint.Style.FILL);
            canvas.drawText(danmaku.text, danmaku.x, y, mPaint);
        }
    }

    @Override
    public void onPlayStateChanged(int playState) {
        // Any other state halts the movement loop.
        mPlaying = playState == VideoView.STATE_PLAYING;
        schedule();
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
    public void onPlayerStateChanged(int playerState) {
    }

    @Override
    public void setProgress(int duration, int position) {
    }

    @Override
    public void onLockStateChanged(boolean isLocked) {
    }

    private static class Danmaku {
        final String text;
        final boolean isSelf;
        final int row;
        float x;

        Danmaku(String text, boolean isSelf, float x, int row) {
            this.text = text;
            this.isSelf = isSelf;
            this.x = x;
            this.row = row;
        }
    }
}
