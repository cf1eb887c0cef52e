/*
 * Shows one wiki-style entry, named by the "doc_title" intent extra, inside a WebView, with a
 * toolbar for history, comments, sharing and text size. onCreate calls init to wire the views and
 * then loadDoc, which asks the server whether the entry exists and, on success, loads the entry
 * page with the URL-encoded title. The WebViewClient catches in-page links containing "/gwiki/",
 * rewrites di.doc_title and calls loadDoc again, so every entry opens in this same WebView and its
 * history drives prev/next and the back key. The DocInfo held in di is filled from the server
 * reply and from JavaScript callbacks, and flags records whether the network was up when init ran.
 * switchLayout moves the screen among the content, loading and error panels.
 */
package com.vallavex.guancha.doc;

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
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.vallavex.guancha.activity.BaseActivity;
import com.vallavex.guancha.articlezhisheng.ArticleZhiShengListActivity;
import com.vallavex.guancha.asynctask.AsyncTaskProgressListener;
import com.vallavex.guancha.asynctask.AsyncTaskResultListener;
import com.vallavex.guancha.asynctask.HttpExecute;
import com.vallavex.guancha.model.DocInfo;
import com.vallavex.guancha.tools.L;
import com.vallavex.guancha.tools.Utils;
import com.vallavex.guancha.utils.CommonTool;
import com.vallavex.guancha.view.HDTopNavViewLevel2;
import com.vallavex.guancha.view.ShareChooseDialog;
import com.welnetro.guancha.R;
import com.umeng.analytics.MobclickAgent;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 浏览词条页面Activity
 */
@SuppressLint({ "HandlerLeak", "SetJavaScriptEnabled", "ShowToast" })
public class DocViewActivity extends BaseActivity implements View.OnClickListener {
	// Log tag passed to L.e by the share and offline-fallback error paths.
	private final String TAG="DocViewActivity";
	// Top Nav View
	HDTopNavViewLevel2 htnvl2;
	// 词条内容主体 WebView
	WebView webviewDocView;

	// 各布局区块
	View layout_docview;//内容主体布局
	View layout_loading_progress;//正在加载过程
	View layout_info_tip;//出错消息提示
	View imagebuttonGoTop;//至顶按钮
	
