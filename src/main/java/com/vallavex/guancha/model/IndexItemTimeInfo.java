/*
 * Category name plus its two latest timestamps, both defaulting to 0.
 */
package com.vallavex.guancha.model;

/**
 * 与IndexItemInfo的区别在于它不包含具体数据
 * */
public class IndexItemTimeInfo {

	public String item_name=null;
	public long latest_native_update_time = 0L;
	public long latest_create_time = 0L;
}
