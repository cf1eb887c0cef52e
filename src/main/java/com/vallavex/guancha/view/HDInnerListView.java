package com.vallavex.guancha.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 放在外层列表行里的 ListView：按全部内容的高度测量，自己不滚动，也不取焦点
 * （外层列表每次布局都会恢复焦点，内层列表得到焦点时又会请求布局）。
 */
public class HDInnerListView extends ListView {

	public HDInnerListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setFocusable(false);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec,
				MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
	}
}
