/*
 * Builds the on-demand control layer on top of VodControlView. It adds episode, speed and danmaku
 * labels to the bottom bar, a back label, a right-hand episode panel, a full-screen VIP overlay
 * and page-defined components. Every label goes through button(), which records it by id so
 * setStyles can recolour it later. Back, VIP and component clicks become JSON events (text, code
 * and an optional id) passed to the action listener. Picking an episode hides the panel and calls
 * the select listener with the item and its index.
 */
package com.gardavex.oxeplayer.oxe.view.component;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.gardavex.oxeplayer.oxe.bean.VideoInfoModel;
import com.gardavex.oxeplayer.oxe.util.AssetUtil;
import com.gardavex.oxeplayer.oxe.util.UZUtility;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import xyz.doikki.videocontroller.R;
import xyz.doikki.videoplayer.controller.ControlWrapper;
import xyz.doikki.videoplayer.util.PlayerUtils;

/**
 * 控制栏：选集、倍速、返回、弹幕标记、VIP 提示与自定义组件
 */
public class MainView extends VodControlView {
    /** 事件 code：返回 0，VIP 按钮 6，自定义组件点击 7 */
    public static final int CODE_BACK = 0;
    public static final int CODE_VIP = 6;
    public static final int CODE_COMPONENT = 7;
    /**
     * Cycled through by the speed label, starting with the entry after 1.0.
     */
    private static final float[] SPEEDS = {1.0f, 1.25f, 1.5f, 2.0f, 0.5f, 0.75f};
    /**
     * Read only in attach, so it must be set before the view is attached to take effect.
     */
    public boolean mIsShowBottomProgress = true;
    /**
     * Holds the keys back, select, speed, pan, vipText and vip, filled by button() during
     * construction.
     */
    private final Map<String, TextView> mButtons = new HashMap<>();
    /**
     * Components added by addComponent, keyed by their page id so they can be replaced.
     */
    private final Map<String, View> mComponents = new HashMap<>();
    private final TextView mBack;
    private final TextView mSelect;
    private final TextView mSpeed;
    private final TextView mPan;
    private final LinearLayout mSelectList;
    private final ScrollView mSelectPanel;
    private final LinearLayout mVipView;
    private List<VideoInfoModel> mData;
    private int mSpeedIndex;
    private boolean mByVideoSize;
    private OnSelectListener mOnSelectListener;
    private OnActionListener mOnActionListener;

