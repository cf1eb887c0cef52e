package com.vallavex.guancha.view.pop;

/**
 * QuickAction 的菜单项（目前只用作列表元素类型）
 */
public class ActionItem {
}
