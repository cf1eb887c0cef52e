/*
 * Base activity whose getImageLoader gives subclasses the process-wide ImageLoader singleton.
 */
package com.vallavex.guancha.activity;

import android.app.Activity;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Activity 基类
 */
public class BaseActivity extends Activity {

	/**
	 * BasicApplication 中初始化的图片加载器
	 */
	public ImageLoader getImageLoader() {
		return ImageLoader.getInstance();
	}
}
