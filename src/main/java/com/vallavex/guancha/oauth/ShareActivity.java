/*
 * Shows the text and optional picture passed in Intent extras in an editor capped at 140
 * characters, then posts them to the platform chosen by the "platform" extra. onCreate reads the
 * extras, fits the combined text, wires the editor and commit button, and either loads a stored
 * authorization from DBManager into tpo or starts authorization, whose result onActivityResult
 * stores in tpo. The commit button needs tpo, makes a local copy of the picture when it can, and
 * calls share, which picks the endpoint and parameters per platform and runs HttpExecute.
 * ResultListener judges the JSON reply; on success for a comment share, do_cai_ding sends one more
 * request as the page closes.
 */
package com.vallavex.guancha.oauth;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.vallavex.guancha.asynctask.AsyncTaskProgressListener;
import com.vallavex.guancha.asynctask.AsyncTaskResultListener;
import com.vallavex.guancha.asynctask.HttpExecute;
import com.vallavex.guancha.sqlite.DBManager;
import com.vallavex.guancha.tools.L;
import com.vallavex.guancha.tools.Utils;
import com.vallavex.guancha.utils.FileTool;
import com.vallavex.guancha.view.HDProgressDialog;
import com.welnetro.guancha.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 第三方分享页面
 * 
 */
public class ShareActivity extends BaseLayoutActivity {
	private static final String tag = "ShareActivity";
	private EditText et_text;
	private ImageView iv_pic;
	private TextView tv_text_num;
	/** 进度页面 */
	private HDProgressDialog dialog;
	/**
	 * Set only when a picture path is given; the commit handler reads its memory and disc caches
	 * only in that case, since isHavePic is true only then.
	 */
	private ImageLoader imageLoader;
	// 传递过来的参数
	/** 分享内容 */
	private String shareText;
	/** 其中分享内容的参数 */
	private String shareUrl, shareOther;
	/** 分享图片地址 */
	private String sharePicPath, uploadPicPath;
	/** 是否携带图片 */
	private boolean isHavePic;
	/** 分享平台 */
	private int sharePlatform;
	/**
	 * uuid, appID, productcode, usertype and usernick are read only when from ends with "comment",
	 * the same test that guards do_cai_ding, their only reader.
	 */
	private String title, from, usertype, uuid, usernick, productcode, appID;
	/** 第三方授权信息 */
	private ThirdPartyObject tpo;
	/**
	 * Shows one placeholder drawable while loading, for an empty address and on failure, and keeps
	 * loaded pictures in the memory and disc caches that the commit handler later copies from.
	 */
	DisplayImageOptions options;

