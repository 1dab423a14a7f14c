/*
 * Plays a list of video items described by a JSON configuration on an IJK-based video view, and
 * clips its drawing to a rounded rectangle. setData stores the options and calls fixPlay. fixPlay
 * builds the item list, wires the control view and state listeners, and hands the chosen item to
 * playStart. playStart may show a pre-roll video ad first and then calls start, which adds the
 * image ad, title, danmaku and default controls, resolves a cached URL and sets the source. next,
 * prev, playIndex and the selection callback each release the player, empty the shared controller
 * and rebuild through the same path, setting mCurPos to the started index plus one. User actions
 * reach the OnActionListener as JSON objects whose code field tells the events apart.
 */
package com.gardavex.oxeplayer.oxe.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Region;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.Toast;

import com.gardavex.oxeplayer.oxe.bean.VideoInfoModel;
import com.gardavex.oxeplayer.oxe.exo.player.VideoView;
import com.gardavex.oxeplayer.oxe.ijk.IjkVideoView;
import com.gardavex.oxeplayer.oxe.util.ModuleUtil;
import com.gardavex.oxeplayer.oxe.util.PreloadManager;
import com.gardavex.oxeplayer.oxe.view.component.AdImageView;
import com.gardavex.oxeplayer.oxe.view.component.AdVideoView;
import com.gardavex.oxeplayer.oxe.view.component.MDanmakuView;
import com.gardavex.oxeplayer.oxe.view.component.MainView;
import com.gardavex.oxeplayer.oxe.view.component.TitleView;
import com.gardavex.oxeplayer.oxe.view.component.VodControlView;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 简单播放器
 */
public class FixdPlayView extends IjkVideoView {
    /**
     * Items to play, built from the "data" array in fixPlay; updateData and updateAll change it
     * without calling mControlView.setData again.
     */
    private List<VideoInfoModel> mBeans;
    private JSONObject uzContext;
    /**
     * Read from "forceDeviceOrientation" (default true); its negation is what the control view and
     * both full-screen methods receive.
     */
    private boolean forceDeviceOrientation;
    /**
     * When true, picking an item in the control view restarts playback with it; when false only
     * the listener is told.
     */
    private boolean selectAutoPlay;
    private MainView mControlView = new MainView(getContext());
    private MDanmakuView danmakuView = new MDanmakuView(getContext());
    private Context mContext;
    /**
     * Index of the playing item plus one: fixPlay, next and playIndex set it before the start path
     * runs, so start reads mCurPos - 2 as the previous item. Example: starting item 2 leaves it at
     * 3.
     */
    private int mCurPos;
    private OnActionListener listener;
    /**
     * Set only when openCache is true; start and clean dereference it only under the same flag.
     */
    private PreloadManager mPreloadManager;
    private boolean openCache;
    private TitleView titleView;

    private JSONArray mStyles;
    /**
     * Corner radius for the clip in dispatchDraw; 0 gives square corners.
     */
    private int radius = 0;
    /**
     * Pre-roll ad view; once created in playStart it stays assigned, so start, pause, skip and
     * clean act on it from then on.
     */
    private AdVideoView adControlView;
    /**
     * Created with the view and reused for each item; every switch empties it with
     * removeAllControlComponent before components are added again.
     */
    private StandardVideoController mController = new StandardVideoController(getContext());

    public FixdPlayView(Context context) {
        super(context);
    }


