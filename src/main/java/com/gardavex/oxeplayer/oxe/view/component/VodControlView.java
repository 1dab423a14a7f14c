/*
 * Keeps DKPlayer's on-demand control bar as it is and also forwards each progress update's
 * position to one optional listener.
 */
package com.gardavex.oxeplayer.oxe.view.component;

import android.content.Context;

/**
 * DKPlayer 的点播控制栏，加上进度回调
 */
public class VodControlView extends xyz.doikki.videocontroller.component.VodControlView {
    private OnProcessListener mOnProcessListener;

    public VodControlView(Context context) {
        super(context);
    }

    public void setOnProcessListener(OnProcessListener listener) {
        mOnProcessListener = listener;
    }

    @Override
    public void setProgress(int duration, int position) {
        // The parent updates its own bar first; the listener gets only the position, not the
        // duration.
        super.setProgress(duration, position);
        if (mOnProcessListener != null) {
            mOnProcessListener.onProcessChanged(position);
        }
    }

    public interface OnProcessListener {
        void onProcessChanged(int position);
    }
}
