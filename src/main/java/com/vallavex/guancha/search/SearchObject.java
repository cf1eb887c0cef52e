/*
 * Requests keyword suggestions for a query and decodes the JSONP reply into SearchObject items,
 * each keyword taken from an entry's "doc" value. setURL and setPamarList supply the endpoint and
 * form parameters, and onDecodeJsonString parses the response; nothing here sets the type field.
 */
package com.vallavex.guancha.search;

import android.content.Context;
import android.text.TextUtils;

import com.vallavex.guancha.basic.BasicObject;
import com.vallavex.guancha.errors.ErrorMG;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class SearchObject extends BasicObject{
	public String keyword=null;
	public String type=null;
	
	@Override
	public List<SearchObject> onDecodeJsonString(Context context, String result) throws Exception {
		// A null or empty reply returns null, not an empty list.
		List<SearchObject> list = null;
		if (TextUtils.isEmpty(result)) {
			return list;
		}
	
		// 去掉 JSONP 包装 "json(...)"
		String searchTemp=result.replace("json(", "");
		// For example, json([{"doc":"a"}]) becomes [{"doc":"a"}]: "json(" is removed, then the
		// final character is dropped. The prefix matches the callback parameter sent below.
		String s = searchTemp.substring(0, searchTemp.length()-1);
		
		JSONArray array = new JSONArray(s);
		list = new ArrayList<SearchObject>();
		// A one-element array whose doc is "cannotfindmatchword" means no match and throws the
		// HD_10005 error. An empty array takes the else branch and yields an empty list.
		if(array.length()==1){
			JSONObject json = array.getJSONObject(0);
			if("cannotfindmatchword".equals(json.getString("doc"))){
				throw ErrorMG.throwError(context, "HD_10005");
			}else{
				 SearchObject searchObject = new SearchObject();
				 searchObject.keyword = json.getString("doc");
				 list.add(searchObject);
			}		
		}else{
			int n = array.length();
			for (int i = 0; i < n; i++) {
				JSONObject json = array.getJSONObject(i);			
				SearchObject searchObject = new SearchObject();
				searchObject.keyword = json.getString("doc");
				
				list.add(searchObject);
			}
		}
		
		return list;
	}
	
	@Override
	protected List setPamarList(String... params) throws Exception {		
		List<NameValuePair> pamars =  new ArrayList<NameValuePair>();
		pamars.add(new BasicNameValuePair("type", "search"));
		pamars.add(new BasicNameValuePair("callback","json"));
		// params[0] is the query, so the call needs at least one parameter, and the reply asks for
		// at most 10 suggestions.
		pamars.add(new BasicNameValuePair("q", params[0]));
		pamars.add(new BasicNameValuePair("limit", "10"));
		return pamars;
	}

	@Override
	protected String setURL() throws Exception {
		return "http://www.suggest.example/SearchSuggest.do";
	}

}
