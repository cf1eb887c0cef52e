package com.vallavex.guancha.model;

/**
 * 搜索条目对象结构 <br/>
 * seach_keywords：记录搜索关键字 <br/>
 * search_type：记录搜索类别（多媒体或用户） <br/>
 * search_trends：记录搜索趋势（上升或持平） <br/>
 */
public class SearchItem {
	public String search_keywords = null;//搜索条目的关键字
	/**
	 * Starts as "doc", not null, unlike the keyword field.
	 */
	public String search_type = "doc";//搜索条目的类型，用户或多媒体
	public int search_trends = 0;//搜索趋势（上升或持平）
}
