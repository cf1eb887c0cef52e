/*
 * Provides a header bar that switches between a news-type row and a search row. It inflates the
 * `plugin_search_box` layout into itself and serves as the single click handler for its menu,
 * open, close, voice and keyword views. `showSearchBox` keeps exactly one of the two rows visible.
 * Tapping the keyword field opens `SearchActivity` instead of taking input in place, and each user
 * action also logs an analytics event. `getInst` hands out one shared instance.
 */
package com.vallavex.guancha.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.vallavex.guancha.activity.MainActivityGroup;
import com.vallavex.guancha.search.SearchActivity;
import com.vallavex.guancha.voice.VoiceBaseActivity;
import com.vallavex.guancha.voice.VoiceBaseFramentActivity;
import com.welnetro.guancha.R;
import com.umeng.analytics.MobclickAgent;

public class HDSearchBoxView extends LinearLayout implements View.OnClickListener {

	private View hdSearchBoxView;
	/** 搜索状态时的容器 */
	private View searchStateView;
	/** 正常显示新闻类型状态的容器 */
	private View normalStateView;
	/** 搜索状态下的编辑框 */
	private EditText edittxtSearchKeyword;

	/**
	 * Only `getInst` assigns this; views created through the constructors, such as from layout
	 * XML, are not stored here.
	 */
	private static HDSearchBoxView _inst = null;
	private Context context;
	private ImageButton imagebuttonFunc;
	
	/**
	 * The activity and attributes are used only on the first call; later calls return that same
	 * view whatever they pass.
	 */
	public static synchronized HDSearchBoxView getInst(Activity c,
			AttributeSet attr) {
		if (_inst == null) {
			_inst = new HDSearchBoxView(c, attr);
		}
		return _inst;
	}

	public HDSearchBoxView(Context context) {
		super(context);
		this.context = context;
		init();
	}

	public HDSearchBoxView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init();
	}

	private void init() {
		// 导入页面布局
		hdSearchBoxView = (LinearLayout) LayoutInflater.from(context).inflate(
				R.layout.plugin_search_box, null);

		searchStateView = hdSearchBoxView.findViewById(R.id.layout_searchbox);
		normalStateView = hdSearchBoxView.findViewById(R.id.layout_news_type);
		imagebuttonFunc = (ImageButton) hdSearchBoxView
				.findViewById(R.id.imagebutton_function);
		imagebuttonFunc.setOnClickListener(this);

		edittxtSearchKeyword = (EditText) hdSearchBoxView
				.findViewById(R.id.edittxt_search_word);
		// A tap on the field starts `SearchActivity`, so `onClick` treats it like a button.
		edittxtSearchKeyword.setOnClickListener(this);
		
		// 搜索打开按钮
		hdSearchBoxView.findViewById(R.id.imagebutton_search_open)
				.setOnClickListener(this);
		// 搜索关闭按钮
		hdSearchBoxView.findViewById(R.id.imagebutton_search_close)
				.setOnClickListener(this);
		//语音按钮
		hdSearchBoxView.findViewById(R.id.imagebutton_micphone)
		.setOnClickListener(this);
		// The inflated root is wrapped in this `LinearLayout`, filling the width and sized to its
		// content in height.
		LayoutParams ll = new LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT);
		this.addView(hdSearchBoxView, ll);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imagebutton_function: {
			// Delegates to the sliding view held statically by `MainActivityGroup`.
			MainActivityGroup.slidingView.showLeftOrMain();
		}
			break;

		case R.id.imagebutton_search_close: {
			// Closing acts only from the search state, just as opening acts only from the normal
			// state, so repeated taps cause no extra switch or event.
			if (searchStateView.getVisibility() == View.VISIBLE) {
				showSearchBox(false);
			}
		}
			break;
		case R.id.edittxt_search_word: {
			Intent i = new Intent();
			i.setClass(context, SearchActivity.class);
			context.startActivity(i);
			MobclickAgent.onEvent(context, "search_g_input");
		}
		break;
		case R.id.imagebutton_micphone:
		{
			// Voice input works only when the context is one of these two activity types; for any
			// other context the tap does nothing.
			if(context instanceof VoiceBaseActivity)
			{
				VoiceBaseActivity vb = (VoiceBaseActivity)context;
				vb.showVoiceDialog();
				MobclickAgent.onEvent(context, "search_voice_guancha");
			}
			else if(context instanceof VoiceBaseFramentActivity)
			{
				VoiceBaseFramentActivity vfa = (VoiceBaseFramentActivity)context;
				vfa.showVoiceDialog();
				MobclickAgent.onEvent(context, "search_voice_guancha");
			}
			
		}
		break;
		// 搜索打开
		case R.id.imagebutton_search_open: {
			if (searchStateView.getVisibility() == View.GONE) {
				showSearchBox(true);
				MobclickAgent.onEvent(context, "search_guancha_button");
				
			} 
		}
			break;
		}

	}

	/**
	 * The two containers are toggled together, so exactly one of them is visible after each call.
	 */
	public void showSearchBox(boolean isShow) {

		if (isShow) {
			normalStateView.setVisibility(View.GONE);
			searchStateView.setVisibility(View.VISIBLE);
		} else {
			searchStateView.setVisibility(View.GONE);
			normalStateView.setVisibility(View.VISIBLE);
		}

	}

}
