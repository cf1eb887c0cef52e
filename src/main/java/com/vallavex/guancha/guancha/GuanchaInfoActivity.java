/*
 * Shows one observation article by loading its mobile web page into a WebView and wiring native
 * controls around it. onCreate reads the article id from the intent and calls init, which builds
 * the views, configures the WebView and calls reloadUI to start the load behind a loading panel.
 * While the page loads, its script pushes article metadata into mBGI through the guanchaShowAction
 * bridge. onPageFinished then reads mBGI to choose between the content panel, with share and
 * comment-count buttons, and the error panel. Link taps in the page open native screens, and the
 * audio record button reports each new comment back through refreshUI, which forwards it into the
 * page.
 */
package com.vallavex.guancha.guancha;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.vallavex.guancha.activity.BaseActivity;
import com.vallavex.guancha.activity.MainActivityGroup;
import com.vallavex.guancha.articlezhisheng.ArticleZhiShengListActivity;
import com.vallavex.guancha.doc.DocImageShowActivity;
import com.vallavex.guancha.doc.DocViewActivity;
import com.vallavex.guancha.errors.ErrorMG;
import com.vallavex.guancha.model.BaikeGuanchaInfo;
import com.vallavex.guancha.other.WebviewInnerActivity;
import com.vallavex.guancha.push.PushDealActivity;
import com.vallavex.guancha.record.AudioRecordButton;
import com.vallavex.guancha.record.AudioRecordButton.UIRefreshListener;
import com.vallavex.guancha.tools.L;
import com.vallavex.guancha.utils.CommonTool;
import com.vallavex.guancha.view.HDProgressDialog;
import com.vallavex.guancha.view.HDTopNavViewLevel2;
import com.vallavex.guancha.view.ShareChooseDialog;
import com.welnetro.guancha.R;
import com.umeng.analytics.MobclickAgent;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint({ "HandlerLeak", "SetJavaScriptEnabled" })
public class GuanchaInfoActivity extends BaseActivity implements UIRefreshListener {

	private static final String TAG = "GuanchaInfoActivity";

	/** 观察适用数据实体类 **/
	BaikeGuanchaInfo mBGI;

	private View layout_info_tip;
	private HDTopNavViewLevel2 htnvl2;

	private WebView mWVGuancha;

	// Zero means the id extra was absent; the id also builds the page URL in reloadUI and the
	// share URL.
	private int mGuanchaId = 0;
	View layout_loading_progress;

	/** 返回时是否需要打开主页 **/
	private boolean start_main = false;

	// Shows the comment count and also opens the comment list; its label is capped at "9999+" in
	// onPageFinished.
	Button btn_comment_count;

	ImageButton imgbtn_share;
	View imagebuttonGoTop;
	private RelativeLayout rl_guancha_content;

