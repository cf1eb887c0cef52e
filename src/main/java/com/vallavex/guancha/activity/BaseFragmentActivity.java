/*
 * Fragment-capable counterpart of BaseActivity: getImageLoader returns the same shared ImageLoader
 * singleton to every subclass.
 */
package com.vallavex.guancha.activity;

import android.support.v4.app.FragmentActivity;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * FragmentActivity 基类
 */
public class BaseFragmentActivity extends FragmentActivity {

	/**
	 * BasicApplication 中初始化的图片加载器
	 */
	public ImageLoader getImageLoader() {
		return ImageLoader.getInstance();
	}
}
