/*
 * Fetches one page of an article's comments and turns the server's reply into a flat list of
 * ListItemModel rows. The reply has a hot-comment section and an all-comment section. setPamarList
 * must run first: it stores the page number in page_num and builds form parameters that ask for
 * both sections with the same size and start index. onDecodeJsonString then reads page_num,
 * parsing the hot section and adding placeholder rows only on page 0, and records in idxNewComment
 * where the all-comment rows begin. Each parsed comment becomes a new instance of this class,
 * wrapped in a type-0 row.
 */
package com.vallavex.guancha.articlezhisheng;

import android.content.Context;
import android.text.TextUtils;

import com.vallavex.guancha.basic.BasicObject;
import com.vallavex.guancha.model.ListItemModel;
import com.vallavex.guancha.utils.ConvertUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * An instance acts either as the request and decoder, or, when created inside onDecodeJsonString,
 * as one parsed comment holding the fields below.
 */
public class ArticleZhiShengObject extends BasicObject {


    public String appID, commentType, content, parentUuid, timeStr, updateTimeStr, userIden, userIp, userNick, uuid, userImg,productCode;
    /**
     * tag marks a comment's position: 1 for the first hot comment on page 0, 10 for other hot
     * ones, 2 for the first all-comment on page 0, and 20 for the rest. idxNewComment is written
     * on the decoding instance, not on the parsed items.
     */
    public int downComment, duration, isTop, isValuable, idxNewComment, replyNum, tag, totalScore, upComment;
    public long time, updateTime;
    /**
     * url_amr and duration are filled only for SOUND comments, and content only for TEXT ones, so
     * the unused fields keep their defaults.
     */
    public String address, biao, url_amr;
    ////网络请求带过来的页面参数
    private int page_num;

    /**
     * Returns null when result is empty or status is not 1. Otherwise the list may hold only
     * placeholder rows. Because getString, getInt and getJSONObject are used rather than the opt
     * variants, any missing key throws a JSONException out of this method.
     */
    @Override
    protected List<ListItemModel> onDecodeJsonString(Context cxt, String result) throws Exception {
        List<ListItemModel> ls = null;
        JSONArray ja = null;
        JSONObject jo = null;
        if (!TextUtils.isEmpty(result)) {
            jo = new JSONObject(result);
            if (jo.getInt("status") == 1) {
                jo = jo.getJSONObject("value");
                ls = new ArrayList<ListItemModel>();
                // The hot section is read only for the first page, so later pages append
                // all-comments and never repeat hot rows.
                if (page_num == 0) {
                    JSONObject jo_hot = jo.getJSONObject("hotComment");
                    Map<String, String> biao_hot = ConvertUtils.json2Map(jo_hot.getJSONObject("userCardViewInfos"));
                    Map<String, String> address_hot = ConvertUtils.json2Map(jo_hot.getJSONObject("userSources"));
                    jo_hot = jo_hot.getJSONObject("comments");
                    ja = jo_hot.getJSONArray("items");
                    int i = 0;
                    JSONObject joj = null;
                    for (i = 0; i < ja.length(); i++) {
                        joj = ja.getJSONObject(i);
                        ArticleZhiShengObject obj = new ArticleZhiShengObject();
                        // Inside this branch page_num is already 0, so only i chooses between tag
                        // 1 and tag 10.
                        if (page_num == 0 && i == 0) {
                            obj.tag = 1;
                        } else {
                            obj.tag = 10;
                        }
                        obj.appID = joj.getString("appID");
                        obj.commentType = joj.getString("commentType");
                        // The suffix of commentType selects the payload. SOUND content is a JSON
                        // string whose backslashes are stripped before it is parsed; its length
                        // becomes duration and its urls entry under key "2" becomes url_amr. A
                        // type with neither suffix leaves content null.
                        if (obj.commentType.endsWith("SOUND")) {
                            String co = joj.getString("content");
                            co = co.replace("\\", "");
                            JSONObject j_sound = new JSONObject(co);
                            obj.duration = j_sound.getInt("length");
                            JSONObject j_amr = j_sound.getJSONObject("urls");
                            obj.url_amr = j_amr.getString("2");
                        } else if (obj.commentType.endsWith("TEXT")) {
                            obj.content = joj.getString("content");
                        }
                        obj.downComment = joj.getInt("downComment");
                        obj.isTop = joj.getInt("isTop");
                        obj.isValuable = joj.getInt("isValuable");
                        obj.parentUuid = joj.getString("parentUuid");
                        obj.productCode =joj.getString("productCode");
                        obj.replyNum = joj.getInt("replyNum");
                        obj.time = joj.getLong("time");
                        obj.timeStr = joj.getString("timeStr");
                        obj.totalScore = joj.getInt("totalScore");
                        obj.upComment = joj.getInt("upComment");
                        obj.updateTime = joj.getLong("updateTime");
                        obj.updateTimeStr = joj.getString("updateTimeStr");
                        obj.userIden = joj.getString("userIden");
                        obj.userImg = joj.getString("userImg");
                        obj.userIp = joj.getString("userIp");
                        obj.userNick = joj.getString("userNick");
                        obj.uuid = joj.getString("uuid");

                        // Map.get returns null when userIden has no entry in the section's
                        // userCardViewInfos or userSources, so biao and address can be null.
                        obj.biao = biao_hot.get(obj.userIden);
                        obj.address = address_hot.get(obj.userIden);

                        ListItemModel lim = new ListItemModel();
                        lim.item_type = 0;
                        lim.item_obj = obj;
                        ls.add(lim);
                    }

                    // A page 0 with no hot comments gets a type-1 row holding 1 in place of the
                    // empty hot section.
                    if (page_num == 0 && ls.size() == 0) {
                        ListItemModel lim = new ListItemModel();
                        lim.item_type = 1;
                        lim.item_obj = 1;
                        ls.add(lim);
                    }
                }

                // The all-comment section is read on every page with the same field mapping as the
                // hot section, but with tags 2 and 20.
                JSONObject jo_all = jo.getJSONObject("allComment");
                Map<String, String> biao_all = ConvertUtils.json2Map(jo_all.getJSONObject("userCardViewInfos"));
                Map<String, String> address_all = ConvertUtils.json2Map(jo_all.getJSONObject("userSources"));
                jo_all = jo_all.getJSONObject("comments");
                ja = jo_all.getJSONArray("items");
                int i = 0;
                JSONObject joj = null;
                for (i = 0; i < ja.length(); i++) {
                    joj = ja.getJSONObject(i);
                    ArticleZhiShengObject obj = new ArticleZhiShengObject();
                    if (page_num == 0 && i == 0) {
                        obj.tag = 2;
                        // Marks where all-comments start in ls. For example, with three hot
                        // comments on page 0 the first all-comment lands at index 3; with no hot
                        // comments it lands at 1, after the placeholder.
                        idxNewComment = ls.size();
                    } else {
                        obj.tag = 20;
                    }
                    obj.appID = joj.getString("appID");
                    obj.commentType = joj.getString("commentType");
                    if (obj.commentType.endsWith("SOUND")) {
                        String co = joj.getString("content");
                        co = co.replace("\\", "");
                        JSONObject j_sound = new JSONObject(co);
                        obj.duration = j_sound.getInt("length");
                        JSONObject j_amr = j_sound.getJSONObject("urls");
                        obj.url_amr = j_amr.getString("2");
                    } else if (obj.commentType.endsWith("TEXT")) {
                        obj.content = joj.getString("content");
                    }
                    obj.downComment = joj.getInt("downComment");
                    obj.isTop = joj.getInt("isTop");
                    obj.isValuable = joj.getInt("isValuable");
                    obj.parentUuid = joj.getString("parentUuid");
                    obj.productCode =joj.getString("productCode");
                    obj.replyNum = joj.getInt("replyNum");
                    obj.time = joj.getLong("time");
                    obj.timeStr = joj.getString("timeStr");
                    obj.totalScore = joj.getInt("totalScore");
                    obj.upComment = joj.getInt("upComment");
                    obj.updateTime = joj.getLong("updateTime");
                    obj.updateTimeStr = joj.getString("updateTimeStr");
                    obj.userIden = joj.getString("userIden");
                    obj.userImg = joj.getString("userImg");
                    obj.userIp = joj.getString("userIp");
                    obj.userNick = joj.getString("userNick");
                    obj.uuid = joj.getString("uuid");
                    obj.biao = biao_all.get(obj.userIden);
                    obj.address = address_all.get(obj.userIden);
                    ListItemModel lim = new ListItemModel();
                    lim.item_type = 0;
                    lim.item_obj = obj;
                    ls.add(lim);
                }

                // On page 0 with no all-comments, a type-1 placeholder with value 2 is appended
                // after the hot items (or the empty-hot placeholder), and idxNewComment is set to
                // its index.
                if (page_num == 0 && ja.length() == 0) {
                    idxNewComment = ls.size();
                    ListItemModel lim = new ListItemModel();
                    lim.item_type = 1;
                    lim.item_obj = 2;
                    ls.add(lim);
                }
            }
        }
        return ls;
    }


