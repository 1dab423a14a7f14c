// The start: does the Weex host's part for OxePlayer under Robolectric (the Android host here) and
// plays the calls file named by -Dcalls, a JSON array of {"method": ..., "args": [...]}.
// Host-only calls: "wait" [ms] lets time pass, "click" [text or view class] clicks (or taps) a shown view,
// "show" prints the shown texts.
package com.gardavex.oxeplayer;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.gardavex.oxeplayer.oxe.util.ProxyVideoCacheManager;
import com.gardavex.oxeplayer.oxe.view.FixdPlayView;
import com.gardavex.oxeplayer.oxe.view.component.MDanmakuView;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.ui.action.BasicComponentData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = MediaShadow.class)
public class Host {
    /**
     * Counts the toasts already printed, so each step reports only a toast shown since the
     * previous one.
     */
    private int mToasts;

    @Test
    public void run() throws Exception {
        // The calls property is required, since a missing one makes new File(null) throw
        // NullPointerException; the web bundle is looked up beside this file.
        File calls = new File(System.getProperty("calls")).getAbsoluteFile();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Events the component fires to the page are printed instead of reaching a JS engine.
        WXSDKInstance instance = new WXSDKInstance(activity) {
            @Override
            public void fireGlobalEventCallback(String eventName, Map<String, Object> params) {
                print("event " + eventName + " " + JSON.toJSONString(params));
            }
        };
        instance.setBundleUrl("file://" + calls.getParent() + "/www/index.js");
        OxePlayer player = new OxePlayer(instance, null, new BasicComponentData());
        FixdPlayView view = (FixdPlayView) player.createView();
        activity.setContentView(view);
        // Each call runs in file order and is followed by a looper drain, a toast check and a
        // state line.
        for (Object item : JSON.parseArray(new String(Files.readAllBytes(calls.toPath()), "UTF-8"))) {
            JSONObject call = (JSONObject) item;
            String name = call.getString("method");
            // A call without args runs as if it had an empty array, so it only matches a
            // no-argument method.
            JSONArray args = call.containsKey("args") ? call.getJSONArray("args") : new JSONArray();
            print("> " + name + " " + args);
            if (name.equals("wait")) {
                // Moves the main looper's clock forward, running posted and delayed tasks that
                // fall due within that many milliseconds.
                ShadowLooper.idleMainLooper(args.getLongValue(0), TimeUnit.MILLISECONDS);
            } else if (name.equals("click")) {
                View target = find(view, args.getString(0));
                // When performClick finds no click listener, a synthetic touch is dispatched
                // instead; the printed boolean is whichever result decided.
                print(target == null ? "no shown view " + args.getString(0) : "clicked " + (target.performClick() || tap(target)));
            } else if (name.equals("show")) {
                List<String> shown = new ArrayList<>();
                texts(view, shown);
                print("shown " + shown + " cache " + Arrays.toString(ProxyVideoCacheManager.getCacheDir(activity).list()));
            } else {
                invoke(player, name, args);
            }
            // Runs what the call posted, so the state printed next reflects it.
            shadowOf(Looper.getMainLooper()).idle();
            if (ShadowToast.shownToastCount() > mToasts) {
                mToasts = ShadowToast.shownToastCount();
                print("toast " + ShadowToast.getTextOfLatestToast());
            }
            print("state play=" + view.getCurrentPlayState() + " position=" + view.getCurrentPosition()
                    + " speed=" + view.getSpeed() + " mute=" + view.isMute() + " full=" + view.isFullScreen()
                    + " visible=" + (view.getVisibility() == View.VISIBLE));
        }
    }

    /**
     * Picks the first public method, inherited ones included, whose name and argument count match;
     * overloads with the same count are not told apart by type.
     */
    private void invoke(OxePlayer player, String name, JSONArray args) throws Exception {
        for (Method method : OxePlayer.class.getMethods()) {
            Class<?>[] types = method.getParameterTypes();
            if (!method.getName().equals(name) || types.length != args.size()) {
                continue;
            }
            Object[] values = new Object[types.length];
            for (int i = 0; i < types.length; i++) {
                // A JSCallback parameter takes no JSON value: its slot gets a callback that prints
                // what the component answers, and the JSON item at that index is ignored.
                values[i] = types[i] == JSCallback.class
                        ? (JSCallback) data -> print("callback " + name + " " + JSON.toJSONString(data))
                        : args.getObject(i, types[i]);
            }
            method.invoke(player, values);
            return;
        }
        print("no method " + name + " with " + args.size() + " arguments");
    }

    /**
     * Sends a down and an up at the view's centre 50 ms apart; the non-short-circuit & makes the
     * up go out even when the down is not consumed.
     */
    static boolean tap(View view) {
        long now = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f, y = view.getHeight() / 2f;
        return view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0))
                & view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /**
     * Searches shown views depth-first for a matching simple class name or exact TextView text; a
     * hidden view cuts off its whole subtree.
     */
    static View find(View view, String text) {
        if (!view.isShown()) {
            return null;
        }
        if (view.getClass().getSimpleName().equals(text)
                || view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            // Children are tried last to first, so the view drawn on top wins when several match.
            for (int i = ((ViewGroup) view).getChildCount() - 1; i >= 0; i--) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Collects, in drawing order, non-empty texts, danmaku counts and the class names of leaf
     * views from the com.gardavex packages.
     */
    private void texts(View view, List<String> shown) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            shown.add(((TextView) view).getText().toString());
        } else if (view instanceof MDanmakuView) {
            shown.add("danmaku:" + ((MDanmakuView) view).getDanmakuCount());
        } else if (!(view instanceof ViewGroup) && view.getClass().getName().startsWith("com.gardavex")) {
            shown.add(view.getClass().getSimpleName());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), shown);
            }
        }
    }

    private static void print(String line) {
        // Lines over 300 characters are cut to their first 300 plus an ellipsis, e.g. a
        // 500-character callback prints 303 characters.
        System.out.println(line.length() > 300 ? line.substring(0, 300) + "..." : line);
    }
}
