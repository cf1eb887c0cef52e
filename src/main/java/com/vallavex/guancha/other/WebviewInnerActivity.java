/*
 * Shows one web page, given by the "url" extra of the starting Intent, in a WebView under a
 * level-2 top bar. onCreate reads the URL and calls init, which wires the views and settings and
 * ends with reloadUI. reloadUI shows the loading panel and starts the load; the WebViewClient then
 * switches to the page when it finishes, or to a tap-to-retry tip on error. mUrl is shared by
 * these steps and is overwritten with the finished or failing address, so a retry reloads that
 * address. A go-to-top button appears when a scroll comes to rest away from the top.
 */
package com.vallavex.guancha.other;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.vallavex.guancha.activity.BaseActivity;
import com.vallavex.guancha.index.IndexViewPagerActivity;
import com.vallavex.guancha.model.BaikeGuanchaInfo;
import com.vallavex.guancha.tools.L;
import com.vallavex.guancha.utils.CommonTool;
import com.vallavex.guancha.view.HDTopNavViewLevel2;
import com.welnetro.guancha.R;

/**
 * 观查网站实体，这里主要显示一些网站的具体内容
 * */
@SuppressLint({ "HandlerLeak", "SetJavaScriptEnabled" })
public class WebviewInnerActivity extends BaseActivity {

	private static final String TAG = "WebviewInnerActivity";


	private WebView mWVWebviewInner;
	View imagebuttonGoTop;
	// 提示信息页面，包含加载和加载失败后再次重新加载
	private View layout_info_tip;
	// 加载页面
	View layout_loading_progress;
	// 网页View 和容器
	private RelativeLayout rl_guancha_content;
	// 当前正在加载的WEB URL
	private String mUrl;

	BaikeGuanchaInfo mBGI;
	private HDTopNavViewLevel2 htnvl2;
	
