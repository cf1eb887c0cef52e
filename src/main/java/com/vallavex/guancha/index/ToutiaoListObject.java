/*
 * Turns the list endpoint's JSON reply into a JSONObjectModel whose value is a list of groups, one
 * per array entry; each group is a type 2 guancha row followed by type 3 rows for its hot
 * comments. setPamarList and setURL describe the request: page, count and time from the caller, a
 * fixed version, and an optional comment_data. onDecodeJsonString returns null for an empty string
 * and leaves value null unless the status and value checks pass.
 */
package com.vallavex.guancha.index;

import android.content.Context;
import android.text.TextUtils;

import com.vallavex.guancha.basic.BasicObjectFromCacheOrNetwork;
import com.vallavex.guancha.model.BaikeGuanchaInfo;
import com.vallavex.guancha.model.CommentInfo;
import com.vallavex.guancha.model.JSONObjectModel;
import com.vallavex.guancha.model.ListItemModel;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class ToutiaoListObject extends BasicObjectFromCacheOrNetwork {
	private static final long serialVersionUID = -7954690943254365439L;

	@Override
	public JSONObjectModel onDecodeJsonString(Context context,
			String jsonString) throws Exception {
		JSONObjectModel jom = new JSONObjectModel();
		// Becomes jom.value, and stays null when the status check fails or value is missing.
		List<List<ListItemModel>> result = null;
		if (TextUtils.isEmpty(jsonString)) {
			jom = null;

		} else {
			JSONObject jo = new JSONObject(jsonString);
			// A missing status or msg key throws JSONException, which propagates out of the
			// decode.
			jom.status = jo.getInt("status");
			jom.msg = jo.getString("msg");
			// Status 1 or any status above 2 is parsed; 0, 2 and negative values keep only status
			// and msg, so status 3 with a value array is parsed and status 2 is not.
			if ((jom.status == 1 || jom.status > 2) && !jo.isNull("value")) {
				jom.json = jsonString;

				JSONArray ja = jo.getJSONArray("value");
				if (ja != null) {
					int lenAll = ja.length();
					result = new ArrayList<List<ListItemModel>>();
					for (int i = 0; i < lenAll; i++) {
						if (lenAll > 0) {
							JSONObject joToutiao = ja.getJSONObject(i);
							if (joToutiao != null) {
								List<ListItemModel> lstIM = new ArrayList<ListItemModel>();
								BaikeGuanchaInfo bgi = new BaikeGuanchaInfo();
								String surveyId = joToutiao
										.getString("surveyId");
								// The id and the comment count are read as strings first and
								// parsed only when they are all digits, so a non-numeric value
								// leaves the field as BaikeGuanchaInfo initialises it instead of
								// throwing.
								if (!TextUtils.isEmpty(surveyId)
										&& TextUtils.isDigitsOnly(surveyId))
									bgi.guancha_id = joToutiao
											.getInt("surveyId"); // guancha id
								bgi.guancha_title = joToutiao
										.getString("surveyTitle");
								bgi.guancha_pic_url = joToutiao
										.getString("surveyPicUrl");
								String surveyCommentCount = joToutiao
										.getString("surveyCommentCount");
								if (!TextUtils.isEmpty(surveyCommentCount)
										&& TextUtils
												.isDigitsOnly(surveyCommentCount))
									bgi.guancha_comment_count = joToutiao
											.getInt("surveyCommentCount");
								bgi.guancha_desc = joToutiao
										.getString("surveyDesc");
								// createTime must be present and numeric, or getLong throws and
								// the whole decode fails.
								bgi.guancha_create_time = joToutiao
										.getLong("createTime");
								ListItemModel lim = new ListItemModel();
								// Type 2 makes the adapter show the group head with the
								// category-picture layout.
								lim.item_type = 2;
								lim.item_obj = bgi;
								lstIM.add(lim);

								/* 热门评论 */
								if (bgi.guancha_comment_count >= 0) {
									// Hot comments are read only when the count is zero or more; a
									// missing hotComments, comments or items key then throws.
									JSONObject joCommentsHotObj = joToutiao
											.getJSONObject("hotComments");
									if (joCommentsHotObj != null) {
										JSONObject joCommentsHot = joCommentsHotObj
												.getJSONObject("comments");
										JSONArray jaCommentsHot = joCommentsHot
												.getJSONArray("items");
										if (jaCommentsHot != null) {
											int len = jaCommentsHot
													.length();

											if (len > 0) {
												for (int j = 0; j < len; j++) {
													JSONObject joComment = jaCommentsHot
															.getJSONObject(j);
													CommentInfo ci = new CommentInfo();
													// TEXT maps to 1 and SOUND to 2; any other
													// commentType leaves comment_type as initialised and
													// is read through the voice branch.
													if (TextUtils
															.equals(
																	"TEXT",
																	joComment
																			.getString("commentType")))
														ci.comment_type = 1; // 文本
													else if (TextUtils
															.equals(
																	"SOUND",
																	joComment
																			.getString("commentType")))
														ci.comment_type = 2; // 呲声
													ci.appID = joComment
															.getString("appID");
													ci.comment_user_nick = joComment
															.getString("userNick");
													if (ci.comment_type == 1) {
														ci.comment_content = joComment
																.getString("content");
													} else {

														// For voice comments, content is itself a JSON
														// string; the URL under urls key "2" becomes
														// comment_content and length becomes
														// comment_voice_length, which the adapter passes to
														// the PlayButton.
														String voice_str = (String) joComment
																.get("content");
														JSONObject joVoice = new JSONObject(
																voice_str);
														ci.comment_content = joVoice
																.getJSONObject(
																		"urls")
																.getString(
																		"2");
														ci.comment_voice_length = joVoice
																.getInt("length");
													}
													ListItemModel lim1 = new ListItemModel();
													lim1.item_type = 3;
													lim1.item_obj = ci;
													lstIM.add(lim1);
												}
											}
										}
									}
								}

								// A group is added even when it has no comment rows.
								result.add(lstIM);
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
	protected List<NameValuePair> setPamarList(String... params)
			throws Exception {
		// params must hold page, count and time in that order, or indexing throws; a call with
		// "1", "20", "0" yields those three pairs plus version, and a fourth non-empty value adds
		// comment_data.
		List<NameValuePair> pamars = new ArrayList<NameValuePair>();
		pamars.add(new BasicNameValuePair("page", params[0]));
		pamars.add(new BasicNameValuePair("count", params[1]));
		pamars.add(new BasicNameValuePair("time", params[2]));
		pamars.add(new BasicNameValuePair("version", "2.0"));
		if (params.length > 3 && !TextUtils.isEmpty(params[3]))
		  pamars.add(new BasicNameValuePair("comment_data", params[3]));
		return pamars;
	}

	@Override
	protected String setURL() throws Exception {
		return "http://api.wiki-app.example/mobile/toutiaos.do";
	}
}
