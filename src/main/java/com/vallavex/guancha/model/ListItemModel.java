/*
 * Pairs an integer item type with an untyped payload object for a list row.
 */
package com.vallavex.guancha.model;

public class ListItemModel {
	
	public int item_type=0;//列表项类型
	public Object item_obj=null;
}
