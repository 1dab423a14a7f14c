/*
 * Exposes a native video player to Weex scripts as a UI component. The constructor points
 * AssetUtil at this component's context and at a base URL taken from the bundle URL, then asks for
 * storage permissions. initComponentHostView creates the FixdPlayView and keeps it in fView.
 * Nearly every script-callable method forwards to that view only when fView is set, so calls made
 * before the view exists do nothing. Activity resume, pause and destroy are passed on as start,
 * pause and cleanup, and view click payloads come back to scripts as the global "actionCallback"
 * event.
 */
package com.gardavex.oxeplayer;

import android.Manifest;
import android.content.Context;
import android.view.View;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.gardavex.oxeplayer.oxe.bean.VideoInfoModel;
import com.gardavex.oxeplayer.oxe.util.AssetUtil;
import com.gardavex.oxeplayer.oxe.util.ModuleUtil;
import com.gardavex.oxeplayer.oxe.util.PermissionUtils;
import com.gardavex.oxeplayer.oxe.util.ProxyVideoCacheManager;
import com.gardavex.oxeplayer.oxe.util.UZUtility;
import com.gardavex.oxeplayer.oxe.view.FixdPlayView;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.ui.action.BasicComponentData;
import com.taobao.weex.ui.component.WXComponent;
import com.taobao.weex.ui.component.WXVContainer;

import java.io.IOException;
import java.util.List;

import org.json.JSONObject;

public class OxePlayer extends WXComponent {

    /**
     * The request code for the storage permission check in the constructor.
     */
    public static final int PERMISSION_CODE_SECOND = 19;
    // 如需为 UI 组件提供操作，必须返回对应的 view
    private FixdPlayView fView;

    public OxePlayer(WXSDKInstance instance, WXVContainer parent, BasicComponentData basicComponentData) {
        super(instance, parent, basicComponentData);
        AssetUtil.getInstance().setContext(getContext());
        String baseUrl = instance.getBundleUrl().split("www")[0] + "www";
        AssetUtil.getInstance().setBaseUrl(baseUrl);
        // Request code 19 lets a permission result be matched to this check; the UI context of the
        // instance is used, not the component context.
        PermissionUtils.checkPermissionFirst(getInstance().getUIContext(), PERMISSION_CODE_SECOND, new String[]{
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE
        });
    }

    @Override
    public void onActivityResume() {
        super.onActivityResume();
        // fView stays null until the host view has been created, so lifecycle events that arrive
        // earlier are ignored.
        if (fView != null) {
            fView.start();
        }
    }
    @Override
    public void onActivityPause() {
        super.onActivityPause();
        if (fView != null){
            fView.pause();
        }
    }
    @Override
    public void onActivityDestroy() {
        super.onActivityDestroy();
        if (fView != null){
            // The view is cleaned before its children are removed, the same order remove() uses;
            // fView is kept, not set to null.
            fView.clean();
            fView.removeAllViews();
        }
    }

    @Override
    protected FixdPlayView initComponentHostView(Context context) {
        // The view is stored in the field because every script method below reaches the player
        // through it.
        fView = new FixdPlayView(context);
        fView.setOnActionListener(new FixdPlayView.OnActionListener() {
            @Override
            public void onClick(JSONObject obj) {
                if (obj != null){
                    try {
                        // fireGlobalEventCallback takes a fastjson object, so the org.json payload
                        // is serialized to a string and parsed again; a parse failure is swallowed
                        // and no event is fired.
                        com.alibaba.fastjson.JSONObject objData = com.alibaba.fastjson.JSONObject.parseObject(obj.toString());
                        OxePlayer.this.getInstance().fireGlobalEventCallback("actionCallback", objData);
                    }catch (JSONException e){
                    }
                }
            }
        });
        return fView;
    }

