// Stand-in for the Weex host (not served on the registries): the page instance a component lives in.
package com.taobao.weex;

import android.content.Context;

import java.util.Map;

public class WXSDKInstance {
    private final Context mContext;
    private String mBundleUrl;

    public WXSDKInstance(Context context) {
        mContext = context;
    }

    public Context getContext() {
        return mContext;
    }

    public Context getUIContext() {
        return mContext;
    }

    public String getBundleUrl() {
        return mBundleUrl;
    }

    public void setBundleUrl(String bundleUrl) {
        mBundleUrl = bundleUrl;
    }

    /** Weex hands the event to the page's JS engine; a host that listens overrides this. */
    public void fireGlobalEventCallback(String eventName, Map<String, Object> params) {
    }
}
