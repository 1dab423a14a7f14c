// Stand-in for the Weex host (not served on the registries): a callback back into the page.
package com.taobao.weex.bridge;

public interface JSCallback {
    void invoke(Object data);
}
