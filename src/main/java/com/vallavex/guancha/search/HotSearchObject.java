/*
 * Parses the hot-word response into up to three lists of SearchItem, taken from the day, week and
 * month arrays in that order. The JSON must carry state 1, otherwise its msg is thrown as an
 * ErrorMG. Each keyword is reduced from HTML to plain text and paired with an integer trend.
 * Groups are appended to the instance field hotSearchWordItems, and that same list is returned.
 */
package com.vallavex.guancha.search;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;

import com.vallavex.guancha.basic.BasicObject;
import com.vallavex.guancha.errors.ErrorMG;
import com.vallavex.guancha.model.SearchItem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 热搜词获取接口
 */
public class HotSearchObject extends BasicObject {
	
	/**
	 * The outer list holds one inner list per non-empty period; nothing here clears it, so
	 * decoding twice on one instance appends further groups.
	 */
	List<List<SearchItem>> hotSearchWordItems = new ArrayList<List<SearchItem>>();
	
	@Override
	protected String setURL() throws Exception {
		return "http://api.service.example/hotword.do";
	}
	
	@Override
	protected List setPamarList(String... params) throws Exception {
		return null;
	}
	
	@Override
	public List<List<SearchItem>> onDecodeJsonString(Context context,
			String jsonString) throws Exception {
		// An empty or null body yields null rather than an empty list, so callers must handle
		// both.
		if (TextUtils.isEmpty(jsonString))
			return null;
		JSONObject jsonObject = new JSONObject(jsonString);
		if (jsonObject.getInt( "state" ) != 1)
			throw ErrorMG.throwError(jsonObject.getString( "msg" ));
		// getJSONObject and getJSONArray throw when a key is absent, so value and each of day,
		// week and month must be present.
		jsonObject = jsonObject.getJSONObject("value");
		if (jsonObject == null) 
			return hotSearchWordItems;
		//今日热词解析
		JSONArray jsonArray = jsonObject.getJSONArray("day");
		if (null != jsonArray) {
			int len = jsonArray.length();
			if (len > 0) {
				List<SearchItem> siList = new ArrayList<SearchItem>();
				for (int i = 0; i < len; i++) {
					JSONObject joItem = jsonArray.getJSONObject(i);
					if (null != joItem) {
						SearchItem searchItem = new SearchItem();
						searchItem.search_keywords = joItem.getString("keyword");
						searchItem.search_keywords = Html.fromHtml(searchItem.search_keywords).toString();
						searchItem.search_trends = joItem.getInt("trend");
						siList.add(searchItem);
					}
				}
				// Empty arrays add no group, so positions shift: with day holding 3 items, week
				// empty and month holding 2, the result is [day, month] with sizes 3 and 2.
				hotSearchWordItems.add(siList);
			}
		}
		//周热词解析
		jsonArray = jsonObject.getJSONArray("week");
		if (null != jsonArray) {
			int len = jsonArray.length();
			if (len > 0) {
				List<SearchItem> siList = new ArrayList<SearchItem>();
				for (int i = 0; i < len; i++) {
					JSONObject joItem = jsonArray.getJSONObject(i);
					if (null != joItem) {
						SearchItem searchItem = new SearchItem();
						searchItem.search_keywords = joItem.getString("keyword");
						searchItem.search_keywords = Html.fromHtml(searchItem.search_keywords).toString();
						searchItem.search_trends = joItem.getInt("trend");
						siList.add(searchItem);
					}
				}
				hotSearchWordItems.add(siList);
			}
		}
		
		//月热词解析
		jsonArray = jsonObject.getJSONArray("month");
		if (null != jsonArray) {
			int len = jsonArray.length();
			if (len > 0) {
				List<SearchItem> siList = new ArrayList<SearchItem>();
				for (int i = 0; i < len; i++) {
					JSONObject joItem = jsonArray.getJSONObject(i);
					if (null != joItem) {
						SearchItem searchItem = new SearchItem();
						searchItem.search_keywords = joItem.getString("keyword");
						searchItem.search_keywords = Html.fromHtml(searchItem.search_keywords).toString();
						searchItem.search_trends = joItem.getInt("trend");
						siList.add(searchItem);
					}
				}
				hotSearchWordItems.add(siList);
			}
		}
		return hotSearchWordItems;
	}

}
