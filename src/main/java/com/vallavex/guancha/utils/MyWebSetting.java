/*
 * Wraps a WebView. setWebView gives it focus, overlays the scroll bars and turns on app cache,
 * file access, JavaScript, window opening, plugins and zoom.
 */
package com.vallavex.guancha.utils;

import android.annotation.SuppressLint;
import android.webkit.WebSettings;
import android.webkit.WebView;

@SuppressLint("SetJavaScriptEnabled")
public class MyWebSetting {
	protected WebView myWebView;
	protected WebSettings webSetting;
	
	public MyWebSetting(WebView w){
		myWebView=w;
	}
	
	public void setWebView(){
		myWebView.requestFocus();
		myWebView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
		webSetting=myWebView.getSettings();
		webSetting.setAppCacheEnabled(true);
		// Uses any cached copy, even an expired one, and goes to the network only when none
		// exists.
		webSetting.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		webSetting.setAllowFileAccess(true);
		webSetting.setJavaScriptEnabled(true);
		webSetting.setJavaScriptCanOpenWindowsAutomatically(true);
		webSetting.setLoadsImagesAutomatically(true);
		webSetting.setPluginsEnabled(true);
		webSetting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
		webSetting.setSupportZoom(true);
	}
}
