// Stand-in for the Weex host (not served on the registries): the parent container of a component.
package com.taobao.weex.ui.component;

public class WXVContainer {
}
