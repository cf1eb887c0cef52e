/*
 * Builds the form parameters for a paged comment-list request and parses the JSON reply into a
 * list of CommentInfo objects. setURL and setPamarList supply the endpoint and the parameters, and
 * onDecodeJsonString turns the response text into the list. doc_title is shared state: it must be
 * set before decoding, because every parsed comment copies it.
 */
package com.vallavex.guancha.comment;

import android.content.Context;
import android.text.TextUtils;

import com.vallavex.guancha.basic.BasicObject;
import com.vallavex.guancha.model.CommentInfo;
import com.vallavex.guancha.utils.ConvertUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class CommentMoreListObject extends BasicObject {

	private static final long serialVersionUID = -7954690966555800819L;

	/**
	 * Copied into each parsed CommentInfo; left null unless a caller assigns it.
	 */
	public String doc_title;

	@Override
	protected String setURL() throws Exception {
		return "http://api.comments.example/comment/show.do";
	}

	@Override
	protected List<NameValuePair> setPamarList(String... params)
			throws Exception {

		List<NameValuePair> pamars = new ArrayList<NameValuePair>();

		// params must be ordered as size, page index, appID; a non-numeric size or page makes
		// parseInt throw.
		int page = Integer.parseInt(params[1]);
		int size = Integer.parseInt(params[0]);

		// The page index is zero-based and converted to an item offset, e.g. size 20 and page 2
		// give startIndex 40, while page 0 gives 0.
		int startIdx = size * page;

		pamars.add(new BasicNameValuePair("size", params[0]));
		pamars.add(new BasicNameValuePair("startIndex", String
				.valueOf(startIdx)));
		pamars.add(new BasicNameValuePair("appID", params[2]));
		pamars.add(new BasicNameValuePair("productcode",
				"01032301"));

		pamars.add(new BasicNameValuePair("commentShowType", "2"));

		return pamars;

	}

	@Override
	protected List<CommentInfo> onDecodeJsonString(Context context,
			String jsonString) throws Exception {

		// Stays null for an empty response or a status other than 1; an "items" array with no
		// entries yields an empty list instead.
		List<CommentInfo> model = null;

		if (!TextUtils.isEmpty(jsonString)) {

			JSONObject jo = new JSONObject(jsonString);

			int status = jo.getInt("status");

			if (status == 1) {

				jo = jo.getJSONObject("value");

				if (jo != null) {

					// Both maps are keyed by the commenter's userIden: the first gives the icon
					// value, the second the source text shown as location.
					Map<String, String> mapCommentUserIdEn = ConvertUtils
							.json2Map(jo.getJSONObject("userCardViewInfos"));
					Map<String, String> mapCommentSourceUserIdEn = ConvertUtils
							.json2Map(jo.getJSONObject("userSources"));

					JSONObject joCommentsObj = jo.getJSONObject("comments");

					if (joCommentsObj != null) {

						// This key is removed from both maps before any lookup, so a comment with
						// that userIden finds no icon and falls back to the default location text.
						mapCommentUserIdEn.remove("rAA**");
						mapCommentSourceUserIdEn.remove("rAA**");

						JSONArray ja = joCommentsObj.getJSONArray("items");
						if (ja != null) {
							int len = ja.length();
							model = new ArrayList<CommentInfo>();
							if (len > 0) {

								JSONObject joComment;
								CommentInfo ci;
								for (int i = 0; i < len; i++) {
									joComment = ja.getJSONObject(i);

									ci = new CommentInfo();

									// textType 1 文字
									if (TextUtils.equals("TEXT",
											joComment.getString("commentType")))
										ci.comment_type = 1;
									// textType 2 音频
									else if (TextUtils.equals("SOUND",
											joComment.getString("commentType")))
										ci.comment_type = 2;

									// Each of these getString and getInt calls throws if its field
									// is missing, which aborts the whole decode rather than
									// skipping one comment.
									ci.appID = joComment.getString("appID");

									ci.productCode = joComment
											.getString("productCode");

									ci.comment_id = joComment.getString("uuid");

									ci.comment_doc_title = doc_title;

									ci.comment_time = joComment
											.getString("timeStr");

									ci.comment_user_pic_url = joComment
											.getString("userImg");

									ci.comment_user_nick = joComment
											.getString("userNick");

									ci.comment_user_iden = joComment
											.getString("userIden");

									// Null when the map has no entry for this commenter.
									ci.comment_user_icon = mapCommentUserIdEn
											.get(joComment.getString("userIden"));

									ci.comment_vote_good_count = joComment
											.getInt("upComment");

									ci.comment_vote_bad_count = joComment
											.getInt("downComment");

									ci.comment_vote_count = joComment
											.getInt("totalScore");

									// Any type other than 1, including an unrecognised
									// commentType, takes the audio branch, so its content must be
									// a JSON string holding "urls" with key "2" and an integer
									// "length".
									if (ci.comment_type == 1) {
										ci.comment_content = joComment
												.getString("content");
									} else {
										String voice_str = (String) joComment
												.get("content");
										JSONObject joVoice = new JSONObject(
												voice_str);
										ci.comment_content = joVoice
												.getJSONObject("urls")
												.getString("2");

										ci.comment_voice_length = joVoice
												.getInt("length");
									}

									String userSourceInfo = mapCommentSourceUserIdEn
											.get(ci.comment_user_iden);

									// An absent or empty source falls back to a fixed placeholder
									// string.
									if (TextUtils.isEmpty(userSourceInfo))
										ci.comment_location_info = "\ufffd\ufffd\ufffd\ufffd";
									else
										ci.comment_location_info = userSourceInfo;

									model.add(ci);
								}
							}
						}
					}
				}
			}
		}

		return model;
	}
}
