/*
 * Base screen that shows a shared level-2 top bar over a content area and fills that area with a
 * subclass layout. Both abstract methods are called inside this onCreate, before the rest of a
 * subclass's own onCreate body runs.
 */
package com.vallavex.guancha.oauth;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.vallavex.guancha.activity.BaseActivity;
import com.vallavex.guancha.view.HDTopNavViewLevel2;
import com.welnetro.guancha.R;

public abstract class BaseLayoutActivity extends BaseActivity {
	/** 自定义的titlebar */
	protected HDTopNavViewLevel2 titlebar;
	/** 加在容器中的布局 */
	protected View v;
	private LinearLayout container;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.layout_level2_page);
		container = (LinearLayout) findViewById(R.id.layout_content);
		titlebar = (HDTopNavViewLevel2) findViewById(R.id.view_topnav);
		titlebar.setNavTitle(setTitleName());

		// Inflated without a parent, then added with fill-parent params so it takes the whole
		// container; subclasses find their views through v.
		v = LayoutInflater.from(this).inflate(setContainerID(), null);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT);
		container.addView(v, lp);
	}

	/** 需要子类必须实现加载内容到框架中的布局文件 */
	public abstract int setContainerID();

	/** 需要子类实现设置titlebar上的title */
	public abstract String setTitleName();
}
