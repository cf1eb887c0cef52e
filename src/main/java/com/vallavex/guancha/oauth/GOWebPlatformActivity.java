/*
 * Shows a web site inside a WebView with back, forward, refresh and stop buttons, a progress bar,
 * and an error panel that has its own retry button. The WebViewClient and WebChromeClient
 * callbacks do not change the views themselves; they post LOAD_START, LOAD_COMPLETE or LOAD_ERROR
 * to a Handler created in onCreate. That Handler shows or hides the progress bar or the error
 * panel. Links opened from the page load in the same WebView, and the Back key steps back through
 * its history before leaving the activity.
 */
package com.vallavex.guancha.oauth;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.welnetro.guancha.R;

/**
 * 电脑版
 *
 */

@SuppressLint({ "SetJavaScriptEnabled", "HandlerLeak" })
public class GOWebPlatformActivity extends BaseLayoutActivity implements View.OnClickListener {
	
	private static final String TAG= "GOWebPlatformActivity";
	private WebView mWV;
	private ProgressBar progress;
    // Handler message codes: 0 hides the progress bar, 1 shows it, and 2 shows the error layout.
    private final static int LOAD_COMPLETE = 0;
    private final static int LOAD_START = 1;
    private final static int LOAD_ERROR = 2;
    // Built at the end of onCreate; all page callbacks and buttons post their load codes to it.
    private Handler handler;
    private ImageButton refresh;
    private LinearLayout receivederror_layout;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(TAG, "GOWebPlatformActivity");
        Button buttom_btn_back = (Button) v.findViewById(R.id.goshopping_back_btn);
        Button buttom_btn_foward = (Button) v.findViewById(R.id.goshopping_foward_btn);
        Button buttom_btn_refesh = (Button) v.findViewById(R.id.goshopping_refesh_btn);
        Button buttom_btn_pause = (Button) v.findViewById(R.id.goshopping_pause_btn);
        
        progress = (ProgressBar)v.findViewById(R.id.goshopping_pb); 
        receivederror_layout=(LinearLayout)v.findViewById(R.id.ll_receivederror);
        refresh=(ImageButton)v.findViewById(R.id.ib_web_refresh);
        refresh.setOnClickListener(new View.OnClickListener() {
               @Override
               public void onClick(View v) {
                                // Retry hides the error panel, clears the shown page and the
                                // cache, shows the progress bar, then reloads. Clearing the cache
                                // makes LOAD_CACHE_ELSE_NETWORK fetch from the network.
                                receivederror_layout.setVisibility(View.GONE);
                                mWV.clearView();
                                mWV.stopLoading();
                                mWV.clearCache(true);
                                handler.sendEmptyMessage(LOAD_START);
                                mWV.reload();
                            }
                        });

         /** *   web view  **/
    	buttom_btn_back.setOnClickListener(this);
        buttom_btn_foward.setOnClickListener(this);
        buttom_btn_refesh.setOnClickListener(this);
        buttom_btn_pause.setOnClickListener(this);
        mWV = (WebView)v.findViewById(R.id.goshopping_webview);
        setWebView(mWV);
        // Start page loaded as soon as the WebView is configured.
        mWV.loadUrl("http://www.service.example");
        
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                case LOAD_COMPLETE:
                    progress.setVisibility(View.GONE);
                    break;
                case LOAD_START:
                    progress.setVisibility(View.VISIBLE);
                    break;
                // LOAD_ERROR only reveals the error panel; the progress bar is left to the other
                // two codes.
                case LOAD_ERROR:
                	receivederror_layout.setVisibility(View.VISIBLE);
                default:
                    break;
                }
            }
        };
	}
	
	// Turns on JavaScript, DOM storage, file access and plugins, and tells the WebView to prefer
	// cached copies over the network.
	private void setWebView(WebView webview) {
	        webview.getSettings().setAllowFileAccess(true);
	        webview.getSettings().setJavaScriptEnabled(true);
	        webview.getSettings().setDomStorageEnabled(true);
	        webview.getSettings().setLoadsImagesAutomatically(true);//图片
	        webview.getSettings().setPluginsEnabled(true);
	        // Cached copies are used even when stale, which is why refresh and retry clear the
	        // cache before reloading.
	        webview.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK); // 设置缓存
	        webview.getSettings().setTextSize(WebSettings.TextSize.NORMAL);
	        webview.setWebViewClient(new WebViewClient() {
	            @Override
	            public void onReceivedError(WebView view, int errorCode,
	                                        String description, String failingUrl) {
	                super.onReceivedError(view, errorCode, description, failingUrl);
	                handler.sendEmptyMessage(LOAD_ERROR);            
	            }
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					// 点击返回的新的连接  在此WebView中打开  
					Log.d("url==",""+url);
					// Loading the URL here and returning true keeps every followed link inside
					// this WebView rather than handing it to another app.
					view.loadUrl(url);
					return true; 
				}
				
				@Override
				public void onPageFinished(WebView view, String url) {
					super.onPageFinished(view, url);
					handler.sendEmptyMessage(LOAD_COMPLETE);
				}

				@Override
				public void onPageStarted(WebView view, String url, Bitmap favicon) {
					super.onPageStarted(view, url, favicon);
					// Each page start, including redirects and history moves, shows the progress
					// bar again.
					handler.sendEmptyMessage(LOAD_START);
				}
	        	
	        });
			webview.setWebChromeClient(new WebChromeClient() {
	            @Override
	            public void onProgressChanged(WebView view, int newProgress) {
	                super.onProgressChanged(view, newProgress);

	                // The bar is hidden once progress passes 60; for example, at 61 LOAD_COMPLETE
	                // is posted while the page is still loading, before onPageFinished.
	                if (newProgress > 60) {
	                	handler.sendEmptyMessage(LOAD_COMPLETE);
	                }
	            }
	        });
	    }

	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onDestroy() {
		// Passing true clears the disk cache files as well as the in-memory cache when the screen
		// is destroyed.
		mWV.clearCache(true);
		super.onDestroy();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.goshopping_back_btn:
				if (mWV.canGoBack()) {
					mWV.goBack();
				}
				break;
			case R.id.goshopping_foward_btn:
				if (mWV.canGoForward()) {
					mWV.goForward();
				}
				break;
			case R.id.goshopping_refesh_btn:
				// Refresh stops any current load, clears the cache so the reload goes to the
				// network, and shows the bar before reload starts.
				mWV.stopLoading();
                mWV.clearCache(true);
                handler.sendEmptyMessage(LOAD_START);
                mWV.reload();
				break;
			case R.id.goshopping_pause_btn:
				// Stop hides the bar right away rather than waiting for a page callback.
				mWV.stopLoading();
				handler.sendEmptyMessage(LOAD_COMPLETE);
				break;
			default:
				break;
		}
	}
	
	@Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Any exception while restoring saved state is caught and ignored, so the activity keeps
        // running with whatever state it already has.
        try {
            super.onRestoreInstanceState(savedInstanceState);
        } catch (Exception e) {
        }
    }
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = false;
		// Back is consumed only when the WebView has history and this is the first event of the
		// press (repeat count 0). Held-key repeats and an empty history fall through to the
		// default handling, which can close the activity.
		if ((KeyEvent.KEYCODE_BACK == keyCode) && (mWV.canGoBack()) && (event.getRepeatCount() == 0)) {
			mWV.goBack();
			ret = true;
		} else {
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}
	
	// Layout holding the WebView, the four bottom buttons, the progress bar and the error panel.
	@Override
	public int setContainerID() {
		return R.layout.gowebplatform;
	}

	@Override
	public String setTitleName() {
		return "电脑版";
	}
}
