/*
 * Builds a second-level title bar by inflating `view_top_nav` into itself, giving a back button, a
 * title and an optional right button. By default the back button finishes the hosting activity;
 * `setButtonLeftListener` replaces that behaviour. The right button gets no listener until
 * `setButtonRightListener` is called. `getInst` returns one shared instance created on its first
 * call.
 */
package com.vallavex.guancha.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welnetro.guancha.R;

/**
 * 二级页面顶部导航栏
 * 
 */
public class HDTopNavViewLevel2 extends LinearLayout implements View.OnClickListener {

	/** 返回按钮 */
	private ImageButton imagebuttonBack;
	/** 标题 */
	private TextView txtTitle;
	/** 标题栏右侧的按钮 */
	private Button btnRight;

	/**
	 * Root of the inflated view_top_nav layout.
	 */
	private View hdTopNavViewLevel2;

	private Context context;
	/**
	 * Set only by the first `getInst` call; instances built through the constructors are not
	 * stored here.
	 */
	private static HDTopNavViewLevel2 _inst = null;

	public static synchronized HDTopNavViewLevel2 getInst(Activity c,
			AttributeSet attr) {
		if (_inst == null) {
			_inst = new HDTopNavViewLevel2(c, attr);
		}
		return _inst;
	}

	public HDTopNavViewLevel2(Context context) {
		super(context);
		this.context = context;
		init();
	}

	public HDTopNavViewLevel2(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init();
	}

	private void init() {
		// 导入页面布局
		hdTopNavViewLevel2 = (LinearLayout) LayoutInflater.from(context)
				.inflate(R.layout.view_top_nav, null);

		// --按钮
		// 返回
		imagebuttonBack = (ImageButton) hdTopNavViewLevel2
				.findViewById(R.id.imagebutton_nav_back);

		// This view starts as the back listener, so the default back action is handled by
		// `onClick`.
		imagebuttonBack.setOnClickListener(this);

		// 标题
		txtTitle = (TextView) hdTopNavViewLevel2
				.findViewById(R.id.txt_nav_title);

		// 标题栏右侧的按钮
		btnRight = (Button) hdTopNavViewLevel2.findViewById(R.id.button_right);

		LayoutParams ll = new LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT);
		this.addView(hdTopNavViewLevel2, ll);
	}

	@Override
	public void onClick(View v) {
		// The back case casts the context to `Activity`, so the bar must be created with an
		// activity context for a back tap to work.
		switch (v.getId()) {
		// 返回
		case R.id.imagebutton_nav_back: {
			((Activity) context).finish();
		}
			break;
		}

	}

	public void setButtonRightListener(View.OnClickListener l) {
		btnRight.setOnClickListener(l);
	}

	/**
	 * Replaces this view as the back listener, so the default finish no longer runs unless the new
	 * listener does it.
	 */
	public void setButtonLeftListener(View.OnClickListener l) {
		imagebuttonBack.setOnClickListener(l);
	}
	
	public void setButtonRightText(String text) {
		btnRight.setText(text);
	}

	/**
	 * `GONE` rather than `INVISIBLE`, so a hidden right button takes no space in the bar.
	 */
	public void setButtonRightVisiable(boolean flag) {
		if (flag) {
			btnRight.setVisibility(View.VISIBLE);
		} else {
			btnRight.setVisibility(View.GONE);
		}
	}
	
	public void setNavTitle(String title){
		txtTitle.setText(title);
	}
}
