/*
 * Decodes the index endpoint's JSON into the ordered list of tabs: the toutiao entry first, then
 * each category in array order. Each entry is an IndexItemInfo with a name, an English name and an
 * empty item_list. The class also supplies the request parameters and URL that
 * BasicObjectFromCacheOrNetwork uses to fetch that JSON.
 */
package com.vallavex.guancha.index;

import android.content.Context;
import android.text.TextUtils;

import com.vallavex.guancha.basic.BasicObjectFromCacheOrNetwork;
import com.vallavex.guancha.model.IndexItemInfo;
import com.vallavex.guancha.model.JSONObjectModel;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class IndexAllListObject extends BasicObjectFromCacheOrNetwork {

	private static final long serialVersionUID = 3933987921302761991L;

	/**
	 * Empty input returns null instead of a model. Status 1, or any status above 2, with a
	 * non-null value keeps the raw string in json and fills value. Status 2, status 0 or below, or
	 * a null value leaves value null. A missing status, msg, toutiao, category, itemName or
	 * englishName key makes org.json throw JSONException, which propagates to the caller.
	 */
	@Override
	public JSONObjectModel onDecodeJsonString(Context con, String jsonStr)
			throws Exception {
		JSONObjectModel jom = new JSONObjectModel();
		List<IndexItemInfo> result = null;
		
		if(TextUtils.isEmpty(jsonStr)) {
			jom = null;
		} else {
			JSONObject jo = new JSONObject(jsonStr);

			jom.status = jo.getInt("status");
			jom.msg = jo.getString("msg");
			
			if(jom.status==1
					||jom.status>2
					) {
				if (!jo.isNull("value")) {
					jom.json = jsonStr;
					jo = jo.getJSONObject("value");
					
					// For example, a value with toutiao and two categories decodes to a list of
					// three, with toutiao at index 0.
					JSONObject joTouitiao = jo.getJSONObject("toutiao");//优先级1，头条
					
					if(joTouitiao!=null) {
						result = new ArrayList<IndexItemInfo>();
						
						IndexItemInfo iiiToutiao = new IndexItemInfo();
						iiiToutiao.item_name = joTouitiao.getString("itemName");
						iiiToutiao.item_english_name = joTouitiao.getString("englishName");
						iiiToutiao.item_list = new ArrayList<>();
						
						result.add(iiiToutiao);
						
						JSONArray jaCategory = jo.getJSONArray("category");//优先级2
						if(jaCategory!=null) {
							int lenCategory = jaCategory.length();
							
							if(lenCategory>0) {
								for(int i=0;i<lenCategory;i++) {
									JSONObject joCategory = jaCategory.getJSONObject(i);
									
									if(joCategory!=null) {
										IndexItemInfo iiiCategory = new IndexItemInfo();
										iiiCategory.item_name = joCategory.getString("itemName");
										iiiCategory.item_english_name = joCategory.getString("englishName");
										iiiCategory.item_list = new ArrayList<>();
										
										result.add(iiiCategory);
									}
								}
							}
						}
					}
				}
			}
			jom.value = result;
		}
		
		return jom;
	}

	/**
	 * params must have at least one element; params[0] is sent as time and version is always 2.0.
	 */
	@Override
	protected List<NameValuePair> setPamarList(String... params) throws Exception {
		List<NameValuePair> pamars = new ArrayList<NameValuePair>();
		
		pamars.add(new BasicNameValuePair("time",params[0]));
		pamars.add(new BasicNameValuePair("version","2.0"));
		return pamars;
	}

	/**
	 * Endpoint that the base class requests with the parameters above.
	 */
	@Override
	protected String setURL() throws Exception {
		return "http://api.wiki-app.example/mobile/toutiaoIndex.do";
	}

}
