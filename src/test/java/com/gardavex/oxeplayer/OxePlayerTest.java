/*
 * Checks OxePlayer end to end under Robolectric: each test builds a component on a fresh activity,
 * feeds it JSON data and drives it through its public calls or by tapping shown views. Events the
 * component fires to the page are caught by overriding fireGlobalEventCallback and collected as
 * JSON strings in events. click clears that list before each tap, so its result holds only what
 * the tap caused. MediaShadow replaces the device player, and the cache test runs a local HTTP
 * origin behind the proxy.
 */
package com.gardavex.oxeplayer;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.gardavex.oxeplayer.oxe.util.ModuleUtil;
import com.gardavex.oxeplayer.oxe.util.PreloadManager;
import com.gardavex.oxeplayer.oxe.util.ProxyVideoCacheManager;
import com.gardavex.oxeplayer.oxe.view.FixdPlayView;
import com.gardavex.oxeplayer.oxe.view.component.MDanmakuView;
import com.sun.net.httpserver.HttpServer;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.ui.action.BasicComponentData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = MediaShadow.class)
public class OxePlayerTest {
    /**
     * A single-quoted JSON fragment, which fastjson accepts; each test wraps it in braces with its
     * own extra keys.
     */
    private static final String ITEMS = "'data':[{'title':'One','url':'https://example.com/1.mp4','vid':'v1'},"
            + "{'title':'Two','url':'https://example.com/2.mp4','vid':'v2'}]";
    private final List<String> events = new ArrayList<>();
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private OxePlayer player;
    private FixdPlayView view;

    /**
     * With null, only the component is made, with no view and no data, for calls that must answer
     * before a view exists.
     */
    private void init(String json) {
        WXSDKInstance instance = new WXSDKInstance(activity) {
            @Override
            public void fireGlobalEventCallback(String name, Map<String, Object> params) {
                events.add(JSON.toJSONString(params));
            }
        };
        instance.setBundleUrl("file:///page/www/index.js");
        player = new OxePlayer(instance, null, new BasicComponentData());
        if (json != null) {
            view = (FixdPlayView) player.createView();
            activity.setContentView(view);
            player.initVideoData(JSON.parseObject(json));
            idle();
        }
    }

    private void idle() {
        ShadowLooper.idleMainLooper();
    }

    /**
     * A tap on the controller shows the control bars, and the 500 ms lets delayed tasks due in
     * that time run before views are searched.
     */
    private void showControls() {
        Host.tap(find("StandardVideoController"));
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
    }

    private View find(String text) {
        return Host.find(activity.getWindow().getDecorView(), text);
    }

    /**
     * Taps the shown view with this text or class and returns the events it fired; a missing view
     * leaves target null and fails the test with NullPointerException.
     */
    private String click(String text) {
        events.clear();
        View target = find(text);
        if (!target.performClick()) {
            Host.tap(target);
        }
        idle();
        return events.toString();
    }

    @Test
    public void playsTheListAndStopsPastItsEnd() {
        init("{" + ITEMS + "}");
        assertEquals(3, view.getCurrentPlayState());
        player.setSpeed(0.5f);
        player.setVolume(0.5f);
        assertEquals(0.5f, view.getSpeed(), 0);
        assertEquals(0.5f, MediaShadow.last.getLeftVolume(), 0);
        player.pause();
        assertEquals(4, view.getCurrentPlayState());
        player.next();
        idle();
        assertEquals(3, view.getCurrentPlayState());
        player.next();
        // The second next has no later item, so only a toast appears.
        assertEquals("没有下一集了!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void answersMinusOneBeforeTheViewExists() {
        init(null);
        player.getSpeed(data -> events.add(JSON.toJSONString(data)));
        player.next();
        // Only getSpeed answered; next on a component without a view fires no event.
        assertEquals("[{\"code\":-1}]", events.toString());
    }

    @Test
    public void screenShotIsBase64OrFailsWithoutFrame() throws IOException {
        assertFalse(ModuleUtil.base64String(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888)).isEmpty());
        // A null bitmap must raise IOException rather than return an empty string.
        assertThrows(IOException.class, () -> ModuleUtil.base64String(null));
    }

    @Test
    public void controlsSendTheirEvents() throws Exception {
        init("{" + ITEMS + "}");
        showControls();
        // Opens the episode list, so the item titles become tappable.
        click("选集");
        assertTrue(click("Two").contains("\"code\":11"));
        assertEquals(3, view.getCurrentPlayState());
        player.addComponent(JSON.parseObject("{'id':'c','text':'A'}"));
        // updateComponent replaces the text of the component with the same id, so A is gone and B
        // carries id c in its event.
        player.updateComponent(JSON.parseObject("{'id':'c','text':'B'}"));
        showControls();
        assertNull(find("A"));
        assertTrue(click("B").contains("\"id\":\"c\""));
        player.showVipView();
        assertTrue(click("开通VIP").contains("\"code\":6"));
    }

    @Test
    public void skippedAdStartsTheItem() {
        // With an ad shown, the state stays 0 until the skip button is tapped.
        init("{'vad':{'isShow':true,'url':'https://example.com/ad.mp4'}," + ITEMS + "}");
        assertEquals(0, view.getCurrentPlayState());
        assertTrue(click("跳过").contains("\"code\":14"));
        assertEquals(3, view.getCurrentPlayState());
    }

    @Test
    public void danmakuToggleHidesComments() {
        init("{" + ITEMS + "}");
        player.addDanmaku(JSON.parseObject("{'text':'hi','isSelf':true}"));
        player.addDanmaku(JSON.parseObject("{'text':'hey'}"));
        player.enterFullScreen();
        showControls();
        // Both added comments count, including the one marked isSelf.
        assertEquals(2, ((MDanmakuView) find("MDanmakuView")).getDanmakuCount());
        assertTrue(click("弹幕:开").contains("\"isOpen\":false"));
        // After the toggle, the danmaku view or a parent is no longer shown, so the search finds
        // nothing.
        assertNull(find("MDanmakuView"));
    }

    @Test
    public void cachedVideoPlaysWithoutOriginUntilCleared() throws Exception {
        init("{'isLive':true,'openCache':true," + ITEMS + "}");
        player.remove();
        byte[] video = new byte[200000];
        // Port 0 takes a free port, and the origin serves 200000 zero bytes to each request.
        HttpServer origin = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        origin.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, video.length);
            exchange.getResponseBody().write(video);
            exchange.close();
        });
        origin.start();
        String url = "http://127.0.0.1:" + origin.getAddress().getPort() + "/v.mp4";
        init("{'openCache':true,'data':[{'url':'" + url + "'}]}");
        File cached = ProxyVideoCacheManager.getProxy(activity).getCacheFile(url);
        // Waits at most 50 × 100 ms = 5 s for the proxy to finish the file, which MediaShadow's
        // background read sets off.
        for (int i = 0; i < 50 && !cached.exists(); i++) {
            Thread.sleep(100);
        }
        // With the origin stopped, the next read can only be served from the cache file.
        origin.stop(0);
        try (InputStream in = new URL(PreloadManager.getInstance(activity).getPlayUrl(url)).openStream()) {
            assertArrayEquals(video, in.readAllBytes());
        }
        player.clearCache();
        // clearCache must leave the cache folder empty, including the finished file.
        assertEquals(0, cached.getParentFile().list().length);
    }
}