	// When true, Back also opens the index screen; it is only read in onKeyDown.
	private boolean start_main = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		
		super.onCreate(savedInstanceState);
		// The title feature has to be requested before setContentView, which Android requires for
		// window features.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.layout_level2_page);
		mUrl = getIntent().getStringExtra("url");
		Uri uri = Uri.parse(mUrl);
		// Only a null parse result ends the screen with a toast; any other string goes on to init
		// and is loaded as given.
		if(uri == null) {
			Toast.makeText(WebviewInnerActivity.this, "OMG,读取网页出错了:(", Toast.LENGTH_LONG).show();
			this.finish();
		} else {
			init();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		L.d(TAG, "onPause");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		L.d(TAG, "onDestroy");
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isDown = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back is always consumed and finishes this screen; with start_main set it first
			// starts IndexViewPagerActivity with from=push.
			if(start_main) {
				Intent i = new Intent();
				i.putExtra("from", "push");
				i.setClass(WebviewInnerActivity.this, IndexViewPagerActivity.class);
				startActivity(i);
			}
			this.finish();
			isDown = true;
		} else {
			isDown = super.onKeyDown(keyCode, event);
		}
		return isDown;
	}

	@SuppressLint("NewApi")
	private void init() {
		htnvl2 = (HDTopNavViewLevel2)findViewById(R.id.view_topnav);
		htnvl2.setNavTitle("");
		
		LinearLayout content_view = (LinearLayout) this.findViewById(R.id.layout_content);
		// The inflated webview_inner layout is added to the page before the lookups below, so
		// views it contains can be found through the activity's findViewById.
		LinearLayout layoutContentView = (LinearLayout)LayoutInflater.from(this).inflate(R.layout.webview_inner, null);
		LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT);
		content_view.addView(layoutContentView, ll);
		
		layout_loading_progress = this.findViewById(R.id.layout_loading_progress);
		layout_info_tip = this.findViewById(R.id.layout_info_tip);
		rl_guancha_content = (RelativeLayout) findViewById(R.id.layout_webview_content);
		mWVWebviewInner = (WebView) findViewById(R.id.webview_guancha_view);
		imagebuttonGoTop = findViewById(R.id.imagebutton_go_top);
		imagebuttonGoTop.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Posting runs the scroll after pending work on the WebView; the button hides
				// itself at once because the target is the top.
				mWVWebviewInner.post(new Runnable() {
					@Override
					public void run() {
						mWVWebviewInner.scrollTo(0, 0);
						imagebuttonGoTop.setVisibility(View.GONE);
					}
				});
			}
		});
		mWVWebviewInner.setOnTouchListener(new View.OnTouchListener() {
			private int lastY = 0;
			// Message code that marks this listener's poll messages, so the handler ignores any
			// other message.
			private int touchEventId = -9983798;
			// 手指抬起后轮询滚动位置，直到滚动停止
			Handler handler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					View v = (View) msg.obj;
					if (msg.what == touchEventId) {
						// Polls until two checks in a row see the same scroll position. Example:
						// lastY 0, after a fling the first poll sees 500 and reposts, the next
						// sees 800 and reposts, the next sees 800 again and stops with the button
						// shown.
						if (lastY == mWVWebviewInner.getScrollY()) {
							handleStop(v);
						} else {
							// Reposting with no delay means the checks run back to back on the
							// main queue until the scroll settles.
							handler.sendMessage(handler.obtainMessage(touchEventId, v));
							lastY = mWVWebviewInner.getScrollY();
						}
					}
				}
			};
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					handler.sendMessage(handler.obtainMessage(touchEventId, v));
				}
				// Returning false leaves the touch to the WebView, so its own scrolling and
				// zooming still work.
				return false;
			}
			private void handleStop(Object view) {
				WebView wv = (WebView) view;
				// At rest on the top the button hides; at any other offset it shows.
				if (wv.getScrollY() == 0) {
					imagebuttonGoTop.setVisibility(View.GONE);
				} else {
					imagebuttonGoTop.setVisibility(View.VISIBLE);
				}
			}
		});
		mWVWebviewInner.setWebViewClient(wvcWebView);
		WebSettings ws = mWVWebviewInner.getSettings();

		ws.setAllowFileAccess(true);
		ws.setJavaScriptEnabled(true);
		ws.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		ws.setBuiltInZoomControls(true);

		ws.setDisplayZoomControls(false);
		ws.setLoadWithOverviewMode(true);
		ws.setUseWideViewPort(true);
		// The cache mode set above is always replaced here: online loads normally, offline reads
		// only from the cache.
		boolean flags = CommonTool.checkNetWorkStatus(WebviewInnerActivity.this);
		if (flags) {
			ws.setCacheMode(WebSettings.LOAD_DEFAULT);
		} else {
			ws.setCacheMode(WebSettings.LOAD_CACHE_ONLY);
		}

		DisplayMetrics dm = getResources().getDisplayMetrics();
		int screenDensity = dm.densityDpi;

		// Only low, medium and high densities are mapped; any other density, such as xhdpi, keeps
		// MEDIUM.
		WebSettings.ZoomDensity zoomDensity = WebSettings.ZoomDensity.MEDIUM;
		switch (screenDensity) {
		case DisplayMetrics.DENSITY_LOW:
			zoomDensity = WebSettings.ZoomDensity.CLOSE;
			break;
		case DisplayMetrics.DENSITY_MEDIUM:
			zoomDensity = WebSettings.ZoomDensity.MEDIUM;
			break;
		case DisplayMetrics.DENSITY_HIGH:
			zoomDensity = WebSettings.ZoomDensity.FAR;
			break;
		}
		ws.setDefaultZoom(zoomDensity);

		// Runs after every setting above, so the first load already uses them.
		reloadUI();
	}

	/**
	 * 更新UI，主要是重新加载网站数据
	 * */
	protected void reloadUI() {
		// Called from init and from both retry taps; it shows the loading panel and blocks network
		// images so the text arrives first, and onPageFinished lifts the block.
		switchLayout(3);
		mWVWebviewInner.getSettings().setBlockNetworkImage(true);
		mWVWebviewInner.loadUrl(mUrl);
	}

	WebViewClient wvcWebView = new WebViewClient() {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Links and redirects load in this view, so the page never leaves the app.
			view.loadUrl(url);
			return true;
		}
		@Override
		public void onLoadResource(WebView view, String url) {
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, final String description,
				final String failingUrl) {
			// Keeping the failing URL makes a retry reload the page that failed rather than the
			// one first requested.
			mUrl = failingUrl;
			// switchLayout(2) is called first because it writes its own tip text, which the next
			// lines then overwrite with the error message.
			switchLayout(2);
			TextView tv = ((TextView) layout_info_tip.findViewById(R.id.txt_info_tip));
			tv.setText("OMG，显示网页出错了:(");
			Button btnInfoTip = (Button)layout_info_tip.findViewById(R.id.button_info_tip);
			// The button and the whole tip panel both retry through reloadUI.
			btnInfoTip.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					reloadUI();
				}
			});
			Toast.makeText(WebviewInnerActivity.this, "OMG，显示网页出错了:(", Toast.LENGTH_LONG).show();
			L.e(TAG, "错误[" + errorCode + " - " + failingUrl + "]： " + description);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			mWVWebviewInner.getSettings().setBlockNetworkImage(false);
			// Keeps the address the page ended on, after any redirects.
			mUrl = url;
			switchLayout(1);
		}
	};

	/**
	 * 切换页面类型显示页面
	 * 
	 * @param switch_layout
	 *            1--------页面正常显示
	 *            2--------页面加载不正常，含提示并操作
	 *            3--------页面加载中
	 * */
	private void switchLayout(int switch_layout) {
		// Any value other than 1, 2 or 3 changes no visibility.
		switch (switch_layout) {
		case 1:
			layout_loading_progress.setVisibility(View.GONE);
			layout_info_tip.setVisibility(View.GONE);
			rl_guancha_content.setVisibility(View.VISIBLE);
			break;
		case 2:
			layout_loading_progress.setVisibility(View.GONE);
			layout_info_tip.setVisibility(View.VISIBLE);
			rl_guancha_content.setVisibility(View.GONE);
			layout_info_tip.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					reloadUI();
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
			rl_guancha_content.setVisibility(View.GONE);
			break;
		}
	}
}