    /**
     * Expects params in the order size, page, article id. The call also sets page_num, which
     * onDecodeJsonString later reads. For example, params {"20", "2", id} gives a startIdx of 40,
     * so each section asks for 20 items starting at 40.
     */
    @Override
    protected List setPamarList(String... params) throws Exception {
        // params数组里面 0 是加载数量 1 页码 2 id
        page_num = Integer.valueOf(params[1]);
        List<NameValuePair> pamars = new ArrayList<NameValuePair>();
        int page = Integer.parseInt(params[1]);
        int size = Integer.parseInt(params[0]);
        // Pages count from 0, so page 0 starts at index 0 and each later page skips size items per
        // earlier page.
        int startIdx = size * page;
        pamars.add(new BasicNameValuePair("hotComment.size", params[0]));
        pamars.add(new BasicNameValuePair("hotComment.startIndex", String.valueOf(startIdx)));
        pamars.add(new BasicNameValuePair("hotComment.appID", params[2]));
        pamars.add(new BasicNameValuePair("hotComment.productcode", "01032301"));
        // The two sections send the same size, start index, appID and fixed productcode, and
        // differ only in commentShowType: 1 for hot and 2 for all.
        pamars.add(new BasicNameValuePair("hotComment.commentShowType", "1"));
        pamars.add(new BasicNameValuePair("allComment.size", params[0]));
        pamars.add(new BasicNameValuePair("allComment.startIndex", String.valueOf(startIdx)));
        pamars.add(new BasicNameValuePair("allComment.appID", params[2]));
        pamars.add(new BasicNameValuePair("allComment.productcode", "01032301"));
        pamars.add(new BasicNameValuePair("allComment.commentShowType", "2"));
        return pamars;
    }

    /**
     * A fixed endpoint; the parameters from setPamarList are sent to it for every page.
     */
    @Override
    protected String setURL() throws Exception {
        return "http://api.comments.example/comment/showAll.do";
    }


}
