// Stand-in for the Weex host (not served on the registries): the render data of a component.
package com.taobao.weex.ui.action;

public class BasicComponentData {
}