	// Network status read once in init; it picks the WebView cache mode and decides whether a
	// failed server check falls back to loading the cached page.
	boolean flags;
	// Current entry, shared by loadDoc, the link interception, the comment and share actions and
	// the JavaScript plugin; it stays null when onCreate gets no title.
	DocInfo di = null;
	ImageView help;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, so this order is required.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.layout_level2_page);
		Intent i = getIntent();
		// Without a non-blank title neither init nor loadDoc runs, so the view fields stay null
		// and only a toast is shown; onKeyDown checks for that null.
		if (i != null && !TextUtils.isEmpty(i.getStringExtra("doc_title"))) {
			di = new DocInfo();
			di.doc_title = i.getStringExtra("doc_title").trim();
			// init must come first because loadDoc's callbacks use webviewDocView and the layout
			// panels that init assigns.
			init();
			loadDoc();
		} else {
			Toast.makeText(DocViewActivity.this, "OMG，词条打不开了:(", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * 初始化各UI布局
	 */
	private void init() {
		htnvl2 = (HDTopNavViewLevel2) findViewById(R.id.view_topnav);
		htnvl2.setNavTitle("");
		// The right nav button opens the comment list with the title and doc_id; doc_id is only
		// set by loadDoc's success branch.
		htnvl2.setButtonRightListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 关闭文字大小设置菜单
				View layout_doc_text_toolbar = findViewById(R.id.layout_doc_text_toolbar);
				if (layout_doc_text_toolbar.getVisibility() == View.VISIBLE){
					layout_doc_text_toolbar.setVisibility(View.GONE);
					ImageButton ib = (ImageButton) findViewById(R.id.imagebutton_setting);
					ib.setImageResource(R.drawable.btn_doc_tb_setting_n);
				}
				// 开启评论页面
				Intent i = new Intent(DocViewActivity.this,ArticleZhiShengListActivity.class);
				i.putExtra("doc_name", di.doc_title);
				i.putExtra("appID", di.doc_id);
				startActivity(i);
				MobclickAgent.onEvent(v.getContext(),"doc_comment");
			}
		});

		// 加载文档展示view
		LinearLayout content_view = (LinearLayout) findViewById(R.id.layout_content);
		// The entry layout is inflated into the shared level-2 page's content area and stretched
		// to fill it.
		LinearLayout layoutContentView = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.doc_view, null);
		LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
		content_view.addView(layoutContentView, ll);

		// 初始化各布局显示内容
		layout_docview = findViewById(R.id.layout_doc_view);
		layout_loading_progress = findViewById(R.id.layout_loading_progress);
		layout_info_tip = findViewById(R.id.layout_info_tip);
		imagebuttonGoTop = findViewById(R.id.imagebutton_go_top);
		imagebuttonGoTop.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Posted to the WebView's queue so the scroll runs there; the go-top button is
				// then hidden because the page is back at the top.
				webviewDocView.post(new Runnable() {
					
					@Override
					public void run() {
						webviewDocView.scrollTo(0, 0);
						imagebuttonGoTop.setVisibility(View.GONE);
					}
				});
				
			}
		});

		findViewById(R.id.imagebutton_pub_comment).setOnClickListener(this);
		findViewById(R.id.imagebutton_share).setOnClickListener(this);
		findViewById(R.id.imagebutton_setting).setOnClickListener(this);
		findViewById(R.id.imagebutton_prev).setOnClickListener(this);
		findViewById(R.id.imagebutton_next).setOnClickListener(this);

		help= (ImageView) findViewById(R.id.iv_help);
		help.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				help.setVisibility(View.GONE);
			}
		});
		// One-time help overlay: it shows when the stored flag is empty or anything but "false",
		// and the flag is then saved as "false" so later launches skip it.
		String	dochelp= CommonTool.getGlobal("CONFIG", "dochelp", DocViewActivity.this);
		if(TextUtils.isEmpty(dochelp)||!dochelp.equals("false"))
		{
			help.setVisibility(View.VISIBLE);
			CommonTool.setGlobal("CONFIG", "dochelp", "false", DocViewActivity.this);
		}
		// 加载词条内容 WebView
		webviewDocView = (WebView) findViewById(R.id.webview_doc_view);
		// The listener returns false so the WebView still gets every touch and scrolls itself; it
		// only starts the scroll poll on ACTION_UP.
		webviewDocView.setOnTouchListener(new View.OnTouchListener() {
			
			private int lastY = 0;
			// Tag put in msg.what so handleMessage only acts on the poll messages sent by this
			// listener.
			private int touchEventId = -9983762;
			// 手指抬起后持续检测滚动位置，直到停止滚动
			Handler h = new Handler(){

				@Override
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					View wv = (View) msg.obj;
					if(msg.what == touchEventId){
						if(lastY == webviewDocView.getScrollY()){
							handleStop(wv);
						}else{
							h.sendMessage(h.obtainMessage(touchEventId,wv));
							lastY = webviewDocView.getScrollY();
						}
					}
				}
			};
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int action = event.getAction();
				if(action  == MotionEvent.ACTION_UP){
					h.sendMessage(h.obtainMessage(touchEventId,v));
				}
				return false;
			}

			// Runs once scrolling settles: closes the text-size toolbar and shows the go-top
			// button only when the page is not at scrollY 0.
			private void handleStop(Object v) {
				WebView wv = (WebView) v;
				// 关闭文字大小设置菜单
				View layout_doc_text_toolbar = findViewById(R.id.layout_doc_text_toolbar);
				if (layout_doc_text_toolbar.getVisibility() == View.VISIBLE) {
					layout_doc_text_toolbar.setVisibility(View.GONE);
					ImageButton ib = (ImageButton) findViewById(R.id.imagebutton_setting);
					ib.setImageResource(R.drawable.btn_doc_tb_setting_n);
				}
				if(wv.getScrollY() == 0){
					imagebuttonGoTop.setVisibility(View.GONE);
				}else{
					imagebuttonGoTop.setVisibility(View.VISIBLE);
				}
			}
		});
		webviewDocView.setWebViewClient(wvcDocView);
		WebSettings ws = webviewDocView.getSettings();
		ws.setAllowFileAccess(false);
		// JavaScript is needed for the page to call the docShowAction plugin registered below.
		ws.setJavaScriptEnabled(true);
		flags  = CommonTool.checkNetWorkStatus(this);
		
		//检查和设置是否使用离线数据
		if(flags){
			ws.setCacheMode(WebSettings.LOAD_DEFAULT);//自动模式
		}else{
			ws.setCacheMode(WebSettings.LOAD_CACHE_ONLY);//无网络时只使用缓存
		}

		// Page scripts reach DocShowPlugin under the name "docShowAction" to report the summary
		// and image URL and to open images.
		webviewDocView.addJavascriptInterface(new DocShowPlugin(),"docShowAction");
		// The stored size is -1, 0 or 1 for SMALLER, NORMAL or LARGER; empty means NORMAL and any
		// other integer leaves the WebView default.
		String value_config_doc_text_size = CommonTool.getGlobal("CONFIG","DOC_TEXT_SIZE",this);
		if (TextUtils.isEmpty(value_config_doc_text_size)) {
			webviewDocView.getSettings().setTextSize(WebSettings.TextSize.NORMAL);
		} else {
			switch (Integer.parseInt(value_config_doc_text_size)) {
			case -1:
				webviewDocView.getSettings().setTextSize(WebSettings.TextSize.SMALLER);
				break;
			case 0:
				webviewDocView.getSettings().setTextSize(WebSettings.TextSize.NORMAL);
				break;
			case 1:
				webviewDocView.getSettings().setTextSize(WebSettings.TextSize.LARGER);
				break;
			default:
				break;
			}
		}

		// 文字大小设置控件事件注册
		RadioGroup rg = (RadioGroup) findViewById(R.id.radiogrpup_doc_text_size);
		// The listener applies a new size at once and saves it under the same key read above.
		rg.setOnCheckedChangeListener(docSizeRGCheckListener);

	}

	/**
	 * 控制各布局的显示
	 * 
	 * @param type
	 *            <br/>
	 *            type == 1 显示 【词条】 <br/>
	 *            type == 2 显示 【出错提示】 <br/>
	 *            type == 3 显示 【加载中】
	 */
	private void switchLayout(int type) {
		// Any type other than 1, 2 or 3 leaves all three panels as they are.
		switch (type) {
		case 1:
			layout_docview.setVisibility(View.VISIBLE);
			layout_loading_progress.setVisibility(View.GONE);
			layout_info_tip.setVisibility(View.GONE);
			break;
		case 2:
			layout_docview.setVisibility(View.GONE);
			layout_loading_progress.setVisibility(View.GONE);
			layout_info_tip.setVisibility(View.VISIBLE);
			// Each time the error panel is shown, a tap anywhere on it re-runs loadDoc.
			layout_info_tip.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					loadDoc();
				}
			});
			TextView tv = (TextView) layout_info_tip.findViewById(R.id.txt_info_tip);
			ImageView iv = (ImageView) layout_info_tip.findViewById(R.id.image_info_tip);
			iv.setImageResource(R.drawable.ic_tip_reload);
			tv.setText("请点击屏幕，重新加载");
			break;
		case 3:
			layout_loading_progress.setVisibility(View.VISIBLE);
			layout_info_tip.setVisibility(View.GONE);
			layout_docview.setVisibility(View.GONE);
			break;
		}
	}

	/**
	 * 加载词条 doc_title 不为空的前提条件下，向服务器递出请求，得到应答报文，若应答报文数据正确则加载词条
	 */
	private void loadDoc() {
		if (di != null && !TextUtils.isEmpty(di.doc_title)) {
			// GET request whose parameters, action and doc_title, come from setNVPParameter below;
			// the reply decides whether the page is loaded at all.
			HttpExecute he = new HttpExecute(HttpExecute.GET, "http://api.welnetro.com/checkExistDoc.do",null, null);
			he.execute(DocViewActivity.this, new HttpExecute.ExecuteListener() {
				@Override
				public List<NameValuePair> setNVPParameter() {
					List<NameValuePair> pairs = new ArrayList<NameValuePair>();
					pairs.add(new BasicNameValuePair("action","checkExistDoc"));
					pairs.add( new BasicNameValuePair("doc_title", di.doc_title));
					return pairs;
				}
			}, new AsyncTaskProgressListener() {
				@Override
				public void show() {
					// Only show() acts, switching to the loading panel; the other progress
					// callbacks do nothing, so the panel stays until a result or onPageFinished
					// changes it.
					switchLayout(3);
				}
				@Override
				public void setTitle(CharSequence title) {
				}
				@Override
				public void setMessage(CharSequence message) {
				}
				@Override
				public void dismiss() {
				}
			}, new AsyncTaskResultListener<String>() {
				
				@Override
				public void onAsyncTaskSuccess(String result) {
					// An empty reply changes nothing, so whatever panel is showing stays.
					if (!TextUtils.isEmpty(result)) {
						try {
							JSONObject jo = null;
							try {
								jo = new JSONObject(result);
								// Status 1 means the entry exists: its comment count and id are
								// kept, network images stay blocked until onPageFinished turns
								// them back on, and the page URL is the UTF-8 encoded title plus
								// "&from=app".
								if (jo.getInt("status") == 1) {
									JSONObject jo1 = jo.getJSONObject("value");
									di.doc_comment_count = jo1.getInt("doc_comment_count");
									di.doc_id = jo1.getLong("doc_id");
									switchLayout(3);
									webviewDocView.getSettings().setBlockNetworkImage(true);
									webviewDocView.loadUrl("https://www.vallavex.com/gwiki/"+ URLEncoder.encode(di.doc_title, "UTF-8")+ "&from=app");
								} else {
									// Any other status: with earlier history the previous entry
									// stays visible and a toast explains; with none the reload
									// panel is shown.
									if (!webviewDocView.canGoBack()) {
										switchLayout(2);
									} else {
										switchLayout(1);
										Toast.makeText(DocViewActivity.this, "OMG，词条打不开了:(", Toast.LENGTH_LONG).show();
									}
									return;
								}
							} catch (JSONException e) {
								if (!webviewDocView.canGoBack()) {
									switchLayout(2);
									Toast.makeText(DocViewActivity.this, "OMG，加载词条正文出错了:(", 500).show();
								} else {
									switchLayout(1);
									Toast.makeText(DocViewActivity.this,"OMG，打开词条“"+ di.doc_title + "”出错了:(", Toast.LENGTH_LONG).show();
								}
								return;
							}

							// Reached only on status 1, since every other path returns. A count of
							// -1 hides the right nav button and disables the comment button;
							// otherwise the count is shown capped, e.g. 42 shows "42" and 12345
							// shows "9999+".
							ImageButton ib = (ImageButton) findViewById(R.id.imagebutton_pub_comment);
							if (di.doc_comment_count == -1) {
								htnvl2.setButtonRightVisiable(false);
								ib.setClickable(false);
								ib.setImageResource(R.drawable.btn_doc_tb_voice_unclickable);
							} else {
								htnvl2.setButtonRightVisiable(true);
								htnvl2.setButtonRightText(di.doc_comment_count > 9999 ? "9999+"
														: String.valueOf(di.doc_comment_count));
								ib.setClickable(true);
								ib.setImageResource(R.drawable.btn_doc_tb_voice);
							}

						} catch (UnsupportedEncodingException e) {
							L.e("DocViewActivity", e.getMessage());
							if (!webviewDocView.canGoBack()) {
								switchLayout(2);
							} else {
								switchLayout(1);
								Toast.makeText(DocViewActivity.this,
										"OMG，打开词条“" + di.doc_title + "”出错了:(",
										Toast.LENGTH_LONG).show();
							}
							return;
						}
					}
				}
				
				
				@Override
				public void onAsyncTaskFailure(Exception e) {
					// Request failed: the right nav button is hidden, and if the network was down
					// at init the page is loaded from the WebView cache instead and nothing else
					// happens.
					findViewById(R.id.button_right).setVisibility(View.GONE);
					try {
						if (!flags) {// 无网络时只从缓存显示词条
							webviewDocView.loadUrl("https://www.vallavex.com/gwiki/"+ URLEncoder.encode(di.doc_title, "UTF-8")+ "&from=app");
							return;
						}
					} catch (UnsupportedEncodingException e1) {
						L.e(TAG, e1);
					}
					switchLayout(2);
					// 出现错误时显示重新加载提示
					L.e(DocViewActivity.class.getName(), e);
					layout_info_tip.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							loadDoc();
						}
					});
					TextView tv = (TextView) layout_info_tip.findViewById(R.id.txt_info_tip);
					ImageView iv = (ImageView) layout_info_tip.findViewById(R.id.image_info_tip);
					iv.setImageResource(R.drawable.ic_tip_reload);
					tv.setText("请点击屏幕，重新加载");
					// When showCommonError returns false, a generic toast is shown instead.
					boolean flag = Utils.showCommonError(DocViewActivity.this, e);
					if (!flag) {
						Toast.makeText(getApplicationContext(),"OMG，词条打不开了:(", Toast.LENGTH_LONG).show();
					}
				}
			});
		} else {
			Toast.makeText(DocViewActivity.this, "OMG，词条打不开了:(",
					Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * OnClick控件事件控制
	 */
	@Override
	public void onClick(View v) {
		View layout_doc_text_toolbar = findViewById(R.id.layout_doc_text_toolbar);
		ImageButton ib = (ImageButton) findViewById(R.id.imagebutton_setting);
		ImageButton ibPrev = (ImageButton) findViewById(R.id.imagebutton_prev);
		ImageButton ibNext = (ImageButton) findViewById(R.id.imagebutton_next);
		
		// The back, prev, next, comment and share branches close the text-size toolbar first and
		// reset the setting icon.
		switch (v.getId()) {
		case R.id.imagebutton_nav_back:
			finish();
			break;
		case R.id.imagebutton_prev:
			if (layout_doc_text_toolbar.getVisibility() == View.VISIBLE) {
				layout_doc_text_toolbar.setVisibility(View.GONE);
				ib.setImageResource(R.drawable.btn_doc_tb_setting_n);
			}
			// Goes back one entry if possible, then refreshes both buttons from the WebView
			// history; onPageFinished refreshes them again once the page loads.
			if (webviewDocView.canGoBack()) {
				webviewDocView.goBack();
			}
			if (webviewDocView.canGoBack()) {
				ibPrev.setImageResource(R.drawable.btn_doc_tb_prev);
				ibPrev.setClickable(true);
			} else {
				Toast.makeText(getApplicationContext(),"已经到第一个词条了:(", Toast.LENGTH_LONG).show();
				ibPrev.setImageResource(R.drawable.btn_doc_tb_prev_unclickable);
				ibPrev.setClickable(false);
			}
			if (webviewDocView.canGoForward()) {
				ibNext.setImageResource(R.drawable.btn_doc_tb_next);
				ibNext.setClickable(true);
			} else {
				ibNext.setImageResource(R.drawable.btn_doc_tb_next_unclickable);
				ibNext.setClickable(false);
			}
			break;
		case R.id.imagebutton_next:
			if (layout_doc_text_toolbar.getVisibility() == View.VISIBLE) {
				layout_doc_text_toolbar.setVisibility(View.GONE);
				ib.setImageResource(R.drawable.btn_doc_tb_setting_n);
			}
			// Mirror of the prev branch: moves forward one entry, then refreshes both buttons.
			if (webviewDocView.canGoForward()) {
				webviewDocView.goForward();
			}
			if (webviewDocView.canGoForward()) {
				ibNext.setImageResource(R.drawable.btn_doc_tb_next);
				ibNext.setClickable(true);
			} else {
				Toast.makeText(getApplicationContext(),"已经到最后一个词条了:(", Toast.LENGTH_LONG).show();
				ibNext.setImageResource(R.drawable.btn_doc_tb_next_unclickable);
				ibNext.setClickable(false);
			}
			if (webviewDocView.canGoBack()) {
				ibPrev.setImageResource(R.drawable.btn_doc_tb_prev);
				ibPrev.setClickable(true);
			} else {
				ibPrev.setImageResource(R.drawable.btn_doc_tb_prev_unclickable);
				ibPrev.setClickable(false);
			}
			break;
		case R.id.imagebutton_pub_comment:
			if (layout_doc_text_toolbar.getVisibility() == View.VISIBLE) {
				layout_doc_text_toolbar.setVisibility(View.GONE);
				ib.setImageResource(R.drawable.btn_doc_tb_setting_n);
			}
			
			// Same target and extras as the right nav button; only the analytics event name
			// differs.
			Intent i = new Intent(this,ArticleZhiShengListActivity.class);
			i.putExtra("doc_name", di.doc_title);
			i.putExtra("appID", di.doc_id);
			startActivity(i);
			MobclickAgent.onEvent(v.getContext(),"doc_voice");
			break;
		case R.id.imagebutton_share:
			if (layout_doc_text_toolbar.getVisibility() == View.VISIBLE) {
				layout_doc_text_toolbar.setVisibility(View.GONE);
				ib.setImageResource(R.drawable.btn_doc_tb_setting_n);
			}
			try {
				//分享
				new ShareChooseDialog(this, di.doc_pic_url,di.doc_desc, "\nhttp://www.vallavex.com/wiki/"+ URLEncoder.encode(di.doc_title, "UTF-8"),"", "doc", di.doc_title, "TEXT", null).show();
			} catch (UnsupportedEncodingException e) {
				L.e(TAG,e);
			}
			break;
		case R.id.imagebutton_setting:
			// Opening the toolbar checks the radio button for the stored size, which can fire
			// docSizeRGCheckListener and save the same value again; a second tap closes it.
			if (View.GONE == layout_doc_text_toolbar.getVisibility()) {
				layout_doc_text_toolbar.setVisibility(View.VISIBLE);
				ib.setImageResource(R.drawable.btn_doc_tb_setting_d);
				String value_config_doc_text_size = CommonTool.getGlobal("CONFIG","DOC_TEXT_SIZE", this);

				if (TextUtils.isEmpty(value_config_doc_text_size)) {
					RadioButton rb = (RadioButton) findViewById(R.id.radiobutton_doc_text_size_normal);
					rb.setChecked(true);
				} else {
					switch (Integer.parseInt(value_config_doc_text_size)) {
					case -1: {
						RadioButton rb = (RadioButton) findViewById(R.id.radiobutton_doc_text_size_small);
						rb.setChecked(true);
						break;
					}
					case 0: {
						RadioButton rb = (RadioButton) findViewById(R.id.radiobutton_doc_text_size_normal);
						rb.setChecked(true);
						break;
					}
					case 1: {
						RadioButton rb = (RadioButton) findViewById(R.id.radiobutton_doc_text_size_large);
						rb.setChecked(true);
						break;
					}
					default:
						break;
					}
				}
				break;
			}else{
				layout_doc_text_toolbar.setVisibility(View.GONE);
				ib.setImageResource(R.drawable.btn_doc_tb_setting_n);
			}
			break;
		}

	}

	/**
	 * Activity 事件侦听返回事件控制
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key walks the WebView history before leaving the activity; the null check
		// covers the case where init never ran.
		if (keyCode == KeyEvent.KEYCODE_BACK && webviewDocView != null && webviewDocView.canGoBack()) {
			webviewDocView.goBack();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
	/**
	 * 文字大小参数控件监听事件注册
	 */
	RadioGroup.OnCheckedChangeListener docSizeRGCheckListener = new RadioGroup.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			WebSettings ws = webviewDocView.getSettings();
			switch (checkedId) {
			case R.id.radiobutton_doc_text_size_small:
				ws.setTextSize(WebSettings.TextSize.SMALLER);
				CommonTool.setGlobal("CONFIG", "DOC_TEXT_SIZE",String.valueOf(-1),DocViewActivity.this);
				break;
			case R.id.radiobutton_doc_text_size_normal:
				ws.setTextSize(WebSettings.TextSize.NORMAL);
				CommonTool.setGlobal("CONFIG", "DOC_TEXT_SIZE",String.valueOf(0),DocViewActivity.this);
				break;
			case R.id.radiobutton_doc_text_size_large:
				ws.setTextSize(WebSettings.TextSize.LARGER);
				CommonTool.setGlobal("CONFIG", "DOC_TEXT_SIZE",String.valueOf(1),DocViewActivity.this);
				break;
			}
		}
	};

	/**
	 * WebView 组件事件接口注册
	 */
	WebViewClient wvcDocView = new WebViewClient() {
		/**
		 * 页面加载完成
		 */
		@Override
		public void onPageFinished(WebView view, String url) {
			// Turns network images back on after the blocked load started in loadDoc, shows the
			// content panel and sets prev/next from the new history position.
			webviewDocView.getSettings().setBlockNetworkImage(false);
			switchLayout(1);
			ImageButton ibPrev = (ImageButton) findViewById(R.id.imagebutton_prev);
			ImageButton ibNext = (ImageButton) findViewById(R.id.imagebutton_next);
			if (webviewDocView.canGoBack()) {
				ibPrev.setImageResource(R.drawable.btn_doc_tb_prev);
				ibPrev.setClickable(true);
			} else {
				ibPrev.setImageResource(R.drawable.btn_doc_tb_prev_unclickable);
				ibPrev.setClickable(false);
			}
			if (webviewDocView.canGoForward()) {
				ibNext.setImageResource(R.drawable.btn_doc_tb_next);
				ibNext.setClickable(true);
			} else {
				ibNext.setImageResource(R.drawable.btn_doc_tb_next_unclickable);
				ibNext.setClickable(false);
			}
		}

		@Override
		public void onLoadResource(WebView view, String url) {

		}
		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			// Unlike switchLayout's own tap-to-reload, this also wires the panel's button to
			// loadDoc and replaces the tip text.
			switchLayout(2);
			TextView tv = (TextView) layout_info_tip.findViewById(R.id.txt_info_tip);
			tv.setText("OMG，显示词条出错了:(");
			Button btnInfoTip = (Button) layout_info_tip.findViewById(R.id.button_info_tip);
			btnInfoTip.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					loadDoc();
				}
			});
			Toast.makeText(DocViewActivity.this,"OMG，出错了:(", Toast.LENGTH_LONG).show();
			L.e("DocViewActivity","错误[" + errorCode + " - " + failingUrl + "]： " + description);
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// 只处理词条内部链接（包含 "/gwiki/" 字符），在本页面重新加载词条；
			// 其它链接一律拦截，不做处理
			int indexStart = url.indexOf("/gwiki/");
			if (indexStart > 0) {
				String title = TextUtils.substring(url,indexStart + "/gwiki/".length(), url.length());
				if(TextUtils.indexOf(title, "&from=app")>0){
					title = title.replace("&from=app", "");
				}
				try {
					di.doc_title = URLDecoder.decode(title, "UTF-8");
					loadDoc();
					MobclickAgent.onEvent(view.getContext(),"doc_innerlink");
				} catch (UnsupportedEncodingException e) {
					L.e("DocViewActivity",e.getMessage());
				}
			} else if (TextUtils.indexOf(url, "att.welnetro.com") > 0) {
				// 暂时不处理
			} else if (TextUtils.indexOf(url, "att.vallavex.com") > 0) {
				// 暂时不处理
			}
			return true;
		}
	};

	/**
	 * Java 与 JS 之间增加交互 Plugin
	 */
	class DocShowPlugin {
		@JavascriptInterface
		public void showImg(String imgsrc) {
			// Only acts when the network is up and the image URL contains one of the two
			// attachment hosts checked here.
			if (CommonTool.checkNetWorkStatus(DocViewActivity.this)) {
				String urlLinkNewTmp = null;
					if(TextUtils.indexOf(imgsrc,"att.welnetro.com")>0||TextUtils.indexOf(imgsrc,"att.vallavex.com")>0)
				{
					// 换成大图地址
					String xlargesuffix = "_950";
					// With no underscore, "_950" goes before the extension: ".../p.jpg" becomes
					// ".../p_950.jpg". With one, everything from the first underscore is replaced:
					// ".../p_200.jpg" becomes ".../p_950.jpg".
					if(imgsrc.indexOf("_")<0)
					{
						urlLinkNewTmp = imgsrc.substring(0,imgsrc.lastIndexOf("."));
						urlLinkNewTmp += xlargesuffix + imgsrc.substring(imgsrc.lastIndexOf("."));
					}
					else if(imgsrc.indexOf("_")>0){
						urlLinkNewTmp = imgsrc.substring(0, imgsrc.indexOf("_"));
						urlLinkNewTmp += xlargesuffix + imgsrc.substring(imgsrc.lastIndexOf("."));
					}
			        // Final copy so the Runnable can capture the rewritten URL.
			        final String URL_LINK_NEW = urlLinkNewTmp;
					new Thread(new Runnable() {
						public void run() {
							Intent i = new Intent();
							i.setClass(DocViewActivity.this, DocImageShowActivity.class);
							i.putExtra("doc_image_url", URL_LINK_NEW);
							startActivity(i);
						}
					}).start();
				}
			}
		}
		
		@JavascriptInterface
		public void getDocSummary(String summary){
			try {
				// The page sends the summary URL-encoded; it is decoded and kept as the share
				// text.
				di.doc_desc = URLDecoder.decode(summary, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				L.e("DocViewActivity",e.getMessage());
			}
		}
		
		@JavascriptInterface
		public void getDocImageUrl(String imageUrl){
			// Stored as given and used as the share dialog's image.
			di.doc_pic_url = imageUrl;
		}
	}
	
}