    @JSMethod
    public void initVideoData(com.alibaba.fastjson.JSONObject jsonObject){
        if (fView != null){
            // The fastjson object is a Map, so it is copied into an org.json object to give the
            // view the type it expects. Missing keys fall back to false, false and 0, and radius
            // is given in dp, so 8 becomes 8 dp converted to pixels for this screen.
            JSONObject json = new JSONObject(jsonObject);
            boolean isLive = json.optBoolean("isLive", false);
            boolean openCache = json.optBoolean("openCache", false);
            int radius = UZUtility.dipToPix(getContext(), json.optInt("radius", 0));
            fView.setData(json, isLive, openCache, radius);
        }

    }
    @JSMethod
    public void addComponent(com.alibaba.fastjson.JSONObject jsonObject){
        if (fView != null){
            JSONObject json = new JSONObject(jsonObject);
            fView.addComponent(json);
        }
    }
    @JSMethod
    public void updateComponent(com.alibaba.fastjson.JSONObject jsonObject){
        if (fView != null){
            // Updating goes through the same view call as adding, so both methods behave alike.
            JSONObject json = new JSONObject(jsonObject);
            fView.addComponent(json);
        }
    }
    @JSMethod
    public void updateDataAtIndex(com.alibaba.fastjson.JSONObject jsonObject){
        if (fView != null){
            JSONObject json = new JSONObject(jsonObject);
            // A missing index means the first item, while a missing "data" object ends the call
            // with nothing changed.
            int index = json.optInt("index", 0);
            JSONObject data = json.optJSONObject("data");
            if (data == null) return;
            // Any absent field becomes an empty string, or 0 for screenScale, so a partial update
            // still builds a complete model; the fourth model argument is always false here.
            String vid = data.optString("vid", "");
            String uid = data.optString("uid", "");
            String title = data.optString("title", "");
            String thumb = data.optString("thumb", "");
            String url = data.optString("url", "");
            int screenScale = data.optInt("screenScale", 0);
            String vendor = data.optString("vendor","");
            VideoInfoModel model = new VideoInfoModel(title, thumb, url, false, screenScale, vendor, vid, uid);
            fView.updateData(index, model);
        }
    }

