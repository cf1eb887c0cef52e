/*
 * One index category with display and English names, an untyped document list, and two timestamps
 * defaulting to 0.
 */
package com.vallavex.guancha.model;

import java.util.List;

public class IndexItemInfo {
	
	public String item_name=null;
	
	/**
	 * 目录英文名称*/
	public String item_english_name=null;
	
	/**
	 * 此目录下的文档列表*/
	public List<Object> item_list=null;
	
	public long latest_native_update_time = 0L;
	public long latest_create_time = 0L;
}
