/*
 * Extends DKPlayer's standard controller with the project's component set and a screenshot button.
 * addDefaultControlComponent must run first: it stores the episode and listener that a screenshot
 * click uses. It also adds the completion, error, prepare, title and gesture components, plus
 * either live or on-demand controls. The screenshot button is created on the first showShot call,
 * and its visibility follows both its own flag and the controller's visibility.
 */
package com.gardavex.oxeplayer.oxe.view;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;

import com.gardavex.oxeplayer.oxe.bean.VideoInfoModel;
import com.gardavex.oxeplayer.oxe.util.AssetUtil;
import com.gardavex.oxeplayer.oxe.util.ModuleUtil;
import com.gardavex.oxeplayer.oxe.view.component.MainView;
import com.gardavex.oxeplayer.oxe.view.component.TitleView;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

import xyz.doikki.videocontroller.R;
import xyz.doikki.videocontroller.component.CompleteView;
import xyz.doikki.videocontroller.component.ErrorView;
import xyz.doikki.videocontroller.component.GestureView;
import xyz.doikki.videocontroller.component.LiveControlView;
import xyz.doikki.videocontroller.component.PrepareView;

/**
 * DKPlayer 的标准控制器，加上本项目的标题栏、控制栏与截图按钮
 */
public class StandardVideoController extends xyz.doikki.videocontroller.StandardVideoController {
    /** 截图事件的 code */
    public static final int CODE_SHOT = 4;
    /**
     * Created lazily by showShot and null until then.
     */
    private TextView mShot;
    /**
     * The requested visibility. The button is shown only when this is true and the controls are
     * showing.
     */
    private boolean mShowShot;
    private FixdPlayView.OnActionListener mListener;
    private VideoInfoModel mBean;

    public StandardVideoController(Context context) {
        super(context);
    }

    public void addDefaultControlComponent(TitleView titleView, boolean isLive, MainView mainView, JSONObject uzContext,
                                           VideoInfoModel bean, FixdPlayView.OnActionListener listener) {
        mBean = bean;
        mListener = listener;
        CompleteView completeView = new CompleteView(getContext());
        ErrorView errorView = new ErrorView(getContext());
        PrepareView prepareView = new PrepareView(getContext());
        // The thumbnail loads on a background thread and appears once it has been decoded.
        prepareView.setClickStart();
        AssetUtil.getInstance().loadImage((ImageView) prepareView.findViewById(R.id.thumb), bean.getThumb());
        addControlComponent(completeView, errorView, prepareView, titleView);
        // Live streams get DKPlayer's live bar in place of mainView, so episode selection, speed
        // and custom components are not added for them.
        if (isLive) {
            addControlComponent(new LiveControlView(getContext()));
        } else {
            addControlComponent(mainView);
        }
        addControlComponent(new GestureView(getContext()));
        // Position changes are turned off for live streams.
        setCanChangePosition(!isLive);
    }

    /**
     * 截图按钮：点击把当前画面（PNG base64）作为 code 4 事件发出
     */
    public void showShot(boolean show) {
        mShowShot = show;
        if (mShot == null) {
            mShot = new TextView(getContext());
            mShot.setText("截图");
            mShot.setTextColor(0xFFFFFFFF);
            mShot.setPadding(24, 24, 24, 24);
            mShot.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    sendShot();
                }
            });
            // Added only once, because later calls reuse mShot. It sits at the right edge, centred
            // vertically.
            addView(mShot, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.END | Gravity.CENTER_VERTICAL));
        }
        mShot.setVisibility(show && isShowing() ? VISIBLE : GONE);
    }

    private void sendShot() {
        try {
            JSONObject obj = new JSONObject();
            // The bitmap from doScreenShot is sent as {base64, vid, uid, code 4}. A null frame
            // makes base64String throw, which is caught here, so no event goes out.
            obj.put("base64", ModuleUtil.base64String(mControlWrapper.doScreenShot()));
            obj.put("vid", mBean.getVid());
            obj.put("uid", mBean.getUid());
            obj.put("code", CODE_SHOT);
            if (mListener != null) {
                mListener.onClick(obj);
            }
        } catch (IOException | JSONException e) {
        }
    }

    @Override
    protected void onVisibilityChanged(boolean isVisible, Animation anim) {
        super.onVisibilityChanged(isVisible, anim);
        if (mShot != null) {
            // Keeps the button in step with the controls as they show and hide.
            mShot.setVisibility(mShowShot && isVisible ? VISIBLE : GONE);
        }
    }
}
