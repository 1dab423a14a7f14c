/*
 * Overlays an image advert with a close label on the player as a control component. The image
 * comes from the url key through AssetUtil. Tapping the image reports onAdClick, and tapping close
 * hides the whole view. Every player callback is empty, so the view ignores playback state.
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

import com.gardavex.oxeplayer.oxe.util.AssetUtil;

import org.json.JSONObject;

import xyz.doikki.videoplayer.controller.ControlWrapper;
import xyz.doikki.videoplayer.controller.IControlComponent;

/**
 * 图片广告："ad" 的 url 指向的图片盖在视频上，可关闭
 */
public class AdImageView extends FrameLayout implements IControlComponent {
    /**
     * Centred in the frame at its natural size.
     */
    private final ImageView mImage;
    private AdImageListener mListener;

    /**
     * Builds the image and the close label once. Children stack in the order they are added, so
     * the close label draws above the image.
     */
    public AdImageView(Context context) {
        super(context);
        mImage = new ImageView(context);
        addView(mImage, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        TextView close = new TextView(context);
        close.setText("关闭");
        close.setTextColor(Color.WHITE);
        close.setBackgroundColor(0x88000000);
        close.setPadding(20, 20, 20, 20);
        addView(close, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        close.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // No listener callback is made when the advert is closed.
                setVisibility(GONE);
            }
        });
        mImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a listener, clicks on the image do nothing.
                if (mListener != null) {
                    mListener.onAdClick();
                }
            }
        });
    }

    public void setAdImage(JSONObject adImage) {
        // A missing url gives an empty string, which loadImage ignores.
        AssetUtil.getInstance().loadImage(mImage, adImage.optString("url"));
    }

    public void setListener(AdImageListener listener) {
        mListener = listener;
    }

    /**
     * The player callbacks below are left empty, so the view neither reads nor reacts to playback.
     */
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

    public interface AdImageListener {
        void onAdClick();
    }
}
