/*
 * Describes one request for a page of category survey items and turns the JSON reply into a
 * JSONObjectModel that holds a list of BaikeGuanchaInfo. setPamarList builds the form fields from
 * positional arguments and also records the category name. onDecodeJsonString later reads that
 * name to decide whether top-state flags apply. ExcuteCategoryTask starts the request through the
 * inherited request method.
 */
package com.vallavex.guancha.index;

import android.content.Context;
import android.text.TextUtils;

import com.vallavex.guancha.basic.BasicObjectFromCacheOrNetwork;
import com.vallavex.guancha.model.BaikeGuanchaInfo;
import com.vallavex.guancha.model.JSONObjectModel;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class CategoryListObject extends BasicObjectFromCacheOrNetwork {
    private static final long serialVersionUID = -7954690966555800819L;

    /**
     * Category of the most recent setPamarList call; decoding relies on it having been set for the
     * same request.
     */
    private String catName;

    @Override
    public JSONObjectModel onDecodeJsonString(Context context, String jsonString)
            throws Exception {
        JSONObjectModel jom = new JSONObjectModel();
        List<BaikeGuanchaInfo> result = null;
        // An empty or null reply gives a null model, not an empty one.
        if (TextUtils.isEmpty(jsonString)) {
            jom = null;
        }
        else {
            JSONObject jo = new JSONObject(jsonString);
            jom.status = jo.getInt("status");
            jom.msg = jo.getString("msg");

            // Items are parsed only for status 1 or any status above 2, which includes the 999
            // that cached copies carry. For status 2, 0 or a negative status, value stays null
            // while status and msg are kept.
            if (jom.status == 1 || jom.status > 2) {
                // json keeps the raw reply only when a value array is present, and callers treat a
                // non-empty json as the cue to cache it.
                if (!jo.isNull("value")) {
                    jom.json = jsonString;
                    JSONArray ja = jo.getJSONArray("value");
                    if (ja != null) {
                        int len = ja.length();
                        result = new ArrayList<BaikeGuanchaInfo>();
                        if (len > 0) {
                            JSONObject joGI;
                            BaikeGuanchaInfo bgi;
                            String surveyId, surveyCommentCount;
                            for (int i = 0; i < len; i++) {
                                joGI = ja.getJSONObject(i);
                                if (joGI != null) {
                                    bgi = new BaikeGuanchaInfo();
                                    surveyId = joGI.getString("surveyId");
                                    // The digits-only check keeps a non-numeric id such as -5 or
                                    // abc from reaching getInt; such an item keeps its default id.
                                    // The comment count below is handled the same way.
                                    if (!TextUtils.isEmpty(surveyId) && TextUtils.isDigitsOnly(surveyId)) {
                                        bgi.guancha_id = joGI.getInt("surveyId");
                                    }
                                    bgi.guancha_title = joGI.getString("surveyTitle");
                                    bgi.guancha_pic_url = joGI.getString("surveyPicUrl");
                                    surveyCommentCount = joGI.getString("surveyCommentCount");
                                    if (!TextUtils.isEmpty(surveyCommentCount) && TextUtils.isDigitsOnly(surveyCommentCount)) {
                                        bgi.guancha_comment_count = joGI.getInt("surveyCommentCount");
                                    }
                                    bgi.guancha_desc = joGI.getString("surveyDesc");
                                    bgi.guancha_create_time = joGI.getLong("createTime");
                                    if (joGI.has("topState") && TextUtils.equals("all", catName)) {
                                        //只有全部栏目可以显示置顶状态
                                        int topState = joGI.getInt("topState");
                                        if (topState == 1) {
                                            bgi.is_toutiao = true;
                                        }
                                    }
                                    result.add(bgi);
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

    @Override
    protected List<NameValuePair> setPamarList(String... params) throws Exception {
        List<NameValuePair> pamars = new ArrayList<NameValuePair>();

        // params needs at least four entries in this order: page, count, category type, time. A
        // fifth non-empty entry adds comment_data. Example: {1, 20, all, 0} sends page=1,
        // count=20, categoryType=all, time=0 and version=2.0, and records all as the category.
        pamars.add(new BasicNameValuePair("page", params[0]));
        pamars.add(new BasicNameValuePair("count", params[1]));
        pamars.add(new BasicNameValuePair("categoryType", params[2]));
        pamars.add(new BasicNameValuePair("time", params[3]));
        pamars.add(new BasicNameValuePair("version", "2.0"));

        if (params.length > 4 && !TextUtils.isEmpty(params[4])) {
            pamars.add(new BasicNameValuePair("comment_data", params[4]));
        }

        //记录分类名，解析时只有all分类才设置置顶状态
        catName = params[2];

        return pamars;
    }

    @Override
    protected String setURL() throws Exception {
        return "http://api.welnetro.com/mobile/baikeSurveys.do";
    }

}