    public MainView(Context context) {
        super(context);
        // The three labels are appended to the existing bottom bar in this order.
        LinearLayout bottom = findViewById(R.id.bottom_container);
        mPan = button("弹幕", "pan", bottom);
        mSpeed = button("倍速", "speed", bottom);
        mSelect = button("选集", "select", bottom);
        mBack = button("返回", "back", this);
        mSelectList = new LinearLayout(context);
        mSelectList.setOrientation(LinearLayout.VERTICAL);
        mSelectPanel = new ScrollView(context);
        mSelectPanel.setBackgroundColor(0xCC000000);
        mSelectPanel.addView(mSelectList);
        // The panel starts hidden and is toggled by the select label.
        mSelectPanel.setVisibility(GONE);
        addView(mSelectPanel, new LayoutParams(UZUtility.dipToPix(context, 160), LayoutParams.MATCH_PARENT, Gravity.END));
        mVipView = new LinearLayout(context);
        mVipView.setOrientation(LinearLayout.VERTICAL);
        mVipView.setGravity(Gravity.CENTER);
        mVipView.setBackgroundColor(0xEE000000);
        // Clickable so the overlay takes touches instead of passing them to the controls beneath
        // it.
        mVipView.setClickable(true);
        // The message is made non-clickable after button() set it clickable, so only the VIP
        // button reacts.
        button("该视频需要开通VIP观看", "vipText", mVipView).setClickable(false);
        button("开通VIP", "vip", mVipView);
        mVipView.setVisibility(GONE);
        addView(mVipView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mSelect.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mSelectPanel.setVisibility(mSelectPanel.getVisibility() == VISIBLE ? GONE : VISIBLE);
            }
        });
        mSpeed.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Example: from index 0 (1.0), a click moves to 1.25 and shows "1.25X". After 0.75
                // it wraps back to 1.0, shown as "1.0X".
                mSpeedIndex = (mSpeedIndex + 1) % SPEEDS.length;
                mControlWrapper.setSpeed(SPEEDS[mSpeedIndex]);
                mSpeed.setText(SPEEDS[mSpeedIndex] + "X");
            }
        });
        mBack.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                sendAction("返回按钮点击", CODE_BACK, null);
            }
        });
        // vip is in mButtons because button() registered it just above.
        mButtons.get("vip").setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                sendAction("开通VIP按钮点击", CODE_VIP, null);
            }
        });
    }

    private TextView button(String text, String id, ViewGroup parent) {
        TextView view = new TextView(getContext());
        view.setText(text);
        view.setTextColor(Color.WHITE);
        view.setPadding(20, 20, 20, 20);
        view.setClickable(true);
        parent.addView(view, new ViewGroup.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        // A repeated id replaces the earlier map entry, so ids must be unique.
        mButtons.put(id, view);
        return view;
    }

    private void sendAction(String text, int code, String id) {
        try {
            JSONObject out = new JSONObject();
            out.put("text", text);
            out.put("code", code);
            if (id != null) {
                out.put("id", id);
            }
            // With no listener set, the event is built and then dropped.
            if (mOnActionListener != null) {
                mOnActionListener.onClick(out);
            }
        } catch (JSONException e) {
        }
    }

    @Override
    public void attach(ControlWrapper controlWrapper) {
        super.attach(controlWrapper);
        // Applies the bottom-progress flag each time the view is attached.
        showBottomProgress(mIsShowBottomProgress);
    }

    @Override
    public void onClick(View v) {
        // Full-screen clicks use the mode chosen by setForceDeviceOrientation. All other clicks
        // keep the superclass handling.
        if (v.getId() == R.id.fullscreen) {
            toggleFullScreen(mByVideoSize);
        } else {
            super.onClick(v);
        }
    }

    /**
     * 选集列表，current 为当前集
     */
    public void setData(List<VideoInfoModel> data, int current) {
        mData = data;
        // The list is rebuilt on each call. current only picks the highlighted row and is not
        // stored.
        mSelectList.removeAllViews();
        for (int i = 0; i < data.size(); i++) {
            final int index = i;
            TextView item = new TextView(getContext());
            item.setText(data.get(i).getTitle());
            item.setTextColor(i == current ? Color.YELLOW : Color.WHITE);
            item.setPadding(20, 20, 20, 20);
            item.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mSelectPanel.setVisibility(GONE);
                    if (mOnSelectListener != null) {
                        // Reads mData at click time, so it uses the list from the latest setData
                        // call.
                        mOnSelectListener.onSelect(mData.get(index), index);
                    }
                }
            });
            mSelectList.addView(item);
        }
    }

    /**
     * styles：[{"id": "back|select|speed|pan|vip", "color": "#RRGGBB"}]
     */
    public void setStyles(JSONArray styles) {
        for (int i = 0; styles != null && i < styles.length(); i++) {
            JSONObject style = styles.optJSONObject(i);
            // Unknown ids and styles without a color are skipped, and a null array does nothing.
            TextView view = mButtons.get(style.optString("id"));
            if (view != null && style.has("color")) {
                // Color.parseColor throws IllegalArgumentException on text it cannot parse, and
                // nothing here catches it.
                view.setTextColor(Color.parseColor(style.optString("color")));
            }
        }
    }

    public void showSelect(boolean show) {
        mSelect.setVisibility(show ? VISIBLE : GONE);
    }

    public void showSpeed(boolean show) {
        mSpeed.setVisibility(show ? VISIBLE : GONE);
    }

    public void showBack(boolean show) {
        mBack.setVisibility(show ? VISIBLE : GONE);
    }

    public void showPan() {
        mPan.setVisibility(VISIBLE);
    }

    public void hidePan() {
        mPan.setVisibility(GONE);
    }

    public void showVipView() {
        mVipView.setVisibility(VISIBLE);
    }

    public void hideVipView() {
        mVipView.setVisibility(GONE);
    }

    /**
     * byVideoSize 为 true 时按视频宽高决定横竖屏，否则强制横屏
     */
    public void setForceDeviceOrientation(boolean byVideoSize) {
        mByVideoSize = byVideoSize;
    }

    public void toggleFullScreen(boolean byVideoSize) {
        if (byVideoSize) {
            mControlWrapper.toggleFullScreenByVideoSize(PlayerUtils.scanForActivity(getContext()));
        } else {
            mControlWrapper.toggleFullScreen(PlayerUtils.scanForActivity(getContext()));
        }
    }

    /**
     * 组件：{"id", "text" 或 "image", "x", "y", "w", "h"}（dp），id 相同则替换，点击发出 code 7 与 id
     */
    public void addComponent(JSONObject component) throws JSONException {
        // getString throws JSONException when id is missing, and getInt does so when w or h cannot
        // be read as a number.
        final String id = component.getString("id");
        // Drops any earlier view with this id so the new one replaces it.
        removeView(mComponents.remove(id));
        View view;
        // image wins over text when both keys are present.
        if (component.has("image")) {
            view = new ImageView(getContext());
            AssetUtil.getInstance().loadImage((ImageView) view, component.getString("image"));
        } else {
            view = new TextView(getContext());
            ((TextView) view).setText(component.optString("text"));
            ((TextView) view).setTextColor(Color.WHITE);
        }
        Context context = getContext();
        LayoutParams params = new LayoutParams(
                component.has("w") ? UZUtility.dipToPix(context, component.getInt("w")) : LayoutParams.WRAP_CONTENT,
                component.has("h") ? UZUtility.dipToPix(context, component.getInt("h")) : LayoutParams.WRAP_CONTENT);
        // Positions are margins from the top-left in dp, and a missing x or y means 0. Example: w
        // 100 at density 2 gives 200 px.
        params.leftMargin = UZUtility.dipToPix(context, component.optInt("x"));
        params.topMargin = UZUtility.dipToPix(context, component.optInt("y"));
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                sendAction("组件点击", CODE_COMPONENT, id);
            }
        });
        // Recorded before adding, so a later call with this id can remove it.
        mComponents.put(id, view);
        addView(view, params);
    }

    public void setOnSelectListener(OnSelectListener listener) {
        mOnSelectListener = listener;
    }

    public void setOnActionListener(OnActionListener listener) {
        mOnActionListener = listener;
    }

    public interface OnSelectListener {
        void onSelect(VideoInfoModel item, int current);
    }

    public interface OnActionListener {
        void onClick(JSONObject out);
    }
}