	// Reports finished comments to this activity through refreshUI and asks it for the target
	// document through getDocId.
	private AudioRecordButton arb_guancha;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.layout_level2_page);

		Intent i = getIntent();
		mGuanchaId = i.getIntExtra("guancha_id", 0);
		start_main = i.getBooleanExtra("start_main", false);
		// The extra defaults to 0, so a missing id finishes the activity before init runs; the
		// views and WebView fields then stay null.
		if (0 == mGuanchaId) {
			Toast.makeText(this, "OMG,获取百科观察详情信息出错:(", Toast.LENGTH_LONG).show();
			finish();
		} else {
			init();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		L.d(TAG, "onPause");
	}

	/**
	 * Perform final cleanup before an activity is destroyed.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		L.d(TAG, "onDestroy");

		// webview 内部播放 外部停止
		if (null != mWVGuancha) {
			// mWVGuancha is set only in init, so when the activity finished for a missing id this
			// call is skipped.
			mWVGuancha.loadUrl("javascript:stopAllSound();");
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the back key is intercepted, and only when the screen was opened with start_main;
		// every other key gets default handling.
		if (keyCode != KeyEvent.KEYCODE_BACK || !start_main) {
			return super.onKeyDown(keyCode, event);
		}

		// Opens the main tab group on its first tab instead of returning to whatever launched this
		// screen.
		Intent iNew = new Intent();
		iNew.putExtra("tab_index", 0);
		iNew.setClass(this, MainActivityGroup.class);
		startActivity(iNew);
		finish();
		return true;
	}

	private void init() {
		htnvl2 = (HDTopNavViewLevel2) findViewById(R.id.view_topnav);
		htnvl2.setNavTitle("");

		/**
		 * 自定义contentView
		 */
		LinearLayout content_view = (LinearLayout) findViewById(R.id.layout_content);
		// Inflated with no parent, so the layout root's own size attributes are not applied; the
		// explicit fill-parent params below supply them.
		LinearLayout layoutContentView = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.guancha_info, null);
		LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
		content_view.addView(layoutContentView, ll);

		layout_loading_progress = findViewById(R.id.layout_loading_progress);
		layout_info_tip = findViewById(R.id.layout_info_tip);

		ImageButton btn_nav_back = (ImageButton) findViewById(R.id.imagebutton_nav_back);
		btn_nav_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The on-screen back button goes through PushDealActivity with type "index", while
				// the hardware back key goes straight to MainActivityGroup.
				if (start_main) {
					Intent i = new Intent();
					i.putExtra("type", "index");
					i.setClass(GuanchaInfoActivity.this, PushDealActivity.class);
					startActivity(i);
				}

				GuanchaInfoActivity.this.finish();
			}
		});

		btn_comment_count = (Button) findViewById(R.id.button_right);
		btn_comment_count.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The comment list opens only after the bridge has stored a positive doc id and a
				// count of at least 0; a count of -1 hides this button.
				if (null != mBGI && 0 < mBGI.guancha_doc_id && -1 < mBGI.guancha_comment_count) {
					Intent i = new Intent(GuanchaInfoActivity.this, ArticleZhiShengListActivity.class);
					i.putExtra("doc_name", mBGI.guancha_doc_title);
					i.putExtra("appID", mBGI.guancha_doc_id);
					startActivity(i);
				}

			}
		});

		imgbtn_share = (ImageButton) findViewById(R.id.imgbtn_share);
		// Stays hidden until onPageFinished finds valid metadata.
		imgbtn_share.setVisibility(View.GONE);
		imgbtn_share.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				if (null != mBGI && 0 < mBGI.guancha_doc_id) {

					String url = "http://guancha.vallavex.com/m/articles/" + mGuanchaId + ".html";
					// Braces are stripped from the stored summary itself, so later shares reuse
					// the already stripped text.
					mBGI.guancha_desc = mBGI.guancha_desc.replace("{", "");
					mBGI.guancha_desc = mBGI.guancha_desc.replace("}", "");
					ShareChooseDialog dlg = new ShareChooseDialog(GuanchaInfoActivity.this, mBGI.guancha_pic_url, mBGI.guancha_desc, "\n" + url, "", "guancha", mBGI.guancha_title, "TEXT", null);
					dlg.show();

					v.setClickable(true);
				} else {
					v.setClickable(false);
				}
			}
		});

		arb_guancha = (AudioRecordButton) findViewById(R.id.arb_guancha);
		arb_guancha.setUIRefreshListener(this);

		rl_guancha_content = (RelativeLayout) findViewById(R.id.layout_guancha_webview_content);
		mWVGuancha = (WebView) findViewById(R.id.webview_guancha_view);

		imagebuttonGoTop = findViewById(R.id.imagebutton_go_top);
		imagebuttonGoTop.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Posted to the WebView's message queue, so the scroll and the hiding of the
				// button run on the UI thread after pending layout work.
				mWVGuancha.post(new Runnable() {
					public void run() {
						mWVGuancha.scrollTo(0, 0);
						imagebuttonGoTop.setVisibility(View.GONE);
					}
				});

			}
		});

		// 手指抬起后轮询滚动位置，滚动停止时决定是否显示回到顶部按钮
		mWVGuancha.setOnTouchListener(new OnTouchListener() {

			// lastY is the last sampled scroll offset; touchEventId is only a message code that
			// marks this listener's polling messages.
			private int lastY = 0;
			private int touchEventId = -9983789;
			Handler handler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					View wv = (View) msg.obj;
					if (msg.what == touchEventId) {
						// Each message compares the current offset with the previous sample, and a
						// match means scrolling has stopped. Example: the finger lifts at scrollY
						// 800 with lastY 0, so the message is re-sent and lastY becomes 800; the
						// next sample reads 1200 and is re-sent again; a third reads 1200, which
						// matches, so handleStop runs.
						if (lastY == mWVGuancha.getScrollY()) {
							handleStop(wv);
						} else {
							handler.sendMessage(handler.obtainMessage(touchEventId, wv));
							lastY = mWVGuancha.getScrollY();
						}
					}
				}
			};

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					handler.sendMessage(handler.obtainMessage(touchEventId, v));
				}
				// Returning false leaves the event to the WebView, so scrolling and link taps
				// still work.
				return false;
			}

			private void handleStop(Object view) {
				WebView wv = (WebView) view;
				// The go-to-top button stays visible only when scrolling stops away from the top.
				if (0 == wv.getScrollY()) {
					imagebuttonGoTop.setVisibility(View.GONE);
				} else {
					imagebuttonGoTop.setVisibility(View.VISIBLE);
				}
			}

		});

		mWVGuancha.setWebViewClient(wvcGuanchaView);
		WebSettings ws = mWVGuancha.getSettings();
		ws.setAllowFileAccess(false);
		ws.setJavaScriptEnabled(true);
		// The cache mode is chosen once, from connectivity at init time: when offline, only cached
		// copies are used, so a page viewed before can still open.
		boolean flags = CommonTool.checkNetWorkStatus(this);
		if (flags) {
			ws.setCacheMode(WebSettings.LOAD_DEFAULT);
		} else {
			ws.setCacheMode(WebSettings.LOAD_CACHE_ONLY);
		}

		// Page script reaches GuanchaShowPlugin as window.guanchaShowAction; on API 17 and later,
		// only its @JavascriptInterface methods can be called.
		mWVGuancha.addJavascriptInterface(new GuanchaShowPlugin(), "guanchaShowAction");

		mWVGuancha.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onConsoleMessage(String message, int lineNumber, String sourceID) {

				L.e("MyApplication", message + " -- From line " + lineNumber + " of " + sourceID);
			}
		});

		reloadUI();
	}

	protected void reloadUI() {
		// Network images are blocked so the page's text renders first; onPageFinished lifts the
		// block.
		mWVGuancha.getSettings().setBlockNetworkImage(true);

		String url = "https://guancha.vallavex.com/m/articles/" + mGuanchaId + ".html?from=app";
		// The loading panel also hides the comment button; onPageFinished or onReceivedError
		// replaces this panel later.
		switchLayout(3);
		mWVGuancha.loadUrl(url);
	}

	/**
	 * webview client
	 */
	WebViewClient wvcGuanchaView = new WebViewClient() {

		@Override
		public void onPageFinished(WebView view, String url) {
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {

			}
			mWVGuancha.getSettings().setBlockNetworkImage(false);

			// 有错误后返回 显示百科观察出错了:(
			if (null != mBGI && 0 < mBGI.guancha_doc_id) {
				// Valid metadata exists only if the page called getGuanchaInfo before it finished
				// loading; without it the error branch below runs.
				switchLayout(1);
				imgbtn_share.setVisibility(View.VISIBLE);
				if (-1 < mBGI.guancha_comment_count) {
					// A count from 0 to 9999 is shown as is, and anything larger shows as "9999+",
					// so 12000 gives "9999+". Counts below -1 match neither branch, and the button
					// stays hidden from switchLayout(3).
					if (0 <= mBGI.guancha_comment_count && 9999 >= mBGI.guancha_comment_count) {
						btn_comment_count.setText(String.valueOf(mBGI.guancha_comment_count));
					} else {
						btn_comment_count.setText("9999+");
					}
					btn_comment_count.setVisibility(View.VISIBLE);
				} else if (-1 == mBGI.guancha_comment_count) {
					btn_comment_count.setVisibility(View.GONE);
				}
			} else {
				imgbtn_share.setVisibility(View.GONE);
				btn_comment_count.setVisibility(View.GONE);
				// switchLayout(2) writes a reload prompt into the tip text, and the setText right
				// after it overwrites that prompt, so this order decides the message shown.
				switchLayout(2);
				((TextView) layout_info_tip.findViewById(R.id.txt_info_tip)).setText("OMG，显示百科观察详情出错了:(");
				boolean flags = CommonTool.checkNetWorkStatus(GuanchaInfoActivity.this);
				if (!flags) {
					// The extra toast appears only when the device is offline, built from the
					// ErrorMG error code.
					ErrorMG err = ErrorMG.throwError(getApplicationContext(), "HD_10006");
					Toast.makeText(getApplicationContext(), err.getMessage(), Toast.LENGTH_LONG).show();
				}
			}

		}

		@Override
		public void onLoadResource(WebView view, String url) {
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			// 显示百科观察出错了:(
			switchLayout(2);
			((TextView) layout_info_tip.findViewById(R.id.txt_info_tip)).setText("OMG，显示百科观察详情出错了:(");
			// Either the tip button or the whole tip panel, wired in switchLayout(2), restarts the
			// load through reloadUI.
			Button btnInfoTip = (Button) layout_info_tip.findViewById(R.id.button_info_tip);
			btnInfoTip.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					reloadUI();
				}
			});
			Toast.makeText(GuanchaInfoActivity.this, "OMG，显示百科观察出错了:(", Toast.LENGTH_LONG).show();
			L.e(TAG, "错误[" + errorCode + " - " + failingUrl + "]： " + description);

		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {

			String doc_title;
			// The text after "/wiki/" becomes a document title. Example:
			// ".../wiki/Water%20cycle&from=app" yields "Water%20cycle&from=app", which becomes
			// "Water%20cycle" after the strip and "Water cycle" after decoding. An idx of 0 is not
			// matched.
			int idx = url.indexOf("/wiki/");
			if (0 < idx) {
				doc_title = TextUtils.substring(url, idx + "/wiki/".length(), url.length());
				if (0 < TextUtils.indexOf(doc_title, "&from=app")) {
					doc_title = doc_title.replace("&from=app", "");
				}
				try {
					loadDoc(URLDecoder.decode(doc_title, "UTF-8"));
					// umeng stat
					MobclickAgent.onEvent(view.getContext(), "guancha_innerlink");
				} catch (UnsupportedEncodingException e) {
					L.e(TAG, e.getMessage());
				}

			} else if (0 >= TextUtils.indexOf(url, "att.welnetro.com") && 0 >= TextUtils.indexOf(url, "att.vallavex.com") && 0 > url.indexOf("tupian.vallavex.com")) {
				// 非图片链接放在webview页面中打开
				Intent i = new Intent();
				// Links that are neither wiki links nor on the three image hosts checked above
				// open in WebviewInnerActivity; image-host links get no action here.
				i.putExtra("url", url);
				i.setClass(GuanchaInfoActivity.this, WebviewInnerActivity.class);
				startActivity(i);
			}

			// Returning true means the WebView itself never navigates away from the article: every
			// link is either routed to a native screen or dropped.
			return true;
		}

	};

	// Its methods are called from page script on a WebView worker thread, not on the UI thread.
	class GuanchaShowPlugin {

		@JavascriptInterface
		public void showImg(String imgsrc) {
			if (CommonTool.checkNetWorkStatus(GuanchaInfoActivity.this)) {
				String urlLinkNewTmp = null;
				// Only images from the two attachment hosts are enlarged, and only when the device
				// is online; other taps do nothing.
				if (0 < TextUtils.indexOf(imgsrc, "att.welnetro.com") || 0 < TextUtils.indexOf(imgsrc, "att.vallavex.com")) {

					// 换成 _950 尺寸的大图地址
					if (0 > imgsrc.indexOf("_")) {
						// With no underscore, "_950" goes before the extension: "a/b.jpg" becomes
						// "a/b_950.jpg".
						urlLinkNewTmp = imgsrc.substring(0, imgsrc.lastIndexOf("."));
						urlLinkNewTmp += "_950" + imgsrc.substring(imgsrc.lastIndexOf("."));
					} else {
						if (0 < imgsrc.indexOf("_")) {
							// With an underscore, everything from the first underscore up to the
							// extension is replaced: "a/b_200.jpg" becomes "a/b_950.jpg". An
							// underscore at index 0 leaves the URL null.
							urlLinkNewTmp = imgsrc.substring(0, imgsrc.indexOf("_"));
							urlLinkNewTmp += "_950" + imgsrc.substring(imgsrc.lastIndexOf("."));
						}
					}
					final String URL_LINK_NEW = urlLinkNewTmp;
					new Thread(new Runnable() {

						@Override
						public void run() {
							Intent i = new Intent();
							i.setClass(GuanchaInfoActivity.this, DocImageShowActivity.class);
							i.putExtra("doc_image_url", URL_LINK_NEW);
							startActivity(i);
						}
					}).start();
				}
			}
		}

		/** guanchainfo jsonstring string 2 infoobject **/
		@JavascriptInterface
		public void getGuanchaInfo(String json) {
			if (!TextUtils.isEmpty(json)) {
				try {
					// mBGI is replaced before any field is read, so a missing key throws partway
					// and leaves a partly filled new object rather than the previous one.
					JSONObject jo = new JSONObject(json);
					if (null != jo) {
						mBGI = new BaikeGuanchaInfo();
						mBGI.guancha_id = mGuanchaId;
						mBGI.guancha_comment_count = jo.getInt("comment_count");
						mBGI.guancha_title = jo.getString("title");
						mBGI.guancha_desc = jo.getString("summary");
						mBGI.guancha_doc_id = jo.getLong("doc_id");
						mBGI.guancha_doc_title = jo.getString("surveyDocTitle");
						mBGI.guancha_pic_url = jo.getString("surveyPicUrl");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * jump doc
	 * 
	 * @param doc_title
	 */
	protected void loadDoc(String doc_title) {
		// Opens the document screen by its decoded title, as resolved from wiki links in
		// shouldOverrideUrlLoading.
		Intent i = new Intent();
		i.setClass(this, DocViewActivity.class);
		i.putExtra("doc_title", doc_title);
		startActivity(i);
	}

	/**
	 * 
	 * @param type
	 *            : 1 内容 2 出错提示 3 加载中
	 */
	private void switchLayout(int type) {

		// Values other than 1 to 3 change nothing. Case 1 leaves the share and comment buttons to
		// its caller, while cases 2 and 3 hide the comment button.
		switch (type) {
		case 1:
			rl_guancha_content.setVisibility(View.VISIBLE);
			layout_loading_progress.setVisibility(View.GONE);
			layout_info_tip.setVisibility(View.GONE);

			arb_guancha.setVisibility(View.VISIBLE);

			break;
		case 2:
			rl_guancha_content.setVisibility(View.GONE);
			layout_loading_progress.setVisibility(View.GONE);
			layout_info_tip.setVisibility(View.VISIBLE);
			layout_info_tip.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					reloadUI();
				}
			});

			btn_comment_count.setVisibility(View.GONE);

			TextView tv = (TextView) layout_info_tip.findViewById(R.id.txt_info_tip);
			ImageView iv = (ImageView) layout_info_tip.findViewById(R.id.image_info_tip);
			iv.setImageResource(R.drawable.ic_tip_reload);
			tv.setText("请点击屏幕，重新加载");

			arb_guancha.setVisibility(View.GONE);
			break;
		case 3:
			layout_loading_progress.setVisibility(View.VISIBLE);
			layout_info_tip.setVisibility(View.GONE);
			rl_guancha_content.setVisibility(View.GONE);

			arb_guancha.setVisibility(View.GONE);
			btn_comment_count.setVisibility(View.GONE);
			break;

		}
	}

	@Override
	public void refreshUI() {
		// Called by the record button after a comment is posted; its progress dialog is closed
		// first.
		HDProgressDialog hdpd = arb_guancha.getProgressDialog();
		if (null != hdpd && hdpd.isShowing()) {
			hdpd.dismiss();
		}

		// 将新点评交给网页显示
		JSONObject jo = null;
		if (null != arb_guancha.jsonResultString && !TextUtils.isEmpty(arb_guancha.jsonResultString)) {
			try {
				jo = new JSONObject(arb_guancha.jsonResultString);
				JSONObject jo1 = jo.getJSONObject("comment");
				String content = jo1.getString("content");
				if (!TextUtils.isEmpty(content)) {
					String flag = "\"";
					// The JS string literal below removes one level of escaping, so quotes in the
					// content are pre-escaped; this lets them survive as quotes once the page
					// parses the JSON.
					int idx = content.indexOf(flag);
					if (-1 < idx) {
						String str = jo1.getString("content").replace(flag, "\\\"");
						jo1.put("content", str);

					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			if (null != jo) {
				// Single quotes are escaped so the JSON text can sit inside the single-quoted JS
				// argument to the page's newComment function.
				mWVGuancha.loadUrl("javascript:window.newComment('" + jo.toString().replace("'", "\\'") + "');");
			}
			// The count goes up locally whenever a non-empty result arrived, even if parsing it
			// failed, and the new label is written without the 9999+ cap.
			mBGI.guancha_comment_count++;
			btn_comment_count.setText(String.valueOf(mBGI.guancha_comment_count));
		}

	}

	/** 用户当前点评的docId **/
	@Override
	public long getDocId() {
		// The record button uses this to attach a comment to the article's document; the id comes
		// from the metadata the page supplied.
		return mBGI.guancha_doc_id;
	}

}
