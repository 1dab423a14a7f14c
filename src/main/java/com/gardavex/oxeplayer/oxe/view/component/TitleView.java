/*
 * Builds a semi-transparent bar pinned to the top of the player, holding a title and three
 * tappable text toggles for loop, screen scale and danmaku. Each toggle keeps its own state in a
 * field, rewrites its label on click and reports the new value: loop and danmaku go to listeners
 * the owner sets, and scale goes to the ControlWrapper given in attach. The bar is shown and
 * hidden only through onVisibilityChanged. The play, progress and lock callbacks do nothing.
 */
package com.gardavex.oxeplayer.oxe.view.component;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import xyz.doikki.videoplayer.controller.ControlWrapper;
import xyz.doikki.videoplayer.controller.IControlComponent;

/**
 * 标题栏：标题、循环开关、画面比例、弹幕开关
 */
public class TitleView extends FrameLayout implements IControlComponent {
    /**
     * The index is the screen type: setScreenType shows SCALES[type], and the scale click passes
     * the same index to setScreenScaleType, so reordering entries changes which type each label
     * sends.
     */
    private static final String[] SCALES = {"默认", "16:9", "4:3", "铺满", "原始", "裁剪"};
    private final LinearLayout mContainer;
    private final TextView mTitle;
    private final TextView mLoop;
    private final TextView mScale;
    private final TextView mDanmaku;
    private ControlWrapper mControlWrapper;
    private boolean mIsLoop;
    /**
     * Starts true to agree with the label set at the end of the constructor.
     */
    private boolean mDanmakuOpen = true;
    private int mScreenType;
    private LoopListener mLoopListener;
    private DanmakuListener mDanmakuListener;

    public TitleView(Context context) {
        super(context);
        mContainer = new LinearLayout(context);
        // Stays hidden until the controller reports the controls visible; the outer FrameLayout
        // itself stays visible.
        mContainer.setBackgroundColor(0x88000000);
        mContainer.setVisibility(GONE);
        addView(mContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.TOP));
        mTitle = text();
        // Zero width with weight 1 lets the title fill the row's spare width, leaving the toggles
        // at their natural size on the right.
        mTitle.setLayoutParams(new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        mLoop = text();
        mScale = text();
        mDanmaku = text();
        mLoop.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setLoopState(!mIsLoop);
                if (mLoopListener != null) {
                    mLoopListener.onClick(mIsLoop);
                }
            }
        });
        mScale.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cycles through the labels: from 5, (5 + 1) % 6 wraps back to 0.
                setScreenType((mScreenType + 1) % SCALES.length);
                // Before attach, only the label changes and the player keeps its scale.
                if (mControlWrapper != null) {
                    mControlWrapper.setScreenScaleType(mScreenType);
                }
            }
        });
        mDanmaku.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mDanmakuOpen = !mDanmakuOpen;
                mDanmaku.setText(mDanmakuOpen ? "弹幕:开" : "弹幕:关");
                if (mDanmakuListener != null) {
                    mDanmakuListener.onClick(mDanmakuOpen);
                }
            }
        });
        mDanmaku.setText("弹幕:开");
    }

    /**
     * Each call appends to the row, so the creation order in the constructor is the left-to-right
     * order.
     */
    private TextView text() {
        TextView view = new TextView(getContext());
        view.setTextColor(Color.WHITE);
        view.setPadding(20, 20, 20, 20);
        mContainer.addView(view);
        return view;
    }

    public void setTitle(String title) {
        mTitle.setText(title);
    }

    public void setLoopState(boolean isLoop) {
        mIsLoop = isLoop;
        mLoop.setText(isLoop ? "循环:开" : "循环:关");
    }

    /**
     * A type outside 0 to 5 throws ArrayIndexOutOfBoundsException from the array lookup, after
     * mScreenType has already been set.
     */
    public void setScreenType(int type) {
        mScreenType = type;
        mScale.setText(SCALES[type]);
    }

    public void setLoopListener(LoopListener listener) {
        mLoopListener = listener;
    }

    public void setDanmakuListener(DanmakuListener listener) {
        mDanmakuListener = listener;
    }

    @Override
    public void attach(ControlWrapper controlWrapper) {
        mControlWrapper = controlWrapper;
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public void onVisibilityChanged(boolean isVisible, Animation anim) {
        mContainer.setVisibility(isVisible ? VISIBLE : GONE);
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

    public interface LoopListener {
        void onClick(boolean isLoop);
    }

    public interface DanmakuListener {
        void onClick(boolean isOpen);
    }
}