    public FixdPlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FixdPlayView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Clips all children to a rounded rectangle the size of the measured view before drawing them,
     * so the video and its overlays share the corners set by setData.
     */
    @Override
    protected void dispatchDraw(Canvas canvas) {

        Path path = new Path();
        RectF rect = new RectF(0, 0, getMeasuredWidth(), getMeasuredHeight());
        path.addRoundRect(rect, radius, radius, Path.Direction.CW); // 画圆角矩形，第一个参数为图形显示区域，第二个参数和第三个参数分别是水平圆角半径和垂直圆角半径。
        // From API 28 only intersecting or differencing clip ops are accepted, so the one-argument
        // form is used there; older versions replace the clip with the path.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            canvas.clipPath(path);
        } else {
            canvas.clipPath(path, Region.Op.REPLACE);
        }
        super.dispatchDraw(canvas);

    }

    /**
     * Stores the radius, cache flag and configuration, then starts playback at once through
     * fixPlay; context must not be null because its styles are read directly.
     */
    public void setData(JSONObject context, boolean isLive, boolean openCache, int radius) {
        setEnableAccurateSeek(true);
        this.radius = radius;
        this.openCache = openCache;
        this.uzContext = context;
        this.mContext = getContext();
        mStyles = context.optJSONArray("styles");
        fixPlay(isLive);
    }

    /**
     * Reads the display and playback flags, each defaulting to true except loop, builds mBeans and
     * starts the item at "index".
     */
    public void fixPlay(final boolean isLive) {
        //如果当前播放器存在缓存机制，则初始化播放器缓存将其赋值给播放器构造方式预加载类，在url处处理成缓存url
        if (openCache) {
            mPreloadManager = PreloadManager.getInstance(getContext());
        }
        forceDeviceOrientation = uzContext.optBoolean("forceDeviceOrientation", true);
        boolean showBottomProcess = uzContext.optBoolean("showBottomProcess", true);
        boolean showSelect = uzContext.optBoolean("showSelect", true);
        boolean showSpeed = uzContext.optBoolean("showSpeed", true);
        boolean showBack = uzContext.optBoolean("showBack", true);
        final boolean loop = uzContext.optBoolean("loop", false);
        selectAutoPlay = uzContext.optBoolean("selectAutoPlay", true);
        setLooping(loop);
        //音视频组件
        mBeans = ModuleUtil.getfixdList(uzContext.optJSONArray("data"), isLive);
        setVideoController(mController);
        mCurPos = uzContext.optInt("index", 0);
        final VideoInfoModel bean = mBeans.get(mCurPos);
        mControlView.mIsShowBottomProgress = showBottomProcess;
        mControlView.setData(mBeans, mCurPos);
        mControlView.setStyles(mStyles);
        mControlView.showSelect(showSelect);
        mControlView.showSpeed(showSpeed);
        mControlView.showBack(showBack);
        // The control view takes the negation of forceDeviceOrientation, the same value
        // enterFullScreen and exitFullScreen pass.
        mControlView.setForceDeviceOrientation(!forceDeviceOrientation);
        mControlView.setOnProcessListener(new VodControlView.OnProcessListener() {
            @Override
            public void onProcessChanged(int position) {
                // Code 1 reports a progress change; vid, uid and url come from the bean captured
                // when fixPlay ran, not from whichever item is playing later.
                try {
                    JSONObject obj = new JSONObject();
                    obj.put("vid", bean.getVid());
                    obj.put("uid", bean.getUid());
                    obj.put("url", bean.getUrl());
                    obj.put("position", position);
                    obj.put("code", 1);
                    if (listener != null) {
                        listener.onClick(obj);
                    }
                } catch (JSONException e) {
                }
            }
        });

        mControlView.setOnSelectListener(new MainView.OnSelectListener() {
            @Override
            public void onSelect(VideoInfoModel item, int current) {
                // Keeps the one-past-current convention: selecting index 4 sets mCurPos to 5, even
                // when selectAutoPlay is off and nothing restarts.
                mCurPos = current + 1;
                try {
                    JSONObject obj = new JSONObject();
                    obj.put("vid", item.getVid());
                    obj.put("uid", item.getUid());
                    obj.put("url", item.getUrl());
                    obj.put("index", current);
                    obj.put("code", 11);
                    if (listener != null) {
                        listener.onClick(obj);
                    }
                } catch (JSONException e) {
                }
                // Restarts through start rather than playStart, so a selection skips the pre-roll
                // video ad.
                if (selectAutoPlay) {
                    release();
                    mController.removeAllControlComponent();
                    start(item);
                }

            }
        });

        this.addOnStateChangeListener(new VideoView.SimpleOnStateChangeListener() {
            @Override
            public void onPlayStateChanged(int playState) {
                // On completion with looping off, a list of two or more advances; at the last item
                // next shows its toast instead. A single item just stays finished.
                if (playState == STATE_PLAYBACK_COMPLETED) {
                    if (!loop && mBeans.size() > 1) {
                        next();
                    }

                }
            }
        });
        mControlView.setOnActionListener(new MainView.OnActionListener() {
            @Override
            public void onClick(JSONObject out) {
                // Adds vid and uid of the item captured in fixPlay to whatever the control view
                // reports, then forwards it.
                try {
                    out.put("vid", bean.getVid());
                    out.put("uid", bean.getUid());
                    if (listener != null) {
                        listener.onClick(out);
                    }
                } catch (JSONException e) {
                }
            }
        });
        // Moves to index + 1 before starting, so start sees the one-past-current value it expects.
        mCurPos++;
        playStart(bean);

    }

    /**
     * Shows the "vad" video ad first only when it is present, non-empty, has isShow true and a
     * non-empty url; every other case calls start(bean) directly. The ad view gets isShowSkip
     * (default true), type (default "video") and duration (default 10).
     */
    private void playStart(final VideoInfoModel bean) {
        //显示vad视频广告
        final JSONObject adVideo = uzContext.optJSONObject("vad");
        if (null != adVideo && adVideo.length() > 0) {
            boolean isShow = adVideo.optBoolean("isShow", false);
            boolean isShowSkip = adVideo.optBoolean("isShowSkip", true);
            String type = adVideo.optString("type", "video");
            int duration = adVideo.optInt("duration", 10);
            if (isShow) {
                String url = adVideo.optString("url", "");
                if (null != url && url.length() > 0) {
                    adControlView = new AdVideoView(mContext);
                    if (uzContext.optBoolean("showBack", true)) {
                        adControlView.showBack();
                    }
                    // onSkipAd, onComplete and onSkip release the player, clear the controller and
                    // call start(bean), so the ad runs once per playStart. Codes sent: 2 ad click,
                    // 14 skip, 0 back, 12 detail, 15 timed click.
                    adControlView.setListener(new AdVideoView.AdVideoListener() {
                        @Override
                        public void onAdClick() {
                            try {
                                JSONObject obj = new JSONObject();
                                obj.put("ad1", adVideo);
                                obj.put("vid", bean.getVid());
                                obj.put("uid", bean.getUid());
                                obj.put("text", "vad点击返回");
                                obj.put("code", 2);
                                if (listener != null) {
                                    listener.onClick(obj);
                                }
                            } catch (JSONException e) {
                            }

                        }

                        @Override
                        public void onSkipAd() {
                            try {
                                JSONObject obj = new JSONObject();
                                obj.put("ad1", adVideo);
                                obj.put("vid", bean.getVid());
                                obj.put("uid", bean.getUid());
                                obj.put("text", "Skip点击返回");
                                obj.put("code", 14);
                                if (listener != null) {
                                    listener.onClick(obj);
                                }
                            } catch (JSONException e) {
                            }
                            release();
                            mController.removeAllControlComponent();
                            start(bean);
                        }

                        @Override
                        public void onComplete() {
                            release();
                            mController.removeAllControlComponent();
                            start(bean);
                        }

                        @Override
                        public void onBack() {
                            try {
                                JSONObject obj = new JSONObject();
                                obj.put("text", "返回按钮点击");
                                obj.put("code", 0);
                                if (listener != null) {
                                    listener.onClick(obj);
                                }
                            } catch (JSONException e) {
                            }
                        }

                        @Override
                        public void detail() {
                            try {
                                JSONObject obj = new JSONObject();
                                obj.put("text", "广告详情按钮点击");
                                obj.put("code", 12);
                                if (listener != null) {
                                    listener.onClick(obj);
                                }
                            } catch (JSONException e) {
                            }
                        }

                        @Override
                        public void onSkip() {
                            release();
                            mController.removeAllControlComponent();
                            start(bean);
                        }

                        @Override
                        public void onTimeClick() {
                            //定时点击
                            try {
                                JSONObject obj = new JSONObject();
                                obj.put("ad1", adVideo);
                                obj.put("vid", bean.getVid());
                                obj.put("uid", bean.getUid());
                                obj.put("text", "Skip点击返回");
                                obj.put("code", 15);
                                if (listener != null) {
                                    listener.onClick(obj);
                                }
                            } catch (JSONException e) {
                            }
                        }
                    });
                    // The ad lives in the shared controller, which is why each exit path empties
                    // it before start adds the normal components.
                    mController.addControlComponent(adControlView);
                    adControlView.play(url, isShowSkip, type, duration);
                } else {
                    start(bean);
                }
            } else {
                start(bean);
            }
        } else {
            start(bean);
        }
    }

    /**
     * 下一集
     */
    public void next() {
        //不区分是否全屏，都直接播放下一集
        //普通点击切换，判断数据集
        if (mBeans.size() > 1) {
            // mCurPos already points at the next item, so that item plays when it is in range.
            // Example: three items playing index 1 give mCurPos 2, so index 2 plays and mCurPos
            // becomes 3; another call finds 3 > 2 and shows the toast.
            if (mCurPos <= mBeans.size() - 1) {
                final VideoInfoModel bean = mBeans.get(mCurPos);
                mControlView.setData(mBeans, mCurPos);
                mCurPos++;
                release();
                mController.removeAllControlComponent();
                // playStart is used here, so a configured pre-roll ad shows again before each next
                // item.
                playStart(bean);
            } else {
                // 数据集已播放完毕，需要提示用户
                Toast.makeText(getContext(), "没有下一集了!", Toast.LENGTH_LONG).show();
            }
        } else {
            // With one item, next replays it, ad included, and leaves mCurPos as it was.
            final VideoInfoModel bean = mBeans.get(0);
            mControlView.setData(mBeans, 0);
            release();
            mController.removeAllControlComponent();
            playStart(bean);
        }

    }

    /**
     * Steps back one item through start directly, so no pre-roll video ad is shown.
     */
    public void prev() {
        if (mBeans.size() > 1) {
            // mCurPos 指向当前集的下一位，上一集下标为 mCurPos - 2
            if (mCurPos <= mBeans.size() && mCurPos >= 2) {
                // Example: playing index 2 means mCurPos 3, so index 1 plays and mCurPos drops to
                // 2; at index 0 mCurPos is 1 and the toast shows.
                final VideoInfoModel bean = mBeans.get(mCurPos - 2);
                mControlView.setData(mBeans, mCurPos - 2);
                // Decremented before start so its mCurPos - 2 preload cleanup targets the item
                // before the new one.
                mCurPos--;
                release();
                mController.removeAllControlComponent();
                start(bean);
            } else {
                // 数据集已播放完毕，需要提示用户
                Toast.makeText(getContext(), "没有上一集了!", Toast.LENGTH_LONG).show();
            }
        } else {
            final VideoInfoModel bean = mBeans.get(0);
            mControlView.setData(mBeans, 0);
            release();
            mController.removeAllControlComponent();
            start(bean);
        }
    }

    /**
     * 跳转指定位置
     */
    public void playIndex(int index) {
        // An out-of-range index is ignored with no message; a valid one plays through playStart,
        // pre-roll ad included.
        if (mBeans.size() > 1) {
            if (mCurPos <= mBeans.size() && index < mBeans.size() && index >= 0) {
                final VideoInfoModel bean = mBeans.get(index);
                mControlView.setData(mBeans, index);
                // Example: index 0 sets mCurPos to 1, so start skips the preload removal because 1
                // - 2 < 0.
                mCurPos = index + 1;
                release();
                mController.removeAllControlComponent();
                playStart(bean);
            }
        } else {
            final VideoInfoModel bean = mBeans.get(0);
            mControlView.setData(mBeans, 0);
            release();
            mController.removeAllControlComponent();
            playStart(bean);
        }
    }

    /**
     * 有片头广告直接播放片头广告
     */
    private void start(final VideoInfoModel bean) {
        // autoPlay and showShot (default true) are read on every start from the stored
        // configuration.
        boolean autoPlay = uzContext.optBoolean("autoPlay", true);
        boolean showShot = uzContext.optBoolean("showShot", true);
        final JSONObject adImage = uzContext.optJSONObject("ad");
        // The image ad is added only when "ad" is present, non-empty and has isShow true; its
        // click sends code 3.
        if (null != adImage && adImage.length() > 0) {
            boolean isShow = adImage.optBoolean("isShow", false);
            if (isShow) {
                AdImageView adImageView = new AdImageView(mContext);
                adImageView.setAdImage(adImage);
                adImageView.setListener(new AdImageView.AdImageListener() {
                    @Override
                    public void onAdClick() {
                        try {
                            JSONObject obj = new JSONObject();
                            obj.put("text", " 点击返回");
                            obj.put("vid", bean.getVid());
                            obj.put("uid", bean.getUid());
                            obj.put("ad", adImage);
                            obj.put("code", 3);
                            if (listener != null) {
                                listener.onClick(obj);
                            }
                        } catch (JSONException e) {

                        }

                    }
                });
                mController.addControlComponent(adImageView);
            }
        }
        String title = bean.getTitle();
        boolean isLive = bean.isLive();
        String url = bean.getUrl();
        // Live items and cache-off mode play the raw URL; otherwise the previous item's preload is
        // dropped, this one is queued with mCurPos as its position, and the URL is swapped for the
        // preload manager's play URL.
        if (!isLive && openCache) {
            if (mCurPos - 2 >= 0) {
                // mCurPos is already one past the item being started
                VideoInfoModel prevBean = mBeans.get(mCurPos - 2);
                PreloadManager.getInstance(getContext()).removePreloadTask(prevBean.getUrl());
            }
            PreloadManager.getInstance(getContext()).addPreloadTask(url, mCurPos);
            url = mPreloadManager.getPlayUrl(url);
        }
        // A new title view is built per item with the current loop state and scale type; its loop
        // toggle changes the player's looping directly.
        titleView = new TitleView(getContext());
        titleView.setTitle(title);
        titleView.setLoopState(mIsLooping);
        titleView.setScreenType(mCurrentScreenScaleType);
        titleView.setLoopListener(new TitleView.LoopListener() {
            @Override
            public void onClick(boolean isLoop) {

                FixdPlayView.this.setLooping(isLoop);
            }
        });
        titleView.setDanmakuListener(new TitleView.DanmakuListener() {
            @Override
            public void onClick(boolean isOpen) {

                // Shows or hides the danmaku layer and the control view's panel together, then
                // reports code 5 with the new state.
                if (isOpen) {
                    danmakuView.show();
                    mControlView.showPan();
                } else {
                    danmakuView.hide();
                    mControlView.hidePan();
                }
                try {
                    JSONObject obj = new JSONObject();
                    obj.put("text", "弹幕开启状态");
                    obj.put("vid", bean.getVid());
                    obj.put("uid", bean.getUid());
                    obj.put("isOpen", isOpen);
                    obj.put("code", 5);
                    if (listener != null) {
                        listener.onClick(obj);
                    }
                } catch (JSONException e) {

                }
            }
        });
        // Danmaku starts visible on each item whatever the last toggle was.
        danmakuView.show();
        mControlView.showPan();
        mController.showShot(showShot);
        mController.addControlComponent(danmakuView);
        mController.addDefaultControlComponent(titleView, isLive, mControlView, uzContext, bean, listener);
        boolean hideControl = uzContext.optBoolean("hideControl", false);
        // hideControl removes every component just added, including the image ad, danmaku and
        // title, leaving bare video.
        if (hideControl) {
            mController.removeAllControlComponent();
        }
        setUrl(url);
        // Without autoPlay the source is set but playback waits for an outside start call.
        if (autoPlay) {
            start();
        }
    }

    public void addDanmaku(String text, boolean isSelf) {
        if (danmakuView != null) {
            danmakuView.addDanmaku(text, isSelf);
        }
    }

    /**
     * Forwards a JSON array of danmaku entries to the danmaku layer in one call.
     */
    public void addDanmakus(JSONArray array) {
        if (danmakuView != null) {
            danmakuView.addDanmakus(array);
        }
    }

    public void addVipView() {
        mControlView.showVipView();
    }

    public void removeVipView() {
        mControlView.hideVipView();
    }

    /**
     * 进入全屏
     */
    public void enterFullScreen() {
        // Acts only when not already full screen; toggleFullScreen gets the same negated
        // orientation flag given in fixPlay.
        if (mControlView != null && !isFullScreen()) {
            mControlView.toggleFullScreen(!forceDeviceOrientation);
        }
    }

    /**
     * 退出全屏
     */
    public void exitFullScreen() {
        // Toggles back only when currently full screen.
        if (mControlView != null && isFullScreen()) {
            mControlView.toggleFullScreen(!forceDeviceOrientation);
        }
    }

    @Override
    public void pause() {
        super.pause();
        if (adControlView != null) {
            adControlView.pause();
        }
    }

    @Override
    public void start() {
        super.start();
        if (adControlView != null) {
            adControlView.start();
        }
    }

    /**
     * Does nothing until playStart has created a pre-roll ad view.
     */
    public void skip() {
        if (null != adControlView) {
            adControlView.skip();
        }
    }

    /**
     * Tears down the ad view, the player and, with caching on, every queued preload task;
     * listeners and mBeans stay in place.
     */
    public void clean() {
        if (null != adControlView) {
            adControlView.release();
        }
        pause();
        release();
        if (openCache) {
            mPreloadManager.removeAllPreloadTask();
        }
    }


    /**
     * 可更新集数接口
     */
    public void updateData(int index, VideoInfoModel bean) {
        // Out-of-range indexes are ignored; the new item is used the next time that index is
        // started.
        if (index >= 0 && index < mBeans.size()) {
            mBeans.set(index, bean);
        }
    }


    /**
     * Replaces the list reference only; mCurPos is not reset, and next, prev and playIndex check
     * it against the new size.
     */
    public void updateAll(List<VideoInfoModel> lists) {
        mBeans = lists;

    }

    /**
     * JSON errors from the control view are caught and dropped, so a bad component description has
     * no effect.
     */
    public void addComponent(JSONObject component) {
        if (null != mControlView) {
            try {
                mControlView.addComponent(component);
            } catch (JSONException e) {
            }
        }
    }

    public boolean isLock() {
        // mController is assigned when the view is created, so this returns the controller's lock
        // state.
        if (mController != null) {
            return mController.isLocked();
        }
        return false;
    }

    /**
     * 事件监听
     */
    public void setOnActionListener(OnActionListener listener) {
        // Single listener; a later call replaces it, and null stops all event reports.
        this.listener = listener;
    }

    /**
     * Receives every event as a JSON object told apart by its code field, for example 1 progress,
     * 11 selection, 3 image ad click and 5 danmaku toggle.
     */
    public interface OnActionListener {
        void onClick(JSONObject obj);
    }

}