	/**
	 * The commit listener is attached before et_text and dialog are assigned; this works because
	 * it reads them only on a click, after onCreate has set both.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		L.d(tag, "ShareActivity");

		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.pic_category_info)
				.showImageForEmptyUri(R.drawable.pic_category_info)
				.showImageOnFail(R.drawable.pic_category_info).cacheInMemory(true)
				.cacheOnDisc(true).build();

		Intent intent = getIntent();
		if (intent == null) {
			Toast.makeText(ShareActivity.this, "分享启动失败", Toast.LENGTH_LONG)
					.show();
			finish();
		} else {
			shareText = intent.getStringExtra("text");
			if (TextUtils.isEmpty(shareText)) {
				Toast.makeText(ShareActivity.this, "分享启动失败",
						Toast.LENGTH_LONG).show();
				finish();
			} else {
				shareUrl = intent.getStringExtra("url");
				shareOther = intent.getStringExtra("other");
				title = intent.getStringExtra("title");
				sharePicPath = intent.getStringExtra("pic_path");
				sharePlatform = intent.getIntExtra("platform", -1);
				from = intent.getStringExtra("from");

				if (from.endsWith("comment")) {
					uuid = intent.getStringExtra("uuid");
					appID = intent.getStringExtra("appID");
					productcode = intent.getStringExtra("productcode");
					usertype = intent.getStringExtra("usertype");
					usernick = intent.getStringExtra("usernick");
				}

				// The platform extra defaults to -1 when absent, so a missing value is caught
				// here.
				if (sharePlatform < 0) {
					Toast.makeText(ShareActivity.this, "分享启动失败",
							Toast.LENGTH_LONG).show();
					finish();
				}

				// 分享内容、url、附属信息三个参数总长度不能超过140个字，超出时截断分享内容
				int text_length = shareText.length();
				L.d("分享文字：", text_length);
				int other_length = shareUrl.length() + shareOther.length();
				L.d("分享URL:", other_length);
				// Example: text 150, url 20 and other 10 give 180 > 140; other_length 30 leaves
				// room, so the text is cut to 139 - 30 - 3 = 106 characters and the result is 106
				// + 3 + 30 = 139.
				if (text_length + other_length > 140) {
					// When url and other alone leave no room for the "...", the url is dropped and
					// only other follows the text.
					if (other_length > 140 - "...".length()) {
						shareUrl = "";
						other_length = shareOther.length();
					}
					// Example with the url dropped: url 100 and other 50 exceed 137, so only other
					// counts; a 100-character text becomes 139 - 50 - 3 = 86 characters plus "..."
					// and other, 139 in all. Math.max keeps the end index from going below zero
					// when other alone is long.
					if (text_length + other_length > 140) {
						shareText = shareText.substring(0, Math.max(0, 139 - other_length
								- "...".length()));
						shareText = shareText + "..." + shareUrl + shareOther;
					} else {
						shareText = shareText + shareUrl + shareOther;
					}
				} else {
					shareText = shareText + shareUrl + shareOther;
				}

				v.findViewById(R.id.b_share_commit).setOnClickListener(
						new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								// Nothing is sent until tpo holds a stored or newly returned
								// authorization; the dialog shown here is closed through
								// LoginProgressListener.dismiss.
								if (tpo == null) {
									Toast.makeText(ShareActivity.this,
											"您还没有进行授权，请执行授权", Toast.LENGTH_LONG)
											.show();
								} else {
									dialog.show();
									// What is sent is the editor's current text, trimmed, not the
									// prepared shareText.
									String commitText = et_text.getText()
											.toString().trim();
									if (isHavePic) {
										if (Utils.isSDCardExist()) {
											String cacheDir = FileTool
													.getCacheDirPath(
															1,
															1,
															ShareActivity.this)
													.getPath();
											uploadPicPath = cacheDir
													+ "/sharepiccache.jpg";
											Bitmap bitmap = imageLoader
													.getMemoryCache().get(
															sharePicPath);
											File imageFile = new File(
													uploadPicPath);
											// The same file name is reused for every share, so an
											// earlier copy is deleted first; otherwise the exists
											// check below could upload an old picture.
											if (imageFile.exists()) {
												imageFile.delete();
											}
											// The memory cache is tried first and the disc cache
											// second; if neither holds the picture no file is
											// written and the share goes as text.
											if (bitmap != null) {
												FileTool.writeBitmap2ImageFile(
														imageFile, bitmap);
											} else {
												File fileCache = imageLoader
														.getDiscCache().get(
																sharePicPath);
												if (fileCache.exists()) {
													bitmap = FileTool
															.readImageFile2Bitmap(fileCache);
													FileTool.writeBitmap2ImageFile(
															imageFile, bitmap);
												}
											}

											L.d("上传地址", uploadPicPath);
											// POST_FILE with the "pic" part is used only when that
											// file now exists; otherwise the share is sent as text
											// only with POST_TEXT.
											if (imageFile.exists()) {
												share(HttpExecute.POST_FILE, "pic",
														commitText);
											} else {
												share(HttpExecute.POST_TEXT, null,
														commitText);
											}
										} else {
											share(HttpExecute.POST_TEXT, null,
													commitText);
										}
									} else {
										share(HttpExecute.POST_TEXT, null, commitText);
									}
								}
							}
						});
				et_text = (EditText) v.findViewById(R.id.et_share_text);
				iv_pic = (ImageView) v.findViewById(R.id.iv_share_pic);

				if (from.endsWith("comment")) {
					iv_pic.setVisibility(View.GONE);
				}

				tv_text_num = (TextView) v
						.findViewById(R.id.tv_share_text_number);
				et_text.setText(shareText);
				tv_text_num.setText("还可输入 " + (140 - shareText.length()) + " 字");
				dialog = new HDProgressDialog(ShareActivity.this, "正在执行分享，请稍等");
				et_text.addTextChangedListener(new TextWatcher() {

					// Length of the text just before each edit, compared in afterTextChanged to
					// tell a real change from a pass that changed nothing.
					private int lastLength = 0;
					private int location = 0;

					@Override
					public void onTextChanged(CharSequence s, int start,
							int before, int count) {

					}

					@Override
					public void beforeTextChanged(CharSequence s, int start,
							int count, int after) {
						lastLength = s.length();
						location = et_text.getSelectionStart();
					}

					@Override
					public void afterTextChanged(Editable s) {
						// setText below calls this watcher again, and a pass that leaves the
						// length unchanged stops here. Example: pasting to 141 characters keeps
						// the first 139; the next pass sees 141 then 139 and sets the same text
						// again; the one after sees 139 both times and stops.
						if (lastLength != s.toString().length()) {
							int text_length = et_text.getText().length();
							int cursor = et_text.getSelectionStart();
							if (text_length > 140) {
								String show = (String) s.toString()
										.subSequence(0, 139);
								et_text.setText(show);
								tv_text_num.setText("您分享的文字内容已满");
								text_length = show.length();
							} else {
								String show = s.toString();
								et_text.setText(show);
								tv_text_num.setText("还可输入 "
										+ (140 - text_length) + " 字");
							}
							// setText replaces the content, so the cursor is put back where the
							// user typed, within the new text.
							et_text.setSelection(Math.min(cursor, text_length));
						}
					}
				});

				if (TextUtils.isEmpty(sharePicPath)) {
					isHavePic = false;
				} else {
					isHavePic = true;
					L.d("图片地址", sharePicPath);
					imageLoader = getImageLoader();
					imageLoader.displayImage(sharePicPath, iv_pic, options);
				}

				// When no authorization is stored for this platform, authorization starts for
				// platforms 0, 2 and 3 and its outcome is handled in onActivityResult.
				tpo = DBManager.getInstance(ShareActivity.this)
						.isThirdPartyExist(sharePlatform);
				L.d(tag, "" + tpo);
				if (tpo == null) {
					switch (sharePlatform) {
					case 0:
						OAuthUtils.sina_authorize(this);
						break;
					case 2:
						OAuthUtils.renren_authorize(this);
						break;
					case 3:
						OAuthUtils.tencent_authorize(this);
						break;

					default:
						break;
					}
				} else {
					L.d(tag, "access_token loaded");
				}
			}
		}
	}

	/**
	 * Only RESULT_OK is handled, so any other result leaves tpo unchanged and the commit button
	 * keeps asking for authorization. A failed result with "goback" set closes the share page.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 操作成功
		if (resultCode == RESULT_OK) {
			boolean oauth_infor = data.getBooleanExtra("oauth_infor", false);
			switch (requestCode) {

			case 0:
			case 1:
			case 2:
			case 3:
				if (oauth_infor) {
					Toast.makeText(ShareActivity.this, "授权成功，请您分享",
							Toast.LENGTH_LONG).show();
					tpo = (ThirdPartyObject) data
							.getSerializableExtra("thirdpartyobject");
				} else {
					boolean goBack = data.getBooleanExtra("goback", false);
					if (goBack) {
						finish();
					} else {
						Toast.makeText(ShareActivity.this, "授权失败，请重新授权",
								Toast.LENGTH_LONG).show();
					}
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Closes a dialog still on screen so it does not stay attached to a window that is going away.
	 */
	@Override
	public void onPause() {
		super.onPause();
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	/**
	 * 显示分享成功
	 */
	private void showSuccess() {
		Toast.makeText(ShareActivity.this, "分享成功", Toast.LENGTH_LONG).show();
		// finish() runs right after do_cai_ding starts its request, so that request's outcome is
		// shown only as toasts.
		if (from.endsWith("comment")) {
			do_cai_ding();
		}
		finish();
	}

	/**
	 * 显示分享失败
	 */
	private void showFailed() {
		Toast.makeText(ShareActivity.this, "分享失败，请重新分享",
				Toast.LENGTH_LONG).show();
	}

	/**
	 * 执行分享
	 * 
	 * @param httpType
	 * @param picParameter
	 * @param commitText
	 */
	private void share(int httpType, String picParameter,
			final String commitText) {

		// url stays null for a platform other than 0, 2 and 3. picPath is set only when the caller
		// asked for a file part, and then points at the local copy made by the commit handler.
		String url = null;
		String picPath = null;
		if (!TextUtils.isEmpty(picParameter)) {
			picPath = uploadPicPath;
		}

		switch (sharePlatform) {
		// Platform 0 switches to its upload endpoint when a file goes along; platform 2 uses one
		// endpoint either way and sends the picture address as the "image" parameter instead.
		case 0:
			if (TextUtils.isEmpty(picPath)) {
				url = "https://api.weibo.com/2/statuses/update.json";
			} else {
				url = "https://upload.api.weibo.com/2/statuses/upload.json";
			}
			break;
		case 2:
			if (TextUtils.isEmpty(picPath)) {
				url = "https://api.renren.com/restserver.do";
			} else {
				url = "https://api.renren.com/restserver.do";
			}
			break;
		case 3:
			if (TextUtils.isEmpty(picPath)) {
				url = "https://open.t.qq.com/api/t/add";
			} else {
				// Tencent with a picture uses the add_pic_url endpoint: POST_TEXT sends no file, and
				// the picture's web address goes as pic_url.
				url = "https://open.t.qq.com/api/t/add_pic_url";
				picPath = sharePicPath;
				picParameter = null;
				httpType = HttpExecute.POST_TEXT;
			}
			break;
		default:
			break;
		}

		// Final copy for the listener below, taken after the switch above may have changed
		// picPath.
		final String pic_path = picPath;
		new HttpExecute(httpType, url, picParameter, picPath).execute(
				ShareActivity.this, new HttpExecute.ExecuteListener() {

					@Override
					public List<NameValuePair> setNVPParameter() {
						List<NameValuePair> mparams = new ArrayList<NameValuePair>();

						// Platforms 0, 2 and 3 each send access_token; an unknown platform gets an
						// empty list.
						switch (sharePlatform) {
						case 0:
							mparams.add(new BasicNameValuePair("access_token",
									tpo.access_token));
							mparams.add(new BasicNameValuePair("status",
									commitText));
							break;
						case 2:
							mparams.add(new BasicNameValuePair("access_token",
									tpo.access_token));
							mparams.add(new BasicNameValuePair("format", "JSON"));
							mparams.add(new BasicNameValuePair("v", "1.0"));
							mparams.add(new BasicNameValuePair("method",
									"feed.publishFeed"));
							// Only the first line of the text goes into description, and line
							// breaks are removed from url.
							mparams.add(new BasicNameValuePair("description",
									commitText.split("\n")[0]));
							mparams.add(new BasicNameValuePair("image",
									sharePicPath));
							mparams.add(new BasicNameValuePair("url", shareUrl
									.replace("\n", "")));
							mparams.add(new BasicNameValuePair("name", "分享"));
							break;
						case 3:
							mparams.add(new BasicNameValuePair("access_token",
									tpo.access_token));
							mparams.add(new BasicNameValuePair(
									"oauth_consumer_key",
									"YOUR_TENCENT_APP_KEY"));
							mparams.add(new BasicNameValuePair("openid",
									tpo.uid));
							mparams.add(new BasicNameValuePair("clientip", Utils
									.getHostIp()));
							mparams.add(new BasicNameValuePair("oauth_version",
									"2.a"));
							mparams.add(new BasicNameValuePair("scope", "all"));
							mparams.add(new BasicNameValuePair("format", "json"));
							mparams.add(new BasicNameValuePair("content",
									commitText));
							// Here pic_path is the picture's original address, set by the platform
							// 3 branch of the switch above.
							if (!TextUtils.isEmpty(pic_path)) {
								L.d("图片上传", "图片上传");
								mparams.add(new BasicNameValuePair("pic_url",
										pic_path));
							}
							break;

						default:
							break;
						}
						return mparams;
					}
				}, new LoginProgressListener(), new ResultListener());
	}

	/**
	 * 分享成功后，对评论执行顶操作
	 */
	private void do_cai_ding() {
		// Status 1 and -1 get fixed messages and any other status shows the reply's "msg"; an
		// unparsable reply or a missing key shows a generic failure.
		new HttpExecute(HttpExecute.GET, "http://api.comments.example/comment/commentScore.do", null, null)
				.execute(this, new HttpExecute.ExecuteListener() {

					@Override
					public List<NameValuePair> setNVPParameter() {
						List<NameValuePair> mparams = new ArrayList<NameValuePair>();
						mparams.add(new BasicNameValuePair(
								"appID", appID));
						mparams.add(new BasicNameValuePair(
								"optype",
								"3"));
						mparams.add(new BasicNameValuePair(
								"productcode", productcode));
						mparams.add(new BasicNameValuePair(
								"userid", Utils
										.getUUID(ShareActivity.this)));
						mparams.add(new BasicNameValuePair(
								"usertype", usertype));
						mparams.add(new BasicNameValuePair(
								"uuid", uuid));
						// 签名只覆盖此前加入的参数
						mparams.add(new BasicNameValuePair(
								"sign", Utils.getSign(
										"http://api.comments.example/comment/commentScore.do", mparams)));
						mparams.add(new BasicNameValuePair(
								"usernick", usernick));
						return mparams;
					}
				}, null, new AsyncTaskResultListener<String>() {

					@Override
					public void onAsyncTaskSuccess(String result) {
						L.d(ShareActivity.this.getClass().getName(), result);
						try {
							JSONObject joj = new JSONObject(result);
							int status = joj
									.getInt("status");
							if (status == 1) {
								// showSuccess has finished this activity, so the result is a toast
								String show = "声援+3";
								Toast.makeText(ShareActivity.this, show,
										Toast.LENGTH_LONG).show();
							} else if (status == -1) {
								Toast.makeText(ShareActivity.this, "您已经执行过该操作",
										Toast.LENGTH_LONG).show();
							} else {
								Toast.makeText(ShareActivity.this,
										joj.getString("msg"),
										Toast.LENGTH_LONG).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
							Toast.makeText(ShareActivity.this, "操作失败，请重新操作",
									Toast.LENGTH_LONG).show();
						}
					}

					@Override
					public void onAsyncTaskFailure(Exception e) {
						L.e(tag, e);
						boolean flag = Utils.showCommonError(
								ShareActivity.this, e);
						if (!flag) {
							Toast.makeText(ShareActivity.this, "操作失败，请重新操作",
									Toast.LENGTH_LONG).show();
						}
					}
				});
	}

	/**
	 * 分享进度监听器
	 * 
	 */
	private class LoginProgressListener implements AsyncTaskProgressListener {

		/**
		 * show, setTitle and setMessage do nothing because the commit handler shows the dialog
		 * itself; only dismiss acts.
		 */
		@Override
		public void show() {

		}

		@Override
		public void setTitle(CharSequence title) {

		}

		@Override
		public void setMessage(CharSequence message) {

		}

		@Override
		public void dismiss() {
			dialog.dismiss();
		}
	}

	/**
	 * 执行分享的返回数据监听器
	 * 
	 */
	private class ResultListener implements AsyncTaskResultListener<String> {

		@Override
		public void onAsyncTaskSuccess(String result) {
			// Success is a non-empty "id" for platform 0, a positive "post_id" for 2 and "ret"
			// equal to 0 for 3. A missing key raises JSONException and counts as failure; other
			// platforms show nothing.
			try {
				JSONObject jsonresult = new JSONObject(result);
				switch (sharePlatform) {
				case 0:
					String id = jsonresult.getString("id");
					if (!TextUtils.isEmpty(id)) {
						showSuccess();
					} else {
						showFailed();
					}
					break;
				case 2:
					if (jsonresult.getLong("post_id") > 0) {
						showSuccess();
					} else {
						showFailed();
					}
					break;
				case 3:
					Integer ret = (Integer) jsonresult.get("ret");
					if (ret == 0) {
						showSuccess();
					} else {
						showFailed();
					}
					break;

				default:
					break;
				}
			} catch (JSONException e) {
				L.e(tag, e);
				showFailed();
			}
		}

		@Override
		public void onAsyncTaskFailure(Exception e) {
			// The page stays open after a failed request, so the user can share again.
			Utils.showCommonError(ShareActivity.this, e);
			showFailed();
		}
	}

	@Override
	public int setContainerID() {
		return R.layout.share_layout;
	}

	@Override
	public String setTitleName() {
		return "分享";
	}
}