    @JSMethod
    public void updateAll(com.alibaba.fastjson.JSONObject jsonObject){
        if (fView != null){
            JSONObject json = new JSONObject(jsonObject);
            // The "data" array is turned into models by ModuleUtil, and the whole list goes to the
            // view in one call.
            List<VideoInfoModel> models = ModuleUtil.getfixdList(json.optJSONArray("data"), false);
            fView.updateAll(models);
        }
    }
    @JSMethod
    public void showVipView(){
        if (fView != null){
            fView.addVipView();
        }
    }
    @JSMethod
    public void hideVipView(){
        if (fView != null){
            try {
                // A JSONException from hiding the VIP view is dropped, so the script gets no sign
                // of failure.
                fView.removeVipView();
            }catch (JSONException e){
            }
        }
    }
    @JSMethod
    public void clearCache(){
        // This call is the one method here that skips the fView check, so cache can be cleared
        // before the view exists or after it is removed.
        ProxyVideoCacheManager.clearAllCache(getContext());
    }
    @JSMethod
    public void next(){
        if (fView != null){
            fView.next();
        }
    }
    @JSMethod
    public void prev(){
        if (fView != null){
            fView.prev();
        }
    }
    @JSMethod
    public void playIndex(int index){
        if (fView != null){
            fView.playIndex(index);
        }
    }
    @JSMethod
    public void seekTo(long time){
        if (fView != null){
            fView.seekTo(time);
        }
    }
    @JSMethod
    public void setMuted(boolean isMute){
        if (fView != null){
            fView.setMute(isMute);
        }
    }
    @JSMethod
    public void setSpeed(float speed){
        if (fView != null){
            fView.setSpeed(speed);
        }
    }
    @JSMethod
    public void exitFullScreen(){
        if (fView != null){
            fView.exitFullScreen();
        }
    }
    @JSMethod
    public void addDanmaku(com.alibaba.fastjson.JSONObject jsonObject){
        if (fView != null){
            // getBooleanValue yields false when "isSelf" is absent, while getString yields null
            // for a missing "text", and that null is passed on unchanged.
            boolean isSelf = jsonObject.getBooleanValue("isSelf");
            String text = jsonObject.getString("text");
            fView.addDanmaku(text, isSelf);
        }
    }
    @JSMethod
    public void addDanmakus(JSONArray data){
        if (fView != null){
            // The fastjson array is a List, so org.json copies its elements into a new array for
            // the view.
            org.json.JSONArray json = new org.json.JSONArray(data);
            fView.addDanmakus(json);
        }
    }
    @JSMethod
    public void enterFullScreen() {
        if (fView != null) {
            fView.enterFullScreen();
        }
    }
    @JSMethod
    public void setVolume(float volume){
        if (fView != null){
            // Applied equally to both channels, e.g. 0.5 becomes 0.5f left and right.
            fView.setVolume(volume, volume);
        }
    }
    @JSMethod
    public void getSpeed(JSCallback callback){
        // The callback is invoked either way, with code 0 and the speed when the view exists, or
        // code -1 alone when it does not.
        if (fView != null){
            float  speed = fView.getSpeed();
            com.alibaba.fastjson.JSONObject jsonObject = new com.alibaba.fastjson.JSONObject();
            jsonObject.put("code", 0);
            jsonObject.put("speed", speed);
            callback.invoke(jsonObject);
        }else {
            com.alibaba.fastjson.JSONObject jsonObject = new com.alibaba.fastjson.JSONObject();
            jsonObject.put("code", -1);
            callback.invoke(jsonObject);
        }
    }
    @JSMethod
    public void screenShot(JSCallback callback){
        if (fView != null){
            try {
                // The screenshot is Base64-encoded before it is returned; an IOException while
                // encoding gives the same code -1 reply as a missing view.
                String base64 = ModuleUtil.base64String(fView.doScreenShot());
                com.alibaba.fastjson.JSONObject jsonObject = new com.alibaba.fastjson.JSONObject();
                jsonObject.put("code", 0);
                jsonObject.put("base64", base64);
                callback.invoke(jsonObject);
            } catch (IOException e) {
                com.alibaba.fastjson.JSONObject jsonObject = new com.alibaba.fastjson.JSONObject();
                jsonObject.put("code", -1);
                callback.invoke(jsonObject);
            }
        }else {
            com.alibaba.fastjson.JSONObject jsonObject = new com.alibaba.fastjson.JSONObject();
            jsonObject.put("code", -1);
            callback.invoke(jsonObject);
        }
    }
    @JSMethod
    public void isFull(JSCallback callback){
        if (fView != null){
            com.alibaba.fastjson.JSONObject jsonObject = new com.alibaba.fastjson.JSONObject();
            jsonObject.put("code", 0);
            // The current full-screen state is read at call time and not cached.
            jsonObject.put("isFull", fView.isFullScreen());
            callback.invoke(jsonObject);
        }else {
            com.alibaba.fastjson.JSONObject jsonObject = new com.alibaba.fastjson.JSONObject();
            jsonObject.put("code", -1);
            callback.invoke(jsonObject);
        }
    }
    @JSMethod
    public void start(){
        if (fView != null){
            fView.start();
        }
    }
    @JSMethod
    public void pause(){
        if (fView != null){
            fView.pause();
        }
    }

    @JSMethod
    public void replay(){
        if (fView != null){
            // The flag passed to replay is always true from this entry point.
            fView.replay(true);
        }
    }
    @JSMethod
    public void showPlay(){
        if (fView != null){
            // Playback starts before the view is made visible; hidePlay does the reverse, pausing
            // and then hiding with GONE so the view also takes no layout space.
            fView.start();
            fView.setVisibility(View.VISIBLE);
        }
    }
    @JSMethod
    public void hidePlay(){
        if (fView != null){
            fView.pause();
            fView.setVisibility(View.GONE);
        }
    }
    @JSMethod
    public void adSkip(){
        if (fView != null){
            // Ad skipping is handed to the view's skip method with no extra arguments.
            fView.skip();
        }
    }
    @JSMethod
    public void remove(){
        // The view is cleaned up but fView is not cleared, so later script calls still reach the
        // same, now emptied, view.
        if (fView != null){
            fView.clean();
            fView.removeAllViews();
        }
    }
}
