/*
 * Pager adapter over a fixed list of views supplied by the caller; each page's key object is the
 * view itself.
 */
package com.vallavex.guancha.search;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import java.util.List;

/**
 * 搜索首页各页的适配器：页面就是传入列表中的 View
 */
public class SearchIndexPagerAdapter extends PagerAdapter {

	private List<View> mViewList;

	public SearchIndexPagerAdapter(List<View> viewList) {
		// The list is kept by reference, so later changes to it change the page count.
		mViewList = viewList;
	}

	@Override
	public int getCount() {
		return mViewList.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(View container, int position) {
		((ViewPager) container).addView(mViewList.get(position), 0);
		return mViewList.get(position);
	}

	@Override
	public void destroyItem(View container, int position, Object object) {
		((ViewPager) container).removeView(mViewList.get(position));
	}
}
